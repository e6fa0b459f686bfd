/*
 * Shows a form for adding a patient record (name, sex, birth date, card type and number), checks
 * it, and posts it to the server as an encoded request. On creation it finds the views, requests
 * the card-type list (which fills the popup list and preselects the first type), and sets up
 * listeners. bind() copies the form into fields; Validate and onPause both rely on it. onPause
 * saves those fields to the "userRelation" preferences, onRestart reloads them through
 * mSharedPreference, and a successful save clears them. Both requests carry this class's simple
 * name as their tag, so onStop can cancel them.
 */
package com.hk515.activity.set;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.Validator;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SetAddPatientActivity extends BaseActivity {

	/**
	 * Card types from getTypeList, one map per type with keys "ID" and "CardName". The popup's
	 * SimpleAdapter wraps this same list, so it stays empty until the server answers.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private PropertiesManage manage;
	private Button btn_back, btn_next, btn_delet;
	private EditText et_userNmae, et_cardNum;
	private PopupWindow popupWindow;
	private SimpleAdapter adapter;
	private TextView txt_cardType, txt_birthDate;
	private View rl_birthday, rl_cardType;
	private SharedPreferences.Editor editor;
	private SharedPreferences mPerferences;
	private View view;
	private ListView lv;
	private RadioButton rdo_male, rdo_female;
	/**
	 * UserID, LoginName and PassWord are filled only when manage.IsLogin() is true; otherwise
	 * savePatient sends their defaults.
	 */
	private long ProvinceId, CityId, UserID;
	private String ProvinceName, CityName, PassWord, LoginName, RealUserName,
			CardTypeNum, CardName, BirthDate;
	/**
	 * Sex is 0 for male and 1 for female, as set by bind(). CardTypeID 0 means no type is known
	 * yet, and Validate then skips the format check on the number.
	 */
	private int CardTypeID, Sex;
	private View ll_progress ,ll_popup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_add_patient);
		// Must run before bind(), which reads the views this call finds. It also sets
		// mPerferences, which onPause needs.
		initControll();
		bind();
		initClick();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reads the form first so the saved draft matches what is on screen.
		bind();
		SharedPreferences.Editor mEditor = mPerferences.edit();
		mEditor.putString("RealUserName", RealUserName)
				.putString("CardTypeNum", CardTypeNum)
				.putString("CardName", CardName).putInt("CardTypeID", CardTypeID)
				.putString("BirthDate", BirthDate).putInt("Sex", Sex).commit();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		manage = new PropertiesManage();
		if (manage.IsLogin()) {
			// Long.parseLong throws if info's user ID is not a plain number.
			UserID = Long.parseLong(info.getUserID());
			LoginName = info.getLoginName();
			PassWord = info.getPasswordDecrypt();
		}
		// Restores the draft saved by onPause after the activity was stopped.
		mSharedPreference();
	}
	@Override
	protected void onStop() {
		super.onStop();
		if(VolleyTool.getInstance(this).getmRequestQueue() != null){
			// Cancels any request still pending from savePatient or getTypeList, since both use
			// this tag.
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(SetAddPatientActivity.class.getSimpleName());
		}
	}
	private void mSharedPreference() {
		RealUserName = mPerferences.getString("RealUserName", "");
		CardTypeNum = mPerferences.getString("CardTypeNum", "");
		// The default 3 matches neither 0 nor 1, and the check below treats any value but 1 as
		// male. So with no saved draft, male is shown.
		Sex = mPerferences.getInt("Sex", 3);
		CardTypeID = mPerferences.getInt("CardTypeID", 0);
		BirthDate = mPerferences.getString("BirthDate", "");
		et_userNmae.setText(RealUserName);
		txt_birthDate.setText(BirthDate);
		et_cardNum.setText(CardTypeNum);
		// CardName is not stored in the preferences, so this shows the in-memory value that bind()
		// last read.
		txt_cardType.setText(CardName);
		if (Sex == 1) {
			rdo_male.setChecked(false);
			rdo_female.setChecked(true);
		} else {
			rdo_male.setChecked(true);
			rdo_female.setChecked(false);
		}
	}

	private void initControll() {
		setText(R.id.topMenuTitle, "添加就诊人");
		setGone(R.id.btnTopMore);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_next = (Button) findViewById(R.id.btn_confirm);
		btn_delet = (Button) findViewById(R.id.btn_delet);

		rdo_male = (RadioButton) findViewById(R.id.rdo_male);
		rdo_female = (RadioButton) findViewById(R.id.rdo_female);

		rl_cardType = findViewById(R.id.rl_cardType);
		et_userNmae = (EditText) findViewById(R.id.et_userNmae);
		et_cardNum = (EditText) findViewById(R.id.et_cardNum);
		txt_cardType = (TextView) findViewById(R.id.txt_cardType);
		txt_birthDate = (TextView) findViewById(R.id.txt_birthDate);
		rl_birthday = findViewById(R.id.rl_birthday);
		btn_next.setVisibility(View.VISIBLE);
		// The layout has both btn_confirm and btn_next; only btn_confirm, held in the field
		// btn_next, stays visible.
		findViewById(R.id.btn_next).setVisibility(View.GONE);
		btn_delet.setVisibility(View.GONE);

		// Defaults the birth date to today. Calendar.MONTH is zero-based, hence the +1, and
		// neither month nor day is zero-padded, so the fifth of March prints as "<year>-3-5".
		Calendar calendar = Calendar.getInstance();
		txt_birthDate.setText("" + calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH));
		manage = new PropertiesManage();
		if (manage.IsLogin()) {
			UserID = Long.parseLong(info.getUserID());
			LoginName = info.getLoginName();
			PassWord = info.getPasswordDecrypt();
		}
		mPerferences = getSharedPreferences("userRelation", MODE_PRIVATE);
		// Asynchronous: if the popup opens before the response arrives, list is still empty.
		getTypeList();
	}

	private void initClick() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes back to the patient manager screen and closes this one. The draft is still
				// saved in onPause.
				Intent intent = new Intent(SetAddPatientActivity.this,SetPatientManagerActivity.class);
				startActivity(intent);
				finish();
			}
		});

		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Validate()) {
					showLoading();
					savePatient();
				}
			}
		});
		btn_next.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Text is white while pressed and blue otherwise. Returning false lets the click
				// listener still fire.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_next.setTextColor(getResources().getColor(
							R.color.white));
				} else {
					btn_next.setTextColor(getResources().getColor(
							R.color.btn_blue));
				}
				return false;
			}
		});
		// Each radio listener forces the other button to the opposite state. CompoundButton only
		// notifies when the state actually changes, so the two listeners stop after one round and
		// exactly one button stays checked.
		rdo_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					rdo_male.setChecked(true);
					rdo_female.setChecked(false);
				} else {
					rdo_male.setChecked(false);
					rdo_female.setChecked(true);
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
		rl_birthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// getDateTime is expected to write the chosen date into txt_birthDate, which
				// bind() later reads.
				getDateTime(txt_birthDate);
			}
		});
		rl_cardType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Hides the keyboard so it does not cover the popup list.
				imm.hideSoftInputFromWindow(SetAddPatientActivity.this
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				showWindow(v);
			}
		});
	}

	/**
	 * Checks the rules in order and shows only the first message that fails. Example: a valid
	 * 11-character name passes the character check and then fails the 10-character limit.
	 */
	private boolean Validate() {
		boolean valid = true;
		bind();
		String msgString = null;
		if (TextUtils.isEmpty(RealUserName)) {
			msgString = "请输入真实姓名！";
		} else if (!Validator.isCharname(RealUserName)) {
			msgString = "真实姓名不能包含特殊字符！";
		} else if (!TextUtils.isEmpty(RealUserName)
				&& RealUserName.trim().length() > 10) {
			msgString = "真实姓名不能超过10个字";
		} else if (!TextUtils.isEmpty(BirthDate)
				&& !Validator.isDateTime(BirthDate)) {
			msgString = "选择的时间不能大于当前时间";
		} else if (TextUtils.isEmpty(CardName)) {
			msgString = "证件类型没有进行选择！";
		} else if (TextUtils.isEmpty(CardTypeNum)) {
			msgString = "请输入证件号码！";
		} else {
			// The format check depends on the type: ID 1 uses IDCardValidate, ID 11 uses
			// getNumber, and any other nonzero ID uses GetCodeNumber.
			if (CardTypeID != 0 && !TextUtils.isEmpty(CardTypeNum)) {
				if (CardTypeID == 1) {
					if (!Validator.IDCardValidate(CardTypeNum)) {
						msgString = "身份证号码格式不正确！";
					}
				} else if (CardTypeID == 11) {
					if (!Validator.getNumber(CardTypeNum)) {
						msgString = "港澳证件号码格式不正确！";
					}
				} else {
					if (!Validator.GetCodeNumber(CardTypeNum)) {
						msgString = "证件号码格式不正确！";
					}
				}
			}
		}
		if (msgString != null) {
			MessShow(msgString);
		}
		// msgString is non-null exactly when a rule failed, so valid, which is never changed, is
		// returned only on success.
		return msgString != null ? false : valid;
	}

	private void bind() {
		RealUserName = et_userNmae.getText().toString().trim();
		CardName = txt_cardType.getText().toString().trim();
		CardTypeNum = et_cardNum.getText().toString().trim();
		BirthDate = txt_birthDate.getText().toString().trim();
		Sex = rdo_male.isChecked() ? 0 : 1;
	}

	/**
	 * 弹出popupWindow
	 */
	private void showWindow(View parent) {
		// The popup and its list are rebuilt on each open until an adapter is attached; later opens
		// reuse them. The adapter is attached only if the type list already had entries at that moment.
		if (popupWindow == null || adapter == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.popup_papers, null);
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			lv = (ListView) view.findViewById(R.id.lv);
			ll_popup = view.findViewById(R.id.ll_popup);
			ll_progress = view.findViewById(R.id.ll_progress);
			ll_progress.setVisibility(View.GONE);
			// When list is empty, the adapter stays null and the popup shows with an empty list.
			// The next open then rebuilds it and tries again.
			if (list == null || "".equals(list) || list.size() == 0){
				MessShow("网络不给力请稍候再试！");
			}else{
				ll_popup.setVisibility(View.VISIBLE);
				adapter = new SimpleAdapter(SetAddPatientActivity.this, list,R.layout.popup_papers_list, new String[] { "CardName" },
						new int[] { R.id.txt_name });
				lv.setAdapter(adapter);
			}
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					Map<String, String> map = (Map<String, String>) lv.getItemAtPosition(arg2);
					String cardTypeID = map.get("ID");
					// An empty or missing ID keeps the previous CardTypeID, while the name shown
					// still changes.
					if(cardTypeID != null && !"".equals(cardTypeID)){
						CardTypeID = Integer.parseInt(cardTypeID);
					}
					CardName = map.get("CardName");
					txt_cardType.setText(CardName);
					popupWindow.dismiss();
				}
			});
		}
		// A focusable, outside-touchable popup with a background drawable is dismissed by a touch
		// outside it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * 设置家庭人员信息
	 */
	private void savePatient() {
		JSONObject Mobj = null;
		try {
			// Plain request body. Only the two values derived from its text below are sent, never
			// the body itself.
			JSONStringer Jstringer = new JSONStringer().object()
					.key("UserId").value(UserID)
					.key("LoginName").value(LoginName)
					.key("PassWord").value(PassWord)
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("RealName").value(RealUserName)
					.key("Sex").value(Sex)
					.key("CardTypeID").value(CardTypeID)
					.key("CardTypeNum").value(CardTypeNum)
					.key("BirthDate").value(BirthDate).endObject();
			
			// The envelope holds the "CBCString" result of Encryption.getEncryption and the MD5 of
			// the same JSON text, under ParaHashCBC and ParaHashMd5.
			Map<String, String> mCBCString = Encryption.getEncryption(Jstringer.toString());
			String MD5String = Encryption.getMD5(Jstringer.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer vehicle = new JSONStringer()
					.object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();
			Mobj = new JSONObject(vehicle.toString());
			String URL =getString(R.string.request_url)+"SetupManagementServices/AddFamilyOfPatient";
			MyJsonObjectRequest jsonRequest = new MyJsonObjectRequest(Request.Method.POST,URL, Mobj,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// Used when the server gives no ReturnMessage.
							String ReturnMessage ="您的网络不太给力，请稍候再试！";
							// The loading view is hidden before parsing, so a response missing
							// "IsSuccess" or "ReturnMessage" still clears it. The exception is
							// then only printed.
							dismissLoading();
							if (response != null && !"".equals(response)) {
								try{
								boolean IsSuccess = response.getBoolean("IsSuccess");
								String sm = response.getString("ReturnMessage");
								if (sm != null && !"".equals(sm)) {
									ReturnMessage = sm;
								}
								if (IsSuccess) {
									MessShow(ReturnMessage);
									// Clears the saved draft so the next add starts empty, then
									// returns to the manager screen.
									editor = mPerferences.edit();
									editor.clear().commit();
									Intent intent = new Intent(SetAddPatientActivity.this,SetPatientManagerActivity.class);
									startActivity(intent);
									finish();
								} else {
									MessShow(ReturnMessage);
								}
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Hides the loading view and shows the Volley error text. The form
							// keeps its input for another try.
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(error, SetAddPatientActivity.this));
						}
					});
			jsonRequest.setTag(SetAddPatientActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询证件类型
	 */
	private void getTypeList() {
		try {
			// Sent in the same encoded envelope as savePatient, with only the platform type
			// inside.
			JSONStringer Jstringer = new JSONStringer().object()
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(Jstringer.toString());
			String MD5String = Encryption.getMD5(Jstringer.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer vehicle = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5").value(MD5String).endObject();
			JSONObject res = new JSONObject(vehicle.toString());
			String URL =getString(R.string.request_url)+ "UserServices/GetCardName";
			MyJsonObjectRequest jsonRequest = new MyJsonObjectRequest(Request.Method.POST, URL, res, new Response.Listener<JSONObject>() {
				
				@Override
				public void onResponse(JSONObject response) {
					try{
					boolean isSuccess = false;
					if(response != null && !"".equals(response)){
						isSuccess = response.getBoolean("IsSuccess");
					}
					if(isSuccess){
						JSONArray array = response.getJSONArray("ReturnData");
						int arrayLength = array.length();
						if(arrayLength > 0){
							// Appends to list without clearing it; this method is called once,
							// from initControll.
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("ID", obj.getString("TypeID"));
								map.put("CardName", obj.getString("Name"));
								list.add(map);
							}
							// Preselects the first type. For example, if the first entry has
							// TypeID "1", Validate will apply the ID-card check until the user
							// picks another type.
							CardTypeID = Integer.parseInt(list.get(0).get("ID"));
							CardName = list.get(0).get("CardName");
							txt_cardType.setText(CardName);
						}
					}
					}catch (Exception e) {
						// A malformed entry ends the loop, and the entries added before it stay in
						// list.
						ErrorLog.W("Activity", e);
					}
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure list stays empty, so opening the card-type popup shows the
					// network message.
					MessShow(VolleyErrorHelper.getMessage(error, SetAddPatientActivity.this));
				}
			});
			jsonRequest.setTag(SetAddPatientActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(jsonRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
