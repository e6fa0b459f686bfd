/*
 * Shows the list of medical departments fetched from a remote service and opens OrderListActivity
 * for the department the user taps. onCreate sends the first page request, and onResponse fills
 * the list and only then registers the activity as the list's refresh and load-more listener.
 * onRefresh reloads rows 1–20 and replaces the list and adapter. onLoadMore appends the next 20
 * rows to the same list the adapter holds. All three requests share one encrypted request body
 * built by getRequestObject and one tag, so onDestroy can cancel them together.
 */
package com.hk515.activity.ask;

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
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.view.MListView;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.DepartmentsInfo;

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
 * 科室
 * 
 */
public class DepartmentsActivity extends BaseActivity implements Response.Listener<JSONObject>, Response.ErrorListener,MListView.IXListViewListener {
	private MListView lv;
	/**
	 * Rows on screen. The adapter keeps a reference to this same object, so pages appended in
	 * onLoadMore appear after notifyDataSetChanged. Initial load and refresh assign a new list,
	 * and each time they also build a new adapter around it.
	 */
	private List<DepartmentsInfo> list;
	private MyAdapter adapter;
	private SimpleDateFormat format;
	/**
	 * Holds the page last returned by onLoadMore; its size decides whether the footer stays
	 * visible.
	 */
	private List<DepartmentsInfo> tempList;
	/**
	 * Builds the view references, requests rows 1 through 20 (one-based, inclusive) and then
	 * attaches the row click handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.department);
		// 初始化控件
		initControll();
		// 请求数据
		doJsonRequest(1,20);
		//初始化点击事件
		initClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every request in this activity is tagged with the simple class name, so this drops
		// pending callbacks that would otherwise touch views after destruction.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(DepartmentsActivity.class.getSimpleName());
		}
	}

	/**
	 * 初始化控件
	 */
	private void initControll() {
		// 科室数据集合
		this.list = new ArrayList<DepartmentsInfo>();
		this.lv = (MListView) findViewById(R.id.lv);
	}

	/**
	 * 	初始化点击事件
	 */
	private void initClick() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// 获取Item
				DepartmentsInfo item = (DepartmentsInfo) lv
						.getItemAtPosition(position);
				// Passes the tapped department's name and ID to the order list under the extras
				// "DepartmentsName" and "DepartmentsID".
				Intent intent = new Intent(DepartmentsActivity.this,
						OrderListActivity.class);
				intent.putExtra("DepartmentsName", item.getDepartmentsName());
				intent.putExtra("DepartmentsID", item.getDepartmentsId());
				startActivity(intent);
				
			}
		});
	}

	/**
	 * 解析成集合
	 * @param jsonObject
	 * @return 
	 */
	private List<DepartmentsInfo> getList(JSONObject jsonObject) {
		// Yields an empty list when the response is null, IsSuccess is false or the array is
		// empty. On a parse exception, items already added stay in the returned list.
		List<DepartmentsInfo> list = new ArrayList<DepartmentsInfo>();
		try {
			boolean IsSuccess = false;
			// IsSuccess stays false for a null response, so parsing is skipped.
			if((null!=jsonObject&&!"".equals(jsonObject))){
				IsSuccess = jsonObject.getBoolean("IsSuccess");
			}
			if (IsSuccess) {
				JSONObject returnData = jsonObject
						.getJSONObject("ReturnData");
				// 获取科室列表
				JSONArray PrivateDoctorProfessionalDepartments = returnData
						.getJSONArray("PrivateDoctorProfessionalDepartments");
				// 如果有数据,解析科室列表
				int arrayLength = PrivateDoctorProfessionalDepartments.length();
				// A zero-length array falls through to the empty-list return below.
				if(arrayLength>0){
					for (int i = 0; i < PrivateDoctorProfessionalDepartments
							.length(); i++) {
						JSONObject obj2 = PrivateDoctorProfessionalDepartments
								.getJSONObject(i);
						// 创建科室的实体类
						DepartmentsInfo item = new DepartmentsInfo();
						// 存储科室名称
						item.setDepartmentsName(obj2
								.getString("ProfessionalDepartmentName"));
						// 存储科室ID
						item.setDepartmentsId(obj2
								.getLong("ProfessionalDepartmentId"));
						list.add(item);
					}
					return list;
				}
				
			}
		} catch (Exception e) {
			// Errors are only logged; the caller cannot tell a failed parse from an empty result.
			ErrorLog.W("Activity", e);
		}
		return list;
	}
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Always reloads the first page (rows 1–20), whatever the list held before.
		String Url = getRequestUrl();
		JSONObject object = getRequestObject(1,20);
		MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST, Url,
				object, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if(null!=list&&!"".equals(list)&&list.size()>0){
							list.clear();
						}
						// getList returns a fresh object, so the adapter below must be rebuilt
						// around it.
						list = getList(response);
						onLoad();
						// A full page suggests more rows exist. For example, 20 rows keep the
						// footer and 13 rows hide it.
						if(list.size()<20){
							lv.dismissFooterView();
						}else{
							lv.showFooterView();
						}
						adapter = new MyAdapter(list);
						lv.setAdapter(adapter);
						// Registered again because setAdapter replaced the adapter this listener
						// works with.
						lv.setXListViewListener(DepartmentsActivity.this);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						onLoad();
						MessShow(VolleyErrorHelper.getMessage(error,
								DepartmentsActivity.this));
					}
				});
		req.setTag(DepartmentsActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(req);
	}
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		lv.showLoading();
		tempList = new ArrayList<DepartmentsInfo>();
		String Url = getRequestUrl();
		// One-based inclusive paging: with 20 rows shown, this asks for rows 21 through 40.
		int StartIndex = list.size()+1;
		int EndIndex = StartIndex+20-1;
		JSONObject object = getRequestObject(StartIndex,EndIndex);
		MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST, Url,
				object, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						tempList = getList(response);
						// Appends into the object the adapter already holds, so notifying it is
						// enough to redraw.
						list.addAll(tempList);
						adapter.notifyDataSetChanged();
						onLoad();
						// An empty page or a short page ends paging by hiding the footer.
						if(tempList.size()==0){
							lv.dismissFooterView();
						}else if(tempList.size()<20){
							lv.dismissFooterView();
						}else{
							lv.showFooterView();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Called on failure too, so the list leaves its refreshing or loading
						// state either way.
						onLoad();
						MessShow(VolleyErrorHelper.getMessage(error,
								DepartmentsActivity.this));
					}
				});
		req.setTag(DepartmentsActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(req);
		
	}
	/**
	 * 停止刷新获取更多,更新当前时间
	 */
	private void onLoad() {
		//获取当前时间
		format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		// Stamps the current local time as year, month, day, hour and minute for the "last
		// refreshed" label.
		String date = format.format(new Date());
		//停止刷新
		lv.stopRefresh();
		
		lv.setRefreshTime(date);
		lv.dismissLoading();
	}
	/**
	 * 获取请求连接
	 * @return
	 */
	private String getRequestUrl() {
		return "http://patientapi.medapp.example/PrivateDoctorService/GetPrivateDoctorProfessionalDepartmentList";
	}
	/**
	 * 获取请求参数的对象
	 * @param StartIndex 开始序号
	 * @param EndIndex	结束序号
	 * @return
	 */
	private JSONObject getRequestObject(int StartIndex,int EndIndex) {
		// Stays null if building the JSON throws, and the request is then sent with a null body.
		JSONObject object = null;
		try {
			// Plain parameters: fixed HospitalId and PlatformType plus the requested row range.
			JSONStringer isPublicdrugs = new JSONStringer().object()
					.key("HospitalId").value(0).key("PlatformType").value(2)
					.key("StartIndex").value(StartIndex).key("EndIndex").value(EndIndex)
					.endObject();

			// Encryption returns a map, and only its "CBCString" entry goes into the envelope.
			Map<String, String> mCBCString = Encryption
					.getEncryption(isPublicdrugs.toString());
			// The digest is taken over the same plaintext as the encrypted form, so both describe
			// identical parameters.
			String MD5String = Encryption
					.getMD5(isPublicdrugs.toString());
			String CBCString = mCBCString.get("CBCString");
			// The service receives only this envelope, never the plain parameters.
			JSONStringer vehicle = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();
			object = new JSONObject(vehicle.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	/**
	 * 请求数据
	 * 
	 * @param StartIndex
	 * @param EndIndex
	 */
	private void doJsonRequest(int StartIndex,int EndIndex) {
		// Both callbacks below dismiss pdDialog, which closes this loading dialog.
		showLoading("提示", getResources().getString(R.string.tip_init));

		// 网路请求地址
		String Url = getRequestUrl();
		// 请求的参数
		JSONObject object = getRequestObject(StartIndex,EndIndex);

		// POST Json请求
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Request.Method.POST, Url, object, this, this);
		jsonObjectRequest.setTag(DepartmentsActivity.class.getSimpleName());
		// 将请求添加到请求队列Volley
		VolleyTool.getInstance(this).getmRequestQueue()
				.add(jsonObjectRequest);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		pdDialog.dismiss();
		MessShow(VolleyErrorHelper.getMessage(error, this));
	}

	@Override
	public void onResponse(JSONObject jsonObject) {
		pdDialog.dismiss();
		// 解析JSON
		list = getList(jsonObject);
		// 没有数据时提示
		if (list.size() == 0) {
			// With no rows, the list view is not made visible and no refresh listener is set.
			MessShow("没有数据！");
		}else{
			lv.setVisibility(View.VISIBLE);
			//是否可以加载更多
			if(list.size()<20){
				lv.dismissFooterView();
			}else{
				lv.showFooterView();
			}
			// 设置适配器
			adapter = new MyAdapter(list);
			lv.setAdapter(adapter);
			// Set only once an adapter exists, so onRefresh and onLoadMore can rely on adapter and
			// list being in place.
			lv.setXListViewListener(this);
		}
	}
	/**
	 * 适配器
	 * 
	 */
	private class MyAdapter extends BaseAdapter {
		/**
		 * Same object as the activity's list, not a copy.
		 */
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
			// Uses the position as the row ID; click handling reads the item through
			// getItemAtPosition instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			DepartmentsInfo item = list.get(position);
			// 第一次出现
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(DepartmentsActivity.this)
						.inflate(R.layout.lv_txt1_item, null);
				// 科室名称的Txt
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

	private class ViewHolder {
		// 科室Txt
		private TextView txt;
	}
}
