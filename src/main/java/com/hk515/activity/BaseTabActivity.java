/*
 * Base for the app's tab-style activities: it loads the saved login and city through
 * PropertiesManage on create and on restart, and wires the shared bottom bar buttons to their
 * target screens. The bottom bar click handlers share a time-based throttle with
 * BaseFragmentActivity, and every launch goes through the overridden startActivity.
 * refreshBubblingState posts the user's credentials and app version to the server, then shows or
 * hides the red dots on the question and settings buttons from the reply.
 */
package com.hk515.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.hk515.activity.askdoctor.AskDocIndexActivity;
import com.hk515.activity.myquestion.MyQuestionIndexActivity;
import com.hk515.activity.myquestion.QuestionNoLoginActivity;
import com.hk515.activity.registration.HospitalListActivity;
import com.hk515.activity.registration.IndexNewActivity;
import com.hk515.activity.search.Find_main;
import com.hk515.activity.set.SetMainActivity;
import com.hk515.common.MyApplication;
import com.hk515.entity.Cityinfo;
import com.hk515.entity.UserLogin;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class BaseTabActivity extends TabActivity {

	protected UserLogin info;
	protected boolean isLogin;
	protected PropertiesManage manage;
	protected Cityinfo infocity;
	/**
	 * Defaults stand for a logged-out user; refreshBubblingState sends userName and passWord and
	 * uses MuserID as the preference key, so they must be filled before it runs.
	 */
	private String MuserID ="0";
	private String userName ="";
	private String passWord ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_NoTitleBar);
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		manage = new PropertiesManage(this);
		info = manage.GetUser();
		isLogin = manage.IsLogin();
		infocity = manage.Getcity();
		// No else branch is needed here because the field initialisers already hold the logged-out
		// defaults.
		if (isLogin) {
			MuserID = info.getUserID();
			userName = info.getLoginName();
			passWord =info.getPasswordDecrypt();
		}

	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if (manage == null) {
			manage = new PropertiesManage(this);
		}
		// Login can change while this activity is stopped, so the user state is read again and the
		// cached fields are reset when no one is logged in.
		info = manage.GetUser();
		isLogin = manage.IsLogin();
		infocity = manage.Getcity();
		if (isLogin) {
			MuserID = info.getUserID();
			userName = info.getLoginName();
			passWord=info.getPasswordDecrypt();
		}else {
			MuserID ="0";
			userName="";
			passWord="";
		}
	}
	@Override
	public void startActivity(Intent intent) {
		// Every launch from this class, including the bottom bar handlers, clears activities above
		// an existing instance of the target.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		super.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	/**
	 * 底部按钮
	 */
	public void initBottomClickListener() {
		// The home button goes to the hospital list when a default city is saved, otherwise to the
		// index screen.
		if (GetCityID()) {
			setClickGoTo(R.id.btnGoHome_wb, HospitalListActivity.class);
		}else {
			setClickGoTo(R.id.btnGoHome_wb, IndexNewActivity.class);
		}
		
		setClickGoToQuestion(R.id.btnGoSeach_wb);
		setClickGoTo(R.id.btnGoMember_wb, Find_main.class);
		
		setClickGoTo(R.id.btnGoRecord_wb, AskDocIndexActivity.class);
		setClickGoToSet(R.id.btnGoMore_wb, SetMainActivity.class);
	}

	public void setClickGoTo(int buttonId, final Class<?> cls) {
		View button = findViewById(buttonId);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long currentMillions = System.currentTimeMillis();
				// oldMillions and stayMillions are static fields on BaseFragmentActivity, so one
				// throttle window covers clicks in both activity families; Math.abs also lets a
				// click through if the clock moved backwards.
				if (Math.abs(currentMillions - BaseFragmentActivity.oldMillions) > BaseFragmentActivity.stayMillions) {
					BaseFragmentActivity.oldMillions = currentMillions;
					Intent intent = new Intent(BaseTabActivity.this, cls);
					// Together with CLEAR_TOP added in startActivity, this reuses an existing
					// instance of the target at the top of the task instead of creating a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}

			}
		});
	}
	
	public void setClickGoToQuestion(int buttonId) {
		View button = findViewById(buttonId);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				long currentMillions = System.currentTimeMillis();
				if (Math.abs(currentMillions - BaseFragmentActivity.oldMillions) > BaseFragmentActivity.stayMillions) {
					BaseFragmentActivity.oldMillions = currentMillions;
					// isLogin is read at click time, so it reflects the last onCreate or onRestart
					// refresh.
					if (isLogin) {
						Intent intent = new Intent(BaseTabActivity.this,
								MyQuestionIndexActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(BaseTabActivity.this,
								QuestionNoLoginActivity.class);
						startActivity(intent);
					}
				}
			}
		});
	}
	
	public void setClickGoToSet(int buttonId, final Class<?> cls) {
		View button = findViewById(buttonId);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				long currentMillions = System.currentTimeMillis();
				if (Math.abs(currentMillions - BaseFragmentActivity.oldMillions) > BaseFragmentActivity.stayMillions) {
					BaseFragmentActivity.oldMillions = currentMillions;
					Intent intent = new Intent(BaseTabActivity.this,
							cls);
			        startActivity(intent);
				}

			}
		});
	}

	public void setBackgroundDrawable(int id, int drawableId) {
		// The cast requires the view with this id to be a Button, or a ClassCastException is
		// thrown.
		Button btn = (Button) findViewById(id);
		btn.setTextColor(Color.parseColor("white"));
		btn.setFocusable(true);
		findViewById(id).setBackgroundDrawable(
				getResources().getDrawable(drawableId));
	}

	/**
	 * 判断是否设置了默认城市
	 * 
	 * @return true 设置了城市, false 未设置城市
	 */
	public boolean GetCityID() {
		// manage is set in onCreate, so this must not be called earlier; both null and empty count
		// as no city.
		String cityid = manage.getCityID();
		if (cityid == null || cityid.equals("")) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 获取version
	 */
	public String myVersion() {

		// Stays "0" if the package lookup fails.
		String version = "0";
		try {
			PackageManager manager;
			PackageInfo info = null;
			manager = this.getPackageManager();
			info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	public void  refreshBubblingState(){
		final ImageView img_question = (ImageView) findViewById(R.id.bubbling_question);
		final ImageView img_set = (ImageView) findViewById(R.id.bubbling_set);
		// Screens without both bubble views skip the request entirely.
		if(img_question == null||img_set==null) {
			return;
		}
		String url = new StringBuilder(getString(R.string.request_url))
		.append("UserServices/GetBubblingManager").toString();
		JSONStringer ps = new JSONStringer();
		JSONObject jsObj = new JSONObject();
		// 加密
		try {
			// The plain JSON is never sent; only its MD5 hash and the CBCString entry of the
			// encryption result go in the body. If building it throws, jsObj may be empty or
			// partial and is still posted.
			ps.object().key("LoginName").value(userName)
			.key("PassWord").value(passWord).key("VersionNumber")
			.value(myVersion()).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(ps.toString());
			String MD5String = Encryption.getMD5(ps.toString());
			String CBCString = mCBCString.get("CBCString");
			jsObj.put("ParaHashMd5", MD5String);
			jsObj.put("ParaHashCBC", CBCString);
		} catch (JSONException e1) {
		}
		MyJsonObjectRequest jsonObjectRequest=new MyJsonObjectRequest(Request.Method.POST, url, jsObj, new Response.Listener<JSONObject>() {			

			boolean isSuccess = false;			
			@Override
			public void onResponse(JSONObject response) {
				try {
					// A reply without IsSuccess leaves isSuccess false, so neither bubble changes.
					if (response.has("IsSuccess")) {
						isSuccess = response.getBoolean("IsSuccess");
					}
					if (isSuccess) {
						JSONObject jsonObj=response.getJSONObject("ReturnData");
						// The saved version is keyed by user id, with "0" for logged-out users,
						// and defaults to "0"; nothing in this class writes it.
						String version_saved=getSharedPreferences("BUBBLING_STATE", Context.MODE_PRIVATE).getString(MuserID, "0");
						String newVersion =jsonObj.getString("NewAppVersion");
						boolean bubbling_question=jsonObj.getBoolean("IsNewQuestion");//发现新消息,显示红点
						boolean bubbling_dossior=jsonObj.getBoolean("IsMedicalRecords");
						boolean bubbling_notice=jsonObj.getBoolean("IsNotice");
						boolean bubbling_version=jsonObj.getBoolean("IsNewVersion");
						if (bubbling_question) {
							img_question.setVisibility(View.VISIBLE);
						}else {
							img_question.setVisibility(View.GONE);
						}
						// Settings is hidden only when there is no notice, no medical record and
						// no version alert; a version alert counts only if it differs from the
						// saved one or no user is logged in. Example: IsNewVersion true, saved and
						// new both "2.0", user "123", others false gives hidden.
						if (!(bubbling_version&&(!version_saved.equals(newVersion)||MuserID.equals("0")))&&!bubbling_notice&&!bubbling_dossior) {
							img_set.setVisibility(View.GONE);
						}else {
							img_set.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
				}							
			}
		}, null);


		// No error listener is given, so a failed request leaves both bubbles as they were.
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
	}
}
