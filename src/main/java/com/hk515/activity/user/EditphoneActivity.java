/*
 * Unbinds the user's phone number by confirming an SMS code. `requestSecurityCode` runs on a
 * worker thread, asks the server to send a code, and keeps the returned code in `numyzm`.
 * `handleryzm` reports the result and, on success, calls `setviewsleep` on the code button.
 * `Validate` compares the typed code locally with `numyzm`. Only on a match does `Register` call
 * the unbind service; `handler` opens the follow-up screen with `userid` when `ReturnData` is "1".
 * `sendFailure` gives both worker methods one failure path that the handlers can process.
 */
package com.hk515.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ControlManage;
import com.hk515.util.ErrorLog;
import com.hk515.http.HKRestClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class EditphoneActivity extends BaseActivity {

	/**
	 * `numyzm` is the code returned by the server, and `numyzmlast` is the user's entry. Before
	 * any code is fetched, `numyzm` is null, so any entry is rejected as incorrect.
	 */
	private String phone, numyzm, numyzmlast, userid;
	private Button btnyzm, btnsure, btncancle;
	/**
	 * Branches on `IsSuccess` being exactly "true"; the failure path puts "" under that key, so
	 * only the message is shown.
	 */
	private Handler handleryzm = new Handler() {
		public void handleMessage(Message msg) {
			pdDialog.dismiss();
			Bundle bundle = msg.getData();
			MessShow(bundle.getString("ReturnMessage"));
			if (bundle.getString("IsSuccess").equals("true")) {
				setviewsleep(R.id.btn_yzm);
			}
		}
	};
	/**
	 * `userid` is read from the "Userid" extra and forwarded under "userid".
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pdDialog.dismiss();
			Bundle bundle = msg.getData();
			MessShow(bundle.getString("ReturnMessage"));
			if (bundle.getString("ReturnData").equals("1")) {
				Intent e = new Intent(EditphoneActivity.this,
						EditphonelastActivity.class);
				e.putExtra("userid", userid);
				e.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(e);
				EditphoneActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.editphone);
		setText(R.id.topMenuTitle, "解除绑定");
		setClickBackListener(R.id.btnTopBack);
		// The bottom cancel button closes the screen the same way as the top back button.
		setClickBackListener(R.id.btn_cancel);
		Intent it = this.getIntent();
		phone = it.getStringExtra("Phone");
		userid = it.getStringExtra("Userid");
		System.out.println("---1");
		System.out.println(userid);
		System.out.println("---2");
		setText(R.id.txtUserphone, phone);
		btnyzm = (Button) findViewById(R.id.btn_yzm);
		btnyzm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showLoading("提示", "正在获取验证码请稍候！");
				Thread mThread = new Thread(new Runnable() {
					public void run() {
						requestSecurityCode();
					}
				});
				mThread.start();
			}

		});
		btnsure = (Button) findViewById(R.id.btn_Login);
		btnsure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (Validate()) {
					showLoading("提示", "正在提交数据请稍候！");
					Thread mThread = new Thread(new Runnable() {
						public void run() {
							Register();
						}
					});
					mThread.start();
				}
			}

		});
	}

	/**
	 * `IOException` is caught by the inner try and `JSONException` by the outer one. Both send a
	 * failure under the "IsSuccess" key, the key that `handleryzm` checks.
	 */
	private void requestSecurityCode() {
		try {

			Message msg = handleryzm.obtainMessage();
			HKRestClient client = new HKRestClient();

			try {
				String data = client
						.getString("UserService/GetSecurityCode?userId=0&phone="
								+ phone + "&msgTemplateId=14");
				JSONObject dataJsonObject = new JSONObject(data);
				// `numyzm` is assigned before the message fields are read. If reading them throws,
				// the code is still kept even though a failure is reported.
				numyzm = dataJsonObject.getString("ReturnData");
				Bundle bundle = new Bundle();
				bundle.putString("ReturnMessage",
						dataJsonObject.getString("ReturnMessage"));
				bundle.putString("IsSuccess",
						dataJsonObject.getString("IsSuccess"));
				msg.setData(bundle);
				msg.sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				sendFailure(handleryzm, "IsSuccess");
			}
		} catch (JSONException e) {
			ErrorLog.W("UserRegisterAcitvity", e);
			sendFailure(handleryzm, "IsSuccess");
		}
	}

	/**
	 * This is a purely local check against the stored code; the server receives the same code
	 * again in `Register`.
	 */
	private boolean Validate() {
		// 绑定控件数据到实体
		ControlManage controlManage = new ControlManage(this);
		numyzmlast = controlManage.getControlValue(R.id.txt_passWord);
		// 最后验证逻辑有效性
		String msgString = null;
		if (TextUtils.isEmpty(numyzmlast)) {
			msgString = "验证码不能为空！";
		} else if (!numyzmlast.equals(numyzm)) {
			msgString = "验证码不正确！";
		}
		if (msgString != null) {
			MessShow(msgString);
		}
		return msgString == null;
	}

	/**
	 * This has the same error structure as `requestSecurityCode`, but the failure uses the
	 * "ReturnData" key, which `handler` compares with "1".
	 */
	private void Register() {
		try {

			Message msg = handler.obtainMessage();
			HKRestClient client = new HKRestClient();

			try {
				String data = client
						.getString("UserMainService/UnbindPhone?phone=" + phone
								+ "&code=" + numyzmlast);
				JSONObject dataJsonObject = new JSONObject(data);
				Bundle bundle = new Bundle();
				bundle.putString("ReturnMessage",
						dataJsonObject.getString("ReturnMessage"));
				bundle.putString("ReturnData",
						dataJsonObject.getString("ReturnData"));
				msg.setData(bundle);
				msg.sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				sendFailure(handler, "ReturnData");
			}
		} catch (JSONException e) {
			ErrorLog.W("UserRegisterAcitvity", e);
			sendFailure(handler, "ReturnData");
		}
	}

	/**
	 * `resultKey` must be the key the target handler checks. The empty value never equals "true"
	 * or "1", so a failure only dismisses the dialog and shows the network message.
	 */
	private void sendFailure(Handler target, String resultKey) {
		Message failMsg = target.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("ReturnMessage", "网络异常，请稍后重试！");
		bundle.putString(resultKey, "");
		failMsg.setData(bundle);
		failMsg.sendToTarget();
	}
}
