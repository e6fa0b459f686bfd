/*
 * Lets a logged-in user change their password. onCreate binds the three password fields and the
 * confirm button, and captures the stored login name and decrypted password. A click runs
 * Validate, which reads the fields through bind and checks them in a fixed order. If they pass,
 * savePassword builds a JSON payload, wraps its encrypted form and MD5 hash in an outer JSON body,
 * and posts it with Volley. Requests are tagged with the class's simple name so that onStop can
 * cancel any still pending.
 */
package com.hk515.activity.set;

import android.os.Bundle;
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
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.Validator;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.Map;

import org.json.JSONObject;
import org.json.JSONStringer;

public class SetUpPwdActivity extends BaseActivity {

	// 布局控件
	private EditText edit_old, edit_new, edit_newtwo;
	// 确定按钮
	private Button btn_sure;
	// 保存旧数据
	private String opassword = "";;
	// 保存新数据
	private String OldPassword, Password, RePassword;
	private PropertiesManage manage;// 用于存储登录状态

	// 用于修改密码时登录操作
	private String loginName = "";
	/**
	 * loginName and loginPwd are sent as LoginName and PassWord in savePassword. They are filled
	 * from the stored login info only when PropertiesManage reports a login; otherwise both stay
	 * empty strings.
	 */
	private String loginPwd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_uppwd);
		initControll();
		initClick();
	}

	// 绑定控件
	private void initControll() {
		setText(R.id.btn_back, "返回");
		setText(R.id.topMenuTitle, "修改密码");
		setGone(R.id.btnTopMore);

		setClickBackListener(R.id.btn_back);

		// The old-password field is bound to the view with id et_newPassword, and the new-password
		// field to et_password, so keep these pairings in step with the layout when editing
		// either.
		edit_old = (EditText) findViewById(R.id.et_newPassword);
		edit_new = (EditText) findViewById(R.id.et_password);
		edit_newtwo = (EditText) findViewById(R.id.et_passwordAgin);
		btn_sure = (Button) findViewById(R.id.btn_next);
		
		// 用于保存登录状态
		manage = new PropertiesManage();
		// The same read is repeated in onRestart, so the credentials are refreshed when the user
		// comes back to this screen.
		if (manage.IsLogin()) {
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
	}

	// 设置点击事件
	private void initClick() {

		// 提交修改密码
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Validate()){
					showLoading();
					savePassword(Password);
				}
			}
		});

		// 改变字体颜色的onTouch事件
		btn_sure.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// On press the text turns white, and any other action (move, up or cancel)
				// restores the blue. Returning false leaves the event unconsumed, so the click
				// listener still fires.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_sure.setTextColor(getResources().getColor(R.color.white));
				} else {
					btn_sure.setTextColor(getResources().getColor(
							R.color.btn_blue));
				}
				return false;
			}
		});

	}

	/**
	 * 修改密码时的验证
	 */
	private boolean Validate() {

		bind();
		// opassword is refreshed from the stored info only when isLogin is true. Otherwise it
		// keeps its last value, initially the empty string, so any non-empty old password fails
		// the match below.
		if (isLogin) {
			opassword = info.getPasswordDecrypt();
		}

		// Only the first failing check sets error. For example, a correct old password with the
		// new password "abc12" stops at the length check with the 6-16 message, and the later
		// checks are not reached.
		String error = null;
		// 验证旧密码的输入
		if (TextUtils.isEmpty(OldPassword)) {
			error = "请输入旧密码！";
		} else if (!opassword.equals(OldPassword)) {
			error = "旧密码输入错误！";
		} else if (TextUtils.isEmpty(Password)) {
			error = "请输入新密码！";
		} else if (Password.length() < 6) {
			error = "密码输入的长度6-16个字符！";
		} else if (Validator.isLength(Password, 6, 16)) {
			error = "密码输入的长度6-16个字符！";
		} else if (Password.contains(" ")) {
			error = "密码中不能包含空格！";
		} else if (Validator.isContainsChinese(Password)) {
			error = "密码中不能包含中文！";
		} else if (TextUtils.isEmpty(RePassword)) {
			error = "请输入确认密码！";
		} else if (!Password.equals(RePassword)) {
			error = "密码、确认密码输入不一致！";
		}
		if (error != null) {
			MessShow(error);

		}

		// Returns true only when every check passed; otherwise exactly one message has been shown.
		return error == null;
	}

	// 绑定数据
	private void bind() {
		OldPassword = edit_old.getText().toString();
		Password = edit_new.getText().toString();
		RePassword = edit_newtwo.getText().toString();
	}

	/**
	 * 保存新密码的方法
	 * 
	 * @param myPassword
	 */
	private void savePassword(String myPassword) {
		
		
		// 替换新密码中的+为%2B，防止服务器解析出来的时候变成“ ”空格
		String mpw = myPassword.replace("+", "%2B");
		
		// The inner JSON carries the stored login name and password, the platform type and the new
		// password. The request body holds only its encrypted form (the CBCString entry of the map
		// from Encryption.getEncryption) and its MD5 hash, under ParaHashCBC and ParaHashMd5.
		try {
			JSONStringer v = new JSONStringer().object().key("LoginName")
					.value(loginName).key("PassWord").value(loginPwd)
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("NewPassWord")
					.value(mpw).endObject();

			Map<String, String> mCBCString = Encryption.getEncryption(v
					.toString());
			String MD5String = Encryption.getMD5(v.toString());

			String CBCString = mCBCString.get("CBCString");

			JSONStringer vehicle = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();

			JSONObject object = new JSONObject(vehicle.toString());

			String URL = getString(R.string.request_url)
					+ "SetupManagementServices/UpdateDoctorUserPwd";

			MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Request.Method.POST, URL,
					object,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							dismissLoading();
							// This fallback is shown only when the server sends an empty
							// ReturnMessage. If the IsSuccess or ReturnMessage key is missing, a
							// JSONException is thrown and logged through ErrorLog, and no message
							// is shown.
							String ReturnMessage = "您的网络不太给力，请稍候再试！";
							try {
								if (response != null && !"".equals(response)) {
									boolean IsSuccess = response
											.getBoolean("IsSuccess");
									String sm = response
											.getString("ReturnMessage");
									if (sm != null && !"".equals(sm)) {
										ReturnMessage = sm;
									}
									if (IsSuccess) {
										MessShow(ReturnMessage);
										
										//跳转之前保存更改密码之后的登录状态
										loginReguest(response);
										
										// On success the message is shown and the response is
										// handed to loginReguest before the screen closes, so that
										// step must stay ahead of finish().
										finish();
									} else {
										MessShow(ReturnMessage);
									}
								}
							} catch (Exception e) {
								ErrorLog.W("Activity", e);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(error,
									SetUpPwdActivity.this));
						}
					});
			jsonObjectRequest
					.setTag(SetUpPwdActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue()
					.add(jsonObjectRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 用于保存登录状态
		manage = new PropertiesManage();
		if (manage.IsLogin()) {
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
	}

	protected void onStop() {
		super.onStop();
		// Cancels every queued request tagged with this class name, so no response callback
		// touches the activity after it stops.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(SetUpPwdActivity.class.getSimpleName());
		}
	}
}
