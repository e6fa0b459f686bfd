/*
 * Home screen that shows logged-in or logged-out controls from the stored user and routes the
 * register, login, appointment and microblog buttons. The microblog button checks login, then
 * ISOPENWB, the experience flag and whether the account's microblog is opened. An unopened account
 * gets an agreement dialog whose accept button calls UserService/OpenWebo and, on ReturnData "1",
 * marks the user opened and opens a profile screen. checkLogin copies the user's id, type and
 * flags into fields that the click handlers and dialogs read later, and onResume re-runs onCreate
 * so all of this is rebuilt each time the screen returns.
 */
package com.hk515.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.hk515.activity.user.UserLoginAcitvity;
import com.hk515.activity.weibo.Messageservice;
import com.hk515.activity.weibo.WBmywbAcvitity;
import com.hk515.activity.weibo.WBgrysziliaoActivity;
import com.hk515.activity.weibo.WBysgrziliaoAct;
import com.hk515.activity.yygh.YyghCityActivity;
import com.hk515.util.ControlManage;
import com.hk515.util.ErrorLog;
import com.hk515.util.PropertiesManage;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends BaseActivity {
	private Button btnGoRegister;
	private Button btnuser;
	private Button btnlogout, weibobButton;
	/**
	 * User id copied in checkLogin; sent as userId to OpenWebo and passed on to the profile
	 * screens.
	 */
	private String id;
    
	/**
	 * UserType, IsOpentWebo and IsExperienceWeb hold string flags filled by checkLogin; the code
	 * compares them with "3", "0" and "1".
	 */
	private String UserType;
	private String IsOpentWebo;
	private String IsExperienceWeb;
	private String qc;
	/**
	 * Empty Bundle handed to onCreate from onResume in place of saved state.
	 */
	private Bundle bundleone=new Bundle();
	
	/**
	 * Nothing here sets it to false, so Messageservice is started on every onCreate run, including
	 * the runs from onResume.
	 */
	boolean ismessagepush=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		initBottomHomeButtonClickListener();
		final PropertiesManage manage = new PropertiesManage();
		final UserLogin info = manage.GetUser();
		btnGoRegister = (Button)findViewById(R.id.btnGoRegister);
        btnlogout=(Button)findViewById(R.id.btnLogoff);
		btnGoRegister.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog3("注册协议");
			}
		});
		
		btnuser=(Button)findViewById(R.id.btnGoLogin);
		btnuser.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(IndexActivity.this,UserLoginAcitvity.class);
				intent.putExtra("WhereFrom", "index");
				startActivity(intent);
			}
		});
		

		setClickGoTo(R.id.btnGoYygh, YyghCityActivity.class);

		weibobButton = (Button)findViewById(R.id.btnGoWeibos);
		weibobButton.setOnClickListener(new View.OnClickListener() {
		
			
			public void onClick(View v) {
				boolean result=manage.IsLogin();
				if(result)
				{
					// ISOPENWB equal to 1 skips the experience and opened checks and goes straight
					// to the user's own microblog screen.
					if(ISOPENWB==1)
					{
						Intent intent = new Intent(IndexActivity.this,WBmywbAcvitity.class);
						startActivity(intent);
					}
				    else
				    {	if(IsExperienceWeb.equals("1"))
				    	{
				        // Re-reads the opened flag from the user loaded at the start of onCreate;
				        // "0" leads to an agreement dialog, any other value opens the own
				        // microblog screen.
				        IsOpentWebo=info.getIsOpentWebo();//获取微博是否开通
						if(IsOpentWebo.equals("0"))
						{
							// User type "3" gets the showDialogtowb agreement, which leads to
							// WBysgrziliaoAct. Every other type gets the doctor agreement, which
							// leads to WBgrysziliaoActivity.
							if(UserType.equals("3"))
							{
								showDialogtowb();
							}
							else
							{
								showDialogtodocwb();
							}
						}
						else
						{
							Intent intent = new Intent(IndexActivity.this,WBmywbAcvitity.class);
							startActivity(intent);
						}
				    	}
				    	else
				    	{
				    		// Reached when IsExperienceWeb is anything but "1"; the toast tells
				    		// the user the account is still under review.
				    		Toast.makeText(getApplicationContext(), "该账号正在审核中......", 2).show();
				    	}
					}
				}
				else
				{
					showDialog("提示", "你尚未登录无法查看微博");
				}
			}
		});
		
		// A flags extra of "wbmore" forces the logged-out controls, but checkLogin runs right
		// after and switches back to the logged-in controls whenever info is set.
		String flags= this.getIntent().getStringExtra("flags");
		if(flags!=null&&!"".equals(flags))
		{
			if(flags.equals("wbmore"))
			{
				ControlManage controls = new ControlManage(this);
				controls.SetControlVISIBLE(R.id.btnGoLogin);
				controls.SetControlVISIBLE(R.id.btnGoRegister);
				controls.SetControlGONE(R.id.labUserName);
				controls.SetControlGONE(R.id.btnLogoff);
			}
		}                   
		checkLogin();
		bindLogoff();
        
		if(ismessagepush==true)
		{
		   startService(new Intent(IndexActivity.this,Messageservice.class));
		}
	}
	
	
	/** 
	* 检查医生是否开通过微博账号
	*/
	private boolean CheckOpenWeibo()
	{
		// Result is true only when the GetUserIsOpenWeibo response has IsSuccess true and
		// ReturnMessage exactly "1"; IsSuccess false or a logged JSONException gives false.
		boolean result = false;
		JSONObject jsonStr = jsonHelper.getLoading("WeiBoService/GetUserIsOpenWeibo");
		try {
			boolean isSuccess = jsonStr.getBoolean("IsSuccess");
			if(isSuccess){
				result = jsonStr.getString("ReturnMessage").equals("1");
			}
		} catch (JSONException e) {
			ErrorLog.W("IndexActivity", e);
		}
		return result;
	}
	
	
	
	
	/**
	 * When info is null, shows the login and register buttons. Otherwise it shows the greeting and
	 * logout button, copies id, IsOpentWebo, IsExperienceWeb and UserType from info, and binds the
	 * logout handler. The printed lines go only to standard output.
	 */
	public void checkLogin() {
		PropertiesManage manage = new PropertiesManage();
		System.out.println("--------");
		System.out.println("----manage---"+manage.getLoginName());
		System.out.println("-----"+manage.AutoLogin());
		ControlManage controls = new ControlManage(this);
		if (info != null) {
			// 用户登录成功已取到用户信息
			controls.SetControlGONE(R.id.btnGoLogin);
			controls.SetControlGONE(R.id.btnGoRegister);
			controls.SetControlVISIBLE(R.id.labUserName);
			controls.SetControlVISIBLE(R.id.btnLogoff);
			id=info.getId();
			IsOpentWebo=info.getIsOpentWebo();
			IsExperienceWeb=info.getIsExperienceWeb();
			UserType=info.getUserType();
			setText(R.id.labUserName, "您好:" + info.getLoginName());
			bindLogoff();
		} 
		else {
			// 用户未登录或者密码已过期
			controls.SetControlVISIBLE(R.id.btnGoLogin);
			controls.SetControlVISIBLE(R.id.btnGoRegister);
			controls.SetControlGONE(R.id.labUserName);
			controls.SetControlGONE(R.id.btnLogoff);
		}
	}

	public void bindLogoff() {
		// Clears the stored user, and the info that checkLogin reads when the screen comes back, and
		// switches back to the logged-out controls.
		this.findViewById(R.id.btnLogoff).setOnClickListener(
				new View.OnClickListener() {
					
					public void onClick(View v) {
						// 清除用户信息
						PropertiesManage manage = new PropertiesManage();
						manage.logoff();
						info = null;
						ControlManage controls = new ControlManage(IndexActivity.this);
						controls.SetControlVISIBLE(R.id.btnGoLogin);
						controls.SetControlVISIBLE(R.id.btnGoRegister);
						controls.SetControlGONE(R.id.labUserName);
						controls.SetControlGONE(R.id.btnLogoff);
						MessShow("注销成功!");
					}
				});
	}
   
	@Override
	protected void onResume() {
		super.onResume();
		// Calls onCreate again with the empty bundleone, which sets the layout, rebinds every
		// listener, re-reads the stored user and starts Messageservice again, so a login or logout
		// made on another screen shows up here.
		onCreate(bundleone);
	}

	/**
	 * Agreement dialog for user type "3". Accepting sends OpenWebo for id directly inside the
	 * click handler. ReturnData "1" sets the opened flag on info and in IsOpentWebo, calls
	 * setOpenWB and opens WBysgrziliaoAct with UserID; any other value shows an activation failure
	 * message.
	 */
	public void showDialogtowb() {
		new AlertDialog.Builder(IndexActivity.this).setIcon(0)
				.setTitle("《 医生微博工作站服务协议 》")
				.setMessage(R.string.openWB)
				.setPositiveButton("同意并激活", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
                      try
                      {
                    	   HKRestClient client = new HKRestClient();
	                       String data = null;
	            	       data = client.getString("UserService/OpenWebo?userId="+id);
	            		   JSONObject result = new JSONObject(data);
	            		   String rstatus=result.getString("ReturnData");
	            		   if(rstatus.equals("1"))
	            		   {
	            			   info.setIsOpentWebo("1");
	            			   IsOpentWebo="1";
	            			   setOpenWB();
	                     	   Intent intent = new Intent(IndexActivity.this,
										WBysgrziliaoAct.class);
							   intent.putExtra("UserID", id);
							   startActivity(intent);
	            		   }
	            		   else
	            		   {
	            			   MessShow("激活失败！");
	            			   dialog.dismiss();
	            		   }
                      }
                      catch (Exception ex)
						{
							ErrorLog.W("IndexActivity", ex);
						}
						// Runs after success, failure and a caught exception alike, so the dialog
						// closes in each case.
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Doctor agreement dialog, shown for every user type other than "3"; it passes id under
	 * DocUserID rather than UserID.
	 */
	public void showDialogtodocwb() {
		new AlertDialog.Builder(IndexActivity.this).setIcon(0)
				.setTitle("《 医生微博工作站服务协议 》")
				.setMessage(R.string.opendocWB)
				.setPositiveButton("同意并激活", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						 try
	                      {
	                    	   // Same flow as showDialogtowb, but success opens
	                    	   // WBgrysziliaoActivity.
	                    	   HKRestClient client = new HKRestClient();
		                       String data = null;
		            	       data = client.getString("UserService/OpenWebo?userId="+id);
		            		   JSONObject result = new JSONObject(data);
		            		   String rstatus=result.getString("ReturnData");
		            		   if(rstatus.equals("1"))
		            		   {
		            			   info.setIsOpentWebo("1");
		            			   IsOpentWebo="1";
		            			   setOpenWB();
		                     	   Intent intent = new Intent(IndexActivity.this,
											WBgrysziliaoActivity.class);
								   intent.putExtra("DocUserID", id);
								   startActivity(intent);
		            		   }
		            		   else
		            		   {
		            			   MessShow("激活失败！");
		            			   dialog.dismiss();
		            		   }
	                      }
	                      catch (Exception ex)
							{
								ErrorLog.W("IndexActivity", ex);
							}
							dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	protected void onStop() {
		super.onStop();
	
	}

}
