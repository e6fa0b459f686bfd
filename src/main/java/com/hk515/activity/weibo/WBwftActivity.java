/*
 * Shows a paged list of micro-interviews fetched from a REST service, filtered by a state that two
 * tab buttons switch between 1 and 2. onCreate builds the views, checks the logged-in user, then
 * starts runnableOne on a background thread, which loads page 1 into the shared list field and
 * posts its size to handlerOne; handlerOne rebuilds the adapter and the footer on the UI thread.
 * The footer button loads the next page with getContentList, appends it to the same list and
 * notifies handlerMore. The sizefor field, written by getContentList, lets both handlers hide the
 * load-more footer when a page has fewer than 6 rows.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.util.PropertiesManage;
import com.hk515.common.Utils;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WBwftActivity extends BaseActivity {

	public WBwftActivity() {
	}

	/**
	 * runnableOne resets the page to 1, and the footer button increments it before each further
	 * request.
	 */
	private int pageIndex = 1;
	/**
	 * Sent to the service as the state query parameter: 1 for the "now" tab and 2 for the past
	 * tab.
	 */
	private int flags = 1;
	private ListView ls;
	private LinearLayout moreView;
	private Button bt;
	private ProgressBar pg;
	private Button btn_now;// 现在
	private Button btn_bf;// 往期微访谈
	private Button btn_back;// ◀返回按钮
	private Button btn_createWft;// 创建微访谈
	private MyAdapter mSimpleAdapter;

	/**
	 * runnableOne replaces this with a fresh list, and handlerOne then wraps it in a new
	 * MyAdapter. Footer loads append to that same object, so notifyDataSetChanged is enough to
	 * show them.
	 */
	private List<Map<String, String>> list;// 数据源

	private String UserID;// 用户id
	private String UserType;// 用户类型

	private String DoctorID;
	private String DoctorUserID;
	/**
	 * Row count of the last non-empty page. getContentList leaves it unchanged when a request
	 * returns nothing or fails, so the handlers may test a value left over from an earlier page.
	 */
	private int sizefor;
	private Handler handlerMore;
	private Handler handlerOne;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_weifangtan);
		initControll();
		// 加载更多完成后刷新列表
		handlerMore = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// arg1 is the size of the page just appended. Either a zero size or a short page
				// hides the footer; for example, a 4-row page sets sizefor to 4, and 4 < 6 hides
				// it.
				pdDialog.dismiss();
				if (msg.arg1 == 0) {
					MessShow("全部数据加载完毕");
					moreView.setVisibility(View.GONE);
				}
				if (sizefor < 6) {
					MessShow("全部数据加载完毕");
					moreView.setVisibility(View.GONE);
				}
				bt.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				mSimpleAdapter.notifyDataSetChanged();
			}
		};

		// Runs after runnableOne. A zero arg1 means the first page was empty, so no adapter is
		// built and mSimpleAdapter may stay null.
		handlerOne=new Handler(){
			public void handleMessage(android.os.Message msg) {
				pdDialog.dismiss();
				if (msg.arg1 == 0) {
					MessShow("没有微访谈数据");
					moreView.setVisibility(View.GONE);
				} else {
					if (sizefor < 6) {
						MessShow("全部数据加载完毕");
						moreView.setVisibility(View.GONE);
					} else {
						moreView.setVisibility(View.VISIBLE);
					}
					// The old footer is removed before it is added again, so repeated reloads keep
					// a single footer. The footer is added before setAdapter is called.
					ls.setAdapter(null);// 清除原来的adapter
					mSimpleAdapter = new MyAdapter(list);
					ls.removeFooterView(moreView);
					ls.addFooterView(moreView);// 新增底部按钮
					ls.setAdapter(mSimpleAdapter);
				}
			};
		};
		// The dialog is dismissed by whichever handler receives the load result.
		showLoading("提示", "正在加载微访谈数据");
		Thread th = new Thread(runnableOne);
		th.start();
		initClickListener();
	}

	private void initControll() {
		btn_now = (Button) findViewById(R.id.wb_wftnow);
		btn_bf = (Button) findViewById(R.id.wb_wftbefore);
		btn_createWft = (Button) findViewById(R.id.btn_createWft);
		btn_back = (Button) findViewById(R.id.btnTopBack);
		ls = (ListView) findViewById(R.id.Gr_Wftlist);
		// The footer view is inflated once and reused for every reload.
		moreView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.moredata, null);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		list = new ArrayList<Map<String, String>>();
		setWbmain();
		PropertiesManage pro = new PropertiesManage();
		UserLogin user = pro.GetUser();
		UserID = user.getId();
		UserType = user.getUserType();
		// A missing user id or user type ends the screen before any listener or load depends on
		// them.
		if (UserID == null || "".equals(UserID) || UserType == null
				|| "".equals(UserType)) {
			MessShow("请重新操作");
			this.finish();
			return;
		}
		// For user type "3", the create button is hidden and the intent extras are not read, so
		// DoctorID and DoctorUserID stay null.
		if (UserType.equals("3")) {
			btn_createWft.setVisibility(View.GONE);
		} else {
			Bundle b = getIntent().getExtras();
			DoctorID = b.getString("DoctorID");
			DoctorUserID = b.getString("DoctorUserID");
			if (DoctorID == null || "".equals(DoctorID)
					|| DoctorUserID == null || "".equals(DoctorUserID)) {
				MessShow("请重新操作");
				this.finish();
			}
			// Stores the doctor ids, the user id and the user type in the default shared
			// preferences.
			SharedPreferences mPreference = PreferenceManager
					.getDefaultSharedPreferences(this);
			mPreference.edit().putString("DoctorID", DoctorID)
					.putString("DoctorUserID", DoctorUserID)
					.putString("UserID", UserID).putString("UserType", UserType)
					.commit();
		}
	}

	private void initClickListener() {

		// 创建微访谈
		btn_createWft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(WBwftActivity.this, WBwftCActivity.class);
				it.putExtra("UserID", UserID);
				startActivity(it);
			}
		});
		// 现在
		btn_now.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// background
				setBackgroundDrawable(R.id.wb_wftnow, R.drawable.nav1b);
				setBackgroundDrawable(R.id.wb_wftbefore, R.drawable.nav5);
				flags = 1;
				showLoading("提示", "正在加载微访谈数据");
				// 清空list和adapter
				if (list.size() != 0) {
					list.clear();
					mSimpleAdapter.notifyDataSetChanged();
				}
				Thread th = new Thread(runnableOne);
				th.start();
			}
		});
		// 往期微访谈
		btn_bf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setBackgroundDrawable(R.id.wb_wftnow, R.drawable.nav1);
				setBackgroundDrawable(R.id.wb_wftbefore, R.drawable.nav5b);
				flags = 2;
				showLoading("提示", "正在加载微访谈数据");
				// 清空list和adapter
				if (list.size() != 0) {
					list.clear();
					mSimpleAdapter.notifyDataSetChanged();
				}
				Thread th = new Thread(runnableOne);
				th.start();
			}
		});
		// listview item跳转到详细页面
		ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows are the HashMaps built by getContentList. Clicking the footer row yields
				// null, which is why the check below returns early.
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) ls
						.getItemAtPosition(position);
				if (map == null) {
					return;
				}
				String MicroIinterviewID = map.get("MicroIinterviewID");
				String Title = map.get("Title");
				// The "DoctorID" key holds the row's DoctorUserID value from the JSON.
				String docId = map.get("DoctorID");
				Intent it = new Intent(WBwftActivity.this,
						WBwftnrActivity.class);
				it.putExtra("MicroIinterviewID", MicroIinterviewID);
				it.putExtra("DoctorUserID", DoctorUserID);
				it.putExtra("Title", Title);
				it.putExtra("DoctorID", docId);
				startActivity(it);
			}
		});
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				showLoading("提示", "正在加载微访谈数据");
				// The page number is advanced before the fetch and stays advanced even when the
				// page comes back empty.
				pageIndex++;
				List<Map<String, String>> tempList = getContentList(flags,
						pageIndex);
				list.addAll(tempList);

				Message msg = handlerMore.obtainMessage();
				msg.arg1 = tempList.size();
				msg.sendToTarget();
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
	}

	/**
	 * 获取微访谈列表
	 * 
	 * @param num
	 *            微访谈的状态
	 * @param pageIndex
	 *            页码
	 */
	private List<Map<String, String>> getContentList(int num, int pageIndex) {
		// This local list shadows the field, so each call returns a new list and callers decide
		// whether to replace or append.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		HKRestClient client = new HKRestClient();
		// The state and page number go in the query string.
		String Url = "MicroInterviewService/getMicroInterView?state=" + num
				+ "&pageIndex=" + pageIndex;
		try {
			String str = client.getString(Url);
			JSONObject jObject = new JSONObject(str);
			boolean isSuccess = jObject.getBoolean("IsSuccess");
			if (isSuccess) {
				JSONArray array = jObject.getJSONArray("ReturnData");
				int arrayLength = array.length();
				if (arrayLength > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Map<String, String> map1 = new HashMap<String, String>();

						// Parses StartTime as yyyy-MM-dd, reformats it with the yyyy年MM月dd日
						// pattern, and wraps it in parentheses with the start and end time picks.
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy年MM月dd日");
						String StartTime = format
								.format(new SimpleDateFormat("yyyy-MM-dd")
										.parse(obj.getString("StartTime")));
						String BeginDate = "(" + StartTime + " "
								+ obj.getString("StartTimePick") + "-"
								+ obj.getString("EndTimePick") + ")";
						String DoctorNaddT = obj.getString("DoctorName")
								+ obj.getString("DoctorTitle");
						String Title = obj.getString("Title");
						String TandB = Title + "  " + BeginDate;
						map1.put("MicroIinterviewID",
								obj.getString("MicroIinterviewID"));
						map1.put("Title", obj.getString("Title"));
						map1.put("TandB", TandB);
						map1.put("DoctorID", obj.getString("DoctorUserID"));
						map1.put("DoctorNaddT", DoctorNaddT);
						map1.put("State",
								Utils.GetWFTState(obj.getInt("State")));
						map1.put("IsRead", obj.getString("IsRead"));
						list.add(map1);
					}
					// Only a non-empty page updates sizefor.
					sizefor = arrayLength;
					return list;
				}

			}
		} catch (Exception e) {
			ErrorLog.W("WBwftActivity", e);
		}
		return list;
	}

	/**
	 * Keeps a reference to the list it is given, so later changes to that list appear after
	 * notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {

		private List<Map<String, String>> list;

		public MyAdapter(List<Map<String, String>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = list.get(position);
			ViewHolder holder;
			// A recycled row reuses the ViewHolder stored in its tag instead of looking its views
			// up again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(WBwftActivity.this).inflate(
						R.layout.wb_wft_newlist, null);
				holder.TandB = (TextView) convertView.findViewById(R.id.txtTandB);
				holder.DoctorNandZ = (TextView) convertView
						.findViewById(R.id.txtDocName);
				holder.pao = (TextView) convertView.findViewById(R.id.pao_wft);
				holder.state = (TextView) convertView.findViewById(R.id.txtState);
				
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				convertView.setTag(holder);
			}
			holder.TandB.setText(map.get("TandB"));
			holder.DoctorNandZ.setText(map.get("DoctorNaddT"));
			holder.state.setText(map.get("State"));
			String IsRead = map.get("IsRead");
			// IsRead "0" shows the "new" badge, while "1", null or empty hides it. Any other value
			// leaves the badge as the recycled row had it.
			if (IsRead != null&&!IsRead.equals("1")&&!"".equals(IsRead)) {
				if (IsRead.equals("0")) {
					holder.pao.setVisibility(View.VISIBLE);
					holder.pao.setText("new");
				}
			}else{
				holder.pao.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	private class ViewHolder {
		private TextView TandB;
		private TextView DoctorNandZ;
		private TextView state;
		private TextView pao;
	}

	/**
	 * Runs on a worker thread. It resets paging to page 1, replaces the list with the first page
	 * and passes the row count to handlerOne.
	 */
	Runnable runnableOne = new Runnable() {
		@Override
		public void run() {
			pageIndex=1;
			list = getContentList(flags, pageIndex);
			Message msg = handlerOne.obtainMessage();
			msg.arg1 = list.size();
			msg.sendToTarget();
		}
	};

}
