/*
 * Loads the signed-in user's profile into an edit form and submits the changes. onCreate fills the
 * form straight away through loadData. The update button then shows a progress dialog and starts a
 * worker thread that runs updateInfo. updateInfo validates the inputs in a fixed order, posts a
 * JSON body only when every check passes, and sends one integer state in a Bundle to handler.
 * handler runs on the main thread, dismisses the dialog and turns that state into a message. The
 * sex field is shared: loadData sets it from the server and updateInfo overwrites it from the
 * radio buttons.
 */
package com.hk515.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ControlManage;
import com.hk515.util.ErrorLog;
import com.hk515.util.Validator;
import com.hk515.entity.JsonResultInfo;
import com.hk515.entity.ReturnInfo;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 个人信息编辑
 */
public class UserEditActivity extends BaseActivity {
	/** 两次输入密码不同 **/
	private static final int TWO_PASS_NOTE_EQUERY = 2;

	/** 新密码长度不能小于6 **/
	private static final int NEW_PASSWORD_LENGTH = 1;

	/** 邮箱格式不正确 **/
	private static final int EMAIL_ERROR = 3;

	/** 手机号码格式不正确 **/
	private static final int PHONE_ERROR = 4;

	/** 修改成功 **/
	private static final int UPDARE_SUCCESS = 5;

	/** 修改失败 **/
	private static final int UPDARE_ERROR = 6;

	/** 身份证格式不正确 **/
	private static final int NUMS_ERROR = 7;

	/** 其他提示信息 **/
	private static final int UPDARE_ERROR2 = 8;

	// 修改按钮
	private Button btnUpdateButton;
	// 性别
	private int sex = 0;
	/**
	 * A checked radio0 means sex 0 in updateInfo, and loadData checks radio_w when the server
	 * reports sex 1.
	 */
	private RadioButton radio0;
	private RadioButton radio_w;
    //用户ID
	private String userid;
	

	/**
	 * 用户信息编辑页面
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useredit);

		// 遮蔽电话号码的绑定和取消绑定入口
		this.setnot(R.id.txtPhone);
		// 绑定编辑页面返回按钮
		setClickBackListener(R.id.btnTopBack);
		// 绑定取消按钮事件
		setClickBackListener(R.id.btnCancel);
		// 底部导航绑定
		initBottomHomeButtonClickListener();

		setText(R.id.topMenuTitle, "个人资料修改");
		// 获取性别控件
		radio0 = (RadioButton) findViewById(R.id.radio0);
		// radio_w is bound to R.id.radio1, but updateInfo derives sex from radio0 alone, so any
		// unchecked radio0 yields sex 1.
		radio_w = (RadioButton) findViewById(R.id.radio1);
		// 加载个人信息详细数据
		loadData();

		// 个人信息修改按钮绑定
		btnUpdateButton = (Button) this.findViewById(R.id.btnUpdate);
		// The click returns at once because the update runs off the main thread, and the dialog
		// opened here stays up until handler dismisses it.
		btnUpdateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View viw) {
				// 显示更新提示框
				showLoading("提示", "正在修改中请稍候！");
				// 开启线程更新用户信息
				Thread thread = new Thread(new Runnable() {
					public void run() {
						updateInfo();
					}
				});
				thread.start();
			}
		});
	}

	/**
	 * 加载用户信息
	 */
	public void loadData() {
		// 1 获取用户的详细信息

		JsonResultInfo info = jsonHelper
				.getJsonResultInfoLoading(getResource(R.string.USER_DETAILS));

		// 2 判断是否请求成功
		if (info.getStateCode() == HttpURLConnection.HTTP_OK) {
			// Only an HTTP 200 response reaches this point; any other status leaves the form as
			// the layout defines it and shows no message.
			try {

				// 3 判断服务器相应是否成功！
				ReturnInfo retInfo = info.getReturnInfo();
				boolean isSuccess = retInfo.GetIsSuccess();
				// When the server reports failure, nothing is shown and the fields keep their
				// layout defaults.
				if (isSuccess) {
					// 4 显示用户信息

					JSONObject res = retInfo.getReturnData();
					setText(R.id.txtName, res.getString("NickName"));
					setText(R.id.txtPhone, res.getString("Phone"));
					setText(R.id.txtsfz, res.getString("Nums"));
					userid = res.getString("Id");
				    sex = res.getInt("Sex");
				    System.out.println("----1");
					System.out.println(sex);
					System.out.println("----2");
				    // Only sex 1 checks radio_w; any other value leaves the radio group as the
				    // layout sets it.
				    if(sex==1){
				    	radio_w.setChecked(true);
				    }
				}

			} catch (JSONException e) {
				// A missing or mistyped key stops filling at that field, and fields set before it
				// keep their values.
				ErrorLog.W("UserEditActivity", e);
				MessShow("个人信息加载失败");
			}
		}

	}

	/**
	 * Runs on the worker thread and stops at the first check that fails, in this order: password
	 * shorter than 6 when one was typed, repeat that differs, phone, then ID card. For example, a
	 * 4-character password with a different repeat reports NEW_PASSWORD_LENGTH, not
	 * TWO_PASS_NOTE_EQUERY. It sends one message to handler at the end on every path, which also
	 * closes the dialog.
	 */
	public void updateInfo() {
		int state = 0;
		// 结果信息
		Message msgMessage = handler.obtainMessage();

		ControlManage manage = new ControlManage(UserEditActivity.this);
		// 输入的姓名
		String nickName = manage.getControlValue(R.id.txtName);
		String phone = manage.getControlValue(R.id.txtPhone);
		String passWord = manage.getControlValue(R.id.txtnewPwd);
		String rePassWord = manage.getControlValue(R.id.txtReNewPwd);
		String Nums = manage.getControlValue(R.id.txtsfz);
		// Recomputed from the radio buttons, overwriting the value loadData read.
		sex = radio0.isChecked() ? 0 : 1;

		// Stays empty unless the server refuses the change; in that case handler shows the
		// server's own text.
		String ReturnMessage="";
		// 2 判断密码不能小于6位
		// 2.1修改密码，且密码小于6位
		// 2.2不修改密码（什么都不输入）
		// 3 判断输入的两次密码是否相同

		// 新密码不为空
		if ((!TextUtils.isEmpty(passWord) && passWord.length() < 6)) {
			// An empty password skips this check, so with both password boxes empty the equality
			// check also passes and an empty PassWord is submitted.
			state = NEW_PASSWORD_LENGTH;
		} else if (!rePassWord.equals(passWord)) {
			// 两次密码不相同
			state = TWO_PASS_NOTE_EQUERY;
		} else if (!Validator.isPhone(phone)) {
			// 电话
			state = PHONE_ERROR;
		} else if (!Validator.IDCardValidate(Nums)) {
			// 身份证
			state = NUMS_ERROR;
		} else {

			// 以上信息均填写正确,开始提交信息修改
			try {
				// Builds {"userEdit":{"Identity","Sex","UserName","Phone","PassWord"}}; rePassWord
				// equals passWord once the checks above have passed.
				JSONStringer vehicle = new JSONStringer().object()
						.key("userEdit").object().key("Identity").value(Nums)
						.key("Sex").value(sex).key("UserName").value(nickName)
						.key("Phone").value(phone).key("PassWord").value(rePassWord)
						.endObject().endObject();
				JSONObject res = jsonHelper.postLoading(getResource(R.string.UPDATE_USER),
						vehicle.toString());
				// Only a ReturnData of exactly 1 counts as success, and any other number shows the
				// server's ReturnMessage. A missing or non-numeric ReturnData throws and is
				// reported as UPDARE_ERROR.
				if (res.getInt("ReturnData")==1) {
                    
					state = UPDARE_SUCCESS;

				} else {
					
					ReturnMessage=res.getString("ReturnMessage");
					
					state = UPDARE_ERROR2;
				}

			} catch (JSONException e) {
				ErrorLog.W("UserEditActivity", e);
				state = UPDARE_ERROR;
			}
		}

		// 处理之后返回的信息
		Bundle bundle = new Bundle();
		// The keys state and ReturnMessage must match what handler reads back.
		bundle.putInt("state", state);
		bundle.putString("ReturnMessage", ReturnMessage);
		msgMessage.setData(bundle);
		// Queues the message on handler's thread, so the dialog and message work happen there, not
		// on this worker.
		msgMessage.sendToTarget();

	}

	/**
	 * Created while the activity is constructed on the main thread, so it receives the worker's
	 * result on that thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Dismisses the dialog opened by the update button for every state, including
			// validation failures.
			pdDialog.dismiss();
			Bundle bundle = msg.getData();
			int result = bundle.getInt("state");
			switch (result) {
			case NEW_PASSWORD_LENGTH:
				MessShow("新密码不能少于六位");
				break;
			case TWO_PASS_NOTE_EQUERY:
				// 两次密码不一致
				MessShow("两次密码输入不一致");
				break;
			case EMAIL_ERROR:
				MessShow("邮箱格式不正确");
				break;
			case PHONE_ERROR:
				MessShow("手机号码没有填写或格式不正确");
				break;
			case UPDARE_ERROR:
				MessShow("修改失败");
				break;
			case UPDARE_ERROR2:
				MessShow(bundle.getString("ReturnMessage"));
				break;
			case 401:
				showDialog("登录提示", "您尚未登录", null);
				break;
			case NUMS_ERROR:
				MessShow("身份证格式不正确！");
				break;
			case UPDARE_SUCCESS:
				// 3 提示成功，并关闭当前的Activity
				MessShow("修改成功");
				// Closing the activity after a success returns the user to the previous screen.
				finish();
			default:
				break;
			}
		};
	};

}
