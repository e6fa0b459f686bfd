/*
 * Shows a full-screen splash screen, resets per-version stored state when the installed version
 * name differs from the one recorded on the last launch, then asks the server whether an upgrade
 * is needed before moving on. onCreate does the preference work and the network check, and when
 * online DoNotRead posts an encrypted version query through Volley. The response either continues
 * at once or shows one of two popups, whose buttons start a download through UpdateManager or
 * continue. Continuing means InitlocationHref, which schedules a message on mHandler that opens
 * the guide screen or, after a second delay, the home screen. onDestroy drops pending handler work
 * and the tagged request, so nothing navigates after the screen is gone.
 */
package com.hk515.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.askdoctor.AskDocIndexActivity;
import com.hk515.activity.interviews.InterviewsDetailListActivity;
import com.hk515.upgrade.UpdateManager;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class InitActivity extends BaseActivity {
	/**
	 * Message codes for mHandler: GO_HOME leads to the home screen through locationHref, and
	 * GO_GUIDE leads to GuideActivity.
	 */
	private final static int GO_HOME = 1000;
	private final static int GO_GUIDE = 1001;
	/**
	 * Delay before either message is delivered; with the extra 2000 ms in locationHref, the home
	 * screen opens 5000 ms after InitlocationHref.
	 */
	private static final long SPLASH_DELAY_MILLIS = 3000;
	/**
	 * Obtained from getCurrentActivity when the instance is constructed, before onCreate runs; the
	 * preference writes in onCreate and in the cancel button go through it, while the re-reads use
	 * this activity.
	 */
	private BaseActivity activity = (BaseActivity)getCurrentActivity();
	/**
	 * The first file keeps the per-versionCode upString flag, and the second keeps the isFirstIn
	 * flag that picks guide or home.
	 */
	private static final String SHAREDPREFERENCES_NAME = "toast_first_pref", SHAREDPREFERENCES_INITNAME="guide_first_pref";
	String string = null;
	/**
	 * Set from the server's ReturnData when versions differ and IsForce is false: 0 and 3
	 * continue, 1 shows the download-only popup, 2 offers a "later" button, and 4 offers a dismiss
	 * button once per versionCode.
	 */
	private int ReturnData = 0;
	/**
	 * Replaced by the response's IsForce; when true, any version mismatch goes to the
	 * download-only popup whatever ReturnData says.
	 */
	boolean IsForce = true;
	private String servicevesonname = "";// 当前最新版本
	private String versionName = "";
	private String upgradestr = "有新版本发布是否现在更新?";
	private UpdateManager mUpdateManager;
	private PopupWindow popupWindow;
	private int versionCode;
	/**
	 * Non-empty once the user pressed the dismiss button of the ReturnData 4 prompt for this
	 * versionCode, which suppresses that prompt on later launches.
	 */
	private String upString = "";
	boolean isFirstIn=false;
	/**
	 * Version name recorded on a previous launch under version_update_pref; it is empty until the
	 * first write below.
	 */
	private String upadteversionName="";
	private String myversion="";
	// the queue that the version request went to
	private VolleyTool versionTool;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_NoTitleBar); // 为spalashtheme
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.init);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		PackageManager packageManager = getPackageManager();
		try {
			// versionCode keys the upString flag and myversion is compared with the recorded
			// version name.
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionCode=packInfo.versionCode;
			myversion=packInfo.versionName;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		SharedPreferences preferences = getSharedPreferences(
				InitActivity.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// The key depends on versionCode, so versionCode 12 reads "upString12" and a new build
		// starts with no dismissal recorded.
		upString = preferences.getString("upString"+versionCode, "");
		SharedPreferences initpreferences = getSharedPreferences(
				InitActivity.SHAREDPREFERENCES_INITNAME, Context.MODE_PRIVATE);
		 //判断程序与第几次运行，如果是第一次运行则跳转到引导界面，否则跳转到主界面
		 isFirstIn = initpreferences.getBoolean("isFirstIn", true);
		 //获取当前更新版本号
		 SharedPreferences upadtepreferences = getSharedPreferences("key_shareprefence", Context.MODE_PRIVATE);
		 upadteversionName=upadtepreferences.getString("version_update_pref", "");
		 // This branch runs when nothing is recorded, and the else branch when a different name is
		 // recorded. Both record the current name, force isFirstIn to true so the guide shows
		 // again, clear this versionCode's upString, re-read both values, and call
		 // PropertiesManage's deleteCty, logoff and RemoveConfig(false).
		 if (upadteversionName==null||"".equals(upadteversionName)) {
			 SharedPreferences preupdateverson = activity.getSharedPreferences("key_shareprefence", Context.MODE_PRIVATE); 
			 SharedPreferences.Editor editor = preupdateverson.edit();    
			 editor.putString("version_update_pref", myversion);   
			 editor.commit(); 
			 SharedPreferences myinitpreferences = activity.getSharedPreferences(
						InitActivity.SHAREDPREFERENCES_INITNAME,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor myiniteditor = myinitpreferences.edit();
				myiniteditor.putBoolean("isFirstIn", true);
				myiniteditor.commit();
				SharedPreferences upStringpreferences = activity.getSharedPreferences(
						InitActivity.SHAREDPREFERENCES_NAME,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor upStringeditor = upStringpreferences.edit();
				upStringeditor.putString("upString"+versionCode, "");
				upStringeditor.commit();

				SharedPreferences updateupStringpreferences = getSharedPreferences(
						InitActivity.SHAREDPREFERENCES_NAME,
						Context.MODE_PRIVATE);
				// Re-read after the commit, so upString becomes "" and isFirstIn becomes true,
				// matching what was just written.
				upString = updateupStringpreferences.getString("upString"+versionCode, "");
				SharedPreferences isFirstInpreferences = getSharedPreferences(
						InitActivity.SHAREDPREFERENCES_INITNAME,
						Context.MODE_PRIVATE);
				// 判断程序与第几次运行，如果是第一次运行则跳转到引导界面，否则跳转到主界面
				isFirstIn = isFirstInpreferences.getBoolean("isFirstIn", true);
				PropertiesManage manage=new PropertiesManage();
				if (manage!=null)
				{
					manage.deleteCty();
					manage.logoff();
					manage.RemoveConfig(false);
				}
		}else {
			// Recorded "2.1" with installed "2.2" resets everything; recorded "2.2" with installed
			// "2.2" changes nothing, and isFirstIn keeps its stored value.
			if(!myversion.equals(upadteversionName)){//如果版本号不相等  就假定情况都重新加载
				 SharedPreferences preupdateverson = activity.getSharedPreferences("key_shareprefence", Context.MODE_PRIVATE); 
				 SharedPreferences.Editor editor = preupdateverson.edit();    
				 editor.putString("version_update_pref", myversion);   
				 editor.commit(); 
				 SharedPreferences myinitpreferences = activity.getSharedPreferences(
							InitActivity.SHAREDPREFERENCES_INITNAME,
							Context.MODE_PRIVATE);
					SharedPreferences.Editor myiniteditor = myinitpreferences.edit();
					myiniteditor.putBoolean("isFirstIn", true);
					myiniteditor.commit();
					SharedPreferences upStringpreferences = activity.getSharedPreferences(
							InitActivity.SHAREDPREFERENCES_NAME,
							Context.MODE_PRIVATE);
					SharedPreferences.Editor upStringeditor = upStringpreferences.edit();
					upStringeditor.putString("upString"+versionCode, "");
					upStringeditor.commit();

					SharedPreferences updateupStringpreferences = getSharedPreferences(
							InitActivity.SHAREDPREFERENCES_NAME,
							Context.MODE_PRIVATE);
					upString = updateupStringpreferences.getString("upString"+versionCode, "");
					SharedPreferences isFirstInpreferences = getSharedPreferences(
							InitActivity.SHAREDPREFERENCES_INITNAME,
							Context.MODE_PRIVATE);
					// 判断程序与第几次运行，如果是第一次运行则跳转到引导界面，否则跳转到主界面
					isFirstIn = isFirstInpreferences.getBoolean("isFirstIn", true);
					PropertiesManage manage=new PropertiesManage();
					if (manage!=null)
					{
						manage.deleteCty();
						manage.logoff();
						manage.RemoveConfig(false);
					}
			}
		}
		// 1、验证网络
		if (IsNoConnection() == true) {
			MessShow("无法连接网络,请检查您的手机网络设置!");
			InitlocationHref();
		} else {
			int type = connectionType();
			// connectionType values 1 and 2 only add a warning toast; the version check runs
			// whatever the type.
			if (type == 1 || type == 2) {
				Toast.makeText(this,
						"当前为2G网络或是3G网络，为确保您能正常使用该软件请在WIFI下运行！", Toast.LENGTH_SHORT)
						.show();
			}
			//判断当前版本
			DoNotRead();
		}
	}

	@Override
	protected void onDestroy() {
		// A null token removes both the delayed GO_HOME/GO_GUIDE messages and the runnable posted
		// by locationHref, so no screen is started after this one is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		// Each getInstance makes a new queue, so the version request is cancelled on its own one.
		if (versionTool != null) {
			// Matches the tag set in DoNotRead, so a late reply does not run onResponse for a
			// destroyed screen.
			versionTool.getmRequestQueue().cancelAll(InitActivity.class.getSimpleName());
		}
		super.onDestroy();
	}

	/**
	 * Second stage of the home path: GO_HOME arrives here after 3000 ms, and this waits a further
	 * 2000 ms.
	 */
	private void locationHref() { // 延时2秒跳转至主界面
		final Intent localIntent = new Intent(InitActivity.this,
				AskDocIndexActivity.class);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startActivity(localIntent);
				// Finishing removes the splash from the back stack, so Back from home does not
				// return here.
				finish();
			}
		}, 2000);
	}
	/**
	 * 跳转至引导界面或是主界面
	 */
	
	private void InitlocationHref()
	{
		//如果运行不是第一次才去加载主页面  如果是第一次则加载引导页面
		if (!isFirstIn) {  
			//3秒后跳转至应用的主页面  
			mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);  
		}else {  
			//3秒后跳转至引导界面  
		   mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);  
		}  
	}
	/**
	 * 向服务端检查当前版本
	 */
	private void DoNotRead()
	{
		// servicevesonname gets the same value as versionName, so the two stay equal until the
		// server replies.
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packInfo.versionName;
			servicevesonname=versionName;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			// 参数构建
			JSONStringer vehicle = new JSONStringer().object()
					.key("VersionNumber").value(versionName)
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.endObject();
			// The plain body holds VersionNumber and PlatformType; only its CBC-encrypted form and
			// MD5 hash are sent, as ParaHashCBC and ParaHashMd5.
			Map<String, String> mCBCString = Encryption
					.getEncryption(vehicle.toString());
			String MD5String = Encryption.getMD5(vehicle.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer vehicles = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();
			JSONObject object = new JSONObject(vehicles.toString());

			String requestUrl = getString(R.string.request_url);
			StringBuilder urlBuilder = new StringBuilder(String.valueOf(requestUrl));
			// The path is appended with no separator, so it joins directly onto whatever
			// request_url ends with.
			urlBuilder.append("UserServices/GetAndroidVersionCode");
			String URL = urlBuilder.toString();
			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Request.Method.POST, URL, object,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								if (!response.equals("") && response != null) {

									// IsSuccess false is treated like "no upgrade needed" and
									// continues normally.
									if (response.getBoolean("IsSuccess")) {
										servicevesonname = response
												.getString("ReturnCode");
										upgradestr = response
												.getString("ReturnMessage");
										ReturnData = response
												.getInt("ReturnData");
										IsForce = response
												.getBoolean("IsForce");
										// Built before branching, so the popup buttons and
										// showDownloadDialogToInit all use this instance.
										mUpdateManager = new UpdateManager(
												activity);
										// Installed "2.2", server "2.3", IsForce false and
										// ReturnData 2 gives the two-button popup with a "later"
										// button. With a mismatch, a ReturnData outside 0 to 4
										// shows nothing and schedules no navigation.
										if (servicevesonname.equals(versionName)) {
											initloginRegister();
											InitlocationHref();//跳转方法
										} else if (IsForce == true) {
											showWindow(upgradestr, "下载新版本");
										}else {
											if (ReturnData == 0) {
												initloginRegister();
												InitlocationHref();//跳转方法
											} else if (ReturnData == 1) {
												showWindow(upgradestr, "下载新版本");
											} else if (ReturnData == 2) {
												showWindow(upgradestr, "下载新版本", "以后再说");
											} else if (ReturnData == 3) {
												initloginRegister();
												InitlocationHref();//跳转方法
											} else if (ReturnData == 4) {
												// The dismiss prompt appears only while no dismissal
												// is stored for this versionCode.
												if (upString==null||"".equals(upString)) {
													showWindow(upgradestr, "下载新版本", "知道了");
												}else {
													initloginRegister();
													InitlocationHref();//跳转方法
												} 
											}	
										}
									} else {
										initloginRegister();
										InitlocationHref();//跳转方法
									}
								}
							} catch (Exception e) {
								// A missing or mistyped response key lands here; navigation is
								// still scheduled, but initloginRegister is not called.
								e.printStackTrace();
								InitlocationHref();//跳转方法
							}							
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On a network or server error, go straight home: no guide check, and
							// this activity is finished.
							MessShow(VolleyErrorHelper.getMessage(error,
									InitActivity.this));
							final Intent localIntent = new Intent(
									InitActivity.this, AskDocIndexActivity.class);
							// 主界面跳转
							startActivity(localIntent);
							finish();
						}
					});
			// The tag must be set before queuing, so the cancelAll in onDestroy finds the request.
			request.setTag(InitActivity.class.getSimpleName());
			versionTool = VolleyTool.getInstance(this);
			versionTool.getmRequestQueue().add(request);
		} catch (JSONException e) {
			// If building the JSON fails, nothing is queued and this method schedules no
			// navigation.
			e.printStackTrace();
		}

	}
	// Popupwindow显示初始化
	private void showWindow(String content, String strCommint, String strCancel) {
		// Clearing the field first means the popup is rebuilt with fresh listeners on each call.
		popupWindow = null;
		if (popupWindow == null) {
			View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.toast_request, null);
			popupWindow = new PopupWindow(view,
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT);
			Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
			Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
			TextView txt_content = (TextView) view
					.findViewById(R.id.txt_content);
			txt_title.setText("检测到新版本");
			txt_content.setText(content);
			btn_ok.setText(strCommint);
			btn_cancel.setText(strCancel);
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The download dialog is opened before this popup is dismissed.
					showDownloadDialogToInit();
					popupWindow.dismiss();
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cancel text picks the behaviour: "later" just continues, so the prompt
					// returns on the next launch; any other text, such as the ReturnData 4 dismiss
					// label, also stores the dismissal flag.
					if (strCancel.equals("以后再说")) {//更新选择为以后再说
						InitlocationHref();//跳转方法
					}else {//不在提示升级
						SharedPreferences preferences = activity.getSharedPreferences(
								InitActivity.SHAREDPREFERENCES_NAME,
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						// With versionCode 12 this writes "upString12" under the key "upString12";
						// any non-empty value suppresses the prompt.
						editor.putString("upString"+versionCode, "upString"+versionCode);
						editor.commit();
						InitlocationHref();//跳转方法
					}
					popupWindow.dismiss();
				}
			});
		}
		popupWindow.setFocusable(true);
		popupWindow
				.setAnimationStyle(android.R.style.Animation_Toast);
		// Centered over the welcome view of the init layout.
		popupWindow.showAtLocation((View) findViewById(R.id.welcome), Gravity.CENTER,
				0, 0);
	}

	// Popupwindow显示初始化
	private void showWindow(String content, String strCommint) {
		popupWindow = null;
		if (popupWindow == null) {
			View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.toast_one_request, null);
			popupWindow = new PopupWindow(view,
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT);
			Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
			TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
			TextView txt_content = (TextView) view
					.findViewById(R.id.txt_content);
			txt_title.setText("检测到新版本");
			txt_content.setText(content);
			btn_ok.setText(strCommint);
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This button is the popup's only control, and it does not call
					// InitlocationHref.
					mUpdateManager.showDownloadDialog();
					popupWindow.dismiss();
				}
			});
		}
		popupWindow.setFocusable(true);
		popupWindow
				.setAnimationStyle(android.R.style.Animation_Toast);
		popupWindow.showAtLocation((View) findViewById(R.id.welcome), Gravity.CENTER,
				0, 0);
	}
	/**
	 * Reached from the OK button of the two-button popup.
	 */
	public void showDownloadDialogToInit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("正在下载中..");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.progress, null);
		// The progress bar and the dialog are stored on UpdateManager's fields before downloadApk
		// is called.
		mUpdateManager.mProgress = (ProgressBar) v.findViewById(R.id.progress);

		builder.setView(v);
		// 取消更新
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling continues to guide or home as usual, and also sets interceptFlag on
				// the manager.
				InitlocationHref();//跳转方法
				dialog.dismiss();
				// 设置取消状态
				mUpdateManager.interceptFlag = true;
			}
		});
		mUpdateManager.downloadDialog = builder.create();
		mUpdateManager.downloadDialog.show();
		// 下载文件
		mUpdateManager.downloadApk();
	}
	/**
	 * Created during construction on the UI thread, so its messages and posted runnables run
	 * there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {  
            case GO_HOME:  
            	// The static map on InterviewsDetailListActivity is emptied, if it exists, before
            	// the home screen opens.
            	Map<String, String> map = InterviewsDetailListActivity.map;
        		if (map!= null) {
					map.clear();
				}
            	locationHref();
                break;  
            case GO_GUIDE:  
                // 跳转到引导页面
                Intent intent = new Intent(InitActivity.this, GuideActivity.class);  
                // The guide path opens at once, without the extra 2000 ms of the home path.
                startActivity(intent);  
                finish();  
                break;  
        }  
		super.handleMessage(msg);
		}
	};
}
