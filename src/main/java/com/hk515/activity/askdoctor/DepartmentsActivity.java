/*
 * Shows a paged list of departments fetched by POST, with pull-to-refresh and load-more. onCreate
 * asks for rows 1 to 20 through doJsonRequest, whose reply comes back to the activity's own
 * onResponse. Once rows arrive, the activity registers as the list's listener, so onRefresh
 * reloads rows 1 to 20 and onLoadMore appends the next 20. All three paths build the body with
 * getRequestObject and parse with getList, and they share the list field, the adapter and the
 * IsRemoveLine footer flag. Every request is tagged with the class's simple name so that onStop
 * can cancel them together.
 */
package com.hk515.activity.askdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.entity.DepartmentsInfo;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.view.MListView;
import com.hk515.common.HKAppConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * The activity itself listens only for the first request; refresh and load-more supply their own
 * anonymous listeners.
 */
public class DepartmentsActivity extends BaseActivity implements MListView.IXListViewListener, Response.Listener<JSONObject>, Response.ErrorListener {
	/**
	 * ListView
	 */
	private MListView lv;
	/**
	 * 科室表
	 */
	private List<DepartmentsInfo> list;
	/**
	 * 临时科室表
	 */
	private List<DepartmentsInfo> TempList;
	/**
	 * ListView适配器
	 */
	private MyAdapter adapter;
	/**
	 * 日期格式
	 */
	private SimpleDateFormat format;
	/**
	 * 是不是删除了脚部加载的横线
	 */
	private boolean IsRemoveLine = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.department);
		initControll();
		// Indices are 1-based and inclusive, so a page is 20 rows; the request is asynchronous, so
		// wiring clicks afterwards is fine.
		doJsonRequest(1, 20);
		initClick();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			// Cancelling by tag drops pending initial, refresh and load-more requests alike, so
			// their callbacks do not run against views after the activity stops.
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(DepartmentsActivity.class.getSimpleName());
		}

	}

	/**
	 * 初始化控件
	 */
	private void initControll() {
		list = new ArrayList<DepartmentsInfo>();
		lv = (MListView) findViewById(R.id.lv);
	}

	/**
	 * 点击事件
	 */
	private void initClick() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The tapped row's DepartmentsInfo supplies the name and id handed to
				// OrderListActivity.
				DepartmentsInfo item = (DepartmentsInfo) lv.getItemAtPosition(arg2);
				Intent intent = new Intent(DepartmentsActivity.this, OrderListActivity.class);
				intent.putExtra("DepartmentsName", item.getDepartmentsName());
				intent.putExtra("DepartmentsID", item.getDepartmentsId());
				startActivity(intent);
			}
		});

	}

	/**
	 * 添加脚部加载的横线
	 */
	private void isAddFooterView() {
		// Re-adds the footer only when isRemoveFooterView removed it earlier, so repeated calls
		// never add it twice.
		if (IsRemoveLine) {
			lv.addFooterView();
			IsRemoveLine = false;
		}
	}

	/**
	 * 删除脚部加载的横线
	 */
	private void isRemoveFooterView() {
		// Ensures the footer is attached before it is dismissed and removed, then records the
		// removal in IsRemoveLine.
		isAddFooterView();
		lv.dismissFooterView();
		lv.removeFooterView();
		IsRemoveLine = true;
	}

	/* *******************下拉刷新、上拉加载 开始***************************************** */
	@Override
	public void onRefresh() {
		String Url = getRequestUrl();
		JSONObject object = getRequestObject(1, 20);
		MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST, Url, object, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Empties the old list object, which the old adapter still holds, before the field
				// is replaced by a fresh list from getList.
				if (list != null && !"".equals(list) && list.size() > 0)
					list.clear();
				list = getList(response);
				onLoad();
				// Fewer than 20 rows marks the last page: 13 rows drop the footer, exactly 20 keep
				// it for another load.
				if (list.size() < 20) {
					isRemoveFooterView();
				} else {
					isAddFooterView();
					lv.showFooterView();// 显示脚部加载图
				}
				// list now refers to a new object, so a new adapter is needed; notifying the old
				// one would not show the new rows.
				adapter = new MyAdapter(list);

				lv.setAdapter(adapter);
				lv.setXListViewListener(DepartmentsActivity.this);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure only the pull-down indicator stops; the shown rows stay unchanged.
				lv.stopRefresh();
				MessShow(VolleyErrorHelper.getMessage(error, DepartmentsActivity.this));
			}
		});
		req.setTag(DepartmentsActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(req);
	}

	@Override
	public void onLoadMore() {
		lv.showLoading();// 加载动画
		TempList = new ArrayList<DepartmentsInfo>();
		String Url = getRequestUrl();
		// The next page follows the rows already held; with 20 rows loaded this asks for 21 to 40.
		int StartIndex = list.size() + 1;
		int EndIndex = StartIndex + 20 - 1;
		JSONObject object = getRequestObject(StartIndex, EndIndex);
		MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST, Url, object, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				TempList = getList(response);
				// Appends into the same object the adapter holds, so notifyDataSetChanged is
				// enough.
				list.addAll(TempList);
				adapter.notifyDataSetChanged();
				onLoad();
				// An empty page and a short page both end paging by removing the footer.
				if (TempList.size() == 0) {
					isRemoveFooterView();
				} else if (TempList.size() < 20) {
					isRemoveFooterView();
				} else {
					isAddFooterView();
					lv.showFooterView();// 显示脚部加载图
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Only the loading animation is hidden; list and footer stay as they were, so
				// another pull-up retries the same range.
				lv.dismissLoading();// 加载动画
				MessShow(VolleyErrorHelper.getMessage(error, DepartmentsActivity.this));
			}
		});
		req.setTag(DepartmentsActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(req);

	}

	/**
	 * 下拉刷新或上拉加载操作
	 */
	private void onLoad() {
		// Shared finish step for both success paths: stops the header, stamps the current time as
		// the refresh time and hides the loading animation.
		format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		lv.stopRefresh();
		lv.setRefreshTime(date);
		lv.dismissLoading();// 加载动画
	}

	/* *******************下拉刷新、上拉加载 结束***************************************** */

	/**
	 * 加载数据
	 * 
	 * @param StartIndex
	 * @param EndIndex
	 */
	private void doJsonRequest(int StartIndex, int EndIndex) {
		// Only the first load shows the activity's loading dialog.
		showLoading(getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject object = getRequestObject(StartIndex, EndIndex);
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Request.Method.POST, Url, object, this, this);
		jsonObjectRequest.setTag(DepartmentsActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		dismissLoading();// 隐藏
		MessShow(VolleyErrorHelper.getMessage(error, this));
	}

	@Override
	public void onResponse(JSONObject response) {
		dismissLoading();// 隐藏
		list = getList(response);
		// An empty first page shows a message but sets no adapter and no list listener, so refresh
		// and load-more are not wired here.
		if (list.size() == 0) {
			MessShow("没有数据！");
			isRemoveFooterView();
		} else {
			lv.setVisibility(View.VISIBLE);
			if (list.size() < 20) {
				isRemoveFooterView();
			} else {
				isAddFooterView();
				lv.showFooterView();// 显示脚部加载图
			}
			adapter = new MyAdapter(list);
			lv.setAdapter(adapter);
			// Registering only after data arrives means onRefresh and onLoadMore can rely on
			// adapter and list being set.
			lv.setXListViewListener(this);
		}
	}

	/**
	 * 返回List
	 * 
	 * @param response
	 * @return
	 */
	private List<DepartmentsInfo> getList(JSONObject response) {
		// This local list shadows the field; the method never returns null.
		List<DepartmentsInfo> list = new ArrayList<DepartmentsInfo>();
		try {
			boolean IsSuccess = false;
			// IsSuccess stays false for a null response, which yields an empty list.
			if (response != null && !"".equals(response))
				IsSuccess = response.getBoolean("IsSuccess");
			if (IsSuccess) {
				// Each element under ReturnData.PrivateDoctorProfessionalDepartments becomes one
				// DepartmentsInfo holding the name and the long id.
				JSONArray array = response.getJSONObject("ReturnData").getJSONArray("PrivateDoctorProfessionalDepartments");
				int arrayLength = array.length();
				if (arrayLength > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						DepartmentsInfo item = new DepartmentsInfo();
						item.setDepartmentsName(obj.getString("ProfessionalDepartmentName"));
						item.setDepartmentsId(obj.getLong("ProfessionalDepartmentId"));
						list.add(item);
					}
				}
			}
		} catch (Exception e) {
			// Any parse failure is logged, and the rows built before it are still returned.
			ErrorLog.W("Activity", e);
		}
		return list;
	}

	/**
	 * 访问地址
	 * 
	 * @return
	 */
	private String getRequestUrl() {
		StringBuilder sbUrl = new StringBuilder();
		// The endpoint path is appended to the base address held in a string resource.
		sbUrl.append(getString(R.string.request_url)).append("PrivateDoctorService/GetPrivateDoctorProfessionalDepartmentList");
		return sbUrl.toString();
	}

	/**
	 * 请求的参数
	 * 
	 * @return
	 */
	private JSONObject getRequestObject(int StartIndex, int EndIndex) {
		JSONObject o = null;
		try {
			// Plain payload with HospitalId 0, the platform type and the index range; it is not
			// sent as is.
			JSONStringer stringer = new JSONStringer().object().key("HospitalId").value(0L).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("StartIndex").value(StartIndex).key("EndIndex")
					.value(EndIndex).endObject();// 构造一个JSONObject对象
			Map<String, String> map = Encryption.getEncryption(stringer.toString());
			// md5加密
			String ParaHashMd5 = Encryption.getMD5(stringer.toString());
			String ParaHashCBC = map.get("CBCString");
			// The body carries only the CBC string from Encryption's map and the MD5 of the plain
			// payload.
			JSONStringer ParasStringer = new JSONStringer().object().key("ParaHashCBC").value(ParaHashCBC).key("ParaHashMd5").value(ParaHashMd5).endObject();// 构造一个JSONObject对象
			o = new JSONObject(ParasStringer.toString());
		} catch (JSONException e) {
			// On a JSONException the method returns null, which is then passed as the request
			// body.
			e.printStackTrace();
		}
		return o;
	}

	private class MyAdapter extends BaseAdapter {
		private List<DepartmentsInfo> list;

		public MyAdapter(List<DepartmentsInfo> list) {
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
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DepartmentsInfo item = list.get(position);
			ViewHolder holder;
			// A row layout is inflated only when no recycled view is offered; its TextView is
			// cached in a ViewHolder kept as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(DepartmentsActivity.this).inflate(R.layout.lv_txt1_item, null);
				holder.txt = (TextView) convertView.findViewById(R.id.item_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				convertView.setTag(holder);
			}
			holder.txt.setText(item.getDepartmentsName());
			return convertView;
		}
	}

	/**
	 * Holds the row's TextView so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		private TextView txt;
	}
}
