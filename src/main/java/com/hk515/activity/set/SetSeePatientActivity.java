/*
 * Edits or deletes one family contact whose details are stored in the "userRelation" shared
 * preferences. onCreate finds the widgets, loads the stored record into the fields and the form,
 * copies the trimmed form text back into the fields, and starts fetching the card-type list that
 * fills the type popup. The first load also keeps a copy of the original values, which the save
 * button compares against before it posts an update. onPause writes the form back to the
 * preferences and onRestart reloads them, so edits survive leaving the screen. Save, delete and
 * type-list requests share one tag, which onStop uses to cancel them all.
 */
package com.hk515.activity.set;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 编辑联系人
 */
public class SetSeePatientActivity extends BaseActivity {
    private Button btn_back, btn_next, btn_delet;
    //定义控件
    private EditText et_userNmae;
    private EditText et_cardNum;
    private RadioButton rdo_male, rdo_female;
    private View rl_cardType, lay_birthday;
    private Handler ht;
    private TextView txt_cardType;
    private TextView txt_birthDate;
    private PopupWindow popupWindow;
    private View ll_popup;
    private View ll_progress;
    private View view;
    private ListView lv;
    /**
     * These stay empty strings unless PropertiesManage reports a login in initControll. In that
     * case they are filled from info, and each request sends whatever they hold.
     */
    private String loginName = "";
    private String loginPwd = "";
    private SimpleAdapter adapter;
    /**
     * Card types, one map per type with keys "ID" and "CardName". getTypeList fills it from the
     * network, and the popup's SimpleAdapter reads it.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    /**
     * The contact's current values. mSharedPreference fills them from preferences, bind()
     * refreshes them from the widgets, and the type popup sets CardName directly.
     */
    private String RealUserName, CardTypeNum, BirthDate, CardName;
    /**
     * Sex is 0 for male and 1 for female as bind() sets it, and 3 when the preference is missing.
     * CardTypeID is the stored type. cardTypeId is the type currently chosen, and only cardTypeId
     * is validated and sent.
     */
    private int Sex, CardTypeID, cardTypeId;
    /**
     * Read from the "UserID" preference key, with 0 as default. It is sent as FamilyID to pick the
     * contact to update or delete.
     */
    private long familyId;
    private String userId = "";
    private PropertiesManage manage;
    private SharedPreferences mPerferences;
    private SharedPreferences.Editor editor;
    /**
     * Set to 1 once a type is picked in the popup. From then on mSharedPreference no longer resets
     * cardTypeId to the stored CardTypeID.
     */
    private int flags = 0;//表示用户是否点击了选项

    //定义要修改的数据原始数据
    private String isRealUserName, isCardTypeNum, isBirthday, isCardName;
    /**
     * The is* fields are a snapshot of the original record. They are set only while isRealUserName
     * is still null, which is the first mSharedPreference call, so onRestart reloads do not
     * replace them.
     */
    private int isSex;

    //重写生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_add_patient);
        // This must run first, because it assigns mPerferences and the widgets that
        // mSharedPreference reads and writes.
        initControll();
        mSharedPreference();
        // bind() copies the just-filled widgets back into the fields in trimmed form. The fields
        // then match what Validate and the change check will see.
        bind();
        initClick();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // bind() captures unsaved edits before they are written. CardTypeID is written unchanged,
        // so a type picked in the popup is kept only in cardTypeId in memory, not in the
        // preferences.
        bind();
        SharedPreferences.Editor mEditor = mPerferences.edit();
        mEditor.putString("RealUserName", RealUserName).putString("CardTypeNum", CardTypeNum).
                putString("CardName", CardName).putInt("CardTypeID", CardTypeID).putLong("UserID", familyId).
                putString("BirthDate", BirthDate)
                .putInt("Sex", Sex).commit();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mSharedPreference();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // All three requests carry this tag, so stopping the screen cancels any pending save,
        // delete or type-list call.
        if (VolleyTool.getInstance(SetSeePatientActivity.this).getmRequestQueue() != null) {
            VolleyTool.getInstance(SetSeePatientActivity.this).getmRequestQueue().cancelAll(SetSeePatientActivity.class.getSimpleName());
        }
    }

    /**
     * Copies the stored record into the fields and then into the widgets. It runs from onCreate
     * and again from onRestart.
     */
    private void mSharedPreference() {
        try {
            RealUserName = mPerferences.getString("RealUserName", "");
            CardTypeNum = mPerferences.getString("CardTypeNum", "");
            CardName = mPerferences.getString("CardName", "");
            // A missing Sex gives 3. Because 3 is not 1, the male button ends up checked below.
            Sex = mPerferences.getInt("Sex", 3);
            CardTypeID = mPerferences.getInt("CardTypeID", 0);
            familyId = mPerferences.getLong("UserID", 0);
            BirthDate = mPerferences.getString("BirthDate", "");

            // Only the first call finds isRealUserName null. Later calls leave the snapshot as the
            // record was when the screen opened.
            if (isRealUserName == null) {
                isRealUserName = mPerferences.getString("RealUserName", "");
                isSex = mPerferences.getInt("Sex", 3);
                isBirthday = mPerferences.getString("BirthDate", "");
                isCardName = mPerferences.getString("CardName", "");
                isCardTypeNum = mPerferences.getString("CardTypeNum", "");
            }

            et_userNmae.setText(RealUserName);
            setText(R.id.topMenuTitle, RealUserName);
            // After a popup pick (flags == 1), the chosen type survives a restart instead of being
            // reset to the stored one.
            if (flags != 1) {
                cardTypeId = CardTypeID;
            }
            et_cardNum.setText(CardTypeNum);
            txt_cardType.setText(CardName);
            txt_birthDate.setText(BirthDate);
            // Any value other than 1 shows male, including 0 and the default 3.
            if (Sex != 1) {
                rdo_male.setChecked(true);
                rdo_female.setChecked(false);
            } else {
                rdo_male.setChecked(false);
                rdo_female.setChecked(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initControll() {
        btn_back = (Button) findViewById(R.id.btn_back);

        btn_next = (Button) findViewById(R.id.btn_next);
        btn_delet = (Button) findViewById(R.id.btn_delet);
        rdo_male = (RadioButton) findViewById(R.id.rdo_male);
        rdo_female = (RadioButton) findViewById(R.id.rdo_female);
        rl_cardType = findViewById(R.id.rl_cardType);
        et_userNmae = (EditText) findViewById(R.id.et_userNmae);
        et_cardNum = (EditText) findViewById(R.id.et_cardNum);
        txt_cardType = (TextView) findViewById(R.id.txt_cardType);
        txt_birthDate = (TextView) findViewById(R.id.txt_birthDate);
        lay_birthday = findViewById(R.id.rl_birthday);
        manage = new PropertiesManage();
        // info is supplied by the base class. Credentials are read only when logged in.
        if (manage.IsLogin()) {
            loginName = info.getLoginName();
            loginPwd = info.getPasswordDecrypt();
            userId = info.getUserID();
        }
        // Private preferences named "userRelation" hold the contact record that mSharedPreference
        // and onPause use.
        mPerferences = getSharedPreferences("userRelation", MODE_PRIVATE);
        setGone(R.id.btnTopMore);
        // The type list is requested at creation, so it can arrive before the user opens the type
        // popup.
        getTypeList();

    }

    private void initClick() {
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //删除联系人
        btn_delet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog("您确定要删除吗？");
                // The OK listener is attached again on each tap of delete. deleteMsg starts the
                // request before the dialog is dismissed.
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteMsg();
                        alDialog.dismiss();
                    }
                });

            }
        });
        btn_delet.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the text color changes: white on press, red on any other event such as
                // move, up or cancel. Returning false leaves click handling to run.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn_delet.setTextColor(getResources().getColor(R.color.white));
                } else {
                    btn_delet.setTextColor(getResources().getColor(R.color.red));
                }
                return false;
            }
        });

        /*
         *编辑联系人
		 */
        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Validate()) {
                    //这个if语句用于判断用户是否修改了资料
                    boolean unchanged = ((isRealUserName.equals(RealUserName)) & (isCardName.equals(CardName))
                            & (isCardTypeNum.equals(CardTypeNum)));
                    unchanged = ((isBirthday.equals(BirthDate)) & unchanged);
                    if ((isSex == Sex) & unchanged) {
                        MessShow("您还没有修改过任何资料。");
                    } else {
                        // The loading indicator is dismissed in both the success and the error
                        // callback of savePatient.
                        showLoading();
                        savePatient();
                    }
                }
            }
        });
        btn_next.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same press feedback as the delete button, but it returns to the blue button
                // color.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn_next.setTextColor(getResources().getColor(R.color.white));
                } else {
                    btn_next.setTextColor(getResources().getColor(R.color.btn_blue));
                }
                return false;
            }
        });
        //用户选择男
        rdo_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This keeps the two buttons exclusive. setChecked on a button already in that
                // state does not notify again, so the paired listeners do not loop.
                if (isChecked) {
                    rdo_male.setChecked(true);
                    rdo_female.setChecked(false);
                } else {
                    rdo_male.setChecked(false);
                    rdo_female.setChecked(true);
                }
            }
        });
        //用户选择女
        rdo_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rdo_male.setChecked(false);
                    rdo_female.setChecked(true);
                } else {
                    rdo_male.setChecked(true);
                    rdo_female.setChecked(false);
                }
            }
        });
        //出生日期操作
        lay_birthday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // txt_birthDate is handed over, and bind() reads BirthDate from it.
                getDateTime(txt_birthDate);
            }
        });
        rl_cardType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWindow(v);
            }
        });

    }

    /*
     * 验证编辑联系人
	 * */
    private boolean Validate() {
        // bind() first refreshes the fields from the widgets. The checks then run in a fixed order
        // and only the first failure is reported.
        bind();
        String msgString = null;

        if (TextUtils.isEmpty(RealUserName)) {
            msgString = "请输入真实姓名！";
        } else if (!Validator.isCharname(RealUserName)) {
            msgString = "真实姓名不能包含特殊字符！";
        } else if (!TextUtils.isEmpty(RealUserName) && RealUserName.trim().length() > 10) {
            msgString = "真实姓名不能超过10个字";
        } else if (!TextUtils.isEmpty(BirthDate) && !Validator.isDateTime(BirthDate)) {
            msgString = "选择的时间不能大于当前时间";
        } else if (TextUtils.isEmpty(CardName)) {
            msgString = "证件类型没有进行选择！";
        } else if (TextUtils.isEmpty(CardTypeNum)) {
            msgString = "请输入证件号码！";
        } else if (!TextUtils.isEmpty(CardTypeNum) && (cardTypeId != 0)) {
            if (cardTypeId == 1) {
                if (!Validator.IDCardValidate(CardTypeNum))
                    msgString = "身份证号码格式不正确！";
            } else if (cardTypeId == 11) {
                if (!Validator.getNumber(CardTypeNum))
                    msgString = "港澳证件号码格式不正确！";
            } else if (!Validator.GetCodeNumber(CardTypeNum)) {
                msgString = "证件号码格式不正确！";
            }
        }

        if (msgString != null) {
            MessShow(msgString);
        }
        // True only when no check set a message.
        return msgString == null;
    }

    /*
     * 读取界面输入
     * */
    private void bind() {
        RealUserName = et_userNmae.getText().toString().trim();
        CardName = txt_cardType.getText().toString().trim();
        CardTypeNum = et_cardNum.getText().toString().trim();
        BirthDate = txt_birthDate.getText().toString().trim();
        // Male checked gives 0, otherwise 1. This matches how mSharedPreference treats 1 as
        // female.
        Sex = rdo_male.isChecked() ? 0 : 1;
    }

    /**
     * 弹出证件类型选择
     */
    private void showWindow(View parent) {
        // The popup is built once and reused. It is built again while adapter is still null, for
        // example when the list was empty at the first open because getTypeList had not returned.
        if (popupWindow == null || adapter == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.popup_papers, null);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lv = (ListView) view.findViewById(R.id.lv);
            ll_popup = view.findViewById(R.id.ll_popup);
            ll_progress = view.findViewById(R.id.ll_progress);
            ll_progress.setVisibility(View.GONE);
            // The adapter is created only when types have arrived. Otherwise the network message
            // is shown and the popup still opens, with no list.
            if (list != null && !"".equals(list) && list.size() != 0) {
                ll_popup.setVisibility(View.VISIBLE);
                adapter = new SimpleAdapter(SetSeePatientActivity.this, list, R.layout.popup_papers_list, new String[]{"CardName"}, new int[]{R.id.txt_name});
                lv.setAdapter(adapter);
            } else {
                MessShow("网络不给力请稍候再试！");
            }
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Marks that a type was picked, so mSharedPreference keeps cardTypeId.
                    flags = 1;
                    @SuppressWarnings("unchecked")
                    Map<String, String> map = (Map<String, String>) lv.getItemAtPosition(arg2);
                    String cardTypeID = map.get("ID");
                    // The ID is parsed only when present. An empty or missing ID leaves cardTypeId
                    // at its previous value.
                    if (cardTypeID != null && !"".equals(cardTypeID)) {
                        cardTypeId = Integer.parseInt(cardTypeID);
                    }
                    CardName = map.get("CardName");
                    txt_cardType.setText(CardName);
                    // Going back to the stored type restores the number held in CardTypeNum, and
                    // any other type clears the field. For example, stored type 1 and a pick of 11
                    // clears the number; picking 1 again restores it.
                    if (CardTypeID == cardTypeId) {
                        et_cardNum.setText(CardTypeNum);
                    } else {
                        et_cardNum.setText("");
                    }
                    popupWindow.dismiss();
                }
            });
        }
        // These settings are applied on every show. Focusable, outside-touchable and a background
        // drawable together let a touch outside the popup close it.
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
     * 编辑联系人
     */
    private void savePatient() {

        try {
            // The chosen cardTypeId is sent, not the stored CardTypeID, along with the trimmed
            // form values and the login credentials.
            JSONStringer jsonStr = new JSONStringer().object()
                    .key("UserID").value(userId)
                    .key("LoginName").value(loginName)
                    .key("PassWord").value(loginPwd)
                    .key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
                    .key("FamilyID").value(familyId)
                    .key("BirthDate").value(BirthDate)
                    .key("RealName").value(RealUserName)
                    .key("Sex").value(Sex)
                    .key("CardTypeID").value(cardTypeId)
                    .key("CardTypeNum").value(CardTypeNum)
                    .endObject();

            // The JSON text passes through Encryption.getEncryption, whose "CBCString" entry is
            // used, and through getMD5. Those two results are the only fields in the body that is
            // posted.
            Map<String, String> mCBCString = Encryption.getEncryption(jsonStr.toString());
            String MD5String = Encryption.getMD5(jsonStr.toString());
            String CBCString = mCBCString.get("CBCString");

            JSONStringer jsonStr1 = new JSONStringer().object()
                    .key("ParaHashCBC").value(CBCString)
                    .key("ParaHashMd5").value(MD5String)
                    .endObject();
            JSONObject object = new JSONObject(jsonStr1.toString());
            // The service path is appended to the base URL held in the request_url string
            // resource.
            String URL = getString(R.string.request_url) + "SetupManagementServices/UpdateFamilyOfPatient";
            MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject res) {
                            // This default is shown unless the server sends a non-empty
                            // ReturnMessage.
                            String ReturnMessage = "您的网络不太给力，请稍候再试！";
                            dismissLoading();

                            // With a null response only the loader is dismissed and no message
                            // appears.
                            if (res != null && !"".equals(res)) {
                                try {
                                    boolean IsSuccess = res.getBoolean("IsSuccess");
                                    String sm = res.getString("ReturnMessage");
                                    if (sm != null && !"".equals(sm)) {
                                        ReturnMessage = sm;
                                    }
                                    if (IsSuccess) {
                                        MessShow(ReturnMessage);
                                        // On success the whole "userRelation" preference file is
                                        // cleared, so the old record is not reloaded. The contact
                                        // manager screen then opens and this screen finishes.
                                        editor = mPerferences.edit();
                                        editor.clear().commit();
                                        Intent intent = new Intent(SetSeePatientActivity.this, SetPatientManagerActivity.class);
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
                    dismissLoading();
                    MessShow(VolleyErrorHelper.getMessage(error, SetSeePatientActivity.this));
                }
            });
            request.setTag(SetSeePatientActivity.class.getSimpleName());
            VolleyTool.getInstance(this).getmRequestQueue().add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取证件类型
     */
    private void getTypeList() {

        try {
            // Only PlatformType is sent, wrapped in the same ParaHashCBC/ParaHashMd5 form as the
            // other requests.
            JSONStringer jsonStr = new JSONStringer().object()
                    .key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
                    .endObject();

            Map<String, String> mCBCString = Encryption.getEncryption(jsonStr.toString());
            String MD5String = Encryption.getMD5(jsonStr.toString());
            String CBCString = mCBCString.get("CBCString");

            JSONStringer jsonStr1 = new JSONStringer().object()
                    .key("ParaHashCBC").value(CBCString)
                    .key("ParaHashMd5").value(MD5String)
                    .endObject();
            JSONObject res = new JSONObject(jsonStr1.toString());
            String URL = getString(R.string.request_url) + "UserServices/GetCardName";
            MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL, res,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The flag stays false for a null response, so nothing is added to the
                            // list.
                            boolean isSuccess = false;
                            try {
                                if (response != null && !"".equals(response)) {
                                    isSuccess = response.getBoolean("IsSuccess");
                                }
                                if (isSuccess) {
                                    // Entries are appended to list and never cleared. Because
                                    // getTypeList runs only from initControll, list holds a single
                                    // fetch.
                                    JSONArray array = response.getJSONArray("ReturnData");
                                    int arrayLength = array.length();
                                    if (arrayLength > 0) {
                                        JSONObject obj = null;
                                        for (int i = 0; i < array.length(); i++) {
                                            obj = array.getJSONObject(i);
                                            Map<String, String> map = new HashMap<String, String>();
                                            // Server keys TypeID and Name are stored under ID and
                                            // CardName, the keys the popup adapter and its click
                                            // handler read.
                                            map.put("ID", obj.getString("TypeID"));
                                            map.put("CardName", obj.getString("Name"));
                                            list.add(map);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Parse failures are only logged, which leaves list partly filled
                                // or empty.
                                ErrorLog.W("Activity", e);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error pdDialog is dismissed and a message built by
                    // VolleyErrorHelper is shown.
                    pdDialog.dismiss();
                    MessShow(VolleyErrorHelper.getMessage(error, SetSeePatientActivity.this));
                }
            });
            request.setTag(SetSeePatientActivity.class.getSimpleName());
            VolleyTool.getInstance(this).getmRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除联系人
     */
    private void deleteMsg() {
        // The delete loader is shown before the request is built, and both callbacks dismiss it.
        showLoading(getResources().getString(R.string.tip_delet));
        try {
            // Only the credentials, PlatformType and FamilyID are sent. No form field is part of a
            // delete.
            JSONStringer jsonStr = new JSONStringer().object()
                    .key("UserId").value(userId)
                    .key("LoginName").value(loginName)
                    .key("PassWord").value(loginPwd)
                    .key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
                    .key("FamilyID").value(familyId)
                    .endObject();

            Map<String, String> mCBCString = Encryption.getEncryption(jsonStr.toString());
            String MD5String = Encryption.getMD5(jsonStr.toString());
            String CBCString = mCBCString.get("CBCString");

            JSONStringer jsonStr1 = new JSONStringer().object()
                    .key("ParaHashCBC").value(CBCString)
                    .key("ParaHashMd5").value(MD5String)
                    .endObject();
            JSONObject object = new JSONObject(jsonStr1.toString());
            String URL = getString(R.string.request_url) + "SetupManagementServices/DeleteFamilyOfPatient";
            MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL, object,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            dismissLoading();
                            // Default message, replaced by a non-empty server ReturnMessage.
                            String ReturnMessage = "您的网络不太给力，请稍候再试！";
                            if (response != null && !"".equals(response)) {
                                try {
                                    boolean IsSuccess = response.getBoolean("IsSuccess");
                                    String sm = response.getString("ReturnMessage");
                                    if (sm != null && !"".equals(sm)) {
                                        ReturnMessage = sm;
                                    }
                                    // Unlike a save, a successful delete does not clear the
                                    // "userRelation" preferences before moving to the manager
                                    // screen.
                                    if (IsSuccess) {
                                        MessShow(ReturnMessage);
                                        Intent intent = new Intent(SetSeePatientActivity.this, SetPatientManagerActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        MessShow(ReturnMessage);
                                    }
                                } catch (Exception e) {
                                    // A response missing IsSuccess or ReturnMessage is only
                                    // printed, and no message is shown.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissLoading();
                    MessShow(VolleyErrorHelper.getMessage(error, SetSeePatientActivity.this));
                }
            });
            request.setTag(SetSeePatientActivity.class.getSimpleName());
            VolleyTool.getInstance(this).getmRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
