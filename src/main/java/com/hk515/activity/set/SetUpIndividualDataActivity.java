/*
 * Edits the user's profile (real name, sex, city, ID card type and number, birth date), keeping
 * the values in the "userRegister" SharedPreferences file. onCreate finds the views, loads the
 * stored values into fields and widgets, copies the widget text back into fields, then wires
 * listeners. The card types come from a server call into a shared list that a popup shows; picking
 * one sets cardTypeId and may clear the number. On submit the values are validated, compared with
 * the baselines captured at first load, and sent encrypted only if something differs. onPause
 * writes the fields back to preferences and onStop cancels requests tagged with this class name.
 */
package com.hk515.activity.set;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.hk515.activity.user.UserAreaActivity;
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
 * 设置个人信息
 */
public class SetUpIndividualDataActivity extends BaseActivity {

    private RadioButton rdo_male, rdo_female;
    private View rl_city, rl_cardType,rl_birthday,view;
    private Button btn_next,btn_back;
    private EditText et_userNmae,et_cardNum;
    private TextView txt_city,txt_cardType,txt_birthDate;
    /**
     * The plain names hold the values now on screen; the "is" names hold the first-loaded
     * baselines that btn_next compares against.
     */
    private String RealUserName,City,CardName,CardTypeNum,isRealUserName,isCardName,isCardNumber,BirthDate,isBirthday,Phone;
    /**
     * bind sets Sex to 0 when male is checked and 1 otherwise; 3 is only the preference default,
     * which mSharedPreference shows as male because only 1 selects female.
     */
    private int Sex,isSex,CardTypeID;
    /**
     * Read from preferences with default 0 and sent unchanged as FamilyId in saveUser.
     */
    private long FamilyId;
    private View ll_popup,ll_progress;
    /**
     * Both must be non-empty before mSharedPreference shows the stored City text.
     */
    private String CID,SID;//城市编号
    private SimpleAdapter adapter;
    private ListView lv;
    /**
     * One instance is shared: getTypeList appends to it and the popup's SimpleAdapter wraps this
     * same list, so entries added later become visible through the adapter.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private PopupWindow popupWindow;
    private SharedPreferences mPerferences;
    private SharedPreferences.Editor editor;
    private String loginName="";
    private String loginPwd="";
    private PropertiesManage manage;
    /**
     * The card type that Validate checks and saveUser sends; it is kept apart from the stored
     * CardTypeID so a popup choice can be compared with the saved type.
     */
    private int cardTypeId;
    /**
     * Once an item click sets it to 1 it is never reset, so later reloads stop overwriting
     * cardTypeId with the stored CardTypeID.
     */
    private int flags=0;//标示是否重新点击了证件按钮
    private Handler ht;
    /**
     * City baseline for the change check, read once in initControll rather than in
     * mSharedPreference.
     */
    private String isCity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initControll must run first because it assigns the views and mPerferences that
        // mSharedPreference reads; bind then copies the trimmed widget text into the fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_upindividual_data);
        initControll();
        mSharedPreference();
        bind();
        initClick();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // bind runs first so preferences receive what is on screen, including edits never
        // submitted; mSharedPreference reads these same keys back in onRestart and
        // onRestoreInstanceState.
        bind();
        SharedPreferences.Editor mEditor=mPerferences.edit();
        mEditor.putString("RealUserName", RealUserName)
                .putLong("FamilyId", FamilyId)
                .putString("City", City)
                .putString("CardTypeNum", CardTypeNum)
                .putString("CardName", CardName)
                .putString("SID", SID)
                .putString("CID", CID)
                .putInt("CardTypeID", CardTypeID)
                .putString("BirthDate", BirthDate)
                .putString("Phone", Phone)
                .putInt("Sex", Sex).commit();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Credentials are re-read only when IsLogin reports true; otherwise loginName and loginPwd
        // keep their earlier values.
        manage=new PropertiesManage();
        if (manage.IsLogin()) {
            loginName = info.getLoginName();
            loginPwd = info.getPasswordDecrypt();
        }
        // This reload keeps the isRealUserName, isSex, isBirthday, isCardName and isCardNumber
        // baselines as first loaded, so the change check on btn_next still sees edits written in
        // onPause.
        mSharedPreference();
        // getTypeList appends without clearing, so it is retried only while an earlier fetch has
        // left the list empty, which avoids duplicate entries.
        if (list.isEmpty()) {
            getTypeList();
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after the framework has restored widget state, so the stored preference values
        // overwrite what was restored.
        mSharedPreference();
    }

    /**
     * Loads every key with a default and pushes the values into the widgets; the baselines are
     * filled only while isRealUserName is still null, which is the case on the first call.
     */
    private void mSharedPreference() {
        RealUserName = mPerferences.getString("RealUserName", "");
        City = mPerferences.getString("City", "");
        CardTypeNum = mPerferences.getString("CardTypeNum", "");
        CardName = mPerferences.getString("CardName", "");
        Sex = mPerferences.getInt("Sex", 3);
        SID = mPerferences.getString("SID", "");
        CID = mPerferences.getString("CID", "");
        CardTypeID = mPerferences.getInt("CardTypeID", 0);
        BirthDate = mPerferences.getString("BirthDate", "");
        FamilyId =mPerferences.getLong("FamilyId", 0);
        Phone = mPerferences.getString("Phone", "");
        //用于判断用户是否更改是相关信息标志
        if (isRealUserName == null) {
            isRealUserName=mPerferences.getString("RealUserName", "");
            isCardNumber=mPerferences.getString("CardTypeNum", "");
            isCardName=mPerferences.getString("CardName", "");
            isSex=mPerferences.getInt("Sex", 3);
            isBirthday=mPerferences.getString("BirthDate", "");
        }
        et_userNmae.setText(RealUserName);
        // When SID or CID is empty, txt_city keeps whatever text it already had.
        if (!(SID == null || "".equals(SID)) && !(CID == null || "".equals(CID))) {
            txt_city.setText(City);
        }
        if (flags!=1){
            cardTypeId=CardTypeID;
        }
        et_cardNum.setText(CardTypeNum);
        txt_cardType.setText(CardName);
        txt_birthDate.setText(BirthDate);
        // Only Sex == 1 checks female; 0 and the default 3 both check male.
        if (Sex!=1){
            rdo_male.setChecked(true);
            rdo_female.setChecked(false);
        }else{
            rdo_male.setChecked(false);
            rdo_female.setChecked(true);
        }
    }

    /**
     * 控件初始化
     */
    private void initControll() {
        this.setText(R.id.topMenuTitle, "修改资料");// 标题
        this.setGone(R.id.btnTopMore);//右边按钮
        btn_back=(Button)findViewById(R.id.btn_back);
        btn_next=(Button)findViewById(R.id.btn_next);
        rdo_male=(RadioButton)findViewById(R.id.rdo_male);
        rdo_female=(RadioButton)findViewById(R.id.rdo_female);
        rl_city=findViewById(R.id.rl_city);
        rl_cardType=findViewById(R.id.rl_cardType);
        et_userNmae=(EditText)findViewById(R.id.et_userNmae);
        et_cardNum=(EditText)findViewById(R.id.et_cardNum);
        txt_city=(TextView)findViewById(R.id.txt_city);
        txt_cardType=(TextView)findViewById(R.id.txt_cardType);
        txt_birthDate=(TextView)findViewById(R.id.ed_birthDate);
        rl_birthday=findViewById(R.id.rl_birthday);
        manage=new PropertiesManage();
        if (manage.IsLogin()) {
            loginName=info.getLoginName();
            loginPwd=info.getPasswordDecrypt();
        }
        // Assigned here, so any call to mSharedPreference must come after initControll.
        mPerferences=getSharedPreferences("userRegister",
                Context.MODE_PRIVATE);
        isCity=mPerferences.getString("City", "");
        // Starting the fetch during setup gives the list a chance to be filled before the popup is
        // first opened.
        getTypeList();
    }
    /**
     * 添加事件
     */
    private void initClick() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        rl_cardType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard through the focused view's window token before the popup
                // covers the screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        SetUpIndividualDataActivity.this.getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                showWindow(view);// 显示pop窗口
            }
        });
        rl_birthday.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                getDateTime(txt_birthDate);
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // When IsNoConnection() returns true, the no-network message is shown and nothing is
                // validated or sent.
                if (IsNoConnection()) {
                    MessShow("无法连接网络,请检查您的手机网络设置!");//弹出网络连接失败
                } else {
                    if (Validate()) {
                        // Uses non-short-circuit & so every pair is compared; for example,
                        // changing only sex from 0 to 1 makes isSex == Sex false, the negation
                        // true, and saveUser runs. Validate has just called bind, so the fields
                        // hold the screen values.
                        if (!(isSex == Sex & isRealUserName.equals(RealUserName) & isBirthday.equals(BirthDate) & isCardName.equals(CardName)
                                & isCardNumber.equals(CardTypeNum) & isCity.equals(City))) {
                            showLoading();// 显示网络加载信息
                            saveUser();
                        } else {
                            MessShow("您还没有修改过任何资料。");
                        }
                    }
                }
            }
        });
        rdo_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Each listener forces the other button to the opposite state; CompoundButton notifies
            // only on a real change, so the two listeners stop after one round.
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    rdo_female.setChecked(false);
                    rdo_male.setChecked(true);
                } else {
                    rdo_female.setChecked(true);
                    rdo_male.setChecked(false);
                }
            }
        });
        rdo_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    rdo_female.setChecked(true);
                    rdo_male.setChecked(false);
                } else {
                    rdo_female.setChecked(false);
                    rdo_male.setChecked(true);
                }
            }
        });
        rl_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent=new Intent(SetUpIndividualDataActivity.this,UserAreaActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 验证方法
     *
     */
    private boolean Validate() {
        // Checks run in a fixed order and only the first failure is reported; for example, an
        // empty name and an empty city show only the name message.
        boolean valid = true;
        bind();
        String msgString=null;
        if (TextUtils.isEmpty(RealUserName)) {
            msgString = "请输入真实姓名！";
        }else if (!Validator.isCharname(RealUserName)) {
            msgString = "真实姓名不能包含特殊字符！";
        }else if (!TextUtils.isEmpty(RealUserName)&&RealUserName.trim().length()>10) {
            msgString="真实姓名不能超过10个字";
        } else if (TextUtils.isEmpty(City)) {
            msgString = "所在城市没有进行选择！";
        }else if(!TextUtils.isEmpty(BirthDate)&&!Validator.isDateTime(BirthDate)){
            msgString="选择的时间不能大于当前时间";
        }else if (TextUtils.isEmpty(CardName)) {
            msgString = "证件类型没有进行选择！";
        } else if (TextUtils.isEmpty(CardTypeNum)) {
            msgString = "请输入证件号码！";
        } else if (!(TextUtils.isEmpty(CardTypeNum)) && cardTypeId != 0) {
            if (cardTypeId == 1) {// 如果为身份证
                if (!Validator.IDCardValidate(CardTypeNum)) {
                    msgString="身份证号码格式不正确！";
                }
            } else if (cardTypeId == 11) {
                if (!Validator.getNumber(CardTypeNum)) {
                    msgString = "港澳证件号码格式不正确！";
                }
            } else {
                if (!Validator.GetCodeNumber(CardTypeNum)) {
                    msgString = "证件号码格式不正确！";
                }
            }
        }
        if (msgString!=null) {
            MessShow(msgString);
        }
        // True only when no check produced a message.
        valid = msgString==null ? true :false ;
        return valid;
    }

    /**
     * Copies the trimmed widget text into the fields; onCreate, onPause and Validate call it so
     * the fields match the screen before they are stored, checked or sent.
     */
    private void bind() {
        RealUserName=et_userNmae.getText().toString().trim();
        City=txt_city.getText().toString().trim();
        CardName=txt_cardType.getText().toString().trim();
        CardTypeNum=et_cardNum.getText().toString().trim();
        Sex=rdo_male.isChecked()?0:1;
        BirthDate=txt_birthDate.getText().toString().trim();
    }
    /**
     * 弹出证件列表
     *
     */
    private void showWindow(View parent){
        // The popup and its adapter are built again until the card list has been filled; after
        // that, later calls reuse the same window and adapter.
        if (popupWindow == null || adapter == null) {
            // The view, window and list references are replaced on each rebuild, and the item
            // listener is attached to the new ListView each time.
            view = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.popup_papers, null);

            popupWindow = new PopupWindow(view,
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            lv=(ListView) view.findViewById(R.id.lv);
            ll_popup=view.findViewById(R.id.ll_popup);
            ll_progress=view.findViewById(R.id.ll_progress);
            ll_progress.setVisibility(View.GONE);
            // With an empty list no adapter is created, so adapter stays null and the next call
            // rebuilds the whole popup.
            if (list==null||"".equals(list)||list.size()==0) {
                MessShow("网络不给力请稍候再试！");
            }else{
                ll_popup.setVisibility(View.VISIBLE);
                adapter = new SimpleAdapter(SetUpIndividualDataActivity.this, list,
                        R.layout.popup_papers_list, new String[]{"CardName"},
                        new int[]{R.id.txt_name});
                lv.setAdapter(adapter);
            }
            // 选项点击后，将证件类型信息赋页面值
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View view, int arg2,
                                        long arg3) {
                    flags=1;
                    Map<String, String> map = (Map<String, String>) lv.getItemAtPosition(arg2);
                    String CardId=map.get("ID");
                    // An empty or missing ID leaves cardTypeId at its previous value while the
                    // name still changes.
                    if (!(CardId==null||"".equals(CardId))) {
                        cardTypeId=Integer.parseInt(CardId);
                    }
                    CardName=map.get("CardName");
                    txt_cardType.setText(CardName);
                    // Re-picking the stored type restores the current CardTypeNum field and any
                    // other type clears the number; for example, stored type 1 then picking 11
                    // empties et_cardNum, and picking 1 again refills it.
                    if (cardTypeId==CardTypeID) {
                        et_cardNum.setText(CardTypeNum);
                    }else{
                        et_cardNum.setText("");
                    }
                    popupWindow.dismiss();
                }
            });
        }
        // 焦点必须
        popupWindow.setFocusable(true);
        // 点击外部将popupWindow消失
        popupWindow.setOutsideTouchable(true);
        // 设置popupWindow的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 显示位置
        popupWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });
    }

    /**
     * 提交修改后的个人资料
     */
    private void saveUser() {
        // 拼接json 格式数据
        try {
            JSONStringer paraJson = new JSONStringer().object().key("FamilyId")
                    .value(FamilyId).key("LoginName").value(loginName)
                    .key("PassWord").value(loginPwd).key("PlatformType")
                    .value(HKAppConstant.PLATFORMTYPE_VAULE).key("RealName").value(RealUserName).key("Sex")
                    .value(Sex).key("SID").value(SID).key("CID").value(CID)
                    .key("CardTypeID").value(cardTypeId).key("CardTypeNum")
                    .value(CardTypeNum).key("BirthDate").value(BirthDate)
                    .key("Phone").value(Phone).endObject();

            // 将json格式数据加密
            Map<String, String> mCBCString = Encryption
                    .getEncryption(paraJson.toString());

            // 获取md5加密字符串
            String MD5String = Encryption.getMD5(paraJson.toString());
            String CBCString = mCBCString.get("CBCString");
            JSONStringer hashJson = new JSONStringer().object()
                    .key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
                    .value(MD5String).endObject(); // 拼接加密json 参数
            JSONObject object = new JSONObject(hashJson.toString());
            String URL = getString(R.string.request_url) + "SetupManagementServices/UpdateFamilyUserInfo";
            MyJsonObjectRequest request = new MyJsonObjectRequest(
                    Request.Method.POST, URL, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Called before parsing so the loading indicator is hidden even
                                // when reading the response throws.
                                dismissLoading();
                                // The default message is replaced only when the server returns a
                                // non-empty ReturnMessage.
                                String ReturnMessage = "您的网络不太给力，请稍候再试！";
                                if (!response.equals("") && response != null) {
                                    boolean isSuccess = response
                                            .getBoolean("IsSuccess");
                                    String sm = response
                                            .getString("ReturnMessage");
                                    if (sm != null && !"".equals(sm)) {
                                        ReturnMessage = sm;
                                    }
                                    if (isSuccess) {
                                        // On success, loginReguest receives the response and
                                        // SetIndividualDataActivity is started; on failure the
                                        // message is shown and the user stays on this screen.
                                        loginReguest(response);
                                        Intent intent = new Intent(
                                                SetUpIndividualDataActivity.this,
                                                SetIndividualDataActivity.class);
                                        startActivity(intent);
                                    } else {
                                        MessShow(ReturnMessage);
                                    }
                                }
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and server errors also hide the loading indicator and show the text
                    // VolleyErrorHelper builds for the error.
                    dismissLoading();
                    MessShow(VolleyErrorHelper
                            .getMessage(error, SetUpIndividualDataActivity.this));
                }
            });
            // This tag lets onStop cancel the request.
            request.setTag(SetUpIndividualDataActivity.class.getSimpleName());
            VolleyTool.getInstance(SetUpIndividualDataActivity.this).getmRequestQueue()
                    .add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取证件列表信息
     */
    private void getTypeList() {
        try {
            // The request body carries only PlatformType, wrapped in the same ParaHashCBC and
            // ParaHashMd5 form that saveUser uses.
            JSONStringer paraJson = new JSONStringer().object().key("PlatformType")
                    .value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
            Map<String, String> mCBCString=Encryption.getEncryption(paraJson.toString());
            //获取md5加密字符串
            String MD5String=Encryption.getMD5(paraJson.toString());
            String CBCString=mCBCString.get("CBCString");
            JSONStringer hashJson=new JSONStringer().object().key("ParaHashCBC").value(CBCString)
                    .key("ParaHashMd5").value(MD5String).endObject(); //拼接加密json 参数
            JSONObject object=new JSONObject(hashJson.toString());
            String URL = getString(R.string.request_url) + "UserServices/GetCardName";
            MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL,
                    object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Stays false when the response is null, so nothing is read or added.
                        boolean isSuccess = false;
                        if ((response!=null)&&(!"".equals(response))) {
                            isSuccess= response.getBoolean("IsSuccess");
                        }
                        if (isSuccess) {
                            // Entries are appended under the keys "ID" and "CardName", which the
                            // popup adapter and its item click read. getTypeList() is called from
                            // initControll() and again from onRestart() while the list is empty.
                            JSONArray array = response.getJSONArray("ReturnData");
                            int arrayLength = array.length();
                            if (arrayLength > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("ID", obj.getString("TypeID"));
                                    map.put("CardName", obj.getString("Name"));
                                    list.add(map);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A parse error is logged and stops the loop, so the list may keep only
                        // the entries added before the failure.
                        ErrorLog.W("Activity", e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The list stays empty after an error, so onRestart retries the fetch.
                    MessShow(VolleyErrorHelper.getMessage(error, SetUpIndividualDataActivity.this));
                }
            });
            request.setTag(SetUpIndividualDataActivity.class.getSimpleName());
            VolleyTool.getInstance(SetUpIndividualDataActivity.this).getmRequestQueue().
                    add(request) ;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every pending request tagged with this class name, so their listeners do not run
        // after the activity is stopped.
        if (VolleyTool.getInstance(SetUpIndividualDataActivity.this).getmRequestQueue() != null) {
            VolleyTool.getInstance(SetUpIndividualDataActivity.this).getmRequestQueue().cancelAll(SetUpIndividualDataActivity.class.getSimpleName());
        }
    }
}
