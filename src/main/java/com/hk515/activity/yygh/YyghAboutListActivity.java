/*
 * Lists booking notices by title. onCreate binds the views, creates the handler, shows a loading
 * dialog and starts getListData on a worker thread. The handler then dismisses the dialog and
 * attaches the adapter that getListData built. Tapping a row passes that row's map, holding Id and
 * Title, to YyghAboutinfoActivity.
 */
package com.hk515.activity.yygh;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**预约须知*/
public class YyghAboutListActivity extends BaseActivity {

	private SimpleAdapter mSimpleAdapter;
	private ArrayList<HashMap<String, String>> list;
	private ListView lv = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yyghaboutlist);
		bind();
				// The handler must exist before the worker starts, because getListData posts to it
				// when it finishes.
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						pdDialog.dismiss();
						lv.setAdapter(mSimpleAdapter);
					}
				};
				showLoading("提示", "正在加载中...");
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						getListData();
					}
				});
				thread.start();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,long id) {
				// Rows are the HashMaps built in getListData, so this cast holds.
				@SuppressWarnings("unchecked")
				Map<String, String> hmap = (HashMap<String, String>) lv.getItemAtPosition(position);
				setIntentSentToActivity(hmap, YyghAboutinfoActivity.class);
				overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			}
		});
	}
	public void bind() {
		setText(R.id.topMenuTitle,"预约须知");
		setClickBackListener(R.id.btnTopBack);
		lv = (ListView) findViewById(R.id.lv);
		initBottomHomeButtonClickListener();
	}

	private Handler handler;
	public void getListData() {
		list = new ArrayList<HashMap<String, String>>();
		JSONObject josb = jsonHelper.getLoading(getResource(R.string.GET_HELPER_LIST));
		try {
			JSONArray array = josb.getJSONArray("ReturnData");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Id", obj.getString("Id"));
				map.put("Title", obj.getString("Title"));
				list.add(map);
			}
			// The adapter is built only when parsing succeeds; after a JSONException it stays
			// null, and the list shows nothing.
			mSimpleAdapter = new SimpleAdapter(this, list, R.layout.yyghaboutitem,new String[] { "Title" }, new int[] {R.id.labTitle });
		} catch (JSONException e) {
			ErrorLog.W("YyghAboutListActivity", e);
		}
		// The message is posted after success or a JSON failure alike, so the dialog is dismissed
		// in both cases.
		Message m = handler.obtainMessage();
		m.sendToTarget();
	}
}
