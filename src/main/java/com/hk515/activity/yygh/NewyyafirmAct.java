/*
 * Runs the appointment confirmation screen: it reads the schedule choice passed in the launching
 * Intent, asks the AppointmentRegisters/ConfirmOrder endpoint for the hospital, department and
 * doctor names plus the patient list and time slots, and fills the screen through a Handler
 * message. Three cached popups let the user pick a time slot, a patient and a card type, and each
 * writes its choice into shared fields such as HaoYuanId, familyTime, FamilyId, CardTypeID and
 * CardNumber. Tapping OK runs Validate, then referInfo posts those fields to
 * AppointmentRegisters/CreateOrder and opens NewsuccessAct on success. Both requests carry the
 * class simple name as their Volley tag, so onStop can cancel them.
 */
package com.hk515.activity.yygh;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.Validator;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.FamilyInfo;
import com.hk515.entity.PapersType;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 预约确认页面
 * 
 */
public class NewyyafirmAct extends BaseActivity {

	/**
	 * Submit button; its click runs Validate and, only if that passes, shows the loading dialog
	 * and calls referInfo.
	 */
	private Button btnOk;

	private String departmentName;				//科室名称
	private String docName;						//医生姓名
	private String PbDate;						//就诊日期
	/**
	 * Read from the Intent with default 0, sent unchanged in both requests and passed on to the
	 * success screen.
	 */
	private int TimeType;
	private String DoctorId;					//医生ID
	private String pbId;						//排班ID
	/**
	 * Stays null until the loaded slot list or a slot picked in the time popup supplies a
	 * non-empty id; an empty id never replaces an earlier one.
	 */
	private String HaoYuanId;					//号源ID
	/**
	 * Starts empty; it is overwritten by the chosen patient's or card's number, and by the edit
	 * text in Validate when ShowOrderUI is 2.
	 */
	private String CardNumber = "";				//就诊人的证件编号
	private int CardTypeID;						//就诊人的证件类型ID
	private String FamilyId;					//就诊人ID
	/**
	 * Read from editbinglihao only for special hospitals; otherwise it keeps its start value or a
	 * value prefilled by the handler, and it is always sent as GetCodeNumber.
	 */
	private String GetCodeNumber = "";			//病历号
	/**
	 * Any value other than 1 or 2 leaves both the card-type and dossier sections in their
	 * layout-defined visibility.
	 */
	private int ShowOrderUI;					//1:有病历号预约， 2：指定证件号预约,默认为普通预约
	private String hospitalName;				//医院名称
	/**
	 * Each map has the keys "HaoYuanId" and "ShowTime"; getDataInfo fills it and the time popup's
	 * SimpleAdapter displays "ShowTime".
	 */
	private List<Map<String, String>> mapTime = new ArrayList<Map<String, String>>();// 选择就诊时间集合
	/**
	 * Appended to by getDataInfo and shared with the patient popup's adapter, so popup positions
	 * index this list directly.
	 */
	private List<FamilyInfo> familyInfos = new ArrayList<FamilyInfo>();// 就诊人信息集合
	/**
	 * The selected patient; showWindow reads its card list, so it must be set, by the handler or
	 * the patient popup, before the card-type popup is opened.
	 */
	private FamilyInfo familyInfo;

	private Boolean IsSpecialHospital = false;	// 标示是否为特殊医院

	private String orderNumber;					// 预约单号
	
	/**
	 * Fallback message; referInfo replaces it with any non-empty server message, and later
	 * failures show whatever it holds.
	 */
	String ReturnMessage = "您的网络不太给力，请稍候再试！";	// 预约失败时的提示信息
	
	private EditText editbinglihao;				//病历号
	
	private ListView familyList;
	
	private PopupWindow popupWindowName;		//就诊人姓名下拉列表弹窗
	private MyAdapter myAdapter;
	private PopupWindow popupWindow;			//就诊时间下拉列表弹窗
	private ListView lv;						//就诊时间下拉列表
	private View view;	
	/**
	 * Reassigned by whichever popup is built, so it always refers to the most recently inflated
	 * popup's container.
	 */
	private View ll_popup;
	private View ll_progress;
	private SimpleAdapter adapter;
	
	private View lay_cardType;						//证件类型控件
	private View lay_dossier;						//病历本控件
	private View set_cardType;						//证件类型控件++
	private EditText et_zjNumber;					//证件类型号码
	private TextView txt_cardType;
	private View set_familyName;					//就诊人姓名
	private TextView txt_familyName;
	private View set_familyTime;					//就诊时间
	private TextView txt_familyTime;
	
	private String familyName;						//就诊人姓名
	private String familyTime;						//就诊时间
	private PopupWindow popupWindowCardType;		//证件类型弹窗
	private ListView cardTypeList;

	private MyCardAdapter cardAdapter;
	
	/**
	 * Set once the user opens the patient popup; after that the handler no longer overwrites the
	 * patient, time and card fields with the first entries.
	 */
	private boolean isFind = false;					//是否打开弹窗
	
	/**
	 * Receives the what==0 message that getDataInfo posts after filling familyInfos and mapTime,
	 * and applies the loaded data and default selections to the screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				// obj carries the boolean IsSuccess; getDataInfo posts the message only when it is
				// true.
				boolean isSuccess = (Boolean) msg.obj;
				if (isSuccess) {
					// 请求数据成功
					try {
						setText(R.id.labHospitalName, hospitalName);			//医院名称
						setText(R.id.labKsName, departmentName);				//科室名称	
						setText(R.id.labDoctorName, docName);					//医生姓名
						setText(R.id.labDate, PbDate);							//医生排班信息
						// Preselects the first slot: with an empty list HaoYuanId stays null and
						// familyTime below becomes "".
						String haoYuanId = mapTime.isEmpty() ? null : mapTime.get(0).get("HaoYuanId");		//就诊号源ID
						if (haoYuanId != null && !"".equals(haoYuanId)) {
							HaoYuanId = haoYuanId;
						}
						if(!isFind){
							// With no patients, familyInfo stays null and only a prompt is shown,
							// so the card-type popup cannot be built later.
							if (familyInfos.size() == 0) {					
								// 当没有就诊人信息的时候提示用户添加就诊人
								MessShow("您还没有就诊人，请添加就诊人");
							} else {
								//就诊病人信息返回
								familyInfo = familyInfos.get(0);
								FamilyId = familyInfo.getFamilyId();
								familyName = familyInfo.getFamilyName();
								familyTime = mapTime.isEmpty() ? "" : mapTime.get(0).get("ShowTime");
								txt_familyTime.setText(familyTime);				//就诊时间								
								txt_familyName.setText(familyName);				//给就诊人姓名赋值
								
								// Mode 1 shows the record-number field only for special hospitals;
								// ordinary hospitals hide both sections.
								if (ShowOrderUI == 1) {
									//1:有病历号预约
									if (IsSpecialHospital) {
										//如果是特殊预约，则要选择病历号号码
										lay_cardType.setVisibility(View.GONE);
										lay_dossier.setVisibility(View.VISIBLE);
										// Uses the patient-level CardNumber, treating "", null and
										// the literal text "null" as absent; org.json's getString
										// returns "null" for a JSON null, which is why that text
										// counts as missing. A present number is filled in and
										// locked.
										if (!(familyInfo.getCardNumber().equals("") || (familyInfo.getCardNumber()) == null || familyInfo.getCardNumber().equals("null"))) {
											GetCodeNumber = familyInfo.getCardNumber();
											editbinglihao.setText(GetCodeNumber);
											editbinglihao.setEnabled(false);
										}
									} else {
										//非特殊预约
										lay_dossier.setVisibility(View.GONE);
										lay_cardType.setVisibility(View.GONE);									
									}
								} else if(ShowOrderUI ==2){
									//2：指定证件号预约
									lay_cardType.setVisibility(View.VISIBLE);
									lay_dossier.setVisibility(View.GONE);
									// Mode 2 preselects the patient's first card; if that list is
									// absent or empty, the exception goes to the catch below and
									// the card fields are left unset.
									PapersType papersTypeItem = familyInfo.getList().get(0);
									CardTypeID  = papersTypeItem.getCardType();
									txt_cardType.setText(papersTypeItem.getCardName());
									CardNumber  = papersTypeItem.getCardNumber();
									// Same absent-value rule as above: a known number is shown
									// read-only, otherwise the field is cleared and left editable
									// for typing.
									if (!(CardNumber.equals("") 
											|| (CardNumber) == null 
											|| CardNumber.equals("null"))) {
										et_zjNumber.setText(CardNumber);
										et_zjNumber.setEnabled(false);
									}else {
										et_zjNumber.setText("");
										et_zjNumber.setEnabled(true);
									}
								}																			
							}
						}						
					} catch (Exception e) {
						// Any failure while applying data stops the remaining setup and is only
						// logged.
						e.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_yyaffirm);
		// getData must run first because initView starts getDataInfo, which sends pbId, DoctorId
		// and TimeType; setclick runs last because it attaches listeners to views found in
		// initView.
		getData();
		initView();
		setclick();
	}

	private void getData() {
		Intent intent = getIntent();
		if (!intent.equals("") && intent != null) {
			pbId = intent.getStringExtra("PbId");		//排版ID
			TimeType = intent.getIntExtra("TimeType", 0);
			PbDate = intent.getStringExtra("WorkDate");	//医生排版信息
			DoctorId = intent.getStringExtra("DoctorId");	//医生ID
			// 0 stands for an ordinary booking with neither the record number nor a card number
			// required.
			ShowOrderUI = intent.getIntExtra("ShowOrderUI", 0);// 1:有病历号预约， 2：指定证件号预约,默认为普通预约
			IsSpecialHospital = intent.getBooleanExtra("IsSpecialHospital", false);// 标示是否为特殊医院
		} else {
			MessShow("没有获取到数据");
		}
	}
	private void initView() {
		setClickBackListener(R.id.btn_back);

		lay_cardType = findViewById(R.id.lay_cardType);
		lay_dossier = findViewById(R.id.lay_dossier);
		set_cardType = findViewById(R.id.set_cardType);
		txt_cardType = (TextView) findViewById(R.id.txt_cardType);
		set_familyName = findViewById(R.id.set_familyName);
		txt_familyName = (TextView) findViewById(R.id.txt_familyName);
		set_familyTime = findViewById(R.id.set_familyTime);
		txt_familyTime = (TextView) findViewById(R.id.txt_familyTime);
		et_zjNumber = (EditText) findViewById(R.id.et_zjNumber);
		setText(R.id.topMenuTitle, "预约确认");
		setGone(R.id.btnTopMore);
		btnOk = (Button) findViewById(R.id.btn_Ok);
		editbinglihao = (EditText) findViewById(R.id.et_userNmae);
		// The dialog stays up until one of getDataInfo's response or error callbacks dismisses
		// pdDialog.
		showLoading("提示", "正在加载，请稍候！");
		// Only place the load request is sent, so familyInfos and mapTime are filled once per
		// screen.
		getDataInfo();	
		
	}
	
	public void setclick() {
		//就诊时间设置事件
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
		//-----------------------
		
		//就诊人姓名设置事件
		set_familyName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Marks a manual selection so a late handler message does not reset it.
					isFind = true;
					// Clearing the cached card popup forces showWindow to rebuild it from the card
					// list of the patient chosen next.
					popupWindowCardType = null;
					showWindowName(v);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		//-----------------------
		//证件类型
		set_cardType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// 隐藏键盘
					InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					View focus = getCurrentFocus();
					if (focus != null) {
						m.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					showWindow(v);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		//-----------------------
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Validate()) {
					showLoading("提示", "正在加载，请稍候！");
					// referInfo dismisses this dialog in both its success and error callbacks.
					referInfo();
				}
			}
		});
		//--------------
		btnOk.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Switches the text colour while pressed; returning false lets the click listener
				// still fire.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnOk.setTextColor(getResources().getColor(R.color.white));
				} else {
					btnOk.setTextColor(getResources().getColor(R.color.btn_blue));
				}
				return false;
			}
		});
		
	}
	
	/**
	 * 验证用户提交的数据格式的合法性
	 * @return
	 */
	private boolean Validate() {
		// Checks run in order and each failure overwrites msgString, so only the last failing
		// check's message is shown; for example, a record number that fails both the 30-character
		// limit and the GetCodeNumber check reports "病历号不能有中文".
		boolean yes = true;
		String msgString = null;
		if (IsSpecialHospital) {
			// An empty record number passes, because the format checks below run only on a
			// non-empty value.
			GetCodeNumber = editbinglihao.getText().toString().trim();
			
			if (GetCodeNumber != null && !"".equals(GetCodeNumber)) {
				if (!Validator.isChar(GetCodeNumber)) {
					msgString = "病历号格式不正确！";
				}
				if (GetCodeNumber.length() > 30) {
					msgString = "病历号长度不能超过30个字符！";
				}
				if (!Validator.GetCodeNumber(GetCodeNumber)) {
					msgString = "病历号不能有中文";
				}
			}
		}	
		// In card-number mode the number is re-read from the edit text, so a locked prefilled
		// number or a typed one is what gets sent.
		if(ShowOrderUI==2){
			CardNumber = et_zjNumber.getText().toString().trim();
			if(TextUtils.isEmpty(CardNumber)){
				msgString = "证件号码没有填写！";	
			}
			// Runs even on an empty number, so its message can replace the "not filled in" message
			// above.
			if(!Validator.GetCodeNumber(CardNumber)) {
				msgString = "证件号码格式不正确！";
			}
			if (!TextUtils.isEmpty(CardNumber)) {
				// Type 0, the placeholder for patients without cards, gets no extra check; type 1
				// is checked with IDCardValidate; other types only face the checks above.
				if (CardTypeID == 0) {
				} else {
					if (CardTypeID == 1) {
						if(!Validator.IDCardValidate(CardNumber)){
							msgString = "身份证号码格式不正确！";
						}
					}
				}
			}
		}
		if (msgString != null) {
			MessShow(msgString);
		}
		// True only when no check set a message; the message was already shown above.
		return msgString == null ? yes : false;
	}
	

	/**
	 * 就诊时间下拉列表
	 * @param parent
	 */
	private void showWindowTime(View parent) {
		// Built once and then reused; the adapter is bound to mapTime on first open, so if the
		// list was still empty then, the cached popup has no adapter.
		if (popupWindow == null) {						
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.popup_papers, null);			
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);			
			lv = (ListView) view.findViewById(R.id.lv);			
			ll_popup = view.findViewById(R.id.ll_popup);			
			ll_progress = view.findViewById(R.id.ll_progress);			
			ll_progress.setVisibility(View.GONE);
		
			if (mapTime != null && !"".equals(mapTime) && mapTime.size() != 0) {
				ll_popup.setVisibility(View.VISIBLE);
				adapter = new SimpleAdapter(NewyyafirmAct.this, mapTime,
						R.layout.popup_papers_list, new String[] { "ShowTime" },
						new int[] { R.id.txt_name });
				lv.setAdapter(adapter);			
			} else {
				MessShow("网络不给力请稍候再试！");
			}
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// SimpleAdapter returns the backing map from mapTime, so both keys are
						// read straight from the chosen slot.
						Map<String, String> map = (Map<String, String>) lv.getItemAtPosition(position);
						String haoYuanId = map.get("HaoYuanId");
						// A slot with an empty id keeps the previous HaoYuanId while still
						// changing the shown time.
						if (haoYuanId != null && !"".equals(haoYuanId)) {
							HaoYuanId = haoYuanId;
						}
						familyTime = map.get("ShowTime");
						txt_familyTime.setText(familyTime);
						popupWindow.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
	
				}
			});
			// The window was just created, so this check matters only if construction ever reuses
			// a showing instance.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
		// 使其聚焦
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		// 刷新状态
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 指定位置显示
		popupWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		// Touches that reach the content view itself, not consumed by a list row, close the popup.
		popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.setFocusable(false);
				popupWindow.dismiss();
				return true;
			}
		});
	}
	
	/**
	 * 就诊人姓名下拉列表
	 */
	
	private void showWindowName(View parent) {
		// Built once like the time popup; its adapter wraps familyInfos as it stands on first
		// open.
		if (popupWindowName == null) {
			//实例化布局
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View familyNameView = layoutInflater.inflate(R.layout.popup_window_familyname, null);
			//实例化布局大小
			popupWindowName = new PopupWindow(familyNameView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			familyList = (ListView) familyNameView.findViewById(R.id.familyName);
			ll_popup = familyNameView.findViewById(R.id.ll_popup);
			
			if (familyInfos != null && !"".equals(familyInfos) && familyInfos.size() != 0) {
				ll_popup.setVisibility(View.VISIBLE);
				myAdapter = new MyAdapter(NewyyafirmAct.this, familyInfos);
				familyList.setAdapter(myAdapter);
			} else {
				MessShow("网络不给力请稍候再试！");
			}
			familyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						familyInfo = familyInfos.get(position);
						// An empty or null id keeps the previously selected FamilyId while the
						// name and cards still switch to this entry.
						if (familyInfo.getFamilyId() != null && !"".equals(familyInfo.getFamilyId())) {
							FamilyId = familyInfo.getFamilyId();
						}
						List<PapersType> ptList = familyInfo.getList();
						familyName = familyInfo.getFamilyName();
						txt_familyName.setText(familyName);
						// A patient without cards gets a placeholder of type 0 with empty name and
						// number, so the number field is cleared and unlocked and Validate skips
						// the ID-card check.
						PapersType itemPapersType = (ptList == null || ptList.isEmpty()) ? new PapersType(0, "", "") : ptList.get(0);
						CardTypeID = itemPapersType.getCardType();
						CardNumber = itemPapersType.getCardNumber();
						txt_cardType.setText(itemPapersType.getCardName());
						// Known numbers are shown locked; "", null or "null" leave the field empty
						// for typing.
						if (CardNumber.equals("") 
								|| (CardNumber) == null 
								|| CardNumber.equals("null"))
						{
							et_zjNumber.setText("");
							et_zjNumber.setEnabled(true);
						}else {
							et_zjNumber.setText(CardNumber);
							et_zjNumber.setEnabled(false);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						// Closes the popup whether or not the selection succeeded.
						popupWindowName.dismiss();	
					}
				}				
			});	
			if (popupWindowName.isShowing()) {
				popupWindowName.dismiss();
			}
		}
		//使其聚焦
		popupWindowName.setFocusable(true);
		popupWindowName.setOutsideTouchable(true);
		//刷新状态
		popupWindowName.setBackgroundDrawable(new BitmapDrawable());
		popupWindowName.showAtLocation(parent, Gravity.CENTER_HORIZONTAL, 0, 0);
		popupWindowName.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				
			}
		});
		// Same outside-the-rows tap-to-close behaviour as the time popup.
		popupWindowName.getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindowName.setFocusable(false);
				popupWindowName.dismiss();
				return true;
			}
		});	
		
	}
	
	//就诊人姓名的adapter
	private class MyAdapter extends BaseAdapter{	
		/**
		 * Holds the same list object passed in, so additions to familyInfos show after the next
		 * refresh.
		 */
		private List<FamilyInfo> list;
		private Context context;
		public MyAdapter(Context context , List<FamilyInfo> list){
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
			FamilyInfo familyInfo = list.get(position);
			ViewHolder holder;
			// Inflates a row only when no recycled view exists and keeps its TextView in a
			// ViewHolder tag to skip repeat lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.popup_papers_list, null);
				holder = new ViewHolder();
				holder.familyName = (TextView) convertView.findViewById(R.id.txt_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.familyName.setText(familyInfo.getFamilyName());
			return convertView;
		}	
	}

	//证件类型的弹窗
	private void showWindow(View parent) {
		// Rebuilt only when null, which the patient click forces, so the list always reflects the
		// patient selected when it was last built; familyInfo must be non-null here.
		if (popupWindowCardType == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.popupwindow_cardtype, null);
			popupWindowCardType = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			cardTypeList = (ListView) view.findViewById(R.id.cardType);		
			ll_popup = view.findViewById(R.id.ll_popup);
			ll_popup.setVisibility(View.VISIBLE);
			
			// Final so the item listener can index the same list the adapter displays.
			final List<PapersType> ptList = familyInfo.getList();
			cardAdapter = new MyCardAdapter(NewyyafirmAct.this, ptList);
			cardTypeList.setAdapter(cardAdapter);
			
			cardTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						PapersType papersType = ptList.get(position);
						CardTypeID = papersType.getCardType();
						CardNumber = papersType.getCardNumber();
						txt_cardType.setText(papersType.getCardName());
						if (CardNumber.equals("") 
								|| (CardNumber) == null 
								|| CardNumber.equals("null")) 
						{
							et_zjNumber.setText("");
							et_zjNumber.setEnabled(true);
						}else {
							et_zjNumber.setText(CardNumber);
							et_zjNumber.setEnabled(false);
						}
						// Dismissed only after the fields are updated; an exception leaves the
						// popup open.
						popupWindowCardType.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});						
		}
		// 使其聚焦 
		popupWindowCardType.setFocusable(true);
		// 设置允许在外点击消失 
        popupWindowCardType.setOutsideTouchable(true);
         // 刷新状态 
        popupWindowCardType.setBackgroundDrawable(new BitmapDrawable());
         // 指定位置显示 
        popupWindowCardType.showAtLocation(parent,Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindowCardType.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				
			}
		});
	}
	
	//证件列表的adapter
	private class MyCardAdapter extends BaseAdapter{
		
		/**
		 * Rows reuse popup_papers_list and show each card's name.
		 */
		private List<PapersType> list;
		private Context context;
		public MyCardAdapter(Context context , List<PapersType> list){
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
			PapersType info = this.list.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.popup_papers_list, null);
				holder = new ViewHolder();
				holder.familyName = (TextView) convertView.findViewById(R.id.txt_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.familyName.setText(info.getCardName());
			return convertView;
		}
		
	}
	
	/**
	 * Shared by both adapters; its familyName view shows a card name in MyCardAdapter.
	 */
	private class ViewHolder{
		TextView familyName;
	}

	/**
	 * 确认预约，就诊人信息
	 */
	private void referInfo() {
		// Builds the plain order JSON, then sends only its encrypted form (the "CBCString" entry
		// from Encryption.getEncryption) and its MD5 digest as ParaHashCBC and ParaHashMd5.
		try {
			// 请求数据
			JSONStringer json = new JSONStringer()
					.object()
					.key("TimeType")
					.value(TimeType)
					.key("PaiBanId")
					.value(pbId)
					.key("DoctorId")
					.value(DoctorId)
					.key("HaoYuanId")
					.value(HaoYuanId)
					.key("FamilyUserId")
					.value(FamilyId)
					.key("GetCodeNumber")
					.value(GetCodeNumber)
					.key("SeeTime")
					.value(familyTime)
					.key("SeeDate")
					.value(PbDate)
					.key("CardType")
					.value(CardTypeID)
					.key("CardNumber")
					.value(CardNumber)
					.key("LoginName")
					.value(info.getLoginName())
					.key("PassWord")
					.value(info.getPasswordDecrypt())
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
			// 加密
			Map<String, String> cbcMap = Encryption.getEncryption(json
					.toString());
			String MD5String = Encryption.getMD5(json.toString());
			String CBCString = cbcMap.get("CBCString");
			// Replaces the plain JSON with the two-field wrapper that becomes the request body.
			json = new JSONStringer()
					.object()
					.key("ParaHashCBC")
					.value(CBCString)
					.key("ParaHashMd5")
					.value(MD5String)
					.endObject();
			JSONObject requestBody = new JSONObject(json.toString());
			String URL = getString(R.string.request_url) + "AppointmentRegisters/CreateOrder";
			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL, requestBody,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								pdDialog.dismiss();
								// IsSuccess and ReturnMessage are required, since getBoolean and
								// getString throw when they are missing; ReturnData uses optString
								// and becomes "" when absent.
								if (!response.equals("") && response != null) {
									boolean IsSuccess = response.getBoolean("IsSuccess");
									String rm = response.getString("ReturnMessage");
									orderNumber = response.optString("ReturnData");
									// A non-empty server message is kept in ReturnMessage, so it
									// also becomes the fallback for later failures on this screen.
									if (!rm.equals("") && rm != null) {
										ReturnMessage = rm;
									}
									if (IsSuccess) {
										// Passes the display values and the order number returned
										// in ReturnData to the success screen; this activity is
										// not finished here.
										Intent intent = new Intent(
												NewyyafirmAct.this,
												NewsuccessAct.class);
										intent.putExtra("hospitalName", hospitalName);
										intent.putExtra("departmentName", departmentName);
										intent.putExtra("docName", docName);
										intent.putExtra("familyTime", familyTime);
										intent.putExtra("PbDate", PbDate);
										intent.putExtra("familyName", familyName);
										intent.putExtra("GetCodeNumber", GetCodeNumber);
										intent.putExtra("TimeType", TimeType);
										intent.putExtra("orderNumber", orderNumber);
										startActivity(intent);
									} else {
										MessShow(ReturnMessage);
									}
								}
							} catch (Exception e) {
								e.getStackTrace();
								// A parse failure shows the last stored ReturnMessage, either the
								// default or an earlier server message.
								MessShow(ReturnMessage);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							pdDialog.dismiss();
							MessShow(VolleyErrorHelper.getMessage(error, NewyyafirmAct.this));
						}
					});
			// 20-second timeout with zero retries, so Volley does not resend a CreateOrder request
			// that timed out.
			request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0F));
			// The tag lets onStop cancel this request.
			request.setTag(NewyyafirmAct.class.getSimpleName());
			VolleyTool.getInstance(NewyyafirmAct.this).getmRequestQueue()
					.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//请求就诊人 信息与时间
	private void getDataInfo() {
		// Sends the same encrypted wrapper as referInfo but with only the schedule and login
		// fields; it uses the queue's default retry policy.
		try {
			JSONStringer json = new JSONStringer()
					.object()
					.key("TimeType")
					.value(TimeType)
					.key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("PaiBanId")
					.value(pbId)
					.key("DoctorId")
					.value(DoctorId)
					.key("LoginName")
					.value(info.getLoginName())
					.key("PassWord")
					.value(info.getPasswordDecrypt())
					.endObject();
			// 加密
			Map<String, String> cbcMap = Encryption.getEncryption(json.toString());
			String MD5String = Encryption.getMD5(json.toString());
			String CBCString = cbcMap.get("CBCString");
			json = new JSONStringer()
					.object()
					.key("ParaHashCBC")
					.value(CBCString)
					.key("ParaHashMd5")
					.value(MD5String)
					.endObject();
			JSONObject requestBody = new JSONObject(json.toString());
			String URL = getString(R.string.request_url) + "AppointmentRegisters/ConfirmOrder";
			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST,
					URL, requestBody, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject res) {
							pdDialog.dismiss();
							// Each flag turns false when its array is empty, skipping that list's
							// parsing.
							boolean isFamilySize = true;
							boolean isTimeSize = true;
							try {
								if (!res.equals("") && res != null) {
									boolean isSuccess = res.getBoolean("IsSuccess");
									if (isSuccess) {
										// HospitalName, DepartmentName, DoctorName, FamilyList and
										// HaoYuans are all required; a missing key throws and the
										// catch below shows ReturnMessage without posting to the
										// handler.
										JSONObject obj = res.getJSONObject("ReturnData");
										hospitalName = obj.getString("HospitalName");
										departmentName = obj.getString("DepartmentName");
										docName = obj.getString("DoctorName");
										JSONArray array = obj.getJSONArray("FamilyList");
										JSONArray array2 = obj.getJSONArray("HaoYuans");
										if(array.length() <= 0 || array == null){
											isFamilySize = false;
										}	
										if(array2.length() <= 0 || array2 == null){
											isTimeSize = false;
										}
										if (isFamilySize) {//就诊人集合不为空
											for (int i = 0; i < array.length(); i++) {
												JSONObject js = array.getJSONObject(i);
												FamilyInfo info = new FamilyInfo();
												info.setFamilyId(js.getString("FamilyId"));
												info.setFamilyName(js.getString("RealName"));
												info.setCardNumber(js.getString("CardNumber"));																								
												// CardInfos must exist for every patient; an empty
												// array leaves that patient's card list unset.
												JSONArray jsonArray = js.getJSONArray("CardInfos");
												if(!(jsonArray.length() <= 0 || jsonArray == null)){
													ArrayList<PapersType> list = new ArrayList<PapersType>();
													for (int j = 0; j < jsonArray.length(); j++) {
														JSONObject cd = jsonArray.getJSONObject(j);
														// Each card becomes a PapersType of type id, display
														// name and number, which the card popup and Validate
														// later read.
														PapersType type = new PapersType(cd.getInt("CardType"), cd.getString("CardName"), cd.getString("CardNumber"));
														list.add(type);
													}
													info.setList(list);
												}
												// Entries are appended without clearing, which is
												// fine because getDataInfo runs once per screen.
												familyInfos.add(info);
											}										
										}
										if (isTimeSize) {
											for (int k = 0; k < array2.length(); k++) {
												JSONObject jsonObject = array2.getJSONObject(k);
												Map<String, String> mapDate = new HashMap<String, String>();
												// Both keys are required for every slot, matching
												// the keys the time popup and handler read.
												mapDate.put("HaoYuanId", jsonObject.getString("HaoYuanId"));
												mapDate.put("ShowTime", jsonObject.getString("ShowTime"));
												mapTime.add(mapDate);
											}
										}
										// Posted only after both lists are filled, so the handler
										// sees complete data when it applies the first patient and
										// slot.
										Message msg = new Message();
										msg.obj = isSuccess;
										msg.what = 0;
										handler.sendMessage(msg);
									} else {
										String rm = res.optString("ReturnMessage");
										// On a failed response the server's message is preferred,
										// falling back to the stored default.
										MessShow(TextUtils.isEmpty(rm) ? ReturnMessage : rm);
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
							pdDialog.dismiss();
							MessShow(VolleyErrorHelper.getMessage(error, NewyyafirmAct.this));
						}
					});
			// Shares the class-name tag with referInfo so one cancelAll in onStop covers both
			// requests.
			request.setTag(NewyyafirmAct.class.getSimpleName());
			VolleyTool.getInstance(NewyyafirmAct.this).getmRequestQueue()
					.add(request);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 取消请求数据
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool
					.getInstance(this)
					.getmRequestQueue()
					.cancelAll(NewyyafirmAct.class.getSimpleName());
		}
		
	}

}
