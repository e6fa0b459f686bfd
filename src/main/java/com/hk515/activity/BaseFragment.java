/*
 * Base fragment that subclasses build on by calling setContentView first, because every other
 * helper reads contentView and propertiesManage. That call also snapshots login state, city and
 * credentials from PropertiesManage. initBottomClickListener wires the bottom navigation buttons
 * to activities and then calls refreshBubblingState. That method posts the encrypted credentials
 * and app version to the server and shows or hides red-dot images on the question and settings
 * tabs. Every navigation click passes through the static oldMillions/stayMillions throttle in
 * BaseFragmentActivity, so it is shared with other screens.
 */
package com.hk515.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.hk515.activity.askdoctor.AskDocIndexActivity;
import com.hk515.activity.myquestion.MyQuestionIndexActivity;
import com.hk515.activity.myquestion.QuestionNoLoginActivity;
import com.hk515.activity.registration.HospitalListActivity;
import com.hk515.activity.registration.IndexNewActivity;
import com.hk515.activity.search.Find_main;
import com.hk515.activity.set.SetMainActivity;
import com.hk515.entity.Cityinfo;
import com.hk515.entity.UserLogin;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyTool;
import com.hk515.view.LoadingPopWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 带底部导航和气泡提示的Fragment基类
 *
 */
public class BaseFragment extends Fragment {
	public static final int PAGE_SIZE = 15;
	/**
	 * Sent as PlatformType in the bubbling request.
	 */
	public static final int PLAT_FORM_TYPE=2;
	protected View contentView;
	protected PropertiesManage propertiesManage;
	protected ProgressDialog progressDialog;
	protected UserLogin info;
	protected Cityinfo infocity;
	protected boolean isLogin;
	protected LoadingPopWindow loadingPopWindow;
	/**
	 * Credentials stay empty and MuserID stays "0" when no user is logged in; refreshBubblingState
	 * treats "0" as the guest case.
	 */
	private String userName="";
	private String passWord="";
	private int verNew=0;
	private String MuserID="0";

	public void setContentView(LayoutInflater inflater, int id) {
		// Inflated with no parent, so layout params from the root of the XML are not applied
		// against a container.
		contentView = inflater.inflate(id, null);
		propertiesManage = new PropertiesManage(getActivity());

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在加载，请稍候!");
		loadingPopWindow = new LoadingPopWindow(getActivity());
		isLogin = propertiesManage.IsLogin();
		infocity = propertiesManage.Getcity();
		// info is only assigned for a logged-in user and stays null otherwise, so subclasses must
		// check isLogin before using it.
		if (isLogin) {
			info = propertiesManage.GetUser();
			
			MuserID=info.getUserID();
			userName = info.getLoginName();
			passWord=info.getPasswordDecrypt();
		}
	}

	public void setClickGoTo(int buttonId, final Class<?> cls) {
		View button = contentView.findViewById(buttonId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long currentMillions = System.currentTimeMillis();
				// Ignores a click that comes within stayMillions (1000 ms) of the last accepted
				// one, on any screen. For example, with the last click at 4500 and this one at
				// 5000, the difference of 500 is not over 1000, so nothing opens. Math.abs also
				// lets a click through if the clock moved backwards.
				if (Math.abs(currentMillions - BaseFragmentActivity.oldMillions) > BaseFragmentActivity.stayMillions) {
					BaseFragmentActivity.oldMillions = currentMillions;
					Intent intent = new Intent(getActivity(), cls);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getActivity().startActivity(intent);
				}
			}
		});

	}

	public void initBottomClickListener() {
		/**
		 * 判断主页进哪个页面 选择过城市的主页是医院列表，没有选择过城市的是选择城市的页面
		 * */
		if (GetCityID()) {
			setClickGoTo(R.id.btnGoHome_wb, HospitalListActivity.class);
		} else {
			setClickGoTo(R.id.btnGoHome_wb, IndexNewActivity.class);
		}

		setClickGoToQuestion(R.id.btnGoSeach_wb);

		setClickGoTo(R.id.btnGoMember_wb, Find_main.class);
		setClickGoTo(R.id.btnGoRecord_wb, AskDocIndexActivity.class);
		setClickGoToSet(R.id.btnGoMore_wb, SetMainActivity.class);
		refreshBubblingState();

	}

	public void refreshBubblingState() {
		// The dots are looked up in the hosting activity, not in contentView; if either image is
		// absent, no request is sent.
		final ImageView img_question = (ImageView) getActivity().findViewById(
				R.id.bubbling_question);
		final ImageView img_set = (ImageView) getActivity().findViewById(
				R.id.bubbling_set);
		if(img_question!=null&&img_set!=null){
			String url=new StringBuilder().append(getString(R.string.request_url)).append("UserServices/GetBubblingManager").toString();
			JSONStringer params=new JSONStringer();
			JSONObject jsObj=new JSONObject();
			try {
				params.object()
				.key("LoginName").value(userName)
				.key("PassWord").value(passWord)
				.key("VersionNumber").value(getVersion())
				.key("PlatformType").value(PLAT_FORM_TYPE)
				.endObject();
				
				// The plain params JSON is never sent; only its MD5 hash and CBC-encrypted form go
				// into the body.
				Map<String, String> mCBCString= Encryption.getEncryption(params.toString());
				String MD5String= Encryption.getMD5(params.toString());
				String CBCString= mCBCString.get("CBCString");
				
				jsObj.put("ParaHashMd5",MD5String);
				jsObj.put("ParaHashCBC", CBCString);
			} catch (JSONException e1) {
			}
			MyJsonObjectRequest jsonObjectRequest=new MyJsonObjectRequest(
					Request.Method.POST,
					url,
					jsObj,
					new Response.Listener<JSONObject>() {
						// Stays false when the response has no IsSuccess key, in which case
						// neither dot is touched.
						boolean isSuccess = false;
						@Override
						public void onResponse(JSONObject response) {
							try {

								if (response.has("IsSuccess")) {
									isSuccess = response.getBoolean("IsSuccess");
								}
								if (isSuccess) {
									JSONObject jsonObj = response
											.getJSONObject("ReturnData");
									// The last version seen by this user, stored per user id in
									// BUBBLING_STATE; "0" when nothing has been saved yet.
									String version_saved = getActivity().getSharedPreferences("BUBBLING_STATE", Context.MODE_PRIVATE).getString(MuserID, "0");

									String newVersion = jsonObj.getString("NewAppVersion");
									boolean bubbling_question = jsonObj.getBoolean("IsNewQuestion");
									boolean bubbling_dossior = jsonObj.getBoolean("IsMedicalRecords");
									boolean bubbling_notice=jsonObj.getBoolean("IsNotice");
									boolean bubbling_version=jsonObj.getBoolean("IsNewVersion");
									if (bubbling_question) {
										img_question.setVisibility(View.VISIBLE);
									} else {
										img_question.setVisibility(View.GONE);
									}
									// The settings dot shows for a notice, new medical records, or
									// a flagged new version that is unseen or for a guest. For
									// example, with IsNewVersion true, a saved "2.1",
									// NewAppVersion "2.1" and a logged-in user, the version part
									// is false, so only the notice and records flags decide.
									if ((bubbling_version
											&& (!version_saved.equals(newVersion) || MuserID.equals("0")))
											|| bubbling_notice || bubbling_dossior) {
										img_set.setVisibility(View.VISIBLE);
									} else {
										img_set.setVisibility(View.GONE);
									}
								}
							} catch (Exception e) {
							}
						}
					},
					null);
				 VolleyTool.getInstance(getActivity()).getmRequestQueue().add(jsonObjectRequest);  
		}
		
	}

	public String getVersion() {
		// Returned unchanged as "0" if the package lookup throws.
		String version = "0";
		try {
			 PackageManager packageManager = getActivity().getPackageManager();
			 PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(),0);
			 version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	
	public void setClickGoToQuestion(int buttonId) {

		final View button = contentView.findViewById(buttonId);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long currentMillions = System.currentTimeMillis();
				if (Math.abs(currentMillions - BaseFragmentActivity.oldMillions) > BaseFragmentActivity.stayMillions) {
					BaseFragmentActivity.oldMillions = currentMillions;
					PropertiesManage manage = new PropertiesManage(
							getActivity());
					// Login state is read again on each click, so a login after setContentView is
					// honored; this also overwrites the isLogin and infocity fields.
					isLogin = manage.IsLogin();
					infocity = manage.Getcity();

					if (isLogin) {
						Intent intent = new Intent(getActivity(),
								MyQuestionIndexActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(),
								QuestionNoLoginActivity.class);
						startActivity(intent);
					}
				}
			}

		});
	}
	
	/**
	 * Empty here; subclasses may override it.
	 */
	public void refreshData(){
		
	}

	/**
	 * 记录verNew和MuserID后打开设置页
	 * */
	public void setClickGoToSet(int buttonId, final Class<?> cls) {
		final View button = contentView.findViewById(buttonId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long currentMillions = System.currentTimeMillis();
				
				if (Math.abs(currentMillions - BaseFragmentActivity.oldMillions) > BaseFragmentActivity.stayMillions) {
					BaseFragmentActivity.oldMillions = currentMillions;
					// The preferences are written before the settings activity starts, so that
					// screen can read verNew = 1 and the current MuserID.
					verNew = 1;
					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor mEditor = settings.edit();
					mEditor.putInt("verNew", verNew);
					mEditor.putString("MuserID", MuserID);
					// commit() writes synchronously, so the values are stored before startActivity
					// runs.
					mEditor.commit();
					Intent intent = new Intent(getActivity(), cls);
					startActivity(intent);

				}
			}
		});
	}

	

	public boolean GetCityID() {
		String cityID = propertiesManage.getCityID();
		// Returns true only for a non-null, non-empty stored city id.
		if (cityID == null || cityID.equals("")) {
			return false;
		} else {
			return true;
		}
	}

	public void setBackgroundDrawable(int id, int drawableId) {
		Button btn = (Button) contentView.findViewById(id);
		// parseColor accepts the named color "white".
		btn.setTextColor(Color.parseColor("white"));
		btn.setFocusable(true);
		contentView.findViewById(id).setBackgroundDrawable(
				getResources().getDrawable(drawableId));
	}

	public void setText(int textId, int stringId) {
		TextView textView = (TextView) contentView.findViewById(textId);
		textView.setText(stringId);
	}

	public void setText(int textId, String string) {
		TextView textView = (TextView) contentView.findViewById(textId);
		textView.setText(string);
	}

	public void replace(int id, Fragment fragment) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ft.replace(id, fragment);
		// A transaction committed with commit() throws IllegalStateException if the activity has
		// already saved its state.
		ft.commit();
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

	public DisplayImageOptions getOptionsbannerloading() {
		// A new options object is built on each call: the banner image serves as the loading and
		// empty-URI placeholder, with memory and disk caching and EXIF orientation applied.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.banner_l)
				.showImageForEmptyUri(R.drawable.banner_l).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		return options;
	}
}
