/*
 * Individual user registration screen: it collects account, personal and contact details plus a
 * province and city, and submits them to the add-user endpoint. The province spinner is filled at
 * start-up. Choosing a province reloads the city spinner for that province, and the two listeners
 * keep the server ids in sdpdid and cityid. A valid form is sent by Register on a worker thread.
 * The reply returns to the UI thread through the handler, which moves to the login screen when the
 * reply succeeds.
 */
package com.hk515.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.IndexActivity;
import com.hk515.activity.R;
import com.hk515.util.ControlManage;
import com.hk515.util.ErrorLog;
import com.hk515.util.Validator;
import com.hk515.entity.AreaItem;
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UserRegisterAcitvity extends BaseActivity {
    private Button btnRegisterButton;
    private Button btn_yzm;
    private String txtLoginName,txtPassWord, txtRePassWord, txtReName, txtPhone,
            txtNums, txtcity,txtforyzm, txtyx;
    private RadioButton radio0;
    /**
     * Placeholder only; Register always overwrites it with 0 or 1 before building the request.
     */
    private int sex = 3;
    /**
     * Server province id of the selected province, parsed from the item's Pnumber, and sent as
     * "SID".
     */
    private int sdpdid;
    /**
     * Server city id of the selected city, sent as "CID". It stays 0 until a city is selected.
     */
    private int cityid;
    
    /**
     * Spinner items whose getID() is the list index, which lets the listener index this list
     * directly.
     */
    List<AreaItem> list_province = new ArrayList<AreaItem>();
    List<AreaItem> list_city = new ArrayList<AreaItem>();

    private Spinner ProvinceSpinner, CitySpinner;
    /**
     * Runs on the UI thread and closes the loading dialog. A ReturnData of "1" opens the login
     * screen and closes this one; any other result only shows the server message.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            pdDialog.dismiss();
            Bundle bundle = msg.getData();
            if (bundle.getString("ReturnData").equals("1")) {
                if (bundle.getString("ReturnData") != null
                        && bundle.getString("ReturnData") != "") {
                    MessShow(bundle.getString("ReturnMessage"));
                    Intent it = new Intent(UserRegisterAcitvity.this,
                            UserLoginAcitvity.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(it);
                    finish();
                } else {
                    MessShow(bundle.getString("ReturnMessage"));
                }
            } else {
                MessShow(bundle.getString("ReturnMessage"));
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.userregister_older);
        initBottomHomeButtonClickListener();
        // Called first because it assigns btnRegisterButton, which gets its listener on the next
        // line.
        Bind();
        btnRegisterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Validate()) {
                    showLoading("提示", "正在注册请稍候！");
                    // Registration is posted off the UI thread, and Register reports back only
                    // through the handler.
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            Register();
                        }
                    });
                    thread.start();
                }
            }
        });

        radio0 = (RadioButton) findViewById(R.id.radio0);
        setClickGoTo(R.id.btn_cancel, IndexActivity.class);
        setClickBackListener(R.id.btnTopBack);
        setText(R.id.topMenuTitle, "个人注册");
        setClickGoTo(R.id.btnTab1, UserRegisterAcitvity.class);
        setClickGoTo(R.id.btnTab2, DocnumActivity.class);
        ProvinceSpinner = (Spinner) findViewById(R.id.sp_con);
        CitySpinner = (Spinner) findViewById(R.id.sp_cit);
        // Fetched synchronously during onCreate, before the adapter is built around the returned
        // list.
        list_province=GetJc_Area();
        // 将可选内容与ArrayAdapter连接起来
        ArrayAdapter<AreaItem> areaAdapter = new ArrayAdapter<AreaItem>(this,
                android.R.layout.simple_spinner_item, list_province);
        
        // 设置下拉列表的风格
        areaAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 将adapter添加到spinner中
        ProvinceSpinner.setPrompt("请选择省份");
        ProvinceSpinner.setAdapter(areaAdapter);
        ProvinceSpinner
                .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    // When the province changes, its list index is mapped back to the server id,
                    // and the city spinner is reloaded with that province's cities.
                    public void onItemSelected(
                            AdapterView<?> parent, View view,
                            int position, long id) {
                        // 按所选省份加载城市
                        int sdpdid_p = ((AreaItem) ProvinceSpinner.getSelectedItem()).getID();
                        ((AreaItem) ProvinceSpinner.getSelectedItem()).getValue();
                        // For example, selecting the third entry gives index 2; if
                        // list_province.get(2) holds Pnumber "12", sdpdid becomes 12 and the
                        // cities are requested with SID=12.
                        sdpdid=Integer.parseInt(list_province.get(sdpdid_p).getPnumber());
                       setcity(sdpdid);
                    }

                    public void onNothingSelected(
                            AdapterView<?> arg0) {
                    }

                });
    }
    
    /**
     * Replaces the city list, adapter and listener on each province change. cityid keeps its
     * previous value until the new spinner reports a selection.
     */
    private void setcity(int sdpdid){
    	 list_city = GetJc_Area(sdpdid);
         // 将可选内容与ArrayAdapter连接起来
    	      ArrayAdapter<AreaItem> areaAdapter = new ArrayAdapter<AreaItem>(this,
                 android.R.layout.simple_spinner_item, list_city);
         // 设置下拉列表的风格
         areaAdapter
                 .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         // 将adapter添加到spinner中
         CitySpinner.setPrompt("请选择城市");
         CitySpinner.setAdapter(areaAdapter);
         CitySpinner
                 .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                     public void onItemSelected(
                             AdapterView<?> parent, View view,
                             int position, long id) {
                         // 记录所选城市的ID
                         int cityid_city = ((AreaItem) CitySpinner.getSelectedItem()).getID();
                         ((AreaItem) CitySpinner.getSelectedItem()).getValue();
                         // Uses the same index-to-Pnumber lookup as the province listener, but on
                         // list_city.
                         cityid=Integer.parseInt(list_city.get(cityid_city).getPnumber());

                     }

                     public void onNothingSelected(
                             AdapterView<?> arg0) {
                     }

                 });
    }

    /**
     * Refreshes every field through Bind, then applies the checks in order and shows only the
     * first failure. The login name check fails when Validator.isLength returns true for the range
     * 6 to 18. Passwords must be at least 6 characters long and match, and the name, phone, ID
     * number and email must each pass their checks.
     */
    private boolean Validate() {
        String msg = null;
        Bind();
       if (TextUtils.isEmpty(txtLoginName)) {
            msg = "登录帐号没有填写";
        } else if (!Validator.isChar(txtLoginName)) {
            msg = "用户名格式不正确！";
        } else if (Validator.isLength(txtLoginName, 6, 18)) {
            msg = "用户名输入的长度6-18个字符！";
        } else if (TextUtils.isEmpty(txtPassWord)) {
            msg = "密码没有填写！";
        } else if (!Validator.isChar(txtPassWord)) {
            msg = "密码格式不正确！";
        } else if (txtPassWord.length() < 6) {
            msg = "密码不能小于6位";
        } else if (TextUtils.isEmpty(txtRePassWord)) {
            msg = "重复密码没有填写！";
        } else if (!txtPassWord.equals(txtRePassWord)) {
            msg = "两次密码输入不一致！";
        } else if (TextUtils.isEmpty(txtReName)) {
            msg = "真实姓名没有填写！";
        } else if (!Validator.isPhone(txtPhone)) {
            msg = "电话号码没有填写或格式不正确！";
        } else if (!Validator.IDCardValidate(txtNums)) {
            msg = "身份证号码没有填写或格式不正确！";
        } else if (!Validator.isEmail(txtyx)) {
            msg = "邮箱没有填写或格式不正确！";
        }
        if (msg != null) {
            MessShow(msg);
        }
        return msg == null;
    }

    /**
     * Runs on the worker thread. It builds the "user" JSON from the fields last read by Bind and
     * the spinner selections, posts it and posts the reply's ReturnData and ReturnMessage to the
     * handler.
     */
    private void Register() {
        try {
        	
            // radio0 checked gives sex 0, and anything else gives 1.
            if (radio0.isChecked()) {
                sex = 0;
            } else {
                sex = 1;
            }
            Message msg = handler.obtainMessage();
			// The ID number is sent under the key "CradNo" as the server expects it, and
			// IsRegisterType is fixed at 1.
			JSONStringer vehicle = new JSONStringer()
													.object()
													.key("user")
													.object()
													.key("UserName")
													.value(txtLoginName)
													.key("PassWord")
													.value(txtPassWord)
													.key("ReName")
													.value(txtReName)
													.key("Phone")
													.value(txtPhone)
													.key("CradNo")
													.value(txtNums)
													.key("SID").value(sdpdid)
													.key("CID").value(cityid)
													.key("Sex").value(sex)
													.key("Email").value(txtyx)
													.key("IsRegisterType")
													.value(1)
													.endObject().endObject();
			// The endpoint path comes from the string resource ADD_USER, not from a literal.
			JSONObject result = jsonHelper.postLoading(
					getResource(R.string.ADD_USER), vehicle.toString());
			Bundle bundle = new Bundle();
			bundle.putString("ReturnMessage",
					result.getString("ReturnMessage"));
			bundle.putString("ReturnData", result.getString("ReturnData"));
			msg.setData(bundle);
			msg.sendToTarget();
        } catch (JSONException e) {
            ErrorLog.W("UserRegisterAcitvity", e);
            Message errMsg = handler.obtainMessage();
            Bundle errBundle = new Bundle();
            errBundle.putString("ReturnData", "0");
            errBundle.putString("ReturnMessage", "注册失败，请稍后重试！");
            errMsg.setData(errBundle);
            errMsg.sendToTarget();
        }
    }

	/**
	 * Reads the current form text into the fields and sets the two tab labels. It runs at start-up
	 * and again on every validation.
	 */
	private void Bind() {
        ControlManage controlManage = new ControlManage(this);
        btnRegisterButton = (Button) findViewById(R.id.btn_Register);
        // The login name is trimmed before validation and sending, while passwords are used
        // exactly as typed.
        txtLoginName = controlManage.getControlValue(R.id.txtUserName).trim();//去掉前后空格
        txtPassWord = controlManage.getControlValue(R.id.txtPwd);
        txtRePassWord = controlManage.getControlValue(R.id.txtRPwd);
        txtReName = controlManage.getControlValue(R.id.txtName);
        txtPhone = controlManage.getControlValue(R.id.txtPhone);
        txtNums = controlManage.getControlValue(R.id.txtNums);
        txtyx = controlManage.getControlValue(R.id.txtyx);
        setText(R.id.btnTab2, "医生");
        setText(R.id.btnTab1, "个人");
    }

    /**
     * 获取省份
     */
    protected List<AreaItem> GetJc_Area() {
        // Loads provinces from UserService/GetProvince. Each AreaItem gets its list index as its
        // id, the row's Name as its label and the row's Id string as its third value.
        List<AreaItem> list = new ArrayList<AreaItem>();
        String url = "UserService/GetProvince";
        HKRestClient restClient = new HKRestClient();
        try {
            // 添加请求
            String resultString = restClient.getString(url);

            JSONObject json = new JSONObject(resultString);
            // 把JSON数据中的ReturnData数据取出来
            JSONArray RESOURCEJSON = json.getJSONArray("ReturnData");
            for (int j = 0; j < RESOURCEJSON.length(); j++) {
                JSONObject rowItem = RESOURCEJSON.getJSONObject(j);
                // The index j, not the server Id, becomes the item id, and the province listener
                // relies on this to index list_province.
                AreaItem item = new AreaItem(j, rowItem.getString("Name"),rowItem.getString("Id"));
                list.add(item);
            }

        } catch (IOException e) {
            ErrorLog.W("YyghSearchHospitalActivity", e);
        } catch (JSONException e) {
            ErrorLog.W("YyghSearchHospitalActivity", e);
        }

        return list;
    }
    /**
     * 获取城市
     */
    protected List<AreaItem> GetJc_Area(int sdpdid) {
        // Loads the cities of one province in the same index-based form as the province list.
        List<AreaItem> list = new ArrayList<AreaItem>();
        // sdpdid is the server province id, not the spinner index.
        String url = "UserService/GetCity?SID="+sdpdid;
        HKRestClient restClient = new HKRestClient();
        try {
            // 添加请求
            String resultString = restClient.getString(url);

            JSONObject json = new JSONObject(resultString);
            // 把JSON数据中的ReturnData数据取出来
            JSONArray RESOURCEJSON = json.getJSONArray("ReturnData");
            
            for (int j = 0; j < RESOURCEJSON.length(); j++) {
                JSONObject rowItem = RESOURCEJSON.getJSONObject(j);
                AreaItem item = new AreaItem(j, rowItem.getString("Name"),rowItem.getString("Id"));
                list.add(item);
            }

        } catch (IOException e) {
            ErrorLog.W("YyghSearchHospitalActivity", e);
        } catch (JSONException e) {
            ErrorLog.W("YyghSearchHospitalActivity", e);
        }

        return list;
    }

}
