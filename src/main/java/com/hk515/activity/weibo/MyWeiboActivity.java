/*
 * Shows a community user's microblog page: a header with the name and the follow, fan and
 * private-letter counts, and a paged list of posts. A UserId of 0 in the intent means the
 * logged-in user's own page. That case uses the login-user endpoints and keeps the edit and letter
 * buttons; any other id hides them. Network work runs on worker threads, which hand results to
 * handlers. The first thread fetches page 1 and then the user info, whose message makes `handler`
 * fill the header and attach the adapter. Load-more posts each next page to handler1, which
 * appends it. A rename posts its result to handler2, which leaves edit mode and reloads the user
 * info.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.entity.JsonResultInfo;
import com.hk515.entity.ReturnInfo;
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWeiboActivity extends BaseActivity {

	private List<Map<String, String>> list;
	private SimpleAdapter mSimpleAdapter = null;
	private LinearLayout moreView;
	private ListView myListView;
	/**
	 * Last page fetched. It starts at 1 because onCreate loads page 1, and the load-more thread
	 * increments it before each request.
	 */
	private int pageIndex = 1;

	private Button loadMoreButton, btnFansCount, btnAttentionCount, btnSaveMyWeibo, btnPrivateLetterCount, btnEditMyWeibo;
	private TextView textWeiboName;
	private EditText EdittxtWeiboName;
	private ProgressBar pg;

	private Handler handler1, handler2;
	int UserId = 0;
	/**
	 * Starts from the intent extra. bindCommunityUserInfo then overwrites it with the server's
	 * name. It seeds the edit box and is compared with the typed text on save.
	 */
	String WeiboName = "";

	// 显示社区用户信息和微博列表
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			pdDialog.dismiss();
			// arg1 is 401 only when bindCommunityUserInfo saw that state code, meaning the user is
			// not logged in.
			if (msg.arg1 != 401) {
				setText(R.id.textWeiboName, bundle.getString("WeiboName"));
				setText(R.id.btnAttentionCount, "关注 (" + bundle.getString("AttentionCount") + ")");
				setText(R.id.btnFansCount, "粉丝 (" + bundle.getString("FansCount") + ")");
				setText(R.id.btnPrivateLetterCount, "私信 (" + bundle.getString("PrivateLetterCount") + ")");
				// A new adapter is built over the current list object on every user-info message,
				// including after a rename.
				mSimpleAdapter = new SimpleAdapter(MyWeiboActivity.this, list, R.layout.myweibolistitem,
						new String[] { "Title", "stubContent" }, new int[] { R.id.weiboTextTitle, R.id.weiboTextContent });
				// The footer is added before setAdapter, which older ListView versions require for
				// footers to show, and only once, since a rename reloads the user info.
				if (myListView.getFooterViewsCount() == 0) {
					myListView.addFooterView(moreView);
				}
				myListView.setAdapter(mSimpleAdapter);
				// Six rows are treated as a full page, so more may follow and the button is shown.
				// For example, a first page of 4 rows hides it at once.
				if (list.size() == 6) {
					loadMoreButton.setVisibility(View.VISIBLE);
					pg.setVisibility(View.GONE);
				} else {
					loadMoreButton.setVisibility(View.GONE);
					pg.setVisibility(View.GONE);
				}
			} else {
				showDialog("登录提示", "您尚未登录", null);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibomyweibo);

		showLoading("提示", "正在加载请稍候！");
		
		UserId = getIntent().getIntExtra("UserId", 0);
		// A missing or empty extra becomes "" so later comparisons and string concatenation never
		// see null.
		WeiboName = TextUtils.isEmpty(getIntent().getStringExtra("WeiboName")) ? "" : getIntent().getStringExtra("WeiboName");
		
		btnEditMyWeibo = (Button) findViewById(R.id.btnEditMyWeibo);
		if(UserId == 0){
			setText(R.id.topMenuTitle, "我的微博");
		}else{
			btnPrivateLetterCount = (Button) findViewById(R.id.btnPrivateLetterCount);
			btnPrivateLetterCount.setVisibility(View.GONE);	
			btnEditMyWeibo.setVisibility(View.GONE);
			setText(R.id.topMenuTitle, WeiboName + "的微博");
		}

		
		// my thread to load data
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Page 1 replaces the placeholder list before the user-info call sends its
				// message. The handler that binds the adapter therefore already sees the fetched
				// rows.
				list = GetLoginUserWeiboList(1, UserId);
				bindCommunityUserInfo(UserId);
			}
		});

		handler1 = new Handler() {
			public void handleMessage(Message msg) {

				// arg1 holds the row count of the page just fetched. A count of 0 means there are
				// no more pages, so the footer is hidden.
				if (msg.arg1 == 0) {
					MessShow("全部数据加载完毕");
					moreView.setVisibility(View.GONE);
				}

				loadMoreButton.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);

				// The page's items are appended to the list the adapter holds, so notifying is
				// enough.
				list.addAll((List<Map<String, String>>) msg.obj);
				mSimpleAdapter.notifyDataSetChanged();// 不是setAdapter，内容多了的话就直接notify
			}

		};

		// 点击底部菜单事件
		initBottomHomeButtonClickListener();

		setClickBackListener(R.id.btnTopBack);

		// 我的私信按钮
		setClickGoTo(R.id.btnPrivateLetterCount, PrivateLetterActivity.class);

		// 看专题按钮
		setClickGoTo(R.id.btnViewTopic, WeiboJcZTThemeActivity.class);

		// 筛选按钮
		setClickGoTo(R.id.btnNewWeiboSelect, WeiboAddsqDiscussinfoSelectActivity.class);

/**---------微博名称----------*/
		btnSaveMyWeibo = (Button) findViewById(R.id.btnSaveMyWeibo);
		textWeiboName = (TextView) findViewById(R.id.textWeiboName);
		EdittxtWeiboName = (EditText) findViewById(R.id.EdtxtWeiboName);
 
		// 编辑微博
		btnEditMyWeibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches the header from display mode to edit mode, seeding the box with the
				// current name.
				btnEditMyWeibo.setVisibility(View.GONE);
				textWeiboName.setVisibility(View.GONE);
				EdittxtWeiboName.setVisibility(View.VISIBLE);
				btnSaveMyWeibo.setVisibility(View.VISIBLE);
				EdittxtWeiboName.setText(WeiboName);
			}
		});
		
		handler2 = new Handler() {
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				Bundle bundle = msg.getData();
				MessShow(bundle.getString("ReturnMessage"));
				
				btnEditMyWeibo.setVisibility(View.VISIBLE);
				textWeiboName.setVisibility(View.VISIBLE);
				EdittxtWeiboName.setVisibility(View.GONE);
				btnSaveMyWeibo.setVisibility(View.GONE);
				// Reloads the user info so the header and WeiboName show the saved name. Through
				// `handler`, this also rebuilds the list adapter.
				bindCommunityUserInfo(UserId);
			}

		};
		
		/*
		 * 编辑微博名称
		 * */
		// 保存微博
		btnSaveMyWeibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An unchanged name skips the request and leaves edit mode straight away.
				if (EdittxtWeiboName.getText().toString().equals(WeiboName)) {
					btnEditMyWeibo.setVisibility(View.VISIBLE);
					textWeiboName.setVisibility(View.VISIBLE);
					EdittxtWeiboName.setVisibility(View.GONE);
					btnSaveMyWeibo.setVisibility(View.GONE);
					MessShow("保存成功!");
				} else {
					String ValidateTip = Validate();// 验证数据
					if (ValidateTip != null) {
						MessShow(ValidateTip);
					} else {
						showLoading("提示", "正在修改中请稍候！");
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								// On success, the result is delivered to handler2 on the main
								// thread.
								UpdateCommunityUserWeiboName(EdittxtWeiboName.getText().toString());
							}
						});
						thread.start();
					}
				}
			}
		});
		/**-----------粉丝------------*/
		btnFansCount = (Button) findViewById(R.id.btnFansCount);
		btnFansCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// UserId and WeiboName tell the fans page whose fans to list. The attention button
				// below passes them the same way.
				Intent intent = new Intent(MyWeiboActivity.this, WeiboFansActovity.class);
				intent.putExtra("UserId", UserId);
				intent.putExtra("WeiboName", WeiboName);
				startActivity(intent);

			}
		});
		/**---------关注---------------*/
		btnAttentionCount = (Button) findViewById(R.id.btnAttentionCount);
		btnAttentionCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyWeiboActivity.this, WeiboAttentionAcitvity.class);
				intent.putExtra("UserId", UserId);
				intent.putExtra("WeiboName", WeiboName);
				startActivity(intent);

			}
		});
		/**--------------列表--------------*/
		// 微博列表 弄进来就直接添加list
		myListView = (ListView) findViewById(R.id.myweibolist);
		// 获取moreView
		moreView = (LinearLayout) getLayoutInflater().inflate(R.layout.moredata, null);
		loadMoreButton = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		// Keeps the field non-null until the loading thread replaces it with page 1.
		list = new ArrayList<Map<String, String>>();
		// The list is fetched once the fields its thread uses are set.
		thread.start();

		// 点击加载更多

		loadMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button stays hidden until handler1 shows it again, so a second click cannot
				// start an overlapping load while pageIndex is being advanced.
				pg.setVisibility(View.VISIBLE);
				loadMoreButton.setVisibility(View.GONE);
				// 另开线程加载数据
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						pageIndex++;
						List<Map<String, String>> tempList = GetLoginUserWeiboList(pageIndex, UserId);
						Message msg = handler1.obtainMessage();
						// The row count lets handler1 detect an empty page without looking at the
						// list.
						msg.arg1 = tempList.size();
						// 如果刚加载完最后一页数据，再次点击加载更多会提示加载完毕
						msg.obj = tempList;// handler1 appends the rows on the main thread
						msg.sendToTarget();

					}
				});
				thread.start();

			}
		});

		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    
		     @Override  
		     public void onItemClick(AdapterView<?> parent, View view, int position,   
		      long id) {  
			    	  

		         // 获得选中项的HashMap对象  
		    	HashMap<String, String> map = (HashMap<String, String>) myListView.getItemAtPosition(position);  
		    	if (map == null) {
		    		return;
		    	}
		    	String _id = map.get("Id");
		    	String typeValue = map.get("TypeValue");
		    	String CommunityID = map.get("CommunityID");
		    	
		        Intent intent = new Intent(MyWeiboActivity.this, WeiboCommunityReplyActivity.class);
		        intent.putExtra("Id", _id);
		        intent.putExtra("TypeValue", typeValue);
		        intent.putExtra("CommunityID", CommunityID);
		        
		        startActivity(intent);
		       
		    	  
		     }  
		  });  

	}
	
	/**
	 * 跟我有关的话题查询
	 */
	private List<Map<String, String>> GetLoginUserWeiboList(int pageIndex,int UserId) {
		// Returns an empty list when the request fails or reports no success. If parsing fails
		// partway through the array, the rows read before the failure are returned.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		HKRestClient client = new HKRestClient();
		String mURL = "WeiboService/GetLoginUserWeiboList/" + pageIndex;
		
		if(UserId == 0){
			mURL= "WeiboService/GetLoginUserWeiboList/" + pageIndex;
		}else{
			// Another user's list is requested with query parameters instead of a path segment.
			mURL=  "WeiboService/GetWeiboList?userId=" + UserId + "&pageIndex=" + pageIndex;
		}
		String resultString = "";
		try {
			resultString = client.getString(mURL);
			JSONObject jObject = new JSONObject(resultString);
			boolean IsSuccess = jObject.getBoolean("IsSuccess");
			if (IsSuccess) {
				JSONArray array = jObject.getJSONArray("ReturnData");
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Map<String, String> map1 = new HashMap<String, String>();
						map1.put("Id", obj.getString("Id"));
						map1.put("Title", obj.getString("Title"));
						map1.put("stubContent", obj.getString("stubContent"));
						map1.put("TypeValue", obj.getString("TypeValue"));
						map1.put("CommunityID", obj.getString("CommunityID"));
						list.add(map1);
					}
				} else {
					MessShow("微博列表没有数据");
				}
			} else {
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {
			ErrorLog.W("MyWeiboActivity", ex);
		}
		return list;
	}

	/* 从服务器端获取社区用户信息 */
	private void bindCommunityUserInfo(int UserId) {
		JsonResultInfo jsonresultinfo = jsonHelper.getJsonResultInfoLoading("WeiboService/GetCurrentCommunityUserInfoRet");
		if(UserId == 0){
			jsonresultinfo = jsonHelper.getJsonResultInfoLoading("WeiboService/GetCurrentCommunityUserInfoRet");
		}else{
			jsonresultinfo = jsonHelper.getJsonResultInfoLoading("WeiboService/GetCommunityUserInfo?userId=" + UserId);
		}
		Bundle bundle = new Bundle();
		Message msg = handler.obtainMessage();
		if (jsonresultinfo.getStateCode() != 401) {
			try {
				ReturnInfo info = jsonresultinfo.getReturnInfo();
				boolean issuccess = info.GetIsSuccess();
				if (issuccess) {// 服务端处理成功
					JSONObject jobj = info.getReturnData();
					// Keeping the server's name here lets the edit box start from it and lets save
					// detect an unchanged name.
					WeiboName = jobj.getString("WeiboName");
					bundle.putString("WeiboName", jobj.getString("WeiboName"));
					bundle.putString("AttentionCount", jobj.getString("AttentionCount"));
					bundle.putString("FansCount", jobj.getString("FansCount"));
					bundle.putString("PrivateLetterCount", jobj.getString("PrivateLetterCount"));
					msg.setData(bundle);
				}
			} catch (JSONException e) {
				ErrorLog.W("MyWeiboActivity", e);
			}
		} else {
			msg.arg1 = 401;
		}
		
		// Sending in every case guarantees the handler runs and closes the loading dialog, even
		// after a failure.
		msg.sendToTarget();
	}

	/**
	 * Sends the server's ReturnMessage to handler2 only if the request and the JSON parse succeed.
	 * On an IO or JSON exception it only logs, and no message is sent.
	 */
	public void UpdateCommunityUserWeiboName(String WeiBoName) {
		HKRestClient client = new HKRestClient();
		String mURL = "WeiBoService/UpdateCommunityUserWeiboName?WeiboName=" + WeiBoName;
		String resultString = "";
		try {
			Message msg = handler2.obtainMessage();
			resultString = client.getString(mURL);
			JSONObject jobject = new JSONObject(resultString);
			Bundle bundle = new Bundle();
			bundle.putString("ReturnMessage", jobject.getString("ReturnMessage"));
			msg.setData(bundle);
			msg.sendToTarget();
		} catch (JSONException e) {
			ErrorLog.W("MyWeiboActivity", e);

		} catch (IOException e) {
			ErrorLog.W("MyWeiboActivity", e);

		}
	}

	/**
	 * Returns null when the name is acceptable, otherwise the message to show. The name must be
	 * non-empty and at most 12 characters, so a 13-character name is rejected.
	 */
	public String Validate() {
		String msgString = null;
		if (TextUtils.isEmpty(EdittxtWeiboName.getText())) {
			msgString = "微博名称不能为空";
		} else if (EdittxtWeiboName.getText().length() > 12) {
			msgString = "微博名称字符过长";
		}
		return msgString;
	}
}
