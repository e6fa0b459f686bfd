/*
 * Shows the settings screen, whose rows open account pages, the dossier page, the about page, the
 * app-recommend page, a version check and login or logout. onCreate builds the views from the
 * inherited login state (isLogin, info) and then wires the click listeners. Most account rows
 * first require login, then an IsExperienceState of "2"; any other value shows the real-name
 * verification dialog. The version check packs the local version into JSON, encrypts and hashes
 * it, and posts it with Volley under the class-name tag, which onStop cancels. onRestart refreshes
 * the login and recreates the activity so the views match the new state.
 */
package com.hk515.activity.set;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.askdoctor.AskDocIndexActivity;
import com.hk515.activity.askdoctor.PerfectDossierActivity;
import com.hk515.activity.user.UserLoginActivity;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.upgrade.UpdateManager;
import com.hk515.common.HKAppConstant;

import java.util.Map;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 设置主界面
 * 
 */
public class SetmainAct extends BaseActivity {

	private View view_center; // 修改资料

	private View view_tg; // 我的咨询

	private View view_yuyue; // 我的预约

	private View view_modifyPassword;// 修改密码

	private View view_ts;// 我的投诉

	private View view_new;// 版本更新

	private View view_about;// 关于我们

	private View view_dossier;// 建立档案

	private View app_recommend;// 向朋友推荐

	private View btn_cancel;// 注销登录

	private View btn_login;// 登录

	private ImageView img_user;

	private TextView txt_userName;

	/**
	 * Experience state read from the user info on each click of the data row; "2" is the only
	 * value that lets that row proceed.
	 */
	private String IsExperienceState;

	private String sex;

	/**
	 * Last NewAppVersion string received from the server, kept after the version check finishes.
	 */
	private String serverCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setmain);

		initView();// 初始化控件

		initClik();// 初始化监听事件
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		loginRegister();

		// 重新打开本页面以刷新登录状态
		Intent intent = new Intent(SetmainAct.this, SetmainAct.class);
		startActivity(intent);
		SetmainAct.this.finish();

		if (isLogin) {
			txt_userName.setText(info.getFamilyName());
		}
	}

	/**
	 * 初始化控件
	 * */
	private void initView() {
		setText(R.id.topMenuTitle, "设置");
		setGone(R.id.btnTopBack);
		initBottomClickListener();
		initBottomPao();

		// 设置背景色
		setBackgroundDrawable(R.id.btnGoMore_wb, R.drawable.menu05b);
		
		view_center = findViewById(R.id.rela_lineziliao);

		view_tg = findViewById(R.id.rela_linetonggao);

		view_yuyue = findViewById(R.id.rela_lineyuyue);

		view_modifyPassword = findViewById(R.id.rela_modifyPassword);

		view_ts = findViewById(R.id.rela_linetoushu);

		view_new = findViewById(R.id.rela_linebanben);

		view_about = findViewById(R.id.rela_lineabout);

		view_dossier = findViewById(R.id.rela_dossier);

		app_recommend = findViewById(R.id.set_application);

		img_user = (ImageView) findViewById(R.id.img_user);

		btn_cancel = (RelativeLayout) findViewById(R.id.setbtn_cancel);

		txt_userName = (TextView) findViewById(R.id.txt_userName);
		btn_login = (RelativeLayout) findViewById(R.id.setbtn_login);

		// When logged in, the screen shows the name and only the logout row; when logged out, it
		// shows only the login row plus the user image.
		if (isLogin) {
			sex = info.getSex();

			txt_userName.setText(info.getFamilyName());
			btn_login.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.VISIBLE);
		} else {
			btn_login.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.GONE);
			img_user.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化监听事件
	 * */
	private void initClik() {
		this.view_center.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin) {
					IsExperienceState = info.getIsExperienceState();
					// A null or empty state does nothing at all: no page opens and no dialog
					// appears.
					if (IsExperienceState != null
							&& !"".equals(IsExperienceState)) {
						if ("2".equals(IsExperienceState)) {
							Intent intent = new Intent(SetmainAct.this,
									SetIndividualDataActivity.class);
							startActivity(intent);
						} else {
							showDialogtosmrz("实名认证提示", "需要实名认证才能操作！");
						}
					}
				} else {
					// When not logged in, each guarded row sends the user to the login screen
					// instead.
					Intent intent = new Intent(SetmainAct.this,
							UserLoginActivity.class);
					startActivity(intent);
				}
			}
		});

		this.view_tg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin) {
					String state = info.getIsExperienceState();
					// Same gate as the data row: only "2" opens the page, and any other value
					// shows the verification prompt.
					if (state.equals("2")) {
						Intent intent = new Intent(SetmainAct.this,
								SettonggaoAct.class);
						startActivity(intent);
					} else {
						showDialogtosmrz("实名认证提示", "需要实名认证才能操作！");
					}
				} else {
					Intent intent = new Intent(SetmainAct.this,
							UserLoginActivity.class);
					startActivity(intent);
				}
			}
		});

		this.view_yuyue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin) {
					String state = info.getIsExperienceState();
					if (state.equals("2")) {
						Intent intent = new Intent(SetmainAct.this,
								SetBespeakManagerActivity.class);
						startActivity(intent);
					} else {
						showDialogtosmrz("实名认证提示", "需要实名认证才能操作！");
					}

				} else {
					Intent intent = new Intent(SetmainAct.this,
							UserLoginActivity.class);
					startActivity(intent);
				}
			}
		});

		this.view_modifyPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin) {
					String state = info.getIsExperienceState();
					if (state.equals("2")) {
						Intent intent = new Intent(SetmainAct.this,
								ModifyPasswordAct.class);
						startActivity(intent);
					} else {
						showDialogtosmrz("实名认证提示", "需要实名认证才能操作！");
					}
				} else {
					Intent intent = new Intent(SetmainAct.this,
							UserLoginActivity.class);
					startActivity(intent);
				}
			}
		});

		this.view_ts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin) {
					String state = info.getIsExperienceState();
					if (state.equals("2")) {
						Intent intent = new Intent(SetmainAct.this,
								SetComplainAct.class);
						startActivity(intent);
					} else {
						showDialogtosmrz("实名认证提示", "需要实名认证才能操作！");
					}

				} else {
					Intent intent = new Intent(SetmainAct.this,
							UserLoginActivity.class);
					startActivity(intent);
				}
			}
		});

		this.view_new.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check needs a network, so when offline it only shows a message and leaves
				// the preferences untouched.
				if (IsNoConnection()) {
					MessShow("无法连接网络,请检查您的手机网络设置!");
				} else {
					SharedPreferences preferences = getSharedPreferences(
							"BUBBLING_STATE", Context.MODE_PRIVATE);
					// Stores the inherited newVersion under the inherited MuserID key in the
					// BUBBLING_STATE file before the request starts; commit writes synchronously.
					preferences.edit().putString(MuserID, newVersion).commit();
					version();
				}
			}
		});

		this.view_about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetmainAct.this, SetaboutAct.class);
				startActivity(intent);
			}
		});

		this.view_dossier.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin) {
					String state = info.getIsExperienceState();
					if (state.equals("2")) {
						// openPerfectDossier becomes true only when medical records are not marked
						// "true" and the firstDossier flag in hk_question_doc is unset or false.
						// For example, IsMedicalRecords null with no saved flag opens
						// PerfectDossierActivity, while IsMedicalRecords "true" always opens
						// SetDossier.
						boolean openPerfectDossier = false;
						String IsMedicalRecords = info.getIsMedicalRecords();
						if (IsMedicalRecords != null
								&& !"".equals(IsMedicalRecords)
								&& IsMedicalRecords.equals("true")) {
							openPerfectDossier = false;
						} else {
							SharedPreferences preferences = null;
							preferences = getSharedPreferences("hk_question_doc",
									Context.MODE_PRIVATE);
							boolean firstDossier = preferences.getBoolean(
									"firstDossier", false);
							if (firstDossier) {
								openPerfectDossier = false;
							} else {
								openPerfectDossier = true;
							}
						}

						if (openPerfectDossier) {
							Intent intent = new Intent(SetmainAct.this,
									PerfectDossierActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(SetmainAct.this,
									SetDossier.class);
							startActivity(intent);
						}
					} else {
						showDialogtosmrz("实名认证提示", "需要实名认证才能操作！");
					}

				} else {
					Intent intent = new Intent(SetmainAct.this,
							UserLoginActivity.class);
					startActivity(intent);
				}
			}
		});

		app_recommend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetmainAct.this,
						SetAppRecommend.class);
				startActivity(intent);
			}
		});

		this.btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetmainAct.this,
						UserLoginActivity.class);
				startActivity(intent);
			}
		});

		this.btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (isLogin) {
					new AlertDialog.Builder(
							SetmainAct.this)
							.setTitle("提示")
							.setMessage("是否退出登录？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											// The local logoff result decides the outcome: on
											// false, the dialog closes and the user stays logged
											// in on this screen.
											boolean res = manage.logoff();

											if (res) {
												// Clears the push alias and tags and drops the
												// stored config, then moves to the ask-doctor index
												// and finishes this screen so it leaves the back
												// stack.
												JPushInterface.setAliasAndTags(getApplicationContext(), "", null);
												manage.RemoveConfig(false);
												Intent intent = new Intent(
														SetmainAct.this,
														AskDocIndexActivity.class);
												startActivity(intent);
												SetmainAct.this.finish();
												MessShow("注销成功!");
											}
											// Runs on both outcomes, so a failed logoff closes the
											// dialog without a message.
											dialog.dismiss();
										}
									}).setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				} else {
					MessShow("没有已登录的帐号！");
				}
			}
		});

	}

	/**
	 * Builds the request body in two layers: the plain JSON with VersionNumber and PlatformType is
	 * encrypted to CBCString and hashed to MD5, and only those two values are posted, as
	 * ParaHashCBC and ParaHashMd5. Each listener closes the loading dialog opened here.
	 */
	private void version() {

		showLoading("提示", "正在检查新版本中..");

		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo pinfo;
			// The versionName of the installed package is the value compared with the server's
			// answer.
			pinfo = packageManager.getPackageInfo(getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			final String versionName = pinfo.versionName;

			JSONStringer v = new JSONStringer().object()
					.key("VersionNumber").value(versionName)
					.key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE)
					.endObject();

			Map<String, String> mCBCString = Encryption.getEncryption(v
					.toString());

			String MD5String = Encryption.getMD5(v.toString());

			String CBCString = mCBCString.get("CBCString");

			JSONStringer vehicle = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();

			JSONObject object = new JSONObject(vehicle.toString());

			String URL = getString(R.string.request_url) + "UserServices/GetBubblingManager";

			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Method.POST, URL, object,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject res) {
							// Dismissing first closes the dialog even if parsing below throws.
							pdDialog.dismiss();
							String returnMessage = "";
							try {
								if (!res.equals("") && res != null) {
									boolean isSuccess = res
											.getBoolean("IsSuccess");
									String rm = res
											.getString("ReturnMessage");

									// ReturnMessage replaces the empty default only when it is
									// non-empty and not the text "null".
									if (!rm.equals("") && rm != null
											&& !rm.equals("null")) {
										returnMessage = rm;
									}
									if (isSuccess) {
										JSONObject js = res
												.getJSONObject("ReturnData");
										serverCode = js
												.getString("NewAppVersion");
										// This is a plain string comparison, not a version order.
										// A local "2.1" against a server "2.1.0" counts as
										// different and starts the UpdateManager check, and so
										// would a server version lower than the local one.
										if (!versionName.equals(serverCode)) {
											UpdateManager mUpdateManager = new UpdateManager(
													SetmainAct.this);
											mUpdateManager.checkUpdateInfo();
										} else {
											MessShow("当前已经是最新版本无需更新!");
										}
									} else {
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
							pdDialog.dismiss();
							MessShow(VolleyErrorHelper.getMessage(error, SetmainAct.this));
						}
					});
			// The tag matches the one onStop cancels by, so a check still in flight when the
			// screen stops delivers no callback.
			request.setTag(SetmainAct.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels by tag only, so requests other screens queued under their own tags keep running.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(SetmainAct.class.getSimpleName());
		}
	}
}
