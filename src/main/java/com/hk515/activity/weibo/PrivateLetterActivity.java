/*
 * Shows private letters in a paged list. onCreate fetches page 1 directly and binds it through a
 * SimpleAdapter, and the footer's load-more button fetches each further page on a worker thread.
 * That thread posts the rows to handler, which appends them to the shared list and refreshes the
 * adapter on the main thread. An empty page hides the footer for good.
 */
package com.hk515.activity.weibo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

/*
 * 我的私信
 */
public class PrivateLetterActivity extends BaseActivity {

	private ListView myListView;  
	private List<Map<String, String>> list; 
	private SimpleAdapter mSimpleAdapter;
	private LinearLayout moreView;
	private Button loadMoreButton;
	private ProgressBar pg;
	private Handler handler;
	/**
	 * Page last requested; the worker thread increments it before each fetch, so the first click
	 * asks for page 2.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privateletter);
		setClickBackListener(R.id.btnTopBack);
		setText(R.id.topMenuTitle, "我的私信");
		initBottomHomeButtonClickListener();
		
		myListView = (ListView) this.findViewById(R.id.listPrivateLetter);
		moreView = (LinearLayout)getLayoutInflater().inflate(R.layout.moredata,null);
		loadMoreButton = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// An empty page ends paging: the whole footer is hidden, and appending the empty
				// list leaves the rows unchanged. A failed fetch also arrives here as an empty
				// page.
				if (msg.arg1 == 0) {
					MessShow("全部数据加载完毕");
					moreView.setVisibility(View.GONE); //Hide listview_foot
				}
				//恢复按钮
				loadMoreButton.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				list.addAll((List<Map<String, String>>) msg.obj);

				mSimpleAdapter.notifyDataSetChanged();
			}
		};
		
		list = new ArrayList<Map<String, String>>();
		// Page 1 is fetched before the adapter exists, and this returned list is the one the
		// adapter and handler share.
		list = GetPrivateLetterList(1);
		// Only a first page of exactly 6 rows shows the button; 5 or 7 rows leave it hidden.
		if (list.size() == 6) {
			loadMoreButton.setVisibility(View.VISIBLE);
			pg.setVisibility(View.GONE);
		} else {
			loadMoreButton.setVisibility(View.GONE);
			pg.setVisibility(View.GONE);
		}
		
		// The Id entry in each row map is kept but not shown.
		mSimpleAdapter = new SimpleAdapter(PrivateLetterActivity.this, list,
				R.layout.privateletteritem,
				new String[] { "OtherUser", "SendContent", "CreateDate" },
				new int[] { R.id.textOtherUser,
						R.id.textSendContent, R.id.textCreateDate });

		myListView.addFooterView(moreView);
		myListView.setAdapter(mSimpleAdapter);
		
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// 显示加载框
				pg.setVisibility(View.VISIBLE);

				// 隐藏加载按钮
				loadMoreButton.setVisibility(View.GONE);

				// 开启线程
				Thread thread = new Thread(new Runnable() {
					public void run() {
						pageIndex++;
						List<Map<String, String>> tempList = GetPrivateLetterList(pageIndex);

						Message msg = handler.obtainMessage();
						// arg1 is the rows of this page, not the total. The rows travel with the
						// message and the handler appends them on the main thread.
						msg.arg1 = tempList.size();
						msg.obj = tempList;

						msg.sendToTarget();
					}
				});
				thread.start();
			}
		});

	}
	
	// 获取私信列表
	private List<Map<String, String>> GetPrivateLetterList(int pageIndex) {
		// Returns a new list on every call; an exception or an IsSuccess of false yields an empty
		// list, which callers read as no more rows.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		HKRestClient hk = new HKRestClient();
		// For example, page 2 requests WeiBoService/GetPrivateLetterList/2.
		String Url = "WeiBoService/GetPrivateLetterList/" + pageIndex;
		try {
			String userLetterList = hk.getString(Url);
			JSONObject jObject = new JSONObject(userLetterList);
			boolean IsSuccess = jObject.getBoolean("IsSuccess");
			if (IsSuccess) {
				JSONArray arrData = jObject.getJSONArray("ReturnData");
				if (arrData.length() > 0) {
					for (int i = 0; i < arrData.length(); i++) {
						JSONObject item = arrData.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("Id", item.getString("Id"));
						map.put("OtherUser", item.getString("OtherUser"));
						map.put("SendContent", item.getString("SendContent"));
						// The adapter's CreateDate key is filled from the server's
						// CreateDateString field.
						map.put("CreateDate", item.getString("CreateDateString"));
						list.add(map);
					}
				} else {
					MessShow("没有数据");
				}
			} else {
				Toast.makeText(getApplicationContext(), "网络连接失败",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			ErrorLog.W("MyWeiboActivity", e);
		}
		return list;
	}
	
	
}
