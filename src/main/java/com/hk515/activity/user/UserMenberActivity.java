/*
 * Shows the signed-in user's family members in a list and links to adding and editing them.
 * onCreate wires the back and add buttons. A worker thread then calls GetFamilyUsers, stores the
 * result in the list field and sends its size to handlerOne, which dismisses the progress dialog
 * and binds a SimpleAdapter that shows each ReName, or shows a message when the size is zero.
 * onResume starts the same fetch, so it also runs each time the screen comes back. Tapping a row
 * passes that member's fields to UserMenberEditAct as extras.
 */
package com.hk515.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class UserMenberActivity extends BaseActivity {

	private LinearLayout moreView;
	private ListView lst_cy;

	private SimpleAdapter mSimpleAdapter;
	/**
	 * Replaced as a whole by each fetch, and handlerOne builds a new adapter around the new list.
	 */
	private List<Map<String, String>> list;
	/**
	 * Holds the Phone extra, which is passed on to UserCreatembActivity.
	 */
	private String Phone;

	private Handler handler;
	private Handler handlerOne;
	private Button btnback;
	private Button btntj;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_manber);
		// 导航底部绑定
		initBottomHomeButtonClickListener();

		btnback = (Button) findViewById(R.id.btnTopGRZX);
		btntj = (Button) findViewById(R.id.btnTopTJ);
		lst_cy = (ListView) findViewById(R.id.Gr_Menberlist);
		Intent intent = getIntent();
		Phone = intent.getStringExtra("Phone");
		btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		btntj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserMenberActivity.this,
						UserCreatembActivity.class);
				intent.putExtra("Phone", Phone);
				startActivity(intent);

			}
		});
		handlerOne = new Handler() {
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				// arg1 carries the number of members fetched; zero shows a message and keeps
				// whatever adapter was set before.
				if(msg.arg1==0){
					MessShow("没有家庭成员相关数据");
				}else{

					// 经过上面的处理后已经获取到了list
					mSimpleAdapter = new SimpleAdapter(UserMenberActivity.this,
						list, R.layout.usercenter_manbertext,
						new String[] { "ReName" },
						new int[] { R.id.UserMenberNameText });
					
					lst_cy.setAdapter(mSimpleAdapter);}
			};
		};

		showLoading("提示","正在加载请稍候");

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Rows are built off the main thread, and handlerOne then reads the list field on
				// the main thread.
				list = GetFamilyUsers();
				Message msg = handlerOne.obtainMessage();
				msg.arg1=list.size();
				msg.sendToTarget();
			}
		});
				

		handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.arg1==0){
					MessShow("全部数据加载完毕");
				}
				mSimpleAdapter.notifyDataSetChanged();

			};
		};

		list = new ArrayList<Map<String, String>>();
		// The list is fetched once the fields its thread uses are set.
		thread.start();

		lst_cy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Each row item is a HashMap built by GetFamilyUsers, so the cast holds for this
				// adapter.
				@SuppressWarnings("unchecked")
				Map<String, String> map = (HashMap<String, String>) lst_cy
						.getItemAtPosition(arg2);
				String Id = map.get("Id");
				String ReName = map.get("ReName");
				String Sex = map.get("Sex");
				String Nums = map.get("Nums");
				String AppellativeIDs = map.get("AppellativeIDs");
				// This local Phone is the member's own number and shadows the field that holds the
				// Phone extra.
				String Phone = map.get("Phone");
				String menberuserid = map.get("menberuserid");

				Intent intent = new Intent(UserMenberActivity.this,UserMenberEditAct.class);
				intent.putExtra("ID", Id);
				intent.putExtra("ReName", ReName);
				intent.putExtra("Sex", Sex);
				intent.putExtra("Nums", Nums);
				intent.putExtra("AppellativeIDs", AppellativeIDs);
				intent.putExtra("Phone", Phone);
				intent.putExtra("menberuserid", menberuserid);
				startActivity(intent);

			}

		})

		;
	}

	/*
	 * 提供家庭成员
	 */
	private List<Map<String, String>> GetFamilyUsers() {
		// Builds one map per member with the keys Id, ReName, Sex, Nums, Phone, AppellativeIDs and
		// menberuserid, the last taken from the server's UserID. Any exception, such as one member
		// missing a key, ends the loop and returns the members added so far. The list comes back
		// empty on failure or when there is no data.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		HKRestClient client = new HKRestClient();
		String Url = "UserMainService/GetFamilyUsers";
		try {
			String str = client.getString(Url);
			JSONObject jObject = new JSONObject(str);
			boolean isSuccess = jObject.getBoolean("IsSuccess");
			if (isSuccess) {
				JSONArray array = jObject.getJSONArray("ReturnData");
				JSONObject jo = null;
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {

						jo = array.getJSONObject(i);

						Map<String, String> map1 = null;

						map1 = new HashMap<String, String>();
						map1.put("Id", jo.getString("Id"));
						map1.put("ReName", jo.getString("ReName"));
						map1.put("Sex", jo.getString("Sex"));
						map1.put("Nums", jo.getString("Nums"));
						map1.put("Phone", jo.getString("Phone"));
						map1.put("AppellativeIDs",
								jo.getString("AppellativeIDs"));
						map1.put("menberuserid", jo.getString("UserID"));
						list.add(map1);
					}

				} else {
					MessShow("没有数据");
				}
			} else {
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			ErrorLog.W("UserMenberActivity", e);
		}
		return list;

	}

	@Override
	protected void onResume() {
		// Refetches on every resume, including the first right after onCreate, so members added or
		// edited elsewhere appear on return.
		super.onResume();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				list = GetFamilyUsers();
				Message msg = handlerOne.obtainMessage();
				msg.arg1=list.size();
				msg.sendToTarget();
			}
		});
		thread.start();
		

	}
}
