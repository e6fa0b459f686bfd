/*
 * Base activity that registers itself with MyApplication on create and removes itself on destroy.
 * On create it also loads login state and city through PropertiesManage and turns on StrictMode. A
 * VM violation for leaked SQLite objects kills the process, while thread violations are only
 * logged. onStart shows a toast when no network is available, and startActivity forces
 * FLAG_ACTIVITY_CLEAR_TOP on every intent it launches. The static oldMillions and stayMillions
 * fields are the click throttle that BaseFragment also reads and writes.
 */
package com.hk515.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.hk515.common.MyApplication;
import com.hk515.entity.Cityinfo;
import com.hk515.entity.UserLogin;
import com.hk515.util.PropertiesManage;
import com.hk515.view.LoadingPopWindow;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseFragmentActivity extends FragmentActivity {
	private static Activity currentActivity;

	public BaseFragmentActivity() {
		// Set in the constructor and never cleared, so it holds the most recently created
		// instance, which may already be destroyed.
		currentActivity = this;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public void MessShow(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	protected UserLogin userInfo;
	protected boolean userIsLogin;
	
	protected Dialog dialog;
	protected Dialog dialog2;
	protected LoadingPopWindow loadingPopWindow;
	public ProgressDialog pdDialog;
	protected PropertiesManage manage;;
	/**
	 * Time of the last accepted navigation click and the minimum gap in ms, shared by every screen
	 * through these statics.
	 */
	public static long oldMillions = 0;
	public static long stayMillions=1000;
	private String MuserID="0";
	protected Cityinfo infocity;
	
	
	public void showLoading(String title, String Content) {
		pdDialog = new ProgressDialog(this);
		pdDialog.setMessage(Content);
		pdDialog.setIndeterminate(true);
		pdDialog.setCancelable(true);
		pdDialog.setCanceledOnTouchOutside(false);
		pdDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme must run before super.onCreate so that the theme applies to the views created
		// afterwards.
		setTheme(android.R.style.Theme_NoTitleBar); // 无标题
		super.onCreate(savedInstanceState);

		// 将策略设到应用里
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectAll()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().detectLeakedSqlLiteObjects()
				.penaltyLog().penaltyDeath().build());
		MyApplication.getInstance().addActivity(this);// 添加进全局管理器中
		loadingPopWindow = new LoadingPopWindow(this);
		manage = new PropertiesManage();
		userIsLogin=manage.IsLogin();
		infocity=manage.Getcity();
		if(userIsLogin){
			userInfo=manage.GetUser();
			MuserID=userInfo.getUserID();
		}
		
	}

	public int getAlarmID(long malarmID) {
		// Returns the index of the reminder whose AppointmentId equals malarmID, and 0 when logged
		// out, empty, unmatched or unparsable, the same as a match at index 0. For example, with
		// [{AppointmentId:7},{AppointmentId:9}] and malarmID 9, it returns 1. It also resets the
		// manage and userIsLogin fields.
		int alarmID = 0;
		manage = new PropertiesManage();
		userIsLogin = manage.IsLogin();
		JSONArray jsonArray;
		if (userIsLogin) {
			UserLogin info = manage.GetUser();
			String getAppointmentReminderInfo = info
					.getAppointmentReminderInfo();
			try {
				if (getAppointmentReminderInfo == null
						|| getAppointmentReminderInfo.equals("")) {
				} else {
					jsonArray = new JSONArray(getAppointmentReminderInfo);
					int AarryLength = jsonArray.length();
					if (AarryLength > 0) {
						for (int j = 0; j < jsonArray.length(); j++) {
							long appointmentId = jsonArray.getJSONObject(j)
									.getLong("AppointmentId");
							if (appointmentId == malarmID) {
								alarmID = j;
								break;
							}
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return alarmID;
	}

	@Override
	protected void onStart() {
		judgmentConn();
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void startActivity(Intent intent) {
		// setFlags replaces any flags the caller set with FLAG_ACTIVITY_CLEAR_TOP alone.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		super.startActivity(intent);
	}

	public void showLoading() {
		loadingPopWindow.show();
	}

	public void showLoading(String message) {
		loadingPopWindow.show(message);
	}

	public void dismissLoading() {
		loadingPopWindow.dismissLoading();
	}

	public void judgmentConn() {
		boolean result = IsNoConnection();
		if (result) {
			String message = "无法连接网络,请检查您的手机网络设置!";
			MessShow(message);
		}

	}

	// 没有可用网络时返回true
	public boolean IsNoConnection() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network.
		if (info == null || !info.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}
	
	
}
