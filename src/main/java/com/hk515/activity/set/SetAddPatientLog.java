/*
 * Lets a logged-in user record a doctor visit: hospital, department, doctor, visit date, diagnosed
 * disease and advice. The confirm button reads the fields through bind and checks them in
 * Validate. addPatientLog then builds a JSON payload that includes the login name and decrypted
 * password, encrypts it and posts it, and a success reply closes the screen. Department and visit
 * date are restored from the "findcity" shared preferences in onRestart, and pending posts are
 * cancelled by tag in onStop.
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
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.Validator;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.Map;

import org.json.JSONObject;
import org.json.JSONStringer;

public class SetAddPatientLog extends BaseActivity {

	private EditText DoctorAdvice, DoctorName, HospitalName, Disease;
	private Button btnConfirm, btn_back;
	private TextView SeeDactorDate, DepartmentName;
	/**
	 * Plain copies of the view text made by bind; loginName and loginPwd stay empty strings when
	 * nobody is logged in, and are sent that way.
	 */
	private String SeeDate, doctorName, hospitalName, disease, doctorAdvice, departmentName, loginName = "", loginPwd = "";
	/**
	 * Sent as DepartmentId and passed to the department screen; it stays 0 until a nonzero
	 * "Departid" is found in preferences.
	 */
	private long departmentId;
	private View lay_DepartmentName, lay_SeeDactorDate;
	private SharedPreferences mPerferences;
	private PropertiesManage manage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_addpatientlog);
		// Pan instead of resize, so the keyboard moves the window to keep the focused field
		// visible without shrinking the form.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		init();
		initClick();
	}

	private void init() {
		setText(R.id.topMenuTitle, "添加就诊日志");
		setText(R.id.btnTopMore, "确定");
		manage = new PropertiesManage();
		// Credentials are read here once and again on every onRestart.
		if (manage.IsLogin()) {
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
		btn_back = (Button) findViewById(R.id.btn_back);
		btnConfirm = (Button) findViewById(R.id.btnTopMore);
		lay_SeeDactorDate = findViewById(R.id.lay_SeeDactorDate);
		lay_DepartmentName = findViewById(R.id.lay_DepartmentName);
		SeeDactorDate = (TextView) findViewById(R.id.SeeDactorDate);
		HospitalName = (EditText) findViewById(R.id.hospitalName);
		DepartmentName = (TextView) findViewById(R.id.DepartmentName);
		DoctorName = (EditText) findViewById(R.id.doctorName);
		Disease = (EditText) findViewById(R.id.Disease);
		DoctorAdvice = (EditText) findViewById(R.id.DoctorAdvice);
		mPerferences = getSharedPreferences("findcity", Context.MODE_PRIVATE);
	}

	private void initClick() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lay_SeeDactorDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getDateTime is given the SeeDactorDate view; bind later reads the visit date
				// back from that view's text.
				getDateTime(SeeDactorDate);
			}
		});
		lay_DepartmentName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetAddPatientLog.this, FindByDepartment.class);
				// The current department name and id go along as extras; departmentName is null
				// until bind or mSharedPreference has set it.
				intent.putExtra("departmentName", departmentName);
				intent.putExtra("departmentId", departmentId);
				startActivity(intent);
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loading dialog is shown only after validation passes; both response
				// listeners dismiss it.
				if (Validate()) {
					showLoading("提示", "正在提交请稍候！");
					addPatientLog();
				}
			}
		});
	}

	/**
	 * mSharedPreference:(找回保存的值). <br/>
	 */
	private void mSharedPreference() {
		manage = new PropertiesManage();
		// The name is always copied into the view because getString falls back to "" rather than
		// null. The id is copied only when nonzero, so an earlier id is kept, and the date only
		// when the "data" key exists.
		if (mPerferences.getString("departname", "") != null) {
			departmentName = mPerferences.getString("departname", "");
			DepartmentName.setText(departmentName);
		}
		if (mPerferences.getLong("Departid", 0) != 0) {
			departmentId = mPerferences.getLong("Departid", 0);
		}
		if (mPerferences.contains("data")) {
			SeeDate = mPerferences.getString("data", "");
			SeeDactorDate.setText(SeeDate);
		}
	}

	/**
	 * 
	 * Validate:(验证). <br/>
	 * 
	 * @return
	 */
	private boolean Validate() {
		// Fields are re-read first so the checks see the current screen text. Checks run in order
		// and only the first failure is reported; for example, an empty disease and an empty date
		// show only the disease message.
		bind();
		String msgString = null;

		if (TextUtils.isEmpty(disease)) {
			msgString = "请完善就诊时间和确诊疾病!";
		} else if (TextUtils.isEmpty(SeeDate)) {
			msgString = "请选择就诊时间";
		} else if (!Validator.isDateTime(SeeDate)) {
			msgString = "选择的时间不能大于当前时间";
		} else if (!TextUtils.isEmpty(doctorName) && !Validator.isCharname(doctorName)) {
			msgString = "医生名称不能包含特殊字符";
		}

		if (msgString != null) {
			MessShow(msgString);
		}

		// True means no check failed and the submit may proceed.
		return msgString == null;
	}

	/**
	 * 
	 * bind:(读取输入框内容). <br/>
	 */
	private void bind() {
		// Every value is trimmed, so whitespace-only input counts as empty in Validate.
		SeeDate = SeeDactorDate.getText().toString().trim();
		hospitalName = HospitalName.getText().toString().trim();
		departmentName = DepartmentName.getText().toString().trim();
		doctorName = DoctorName.getText().toString().trim();
		disease = Disease.getText().toString().trim();
		doctorAdvice = DoctorAdvice.getText().toString().trim();
	}

	/**
	 * 
	 * addPatientLog:(添加就诊日志). <br/>
	 */
	private void addPatientLog() {
		try {
			// Every field goes into the payload as it is, including empty strings for optional
			// fields, together with the platform constant and the login credentials.
			JSONStringer patientJson = new JSONStringer().object().key("HospitalName").value(hospitalName)
					.key("DepartmentId").value(departmentId).key("DepartmentName").value(departmentName)
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("DoctorName").value(doctorName)
					.key("SeeDactorDate").value(SeeDate).key("Disease").value(disease).key("DoctorAdvice")
					.value(doctorAdvice).key("LoginName").value(loginName).key("PassWord").value(loginPwd)
					.endObject();

			// 加密
			Map<String, String> mCBCString = Encryption.getEncryption(patientJson.toString());
			// The MD5 is taken over the same plaintext JSON that was encrypted; only the
			// "CBCString" entry of the encryption map is sent.
			String MD5String = Encryption.getMD5(patientJson.toString());
			String CBCString = mCBCString.get("CBCString");

			// 组装键值对
			JSONStringer vehicle = new JSONStringer().object().key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String).endObject();
			// The wrapper is re-parsed into a JSONObject because the request takes its body in
			// that form.
			JSONObject object = new JSONObject(vehicle.toString());
			String URL = getString(R.string.request_url) + "MedicalRecordService/AddMedicalRecord";
			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL, object,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject res) {
							pdDialog.dismiss();
							// This fallback is shown when the reply has no non-empty ReturnMessage
							// or parsing throws; for example, a missing IsSuccess key throws
							// JSONException and this text is displayed.
							String returnMessage = "您的网络不太给力，请稍后再试！";
							try {
								if (!res.equals("") && res != null) {
									boolean isSuccess = res.getBoolean("IsSuccess");
									String rm = res.getString("ReturnMessage");
									if (!rm.equals("") && rm != null) {
										returnMessage = rm;
									}
									// Only a success closes the screen; on failure the form keeps
									// its input so it can be submitted again.
									if (isSuccess) {
										MessShow(returnMessage);
										finish();
									} else {
										MessShow(returnMessage);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								MessShow(returnMessage);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							pdDialog.dismiss();
							// Network and server errors are turned into a user message by
							// VolleyErrorHelper.
							MessShow(VolleyErrorHelper.getMessage(error, SetAddPatientLog.this));
						}
					});
			// The tag matches the cancelAll call in onStop.
			request.setTag(SetAddPatientLog.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			// Exceptions while building the payload are only logged, and no request is sent.
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// All queued requests with this tag are dropped when the screen stops, and Volley delivers
		// no callback for cancelled requests.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(SetAddPatientLog.class.getSimpleName());
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Login state is read again on each restart, then the department and date selections are
		// restored from preferences.
		manage = new PropertiesManage();
		if (manage.IsLogin()) {
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
		mSharedPreference();
		DoctorAdvice.setClickable(true);
	}
}
