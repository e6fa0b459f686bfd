/*
 * Shows a paged list of followed users, either the signed-in user's own (UserId extra 0) or
 * another user's. The first page is fetched synchronously in onCreate. Later pages are fetched on
 * a worker thread when the footer button is pressed and handed back through a Handler, which
 * appends them to the shared list and refreshes the SimpleAdapter. Tapping a row opens
 * MyWeiboActivity with that user's id and name.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
 * 我的关注
 *
 */
public class WeiboAttentionAcitvity extends BaseActivity {

	/**
	 * Backing list of the SimpleAdapter. Each map holds UserId, WeiboName, AttentionCount,
	 * FansCount and WeiboCount, the last three already formatted for display. The adapter keeps
	 * this same instance, so new pages are added to it rather than assigned over it.
	 */
	private List<Map<String, String>> list;

	private ListView myListView;
	private Button loadMoreButton;
	private ProgressBar pg;
	private Handler handler;
	private SimpleAdapter mSimpleAdapter;
	private LinearLayout moreView;
	/**
	 * Last page requested. It starts at 1 because onCreate loads page 1, and the load-more thread
	 * increments it before each fetch.
	 */
	private int pageIndex = 1;

	/**
	 * 0 selects the signed-in user's list and title; any other value selects that user's list.
	 */
	int UserId = 0;
	String WeiboName = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weiboattentionview);

		UserId = getIntent().getIntExtra("UserId", 0);
		WeiboName = TextUtils.isEmpty(getIntent().getStringExtra("WeiboName")) ? ""
				: getIntent().getStringExtra("WeiboName");// 判断该名字是否为空，为空则使用空字符串

		if (UserId == 0)
			setText(R.id.topMenuTitle, "我的关注列表");
		else
			setText(R.id.topMenuTitle, WeiboName + "的关注");
		setClickBackListener(R.id.btnTopBack);

		myListView = (ListView) findViewById(R.id.listViewAttenion);

		moreView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.moredata, null);
		loadMoreButton = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);

		// 处理后台加载的任务、
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// arg1 carries the number of rows fetched. A 0 means the pages have run out, so
				// the whole footer is hidden.
				if (msg.arg1 == 0) {
					MessShow("全部数据加载完毕");
					moreView.setVisibility(View.GONE);
				}
				// Restores the button and hides the spinner that the click listener switched on.
				loadMoreButton.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				list.addAll((List<Map<String, String>>) msg.obj);
				mSimpleAdapter.notifyDataSetChanged();
			}
		};

		list = new ArrayList<Map<String, String>>();
		// The empty list is replaced by the page-1 result before the adapter is built, so the
		// adapter is bound to this returned instance.
		list = GetMyAttentionList(1, UserId);
		// Treats 6 rows as a full page. With exactly 6 the load-more button shows. With fewer, for
		// example 4, the button and spinner are both hidden.
		if (list.size() == 6) {
			loadMoreButton.setVisibility(View.VISIBLE);
			pg.setVisibility(View.GONE);
		} else {
			loadMoreButton.setVisibility(View.GONE);
			pg.setVisibility(View.GONE);
		}

		mSimpleAdapter = new SimpleAdapter(this, list,
				R.layout.weiboattentionviewtext, new String[] { "WeiboName",
						"AttentionCount", "FansCount", "WeiboCount" },
				new int[] { R.id.textFansWeiboName, R.id.labAttentionCount,
						R.id.labFansCount, R.id.labWeiboCount });

		// Added before setAdapter so the ListView wraps the adapter with the footer.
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
						List<Map<String, String>> tempList = GetMyAttentionList(
								pageIndex, UserId);
						Message msg = handler.obtainMessage();

						msg.arg1 = tempList.size();
						// The rows travel with the message. The handler, created in onCreate,
						// adds them and refreshes the adapter on the main thread.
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
				// A tap on the load-more footer yields null here because the footer was added
				// without data, so it is ignored.
				if (map == null) {
					return;
				}

				String UserId = map.get("UserId");
				String WeiboName = map.get("WeiboName");

				Intent intent = new Intent(WeiboAttentionAcitvity.this,
						MyWeiboActivity.class);

				// The row stores UserId as text; it is parsed back to an int to match the int
				// UserId extra this screen itself reads in onCreate.
				intent.putExtra("UserId", Integer.parseInt(UserId));
				intent.putExtra("WeiboName", WeiboName);
				startActivity(intent);
			}
		});

		initBottomHomeButtonClickListener();
	}

	// 获取我关注列表
	private List<Map<String, String>> GetMyAttentionList(int pageIndex,
			int UserId) {
		// Never returns null. On a failed response, an empty array or a logged exception, it
		// returns whatever rows were parsed before that point, usually none.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		HKRestClient client = new HKRestClient();
		String Url = "";
		// UserId 0 calls GetMyAttentionList with only pageIndex. Otherwise it calls
		// GetAttentionList: for example, userId 25 and page 2 give
		// WeiBoService/GetAttentionList?userId=25&pageIndex=2.
		if (UserId == 0)
			Url = "WeiBoService/GetMyAttentionList?pageIndex=" + pageIndex;
		else
			Url = "WeiBoService/GetAttentionList?userId=" + UserId
					+ "&pageIndex=" + pageIndex;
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

						map1.put("UserId", obj.getString("UserId"));
						map1.put("WeiboName", obj.getString("WeiboName"));
						// Counts are wrapped for display, so an AttentionCount of 12 becomes
						// 关注(12); FansCount and WeiboCount get the same treatment below.
						map1.put("AttentionCount",
								"关注" + "(" + obj.getString("AttentionCount")
										+ ")");
						map1.put("FansCount", "粉丝" + "("
								+ obj.getString("FansCount") + ")");
						map1.put("WeiboCount", "微博" + "("
								+ obj.getString("WeiboCount") + ")");

						list.add(map1);
					}
				} else
					MessShow("没有数据");
			} else {
				Toast.makeText(getApplicationContext(), "网络连接失败",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			ErrorLog.W("WeiboAttentionAcitvity", e);
		}
		return list;
	}
}
