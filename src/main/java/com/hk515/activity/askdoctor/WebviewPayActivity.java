/*
 * Runs a payment page for one order inside a WebView. init reads the order and doctor extras and
 * installs the handler and WebView callbacks, then loaddate posts encrypted OrderNO and
 * PaymentType to BuildPaymentURL and loads the returned URL. Every navigation passes through
 * shouldOverrideUrlLoading, which records it in myUrl. Two sentinel URLs there end the flow: the
 * success one goes to a dossier or question-detail screen, and the error one goes back to
 * ChoicePayActivity. The title back button and the hardware back key apply the same myUrl-based
 * choice. The loading tip is toggled through handler messages: 0 shows it and 1 hides it.
 */
package com.hk515.activity.askdoctor;

import android.content.Context;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.myquestion.MyQuestionDetailActivity;
import com.hk515.activity.myquestion.MyQuestionIndexActivity;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class WebviewPayActivity extends BaseActivity {
	private WebView webview;
	/**
	 * message, url and success are overwritten by the BuildPaymentURL response.
	 */
	private String message = "";
	private String url = "http://www.app.example";
	private boolean success = true;
	private String OrderNO = "";
	private int PaymentType = 0;
	private Button title_back;
	private int ServiceType;
	private String DocUserID;
	private String docName;
	/**
	 * Sentinel URLs are matched with exact equals, so any extra character makes them load as
	 * ordinary pages.
	 */
	private String successsurl = "JS2OC://button:back";
	private String failurl = "JS2OCERROR://button:back";
	private String failhtml = "http://notify.app.example/fail.html";
	private String ChinapaySyncCallbackhtml = "http://notify.app.example/ChinapaySyncCallback.aspx";
	private String AlipaySyncCallbackhtml = "http://notify.app.example/AlipaySyncCallback.aspx";
	/**
	 * Last URL seen by shouldOverrideUrlLoading. It stays "" until a navigation is intercepted,
	 * and the first URL loaded from the response is not recorded here.
	 */
	private String myUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_apprecommend);
		init();
	}

	/**
	 * Assigned in init before loaddate runs; loadurl posts to it, so it must exist before any page
	 * load.
	 */
	Handler handler;

	private void init() {
		title_back = (Button) findViewById(R.id.btn_back);
		webview = (WebView) findViewById(R.id.set_webView);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		Intent intent = getIntent();
		// Missing extras leave ServiceType and PaymentType at 0 and the string fields null.
		ServiceType = intent.getIntExtra("ServiceType", 0);
		OrderNO = intent.getStringExtra("OrderNO");
		PaymentType = intent.getIntExtra("PaymentType", 0);
		DocUserID = intent.getStringExtra("DocUserID");
		docName = intent.getStringExtra("docName");
		// 显示/隐藏加载提示
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A message is acted on only if the handling thread is not interrupted. what=0
				// shows the tip, what=1 dismisses it, and other values are ignored.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						showLoading(getResources().getString(R.string.tip_init));
						break;
					case 1:
						dismissLoading();
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};

		// 设置非跳转webview
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Recorded before the sentinel checks, so the back handlers can also see a
				// sentinel URL.
				myUrl = url;
				if (url.equals(successsurl)) {
					boolean jumpPerfectDossier;
					String medicalRecords = info.getIsMedicalRecords();
					// Unless the user's medical-records flag is exactly "true", the preference
					// firstDossier in "hk_question_doc" decides, inverted. For example, a flag of
					// "false" with firstDossier unset (false) gives true and opens
					// PerfectDossierActivity; a flag of "true" always opens
					// MyQuestionDetailActivity.
					if (medicalRecords == null || "".equals(medicalRecords) || !medicalRecords.equals("true")) {
						SharedPreferences mydatas = getSharedPreferences("hk_question_doc", Context.MODE_PRIVATE);
						jumpPerfectDossier = mydatas.getBoolean("firstDossier", false);
						jumpPerfectDossier = jumpPerfectDossier ? false : true;
					} else {
						jumpPerfectDossier = false;
					}
					if (jumpPerfectDossier) {
						Intent intent = new Intent(WebviewPayActivity.this, PerfectDossierActivity.class);
						intent.putExtra("DoctorUserID", DocUserID);
						intent.putExtra("DoctorUserName", docName);
						intent.putExtra("ValidateEntry", ServiceType);
						intent.putExtra("isQuestion", true);
						intent.putExtra("ValidateEntry", ServiceType);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(WebviewPayActivity.this, MyQuestionDetailActivity.class);
						intent.putExtra("DoctorUserID", DocUserID);
						intent.putExtra("DoctorUserName", docName);
						intent.putExtra("ValidateEntry", ServiceType);
						startActivity(intent);
						finish();
					}

				} else if (failurl.equals(url)) {
					// On the error sentinel, the user returns to payment choice with the doctor ID
					// and service type needed to start again.
					Intent intent = new Intent(WebviewPayActivity.this, ChoicePayActivity.class);
					intent.putExtra("DocUserID", DocUserID);
					intent.putExtra("ServiceType", ServiceType);
					startActivity(intent);
					finish();
				} else {
					// Any other URL is loaded here with the loading tip. Returning true means the
					// WebView does not also load it by itself.
					loadurl(view, url);
				}
				return true;
			}
		});
		// 设置重新网page监听下载事件
		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Downloads are handed to whatever app handles ACTION_VIEW for the URL instead of
				// being fetched by the WebView.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		// 加载完成后隐藏加载提示
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only full progress sends message 1, so the tip opened by loadurl stays up until
				// a page finishes.
				if (newProgress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				if (message.equals("back")) {

				}
				return super.onJsAlert(view, url, message, result);
			}
		});
		// 显示标题
		setText(R.id.topMenuTitle, "支付");
		setGone(R.id.btnTopMore);
		// The request starts only after the handler and WebView clients exist, because its
		// response calls loadurl.
		loaddate();
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (webview.canGoBack()) {
					// With history, the success sentinel or either sync-callback page opens
					// MyQuestionIndexActivity, the error sentinel or fail page opens
					// ChoicePayActivity, and anything else steps back one page. Without history,
					// it always returns to ChoicePayActivity.
					if (myUrl.equals(successsurl) || myUrl.equals(ChinapaySyncCallbackhtml) || myUrl.equals(AlipaySyncCallbackhtml)) {
						Intent intent = new Intent(WebviewPayActivity.this, MyQuestionIndexActivity.class);
						startActivity(intent);
						finish();
					} else if (myUrl.equals(failurl) || myUrl.equals(failhtml)) {
						Intent intent = new Intent(WebviewPayActivity.this, ChoicePayActivity.class);
						intent.putExtra("DocUserID", DocUserID);
						intent.putExtra("ServiceType", ServiceType);
						startActivity(intent);
						finish();
					} else {
						webview.goBack();
					}
				} else {
					Intent intent = new Intent(WebviewPayActivity.this, ChoicePayActivity.class);
					intent.putExtra("DocUserID", DocUserID);
					intent.putExtra("ServiceType", ServiceType);
					startActivity(intent);
					finish();
				}

			}
		});
	}

	private void loaddate() {
		// The tip is dismissed by whichever Volley callback runs. If a JSONException stops the
		// request from being queued, it is never dismissed here.
		showLoading(getResources().getString(R.string.tip_init));
		Dogetdate(OrderNO, PaymentType);
	}

	/**
	 * post 网络异步请求
	 */
	private void Dogetdate(String OrderNO, int PaymentType) {
		JSONObject object = null;
		JSONStringer jSonString;

		try {
			// Same scheme as the other requests: credentials plus OrderNO and PaymentType form a
			// plain JSON that is sent only as ParaHashCBC and ParaHashMd5.
			jSonString = new JSONStringer().object().key("LoginName").value(info.getLoginName()).key("PassWord")
					.value(info.getPasswordDecrypt()).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("OrderNO").value(OrderNO).key("PaymentType").value(PaymentType)
					.endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(jSonString.toString());
			String MD5String = Encryption.getMD5(jSonString.toString());
			String CBCString = mCBCString.get("CBCString");
			jSonString = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5").value(MD5String).endObject();
			object = new JSONObject(jSonString.toString());

			String URL = getString(R.string.request_url) + "PrivateDoctorService/BuildPaymentURL";
			// 输入请求路径和返回成功模块和错误模块
			MyJsonObjectRequest myJsonObjectRequest = new MyJsonObjectRequest(Request.Method.POST, URL, object,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {

								dismissLoading();
								String mes = getResources().getString(R.string.request_faild);
								if (!response.equals("") && response != null) {
									success = response.getBoolean("IsSuccess");
									message = response.getString("ReturnMessage");
									// ReturnData carries the payment page address and replaces the
									// url field.
									url = response.getString("ReturnData");
									message = message == null || "".equals(message) ? mes : message;
									if (success) {
										if (url != null && !"".equals(url)) {
											// A success with empty ReturnData loads nothing and
											// shows no message.
											loadurl(webview, url);
										}
									} else {
										MessShow(message);
									}
								}
							} catch (Exception e) {
								e.getStackTrace();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(error, WebviewPayActivity.this));
						}
					});
			// The class-name tag identifies this screen's request in the shared Volley queue.
			myJsonObjectRequest.setTag(WebviewPayActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(myJsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 重新返回时是否关闭当前窗口
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the title back button. When the WebView has history, the key is consumed by
		// returning true. Without history, ChoicePayActivity is started and this screen finished
		// before the event is passed on to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			if (myUrl.equals(successsurl) || myUrl.equals(ChinapaySyncCallbackhtml) || myUrl.equals(AlipaySyncCallbackhtml)) {
				Intent intent = new Intent(WebviewPayActivity.this, MyQuestionIndexActivity.class);
				startActivity(intent);
				finish();
			} else if (myUrl.equals(failurl) || myUrl.equals(failhtml)) {
				Intent intent = new Intent(WebviewPayActivity.this, ChoicePayActivity.class);
				intent.putExtra("DocUserID", DocUserID);
				intent.putExtra("ServiceType", ServiceType);
				startActivity(intent);
				finish();
			} else {
				webview.goBack();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(WebviewPayActivity.this, ChoicePayActivity.class);
			intent.putExtra("DocUserID", DocUserID);
			intent.putExtra("ServiceType", ServiceType);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示加载提示并加载地址
	 */
	public void loadurl(final WebView view, final String url) {
		// Message 0 raises the tip, and onProgressChanged clears it at 100.
		handler.sendEmptyMessage(0);
		view.loadUrl(url);
	}
}
