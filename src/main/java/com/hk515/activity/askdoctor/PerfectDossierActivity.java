/*
 * Collects a patient's medical-record profile (name, sex, birth date, city, marital status,
 * illness and an optional visit record), checks it, and posts it to
 * MedicalRecordService/AddMedicalRecordFirst through Volley. onCreate looks up the views and
 * prefills them from the logged-in user's info. City and department values pass through the
 * myPerfectDossier shared preferences, which are reread in onRestart and onRestoreInstanceState.
 * The Next button runs Validate, which calls bind to copy the widgets into fields, and then
 * commit, which builds and sends the request. Cancel and a successful reply both clear
 * myPerfectDossier and go to MyQuestionDetailActivity when isQuestion is set, otherwise to
 * SetDossierActivity.
 */
package com.hk515.activity.askdoctor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.myquestion.MyQuestionDetailActivity;
import com.hk515.activity.set.SetDossierActivity;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.Validator;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.sql.Date;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PerfectDossierActivity extends BaseActivity {

	/**
	 * Read from the "isQuestion" intent extra, defaulting to false; chooses which screen cancel
	 * and a successful save open.
	 */
	private boolean isQuestion;

	private Button btn_next, btn_cancel;
	private RadioButton rdo_male, rdo_female, rdo_true, rdo_false;
	private View rl_birthdayDate, ll_male, ll_female, rl_city, ll_true,
			ll_false, rl_treatTime, rl_departments;
	private EditText et_userNmae, et_illness, et_illnessHistory,
			et_organization, et_mainDoc, et_confirmIllness, et_doctorsOrder;

	private TextView txt_birthdayDate, txt_city, txt_treatTime, txt_departments;
	/**
	 * 0 for male and 1 for female, as bind sets it; initControll checks the male button for any
	 * parsed value other than 1.
	 */
	private int Sex;
	private boolean Marry;

	/**
	 * Province id sent as ProvinceId; set from the user's info in initControll, then replaced by
	 * the stored "SID" preference whenever mSharedPreference runs.
	 */
	private int SID;
	private String CID;
	/**
	 * Sent as DepartmentId. Only mSharedPreference assigns it, so it stays 0 until a stored
	 * "DepartmentsID" is read.
	 */
	private long DepartmentsID;

	private String DocUserID; // 该问题建议问的医生UserId
	private String DoctorUserName; // 该问题建议问的医生姓名
	private String RealUserName, BirthdayDate, City, Illness, IllnessHistory,
			TreatTime, Organization, Departments, MainDoc, ConfirmIllness,
			DoctorsOrder;
	/**
	 * Passed through unchanged from the incoming intent to MyQuestionDetailActivity.
	 */
	private int ValidateEntry;
	/**
	 * Today's date as year-month-day text. Validate compares it with the birth and visit dates
	 * through Date.valueOf.
	 */
	private String curDate;
	private SharedPreferences mPerferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.perfect_dossier);

		initControll();
		initClick();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Takes focus off all seven text inputs each time the screen is paused.
		et_userNmae.clearFocus();
		et_illness.clearFocus();
		et_illnessHistory.clearFocus();
		et_organization.clearFocus();
		et_mainDoc.clearFocus();
		et_confirmIllness.clearFocus();
		et_doctorsOrder.clearFocus();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// onRestart runs when this activity comes back to the front, for example after the city or
		// department screen started by initClick, so the stored selections are shown again.
		mSharedPreference();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mSharedPreference();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the hardware back key, so the user can leave only through Cancel
		// or a successful save. The top back button is also hidden in initControll.
		return (keyCode == KeyEvent.KEYCODE_BACK) ? true : super.onKeyDown(
				keyCode, event);
	}

	@SuppressWarnings("deprecation")
	private void mSharedPreference() {
		// Reads the values this screen shares with other screens. Missing keys give 0 or "", which
		// overwrite SID, CID, City, DepartmentsID and Departments even if they were set before.
		mPerferences = this.getSharedPreferences("myPerfectDossier",
				Context.MODE_PRIVATE);
		SID = mPerferences.getInt("SID", 0);
		CID = mPerferences.getString("CID", "");
		City = mPerferences.getString("City", "");

		DepartmentsID = mPerferences.getLong("DepartmentsID", 0);
		Departments = mPerferences.getString("Departments", "");

		// A preference can hold the literal text "null", so that text is treated like an empty
		// value and the label keeps its current text.
		if (City != null && !"".equals(City) && !"null".equals(City)) {
			txt_city.setText(City);
		}
		if (Departments != null && !"".equals(Departments)
				&& !"null".equals(Departments)) {
			txt_departments.setText(Departments);
		}
	}

	@SuppressWarnings("deprecation")
	private void initControll() {
		Intent intent = getIntent();
		DocUserID = intent.getStringExtra("DoctorUserID");
		DoctorUserName = intent.getStringExtra("DoctorUserName");
		isQuestion = intent.getBooleanExtra("isQuestion", false);
		ValidateEntry = intent.getIntExtra("ValidateEntry", 0);

		setText(R.id.topMenuTitle, "完善病历夹");
		setGone(R.id.btnTopMore);
		setGone(R.id.btn_back);
		setGone(R.id.img_top);

		btn_next = (Button) findViewById(R.id.btn_next);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);

		rdo_male = (RadioButton) findViewById(R.id.rdo_male);
		rdo_female = (RadioButton) findViewById(R.id.rdo_female);

		rdo_true = (RadioButton) findViewById(R.id.rdo_true);
		rdo_false = (RadioButton) findViewById(R.id.rdo_false);

		rl_birthdayDate = findViewById(R.id.rl_birthdayDate);
		ll_male = findViewById(R.id.ll_male);
		ll_female = findViewById(R.id.ll_female);
		rl_city = findViewById(R.id.rl_city);
		ll_true = findViewById(R.id.ll_true);
		ll_false = findViewById(R.id.ll_false);
		rl_treatTime = findViewById(R.id.rl_treatTime);
		rl_departments = findViewById(R.id.rl_departments);

		et_userNmae = (EditText) findViewById(R.id.et_userNmae);
		et_illness = (EditText) findViewById(R.id.et_illness);
		et_illnessHistory = (EditText) findViewById(R.id.et_illnessHistory);
		et_organization = (EditText) findViewById(R.id.et_organization);
		et_mainDoc = (EditText) findViewById(R.id.et_mainDoc);
		et_confirmIllness = (EditText) findViewById(R.id.et_confirmIllness);
		et_doctorsOrder = (EditText) findViewById(R.id.et_doctorsOrder);

		txt_birthdayDate = (TextView) findViewById(R.id.txt_birthdayDate);
		txt_city = (TextView) findViewById(R.id.txt_city);
		txt_treatTime = (TextView) findViewById(R.id.txt_treatTime);
		txt_departments = (TextView) findViewById(R.id.txt_departments);

		// Calendar.MONTH counts from zero, hence the +1. Month and day are not zero-padded.
		Calendar c = Calendar.getInstance();
		curDate = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
				+ c.get(Calendar.DAY_OF_MONTH);

		// The prefill only happens for a logged-in user. The isLogin and info members come from
		// BaseActivity.
		if (isLogin) {
			RealUserName = info.getFamilyName();
			if (info.getSex() != null && !"".equals(info.getSex())) {
				Sex = Integer.parseInt(info.getSex());
				if (Sex != 1) {
					rdo_male.setChecked(true);
					rdo_female.setChecked(false);
				} else {
					rdo_male.setChecked(false);
					rdo_female.setChecked(true);
				}
			}
			BirthdayDate = info.getBirthDate();
			// Without a city id, CID falls back to "0" and City stays unset, so the city label
			// keeps its layout text.
			if (info.getCityId() != null && !"".equals(info.getCityId())) {
				CID = info.getCityId();
				City = info.getCityName();
			} else {
				CID = "0";
			}

			if (info.getProvinceId() != null && !"".equals(info.getProvinceId())
					&& !"null".equals(info.getProvinceId())) {
				SID = Integer.parseInt(info.getProvinceId());
			} else {
				SID = 0;
			}
			// Stores CID and SID before any picker runs. mSharedPreference later reads these keys
			// back, and without this write it would reset both to "" and 0 when the user returns
			// from a picker without choosing anything.
			SharedPreferences mPreference = PerfectDossierActivity.this
					.getSharedPreferences("myPerfectDossier",
							Context.MODE_PRIVATE);
			mPreference.edit().putString("CID", CID).putInt("SID", SID)
					.commit();

			if (RealUserName != null && !"".equals(RealUserName)) {
				et_userNmae.setText(RealUserName);
				// Places the cursor after the prefilled name so typing continues at its end.
				Editable etext = et_userNmae.getText();
				if (etext instanceof Spannable) {
					Spannable spanText = (Spannable) etext;
					Selection.setSelection(spanText, etext.length());
				}
			}
			if (City != null && !"".equals(City)) {
				txt_city.setText(City);
			}
			if (BirthdayDate != null && !"".equals(BirthdayDate)) {
				txt_birthdayDate.setText(BirthdayDate);

				String[] BirthdayDates = BirthdayDate.split("-");
				int length = BirthdayDates.length;
			}
		}

	}

	private void initClick() {
		btn_cancel.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Sets the firstDossier flag in the separate hk_question_doc preferences. Only the
				// cancel path writes it; a successful save does not.
				SharedPreferences mPerference = getSharedPreferences(
						"hk_question_doc", Context.MODE_PRIVATE);
				mPerference.edit().putBoolean("firstDossier", true).commit();

				if (isQuestion) {
					Intent intent = new Intent(PerfectDossierActivity.this,
							MyQuestionDetailActivity.class);
					intent.putExtra("DoctorUserID", DocUserID);
					intent.putExtra("DoctorUserName", DoctorUserName);
					intent.putExtra("ValidateEntry", ValidateEntry);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(PerfectDossierActivity.this,
							SetDossierActivity.class);
					startActivity(intent);
					finish();
				}
				// This still runs after finish(), because finish() only schedules the activity to
				// close. It wipes the shared selections so the next visit starts empty.
				SharedPreferences mPreference = PerfectDossierActivity.this
						.getSharedPreferences("myPerfectDossier",
								Context.MODE_PRIVATE);
				mPreference.edit().clear().commit();
			}
		});
		btn_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// commit runs only when Validate returns true. Validate has already filled the
				// fields that commit sends.
				if (Validate()) {
					commit();

				}
			}
		});
		// Each radio button unchecks its partner and checks itself, so at most one of male/female
		// and one of married/unmarried stays checked.
		rdo_male.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rdo_female.isChecked()) {
					rdo_female.setChecked(false);
				}
				rdo_male.setChecked(true);
			}
		});
		rdo_female.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rdo_male.isChecked()) {
					rdo_male.setChecked(false);
				}
				rdo_female.setChecked(true);
			}
		});
		rdo_true.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rdo_false.isChecked()) {
					rdo_false.setChecked(false);
				}
				rdo_true.setChecked(true);
			}
		});
		rdo_false.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rdo_true.isChecked()) {
					rdo_true.setChecked(false);
				}
				rdo_false.setChecked(true);
			}
		});

		// The surrounding row views repeat the radio logic, so a tap anywhere on the row selects
		// that option.
		ll_male.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rdo_female.isChecked()) {
					rdo_female.setChecked(false);
				}
				rdo_male.setChecked(true);
			}
		});
		ll_female.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rdo_male.isChecked()) {
					rdo_male.setChecked(false);
				}
				rdo_female.setChecked(true);
			}
		});
		ll_true.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rdo_false.isChecked()) {
					rdo_false.setChecked(false);
				}
				rdo_true.setChecked(true);
			}
		});
		ll_false.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rdo_true.isChecked()) {
					rdo_true.setChecked(false);
				}
				rdo_false.setChecked(true);
			}
		});
		rl_birthdayDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getDateTime(txt_birthdayDate);
			}
		});

		rl_city.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picked city is not returned as a result. It reaches this screen when
				// onRestart reads the preferences.
				Intent intent = new Intent(PerfectDossierActivity.this,
						ChoiceAreaActivity.class);
				startActivity(intent);
			}
		});

		rl_treatTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getDateTime(txt_treatTime);
			}

		});

		rl_departments.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PerfectDossierActivity.this,
						FindDepartmentsActivity.class);
				// DepartmentsFlags=1 is passed to the department picker. As with the city, the
				// choice is read back from preferences in onRestart.
				intent.putExtra("DepartmentsFlags", 1);
				startActivity(intent);
			}
		});
	}

	/**
	 * Returns true when every check passes. Otherwise it shows the first failing message through
	 * MessShow and returns false.
	 */
	private boolean Validate() {
		bind();
		String msgString = null;

		if (TextUtils.isEmpty(RealUserName)) {
			msgString = "请输入真实姓名！";
		} else if (!Validator.isCharname(RealUserName)) {
			msgString = "真实姓名不能包含特殊字符！";
		} else if (TextUtils.isEmpty(BirthdayDate)) {
			msgString = "出生日期没有进行选择！";
		} else if (Date.valueOf(BirthdayDate).after(Date.valueOf(curDate))) {
			msgString = "出生日期必须小于当前日期！";

		} else if (TextUtils.isEmpty(City)) {
			msgString = "所在城市没有进行选择！";
		} else if (TextUtils.isEmpty(TreatTime) &&
				TextUtils.isEmpty(Organization) &&
				TextUtils.isEmpty(Departments) &&
				TextUtils.isEmpty(MainDoc) &&
				TextUtils.isEmpty(ConfirmIllness) &&
				TextUtils.isEmpty(DoctorsOrder)) {
			// no visit details entered, nothing further to check
		} else if (TreatTime != null && !"".equals(TreatTime) && !"null".equals(TreatTime)
				&& ConfirmIllness != null && !"".equals(ConfirmIllness)) {
			// This branch needs both a visit time and a confirmed illness. Only then are the visit
			// date and the doctor name checked; an empty doctor name is accepted.
			if (Date.valueOf(TreatTime).after(Date.valueOf(curDate))) {
				msgString = "就诊时间必须小于当前日期！";
			} else if (!TextUtils.isEmpty(MainDoc) && !Validator.isCharname(MainDoc)) {
				msgString = "主治医生不能包含特殊字符！";
			}
		} else if ((TreatTime == null || "".equals(TreatTime) || "null".equals(TreatTime))) {
			msgString = "请选择就诊时间！";

		} else if ((ConfirmIllness == null || "".equals(ConfirmIllness))) {
			msgString = "请输入确诊疾病！";
		}

		if (msgString != null) {
			MessShow(msgString);
		}
		return msgString == null;
	}

	/**
	 * Copies every input into its field, trimmed. Validate and commit read these fields, not the
	 * widgets.
	 */
	private void bind() {
		RealUserName = et_userNmae.getText().toString().trim();
		BirthdayDate = txt_birthdayDate.getText().toString().trim();
		City = txt_city.getText().toString().trim();
		Illness = et_illness.getText().toString().trim();
		IllnessHistory = et_illnessHistory.getText().toString().trim();
		TreatTime = txt_treatTime.getText().toString().trim();
		Organization = et_organization.getText().toString().trim();
		Departments = txt_departments.getText().toString().trim();
		MainDoc = et_mainDoc.getText().toString().trim();
		ConfirmIllness = et_confirmIllness.getText().toString().trim();
		DoctorsOrder = et_doctorsOrder.getText().toString().trim();

		// Neither button checked gives female (1) and unmarried (false).
		Sex = (rdo_male.isChecked()) ? 0 : 1;
		Marry = (rdo_true.isChecked()) ? true : false;

	}

	/**
	 * Builds the profile JSON, wraps it in an outer object, and sends it by POST. The reply is
	 * handled on the listener callbacks.
	 */
	private void commit() {

		showLoading(getResources().getString(R.string.tip_commit));
		try {
			// The profile carries the login name, the value of info.getPasswordDecrypt(), the
			// personal fields, and a nested MedicalRecord object for the visit. HomeAddress and
			// Phone are sent empty and MedicalRecordBasicID as 0.
			JSONStringer doTj = new JSONStringer().object().key("LoginName")
					.value(info.getLoginName()).key("PassWord")
					.value(info.getPasswordDecrypt()).key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE).key("RealName").value(RealUserName)
					.key("Sex").value(Sex).key("Birthday")
					.value(BirthdayDate).key("ProvinceId").value(SID)
					.key("CityId").value(CID).key("IsMarriage").value(Marry)
					.key("HomeAddress").value("").key("Phone").value("")
					.key("Disease").value(Illness).key("DiseaseHistory")
					.value(IllnessHistory).key("MedicalRecordBasicID")
					.value(0).key("MedicalRecord").object()
					.key("HospitalName").value(Organization)
					.key("DepartmentId").value(DepartmentsID)
					.key("DepartmentName").value(Departments)
					.key("DoctorName").value(MainDoc).key("SeeDactorDate")
					.value(TreatTime).key("Disease").value(ConfirmIllness)
					.key("DoctorAdvice").value(DoctorsOrder).endObject()
					.endObject();

			/**
			 * 加密需要
			 */
			Map<String, String> mCBCString = Encryption.getEncryption(
					doTj.toString());
			// The outer body holds only two values computed from the same profile text: the
			// "CBCString" entry of the map from Encryption.getEncryption, and Encryption.getMD5 of
			// that text.
			String MD5String = Encryption.getMD5(doTj.toString());
			String CBCString = mCBCString.get("CBCString");

			JSONStringer mjs = new JSONStringer().object().key("ParaHashCBC")
					.value(CBCString).key("ParaHashMd5").value(MD5String)
					.endObject();

			JSONObject jsonObject = new JSONObject(mjs.toString());

			// The endpoint is the request_url string resource followed by the service path.
			String URL = getString(R.string.request_url)
					+ "MedicalRecordService/AddMedicalRecordFirst";
			MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
					Method.POST, URL, jsonObject, new Listener<JSONObject>() {

						@SuppressWarnings("deprecation")
						@Override
						public void onResponse(JSONObject response) {
							try {
								// The loading indicator is dismissed before parsing, so a parse
								// error still clears it.
								dismissLoading();
								// Starts as the generic failure text. A non-empty ReturnMessage
								// replaces it, and that text is shown only when IsSuccess is
								// false.
								String mes = getResources().getString(
										R.string.request_faild);
								// Only a reply that can be read as an object is handled. A missing
								// IsSuccess or ReturnMessage key throws and shows request_faild.
								if (!response.equals("")
										&& response != null) {
									boolean IsSuccess = response
											.getBoolean("IsSuccess");
									String sm = response
											.getString("ReturnMessage");
									if (sm != null && !"".equals(sm)) {
										mes = sm;
									}
									if (IsSuccess) {
										// loginReguest, inherited and not defined in this class,
										// gets the full reply before this screen navigates away.
										loginReguest(response);

										if (isQuestion) {
											Intent intent = new Intent(
													PerfectDossierActivity.this,
													MyQuestionDetailActivity.class);
											intent.putExtra("DoctorUserID",
													DocUserID);
											intent.putExtra("DoctorUserName",
													DoctorUserName);
											intent.putExtra("ValidateEntry",
													ValidateEntry);
											startActivity(intent);
											finish();
										} else {
											Intent intent = new Intent(
													PerfectDossierActivity.this,
													SetDossierActivity.class);
											startActivity(intent);
											finish();
										}
										// The shared selections are cleared only on success. On a
										// reported failure they stay, so the form keeps the picked
										// city and department.
										SharedPreferences mPreference = PerfectDossierActivity.this
												.getSharedPreferences(
														"myPerfectDossier",
														Context.MODE_PRIVATE);
										mPreference.edit().clear().commit();

									} else {
										MessShow(mes);
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
								MessShow(getResources().getString(R.string.request_faild));
							}

						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();

							// Network and HTTP errors become a message through VolleyErrorHelper
							// after the loading indicator is dismissed.
							MessShow(VolleyErrorHelper.getMessage(error,PerfectDossierActivity.this));
						}
					});

			// The class name is set as the tag, so the queue's cancelAll with that tag can find
			// this request.
			jsonObjectRequest.setTag(PerfectDossierActivity.class
					.getSimpleName());
			// add the request to RequestQueue
			VolleyTool.getInstance(this).getmRequestQueue()
					.add(jsonObjectRequest);

		} catch (JSONException e) {
			// A JSON build error is only printed. No request is queued and no error message is
			// shown.
			e.printStackTrace();
		}
	}

}
