/*
 * Shows the detail page of one micro interview. On creation it reads the interview ID from the
 * launching intent and the stored login, posts an encrypted request for the detail, and fills the
 * text views and doctor image from the reply. The reply's start and end times are compared with
 * the device clock to pick the status label. The parsed item is kept in a field that both the
 * doctor-row click handler and onRestart read. Requests are tagged with the class's simple name so
 * onStop can cancel them, and onRestart fetches again only if no reply has produced an item yet.
 */
package com.hk515.activity.interviews;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.registration.BespeakDoctorDetailActivity;
import com.hk515.entity.InterviewsIntroduce;
import com.hk515.entity.UserLogin;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONStringer;

public class InterviewsIntroduceActivity extends BaseActivity{
	private String MicroInterviewID = "";
	protected UserLogin info;
	protected PropertiesManage manage;
	protected boolean isLogin = false;
	private TextView txt_title;
	private TextView txt_content;
	private TextView txt_time;
	private TextView txt_state;
	private TextView txt_doctor;
	private TextView txt_hospital;
	private ImageView img_interviews;//图片
	private String Username="";
	private String Password="";
	private String userID = "0";
	private TextView txt_typename;
	private TextView txt_hobby;
	private Calendar c;
	private String curTime;
	private View ll_img1;
	/**
	 * Null until the first reply arrives. onResponse replaces it with a new object before parsing,
	 * so after any reply it is non-null, even when parsing stops partway.
	 */
	private InterviewsIntroduce item;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interviews_introduce);
		// initControll must run before Dogetdata, because it reads MicroInterviewID from the
		// intent and sets the login name and password that go into the request.
		initControll();
		//显示加载
		showLoading(); 
		// The loading indicator shown just above is closed by dismissLoading in both the success
		// and the error listener.
		Dogetdata(MicroInterviewID);
		initClick();
	}
	private void initControll(){
		setText(R.id.topMenuTitle, "介绍");
		setGone(R.id.btnTopMore);
		
		Intent intent = getIntent();
		
		setClickBackListener(R.id.btn_back);
		MicroInterviewID = intent.getStringExtra("MicroInterviewID");
		
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_content = (TextView) findViewById(R.id.txt_content);
		txt_time = (TextView) findViewById(R.id.txt_time);
		txt_state = (TextView) findViewById(R.id.txt_state);
		txt_doctor = (TextView) findViewById(R.id.txt_doctor);
		txt_hospital = (TextView) findViewById(R.id.txt_hospital);
		
		img_interviews = (ImageView) findViewById(R.id.img_interviews);
		txt_typename = (TextView) findViewById(R.id.tet_TypeName);
		txt_hobby = (TextView) findViewById(R.id.doc_hobby);
		ll_img1 = findViewById(R.id.ll_img1);
		
		manage = new PropertiesManage();
		// Without a stored login, Username and Password stay empty strings and are sent that way.
		if(manage.IsLogin())
        {
			info=manage.GetUser();
			Username=info.getLoginName();
			Password=info.getPasswordDecrypt();
			userID=info.getUserID();
        }
		
	}
	private void initClick() {
		ll_img1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(InterviewsIntroduceActivity.this,BespeakDoctorDetailActivity.class);
				intent.putExtra("page_flag", 100);
				String DoctorUserID = "";
				// Before any reply has arrived item is null, so the click still opens the doctor
				// page, but with an empty doctorId.
				if(item != null) {
					DoctorUserID = item.getDoctorUserID();
				}
				intent.putExtra("doctorId", DoctorUserID);
				startActivity(intent);
			}
		});
	}
	/**
	 * Builds the plain parameter JSON and takes its MD5 digest and its CBC form (the "CBCString"
	 * entry of Encryption.getEncryption). It sends them as ParaHashMd5 and ParaHashCBC to
	 * GetMicroInterViewDetail. An exception while building the request is only printed, so nothing
	 * is queued and the loading indicator stays up.
	 */
	protected void Dogetdata(String id) {
		try{
			//填入参数
			JSONStringer params=new JSONStringer().object()
					.key("LoginName").value(Username)
					.key("PassWord").value(Password)
					.key("MicroInterviewID").value(id)
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.endObject();
			
			//加密参数
			Map<String,String> mapencryption = Encryption.getEncryption(params.toString());
			//MD5加密
			String MD5String = Encryption.getMD5(params.toString());
			//CBC加密
			String CBCString = mapencryption.get("CBCString");
			
			//封装参数
			JSONStringer hashedParams = new JSONStringer().object()
					.key("ParaHashMd5").value(MD5String)
					.key("ParaHashCBC").value(CBCString)
					.endObject();
			
			JSONObject requestJson = new JSONObject(hashedParams.toString());
			
			//读取接口地址
			String URL = getString(R.string.request_url) +"MicroInterviewServices/GetMicroInterViewDetail";
			//http请求
			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL,
					requestJson, new Response.Listener<JSONObject>() {
						
						@Override
						public void onResponse(JSONObject response) {
							try {
								String ReturnMessage="您的网络不太给力，请稍候再试！";
								//关闭加载
								dismissLoading();
								// A fresh item on each reply, so a repeated fetch never mixes
								// fields from an earlier reply.
								item = new InterviewsIntroduce();
								if(!response.equals("") && response != null)
								{
									// getBoolean and getString throw JSONException when the key is
									// missing. The outer catch swallows it, so such a reply leaves
									// the page unfilled and shows no message.
									boolean IsSuccess = response.getBoolean("IsSuccess");
									String sm = response.getString("ReturnMessage");
									
									// The server's message replaces the default network message
									// only when it is non-empty, and it is shown only when
									// IsSuccess is false.
									if(sm != null && !"".equals(sm) ){
										ReturnMessage = sm;
									}
									if(IsSuccess){
										
										JSONObject obj = response.getJSONObject("ReturnData");
										if(obj==null||"".equals(obj)){
											
										}else{
												
												// Each getString or getInt below throws if its key
												// is missing, which skips the rest of the update,
												// including every text view.
												item.setContent(obj.getString("MicroInterviewContent"));
												item.setDateInfo(obj.getString("SendDate"));
												item.setDoctorName(obj.getString("DoctorName"));
												item.setDoctorUserID(obj.getString("DoctorUserID"));
												item.setReName(obj.getString("ReName"));
												item.setState(obj.getInt("State"));
												item.setStateInfo(obj.getString("StateName"));
												item.setTitle(obj.getString("MicroInterviewTitle"));
												item.setTypeName(obj.getString("TypeName"));
												item.setFace(obj.getString("DoctorMinImage"));
												item.setHobby(obj.getString("Hobby"));
												item.setStartTime(obj.getString("StartTime"));
												item.setEndTime(obj.getString("EndTime"));
												
										}
										if(item == null||"".equals(item) ){
											
										}else{
											
											
											String startTime = item.getStartTime();
											String endTime = item.getEndTime();
											
											c = Calendar.getInstance();
											// Appending ":00" below assumes startTime, endTime and
											// curTime all lack seconds. The fields here are not
											// zero-padded (9:07 becomes "9:7"), which
											// SimpleDateFormat's numeric parsing still accepts.
											curTime = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
													+ c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY)
													+ ":" + c.get(Calendar.MINUTE);
											
											SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											
											Date dst = null;
											Date det = null;
											Date dct = null;
									        try {
									            // The three parses share one try, so a failure on
									            // startTime leaves det and dct null as well.
									            dst = df.parse(startTime+":00");
									            det = df.parse(endTime+":00");
									            dct = df.parse(curTime+":00");
									        } catch (ParseException e) {
									            e.printStackTrace();
									        }
									        // 执行计算
									        long ce = (dct == null || det == null) ? 0 : (dct.getTime() - det.getTime());
									        long cs = (dct == null || dst == null) ? 0 : (dct.getTime() - dst.getTime());
									        // State 2 forces ended. Otherwise, with start 14:00,
									        // end 15:00 and now 14:30, cs is +30 minutes and ce is
									        // -30 minutes, giving in progress. At 13:30 cs is
									        // negative, giving upcoming. At 15:30 both are
									        // non-negative, so the ended default remains.
									        String state = "已结束";
									        if(item.getState()==2){
									        	state = "已结束";
									        }else if(cs < 0){
									        	state = "即将进行";
									        }else {
												if(cs >= 0 && ce < 0){
													state = "进行中";
												}
									        }
											
											
											txt_state.setText(state);
											txt_title.setText(item.getTitle());
											txt_content.setText(item.getContent());
											txt_time.setText("时间："+item.getDateInfo());
											txt_doctor.setText(item.getDoctorName());
											txt_typename.setText(item.getTypeName());
											txt_hospital.setText(item.getReName());
											txt_hobby.setText(item.getHobby());
											String PicPath =item.getFace();
											// The image is loaded only for a non-empty path;
											// otherwise img_interviews keeps whatever it already
											// shows.
											if(PicPath != null && !PicPath.equals("")){
												ImageLoader.getInstance().displayImage(PicPath, img_interviews, getOptionsDoctorHeader());
											}
										}
										
										
									}else{
										MessShow(ReturnMessage);
									}
								}
								
								
							} catch (Exception e) {
								e.getStackTrace();
								
							}
						}
					},new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// item stays null here, so onRestart will request the detail again.
							dismissLoading();
							MessShow("您的网络不太给力，请稍候再试！");
						}
					});
			//设置tag
			request.setTag(InterviewsIntroduceActivity.class.getSimpleName());
			//加到队列中
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// item is still null when the activity was stopped before a reply, since onStop cancels
		// the pending request; in that case the detail is fetched again.
		if (item == null) {
			Dogetdata(MicroInterviewID);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		//取消当前activity中的请求
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			// Cancels every queued request tagged with this class's simple name, the tag Dogetdata
			// sets, so no reply updates the views after the activity has stopped.
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(InterviewsIntroduceActivity.class.getSimpleName());
		}
	}
	
}
