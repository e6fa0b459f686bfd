/*
 * Shows the logged-in user's profile (name, age, ID card, city, bound phone, sex and number of
 * managed patients) fetched from the server, and links to phone binding, patient management and
 * profile editing. getUserInfo runs on create and again on every restart; it posts encrypted
 * credentials and stores the reply in fields that also fill the views. The patient-management and
 * edit buttons copy those fields into the userRegister preferences before starting the next
 * screen, so they carry whatever the last successful reply set. onStop cancels this screen's
 * pending requests.
 */
package com.hk515.activity.set;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.Map;

import org.json.JSONObject;
import org.json.JSONStringer;

/*
 * 个人资料界面
 */
public class SetIndividualDataActivity extends BaseActivity {

	private Button btn_modify;
	private int mFlags = 0;
	private View re_patientManager;// 就诊人管理
	private View re_phoneBind;// 手机绑定
	private String phone;
	/**
	 * Set from IsSuccess on each reply; only a true value leads to parsing ReturnData.
	 */
	boolean isSuccess = false;
	/**
	 * Message shown on a failed reply; it is replaced by the server's text only when that text is
	 * non-empty.
	 */
	String ReturnMessage = "您的网络不太给力，请稍候再试！";
	private ImageView tou_img;
	private PropertiesManage manage;
	private String loginName = "", loginPwd = "";
	/**
	 * Profile values from the last successful reply; they stay null or 0 until one arrives, and
	 * the click handlers copy them into preferences.
	 */
	private String RealUserName, City, CardTypeNum, Phone, SID, CID, CardName, BirthDate;
	private long FamilyId;
	private int CardTypeID, Sex, OfPatientCount, Age;
	/**
	 * Preferences file through which the profile values are handed to the patient-management and
	 * profile-editing screens.
	 */
	private SharedPreferences mPerferences;
	/**
	 * Family id sent in the request; it stays empty unless the user is logged in.
	 */
	private String familyId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_individual_data);
		initView();
		initClick();
	}

	public void initView() {
		mPerferences = getSharedPreferences("userRegister", Context.MODE_PRIVATE);
		setText(R.id.topMenuTitle, "个人资料");
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);
		btn_modify = (Button) this.findViewById(R.id.btn_modify);
		re_phoneBind = this.findViewById(R.id.re_phoneBind);
		re_patientManager = this.findViewById(R.id.re_patientManager);

		tou_img = (ImageView) this.findViewById(R.id.usercenter_image);

		manage = new PropertiesManage();
		if (manage.IsLogin()) {
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
			familyId = info.getFamilyId();
		}
		
		// The dialog opened here is closed by the response or error listener of getUserInfo.
		showLoading();
		getUserInfo();

	}

	private void initClick() {
		re_phoneBind.setOnClickListener(new View.OnClickListener() {// 手机绑定页面

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SetIndividualDataActivity.this, SetPhoneRemoveActivity.class);
						startActivity(intent);
					}
				});

		re_patientManager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If no reply has arrived yet, the string fields are null, and putString with a
				// null value removes that key instead of storing it.
				SharedPreferences.Editor mEditor = mPerferences.edit();
				mEditor.putString("RealUserName", RealUserName).putLong("FamilyId", FamilyId).putString("City", City).putString("CardTypeNum", CardTypeNum).putString("SID", SID).putString("CID", CID).putString("CardName", CardName).putInt("CardTypeID",
						CardTypeID).putString("BirthDate", BirthDate).putString("Phone", Phone).putInt("Sex", Sex).commit();
				Intent intent = new Intent(SetIndividualDataActivity.this, SetPatientManagerActivity.class);
				startActivity(intent);// 就诊人管理页面
			}
		});

		btn_modify.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press turns the text white and any other touch event restores blue; returning
				// false lets the click listener still fire.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_modify.setTextColor(getResources().getColor(R.color.white));
				} else {
					btn_modify.setTextColor(getResources().getColor(R.color.btn_blue));
				}
				return false;
			}
		});

		btn_modify.setOnClickListener(new View.OnClickListener() {// 修改个人资料

					@Override
					public void onClick(View v) {
						SharedPreferences.Editor mEditor = mPerferences.edit();
						// Writes the same values as the patient-management handler, plus index set
						// to 1, before SetUpIndividualDataActivity starts.
						mEditor.putString("RealUserName", RealUserName).putLong("FamilyId", FamilyId).putString("City", City).putString("CardTypeNum", CardTypeNum).putString("SID", SID).putString("CID", CID).putString("CardName", CardName).putInt(
								"CardTypeID", CardTypeID).putString("BirthDate", BirthDate).putString("Phone", Phone).putInt("index", 1).putInt("Sex", Sex).commit();
						Intent intent = new Intent(SetIndividualDataActivity.this, SetUpIndividualDataActivity.class);// 个人资料完善
						startActivity(intent);
					}
				});

	}

	/**
	 * Re-reads the credentials and fetches the profile again on every restart, so the fields and
	 * views show the server's current data after returning here.
	 */
	protected void onRestart() {
		super.onRestart();
		manage = new PropertiesManage();
		if (manage.IsLogin()) {
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
			familyId = info.getFamilyId();
		}
		showLoading();
		getUserInfo();

	};

	public void getUserInfo() {
		try {

			// The plain request carries family id, login name, password and platform; only its
			// encrypted form and its MD5 are sent, as ParaHashCBC and ParaHashMd5.
			JSONStringer v = new JSONStringer().object().key("FamilyId").value(familyId).key("LoginName").value(loginName).key("PassWord").value(loginPwd).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(v.toString());
			String MD5String = Encryption.getMD5(v.toString());
			String CBCString = mCBCString.get("CBCString");

			JSONStringer vehicle = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5").value(MD5String).endObject();

			JSONObject object = new JSONObject(vehicle.toString());

			// POST to the profile service; the reply must hold IsSuccess, ReturnMessage and, on
			// success, ReturnData with the profile fields read below.
			String Url = getString(R.string.request_url) + "SetupManagementServices/GetFamilyUserInfo";
			MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST, Url, object, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (!response.equals("") && response != null) {
						dismissLoading();
						try {
							isSuccess = response.getBoolean("IsSuccess");
							String sm = response.getString("ReturnMessage");
							if (sm != null && !"".equals(sm)) {
								ReturnMessage = sm;
							}
							if (isSuccess) {
								JSONObject returnData = response.getJSONObject("ReturnData");
								FamilyId = returnData.getLong("FamilyId");
								RealUserName = returnData.getString("RealName");
								City = returnData.getString("AreaName");
								CardTypeNum = returnData.getString("CardTypeNum");
								// The phone arrives encoded and passes through
								// Encryption.getDecode before it is shown or stored.
								Phone = Encryption.getDecode(returnData.getString("Phone"));
								CardTypeID = returnData.getInt("CardTypeID");
								SID = returnData.getString("SID");
								CID = returnData.getString("CID");
								Sex = returnData.getInt("Sex");
								OfPatientCount = returnData.getInt("OfPatientCount");
								CardName = returnData.getString("CardName");
								BirthDate = returnData.getString("BirthDate");
								Age = returnData.getInt("Age");

								setText(R.id.txt_realName, RealUserName);
								setText(R.id.txt_age, Age + "");
								setText(R.id.txt_card, CardTypeNum);
								setText(R.id.centertwo, CardName);
								if (!City.equals(" ") && City != null) {
									setText(R.id.txt_city, City);
								} else {
									setText(R.id.txt_city, " ");
								}

								setText(R.id.txt_phoneBind, Phone);// 电话号码
								// The managed-patient count is shown as plain text.
								setText(R.id.txt_patientManager, (OfPatientCount + ""));

								// Sex 1 selects the female label and avatar; any other value
								// selects the male ones.
								if (Sex == 1) // 性别
								{
									setText(R.id.txt_sex, "女");
									tou_img.setBackgroundResource(R.drawable.female);
								} else {
									setText(R.id.txt_sex, "男");
									tou_img.setBackgroundResource(R.drawable.male);
								}
							} else {
								// A reply with IsSuccess false leaves the views and fields as they
								// were and only shows the message.
								MessShow(ReturnMessage);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					// 获取错误信息并吐司提示
					MessShow(VolleyErrorHelper.getMessage(error, SetIndividualDataActivity.this));
				}
			});
			// The tag lets onStop cancel only this screen's requests.
			req.setTag(SetIndividualDataActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(req);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels only the requests tagged with this class name, so their listeners do not run
		// after the screen is stopped.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(SetIndividualDataActivity.class.getSimpleName());
		}
	}
}
