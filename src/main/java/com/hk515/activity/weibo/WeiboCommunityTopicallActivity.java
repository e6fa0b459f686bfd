/*
 * Lists the topics of one community theme in a paged ListView and opens the reply screen for a
 * tapped topic. GetCommunityTopicall fetches a page and sets the loadFailed flag. The load-more
 * worker thread reads that flag right after the call, to undo its page increment and to send -1 to
 * the Handler. Page 1 is fetched synchronously in onCreate, and the Handler appends each later
 * page to the same list the adapter holds. The zTThemeID and Id extras must be numeric strings.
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

public class WeiboCommunityTopicallActivity extends BaseActivity {

	private LinearLayout moreView;
	private Button loadMoreButton;
	private ProgressBar pg;
	private Handler handler;
	private List<Map<String, String>> list;
	/**
	 * Last page fetched; rolled back by one when a load fails so the next click retries that page.
	 */
	private int pageIndex = 1;
	private ListView myListView;
	int zTThemeID = 0;
	int CommunityId = 0;
	String PcyName;
	private SimpleAdapter mSimpleAdapter;
	private Button btnAddSqDiscussInfo;
	/**
	 * Set by GetCommunityTopicall on every call: reset to false first, true only when it throws.
	 * The worker thread writes and reads it within one run, so the value checked belongs to the
	 * fetch just made.
	 */
	private boolean loadFailed;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibocommunitytopicallview);
		
		zTThemeID = Integer.parseInt(getIntent().getStringExtra("zTThemeID"));
		CommunityId =  Integer.parseInt(getIntent().getStringExtra("Id"));
		PcyName = getIntent().getStringExtra("PcyName");
		
		this.setText(R.id.lblTopicallName,PcyName);
		
		myListView = (ListView) this.findViewById(R.id.listViewCommunityTopicall);
			
			moreView = (LinearLayout) getLayoutInflater().inflate(R.layout.moredata,
					null);
			loadMoreButton = (Button) moreView.findViewById(R.id.bt_load);
			pg = (ProgressBar) moreView.findViewById(R.id.pg);
			// Runs on the UI thread. arg1 is the size of the fetched page (-1 when the request
			// failed), and 0 hides the load-more footer permanently. obj holds the fetched rows.
			handler = new Handler() {
				public void handleMessage(Message msg) {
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
			// Replaces the placeholder list with page 1 before the adapter is built, so the
			// adapter and the handler share the fetched list.
			list = GetCommunityTopicall(zTThemeID,CommunityId,1);
		
			// Exactly six rows on the first page shows the load-more button; any other count hides
			// it.
			if (list.size() == 6) {
				loadMoreButton.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
			}
			else {
				loadMoreButton.setVisibility(View.GONE);
				pg.setVisibility(View.GONE);
			}
			
			// Each row shows Title, Author and stubContent; the other keys in the map are kept for
			// the item click handler.
			mSimpleAdapter = new SimpleAdapter(this,list,R.layout.weibocommunitytopicallviewtext, new String[] {"Title","Author", "stubContent"},
					new int[] {R.id.textTopicTitle,R.id.lblAuthor,R.id.labContent});
			
			myListView.addFooterView(moreView);
			myListView.setAdapter(mSimpleAdapter);
			loadMoreButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pg.setVisibility(View.VISIBLE);
					loadMoreButton.setVisibility(View.GONE);
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							pageIndex += 1;
							List<Map<String, String>> tempList = GetCommunityTopicall(
									zTThemeID,CommunityId, pageIndex);
							// Undo the increment on failure; tempList then holds whatever was
							// parsed before the exception, usually nothing.
							if (loadFailed) {
								pageIndex -= 1;
							}
							Message msg = handler.obtainMessage();
							// Sending -1 keeps the footer visible after a failure, since the
							// handler hides it only on 0; a successful fetch with no rows sends 0.
							msg.arg1 = loadFailed ? -1 : tempList.size();
							// The rows are passed to the handler, which adds them to the list
							// before its notify.
							msg.obj = tempList;
							msg.sendToTarget();
						}
					});
					thread.start();
				}
			});
			 myListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
								
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
							// The row map built by GetCommunityTopicall is cast back to HashMap,
							// the type created there.
							HashMap<String,String> map=(HashMap<String, String>)myListView.getItemAtPosition(arg2);
						   String Id = map.get("Id");				    
						   String TypeValue = map.get("TypeValue");		
						   String CommunityID = map.get("CommunityID");
						   Intent intent = new Intent(WeiboCommunityTopicallActivity.this,WeiboCommunityReplyActivity.class);
						   // Id, TypeValue and CommunityID go as Strings, which the reply screen
						   // parses into ints.
						   intent.putExtra("Id", Id);
						   intent.putExtra("TypeValue", TypeValue);
						   intent.putExtra("PcyName", PcyName);
						   intent.putExtra("CommunityID", CommunityID);
						   startActivity(intent);
						}
			    });
			 
			 btnAddSqDiscussInfo = (Button) findViewById(R.id.btnAddSqDiscussInfo);
				btnAddSqDiscussInfo.setOnClickListener(new View.OnClickListener()
				{	
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(WeiboCommunityTopicallActivity.this, WeiboAddsqDiscussinfoActivity.class);
						// CommunityId goes as an int extra.
						intent.putExtra("CommunityID", CommunityId);						
						startActivity(intent);
						finish();
					}
				});
			 
			 initBottomHomeButtonClickListener();
	}
	
	/**
	 * Builds the URL from theme, community and page, and returns one map per topic with Id, Title,
	 * stubContent, Author (with suffix), UserID, TypeValue and CommunityID. IsSuccess false shows
	 * a toast and an empty array shows a message, and neither counts as a failure; only an
	 * exception sets loadFailed. The returned list is never null.
	 */
	private List<Map<String, String>> GetCommunityTopicall(int zTThemeID, int CommunityId, int pageIndex)
	{
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		HKRestClient client = new HKRestClient();
		String Url = "WeiBoService/GetByV_SQ_CommunityUnionAllRDTAll?ztThemeID=" + zTThemeID + "&CommunityId=" + CommunityId + "&pageIndex=" + pageIndex;
		// Reset before the request so a failure from an earlier call does not carry over.
		loadFailed = false;
		try {
			String str = client.getString(Url);
			JSONObject jObject = new JSONObject(str);
			boolean isSuccess = jObject.getBoolean("IsSuccess");
			if (isSuccess) {	
			JSONArray array = jObject.getJSONArray("ReturnData");
			if (array.length()>0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("Id", obj.getString("Id"));
				map.put("Title", obj.getString("Title"));
				map.put("stubContent", obj.getString("stubContent"));
				map.put("Author", obj.getString("Author") +"发表：");
				map.put("UserID", obj.getString("UserID"));
				map.put("TypeValue", obj.getString("TypeValue"));
				map.put("CommunityID", obj.getString("CommunityID"));
				list.add(map); }
			
			
		}  
			                    
			else {
				
				  MessShow("没有数据");
			}
			
		} else {
			Toast.makeText(this.getApplicationContext(), "网络连接失败",
					Toast.LENGTH_LONG).show();
		}
		} catch (Exception e) {
			loadFailed = true;
			ErrorLog.W("WeiboCommunityTopicallActivity",e);
		}
		
		return list;
		
	}
}
