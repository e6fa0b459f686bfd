/*
 * Shows every reply to one question. onCreate reads the question text, question id and asker id
 * from the Intent, displays the text and starts a worker thread that runs data(). data() fetches
 * page 1 of the replies, turns ReturnData into a list of maps, builds a SimpleAdapter over it and
 * signals handler, which attaches the adapter on the main thread. Tapping a reply opens
 * WBtiwenxqActivity with that reply's fields, treating the replier as the other party.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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

/**
 * 类名：WBtiwenallActivity.java
 * 说明：查看全部回复信息
 */
public class WBtiwenallActivity extends  BaseActivity {
	
	private String QuestionContent;
	private String QuestionID;
	private Button btnhf; 
	private String AskerUserID;
	
	private ListView ls;
	private SimpleAdapter mSimpleAdapter;	
	private Handler handler;
	List<Map<String, String>> list;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.wb_tiwen_xqall);
		
		btnhf = (Button)findViewById(R.id.btnTophf);
	    Intent intent = getIntent();
		QuestionContent  = intent.getStringExtra("QuestionContent");
		QuestionID  = intent.getStringExtra("QuestionID");
		AskerUserID  = intent.getStringExtra("AskerUserID");
		setText(R.id.tw_xq_neirong, QuestionContent);
		
		ls = (ListView) findViewById(R.id.Gr_tiwenalllist);
		// Runs on the main thread for both success and failure. After a failure, list is still the
		// empty list data() created first and mSimpleAdapter was never built, so the view stays
		// empty and the no-data toast shows.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				ls.setAdapter(mSimpleAdapter);
				if (list.size() == 0) {
					Toast.makeText(getApplicationContext(), "没有数据！", Toast.LENGTH_SHORT).show();
				}
			}
		};
		showLoading("提示", "正在加载请稍候！");
		// The request runs off the UI thread. JSON and IO errors are logged and still signal the handler.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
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
		
		ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			
				// Each row's map comes from JSONConvertHelper; the click reads the reply id,
				// replier id, question id and user name from it.
				HashMap<String, String> map = (HashMap<String, String>) ls
						.getItemAtPosition(arg2);
				String QuestionReplyContent = map.get("QuestionReplyContent") ;
				String QuestionReplyID = map.get("QuestionReplyID").toString();
				String UserID= map.get("UserID").toString(); 
				String QuestionID = map.get("QuestionID").toString();
			
			
				Intent intent = new Intent(WBtiwenallActivity.this, WBtiwenxqActivity.class);
				intent.putExtra("QuestionReplyContent", QuestionReplyContent);
				intent.putExtra("QuestionReplyID", QuestionReplyID);
				intent.putExtra("QuestionUserID", AskerUserID);
				intent.putExtra("QuestionID", QuestionID);
				intent.putExtra("UserID", UserID);
				// the conversation screen reads the other party as ByAskUserID / ByAskUserName
				intent.putExtra("ByAskUserID", UserID);
				intent.putExtra("ByAskUserName", map.get("UserName"));
				startActivity(intent);		
			}
		});

	}
	
	/**
	 * 获取数据
	 * @throws IOException
	 * @throws JSONException
	 */
	public void data() throws IOException, JSONException {
		// Assigned before the request, so the handler never finds list null even when the request
		// fails.
		list = new ArrayList<Map<String, String>>();
		HKRestClient client = new HKRestClient();
		// Only page 1 is requested; this screen has no paging.
		String data = client.getString("QuestionService/getQuestionReplyViewList?questionID="+ QuestionID+ "&pageIndex=" + "1");
		JSONObject jsonObject = new JSONObject(data);
		JSONArray jsonArray = jsonObject.getJSONArray("ReturnData");
		list = JSONConvertHelper.getList(jsonArray);

		// Only QuestionReplyContent is bound to a view; the other keys stay in each map for the
		// click handler.
		mSimpleAdapter = new SimpleAdapter(this, list,R.layout.wb_tiwen_xqalllist,
				new String[] { "QuestionReplyContent" },
				new int[] {R.id.tw_tw_neirong });
		Message msg = handler.obtainMessage();                                  
		msg.sendToTarget();                            
	}

}
