/*
 * Second step of password recovery: shows the account passed as "myUserName" and asks for a phone
 * number. Validate checks the number with Validator.isPhone, and then DoFindPwd posts the account,
 * phone and platform type, encrypted and hashed like the other requests, to FindPwdByPhoneOrEmail.
 * On success showDialogToactivity is called with the server message and UserLoginActivity. The
 * back button and back key both return to FinduserActivity with the account under "ReUserName" so
 * it can refill its field.
 */
package com.hk515.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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
import com.hk515.util.Validator;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class FinduserlastActivity extends BaseActivity{

	// 找回密码的帐号和输入的手机号码
	private String myUserName, Value;

	// 布局控件
	private EditText et_value;// 手机号码输入框
	private TextView txt_value;// 手机号码
	private TextView txt_userName;// 用户名

	private Button btn_back;
	private Button btn_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_finduserlas);
		initControll();
		initClick();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(FinduserlastActivity.class.getSimpleName());
		}
	}

	// 手机上点击返回按钮执行事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击了返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Handled the same way as the back button: the previous step is reopened with the
			// account instead of simply finishing.
			Intent intent = new Intent(FinduserlastActivity.this,
					FinduserActivity.class);
			intent.putExtra("ReUserName", myUserName);
			startActivity(intent);
			finish();

		} else {

			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	private void initControll() {
		setText(R.id.topMenuTitle, "找回密码");
		setGone(R.id.btnTopMore);

		et_value = (EditText) findViewById(R.id.et_value);
		txt_value = (TextView) findViewById(R.id.txt_value);
		txt_userName = (TextView) findViewById(R.id.txt_userName);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_back = (Button) findViewById(R.id.btn_back);

		// Without the extra, myUserName is null, and the string concatenation below renders it as
		// the text "null" in the label.
		myUserName = getIntent().getStringExtra("myUserName");
		txt_userName.setText("您正在找回" + myUserName + "的密码");
		txt_value.setText("手机号码：");
	}

	// 设置点击事件
	private void initClick() {
		// 返回上一个页面
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FinduserlastActivity.this,
						FinduserActivity.class);
				intent.putExtra("ReUserName", myUserName);
				startActivity(intent);
				finish();
			}
		});

		// 发送手机号码进行找回密码
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Validate()) {
					showLoading(getResources()
							.getString(R.string.tip_commit));
					// Value is the trimmed phone number set by bind during Validate.
					DoFindPwd(myUserName, Value);
				}
			}
		});
	}

	/**
	 * 验证手机号码
	 */
	private boolean Validate() {
		bind();
		
		String error = null;
		// An empty number is reported first; only a non-empty number reaches the Validator.isPhone
		// format check.
		if (TextUtils.isEmpty(Value)) {
			error = "请输入手机号码！";
		} else if (!Validator.isPhone(Value)) {
			error = "手机号码格式不正确！";
		}

		if (error != null) {
			MessShow(error);

		}

		return error == null;
	}

	private void bind() {
		Value = et_value.getText().toString().trim();
	}



	/************************找回密码**************************/

	/**
	 * 手机号码找回密码
	 * @param iLoginName
	 * @param iPhoneOrEmail
	 */
	private void DoFindPwd(String iLoginName, String iPhoneOrEmail) {
		try {
			// The iPhoneOrEmail argument is sent under the Phone key.
			JSONStringer v = new JSONStringer().object().key("LoginName")
					.value(iLoginName).key("Phone").value(iPhoneOrEmail)
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
			Log.i("v=============", v + "");

			Map<String, String> mCBCString = Encryption.getEncryption(v
					.toString());
			String MD5String = Encryption.getMD5(v.toString());

			String CBCString = mCBCString.get("CBCString");

			JSONStringer vehicle = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();

			JSONObject object = new JSONObject(vehicle.toString());

			String URL = getString(R.string.request_url)
					+ "UserServices/FindPwdByPhoneOrEmail";

			MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Request.Method.POST, URL,
					object,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								dismissLoading();
								Log.i("jsonobject", response.toString());
								// Unlike the first step, a ReturnMessage of the literal "null" is
								// not filtered out here and would be shown as is.
								String mes = getResources().getString(
										R.string.request_faild);
								if (!response.equals("") && response != null) {
									boolean IsSuccess = response
											.getBoolean("IsSuccess");
									String sm = response
											.getString("ReturnMessage");
									if (sm != null && !"".equals(sm)) {
										mes = sm;
									}
									if (IsSuccess) {
										// On success the server message is shown through
										// showDialogToactivity together with UserLoginActivity,
										// and this screen is not finished here.
										showDialogToactivity(mes, UserLoginActivity.class);
									} else {
										MessShow(mes);
									}
								}
							} catch (Exception e) {
								// Any parse failure, for example a missing IsSuccess key, falls
								// back to the generic request_faild message.
								e.printStackTrace();
								MessShow(getResources().getString(
										R.string.request_faild));
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(error,
									FinduserlastActivity.this));
						}
					});
			// The tag lets onStop cancel this request if the screen stops first.
			jsonObjectRequest
					.setTag(FinduserlastActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue()
					.add(jsonObjectRequest);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

}
