/*
 * Shows one community post and its replies. bindCommunityReply fills the header views with the
 * post's title, author and content, while GetByV_SQ_CommunityReplyObjectSAll fetches pages of
 * replies that feed a ListView through a SimpleAdapter. Page 1 is fetched on the main thread in
 * onCreate. Later pages are fetched on a worker thread when the footer button is pressed, then
 * handed to the Handler, which appends them to the shared list the adapter reads. The Id,
 * TypeValue and CommunityID extras must be numeric strings, since onCreate parses them.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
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
import com.hk515.entity.JsonResultInfo;
import com.hk515.entity.ReturnInfo;
import com.hk515.http.HKRestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboCommunityReplyActivity extends BaseActivity {
	
	private LinearLayout moreView;
	private ListView myListView;
	private SimpleAdapter mSimpleAdapter;
	private Button loadMoreButton;
	private ProgressBar pg;
	private Handler handler;
	private List<Map<String, String>> list;
	/**
	 * Last page requested; it starts at 1 because onCreate loads page 1 itself, and each load-more
	 * click increments it before fetching.
	 */
	private int pageIndex = 1;
	
	int Id = 0;
	int TypeValue = 0;
	int CommunityID = 0;
	private Button btn_AddSQReplyhf;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibocommunityreplyview);
		
		// Each extra is read as a String and parsed, so a missing or non-numeric extra throws here
		// and onCreate fails.
		Id = Integer.parseInt(getIntent().getStringExtra("Id"));
		TypeValue = Integer.parseInt(getIntent().getStringExtra("TypeValue"));
		CommunityID = Integer.parseInt(getIntent().getStringExtra("CommunityID"));
		
		this.setText(R.id.topMenuTitle, "微博详细");
		this.setClickBackListener(R.id.btnTopBack);
		
		myListView = (ListView) this.findViewById(R.id.listReply);
		
		moreView = (LinearLayout) getLayoutInflater().inflate(R.layout.moredata,
				null);
		loadMoreButton = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		// Runs on the main thread. An empty page (arg1 of 0) hides the footer for good, and the
		// rows in obj are appended to list, which is the same object the adapter holds, so
		// notifyDataSetChanged shows them.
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
		// The empty list made above is replaced by page 1; the adapter is built after this
		// assignment so it wraps the fetched list that the handler later extends.
		list = GetByV_SQ_CommunityReplyObjectSAll(Id, TypeValue, 1);

		// A full first page of exactly six rows means more may exist, so the load-more button
		// shows; any other count hides it.
		if (list.size() == 6) {
			loadMoreButton.setVisibility(View.VISIBLE);
			pg.setVisibility(View.GONE);
		}
		else {
			loadMoreButton.setVisibility(View.GONE);
			pg.setVisibility(View.GONE);
		}

		mSimpleAdapter = new SimpleAdapter(this, list,
				R.layout.weibocommunityreplyviewtext, new String[] {
						"Author", "Content" }, new int[] {
						R.id.labAuthor,	R.id.labContent});
		// The footer is added before setAdapter, the order ListView requires for footers.
		myListView.addFooterView(moreView);
		myListView.setAdapter(mSimpleAdapter);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				loadMoreButton.setVisibility(View.GONE);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// pageIndex advances even when the fetch then fails or returns nothing, so
						// a later click asks for the page after it.
						pageIndex += 1;
						List<Map<String, String>> tempList = GetByV_SQ_CommunityReplyObjectSAll(
								Id,TypeValue, pageIndex);
						Message msg = handler.obtainMessage();
						msg.arg1 = tempList.size();
						// The rows travel with the message; the handler appends them on the main
						// thread before notifyDataSetChanged.
						msg.obj = tempList;
						msg.sendToTarget();
					}
				});
				thread.start();
			}
		});
		
		bindCommunityReply(Id, TypeValue);
		
		btn_AddSQReplyhf = (Button) findViewById(R.id.btn_AddSQReplyhf);		
		btn_AddSQReplyhf.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WeiboCommunityReplyActivity.this, WeiboAddSqReply.class);
				// The ids go out as int extras, unlike the String extras this activity reads.
				intent.putExtra("disId", Id);
				intent.putExtra("TypeValue", TypeValue);
				intent.putExtra("CommunityID", CommunityID);
				startActivity(intent);
				// finish closes this screen, so backing out of the add-reply screen does not
				// return to this list.
				finish();
			}
		});
		initBottomHomeButtonClickListener();
	}
	
	/**
	 * Builds the request URL from post id, type and page, parses the response and returns one map
	 * per reply with Id, Author (with a suffix appended), Content and UserId. IsSuccess false
	 * shows a toast, an empty array shows a message and any exception is logged; each case returns
	 * the rows gathered so far, possibly empty but never null.
	 */
	private List<Map<String, String>> GetByV_SQ_CommunityReplyObjectSAll(int ID, int TypeValue, int pageIndex)
	{
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		HKRestClient client = new HKRestClient();
		String Url = "WeiBoService/GetByV_SQ_CommunityReplyObjectSAll?id=" + ID + "&typeVale=" + TypeValue + "&pageIndex=" + pageIndex;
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
				map.put("Author", obj.getString("Author")+"回应:   ");
				map.put("Content", obj.getString("Content"));
				map.put("UserId", obj.getString("UserId"));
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
			ErrorLog.W("WeiboCommunityReplyActivity",e);
		}
		
		return list;
		
	}	
	
	/**
	 * Loads the post header synchronously through jsonHelper and writes Title, Author (with
	 * suffix) and Content into the header labels; an unsuccessful result leaves them unchanged,
	 * and a missing field is logged after any earlier labels were already set.
	 */
	private void bindCommunityReply(int ID,int TypeValue)
	{
		JsonResultInfo info = jsonHelper.getJsonResultInfoLoading("WeiboService/GetByV_SQ_CommunityUnionAllRDTDetail?id="+ID+"&typeValue="+TypeValue);
		try{
		ReturnInfo retInfo = info.getReturnInfo();
		boolean isSuccess = retInfo.GetIsSuccess();
		if(isSuccess){
			JSONObject CommunityReply = retInfo.getReturnData();
			this.setText(R.id.lblReplyTitless,CommunityReply.getString("Title"));
			this.setText(R.id.lblReplyAuthorss,CommunityReply.getString("Author")+"发表：  ");
			this.setText(R.id.lblReplyContent,CommunityReply.getString("Content"));
			
		}  
		}
		 catch (JSONException e) {
			 ErrorLog.W("WeiboCommunityReplyActivity",e);
		}	
			
	}
	
}
