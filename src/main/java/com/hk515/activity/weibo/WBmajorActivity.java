/*
 * Shows a paged list of professional-news items from the ProfessionalPrideService endpoint, with a
 * load-more footer. onCreate wires the views and clicks, then runs runnableOne on a worker thread;
 * it fetches page 1 through getMajorList and posts to handlerOne, which builds a MyAdapter over
 * the result. A footer press fetches the next page, appends it to the shared list and posts to
 * handlerMore to refresh the adapter. onRestart empties the list and reloads from page 1.
 * MyAdapter renders each row's title, date, points line and "new" badge from its map.
 */
package com.hk515.activity.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Toast;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.http.HKRestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WBmajorActivity extends BaseActivity
{
	private LinearLayout loadMore;
	private Button btn_back, btn_more;
	private ListView lv;
	private ProgressBar pg;
	private List<Map<String, String>> list;
	/**
	 * sizefor is the row count of the last non-empty page, set in getMajorList before the message
	 * that reads it is sent; pageIndex is the last page requested.
	 */
	private int sizefor, pageIndex = 1;
	private MyAdapter adapter;
	private Handler handlerOne, handlerMore;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_major);

		initControll();

		initClick();

		handlerOne = new Handler() {

			public void handleMessage(Message msg)
			{
				pdDialog.dismiss();

				if (msg.arg1 == 0)
				{
					MessShow("没有数据");
					loadMore.setVisibility(View.GONE);
				} else
				{

					// A first page of fewer than 6 rows is taken as the only page: 5 rows hide the
					// footer, 6 or more show it.
					if (sizefor < 6)
					{
						loadMore.setVisibility(View.GONE);
					} else
					{
						loadMore.setVisibility(View.VISIBLE);
					}
					adapter = new MyAdapter(WBmajorActivity.this, list);
					// handlerOne runs again after every onRestart, so the footer is added only on
					// the first pass to avoid stacking duplicates.
					if (lv.getFooterViewsCount() == 0)
					{
						lv.addFooterView(loadMore);
					}
					lv.setAdapter(adapter);
				}
			}
		};

		handlerMore = new Handler() {
			public void handleMessage(Message msg)
			{

				pdDialog.dismiss();
				if (msg.arg1 == 0)
				{
					MessShow("全部数据加载完成");
					loadMore.setVisibility(View.GONE);
				} else
				{
					// A non-empty page shorter than 6 rows ends paging, for example a page of 3
					// rows shows the completion message and hides the footer.
					if (sizefor < 6)
					{
						MessShow("全部数据加载完成");
						loadMore.setVisibility(View.GONE);
					}
					/** 让界面显示 */
					btn_more.setVisibility(View.VISIBLE);
					pg.setVisibility(View.GONE);
					// The new rows were already appended to the list in the click handler before
					// this message was sent.
					adapter.notifyDataSetChanged();
				}
			}
		};

		// The list is fetched once handlerOne exists, which the fetch posts to.
		showLoading("提示", "正在加载专业资讯");
		Thread thread = new Thread(runnableOne);
		thread.start();
	}

	@Override
	protected void onRestart()
	{

		super.onRestart();
		// Reset to a fresh first page; the shown list is emptied at once, then runnableOne swaps in
		// a new list and handlerOne builds a new adapter over it.
		list.clear();
		// adapter is still null if the first load has not yet reached handlerOne.
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
		// Paging restarts at 1, so the next footer press requests page 2 again.
		pageIndex = 1;
		Thread thread1 = new Thread(runnableOne);
		thread1.start();
	}

	/**
	 * Each element of ReturnData becomes a map of eight string fields; the keys must match those
	 * read by MyAdapter and the item click.
	 */
	private List<Map<String, String>> getMajorList(int page)
	{
		List<Map<String, String>> listData_ = new ArrayList<Map<String, String>>();
		HKRestClient client = new HKRestClient();
		try
		{
			String responseJosnString = client.getString("ProfessionalPrideService/GetProfessionalPride?pageIndex=" + page);

			JSONObject jObject = new JSONObject(responseJosnString);

			boolean isSuccess_ = jObject.getBoolean("IsSuccess");

			if (isSuccess_)
			{

				JSONArray jsonArray = jObject.getJSONArray("ReturnData");

				if (jsonArray.length() > 0)
				{

					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject result = jsonArray.getJSONObject(i);

						Map<String, String> map = new HashMap<String, String>();
						map.put("Id", result.getString("Id"));
						map.put("Title", result.getString("Title"));
						map.put("Content", result.getString("Content"));
						map.put("CreateDate", result.getString("CreateDate"));
						map.put("PridedTypeName", result.getString("PridedTypeName"));
						map.put("Integral", result.getString("Integral"));
						map.put("PridedType", result.getString("PridedType"));
						map.put("State", result.getString("State"));
						listData_.add(map);
					}
					// sizefor is updated only when the page had rows.
					sizefor = jsonArray.length();
				} else
				{
					MessShow("没有数据");
				}
			} else
			{
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return listData_;
	}

	private void initControll()
	{

		loadMore = (LinearLayout) getLayoutInflater().inflate(R.layout.moredata, null);
		btn_more = (Button) loadMore.findViewById(R.id.bt_load);
		btn_back = (Button) this.findViewById(R.id.btnTopBack);
		pg = (ProgressBar) loadMore.findViewById(R.id.pg);
		lv = (ListView) findViewById(R.id.lv_major);
		list = new ArrayList<Map<String, String>>();

	}

	private void initClick()
	{
		btn_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{

				pg.setVisibility(View.VISIBLE);
				btn_more.setVisibility(View.GONE);
				showLoading("提示", "正在加载专业资讯");
				// pageIndex advances before the fetch whatever it returns, so each press asks for
				// the next page number.
				++pageIndex;
				// getMajorList runs in this click handler rather than in a worker; the result still
				// goes through handlerMore, which handles it after onClick returns.
				List<Map<String, String>> listTemp;
				// 网络获取数据
				listTemp = getMajorList(pageIndex);

				// The append must come before the message, because handlerMore only calls
				// notifyDataSetChanged and never adds rows itself.
				list.addAll(listTemp);
				Message msg = handlerMore.obtainMessage();
				msg.arg1 = listTemp.size();
				msg.sendToTarget();
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) lv.getItemAtPosition(position);
				Intent intent = new Intent(WBmajorActivity.this, WBmajorDetailActivity.class);
				intent.putExtra("MajorID", map.get("Id"));
				intent.putExtra("Title", map.get("Title"));
				startActivity(intent);

			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{

				// The launching intent is returned unchanged with RESULT_OK.
				setResult(Activity.RESULT_OK, getIntent());
				finish();

			}
		});
	}

	Runnable runnableOne = new Runnable() {
		@Override
		public void run()
		{
			// The list field is replaced by a new object here, and handlerOne wraps that same
			// object in a new adapter, so later appends in the click handler reach the shown rows.
			list = getMajorList(1);
			Message msg = handlerOne.obtainMessage();
			msg.arg1 = list.size();
			msg.sendToTarget();
		}
	};

	/**
	 * MyAdapter serves rows straight from the list it was given; getItem returns the row's map,
	 * and the item id is simply the position.
	 */
	class MyAdapter extends BaseAdapter
	{
		private Activity mActivity;
		private List<Map<String, String>> list;

		public MyAdapter(Activity a, List<Map<String, String>> list1)
		{
			mActivity = a;
			this.list = list1;
		}

		public int getCount()
		{
			return list.size();
		}

		public Object getItem(int position)
		{
			return list.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{

			Map<String, String> map = list.get(position);
			ViewHolder holder;

			// A fresh row view gets its child views looked up once and cached in a ViewHolder tag;
			// recycled views reuse that holder.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.wb_major_list, null);
				holder.txtMajorTitle = (TextView) convertView.findViewById(R.id.txt_majorTitle);
				holder.txtMajorTime = (TextView) convertView.findViewById(R.id.txt_majorTime);
				holder.txtNewCount = (TextView) convertView.findViewById(R.id.pao_major);
				holder.txtScores = (TextView) convertView.findViewById(R.id.txt_majorScores);
				holder.txtMajorType = (TextView) convertView.findViewById(R.id.txt_majorType);
				holder.rl_rl = convertView.findViewById(R.id.rl_rl);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
				convertView.setTag(holder);
			}

			String type = map.get("PridedType");

			// PridedType "1" shows the points line, for example Integral "20" displayed with the
			// points suffix; "2" hides it; any other value keeps whatever visibility the recycled
			// view had.
			if (type.equals("1"))
			{
				holder.rl_rl.setVisibility(View.VISIBLE);
				holder.txtScores.setText(map.get("Integral") + "积分");
				holder.txtMajorType.setText(map.get("PridedTypeName") + "：");
			} else if (type.equals("2"))
			{
				holder.rl_rl.setVisibility(View.GONE);
			}

			holder.txtMajorTitle.setText(map.get("Title"));
			holder.txtMajorTime.setText(map.get("CreateDate"));

			String state = map.get("State");
			// State "0" shows the "new" badge, while "1", empty or missing hides it; any other
			// value leaves the badge as the recycled view had it.
			if (state != null && !state.equals("1") && !"".equals(state))
			{
				if (state.equals("0"))
				{
					holder.txtNewCount.setVisibility(View.VISIBLE);
					holder.txtNewCount.setText("new");
				}
			} else
			{
				holder.txtNewCount.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	private class ViewHolder
	{
		TextView txtNewCount, txtMajorTitle, txtMajorTime, txtScores, txtMajorType;

		View rl_rl;
	}
}
