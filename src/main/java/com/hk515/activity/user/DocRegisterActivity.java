/*
 * Runs the second step of doctor registration. The form is filled from the JSON in the launching
 * Intent's "data" extra, and the identity, title, certificate-type, province, city and sex
 * controls are then locked, so the user mainly enters a phone number, an email and an SMS code.
 * Bind runs once from onCreate. It loads the spinner lists with HTTP calls on the calling thread
 * and wires the buttons. The code request and the final submit each run on a new thread and report
 * back through their own Handler, which closes the progress dialog and shows the server message.
 * Bind2 must run before any check, so the fields hold the current form text.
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

public class DocRegisterActivity extends BaseActivity {
	/**
	 * Raw JSON text from the Intent; Bind parses it and keeps only its ReturnData object in
	 * jsonobject.
	 */
	private String data;
	/**
	 * Holds the surname until Bind2 appends the given name, so Validate checks the combined full
	 * name.
	 */
	private String DoctorDassler;
	private String DoctorName;
	private String HospitalName;
	private String DocumentNumber;
	private String LoginName;
	private String Password;
	private String txtRePassWord;
	private int sex;
	private String RegisterType;
	private String supplieNumber;
	private String hospitalNumber;
	private RadioButton radio1, radio0;
	private Spinner ProvinceSpinner;
	private Spinner CitySpinner; // 城市下拉框
	private List<AreaItem> list2 = new ArrayList<AreaItem>();
	/**
	 * Filled as a side effect of GetJc_Area() and used as the certificate-type spinner's backing
	 * list; entries are appended, never cleared.
	 */
	private List<AreaItem> list3 = new ArrayList<AreaItem>(); // 证件类型数据
	private List<AreaItem> listks = new ArrayList<AreaItem>();
	private Button btn_sure, btn_no, btn_Selecthosname, btn_yzm;
	private int str_KsId;
	/**
	 * Title ID from the incoming data; sent as ZcID on submit and matched in GetJc_Area to find
	 * the title spinner's start position.
	 */
	private int str_ZcId;
	private Spinner Sp_ks, Sp_zjlx;
	private Spinner Sp_zc;
	private String DepartmentDictionaryId;
	private String txtPhone;
	private String txtemail;
	/**
	 * areaId3 holds the ID of the selected certificate type, which Register sends as
	 * DocumentTypeID.
	 */
	private int areaId, areaId2, areaId3;
	private String areatr, areatr2, areatr3;
	/**
	 * Province and city IDs, first from the incoming data, then overwritten by the spinner
	 * listeners.
	 */
	private int sdpdid, cityid;
	/**
	 * List positions of sdpdid and cityid, found while the lists load and used for setSelection.
	 */
	private int sdpdid2, cityid2;
	private String UserID;
	private String DocumentTypeID;
	private String ID;
	private String KsName;
	private JSONObject jsonobject;
	/**
	 * Code returned by the server in requestSecurityCode, null until a request gets a response;
	 * yzmnum_ is the code the user typed.
	 */
	private String yzmnum;
	private String yzmnum_;
	private Spinner Sp_hosname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctoregister2);
		setText(R.id.topMenuTitle, "医生注册");
		this.setClickBackListener(R.id.btnTopBack);
		this.initBottomHomeButtonClickListener();
		// Bind looks up views, so it must come after setContentView.
		Bind();
	}

	/*
	 * 验证
	 */
	private boolean Validate() {
		// Refreshes every field from the form, so the checks below see what is on screen now.
		Bind2();
		String msgString = null;

		// Checks run in order and only the first failure's message is shown.
		if (TextUtils.isEmpty(DoctorDassler)) {
			msgString = "真实姓名没有填写！";
		} else if (TextUtils.isEmpty(DocumentNumber)) {
			msgString = "证件号码没有填写！";
		} else if (TextUtils.isEmpty(HospitalName)) {
			msgString = "医院名称没有填写！";
		} else if (!Validator.isEmail(txtemail)) {
			msgString = "邮箱没有填写或格式不正确！";
		} else if (!Validator.isPhone(txtPhone)) {
			msgString = "电话号码没有填写或格式不正确！";
		} else if (!yzmnum_.equals(yzmnum)) {
			msgString = "验证码不正确！";
		}
		if (msgString != null)// 如果不符合验证就提示的问题
			MessShow(msgString);

		return msgString == null;// 如果验证通过返回true
	}

	/*
	 * 注册
	 */
	private void Register() {
		// Runs on a worker thread; the message comes from handler, so the result is handled on the
		// main thread.
		Message msg = handler.obtainMessage();
		try {

			// Builds {"doctorViewPhone":{...}}; ZcID and UserID come from the incoming data, and
			// DepartmentNumber keeps the value Bind read.
			JSONStringer s = new JSONStringer().object().key("doctorViewPhone")
					.object().key("ZcID").value(str_ZcId)
					.key("DepartmentNumber").value(DepartmentDictionaryId)
					.key("DocumentTypeID").value(areaId3)
					.key("DoctorNumber").value(DocumentNumber).key("Phone")
					.value(txtPhone).key("UserID").value(UserID).key("Mail")
					.value(txtemail).endObject().endObject();
			// Posts to the address held in a string resource and copies ReturnMessage and
			// ReturnData into the message unchanged.
			JSONObject json = jsonHelper.postLoading(
					getResource(R.string.ADD_DOCTORETWO), s.toString());

			Bundle bundle = new Bundle();
			bundle.putString("ReturnMessage", json.getString("ReturnMessage"));
			bundle.putString("ReturnData", json.getString("ReturnData"));
			msg.setData(bundle);
			msg.sendToTarget();
		} catch (JSONException exception) {
			ErrorLog.W("UserDoctoRegisterAcitvity", exception);
			Bundle bundle = new Bundle();
			bundle.putString("ReturnMessage", "注册失败，请稍后重试！");
			bundle.putString("ReturnData", "0");
			msg.setData(bundle);
			msg.sendToTarget();
		}
	}

	/**
	 * 注册结果处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pdDialog.dismiss();
			Bundle bundle = msg.getData();
			// "0" marks failure; any other ReturnData is the user ID passed on to the next screen.
			if (bundle.getString("ReturnData").equals("0")) {
				MessShow(bundle.getString("ReturnMessage"));
			} else {
				MessShow(bundle.getString("ReturnMessage"));
				Intent myIntent = new Intent(DocRegisterActivity.this,
						DoclastActivity.class);
				myIntent.putExtra("UserID", bundle.getString("ReturnData"));
				myIntent.putExtra("HasData", "1");
				// Brings an existing DoclastActivity forward instead of stacking a new one, and
				// finish removes this screen.
				myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(myIntent);
				finish();

			}

		}
	};
	/*
	 * 读取表单输入
	 */

	private void Bind2() {
		// Checked radio0 gives 0, anything else 1; both radios are disabled, so this echoes what
		// Bind set.
		sex = radio0.isChecked() ? 0 : 1;
		ControlManage cm = new ControlManage(this);
		DoctorDassler = cm.getControlValue(R.id.name_x); // 客户姓名 姓
		DoctorName = cm.getControlValue(R.id.name_m); // 名
		DoctorDassler += DoctorName;
		HospitalName = cm.getControlValue(R.id.hos_name); // 客户医院名
		DocumentNumber = cm.getControlValue(R.id.txt_zjhm); // 证件号码
		txtPhone = cm.getControlValue(R.id.txtPhone); // 电话号码
		txtemail = cm.getControlValue(R.id.txtyx); // 邮箱
		yzmnum_ = cm.getControlValue(R.id.txtyzm); // 验证码
	}

	/*
	 * 获取绑定
	 */
	private void Bind() {
		// radio1 is looked up before the try block because the sex check inside it uses it; the
		// other views are found afterwards.
		radio1 = (RadioButton) this.findViewById(R.id.radio1);
		data = getIntent().getStringExtra("data");

		try {
			jsonobject = new JSONObject(data);
			jsonobject = jsonobject.getJSONObject("ReturnData");
			UserID = jsonobject.getString("UserID");
			setText(R.id.name_x, jsonobject.getString("DoctorDassler"));
			setText(R.id.name_m, jsonobject.getString("DoctorName"));
			setText(R.id.hos_name, jsonobject.getString("HospitalName"));
			setText(R.id.txt_zjhm, jsonobject.getString("DoctorNumber"));
			setText(R.id.txtPhone, jsonobject.getString("Phone"));
			setText(R.id.txtyx, jsonobject.getString("Mail"));
			setText(R.id.ks_name, jsonobject.getString("DepartmentName"));
			supplieNumber = jsonobject.getString("SupplieNumber");
			hospitalNumber = jsonobject.getString("HospitalNumber");
			// Sex, ZcID, SID and CID arrive as strings and are parsed to ints.
			sex = Integer.parseInt(jsonobject.getString("Sex"));
			str_ZcId = Integer.parseInt(jsonobject.getString("ZcID"));
			sdpdid = Integer.parseInt(jsonobject.getString("SID"));
			DepartmentDictionaryId = jsonobject.getString("DepartmentNumber");
			cityid = Integer.parseInt(jsonobject.getString("CID"));
			if (sex == 1) {
				radio1.setChecked(true);
			}
			setnot(R.id.ks_name);
			setnot(R.id.name_x);
			setnot(R.id.name_m);
			setnot(R.id.hos_name);
			setnot(R.id.txt_zjhm);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.setClickGoTo(R.id.btnTab1, UserRegisterAcitvity.class); // 底部导航上面的按钮（第一个）
		this.setClickGoTo(R.id.btnTab2, UserDoctoRegisterAcitvity.class); // 第二个
		Sp_zc = (Spinner) this.findViewById(R.id.sp_zc);
		Sp_zjlx = (Spinner) this.findViewById(R.id.sp_zjlx);
		btn_sure = (Button) this.findViewById(R.id.btn_Register);
		btn_no = (Button) this.findViewById(R.id.btn_cancel);
		btn_yzm = (Button) this.findViewById(R.id.btn_yzm);
		radio0 = (RadioButton) this.findViewById(R.id.radio0);
		ProvinceSpinner = (Spinner) this.findViewById(R.id.sp_con);
		CitySpinner = (Spinner) this.findViewById(R.id.sp_cit);
		// Both spinners keep the values loaded from the incoming data because the user cannot
		// change them.
		Sp_zjlx.setEnabled(false);
		Sp_zc.setEnabled(false);

		CitySpinner.setEnabled(false);
		ProvinceSpinner.setEnabled(false);

		radio0.setEnabled(false);
		radio1.setEnabled(false);
		btn_yzm.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View arg0) {
				// Checks only the phone number, since that is all the code request needs, before
				// the dialog and the thread start.
				if (Validate_phone()) {
					showLoading("提示", "正在获取验证码请稍候！");
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							requestSecurityCode();
						}
					});
					thread.start();
				}
			}
		});
		btn_no.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});
		btn_sure.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Full validation passes before the dialog opens and the registration thread
				// starts.
				if (Validate()) {
					showLoading("提示", "正在注册请稍候！");
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							Register();
						}
					});
					thread.start();
				}
			}

		});
		// GetJc_Area() runs here, before aa3 is built, because it both fills list3 and sets
		// areaId.
		ArrayAdapter<AreaItem> aa = new ArrayAdapter<AreaItem>(this,
				android.R.layout.simple_spinner_item, GetJc_Area());
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Sp_zc.setPrompt("请选择职称");
		Sp_zc.setAdapter(aa);
		// areaId is the position that matched str_ZcId, or 0 if none matched.
		Sp_zc.setSelection(areaId, true);

		Sp_zc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				areaId = ((AreaItem) Sp_zc.getSelectedItem()).getID();
				areatr = ((AreaItem) Sp_zc.getSelectedItem()).getValue();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		ArrayAdapter<AreaItem> aa3 = new ArrayAdapter<AreaItem>(this,
				android.R.layout.simple_spinner_item, list3);
		aa3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Sp_zjlx.setPrompt("请选择证件类型");
		Sp_zjlx.setAdapter(aa3);
		Sp_zjlx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				areaId3 = ((AreaItem) Sp_zjlx.getSelectedItem()).getID();
				areatr3 = ((AreaItem) Sp_zjlx.getSelectedItem()).getValue();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		// The city list loads before the province adapter, using the province ID from the incoming
		// data; this also computes cityid2.
		setcity(sdpdid);
		// 绑定省份Spinner
		ArrayAdapter<AreaItem> aa_p = new ArrayAdapter<AreaItem>(this,
				android.R.layout.simple_spinner_item, GetJc_Area_p());
		aa_p.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ProvinceSpinner.setPrompt("请选择省份");
		ProvinceSpinner.setAdapter(aa_p);
		// sdpdid2 was just computed by GetJc_Area_p as the adapter argument; for province IDs [11,
		// 12, 31] and sdpdid 31 it is 2.
		ProvinceSpinner.setSelection(sdpdid2, true);
		ProvinceSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long id) {
						sdpdid = ((AreaItem) ProvinceSpinner.getSelectedItem()).getID();
						((AreaItem) ProvinceSpinner.getSelectedItem()).getValue();
						// Every province choice fetches that province's cities again and rebuilds
						// the city spinner.
						setcity(sdpdid);
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}

	/**
	 * The parameter shadows the field of the same name. A new adapter is built on each call, and
	 * GetJc_Area(sdpdid) runs before setSelection, so cityid2 is updated first. If no city
	 * matches, cityid2 keeps its earlier value.
	 */
	private void setcity(int sdpdid) {
		ArrayAdapter<AreaItem> aa2 = new ArrayAdapter<AreaItem>(this,
				android.R.layout.simple_spinner_item, GetJc_Area(sdpdid));
		aa2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		CitySpinner.setPrompt("请选择城市");
		CitySpinner.setAdapter(aa2);
		CitySpinner.setSelection(cityid2, true);
		CitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Stores the city's ID, not its position.
				cityid = ((AreaItem) CitySpinner.getSelectedItem()).getID();
				((AreaItem) CitySpinner.getSelectedItem()).getValue();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/*
	 * 职称下拉内容，同时填充证件类型数据
	 */
	protected List<AreaItem> GetJc_Area() {
		// One request returns two arrays: TypeRequires for the returned title list and
		// CardRequires for the certificate types.
		List<AreaItem> list = new ArrayList<AreaItem>();

		HKRestClient httpClient = new HKRestClient();
		try {
			String jsonstr = httpClient
					.getString("UserService/GetDoctorRegisterRequireInfo");
			JSONObject jsonRoot = new JSONObject(jsonstr);
			JSONArray jsonResults;
			JSONArray jsonResults2 = jsonRoot.getJSONArray("TypeRequires");
			if (jsonResults2.length() > 0) {
				for (int i = 0; i < jsonResults2.length(); i++) {
					JSONObject branchasset = jsonResults2.getJSONObject(i);
					AreaItem area = new AreaItem(
							branchasset.getInt("Id"),
							branchasset.getString("TypeName"));
					// Records the position, not the ID: if str_ZcId is 7 and the item with Id 7 is
					// at index 3, areaId becomes 3.
					if (str_ZcId == branchasset.getInt("Id"))
						areaId = i;
					list.add(area);
				}
			}
			jsonResults = jsonRoot.getJSONArray("CardRequires");
			if (jsonResults.length() > 0) {
				for (int i = 0; i < jsonResults.length(); i++) {
					JSONObject branchasset = jsonResults.getJSONObject(i);
					AreaItem area = new AreaItem(branchasset.getInt("Id"),
							branchasset.getString("CardName"));
					// Certificate types go into the field list3, not the returned list.
					list3.add(area);
				}
			}

		} catch (IOException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		} catch (JSONException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		}
		// After an IO or JSON error, the items collected so far are returned, and list3 may be
		// only partly filled.
		return list;
	}

	/*
	 * 获取省份
	 */
	protected List<AreaItem> GetJc_Area_p() {
		List<AreaItem> list = new ArrayList<AreaItem>();

		HKRestClient httpClient = new HKRestClient();
		try {
			String jsonstr = httpClient.getString("UserService/GetProvince");
			JSONObject jsonRoot = new JSONObject(jsonstr);
			JSONArray jsonResults = jsonRoot.getJSONArray("ReturnData");
			for (int i = 0; i < jsonResults.length(); i++) {
				JSONObject branchasset = jsonResults.getJSONObject(i);
				AreaItem area = new AreaItem(branchasset.getInt("Id"),
						branchasset.getString("Name"));
				if (sdpdid == branchasset.getInt("Id"))
					sdpdid2 = i;
				list.add(area);
			}
		} catch (IOException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		} catch (JSONException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		}
		return list;
	}

	/*
	 * 获取城市
	 */
	protected List<AreaItem> GetJc_Area(int sdpdid) {
		List<AreaItem> list = new ArrayList<AreaItem>();

		HKRestClient httpClient = new HKRestClient();
		try {
			// The province ID is sent as the SID query parameter.
			String jsonstr = httpClient.getString("UserService/GetCity?SID="
					+ sdpdid);
			JSONObject jsonRoot = new JSONObject(jsonstr);
			JSONArray jsonResults = jsonRoot.getJSONArray("ReturnData");
			for (int i = 0; i < jsonResults.length(); i++) {
				JSONObject branchasset = jsonResults.getJSONObject(i);
				AreaItem area = new AreaItem(branchasset.getInt("Id"),
						branchasset.getString("Name"));
				if (cityid == branchasset.getInt("Id"))
					cityid2 = i;
				list.add(area);
			}
		} catch (IOException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		} catch (JSONException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		}
		return list;
	}

	/*
	 * 获取验证码
	 */
	private void requestSecurityCode() {
		// Runs on a worker thread; the inner catch handles network errors and the outer one JSON
		// errors, and both report failure through sendYzmFailure.
		try {
			Message msg = this.handleryzm.obtainMessage();// 实例化一个消息
			HKRestClient httpClient = new HKRestClient();
			try {
				String jsonstr = httpClient
						.getString("UserService/GetNewSecurityCode?userId="
								+ UserID + "&phone=" + txtPhone
								+ "&msgTemplateId=1");
				JSONObject jsonRoot = new JSONObject(jsonstr);
				// The returned code is kept locally so Validate can compare it with what the user
				// types.
				yzmnum = jsonRoot.getString("ReturnData");
				Bundle bundle = new Bundle();
				bundle.putString("ReturnMessage",
						jsonRoot.getString("ReturnMessage"));
				bundle.putString("IsSuccess", jsonRoot.getString("IsSuccess"));
				msg.setData(bundle);
				msg.sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				sendYzmFailure();
			}
		} catch (JSONException exception) {
			ErrorLog.W("UserRegisterAcitvity", exception);
			sendYzmFailure();
		}
	}

	/**
	 * Sends the same bundle keys as a server reply with IsSuccess "false", so handleryzm treats
	 * both cases alike.
	 */
	private void sendYzmFailure() {
		Message msg = handleryzm.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("ReturnMessage", "获取验证码失败，请稍后重试！");
		bundle.putString("IsSuccess", "false");
		msg.setData(bundle);
		msg.sendToTarget();
	}

	/**
	 * 验证码请求结果处理
	 */
	private Handler handleryzm = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pdDialog.dismiss();
			Bundle bundle = msg.getData();
			MessShow(bundle.getString("ReturnMessage"));
			// Only the exact string "true" triggers setviewsleep on the code button; the message
			// is shown either way.
			if (bundle.getString("IsSuccess").equals("true")) {
				setviewsleep(R.id.btn_yzm);
			}
		}
	};

	/*
	 * 验证
	 */
	private boolean Validate_phone() {
		// Reads the whole form first, so txtPhone holds the number used in the code request.
		Bind2();
		String msgString = null;
		if (!Validator.isPhone(txtPhone)) {
			msgString = "电话号码没有填写或格式不正确！";
		}
		if (msgString != null)// 如果不符合验证就提示的问题
			MessShow(msgString);

		return msgString == null;// 如果验证通过返回true
	}

}
