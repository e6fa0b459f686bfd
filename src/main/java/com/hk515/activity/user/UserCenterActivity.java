/*
 * Shows the signed-in user's profile and links to appointments, members and the weibo workstation.
 * GetUserData runs on a worker thread, loads the user details and posts them to handler, which
 * fills the labels on the UI thread or prompts for login on HTTP 401. Both onCreate and onResume
 * start it, so the first display fetches twice. Login state, user type and weibo flags are read
 * once from PropertiesManage in onCreate and drive the click handlers, and the Phone field set by
 * GetUserData is passed to the members screen.
 */
package com.hk515.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.weibo.WBmywbAcvitity;
import com.hk515.activity.weibo.WBysgrziliaoAct;
import com.hk515.activity.yygh.YyghRecordActivity;
import com.hk515.util.ControlManage;
import com.hk515.util.ErrorLog;
import com.hk515.util.PropertiesManage;
import com.hk515.entity.JsonResultInfo;
import com.hk515.entity.ReturnInfo;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心
 */
public class UserCenterActivity extends BaseActivity
{
	private View formenber;
	private TextView txtwb;
	private TextView btnwb;
	private TextView txtjzr;
	private Button btn_efitphone;
	private String IsOpentWebo;
	/**
	 * Login state read once in onCreate; the weibo click handler does not recheck it.
	 */
	private boolean result;
	private String UserType;
	private String id;
	private String IsExperienceWeb;
	/**
	 * Null until GetUserData parses a successful reply; written on a worker thread.
	 */
	private String Phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.usercenter);
		this.showLoading("提示", "正在加载请稍候！");
		this.initBottomHomeButtonClickListener();
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				GetUserData();
			}
		});
		t.start();
		
		Button btnModify = (Button) this.findViewById(R.id.btnModifyUserInfo);
		btnModify.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showDialog("登录提示", "您尚未登录 或登录超时!", UserEditActivity.class);
			}
		});

		this.setClickGoTo(R.id.btnModifyUserInfo, UserEditActivity.class);
		this.findViewById(R.id.btnTopBack).setVisibility(View.GONE);
		// 我的预约
		View tvmyYygh = this.findViewById(R.id.linyy);
		tvmyYygh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(UserCenterActivity.this, YyghRecordActivity.class);
				UserCenterActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			}
		});
		
		//我的微博
		btnwb=(TextView)this.findViewById(R.id.tvmywb);
		PropertiesManage pm = new PropertiesManage();
		final UserLogin info=pm.GetUser();
		id = info.getId();
		IsOpentWebo = info.getIsOpentWebo();
		UserType = info.getUserType();
		IsExperienceWeb= info.getIsExperienceWeb();
		result = pm.IsLogin();
		// User type "2" hides the service, appointment and member rows and relabels the number
		// field.
		if (UserType.equals("2"))
		{
			ControlManage cc = new ControlManage(this);
			cc.SetControlGONE(R.id.wdfw);
			cc.SetControlGONE(R.id.linyy);
			cc.SetControlGONE(R.id.linzjr);
			this.setText(R.id.user_number, "证件号码:");
		}
		btnwb.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Cases in order: logged out shows a prompt, and ISOPENWB == 1 opens the weibo
				// list directly. Otherwise only IsExperienceWeb "1" continues, and any other value
				// does nothing.
				if(result){
				if (ISOPENWB == 1)
				{
					Intent intent = new Intent(UserCenterActivity.this, WBmywbAcvitity.class);
					UserCenterActivity.this.startActivity(intent);
				}
				else if(IsExperienceWeb.equals("1"))
				{
					// Reread from info because the activation path below updates info, so a click
					// after activation skips the agreement dialog.
					IsOpentWebo = info.getIsOpentWebo();
					System.out.println("---1");
					System.out.println("IsOpentWebo = "+ IsOpentWebo);
					if (IsOpentWebo.equals("0"))
					{
						if (!isFinishing()) {
							new AlertDialog.Builder(UserCenterActivity.this)
							.setIcon(0)
							.setTitle("《 医生微博工作站服务协议 》")
							.setMessage(
									R.string.openWB)
							.setPositiveButton("同意并激活",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The OpenWebo request runs inside the click callback
											// on the UI thread. On ReturnData "1", the local flag,
											// the stored user object and setOpenWB are updated
											// before the profile screen opens with UserID. Any
											// exception is only logged, and the dialog is
											// dismissed on every path.
											try {
												HKRestClient api = new HKRestClient();
												String result = api
														.getString("UserService/OpenWebo?userId="
																+ id);
												JSONObject json = new JSONObject(
														result);
												if (json.getString("ReturnData")
														.equals("1")) {
													info.setIsOpentWebo("1");
													IsOpentWebo = "1";
													setOpenWB();
													Intent intent = new Intent(
															UserCenterActivity.this,
															WBysgrziliaoAct.class);
													intent.putExtra("UserID", id);
													UserCenterActivity.this
															.startActivity(intent);
												} else {
													MessShow("激活失败！");
													dialog.dismiss();
												}
											} catch (Exception e) {
												ErrorLog.W("IndexActivity", e);
											}
											dialog.dismiss();
										}

									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
						}
					}
					else
					{
						Intent intent = new Intent(UserCenterActivity.this, WBmywbAcvitity.class);
						UserCenterActivity.this.startActivity(intent);
					}
				}
			  }
				else
				{
					showDialog("提示", "你尚未登录无法查看微博");
				}
			}
		});
		
		//成员
		formenber=this.findViewById(R.id.tvmyJzr);
		formenber.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(UserCenterActivity.this, UserMenberActivity.class);
				intent.putExtra("Phone", Phone);
				UserCenterActivity.this.startActivity(intent);
			}
		});
	}
	
	private boolean CheckOpenWeibo()
	{
		boolean result = false;
		JSONObject json = jsonHelper.getLoading("WeiBoService/GetUserIsOpenWeibo");
		try
		{
			if (json.getBoolean("IsSuccess"))
			{
				// True only when IsSuccess is true and ReturnMessage is "1"; a JSON error leaves
				// false.
				result = json.getString("ReturnMessage").equals("1") ? true : false;
			}
		}
		catch (JSONException e)
		{
			ErrorLog.W("UserCenterActivity", e);
		}
		return result;
	}
	/**
	 * 获取用户信息
	 */
	void GetUserData()
	{
		JsonResultInfo jri = jsonHelper.getJsonResultInfoLoading(this.getResource(R.string.USER_DETAILS));
		Bundle b = new Bundle();
		Message msg = handler.obtainMessage();
		// A 401 sends the message with only arg1 set, so the handler gets an empty bundle. If the
		// reply is not successful or a field is missing, setData is never reached and the message
		// still goes out with no data, so the labels are set from nulls.
		if (jri.getStateCode() != HttpURLConnection.HTTP_UNAUTHORIZED)
		{
			try
			{
				ReturnInfo ri = jri.getReturnInfo();
				boolean issuccess=ri.GetIsSuccess();
				Log.i("issuccess1*-*-",issuccess+"");
				if (issuccess)
				{
					JSONObject json = ri.getReturnData();
					b.putString("Nums", json.getString("Nums"));
					b.putString("NickName", json.getString("NickName"));
					b.putString("YyCount", json.getString("YyCount"));
					b.putString("Phone", json.getString("Phone"));
					msg.setData(b);
					Phone=json.getString("Phone");
				}
			}
			catch (JSONException e)
			{
				ErrorLog.W("UserCenterActivity", e);
			}
		}
		else
		{
			msg.arg1 = HttpURLConnection.HTTP_UNAUTHORIZED;
		}
		msg.sendToTarget();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				GetUserData();
			}
		});
		t.start();
	};
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Bundle b = msg.getData();
			pdDialog.dismiss();
			if (msg.arg1 != HttpURLConnection.HTTP_UNAUTHORIZED)
			{
				setText(R.id.bindLabCode, b.getString("Nums"));
				setText(R.id.bindLabRealName, b.getString("NickName"));
				setText(R.id.bindLabPhone, b.getString("Phone"));
				setText(R.id.topMenuTitle, b.getString("NickName"));
			}
			else
			{
				 // The 401 path never adds data, so getData returns an empty bundle, Phone is null
				 // and the login prompt always shows here.
				 if(b.getString("Phone")==null){
				showDialog("登录提示", "您尚未登录", null);
				 }
			}
		}
	};

}
