/*
 * Shows a saved visit record for editing and sends changes to the server. On creation it builds
 * the form, takes a department from the launching intent, then refills the fields from the
 * "upPatientLog" preferences and keeps those values as a baseline. Confirm copies the views into
 * fields, validates them, and posts only when something differs from the baseline. A successful
 * post sets saved, so onPause writes the fields back as the next baseline. After the department
 * screen is opened, onRestart picks up a department from the "findcity" preferences.
 */
package com.hk515.activity.set;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONStringer;

public class SetSeePatientLog extends BaseActivity {

	
	private PropertiesManage manage;
	private String loginName = "";
	private String loginPwd = "";
	/** TextView对象 **/
	private TextView SeeDactorDate,DepartmentName;
	/** EditText对象 **/
	private EditText HospitalName, DoctorName, DoctorAdvice, Disease;

	/** button对象 **/
	private Button btn_back, btnConfirm;
	
	private int number;
	/**
	 * Set to true only after the server reports success; onPause stores the fields only then, so
	 * leaving without a successful save keeps the old baseline.
	 */
	private boolean saved;
	/** 将 信息填写内 容传送 **/
	private long medicalRecordId, departmentId = 0;

	/**
	 * Working values: first loaded from preferences, then replaced by bind() from the views; these
	 * are what gets sent and stored.
	 */
	private String SeeDate, hospitalName, departmentName, doctorName, disease,
			doctorAdvice;

	/** view对象 **/
	private View lay_SeeDactorDate, lay_DepartmentName;

	/** 上次 填写内容 **/
	private SharedPreferences preferences,mPerferences;
	/**
	 * Baseline loaded once in mSharedPreference; the confirm handler compares the working values
	 * against it to detect edits.
	 */
	private String isSeeDate, isHospitalName, isDepartmentName, isDoctorName,
			isDisease, isDoctorAdvice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_addpatientlog);
		getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		init();
		initClick();
		// Runs after init because it writes into views found there, and after gataDepartment, so a
		// non-empty stored department name replaces the one from the intent.
		mSharedPreference();
	}

	private void init() {

		setText(R.id.topMenuTitle, "查看就诊日志");
		btn_back = (Button) findViewById(R.id.btn_back);
		btnConfirm = (Button) findViewById(R.id.btnTopMore);
		btnConfirm.setText("确定");
		SeeDactorDate = (TextView) findViewById(R.id.SeeDactorDate);
		HospitalName = (EditText) findViewById(R.id.hospitalName);
		DepartmentName = (TextView) findViewById(R.id.DepartmentName);
		DoctorName = (EditText) findViewById(R.id.doctorName);
		Disease = (EditText) findViewById(R.id.Disease);
		DoctorAdvice = (EditText) findViewById(R.id.DoctorAdvice);
		// Stays not clickable until onRestart sets it clickable.
		DoctorAdvice.setClickable(false);
		lay_SeeDactorDate = findViewById(R.id.lay_SeeDactorDate);
		lay_DepartmentName = findViewById(R.id.lay_DepartmentName);
		
		manage = new PropertiesManage();
		if (manage.IsLogin()) {
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
		
		Calendar c = Calendar.getInstance();

		int year = c.get(Calendar.YEAR);

		// "upPatientLog" holds the last saved record and its id; "findcity" holds a department
		// choice read in onRestart.
		mPerferences = getSharedPreferences("upPatientLog", MODE_PRIVATE);

		preferences = getSharedPreferences("findcity", MODE_PRIVATE);

		 gataDepartment();

	}

	/** 读取上次填写内容 **/
	private void mSharedPreference() {
		isSeeDate = mPerferences.getString("SeeDactorDate", "");
		isHospitalName = mPerferences.getString("HospitalName", "");
		isDepartmentName = mPerferences.getString("DepartmentName", "");
		isDoctorName = mPerferences.getString("DoctorName", "");
		isDisease = mPerferences.getString("Disease", "");
		isDoctorAdvice = mPerferences.getString("DoctorAdvice", "");

		// Defaults to 0 when nothing is stored; it is sent as MedicalRecordId in the update.
		medicalRecordId = mPerferences.getLong("medicalRecordId", 0);
		SeeDate = mPerferences.getString("SeeDactorDate", "");
		hospitalName = mPerferences.getString("HospitalName", "");
		departmentName = mPerferences.getString("DepartmentName", "");
		doctorName = mPerferences.getString("DoctorName", "");
		disease = mPerferences.getString("Disease", "");
		doctorAdvice = mPerferences.getString("DoctorAdvice", "");
		// An empty stored value leaves the view's current text unchanged.
		if (!SeeDate .equals("")&&SeeDate != null) {
			SeeDactorDate.setText(SeeDate);
		}
		if (!disease .equals("")&&disease != null) {
			Disease.setText(disease);
		}
		if (!hospitalName .equals("")&&hospitalName != null) {
			HospitalName.setText(hospitalName);
		}
		if (!departmentName .equals("")&&departmentName != null) {
			DepartmentName.setText(departmentName);
		}
		if (!doctorName .equals("")&&doctorName != null) {
			DoctorName.setText(doctorName);
		}
		if (!doctorAdvice .equals("")&&doctorAdvice != null) {
			DoctorAdvice.setText(doctorAdvice);
		}

	}

	/** 读取选择的科室 **/
	private void SharedPreference() {
		// Name and id are applied only when present (non-empty, non-zero), so returning without a
		// choice keeps the current department.
		if (!TextUtils.isEmpty(preferences.getString("departname", ""))) {
			departmentName = preferences.getString("departname", "");
			DepartmentName.setText(departmentName);

		}
		if (preferences.getLong("Departid", 0) != 0) {
			departmentId = preferences.getLong("Departid", 0);
		}
		// Removing both keys after reading stops the same choice from being applied again on a
		// later restart.
		preferences.edit().remove("departname").remove("Departid").commit();
	}

	private void initClick() {

		/** 返回 **/
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		/** 确定 **/
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Validate()) {
					// Non-short-circuit & still checks all six pairs; the result is as with &&.
					// For example, if only doctorName changed, one pair is false, so the upload
					// runs; if all match, nothing is sent.
					if (isSeeDate.equals(SeeDate) & isHospitalName.equals(hospitalName)
							& isDepartmentName.equals(departmentName)
							& isDisease.equals(disease)
							& isDoctorName.equals(doctorName)
							& isDoctorAdvice.equals(doctorAdvice)) {
						MessShow("您还没进行任何资料补充或修该，不能保存！");
					}else {
						// Both response callbacks dismiss pdDialog, so the dialog shown here
						// closes on success or error.
						showLoading("提示", "正在加载，请稍候！");
						UpPatientLog();
					}
					
			
				}
			}
		});

		/** 选择科室 **/
		lay_DepartmentName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetSeePatientLog.this,
						FindByDepartment.class);
				// Passes the current department name and id as extras.
				intent.putExtra("departmentName", departmentName);
				intent.putExtra("departmentId", departmentId);
				startActivity(intent);
			}
		});
		
		/** 病情描述 最大输入文字 限制 **/
		DoctorAdvice.addTextChangedListener(new TextWatcher() {

			private int start;
			private int end;
			private CharSequence sequence;

			@Override
			public void onTextChanged(CharSequence s, int arg1,
					int arg2, int arg3) {
				sequence = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// number - numbers reduces to s.length(), so a character is removed only when the
				// text seen in onTextChanged is longer than the text now in the field.
				int numbers = SetSeePatientLog.this.number-s.length();
				start = DoctorAdvice.getSelectionStart();
				end = DoctorAdvice.getSelectionEnd();
				if (sequence.length()>SetSeePatientLog.this.number - numbers ) {
					// Deletes from the character before the cursor up to the selection end, then
					// resets the text and restores the cursor.
					s.delete(start - 1, end);
					int tempSelection = end;
					DoctorAdvice.setText(s);
					DoctorAdvice.setSelection(tempSelection);
				}
			}
		});

		/** 选择时间 **/

		lay_SeeDactorDate.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				// The date TextView is passed in; bind later reads SeeDate from its text.
				getDateTime(SeeDactorDate);

			}
		});

	}

	private boolean Validate() {

		// Binding first makes the checks see the current view text rather than the values loaded
		// from preferences.
		bind();
		String msgString = null;

		/** 确认症状不能为空 **/
		if (TextUtils.isEmpty(disease)) {
			msgString = "确认疾病不能为空";

			/** 选择就诊时间 不能大于当前时间 **/
		} else if (!Validator.isDateTime(SeeDate)) {

			msgString = "选择的时间不能大于当前时间";

			/** 判断 医生名称 是非存在特殊符合 **/
		} else if (!TextUtils.isEmpty(doctorName)
				&& !Validator.isCharname(doctorName)) {
			msgString = "医生名称不能包含特殊字符";

		}

		if (msgString != null) {
			MessShow(msgString);
		}

		return msgString == null;
	}
	
	private void bind() {
		// Values are trimmed, so a field of only spaces binds as empty and fails the disease
		// check.
		SeeDate = SeeDactorDate.getText().toString().trim();
		hospitalName = HospitalName.getText().toString().trim();
		departmentName = DepartmentName.getText().toString().trim();
		doctorName = DoctorName.getText().toString().trim();
		disease = Disease.getText().toString().trim();
		doctorAdvice = DoctorAdvice.getText().toString().trim();
	}

	/** 获取传递过来 的科室 **/
	private void gataDepartment() {
		Intent intent = getIntent();

		departmentName = intent.getStringExtra("departname");
		// Read as an int and widened to long; a missing extra gives 0.
		departmentId = intent.getIntExtra("Departid", 0);
		DepartmentName.setText(departmentName);

	}

	/** 透传到服务器 **/
	private void UpPatientLog() {
		try {
			// Login name and password are read from info at send time, not from the
			// loginName/loginPwd fields.
			JSONStringer data = new JSONStringer()
					.object()
					.key("MedicalRecordId")
					.value(medicalRecordId)
					.key("HospitalName")
					.value(hospitalName)
					.key("DepartmentId")
					.value(departmentId)
					.key("DepartmentName")
					.value(departmentName)
					.key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("DoctorName")
					.value(doctorName)
					.key("SeeDactorDate")
					.value(SeeDate)
					.key("Disease")
					.value(disease)
					.key("DoctorAdvice")
					.value(doctorAdvice)
					.key("LoginName")
					.value(info.getLoginName())
					.key("PassWord")
					.value(info.getPasswordDecrypt())
					.endObject();

			// The full JSON is both encrypted and MD5-hashed; only the encrypted text and the hash
			// are sent, wrapped as ParaHashCBC and ParaHashMd5.
			Map<String, String> mCBCString = Encryption
					.getEncryption(data.toString());
			String MD5String = Encryption.getMD5(data.toString());
			String CBCString = mCBCString.get("CBCString");

			JSONStringer Vehicle = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();

			JSONObject Jdata = new JSONObject(Vehicle.toString());
			// Endpoint is the request_url string resource plus the service path.
			String URL = getString(R.string.request_url) + "MedicalRecordService/UpdateMedicalRecord";

			MyJsonObjectRequest req = new MyJsonObjectRequest(
					Request.Method.POST, URL, Jdata,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							pdDialog.dismiss();
							// Fallback text, replaced by the server's ReturnMessage when that is
							// non-empty.
							String ReturnMessage = "您的网络不太给力，请稍后再试！";
							try {
								if (!response.equals("") && response != null) {
									boolean IsSuccess = response
											.getBoolean("IsSuccess");
									String rm = response
											.getString("ReturnMessage");
									if (!rm.equals("") && rm != null) {
										ReturnMessage = rm;

									}
									if (IsSuccess) {

										// Set before finish so the onPause that follows stores
										// these values as the new baseline.
										saved = true;
										MessShow(ReturnMessage);
										finish();
									} else {

										MessShow(ReturnMessage);
									}

								}
							} catch (Exception e) {
								// A missing IsSuccess or ReturnMessage key lands here; the dialog
								// is already dismissed and no message is shown.
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							pdDialog.dismiss();
							MessShow(VolleyErrorHelper.getMessage(error,SetSeePatientLog.this));
						}
					});
			// Tagging with the class name lets the Volley queue cancel these requests by tag.
			req.setTag(SetSeePatientLog.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(req);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}


	/** 存储个人最新填写内容 存储起来 **/
	@Override
	protected void onPause() {
		super.onPause();
		if (!saved) {
			return;
		}

		// commit writes synchronously, so the values are on disk when onPause returns.
		SharedPreferences.Editor editor = mPerferences.edit();
		editor.putLong("medicalRecordId", medicalRecordId)
		.putString("SeeDactorDate", SeeDate)
		.putString("HospitalName", hospitalName)
		.putString("DepartmentName", departmentName)
		.putString("DoctorName", doctorName)
		.putString("Disease", disease)
		.putString("DoctorAdvice", doctorAdvice).commit();
		
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		manage = new PropertiesManage();
		if (manage.IsLogin()) {
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
		// Captures the current view text first, so SharedPreference then replaces only the
		// department values.
		bind();
		SharedPreference();
		
		DoctorAdvice.setClickable(true);
	}

}
