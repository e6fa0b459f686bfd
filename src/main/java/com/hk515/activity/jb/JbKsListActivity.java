/*
 * Lists departments fetched from the disease service and sends a tap either to a sub-department
 * list or straight to the disease list. getData runs synchronously in onCreate and keeps each
 * entry's KsName and Department as strings. Department holds nested JSON array text, which
 * JBKs2ListActivity parses later. The incoming TypeId is forwarded on both paths, and both targets
 * end up opening JbDisIsOftenViewActivity with a KsName extra.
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
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JbKsListActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jbkslist);

		// 初始化主页按钮（底部导航）
		initBottomHomeButtonClickListener();
		// 返回按钮
		setClickBackListener(R.id.btnTopBack);
		// 设置标题
		setText(R.id.topMenuTitle, "按科室查询");
		final String typeId = getIntent().getStringExtra("TypeId");
		ListView lvjbks = (ListView) findViewById(R.id.lvKsJB);// 疾病科室列表
		SimpleAdapter ListAdapter;
		try {
			ListAdapter = new SimpleAdapter(this, getData(),
					R.layout.jbmainitem, new String[] { "KsName" },
					new int[] { R.id.tvjbmaintext });
			lvjbks.setAdapter(ListAdapter);// 绑定数据
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "获取数据失败！", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "获取数据失败！", Toast.LENGTH_SHORT).show();
		}

		lvjbks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				HashMap<String, String> map;
				map = (HashMap<String, String>) lvjbks.getItemAtPosition(arg2);// 得到点击的对象
				String ksName = map.get("KsName");
				String Department = map.get("Department");
				// Department is the raw array text, so its length decides the route. "[]" has
				// length 2 and goes straight to the disease list. Any longer text, such as an
				// array with one entry, opens JBKs2ListActivity so a sub-department can be picked.
				if (Department.length() > 2) {
					Intent intent = new Intent(JbKsListActivity.this,
							JBKs2ListActivity.class);// 跳转页面
					intent.putExtra("TypeId", typeId);
					intent.putExtra("Id", ksName);
					intent.putExtra("Department", Department);
					startActivity(intent);
				} else {
					Intent intent = new Intent(JbKsListActivity.this,
							JbDisIsOftenViewActivity.class);// 跳转页面
					intent.putExtra("TypeId", typeId);
					intent.putExtra("KsName", ksName);
					intent.putExtra("Department", Department);
					startActivity(intent);
				}
			}
		});
	}

	protected List<Map<String, String>> getData() throws JSONException,
			IOException {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		HKRestClient client = new HKRestClient();
		String data = client
				.getString("DiseaseService/GetByJC_DepartmentsDictionary");
		JSONObject jsob = new JSONObject(data);
		JSONArray jarr = jsob.getJSONArray("ReturnData");// 获得返回数据对象
		if (jarr.length() > 0) {// 有数据
			for (int i = 0; i < jarr.length(); i++) {
				JSONObject obj = jarr.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("KsName", obj.getString("KsName"));
				// getString turns a JSON array value into its text form, which is what
				// JBKs2ListActivity parses again. A missing Department key throws JSONException,
				// and onCreate then shows its failure toast.
				map.put("Department", obj.getString("Department"));
				list.add(map);
			}
		} else {
			// Shown only for an empty array. Request or parse errors are reported by onCreate
			// with their own toast.
			Toast.makeText(getApplicationContext(), "没有数据！", 2).show();
		}

		return list;
	}
}
