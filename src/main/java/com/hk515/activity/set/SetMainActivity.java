/*
 * Builds the settings screen, a list of account and app entries that each send a tap to another
 * screen, to the login page or to a version check. Login state, the user record and the
 * preferences helper come from the base activity. They are read on create and on restart, and read
 * again fresh in the dossier handler. Most account entries need a login and a verification state
 * of exactly "2"; without them they show the verification dialog or open the login page. The
 * version entry posts an encrypted request tagged with the class name and, when the returned
 * version name differs, opens an update popup; onStop cancels pending requests by that tag.
 */
package com.hk515.activity.set;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.askdoctor.AskDocIndexActivity;
import com.hk515.activity.askdoctor.PerfectDossierActivity;
import com.hk515.activity.user.UserLoginActivity;
import com.hk515.upgrade.UpdateManager;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.Map;

import org.json.JSONObject;
import org.json.JSONStringer;

public class SetMainActivity extends BaseActivity{
	private View view_center;
	private View view_tg;
	private View view_ts;
	private View view_new;
	private View app_recommend;
	private View view_about;
	private View view_dossier;
	private View view_yuyue;
	private View view_modifyPassword;
	private View btn_login;
	private TextView pao_upgroup;
	private TextView pao_notice;
	private TextView txt_userName;
	private ImageView img_user;
	private View btn_cancel;
	private String sex;
	// 实名认证状态标记（"2" 表示已认证）
	private String IsExperienceState;
	// 服务器端版本
	private String serverCode = "";
	/**
	 * Rebuilt on every showWindow call and dismissed by either of its two buttons.
	 */
	private PopupWindow popupWindow;
	/**
	 * Assigned only in the version response when the names differ; the popup's download button
	 * reads it.
	 */
	private UpdateManager mUpdateManager;
	/**
	 * Body text passed to showWindow when the server reports a different version.
	 */
	private String updateMsg = "有新版本发布是否现在更新?";
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views, and initView must run before
		// initClik, which attaches listeners to the views initView found.
		setContentView(R.layout.set_mian);
		initView();
		initClik();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Repeats the login branch of initView, so the buttons match the current state after
		// returning from login or from another screen.
		if (isLogin){
			sex=info.getSex();
			txt_userName.setText(info.getFamilyName());
			btn_login.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.VISIBLE);
        }else{
        	btn_login.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.GONE);
    		img_user.setVisibility(View.VISIBLE);
        }
		refreshBubblingState();
	}
	
	private void initView() {
		setText(R.id.topMenuTitle, "设置");
		setGone(R.id.btnTopBack);// 隐藏该按钮
		initBottomClickListener();
		initBottomPao();
		setBackgroundDrawable(R.id.btnGoMore_wb, R.drawable.menu05b);
		view_center = findViewById(R.id.rela_lineziliao);
		view_tg = findViewById(R.id.rela_linetonggao);
		view_yuyue=findViewById(R.id.rela_lineyuyue);
		view_modifyPassword=findViewById(R.id.rela_modifyPassword);
		view_ts = findViewById(R.id.rela_linetoushu);
		view_new = findViewById(R.id.rela_linebanben);
		view_about = findViewById(R.id.rela_lineabout);
		view_dossier = findViewById(R.id.rela_dossier);
		app_recommend=findViewById(R.id.set_application);
		img_user = (ImageView) findViewById(R.id.img_user);
		btn_cancel = (RelativeLayout) findViewById(R.id.setbtn_cancel);
		txt_userName = (TextView) findViewById(R.id.txt_userName);
		btn_login=(RelativeLayout) findViewById(R.id.setbtn_login);
		// Logged in shows the family name and the logout entry; logged out shows the login entry
		// instead, so exactly one of the two buttons is visible.
		if (isLogin) {
			sex=info.getSex();
			txt_userName.setText(info.getFamilyName());
			btn_login.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.VISIBLE);
		} else {
			btn_login.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.GONE);
			img_user.setVisibility(View.VISIBLE);
		}
	}

	private void initClik() {
		view_center.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isLogin){
					// Unlike the other handlers, this stores the state in the field rather than a
					// local.
					IsExperienceState=info.getIsExperienceState();
					// A null or empty state here does nothing at all, neither a screen nor a
					// dialog; only the exact string "2" opens the personal data screen.
					if (IsExperienceState!=null&&!"".equals(IsExperienceState)){
						if("2".equals(IsExperienceState)){
							Intent intent =new Intent(SetMainActivity.this,SetIndividualDataActivity.class);
							startActivity(intent);
						}else{
							showDialogtosmrz("实名认证提示","需要实名认证才能操作！");
						}
					}
				}else{
					Intent intent = new Intent(SetMainActivity.this,UserLoginActivity.class);
					startActivity(intent);
				}
				
			}
		});

		// 通知
		view_tg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLogin) {
					String IsExperienceState = info.getIsExperienceState();
						// Calling equals on the literal means a null state just fails the match
						// and leads to the verification dialog.
						if ("2".equals(IsExperienceState)){
							Intent intent = new Intent(SetMainActivity.this,SetNoticeActivity.class);
							startActivity(intent);
						}else{
							showDialogtosmrz("实名认证提示","需要实名认证才能操作！");
						}
					
				} else {
					Intent intent = new Intent(SetMainActivity.this,UserLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		//预约管理
		view_yuyue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isLogin) {
					String IsExperienceState = info.getIsExperienceState();
						if ("2".equals(IsExperienceState)){
							Intent intent = new Intent(SetMainActivity.this,SetBespeakManagerActivity.class);
							startActivity(intent);
						}else{
							showDialogtosmrz("实名认证提示","需要实名认证才能操作！");
						}
				} else {
					Intent intent = new Intent(SetMainActivity.this,UserLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		//密码修改
		view_modifyPassword.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isLogin) {
					String IsExperienceState = info.getIsExperienceState();
						if ("2".equals(IsExperienceState)){
							Intent intent = new Intent(SetMainActivity.this,SetUpPwdActivity.class);
							startActivity(intent);
						}else{
							showDialogtosmrz("实名认证提示","需要实名认证才能操作！");
						}
				} else {
					Intent intent = new Intent(SetMainActivity.this,UserLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		// 投诉
		view_ts.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLogin) {
					String IsExperienceState = info.getIsExperienceState();
						if ("2".equals(IsExperienceState)){
							Intent intent = new Intent(SetMainActivity.this,SetComplainActivity.class);
							startActivity(intent);
						}else{
							showDialogtosmrz("实名认证提示","需要实名认证才能操作！");
						}
				} else {
					Intent intent = new Intent(SetMainActivity.this,UserLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		// 新版本
		view_new.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a connection only the message is shown, and the preference below is not
				// written.
				if (IsNoConnection()) {
					MessShow("无法连接网络,请检查您的手机网络设置!");
				} else {
						// Stores newVersion under the key MuserID in the BUBBLING_STATE
						// preferences before the check starts, so the value is written even if the
						// request later fails; commit writes synchronously on the UI thread.
						getSharedPreferences("BUBBLING_STATE",Context.MODE_PRIVATE).edit().putString(MuserID, newVersion).commit();
						version();
				}
			}
		});
		// 关于我们
		view_about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetMainActivity.this,SetAboutActivity.class);
				startActivity(intent);
			}
		});
		// 档案管理
		view_dossier.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This handler builds a new preferences helper and rereads login state and user,
				// replacing the shared fields that the other handlers and the logout button use
				// afterwards.
				manage = new PropertiesManage();
				isLogin = manage.IsLogin();
				if (isLogin) {
					info=manage.GetUser();
					String IsExperienceState = info.getIsExperienceState();
						if ("2".equals(IsExperienceState)){
							// 未完善病历且尚未进入过档案时，先跳转到完善档案页
							boolean go = false;
							String IsMedicalRecords=info.getIsMedicalRecords();
							// Example: IsMedicalRecords null and no stored flag gives go true and
							// the completion page; IsMedicalRecords "true" skips this block and
							// opens the dossier directly.
							if (IsMedicalRecords==null||"".equals(IsMedicalRecords)||!IsMedicalRecords.equals("true")){
								// A missing key reads as false, so the completion page is shown
								// until the firstDossier flag becomes true, after which the
								// dossier screen opens even with incomplete records.
								boolean firstDossier = getSharedPreferences("hk_question_doc", MODE_PRIVATE).getBoolean("firstDossier", false);
								if(firstDossier){
									go = false;
								}else{
									go = true;
								}
							}
							if(go){
								Intent intent = new Intent(SetMainActivity.this,PerfectDossierActivity.class);
								startActivity(intent);
							}else{
								Intent intent = new Intent(SetMainActivity.this,SetDossierActivity.class);
								startActivity(intent);
							}
						}else{
							showDialogtosmrz("实名认证提示","需要实名认证才能操作！");
						}
				} else {
					Intent intent = new Intent(SetMainActivity.this,UserLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		//应用推荐
		app_recommend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetMainActivity.this,SetAppRecommendActivity.class);
				startActivity(intent);
			}
		});
		//登录
		btn_login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(SetMainActivity.this,UserLoginActivity.class);
				startActivity(intent);
				
			}
		});
		//退出登录
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isLogin){
					showDialog("是否退出登录？");
					// The confirm listener is attached to the base activity's dialog button each
					// time the dialog is shown, replacing any earlier one.
					btn_ok.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alDialog.dismiss();
							// When logoff returns false, closing the dialog is the only effect.
							boolean res = manage.logoff();
							if(res){
								// Passes an empty alias and null tags to the push SDK, then
								// removes local config, opens the home screen and finishes this
								// one.
								JPushInterface.setAliasAndTags(getApplicationContext(), "", null);
								manage.RemoveConfig(false);
								Intent intent = new Intent(SetMainActivity.this,AskDocIndexActivity.class);
								startActivity(intent);
								finish();
							}
						}
					});
				}else{
					MessShow("没有已登录的帐号！");
				}
			}
		});
	}
	
	// 版本
	private void version() {
		showLoading("正在检查新版本中...");
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo pinfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			// The name string is what is sent and compared, not the integer version code. Any
			// difference counts as an update, even if the server's version is older: "2.1"
			// against "2.10" prompts, "2.1" against "2.1" does not.
			final String versionName = pinfo.versionName;
			// The plain JSON holds the version name and platform type; it is both encrypted and
			// MD5-hashed, and only those two results are sent.
			JSONStringer v = new JSONStringer().object()
					.key("VersionNumber").value(versionName)
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
			
    		Map<String, String> mCBCString = Encryption.getEncryption(v.toString());
    		String MD5String = Encryption.getMD5(v.toString());
    		// Only the CBCString entry of the returned map is used.
    		String CBCString = mCBCString.get("CBCString");
    		
    		JSONStringer vehicle = new JSONStringer().object()
    								.key("ParaHashCBC").value(CBCString)
    								.key("ParaHashMd5").value(MD5String).endObject();
    		JSONObject object=new JSONObject(vehicle.toString());
			// The endpoint is the configured base URL string with the service path appended.
			String URL=getString(R.string.request_url)+"UserServices/GetBubblingManager";
			// Volley delivers both callbacks on the main thread, so they can update views and open
			// the popup directly.
			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL, object, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject res) {
					dismissLoading();
					// If the server sends an empty or "null" message, the failure toast below
					// shows an empty string.
					String returnMessage="";
					try {
						if ((!res.equals(""))&&(res!=null)){
							// getBoolean and getString throw when a key is missing; the catch
							// below then only logs it and no message appears, while the loading
							// view is already dismissed.
							boolean isSuccess=res.getBoolean("IsSuccess");
							String rm=res.getString("ReturnMessage");
							if ((!rm.equals(""))&&(rm!=null)&&(!rm.equals("null"))){
								returnMessage=rm;
							}
							
							if (isSuccess){
								JSONObject js=res.getJSONObject("ReturnData");
								// NewAppVersion is kept in serverCode and compared as a plain
								// string against the installed version name.
								serverCode=js.getString("NewAppVersion");
								if (!versionName.equals(serverCode)) {
									// This is created only when the versions differ, before the
									// window opens. The download button in showWindow relies on it being
									// set.
									mUpdateManager = new UpdateManager(SetMainActivity.this);
									showWindow(updateMsg,"下载","以后再说");
								} else {
									MessShow("当前已经是最新版本无需更新!");
								}
							}else{
								MessShow(returnMessage);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					// The helper turns the Volley error into a user-facing message shown after the
					// loading view closes.
					MessShow(VolleyErrorHelper.getMessage(error, SetMainActivity.this));
				}
			});
			// This tag is what onStop uses to cancel the request; a cancelled Volley request
			// delivers neither callback.
			request.setTag(SetMainActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			// Errors while building the JSON or the request are printed, and the request is then
			// never queued.
			e.printStackTrace();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Cancels a pending version check when the screen stops, so its callbacks cannot open the
		// popup on a stopped activity.
		if (VolleyTool.getInstance(this).getmRequestQueue()!=null){
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(SetMainActivity.class.getSimpleName());
		}
	}
	/**
	 * 提示更新Windows
	 */
	private void showWindow(String content, String strCommint, String strCancel) {
		popupWindow = null;
		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.toast_request, null);
			// A full-screen popup whose content was inflated without a parent, so the size comes
			// from these MATCH_PARENT values rather than the layout's root.
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
			Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

			TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
			TextView txt_content = (TextView) view.findViewById(R.id.txt_content);
			txt_title.setText("软件更新");
			txt_content.setText(content);
			btn_ok.setText(strCommint);
			btn_cancel.setText(strCancel);

			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// mUpdateManager is set here because version() assigns it just before calling
					// showWindow; the download dialog is started before the popup closes.
					mUpdateManager.showDownloadDialog();
					popupWindow.dismiss();
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		}
		// Focusable lets the popup take touches and back presses; it is centred on screen, with
		// the txt_upgroups view only supplying the window to attach to.
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
		popupWindow.showAtLocation((View) findViewById(R.id.txt_upgroups), Gravity.CENTER, 0, 0);
	}
}
