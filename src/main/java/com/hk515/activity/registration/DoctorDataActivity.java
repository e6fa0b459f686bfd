/*
 * Shows one doctor's profile and runs the flow for asking or ordering from that doctor. onCreate
 * reads the doctor id and source from the Intent, binds the views and login details, and calls
 * getDoctorInfo. Its success callback copies ReturnData into fields, writes them to the
 * "doctorInfo" preferences, and sends a message; the Handler answers that message with
 * decideCondition, which sets texts, visibility and button state from DoctorServiceType. The ask
 * button checks login, account type and medical records, then validatorPatient asks the server
 * whether a question may be sent and routes on its MessageCode, sometimes through the request
 * popup and sendValidator. Every request carries one shared tag, so onStop can cancel them all.
 */
package com.hk515.activity.registration;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.askdoctor.OrderActivity;
import com.hk515.activity.askdoctor.PerfectDossierActivity;
import com.hk515.activity.myquestion.MyQuestionDetailActivity;
import com.hk515.activity.user.UserLoginActivity;
import com.hk515.activity.user.UserRegisterRealActivity;
import com.hk515.entity.UserLogin;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DoctorDataActivity extends BaseActivity{
	private SharedPreferences preferences; 
	private Button btn_order,btn_poseOrder;
	private PopupWindow popupWindow;
	private View view,ll_main;
	private EditText et_search ;
	private Button btn_ok ;
	private Button btn_cancel; 
	/**
	 * userId is the id received in the Intent, and it is the one getDoctorInfo asks about. userID
	 * in the next list is the id the server returns, and later requests and screens receive that
	 * one.
	 */
	private String userId ,realName,doctorTitleName,hospitalName,departmentName,YYGHDoctorId,goodAtDisease,IsExperienceState,IsMedicalRecords,Description;
	private String userID,loginUserId,loginName ="",passWord="",ServicePrice,SmallUserIconUrl,AvgScore,LargeUserIconUrl;
	/**
	 * DoctorServiceType chooses the branch in decideCondition and in the ask flow. 0 or -1 hide
	 * ordering, 1 and 2 allow asking, and 3 is only reported as an error.
	 */
	private int from,PatientServicesCount,DoctorServiceType,SurplusPeopleAmount;
	private boolean IsShowOrderButton = false,CanAskQuestion;
	private ImageView img_pic ;
	private TextView txt_doctorTitleName,txt_hospitalName,txt_departmentName,txt_patientServicesCount,txt_servicePrice,txt_avgScore,txt_goodAtDisease;
	private String PicPath;
	private View lay_goodAtDisease,lay_userPrice,lay_servicePrice;
	/**
	 * Service type sent to NewCheckCanAskQuestion. It starts at 1 and changes only when
	 * DoctorServiceType is 1 or 2, so any other type sends the last value set.
	 */
	private int docServiceType = 1;
	/**
	 * Reads the doctor id stored under "UserID" and the integer "from", which is 0 when absent.
	 * Both go into the NewGetDoctorDetails body.
	 */
	private void getData() {
		Intent intent = getIntent();
		if (!intent.equals("")&&intent!=null) {
			userId = intent.getStringExtra("UserID");
			from = intent.getIntExtra("from", 0);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_data);
		getData();//获取数据
		// Must run after getData, because initView starts the fetch that uses userId and from.
		initView();//调用初始化方法
		onClick();//调用控件点击事件
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Every request here is tagged with the simple class name, so this drops all pending ones
		// and their callbacks do not run against a stopped screen.
		if (VolleyTool.getInstance(this).getmRequestQueue()!=null) {
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(DoctorDataActivity.class.getSimpleName());
		}
	}
	/**
	 * 复写 判断登陆是否成功的方法
	 */
	@Override
	protected void onRestart() {
		// Login state is read again so that a login or registration done on a screen opened from
		// here takes effect. The ask button reads isLogin and IsExperienceState.
		super.onRestart();
		manage = new PropertiesManage();
		isLogin = manage.IsLogin();
		if (manage.IsLogin()) {
			UserLogin info = manage.GetUser();
			loginUserId = info.getUserID();
			loginName = info.getLoginName();
			passWord = info.getPasswordDecrypt();
			IsExperienceState = info.getIsExperienceState();
		}
		// Only a successful details response sets userID. Null therefore means the first fetch
		// never completed, for example because onStop cancelled it, and the fetch is sent again.
		// Otherwise the data already held is redrawn.
		if (userID != null) {
			decideCondition();
		} else {
			showLoading();
			getDoctorInfo();
		}
	}
	private void decideCondition(){
		// 处理 价格 就诊人数 费用信息
		try {
			// Types 0 and -1 show the score and hide both buttons and the price row. The
			// YYGHDoctorId check below runs after every branch, so it can show the appointment
			// button again.
			if (DoctorServiceType==0||DoctorServiceType==-1) {
				setVisible(R.id.lay_userPrice);
				txt_avgScore.setText(AvgScore+"分");
				btn_order.setVisibility(View.GONE);
				setGone(R.id.lay_servicePrice);
				btn_poseOrder.setVisibility(View.GONE);
			}else if (DoctorServiceType==1) {
				btn_poseOrder.setVisibility(View.VISIBLE);
				setVisible(R.id.lay_userPrice);
				txt_avgScore.setText(AvgScore+"分");
				if (IsShowOrderButton) {
					// With ordering on and no places left (SurplusPeopleAmount 0), the button
					// reads "已订满" and is disabled. Any other count shows "订购", enabled, with the
					// price rows visible.
					if (SurplusPeopleAmount==0) {
							btn_poseOrder.setText("已订满");
							lay_userPrice.setVisibility(View.VISIBLE);
							lay_servicePrice.setVisibility(View.VISIBLE);
							btn_poseOrder.setEnabled(false);
					}else {
						btn_poseOrder.setText("订购");
						lay_userPrice.setVisibility(View.VISIBLE);//显示服务费用和就诊人数 、
						lay_servicePrice.setVisibility(View.VISIBLE);
						btn_poseOrder.setEnabled(true);
					}
				}else {
					// Without ordering, the button keeps whatever text it already has and the
					// price row is hidden.
					btn_poseOrder.setVisibility(View.VISIBLE);
					setGone(R.id.lay_servicePrice);
					btn_poseOrder.setEnabled(true);
				}
			}else if (DoctorServiceType==2) {//隐藏服务费用
				btn_poseOrder.setVisibility(View.VISIBLE);
				setVisible(R.id.lay_userPrice);
				txt_avgScore.setText(AvgScore+"分");
				setGone(R.id.lay_servicePrice);
				btn_poseOrder.setEnabled(true);
			}else if(DoctorServiceType==3){
				// Type 3 only shows a message; the buttons keep their previous state.
				MessShow("医生角色错误");
			}
			// YYGHDoctorId must be non-null here. A null throws, and the catch below then skips
			// every text and image update that follows. Any id other than "0" shows the
			// appointment button.
			if (!(YYGHDoctorId).equals("0")) {
				btn_order.setVisibility(View.VISIBLE);
			} else {
				btn_order.setVisibility(View.GONE);
			}
			
			// JSONObject.getString turns the server's null fields into the text "null", so those
			// values are skipped and the layout text stays.
			if (realName!=null&&!realName.equals("null")) {
				setText(R.id.topMenuTitle, realName);
			}
			if (doctorTitleName!=null&&!doctorTitleName.equals("null")) {
				txt_doctorTitleName.setText(doctorTitleName);
			}
			if (departmentName!=null&&!departmentName.equals("null")) {
				txt_departmentName.setText(departmentName);
			}
			if (hospitalName!=null&&!hospitalName.equals("null")) {
				txt_hospitalName.setText(hospitalName);
			}
			if (goodAtDisease!=null&&!goodAtDisease.equals("null")) {
				txt_goodAtDisease.setText(goodAtDisease);
			}
			txt_patientServicesCount.setText(PatientServicesCount+"人");//就诊的人数
			// The price is rounded to whole units: "99.5" parses to 99.5f and Math.round gives
			// 100, shown as ￥100/月. Text that is not a number throws and is caught, which also
			// skips the image below.
			if (ServicePrice!=null&&!ServicePrice.equals("")&&!ServicePrice.equals("null")) {
				float price = Float.parseFloat(ServicePrice);
				txt_servicePrice.setText("￥"+Math.round(price)+"/月");//服务费用
			}
			PicPath = SmallUserIconUrl;
			// An empty URL or the text "null" falls back to the default drawable instead of
			// loading.
			if (PicPath!=null&&!PicPath.equals("")&&!PicPath.equals("null")) {
				ImageLoader.getInstance().displayImage(PicPath, img_pic,getOptionsdoctor());
			}else {
				img_pic.setBackgroundResource(R.drawable.defaultt);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initView() {
		// Cache that getDoctorInfo writes and mSharedPreference reads back.
		preferences = getSharedPreferences("doctorInfo", MODE_PRIVATE);
		setClickBackListener(R.id.btn_back);
		btn_order = (Button) findViewById(R.id.btn_order);
		btn_poseOrder = (Button) findViewById(R.id.btn_poseOrder);
		img_pic=(ImageView)findViewById(R.id.doccenter_image);
		// txt_avgScore is bound to the txt_userPrice view, and decideCondition writes the score
		// into it.
		txt_avgScore=(TextView)findViewById(R.id.txt_userPrice);
		txt_doctorTitleName=(TextView)findViewById(R.id.txt_doctorTitleName);
		txt_goodAtDisease=(TextView)findViewById(R.id.txt_goodAtDisease);
		txt_hospitalName=(TextView)findViewById(R.id.txt_hospitalName);
		txt_departmentName=(TextView)findViewById(R.id.txt_departmentName);
		txt_patientServicesCount=(TextView)findViewById(R.id.txt_patientServicesCount);
		txt_servicePrice=(TextView)findViewById(R.id.txt_servicePrice);
		lay_goodAtDisease=findViewById(R.id.lay_goodAtDisease);
		lay_userPrice = findViewById(R.id.lay_userPrice);
		lay_servicePrice = findViewById(R.id.lay_servicePrice);
		ll_main = findViewById(R.id.ll_main);
		setText(R.id.btn_back, "返回");
		setnotsee(R.id.btnTopMore);
		// When no user is logged in, loginName and passWord keep their empty defaults, and those
		// empty values are sent in the request bodies.
		manage = new PropertiesManage();
		isLogin = manage.IsLogin();
		if (manage.IsLogin()) {
			UserLogin info = manage.GetUser();
			loginUserId = info.getUserID();
			loginName = info.getLoginName();
			passWord = info.getPasswordDecrypt();
			IsExperienceState = info.getIsExperienceState();
		}
		// The loading view stays up until one of getDoctorInfo's two callbacks dismisses it.
		showLoading();
		getDoctorInfo();
	}
	private void onClick() {
		btn_poseOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Not logged in opens the login screen. Logged in with a null or empty
				// IsExperienceState does nothing. "2" runs the ask flow, and any other value opens
				// real-name registration with MyFlags 2.
				if (isLogin) {
					if (IsExperienceState!=null && !"".equals(IsExperienceState)) {
						if("2".equals(IsExperienceState)){ /**正式用户*/
							if(DoctorServiceType==1){
								if (IsShowOrderButton) {
									// Kept unclickable until validatorPatient's response or error
									// makes it clickable again, so a second tap cannot start a
									// second check.
									btn_poseOrder.setClickable(false);
									validatorPatient();
								}else{
									IsMedicalRecords = info.getIsMedicalRecords();
									boolean jumpPerfectDossier;
									// IsMedicalRecords equal to "true", or the firstDossier flag
									// in the "hk_question_doc" preferences, lets the user go
									// straight to the question screen. Otherwise
									// PerfectDossierActivity opens with isQuestion true.
									if(IsMedicalRecords!=null && !"".equals(IsMedicalRecords)&&IsMedicalRecords.equals("true")){/**已编辑过病历信息*/
										jumpPerfectDossier = false;
									}else{
										boolean firstDossier = getSharedPreferences("hk_question_doc", MODE_PRIVATE).getBoolean("firstDossier", false);
										if (firstDossier) {/**编辑完病历信息后回来的*/
											jumpPerfectDossier = false;
										}else{/**未编辑过病历信息*/
											jumpPerfectDossier = true;
										}
									}
									if(jumpPerfectDossier){/**跳转到完善病历界面*/
										Intent intent = new Intent(DoctorDataActivity.this, PerfectDossierActivity.class);
										intent.putExtra("DoctorUserID", userID);
										intent.putExtra("DoctorUserName", realName);
										intent.putExtra("isQuestion", true);
										intent.putExtra("ValidateEntry", DoctorServiceType);
										startActivity(intent);
									}else{
										Intent intent = new Intent(DoctorDataActivity.this, MyQuestionDetailActivity.class);
										intent.putExtra("DoctorUserID", userID);
										intent.putExtra("DoctorUserName", realName);
										intent.putExtra("ValidateEntry", DoctorServiceType);
										startActivity(intent);
									}
								}
							}else if(DoctorServiceType==2){
								IsMedicalRecords = info.getIsMedicalRecords();
								boolean jumpPerfectDossier;
								if(IsMedicalRecords!=null && !"".equals(IsMedicalRecords)&&IsMedicalRecords.equals("true")){/**已编辑过病历信息*/
									jumpPerfectDossier = false;
								}else{
									boolean firstDossier = getSharedPreferences("hk_question_doc", MODE_PRIVATE).getBoolean("firstDossier", false);
									if (firstDossier) {/**编辑完病历信息后回来的*/
										jumpPerfectDossier = false;
									}else{/**未编辑过病历信息*/
										jumpPerfectDossier = true;
									}
								}
								if(jumpPerfectDossier){/**跳转到完善病历界面*/
									Intent intent = new Intent(DoctorDataActivity.this, PerfectDossierActivity.class);
									intent.putExtra("DoctorUserID", userID);
									intent.putExtra("DoctorUserName", realName);
									intent.putExtra("isQuestion", true);
									intent.putExtra("ValidateEntry", DoctorServiceType);
									startActivity(intent);
								}else{
									btn_poseOrder.setClickable(false);
									validatorPatient();
								}
							}
						}else{ /**体验用户*/
							Intent intent=new Intent(DoctorDataActivity.this, UserRegisterRealActivity.class);
							intent.putExtra("MyFlags", 2);
							startActivity(intent);
						}
					}
				}else{
					Intent intent = new Intent(DoctorDataActivity.this, UserLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		btn_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the server-side userID and YYGHDoctorId, not the Intent's userId.
				Intent intent = new Intent(DoctorDataActivity.this,BespeakSchedulingActivity.class);
				intent.putExtra("KSname", departmentName);
				intent.putExtra("doctorId", YYGHDoctorId);
				intent.putExtra("UserId", userID);
				intent.putExtra("HospitalName", hospitalName);
				intent.putExtra("HasOPenWorkstation", true);
				startActivity(intent);
			}
		});
		lay_goodAtDisease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the full specialty text and description, which the profile shows only in
				// short.
				Intent intent = new Intent(DoctorDataActivity.this,DoctorGoodDiseaseActivity.class);
				intent.putExtra("goodAtDisease", goodAtDisease);
				intent.putExtra("Description", Description);
				startActivity(intent);
			}
		});
	}
	/**
	 * 获取本地数据方法
	 */
	private void mSharedPreference(){
		Description = preferences.getString("Description","");
		goodAtDisease = preferences.getString("goodAtDisease", "");// 擅长疾病
		IsShowOrderButton = preferences.getBoolean("IsShowOrderButton", false);// 是否显示订购按钮
		ServicePrice = preferences.getString("ServicePrice", "");// 服务费用
		CanAskQuestion = preferences.getBoolean("CanAskQuestion",false);// 是否可以提问
		userID = preferences.getString("userID", "");
		realName = preferences.getString("realName", "");// 医生姓名
		hospitalName = preferences.getString("hospitalName", "");// 医院名称
		SmallUserIconUrl = preferences.getString("SmallUserIconUrl", "");
		PatientServicesCount = preferences.getInt("PatientServicesCount", 0);// 已服务人数
		SurplusPeopleAmount = preferences.getInt("SurplusPeopleAmount", 0);// 剩余数量
		AvgScore = preferences.getString("AvgScore", "8.0");
		DoctorServiceType = preferences.getInt("DoctorServiceType", 0);// 医生角色
		YYGHDoctorId = preferences.getString("YYGHDoctorId", "");
		LargeUserIconUrl = preferences.getString("LargeUserIconUrl", "");
		departmentName = preferences.getString("departmentName", "");// 科室名称
		decideCondition();
	}
	/**
	 * 获取医生详细信息
	 * 
	 */
	private void getDoctorInfo(){
		try{
			// The body names the viewed doctor by the Intent's userId and carries the login
			// fields, the platform constant and the source.
			JSONStringer json = new JSONStringer().object().key("LoginName").value(loginName).key("PassWord").value(passWord)
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("BeViewUserId").value(userId).key("From").value(from).endObject();
			// The same JSON text goes to Encryption.getEncryption, of whose result only the
			// "CBCString" entry is used, and to getMD5. The server receives only those two values,
			// under ParaHashCBC and ParaHashMd5. validatorPatient and sendValidator wrap their
			// bodies the same way.
			Map<String, String> mCBCString = Encryption.getEncryption(json.toString());
			String MD5String = Encryption.getMD5(json.toString());
			String CBCString = mCBCString.get("CBCString");

			JSONStringer hashJson = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();
			
			 JSONObject requestBody = new JSONObject(hashJson.toString()); 
			String URL=getString(R.string.request_url)+"QAService/NewGetDoctorDetails";		
			MyJsonObjectRequest request = new MyJsonObjectRequest(
					JsonRequest.Method.POST,
					URL,
					requestBody, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject res) {
							dismissLoading();
							try {
								// Fallback text, replaced by the server's ReturnMessage when that
								// is non-empty. It is shown only when IsSuccess is false.
								String ReturnMessage = "您的网络不太给力，请稍候再试！";
								if (!res.equals("")&&res!=null) {
									boolean isSuccess = res.getBoolean("IsSuccess");
									String rm = res.getString("ReturnMessage");
									if (!rm.equals("")&&rm!=null) {
										ReturnMessage = rm;
									}
									if (isSuccess) {
										// Each getString, getInt and getBoolean throws if its key
										// is missing. The exception is caught below, so nothing is
										// cached and no redraw is sent.
										JSONObject js = res.getJSONObject("ReturnData");
										if (!js.equals("")&&js!=null) {
											Description=js.getString("Description");
											goodAtDisease= js.getString("GoodAtDisease");
											IsShowOrderButton = js.getBoolean("IsShowOrderButton");
											ServicePrice = js.getString("ServicePrice");
											doctorTitleName = js.getString("DoctorTitleName");
											CanAskQuestion = js.getBoolean("CanAskQuestion");
											userID = js.getString("UserId");
											realName = js.getString("RealName");
											PatientServicesCount = js.getInt("PatientServicesCount");
											SurplusPeopleAmount = js.getInt("SurplusPeopleAmount");
											hospitalName = js.getString("HospitalName");
											SmallUserIconUrl = js.getString("SmallUserIconUrl");
											AvgScore = js.getString("AvgScore");
											DoctorServiceType = js.getInt("DoctorServiceType");
											YYGHDoctorId = js.getString("YYGHDoctorId");
											LargeUserIconUrl = js.getString("LargeUserIconUrl");
											departmentName = js.getString("DepartmentName");
											// commit() writes the cache before the redraw message
											// goes out, so a later read of the preferences sees
											// these values.
											SharedPreferences.Editor editor = preferences.edit();
											editor.putString("Description", Description).putString("goodAtDisease", goodAtDisease).putBoolean("IsShowOrderButton",IsShowOrderButton)
												.putString("ServicePrice", ServicePrice).putBoolean("CanAskQuestion",CanAskQuestion).putString("userID", userID).putString("realName", realName).putInt("PatientServicesCount", PatientServicesCount)
												.putInt("SurplusPeopleAmount", SurplusPeopleAmount).putString("hospitalName", hospitalName).putString("SmallUserIconUrl", SmallUserIconUrl)
												.putString("AvgScore", AvgScore).putInt("DoctorServiceType", DoctorServiceType).putString("YYGHDoctorId", YYGHDoctorId)
												.putString("LargeUserIconUrl", LargeUserIconUrl).putString("departmentName", departmentName).commit();
										}
										// The redraw goes through the Handler with what 1. obj
										// carries the success flag, which is always true on this
										// path.
										Message msg = new Message();
										msg.obj = isSuccess;
										msg.what = 1;
										handler.sendMessage(msg);
									}else {
										MessShow(ReturnMessage);
									}
								}
							} catch (Exception e) {
							e.printStackTrace();
						}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					MessShow(VolleyErrorHelper.getMessage(error, DoctorDataActivity.this));
				}
			});
			// The shared tag lets onStop cancel this request together with the ask-flow requests.
			request.setTag(DoctorDataActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds a new full-screen popup on every call, since the field is cleared first, and
	 * re-enables the ask button the caller disabled. OK trims the text; empty text shows a message
	 * and leaves the popup open, otherwise sendValidator receives DocUserID and the text and the
	 * popup closes.
	 */
	private void showWindow(final String DocUserID) {
		btn_poseOrder.setClickable(true);
		popupWindow = null;
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.question_request, null);
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
			et_search = (EditText) view.findViewById(R.id.et_search);
			btn_ok = (Button) view.findViewById(R.id.btn_ok);
			btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			btn_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String requestString = et_search.getText().toString().trim();
					if (requestString==null || "".equals(requestString)) {
						MessShow("请求内容不能为空");
					}else {
						sendValidator(DocUserID,requestString);
						popupWindow.dismiss();
					}
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		}
		// Focus lets the EditText take typing. Together with the background drawable set below,
		// outside touch lets a tap outside close the popup.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 设置允许在外点击消失
		// 设置背景颜色
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
		// Resizing keeps the input field above the soft keyboard.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 在中间显示
		popupWindow.showAtLocation(ll_main, Gravity.CENTER, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});
	}
	/**
	 * Asks NewCheckCanAskQuestion whether the logged-in user may question this doctor, sending the
	 * server-side userID and docServiceType.
	 */
	private void validatorPatient(){
		showLoading();
		if (DoctorServiceType==1) {
			docServiceType=1;
		}else if (DoctorServiceType==2) {
			docServiceType=2;
		}
		try {
			JSONStringer json;
				json = new JSONStringer().object().key("LoginName").value(loginName).key("PassWord").value(passWord).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
						.key("DoctorUserId").value(userID).key("ServiceType").value(docServiceType).endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(json.toString());
			String MD5String = Encryption.getMD5(json.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer hashJson = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5").value(MD5String).endObject();

			JSONObject requestBody;
				requestBody = new JSONObject(hashJson.toString());
			String URL=getString(R.string.request_url)+"QAService/NewCheckCanAskQuestion";
			MyJsonObjectRequest request = new MyJsonObjectRequest(
					JsonRequest.Method.POST,
					URL,
					requestBody, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								dismissLoading();
								String ReturnMessage = "您的网络不太给力，请稍候再试！";
								if (!response.equals("")&&response!=null) {
									boolean IsSuccess = response.getBoolean("IsSuccess");
									String sm = response.getString("ReturnMessage");
									if (sm != null && !"".equals(sm)) {
										ReturnMessage = sm;
									}
									// Allowed: the ask button becomes clickable again and the
									// question screen opens with the doctor's id, name and type.
									if (IsSuccess) {
										btn_poseOrder.setClickable(true);
										Intent intent = new Intent(DoctorDataActivity.this, MyQuestionDetailActivity.class);
										intent.putExtra("DoctorUserID", userID);
										intent.putExtra("DoctorUserName", realName);
										intent.putExtra("ValidateEntry", DoctorServiceType);
										startActivity(intent);
									}else{
										// Refused: ReturnData.MessageCode chooses the next step,
										// but only for types 1 and 2.
										JSONObject jsonData = response.getJSONObject("ReturnData");
										int messageCode = jsonData.getInt("MessageCode");
										if(DoctorServiceType==2||DoctorServiceType==1){
											// Code 1 opens the request popup, which re-enables the
											// button itself. 5 opens OrderActivity, and 7, 8, 9
											// and 11 open the question screen. 2, 3, 4, 6, 10 and
											// any unknown code show ReturnMessage. Every other
											// case re-enables the button directly.
											switch (messageCode) {
											case 1:
												showWindow(userID);
												break;
											case 2:
												btn_poseOrder.setClickable(true);
												MessShow(ReturnMessage);
												break;
											case 3:
												btn_poseOrder.setClickable(true);
												MessShow(ReturnMessage);
												break;
											case 4:
												btn_poseOrder.setClickable(true);
												MessShow(ReturnMessage);
												break;
											case 5:
												btn_poseOrder.setClickable(true);
												Intent intent1 = new Intent(DoctorDataActivity.this, OrderActivity.class);
												intent1.putExtra("DocUserID", userID);
												intent1.putExtra("ServiceType", DoctorServiceType);
												startActivity(intent1);
												break;
											case 6:
												btn_poseOrder.setClickable(true);
												MessShow(ReturnMessage);
												break;
											case 7:
												btn_poseOrder.setClickable(true);
												Intent intent3 = new Intent(DoctorDataActivity.this, MyQuestionDetailActivity.class);
												intent3.putExtra("DoctorUserID", userID);
												intent3.putExtra("DoctorUserName", realName);
												intent3.putExtra("ValidateEntry", DoctorServiceType);
												startActivity(intent3);
												break;
											case 8:
												btn_poseOrder.setClickable(true);
												Intent intent4 = new Intent(DoctorDataActivity.this, MyQuestionDetailActivity.class);
												intent4.putExtra("DoctorUserID", userID);
												intent4.putExtra("DoctorUserName", realName);
												intent4.putExtra("ValidateEntry", DoctorServiceType);
												startActivity(intent4);
												break;
											case 9:
												btn_poseOrder.setClickable(true);
												Intent intent5 = new Intent(DoctorDataActivity.this, MyQuestionDetailActivity.class);
												intent5.putExtra("DoctorUserID", userID);
												intent5.putExtra("DoctorUserName", realName);
												intent5.putExtra("ValidateEntry", DoctorServiceType);
												startActivity(intent5);
												break;
											case 10:
												btn_poseOrder.setClickable(true);
												MessShow(ReturnMessage);
												break;
											case 11:
												btn_poseOrder.setClickable(true);
												Intent intent6 = new Intent(DoctorDataActivity.this, MyQuestionDetailActivity.class);
												intent6.putExtra("DoctorUserID", userID);
												intent6.putExtra("DoctorUserName", realName);
												intent6.putExtra("ValidateEntry", DoctorServiceType);
												startActivity(intent6);
												break;
											default:
												btn_poseOrder.setClickable(true);
												MessShow(ReturnMessage);
												break;
											}
										}
										
									}
								}
							} catch (Exception e) {
								// A parse failure, such as a missing ReturnData or MessageCode,
								// re-enables the button and shows the network message.
								e.getStackTrace();
								btn_poseOrder.setClickable(true);
								MessShow("您的网络不太给力，请稍候再试！");
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Transport errors also restore the button and hide the loading view,
							// then show the helper's message.
							btn_poseOrder.setClickable(true);
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(error, DoctorDataActivity.this));
						}
					});
			request.setTag(DoctorDataActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends the popup text to SendPatientServicesValidateMessage with the doctor's id and the
	 * logged-in user's id. The outcome, success or not, appears as the server's ReturnMessage or
	 * the fallback, and a parse failure shows nothing.
	 */
	private void sendValidator(String DocUserID,String MessageContent){
		showLoading("正在提交中请稍候！");
		try {
			JSONStringer json;
				json = new JSONStringer().object().key("LoginName").value(loginName).key("PassWord").value(passWord).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
						.key("DoctorUserId").value(DocUserID).key("UserId").value(loginUserId).key("MessageContent").value(MessageContent).endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(json.toString());
			String MD5String = Encryption.getMD5(json.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer hashJson = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5").value(MD5String).endObject();

			JSONObject requestBody;
				requestBody = new JSONObject(hashJson.toString());
			String URL=getString(R.string.request_url)+"QAService/SendPatientServicesValidateMessage";
			MyJsonObjectRequest request = new MyJsonObjectRequest(
					JsonRequest.Method.POST,
					URL,
					requestBody, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								dismissLoading();
								String ReturnMessage = "您的网络不太给力，请稍候再试！";
								if (!response.equals("")&&response!=null) {
									String sm = response.getString("ReturnMessage");
									if (sm != null && !"".equals(sm)) {
										ReturnMessage = sm;
									}
									MessShow(ReturnMessage);
								}
							} catch (Exception e) {
								e.getStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(error, DoctorDataActivity.this));
						}
					});
			request.setTag(DoctorDataActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Created with the activity, so it uses that thread's looper. Only what 1 with a true flag
	 * triggers decideCondition.
	 */
	private Handler handler = new Handler(){//获取医生信息成功后刷新界面
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				boolean isSuccess = (Boolean) msg.obj;
				if (isSuccess) {
					decideCondition();
				}
			}
		};
	};
}
