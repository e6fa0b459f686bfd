/*
 * Shows one booking notice. The "Id" extra is appended to the GET_HELPER_INFO address, and getData
 * fetches it on a worker thread and posts the title and content in a Bundle. The handler then
 * dismisses the loading dialog and fills the labels.
 */
package com.hk515.activity.yygh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.entity.JsonResultInfo;
import com.hk515.entity.ReturnInfo;

import org.json.JSONException;

/**预约须知详细内容*/
public class YyghAboutinfoActivity extends BaseActivity {
	private Handler handler;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yyghaboutinfo);
		Intent intent = getIntent();
		id = intent.getStringExtra("Id");
		setClickBackListener(R.id.btnTopBack);
		initBottomHomeButtonClickListener();
		// Created before the worker starts, because getData posts to it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				// Content is present only after a successful parse; otherwise the labels are left
				// unchanged.
				if (msg.getData().containsKey("Content")) {
					String content = msg.getData().getString("Content");
					String title = msg.getData().getString("Title");
					setText(R.id.labContent, content);
					setText(R.id.topMenuTitle, title);
				}
			}
		};
		showLoading("提示", "正在加载中...");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				getData();
			}
		});
		thread.start();
	}

	public void getData() {
		JsonResultInfo info = jsonHelper.getJsonResultInfoLoading(getResource(R.string.GET_HELPER_INFO) + id);
		ReturnInfo returnInfo = info.getReturnInfo();
		// A message is always posted, and that message is what dismisses the loading dialog; only
		// a successful reply carries content.
		Message m = handler.obtainMessage();
		if (returnInfo.GetIsSuccess()) {
			// If either field is missing, the message is sent without data.
			try {
				String content = returnInfo.getReturnData().getString("Content");
				String title = returnInfo.getReturnData().getString("Title");
				Bundle b = new Bundle();
				b.putString("Title", title);
				b.putString("Content", content);
				m.setData(b);
			} catch (JSONException e) {
				ErrorLog.W("YyghAboutinfoActivity", e);
			}
		}
		m.sendToTarget();

	}
}
