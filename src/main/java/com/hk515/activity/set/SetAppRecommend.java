/*
 * Shows an app recommendation web page in a WebView. The back button and back key step through the
 * page history before closing the screen. loaddate starts loading by posting runnable back to the
 * main thread, and runnable builds the progress dialog pd and loads the request_url resource
 * joined with the relative url field. Every later load goes through loadurl, which sends message 0
 * to handler to show pd; the chrome client sends message 1 to hide it at progress 100. onDestroy
 * drops pending posts and messages and dismisses pd.
 */
package com.hk515.activity.set;

import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.Toast;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;

public class SetAppRecommend extends BaseActivity {

	private WebView webview;
	private String message = "暂无数据，请稍候重试";
	/**
	 * Relative path, prefixed with the request_url string resource in runnable.
	 */
	private String url = "wap?appType=1&pt=2&al=1&pageIndex=1";
	ProgressDialog pd;
	private boolean success = true;
	private Button title_back;
	Handler handler;
	private Handler myhandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_apprecommend);
		init();
		
	}
	
	private void init(){
		title_back = (Button) findViewById(R.id.btn_back);
		webview = (WebView) findViewById(R.id.set_webView);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条风格，为0就是不给滚动条一点空间
		// Message 0 shows pd and message 1 hides it; pd must exist before either arrives, and it
		// is created in runnable before the first loadurl.
		handler = new Handler() {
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
				loadurl(view,url);
		    return true;
			}
		});

		webview.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// 下载链接交给外部应用打开
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}

			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// An alert whose text is exactly "app" or "game" reloads the URL the alert came
				// from and shows the progress dialog again; the default alert handling still runs
				// afterwards.
				if (message.equals("app") || message.equals("game")) {
					loadurl(view,url);
				}
				return super.onJsAlert(view, url, message, result);
			}
		});
		
		setText(R.id.topMenuTitle, "应用推荐");
		setGone(R.id.btnTopMore);
		
		loaddate();
		title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(webview.canGoBack()){
					webview.goBack();
				}else{
					finish();
				}
			}
		});
	}
	
	private void loaddate(){
		myhandler = new Handler();
		showLoading("提示", "正在加载中");
		// The thread only posts runnable, and because myhandler was created here on the main
		// thread, runnable runs on the main thread where views may be touched.
		new Thread(){
			public void run() {
				super.run();
				myhandler.post(runnable);
			};
		}.start();
	}
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// This closes the loading dialog opened by loaddate before the page load begins.
			pdDialog.dismiss();
			if(success){
				if (url != null && !"".equals(url)) {
					pd = new ProgressDialog(SetAppRecommend.this);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setMessage("数据载入中，请稍候！");
					loadurl(webview, getString(R.string.request_url) + url);
				}
				
			}else {
				Toast.makeText(SetAppRecommend.this, message, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		// The back key steps back in page history, and default handling, which closes the screen,
		// applies only when there is no earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			back = true;
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

	@Override
	protected void onDestroy() {
		// Pending runnable posts and all handler messages are removed so nothing touches pd or the
		// WebView after destroy.
		myhandler.removeCallbacks(runnable);
		handler.removeCallbacksAndMessages(null);
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}
	/**
	 * 加载url地址
	 */
	public void loadurl(final WebView view, final String url) {
		// Message 0 is queued before loadUrl so the dialog shows for this load.
		handler.sendEmptyMessage(0);
		view.loadUrl(url);
	}
}
