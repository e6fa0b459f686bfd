/*
 * Shows a paged list of departments fetched by POST from the GetDepartmentList endpoint, filtered
 * by a department ID and a city ID read from the launching Intent. onCreate reads the extras, then
 * doJsonRequest loads rows 1 to 20 with the activity itself as listener. Once a first page
 * arrives, the list view's refresh and load-more callbacks are registered: onRefresh reloads rows
 * 1 to 20, and onLoadMore requests the 20 rows after the current list size. Every request body
 * comes from getRequestObject, every response is parsed by getList, and all requests share one tag
 * so onDestroy can cancel them.
 */
package com.hk515.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.registration.BespeakDoctorActivity;
import com.hk515.entity.BespeakDepartmentsInfo;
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

public class SearchDepartmentsAct extends BaseActivity implements
		MListView.IXListViewListener, Response.Listener<JSONObject>, Response.ErrorListener {
	private MListView lv;
	private MyAdapter adapter;
	private SimpleDateFormat format;
	/**
	 * Holds only the page returned by the most recent load-more, not the whole list.
	 */
	private List<BespeakDepartmentsInfo> tempList;
	/**
	 * Rows currently shown. The adapter keeps a reference to this same list object, so appending
	 * here and notifying the adapter updates the view.
	 */
	private List<BespeakDepartmentsInfo> list;
	private long DepartmentsID = 0;
	/**
	 * Both defaults are replaced in initControll; CityID becomes null if the launching Intent
	 * lacks that extra.
	 */
	private String CityID = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lv_show_line);
		initControll();
		doJsonRequest(1, 20);
		initClick();
	}

	private void initClick() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				BespeakDepartmentsInfo bdil = (BespeakDepartmentsInfo) lv.getItemAtPosition(arg2);
				Intent intent = new Intent(SearchDepartmentsAct.this, BespeakDoctorActivity.class);
				// The tapped department's id and name are forwarded, the hospital filter is passed
				// as 0, and the hospital name travels under the doctorName key.
				intent.putExtra("deptId", bdil.getId());
				intent.putExtra("KSname", bdil.getDeptName());
				intent.putExtra("hospId", 0);
				intent.putExtra("doctorName", bdil.getHospitalName());
				intent.putExtra("CityID", CityID);
				SearchDepartmentsAct.this.startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 申请取消当前页面的请求
		if (VolleyTool.getInstance(SearchDepartmentsAct.this)
				.getmRequestQueue() != null) {
			VolleyTool.getInstance(SearchDepartmentsAct.this)
					.getmRequestQueue()
					.cancelAll(SearchDepartmentsAct.class.getSimpleName());
		}
	}

	private void initControll() {
		Intent intent = this.getIntent();
		DepartmentsID = intent.getLongExtra("DepartmentsID", 0);
		CityID = intent.getStringExtra("CityID");
		setText(R.id.topMenuTitle, "科室搜索结果");
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);
		lv = (MListView) findViewById(R.id.lv);
		list = new ArrayList<BespeakDepartmentsInfo>();
	}

	private List<BespeakDepartmentsInfo> getList(JSONObject response) {
		List<BespeakDepartmentsInfo> info = new ArrayList<BespeakDepartmentsInfo>();
		try {
			boolean bool = false;
			// A null response leaves the flag false, so an empty list is returned without touching
			// the payload.
			if (response != null && !"".equals(response)) {
				bool = response.getBoolean("IsSuccess");
			}
			if (bool) {
				JSONArray array = response.getJSONArray("ReturnData");
				int len = array.length();
				if (len > 0) {
					// If any field is missing or has the wrong type, the exception is logged and
					// the entries parsed before it are still returned.
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						BespeakDepartmentsInfo lsInfo = new BespeakDepartmentsInfo();
						lsInfo.setId(obj.getLong("Id"));
						lsInfo.setDeptName(obj.getString("DeptName"));
						lsInfo.setHospitalName(obj.getString("HospitalName"));
						lsInfo.setHaoYuanCount(obj.getInt("HaoYuanCount"));
						lsInfo.setSupplieNumber(obj.getString("SupplieNumber"));
						info.add(lsInfo);
					}
					return info;
				}
			}
		} catch (Exception e) {
			ErrorLog.W("Activity", e);
		}
		return info;
	}

	@Override
	public void onRefresh() {
		String Url = getRequestUrl();
		JSONObject obj = getRequestObject(1, 20);
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Request.Method.POST, Url, obj, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The old rows are dropped and a fresh adapter is built on the newly
						// parsed list, so the view and the list field share one list object again.
						if (list != null && !"".equals(list)
								&& list.size() > 0) {
							list.clear();
						}
						list = getList(response);
						onLoad();
						// A page shorter than 20 rows means nothing more is available, so the
						// load-more footer is hidden; a full page keeps it visible.
						if (list.size() < 20) {
							lv.dismissFooterView();
						} else {
							lv.showFooterView();
						}
						adapter = new MyAdapter(SearchDepartmentsAct.this, list);
						lv.setAdapter(adapter);
						// Registering here means refresh and load-more can only fire after an
						// adapter exists.
						lv.setXListViewListener(SearchDepartmentsAct.this);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						onLoad();
						MessShow(VolleyErrorHelper.getMessage(error,
								SearchDepartmentsAct.this));
					}
				});
		jsonObjectRequest.setTag(SearchDepartmentsAct.class.getSimpleName());
		VolleyTool.getInstance(SearchDepartmentsAct.this).getmRequestQueue()
				.add(jsonObjectRequest);
	}

	@Override
	public void onLoadMore() {
		lv.showLoading();
		tempList = new ArrayList<BespeakDepartmentsInfo>();
		String Url = getRequestUrl();
		// Indexes run from 1 and include both ends; with 20 rows loaded, the request asks for rows
		// 21 to 40.
		int startNo = list.size() + 1;
		int endNo = startNo + 20 - 1;
		JSONObject obj = getRequestObject(startNo, endNo);
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Request.Method.POST, Url, obj, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						tempList = getList(response);
						list.addAll(tempList);
						// The adapter is non-null here because this callback is registered only
						// after an adapter has been set.
						adapter.notifyDataSetChanged();
						onLoad();
						// An empty or short page ends paging by hiding the footer; only a full
						// 20-row page keeps it.
						if (tempList.size() == 0) {
							lv.dismissFooterView();
						} else if (tempList.size() < 20) {
							lv.dismissFooterView();
						} else {
							lv.showFooterView();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						onLoad();
						MessShow(VolleyErrorHelper.getMessage(error,
								SearchDepartmentsAct.this));
					}
				});
		jsonObjectRequest.setTag(SearchDepartmentsAct.class.getSimpleName());
		VolleyTool.getInstance(SearchDepartmentsAct.this).getmRequestQueue()
				.add(jsonObjectRequest);
	}

	private void onLoad() {
		// Shared end step for refresh and load-more: it stops the pull-to-refresh indicator,
		// stamps the current time as the last refresh, and hides the footer's loading state.
		format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		lv.stopRefresh();
		lv.setRefreshTime(date);
		lv.dismissLoading();
	}

	/**
	 * 获得请求URL
	 */
	private String getRequestUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(getString(R.string.request_url))
				.append("AppointmentRegisters/GetDepartmentList");
		return sb.toString();
	}

	/**
	 * 获得请求参数
	 * 
	 * @param startNo
	 * @param endNo
	 */
	private JSONObject getRequestObject(int startNo, int endNo) {
		// Returns null if building either JSON object throws.
		JSONObject obj = null;
		try {
			// Inner payload: fixed platform type, hospital 0, an empty department name, and the
			// department, city and row range for this page.
			JSONStringer stringer = new JSONStringer().object()
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("HospId").value(0)
					.key("ProDeptId").value(DepartmentsID).key("CityId")
					.value(CityID).key("DeptName").value("").key("StartIndex")
					.value(startNo).key("EndIndex").value(endNo).endObject();

			// The request actually sent wraps the payload as the CBCString entry of
			// Encryption.getEncryption's result plus the Encryption.getMD5 value, both computed
			// from the same payload string.
			Map<String, String> map = Encryption.getEncryption(stringer
					.toString());
			String md5string = Encryption.getMD5(stringer.toString());
			String CBCString = map.get("CBCString");
			stringer = new JSONStringer().object().key("ParaHashCBC")
					.value(CBCString).key("ParaHashMd5").value(md5string)
					.endObject();
			obj = new JSONObject((stringer.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	private void doJsonRequest(int startNo, int endNo) {
		// The initial load shows a loading dialog that the activity's own onResponse and
		// onErrorResponse dismiss, whereas refresh and load-more report progress through the list
		// view via onLoad.
		showLoading(getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject obj = getRequestObject(startNo, endNo);
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Request.Method.POST, Url, obj, this, this);
		jsonObjectRequest.setTag(SearchDepartmentsAct.class.getSimpleName());
		VolleyTool.getInstance(SearchDepartmentsAct.this).getmRequestQueue()
				.add(jsonObjectRequest);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		dismissLoading();
		MessShow(VolleyErrorHelper.getMessage(error, this));
	}

	@Override
	public void onResponse(JSONObject response) {
		dismissLoading();
		list = getList(response);
		// With no rows, only a message is shown and the list view is not given a new adapter.
		if (list.size() == 0) {
			MessShow("没有数据！");
			if (adapter != null && !"".equals(adapter)) {
				adapter.notifyDataSetChanged();
			}
		} else {
			lv.setVisibility(View.VISIBLE);
			if (list.size() < 20) {
				lv.dismissFooterView();
			} else {
				lv.showFooterView();
			}
			adapter = new MyAdapter(this, list);
			lv.setAdapter(adapter);
			lv.setXListViewListener(this);
		}
	}

	private class MyAdapter extends BaseAdapter {
		private Context mcontext;
		private List<BespeakDepartmentsInfo> list;

		public MyAdapter(Context context, List<BespeakDepartmentsInfo> list) {
			this.mcontext = context;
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
			// Rows have no separate id, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final BespeakDepartmentsInfo info = list.get(position);
			ViewHolder holder = null;
			// Rows are inflated once and recycled; the holder caches their child views in the
			// row's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.new_gh_hoslist, null);
				holder.pic_tou = (ImageView) convertView
						.findViewById(R.id.hoslist_img);
				holder.txtname = (TextView) convertView
						.findViewById(R.id.hoslist_name);
				holder.txthosadd = (TextView) convertView
						.findViewById(R.id.hoslist_address);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Visibilities are reset on every bind because a recycled row may arrive in any prior
			// state; the image is always hidden.
			holder.pic_tou.setVisibility(View.GONE);
			holder.txthosadd.setVisibility(View.VISIBLE);
			holder.txtname.setVisibility(View.VISIBLE);

			holder.txtname.setText(info.getDeptName());
			// A count of 0 appends a fixed marker; otherwise the count appears in brackets, e.g. a
			// count of 3 gives the name followed by "(3)".
			if (info.getHaoYuanCount() == 0) {
				holder.txtname.setText(info.getDeptName() + "(暂无号源)");
			} else {
				holder.txtname.setText(info.getDeptName() + "("
						+ info.getHaoYuanCount() + ")");
			}
			holder.txthosadd.setText(info.getHospitalName());
			return convertView;
		}
	}

	private class ViewHolder {
		protected TextView txtname;
		protected ImageView pic_tou;
		protected TextView txthosadd;
	}
}
