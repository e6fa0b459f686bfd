/*
 * Shows a doctor's details and price before ordering, then hands off to payment. onCreate reads
 * DocUserID and ServiceType from the starting Intent, requests QAService/NewGetDoctorDetails, and
 * onResponse parses the reply into fields before filling the views. The confirm button proceeds
 * only when the agreement checkbox is checked, passing the same doctor id and service type to
 * ChoicePayActivity. Requests are tagged with the class name and cancelled in onDestroy.
 */
package com.hk515.activity.askdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.registration.BespeakDoctorDetailActivity;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class OrderActivity extends BaseActivity implements  Response.Listener<JSONObject>, Response.ErrorListener{
	private TextView txt_name,txt_zc,txt_hospital,txt_score,txt_money,txt_count,txt_hobby;
	private Button btn_ok;
	private ImageView img_doc;
	/**
	 * Filled only by onResponse; if parsing stops partway, fields already set keep their values
	 * and the rest stay null, which the view code checks one by one.
	 */
	private String docName,title,HospitalAndDepartment,grade,hobby,picPath,serviceMoney;
	private int servicePerson;
	
	private String DocUserID;
	/**
	 * Read from the Intent with default 0; a value of 2 changes both the From sent to the server
	 * and the remaining-count text.
	 */
	private int ServiceType;
	private CheckBox cb_accept_agreement;
	private View rl_base,rl_accept_agreement,rl_agreement_detail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		
		//初始化控件
		initControll();
		//请求 json 数据
		doJsonRequest();
		//初始化点击事件
		initClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (VolleyTool.getInstance(this).getmRequestQueue()!=null) {
			// Cancels any pending detail request tagged with this class's name once the screen is
			// gone.
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(OrderActivity.class.getSimpleName());
		}
	}
	
	/**
     * 初始化控件
     */
	private void initControll() {
		setText(R.id.topMenuTitle, "订购");
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);
		
		//获取传入的数据
		Intent intent=getIntent();
		DocUserID=intent.getStringExtra("DocUserID");
		ServiceType=intent.getIntExtra("ServiceType", 0);
		
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_zc = (TextView) findViewById(R.id.txt_zc);
		txt_hospital = (TextView) findViewById(R.id.txt_hospital);
		txt_score = (TextView) findViewById(R.id.txt_score);
		txt_money = (TextView) findViewById(R.id.txt_money);
		txt_count = (TextView)findViewById(R.id.txt_count);
		txt_hobby = (TextView) findViewById(R.id.txt_hobby);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		img_doc = (ImageView) findViewById(R.id.img_doc);
		
		cb_accept_agreement = (CheckBox) findViewById(R.id.cb_accept_agreement);
		rl_base = findViewById(R.id.rl_base);
		rl_accept_agreement = findViewById(R.id.rl_accept_agreement);
		rl_agreement_detail = findViewById(R.id.rl_agreement_detail);
	}

	/**
     * 初始化控件的点击事件
     */
	private void initClick() {

		//用户基本资料
		rl_base.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderActivity.this,BespeakDoctorDetailActivity.class);
				intent.putExtra("doctorId", DocUserID);
				intent.putExtra("page_flag", 100);
				startActivity(intent);
			}
		});
		
		//接受协议
		rl_accept_agreement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping anywhere on the agreement row toggles the checkbox, not just the box
				// itself.
				if (cb_accept_agreement.isChecked()) {
					cb_accept_agreement.setChecked(false);
				}else {
					cb_accept_agreement.setChecked(true);
				}
			}
		});
		//查看协议
		rl_agreement_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderActivity.this,ReadAgreementActivity.class);
				startActivity(intent);
			}
		});
		
		//点击事件
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				if (cb_accept_agreement.isChecked()) {
					//付款
					Intent intent=new Intent(OrderActivity.this,ChoicePayActivity.class);
					intent.putExtra("DocUserID", DocUserID);
					intent.putExtra("ServiceType", ServiceType);
					startActivity(intent);
					// Finishing here means going back from payment does not return to this order
					// screen.
					finish();	
				}else {
					MessShow("请您先接受服务协议，再进行付款！");
				}
			}
		});
	}
	
	
	/**
	 * 请求服务器，返回json数据
	 */
	private void doJsonRequest() {
		showLoading(getResources().getString(R.string.tip_init));
		
		int myType;
		// Maps the service type to the server's From value: ServiceType 2 sends 3, every other
		// value sends 2.
		if (ServiceType==2) {
			myType=3;
		}else {
			myType=2;
		}
		try {
			
			String Url = getString(R.string.request_url)+"QAService/NewGetDoctorDetails";

			JSONStringer paraJson = new JSONStringer().object()
					.key("BeViewUserId").value(DocUserID)
					.key("From").value(myType)
					.key("LoginName").value(info.getLoginName())
					.key("PassWord").value(info.getPasswordDecrypt())
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.endObject();

			// Same wrapping as the list screen: the parameter JSON goes as its CBC form and its
			// MD5 inside ParaHashCBC and ParaHashMd5.
			Map<String,String> mCBCString= Encryption.getEncryption(paraJson.toString());

			String MD5String= Encryption.getMD5(paraJson.toString());

			String CBCString=mCBCString.get("CBCString");

			JSONStringer hashJson = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String)
					.endObject();
			JSONObject object = new JSONObject(hashJson.toString());
			
			MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Request.Method.POST, Url, object, this, this);
			jsonObjectRequest.setTag(OrderActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求服务器失败
	 */
	@Override
	public void onErrorResponse(VolleyError arg0) {
		dismissLoading();
		MessShow(VolleyErrorHelper.getMessage(arg0, this));
	}
	
	
	/**
	 * 请求服务器成功
	 */
	@Override
	public void onResponse(JSONObject arg0) {
		dismissLoading();
		boolean IsSuccess = false;
		try {
			if (arg0!=null&&!"".equals(arg0)) {
				IsSuccess = arg0.getBoolean("IsSuccess");
			}

			if(IsSuccess){
				JSONObject object=arg0.getJSONObject("ReturnData");

				serviceMoney = object.getString("ServicePrice");
				// Cuts the price at the decimal point without rounding: "99.50" becomes "99".
				if (serviceMoney.contains(".")) {
					int index=serviceMoney.indexOf(".");
					serviceMoney = serviceMoney.substring(0, index);
				}
				picPath = object.getString("SmallUserIconUrl");
				docName = object.getString("RealName");
				title = object.getString("DoctorTitleName");
				// Hospital and department names are joined with no separator.
				HospitalAndDepartment = object.getString("HospitalName")+object.getString("DepartmentName");
				grade = object.getString("AvgScore");
				servicePerson = object.getInt("SurplusPeopleAmount");
				
				hobby = object.getString("GoodAtDisease");
			}else {
				// An unsuccessful reply shows a message and returns before any view is touched.
				MessShow("获取医生信息失败，请稍后重试！");
				return;
			}
		} catch (Exception e) {
			// After a logged parse failure, execution still falls through and shows whichever
			// fields were set.
			ErrorLog.W("Activity", e);
		}
		if (docName!=null&&!"".equals(docName)) {
			txt_name.setText(docName.trim());
		}
		if (title!=null&&!"".equals(title)) {
			txt_zc.setText(title.trim());
		}
		if (HospitalAndDepartment!=null&&!"".equals(HospitalAndDepartment)) {
			txt_hospital.setText(HospitalAndDepartment.trim());
		}
		
		if (hobby!=null&&!"".equals(hobby)&&!"null".equals(hobby)) {
			txt_hobby.setText("擅长疾病："+hobby.trim());
		}
		
		// A missing price is shown as 0 per month.
		if (serviceMoney!=null&&!"".equals(serviceMoney)) {
			txt_money.setText("服务费：￥"+serviceMoney+"/月");
		}else {
			txt_money.setText("服务费：￥"+0+"/月");
		}
		
		// An empty, "null", "0" or "0.0" grade shows the fallback score 8.0.
		if (grade!=null&&!"".equals(grade)&&!"null".equals(grade)&&!"0".equals(grade)&&!"0.0".equals(grade)) {
			txt_score.setText(grade.trim()+"分");
		}else {
			txt_score.setText("8.0"+"分");
		}
		
		// ServiceType 2 always shows five or more; otherwise 5 or more remaining shows five or
		// more, 1 to 4 (for example 3) shows fewer than five, and 0 or below shows fully booked.
		if (ServiceType==2) {
			txt_count.setText("本月剩余服务人数：5人以上");
		}else if (servicePerson>=5) {
			txt_count.setText("本月剩余服务人数：5人以上");
		}else if (servicePerson<5&&servicePerson>0) {
			txt_count.setText("本月剩余服务人数：少于5人");
		}else if (servicePerson<=0) {
			txt_count.setText("本月剩余服务人数：已订满");
		}
		
		// Without an icon URL, the default drawable is shown.
		if (picPath!=null&&!picPath.equals("")) {
			ImageLoader.getInstance().displayImage(picPath, img_doc, getOptionsdoctor());
		}else {
			img_doc.setImageResource(R.drawable.defaultt);
		}
	}
}
