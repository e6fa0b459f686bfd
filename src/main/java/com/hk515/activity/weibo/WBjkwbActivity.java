/*
 * Shows one doctor's microblog posts as a paged list, fetched from the MicroBlogService endpoint
 * with the doctorID passed in the launching intent. onCreate starts a worker thread running
 * runnableOne, which fetches page 1 through getdata and posts to handlerOne on the main thread;
 * handlerOne builds the adapter and attaches the load-more footer. Each footer button press runs
 * runnableMore on a new thread, which fetches the next page and posts the rows to handlerMore to
 * be appended. The field sizefor, set by getdata, tells both handlers whether the last page was
 * short enough to hide the footer. Tapping a post opens WBxiangqingActivity with that row's
 * fields.
 */
package com.hk515.activity.weibo;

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
import com.hk515.util.PropertiesManage;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WBjkwbActivity extends BaseActivity
{
	/**
	 * handlerOne handles the first page and handlerMore each later page; both are created in
	 * onCreate, so their messages are handled on the main thread.
	 */
	private Handler handler, handlerOne, handlerMore;
	private ListView lv;
	String UserId;
	private Button bt, btnfind, btngeren, btntiwen;
	private SimpleAdapter mSimpleAdapter;
	String WeiboName = "";

	private String doctorID, UserType, UserID, UserDetailID1;
	private ProgressBar pg;
	private LinearLayout moreView;
	/**
	 * pageIndex is the last page requested; sizefor is the row count of the last non-empty page,
	 * written by getdata on a worker thread before the message that reads it is sent.
	 */
	private int pageIndex = 1, sizefor;
	/**
	 * runnableOne replaces this list before the adapter wraps it; later pages are appended to the
	 * same object, so the adapter sees them.
	 */
	List<Map<String, String>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_jkwb);
		setClickBackListener(R.id.btnTopBack);

		Intent intentwb = getIntent();

		PropertiesManage pm = new PropertiesManage();
		UserLogin userLoginEntity = pm.GetUser();
		UserType = userLoginEntity.getUserType();
		UserId = intentwb.getStringExtra("UserID");
		doctorID = intentwb.getStringExtra("doctorID");
		lv = (ListView) this.findViewById(R.id.Gr_JKWBlist);

		list = new ArrayList<Map<String, String>>();
		// The footer is inflated here but added to the list only once the first page has arrived.
		moreView = (LinearLayout) getLayoutInflater().inflate(R.layout.moredata, null);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);

		if (UserType.equals("3"))
		{
			findViewById(R.id.tv_view).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_view1).setVisibility(View.VISIBLE);
		}

		handlerOne = new Handler() {
			public void handleMessage(Message msg)
			{
				pdDialog.dismiss();
				if (msg.arg1 == 0)
				{
					MessShow("没有数据");
					moreView.setVisibility(View.GONE);
				} else
				{
					// A page shorter than 6 rows is taken as the last one: a first page of 4 rows
					// hides the footer, while a page of 10 keeps it.
					if (sizefor < 6)
					{
						moreView.setVisibility(View.GONE);
					}

					mSimpleAdapter = new SimpleAdapter(WBjkwbActivity.this, list, R.layout.wb_jkwb_list, new String[]
					{ "UserWeboName", "MicroBlogContent", "replyCount", "CreateDate" }, new int[]
					{ R.id.weiboTextTitle, R.id.weiboTextContent, R.id.wb_huifu2, R.id.tvCreateDate });

					// The footer is added before setAdapter, the order older Android list views
					// require for footer views.
					lv.addFooterView(moreView);
					lv.setAdapter(mSimpleAdapter);
				}
			}
		};
		handlerMore = new Handler() {
			public void handleMessage(Message msg)
			{
				pdDialog.dismiss();
				if (msg.arg1 == 0)
				{
					MessShow("全部数据加载完毕");
					moreView.setVisibility(View.GONE);
				}
				// After an empty page sizefor still holds the previous page's count, so the arg1
				// check above is what hides the footer in that case.
				if (sizefor < 6)
				{
					moreView.setVisibility(View.GONE);
				}
				bt.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				list.addAll((List<Map<String, String>>) msg.obj);
				mSimpleAdapter.notifyDataSetChanged();
			}
		};
		showLoading("提示", "正在加载请稍候！");
		Thread thread1 = new Thread(runnableOne);
		thread1.start();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// The footer row has no backing map, so a tap on it returns null and is ignored.
				Map<String, String> map = (HashMap<String, String>) lv.getItemAtPosition(arg2);
				if (map == null) {
					return;
				}

				String MicroBlogID = map.get("MicroBlogID");

				String UserWeboName = map.get("UserWeboName");

				String MicroBlogContent = map.get("MicroBlogContent");

				String UserDetailID = map.get("UserDetailID");

				String CreateDate = map.get("CreateDate");

				String PicPath = map.get("PicPath");

				String ZcInfo = map.get("ZcInfo");

				UserID = map.get("UserID");

				Intent intent = new Intent(WBjkwbActivity.this, WBxiangqingActivity.class);

				intent.putExtra("MicroBlogID", MicroBlogID);
				intent.putExtra("UserWeboName", UserWeboName);
				intent.putExtra("MicroBlogContent", MicroBlogContent);
				intent.putExtra("UserDetailID", UserDetailID);
				intent.putExtra("UserID", UserId);
				intent.putExtra("CreateDate", CreateDate);
				intent.putExtra("PicPath", PicPath);
				intent.putExtra("ZcInfo", ZcInfo);

				startActivity(intent);

			}
		});

		// The button is swapped for the spinner while the page loads; handlerMore swaps them back.
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				showLoading("提示", "正在加载数据");
				Thread thread = new Thread(runnableMore);
				thread.start();
			}
		});

	}

	Runnable runnableOne = new Runnable() {
		@Override
		public void run()
		{
			// arg1 carries the row count, and 0 makes handlerOne show the no-data message instead
			// of building the adapter.
			list = getdata(1);

			Message msg = handlerOne.obtainMessage();
			msg.arg1 = list.size();
			msg.sendToTarget();
		}
	};

	Runnable runnableMore = new Runnable() {
		@Override
		public void run()
		{
			List<Map<String, String>> listTemp;
			// pageIndex advances before the fetch and whatever comes back, so successive presses
			// request pages 2, 3, 4 and so on.
			pageIndex++;
			listTemp = getdata(pageIndex);

			Message msg = handlerMore.obtainMessage();
			msg.obj = listTemp;
			msg.arg1 = listTemp.size();
			msg.sendToTarget();
		}
	};

	public List<Map<String, String>> getdata(int index)
	{
		List<Map<String, String>> list_ = new ArrayList<Map<String, String>>();
		HKRestClient client = new HKRestClient();
		try
		{
			String return_string = client.getString("MicroBlogService/getDoctorMicroBlog?doctorID=" + doctorID + "&pageIndex=" + index);

			JSONObject jsonObject = new JSONObject(return_string);
			boolean isSuccess = jsonObject.getBoolean("IsSuccess");
			if (isSuccess)
			{
				JSONArray jsonArray = jsonObject.getJSONArray("ReturnData");

				if (jsonArray.length() > 0)
				{
					for (int i = 0; i < jsonArray.length(); i++)
					{
						// 取得里面的每个对象
						JSONObject result = jsonArray.getJSONObject(i);

						Map<String, String> map = new HashMap<String, String>();

						map.put("UserType", result.getString("UserType"));
						map.put("UserWeboName", result.getString("UserWeboName"));
						map.put("UserID", result.getString("UserID"));
						map.put("UserDetailID", result.getString("UserDetailID"));
						map.put("MicroBlogContent", result.getString("MicroBlogContent"));
						map.put("MicroBlogID", result.getString("MicroBlogID"));
						map.put("replyCount", result.getString("replyCount"));
						map.put("collectionCount", result.getString("collectionCount"));
						map.put("CreateDate", result.getString("CreateDate"));
						map.put("ZcInfo", result.getString("ZcInfo"));
						map.put("PicPath", result.getString("PicPath"));
						list_.add(map);
					}
					// sizefor changes only when a page has at least one row.
					sizefor = jsonArray.length();
				} else
				{
					Toast.makeText(this, "没有数据", 2).show();
				}
			} else
			{
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return list_;
	}

}
