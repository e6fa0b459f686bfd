/*
 * Shows the departments that match a department id and city from the launching intent, fetched 20
 * at a time from a POST endpoint. Each request body comes from getRequestObject, which encrypts
 * and hashes the plain JSON query. Each reply is parsed by getList into NewksInfo items. The first
 * page loads through this activity's own listener methods behind a progress dialog, while
 * MListView's pull-to-refresh and load-more use inline listeners. The footer is shown only after a
 * full page of 20. All requests carry the class's simple name as their tag, so onDestroy can
 * cancel them.
 */
package com.hk515.activity.yygh;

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

import com.android.volley.Request.Method;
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
import com.hk515.entity.NewksInfo;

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
 * 科室搜索结果
 */
public class SearchDepartmentsAct extends BaseActivity implements Response.ErrorListener, Response.Listener<JSONObject>,MListView.IXListViewListener {
	/**
	 * Stays 0 when the intent has no "DepartmentsID" extra; it is sent as ProDeptId in every
	 * request.
	 */
	private long DepartmentsID = 0;
	private String CityID = "0";
	private MListView lv;
	private MyAdapter adapter;
	private List<NewksInfo> list;
	private List<NewksInfo> tempList;
	private SimpleDateFormat format;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lv_show_line);
		initControll();
		// The indexes are 1-based and inclusive, so 1 to 20 asks for the first page of 20.
		doJsonRequest(1, 20);
		initClick();
	}
	
	private void initClick() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				NewksInfo info = (NewksInfo)lv.getItemAtPosition(arg2);
				Intent intent = new Intent(SearchDepartmentsAct.this, NewdoclistAct.class);
				intent.putExtra("deptId", info.getId());
				intent.putExtra("KSname", info.getDeptName());
				// Searches are not tied to a hospital, so hospId is 0. The row's hospital name
				// travels under the "doctorName" key.
				intent.putExtra("hospId", 0);
				intent.putExtra("doctorName", info.getHospitalName());
				intent.putExtra("CityID", CityID);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(VolleyTool.getInstance(this).getmRequestQueue()!=null){
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(SearchDepartmentsAct.class.getSimpleName());
		}
	}
	
	private void initControll(){
		Intent intent = getIntent();
		DepartmentsID = intent.getLongExtra("DepartmentsID", 0);
		CityID = intent.getStringExtra("CityID");
		
		setText(R.id.topMenuTitle, "科室搜索结果");
		setGone(R.id.btnTopMore);
		
		setClickBackListener(R.id.btn_back);
		
		lv = (MListView)findViewById(R.id.lv);
		list = new ArrayList<NewksInfo>();
	}
	
	/**
	 * Returns an empty list when the response is null, IsSuccess is false or ReturnData is empty.
	 * If a field is missing partway, the exception is logged and the items parsed before it are
	 * still returned.
	 */
	private List<NewksInfo> getList(JSONObject response){
		List<NewksInfo> list = new ArrayList<NewksInfo>();
		try {
			boolean IsSuccess = false;
			if(response != null  && !"".equals(response)){
				IsSuccess = response.getBoolean("IsSuccess");
			}
			if(IsSuccess){
				JSONArray array = response.getJSONArray("ReturnData");
				int arrayLength = array.length();
				if(arrayLength > 0){
					for(int i = 0; i < array.length(); i++){
						JSONObject object = array.getJSONObject(i);
						NewksInfo info = new NewksInfo();
						info.setId(object.getLong("Id"));
						info.setDeptName(object.getString("DeptName"));
						info.setHospitalName(object.getString("HospitalName"));
						info.setHaoYuanCount(object.getInt("HaoYuanCount"));
						info.setSupplieNumber(object.getString("SupplieNumber"));
						
						list.add(info);
					}
				}else{
					return list;
				}
			}else{
				return list;
			}
		} catch (Exception e) {
			ErrorLog.W("Activity", e);
		}
		return list;
	}
	
	@Override
	public void onRefresh() {
		String Url = getRequestUrl();
		JSONObject requestObject = getRequestObject(1, 20);
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Method.POST, Url, requestObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The new page replaces the old list, and a new adapter is built below, so the
				// list view gets fresh data after a pull-to-refresh.
				if(list != null && !"".equals(list) && list.size()>0){
					list.clear();
				}
				list = getList(response);
				onLoad();
				// A page shorter than 20 means no more data, so the load-more footer is hidden.
				if(list.size() < 20){
					lv.dismissFooterView();
				}else{
					lv.showFooterView();
				}
				adapter = new MyAdapter(SearchDepartmentsAct.this, list);
				lv.setAdapter(adapter);
				lv.setXListViewListener(SearchDepartmentsAct.this);
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				onLoad();
				MessShow(VolleyErrorHelper.getMessage(error, SearchDepartmentsAct.this));
			}
		});
		jsonObjectRequest.setTag(SearchDepartmentsAct.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
	}

	@Override
	public void onLoadMore() {
		lv.showLoading();
		tempList = new ArrayList<NewksInfo>();
		
		//加载更多
		String Url = getRequestUrl();
		// The next window starts right after the items already shown. With 20 loaded, StartIndex
		// is 21 and EndIndex is 40.
		int StartIndex = list.size() + 1;
		int EndIndex = StartIndex + 20 - 1;
		JSONObject requestObject = getRequestObject(StartIndex, EndIndex);
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Method.POST, Url, requestObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				tempList = getList(response);
				// The adapter holds this same list object, so appending to it and notifying is
				// enough to show the new rows.
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				onLoad();
				// Both an empty page and a partial page mean the end of the data and hide the
				// footer. Only a full 20 keeps it shown.
				if(tempList.size() == 0){
					lv.dismissFooterView();
				}else if(tempList.size() < 20){
					lv.dismissFooterView();
				}else{
					lv.showFooterView();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onLoad();
				MessShow(VolleyErrorHelper.getMessage(error, SearchDepartmentsAct.this));
			}
		});
		jsonObjectRequest.setTag(SearchDepartmentsAct.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
	}
	
	/**
	 * Shared by every success and error path. It stops the refresh header, stamps the current
	 * local time on it and hides the load-more spinner.
	 */
	private void onLoad(){
		format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		Date date = new Date();
		String CurrentTime = format.format(date);
		
		lv.stopRefresh();
		lv.setRefreshTime(CurrentTime);
		//去除进度条加载
		lv.dismissLoading();
	}
	
	private String getRequestUrl(){
		String Url = "http://api.example/";
		Url += "AppointmentRegisters/GetDepartmentList";
		return Url;
	}
	
	/**
	 * Builds the query JSON and sends only two values: the CBCString entry from Encryption and an
	 * MD5 of the same plain string. If JSON building fails, the trace is printed and null is
	 * returned.
	 */
	private JSONObject getRequestObject(int StartIndex, int EndIndex){
		JSONObject jsonObject = null;
		try {
			JSONStringer js = new JSONStringer().object()
					.key("PlatformType").value(2)
					.key("HospId").value(0)
					.key("ProDeptId").value(DepartmentsID)
					.key("CityId").value(CityID)
					.key("DeptName").value("")
					.key("StartIndex").value(StartIndex)
					.key("EndIndex").value(EndIndex)
					.endObject();
			Map<String, String> RequestDataResult = Encryption.getEncryption(js.toString());
			String RequestDataMD5 = Encryption.getMD5(js.toString());
			String ParaHashCBC = RequestDataResult.get("CBCString");
			JSONStringer st = new JSONStringer().object()
					.key("ParaHashCBC").value(ParaHashCBC)
					.key("ParaHashMd5").value(RequestDataMD5)
					.endObject();
			jsonObject = new JSONObject(st.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Opens the progress dialog that onResponse and onErrorResponse close. Only the first load
	 * uses this path.
	 */
	private void doJsonRequest(int StartIndex, int EndIndex) {
		this.showLoading("提示", this.getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject requestObject = getRequestObject(StartIndex, EndIndex);
		
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Method.POST, Url, requestObject, this, this);
		jsonObjectRequest.setTag(SearchDepartmentsAct.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		pdDialog.dismiss();
		MessShow(VolleyErrorHelper.getMessage(error, this));
	}

	@Override
	public void onResponse(JSONObject response) {
		pdDialog.dismiss();
		list = getList(response);
		// With no results, the list view keeps whatever adapter it had, and it is notified only if
		// one exists.
		if(list.size() == 0){
			MessShow("没有数据！");
			if(adapter != null && !"".equals(adapter)){
				adapter.notifyDataSetChanged();
			}
		}else{
			lv.setVisibility(View.VISIBLE);
			if(list.size() < 20){
				lv.dismissFooterView();
			}else{
				lv.showFooterView();
			}
			// A full page needs the footer so the user can load more. Setting the listener after
			// the adapter turns on refresh and load-more only once data is shown.
			adapter = new MyAdapter(this,list);
			lv.setAdapter(adapter);
			lv.setXListViewListener(this);
		}
	}
	
	/**
	 * Reads straight from the list passed in, not a copy, so changes made to that list by the
	 * activity show up after notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter{
		private List<NewksInfo> list;
		private Context mcontext;
		public MyAdapter(Context mcontext,List<NewksInfo> list){
			this.mcontext = mcontext;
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
			// The row position doubles as the item id.
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			NewksInfo info = list.get(position);
			
			// Inflates and caches the child views only for a new row. Recycled rows reuse the
			// ViewHolder stored in their tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mcontext).inflate(R.layout.new_gh_hoslist, null);
				holder.pic_tou = (ImageView)convertView.findViewById(R.id.hoslist_img);
				holder.txtname = (TextView)convertView.findViewById(R.id.hoslist_name);
				holder.txthosadd =(TextView)convertView.findViewById(R.id.hoslist_address);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Visibility is reset on every bind because recycled rows keep their old state. The
			// logo is always hidden for departments.
			holder.pic_tou.setVisibility(View.GONE);
			holder.txthosadd.setVisibility(View.VISIBLE);
			holder.txtname.setVisibility(View.VISIBLE);
			holder.txtname.setText(info.getDeptName());
			
			// Overrides the plain name set above. A count of 0 shows "(暂无号源)", and a count of 5
			// shows the name followed by "(5)".
			if(info.getHaoYuanCount() == 0){
				holder.txtname.setText(info.getDeptName()+"(暂无号源)");
			}else{
				holder.txtname.setText(info.getDeptName()+"("+info.getHaoYuanCount()+")");
			}
			holder.txthosadd.setText(info.getHospitalName());
			return convertView;
		}
		
	}
	
	/**
	 * Caches one row's views so getView skips findViewById on reuse.
	 */
	private class ViewHolder{
		//医院logo
		protected ImageView pic_tou;
		//科室名称
		protected TextView txtname;
		//医院名称
		protected TextView txthosadd;
	}
}
