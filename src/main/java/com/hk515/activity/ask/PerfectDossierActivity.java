/*
 * Lets a patient fill in a medical record folder and upload it. The form covers name, sex, birth
 * date, city, marital status, illness and one optional doctor visit. initControll finds the
 * widgets and prefills them from the logged-in user's info, and initClick wires the pickers, the
 * paired radio buttons and the two buttons. Next runs Validate, which first copies widget text
 * into fields through bind; commit then posts the form, and a successful upload chains to DoLogin,
 * which logs in again to store fresh user data before leaving. City and department values are read
 * from the myPerfectDossier preferences on onRestart and wiped on onDestroy.
 */
package com.hk515.activity.ask;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.set.SetDossier;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.Validator;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;

import java.sql.Date;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/*
 * 完善病历夹的页面
 */
public class PerfectDossierActivity extends BaseActivity {

	private TextView txt_birthdayDate, txt_city, txt_treatTime, txt_departments;
	private EditText et_userNmae, et_illness, et_illnessHistory,
			et_organization, et_mainDoc, et_confirmIllness, et_doctorsOrder;
	/**
	 * Form values as plain strings, refreshed from the widgets by bind just before validation and
	 * upload, so they can lag behind the screen between those calls.
	 */
	private String RealUserName, BirthdayDate, City, Illness, IllnessHistory,
			TreatTime, Organization, Departments, MainDoc, ConfirmIllness,
			DoctorsOrder, DoctorUserName, DocUserID;
	/**
	 * Marry follows rdo_true in bind; isQuestion comes from the launching intent and decides
	 * whether both exits lead to the question detail screen or to SetDossier.
	 */
	private boolean Marry, isQuestion;
	private View rl_birthdayDate, ll_male, ll_female, rl_city, ll_true, ll_false;
	private View rl_treatTime, rl_departments;
	private Button btn_next, btn_cancel;
	private RadioButton rdo_male, rdo_female, rdo_true, rdo_false;
	/**
	 * Sex uses 0 for male and 1 for female, the encoding bind writes and commit sends; SID keeps
	 * its current value when the preferences hold no entry for it.
	 */
	private int SID, Sex;// 省ID ,性别
	/**
	 * Read from the preferences with a default of 0 and sent as DepartmentId even when no
	 * department was chosen.
	 */
	private long DepartmentsID;// 科室ID
	private String CID;// 市ID
	/**
	 * Today's date as year-month-day with month and day not zero-padded, used by Validate as the
	 * upper bound for the birth and visit dates.
	 */
	private String curDate;
	private SharedPreferences mPerferences;

	@SuppressWarnings("deprecation")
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
		// Every editable field loses focus whenever the screen is covered, for example when the
		// city or department picker opens.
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
		mSharedPreference();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the file means a later instance of this screen does not pick up this session's
		// city and department on its first restart.
		SharedPreferences mPreference = getSharedPreferences(
				"myPerfectDossier",
				MODE_PRIVATE);
		mPreference.edit().clear().commit();
	}

	// 禁止手机键盘返回按钮事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the screen can only be left through the cancel
		// or next button.
		return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(
				keyCode, event);
	}

	// mSharedPreference读取值
	@SuppressWarnings("deprecation")
	private void mSharedPreference() {
		// onRestart runs when this screen comes back after being stopped, such as returning from
		// the city or department picker. Whatever values are then stored in this file are loaded.
		mPerferences = getSharedPreferences("myPerfectDossier",
				MODE_PRIVATE);// 创建mSharedPreferences文件
		SID = mPerferences.getInt("SID", SID);
		CID = mPerferences.getString("CID", CID);
		City = mPerferences.getString("City", "");
		DepartmentsID = mPerferences.getLong("DepartmentsID", 0);
		Departments = mPerferences.getString("Departments", "");
		// The literal text "null" is treated like an empty value, so the label keeps its previous
		// text instead of showing that word.
		if (City != null && !"".equals(City) && !"null".equals(City)) {
			txt_city.setText(City);
		}
		if (Departments != null && !"".equals(Departments)
				&& !"null".equals(Departments)) {
			txt_departments.setText(Departments);
		}
	}

	// 初始化组件
	private void initControll() {
		// The doctor ID and name are only passed through to MyQuestionDetailActivity when the
		// screen exits with isQuestion set.
		Intent intent = getIntent();
		DocUserID = intent.getStringExtra("DoctorUserID");
		DoctorUserName = intent.getStringExtra("DoctorUserName");
		isQuestion = intent.getBooleanExtra("isQuestion", false);
		// 设置TOP组件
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

		// Calendar.MONTH is zero-based, hence the +1; a month index of 2 becomes "3" in curDate.
		Calendar calendar = Calendar.getInstance();
		curDate = calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1)
				+ "-" + calendar.get(Calendar.DAY_OF_MONTH);

		// 自动匹配数据
		if (isLogin) {
			RealUserName = info.getFamilyName();
			if (info.getSex() != null && !"".equals(info.getSex())) {
				// A stored value of "1" selects female; any other number selects male, matching
				// the 0/1 encoding bind uses. A non-numeric value would make parseInt throw.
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
			// City name and ID are taken together, and only when the user has a city ID; otherwise
			// both stay unset until a city is picked.
			if (info.getCityId() != null && !"".equals(info.getCityId())) {
				CID = info.getCityId();
				City = info.getCityName();
			}

			if (RealUserName != null && !"".equals(RealUserName)) {
				et_userNmae.setText(RealUserName);
				// Moving the selection to the end of the prefilled name places the cursor after
				// the text, so typing continues the name instead of prepending to it.
				CharSequence strCharSequence = et_userNmae.getText();
				if (strCharSequence instanceof Spannable) {
					Spannable spanText = (Spannable) strCharSequence;
					Selection.setSelection(spanText, strCharSequence.length());
				}
			}
			if (City != null && !"".equals(City)) {
				txt_city.setText(City);
			}

			if (BirthdayDate != null && !"".equals(BirthdayDate)) {
				txt_birthdayDate.setText(BirthdayDate);
				String[] arrDate = BirthdayDate.split("-");
				int length = arrDate.length;
			}

		}

	}

	// 事件设置
	private void initClick() {
		// Cancel sets firstDossier to true in hk_question_doc before leaving, and sends nothing to
		// the server.
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				SharedPreferences mPerference = getSharedPreferences(
						"hk_question_doc", MODE_PRIVATE);
				mPerference.edit().putBoolean("firstDossier", true).commit();
				if (isQuestion) {
					Intent intent = new Intent(PerfectDossierActivity.this,
							MyQuestionDetailActivity.class);
					intent.putExtra("DoctorUserID", DocUserID);
					intent.putExtra("DoctorUserName", DoctorUserName);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(PerfectDossierActivity.this,
							SetDossier.class);
					startActivity(intent);
					finish();
				}
			}
		});

		btn_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Validate()) {
					commit();
				}
			}
		});

		// Each radio pair is kept exclusive by hand: clicking one clears its partner and checks
		// itself. The row containers below repeat the same logic so the whole row is clickable.
		rdo_male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rdo_female.isChecked()) {
					rdo_female.setChecked(false);
				}
				rdo_male.setChecked(true);

			}
		});

		rdo_female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rdo_male.isChecked()) {
					rdo_male.setChecked(false);
				}
				rdo_female.setChecked(true);
			}
		});

		rdo_true.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rdo_false.isChecked()) {
					rdo_false.setChecked(false);
				}
				rdo_true.setChecked(true);
			}
		});

		rdo_false.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rdo_true.isChecked()) {
					rdo_true.setChecked(false);
				}
				rdo_false.setChecked(true);
			}
		});

		ll_male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rdo_female.isChecked()) {
					rdo_female.setChecked(false);
				}
				rdo_male.setChecked(true);
			}
		});

		ll_female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rdo_male.isChecked()) {
					rdo_male.setChecked(false);
				}
				rdo_female.setChecked(true);
			}
		});

		ll_true.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rdo_false.isChecked()) {
					rdo_false.setChecked(false);
				}
				rdo_true.setChecked(true);
			}
		});

		ll_false.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rdo_true.isChecked()) {
					rdo_true.setChecked(false);
				}
				rdo_false.setChecked(true);
			}
		});

		// Birth date and visit time share getDateTime, which is given the label to fill.
		rl_birthdayDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDateTime(txt_birthdayDate);
			}
		});

		rl_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PerfectDossierActivity.this,
						ChoiceAreaActivity.class);
				startActivity(intent);
			}
		});

		rl_treatTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDateTime(txt_treatTime);
			}
		});

		rl_departments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PerfectDossierActivity.this,
						FindDepartmentsActivity.class);
				// DepartmentsFlags set to 1 is the only extra passed to the department picker
				// here.
				intent.putExtra("DepartmentsFlags", 1);
				startActivity(intent);
			}
		});

	}

	/**
	 * 验证文本框是否合法
	 */
	private boolean Validate() {
		// bind must run first so every check sees the current widget text. The first failing check
		// sets the message, and the later checks are skipped.
		bind();
		String msgString = null;
		if (TextUtils.isEmpty(RealUserName)) {
			msgString = "真实姓名没有填写！";
		} else if (!Validator.isCharname(RealUserName)) {
			msgString = "真实姓名不能包含特殊字符！";
		} else if (TextUtils.isEmpty(BirthdayDate)) {
			msgString = "出生日期没有进行选择！";
		} else if (Date.valueOf(BirthdayDate).after(Date.valueOf(curDate))) {
			msgString = "出生日期必须小于当前日期！";
		} else if (TextUtils.isEmpty(City)) {
			msgString = "所在城市没有进行选择！";
		} else if (TextUtils.isEmpty(TreatTime) && TextUtils.isEmpty(Organization)
				&& TextUtils.isEmpty(Departments) && TextUtils.isEmpty(MainDoc)
				&& TextUtils.isEmpty(ConfirmIllness) && TextUtils.isEmpty(DoctorsOrder)) {
			// 就诊信息全部为空，所以不进行校验
		} else if (TreatTime == null || "".equals(TreatTime) || "null".equals(TreatTime)
				|| ConfirmIllness == null || "".equals(ConfirmIllness)) {
			msgString = "请选择就诊时间并输入确诊疾病！";
		} else if (Date.valueOf(TreatTime).after(Date.valueOf(curDate))) {
			msgString = "就诊时间必须小于当前日期！";
		} else if (!TextUtils.isEmpty(MainDoc) && !Validator.isCharname(MainDoc)) {
			msgString = "主治医生不能包含特殊字符！";
		}

		// MessShow is inherited; a failed check shows its message once and returns false, so next
		// does not upload.
		if (msgString != null) {
			MessShow(msgString);
		}
		return msgString == null;
	}

	/**
	 * 绑定页面数据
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
		// 性别 0 男 1 女
		Sex = rdo_male.isChecked() ? 0 : 1;
		Marry = rdo_true.isChecked() ? true : false;
	}

	/**
	 * 修改病历(上传病历夹)
	 */
	@SuppressWarnings("deprecation")
	private void commit() {
		// showLoading opens the inherited pdDialog, which both response callbacks dismiss.
		showLoading("提示", getResources().getString(R.string.tip_commit));
		try {
			JSONStringer js = new JSONStringer();
			// Login name and decrypted password go with every upload. PlatformType 2,
			// MedicalRecordBasicID 0 and empty address and phone are fixed, and the visit fields
			// are nested in a MedicalRecord object.
			JSONStringer record = js.object().key("LoginName")
					.value(info.getLoginName()).key("PassWord")
					.value(info.getPasswordDecrypt()).key("PlatformType")
					.value(2L).key("RealName").value(RealUserName)
					.key("Sex").value(Sex).key("Birthday").value(BirthdayDate)
					.key("ProvinceId").value(SID).key("CityId").value(CID)
					// 省市id 为选择地址时赋值
					.key("IsMarriage").value(Marry).key("HomeAddress")
					.value("").key("Phone")
					.value("").key("Disease").value(Illness)
					.key("DiseaseHistory").value(IllnessHistory)
					.key("MedicalRecordBasicID").value(0L)
					.key("MedicalRecord").object().key("HospitalName")
					.value(Organization).key("DepartmentId").value(DepartmentsID)
					.key("DepartmentName").value(Departments)
					.key("DoctorName").value(MainDoc)
					.key("SeeDactorDate").value(TreatTime)
					.key("Disease").value(ConfirmIllness)
					.key("DoctorAdvice").value(DoctorsOrder)
					.endObject().endObject();

			// The same serialized text is passed to both Encryption helpers. Only the CBCString
			// entry of the map and the MD5 result are sent, under ParaHashCBC and ParaHashMd5.
			Map<String, String> map = Encryption.getEncryption(record.toString());
			String MD5String = Encryption.getMD5(record.toString());
			String CBCString = map.get("CBCString");

			JSONStringer js2 = new JSONStringer();
			JSONStringer json = js2.object().key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String)
					.endObject();
			JSONObject object = new JSONObject(json.toString());
			String URL = "http://patientapi.example/MedicalRecordService/AddMedicalRecordFirst";
			MyJsonObjectRequest myReq = new MyJsonObjectRequest(
					Method.POST,
					URL,
					object,
					new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject response) {
							try {
								pdDialog.dismiss();
								String mes = "您的网络不太给力，请稍候再试！";
								if (!response.equals("") && response != null) {
									// getBoolean throws when IsSuccess is missing, which lands in
									// the catch and shows the default network message.
									boolean IsSuccess = response
											.getBoolean("IsSuccess");
									String sm = response
											.getString("ReturnMessage");
									// A non-empty ReturnMessage from the server replaces the
									// default text, and it is shown only when IsSuccess is false.
									if (sm != null && !"".equals(sm)) {
										mes = sm;
									}
									if (IsSuccess) {
										// After a successful upload the user is logged in again,
										// so locally stored user data reflects the new record;
										// this screen stays open until that login answers.
										DoLogin();
									} else {
										MessShow(mes);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								MessShow("您的网络不太给力，请稍候再试！");
							}
						}
					},
					new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							pdDialog.dismiss();
							MessShow(VolleyErrorHelper.getMessage(error,
									PerfectDossierActivity.this));
						}
					});
			// Add tag to request
			myReq.setTag(PerfectDossierActivity.class.getSimpleName());
			VolleyTool.getInstance(PerfectDossierActivity.this)
					.getmRequestQueue()
					.add(myReq);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改成功后重新登陆存储
	 */
	private void DoLogin() {
		showLoading("提示", getResources().getString(R.string.tip_init));
		// 判断是否设置了自动登陆
		final String AutoLogin = manage.AutoLogin();
		try {
			JSONStringer js = new JSONStringer();
			// The login body holds only login name, decrypted password and PlatformType 2. It is
			// wrapped the same way as in commit.
			JSONStringer record = js.object().key("LoginName").value(info.getLoginName()).key("PassWord")
					.value(info.getPasswordDecrypt()).key("PlatformType")
					.value(2L).endObject();

			Map<String, String> map = Encryption
					.getEncryption(record.toString());
			String MD5String = Encryption.getMD5(record.toString());
			String CBCString = map.get("CBCString");

			JSONStringer js2 = new JSONStringer();
			JSONStringer json = js2.object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();

			JSONObject object = new JSONObject(json.toString());
			String URL = "http://patientapi.example/UserServices/UserLogin";
			MyJsonObjectRequest myReq = new MyJsonObjectRequest(
					Method.POST,
					URL,
					object,
					new Response.Listener<JSONObject>() {
						@SuppressWarnings("deprecation")
						public void onResponse(JSONObject response) {
							try {
								pdDialog.dismiss();
								if (!response.equals("") && response != null) {
									// 获取是否成功
									boolean IsSuccess = response
											.getBoolean("IsSuccess");
									if (IsSuccess) {
										JSONObject ReturnData = response
												.getJSONObject("ReturnData");

										// The result is unused, but getString throws when UserID
										// is missing, which sends control to the catch, shows the
										// network message and skips navigation.
										ReturnData.getString("UserID");
										// 持久化数据
										PropertiesManage manage = new PropertiesManage();
										// A new PropertiesManage stores the returned user data;
										// the inherited manage only supplied the auto-login flag.
										manage.Save(ReturnData);
										// 判断是否自动登陆
										if (AutoLogin.equals("1")) {
											manage.SaveConfig(true, info);
										} else {
											manage.SaveConfig(false, info);
										}

									}

									// This navigation runs once any response arrives, whether
									// IsSuccess is true or false, so the screen always closes
									// after the upload has succeeded.
									if (isQuestion) {
										Intent intent = new Intent(
												PerfectDossierActivity.this,
												MyQuestionDetailActivity.class);
										intent.putExtra("DoctorUserID",
												DocUserID);
										intent.putExtra("DoctorUserName",
												DoctorUserName);
										startActivity(intent);
										finish();
									} else {
										Intent intent = new Intent(
												PerfectDossierActivity.this,
												SetDossier.class);
										startActivity(intent);
										finish();
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
								MessShow("您的网络不太给力，请稍候再试！");
							}
						}
					},
					new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							// Network and server errors dismiss the dialog and show the helper's
							// message. The screen stays open even though the record was already
							// uploaded.
							pdDialog.dismiss();
							MessShow(VolleyErrorHelper.getMessage(error,
									PerfectDossierActivity.this));
						}
					});
			// Add tag to request
			myReq.setTag(PerfectDossierActivity.class.getSimpleName());
			// Access the RequestQueue through your singleton class.
			VolleyTool.getInstance(PerfectDossierActivity.this)
					.getmRequestQueue()
					.add(myReq);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
