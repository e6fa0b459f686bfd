/*
 * Rebinds the logged-in account to a new phone number in two server round trips. The code button
 * checks the typed number, disables itself and requests a verification code; on success the code
 * is kept in yzm and a one-minute timer re-enables the button. The confirm button checks the typed
 * code against yzm and checks that the phone field still holds rePhone, the number the code was
 * sent for, before it posts the bind request with the stored credentials. Both requests send only
 * a CBC string and an MD5 of the plain JSON, and carry the class name as tag so onDestroy can
 * cancel them.
 */
package com.hk515.activity.set;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ControlManage;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.Validator;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 绑定手机
 */
public class SetsetPhoneBindAct extends BaseActivity {

	/**
	 * The code button's clickable state and background show the cooldown: turned off on tap,
	 * restored by failure, error or the timer.
	 */
	private Button btn_ysm;
	private EditText edityzm;
	// 登录账号
	private String loginName = "";
	// 登陆密码
	private String loginPwd = "";
	// 新手机号
	private String newphone, yzm, rePhone, yzmlast;
	private Button phone_sure;
	/*
	 * 获取验证码
	 */
	private Timer timer;
	/**
	 * Only the latest pending cooldown is held; a new code cancels the previous task so an older
	 * one cannot re-enable the button early.
	 */
	private MyTimerTask timerTask;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_setphonelast);
		initControll();
		// 新建一个Timer实例
		timer = new Timer();
		// Created on the UI thread so that runnable, posted from the timer's thread, changes the
		// buttons on that thread.
		handler = new Handler();
		initClick();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Recreates the timer only when the field is null; getdataPhone skips scheduling the
		// cooldown if it is null.
		if (timer == null)
			timer = new Timer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every queued or in-flight request with this tag so their callbacks don't run
		// against a destroyed screen.
		if (VolleyTool.getInstance(SetsetPhoneBindAct.this).getmRequestQueue() != null) {
			VolleyTool.getInstance(SetsetPhoneBindAct.this).getmRequestQueue().cancelAll(SetsetPhoneBindAct.class.getSimpleName());
		}
	}

	private void initControll() {
		setText(R.id.btn_back, "返回");
		setText(R.id.topMenuTitle, "重新绑定手机");
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);

		phone_sure = (Button) findViewById(R.id.phone_sure);
		phone_sure.setText("绑定");
		btn_ysm = (Button) findViewById(R.id.btn_getyzm);
		edityzm = (EditText) findViewById(R.id.edityzm);

		// isLogin and info come from BaseActivity; when not logged in, both credentials stay empty
		// strings and setdataPhone sends them that way.
		if (isLogin) {
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
	}

	/*
	 * 确定按钮
	 */
	private void initClick() {
		phone_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				yzmlast = edityzm.getText().toString();
				// yzm stays null until a code request succeeds, so before that every non-empty
				// entry ends in the "incorrect code" branch.
				if (TextUtils.isEmpty(yzmlast)) {
					MessShow("验证码未填写！");
					return;
				} else if (yzmlast.equals(yzm)) {
					ControlManage cm = new ControlManage(SetsetPhoneBindAct.this);
					// Shadows the field. Example: a code is requested for 13800000000 and the
					// field is then edited to 13900000000, so rePhone differs and the bind is
					// refused.
					String newphone = cm.getControlValue(R.id.set_phone_one);
					if (!rePhone.equals(newphone)) {
						MessShow("验证码与手机号不匹配！");
						return;
					} else
						showLoading("提示", "正在加载，请稍候！");
					// The else has no braces, but the mismatch branch returns, so this runs only
					// after both checks pass and the loading dialog is shown.
					setdataPhone();
				} else {
					MessShow("验证码填写不正确！");
					return;
				}

			}
		});
		phone_sure.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// White text only while pressed; any other action restores blue. Returning false
				// lets the click listener still fire.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					phone_sure.setTextColor(getResources().getColor(R.color.white));
				} else {
					phone_sure.setTextColor(getResources().getColor(R.color.btn_blue));
				}
				return false;
			}
		});
		btn_ysm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Validate_phone()) {
					btn_ysm.setBackgroundResource(R.drawable.gray_active);
					// Disabled before the request is sent, so repeated taps cannot queue a second
					// code request.
					btn_ysm.setClickable(false);
					getdataPhone();
				}
			}
		});
		btn_ysm.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_ysm.setTextColor(getResources().getColor(R.color.white));
				} else {
					btn_ysm.setTextColor(getResources().getColor(R.color.btn_blue));
				}
				return false;
			}
		});
	}

	/**
	 * 验证手机号码
	 * 
	 * @return 验证成功返回true，错误返回false
	 */
	private boolean Validate_phone() {
		ControlManage cm = new ControlManage(SetsetPhoneBindAct.this);
		newphone = cm.getControlValue(R.id.set_phone_one);
		String msgString2 = null;
		// Format and emptiness are left to Validator; a number equal to the current one is
		// rejected next. The method returns true only when no message was set.
		if (!Validator.isPhone(newphone))
			msgString2 = "手机号没有填写或格式不正确！";
		else if (newphone.equals(info.getPhone()))
			msgString2 = "新手机号与原手机号一致！";
		if (msgString2 != null)
			MessShow(msgString2);
		return msgString2 == null;
	}

	public void getdataPhone() {
		// Snapshot of the number the code belongs to, compared against the field on confirm.
		rePhone = newphone;
		try {
			JSONStringer vehicle = new JSONStringer().object().key("Phone").value(newphone).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("IntSecurityCodeType").value(2).endObject();

			// The encrypted form is read from the returned map under "CBCString"; the MD5 is taken
			// over the same plain JSON text.
			Map<String, String> mCBCString = Encryption.getEncryption(vehicle.toString());
			String MD5String = Encryption.getMD5(vehicle.toString());
			String CBCString = mCBCString.get("CBCString");

			// Only these two derived values are posted; the plain fields never appear in the body.
			vehicle = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5").value(MD5String).endObject();

			JSONObject object = new JSONObject(vehicle.toString());

			String URL = getString(R.string.request_url) + "UserServices/GetSecurityCodeValidationPhone";

			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL, object, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					String ReturnMessage = "您的网络不太给力，请稍候再试！";
					try {
						if (response != null && !response.equals("")) {
							boolean IsSuccess = response.getBoolean("IsSuccess");
							ReturnMessage = response.getString("ReturnMessage");
							// A blank server message falls back to the generic network text.
							if (ReturnMessage == null || "".equals(ReturnMessage)) {
								ReturnMessage = "您的网络不太给力，请稍候再试！";
							}

							if (IsSuccess) {
								// ReturnData holds the code that the confirm handler compares the
								// typed entry against.
								yzm = response.getString("ReturnData");
								showDialogPhone("提示", ReturnMessage);
								if (timer != null) {
									// 取消情况前的定时器
									if (timerTask != null) {
										timerTask.cancel();
									}
									timerTask = new MyTimerTask();
									// 对新的timerTask调用定时器方法
									//1分钟
									timer.schedule(timerTask, 60 * 1000);
								}
								// The button stays disabled until the scheduled task fires, 60 ×
								// 1000 ms = one minute later.
								btn_ysm.setClickable(false);
							} else {
								showDialogPhone("提示", ReturnMessage);
								// On a refused request the button is re-enabled at once, with no
								// cooldown.
								btn_ysm.setClickable(true);
								btn_ysm.setBackgroundResource(R.drawable.blue_normal);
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
					// Guarded because a loading dialog is not shown for code requests.
					if (pdDialog != null) {
						pdDialog.dismiss();
					}
					btn_ysm.setClickable(true);
					btn_ysm.setBackgroundResource(R.drawable.blue_normal);
					MessShow(VolleyErrorHelper.getMessage(error, SetsetPhoneBindAct.this));
				}
			});

			request.setTag(SetsetPhoneBindAct.class.getSimpleName());
			VolleyTool.getInstance(SetsetPhoneBindAct.this).getmRequestQueue().add(request);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * 发送手机号
	 */
	public void setdataPhone() {
		try {
			JSONStringer vehicle = new JSONStringer().object().key("LoginName").value(loginName).key("PassWord").value(loginPwd).key("Phone").value(newphone).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();

			Map<String, String> mCBCString = Encryption.getEncryption(vehicle.toString());
			String MD5String = Encryption.getMD5(vehicle.toString());
			String CBCString = mCBCString.get("CBCString");

			vehicle = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5").value(MD5String).endObject();
			JSONObject object = new JSONObject(vehicle.toString());

			String URL = getString(R.string.request_url) + "SetupManagementServices/BindPhoneAndPhoneCertification";

			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL, object, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					String ReturnMessage = "您的网络不太给力，请稍候再试！";
					// The dialog was shown by the confirm handler just before setdataPhone was
					// called.
					pdDialog.dismiss();
					try {
						if (!response.equals("") && response != null) {
							boolean IsSuccess = response.getBoolean("IsSuccess");
							ReturnMessage = response.getString("ReturnMessage");
							if (ReturnMessage == null || "".equals(ReturnMessage)) {
								ReturnMessage = "您的网络不太给力，请稍候再试！";
							}

							if (IsSuccess) {
								// 取消定时器
								timerTask.cancel();
								// After this cancel the Timer cannot schedule again, so later code
								// requests on this screen get no cooldown task.
								timer.cancel();
								new AlertDialog.Builder(SetsetPhoneBindAct.this).setTitle("提示").setMessage("手机：" + newphone + "与用户：" + info.getRealName() + "绑定成功！").setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 手机绑定成功后的处理
										Intent intent = new Intent(SetsetPhoneBindAct.this, SetIndividualDataActivity.class);
										startActivity(intent);
										// Opens the personal data screen, runs BaseActivity's
										// loginRegister, then closes this screen so Back does not
										// return to it.
										loginRegister();
										finish();
									}
								}).show().setCancelable(false);
							} else {
								MessShow(ReturnMessage);
							}

						} else {
							MessShow("您的网络不太给力，绑定失败！");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					pdDialog.dismiss();
					MessShow(VolleyErrorHelper.getMessage(error, SetsetPhoneBindAct.this));
				}
			});

			request.setTag(SetsetPhoneBindAct.class.getSimpleName());
			VolleyTool.getInstance(SetsetPhoneBindAct.this).getmRequestQueue().add(request);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * 获取验证码之定时器TimeTask和Timer()
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// TimerTask.run executes on the Timer's own thread; the hand-off to handler moves the
			// button change onto the UI thread.
			new Thread() {
				public void run() {
					handler.post(runnable);
				}
			}.start();
		}
	};

	/**
	 * Ends the cooldown by restoring the code button's clickability and normal background.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			btn_ysm.setClickable(true);
			btn_ysm.setBackgroundResource(R.drawable.blue_normal);
		}
	};

}
