/*
 * Shows a paged list of interview topic categories and forwards the chosen one to
 * WeiboSelectCommunityActivity, together with the title and content received in the launching
 * intent. The first page is fetched directly inside onCreate. Each tap on the footer button
 * fetches the next page on a worker thread, and the handler then appends the returned rows to the
 * shared list and refreshes the adapter on the main thread. After the first page, the footer
 * button is shown only when that page holds exactly six rows.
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
 * 微访谈选择讨论专题
 *
 */
public class WeiboSelectJcZTThemeActivity extends BaseActivity {
	private ListView myListView;
	private SimpleAdapter mSimpleAdapter;
	/**
	 * Backing rows for mSimpleAdapter, each map holding "Id" and "TypeName". The adapter keeps
	 * this reference, so later pages must be added into this same list object.
	 */
	private List<Map<String, String>> list;

	private Handler handler;
	private LinearLayout moreView;
	private Button loadMoreButton;
	private ProgressBar pg;
	/**
	 * Last page requested. It starts at 1 for the page loaded in onCreate and is incremented on
	 * the worker thread before each load-more request.
	 */
	private int pageIndex = 1;
	String title,content;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weiboselectzttheme);
		setText(R.id.topMenuTitle, "微访谈分类");
		setClickBackListener(R.id.btnTopBack);
		title= getIntent().getStringExtra("title");
		content=getIntent().getStringExtra("content");
		myListView = (ListView)findViewById(R.id.listviewSelectZTTheme);
		moreView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.moredata, null);
		loadMoreButton = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		
		// Runs on the main thread. An empty page (arg1 0) hides the whole footer; in every case
		// the spinner is hidden and the rows are appended before the adapter is notified.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.arg1 == 0) {
					MessShow("全部数据加载完毕");
					moreView.setVisibility(View.GONE);
				}
				loadMoreButton.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				List<Map<String,String>> rows = (List<Map<String,String>>) msg.obj;
				list.addAll(rows);
				mSimpleAdapter.notifyDataSetChanged();
			}
		};
		
		list = new ArrayList<Map<String,String>>();
		// The first page is fetched synchronously, and the empty list built just above is replaced
		// by the returned one.
		list = GetByJC_ZTThemeAll(1);
		//判断加载下一页
		if (list.size()==6) {
			loadMoreButton.setVisibility(View.VISIBLE);
			pg.setVisibility(View.GONE);
		}
		else{
			loadMoreButton.setVisibility(View.GONE);
			pg.setVisibility(View.GONE);
		}
		//设置listview
		mSimpleAdapter = new SimpleAdapter(this, list, R.layout.weiboselectztthemetext, 
				new String[]{"TypeName"},
				new int[]{R.id.textViewSelectZTThem});
		// The footer is added before setAdapter, the order ListView footers need on older Android
		// releases.
		myListView.addFooterView(moreView);
		myListView.setAdapter(mSimpleAdapter);
		//加载更多点击事件
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The button is swapped for the spinner, so no second tap is possible while a
				// request is in flight.
				pg.setVisibility(View.VISIBLE);
				loadMoreButton.setVisibility(View.GONE);
				Thread thread = new Thread(new Runnable() {
					
					public void run() {
						pageIndex++;
						List<Map<String,String>> tempList = GetByJC_ZTThemeAll(pageIndex);
						Message msg=handler.obtainMessage();
						// arg1 is this page's count only, not the total. Rows travel with the
						// message and the handler appends them before redrawing.
						msg.arg1 = tempList.size();
						msg.obj = tempList;
						msg.sendToTarget();
					}
				});
				thread.start();
			}
		});
		
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,  
                    long arg3) {  
                @SuppressWarnings("unchecked")
				HashMap<String,String> infos = (HashMap<String,String>) myListView.getItemAtPosition(arg2);
                if (infos == null) {
                    return;
                }
                String Id=infos.get("Id");
                Intent intent = new Intent(WeiboSelectJcZTThemeActivity.this,WeiboSelectCommunityActivity.class);
                intent.putExtra("Id", Id);
                intent.putExtra("title", title);
                intent.putExtra("content", content);
                startActivity(intent);
            }});
        initBottomHomeButtonClickListener(); 
	}

	
	/**
	 * Fetches one page and maps each ReturnData element to {Id, TypeName}. A failure flag, an
	 * empty array or any thrown exception (which is logged) leaves the result empty, so callers
	 * always get a non-null list.
	 */
	private List<Map<String, String>> GetByJC_ZTThemeAll(int pageIndex){
		 List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		 HKRestClient client = new HKRestClient();
		 String Url="MicroInterviewService/GetByJC_ZTThemeAll?pageIndex="+pageIndex;
		 try {
			String response = client.getString(Url);
			JSONObject jObject=new JSONObject(response);
			boolean isSuccess=jObject.getBoolean("IsSuccess");
			if(isSuccess){	
				JSONArray array = jObject.getJSONArray("ReturnData");
				if(array.length() >0){
					for (int i = 0; i < array.length(); i++) {							
						JSONObject obj = array.getJSONObject(i);
						Map<String,String> map = new HashMap<String,String>();
						map.put("Id", obj.getString("Id"));
						map.put("TypeName", obj.getString("TypeName"));						
						list.add(map);						
					}
				}else{
					MessShow("没有数据");
				}
			} else
                Toast.makeText(getApplicationContext(),"网络连接失败", Toast.LENGTH_LONG ).show();
		} catch (Exception e) {
            ErrorLog.W("WeiboJcZTThemeActivity", e);
		}
		return list;
	}
}
