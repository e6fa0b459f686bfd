/*
 * Lists the discussion groups under one topic, whose id arrives as the String extra "Id" and is
 * parsed to an int. Paging works in the same way as the attention list: page 1 is loaded in
 * onCreate, and later pages are loaded on a worker thread and appended to the shared list through
 * a Handler. Tapping a group opens WeiboCommunityTopicallActivity with that group's Id, ZTTheme
 * and PcyName, all passed as Strings.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.http.HKRestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择话题讨论组
 *
 */
public class WeiboCommunityInfoViewActivity extends BaseActivity {

	/**
	 * Adapter backing list. Each map has Id, PcyName and ZTTheme, and only PcyName is displayed.
	 * New pages are appended to this same instance.
	 */
	private List<Map<String, String>> list;

	private ListView myListView;
	private Button loadMoreButton;
	private ProgressBar pg;
	private Handler handler;
	private SimpleAdapter mSimpleAdapter;
	private LinearLayout moreView;
	/**
	 * Last page requested. It starts at 1 for the page loaded in onCreate and is incremented on
	 * the worker thread before each further fetch.
	 */
	private int pageIndex = 1;
	  
	int zTThemeID = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibocommunityview);

		setText(R.id.topMenuTitle, "选择话题讨论组");
		setClickBackListener(R.id.btnTopBack);

		// Integer.parseInt throws if the extra is absent or not numeric, so the caller must pass
		// the id as a numeric string.
		zTThemeID = Integer.parseInt(getIntent().getStringExtra("Id")); // 专题表Id

		myListView = (ListView) findViewById(R.id.listviewCommunity);

		moreView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.moredata, null);
		loadMoreButton = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);

		// 处理后台加载的任务、
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// arg1 is the fetched row count. A 0 hides the footer because nothing further will
				// come.
				if (msg.arg1 == 0) {
					MessShow("全部数据加载完毕");
					moreView.setVisibility(View.GONE);
				}
				loadMoreButton.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				list.addAll((List<Map<String, String>>) msg.obj);
				mSimpleAdapter.notifyDataSetChanged();
			}
		};

		list = new ArrayList<Map<String, String>>();
		list = GetBySQ_CommunityInfoAll(zTThemeID, 1);
		// Exactly 6 rows is treated as a full page and shows the load-more button. Any other count
		// hides both the button and the spinner.
		if (list.size() == 6) {
			loadMoreButton.setVisibility(View.VISIBLE);
			pg.setVisibility(View.GONE);
		} else {
			loadMoreButton.setVisibility(View.GONE);
			pg.setVisibility(View.GONE);
		}

		mSimpleAdapter = new SimpleAdapter(this, list,
				R.layout.weibocommunityviewtext, new String[] { "PcyName" },
				new int[] { R.id.textViewCommunity });

		// The footer goes in before setAdapter so the ListView includes it when wrapping the
		// adapter.
		myListView.addFooterView(moreView);

		myListView.setAdapter(mSimpleAdapter);

		// 给更多添加监听
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				pg.setVisibility(View.VISIBLE);
				loadMoreButton.setVisibility(View.GONE);

				Thread thread = new Thread(new Runnable() {
					public void run() {
						// 加载下一页
						pageIndex = pageIndex + 1;
						List<Map<String, String>> tempList = GetBySQ_CommunityInfoAll(
								zTThemeID, pageIndex);
						Message msg = handler.obtainMessage();

						// The row count travels in arg1 and the rows in obj. The handler on the
						// main thread does the appending and refresh.
						msg.arg1 = tempList.size();
						msg.obj = tempList;
						msg.sendToTarget();
					}
				});
				thread.start();
			}
		});

		// 给listView单击添加监听事件
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				@SuppressWarnings("unchecked")
				Map<String, String> map = (HashMap<String, String>) myListView
						.getItemAtPosition(position);
				// The footer row has no data, so tapping it returns null and is ignored.
				if (map == null) {
					return;
				}

				String Id = map.get("Id");
				String ZTTheme = map.get("ZTTheme");
				String PcyName = map.get("PcyName");

				Intent intent = new Intent(WeiboCommunityInfoViewActivity.this,
						WeiboCommunityTopicallActivity.class);

				intent.putExtra("Id", Id);
				// The group's ZTTheme value is sent under the key zTThemeID, as a String.
				intent.putExtra("zTThemeID", ZTTheme);
				intent.putExtra("PcyName", PcyName);
				startActivity(intent);
			}
		});

		initBottomHomeButtonClickListener();
	}

	// 圈子列表
	private List<Map<String, String>> GetBySQ_CommunityInfoAll(int zTThemeID,
			int pageIndex) {
		// Never returns null. A failed response, an empty array or a logged exception leaves only
		// the rows parsed so far, usually none, and the handler treats an empty page as the end.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		HKRestClient client = new HKRestClient();
		// The theme id and page go in as path segments, not query parameters: theme 7 and page 3
		// give WeiBoService/GetBySQ_CommunityInfoAll/7/3.
		String Url = "WeiBoService/GetBySQ_CommunityInfoAll/" + zTThemeID + "/"
				+ pageIndex;
		try {
			String response = client.getString(Url);
			JSONObject jObject = new JSONObject(response);
			boolean isSuccess = jObject.getBoolean("IsSuccess");

			if (isSuccess) {
				JSONArray array = jObject.getJSONArray("ReturnData");
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);

						Map<String, String> map1 = new HashMap<String, String>();

						map1.put("Id", obj.getString("Id"));
						map1.put("PcyName", obj.getString("PcyName"));
						map1.put("ZTTheme", obj.getString("ZTTheme"));

						list.add(map1);
					}
				} else
					MessShow("没有数据");
			} else {
				Toast.makeText(getApplicationContext(), "网络连接失败",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			ErrorLog.W("WeiboCommunityInfoViewActivity", e);
		}
		return list;
	}
}
