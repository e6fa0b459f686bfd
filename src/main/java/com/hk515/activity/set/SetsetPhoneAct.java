/*
 * Runs the first step of unbinding the phone: it requests an SMS code for the logged-in user's
 * phone, compares what the user types with the code the server returned, and on a match opens
 * SetsetPhoneBindAct. After a successful request the get-code button is grayed and disabled. A
 * MyTimerTask on the shared Timer then re-enables it after one minute, and the color reset is
 * posted through the Handler. onStop cancels the Timer and the tagged Volley requests; onRestart
 * creates a new Timer and reschedules any pending re-enable for the time still left.
 */
package com.hk515.activity.set;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.json.JSONStringer;

public class SetsetPhoneAct extends BaseActivity {

	private Button phone_sure;

	private Button btn_ysm;

	private String phone;

	private EditText edityzm;

	private PropertiesManage manage;

	private Timer timer;

	private MyTimerTask timerTask;

	private Handler handler;

	/**
	 * Filled only from a successful code response; until then the confirm button reports an error
	 * for any input.
	 */
	private String yzm;// 服务端发送的验证码

	private String yzmlast;// 本地最后输入的验证码

	/**
	 * Wall-clock time in ms at which the one-minute lockout ends; onRestart uses it to reschedule
	 * the re-enable.
	 */
	private long yzmEnableTime;// 按钮恢复可点击的时间

	/**
	 * Success flag of the latest code response, overwritten on each reply.
	 */
	boolean IsSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_setphone);

		initControll();

		timer = new Timer();
		handler = new Handler();

		initClick();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		manage = new PropertiesManage();

		if (manage.IsLogin()) {
			phone = info.getPhone();
		}

		// A cancelled Timer cannot accept new tasks, so after onStop a fresh one is needed before
		// anything is rescheduled.
		timer = new Timer();

		// Reschedules only while the button is still locked. For example, stopping 20 s after
		// sending and restarting 30 s later gives 60000 − 50000 = 10000 ms. A restart after more
		// than a minute gives 0, which re-enables the button at once.
		if (timerTask != null && !btn_ysm.isClickable()) {
			timerTask = new MyTimerTask();
			timer.schedule(timerTask, Math.max(0, yzmEnableTime - System.currentTimeMillis()));
		}
	}

	@Override  
    protected void onStop() {  
        super.onStop();  
        
		// This also drops the pending re-enable task; onRestart schedules it again.
		timer.cancel();
		
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(SetsetPhoneAct.class.getSimpleName());
		}
    }  

	private void initControll() {
		setText(R.id.btn_back, "返回");
		setText(R.id.topMenuTitle, "手机解除绑定");
		setGone(R.id.btnTopMore);

		setClickBackListener(R.id.btn_back);

		phone_sure = (Button) findViewById(R.id.phone_sure);

		setText(R.id.set_phone_one, info.getPhone());

		btn_ysm = (Button) findViewById(R.id.btn_getyzm);

		edityzm = (EditText) findViewById(R.id.set_phone_two);

		manage = new PropertiesManage();

		if (manage.IsLogin()) {
			phone = info.getPhone();
		}

	}

	private void initClick() {

		phone_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				yzmlast = edityzm.getText().toString();
				if (TextUtils.isEmpty(yzmlast)) {
					MessShow("验证码未填写！");
				} else {
					// The match is checked on the device against the code stored from the last
					// successful response.
					if (yzm != null && !"".equals(yzm)) {
						if (yzmlast.equals(yzm)) {
							// Stops the countdown before leaving, since this screen finishes right
							// after.
							timerTask.cancel();
							timer.cancel();
							Intent intent = new Intent(SetsetPhoneAct.this,
									SetsetPhoneBindAct.class);
							startActivity(intent);
							finish();
						} else {
							MessShow("验证码填写不正确！");
						}
					} else {
						MessShow("验证码错误！");
					}
				}
			}
		});

		phone_sure.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the click listener still fire; the text is white only on
				// the press event and blue on every other event.
				if (event.getAction() == MotionEvent.ACTION_DOWN)// 按钮是否被按下
				{
					phone_sure.setTextColor(getResources().getColor(
							R.color.white));
				} else {
					phone_sure.setTextColor(getResources().getColor(
							R.color.btn_blue));
				}
				return false;
			}
		});

		btn_ysm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 开始获取短信验证码
				getdataPhone();
			}
		});
		
		btn_ysm.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)// 按钮是否被按下
				{
					btn_ysm.setTextColor(getResources().getColor(
							R.color.white));
				} else {
					btn_ysm.setTextColor(getResources().getColor(
							R.color.btn_blue));
				}
				return false;
			}
		});
	}

	/**
	 * 获取验证码
	 */
	public void getdataPhone() {
		// Same two-layer body as the version check: the plain JSON with Phone, PlatformType and
		// IntSecurityCodeType is encrypted and hashed, and only ParaHashCBC and ParaHashMd5 are
		// posted.
		try {
			JSONStringer v = new JSONStringer().object()
					.key("Phone").value(phone).key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("IntSecurityCodeType").value(2)
					.endObject();

			Map<String, String> mCBCString = Encryption.getEncryption(v
					.toString());

			String MD5String = Encryption.getMD5(v.toString());

			String CBCString = mCBCString.get("CBCString");

			JSONStringer vehicle = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();

			JSONObject object = new JSONObject(vehicle.toString());

			String URL = getString(R.string.request_url) + "UserServices/GetSecurityCode";

			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Method.POST, URL, object,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								// Default text shown when the response is null.
								String ReturnMessage = "您的网络不太给力，请稍候再试！";
								if (response != null && !response.equals("")) {
									IsSuccess = response.getBoolean("IsSuccess");
									ReturnMessage = response
											.getString("ReturnMessage");
									if (IsSuccess) {
										// ReturnData carries the code itself, kept in yzm for the
										// confirm button to compare against.
										yzm = response
												.getString("ReturnData");
										showDialogPhone("提示", ReturnMessage);

										// 设置按钮灰色和不可点击状态
										btn_ysm.setBackgroundResource(R.drawable.gray_active);
										btn_ysm.setClickable(false);
										
										// 设置计时
										if (timer != null) {
											// Cancels any earlier countdown so only one task
											// re-enables the button, then records the end time for
											// onRestart.
											if (timerTask != null) {
												timerTask.cancel();
											}
											timerTask = new MyTimerTask();
											yzmEnableTime = System.currentTimeMillis() + 1 * 60000;
											timer.schedule(timerTask, 1 * 60000);
										}
									} else {
										// 重置按钮颜色和可点击状态
										btn_ysm.setClickable(true);
										// On a failed reply the button is unlocked and turned blue
										// so the user can retry at once.
										btn_ysm.setBackgroundResource(R.drawable.blue_normal);
										showDialogPhone("提示", ReturnMessage);
									}
								} else {
									showDialogPhone("提示", ReturnMessage);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							pdDialog.dismiss();
							MessShow(VolleyErrorHelper.getMessage(error,SetsetPhoneAct.this));
						}
					});
			request.setTag(SetsetPhoneAct.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 利用Timer和TimerTask执行定时器操作（实现一分钟后恢复状态） */
	class MyTimerTask extends TimerTask {

		/**
		 * run() executes on the Timer thread. The background change goes to the Handler created on
		 * the main thread in onCreate, so the view is redrawn there.
		 */
		@Override
		public void run() {
			// 一分钟后将状态改为可按状态
			btn_ysm.setClickable(true);

			new Thread() {
				public void run() {
					handler.post(runnable);
				};

			}.start();
		}
	}

	/* 利用Runnable去控制按钮的状态颜色改变 */
	Runnable runnable = new Runnable() {
		public void run() {
			// 重置按钮的颜色状态
			btn_ysm.setBackgroundResource(R.drawable.blue_normal);
		}
	};
}
