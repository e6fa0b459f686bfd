/*
 * Shows a department's doctors, or doctors found by name within a city, in pages, and opens a
 * doctor's appointment list on tap. runnableOne fetches page 1 on a worker thread into the shared
 * list field. handlerOne then builds listAdapter over that list and adds or removes the moreView
 * footer. The footer button runs runnableMore, whose page handlerMore appends to the same list
 * before refreshing the adapter. pageIndex, sizefor and loadFailed are written on worker threads
 * and read after each message arrives.
 */
package com.hk515.activity.yygh;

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

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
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

public class YyghKsdoctorListActivity extends BaseActivity {
	private Button btnMoreD;
	private LinearLayout moreView;
	private Handler handler;
	private String cityID;
	private String doctorName;
	private String HospitalNumber;
	private String DepartmentNumber;
	ListView ksDoctorListView;
	private String ksId;
	List<Map<String, String>> list;
	SimpleAdapter listAdapter;
	private int sizefor;
	private ProgressBar pg;
	private Button bt;
	private Handler handlerOne;
	private Handler handlerMore;
	private String hosId;
	private String hosName;
	/**
	 * Number of the last page requested. Page 1 comes from runnableOne, and runnableMore
	 * increments this before each further request.
	 */
	private int pageIndex = 1;
	private boolean loadFailed;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ksdoctor);
		String ksName = getIntent().getStringExtra("KsName");
		setClickBackListener(R.id.btnTopBack);
		setText(R.id.topMenuTitle, ksName);
		initBottomHomeButtonClickListener();
		hosId = getIntent().getStringExtra("HosId");
		ksId = getIntent().getStringExtra("KsId");
		hosName = getIntent().getStringExtra("HosName");
		HospitalNumber = getIntent().getStringExtra("HospitalNumber");
		DepartmentNumber = getIntent().getStringExtra("DepartmentNumber");
		cityID = getIntent().getStringExtra("CityId");
		doctorName = getIntent().getStringExtra("DoctorName");
		moreView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.moredata, null);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		setBackgroundDrawable(R.id.ksLbText, R.drawable.nav1b);
		ksDoctorListView = (ListView) findViewById(R.id.ksDoctorListView);
		handlerOne = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();

				// arg1 is the size of page 1. A value of zero means there is nothing to show, so
				// the footer is removed and no adapter is set.
				if (msg.arg1 == 0) {
					MessShow("没有数据");
					if (ksDoctorListView.getFooterViewsCount() > 0) {
						ksDoctorListView.removeFooterView(moreView);
					}

				} else {
					// sizefor holds the length of the last non-empty page from getData. A first
					// page of 10 rows adds the footer; a first page of 4 rows means no further
					// page is offered.
					listAdapter = new SimpleAdapter(
							YyghKsdoctorListActivity.this, list,
							R.layout.ksdoctoritem, new String[] { "DoctorName",
									"Zhicheng", "Hobby" }, new int[] {
									R.id.DocName, R.id.DocZc, R.id.DocHobby });
					// 始终以底部作为下一页的开始
					if (sizefor < 6) {
						if (ksDoctorListView.getFooterViewsCount() > 0) {
							ksDoctorListView.removeFooterView(moreView);
						}
					} else {
						ksDoctorListView.addFooterView(moreView);
					}
					ksDoctorListView.setAdapter(listAdapter);
				}
			}
		};
		handlerMore = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				// arg1 is the size of the new page alone, or -1 when the request failed. A value of
				// 0 ends paging by hiding the footer.
				if (msg.arg1 == 0) {
					MessShow("全部数据加载完毕");
					moreView.setVisibility(View.GONE);
				}
				// 少于6条数据时，不让出现加载更多按钮
				if (sizefor < 6) {
					moreView.setVisibility(View.GONE);
				}
				// The load button and spinner are restored even after a failure. The user can then
				// tap again, which requests the same page.
				bt.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				// The new page is appended here into the same list object the adapter holds, so
				// this redraw shows the new rows.
				@SuppressWarnings("unchecked")
				List<Map<String, String>> templist = (List<Map<String, String>>) msg.obj;
				list.addAll(templist);
				listAdapter.notifyDataSetChanged();
			}
		};
		showLoading("提示", "正在加载请稍候！");
		Thread thread = new Thread(runnableOne);
		thread.start();
		bt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				showLoading("提示", "正在加载数据");
				Thread thread = new Thread(runnableMore);
				thread.start();
			}
			});
		Button ksinfo = (Button) findViewById(R.id.hospitalInfoText);
		ksinfo.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YyghKsdoctorListActivity.this,
						YyghKsDetailActivity.class);				
				intent.putExtra("HosId", hosId);
				intent.putExtra("KsId", ksId);
				intent.putExtra("HosName", hosName);
				intent.putExtra("KsName", ksName);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		ksDoctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) ksDoctorListView
						.getItemAtPosition(arg2);
				final String Id = map.get("Id");
				final String docName = map.get("DoctorName");
				final String PicPath = map.get("PicPath");
				Intent intent = new Intent(YyghKsdoctorListActivity.this,
						YyhyListActivity.class);
				intent.putExtra("PicPath", PicPath);
				intent.putExtra("DocId", Id);
				intent.putExtra("KsId", ksId);
				intent.putExtra("HosId", hosId);
				intent.putExtra("HosName", hosName);
				intent.putExtra("KsName", ksName);
				intent.putExtra("DocName", docName);
				startActivity(intent);
			}
		});
	}

	/**
	 * Replaces the list field with page 1. getData returns an empty list on any failure, so arg1
	 * is 0 and handlerOne shows the no-data message.
	 */
	Runnable runnableOne = new Runnable() {
		@Override
		public void run() {
			list = getData(hosId, ksId, 1);
			Message msg = handlerOne.obtainMessage();
			msg.arg1 = list.size();
			msg.sendToTarget();

		}

	};

	Runnable runnableMore = new Runnable() {

		@Override
		public void run() {
			// The index is advanced before the request. On an IO failure it is stepped back and
			// arg1 is set to -1, so the next tap requests the same page. A JSON error does not set
			// loadFailed, so it arrives as an empty page with arg1 = 0.
			pageIndex++;
			List<Map<String, String>> templist = getData(hosId, ksId, pageIndex);
			Message msg = handlerMore.obtainMessage();
			if (loadFailed) {
				pageIndex--;
				msg.arg1 = -1;
			} else {
				msg.arg1 = templist.size();
			}
			msg.obj = templist;
			msg.sendToTarget();
		}
	};

	/**
	 * Returns the rows of one page. It returns an empty list when the request fails, when
	 * IsSuccess is false or when ReturnData is empty. loadFailed is reset on entry and set only
	 * for IOException.
	 */
	protected List<Map<String, String>> getData(String hosId, String ksId,
			int pageIndex) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		HKRestClient client = new HKRestClient();
		loadFailed = false;

		try {
			String jsonString;
			// Without cityID, the page comes from the hospital and department numbers passed in
			// the intent. With cityID, doctors are searched by doctorName within the city, and the
			// page number is sent as i. For example, page 2 for city 3 requests
			// ?i=2&cityID=3&doctorName=...
			if (cityID == null) {
				jsonString = client.getString("YyghService/GetHY_DoctorAll?"
						+ "pageIndex=" + pageIndex + "&HospitalNumber="
						+ HospitalNumber + "&DepartmentNumber="
						+ DepartmentNumber);
			} else {
				jsonString = client
						.getString("YyghService/GetByDoctorNameHY_DoctorView?i="
								+ pageIndex + "&cityID=" + cityID + "&doctorName="
								+ doctorName); 
			}

			JSONObject jsonObject = new JSONObject(jsonString);
			boolean isSuccess = jsonObject.getBoolean("IsSuccess");
			if (isSuccess) {
				JSONArray jsonArray = jsonObject.getJSONArray("ReturnData");
				if (jsonArray.length() > 0) {
					list = JSONConvertHelper.getList(jsonArray);
					// sizefor is left unchanged for an empty page, so after the last page it still
					// holds the previous page's length.
					sizefor = jsonArray.length();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			loadFailed = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

}
