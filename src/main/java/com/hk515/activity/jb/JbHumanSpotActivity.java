/*
 * Lists body parts fetched from the disease service and opens the disease list for the one tapped.
 * getData runs on the main thread inside onCreate and parses the ReturnData array through
 * JSONConvertHelper into rows whose Name fills each item. A request or parse failure is logged and
 * shown as a toast, and the list then has no adapter. On a tap, the name with 部 stripped is sent
 * as the Id extra, with the incoming TypeId, to JbDisIsOftenViewActivity. That activity uses it as
 * the rtbwName query value unless TypeId is "1".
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

public class JbHumanSpotActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jbhumanspot);

		// 初始化主页按钮（底部导航）
		initBottomHomeButtonClickListener();
		String typeId = getIntent().getStringExtra("TypeId");
		// 返回上一页
		setClickBackListener(R.id.btnTopBack);
		// 设置标题
		setText(R.id.topMenuTitle, "按人体部位查找");

		ListView lvHumanSpot = (ListView) findViewById(R.id.lvHumanSpot);// 控制区域
		SimpleAdapter ListAdapter;
		try {
			
			ListAdapter = new SimpleAdapter(this, getData(),
					R.layout.jbmainitem, new String[] { "Name" },
					new int[] { R.id.tvjbmaintext });
			lvHumanSpot.setAdapter(ListAdapter);
		} catch (JSONException e) {
			ErrorLog.W("JbHumanSpotActivity",e);
			Toast.makeText(getApplicationContext(), "获取数据失败！", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			ErrorLog.W("JbHumanSpotActivity",e);
			Toast.makeText(getApplicationContext(), "获取数据失败！", Toast.LENGTH_SHORT).show();
		}
		
		lvHumanSpot.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				HashMap<String, String> map;
				map = (HashMap<String, String>) lvHumanSpot.getItemAtPosition(arg2);// 得到点击的对象
				String rtbwName = map.get("Name");
				// replace removes every occurrence of 部, not only a trailing one; for example, a
				// name "X部" is sent as "X".
				rtbwName = rtbwName.replace("部", "");
				Intent intent = new Intent(JbHumanSpotActivity.this,
						JbDisIsOftenViewActivity.class);// 跳转页面
				intent.putExtra("TypeId", typeId);
				intent.putExtra("Id", rtbwName);
				startActivity(intent);
			}
		});
	}

	/*
	 * 获取所以人体部位
	 */
	protected List<Map<String, String>> getData() throws JSONException, IOException {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		HKRestClient client = new HKRestClient();
		String data = client.getString("DiseaseService/GetJB_HumanSpot");
		JSONObject jsob = new JSONObject(data);
		JSONArray jarr = jsob.getJSONArray("ReturnData");// 获得返回数据对象
	

		// An empty ReturnData array gives an empty list plus a toast. A missing ReturnData key
		// throws JSONException, and onCreate shows its failure toast instead.
		if (jarr.length() > 0) {
			list = JSONConvertHelper.getList(jarr);
		} else {
			Toast.makeText(getApplicationContext(), "没有数据！", 2).show();
		}

		return list;
	}

}
