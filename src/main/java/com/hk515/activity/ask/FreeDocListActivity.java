/*
 * Shows a paged, pull-to-refresh list of doctors from a question service and lets a logged-in
 * patient start a question with one of them. onCreate reads the intent extras and the stored
 * login, then loads entries 1–20. onRefresh reloads that first page and onLoadMore appends the
 * next 20; all three build their body with getRequestObject and parse the reply with getList into
 * the shared list field that MyAdapter renders. A row's ask button checks login and experience
 * state, then validatorPatient asks the server whether a question is allowed. Depending on the
 * answer it opens a dossier or question screen, or shows a popup whose text goes to sendValidator.
 * Every request is tagged with the class's simple name so that onDestroy can cancel them all
 * together.
 */
package com.hk515.activity.ask;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.user.UserLoginActivity;
import com.hk515.activity.user.UserRegisterRealActivity;
import com.hk515.activity.yygh.DoccenterAct;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.view.MListView;
import com.hk515.view.MListView.IXListViewListener;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.OrderDoctorInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 免费咨询(选择医生)页面
 *
 */
public class FreeDocListActivity extends BaseActivity implements ErrorListener, Listener<JSONObject>, IXListViewListener{
	
	private MListView lv;
	/**
	 * list holds every doctor shown so far. It is replaced on first load and on refresh, and grown
	 * in place by onLoadMore, which derives its next StartIndex from list.size(). tempList holds
	 * only the most recent page.
	 */
	private List<OrderDoctorInfo> list,tempList;
	private SimpleDateFormat format ;
	private MyAdapter adapter;
	private View  view;
	private PopupWindow popupWindow;
	private EditText et_search;
	private Button btn_ok,btn_cancel;
	/**
	 * Credentials and search filters copied into every list request body. DocName stays empty
	 * unless ActivityType is 2.
	 */
	private String LoginName = "", Password = "", DepartmentsName = "",DocName="",IsExperienceState,IsMedicalRecords;
	private long DepartmentsID=0;
	/**
	 * CityID is only read from the intent when ActivityType is 2. If that extra is missing, the
	 * field becomes null rather than "0".
	 */
	private  String HosId="0",CityID="0";
	private int ActivityType = 0;//ActivityType 0：从科室那里进来  2:查询
	/**
	 * Records whether credentials were already loaded when the list was first requested. onRestart
	 * uses it to reload the list exactly once after the user logs in elsewhere.
	 */
	private boolean BeforeLogin = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topmenu_lv); 
		// Must run before the first request, because getRequestObject reads the fields that
		// initControll fills.
		initControll();
		doJsonRequest(1,20);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-reads the stored login on every return to this screen, so credentials picked up on
		// the login screen are used here. The list is reloaded only on the first switch of
		// BeforeLogin from false to true, not on each restart.
		manage =new PropertiesManage();
		isLogin =manage.IsLogin();
		if(isLogin){
			info =manage.GetUser();
			LoginName = info.getLoginName();
			Password = info.getPasswordDecrypt();
			IsExperienceState = info.getIsExperienceState();
			if(BeforeLogin==false){
				BeforeLogin = true;
				doJsonRequest(1,20);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(VolleyTool.getInstance(this).getmRequestQueue()!=null)
		{
			// Every request in this class sets this same tag, so all of them are cancelled and
			// none delivers a response to a destroyed activity.
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(FreeDocListActivity.class.getSimpleName());
		}
	}
	
	private void initControll(){
		Intent intent = getIntent();
		// ActivityType 0 titles the screen with the department name. 2 also reads DocName and
		// CityID and shows a search-results title. Any other value leaves the title as laid out.
		ActivityType = intent.getIntExtra("ActivityType", 0);
		DepartmentsName = intent.getStringExtra("DepartmentsName");
		DepartmentsID = intent.getLongExtra("DepartmentsID",0);
		HosId = intent.getStringExtra("HosId");
		// A missing, empty or literal "null" hospital id is sent as "0".
		if(HosId == null || "null".equals(HosId) || "".equals(HosId) ){
			HosId = "0";
		}
		setClickBackListener(R.id.btn_back);
		setGone(R.id.btnTopMore);
		if(ActivityType == 0){
			if (DepartmentsName != null && !"".equals(DepartmentsName) &&!"null".equals(DepartmentsName) ){
				setText(R.id.topMenuTitle, DepartmentsName);
			}
		}else if(ActivityType == 2){
			DocName = intent.getStringExtra("DocName");
			CityID = intent.getStringExtra("CityID");
			setText(R.id.topMenuTitle, "搜索结果");
		}
		// isLogin, manage and info are inherited. Setting BeforeLogin here stops onRestart from
		// loading the list a second time.
		if(isLogin){
			info =manage.GetUser();
			LoginName = info.getLoginName();
			Password = info.getPasswordDecrypt();
			IsExperienceState = info.getIsExperienceState();
			BeforeLogin = true;
		}
		 lv = (MListView) findViewById(R.id.lv);
		// Starts empty so list.size() is defined before the first response arrives.
		list=new ArrayList<OrderDoctorInfo>();
	}
	
	/**
	 * 请求内容
	 * @param DocUserID
	 */
	private void showWindow(final String DocUserID){
		// The window is rebuilt on every call, so the input box starts empty and its buttons are
		// bound to the DocUserID of this call.
		popupWindow = null;
		if(popupWindow==null){
			LayoutInflater inflater = (LayoutInflater)
			getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.question_request,null);
			popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			et_search = (EditText) view.findViewById(R.id.et_search);
			btn_ok = (Button) view.findViewById(R.id.btn_ok);
			btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			btn_ok.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String requestString = et_search.getText().toString().trim();
					// The text is trimmed first, so input of only spaces is rejected with a
					// message and the window stays open.
					if(requestString == null || "".equals(requestString)){
						MessShow("请求内容不能为空");
					}else{
						sendValidator(DocUserID,requestString);
						popupWindow.dismiss();
					}
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					
				}
			});
			
			}
		
			
		
		popupWindow.setFocusable(true);  
		popupWindow.setOutsideTouchable(true);   
		// An ARGB colour with alpha 0xb0 over black, which dims the screen behind the request
		// window.
		ColorDrawable dw = new ColorDrawable(0xb0000000);    
		popupWindow.setBackgroundDrawable(dw);   
		popupWindow.setAnimationStyle(android.R.style.Animation_Toast);		
		// lv serves only as the anchor for the window token; Gravity.CENTER with zero offsets
		// centres the popup on screen.
		popupWindow.showAtLocation(lv, Gravity.CENTER, 0, 0);
		popupWindow.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss() {
					
					}
		});

	}
	/**
	 * Ends both the pull-down and load-more indicators and stamps the current local time as the
	 * last refresh, formatted as year-month-day hour:minute.
	 */
	private void onLoad() {
        format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
        lv.stopRefresh();
        lv.dismissLoading();
       lv.setRefreshTime(date);
    }
	/**
	 * 下啦刷新
	 */
	public void onRefresh() {
		// Requests entries 1–20 again. On success, the reply replaces list and a new adapter is
		// built, so rows added by load-more are dropped. On error, only the indicators stop and
		// the old rows stay.
		String Url = getRequestUrl();
		JSONObject object  = getRequestObject(1,20);
		MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST, Url, object, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Clears the list the current adapter holds before the field is pointed at the
				// fresh page.
				if(list != null && !"".equals(list)&&list.size()>0){
					list.clear();
				}
				list = getList(response);
				onLoad();
				// The footer is shown only when a full page of 20 came back, which signals that
				// more may exist.
				if (list.size() < 20) {
					lv.dismissFooterView();
				} else {
					lv.showFooterView();
				}
				adapter = new MyAdapter(FreeDocListActivity.this, list);
				lv.setAdapter(adapter);
				lv.setXListViewListener(FreeDocListActivity.this);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onLoad();
				MessShow(VolleyErrorHelper.getMessage(error,FreeDocListActivity.this));
			}
		});
		req.setTag(FreeDocListActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(req);
	}
	/**
	 * 上啦刷新
	 */
	public void onLoadMore() {
		lv.showLoading();
		tempList = new ArrayList<OrderDoctorInfo>();
		String Url = getRequestUrl();
		// Indexes are 1-based and inclusive. For example, with 20 rows loaded, StartIndex = 21 and
		// EndIndex = 40.
		int StartIndex = list.size() + 1;
		int EndIndex = StartIndex+20 -1;
		JSONObject object = getRequestObject(StartIndex, EndIndex);
		MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST, Url, object, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				tempList = getList(response);
				// Appends to the same list object the adapter holds, so notifyDataSetChanged is
				// enough and no new adapter is needed.
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				onLoad();
				// Any page with fewer than 20 entries, including an empty one, hides the footer;
				// exactly 20 keeps it visible.
				if(tempList.size() == 0){
					lv.dismissFooterView();
				}else if(tempList.size() < 20){
					lv.dismissFooterView();
				}else{
					lv.showFooterView();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onLoad();
				MessShow(VolleyErrorHelper.getMessage(error,FreeDocListActivity.this));
			}
		});
		req.setTag(FreeDocListActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(req);
	}

	 /**
	  * 获取请求地址
	  */
	private String getRequestUrl (){
		String Url =  "http://patientapi.clinic.example/QAService/FindDoctor";
		return Url ;
	}
	/**
	  * 获取请求参数
	  */
	private JSONObject getRequestObject (int StartIndex , int EndIndex){
		// Stays null if a JSONException is thrown, and that null is returned to the caller as the
		// request body.
		JSONObject object = null;
		try {
			// The plain body carries credentials, filters and the page range, with IsRecommend
			// fixed at false and DoctorType fixed at 2.
			JSONStringer requestStringer = new JSONStringer().object().key("LoginName").value(LoginName).key("PassWord").value(Password).key("SearchName").value(DocName).key("ProDepartmentId").value(DepartmentsID).key("CityId").value(CityID).key("HospitalId").value(HosId).key("IsRecommend").value(false).key("DoctorType").value(2).key("StartIndex").value(StartIndex).key("EndIndex").value(EndIndex).endObject();
			
			// Only the CBCString entry of the encryption result and an MD5 of the same plain text
			// are sent, wrapped as ParaHashCBC and ParaHashMd5. The plain JSON is not sent itself.
			Map<String, String> mCBCString = Encryption.getEncryption(requestStringer.toString());
			String MD5String = Encryption.getMD5(requestStringer.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer paraStringer = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5").value(MD5String).endObject();
			object = new JSONObject(paraStringer.toString());	 
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	
	 /**
	  * 网络请求
	  */
	private void doJsonRequest(int StartIndex , int EndIndex ){
			// Opens the progress dialog that this activity's onResponse or onErrorResponse later
			// dismisses.
			showLoading("提示",getResources().getString(R.string.tip_init));
			String Url = getRequestUrl();
			JSONObject object =getRequestObject(StartIndex , EndIndex);
			// Passes the activity itself as both listeners, so only this initial load reaches the
			// class-level onResponse and onErrorResponse. Refresh and load-more use inline
			// listeners instead.
			MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Method.POST, Url, object, this,this);
			jsonObjectRequest.setTag(FreeDocListActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
	}
	
	/**
	 * 解析
	 * @param object
	 * @return
	 */
	private  List<OrderDoctorInfo> getList(JSONObject object){
		// Never returns null. A null object, or IsSuccess false, gives an empty list. A missing
		// key throws and is logged, and the entries parsed before the failure are returned.
		List<OrderDoctorInfo> list = new ArrayList<OrderDoctorInfo>();
		try{
			boolean IsSuccess=false;
			if(object!=null&&!"".equals(object)){
				IsSuccess = object.getBoolean("IsSuccess");
			}
			if(IsSuccess){
				JSONArray  array = object.getJSONArray("ReturnData");
				int arrayLength=array.length();
				if(arrayLength>0){
					for(int i=0;i<array.length();i++){
						JSONObject obj=array.getJSONObject(i);
						OrderDoctorInfo item=new OrderDoctorInfo();
						item.setAvgScore(obj.getString("AvgScore"));
						item.setDepartmentName(obj.getString("DepartmentName"));
						item.setDoctorTitleName(obj.getString("DoctorTitleName"));
						item.setGoodAtDisease(obj.getString("GoodAtDisease"));
						item.setHospitalName(obj.getString("HospitalName"));
						item.setPatientServicesCount(obj.getInt("PatientServicesCount"));
						item.setRealName(obj.getString("RealName"));
						item.setServicePrice(obj.getString("ServicePrice"));
						item.setSmallUserIconUrl(obj.getString("SmallUserIconUrl"));
						item.setUserId(obj.getString("UserId"));
						item.setYYGHDoctorId(obj.getString("YYGHDoctorId"));
						item.setIsShowOrderButton(obj.getBoolean("IsShowOrderButton"));
						list.add(item);
					}
				}
			}
		}catch(Exception e){
			ErrorLog.W("Activity", e);
		}
		return list ;
	}
	

	@Override
	public void onErrorResponse(VolleyError error) {
		// Handles only the initial load, closing its dialog and showing Volley's error text.
		pdDialog.dismiss();
		MessShow(VolleyErrorHelper.getMessage(error,this));
	}

	@Override
	public void onResponse(JSONObject response) {
		pdDialog.dismiss();
			// When the result is empty, a message is shown and no adapter or list-view listener is
			// set here.
			list =getList(response);
			if(list.size() == 0){
				MessShow("没有数据！");
			}else{
				lv.setVisibility(View.VISIBLE);
				// As with refresh, a short first page hides the load-more footer.
				if(list.size()<20){
					lv.dismissFooterView();
				}else{
					lv.showFooterView();
				}
				adapter =new MyAdapter(FreeDocListActivity.this,list);
				lv.setAdapter(adapter);
				lv.setXListViewListener(this);
			}
	}
	/**
	 * 医生验证
	 * @param DocUserID
	 * @param DocUserName
	 */
	private void validatorPatient(final String DocUserID,final String DocUserName){
		// Reads info directly, so the caller must already have checked isLogin, as the row's ask
		// button does.
		showLoading("提示",getResources().getString(R.string.tip_init));
		try {
			
			JSONStringer requestStringer = new JSONStringer().object().key("LoginName").value(info.getLoginName()).key("PassWord").value(info.getPasswordDecrypt()).key("PlatformType").value(2).key("DoctorUserId").value(DocUserID).key("ServiceType").value(2).endObject();
			
			Map<String, String> mCBCString = Encryption.getEncryption(requestStringer.toString());
			String MD5String = Encryption.getMD5(requestStringer.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer paraStringer = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5").value(MD5String).endObject();
			 JSONObject object = new JSONObject(paraStringer.toString());	 
			
			 String URL =  "http://patientapi.clinic.example/QAService/CheckCanAskQuestion";
			 MyJsonObjectRequest request =  new MyJsonObjectRequest(Method.POST,URL, object,  new Listener<JSONObject>() {
				
				@Override
				public  void onResponse(JSONObject response) {
					try{
						pdDialog.dismiss();
						// Fallback text, used when the server's ReturnMessage is empty.
						String ReturnMessage = "您的网络不太给力，请稍候再试！";
						Intent intent;
						if(!response.equals("")&&response!=null){
							 
							 boolean IsSuccess = response.getBoolean("IsSuccess");
							 String sm=response.getString("ReturnMessage");
							 if(sm != null && !"".equals(sm)){
								 ReturnMessage =sm;
							 }
							 // On success, opens the dossier screen unless info's IsMedicalRecords
							 // is exactly "true" or the firstDossier flag in the "hk_question_doc"
							 // preferences is true. For example, IsMedicalRecords "false" with no
							 // stored flag defaults to false and leads to the dossier screen.
							 if(IsSuccess){
								 boolean jumpPerfectDossier;
								IsMedicalRecords = info.getIsMedicalRecords();
								if(IsMedicalRecords ==null ||"".equals(IsMedicalRecords) || !IsMedicalRecords.equals("true")){
									SharedPreferences sp = getSharedPreferences("hk_question_doc", MODE_PRIVATE);
									boolean firstDossier = sp.getBoolean("firstDossier", false);
									if(firstDossier){
										jumpPerfectDossier =false;
									}else{
										jumpPerfectDossier =true;
									}
								}else{
									jumpPerfectDossier =false;
								}
								if(jumpPerfectDossier){
									intent = new Intent(FreeDocListActivity.this, PerfectDossierActivity.class);
									intent.putExtra("DoctorUserID", DocUserID);
									intent.putExtra("DoctorUserName", DocUserName);
									intent.putExtra("isQuestion", true);
									startActivity(intent);
								}else{
									intent = new Intent(FreeDocListActivity.this, MyQuestionDetailActivity.class);
									intent.putExtra("DoctorUserID", DocUserID);
									intent.putExtra("DoctorUserName", DocUserName);
									startActivity(intent);
								 }
							}else{
								// ReturnCode 1 opens the request popup so the patient can message
								// the doctor through sendValidator. Codes 2–4 show the server or
								// fallback message, and any other code shows a generic refusal. A
								// missing key throws and is swallowed after the dialog is already
								// closed.
								int errorType = response.getInt("ReturnCode");
								switch (errorType) {
								case 1:
									showWindow(DocUserID);
									break;								
								case 2:
								case 3:
								case 4:
									MessShow(ReturnMessage);
									break;
						
								default:
									MessShow("您暂不能向医生提问！");
									break;
								}
						   }
						   
						   
						}
						}
					catch(Exception e){
							e.getStackTrace();
						 }
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					pdDialog.dismiss();
					MessShow(VolleyErrorHelper.getMessage(error,FreeDocListActivity.this));
				}
			});
			 request.setTag(FreeDocListActivity.class.getSimpleName());
			 VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 医生回应
	 * @param DocUserID
	 * @param MessageContent
	 */
	private void sendValidator(String DocUserID,String MessageContent){
		showLoading("提示",getResources().getString(R.string.tip_init));
		try {
			
			// Same credential wrapping as the validation call, plus the patient's UserId and the
			// trimmed message text.
			JSONStringer requestStringer = new JSONStringer().object().key("LoginName").value(info.getLoginName()).key("PassWord").value(info.getPasswordDecrypt()).key("PlatformType").value(2).key("DoctorUserId").value(DocUserID).key("UserId").value(info.getUserID()).key("MessageContent").value(MessageContent).endObject();
			
			Map<String, String> mCBCString = Encryption.getEncryption(requestStringer.toString());
			String MD5String = Encryption.getMD5(requestStringer.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer paraStringer = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5").value(MD5String).endObject();
			 JSONObject object = new JSONObject(paraStringer.toString());	 
			
			 String URL =  "http://patientapi.clinic.example/QAService/SendPatientServicesValidateMessage";
			 MyJsonObjectRequest request =  new MyJsonObjectRequest(Method.POST,URL, object,  new Listener<JSONObject>() {
				
				@Override
				public  void onResponse(JSONObject response) {
					try{
						pdDialog.dismiss();
						String ReturnMessage = "您的网络不太给力，请稍候再试！";
						if(!response.equals("")&&response!=null){
							 
							 String sm=response.getString("ReturnMessage");
							 if(sm != null && !"".equals(sm)){
								 ReturnMessage =sm;
							 }
							// Shows the server's message, or the fallback text, without checking
							// IsSuccess.
							MessShow(ReturnMessage);
						   }
						 }
					catch(Exception e){
							e.getStackTrace();
						 }
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					pdDialog.dismiss();
					MessShow(VolleyErrorHelper.getMessage(error,FreeDocListActivity.this));
				}
			});
			 request.setTag(FreeDocListActivity.class.getSimpleName());
			 VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Class: 放医生信息  
	 */
	private class MyAdapter extends BaseAdapter{
		
		/**
		 * Keeps the list reference it was given; onLoadMore mutates that same object in place.
		 */
		private List<OrderDoctorInfo> list ;
		private Context mcontext ;
		
		public MyAdapter(Context mcontext ,List<OrderDoctorInfo> list){
			this.mcontext = mcontext ;
			this.list = list ;			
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
			View view = null ;
			final OrderDoctorInfo item =  list.get(position);
			ViewHolder holder = null ;
			if(null == view){
				view = LayoutInflater.from(mcontext).inflate(R.layout.lv_img2_item, null);
				holder = new ViewHolder();		
				holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
				holder.txt_zc = (TextView) view.findViewById(R.id.txt_zc);
				holder.txt_hospital = (TextView) view.findViewById(R.id.txt_hospital);
				holder.txt_score = (TextView) view.findViewById(R.id.txt_score);
				holder.txt_money = (TextView) view.findViewById(R.id.txt_money);
				holder.btn_order = (Button) view.findViewById(R.id.btn_order);
				holder.img_doc = (ImageView) view.findViewById(R.id.img_doc);
				holder.rl_data=view.findViewById(R.id.rl_data);
				view.setTag(holder);
			}else{
				holder =(ViewHolder) view.getTag();
			}
			// Price and score are hidden and the button is relabelled for asking in every row.
			holder.txt_money.setVisibility(View.GONE);
			holder.txt_score.setVisibility(View.GONE);
			holder.btn_order.setText("提问");
			 holder.txt_name.setText(item.getRealName().trim());
			 holder.txt_zc.setText(item.getDoctorTitleName().trim());
			 holder.txt_hospital.setText(item.getHospitalName() + "  " +item.getDepartmentName());
			String PicPath = item.getSmallUserIconUrl();
			// Keeps the button from taking focus away from the row.
			holder.btn_order.setFocusable(false);
			// An empty, null or "null" icon path gets the default drawable. Otherwise GetPucUrl
			// builds the full address for the image loader.
			if(!(PicPath == null||"".equals(PicPath)||"null".equals(PicPath))){
				String imgPath = GetPucUrl(PicPath);
		   	 	ImageLoader.getInstance ().displayImage (imgPath, holder.img_doc, getOptionsdoctor());
			}else{
				holder.img_doc.setImageResource(R.drawable.defaultt);
			}
			// Tapping the data area opens the doctor centre screen with this doctor's UserId.
			holder.rl_data.setOnClickListener(new OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mcontext, DoccenterAct.class);
					intent.putExtra("UserID", item.getUserId());
					startActivity(intent);
				}
			});
			holder.btn_order.setOnClickListener(new OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					// A user who is not logged in goes to login. A logged-in user with
					// IsExperienceState "2" goes to validation. Any other non-empty state opens
					// real-name registration with MyFlags 2, and a null or empty state does
					// nothing.
					if(isLogin){
						if( IsExperienceState != null&&!"".equals(IsExperienceState)){
							if("2".equals(IsExperienceState)){	
								validatorPatient(item.getUserId(), item.getRealName());
							}else{
								Intent intent = new Intent(mcontext, UserRegisterRealActivity.class);
								intent.putExtra("MyFlags", 2);
								startActivity(intent);
							}
						}
					}else{
						Intent intent = new Intent(mcontext, UserLoginActivity.class);
						startActivity(intent);
					}
					
				}
			});
			return view;
		}
					
	}
	
	/**
	 * Caches a row's child views on the row through setTag, so getView can fill them without
	 * repeated lookups.
	 */
	private class ViewHolder{
		TextView txt_name , txt_zc , txt_hospital ,txt_score , txt_money ; 
		Button  btn_order ;
		ImageView img_doc;
		View rl_data;
	}

	

	
}
