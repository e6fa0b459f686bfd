/*
 * Shows one help article. onCreate reads Id and Title from the Intent, shows a loading dialog and
 * runs getData on a new thread. getData fetches the article and signals the handler, which
 * dismisses the dialog. The handler then either toasts that there is no data or loads the Content
 * HTML into the WebView.
 */
package com.hk515.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

import com.hk515.http.HKRestClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/* 控制预约须知详情类 */
public class MorexqAvtivity extends BaseActivity {
	private String id;
	private String Title;
	private WebView wView;
	final String mimeType = "text/html";
	final String encoding = "UTF-8";
	private JSONObject jsono;
	private Handler handler;
	private String str;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_xq);
		initBottomHomeButtonClickListener();
		setClickBackListener(R.id.btnTopBack);
		Intent intent = getIntent();
		id = intent.getStringExtra("Id");
		Title = intent.getStringExtra("Title");
		setText(R.id.topMenuTitle, Title);
		wView = (WebView) findViewById(R.id.moewxq);
		// Created in onCreate on the main thread, so handleMessage runs there and may touch the
		// dialog and WebView; it reads jsono and str set by the worker thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				if (jsono == null) {
					Toast.makeText(getApplicationContext(), "没有数据！",
							2).show();
				} else {
					// Wraps the returned Content in a page whose meta tag declares UTF-8, matching
					// the encoding passed to loadDataWithBaseURL.
					MorexqAvtivity.this.wView.loadDataWithBaseURL(null,
							"<html><head><meta http-equiv='Content-Type' content='text/html;charset=UTF-8'></head><body>"
									+ str + "</body></html>", mimeType,
							encoding, null);
				}
			}
		};
		showLoading("提示", "正在加载请稍候！");
		new Thread(new Runnable() {
			public void run() {
				getData();
			}
		}).start();
	}

	public void getData() {
		final HKRestClient client = new HKRestClient();
		String data = null;
		try {
			data = client.getString("yyxzService/getHelperInfo/"
					+ id);
			JSONObject result = new JSONObject(data);
			jsono = result.getJSONObject("ReturnData");
			str = jsono.getString("Content");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent after success and after a caught IOException or JSONException alike, so those
		// failures still close the loading dialog; jsono then stays null and the no-data toast
		// shows.
		Message msg = handler.obtainMessage();
		msg.sendToTarget();
	}
}
