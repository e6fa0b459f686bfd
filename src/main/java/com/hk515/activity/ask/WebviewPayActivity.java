/*
 * Asks the server for a payment page address for an order, then runs that page in a
 * JavaScript-enabled WebView and reacts to special addresses it navigates to. init reads OrderNO,
 * PaymentType, DocUserID and docName from the intent, installs the WebView clients, and calls
 * loaddate, whose Dogetdate posts an encrypted Volley request. On success, pd is created and
 * ReturnData is loaded through loadurl, which shows pd via handler; reaching full progress hides
 * it. The success marker opens a dossier or question page, and the failure marker closes the
 * screen. The back button and back key follow one rule based on the last url recorded in
 * shouldOverrideUrlLoading.
 */
package com.hk515.activity.ask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 支付页面
 * 
 * 
 */

public class WebviewPayActivity extends BaseActivity {
	private WebView webview;
	private Button title_back;
	private Handler myhandler;
	/**
	 * Created only in the success path of Dogetdate, before the first loadurl call; handler
	 * dereferences it when shown or hidden.
	 */
	ProgressDialog pd;
	private String message = "";// 接口返回的信息
	/**
	 * Replaced by ReturnData from the payment request.
	 */
	private String url = "http://www.clinic.example";// 接口返回的网页地址
	private boolean success = true;// 接口返回的结果
	/**
	 * Message 0 shows pd and 1 hides it; loadurl posts 0 and onProgressChanged posts 1.
	 */
	Handler handler;// 切换加载或者关闭加载的选择器
	private String OrderNO = "";// 上个页面传过来的OrderNo
	private int PaymentType = 0;// 上个页面传过来的PaymentType
	private String DocUserID;
	private String docName;
	/**
	 * A navigation equal to this exact string counts as a paid order; since equals is used, any
	 * other text is loaded as an ordinary page.
	 */
	private String successsurl = "JS2OC://button:back";// 支付成功跳转的html

	/**
	 * A navigation equal to this string closes the activity.
	 */
	private String failurl = "JS2OCERROR://button:back";// 支付失败跳转的html
	private String failhtml = "http://notify.clinic.example/fail.html";// 支付失败跳转的html

	/**
	 * When the last url is one of these two callback pages, back opens MyQuestionIndexActivity,
	 * the same as after success.
	 */
	private String ChinapaySyncCallbackhtml = "http://notify.clinic.example/ChinapaySyncCallback.aspx";// 跳转到此处按监听手机返回处理
	private String AlipaySyncCallbackhtml = "http://notify.clinic.example/AlipaySyncCallback.aspx";
																								// 跳转到此处按监听手机返回处理

	private String myUrl = "";// 获取webview地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_apprecommend);
		init();
	}

	private void init() {

		title_back = (Button) findViewById(R.id.btn_back);
		webview = (WebView) findViewById(R.id.set_webView);
		WebSettings webSetting = webview.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条覆盖在内容内侧

		Intent intent = getIntent();
		OrderNO = intent.getStringExtra("OrderNO");
		PaymentType = intent.getIntExtra("PaymentType", 0);
		DocUserID = intent.getStringExtra("DocUserID");
		docName = intent.getStringExtra("docName");

		handler = new Handler() {// handler代码
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pd.show();// 显示进度对话框
						break;
					case 1:
						pd.hide();// 隐藏进度对话框
						break;
					}
				}
				super.handleMessage(msg);
			}

		};
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every requested url is stored in myUrl before branching, including the two
				// markers, so the back logic sees the latest one.
				myUrl = url;// 获取当前的url
				// If IsMedicalRecords is exactly true, or the hk_question_doc preference
				// firstDossier is true, MyQuestionDetailActivity opens; otherwise
				// PerfectDossierActivity opens with isQuestion true. Both receive the doctor id
				// and name, and this activity stays open underneath.
				if (url.equals(successsurl)) {
					boolean jumpPerfectDossier = false;

					String IsMedicalRecords = info.getIsMedicalRecords();
					if (IsMedicalRecords != null && !"".equals(IsMedicalRecords)
							&& IsMedicalRecords.equals("true")) {
						jumpPerfectDossier = false;
					} else {
						// 用是否点过完善按钮控制
						SharedPreferences sharedPreferences = getSharedPreferences(
								"hk_question_doc", Activity.MODE_PRIVATE); // 私有数据
						boolean firstDossier = sharedPreferences.getBoolean(
								"firstDossier", false);
						if (firstDossier) {
							jumpPerfectDossier = false;
						} else {
							jumpPerfectDossier = true;
						}
					}

					if (jumpPerfectDossier) {
						Intent intent = new Intent(WebviewPayActivity.this,
								PerfectDossierActivity.class);

						intent.putExtra("DoctorUserID", DocUserID);
						intent.putExtra("DoctorUserName", docName);
						intent.putExtra("isQuestion", true);
						startActivity(intent);

					} else {
						Intent intent = new Intent(WebviewPayActivity.this,
								MyQuestionDetailActivity.class);
						intent.putExtra("DoctorUserID", DocUserID);
						intent.putExtra("DoctorUserName", docName);
						startActivity(intent);
					}
				} else if (failurl.equals(url)) {
					finish();
				} else {
					// Other urls are reloaded through loadurl so the progress dialog appears;
					// returning true tells the WebView the host has handled the url.
					loadurl(view, url);
				}
				return true;
			}
		});
		webview.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are handed to whichever app handles ACTION_VIEW for that url.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Hiding goes through handler message 1 rather than touching pd directly.
				if (newProgress == 100) {// 网页加载完毕，关闭ProgressDialog
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				if (message.equals("back")) {

				}
				return super.onJsAlert(view, url, message, result);
			}
		});
		setText(R.id.topMenuTitle, "支付");
		setGone(R.id.btnTopMore);

		// Runs after the clients are installed, so the payment page's navigations pass through
		// them.
		loaddate();

		title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With WebView history, it handles the success marker or either callback page by
				// opening MyQuestionIndexActivity and finishing, a failure marker or failhtml by
				// finishing, and anything else by stepping back one page. Without history, it
				// finishes.
				if (webview.canGoBack()) {
					if (myUrl.equals(successsurl)
							|| myUrl.equals(ChinapaySyncCallbackhtml)
							|| myUrl.equals(AlipaySyncCallbackhtml)) {
						Intent intent = new Intent(WebviewPayActivity.this,
								MyQuestionIndexActivity.class);
						startActivity(intent);
						finish();
					} else if (myUrl.equals(failurl) || myUrl.equals(failhtml)) {
						finish();
					} else {
						webview.goBack();
					}
				} else {
					finish();
				}
			}
		});
	}

	private void loaddate() {// 加载数据
		myhandler = new Handler();
		showLoading("提示", "正在加载中");
		Dogetdate(OrderNO, PaymentType);
	}

	/**
	 * The payload holds PlatformType 2, OrderNO, PaymentType, the login name and the decrypted
	 * password, wrapped as ParaHashCBC and ParaHashMd5 the same way as in ReadAgreementActivity. A
	 * JSONException while building it skips sending entirely.
	 */
	private void Dogetdate(String OrderNO, int PaymentType) {

		try {
			JSONStringer JSJSONStringerA = new JSONStringer().object();
			JSJSONStringerA.key("PlatformType").value(2);
			JSJSONStringerA.key("OrderNO").value(OrderNO);
			JSJSONStringerA.key("PaymentType").value(PaymentType);
			JSJSONStringerA.key("LoginName").value(info.getLoginName());
			JSJSONStringerA.key("PassWord").value(info.getPasswordDecrypt());
			JSONStringer v1 = JSJSONStringerA.endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(v1
					.toString());
			String MD5String = Encryption.getMD5(v1.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer vehicle = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();
			JSONObject Object = new JSONObject(vehicle.toString());
			String URL = "http://patientapi.clinic.example/PrivateDoctorService/BuildPaymentURL";
			MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
					Request.Method.POST, URL, Object,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								pdDialog.dismiss();
								String mes = "您的网络不太给力，请稍候再试！";
								if (response.equals("") || response == null) {
								} else {
									// IsSuccess, ReturnMessage and ReturnData must all be present;
									// any exception in this block is logged and shown as the
									// network message.
									success = response.getBoolean("IsSuccess");
									message = response
											.getString("ReturnMessage");
									url = response.getString("ReturnData");
									if (message == null
											|| "".equals(message)) {
										message = mes;
									}
									if (success) {
										// A successful reply with an empty ReturnData loads
										// nothing and shows no message.
										if (url == null || "".equals(url)) {
										} else {
											// pd has to exist before loadurl, because loadurl
											// posts message 0 and handler then calls pd.show.
											pd = new ProgressDialog(
													WebviewPayActivity.this);
											pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
											pd.setMessage("数据载入中，请稍候！");// 循环方式
											loadurl(webview, url);

										}
									} else {
										MessShow(message);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								MessShow("您的网络不太给力，请稍候再试！");
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							// Network or server errors close the loading dialog and show the text
							// from VolleyErrorHelper.
							pdDialog.dismiss();
							MessShow(VolleyErrorHelper.getMessage(arg0,
									WebviewPayActivity.this));
						}
					});
			jsonObjectRequest.setTag(WebviewPayActivity.class.getSimpleName());
			VolleyTool.getInstance(WebviewPayActivity.this).getmRequestQueue()
					.add(jsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When back is pressed and the WebView has history, it applies the same rule as the back
	 * button and consumes the key. Otherwise back finishes the activity and still passes to super,
	 * while other keys go only to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			if (myUrl.equals(successsurl) || myUrl.equals(ChinapaySyncCallbackhtml)
					|| myUrl.equals(AlipaySyncCallbackhtml)) {
				Intent intent = new Intent(WebviewPayActivity.this,
						MyQuestionIndexActivity.class);
				startActivity(intent);
				finish();
			} else if (myUrl.equals(failurl)||myUrl.equals(failhtml)) {
				finish();//结束
			} else {
				webview.goBack();
			}

			flag = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();// 结束
			}
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	protected void onDestroy() {
		// pd stays null when no payment page was loaded, hence the check.
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Shows pd through handler message 0, then loads the url; callers rely on pd already having
	 * been created.
	 */
	public void loadurl(WebView view, String url) {
		handler.sendEmptyMessage(0);// 显示进度对话框
		view.loadUrl(url);// 载入网页
	}
}
