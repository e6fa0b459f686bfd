/*
 * Signs a user in against the server and routes them onward. Bind fills the form from the name and
 * password saved by PropertiesManage, reads the WhereFrom and str extras, and wires the buttons.
 * The login button shows a progress dialog and runs login on a worker thread. login validates the
 * input, calls the check-login URL with the name and password appended, saves the returned
 * profile, and stores or removes the remembered credentials according to the two check boxes. It
 * passes one State integer to handler, which dismisses the dialog and either shows a message or
 * leaves the screen; the userPassWord field carries the typed password from login to handler.
 */
package com.hk515.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.IndexActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.util.PropertiesManage;
import com.hk515.util.Validator;
import com.hk515.entity.JsonResultInfo;
import com.hk515.entity.ReturnInfo;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class UserLoginAcitvity extends BaseActivity {

	// 等于0密码不正确
	private static final int PASSWORDERROR = 0;
	// 等于1不允许登录
	private static final int ISBLACK = 1;
	// 等于2不允许登录
	private static final int FAUSER = 2;
	//登录成功
	private static final int RESULT = 3;
	/**
	 * Together with the constants above, these are the State values login reports and handler maps
	 * to messages or navigation.
	 */
	private static final int VALIDATE_ERROR = 4;
	private static final int USERERROR = 5;
	private static final int SERVER_ERROR = 6;

	private CheckBox chkForgetMe;
	private CheckBox chkAutoLogin;
	private Button btnOk;
	private Button btnCancel;
	// 用户名
	private EditText txtUserName;
	// 密码
	private EditText txtUserPassWord;

	/**
	 * Value of the str extra; when WhereFrom is absent, the value IndexActivity sends a successful
	 * login to the index screen.
	 */
	private String str = "";

	// 找回 密码
	private TextView txtfind;
	// 保存用户密码
	private String userPassWord;

	// 来源页面
	private String wherefrom = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlogin_older);

		// 底部导航按钮绑定
		initBottomHomeButtonClickListener();

		setClickBackListener(R.id.btnTopBack);
		TextView text = (TextView) findViewById(R.id.labMsg);

		setText(R.id.topMenuTitle, "会员登录");
		Bind();

	}

	/**
	 * 绑定数据
	 */
	protected void Bind() {
		// 登录绑定
		btnOk = (Button) findViewById(R.id.btn_Login);
		// 取消绑定
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		// 用户名
		txtUserName = (EditText) findViewById(R.id.txtUserName);
		// 密码
		txtUserPassWord = (EditText) findViewById(R.id.txt_passWord);
		// 保存密码
		chkForgetMe = (CheckBox) findViewById(R.id.chkforgetMe);
		// 自动登录
		chkAutoLogin = (CheckBox) findViewById(R.id.chkAutoLogin);
		// 找回密码
		txtfind = (TextView) findViewById(R.id.text_forget);

		// Prefills the form with the saved login name and password.
		PropertiesManage manage = new PropertiesManage();
		txtUserName.setText(manage.getLoginName());
		txtUserPassWord.setText(manage.getPwd());

		Intent thisIntent = getIntent();
		// Either extra may be null; handler checks both for null and empty before comparing them.
		wherefrom = thisIntent.getStringExtra("WhereFrom");
		str = thisIntent.getStringExtra("str");

		// 找回密码事件绑定
		txtfind.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(
						UserLoginAcitvity.this, FinduserActivity.class);
				// REORDER_TO_FRONT brings an existing password recovery screen forward instead of
				// stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);

			}
		});
		// 取消按钮事件绑定
		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();

			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View viw) {
				// 显示更新提示框
				showLoading("提示", "正在登录请稍候！");
				// 开启线程登录
				Thread thread = new Thread(new Runnable() {
					public void run() {
						login();
					}
				});
				thread.start();

			}
		});
	}

	/**
	 * 登录
	 */
	protected void login() {
		// 1 获取输入的用户名和密码
		String userName = txtUserName.getText().toString().trim();
		// Kept in a field so handler can pass it to setPassWord after a successful login; both
		// inputs are trimmed first.
		userPassWord = txtUserPassWord.getText().toString().trim();

		// 结果信息
		Message msgMessage = handler.obtainMessage();

		int state = 0;
		// 2 判断格式是否正确
		// 2.1 判断用户名和密码输入框是不为空
		// 2.2 判断密码位数是否满足要求以及是否存在非法字符
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPassWord)
				|| !Validator.isChar(userPassWord)
				|| !Validator.isChar(userName)) {
			// Empty fields or text that Validator.isChar rejects stop here, before any length
			// check runs.
			state = VALIDATE_ERROR;
		}
		else if (Validator.isLength(userName, 6, 18)
				|| userPassWord.length() < 6) {
			state = USERERROR;
		} else {
			// Set before the request so that a non-200 response, or a parsing error thrown before
			// another state is chosen, is reported as a network or server error.
			state = SERVER_ERROR;
			try {

				// 3 提交输入的用户名和密码到服务器判断是否正确！
				JsonResultInfo info = jsonHelper
						.getJsonResultInfoLoading(getResource(R.string.USER_CHECK_LOGIN)
								+ userName + "/" + userPassWord);

				// 4 判断是否连接登陆请求
				if (info.getStateCode() == HttpURLConnection.HTTP_OK) {

					// 5 判断服务器相应是否成功！
					ReturnInfo retInfo = info.getReturnInfo();
					boolean isSuccess = retInfo.GetIsSuccess();
					if (isSuccess) {
						// 6 读取用户类型
						JSONObject returnData = retInfo.getReturnData();
						// A missing UserType key throws here and the state stays SERVER_ERROR.
						returnData.getInt("UserType");
						// IsBlack 1 blocks the login before anything is saved.
						if (returnData.getInt("IsBlack") == 1) {
							state = ISBLACK;
						} else {
							// 8 用户名和密码正确，开始保存信息
							PropertiesManage manage = new PropertiesManage();
							// Save stores the returned profile, and its result decides whether
							// RESULT is reported below.
							Boolean result = manage.Save(returnData);

							// 9 保存用户信息
							if (chkForgetMe.isChecked()) {
								// With the remember box checked, the auto-login flag, name and
								// password are stored; otherwise RemoveConfig still receives the
								// auto-login flag.
								manage.SaveConfig(chkAutoLogin.isChecked(),
										userName, userPassWord);
								System.out.println("-----1");
								System.out.println("-----"
										+ chkAutoLogin.isChecked());
								System.out.println("-----1");
							} else {
								manage.RemoveConfig(chkAutoLogin.isChecked());
							}
							// If Save returns false, the state stays SERVER_ERROR even though the
							// server accepted the credentials.
							if (result) {
								// 10保存信息成功
								state = RESULT;
							}

						}

					} else {
						// 错误信息
						state = PASSWORDERROR;
					}
				}

			} catch (JSONException e) {

				ErrorLog.W("UserLoginAcitvity", e);
			}
		}

		// 处理之后返回的信息
		Bundle bundle = new Bundle();
		// The key State is case-sensitive and must match what handler reads.
		bundle.putInt("State", state);
		msgMessage.setData(bundle);
		msgMessage.sendToTarget();

	}

	/**
	 * Created with the activity on the main thread, so the login result is handled there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pdDialog.dismiss();
			Bundle bundleData = msg.getData();
			int result = bundleData.getInt("State");
			switch (result) {
			case PASSWORDERROR:
				MessShow("用户名密码不正确");
				break;
			case ISBLACK:
				MessShow("黑名单用户不允许登录");
				break;
			case FAUSER:
				MessShow("目前只开放家庭会员登录");
				break;
			case VALIDATE_ERROR:
				MessShow("用户名，密码不能为空或者用户名，密码不能有空格");
				break;
			case RESULT:
				Log.w("tag", String.valueOf(result));
				// Passes on the password typed for this login, which login stored in the field.
				setPassWord(userPassWord);

				// Routing after success: WhereFrom "index" opens IndexActivity and closes this
				// screen, and any other non-empty WhereFrom leaves the screen open. With no
				// WhereFrom, str "IndexActivity" opens the index; otherwise RESULT_OK with the
				// original intent goes back to the caller.
				if (wherefrom != null && !"".equals(wherefrom)) {
					if (wherefrom.equals("index")) {

						startActivity(new Intent(UserLoginAcitvity.this,
								IndexActivity.class));
						finish();

					}
				} else {
					if (str != null && !"".equals(str)
							&& str.equals("IndexActivity")) {
						startActivity(new Intent(UserLoginAcitvity.this,
								IndexActivity.class));
						finish();
					} else {
						setResult(RESULT_OK, getIntent());
						finish();
					}

				}

				break;
			case USERERROR:
				MessShow("用户名输入的长度6-18个字符，密码不能小于6位");
				break;
			case SERVER_ERROR:
				MessShow("网络或服务器异常，请稍后重试");
				break;

			}
		};
	};

}
