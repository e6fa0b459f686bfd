/*
 * Disease home screen: a search box and a fixed three-row menu, each leading to another activity.
 * Search text goes to JbDisIsOftenViewActivity with TypeId "3" and the text as Id. A menu row
 * click sends the row's index as TypeId to the activity chosen for that index. getData builds the
 * rows, and the item click listener reads those same maps back.
 */
package com.hk515.activity.jb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class JbMain extends BaseActivity {

	private Button btnsearch;
	private EditText editjb;
	private String searchstr;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jbmain);
		// 左上角返回按钮点击
		setClickBackListener(R.id.btnTopBack);
		setText(R.id.topMenuTitle, "疾病首页");
		// 初始化底部事件
		initBottomHomeButtonClickListener();
        btnsearch = (Button) findViewById(R.id.btnSearchJB);
        editjb = (EditText) findViewById(R.id.edit_jb);
        btnsearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchstr = editjb.getText().toString();
				// Only an exactly empty string is rejected; text made only of spaces is sent on
				// unchanged.
				if (searchstr.equals(""))
					MessShow("搜索为空");
				else {
					Intent intent;
					intent = new Intent(JbMain.this,
							JbDisIsOftenViewActivity.class);
					intent.putExtra("TypeId", "3");
					intent.putExtra("Id", searchstr);
					startActivity(intent);
				}
			}
		});
		final ListView lvJbmain = (ListView) findViewById(R.id.lvJbMain);
		try {
			// getData declares JSON and IO exceptions, so the adapter setup has to catch them; the
			// item listener below is attached in either case.
			SimpleAdapter ListAdapter = new SimpleAdapter(this, getData(),
					R.layout.jbmainitem, new String[] { "Name" },
					new int[] { R.id.tvjbmaintext });
			lvJbmain.setAdapter(ListAdapter);

		} catch (JSONException e) {
			ErrorLog.W("JbMain", e);
		} catch (IOException e) {
			ErrorLog.W("JbMain", e);
		}
		lvJbmain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Rows are the maps from getData, so "Id" is the row index as a string, "0" to
				// "2", and exactly one branch below matches it.
				String Id = ((HashMap<String, String>) lvJbmain
						.getItemAtPosition(arg2)).get("Id");
				Intent intent = null;
				if (Id.equals("0")) {
					intent = new Intent(JbMain.this,
							JbDisIsOftenViewActivity.class);
				}
				if (Id.equals("1")) {
					intent = new Intent(JbMain.this, JbKsListActivity.class);
				}
				if (Id.equals("2")) {
					intent = new Intent(JbMain.this, JbHumanSpotActivity.class);
				}
				intent.putExtra("TypeId", Id);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds one map per label with keys "Id" (its index) and "Name" (shown through the jbmainitem
	 * layout); the order of the array decides which activity each row opens.
	 */
	protected List<Map<String, String>> getData() throws JSONException,
			IOException {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		String[] mainitemStrings = { "热门疾病查找", "按科室查找", "按人体部位查找" };
		for (int i = 0; i < mainitemStrings.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Id", String.valueOf(i));
			map.put("Name", mainitemStrings[i]);
			data.add(map);
		}
		return data;
	}

	/**
	 * Opens the search view with TypeId "3" and an empty Id, the same extras the search button
	 * sends when its box has text.
	 */
	protected void searchDis() {
		Intent intent = new Intent(this, JbDisIsOftenViewActivity.class);
		intent.putExtra("TypeId", "3");
		intent.putExtra("Id", "");
		startActivity(intent);
	}

}
