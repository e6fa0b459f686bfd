/*
 * Fetches one section of a disease's details on a worker thread and renders the returned text as
 * HTML in a WebView. onCreate builds the request path from the JbId and Field extras, creates the
 * handler, shows a loading dialog, and then starts the thread that calls getData. getData stores
 * the result in the shared valueString field before posting a message. The handler, running on the
 * main thread, therefore reads the finished value when it dismisses pdDialog and loads the page.
 */
package com.hk515.activity.jb;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.http.HKRestClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JbInfoItemActivity extends BaseActivity {
	WebView wView;
	final String mimeType = "text/html";
	final String encoding = "utf-8";
	String url;
	/**
	 * Starts empty. After a failed request it stays empty, so the handler renders an empty body; a
	 * reply that succeeds but has no content is replaced by the no-data text.
	 */
	String valueString = "";
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jbinfoitem);

		// 返回上一页
		setClickBackListener(R.id.btnTopBack);
		// 初始化主页按钮（底部导航）
		initBottomHomeButtonClickListener();
		String Id = getIntent().getStringExtra("JbId");// 疾病ID
		String fieldName = getIntent().getStringExtra("Field");// 术语
		// 设置标题
		setText(R.id.topMenuTitle, getIntent().getStringExtra("Name"));

		url = "DiseaseService/GetByJB_DisDetail?DisID=" + Id + "&field="
				+ fieldName;
		wView = (WebView) findViewById(R.id.wvJbInfo);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				wView.loadDataWithBaseURL(null,
						"<html><head><meta http-equiv='Content-Type' content='text/html;charset=utf-8'></head><body>"
								+ valueString + "</body></html>", mimeType,
						encoding, null);
			}
		};

		showLoading("提示", "正在加载请稍候！");

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// If this throws, a message is still sent so the dialog closes.
					getData(url);
				} catch (JSONException e) {
					ErrorLog.W("JbInfoItemActivity",e);
					handler.sendEmptyMessage(0);
				} catch (IOException e) {
					ErrorLog.W("JbInfoItemActivity",e);
					handler.sendEmptyMessage(0);
				}
			}
		});
		thread.start();
	}

	protected void getData(String url) throws JSONException, IOException {
		HKRestClient client = new HKRestClient();
		String data = client.getString(url);
		JSONObject jsob = new JSONObject(data);
		JSONObject jsobj = jsob.getJSONObject("ReturnData");

		if (jsobj.length() > 0) {
			valueString = jsobj.getString("Name");
			Log.w("jbTest", valueString);
		}
		if ("".equals(valueString)) {
			valueString = "暂无数据！";
		}

		handler.obtainMessage().sendToTarget();

	}
}
