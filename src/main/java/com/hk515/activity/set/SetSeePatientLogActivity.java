/*
 * Shows one saved medical visit log as an editable form and posts the changes to the server. The
 * form is filled from the "upPatientLog" preferences, which onPause rewrites with whatever is on
 * screen, so edits survive leaving and returning. Department values come from the launching
 * intent, and on restart or restore from the "findcity" preferences. On confirm, bind copies the
 * widgets into the fields, Validate checks them, and an unchanged form is refused before
 * UpPatientLog sends an encrypted request. The isFind flag, set by back or by a successful save,
 * makes onDestroy clear "findcity".
 */
package com.hk515.activity.set;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.hk515.entity.DossierInfo;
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

/***
 * 个人中心--查看就诊日志
 */
public class SetSeePatientLogActivity extends BaseActivity {

	// 时间--医院--科室--医生--疾病--医嘱
	private TextView SeeDactorDate;// 看诊时间
	private EditText HospitalName;// 就诊医院
	private TextView DepartmentName;// 科室名称
	private EditText DoctorName;// 医生姓名
	private EditText Disease;// 疾病名称
	private EditText DoctorAdvice;// 医嘱

	private Button btnConfirm;
	private Button btn_back;

	private String SeeDate;
	private String hospitalName;
	private String departmentName;
	private long departmentId;
	private String doctorName;
	private String disease;
	private String doctorAdvice;

	/**
	 * Baseline values read from preferences in mSharedPreference; the confirm handler compares
	 * them with the freshly bound fields to detect whether anything was edited.
	 */
	private String isSeeDate;
	private String isHospitalName;
	private String isDepartmentName;
	private String isDoctorName;
	private String isDisease;
	private String isDoctorAdvice;

	private long medicalRecordId;
	private View lay_SeeDactorDate;
	private View lay_DepartmentName;
	private SharedPreferences mPerferences;
	private SharedPreferences preferences;

	private String loginName = "";
	private String loginPwd = "";
	/**
	 * Limit used by the advice text watcher; it is only read, never assigned, in this class.
	 */
	private int number;
	private PropertiesManage manage;

	/**
	 * Set before every deliberate finish so onDestroy clears the "findcity" preferences only when
	 * the screen is really being left.
	 */
	private boolean isFind = false;
	private DossierInfo dossierInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_add_patientlog);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// init runs before mSharedPreference, so the department from the intent is shown first and
		// then replaced by a non-empty saved department name; departmentId is always replaced,
		// defaulting to 0.
		init();
		initClick();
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
		// Advice starts non-clickable; onRestart and onRestoreInstanceState turn it clickable.
		DoctorAdvice.setClickable(false);

		lay_SeeDactorDate = findViewById(R.id.lay_SeeDactorDate);
		lay_DepartmentName = findViewById(R.id.lay_DepartmentName);

		manage = new PropertiesManage();
		if (manage.IsLogin()) {
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);

		mPerferences = getSharedPreferences("upPatientLog",
				Context.MODE_PRIVATE);
		preferences = getSharedPreferences("findcity",
				Context.MODE_PRIVATE);

		// Puts the intent's department into the fields and label before saved preferences are
		// applied.
		gataDepartment();
	}

	/**
	 * Reads every key twice, once into the baseline is* fields and once into the working fields,
	 * so right after loading the two sets are equal and confirm reports no change.
	 */
	private void mSharedPreference() {

		isSeeDate = mPerferences.getString("SeeDactorDate", "");
		isHospitalName = mPerferences.getString("HospitalName", "");
		isDepartmentName = mPerferences.getString("DepartmentName", "");
		isDoctorName = mPerferences.getString("DoctorName", "");
		isDisease = mPerferences.getString("Disease", "");
		isDoctorAdvice = mPerferences.getString("DoctorAdvice", "");

		medicalRecordId = mPerferences.getLong("medicalRecordId", 0);
		SeeDate = mPerferences.getString("SeeDactorDate", "");
		hospitalName = mPerferences.getString("HospitalName", "");
		departmentName = mPerferences.getString("DepartmentName", "");
		departmentId = mPerferences.getLong("DepartmentId", 0);
		doctorName = mPerferences.getString("DoctorName", "");
		disease = mPerferences.getString("Disease", "");
		doctorAdvice = mPerferences.getString("DoctorAdvice", "");

		// 获取偏好设置值赋值

		if (!SeeDate.equals("") && SeeDate != null) {

			SeeDactorDate.setText(SeeDate);
		}

		if (!disease.equals("") && disease != null) {

			Disease.setText(disease);
		}

		if (!hospitalName.equals("") && hospitalName != null) {

			HospitalName.setText(hospitalName);
		}

		if (!departmentName.equals("") && departmentName != null) {

			DepartmentName.setText(departmentName);
		}

		if (!doctorName.equals("") && doctorName != null) {

			DoctorName.setText(doctorName);
		}

		if (!doctorAdvice.equals("") && doctorAdvice != null) {
			DoctorAdvice.setText(doctorAdvice);
		}

	}

	@SuppressWarnings("deprecation")
	private void SharedPreference() {
		// 获取偏好设置值赋值

		if (!TextUtils.isEmpty(preferences.getString("departname", ""))) {
			departmentName = preferences.getString("departname", "");
			DepartmentName.setText(departmentName);

		}

		if (preferences.getLong("Departid", 0) != 0) {

			departmentId = preferences.getLong("Departid", 0);
		}

	}

	private void initClick() {

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Marks a real exit so onDestroy clears "findcity".
				isFind = true;

				finish();

			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断格式是否正确
				if (Validate()) {

					// The non-short-circuit & evaluates all six comparisons; any one differing
					// field, e.g. only the disease text changed, sends the update.
					if (isSeeDate.equals(SeeDate)
							& isHospitalName.equals(hospitalName)
							& isDepartmentName.equals(departmentName)
							& isDisease.equals(disease)
							& isDoctorName.equals(doctorName)
							& isDoctorAdvice.equals(doctorAdvice)) {

						MessShow("您还没进行任何资料补充或修改，不能保存！");
					} else {
						// The loading indicator is dismissed in both the response and the error
						// listener of UpPatientLog.
						showLoading();
						UpPatientLog();
					}
				}
			}
		});

		lay_DepartmentName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(SetSeePatientLogActivity.this,
						FindByDepartmentActivity.class);
				// Passes the current department so the picker can start from it.
				intent.putExtra("departmentName", departmentName);
				intent.putExtra("departmentId", departmentId);
				startActivity(intent);

			}
		});

		DoctorAdvice.addTextChangedListener(new TextWatcher() {
			private CharSequence sequence;

			private int start;

			private int end;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				sequence = s;

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 还可以输入的字数
				int numbers = number - s.length();
				start = DoctorAdvice.getSelectionStart();
				end = DoctorAdvice.getSelectionEnd();

				if (sequence.length() > number - numbers) {
					s.delete(start - 1, end);
					int tempSelection = end;
					DoctorAdvice.setText(s);
					DoctorAdvice.setSelection(tempSelection);
				}

			}

		});

		lay_SeeDactorDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDateTime(SeeDactorDate);

			}
		});
	}

	/**
	 * bind runs first so the checks see the on-screen text. Only the first failing rule is
	 * reported. Disease is required, while date and doctor name are checked only when non-empty.
	 */
	private boolean Validate() {
		bind();
		String msgString = null;// 初始化

		if (TextUtils.isEmpty(disease)) {
			msgString = "请输入确认疾病";
		} else if (!TextUtils.isEmpty(SeeDate)
				&& !Validator.isDateTime(SeeDate)) {
			msgString = "选择的时间不能大于当前时间";
		} else if (!TextUtils.isEmpty(doctorName)
				&& !Validator.isCharname(doctorName)) {
			msgString = "医生名称不能包含特殊字符";
		}
		if (msgString != null) {
			MessShow(msgString);
		}

		return msgString == null;
	}

	/**
	 * Copies trimmed widget text into the working fields; the confirm handler and onPause both
	 * depend on it.
	 */
	private void bind() {

		SeeDate = SeeDactorDate.getText().toString().trim();
		hospitalName = HospitalName.getText().toString().trim();
		departmentName = DepartmentName.getText().toString().trim();
		doctorName = DoctorName.getText().toString().trim();
		disease = Disease.getText().toString().trim();
		doctorAdvice = DoctorAdvice.getText().toString().trim();

	}

	private void gataDepartment() {

		Intent intent = getIntent();
		departmentName = intent.getStringExtra("departname");
		// The id is read as an int extra and widened to long; a missing extra gives 0.
		departmentId = intent.getIntExtra("Departid", 0);
		DepartmentName.setText(departmentName);

	}

	private void UpPatientLog() {

		JSONStringer json;
		try {
			json = new JSONStringer().object()
					.key("MedicalRecordId").value(medicalRecordId)
					.key("HospitalName").value(hospitalName)
					.key("DepartmentId").value(departmentId)
					.key("DepartmentName").value(departmentName)
					.key("LoginName").value(info.getLoginName())
					.key("PassWord").value(info.getPasswordDecrypt())
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("DoctorName").value(doctorName)
					.key("SeeDactorDate").value(SeeDate)
					.key("Disease").value(disease)
					.key("DoctorAdvice").value(doctorAdvice).endObject();

			// The plaintext JSON is encrypted and also hashed with MD5. The server receives only
			// the two results, under ParaHashCBC and ParaHashMd5.
			Map<String, String> params = Encryption.getEncryption(json
					.toString());
			String MD5String = Encryption.getMD5(json.toString());

			String CBCString = params.get("CBCString");

			JSONStringer resultData = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();
			// 转化成JsonObject
			JSONObject jsonObject = new JSONObject(resultData.toString());
			String URL = getString(R.string.request_url)
					+ "MedicalRecordService/UpdateMedicalRecord";
			MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
					Request.Method.POST, URL, jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject res) {
							dismissLoading();
							// Fallback text, kept when the server's ReturnMessage is empty.
							String ReturnMessage = "您的网络不太给力，请稍后再试！";
							try {
								if (!res.equals("") && res != null) {
									boolean isSuccess = res
											.getBoolean("IsSuccess");
									String rm = res.getString("ReturnMessage");
									if (!rm.equals("") && rm != null) {
										ReturnMessage = rm;
									}
									if (isSuccess) {

										MessShow(ReturnMessage);
										// isFind is set before finish so onDestroy clears
										// "findcity" after a successful save.
										isFind = true;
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
							MessShow(VolleyErrorHelper.getMessage(error,
									SetSeePatientLogActivity.this));
						}
					});
			// Tagging with the class name lets this screen's requests be found in the shared
			// Volley queue.
			jsonObjectRequest.setTag(SetSeePatientLogActivity.class
					.getSimpleName());
			VolleyTool.getInstance(SetSeePatientLogActivity.this)
					.getmRequestQueue().add(jsonObjectRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {

		super.onPause();

		// Binds first so the preferences receive the current on-screen text. commit writes
		// synchronously, so the values are on disk before the activity can be stopped.
		bind();

		SharedPreferences.Editor editor = mPerferences.edit();
		// 将获取的文本赋值，并保存偏好设置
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

		// Applies any department left in the "findcity" preferences, e.g. after returning from the
		// department picker.
		SharedPreference();

		DoctorAdvice.setClickable(true);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reloading also resets the baseline is* fields to the values last saved in onPause, so
		// later edits are measured against that saved state.
		mSharedPreference();
		SharedPreference();

		DoctorAdvice.setClickable(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// "upPatientLog" is not cleared here, so the form's last saved contents remain for the
		// next time this screen is created.
		if (isFind) {
			// 清除所有偏好值
			SharedPreferences.Editor editor = getSharedPreferences("findcity",
					Context.MODE_PRIVATE).edit();

			editor.clear().commit();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled like the back button: set isFind, finish, and consume the key. Other
		// keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isFind = true;
			finish();
			return true;
		}
		return false;
	}
}
