/*
 * Shows the app recommendation page from the server in a WebView and keeps every navigation inside
 * it. loaddate posts a runnable to a main-thread Handler, which loads request_url plus the
 * relative url. A second Handler turns message 0 into showing the loading indicator and message 1
 * into dismissing it; loadurl sends 0 and full page progress sends 1. Downloads go to an external
 * viewer, and back always returns to SetMainActivity.
 */
package com.hk515.activity.set;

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

/**
 * 
 * @类名 :SetAppRecommendActivity
 * @描述 :应用推荐
 *
 */
public class SetAppRecommendActivity extends BaseActivity {

	private WebView webview; 
	/**
	 * Maps message 0 to showLoading and 1 to dismissLoading; init creates it before any call to
	 * loadurl.
	 */
	Handler handler;
	private Button title_back;
	private Handler myhandler;
	private String message="暂无数据，请稍候重试";
	/**
	 * Relative path appended to the request_url resource when loading.
	 */
	private String url="wap?appType=1&pt=2&al=1&pageIndex=1";

	/**
	 * Only ever holds true in this class, so the runnable always takes the load branch.
	 */
	private boolean success=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_app_recommend);
		init();
	}

	private void init(){
	title_back=(Button) findViewById(R.id.btn_back);
	webview=(WebView) findViewById(R.id.set_webView);
	webview.getSettings().setJavaScriptEnabled(true);
	//滚动条覆盖在内容区域内侧
	webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	handler=new Handler(){  
		@Override  
		public void handleMessage(Message msg) {
			if(!Thread.currentThread().isInterrupted()){
				switch (msg.what){
				case 0:
					showLoading();
					break;
				case 1:
					dismissLoading();
					break;
				}
			}
			super.handleMessage(msg);
		}  
	};  
	webview.setWebViewClient(new WebViewClient(){
		// Every link opens inside this WebView through loadurl, so each navigation shows the
		// loading indicator again.
		public boolean shouldOverrideUrlLoading(WebView view, String url) { loadurl(view,url);  
		return true;  
		}
	});
	webview.setDownloadListener(new DownloadListener() {
		@Override
		public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,
				long contentLength) {
			// Downloads are handed to whichever app handles ACTION_VIEW for the URL.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent); 
		}
	});
	webview.setWebChromeClient(new WebChromeClient(){
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Only progress 100 hides the indicator; partial progress leaves it showing.
			if(newProgress == 100){
				handler.sendEmptyMessage(1);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// An alert whose text is "app" or "game" reloads the page's own URL; the default alert
			// handling still runs either way.
			if(message.equals("app") || message.equals("game")){
				loadurl(view, url);
			}
			return super.onJsAlert(view, url, message, result);
		}
	});
	setText(R.id.topMenuTitle, "应用推荐");
	setGone(R.id.btnTopMore);
	loaddate();
    title_back.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent intent=new Intent(SetAppRecommendActivity.this,SetMainActivity.class);
			startActivity(intent);
			finish();
		}
	});
	}
	
	
	private void loaddate(){
		 // Created on the main thread, so the runnable posted from the worker thread runs on the
		 // main thread, where WebView calls are allowed.
		 myhandler=new Handler();
		 showLoading("加载中...");
		 new Thread() {  
        public void run() {  
            super.run();
            myhandler.post(runnable);
        }  
    }.start();  
	}
	private Runnable runnable = new Runnable(){

		@Override
		public void run() {
			// Hides the "加载中..." indicator from loaddate; loadurl then shows it again through
			// message 0.
			dismissLoading();
			if(success){
				// An empty or null url leaves the WebView blank.
				if(url==null || "".equals(url)){
				}else{
					loadurl(webview,getString(R.string.request_url) + url);
				}
			}else{
				Toast.makeText(SetAppRecommendActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back skips the WebView's history and always reopens SetMainActivity.
			Intent intent=new Intent(this,SetMainActivity.class);
			startActivity(intent);
			finish();
			flag=true;
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	public void loadurl(WebView view ,String url){
        // Message 0 shows the loading indicator until onProgressChanged reports 100.
        handler.sendEmptyMessage(0);
        view.loadUrl(url);  
	}
}
