/*
 * Collects a new patient's real name, sex, ID document type and number, and birth date, checks
 * them, and posts them to the server as an encrypted request. When the screen is built it fetches
 * the list of document types, which fills the picker popup and chooses the first type as the
 * default. bind() copies the widgets into the fields; Validate() and savePatient() read those
 * fields, so bind() must run before a submit. The fields are cached in the "userRelation"
 * preferences on pause and read back on restart. A successful save clears that cache and returns
 * to PatientManagerAct.
 */
package com.hk515.activity.set;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.Validator;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AddPatientActivity extends BaseActivity {
    private Button btn_back, btn_next, btn_delet;
    private RadioButton rdo_male, rdo_female;
    private View rl_cardType, rl_birthday;
    private EditText et_userNmae;
    private EditText et_cardNum;
    private TextView txt_cardType;
    private TextView txt_birthDate;
    /**
     * Set by bind() as 0 when the male button is checked, otherwise 1; the restored default of 3
     * is shown as male because only 1 selects female.
     */
    private int Sex;
    /**
     * Server TypeID of the chosen document; the value 1 is the only one that triggers the extra
     * identity-card check in Validate(), and 0 skips it.
     */
    private int CardTypeID;
    private String RealUserName;
    private String CardTypeNum;
    private String CardName;
    private String BirthDate;
    private PopupWindow popupWindow;
    private View view, ll_popup, ll_progress;
    private ListView lv;
    private SimpleAdapter adapter;
    /**
     * Rows from the document-type response, each holding "ID" (TypeID) and "CardName" (Name); the
     * popup adapter reads the "CardName" key.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    // 客户端获取并保存用户信息
    private PropertiesManage manage;
    private long UserID;
    private String LoginName;
    private String PassWord;
    private SharedPreferences mPerferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_add_patient);
        // initControll() must run first: it finds every view and opens mPerferences, and bind()
        // and the listeners depend on both.
        initControll();// 控制页面布局
        // Loads the widgets' starting values, including today's date, into the fields before any
        // listener can read them.
        bind();
        initClick();// 绑定点击事件
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reads the current widget contents first so that the cache stores what the user typed,
        // not values from an earlier bind.
        bind();// 绑定页面信息
        // 获取数据相应缓存
        SharedPreferences.Editor mEditor = mPerferences.edit();
        // commit() writes synchronously, so the cache is saved before the activity can be stopped
        // or killed.
        mEditor.putString("RealUserName", RealUserName)
                .putString("CardTypeNum", CardTypeNum)
                .putString("CardName", CardName)
                .putInt("CardTypeID", CardTypeID)
                .putString("BirthDate", BirthDate).putInt("Sex", Sex).commit();
    }

    /**
     * 程序已经启动，但未显示到前端（从栈中加载）
     */
    @Override
    protected void onRestart() {
        // The cache is read back only here, so a fresh onCreate starts with empty inputs and a
        // screen brought back from the stack gets its last values.
        super.onRestart();
        // 获取用户信息
        manage = new PropertiesManage();
        // Login details are read again because the session may have changed while the screen was
        // hidden; they are sent with savePatient().
        if (manage.IsLogin()) {
            UserID = Long.parseLong(info.getUserID());
            LoginName = info.getLoginName();
            PassWord = info.getPasswordDecrypt();
        }
        mSharedPreference();// 获取上次缓存数据
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both requests in this class use the class's simple name as their tag, so this stops any
        // pending type-list or save reply from reaching a stopped screen.
        if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
            VolleyTool
                    .getInstance(this)
                    .getmRequestQueue()
                    .cancelAll(
                            AddPatientActivity.class.getSimpleName());
        }
    }

    /**
     * @Titile: mSharedPreference
     * @Description: 获取上次的缓存数据
     */
    private void mSharedPreference() {
        // Reads five of the cached keys; the document-type label is then set from whatever
        // CardName the field already holds.
        RealUserName = mPerferences.getString("RealUserName", "");
        CardTypeNum = mPerferences.getString("CardTypeNum", "");
        Sex = mPerferences.getInt("Sex", 3);
        CardTypeID = mPerferences.getInt("CardTypeID", 0);
        BirthDate = mPerferences.getString("BirthDate", "");
        et_userNmae.setText(RealUserName);
        txt_birthDate.setText(BirthDate);
        et_cardNum.setText(CardTypeNum);
        txt_cardType.setText(CardName);
        // Any Sex other than 1, including the default 3 from an empty cache, selects male, so
        // exactly one button ends up checked.
        if (Sex != 1) {
            rdo_male.setChecked(true);
            rdo_female.setChecked(false);
        } else {
            rdo_male.setChecked(false);
            rdo_female.setChecked(true);
        }
    }

    private void initControll() {
        setText(R.id.topMenuTitle, "添加就诊人");
        setGone(R.id.btnTopMore);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_next = (Button) findViewById(R.id.btn_confirm);
        btn_delet = (Button) findViewById(R.id.btn_delet);
        rdo_male = (RadioButton) findViewById(R.id.rdo_male);
        rdo_female = (RadioButton) findViewById(R.id.rdo_female);
        rl_cardType = findViewById(R.id.rl_cardType);
        et_userNmae = (EditText) findViewById(R.id.et_userNmae);
        et_cardNum = (EditText) findViewById(R.id.et_cardNum);
        txt_cardType = (TextView) findViewById(R.id.txt_cardType);
        txt_birthDate = (TextView) findViewById(R.id.txt_birthDate);
        rl_birthday = findViewById(R.id.rl_birthday);
        btn_next.setVisibility(View.VISIBLE);
        // The layout has two next buttons; only btn_confirm stays visible, and it carries the
        // submit listener.
        findViewById(R.id.btn_next).setVisibility(View.GONE);
        btn_delet.setVisibility(View.GONE);
        // 获取系统时间，并显示
        Calendar calendar = Calendar.getInstance();
        // The default birth date is today, built as year-month-day with no zero padding; one is
        // added because Calendar.MONTH counts from 0.
        txt_birthDate.setText(new StringBuilder().append(calendar.get(Calendar.YEAR))
                .append("-").append((calendar.get(Calendar.MONTH) + 1))
                .append("-").append(calendar.get(Calendar.DAY_OF_MONTH))
                .toString());
        // 获取用户信息
        manage = new PropertiesManage();
        // When the user is not logged in, UserID, LoginName and PassWord keep their defaults (0
        // and null), and those defaults are what savePatient() sends.
        if (manage.IsLogin()) {
            UserID = Long.parseLong(info.getUserID());
            LoginName = info.getLoginName();
            PassWord = info.getPasswordDecrypt();
        }
        // 获取数据相应缓存
        mPerferences = AddPatientActivity.this.getSharedPreferences(
                "userRelation", MODE_PRIVATE);
        // Starts the asynchronous fetch; the popup stays empty until its reply has filled the
        // list.
        getTypeList();// 请求网络，获取证件类型列表
    }

    /********************************************************************************
     * 点击事件
     ********************************************************************************/
    private void initClick() {
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddPatientActivity.this,
                        PatientManagerAct.class);
                startActivity(intent);
                // Finishing after starting PatientManagerAct keeps this form out of the back
                // stack.
                finish();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Validate() also calls bind(), so savePatient() sends exactly the values that
                // were checked; the loading dialog is closed in the reply callbacks.
                if (Validate()) {
                    showLoading("提示", "正在提交请稍候！");
                    savePatient();// 提交网络添加就诊人
                }
            }
        });
        // Returning false does not consume the event, so the click listener still fires; the text
        // is white only while the finger is down.
        btn_next.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn_next.setTextColor(getResources().getColor(R.color.white));
                } else {
                    btn_next.setTextColor(getResources().getColor(R.color.btn_blue));
                }
                return false;
            }
        });
        // 实现性别多选一
        rdo_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rdo_male.setChecked(true);
                    rdo_female.setChecked(false);
                } else {
                    rdo_male.setChecked(false);
                    rdo_female.setChecked(true);
                }
            }
        });
        // 实现性别多选一
        rdo_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rdo_female.setChecked(true);
                    rdo_male.setChecked(false);
                } else {
                    rdo_female.setChecked(false);
                    rdo_male.setChecked(true);
                }
            }
        });
        // 点击出现日期选择框
        rl_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDateTime(txt_birthDate);
            }
        });
        // 证件类型的打开和关闭
        rl_cardType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(AddPatientActivity.this
                        .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The keyboard is hidden first so it does not cover the centred popup.
                showWindow(v);
            }
        });
    }

    /**
     * 控件数据判断和保存同步
     */
    private boolean Validate() {
        // The checks run in order and keep only the first message found, for example an empty name
        // is reported even if the number is also wrong.
        boolean valid = true;
        bind();
        String msgString = null;
        if (TextUtils.isEmpty(RealUserName)) {
            msgString = "真实姓名没有填写！";
        } else if (!Validator.isCharname(RealUserName)) {
            msgString = "真实姓名不能包含特殊字符！";
        } else if (TextUtils.isEmpty(CardName)) {
            msgString = "证件类型没有进行选择！";
        } else if (TextUtils.isEmpty(CardTypeNum)) {
            msgString = "证件号码没有填写！";
        } else if (!Validator.GetCodeNumber(CardTypeNum)) {
            msgString = "证件号码格式不正确！";
        } else if (CardTypeID != 0) {
            if (!TextUtils.isEmpty(CardTypeNum)) {
                if (CardTypeID == 1) {
                    if (!Validator.IDCardValidate(CardTypeNum)) {
                        msgString = "身份证号码格式不正确！";
                    }
                }
            }
        }
        // The birth-date check runs only after every earlier check passed, so the user sees one
        // message at a time.
        if (msgString == null && !Validator.isDateTime(BirthDate)) {
            msgString = "选择的时间不能大于当前时间";
        }
        if (msgString != null) {
            MessShow(msgString); // 提示信息
        }
        // Returns false whenever a message was shown, otherwise true.
        return msgString != null ? false : valid;
    }

    /**
     * 绑定控件同步变量和控件数据
     */
    private void bind() {
        RealUserName = et_userNmae.getText().toString().trim();
        CardName = txt_cardType.getText().toString().trim();
        CardTypeNum = et_cardNum.getText().toString().trim();
        BirthDate = txt_birthDate.getText().toString().trim();
        // Sex is derived from the male button only; unchecked male means female (1).
        Sex = rdo_male.isChecked() ? 0 : 1;
    }

    /**
     * 证件类型列表显示
     *
     * @param parent
     */
    private void showWindow(View parent) {
        // The popup and adapter are built once and reused. If the list was still empty on the
        // first open, adapter stays null, so the next click builds the popup again and picks up
        // rows that have arrived by then.
        if (popupWindow == null || adapter == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.popup_papers, null);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lv = (ListView) view.findViewById(R.id.lv);
            ll_popup = view.findViewById(R.id.ll_popup);
            ll_progress = view.findViewById(R.id.ll_progress);
            ll_progress.setVisibility(View.GONE);
            if (list != null && !"".equals(list) && list.size() != 0) {
                ll_popup.setVisibility(View.VISIBLE);
                adapter = new SimpleAdapter(this, list, R.layout.popup_papers_list,
                        new String[]{"CardName"}, new int[]{R.id.txt_name});
                lv.setAdapter(adapter);
            } else {
                MessShow("网络不给力请稍候再试！");
            }
            // Choosing a row updates CardTypeID, CardName and the label together. An empty or
            // missing ID leaves the previous CardTypeID, and a non-numeric ID would make parseInt
            // throw.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    Map<String, String> map = (Map<String, String>) lv
                            .getItemAtPosition(position);
                    String cardTypeID = map.get("ID");
                    if (cardTypeID != null && !"".equals(cardTypeID)) {
                        CardTypeID = Integer.parseInt(cardTypeID);
                    }
                    CardName = map.get("CardName");
                    txt_cardType.setText(CardName);
                    popupWindow.dismiss();
                }
            });
        }
        // Focusable, outside-touchable and a background drawable together let a touch outside or
        // the back key dismiss the popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * 提交网络，保存就诊人
     */
    private void savePatient() {
        // The request body holds only ParaHashCBC and ParaHashMd5: the cipher text from
        // Encryption.getEncryption and the MD5 of the same plain JSON, from which the server can
        // check the payload.
        try {
            JSONStringer paraJson = new JSONStringer().object().key("UserId")
                    .value(UserID).key("LoginName").value(LoginName).key("PassWord")
                    .value(PassWord).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
                    .key("RealName").value(RealUserName).key("Sex").value(Sex)
                    .key("CardTypeID").value(CardTypeID).key("CardTypeNum")
                    .value(CardTypeNum).key("BirthDate").value(BirthDate).endObject();
            // 获取秘钥
            Map<String, String> mCBCString = Encryption.getEncryption(paraJson
                    .toString());
            String MD5String = Encryption.getMD5(paraJson.toString());// MD5
            String CBCString = mCBCString.get("CBCString");
            // 加密后的参数
            JSONStringer hashJson = new JSONStringer().object().key("ParaHashCBC")
                    .value(CBCString).key("ParaHashMd5").value(MD5String).endObject();
            JSONObject object = new JSONObject(hashJson.toString());
            String URL = getString(R.string.request_url) + "SetupManagementServices/AddFamilyOfPatient";
            MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST,
                    URL, object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // This fallback message is shown unless the server's ReturnMessage is
                    // non-empty.
                    String ReturnMessage = "您的网络不太给力，请稍候再试！";
                    // The loading dialog from the submit click is dismissed before parsing, so it
                    // closes even when the reply is malformed.
                    pdDialog.dismiss();
                    if (response != null && !"".equals(response)) {
                        try {
                            // 判断标记为
                            boolean IsSuccess = response.getBoolean("IsSuccess");
                            String sm = response.getString("ReturnMessage");
                            if (sm != null && !"".equals(sm)) {
                                ReturnMessage = sm;
                            }
                            if (IsSuccess) {
                                MessShow(ReturnMessage);
                                editor = mPerferences.edit();
                                // Clearing the "userRelation" cache after a successful save means
                                // the next form starts empty instead of refilling the saved
                                // patient.
                                editor.clear().commit();// 清空缓存用户信息
                                Intent intent = new Intent(AddPatientActivity.this,
                                        PatientManagerAct.class);
                                startActivity(intent);
                                finish();
                            } else {
                                MessShow(ReturnMessage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pdDialog.dismiss();
                    MessShow(VolleyErrorHelper.getMessage(error, AddPatientActivity.this));
                }
            });
            // The tag lets onStop() cancel this request.
            request.setTag(AddPatientActivity.class.getSimpleName());
            VolleyTool.getInstance(this).getmRequestQueue().add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从网络获取证件类型列表
     */
    private void getTypeList() {
        try {
            // Same encrypt-and-hash envelope as in savePatient(), with only PlatformType in the
            // plain JSON.
            JSONStringer paraJson = new JSONStringer().object().key("PlatformType")
                    .value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
            // 获取秘钥
            Map<String, String> mCBCString = Encryption.getEncryption(paraJson
                    .toString());
            String MD5String = Encryption.getMD5(paraJson.toString());// MD5
            String CBCString = mCBCString.get("CBCString");
            // 加密后的参数
            JSONStringer hashJson = new JSONStringer().object().key("ParaHashCBC")
                    .value(CBCString).key("ParaHashMd5").value(MD5String).endObject();
            JSONObject res = new JSONObject(hashJson.toString());
            String URL = getString(R.string.request_url) + "UserServices/GetCardName";
            MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST,
                    URL, res, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        boolean isSuccess = false;
                        if (response != null && !"".equals(response)) {
                            isSuccess = response.getBoolean("IsSuccess");
                        }
                        // A reply without IsSuccess true leaves the list empty; showWindow() then
                        // shows the network message when it is opened.
                        if (isSuccess) {// 网络提交成功
                            JSONArray array = response
                                    .getJSONArray("ReturnData");
                            int arrayLength = array.length();
                            if (arrayLength > 0) {
                                // Rows are appended to the shared list that the popup adapter
                                // reads. This runs once per onCreate, so the list is filled only
                                // once.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("ID", obj.getString("TypeID"));// ID
                                    map.put("CardName", obj.getString("Name"));// 证件名字
                                    list.add(map);
                                }
                                //获取默认显示
                                CardTypeID = Integer.parseInt(list.get(0).get("ID"));
                                CardName = list.get(0).get("CardName");
                                txt_cardType.setText(CardName);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure here, including a non-numeric TypeID, is logged, and the
                        // list keeps whatever rows were added before the failure.
                        ErrorLog.W("Activity", e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed fetch shows the network message, and the document-type label keeps
                    // its layout text.
                    MessShow(VolleyErrorHelper.getMessage(error, AddPatientActivity.this));
                }
            });
            request.setTag(AddPatientActivity.class.getSimpleName());
            VolleyTool.getInstance(this).getmRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
