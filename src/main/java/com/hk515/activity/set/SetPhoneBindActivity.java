/*
 * Lets a logged-in user bind a new phone number. The user first requests an SMS verification code
 * for that number, then submits the binding once the typed code matches. The get-code button
 * validates the number, greys itself out and calls getdataPhone. That call records the number in
 * rePhone and keeps the code the server returns in yzm. A Timer task re-enables the button 60
 * seconds after a successful send. The confirm button checks the typed code against yzm and the
 * field against rePhone before setdataPhone posts the binding; on success a modal dialog leads to
 * SetIndividualDataActivity.
 */
package com.hk515.activity.set;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

/* 手机重新绑定页面 */
public class SetPhoneBindActivity extends BaseActivity {
	private EditText edityzm;
	private Button phone_sure, btn_ysm;
	/**
	 * Created in onCreate and shared by every countdown. It is cancelled in onDestroy and again
	 * after a successful bind.
	 */
	private Timer timer;
	private MyTimerTask timerTask;
	/**
	 * rePhone is the number the last code was requested for. yzm is the code the server returned,
	 * which is compared locally with what the user typed.
	 */
	private String rePhone, yzm;
	private Handler handler;
	/**
	 * yzmlast holds the trimmed typed code. newphone is filled by Validate_phone and sent by both
	 * getdataPhone and setdataPhone.
	 */
	private String yzmlast, newphone = "";
	/**
	 * Stays empty unless isLogin was true in initControll, in which case empty credentials are
	 * sent with the bind request.
	 */
	private String loginName = "";
	private String loginPwd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_phonebind);
		initControll();
		timer = new Timer();
		handler = new Handler();
		initClick();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (timer == null)
			timer = new Timer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null)
			timer.cancel();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (VolleyTool.getInstance(this).getmRequestQueue() != null)
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(SetPhoneBindActivity.class.getSimpleName());
	}

	private void initControll() {
		super.setText(R.id.btn_back, "返回");
		super.setText(R.id.topMenuTitle, "重新绑定手机");
		super.setGone(R.id.btnTopMore);
		super.setClickBackListener(R.id.btn_back);
		phone_sure = (Button) findViewById(R.id.phone_sure);
		phone_sure.setText("绑定");
		btn_ysm = (Button) findViewById(R.id.btn_getyzm);
		edityzm = (EditText) findViewById(R.id.edityzm);
		// The credentials come from the inherited info object and are later placed in the bind
		// payload.
		if (isLogin) {
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
	}

	private void initClick() {
		phone_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order: empty code, wrong code, then the number now in the
				// field against rePhone. A user who requests a code for number A and then edits
				// the field to B is rejected even when the code is right.
				yzmlast = edityzm.getText().toString().trim();
				if (TextUtils.isEmpty(yzmlast)) {
					MessShow("请输入验证码！");
				} else if (yzmlast.equals(yzm)) {
					// This local shadows the newphone field. The field still holds the number
					// captured when the code was requested, and that is what setdataPhone sends.
					String newphone = new ControlManage(SetPhoneBindActivity.this)
							.getControlValue(R.id.set_phone_one);
					// yzm can only equal a non-empty typed code after a successful getdataPhone,
					// which sets rePhone first, so rePhone is non-null here.
					if (!rePhone.equals(newphone)) {
						MessShow("验证码与手机号不匹配！");
					} else {
						showLoading();
						setdataPhone();
					}
				} else {
					MessShow("验证码填写不正确！");
				}
			}
		});
		btn_ysm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled before the request so repeated taps cannot send several
				// code requests. The failure and error paths re-enable it, and the timer
				// re-enables it after a success.
				if (Validate_phone()) {
					btn_ysm.setBackgroundResource(R.drawable.gray_active);
					btn_ysm.setTextColor(getResources().getColor(R.color.gray));
					btn_ysm.setPadding(20, 0, 20, 0);
					btn_ysm.setClickable(false);
					getdataPhone();
				}
			}
		});
	}

	/**
	 * Reads the phone field into newphone as a side effect, which getdataPhone relies on. It fails
	 * when Validator rejects the number or the number equals the currently bound phone, and it
	 * shows only the first failing message.
	 */
	private boolean Validate_phone() {
		boolean success = false;
		newphone = new ControlManage(this).getControlValue(R.id.set_phone_one);
		String msgString = null;
		if (!Validator.phoneNumber(newphone))
			msgString = "手机号没有填写或格式不正确！";
		else if (newphone.equals(info.getPhone()))
			msgString = "新手机号与原手机号一致！";
		if (msgString != null)
			MessShow(msgString);
		else
			success = true;
		return success;
	}

	public void getdataPhone() {
		// Captured before sending, so it records the number the code was requested for even if the
		// field changes later.
		rePhone = newphone;
		try {
			// The plain parameters are never sent directly. Only their CBC-encrypted string and
			// MD5 hash go out, as ParaHashCBC and ParaHashMd5.
			JSONStringer jasonParamObject = new JSONStringer().object().key(
					"Phone").value(newphone).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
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
					+ "UserServices/GetSecurityCodeValidationPhone";
			MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST, url, jsObj,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// Fallback text, replaced by ReturnMessage whenever the server sends a
							// non-empty one.
							String MessStr = "您的网络不太给力，请稍候再试！";
							if (response != null && !response.equals("")) {
								try {
									boolean isSuccess = response
											.getBoolean("IsSuccess");
									String mess = response
											.getString("ReturnMessage");
									if (mess != null && !"".equals(mess))
										MessStr = mess;
									// On success a new 60-second task replaces any pending one, so
									// only one re-enable is ever queued.
									if (isSuccess) {
										yzm = response.getString("ReturnData");
										showDialogCaptcha(MessStr);
										btn_ysm.setBackgroundResource(R.drawable.gray_active);
										btn_ysm.setPadding(20, 0, 20, 0);
										if (timer != null) {
											if (timerTask != null) {
												timerTask.cancel();
											}
											timerTask = new MyTimerTask();
											timer.schedule(timerTask, 60000);
										}
										btn_ysm.setClickable(false);
									} else {
										showDialogCaptcha(MessStr);
										btn_ysm.setClickable(true);
										btn_ysm.setBackgroundResource(R.drawable.blue_normal);
										btn_ysm.setTextColor(getResources()
												.getColor(R.color.btn_blue));
										btn_ysm.setPadding(20, 0, 20, 0);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (pdDialog != null)
								pdDialog.dismiss();
							btn_ysm.setClickable(true);
							btn_ysm.setBackgroundResource(R.drawable.blue_normal);
							btn_ysm.setTextColor(getResources()
									.getColor(R.color.btn_blue));
							btn_ysm.setPadding(20, 0, 20, 0);
							MessShow(VolleyErrorHelper.getMessage(error,
									SetPhoneBindActivity.this));
						}
					});
			// The tag is what lets onStop cancel this request.
			req.setTag(SetPhoneBindActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 绑定手机 */
	public void setdataPhone() {
		try {
			// Adds LoginName and PassWord to the phone and platform type, then wraps the result
			// with the same CBC and MD5 scheme as getdataPhone.
			JSONStringer jasonParamObject = new JSONStringer().object()
					.key("LoginName").value(loginName).key("PassWord")
					.value(loginPwd).key("Phone").value(newphone)
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
			Map<String, String> map = Encryption
					.getEncryption(jasonParamObject.toString());
			String md5 = Encryption.getMD5(jasonParamObject.toString());
			String cbc = map.get("CBCString");

			JSONStringer jasonObject = new JSONStringer().object()
					.key("ParaHashCBC").value(cbc).key("ParaHashMd5")
					.value(md5).endObject();
			JSONObject jsObj = new JSONObject(jasonObject.toString());
			String url = getString(R.string.request_url)
					+ "SetupManagementServices/BindPhoneAndPhoneCertification";

			MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST, url, jsObj,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							String MessStr = "您的网络不太给力，请稍候再试！";
							// Dismissed before parsing, so the loading indicator closes whatever
							// the response contains.
							dismissLoading();
							try {
								if (response.equals("") || response == null)
									MessShow("您的网络不太给力，绑定失败！");
								else {
									boolean isSuccess = response
											.getBoolean("IsSuccess");
									String mess = response
											.getString("ReturnMessage");
									if (mess != null && !"".equals(mess))
										MessStr = mess;
									// The countdown is stopped before leaving. loginReguest then
									// processes the response before the confirmation is shown.
									if (isSuccess) {
										timerTask.cancel();
										timer.cancel();
										loginReguest(response);
										final AlertDialog dialog = new AlertDialog.Builder(
												SetPhoneBindActivity.this).create();
										dialog.show();
										dialog.setCanceledOnTouchOutside(false);
										final Window window = dialog.getWindow();
										// Called after show() so this custom layout replaces the
										// dialog's default content.
										window.setContentView(R.layout.show_dialog_captcha);
										TextView txt_content = (TextView) window
												.findViewById(R.id.txt_content);
										txt_content.setText("手机" + newphone
												+ "绑定成功！");
										Button btn_ok = (Button) window
												.findViewById(R.id.btn_ok);
										btn_ok.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.dismiss();
												Intent intent = new Intent(
														SetPhoneBindActivity.this,
														SetIndividualDataActivity.class);
												startActivity(intent);
												finish();
											}
										});
										// Together with setCanceledOnTouchOutside(false), this
										// leaves the OK button as the only way out, which opens
										// SetIndividualDataActivity and finishes this screen.
										dialog.setCancelable(false);
									} else
										MessShow(MessStr);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(error,
									SetPhoneBindActivity.this));
						}
					});
			req.setTag(SetPhoneBindActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the Timer's background thread. It hands the work to handler, which was created on
	 * the main thread in onCreate, so the button is only touched on the UI thread.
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
	 * Restores the get-code button to its blue, clickable look once the 60-second wait ends.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			btn_ysm.setBackgroundResource(R.drawable.blue_normal);
			btn_ysm.setClickable(true);
			btn_ysm.setTextColor(getResources().getColor(R.color.btn_blue));
			btn_ysm.setPadding(20, 0, 20, 0);
		}
	};
}
