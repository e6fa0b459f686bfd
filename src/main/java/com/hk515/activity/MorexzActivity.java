/*
 * Lists help notices. onCreate shows a loading dialog and runs data on a worker thread. data
 * fetches yyxzService/getHelperList, converts ReturnData into maps and builds a SimpleAdapter
 * showing each Title. The handler then attaches the adapter on the main thread and toasts when the
 * list is empty. Tapping a row opens MorexqAvtivity with that row's Id and Title.
 */
package com.hk515.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.hk515.util.ErrorLog;
import com.hk515.http.HKRestClient;
import com.hk515.http.JSONConvertHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 控制预约须知类 */
public class MorexzActivity extends BaseActivity {
	private ListView lv;
	/**
	 * Replaced by data on the worker thread and read by the handler, so it is only safe to read
	 * once the handler's message arrives.
	 */
	List<Map<String, String>> list;
	private SimpleAdapter mSimpleAdapter;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.morexz);
		initBottomHomeButtonClickListener();
		setText(R.id.topMenuTitle, "预约须知");
		setClickBackListener(R.id.btnTopBack);

		lv = (ListView) findViewById(R.id.lsit_morexz);
		// 加载数据
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				lv.setAdapter(mSimpleAdapter);
				// data sets list to an empty ArrayList before the request, so if the request or
				// parsing throws, list has size 0, mSimpleAdapter is unset and the no-data toast
				// shows.
				if (list.size() == 0) {
					Toast.makeText(getApplicationContext(), "没有数据！", 2).show();
				}
			}
		};
		showLoading("提示", "正在加载请稍候！");
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					// On IOException or JSONException, data() stops before sending its message.
					// The catch blocks then signal the handler so the loading dialog is dismissed.
					data();
				} catch (JSONException e) {
					ErrorLog.W("YyghHospitalViewActivity", e);
					handler.sendEmptyMessage(0);
				} catch (IOException e) {
					ErrorLog.W("YyghHospitalViewActivity", e);
					handler.sendEmptyMessage(0);
				}
			}
		});

		thread.start();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				@SuppressWarnings("unchecked")
				Map<String, String> map = (HashMap<String, String>) lv.getItemAtPosition(arg2);
				String Id = map.get("Id");
				String Title = map.get("Title");
				Intent intent = new Intent(MorexzActivity.this, MorexqAvtivity.class);
				intent.putExtra("Id", Id);
				intent.putExtra("Title", Title);
				startActivity(intent);
			}
		});
	}

	public void data() throws IOException, JSONException {
		list = new ArrayList<Map<String, String>>();
		final HKRestClient client = new HKRestClient();
		String data = null;
		data = client.getString("yyxzService/getHelperList");
		JSONObject result = new JSONObject(data);
		JSONArray jsonArray = result.getJSONArray("ReturnData");
		list = JSONConvertHelper.getList(jsonArray);
		// Only the Title key is shown, in textViewCityName of the yyghcityitem row layout; the
		// adapter is built here but attached in the handler.
		mSimpleAdapter = new SimpleAdapter(this, list, R.layout.yyghcityitem, new String[] { "Title" }, new int[] { R.id.textViewCityName });
		Message msg = handler.obtainMessage();
		msg.sendToTarget();
	}
}
