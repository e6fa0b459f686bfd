/*
 * Lets the user view, edit and delete one family-patient record that another screen left in the
 * "userRelation" preferences. onCreate fills the form from those preferences. bind() copies the
 * form back into the snapshot fields, which Validate, onPause and savePatient read. The card-type
 * list is loaded once at startup and feeds the popup picker. Saving and deleting post encrypted
 * JSON to the server and return to PatientManagerAct on success. The saved preferences are cleared
 * only after a successful save, and prefsCleared then stops onPause from writing them back.
 */
package com.hk515.activity.set;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 就诊人信息查看、修改及删除页
 */

public class SeePatientActivity extends BaseActivity {
	private Button btn_back,btn_next,btn_delet;
	private RadioButton rdo_male,rdo_female;
	private View rl_cardType;
	private View lay_birthday;
	private PopupWindow popupWindow;
	private EditText et_userNmae,et_cardNum;
	private TextView txt_cardType,txt_birthDate;
	/**
	 * Card types loaded by getTypeList, one map per type with keys "ID" and "CardName". The
	 * popup's SimpleAdapter reads this same list object, so entries added later reach the adapter
	 * only when it is built.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private View ll_popup;
	private View ll_progress;
	private View view;
	private ListView lv;
	/**
	 * Card type picked in the popup, or 0 while nothing has been picked. Validate and savePatient
	 * fall back to the stored CardTypeID when this is 0.
	 */
	private int cardTypeId;
	private SimpleAdapter adapter;
	private String loginName = "";
	private String loginPwd = "";
	private String userId = "";
	private PropertiesManage manage;
	private SharedPreferences mPerferences;
	private SharedPreferences.Editor editor;
	/**
	 * Snapshot of the form, first filled from preferences by mSharedPreference and refreshed from
	 * the widgets by bind().
	 */
	private String RealUserName,CardTypeNum,CardName,BirthDate;
	/**
	 * Sex is 0 for male and 1 for female as bind() sets it. CardTypeID is the type read from
	 * preferences, and bind() never changes it.
	 */
	private int Sex,CardTypeID;
	/**
	 * Record id read from the "UserID" preference key and sent to the server as FamilyID.
	 */
	private long familyId;
	/**
	 * Set only after a successful save has cleared the preferences, so that onPause skips
	 * rewriting them.
	 */
	private boolean prefsCleared;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initControll assigns mPerferences and the views, which mSharedPreference
		// needs. bind() then turns the loaded form into the snapshot fields before any listener
		// runs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_add_patient);
		initControll();
		mSharedPreference();
		bind();
		initClick();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (prefsCleared) {
			return;
		}
		// Writes the current form back so the screen shows the same data after a restart.
		// CardTypeID written here is still the stored value, because a popup pick lives only in
		// cardTypeId.
		bind();
		SharedPreferences.Editor mEditor = mPerferences.edit();
		mEditor.putString("RealUserName", RealUserName)
		.putString("CardTypeNum", CardTypeNum)
		.putString("CardName", CardName)
		.putInt("CardTypeID", CardTypeID)
		.putLong("UserID", familyId)
		.putString("BirthDate", BirthDate)
		.putInt("Sex", Sex)
		.commit();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads from preferences, which onPause has just written, so the widgets match the saved
		// state.
		mSharedPreference();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (VolleyTool.getInstance(SeePatientActivity.this).getmRequestQueue()!=null) {
			// Cancels pending save and delete requests, which carry this class's simple name as
			// their tag.
			VolleyTool.getInstance(SeePatientActivity.this).getmRequestQueue().cancelAll(SeePatientActivity.class.getSimpleName());
		}
	}
	
	/**
	 * 从本地存储读取就诊人信息并显示
	 */
	private void mSharedPreference(){
		try {
			RealUserName = mPerferences.getString("RealUserName", "");
			CardTypeNum = mPerferences.getString("CardTypeNum", "");
			CardName = mPerferences.getString("CardName", "");
			// A missing Sex defaults to 3. Any value other than 1 checks the male button, so 3
			// shows as male and bind() later turns it into 0.
			Sex = mPerferences.getInt("Sex", 3);
			CardTypeID = mPerferences.getInt("CardTypeID", 0);
			familyId = mPerferences.getLong("UserID", 0);
			BirthDate = mPerferences.getString("BirthDate", "");
			
			et_userNmae.setText(RealUserName);
			// The title bar shows the stored name, and it is not updated while the user edits the
			// name field.
			setText(R.id.topMenuTitle, RealUserName);
			et_cardNum.setText(CardTypeNum);
			txt_cardType.setText(CardName);
			txt_birthDate.setText(BirthDate);
			if (Sex !=1 ) {
				rdo_male.setChecked(true);
				rdo_female.setChecked(false);
			}else {
				rdo_male.setChecked(false);
				rdo_female.setChecked(true);
			}
		} catch (Exception e) {
			// Any failure leaves the widgets partly filled and is only printed.
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化绑定控件
	 */
	private void initControll() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_delet = (Button) findViewById(R.id.btn_delet);
		rdo_male = (RadioButton) findViewById(R.id.rdo_male);
		rdo_female = (RadioButton) findViewById(R.id.rdo_female);
		rl_cardType = findViewById(R.id.rl_cardType);
		et_userNmae = (EditText) findViewById(R.id.et_userNmae);
		et_cardNum = (EditText) findViewById(R.id.et_cardNum);
		txt_cardType = (TextView) findViewById(R.id.txt_cardType);
		txt_birthDate = (TextView) findViewById(R.id.txt_birthDate);
		lay_birthday = findViewById(R.id.rl_birthday);

		manage = new PropertiesManage();
		if (manage.IsLogin()) {
			loginName = info.getLoginName();
			// Without a login, these stay empty strings and are sent as such in the save and
			// delete requests.
			loginPwd = info.getPasswordDecrypt();
			userId = info.getUserID();
		}
		mPerferences = getSharedPreferences("userRelation", MODE_PRIVATE);
		
		setGone(R.id.btnTopMore);
		
		// Starts the card-type request at once, so the list is usually filled before the user
		// opens the picker.
		getTypeList();
	}
	
	/**
	 * 控件点击事件
	 */
	private void initClick() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_delet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletion runs only after the user confirms. showLoading opens the dialog that
				// deleteMsg's callbacks dismiss.
				new AlertDialog.Builder(SeePatientActivity.this).setTitle("提示")
						.setMessage("确定删除？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										showLoading("提示",
												"正在删除请稍候！");
										deleteMsg();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		});
		btn_delet.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Text is white only while the finger is down and green otherwise. Returning false
				// lets the button still handle the click.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_delet.setTextColor(getResources().getColor(
							R.color.white));
				} else {
					btn_delet.setTextColor(getResources().getColor(
							R.color.btn_green));
				}
				return false;
			}
		});
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Validate calls bind() itself, so savePatient sends the values that were just
				// checked.
				if (Validate()) {
					// 提交数据
					showLoading("提示", "正在提交请稍候！");
					savePatient();
				}
			}
		});
		btn_next.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
		rdo_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps the two buttons mutually exclusive. CompoundButton calls listeners only on
				// a real change, so the cross-calls stop. For example, when male becomes checked,
				// female is set to false, and the female listener then re-sets male true and
				// female false, which changes nothing.
				if (isChecked == true) {
					rdo_male.setChecked(true);
					rdo_female.setChecked(false);
				}else {
					rdo_male.setChecked(false);
					rdo_female.setChecked(true);
				}
			}
		});
		rdo_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					rdo_male.setChecked(false);
					rdo_female.setChecked(true);
				}else {
					// Unchecking female checks male, so one of the two is checked whenever either
					// listener has run.
					rdo_male.setChecked(true);
					rdo_female.setChecked(false);
				}
			}
		});
		lay_birthday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 点击弹出出生日期日历控件
				getDateTime(txt_birthDate);
			}
		});
		rl_cardType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showWindow(v);
			}
		});
	}
	
	/**
	 * 验证数据
	 * 
	 * @return
	 */
	private boolean Validate() {
		// Each check below overwrites msgString, so only the last failing rule is shown. For
		// example, an empty name together with an invalid birth date shows only the date message.
		boolean valid = true;
		String msgString = null;
		bind();
		if (TextUtils.isEmpty(RealUserName)) {
			msgString = "真实姓名没有填写！";
		}
		if (!Validator.isCharname(RealUserName)) {
			msgString = "真实姓名不能包含特殊字符！";
		}
		if (TextUtils.isEmpty(CardName)) {
			msgString = "证件类型没有进行选择！";
		}
		if (TextUtils.isEmpty(CardTypeNum)) {
			msgString = "证件号码没有填写！";
		}
		if (!Validator.GetCodeNumber(CardTypeNum)) {
			msgString = "证件号码格式不正确！";
		}
		if (!TextUtils.isEmpty(CardTypeNum)) {
			//身份证型 ，需要验证身份证号码
			int typeId = cardTypeId == 0 ? CardTypeID : cardTypeId;
			if (typeId != 0) {
				 if (typeId == 1) {
					if (!Validator.IDCardValidate(CardTypeNum)) {
						msgString = "身份证号码格式不正确！";
					}
				}
			}
		}
		if (!Validator.isDateTime(BirthDate)) {
			msgString = "选择的时间不能大于当前时间";
		}
		
		if (msgString != null) {
			MessShow(msgString);
		}
		// Returns false whenever any rule set a message.
		return msgString == null ? valid : false;
	}
	
	/**
	 * 绑定数据 数据绑定方法
	 */
	private void bind() {
		RealUserName = et_userNmae.getText().toString().trim();
		CardName = txt_cardType.getText().toString().trim();
		CardTypeNum = et_cardNum.getText().toString().trim();
		BirthDate = txt_birthDate.getText().toString().trim();
		// Derives Sex from the male button alone: checked gives 0, otherwise 1.
		Sex = rdo_male.isChecked() ? 0 : 1;
	}
	
	/**
	 * 弹出框方法
	 * 
	 * @param parent
	 */
	private void showWindow(View parent) {
		// Builds the popup only once the list has data. If the list was empty, adapter stays null
		// and the next tap rebuilds everything, which lets a late card-type response still be
		// used.
		if (popupWindow == null || adapter == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.popup_papers, null);
			popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			
			lv = (ListView) view.findViewById(R.id.lv);
			
			ll_popup = view.findViewById(R.id.ll_popup);
			ll_progress = view.findViewById(R.id.ll_progress);
			ll_progress.setVisibility(View.GONE);
			
			if (list != null && !"".equals(list)
					&& list.size() != 0) {
				ll_popup.setVisibility(View.VISIBLE);
				adapter = new SimpleAdapter(SeePatientActivity.this, list,
						R.layout.popup_papers_list, new String[] { "CardName" },
						new int[] { R.id.txt_name });
				//绑定证件信息
				lv.setAdapter(adapter);
			} else {
				// The popup is still shown after this message, just without list entries.
				MessShow("网络不给力请稍候再试！");
			}

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Map<String, String> map = (Map<String, String>) lv
							.getItemAtPosition(arg2);
					// An empty or missing ID leaves the previous cardTypeId unchanged.
					// Integer.parseInt throws on a non-numeric ID.
					String cardTypeID = map.get("ID");
					if (cardTypeID != null && !"".equals(cardTypeID)) {
						cardTypeId = Integer.parseInt(cardTypeID);
					}
					CardName = map.get("CardName");
					//设置证件类型
					txt_cardType.setText(CardName);
					//判断选择的证件类型是否为原证件类型,如果是原证件类型就显示原证件类型的号码否则显示空
					if (CardTypeID == cardTypeId) {
						et_cardNum.setText(CardTypeNum);
					}else {
						et_cardNum.setText("");
					}
					popupWindow.dismiss();
				}
			});
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable together with focus and outside-touchable lets a touch outside or
		// the back key dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
	}

	
	/**
	 * 访问接口、提交数据
	 */
	private void savePatient(){
		try {
			// Fields are sent in plain form only inside the encrypted payload. CardTypeID uses the
			// same fallback as Validate.
			JSONStringer params = new JSONStringer().object()//
					.key("UserID").value(userId)//
					.key("LoginName").value(loginName)//
					.key("PassWord").value(loginPwd)//
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)//
					.key("FamilyID").value(familyId)//
					.key("BirthDate").value(BirthDate)//
					.key("RealName").value(RealUserName)//
					.key("Sex").value(Sex)//
					.key("CardTypeID").value(cardTypeId == 0 ? CardTypeID : cardTypeId)//
					.key("CardTypeNum").value(CardTypeNum)//
					.endObject()//
			;

			// The same plaintext is both encrypted, with the result taken from the "CBCString"
			// entry, and hashed with MD5. The server receives only the wrapper holding these two
			// values.
			Map<String, String> mCBCString = Encryption.getEncryption(params
					.toString());
			String MD5String = Encryption.getMD5(params.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer wrapper = new JSONStringer()//
					.object()//
					.key("ParaHashCBC").value(CBCString) //
					.key("ParaHashMd5").value(MD5String)//
					.endObject();

			JSONObject object = new JSONObject(wrapper.toString());

			String URL = getString(R.string.request_url) + "SetupManagementServices/UpdateFamilyOfPatient";

			MyJsonObjectRequest request = new MyJsonObjectRequest(Method.POST,
					URL, object, new Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject res) {
							String ReturnMessage = "您的网络不太给力，请稍候再试！";
							// Closes the loading dialog that the submit click opened, whatever the
							// outcome.
							pdDialog.dismiss();
							try {
								if (res != null && !"".equals(res)) {
									// getBoolean and getString throw when a key is missing. The
									// catch below then prints the error and shows no message.
									boolean IsSuccess = res
											.getBoolean("IsSuccess");

									String sm = res
											.getString("ReturnMessage");
									if (sm != null && !"".equals(sm)) {
										ReturnMessage = sm;
									}
									if (IsSuccess) {
										MessShow(ReturnMessage);
										editor = mPerferences.edit();
										// The record is gone from local storage. prefsCleared
										// keeps the onPause that follows finish() from writing it
										// back.
										editor.clear().commit();
										prefsCleared = true;
										Intent intent = new Intent(SeePatientActivity.this,PatientManagerAct.class);
										startActivity(intent);
										finish();
									} else
										MessShow(ReturnMessage);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							pdDialog.dismiss();
							// Network and server errors are turned into a user message by
							// VolleyErrorHelper.
							MessShow(VolleyErrorHelper.getMessage(error,
											SeePatientActivity.this));
						}
					});
			request.setTag(SeePatientActivity.class.getSimpleName());
			VolleyTool.getInstance(SeePatientActivity.this).getmRequestQueue()
					.add(request);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取证件类型列表数据
	 */
	private void getTypeList(){
		try {
			// Only the platform type is sent, wrapped and encrypted like the other requests.
			JSONStringer params = new JSONStringer().object()//
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)//
					.endObject()//
			;
			
			Map<String, String> mCBCString = Encryption.getEncryption(params
					.toString());
			String MD5String = Encryption.getMD5(params.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer wrapper = new JSONStringer()//
					.object()//
					.key("ParaHashCBC").value(CBCString) //
					.key("ParaHashMd5").value(MD5String)//
					.endObject();
			
			JSONObject res = new JSONObject(wrapper.toString());
			
			String URL = getString(R.string.request_url) + "UserServices/GetCardName";
			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Method.POST, URL, res, new Listener<JSONObject>() {
						
						@Override
						public void onResponse(JSONObject response) {
							try {
								boolean isSuccess = false;
								if (response != null && !"".equals(response)) {
									isSuccess = response
											.getBoolean("IsSuccess");
								}
								if (isSuccess) {
									JSONArray array = response
											.getJSONArray("ReturnData");

									int arrayLength = array.length();
									if (arrayLength > 0) {

										// Each array item must have TypeID and Name. A missing key
										// stops the loop, keeps the entries added so far and is
										// only logged.
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = array
													.getJSONObject(i);
											Map<String, String> map = new HashMap<String, String>();
											map.put("ID",obj.getString("TypeID"));
											map.put("CardName",obj.getString("Name"));
											list.add(map);
										}
									}
								}
							} catch (Exception e) {
								ErrorLog.W("Activity", e);
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// This request starts without a loading dialog, but the error path
							// still dismisses pdDialog.
							pdDialog.dismiss();
							MessShow(VolleyErrorHelper
									.getMessage(error,
											SeePatientActivity.this));
						}
					});
			// Tagged with AddPatientActivity's simple name rather than this class's.
			request.setTag(AddPatientActivity.class.getSimpleName());
			VolleyTool.getInstance(SeePatientActivity.this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除数据
	 * 
	 */
	private void deleteMsg() {
		try {
			// Sends only the credentials and the record id. The key is spelled "UserId" here,
			// while savePatient uses "UserID".
			JSONStringer params = new JSONStringer().object()//
					.key("UserId").value(userId)//
					.key("LoginName").value(loginName)//
					.key("PassWord").value(loginPwd)//
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)//
					.key("FamilyID").value(familyId)//
					.endObject()//
			;

			Map<String, String> mCBCString = Encryption.getEncryption(params
					.toString());
			String MD5String = Encryption.getMD5(params.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer wrapper = new JSONStringer()//
					.object()//
					.key("ParaHashCBC").value(CBCString) //
					.key("ParaHashMd5").value(MD5String)//
					.endObject();

			JSONObject object = new JSONObject(wrapper.toString());

			String URL = getString(R.string.request_url) + "SetupManagementServices/DeleteFamilyOfPatient";

			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Method.POST, URL, object,new Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							pdDialog.dismiss();
							String ReturnMessage = "您的网络不太给力，请稍候再试！";

							try {
								if (response != null && !"".equals(response)) {
									boolean IsSuccess = response
											.getBoolean("IsSuccess");

									String sm = response
											.getString("ReturnMessage");
									if (sm != null && !"".equals(sm)) {
										ReturnMessage = sm;
									}
									// On success it goes back to the patient list. prefsCleared
									// stays false, so the onPause during finish() writes the form
									// back to "userRelation".
									if (IsSuccess) {
										MessShow(ReturnMessage);
										Intent intent = new Intent(SeePatientActivity.this,PatientManagerAct.class);
										startActivity(intent);
										finish();
									} else
										MessShow(ReturnMessage);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							pdDialog.dismiss();
							MessShow(VolleyErrorHelper.getMessage(error,
											SeePatientActivity.this));
						}
					});
			request.setTag(SeePatientActivity.class.getSimpleName());
			VolleyTool.getInstance(SeePatientActivity.this).getmRequestQueue()
					.add(request);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
