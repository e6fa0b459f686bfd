/*
 * Collects a user's real-name details (name, birthday, document type and number, city, phone, SMS
 * code and sex) and posts them to a remote service. bind() copies widget text into string fields.
 * onPause saves those fields to the "userRegister" preferences, and mSharedPreference() writes
 * them back into the widgets on create (only when MyFlags is 0), on restart and on state restore.
 * Three POST requests fetch the document-type list, request an SMS code and submit the form. Each
 * sends its JSON as an encrypted string plus an MD5 hash and is tagged with the class simple name,
 * so onStop can cancel all of them. The code button is disabled when a code is requested and
 * re-enabled later by a 30-second Timer task that posts to the main thread, or by failure paths; a
 * successful submission clears the draft and offers to continue to SetPatientManagerActivity.
 */
package com.hk515.activity.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.hk515.activity.askdoctor.ChoiceAreaActivity;
import com.hk515.activity.set.SetPatientManagerActivity;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.Validator;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/*
 * 实名制注册
 */

public class UserRegisterRealActivity extends BaseActivity{
	
	private Button btn_next;// 下一步
	private Button btn_validate;// 验证码
	private Button btn_cancel;// 取消
	private Button btn_ok;
	private RadioButton rdo_male, rdo_female;// 性别
	private EditText et_papersNum;// 证件号码
	private EditText et_phone;// 电话
	private EditText et_validate;// 验证码
	private EditText et_userNmae;// 真实姓名
	private TextView txt_city;//市
	private TextView txt_area;//区
	private TextView txt_papersType;// 证件类型
	private TextView txt_birthdayDate;//生日
	private View rl_city;// 城市弹出层
	private View rl_papersType;// 证件信息
	private View rl_birthDate;//生日
	private View ll_male, ll_female;// 性别
	private View ll_popup;//下拉列表弹出
	private ImageView img_shanjiao;//上三角图片
	private View view;// 证件类型下拉
	private PopupWindow popupWindow;// 证件类型下拉菜单
	private ListView lv;//证件类型下拉
	private SimpleAdapter adapter;//适配器
	private SharedPreferences.Editor editor;//清除登录实名制的缓存
	/**
	 * Set to true only after a successful submission has cleared the preferences, so that onPause
	 * stops writing the draft back into the file.
	 */
	private boolean cacheCleared;
	private View ll_progress;

	private SharedPreferences mPerferences;// 轻型数据存储类
	/**
	 * Read from the "MyFlags" intent extra with a default of 0. A value of 1 relabels the cancel
	 * button, and 0 is the only value that reloads the saved draft in onCreate.
	 */
	private int MyFlags;// 用于区分从哪个Activity跳来数值
	
	private String ReturnMessage ;// 请求返回内容
	private String RealUserName, City, Area, PapersNum, Phone, StrValidate ;//用来保存数据
	private String SID, CID,curDate;
	/**
	 * bind writes 0 when the male button is checked and 1 otherwise; mSharedPreference defaults it
	 * to 3 when no value is stored.
	 */
	private int Sex;// 1表示女 0表示男
	/**
	 * Set by bind from the label or by a popup pick; the label starts with the ID-card text, so
	 * this is non-empty even before a pick.
	 */
	private String PapersType = ""; // 证件类型
	/**
	 * Stays empty until a type is picked from the popup, unless it is restored from preferences;
	 * the submission falls back to "1" when it is empty.
	 */
	private String PapersTypeID; // 证件类型ID
	/**
	 * Holds the code that the server returned in ReturnData; Validate compares the typed code
	 * against it locally.
	 */
	private String GetValidate;//获取验证码
	/**
	 * The phone number the last code was requested for; Validate requires it to equal the phone
	 * currently entered.
	 */
	private String rePhone;//验证码和手机号
	private String birthdayDate;//生日日期
	/**
	 * The logged-in user's phone, left empty when not logged in; getValidate uses it to pick the
	 * code endpoint.
	 */
	private String loginphone = "";
	
	private String username = "";
	private String password = "";
	private String UserID;
	
	/**
	 * Re-created in onCreate, onRestart and onRestoreInstanceState because onStop cancels it, and
	 * a cancelled java.util.Timer throws IllegalStateException on schedule.
	 */
	private Timer timer;//倒计时
	private MyTimerTask timerTask;//倒计时30秒
	/**
	 * Created on the main thread in onCreate, so runnables posted to it run on the UI thread.
	 */
	private Handler handler1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initControll must run before bind and mSharedPreference, because it finds the views they
		// read and opens mPerferences.
		setContentView(R.layout.userregister_real);
		initControll();// 控件初始化
		bind();
		timer = new Timer();
		handler1 = new Handler();
		// With MyFlags 1 the form starts from defaults plus the login phone instead of the saved
		// draft.
		if (MyFlags == 0) {
			mSharedPreference();
		}
		
		initClick();// 点击事件
	}

	/**
	 * Consumes the back key, so the screen is left only through the cancel button or a dialog
	 * button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {// 覆写系统退出键
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/** 数据保存 **/
	protected void onPause() {
		super.onPause();
		if (cacheCleared) {
			return;
		}
		// Refreshes the fields from the widgets first. SID, CID, PapersTypeID, GetValidate and
		// rePhone are not bound from widgets, so they are stored as the fields currently hold
		// them.
		bind();
		SharedPreferences.Editor mEditor = mPerferences.edit();
		mEditor.putString("RealUserName", RealUserName)
				.putString("City", City)
				.putString("Area", Area)
				.putString("PapersNum", PapersNum)
				.putString("PapersType", PapersType)
				.putString("Phone", Phone)
				.putString("StrValidate", StrValidate)
				.putString("SID", SID)
				.putString("CID", CID)
				.putString("PapersTypeID", PapersTypeID)
				.putString("birthdayDate", birthdayDate)
				.putString("GetValidate", GetValidate)
				.putString("rePhone", rePhone)
				.putInt("Sex", Sex)
				.commit();
	}

	protected void onRestart() {
		super.onRestart();
		timer = new Timer();
		// A disabled code button means a code was requested before onStop cancelled the timer. A
		// new 30-second re-enable is scheduled so the button does not stay locked.
		if (!btn_validate.isClickable()) {
			timerTask = new MyTimerTask();
			timer.schedule(timerTask, 30000);
		}
		// Returning from ChoiceAreaActivity comes through here. City, Area, SID and CID are
		// re-read from the "userRegister" preferences rather than from a result.
		mSharedPreference();
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		timer = new Timer();
		// Runs after the framework restores view state, so values from preferences overwrite any
		// restored widget text.
		mSharedPreference();
		
	}
	
	protected void onStop() {
		super.onStop();
		if(VolleyTool.getInstance(this).getmRequestQueue() != null)
		{
			// Drops any of the three pending requests by tag so their callbacks do not update this
			// screen after it is hidden.
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(UserRegisterRealActivity.class.getSimpleName());
		}
		// Also discards any scheduled button re-enable; onRestart schedules a new one when needed.
		timer.cancel();
	}
	

	/**
	 * 首选项存储
	 */
	private void mSharedPreference() {
		// Every string key defaults to "" and Sex defaults to 3, so the fields are non-null after
		// this call; for example, Validate can call rePhone.equals without a null check.
		RealUserName = mPerferences.getString("RealUserName", "");
		City = mPerferences.getString("City", "");
		Area = mPerferences.getString("Area", "");
		PapersTypeID = mPerferences.getString("PapersTypeID", "");;
		PapersNum = mPerferences.getString("PapersNum", "");
		PapersType = mPerferences.getString("PapersType", "");
		Phone = mPerferences.getString("Phone", "");
		rePhone= mPerferences.getString("rePhone", "");
		StrValidate = mPerferences.getString("StrValidate", "");
		Sex = mPerferences.getInt("Sex", 3);
		SID = mPerferences.getString("SID", "");
		CID = mPerferences.getString("CID", "");
		GetValidate = mPerferences.getString("GetValidate","");
		birthdayDate = mPerferences.getString("birthdayDate", "");
		
		et_userNmae.setText(RealUserName);
		txt_birthdayDate.setText(birthdayDate);
		// City and area are shown only when both SID and CID are non-empty. When Area equals City,
		// the area label is blanked so the same name is not shown twice.
		if (SID != null && !"".equals(SID) && CID != null && ! "".equals(CID)) {
			if (Area.equals(City)) {
				txt_area.setText("");
				txt_city.setText(City);
			} else {
				txt_area.setText(Area);
				txt_city.setText(City);
			}
			
		}

		et_papersNum.setText(PapersNum);
		txt_papersType.setText(PapersType);
		et_phone.setText(Phone);
		et_validate.setText(StrValidate);
		// Any value other than 1, including 0 and the default 3, selects male.
		if (Sex != 1) {
			rdo_male.setChecked(true);
			rdo_female.setChecked(false);
		} else {
			rdo_male.setChecked(false);
			rdo_female.setChecked(true);
		}
		if(isLogin){
			// This is the only place UserID is assigned. A screen opened with MyFlags 1 therefore
			// has no UserID until onRestart or a state restore runs this method.
			UserID = info.getUserID();
		}
	}

	/**
	 * 控件初始化
	 */
	private void initControll() {
		// Sets the title and hides the top bar's back, more and image controls.
		setText(R.id.topMenuTitle, "完善实名制信息");
		setGone(R.id.btnTopMore);
		setGone(R.id.btn_back);
		setGone(R.id.img_top);
		ReturnMessage = getResources().getString(R.string.request_faild);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_validate = (Button) findViewById(R.id.btn_validate);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		rdo_male = (RadioButton) findViewById(R.id.rdo_male);
		rdo_female = (RadioButton) findViewById(R.id.rdo_female);
		ll_male = findViewById(R.id.ll_male);
		ll_female = findViewById(R.id.ll_female);
		rl_city = findViewById(R.id.rl_city);
		rl_papersType = findViewById(R.id.rl_papersType);
		rl_birthDate = findViewById(R.id.rl_birthdayDate);
		et_userNmae = (EditText) findViewById(R.id.et_userNmae);
		et_papersNum = (EditText) findViewById(R.id.et_papersNum);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_validate = (EditText) findViewById(R.id.et_validate);
		txt_city = (TextView) findViewById(R.id.txt_city);
		txt_area = (TextView) findViewById(R.id.txt_area);
		txt_papersType = (TextView) findViewById(R.id.txt_papersType);
		txt_birthdayDate = (TextView) findViewById(R.id.txt_birthdayDate);
		img_shanjiao = (ImageView) findViewById(R.id.img_shanjiao);
		img_shanjiao.setBackgroundResource(R.drawable.arrow_03);
		MyFlags = getIntent().getIntExtra("MyFlags", 0);
		if(MyFlags == 1){
			btn_cancel.setText("以后再说");
		}else{
			btn_cancel.setText("取消");
		}
		txt_papersType.setText("身份证");// 默认证件类型为身份证
		// The draft and the values handed on after submission share this private preferences file.
		mPerferences = getSharedPreferences("userRegister", MODE_PRIVATE);
		
		// When logged in, the login name, decrypted password and phone are kept for the
		// submission, and the phone box is prefilled if a phone exists.
		if (isLogin) {
			loginphone = info.getPhone();
			username = info.getLoginName();
			password = info.getPasswordDecrypt();
			//自动写入手机号
			if(hasValue(loginphone)){
				et_phone.setText(loginphone);
			}	
		}
		
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1, and no zero padding is added. For example,
		// MONTH 2 and DATE 5 give "...-3-5" after the year.
		curDate = calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH)+1) + "-"
				+ calendar.get(Calendar.DATE);
		txt_birthdayDate.setText(curDate);
		
	}

	/**
	 * 点击事件
	 */
	private void initClick(){
		//下一步暂时为注册提交信息
		btn_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validate also calls bind, so the submission uses the current widget values. The
				// loading indicator is dismissed in the submission callbacks.
				if (Validate() ) {
					showLoading(getResources().getString(R.string.tip_commit));
					DorealInformation();//实名提交信息
				}
			}
		});
		
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// Finishing without cacheCleared set lets onPause save the current inputs as a
					// draft.
					finish();
			}
		});
		
		btn_validate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refreshes Phone from the edit box before checking it.
				bind();
				if (TextUtils.isEmpty(Phone)) {
					MessShow("请输入手机号码！");	
					return;
				} else {
					if (!Validator.isPhone(Phone)) {
						MessShow("手机号码格式不正确！");
					} else {
					
						// Disables the button and greys it before the request to block repeated
						// taps. The timer task or the failure branches in getValidate restore it.
						btn_validate.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_gray_btn));
						btn_validate.setTextColor(getResources().getColor(R.color.cancel_gray));
						btn_validate.setClickable(false);
						getValidate(Phone);
					
					}
				}
				
			}
		});

		rl_city.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// CityFlags 3 is passed to the picker and no result is requested; onRestart
				// reloads the choice from preferences.
				Intent intent = new Intent(UserRegisterRealActivity.this,ChoiceAreaActivity.class);
				intent.putExtra("CityFlags", 3);//注册流程
				startActivity(intent);

			}
		});

		rl_papersType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard so it does not cover the document-type popup.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				showWindow(v);
			}
		});
		
		rl_birthDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				getDateTime(txt_birthdayDate);
			}
		});

		// This listener and the three below each uncheck the other option and check their own.
		// Male and female stay exclusive whether the button or its row is tapped.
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

	}

	/**
	 * 数据验证
	 */
	private boolean Validate() {
		
		// Checks run in a fixed order and only the first failure is shown. For example, a phone
		// changed after the code was sent passes every earlier check and then fails the rePhone
		// comparison.
		bind();
		
		String msgString = null;

		if (TextUtils.isEmpty(RealUserName)){
			msgString = "请输入真实姓名！";
		}else if(!Validator.isCharname(RealUserName)){
			msgString = "真实姓名不能包含特殊字符！";
		}else if(Validator.DateTime(birthdayDate)< 0){
			msgString = "您填的日期不能等于，大于当前日期";
		}else if(TextUtils.isEmpty(PapersType)){
			msgString = "证件类型没有进行选择！";
		}else if(TextUtils.isEmpty(PapersNum) ){
			msgString = "请输入证件号码！";
		}else if(TextUtils.isEmpty(City)){
			msgString = "请选择所在城市！";
		}else if (TextUtils.isEmpty(Phone)) {
			msgString = "请输入手机号码！";	
		} else {
			if (!Validator.isPhone(Phone)) {
				msgString = "手机号码格式不正确！";
			} else if(TextUtils.isEmpty(StrValidate)){
				msgString = "请输入验证码！";
			}else if(!StrValidate.equals(GetValidate)){
				msgString = "验证码填写不正确！";
			}else if(!rePhone.equals(Phone)){
				msgString = "验证码与手机号不匹配！";
			}
		}
		if (msgString != null) {
			MessShow(msgString);
		}
		
		return msgString == null;

	}
	
	/**
	 * 数据绑定保存
	 */
	private void bind() {
		// Only widget-backed fields are refreshed; the ID fields and the code/phone pair keep
		// their values.
		RealUserName = et_userNmae.getText().toString().trim();
		City = txt_city.getText().toString().trim();
		Area = txt_area.getText().toString().trim();
		PapersNum = et_papersNum.getText().toString().trim();
		PapersType = txt_papersType.getText().toString().trim();
		Phone = et_phone.getText().toString().trim();
		StrValidate = et_validate.getText().toString().trim();
		birthdayDate = txt_birthdayDate.getText().toString().trim();
		Sex = rdo_male.isChecked() ? 0 : 1;
	}

	/**
	 * 证件类型下拉列表
	 * @param parent
	 */
	private void showWindow(View parent) {
		// The popup and its views are built once. The type list is fetched only on this first
		// open, and later opens reuse the filled list.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.popup_papers, null);
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			
			// lv, ll_popup and ll_progress must be found before DogetPapersTypeList, because its
			// callbacks use them.
			lv = (ListView) view.findViewById(R.id.lv);
			ll_popup = view.findViewById(R.id.ll_popup);
			ll_progress = view.findViewById(R.id.ll_progress);
			DogetPapersTypeList();//下拉列表数据请求
			
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Map<String, String> map = (Map<String, String>) lv
							.getItemAtPosition(arg2);
					// Picking a type whose name differs from the current one clears the document
					// number, since the number belongs to the old type.
					if(hasValue(PapersType)){
						//当选择证件类型与名称不一致时，清空之前的证件号
						if(!PapersType.equals(map.get("CardName"))){
							et_papersNum.setText("");
						}
					}
					
						// The map keys come from DogetPapersTypeList: ID holds TypeID and CardName
						// holds Name.
						PapersTypeID = map.get("ID");//证件类型ID
						PapersType = map.get("CardName");
						txt_papersType.setText(PapersType);
					
					popupWindow.dismiss();
				}
			});
			
		}
		// Focusable, outside-touchable and a non-null background together let a tap outside the
		// popup dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * 弹出框
	 */
	public void showDialog(String content) {
		// alDialog is inherited. It is shown before setContentView, because the window content is
		// replaced only after show().
		alDialog = new AlertDialog.Builder(this).create();// 创建对话框
		alDialog.setCanceledOnTouchOutside(false);// 在窗口旁边点击窗口不消失（模态的一般都是点窗口不能消失）
		alDialog.setCancelable(false);
		alDialog.show();
		Window window = alDialog.getWindow();
		window.setContentView(R.layout.show_dialog);

		TextView txt_content = (TextView) window.findViewById(R.id.txt_content); // 内容	
		txt_content.setText(content);//内容赋值
		
		
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel); // 取消
		// Stored in a field so that the caller can attach the confirm action after this method
		// returns, as DorealInformation does.
		btn_ok = (Button) window.findViewById(R.id.btn_ok); // 确定
		btn_ok.setText("立即添加");
		btn_cancel.setText("以后再说");

		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Choosing "later" closes the screen. The draft was already cleared by the
				// successful submission, so nothing is kept.
				finish();
				alDialog.dismiss();
			}
		});

	}
	
	
	/**
	 * 证件类型下拉请求
	 */
	private void DogetPapersTypeList(){
		try {	
			String Url = getString(R.string.request_url) + "UserServices/GetCardName";
			// Plain payload: {PlatformType}. The request body wraps it as ParaHashCBC, the
			// CBCString from Encryption.getEncryption, and ParaHashMd5, the MD5 of the same plain
			// text; the other two requests use the same pattern.
			JSONStringer v = new JSONStringer().object()
					.key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE)
					.endObject();
			Log.i("v=============", v+"");
		Map<String, String> dataMap = Encryption.getEncryption(v.toString());
		String hashString = Encryption.getMD5(v.toString());
		String dataString =dataMap.get("CBCString");
		JSONStringer j = new JSONStringer().object()
				.key("ParaHashCBC")
				.value(dataString)
				.key("ParaHashMd5")
				.value(hashString)
				.endObject();
		JSONObject jsonObject = new JSONObject(j.toString());
	
	
	MyJsonObjectRequest jsonObjRequest = new MyJsonObjectRequest(Request.Method.POST,Url,
			          jsonObject,
			          new Response.Listener<JSONObject>() 
			          {
			              @Override
			              public void onResponse(JSONObject response) 
			              {
			            	  try {
			            		  Log.i("jsonobject", response.toString());
		            		    // Generic failure text, replaced by the server's ReturnMessage
		            		    // when that is non-empty.
		            		    String mes = getResources().getString(R.string.request_faild);
		            		    // Hides the popup's progress view before any branch, so it
		            		    // disappears on success and on failure.
		            		    ll_progress.setVisibility(View.GONE);
			            		  List<Map<String, String>> typelist = new ArrayList<Map<String, String>>();
			            		  if (!response.equals("") && response != null) {
			            			boolean IsSuccess = response.getBoolean("IsSuccess");// 获取请求状态
			            			String sm =  response.getString("ReturnMessage");
			            			if(sm != null && !"".equals(sm)){
			            				mes = sm;
			            			}
									if(IsSuccess){
										
										JSONArray array = response.getJSONArray("ReturnData");
										int arrayLength = array.length();
										if(arrayLength > 0){
										// Each ReturnData item {TypeID, Name} becomes a map with
										// ID and CardName; the adapter shows only CardName in
										// txt_name.
										for(int i = 0; i < array.length(); i++){
											JSONObject obj = array.getJSONObject(i);
											Map<String, String> map = new HashMap<String, String>();
											map.put("ID", obj.getString("TypeID"));
											map.put("CardName", obj.getString("Name"));
											typelist.add(map);
										}
									}
										if(typelist != null && ! "".equals(typelist) && typelist.size() != 0){
											// The list panel is made visible only when at least
											// one type arrived; an empty list shows the generic
											// failure text instead.
											ll_popup.setVisibility(View.VISIBLE);
											adapter = new SimpleAdapter(UserRegisterRealActivity.this, typelist, R.layout.popup_papers_list, new String[]{"CardName"}, new int[]{R.id.txt_name});
											lv.setAdapter(adapter);
											
										}else {
											MessShow(getResources().getString(R.string.request_faild));
										}
										
									}else {
										MessShow(mes);
									}
								}
							} catch (Exception e) {
								// Any parse error, such as a missing IsSuccess or ReturnData key,
								// ends here with the generic failure text.
								e.printStackTrace();
								MessShow(getResources().getString(R.string.request_faild));
							}
			              }
			          },
			          new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							ll_progress.setVisibility(View.GONE);
							MessShow(VolleyErrorHelper.getMessage(error, UserRegisterRealActivity.this));
						}
					});
		// The tag lets onStop cancel this request.
		jsonObjRequest.setTag(UserRegisterRealActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjRequest);
			
		} catch (JSONException e) {
			// Only logged; no request is queued in this case.
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * 获取手机验证码
	 */
	private void getValidate(String phone){
		// Recorded before the request is sent, so Validate can later tie the code to this phone.
		rePhone = phone;
		try {
		// Plain payload: code type 1, the phone, IntPlatformType 1 and PlatformType, wrapped in
		// the same CBC/MD5 envelope.
		JSONStringer v = new JSONStringer().object().key("IntSecurityCodeType").value(1).key("Phone").value(phone).key("IntPlatformType").value(1).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
		Log.i("v=============", v+"");

		Map<String, String> dataMap = Encryption.getEncryption(v.toString());
		String hashString = Encryption.getMD5(v.toString());
		String dataString =dataMap.get("CBCString");
		JSONStringer j = new JSONStringer().object()
		.key("ParaHashCBC").value(dataString).key("ParaHashMd5").value(hashString).endObject();
		JSONObject jsonObject = new JSONObject(j.toString());
		String Url = getString(R.string.request_url) + "UserServices/GetSecurityCode";
		// Only a phone equal to the non-empty login phone uses GetSecurityCode. Any other phone,
		// and every phone when not logged in, goes to GetSecurityCodeValidationPhone.
		if(Phone != null && !"".equals(Phone) && loginphone != null && ! "".equals(loginphone) && Phone.equals(loginphone)) {
			Url =getString(R.string.request_url) + "UserServices/GetSecurityCode";
		}else {
			//当填写的手机号码与登录手机号不相同时，需要验证手机是否被注册
			Url =getString(R.string.request_url) + "UserServices/GetSecurityCodeValidationPhone";
		}
		MyJsonObjectRequest jsonObjRequest = new MyJsonObjectRequest(Request.Method.POST,Url,
				          jsonObject,
				          new Response.Listener<JSONObject>() 
				          {
				              @Override
				              public void onResponse(JSONObject response) 
				              {
				            	  try {
				            		  Log.i("jsonobject", response.toString());
									String mes = "";
									if (!response.equals("") && response != null) {
										boolean IsSuccess = response
												.getBoolean("IsSuccess");// 获取请求状态
										String sm = response.getString("ReturnMessage");
										if(hasValue(sm)){
											mes = sm;
										}
										if(IsSuccess){
											String ReturnData = response.getString("ReturnData");
											if (ReturnData != null && !ReturnData.equals("")) {
												// The server returns the code itself, and it is kept
												// for the local check in Validate.
												GetValidate = ReturnData;
												if (hasValue(mes)) {
													showDialogCaptcha(mes);
												} else {
													MessShow("验证码已获取，请查看手机！");
												}
												// Cancels any earlier task so that only one
												// 30-second re-enable is pending, then schedules the
												// new one.
												if(timer != null){
													if(timerTask != null){
														timerTask.cancel();
													}
													timerTask = new MyTimerTask();
													timer.schedule(timerTask, 30000);
												}
											}else {
												// Success with an empty ReturnData is handled as a
												// failure: the button is re-enabled at once with its
												// blue look.
												btn_validate.setClickable(true);
												btn_validate.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_bluekuang_btn));
												btn_validate.setTextColor(getResources().getColor(R.color.btn_blue));
												if (mes != null && ! "".equals(mes)) {
													showDialogCaptcha(mes);
												}else {
													MessShow("验证码获取失败！");
												}
												
											}
											
										}else {
											// A false IsSuccess re-enables the button and shows
											// the server message, which may be empty.
											btn_validate.setClickable(true);
											btn_validate.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_bluekuang_btn));
											btn_validate.setTextColor(getResources().getColor(R.color.btn_blue));
											MessShow(mes);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									// On a parse error the button is restored in the same three
									// steps as the other failure paths.
									btn_validate.setClickable(true);
									btn_validate.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_bluekuang_btn));
									btn_validate.setTextColor(getResources().getColor(R.color.btn_blue));
									MessShow("验证码获取失败！");
								}
				              }
				          },
				          new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								
								MessShow(VolleyErrorHelper.getMessage(error, UserRegisterRealActivity.this));
							}
						});
			jsonObjRequest.setTag(UserRegisterRealActivity.class.getSimpleName());			
			VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjRequest);
	} catch (JSONException e) {
		e.printStackTrace();
	}
		
	}
	
	/**
	 * 完善实名制信息 提交
	 * 
	 */
	private void DorealInformation(){
		// With no type picked, CardTypeID "1" is sent, matching the default ID-card label.
		if(PapersTypeID == null || "".equals(PapersTypeID)){
			PapersTypeID = "1";
		}
		try {
		// Sends the login credentials and UserID together with the bound form fields; UserID may
		// be null, as noted in mSharedPreference.
		JSONStringer v = new JSONStringer().object().key("LoginName").value(username).key("PassWord").value(password).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("UserID").value(UserID).key("RealName").value(RealUserName).key("Sex").value(Sex).key("SID").value(SID).key("CID").value(CID).key("CardTypeID").value(PapersTypeID).key("CardTypeNum").value(PapersNum).key("Phone").value(Phone).key("BirthDate").value(birthdayDate).endObject();

		Map<String, String> dataMap = Encryption.getEncryption(v.toString());
		String hashString = Encryption.getMD5(v.toString());
		String dataString =dataMap.get("CBCString");
		JSONStringer j = new JSONStringer().object()
		.key("ParaHashCBC").value(dataString).key("ParaHashMd5").value(hashString).endObject();
		JSONObject jsonObject = new JSONObject(j.toString());
		String Url = getString(R.string.request_url) + "UserServices/FamilyRealNameAuthentication";
		MyJsonObjectRequest jsonObjRequest = new MyJsonObjectRequest(Request.Method.POST,Url,
				          jsonObject,
				          new Response.Listener<JSONObject>() 
				          {
				              @Override
				              public void onResponse(JSONObject response) 
				              {
				            	  try {
				            		  // A local variable, separate from the field of the same
				            		  // name. It starts as the generic failure text and is
				            		  // replaced by a non-empty server message.
				            		  String ReturnMessage = getResources().getString(R.string.request_faild);
				            		  dismissLoading();
				            		  Log.i("response", response.toString());
				            		  
									if (!response.equals("") && response != null) {
										boolean IsSuccess = response.getBoolean("IsSuccess");// 获取请求状态
										String rm =  response.getString("ReturnMessage");
				            			if(rm != null && !"".equals(rm)){
				            				ReturnMessage = rm;
				            			}
										if(IsSuccess){
											loginReguest(response);
											// Clears the draft and sets cacheCleared, so the
											// onPause that follows does not write it back.
											editor = mPerferences.edit();
											editor.clear().commit();
											cacheCleared = true;
											
											// The timer is cancelled only when a task exists,
											// which means a code was requested in this session.
											if(timer != null){
												if(timerTask!= null){
													timerTask.cancel();
													timer.cancel();
												}
												
											}
											
											// showDialog creates btn_ok, so the listener can only
											// be attached after this call.
											showDialog("可以再添加4个家庭成员为就诊人，为家人预约和问医生！");
											btn_ok.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													
													// Stays 0 when PapersTypeID is empty; otherwise the
													// ID string is parsed, so for example "1" gives 1.
													int cardTypeId = 0;
													if(PapersTypeID != null && ! "".equals(PapersTypeID)){
														cardTypeId = Integer.parseInt(PapersTypeID);
													}
													
													// Writes into the file just cleared, under different
													// keys than the draft: CardTypeNum, CardName, and
													// CardTypeID stored as an int.
													SharedPreferences mper = getSharedPreferences("userRegister", MODE_PRIVATE);
													SharedPreferences.Editor mEditor = mper.edit();
													mEditor.putString("RealUserName", RealUserName)
													.putString("City", City)
													.putString("CardTypeNum", PapersNum)
													.putString("SID", SID)
													.putString("CID", CID)
													.putString("CardName",PapersType)
													.putInt("CardTypeID",cardTypeId)
													.putInt("Sex",Sex)
													.commit();
													Intent intent = new Intent(UserRegisterRealActivity.this,SetPatientManagerActivity.class);
													startActivity(intent);
													// Finishes before the dialog is dismissed;
													// cacheCleared keeps onPause from saving the old
													// draft.
													finish();
													alDialog.dismiss();
													
												}
											});
										}else {
											// A rejected submission drops the pending re-enable
											// and restores the code button right away, so a new
											// code can be requested.
											if (timerTask != null) {
												timerTask.cancel();
											}
											btn_validate.setClickable(true);
											btn_validate.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_bluekuang_btn));
											btn_validate.setTextColor(getResources().getColor(R.color.btn_blue));
											MessShow(ReturnMessage);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									MessShow(getResources().getString(R.string.request_faild));
								}
				              }
				          },
				          new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								
								// Network failures also dismiss the loading indicator shown when
								// the submit button was tapped.
								dismissLoading();
								MessShow(VolleyErrorHelper.getMessage(error, UserRegisterRealActivity.this));
							}
						});
			jsonObjRequest.setTag(UserRegisterRealActivity.class.getSimpleName());			
			VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjRequest);
	} catch (JSONException e) {
		e.printStackTrace();
	}
		
	}
	
	/**
	 * Runs on the Timer's background thread. It starts a short-lived thread that posts runnable to
	 * handler1, so the button change runs on the main thread.
	 */
	class MyTimerTask extends TimerTask{

		@Override
		public void run() {
			new Thread(){
				public void run() {
					handler1.post(runnable);
				}
			}.start();
		}
		
	}
	
	/**
	 * Restores the code button's enabled state: clickable, blue border background and blue text.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			btn_validate.setClickable(true);
			btn_validate.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_bluekuang_btn));
			btn_validate.setTextColor(getResources().getColor(R.color.btn_blue));
			
		}
	};
}
