/*
 * Loads a list of cities and opens WBfindksActivity for the one tapped. A background thread calls
 * getData, which fetches the city list, converts "ReturnData" into row maps and builds a
 * SimpleAdapter that shows each "Name". handler then attaches that adapter on the main thread. The
 * tapped city's id and name go to the next screen as extras.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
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

public class WBfindcityActivity extends BaseActivity {
	private EditText edt_city;
	private Button btnfind;
	ListView listView;
	private ListView listcity;
	private Button btntopback,btntopfind;
	private TextView text_top;
	List<Map<String, String>> list;
	SimpleAdapter mSimpleAdapter;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_sy_findcity);
		btntopfind=(Button) findViewById(R.id.btnTopSX);
		text_top=(TextView) findViewById(R.id.topMenuTitle);
		text_top.setText("选择城市");
		btntopfind.setText("微博首页");
		setClickBackListener(R.id.btnTopBack);
		setClickGoTo(R.id.btnTopSX, WBmywbAcvitity.class);
		listView = (ListView) findViewById(R.id.CityListView2);
		// Also reached after a failed load: list was set to an empty list before the request, so
		// the no-data notice shows, and mSimpleAdapter may still be null, which leaves the list
		// view empty.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				listView.setAdapter(mSimpleAdapter);
				if (list.size() == 0) {
					Toast.makeText(getApplicationContext(),
							"没有数据！", 2).show();
				}
			}
		};
		showLoading("提示", "正在加载请稍候！");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getData();
				} catch (JSONException e) {
					ErrorLog.W("YyghCityActivity", e);
					handler.sendEmptyMessage(0);
				} catch (IOException e) {
					ErrorLog.W("YyghCityActivity", e);
					handler.sendEmptyMessage(0);
				}
			}
		});
		thread.start();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Each row is a map produced by JSONConvertHelper; its "Id" and "Name" entries
				// become the CityId and CityName extras.
				Map<String, String> map = (HashMap<String, String>) listView
						.getItemAtPosition(arg2);
				String Id = map.get("Id");
				String name = map.get("Name");
				Intent intent = new Intent(WBfindcityActivity.this,
						WBfindksActivity.class);
				intent.putExtra("CityId", Id);
				intent.putExtra("CityName", name);
				startActivity(intent);

			}
		});

	}

	/**
	 * The adapter is built here on the background thread but attached only by handler, because
	 * views may be touched only from the main thread.
	 */
	protected void getData() throws JSONException, IOException {
		list = new ArrayList<Map<String, String>>();
		HKRestClient client = new HKRestClient();
		String json = client.getString("YyghService/GetYYGHCity");
		JSONObject cityjson = new JSONObject(json);
		JSONArray jsonarr = cityjson.getJSONArray("ReturnData");
		// The empty list assigned above is replaced here, so it survives only when the request or
		// parsing throws first.
		list = JSONConvertHelper.getList(jsonarr);
		mSimpleAdapter = new SimpleAdapter(this, list,
				R.layout.yyghcityitem, new String[] { "Name" },
				new int[] { R.id.textViewCityName });
		Message msg = handler.obtainMessage();
		msg.sendToTarget();
	}
}
