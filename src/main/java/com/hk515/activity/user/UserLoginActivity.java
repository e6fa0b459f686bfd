/*
 * Collects an account name and password, checks them locally, and posts them to the
 * UserServices/UserLogin endpoint through the shared Volley queue. onCreate must run initControll
 * before initClick, because the listeners use the views looked up there. The login button runs
 * Validate, which calls bind to copy the inputs into fields. DoLogin then wraps the Encryption CBC
 * string and MD5 hash of an inner JSON payload in an outer JSON body and sends it, tagged with
 * this class's simple name. On success the returned user data is saved through PropertiesManage,
 * the push alias is set and the screen closes; onStop cancels any request still queued under that
 * tag.
 */
package com.hk515.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.entity.UserLogin;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.Validator;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 登陆界面
 */
public class UserLoginActivity extends BaseActivity {

    private EditText et_userNmae;
    private EditText et_password;
    private CheckBox chkforgetMe;
    private Button btn_login;
    private Button btn_register;
    private TextView txt_findPassword, autologin;

    /**
     * Filled by bind just before validation, so DoLogin always sends what the fields held when the
     * login button was pressed.
     */
    private String UserName;
    private String Password;
    private Button btn_ok;
    private Button btn_cancel;

    /**
     * Views of the agreement popup; showWindow rebuilds them on every call.
     */
    private View view;
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userlogin);
        initControll();
        initClick();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels by the same tag DoLogin sets, so a login response is not delivered once this
        // screen has stopped.
        if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
            VolleyTool.getInstance(this).getmRequestQueue().cancelAll(UserLoginActivity.class.getSimpleName());
        }
    }

    /** 初始化控件 */
    private void initControll() {
        setGone(R.id.btnTopMore);
        setText(R.id.topMenuTitle,"登录");
    	btn_login=(Button) this.findViewById(R.id.btn_dologin);
    	btn_register=(Button) this.findViewById(R.id.btn_register);
    	et_userNmae=(EditText) this.findViewById(R.id.et_userNmae);
    	et_password=(EditText) this.findViewById(R.id.et_password);
    	chkforgetMe=(CheckBox) this.findViewById(R.id.chkforgetMe);
    	txt_findPassword=(TextView) this.findViewById(R.id.txt_findPassword);
    	autologin=(TextView) this.findViewById(R.id.txt_autologin);
    	setClickBackListener(R.id.btn_back);
    	// Turning off long click keeps the selection and copy menu from opening on the password
    	// field.
    	et_password.setLongClickable(false);
    }

    /** 事件 */
    private void initClick() {
    	txt_findPassword.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UserLoginActivity.this,FinduserActivity.class);
				startActivity(intent);
				// finish removes the login screen, so going back from password recovery does not
				// land here.
				finish();
			}
		});
    	btn_register.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				showWindow();
			}
		});
    	btn_login.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(Validate())
				{
					// The loading indicator stays up until one of the two response listeners calls
					// dismissLoading.
					showLoading(getResources().getString(R.string.tip_commit));
					DoLogin();				
				}		
			}
		});
    	autologin.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
			   // Tapping the label toggles the checkbox; its state later decides whether
			   // SaveConfig receives true or false.
			   if(chkforgetMe.isChecked()){
				   chkforgetMe.setChecked(false);
			   }else{
				   chkforgetMe.setChecked(true);
			   }				
			}
		});
    }
    /**
     * Neither value is trimmed here, so leading or trailing spaces count toward the length checks
     * in Validate.
     */
    protected void bind() {
		UserName=et_userNmae.getText().toString();
		Password=et_password.getText().toString();
	}

	/**
     * 判断是否全部有效
     * 
     * @return true：全部有效；false：不全部有效
     */
    private boolean Validate() {
		bind();
		// The first failing check sets the message, so only one problem is shown per attempt; an
		// empty password with an accepted account shows just the password prompt.
		String msgString = null;

		if (TextUtils.isEmpty(UserName)) {
			msgString = "请输入账号！";
		} else if (!Validator.isChar(UserName)) {
			msgString = "账号格式不正确！";
		} else if (Validator.isLength(UserName, 4, 30)) {
			msgString = "账号输入的长度4-30个字符！";
		} else if (TextUtils.isEmpty(Password)) {
			msgString = "请输入密码！";
		} else if (Password.length() < 6) {
			msgString = "密码输入的长度6-16个字符！";
		} else if (Validator.isLength(Password, 6, 16)) {
			msgString = "密码输入的长度6-16个字符！";
		}

		if (msgString != null) {
			MessShow(msgString);
		}

		return (msgString == null);
	}

    /**
     * 显示对话框
     *
     */
    private void showWindow()
    {
    	// Clearing the field first makes the null check below always pass, so a new popup with new
    	// listeners is inflated on every call.
    	popupWindow=null;
		if(popupWindow==null){
			LayoutInflater	inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view=inflater.inflate(R.layout.registagreement, null);
			popupWindow=new PopupWindow(view,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			btn_ok=(Button) view.findViewById(R.id.btn_ok);
			btn_cancel=(Button) view.findViewById(R.id.btn_cancel);
	
			btn_ok.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The ok button only closes the popup and leaves the user on the login screen.
					popupWindow.dismiss();
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The cancel button is the one that opens UserRegisterActivity, closing both
					// the popup and this screen.
					Intent intent=new Intent(UserLoginActivity.this,UserRegisterActivity.class);
					startActivity(intent);
					popupWindow.dismiss();
					finish();
				}
			});
		}
	
		// Being focusable and outside-touchable with a background drawable lets a touch outside
		// the popup close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
		popupWindow.showAtLocation(btn_register, Gravity.CENTER, 0, 0);
    }

    /**
     * 登陆
     */
    private void DoLogin() {
		try {
			// Inner payload carrying the credentials and platform type; it is sent only in
			// encrypted and hashed form.
			JSONStringer aPostData = new JSONStringer().object()
					.key("LoginName").value(UserName).key("PassWord")
					.value(Password).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();

			// The CBC string and the MD5 hash are both computed from the same serialized inner
			// JSON; only the CBCString entry of the returned map is used.
			Map<String, String> mCBCString = Encryption
					.getEncryption(aPostData.toString()); // 加密
			String MD5String = Encryption.getMD5(aPostData.toString()); // 加密
			String CBCString = mCBCString.get("CBCString");

			JSONStringer vehicle = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();

			// Reparsing the outer stringer yields the JSONObject body that MyJsonObjectRequest
			// takes.
			JSONObject object = new JSONObject(vehicle.toString());

			String URL = getString(R.string.request_url)
					+ "UserServices/UserLogin";

			MyJsonObjectRequest request = new MyJsonObjectRequest(Method.POST,
					URL, object, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject response) {
							try {
								dismissLoading();
								Log.i("jsonobject", response.toString());
								// Generic failure text, shown when the server reports failure
								// without a usable ReturnMessage.
								String mes = getResources().getString(
										R.string.request_faild);

								if (!response.equals("")&&response!=null) {
									boolean IsSuccess = response
											.getBoolean("IsSuccess");
									String sm = response
											.getString("ReturnMessage");
									// The server message replaces the default failure text only
									// when hasValue(sm) returns true.
									if (hasValue(sm))
										mes = sm;

									if (IsSuccess) {
										JSONObject obj = response
												.getJSONObject("ReturnData");
										// getString throws when UserID is absent, and the catch
										// below then shows the generic failure text instead of
										// finishing.
										final String userID=obj.getString("UserID");
										PropertiesManage manage = new PropertiesManage();
										// Save must run before GetUser so that the UserLogin read
										// back reflects this response.
										manage.Save(obj);
										UserLogin info=manage.GetUser();
										//记住用户名
										if (chkforgetMe.isChecked()) {
											manage.SaveConfig(true,info);
										} else {
											manage.SaveConfig(false,info);
										}
										SetAlarmManager();
										//用于推送
										JPushInterface.setAliasAndTags(getApplicationContext(), userID, null);
										//设置通知栏样式
										setStyleBasic(UserLoginActivity.this);
										finish();
									} else
										MessShow(mes);
								}

							} catch (Exception e) {
								e.printStackTrace();
								// Any parse problem, such as a missing IsSuccess or ReturnMessage
								// key, ends here with the generic failure message.
								MessShow(getResources().getString(R.string.request_faild));
							}
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							// Network and HTTP errors also clear the loading indicator, then show
							// the text VolleyErrorHelper derives from the error.
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(error,
									UserLoginActivity.this));

						}
					});
			// Must match the tag that onStop cancels.
			request.setTag(UserLoginActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (JSONException e) {
			// If the JSON cannot be built, the failure is only logged and no request is queued.
			e.printStackTrace();	
		}	
	}

}
