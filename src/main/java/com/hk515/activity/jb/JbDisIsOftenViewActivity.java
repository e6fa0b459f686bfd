package com.hk515.activity.jb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.http.HKRestClient;
import com.hk515.http.JSONConvertHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged disease list. TypeId picks the query: "0" is common diseases, "1" by department, "2" by
 * body part, "3" by disease name.
 */
public class JbDisIsOftenViewActivity extends BaseActivity {
	ListView lvRemenJB;
	private Button loadMoreButton;// 加载更多按钮
	SimpleAdapter ListAdapter;
	private LinearLayout moreView;// 加载更多布局
	List<Map<String, String>> list;
	private ProgressBar pg;// 进度条
	private Handler handler;// 处理加载
	private String id;
	private int pageIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jbremen);
		initBottomHomeButtonClickListener();
		setClickBackListener(R.id.btnTopBack);
		String typeId = getIntent().getStringExtra("TypeId");
		// typeId must not be null. Only TypeId "1" reads the "KsName" extra; every other value
		// reads "Id".
		if (typeId.equals("1")) {

			id = getIntent().getStringExtra("KsName");
		} else {
			id = getIntent().getStringExtra("Id");
		}

		setText(R.id.topMenuTitle, id);

		lvRemenJB = (ListView) findViewById(R.id.lvRemenJB);

		moreView = (LinearLayout) getLayoutInflater().inflate(R.layout.moredata, null);
		loadMoreButton = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);

		handler = new Handler() {
			public void handleMessage(Message msg) {
				// arg1 holds the number of rows just fetched, or -1 when the fetch failed. Only 0
				// hides the footer; a failed fetch or a short
				// non-empty page leaves it visible.
				if (msg.arg1 == 0) {
					MessShow("全部数据加载完毕");
					moreView.setVisibility(View.GONE);
				}
				loadMoreButton.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				// The handler is created on the main thread, so the fetched rows are appended and
				// the adapter refreshed there.
				list.addAll((List<Map<String, String>>) msg.obj);
				ListAdapter.notifyDataSetChanged();
			}
		};

		// Non-null default so the size checks and adapter below still work when getData throws.
		list = new ArrayList<Map<String, String>>();
		try {
			list = getData(typeId, id, pageIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ListAdapter = new SimpleAdapter(this, list, R.layout.jbmainitem,
				new String[] { "Name" }, new int[] { R.id.tvjbmaintext });

		// A first page with fewer than 10 rows is treated as complete, so no load-more footer is
		// added.
		if (list.size() >= 10) {
			lvRemenJB.addFooterView(moreView); // 设置列表底部视图
		}
		if (list.size() == 0) {
			Toast.makeText(getApplicationContext(), "没有数据！", 2).show();
		}
		lvRemenJB.setAdapter(ListAdapter);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				loadMoreButton.setVisibility(View.GONE);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						List<Map<String, String>> tempList = null;
						try {
							// pageIndex advances before the request and steps back when it fails,
							// so the next tap asks for the same page again.
							pageIndex++;
							tempList = getData(typeId, id, pageIndex);
						} catch (JSONException e) {
							ErrorLog.W("JbDisIsOftenViewActivity", e);
						} catch (IOException e) {
							ErrorLog.W("JbDisIsOftenViewActivity", e);
						}
						// A failed fetch is reported as -1, so the handler keeps the footer for a
						// retry.
						boolean failed = tempList == null;
						if (tempList == null) {
							pageIndex--;
							tempList = new ArrayList<Map<String, String>>();
						}
						Message msg = handler.obtainMessage();
						msg.arg1 = failed ? -1 : tempList.size();// 将个数传到msg中
						// Rows travel with the message; the handler appends them on the main thread.
						msg.obj = tempList;
						msg.sendToTarget();
					}
				});
				thread.start();
			}
		});

		lvRemenJB.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Map<String, String> map;
				// Rows must carry "ID" and "Name" keys in the server data.
				map = (HashMap<String, String>) lvRemenJB.getItemAtPosition(arg2);// 得到点击的对象
				if (map == null) {
					return;
				}
				String Id = map.get("ID");
				String jbNameString = map.get("Name");
				Intent intent = new Intent(JbDisIsOftenViewActivity.this, JbInfoActivity.class);
				intent.putExtra("JbId", Id);
				intent.putExtra("JbName", jbNameString);
				startActivity(intent);
			}
		});

	}

	/**
	 * Builds the endpoint from typeId. "0" ignores id; a name from the lists is appended to the
	 * query as is, the typed disease name ("3") encoded. A typeId outside "0" to "3" leaves
	 * urlString empty.
	 */
	protected List<Map<String, String>> getData(String typeId, String id, int pageIndex) throws JSONException,
			IOException {
		String urlString = "";
		String pageIndexParam = "&pageIndex=" + String.valueOf(pageIndex);
		if (typeId.equals("0")) {// 常见疾病
			urlString = "DiseaseService/GetByJB_DisIsOftenAll?pageIndex=" + String.valueOf(pageIndex);
		} else {
			if (typeId.equals("1")) {// 按科室查询
				urlString = "DiseaseService/GetByJB_DisAllByName?ksName=" + id + pageIndexParam;
			}
			if (typeId.equals("2")) {// 按人体部位查询
				urlString = "DiseaseService/GetJB_DisByHumanSpotAllByName?rtbwName=" + id + pageIndexParam;
			}
			if (typeId.equals("3")) {// 按疾病名称查询
				urlString = "DiseaseService/GetByJB_DisAllByDiseaseName?diseaseName=" + URLEncoder.encode(id, "UTF-8") + pageIndexParam;
			}
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		HKRestClient client = new HKRestClient();
		String data = client.getString(urlString);
		JSONObject jsob = new JSONObject(data);

		JSONArray jarr = jsob.getJSONArray("ReturnData");// 获得返回数据对象

		// An empty ReturnData array yields an empty list rather than null.
		if (jarr.length() > 0) {
			list = JSONConvertHelper.getList(jarr);
		}
		return list;
	}
}
