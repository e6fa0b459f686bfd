/*
 * Shows the sub-departments of one department, taken from the Department extra rather than
 * fetched, and opens the disease list for the one tapped. onCreate reads TypeId, Department and Id
 * from the extras and uses Id as the title. getData turns the Department text into one map per
 * entry, keyed by KsName. A tap sends the tapped KsName and the incoming TypeId to
 * JbDisIsOftenViewActivity, which reads the KsName extra when TypeId is "1".
 */
package com.hk515.activity.jb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JBKs2ListActivity extends BaseActivity {
	private ListView lvjbks2;
	private String typeId, Department, KsName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jbks2info);
		// getExtras is dereferenced at once, so this activity has to be started with extras, as
		// JbKsListActivity does.
		Bundle b = this.getIntent().getExtras();
		typeId = b.getString("TypeId");
		Department = b.getString("Department");
		KsName = b.getString("Id");
		// 初始化主页按钮（底部导航）
		initBottomHomeButtonClickListener();
		// 返回按钮
		setClickBackListener(R.id.btnTopBack);
		// 设置标题
		setText(R.id.topMenuTitle, KsName);
		lvjbks2 = (ListView) findViewById(R.id.lvKsList2);// 疾病科室小列表
		SimpleAdapter ListAdapter;
		try {
			ListAdapter = new SimpleAdapter(this, getData(), R.layout.jbks2listitem, new String[] { "KsName" },
					new int[] { R.id.txtJbKs2Name });
			lvjbks2.setAdapter(ListAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		lvjbks2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Map<String, String> map;
				map = (HashMap<String, String>) lvjbks2.getItemAtPosition(arg2);// 得到点击的对象
				String subKsName = map.get("KsName");
				Intent intent = new Intent(JBKs2ListActivity.this, JbDisIsOftenViewActivity.class);// 跳转页面
				intent.putExtra("TypeId", typeId);
				intent.putExtra("KsName", subKsName);
				startActivity(intent);
			}
		});

	}

	protected List<Map<String, String>> getData() throws JSONException, IOException {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Department must hold JSON array text such as [{"KsName":"a"}]. Wrapping it as the value
		// of a Department key lets JSONObject parse it. Anything else throws JSONException, which
		// onCreate only prints, and the list is then left without an adapter.
		String data = "{\"Department\":" + Department + "}";
		JSONObject jsob = new JSONObject(data);
		JSONArray jarr = jsob.getJSONArray("Department");
		if (jarr.length() > 0) {// 有数据
			for (int i = 0; i < jarr.length(); i++) {
				JSONObject obj = jarr.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("KsName", obj.getString("KsName"));
				list.add(map);
			}
		} else {
			Toast.makeText(getApplicationContext(), "没有数据！", 2).show();
		}

		return list;
	}

}
