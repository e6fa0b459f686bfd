/*
 * Shows a fixed menu of eight detail sections for one disease and opens the section tapped.
 * getData builds the rows locally from two parallel arrays, so nothing is fetched here. The click
 * listener captures the disease ID from the JbId extra. It forwards that ID, with the row's Field
 * and ValueStr, to JbInfoItemActivity, which puts Field into its request as the field parameter.
 */
package com.hk515.activity.jb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JbInfoActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jbinfo);

		// 返回上一页
		setClickBackListener(R.id.btnTopBack);
		// 初始化主页按钮（底部导航）
		initBottomHomeButtonClickListener();
		String Id = getIntent().getStringExtra("JbId");// 词条ID
		String jbName = getIntent().getStringExtra("JbName");// 词条名称
		// 设置标题
		setText(R.id.topMenuTitle, jbName);

		ListView lvJbInfo = (ListView) findViewById(R.id.lvJbInfoItem);// 控制区域
		SimpleAdapter ListAdapter = new SimpleAdapter(this, getData(),
				R.layout.jbmainitem, new String[] { "ValueStr" },
				new int[] { R.id.tvjbmaintext });
		lvJbInfo.setAdapter(ListAdapter);

		lvJbInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				HashMap<String, String> map = (HashMap<String, String>) lvJbInfo
						.getItemAtPosition(arg2);// 得到点击的对象
				String fieldString = map.get("Field");
				Intent intent = new Intent(JbInfoActivity.this,
						JbInfoItemActivity.class);// 跳转页面
				intent.putExtra("JbId", Id);
				intent.putExtra("Field", fieldString);
				// ValueStr keeps its trailing space and becomes the next screen's title.
				intent.putExtra("Name", map.get("ValueStr"));
				startActivity(intent);
			}
		});

	}

	protected List<Map<String, String>> getData() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// valueStrings and field pair up by index, and the loop is bounded by valueStrings.length,
		// so both arrays must keep the same length and order; for example, index 2 pairs 治疗 with
		// ZhiLiaoFangFa.
		String[] valueStrings = new String[] { "病因 ", "症状 ", "治疗 ", "护理 ",
				"饮食保健 ", "检查 ", "鉴别 ", "并发症 " };
		String[] field = new String[] { "BingYin", "ZhenDuanXinxi",
				"ZhiLiaoFangFa", "JBHuLi", "ShBjian", "ThoseWhoCheck",
				"JianBie", "BingFaZheng" };
		for (int i = 0; i < valueStrings.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Field", field[i]);
			map.put("ValueStr", valueStrings[i]);
			list.add(map);
		}
		return list;
	}

}
