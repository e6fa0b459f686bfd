/*
 * Drives a doctor sign-up screen. On creation it loads job title, department, card-type and
 * province lists from the server and binds them to spinners. It reloads the city spinner whenever
 * a province is picked. Selection listeners copy each chosen item's number into fields such as
 * ZcId, DepartmentDictionaryId, areaId3, sdpdid and cityid. The code button and the register
 * button each read the form through Bind2, validate it, show a loading dialog and run their
 * network call on a new thread. Each thread reports back through its own Handler, which dismisses
 * the dialog, shows the server message and, after a successful registration, opens DoclastActivity
 * with the new user id.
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

/**
 * 医生注册
 * 
 */
public class UserDoctoRegisterAcitvity extends BaseActivity {

	private Spinner Sp_zc;
	private Spinner Sp_ks;
	private Spinner Sp_zjlx;

	private Button btn_sure;
	private Button btn_no;
	private Button btn_Selecthosname;

	private Spinner ProvinceSpinner;
	private Spinner CitySpinner;
	private String areatr, areatr2, areatr3;
	/**
	 * areaId and areaId2 hold the selected title and department IDs, which the listeners use as
	 * indexes back into listzc and list2. areaId3 instead holds the server card-type id that is
	 * sent as DocumentTypeID.
	 */
	private int areaId;
	private int areaId2;
	private int areaId3;

	/**
	 * GetJc_Area fills this list with departments, and list3 with card types, as a side effect.
	 * The adapters wrap these same list objects, so the lists must be filled before the adapters
	 * are built.
	 */
	private List<com.hk515.entity.AreaItem> list2 = new ArrayList<com.hk515.entity.AreaItem>();
	private List<com.hk515.entity.AreaItem> list3 = new ArrayList<com.hk515.entity.AreaItem>();
	private List<AreaItem> listzc = new ArrayList<com.hk515.entity.AreaItem>();

	private String LoginName, Password, txtRePassWord, DoctorDassler, DoctorName, DocumentNumber, txtemail, txtPhone, ID, ZcId,
			HospitalName, DepartmentDictionaryId, KsName, DocumentTypeID, UserID;
	private int sex;
	private RadioButton radio0;
	private String RegisterType, username;

	/**
	 * yzmnum is the code returned by the security-code request and yzmnum_ is what the user typed.
	 * Validate requires the two to be equal.
	 */
	private String yzmnum, yzmnum_;
	private Button btn_yzm;

	List<AreaItem> list_province = new ArrayList<com.hk515.entity.AreaItem>();
	List<AreaItem> list_city = new ArrayList<com.hk515.entity.AreaItem>();
	
	private Spinner Sp_hosname;

	/**
	 * Province and city numbers, parsed from the selected items' getPnumber values and sent as SID
	 * and CID. Both stay 0 until a selection event sets them.
	 */
	private int sdpdid;
	private int cityid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.doctoregister);

		// 设置页面标题文字
		setText(R.id.topMenuTitle, "医生注册");
		// 设置点击回退
		setClickBackListener(R.id.btnTopBack);
		initBottomHomeButtonClickListener();

		// Bind makes the list requests synchronously, so the spinners are populated before
		// onCreate returns.
		Bind();

	}

	/**
	 * 验证输入是否正确
	 * 
	 * @return
	 */
	private boolean Validate() {
		// Refreshes every form field from the views first, so the checks below see the current
		// input rather than values from an earlier click.
		Bind2();
		String msg = null;
		// Checks run in a fixed order and only the first failure is reported. For example, an
		// empty password with a valid login name shows only the password message.
		if (TextUtils.isEmpty(LoginName)) {
			msg = "登录帐号没有填写";
		} else if (!Validator.isChar(LoginName)) {
			msg = "用户名格式不正确！";
		} else if (Validator.isLength(LoginName, 6, 18)) {
			msg = "用户名输入的长度6-14个字符！";
		} else if (TextUtils.isEmpty(Password)) {
			msg = "密码没有填写！";
		} else if (!Validator.isChar(Password)) {
			msg = "密码格式不正确！";
		} else if (Password.length() < 6) {
			msg = "密码不能小于6位";
		} else if (TextUtils.isEmpty(txtRePassWord)) {
			msg = "重复密码没有填写！";
		} else if (!Password.equals(txtRePassWord)) {
			msg = "两次密码输入不一致！";
		} else if (TextUtils.isEmpty(DoctorName)) {
			msg = "真实姓名没有填写！";
		} else if (TextUtils.isEmpty(DocumentNumber)) {
			msg = "证件号码没有填写！";
		} else if (TextUtils.isEmpty(HospitalName)) {
			msg = "医院名称没有填写！";
			
		} 
		
		else if (!Validator.isEmail(txtemail)) {
			msg = "邮箱没有填写或格式不正确！";
		} else if (!Validator.isPhone(txtPhone)) {
			msg = "电话号码没有填写或格式不正确！";
		} else if (!yzmnum_.equals(yzmnum)) {
			msg = "验证码不正确！";
		}
		if (msg != null) {
			MessShow(msg);
		}
		// True means no message was set, and the caller may go on to register.
		return (msg == null);
	}

	/**
	 * 注册获取数据
	 */
	private void Register() {
		// Runs on a worker thread. The message is obtained up front so that both the success and
		// failure paths can send a result to handler, which dismisses the loading dialog.
		Message msg = handler.obtainMessage();
		try {
			// Nests the fields inside a doctorViewPhone object. The spinner-derived values (SID,
			// CID, ZcID, DepartmentNumber, DocumentTypeID) are whatever the selection listeners
			// last stored.
			JSONStringer p = new JSONStringer().object().key("doctorViewPhone").object()
					.key("LoginName").value(LoginName) // 登录名
					.key("Password").value(Password) // 密码
					.key("DoctorName").value(DoctorName) // 真实姓名
					.key("DoctorDassler").value(DoctorDassler) // 昵称
					.key("Sex").value(sex) // 性别
					.key("SID").value(sdpdid) // 所在省
					.key("CID").value(cityid) // 所在市
					.key("ZcID").value(ZcId) // 所在职称
					.key("HospitalName").value(HospitalName) // 所在医院
					.key("DepartmentNumber").value(DepartmentDictionaryId) // 科室
					.key("DocumentTypeID").value(areaId3) // 证件类型ID
					.key("DoctorNumber").value(DocumentNumber)// 证件号码
					.key("Phone").value(txtPhone) // 手机
					.key("Mail").value(txtemail) // 邮箱
					.key("IsRegisterType").value(1L) // 注册类型
					.endObject().endObject();
			// ReturnData from the response is passed on as a string. The handler treats "0" as
			// failure and any other value as the new user's id.
			JSONObject json = jsonHelper.postLoading(getResource(R.string.ADD_DOCTORE), p.toString());
			Bundle data = new Bundle();
			data.putString("ReturnMessage", json.getString("ReturnMessage"));
			data.putString("ReturnData", json.getString("ReturnData"));
			msg.setData(data);
			msg.sendToTarget();
		} catch (JSONException e) {
			ErrorLog.W("UserDoctoRegisterAcitvity", e);
			Bundle data = new Bundle();
			data.putString("ReturnMessage", "注册失败，请稍后重试！");
			data.putString("ReturnData", "0");
			msg.setData(data);
			msg.sendToTarget();
		}
	}

	/**
	 * 注册提示信息
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Created as a field initializer, so it is bound to the thread that constructs the
			// activity; the dialog dismissal and navigation below run there.
			pdDialog.dismiss();
			Bundle data = msg.getData();

			if (data.getString("ReturnData").equals("0")) {
				MessShow(data.getString("ReturnMessage"));
			} else {
				MessShow(data.getString("ReturnMessage"));
				// On success, ReturnData becomes the UserID extra for the next screen, and finish
				// removes this form from the back stack.
				Intent intent = new Intent(UserDoctoRegisterAcitvity.this, DoclastActivity.class);
				intent.putExtra("UserID", data.getString("ReturnData"));
				intent.putExtra("HasData", "0");
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();

			}

		}
	};

	/**
	 * 获取表单元素
	 */
	private void Bind2() {
		// If the first radio button is checked the value is 0, otherwise 1; this value is sent as
		// Sex.
		sex = radio0.isChecked() ? 0 : 1;

		ControlManage cm = new ControlManage(this);
		// Only the login name is trimmed; passwords and the other fields are kept as typed.
		LoginName = cm.getControlValue(R.id.txtUserName).trim();
		Password = cm.getControlValue(R.id.txtPwd);
		txtRePassWord = cm.getControlValue(R.id.txtRPwd);
		DoctorDassler = cm.getControlValue(R.id.name_x);
		DoctorName = cm.getControlValue(R.id.name_m);
		HospitalName = cm.getControlValue(R.id.hos_name);
		DocumentNumber = cm.getControlValue(R.id.txt_zjhm);
		txtPhone = cm.getControlValue(R.id.txtPhone);
		txtemail = cm.getControlValue(R.id.txtyx);

		yzmnum_ = cm.getControlValue(R.id.txtyzm);
	}

	/**
	 * 医生-初始化选择框（职称，科室、证件类型、省份、城市）
	 */
	private void Bind() {

		Intent intent = getIntent();
		// The document number and the optional card type come from the launching intent. The
		// card-type string is parsed with Integer.parseInt.
		DocumentNumber = intent.getStringExtra("Docnum");
		if (intent.getStringExtra("cardType") != null)
			areaId3 = Integer.parseInt(intent.getStringExtra("cardType"));
		setText(R.id.txt_zjhm, DocumentNumber);
		setnot(R.id.txt_zjhm);
		// Must run before the department and card-type adapters are created, because GetJc_Area
		// fills list2 and list3, which those adapters wrap.
		listzc = GetJc_Area();

		// 切换标签-医生、患者
		setClickGoTo(R.id.btnTab1, UserRegisterAcitvity.class);
		// The second tab reopens this same activity class.
		setClickGoTo(R.id.btnTab2, UserDoctoRegisterAcitvity.class);

		Sp_zc = (Spinner) findViewById(R.id.sp_zc);
		Sp_ks = (Spinner) findViewById(R.id.sp_ks);
		Sp_zjlx = (Spinner) findViewById(R.id.sp_zjlx);

		btn_sure = (Button) findViewById(R.id.btn_Register);
		btn_no = (Button) findViewById(R.id.btn_cancel);

		btn_yzm = (Button) findViewById(R.id.btn_yzm);

		radio0 = (RadioButton) findViewById(R.id.radio0);

		ProvinceSpinner = (Spinner) findViewById(R.id.sp_con);
		CitySpinner = (Spinner) findViewById(R.id.sp_cit);

		// The card-type spinner is disabled, so the type set from the intent cannot be changed on
		// this screen.
		Sp_zjlx.setEnabled(false);

		btn_yzm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validate_phone also refreshes txtPhone, which requestSecurityCode then reads
				// from the worker thread.
				if (Validate_phone()) {
					showLoading("提示", "正在获取验证码请稍候！");
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							requestSecurityCode();
						}
					});
					t.start();
				}
			}
		});

		// ==============按钮事件===============
		/**
		 * 注册
		 */
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Validate()) {
					showLoading("提示", "正在注册请稍候！");
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							Register();
						}
					});
					t.start();
				}
			}
		});
		/**
		 * 取消注册，回退
		 */
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		/**
		 * 职称
		 */
		ArrayAdapter<AreaItem> adapter = new ArrayAdapter<AreaItem>(this, android.R.layout.simple_spinner_item,
				listzc);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Sp_zc.setPrompt("请选择职称");
		Sp_zc.setAdapter(adapter);
		Sp_zc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// GetJc_Area passes the loop index as the first constructor argument of each title
				// item. The code uses getID as an index back into listzc, and that item's
				// getPnumber value becomes ZcId.
				areaId = ((AreaItem) Sp_zc.getSelectedItem()).getID();
				areatr = ((AreaItem) Sp_zc.getSelectedItem()).getValue();

				ZcId = listzc.get(areaId).getPnumber();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		/**
		 * 科室
		 */
		ArrayAdapter<AreaItem> adapter2 = new ArrayAdapter<AreaItem>(this, android.R.layout.simple_spinner_item,
				list2);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Sp_ks.setPrompt("请选择科室");
		Sp_ks.setAdapter(adapter2);
		Sp_ks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				areaId2 = ((AreaItem) Sp_ks.getSelectedItem()).getID();
				areatr2 = ((AreaItem) Sp_ks.getSelectedItem()).getValue();
				// Same lookup as the title spinner: the department's ID indexes list2, and its
				// getPnumber value becomes DepartmentDictionaryId.
				DepartmentDictionaryId = list2.get(areaId2).getPnumber();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		/**
		 * 证件
		 */
		ArrayAdapter<AreaItem> adapter3 = new ArrayAdapter<AreaItem>(this, android.R.layout.simple_spinner_item,
				list3);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Sp_zjlx.setPrompt("请选择证件类型");
		Sp_zjlx.setAdapter(adapter3);

		if (intent.getStringExtra("cardType") != null)
			Sp_zjlx.setSelection(areaId3 - 5, true);

		Sp_zjlx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Card items are built with the server Id as their ID, so areaId3 holds that id
				// and is sent as DocumentTypeID.
				areaId3 = ((AreaItem) Sp_zjlx.getSelectedItem()).getID();
				areatr3 = ((AreaItem) Sp_zjlx.getSelectedItem()).getValue();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		/**
		 * 省份
		 */
		list_province = GetJc_Area_p();
		ArrayAdapter<AreaItem> adapter_p = new ArrayAdapter<AreaItem>(this, android.R.layout.simple_spinner_item,
				list_province);
		adapter_p.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ProvinceSpinner.setPrompt("请选择省份");
		ProvinceSpinner.setAdapter(adapter_p);
		ProvinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int sdpdid_p = ((AreaItem) ProvinceSpinner.getSelectedItem()).getID();
				((AreaItem) ProvinceSpinner.getSelectedItem()).getValue();// 获取省份字符名称
				// The province's getPnumber string is parsed to an int, then used to reload the
				// city list for that province.
				sdpdid = Integer.parseInt(list_province.get(sdpdid_p).getPnumber());

				// Each province change rebuilds the city adapter and listener, so the city choices
				// always belong to the current province.
				setcity(sdpdid);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * 匹配城市
	 * 
	 * @param sdpdid
	 */
	private void setcity(int sdpdid) {
		// Fetched synchronously on the thread that delivers the selection event. An empty list
		// produces no city selection, so cityid keeps its previous value.
		list_city = GetJc_Area(sdpdid);
		ArrayAdapter<AreaItem> adapter_city = new ArrayAdapter<AreaItem>(this, android.R.layout.simple_spinner_item,
				list_city);
		adapter_city.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		CitySpinner.setPrompt("请选择城市");
		CitySpinner.setAdapter(adapter_city);

		CitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int cityid_city = ((AreaItem) CitySpinner.getSelectedItem()).getID();
				((AreaItem) CitySpinner.getSelectedItem()).getValue();
				// Same index lookup as the province: the city's ID indexes list_city, and its
				// parsed getPnumber value becomes cityid.
				cityid = Integer.parseInt(list_city.get(cityid_city).getPnumber());

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * 获取：职位、科室、证件类型
	 * 
	 * @return
	 */
	protected List<AreaItem> GetJc_Area() {

		// The returned list holds job titles; departments and card types are appended to the
		// fields list2 and list3 instead, without clearing them first.
		List<AreaItem> list = new ArrayList<AreaItem>();

		HKRestClient hkRestClient = new HKRestClient();
		try {
			// 获取医生注册职称
			String json = hkRestClient.getString("UserService/GetDoctorRegisterRequireInfo");
			JSONObject res = new JSONObject(json);
			JSONArray jsonRegions = res.getJSONArray("TypeRequires");
			if (jsonRegions.length() > 0) {
				for (int i = 0; i < jsonRegions.length(); i++) {
					JSONObject json_data = jsonRegions.getJSONObject(i);
					AreaItem areaItem = new AreaItem(i, json_data.getString("TypeName"), json_data.getString("Id"));
					list.add(areaItem);
				}
			}

			// 获取医生注册科室
			JSONArray jsonRegions2 = res.getJSONArray("DepartmentRequires");
			if (jsonRegions2.length() > 0) {
				for (int i = 0; i < jsonRegions2.length(); i++) {
					JSONObject json_data2 = jsonRegions2.getJSONObject(i);
					AreaItem areaItem = new AreaItem(i, json_data2.getString("DepartmentsName"), json_data2
							.getString("Id"));
					list2.add(areaItem);
				}
			}

			// 获取医生注册证件类型
			JSONArray jsonRegions3 = res.getJSONArray("CardRequires");
			if (jsonRegions3.length() > 0) {
				for (int i = 0; i < jsonRegions3.length(); i++) {
					JSONObject json_data3 = jsonRegions3.getJSONObject(i);
					// Unlike the other two groups, card items use the server's integer Id as their
					// ID rather than the loop index.
					AreaItem areaItem = new AreaItem(json_data3.getInt("Id"), json_data3.getString("CardName"));
					list3.add(areaItem);
				}
			}
		} catch (IOException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		} catch (JSONException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		}
		return list;
	}

	/**
	 * 获取省份
	 * 
	 * @return
	 */
	protected List<AreaItem> GetJc_Area_p() {
		List<AreaItem> list = new ArrayList<AreaItem>();
		HKRestClient hkRestClient = new HKRestClient();
		try {
			String json = hkRestClient.getString("UserService/GetProvince");
			JSONObject res = new JSONObject(json);
			JSONArray jsonRegions = res.getJSONArray("ReturnData");

			// Each province's ID is its loop index, which the province listener relies on to find
			// it in list_province.
			for (int i = 0; i < jsonRegions.length(); i++) {
				JSONObject json_data = jsonRegions.getJSONObject(i);
				AreaItem areaItem = new AreaItem(i, json_data.getString("Name"), json_data.getString("Id"));
				list.add(areaItem);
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
	 * 
	 * @param sdpdid
	 * @return
	 */
	protected List<AreaItem> GetJc_Area(int sdpdid) {
		List<AreaItem> list = new ArrayList<com.hk515.entity.AreaItem>();

		HKRestClient hkRestClient = new HKRestClient();
		try {
			// The selected province number is appended as the SID query parameter.
			String json = hkRestClient.getString("UserService/GetCity?SID=" + sdpdid);
			JSONObject res = new JSONObject(json);
			JSONArray jsonRegions = res.getJSONArray("ReturnData");

			for (int i = 0; i < jsonRegions.length(); i++) {
				JSONObject json_data = jsonRegions.getJSONObject(i);
				AreaItem areaItem = new AreaItem(i, json_data.getString("Name"), json_data.getString("Id"));

				list.add(areaItem);
			}
		} catch (IOException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		} catch (JSONException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		}

		return list;
	}

	/**
	 * Runs on a worker thread. It asks the server to send a code to txtPhone, keeps ReturnData as
	 * the expected code in yzmnum, and forwards ReturnMessage and IsSuccess to handleryzm.
	 */
	private void requestSecurityCode() {
		try {
			Message msg = handleryzm.obtainMessage();

			HKRestClient hkRestClient = new HKRestClient();
			try {
				String json = hkRestClient.getString("UserService/GetSecurityCode?userId=0&" + "phone=" + txtPhone
						+ "&msgTemplateId=" + 1);
				JSONObject res = new JSONObject(json);
				yzmnum = res.getString("ReturnData");
				Bundle data = new Bundle();
				data.putString("ReturnMessage", res.getString("ReturnMessage"));
				data.putString("IsSuccess", res.getString("IsSuccess"));
				msg.setData(data);
				msg.sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				Bundle data = new Bundle();
				data.putString("ReturnMessage", "获取验证码失败，请检查网络！");
				data.putString("IsSuccess", "false");
				msg.setData(data);
				msg.sendToTarget();
			}
		} catch (JSONException e) {
			ErrorLog.W("UserRegisterAcitvity", e);
		}
	}

	private Handler handleryzm = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pdDialog.dismiss();
			Bundle data = msg.getData();
			MessShow(data.getString("ReturnMessage"));
			// Only the exact string "true" counts as success and triggers setviewsleep on the code
			// button.
			if (data.getString("IsSuccess").equals("true")) {
				setviewsleep(R.id.btn_yzm);
			}

		}
	};

	/**
	 * Reads the whole form through Bind2 but checks only the phone number, the one value the code
	 * request uses.
	 */
	private boolean Validate_phone() {
		Bind2();
		String msg = null;
		if (!Validator.isPhone(txtPhone)) {
			msg = "电话号码没有填写或格式不正确！";
		}
		if (msg != null) {
			MessShow(msg);
		}
		return (msg == null);
	}

}
