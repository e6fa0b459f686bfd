/*
 * Drives an appointment confirmation screen. It reads schedule identifiers from the launching
 * Intent, posts them in encrypted form with an MD5 to the ConfirmOrder endpoint, and fills the
 * page and three pick-lists (visit time, patient, document type) from the reply. The reply is
 * parsed in the Volley callback into familyInfos and mapTime, then handed to handler, which
 * applies defaults from the first entries and shows or hides input blocks by ShowOrderUI,
 * IsSpecialHospital and SupplieNumber. The OK button runs one of two validators and then
 * referInfo, which posts the chosen values to CreateOrder and opens BespeakSuccessActivity on
 * success. The popups, validators and request builders all read and write the same activity
 * fields, so a value picked in a popup is the one that gets submitted.
 */
package com.hk515.activity.registration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.entity.FamilyInfo;
import com.hk515.entity.PapersType;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.Validator;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 预约确认实现类
 */
public class BespeakConfirmActivity extends BaseActivity {
	private View set_familyTime, set_cardType;
	private View set_familyName;
	private TextView txt_cardType, txt_familyName, txt_familyTime;
	private EditText et_zjNumber;
	private View lay_cardType, lay_dossier;
	private View view;
	private ListView lv;
	private PopupWindow popupWindow;
	private PopupWindow popupWindowName;
	private ListView familyList;
	private MyAdapter myAdapter;
	private MyCardAdapter cardAdapter;
	private ListView cardTypeList;
	private PopupWindow popupWindowCardType;
	private Button btnOk;
	private EditText editbinglihao;
	/**
	 * 0 means no document type is chosen; Validate then skips every format check on the document
	 * number.
	 */
	private int CardTypeID;
	private String CardNumber="";
	private SimpleAdapter adapter;
	private View ll_popup, ll_progress;
	/**
	 * Visit-time slots from ConfirmOrder, each a map with HaoYuanId and ShowTime keys; filled
	 * once, then read by the handler and the time popup.
	 */
	private List<Map<String,String>> mapTime=new ArrayList<Map<String,String>>();
	/**
	 * Patients from ConfirmOrder in server order; index 0 is the default pick the handler applies.
	 */
	private List<FamilyInfo> familyInfos =new ArrayList<FamilyInfo>();
	
	private Boolean IsSpecialHospital=false;
	/**
	 * Empty unless the preferences file holds a value; compared to a fixed supplier literal to
	 * choose between the verification-code path and the document checks.
	 */
	private String SupplieNumber="";
	private String pbId;//排班Id
	private int TimeType;
	private String PbDate="";//排班日期
	private String DoctorId;
	private String HaoYuanId;
	private String FamilyId;
	private String GetCodeNumber="";//卡号
	private String familyTime;
	private String StrTimeType;
	private String familyName,orderNumber;
	private String hospitalName,departmentName,docName;
	private boolean familyClicked = false;
	private int ShowOrderUI;//1表示 显示档案号 2表示显示证件类型
	/**
	 * The patient currently chosen; showWindow reads its document list, so it must be set by the
	 * handler or the patient popup before the card-type popup opens.
	 */
	private FamilyInfo familyInfo;
	private View ll_code,ll_validate;
	private EditText et_code;
	private TextView tv_validate;
	/**
	 * validate holds the code currently displayed, et_validate the trimmed entry the user typed.
	 */
	private String validate,et_validate;
	private SharedPreferences preferences = null;
	private Editor editor = null;
	/**
	 * Fallback text for failed requests; referInfo replaces it with any non-empty server message.
	 */
	String ReturnMessage="您的网络不太给力，请稍候再试！";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_PAN pans the window when the keyboard opens instead of resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.bespeak_confirm);
		// Order matters: getData must fill the schedule ids first, because initView ends by
		// sending the ConfirmOrder request built from them, and setclick needs the views that
		// initView looks up.
		getData();// 获取信息
		initView();// 初始化控件
		setclick();
	}

	/**
	 * Requires preferences to be assigned first, as initView does; an absent key yields an empty
	 * string, so no supplier-specific branch is taken.
	 */
	private void mSharedPreference() {
		SupplieNumber = preferences.getString("SupplieNumber", "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears every entry in the "supplieNumber" file with a synchronous commit, so the
		// SupplieNumber read in mSharedPreference lasts only for this screen's lifetime unless the
		// key is written again.
		preferences = getSharedPreferences("supplieNumber", Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.clear().commit();
	}

	/**
	 * Absent extras leave the strings null, TimeType and ShowOrderUI at 0 and IsSpecialHospital
	 * false; with ShowOrderUI 0 the handler leaves the dossier and card-type blocks as the layout
	 * defines them.
	 */
	private void getData(){
		Intent intent=getIntent();
		if(!intent.equals("")&&intent!=null){
			pbId=intent.getStringExtra("PbId");
			TimeType=intent.getIntExtra("TimeType",0);
			StrTimeType=intent.getStringExtra("StrTimeType");
			PbDate=intent.getStringExtra("WorkDate");
			DoctorId=intent.getStringExtra("DoctorId");
			ShowOrderUI=intent.getIntExtra("ShowOrderUI", 0);//1表示 显示档案号 2表示显示证件类型
			IsSpecialHospital=intent.getBooleanExtra("IsSpecialHospital",false);
		}else{
			MessShow("没有获取到数据");
		}
	}

	private void initView() {
		setClickBackListener(R.id.btn_back);
		lay_cardType = findViewById(R.id.lay_cardType);
		lay_dossier=findViewById(R.id.lay_dossier);
		set_cardType = findViewById(R.id.set_cardType);
		txt_cardType = (TextView)findViewById(R.id.txt_cardType);
		set_familyName = findViewById(R.id.set_familyName);
		txt_familyName = (TextView)findViewById(R.id.txt_familyName);
		set_familyTime = findViewById(R.id.set_familyTime);
		txt_familyTime = (TextView)findViewById(R.id.txt_familyTime);
		et_zjNumber = (EditText)findViewById(R.id.et_zjNumber);
		ll_code=findViewById(R.id.lay_code);
		ll_validate=findViewById(R.id.lay_validate);
		et_code=(EditText)findViewById(R.id.et_code);
		tv_validate=(TextView)findViewById(R.id.txt_validate);
		// A first verification code is shown at once; validates compares the user's entry against
		// this field, not against the text view.
		validate = getOutTradeNo();
		tv_validate.setText(validate);
		setText(R.id.topMenuTitle, "预约确认");
		setGone(R.id.btnTopMore);
		btnOk=(Button)findViewById(R.id.btn_Ok);
		editbinglihao=(EditText)findViewById(R.id.et_userNmae);
		preferences = getSharedPreferences("supplieNumber", Context.MODE_PRIVATE);
		mSharedPreference();
		// The loading indicator stays until either ConfirmOrder callback calls dismissLoading.
		showLoading();
		getDataInfo();
	}

	public void setclick(){
		// Tapping the code replaces it with a new value, so the user can ask for another one.
		tv_validate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				validate = getOutTradeNo();
				tv_validate.setText(validate);
			}
		});
		// 就诊时间
		set_familyTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					showWindowTime(v);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 家庭成员
		set_familyName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// familyClicked stops the handler from overwriting this choice with the first
					// patient if the ConfirmOrder reply arrives afterwards.
					familyClicked = true;
					// Dropping the card-type popup forces showWindow to rebuild it from the newly
					// picked patient's document list instead of reusing the previous patient's
					// adapter.
					popupWindowCardType = null;
					showWindowName(v);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 证件类型
		set_cardType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					showWindow(v);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 确定按钮
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 宁远：校验验证码；其他：校验档案号和证件号码
					if(SupplieNumber.equals("NingYuan")){
						if(validates()){
							// 显示提交进度条
							showLoading(getResources().getString(R.string.tip_commit));
							referInfo();
						}
					}else{
						if(Validate()){
							showLoading(getResources().getString(R.string.tip_commit));
							referInfo();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		// Returning false lets the click listener still fire. Text turns white on ACTION_DOWN and
		// back to btn_blue on every other action, so a MOVE during the press already restores the
		// colour.
		btnOk.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					btnOk.setTextColor(getResources().getColor(R.color.white));
				}else{
					btnOk.setTextColor(getResources().getColor(R.color.btn_blue));
				}
				return false;
			}
		});
	}

	/**
	 * Overwrites the values set by the popups or the handler with whatever is typed, trimmed. Only
	 * Validate calls this, so on the verification-code path the fields keep their popup or handler
	 * values.
	 */
	private void bind(){
		GetCodeNumber=editbinglihao.getText().toString().trim();
		CardNumber=et_zjNumber.getText().toString().trim();
	}

	/**
	 * 
	 * 验证规则(默认的文字都申请为空，如果验证计算那个空变量有值，则表示验证不合格)
	 * 
	 * @return boolean
	 */
	private boolean validates() {
		String check = null;
		et_validate = et_code.getText().toString().trim();
		// 验证码
		if(TextUtils.isEmpty(et_validate)) {
			check = "请输入验证码！";
		} else if(!et_validate.equals(validate)){
			validate = getOutTradeNo();
			tv_validate.setText(validate);
			check = "验证码输入不正确！";
		}

		if (check != null) {
			MessShow(check);
		}
		return (check == null ? true : false);
	}

	private boolean Validate(){
		bind();
		// Rules run in sequence and each failing one overwrites check, so the message shown
		// belongs to the last failing rule; e.g. a 31-character dossier number shows the length
		// message unless the GetCodeNumber check also fails, in which case that message wins.
		String check=null;
		// 档案号
		if(IsSpecialHospital){
			// An empty dossier number passes; format and length are enforced only for special
			// hospitals and a non-empty value.
			if(!(GetCodeNumber==null||"".equals(GetCodeNumber))){
				if (!(Validator.isChar(GetCodeNumber))) {
					check = "病历号格式不正确！";// 格式不正确
				}
				// 判断长度
				if (GetCodeNumber.length() > 30) {
					check = "病历号长度不能超过30个字符！";// 长度
				}
				if(!Validator.GetCodeNumber(GetCodeNumber)){
					check="病历号格式错误";
				}
			}
		}

		// A document number is required only when ShowOrderUI is 2. With CardTypeID 0 (no type
		// chosen, or a patient without document types), any non-empty number passes.
		if(ShowOrderUI==2){
			if(TextUtils.isEmpty(CardNumber)){
				check = "证件号码没有填写！";
			}else if(!TextUtils.isEmpty(CardNumber)&&CardTypeID!=0){
				// Type 1 uses the ID-card check, type 11 uses getNumber, and any other non-zero
				// type falls back to GetCodeNumber.
				if(CardTypeID==1){// 身份证
					// 判断身份证号是否合格
					if (!(Validator.IDCardValidate(CardNumber))) {
						check = "身份证号码格式不正确！";
					}
				}else if(CardTypeID==11){// 港澳证
					if(!Validator.getNumber(CardNumber)){
						check="港澳证件号码格式不正确！";
					}
				}else{
					if(!Validator.GetCodeNumber(CardNumber)){
						check="证件号码格式不正确！";
					}
				}
			}
		}
		if(check!=null){
			MessShow(check);
		}
		return (check==null?true:false);
	}

	/**
	 * 就诊时间
	 * @param v
	 */
	private void showWindowTime(View v) {
		// The popup, list and adapter are created only on the first open. If mapTime is empty at
		// that moment, a message is shown instead of attaching an adapter, and later opens reuse
		// that same popup.
		if (popupWindow == null) {
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = li.inflate(R.layout.popup_papers, null);
			popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			lv = (ListView) view.findViewById(R.id.lv);
			ll_popup = view.findViewById(R.id.ll_popup);
			ll_progress = view.findViewById(R.id.ll_progress);
			ll_progress.setVisibility(View.GONE);
			if(mapTime!=null&&!"".equals(mapTime)&&mapTime.size()!=0){
				ll_popup.setVisibility(View.VISIBLE);
				adapter = new SimpleAdapter(BespeakConfirmActivity.this, mapTime,R.layout.popup_papers_list,
						new String[] {"ShowTime"}, new int[] { R.id.txt_name });
				lv.setAdapter(adapter);
			}else{
				MessShow("网络不给力请稍候再试！");
			}

			lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					try {
						// Rows are the mapTime maps themselves. A missing or empty HaoYuanId
						// leaves the earlier id in place, while the displayed and submitted time
						// is always taken from ShowTime.
						Map<String,String> map=(Map<String, String>) lv.getItemAtPosition(arg2);
						String haoYuanId=map.get("HaoYuanId");
						if(haoYuanId == null || "".equals(haoYuanId)){
						}else{
							HaoYuanId=haoYuanId;
						}
						familyTime=map.get("ShowTime");
						txt_familyTime.setText(familyTime);
						popupWindow.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			if (popupWindow.isShowing()) {
				popupWindow.dismiss();// 关闭
			}
		}
		// These settings run on every open; focusable plus a non-null background lets a touch
		// outside or the back key dismiss the popup.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, 0);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {}
		});
	}

	/**
	 * 家庭成员
	 * @param v
	 */
	private void showWindowName(View v) {
		// Built once like the time popup; the adapter wraps familyInfos as it stands at first
		// open, and an empty list shows a message instead.
		if(popupWindowName==null){
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View familyNameView = li.inflate(R.layout.popup_window_familyname, null);
			popupWindowName = new PopupWindow(familyNameView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			familyList = (ListView)familyNameView.findViewById(R.id.familyName);
			ll_popup = familyNameView.findViewById(R.id.ll_popup);
			if(familyInfos!=null&&!"".equals(familyInfos)&&familyInfos.size()!=0){
				ll_popup.setVisibility(View.VISIBLE);
				myAdapter=new MyAdapter(this,familyInfos);
				familyList.setAdapter(myAdapter);
			}else{
				MessShow("网络不给力请稍候再试！");
			}

			familyList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3)  {
					try {
						// Positions match familyInfos because the adapter wraps that same list.
						familyInfo=familyInfos.get(arg2);
						if(familyInfo.getFamilyId() == null || "".equals(familyInfo.getFamilyId())){
						}else{
							FamilyId=familyInfo.getFamilyId();
						}

						familyName=familyInfo.getFamilyName();
						txt_familyName.setText(familyName);

						// Picking a patient resets the document fields. With no document types:
						// type 0 and an empty, editable number. Otherwise: the first type and its
						// number, locked when the server supplied one.
						List<PapersType> ptList = familyInfo.getList();
						if(ptList==null || ptList.size() == 0){
							CardTypeID=0;
							CardNumber="";
							txt_cardType.setText("");
							et_zjNumber.setText("");
							et_zjNumber.setEnabled(true);
						}else{
							PapersType itemPapersType = ptList.get(0);
							CardTypeID=itemPapersType.getCardType();
							CardNumber=itemPapersType.getCardNumber();
							txt_cardType.setText(itemPapersType.getCardName());
							// 判断证件号码是否为空,如果为空则可编辑否则不可编辑
							if(CardNumber.equals("")||CardNumber==null||CardNumber.equals("null")){
								et_zjNumber.setText("");
								et_zjNumber.setEnabled(true);
							}else{
								et_zjNumber.setText(CardNumber);
								et_zjNumber.setEnabled(false);
							}
						}
						
						// The patient's stored dossier number is filled in and locked; a null,
						// empty or literal "null" value clears the box and unlocks it for typing.
						GetCodeNumber = familyInfo.getCardNumber();
						
						if(GetCodeNumber==null||GetCodeNumber.equals("")||GetCodeNumber.equals("null")){
							editbinglihao.setText("");
							editbinglihao.setEnabled(true);
						}else{
							editbinglihao.setText(GetCodeNumber);
							editbinglihao.setEnabled(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						// finally dismisses the popup even if filling the fields throws.
						popupWindowName.dismiss();// 关闭
					}
				}
			});
			
			if(popupWindowName.isShowing()){
				popupWindowName.dismiss();// 关闭
			}
		}

		popupWindowName.setFocusable(true);
		popupWindowName.setOutsideTouchable(true);
		popupWindowName.setBackgroundDrawable(new BitmapDrawable());
		popupWindowName.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, 0);
		popupWindowName.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {}
		});
	}

	/**
	 * 证件类型
	 * @param v
	 */
	private void showWindow(View v){
		// Rebuilt only after a patient pick sets popupWindowCardType to null; the final ptList is
		// captured so clicks index the same list the adapter shows.
		if(popupWindowCardType==null){
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = li.inflate(R.layout.popupwindow_cardtype, null);
			popupWindowCardType = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			cardTypeList = (ListView)view.findViewById(R.id.cardType);
			ll_popup =  view.findViewById(R.id.ll_popup);
			ll_popup.setVisibility(View.VISIBLE);
			final List<PapersType> ptList=familyInfo.getList();
			cardAdapter = new MyCardAdapter(this,ptList);
			cardTypeList.setAdapter(cardAdapter);

			cardTypeList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					try {
						// Same rule as the patient pick: a supplied number is shown read-only,
						// while an empty or "null" one leaves the box empty and editable.
						PapersType p=ptList.get(arg2);
						CardTypeID=p.getCardType();
						CardNumber = p.getCardNumber();
						txt_cardType.setText(p.getCardName());
						if(CardNumber.equals("")||CardNumber==null||CardNumber.equals("null")){
							et_zjNumber.setText("");
							et_zjNumber.setEnabled(true);
						}else{
							et_zjNumber.setText(CardNumber);
							et_zjNumber.setEnabled(false);
						}
						popupWindowCardType.dismiss();// 关闭
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		popupWindowCardType.setFocusable(true);
		popupWindowCardType.setOutsideTouchable(true);
		popupWindowCardType.setBackgroundDrawable(new BitmapDrawable());
		popupWindowCardType.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, 0);
		popupWindowCardType.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {}
		});
	}

	/**
	 * Created on the main thread, so handleMessage runs there; what 0 carries the ConfirmOrder
	 * success flag that getDataInfo sends after filling familyInfos and mapTime.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				boolean isSuccess = (Boolean) msg.obj;
				if (isSuccess) {
					try {
						setText(R.id.labHospitalName, hospitalName);
						setText(R.id.labKsName, departmentName);
						setText(R.id.labDoctorName, docName);
						setText(R.id.labDate,PbDate);
						
						// The first time slot supplies the default HaoYuanId; an empty list or
						// empty id leaves HaoYuanId unchanged, which stays null if it was never
						// set.
						String haoYuanId=mapTime.size()>0?mapTime.get(0).get("HaoYuanId"):null;
						if(haoYuanId==null||"".equals(haoYuanId)){
						}else{
							HaoYuanId=haoYuanId;
						}
						// Defaults are applied only if the patient popup has not been clicked yet;
						// the layout switching below sits inside this branch as well.
						if (familyClicked==false) {// 没有点击家庭成员
							if (familyInfos.size() == 0) {
								MessShow("您还没有就诊人，请添加就诊人");
							} else {
								familyInfo=familyInfos.get(0);
								FamilyId = familyInfo.getFamilyId();
								familyName=familyInfo.getFamilyName();
								// The time defaults to the first slot's ShowTime, or null when no
								// slots came back.
								familyTime=mapTime.size()>0?mapTime.get(0).get("ShowTime"):null;
								txt_familyTime.setText(familyTime);
								txt_familyName.setText(familyName);
								// ShowOrderUI 1: special hospitals show only the dossier block;
								// ordinary hospitals show the verification-code blocks for the
								// matching supplier code and otherwise hide both the dossier and
								// card-type blocks. ShowOrderUI 2 shows the card-type block preset
								// to the first document type.
								if(ShowOrderUI==1){
									// 特殊医院(隐藏流程列表信息（姓名、证件）)
									if(IsSpecialHospital){
										setGone(R.id.name);// 姓名
										lay_cardType.setVisibility(View.GONE);// 证件类型
										lay_dossier.setVisibility(View.VISIBLE);// 档案号
										// Only a real stored dossier number is filled in and
										// locked; otherwise the box stays editable.
										if(!familyInfo.getCardNumber().equals("")&&familyInfo.getCardNumber()!=null&&!familyInfo.getCardNumber().equals("null")){
											GetCodeNumber = familyInfo.getCardNumber();// 如果有卡号
											editbinglihao.setText(GetCodeNumber);
											editbinglihao.setEnabled(false);
										}
									}else{// 普通医院
										if(SupplieNumber.equals("NingYuan")){
											// Focus and the soft keyboard go straight to the code
											// box, which validates reads later.
											et_code.requestFocus();
											et_code.setFocusableInTouchMode(true);
											InputMethodManager inputManager = (InputMethodManager) et_code.getContext()
													.getSystemService(Context.INPUT_METHOD_SERVICE);
											inputManager.showSoftInput(et_code, 0);
											ll_validate.setVisibility(View.VISIBLE);
											ll_code.setVisibility(View.VISIBLE);
											lay_dossier.setVisibility(View.GONE);
											lay_cardType.setVisibility(View.GONE);
											setVisible(R.id.code2);
											setVisible(R.id.validate);
										}else{
											// 就诊信息
											lay_dossier.setVisibility(View.GONE);
											lay_cardType.setVisibility(View.GONE);
										}
									}
								}else if(ShowOrderUI==2){// 显示证件类型
									lay_cardType.setVisibility(View.VISIBLE);
									lay_dossier.setVisibility(View.GONE);
									List<PapersType> firstList = familyInfo.getList();
									if(firstList!=null&&firstList.size()>0){
										PapersType papersTypeItem= firstList.get(0);
										CardTypeID=papersTypeItem.getCardType();
										txt_cardType.setText(papersTypeItem.getCardName());
										CardNumber=papersTypeItem.getCardNumber();
										// 判断证件号码是否为空,如果为空则可编辑否则不可编辑
										if(CardNumber.equals("")||CardNumber==null||CardNumber.equals("null")){
											et_zjNumber.setText("");
											et_zjNumber.setEnabled(true);
										}else{
											et_zjNumber.setText(CardNumber);
											et_zjNumber.setEnabled(false);
										}
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * 提交预约信息
	 *@return void
	 */
	private void referInfo(){
		try {
			JSONStringer json = new JSONStringer()
			.object().key("TimeType").value(TimeType)
			.key("PaiBanId").value(pbId)
			.key("DoctorId").value(DoctorId)
			.key("HaoYuanId").value(HaoYuanId)
			.key("FamilyUserId").value(FamilyId)
			.key("GetCodeNumber").value(GetCodeNumber)
			.key("SeeTime").value(familyTime)
			.key("SeeDate").value(PbDate)
			.key("CardType").value(CardTypeID)
			.key("CardNumber").value(CardNumber)
			.key("LoginName").value(info.getLoginName())
			.key("PassWord").value(info.getPasswordDecrypt())
			.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
			// The order is built as plain JSON, but only its encrypted form (CBCString) and an MD5
			// of the same plain text are sent, wrapped as ParaHashCBC and ParaHashMd5.
			Map<String, String> mCBCString = Encryption.getEncryption(json.toString());
			String MD5String = Encryption.getMD5(json.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer hashJson = new JSONStringer()
			.object().key("ParaHashCBC").value(CBCString)
			.key("ParaHashMd5").value(MD5String).endObject();
			JSONObject object = new JSONObject(hashJson.toString());
			String URL = getString(R.string.request_url) + "AppointmentRegisters/CreateOrder";
			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Request.Method.POST, URL, object,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								dismissLoading();
								if(!response.equals("")&&response!=null){
									boolean IsSuccess=response.getBoolean("IsSuccess");
									String rm=response.getString("ReturnMessage");
									// ReturnData is read before the success flag is checked, so a
									// reply without it throws, and the catch shows ReturnMessage.
									orderNumber=response.getString("ReturnData");//订单号返回数据
									// A non-empty server message replaces ReturnMessage for the
									// rest of this screen, so it also becomes the fallback text
									// for later failures.
									if(!rm.equals("")&&rm!=null){
										ReturnMessage=rm;
									}
									// Both outcomes regenerate the verification code before moving
									// on.
									if(IsSuccess){
										validate = getOutTradeNo();
										tv_validate.setText(validate);
										// The success screen receives the display values collected
										// here; this activity is not finished, and onStop will
										// cancel any requests still tagged for it.
										Intent intent=new Intent(BespeakConfirmActivity.this, BespeakSuccessActivity.class);
										intent.putExtra("hospitalName",hospitalName);
										intent.putExtra("departmentName",departmentName);
										intent.putExtra("docName",docName);
										intent.putExtra("familyTime",familyTime);// 就诊时间
										intent.putExtra("PbDate", PbDate);// 排班日期
										intent.putExtra("familyName",familyName);
										intent.putExtra("GetCodeNumber",GetCodeNumber);// 档案号
										intent.putExtra("TimeType",TimeType);
										intent.putExtra("StrTimeType",StrTimeType);
										intent.putExtra("orderNumber",orderNumber);//订单号
										startActivity(intent);
									}else{
										// 预约失败刷新验证码
										validate = getOutTradeNo();
										tv_validate.setText(validate);
										MessShow(ReturnMessage);
									}
								}
							} catch (Exception e) {
								e.getStackTrace();
								MessShow(ReturnMessage);
							}
						}
	
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(error, BespeakConfirmActivity.this));
						}
	
					});
			// 60-second timeout, zero retries and a backoff of 1.0, so Volley sends the order POST
			// once and does not repeat it on timeout.
			request.setRetryPolicy(new DefaultRetryPolicy(60*1000,0,1.0f));
			// Both requests share this tag so onStop can cancel them together.
			request.setTag(BespeakConfirmActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取数据(getDataInfo)
	 * 获取填写预约信息时传递的数据，（医院、科室、医生）
	 * @return void
	 */
	private void getDataInfo(){
		try {
			// Same envelope as referInfo: this plain JSON is encrypted and hashed, and only the
			// CBC string and MD5 go out.
			JSONStringer json = new JSONStringer()
			.object().key("TimeType").value(TimeType)
			.key("LoginName").value(info.getLoginName())
			.key("PassWord").value(info.getPasswordDecrypt())
			.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
			.key("PaiBanId").value(pbId)
			.key("DoctorId").value(DoctorId).endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(json.toString());
			String MD5String = Encryption.getMD5(json.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer hashJson = new JSONStringer()
			.object().key("ParaHashCBC").value(CBCString)
			.key("ParaHashMd5").value(MD5String).endObject();
			JSONObject object = new JSONObject(hashJson.toString());

			String URL = getString(R.string.request_url) + "AppointmentRegisters/ConfirmOrder";

			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Request.Method.POST, URL, object,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject res) {
							dismissLoading();
							try {
								if(!res.equals("")&&res!=null){
									boolean isSuccess=res.getBoolean("IsSuccess");
									if(isSuccess){
										JSONObject obj=res.getJSONObject("ReturnData");
										hospitalName=obj.getString("HospitalName");
										departmentName=obj.getString("DepartmentName");
										docName=obj.getString("DoctorName");

										// getJSONArray throws when FamilyList or HaoYuans is
										// missing; since both are read before either loop, nothing
										// is filled and the catch shows ReturnMessage.
										JSONArray array=obj.getJSONArray("FamilyList");
										JSONArray array2=obj.getJSONArray("HaoYuans");
										// 就诊人
										if(array.length()>0&&array!=null){
											for(int i= 0;i<array.length();i++){
												JSONObject js=array.getJSONObject(i);
												// This local info shadows the info used above for
												// the login name and password.
												FamilyInfo info=new FamilyInfo();
												// 家庭Id
												info.setFamilyId(js.getString("FamilyId"));
												// 就诊人姓名
												info.setFamilyName(js.getString("RealName"));
												// 卡号
												info.setCardNumber(js.getString("CardNumber"));

												// CardInfos must be present or getJSONArray throws,
												// but the list is attached only when non-empty; the
												// patient pick treats a null and an empty getList
												// alike.
												JSONArray jsonArray = js.getJSONArray("CardInfos");
												if(jsonArray.length()>0&&jsonArray!=null){
													ArrayList<PapersType> list=new ArrayList<PapersType>();
													for(int j=0;j<jsonArray.length();j++){
														JSONObject cd=jsonArray.getJSONObject(j);
														PapersType type=new PapersType(cd.getInt("CardType"),
																cd.getString("CardName"),cd.getString("CardNumber"));
														list.add(type);
													}
													info.setList(list);
												}
												// Entries are appended; this request runs only from
												// initView, once per screen, so the list is filled a
												// single time.
												familyInfos.add(info);
											}
										}

										// 时间
										if(array2.length()>0&&array2!=null){
											for(int m=0;m<array2.length();m++){
												JSONObject jsonObject=array2.getJSONObject(m);
												// Each slot becomes a map with HaoYuanId and
												// ShowTime keys, the shape that the time popup's
												// SimpleAdapter and click handler read.
												Map<String, String> mapDate=new HashMap<String, String>();
												mapDate.put("HaoYuanId",jsonObject.getString("HaoYuanId"));
												mapDate.put("ShowTime",jsonObject.getString("ShowTime"));
												mapTime.add(mapDate);
											}
										}

										// 通过handler将isSuccess传给handler
										Message msg=new Message();
										msg.obj=isSuccess;
										msg.what=0;
										handler.sendMessage(msg);
									}else{
										// optString returns an empty string when ReturnMessage is
										// absent, which falls back to the default network message.
										String rm=res.optString("ReturnMessage");
										MessShow(TextUtils.isEmpty(rm)?ReturnMessage:rm);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								MessShow(ReturnMessage);
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(error, BespeakConfirmActivity.this));
						}

					});
			// No retry policy is set here, so Volley's default applies, unlike the order request.
			request.setTag(BespeakConfirmActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 家庭成员类
	 *
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private List<FamilyInfo> list;
		public MyAdapter ( Context context, List<FamilyInfo> list){
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a row is inflated only when convertView is null; otherwise the
			// ViewHolder stored in its tag saves the view lookup.
			ViewHolder holder = null;
			FamilyInfo familyInfo = list.get(position);
			if(null == convertView){
				convertView = LayoutInflater.from(context).inflate(R.layout.popup_papers_list, null);
				holder = new ViewHolder();
				holder.familyName = (TextView)convertView.findViewById(R.id.txt_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.familyName.setText(familyInfo.getFamilyName());

			return convertView;
		}

	}

	/**
	 * 证件类型类
	 *
	 */
	private class MyCardAdapter extends BaseAdapter {
		private Context context;
		private List<PapersType> list;
		public MyCardAdapter ( Context context, List<PapersType> list){
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			PapersType info = list.get(position);
			if(null == convertView){
				convertView = LayoutInflater.from(context).inflate(R.layout.popup_papers_list, null);
				holder = new ViewHolder();
				holder.familyName = (TextView)convertView.findViewById(R.id.txt_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.familyName.setText(info.getCardName());

			return convertView;
		}

	}

	/**
	 * Shared by both adapters; familyName holds the row text view, whether it shows a patient name
	 * or a document-type name.
	 */
	private class ViewHolder {
		TextView familyName;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling by tag means neither callback runs for a request still in flight once the
		// screen stops, including when the success screen starts on top of it.
		if(VolleyTool.getInstance(this).getmRequestQueue()!=null){
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(BespeakConfirmActivity.class.getSimpleName());
		}
	}
}
