/*
 * Edits a family member's profile (real name, sex, city, certificate type and number, birth date)
 * and posts it to the server. The form values live in fields. bind copies the widgets into them,
 * mSharedPreference loads them from the "userRegister" preferences into the widgets, and onPause
 * writes them back, so edits survive a trip to another screen. Certificate types come from a
 * server list shown in a popup. Saving checks the network, validates, posts an encrypted JSON
 * payload and on success opens SetIndividualDataActivity. Every request is tagged with the class
 * name so onStop can cancel it.
 */
package com.hk515.activity.set;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.user.UserAreaActivity;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.Validator;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ModifyCenterActivity extends BaseActivity {
	private RadioButton rdo_male;
	private RadioButton rdo_female;
	private View rl_city;
	private View rl_cardType;
	private PopupWindow popupWindow;
	private Button btn_back;
	private Button btn_next;
	private ListView lv;
	/**
	 * Rows of the certificate-type popup; each map holds "ID" (the server TypeID) and "CardName".
	 * getTypeList refills it, and it backs the SimpleAdapter.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private EditText et_userNmae;
	private EditText et_cardNum;
	private TextView txt_city;
	private TextView txt_cardType;
	private TextView txt_birthDate;
	private String RealUserName;
	private String City;
	private String CardName;
	private String CardTypeNum;
	private PropertiesManage manage;
	private String loginName ="";
	private String loginPwd="";
	private int Sex;
	private SimpleAdapter adapter;
	private View view;
	/**
	 * Type picked in the popup during this visit; 0 means nothing picked yet, so saveUser falls
	 * back to the stored CardTypeID.
	 */
	private int cardTypeId;
	private long FamilyId;
	private String SID;
	private String CID;
	/**
	 * Type loaded from preferences; the popup compares it with cardTypeId to decide whether the
	 * stored number is put back.
	 */
	private int CardTypeID;
	private String BirthDate;
	private String Phone;
	private View rl_birthday;
	private SharedPreferences mPerferences; // 用于储存信息
	private View ll_popup;
	private View ll_progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_center);
		// initControll must run first: it finds the views and opens mPerferences, and
		// mSharedPreference uses both.
		initControll();
		mSharedPreference();
		bind();
		initClick();
	}
   
    protected void onPause(){
    	super.onPause();
    	// bind runs first so the saved values match the current widget text. FamilyId, SID, CID,
    	// CardTypeID and Phone are not set by bind, so they are written back as last loaded.
    	bind();
    	SharedPreferences.Editor mEditor = mPerferences.edit();
		mEditor.putString("RealUserName", RealUserName).putLong("FamilyId", FamilyId).putString("City", City)
		.putString("CardTypeNum", CardTypeNum).putString("CardName", CardName)
		.putString("SID", SID).putString("CID", CID)
		.putInt("CardTypeID", CardTypeID).putString("BirthDate", BirthDate)
		.putString("Phone", Phone).putInt("Sex", Sex)
		.commit();
    }

    protected void onRestart() {
        super.onRestart();
        // On return to this screen, the login values and the preferences are re-read, so the form
        // shows what was stored while it was hidden.
        manage = new PropertiesManage();
        if (manage.IsLogin()) {
             loginName = info.getLoginName();
             loginPwd =info.getPasswordDecrypt();
        }
        mSharedPreference();
    }
    
	/*
	 * 数据缓存
	 */
    private void mSharedPreference(){
    	RealUserName = mPerferences.getString("RealUserName", "");
		City = mPerferences.getString("City", "");
		CardTypeNum = mPerferences.getString("CardTypeNum", "");
		CardName = mPerferences.getString("CardName", "");
		// Default 3 and any other value except 1 check the male button below.
		Sex = mPerferences.getInt("Sex", 3);
		SID = mPerferences.getString("SID", "");
		CID =mPerferences.getString("CID", "");
		CardTypeID =mPerferences.getInt("CardTypeID", 0);
		BirthDate =mPerferences.getString("BirthDate", "");
		FamilyId =mPerferences.getLong("FamilyId", 0);
		Phone =mPerferences.getString("Phone", "");
		mPerferences.getInt("index", 0);
		et_userNmae.setText(RealUserName);
		// City text is shown only when both SID and CID are non-empty; otherwise txt_city keeps
		// its current text.
		if (SID != null && !"".equals(SID) && CID != null && !"".equals(CID)) {
			txt_city.setText(City);
		}
		et_cardNum.setText(CardTypeNum);
		txt_cardType.setText(CardName);
		txt_birthDate.setText(BirthDate);
		// Sex uses 1 for female and 0 for male, matching the mapping in bind.
		if (Sex != 1) {
			rdo_male.setChecked(true);
			rdo_female.setChecked(false);
		} else {
			rdo_male.setChecked(false);
			rdo_female.setChecked(true);
		}
    }
    
	private void initControll(){
		setText(R.id.topMenuTitle, "修改资料");
		setGone(R.id.btnTopMore);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_next = (Button) findViewById(R.id.btn_next);
		rdo_male = (RadioButton) findViewById(R.id.rdo_male);
		rdo_female = (RadioButton) findViewById(R.id.rdo_female);
		rl_city =  findViewById(R.id.rl_city);
		rl_cardType = findViewById(R.id.rl_cardType);
		et_userNmae = (EditText) findViewById(R.id.et_userNmae);
		et_cardNum = (EditText) findViewById(R.id.et_cardNum);
		txt_city = (TextView) findViewById(R.id.txt_city);
		txt_cardType = (TextView) findViewById(R.id.txt_cardType);
		txt_birthDate =(TextView) findViewById(R.id.ed_birthDate);
		rl_birthday =findViewById(R.id.rl_birthday);
		manage = new PropertiesManage();
        if (manage.IsLogin()) {
             loginName = info.getLoginName();
             loginPwd =info.getPasswordDecrypt();
        }
        // Private preferences file shared by onPause and mSharedPreference under fixed key names.
        mPerferences = this.getSharedPreferences("userRegister", MODE_PRIVATE);	
	}

	private void initClick(){
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyCenterActivity.this.finish();
			}
		});
		
		rl_cardType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard so it does not cover the popup that showWindow opens.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ModifyCenterActivity.this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				showWindow(v);
			}
		});
		
		rl_birthday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getDateTime(txt_birthDate);
			}
		});
		
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network check comes before validation. The loading dialog is shown only when
				// a request will be sent, and both saveUser callbacks dismiss it.
				if (IsNoConnection()) {
					MessShow("无法连接网络,请检查您的手机网络设置!");
				} else {
					if (Validate()) {
						showLoading("提示", "正在提交请稍候！");
						saveUser();// 保存用户信息	
					}
				}
			}
		});

		// Together with the female listener, this keeps the pair exclusive: checking one button
		// unchecks the other, and unchecking one checks the other.
		rdo_male.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					rdo_female.setChecked(false);
					rdo_male.setChecked(true);
				} else {
					rdo_female.setChecked(true);
					rdo_male.setChecked(false);
				}

			}
		});

		rdo_female.setOnCheckedChangeListener(new OnCheckedChangeListener() {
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

		rl_city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ModifyCenterActivity.this,UserAreaActivity.class);
 				startActivity(intent);
			}
		});
	}

	/*
	 * 验证
	 */
	private boolean Validate() {
		// Each failing check overwrites msgString, so only the last failing message in this order
		// is shown. For example, an empty name together with an empty city shows only the city
		// message.
		boolean isvalidate = true;
		String msgString = null;
		// Validates the current widget text, not values from the last preference load.
		bind();
		if (TextUtils.isEmpty(RealUserName))
			msgString = "真实姓名没有填写！";
		if (!Validator.isCharname(RealUserName))
			msgString = "真实姓名不能包含特殊字符！";
		if (!TextUtils.isEmpty(RealUserName) && RealUserName.trim().length() > 10)
			msgString = "真实姓名不能超过10个字";
		if (TextUtils.isEmpty(CardName))
			msgString = "证件类型没有进行选择！";
		if (TextUtils.isEmpty(CardTypeNum))
			msgString = "证件号码没有填写！";
		if (!Validator.GetCodeNumber(CardTypeNum))
			msgString = "证件号码格式不正确！";
		// The ID-card format check runs only when the type picked in the popup has ID 1. With a
		// stored type and no new pick, cardTypeId is 0 and the check is skipped.
		if (!TextUtils.isEmpty(CardTypeNum) && cardTypeId != 0&&cardTypeId == 1) {
			if (!Validator.IDCardValidate(CardTypeNum))
				msgString = "身份证号码格式不正确！";
		}

		if (TextUtils.isEmpty(City))
			msgString = "所在城市没有进行选择！";
		if(!Validator.isDateTime(BirthDate))
			msgString = "选择的时间不能大于当前时间";

		if (msgString != null) {
			MessShow(msgString);
		}
		if (msgString != null) {
			isvalidate = false;
		}
		return isvalidate;
	}

	/*
	 * 把editText中的值绑定到对象中
	 */
	private void bind(){
		RealUserName = et_userNmae.getText().toString().trim();
		City = txt_city.getText().toString().trim();
		CardName = txt_cardType.getText().toString().trim();
		CardTypeNum = et_cardNum.getText().toString().trim();
		// Maps the radio state to the Sex code: male 0, female 1.
		Sex = rdo_male.isChecked() ? 0 : 1;
		BirthDate = txt_birthDate.getText().toString().trim();
	}

	/*
	 * 加载证件列表弹框
	 */
	private void showWindow(View parent) {

		// The popup and its list are built once, and the first build sends the type-list request.
		// If adapter is still null on a later open, the earlier load failed or returned nothing,
		// so the list is requested again.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.popup_papers, null);
			popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lv = (ListView) view.findViewById(R.id.lv);
			ll_popup = view.findViewById(R.id.ll_popup);
			ll_progress = view.findViewById(R.id.ll_progress);
			// 加载数据
			getTypeList();
			// 添加事件
			lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View itemView,int position, long id) {
					// A missing or empty "ID" leaves cardTypeId at its previous pick. If the pick
					// equals the stored CardTypeID, the stored number is restored; otherwise the
					// number field is cleared. For example, with stored type 1, picking 2 clears
					// the field and picking 1 again restores it.
					Map<String, String> map = (Map<String, String>) lv.getItemAtPosition(position);
					String cardTypeID = map.get("ID");
					if(cardTypeID != null && !"".equals(cardTypeID))
						cardTypeId = Integer.parseInt(cardTypeID);
					CardName = map.get("CardName");
					txt_cardType.setText(CardName);
					if(cardTypeId == CardTypeID){
						et_cardNum.setText(CardTypeNum);
					}else{
						et_cardNum.setText("");
					}
					popupWindow.dismiss();
				}
			});
		} else if (adapter == null) {
			// 数据未加载成功时重新加载
			getTypeList();
		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that, with outside-touchable enabled, a touch outside
		// the popup dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL, 0, 0);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
			}
		});
	}

	/*
	 * 保存用户信息
	 */
	private void saveUser() {
		try {
			// loginName and loginPwd stay empty unless PropertiesManage reported a login.
			// CardTypeID is the popup pick, or the stored type when nothing was picked.
			JSONStringer jsonStrObject = new JSONStringer().object()
					.key("FamilyId").value(FamilyId)
					.key("LoginName").value(loginName)
					.key("PassWord").value(loginPwd)
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("RealName").value(RealUserName)
					.key("Sex").value(Sex)
					.key("SID").value(SID) 
					.key("CID").value(CID) 
					.key("CardTypeID").value(cardTypeId == 0 ? CardTypeID : cardTypeId) 
					.key("CardTypeNum").value(CardTypeNum)
					.key("BirthDate").value(BirthDate)
					.key("Phone").value(Phone)
					.endObject();

			// The encrypted form (the "CBCString" entry of the map) and the getMD5 result are both
			// computed from the same JSON text and sent as ParaHashCBC and ParaHashMd5.
			Map<String, String> mCBCString = Encryption.getEncryption(jsonStrObject.toString());
			String MD5String = Encryption.getMD5(jsonStrObject.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer parm = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String).endObject();

			JSONObject sendObject = new JSONObject(parm.toString());
			String URL = getString(R.string.request_url) + "SetupManagementServices/UpdateFamilyUserInfo";
			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Method.POST, URL, sendObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								pdDialog.dismiss();
								// Default message, used when the server returns no ReturnMessage
								// or an empty one.
								String ReturnMessage = "您的网络不太给力，请稍候再试！";
								if (response.equals("") || response == null)
									return;
								boolean IsSuccess = response.getBoolean("IsSuccess");
								String sm = response.getString("ReturnMessage");
								if(sm != null && !"".equals(sm)){
									ReturnMessage = sm;
								}
								// On success, loginRegister runs before SetIndividualDataActivity
								// starts; this activity is not finished.
								if (IsSuccess) {
									//->保存信息
									loginRegister();
									Intent intent = new Intent(ModifyCenterActivity.this,SetIndividualDataActivity.class);
									startActivity(intent);
								} else {
									MessShow(ReturnMessage);
								}

							} catch (Exception e) {
								// Any parsing failure, such as a missing IsSuccess or
								// ReturnMessage key, is logged and reported with the generic
								// network message.
								ErrorLog.W("Activity", e);
								MessShow("您的网络不太给力，请稍候再试！");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							pdDialog.dismiss();
							MessShow(VolleyErrorHelper.getMessage(error, ModifyCenterActivity.this));
						}
					});
			// The tag lets onStop cancel this request if it is still pending.
			request.setTag(ModifyCenterActivity.class.getSimpleName());
			VolleyTool.getInstance(ModifyCenterActivity.this).getmRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取证件
	 */
	private void getTypeList() {
		try {
			// The request body carries only PlatformType and is wrapped in the same
			// encrypted-plus-hash envelope as saveUser.
			JSONStringer jsonStrObject = new JSONStringer().object()
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(jsonStrObject.toString());
			String MD5String = Encryption.getMD5(jsonStrObject.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer parm = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String)
					.endObject();

			JSONObject sendObject = new JSONObject(parm.toString());
			String URL = getString(R.string.request_url) + "UserServices/GetCardName";
			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Method.POST, URL, sendObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// A null response counts as failure. On failure, or when
								// ReturnData is empty, the list and adapter are left untouched and
								// the progress view stays visible, so the next showWindow call
								// retries.
								boolean isSuccess = response!=null&&!"".equals(response) ? response.getBoolean("IsSuccess"): false;
								     if (isSuccess) {
										JSONArray array =response.getJSONArray("ReturnData");
										int arrayLength =array.length();
										if (arrayLength > 0) {
											// The old rows are cleared only once new data has
											// arrived, so a failed reload keeps the previous list.
											list.clear();
											for (int i = 0; i < array.length(); i++) {
												JSONObject obj = array.getJSONObject(i);
												Map<String, String> map = new HashMap<String, String>();
												map.put("ID",obj.getString("TypeID"));
												map.put("CardName",obj.getString("Name"));
												list.add(map);
											}
											// Once rows are loaded, the progress view is hidden
											// and the list container is shown with a new adapter;
											// a non-null adapter stops showWindow from reloading.
											ll_progress.setVisibility(View.GONE);
											if(list != null && !"".equals(list) && list.size() != 0) {
												ll_popup.setVisibility(View.VISIBLE);
												adapter = new SimpleAdapter(ModifyCenterActivity.this, list,R.layout.popup_papers_list, 
														new String[]{"CardName"},new int[] { R.id.txt_name }); 
												lv.setAdapter(adapter);
											}else{
												MessShow("网络不给力请稍候再试！");
											}
										}
									}
								} catch (Exception e) {
									// Parse errors are only logged; the popup keeps showing its
									// progress view until a later open retries.
									ErrorLog.W("Activity", e);
								}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network failure here only shows a message; adapter stays null, so
							// the popup retries on its next open.
							MessShow(VolleyErrorHelper.getMessage(error, ModifyCenterActivity.this));
						}
					});
			request.setTag(ModifyCenterActivity.class.getSimpleName());
			VolleyTool.getInstance(ModifyCenterActivity.this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cancels every request tagged with this class name when the activity stops, so callbacks
		// do not reach a hidden screen.
		if(VolleyTool.getInstance(ModifyCenterActivity.this).getmRequestQueue()!=null){
			VolleyTool.getInstance(ModifyCenterActivity.this).getmRequestQueue().cancelAll(ModifyCenterActivity.class.getSimpleName());
		}
	}
}
