/*
 * Binds a phone number to a user in two steps. The code button checks the number, and a worker
 * thread asks UserService/GetSecurityCode for a code, keeps it in numyzm and posts the reply to
 * handleryzm. The confirm button checks that the typed code equals numyzm. A worker thread then
 * calls UserService/BindPhone with the "userid" intent extra, and handler closes the screen on
 * success, so a code request must come before confirming.
 */
package com.hk515.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ControlManage;
import com.hk515.util.ErrorLog;
import com.hk515.util.Validator;
import com.hk515.http.HKRestClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class EditphonelastActivity extends BaseActivity{
	private  Button btnyzm;
	private  Button btnsure;
	/**
	 * Code the user typed; read by Validate and sent unchanged to BindPhone.
	 */
	private String numyzmlast;
	/**
	 * Code taken from the server's ReturnData, or "0" after a network error; null until a code
	 * request finishes.
	 */
	private String numyzm;
	/**
	 * Set on the UI thread by either validator before the worker thread starts, then read by that
	 * thread to build the request URL.
	 */
	private String phone;
	private String userid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.editphonelast);
		this.setText(R.id.topMenuTitle, "手机绑定");
		this.setClickBackListener(R.id.btnTopBack);
		this.setClickBackListener(R.id.btn_cancel);
		btnyzm=(Button)this.findViewById(R.id.btn_yzm);
		userid=this.getIntent().getStringExtra("userid");
		btnyzm.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (Validate_phone() == true)
				{
					showLoading("提示", "正在获取验证码请稍候！");
					Thread t = new Thread(new Runnable() {
						public void run() {
							requestSecurityCode();
						}
					});
					t.start();
			}
		}});
		btnsure=(Button)this.findViewById(R.id.btn_Login);
		btnsure.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if (Validate() == true)
				{
					showLoading("提示", "正在提交数据请稍候！");
					Thread t = new Thread(new Runnable() {
						public void run() {
							Register();
						}
					});
					t.start();
				}
			}
		});
	}
	/**
	 * Reports only the first failing check: phone format, then typed code against numyzm. Before
	 * any code request numyzm is null, so equals fails and the wrong-code message shows.
	 */
	private boolean Validate() {
		ControlManage cm = new ControlManage(this);
		String err = null;
		numyzmlast=cm.getControlValue(R.id.txt_passWord);
		phone = cm.getControlValue(R.id.txtUserphone);
		if (!Validator.isPhone(phone))
		{
			err = "电话号码没有填写或格式不正确！";
		}
		else if(!numyzmlast.equals(numyzm))
		{
			err = "验证码不正确！";
		}
		if (err != null) MessShow(err);
		return err == null;
	}
	private boolean Validate_phone() {
		ControlManage cm = new ControlManage(this);
		String err = null;
		phone = cm.getControlValue(R.id.txtUserphone);
		if (!Validator.isPhone(phone))
		{
			err = "电话号码没有填写或格式不正确！";
		}
		if (err != null) MessShow(err);
		return err == null;
	}
	private Handler handleryzm = new Handler() {
		public void handleMessage(Message msg) {
			pdDialog.dismiss();
			Bundle b = msg.getData();
             // An IOException sets numyzm to "0" and sends an empty message, and a server
             // ReturnData of "0" looks the same, so both show the network-failure text. The bundle
             // keys are read only on the other branch, where requestSecurityCode filled them.
             if(numyzm.equals("0"))
             {
            	 MessShow("获取验证码失败，请检测你的网络！");
             }
             else
             {
            	 MessShow(b.getString("ReturnMessage"));
            	 if (b.getString("IsSuccess").equals("true")) {
					setviewsleep(R.id.btn_yzm);
				 }
             }
			
		}
	};
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pdDialog.dismiss();
			Bundle b = msg.getData();
			// Register's failure paths send an empty message, so ReturnData is null and
			// "1".equals(null) is false, which shows the bind-failed text; only "1" closes the
			// screen.
			if ("1".equals(b.getString("ReturnData"))) {
				MessShow(b.getString("ReturnMessage"));
				finish();
			} else {
				MessShow("绑定失败！");
			}
		}
	};
	private void requestSecurityCode()
	 {
		try {
			Message msg = handleryzm.obtainMessage();
			HKRestClient api = new HKRestClient();
			try {
				String result = api.getString("UserService/GetSecurityCode?userId=0&phone="+phone+"&msgTemplateId=1");
				JSONObject json = new JSONObject(result);
				numyzm = json.getString("ReturnData");
	             Bundle b = new Bundle();
	            b.putString("ReturnMessage", json.getString("ReturnMessage"));
	            b.putString("IsSuccess", json.getString("IsSuccess"));
				msg.setData(b);
				msg.sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				numyzm = "0";
				handleryzm.sendEmptyMessage(0);
			}
		} catch (JSONException e) {
			ErrorLog.W("UserRegisterAcitvity", e);
		}
	 }
	  private void Register() {
			try {
				Message msg = handler.obtainMessage();
				HKRestClient api = new HKRestClient();
				try {
					String result = api.getString("UserService/BindPhone?userId="+userid+"&phone="+phone+"&code="+numyzmlast);
					JSONObject json = new JSONObject(result);
					Bundle b = new Bundle();
					b.putString("ReturnMessage", json.getString("ReturnMessage"));
					b.putString("ReturnData", json.getString("ReturnData"));
					msg.setData(b);
					msg.sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			} catch (JSONException e) {
				ErrorLog.W("UserRegisterAcitvity", e);
				handler.sendEmptyMessage(0);
			}
		}
}
