/*
 * Screen for viewing and editing a person's basic medical-record profile: name, sex, birthday,
 * city, marriage, address, phone, illness and illness history. On create it asks the server for
 * the stored record. It fills the form from a local preferences file at once, then again from the
 * server answer when that arrives, and keeps the server values as a baseline. Each value lives in
 * three places kept in step by hand: the widgets, the instance fields (copied from the widgets by
 * bind) and the "userRegister" preferences (written on pause and after a load, read on create and
 * restart). Confirm validates the form, refuses to send when nothing differs from the baseline,
 * and otherwise posts the encrypted update.
 */
package com.hk515.activity.set;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.user.UserAreaActivity;
import com.hk515.entity.DossierPreviewMedicalRecordEntity;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.Validator;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Both network calls use the same request tag, so onStop cancels whichever one is still in flight.
 */
public class SetUpDossierDataActivity extends BaseActivity {

    /**
     * Tappable row that hands txt_Birthday to getDateTime, the only way shown for the birthday
     * text to change besides a load.
     */
    private View lay_birthday;
    /**
     * Tappable row that starts UserAreaActivity; the city shown afterwards is whatever
     * mSharedPreference reads from preferences in onRestart.
     */
    private View lay_city;
    /**
     * Name input; bind trims it and Validate limits it to 10 characters.
     */
    private EditText ed_name;
    /**
     * Birthday and city are TextViews, not inputs; bind reads their displayed text back as
     * strings.
     */
    private TextView txt_Birthday;
    private TextView txt_city;
    /**
     * The two sex buttons and the two marriage buttons are kept mutually exclusive by listeners in
     * initOnClick; bind maps male to sex 0 and anything else to 1.
     */
    private RadioButton rdo_female;
    private RadioButton rdo_male;
    private RadioButton rdo_married;
    private RadioButton rdo_unmarried;
    /**
     * btn_confirm is the title bar's right-hand button (btnTopMore), which init relabels as
     * confirm.
     */
    private Button btn_back, btn_confirm;
    private EditText ed_address;
    private EditText ed_Disease;
    private EditText ed_DiseaseHistory;
    /**
     * Phone is made unfocusable in init, so it only shows the stored number, yet bind still reads
     * it and the update still sends it.
     */
    private EditText ed_phone;
    // 省ID
    private String SID;
    // 市ID
    private String CID;
    // 城市
    private String city;
    //基本信息编号
    private long MedicalRecordBaseid;
    // 详细地址
    private String address;
    // 电话号码
    private String phone;
    // 病情
    private String Disease;
    // 病情历史
    private String DiseaseHistory;
    // 婚姻
    private boolean IsMarriedId;
    // 性别
    private int sex;
    /**
     * Current edited name, filled from preferences, from the server load or by bind, and compared
     * against isName on confirm.
     */
    private String name;
    //婚姻
    private boolean isMarriedId;
    //病情
    private String isDisease;
    //病情历史
    private String isDiseaseHistory;
    // 城市
    private String isCity;
    // 详细地址
    private String isAddress;
    // 生日
    private String Birthday;
    /**
     * isName, isSex, isBirthday and the other is-prefixed fields hold the last values loaded from
     * the server. isName, isBirthday and isCity are set only in the load response and stay null
     * until one succeeds; TextUtils.equals(null, text) is false, so until then they never match
     * the current text.
     */
    private String isName;
    private int isSex;
    private String isBirthday;
    /**
     * Recreated in init and onRestart; only its IsLogin result is used, to decide whether to take
     * credentials from info.
     */
    private PropertiesManage manage;
    /**
     * Credentials start empty and stay empty when IsLogin is false; both requests send them as
     * they are.
     */
    private String loginName = "";
    private String loginPwd = "";
    /**
     * The "userRegister" preferences are assigned in init after dossierInfo has queued its
     * request; this works because Volley delivers the response later on the main thread, by which
     * time the field is set.
     */
    private SharedPreferences mPerferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_up_dossierdata);
        // Pan mode shifts the window so the focused input stays visible above the keyboard,
        // without resizing the layout.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        //初始化
        init();
        //绑定点击事件
        initOnClick();
    }

    /*页面初始化*/
    private void init() {
        // Inherited helper that sets text by view id: it titles the screen and labels the
        // top-right button as confirm.
        setText(R.id.topMenuTitle, "修改基础资料");
        setText(R.id.btnTopMore, "确定");
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_confirm = (Button) findViewById(R.id.btnTopMore);
        ed_name = (EditText) findViewById(R.id.ed_name);
        ed_address = (EditText) findViewById(R.id.ed_address);
        ed_Disease = (EditText) findViewById(R.id.ed_Disease);
        ed_DiseaseHistory = (EditText) findViewById(R.id.ed_DiseaseHistory);
        // The illness fields start non-clickable and are made clickable only in onRestart.
        ed_Disease.setClickable(false);
        ed_DiseaseHistory.setClickable(false);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        ed_phone.setFocusable(false);
        txt_Birthday = (TextView) findViewById(R.id.txt_birthday);
        txt_city = (TextView) findViewById(R.id.txt_city);
        rdo_female = (RadioButton) findViewById(R.id.rdo_female);
        rdo_male = (RadioButton) findViewById(R.id.rdo_male);
        rdo_married = (RadioButton) findViewById(R.id.rdo_married);
        rdo_unmarried = (RadioButton) findViewById(R.id.rdo_unmarried);
        lay_city = findViewById(R.id.lay_city);
        lay_birthday = findViewById(R.id.lay_birthday);
        /*实例化属性工具类*/
        manage = new PropertiesManage();
        // Credentials are fetched before dossierInfo because that request body includes them.
        if (manage.IsLogin()) {
            loginName = info.getLoginName();
            loginPwd = info.getPasswordDecrypt();
        }
        Calendar ca = Calendar.getInstance();
        @SuppressWarnings("unused")
        int year = ca.get(Calendar.YEAR);
        // The loading indicator is dismissed by either listener of the preview request.
        showLoading();
        //预览默认病案资料
        dossierInfo();
        // Cached values are shown straight away; the server response, arriving later, overwrites
        // both the fields and the widgets.
        mPerferences = this.getSharedPreferences("userRegister",
                Context.MODE_PRIVATE);
        mSharedPreference();
    }

    @Override
    protected void onPause() {
        // Snapshots the widgets into the fields and saves them, together with the baseline
        // address, illness, history and marriage values, so onRestart can rebuild the form after
        // another screen has been on top.
        super.onPause();
        bind();
        // commit writes synchronously, so the values are stored before onRestart reads them back.
        SharedPreferences.Editor mEditor = mPerferences.edit();
        mEditor.putString("City", city)
                .putString("SID", SID)
                .putString("CID", CID)
                .putString("name", name)
                .putString("Birthday", Birthday)
                .putString("address", address)
                .putString("phone", phone)
                .putString("Disease", Disease)
                .putString("DiseaseHistory", DiseaseHistory)
                .putBoolean("IsMarriedId", IsMarriedId)
                .putInt("sex", sex)
                .putString("SID", SID)
                .putString("CID", CID)
                .putString("isAddress", isAddress)
                .putString("isDisease", isDisease)
                .putString("isDiseaseHistory", isDiseaseHistory)
                .putBoolean("isMarriedId", isMarriedId).commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the preview and update requests by their shared tag, so neither listener runs
        // once the screen is hidden.
        if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
            VolleyTool.getInstance(this).getmRequestQueue()
                    .cancelAll(SetUpDossierDataActivity.class.getSimpleName());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rereads the credentials, then reloads the form from preferences, which brings in
        // anything written there while the screen was stopped.
        manage = new PropertiesManage();
        if (manage.IsLogin()) {
            loginName = info.getLoginName();
            loginPwd = info.getPasswordDecrypt();
        }
        mSharedPreference();

        ed_Disease.setClickable(true);
        ed_DiseaseHistory.setClickable(true);
    }

    /**
     * Reloads every cached field and the four baselines kept in preferences, then pushes them into
     * the widgets. Missing keys fall back to empty strings, sex 0 (male) and false (unmarried), so
     * a first run shows a blank, unmarried, male form until the server answers.
     */
    private void mSharedPreference() {
        isAddress = mPerferences.getString("isAddress", "");
        isDisease = mPerferences.getString("isDisease", "");
        isDiseaseHistory = mPerferences.getString("isDiseaseHistory", "");
        isMarriedId = mPerferences.getBoolean("isMarriedId", false);
        city = mPerferences.getString("City", "");
        // 省ID
        SID = mPerferences.getString("SID", "");
        // 市ID
        CID = mPerferences.getString("CID", "");
        name = mPerferences.getString("name", "");
        Birthday = mPerferences.getString("Birthday", "");
        address = mPerferences.getString("address", "");
        phone = mPerferences.getString("phone", "");
        Disease = mPerferences.getString("Disease", "");
        DiseaseHistory = mPerferences.getString("DiseaseHistory", "");
        // 性别
        sex = mPerferences.getInt("sex", 0);
        // 婚姻
        IsMarriedId = mPerferences.getBoolean("IsMarriedId", false);

        // Name is the only widget that keeps its current text when the cached value is empty.
        if (!name.equals("") && name != null) {
            ed_name.setText(name);
        }
        txt_Birthday.setText(Birthday);
        txt_city.setText(city);
        ed_address.setText(address);
        ed_phone.setText(phone);
        ed_Disease.setText(Disease);
        ed_DiseaseHistory.setText(DiseaseHistory);
        if (IsMarriedId) {
            rdo_married.setChecked(true);
            rdo_unmarried.setChecked(false);
        } else {
            rdo_married.setChecked(false);
            rdo_unmarried.setChecked(true);
        }
        if (sex == 0) {
            rdo_male.setChecked(true);
            rdo_female.setChecked(false);
        } else {
            rdo_male.setChecked(false);
            rdo_female.setChecked(true);
        }
        if (SID != null && !"".equals(SID) && CID != null && !"".equals(CID)) {
            txt_city.setText(city);
        }
    }

    /**
     * 绑定点击事件
     */
    private void initOnClick() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Validate first calls bind, so the comparison below sees exactly what is on screen.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Validate()) {
                    boolean sameName = true;
                    if (TextUtils.equals(isName, name)) {
                        sameName = true;
                    } else {
                        sameName = false;
                    }
                    // The non-short-circuit & evaluates every comparison, and the upload goes
                    // ahead if any one of them differs. For example, changing only the address
                    // makes TextUtils.equals(isAddress, address) false, so the request is sent.
                    // Phone is not compared, and the city is compared by its name rather than by
                    // SID or CID.
                    if ((isSex == sex) & sameName & (TextUtils.equals(isBirthday, Birthday))
                            & (TextUtils.equals(isCity, city))
                            & (TextUtils.equals(isAddress, address))
                            & (TextUtils.equals(isDisease, Disease))
                            & (TextUtils.equals(isDiseaseHistory, DiseaseHistory))
                            & (isMarriedId == IsMarriedId)) {
                        MessShow("您还没进行任何资料补充或修改，不能保存！");
                    } else {
                        showLoading(getResources().getString(R.string.tip_commit));
                        upDossierInfo();
                    }
                }
            }
        });
        // The marriage listeners keep exactly one button of the pair checked: checking one clears
        // the other, and unchecking one checks the other. The recursion ends because setChecked
        // calls a listener only when the state actually changes, so the second round finds both
        // buttons already set.
        rdo_married.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    rdo_married.setChecked(true);
                    rdo_unmarried.setChecked(false);
                } else {
                    rdo_married.setChecked(false);
                    rdo_unmarried.setChecked(true);
                }
            }
        });

        rdo_unmarried.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    rdo_married.setChecked(false);
                    rdo_unmarried.setChecked(true);
                } else {
                    rdo_married.setChecked(true);
                    rdo_unmarried.setChecked(false);
                }
            }
        });

        // The same two-way exclusivity for sex; bind then reads only rdo_male.
        rdo_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    rdo_female.setChecked(false);
                    rdo_male.setChecked(true);
                } else {
                    rdo_female.setChecked(true);
                    rdo_male.setChecked(false);
                }
            }
        });
        rdo_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    rdo_female.setChecked(true);
                    rdo_male.setChecked(false);
                } else {
                    rdo_female.setChecked(false);
                    rdo_male.setChecked(true);
                }
            }
        });
        // Uses startActivity rather than a result call, so the only path shown for a new city into
        // this form is the preferences reload in onRestart.
        lay_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetUpDossierDataActivity.this,
                        UserAreaActivity.class);
                startActivity(intent);
            }
        });
        lay_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDateTime(txt_Birthday);
            }
        });
    }

    /**
     * 绑定数据
     */
    private void bind() {
        // Copies every widget into its field, trimming the text. It runs from Validate and
        // onPause, so fields and widgets agree at those points. SID and CID are not touched here
        // and keep whatever the load or the preferences gave.
        name = ed_name.getText().toString().trim();
        // Any state other than male checked maps to 1, for example female.
        sex = rdo_male.isChecked() ? 0 : 1;
        Birthday = txt_Birthday.getText().toString().trim();
        city = txt_city.getText().toString().trim();
        IsMarriedId = rdo_married.isChecked();
        address = ed_address.getText().toString().trim();
        phone = ed_phone.getText().toString().trim();
        Disease = ed_Disease.getText().toString().trim();
        DiseaseHistory = ed_DiseaseHistory.getText().toString().trim();
    }

    /**
     * 验证
     */
    private boolean Validate() {
        // Checks run in order and only the first failure is shown: empty name, characters rejected
        // by Validator.isCharname, more than 10 characters, then a birthday rejected by
        // Validator.isDateTime. For example, a trimmed 11-character name stops at the length
        // message even if the birthday would also fail.
        bind();
        String msgString = null;
        if (TextUtils.isEmpty(name)) {
            msgString = "请输入真实姓名！";
        } else if (!Validator.isCharname(name)) {
            msgString = "真实姓名不能包含特殊字符！";
        } else if (!TextUtils.isEmpty(name)
                && name.trim().length() > 10) {
            msgString = "真实姓名不能超过10个字";
        } else if (!Validator.isDateTime(Birthday)) {
            msgString = "选择的时间不能大于当前时间";
        }
        if (msgString != null) {
            MessShow(msgString);
        }
        return msgString == null;
    }

    /**
     * 修改病案信息
     */
    private void upDossierInfo() {
        // Builds the whole profile, plus credentials, record ID and platform type, as plain JSON.
        // It then sends only the "CBCString" from Encryption.getEncryption and the
        // Encryption.getMD5 digest, both computed from that same string. MedicalRecordBaseid stays
        // 0 until a load succeeds.
        try {
            JSONStringer json = new JSONStringer().object()
                    .key("RealName").value(name)
                    .key("Sex").value(sex)
                    .key("Birthday").value(Birthday)
                    .key("ProvinceId").value(SID)
                    .key("CityId").value(CID)
                    .key("IsMarriage").value(IsMarriedId)
                    .key("HomeAddress").value(address)
                    .key("Phone").value(phone)
                    .key("Disease").value(Disease)
                    .key("DiseaseHistory").value(DiseaseHistory)
                    .key("MedicalRecordBasicID").value(MedicalRecordBaseid)
                    .key("LoginName").value(loginName)
                    .key("PassWord").value(loginPwd)
                    .key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
                    .endObject();
            Map<String, String> enc = Encryption
                    .getEncryption(json.toString());
            String MD5String = Encryption.getMD5(json.toString());
            String CBCString = enc.get("CBCString");
            json = new JSONStringer().object()
                    .key("ParaHashCBC").value(CBCString)
                    .key("ParaHashMd5").value(MD5String).endObject();
            // Parsing the outer JSON text again gives the JSONObject body that the request
            // constructor takes.
            JSONObject requestBody = new JSONObject(json.toString());
            String URL = getString(R.string.request_url) + "MedicalRecordService/UpdateFamilyUserInfo";
            MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL,
                    requestBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Dismissed before parsing, so an exception, which is only printed, does not
                    // leave the loading indicator up.
                    dismissLoading();
                    // Fallback text, replaced by the server's ReturnMessage when that is
                    // non-empty; shown only when IsSuccess is false.
                    String ReturnMessage = "您的网络请求超时，请稍后再试！";
                    try {
                        if (!response.equals("") && response != null) {
                            boolean isSuccess = response
                                    .getBoolean("IsSuccess");
                            String rm = response
                                    .getString("ReturnMessage");
                            if (!rm.equals("") && rm != null) {
                                ReturnMessage = rm;
                            }
                            if (isSuccess) {
                                // On success the response is passed to loginReguest, then the
                                // record screen opens and this one finishes; onPause then saves
                                // the values just sent.
                                loginReguest(response);
                                Intent intent = new Intent(
                                        SetUpDossierDataActivity.this,
                                        SetDossierActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                MessShow(ReturnMessage);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissLoading();
                    // Network and HTTP errors are turned into a user message by VolleyErrorHelper.
                    MessShow(VolleyErrorHelper.getMessage(error,
                            SetUpDossierDataActivity.this));
                }
            });
            request.setTag(SetUpDossierDataActivity.class.getSimpleName());
            VolleyTool.getInstance(this).getmRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询病案信息
     */
    private void dossierInfo() {
        // Asks for the stored record using only the credentials, wrapped the same way as the
        // update.
        try {
            JSONStringer json = new JSONStringer().object()
                    .key("LoginName").value(loginName)
                    .key("PassWord").value(loginPwd)
                    .key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
                    .endObject();
            Map<String, String> enc = Encryption
                    .getEncryption(json.toString());
            String MD5String = Encryption.getMD5(json.toString());
            String CBCString = enc.get("CBCString");
            json = new JSONStringer().object()
                    .key("ParaHashCBC").value(CBCString)
                    .key("ParaHashMd5").value(MD5String).endObject();
            JSONObject requestBody = new JSONObject(json.toString());
            String URL = getString(R.string.request_url) + "MedicalRecordService/PreviewMedicalRecord";
            MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL,
                    requestBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    dismissLoading();
                    try {
                        String ReturnMessage = "您请求的网络不给力，请稍后再试！";
                        if (!res.equals("") && res != null) {
                            boolean isSuccess = res
                                    .getBoolean("IsSuccess");
                            String rm = res
                                    .getString("ReturnMessage");
                            if (!rm.equals("") && rm != null) {
                                ReturnMessage = rm;
                            }
                            if (isSuccess) {
                                // MedicalRecordBase arrives as JSON text inside ReturnData, so it
                                // is parsed a second time. A missing key throws before any field
                                // is assigned, apart from the record ID, and the exception is only
                                // printed.
                                JSONObject ReturnData = res
                                        .getJSONObject("ReturnData");
                                String MedicalRecordBase = ReturnData
                                        .getString("MedicalRecordBase");
                                if (MedicalRecordBase != null) {
                                    JSONObject items = new JSONObject(MedicalRecordBase);
                                    // 预览病案
                                    DossierPreviewMedicalRecordEntity Preview = new DossierPreviewMedicalRecordEntity();
                                    Preview.setSex(items.getInt("Sex"));
                                    Preview.setBirthday(items.getString("Birthday"));
                                    Preview.setDisease(items.getString("Disease"));
                                    Preview.setPhone(items.getString("Telephone"));
                                    Preview.setHomeAddress(items.getString("HomeAddress"));
                                    Preview.setIsMarriedName(
                                            items.getString("IsMarriedName"));
                                    Preview.setIsMarried(items
                                            .getBoolean("IsMarried"));
                                    Preview.setCityName(items
                                            .getString("CityName"));
                                    Preview.setRealName(items.getString("RealName"));
                                    Preview.setDiseaseHistory(items
                                            .getString("DiseaseHistory"));
                                    // The record ID is held only in memory and sent back by
                                    // upDossierInfo.
                                    MedicalRecordBaseid = items
                                            .getLong("MedicalRecordBaseId");
                                    SID = items.getString("ProvinceId");
                                    CID = items.getString("CityId");
                                    // The same values fill both the editable fields and the
                                    // is-prefixed baseline, so right after a load, confirm reports
                                    // that nothing has changed.
                                    name = Preview.getRealName();
                                    Birthday = Preview.getBirthday();
                                    city = Preview.getCityName();
                                    address = Preview.getHomeAddress();
                                    phone = Preview.getPhone();
                                    Disease = Preview.getDisease();
                                    DiseaseHistory = Preview.getDiseaseHistory();
                                    IsMarriedId = Preview.isIsMarried();
                                    sex = Preview.getSex();

                                    isName = Preview.getRealName();
                                    isSex = Preview.getSex();
                                    isBirthday = Preview.getBirthday();
                                    isCity = Preview.getCityName();
                                    isAddress = Preview.getHomeAddress();
                                    isDisease = Preview.getDisease();
                                    isDiseaseHistory = Preview
                                            .getDiseaseHistory();
                                    isMarriedId = Preview.isIsMarried();

                                    ed_name.setText(name);
                                    txt_Birthday.setText(Birthday);
                                    txt_city.setText(city);
                                    ed_address.setText(address);
                                    ed_phone.setText(phone);
                                    ed_Disease.setText(Disease);
                                    ed_DiseaseHistory.setText(DiseaseHistory);
                                    if (IsMarriedId) {
                                        rdo_married.setChecked(true);
                                        rdo_unmarried.setChecked(false);
                                    } else {
                                        rdo_married.setChecked(false);
                                        rdo_unmarried.setChecked(true);
                                    }
                                    // Sex 0 is shown as male; any other value is shown as female.
                                    if (sex == 0) {
                                        rdo_male.setChecked(true);
                                        rdo_female.setChecked(false);
                                    } else {
                                        rdo_male.setChecked(false);
                                        rdo_female.setChecked(true);
                                    }
                                    // Cached for mSharedPreference. The baselines for name, sex,
                                    // birthday and city are not stored, so after a restart they
                                    // keep their in-memory values.
                                    SharedPreferences.Editor editor = mPerferences.edit();
                                    editor.putString("name", name)
                                            .putString("SID", SID)
                                            .putString("CID", CID)
                                            .putString("Birthday", Birthday)
                                            .putString("City", city)
                                            .putString("address", address)
                                            .putString("phone", phone)
                                            .putString("Disease", Disease)
                                            .putString("DiseaseHistory", DiseaseHistory)
                                            .putBoolean("IsMarriedId", IsMarriedId)
                                            .putString("isAddress", isAddress)
                                            .putString("isDisease", isDisease)
                                            .putString("isDiseaseHistory", isDiseaseHistory)
                                            .putBoolean("isMarriedId", isMarriedId)
                                            .putInt("sex", sex).commit();
                                }
                            } else {
                                // Shows the server's failure message, or the default set above.
                                MessShow(ReturnMessage);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissLoading();
                    MessShow(VolleyErrorHelper.getMessage(error,
                            SetUpDossierDataActivity.this));
                }
            });
            request.setTag(SetUpDossierDataActivity.class.getSimpleName());
            VolleyTool.getInstance(this).getmRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
