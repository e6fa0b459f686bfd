/*
 * Confirms that the user can still receive codes on the currently bound phone before allowing a
 * new binding. The get-code button calls getdataPhone, which requests a code for that number,
 * stores the returned code in yzm, disables the button and schedules MyTimerTask to re-enable it
 * after 60 seconds. A matching typed code cancels the countdown, opens SetPhoneBindActivity and
 * finishes this screen. onStop cancels the Timer and any tagged requests. onRestart builds a new
 * Timer and restarts the countdown if the button is still disabled.
 */
package com.hk515.activity.set;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.StringUtils;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.json.JSONStringer;

/* 手机解除绑定页面 */
public class SetPhoneRemoveActivity extends BaseActivity {
	private EditText edityzm;
	private Button phone_sure, btn_ysm;
	private Timer timer;
	private PropertiesManage manage;
	private MyTimerTask timerTask;
	/**
	 * phone is the bound number, read only when PropertiesManage reports a login. yzm is the code
	 * the server returned.
	 */
	private String phone,yzm;
	private Handler handler;
	private TextView txt_captcha;
	/**
	 * Holds the IsSuccess flag from the latest code response.
	 */
	boolean IsSuccess=false;
	private String yzmlast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_phoneremove);
		initControll();
		timer = new Timer();
		handler = new Handler();
		initClick();
	}
	@Override
	protected void onRestart() {
	    super.onRestart();
	    manage = new PropertiesManage();
		if (manage.IsLogin())
			phone = info.getPhone();
		// A new Timer is needed because onStop cancelled the old one, and a cancelled Timer cannot
		// schedule tasks.
		timer = new Timer();
		// The old task died with the cancelled Timer. If a code was sent and the button is still
		// disabled, a fresh full 60-second wait starts.
		if (timerTask != null && !btn_ysm.isClickable()) {
			timerTask = new MyTimerTask();
			timer.schedule(timerTask, 60000);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
        // Stops any pending re-enable task while the screen is hidden.
        timer.cancel(); 
		if (VolleyTool.getInstance(this).getmRequestQueue() != null)
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(SetPhoneRemoveActivity.class.getSimpleName());
	}
	private void initControll() {
		super.setText(R.id.btn_back, "返回");
		super.setText(R.id.topMenuTitle, "手机解除绑定");
		super.setGone(R.id.btnTopMore);
		txt_captcha=(TextView) findViewById(R.id.txt_captcha);
		txt_captcha.setText(StringUtils.nextLineFliter("(如手机号码丢失，请联系客服：400-000-0000)"));
		super.setClickBackListener(R.id.btn_back);
		phone_sure =(Button)findViewById(R.id.phone_sure);
		// Shows the currently bound number, which is the number the code will be sent to.
		super.setText(R.id.set_phone_one, info.getPhone());
		btn_ysm = (Button) findViewById(R.id.btn_getyzm);
		edityzm = (EditText) findViewById(R.id.set_phone_two);
		manage = new PropertiesManage();
		if (manage.IsLogin())
			phone = info.getPhone();		
	}
	private void initClick() {
		phone_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: empty input, then no code received yet (yzm null or
				// empty), then a typed code that differs from yzm.
				yzmlast = edityzm.getText().toString().trim();
				if (TextUtils.isEmpty(yzmlast)) {
					MessShow("请输入验证码！");
				} else {
					if(yzm!=null&&!"".equals(yzm)){
						if (yzmlast.equals(yzm)) {
												// Stops the countdown before moving on, since this
												// screen is finished right after.
												timerTask.cancel();
												timer.cancel();
												Intent intent = new Intent(
														SetPhoneRemoveActivity.this,
														SetPhoneBindActivity.class);
												startActivity(intent);
												finish();
										} 
							else {
								MessShow("验证码填写不正确！");
							}
					}else{
						MessShow("验证码错误！");
					}
				}
			}
		});
		btn_ysm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Sends at once without local checks. The button is only disabled after the
					// server reports success.
					getdataPhone();
			}
		});
	}
	
	public void getdataPhone() {
		try {

			// Uses the same CBC and MD5 wrapping as the bind screen but posts to GetSecurityCode
			// with the bound phone.
			JSONStringer jasonParamObject = new JSONStringer().object()
					.key("Phone").value(phone).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("IntSecurityCodeType").value(2).endObject();
			Map<String, String> map = Encryption
					.getEncryption(jasonParamObject.toString());
			String md5 = Encryption.getMD5(jasonParamObject.toString());
			String cbc = map.get("CBCString");

			JSONStringer jasonObject = new JSONStringer().object()
					.key("ParaHashCBC").value(cbc).key("ParaHashMd5")
					.value(md5).endObject();
			JSONObject jsObj = new JSONObject(jasonObject.toString());
			String url = getString(R.string.request_url)
					+ "UserServices/GetSecurityCode";
			
			MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST, url, jsObj,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							String MessStr="您的网络不太给力，请稍候再试！";
							try {
								if (response == null || response.equals(""))
									showDialogCaptcha(MessStr);
								else{
									IsSuccess = response.getBoolean("IsSuccess");
									MessStr = response
											.getString("ReturnMessage");
									// On success the code is kept, the button is greyed out and
									// disabled, and one 60-second task replaces any earlier task.
									if (IsSuccess){							
											yzm=response.getString("ReturnData");
											showDialogCaptcha(MessStr);
											btn_ysm.setBackgroundResource(R.drawable.gray_active);
											btn_ysm.setTextColor(getResources().getColor(R.color.gray));
											btn_ysm.setPadding(20,0,20, 0);
											btn_ysm.setClickable(false);
											if(timer!=null){
												if(timerTask!=null){
													timerTask.cancel();
												}
												timerTask=new MyTimerTask();
												timer.schedule(timerTask, 60000);
											}
									} else {
											btn_ysm.setClickable(true);
											btn_ysm.setBackgroundResource(R.drawable.blue_normal);
											btn_ysm.setTextColor(getResources().getColor(R.color.btn_blue));
											btn_ysm.setPadding(20,0,20, 0);
											showDialogCaptcha(MessStr);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// An error dismisses pdDialog and shows a message but leaves the
							// button state unchanged.
							pdDialog.dismiss();
							MessShow(VolleyErrorHelper.getMessage(error,
									SetPhoneRemoveActivity.this));
						}
					});
			req.setTag(SetPhoneRemoveActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(req);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	 /**
	  * Fires on the Timer thread and reaches the UI thread by posting runnable through handler.
	  */
	 class MyTimerTask extends TimerTask {
		@Override
		public void run() {
            new Thread() {
                public void run() {
                    handler.post(runnable);
                }
            }.start();
		}
	 }
	    /**
	     * Puts the get-code button back into its blue, clickable state after the wait.
	     */
	    Runnable runnable = new Runnable() {
	        @Override
	        public void run() {
				btn_ysm.setClickable(true);
				btn_ysm.setBackgroundResource(R.drawable.blue_normal);
				btn_ysm.setTextColor(getResources().getColor(R.color.btn_blue));
				btn_ysm.setPadding(20,0,20, 0);
	        }
	    };
}
