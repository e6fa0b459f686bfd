/*
 * Shows a paged list of hospitals that match a name and city taken from the launching intent,
 * fetched by POST from the hospital-list endpoint. onCreate reads the extras and sends the first
 * request for items 1 to 20, which this activity's own onResponse and onErrorResponse handle.
 * Pull-down refresh reloads items 1 to 20 behind a new adapter, and pull-up load-more appends the
 * next 20 after the current list size. getRequestObject builds every request body, and getList
 * parses every response. All requests carry the class simple name as their tag so onDestroy can
 * cancel them together.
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
import com.hk515.activity.registration.BespeakDepartmentsActivity;
import com.hk515.activity.registration.PhysicalSetMealActivity;
import com.hk515.entity.NewHospitalInfo;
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

public class SearchHospitalAct extends BaseActivity implements MListView.IXListViewListener,Response.Listener<JSONObject>,Response.ErrorListener{	
	private String HospitalName="";
	/**
	 * Both search values are replaced in initControll by the intent extras and are sent as the
	 * HospitalName and CityId query fields.
	 */
	private String CityID="0";
	
	private MListView lv;
	private MyAdapter adapter;			
	/**
	 * Rows on screen; MyAdapter keeps this same reference, so appending to it and notifying the
	 * adapter updates the list view.
	 */
	private List<NewHospitalInfo> list;
	/**
	 * Holds only the page returned by the latest load-more request.
	 */
	private List<NewHospitalInfo> tempList;
	private SimpleDateFormat format;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lv_show_line);
		initControll();
		// Indexes are 1-based and inclusive, so 1 to 20 is one page of 20.
		doJsonRequest(1, 20);//第一次请求
		// initClick runs after initControll because it needs lv to be assigned.
		initClick();
	}	
	/**
	 * 停止时取消本界面的所有请求
	 */
	@Override  
	protected void onDestroy() {
		super.onDestroy();
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			// Cancelling by tag stops requests from the first load, refresh and load-more alike,
			// since all three set this tag.
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(SearchHospitalAct.class.getSimpleName());
		}
	}
	/**
	 * initialize
	 */
	private void initControll(){
		Intent intent = getIntent();
		HospitalName = intent.getStringExtra("HospitalName");
		CityID = intent.getStringExtra("CityID");
		setText(R.id.topMenuTitle,"医院搜索结果");
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);
		lv = (MListView) findViewById(R.id.lv);
		list = new ArrayList<NewHospitalInfo>();
	}
	/**
	 * 非体检医院点击后进入科室预约，体检医院点击后进入体检套餐
	 */
	private void initClick(){
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row comes from the list view's own lookup, not from the list field.
				NewHospitalInfo mInfo = (NewHospitalInfo) lv.getItemAtPosition(arg2);
				// Health-check hospitals open the package screen; all others open department
				// booking. Both get the row, the search flag and CityID.
				if (!mInfo.isIsHealthCheck() ) {
					Intent intent = new Intent(SearchHospitalAct.this,BespeakDepartmentsActivity.class);					
					intent.putExtra("DATA", mInfo);
					intent.putExtra("isSearch", true);
					intent.putExtra("CityID", CityID);
					startActivity(intent);
				} else {
					Intent intent = new Intent(SearchHospitalAct.this,PhysicalSetMealActivity.class);						
					intent.putExtra("DATA", mInfo);
					intent.putExtra("isSearch", true);
					intent.putExtra("CityID", CityID);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 解析服务器返回的json串数据
	 * @param response
	 * @return
	 */
	private List<NewHospitalInfo> getList(JSONObject response) {
		List<NewHospitalInfo> list = new ArrayList<NewHospitalInfo>();
		try {			
			boolean IsSuccess =false;
			// A null response leaves IsSuccess false, so an empty list is returned. A missing
			// IsSuccess key throws and is caught below.
			if(response!=null&&!"".equals(response)){
				IsSuccess = response.getBoolean("IsSuccess");
			}
			if (IsSuccess) {
				JSONArray arr = response.getJSONArray("ReturnData");
				int arrayLength = arr.length();
				if(0<arrayLength){
					JSONObject jsonobj = null;
					NewHospitalInfo mHospitalInfo = null;
					// Each get call throws JSONException if its field is missing. That ends the
					// loop, but hospitals already added stay in the returned list.
					for (int i = 0; i < arr.length(); i++) {
						jsonobj = arr.getJSONObject(i);
						mHospitalInfo = new NewHospitalInfo();
						mHospitalInfo.setHaoYuanCount(jsonobj.getInt("HaoYuanCount"));// 可预约号源
						mHospitalInfo.setHosName(jsonobj.getString("HospitalName"));// 医院名称
						mHospitalInfo.setHosId(jsonobj.getLong("Id"));// 医院ID
						mHospitalInfo.setHosPicpath(jsonobj.getString("IconUrl"));// 医院图片URL
						mHospitalInfo.setBusLine(jsonobj.getString("BusLine"));// 地址
						mHospitalInfo.setIsHealthCheck(jsonobj.getBoolean("IsHealthCheck"));// 是否是体检医院（如果是体检医院则不需要科室显示）
						mHospitalInfo.setBusLine(jsonobj.getString("BusLine"));//地址
						mHospitalInfo.setOnlieHospitalId(jsonobj.getLong("OnlieHospitalId"));//在线的医院编号
						mHospitalInfo.setSupplieNumber(jsonobj.getString("SupplieNumber"));//客户编码
						list.add(mHospitalInfo);
					}
					return list;
				}			
			}
		} catch (Exception e) {
			// The error is only logged; the caller gets whatever was parsed before it.
			ErrorLog.W("Activity",e);
		}
		return list;
	}
	
	@Override
	public void onRefresh() {//下拉刷新
		String Url = getRequestUrl();
		// Refresh always asks for the first page again, whatever has been loaded so far.
		JSONObject jsonObj = getRequestObject(1, 20);
		MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST,
				Url, jsonObj, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						if (list != null && !"".equals(list) && 0<list.size()) {
							list.clear();
						}
						// The old list is cleared and then replaced, and a new adapter is built on
						// the fresh list.
						list = getList(arg0);
						onLoad();
						// Fewer than 20 rows means there is no further page, so the footer is
						// hidden. Exactly 20 keeps it so load-more can run again.
						if (list.size() < 20) {
							lv.dismissFooterView();
						} else {
							lv.showFooterView();
						}
						adapter = new MyAdapter(SearchHospitalAct.this, list);
						lv.setAdapter(adapter);
						lv.setXListViewListener(SearchHospitalAct.this);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						onLoad();
						MessShow(VolleyErrorHelper.getMessage(arg0,SearchHospitalAct.this));
					}
				});
		req.setTag(SearchHospitalAct.class.getSimpleName());
		VolleyTool.getInstance(SearchHospitalAct.this).getmRequestQueue().add(req);
	}
	
	@Override
	public void onLoadMore() {//上拉刷新，加载下一组数据
		lv.showLoading();
		tempList = new ArrayList<NewHospitalInfo>();
		String Url = getRequestUrl();
		// For example, with 20 rows loaded the request asks for 21 to 40; with 40 loaded, 41 to
		// 60.
		int StartIndex = list.size() + 1;
		int EndIndex = StartIndex + 20 - 1;
		JSONObject jsonObj = getRequestObject(StartIndex,EndIndex);
		MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST,Url, jsonObj, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {						
						tempList = getList(arg0);
						// Appending to the list the adapter already holds is what lets
						// notifyDataSetChanged show the new rows. adapter is set by then, because
						// this listener is registered only where an adapter is created.
						list.addAll(tempList);
						adapter.notifyDataSetChanged();
						onLoad();
						// An empty or short page hides the footer; only a full page of 20 keeps
						// it.
						if(0==tempList.size()){
							lv.dismissFooterView();
						}else if(tempList.size()<20){
							lv.dismissFooterView();
						}else{
							lv.showFooterView();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						onLoad();
						MessShow(VolleyErrorHelper.getMessage(arg0,SearchHospitalAct.this));
					}
				});
		req.setTag(SearchHospitalAct.class.getSimpleName());
		VolleyTool.getInstance(SearchHospitalAct.this).getmRequestQueue().add(req);
	}
	
	/**
	 * Called on both success and error, so the pull header and loading footer never stay busy. It
	 * stamps the current time as the last refresh.
	 */
	private void onLoad() {
		format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String time = format.format(new Date());
		lv.stopRefresh();
		lv.setRefreshTime(time);
		lv.dismissLoading();
	}
	
	/**
	 * get the request url
	 * @return  String
	 */
	private String getRequestUrl(){
		return new StringBuilder().append(getString(R.string.request_url)).append("AppointmentRegisters/GetHospitalList").toString();
	}
		
	/**
	 * get the request object
	 * @param StartIndex int
	 * @param EndIndex int
	 * @return  JSONObject
	 */
	private JSONObject getRequestObject(int StartIndex, int EndIndex){
		// Stays null if building the JSON throws, and that null is returned.
		JSONObject jsonobj = null;
		try {
			// DistrictId is fixed at 0 and both flags at false. Only the name, city and index
			// range change between calls.
			String jsonString = new JSONStringer().object()
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("DistrictId").value(0L)
					.key("CityId").value(CityID)
					.key("HospitalName").value(HospitalName)
					.key("IsRecommend").value(false)
					.key("HasHaoYuan").value(false)
					.key("StartIndex").value(StartIndex)
					.key("EndIndex").value(EndIndex)
					.endObject().toString();
			// The server receives only the encrypted text and an MD5 of the same plain JSON, not
			// the query fields.
			Map<String, String> mCBCString = Encryption.getEncryption(jsonString);
			String MD5String = Encryption.getMD5(jsonString);
			String CBCString = mCBCString.get("CBCString");
			jsonString = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String)
					.endObject().toString();
			jsonobj = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobj;
	}

	/**
	 * This is the first accessd.
	 * @param StartIndex int
	 * @param EndIndex int
	 */
	private void doJsonRequest(int StartIndex, int EndIndex) {	
		// The loading dialog shown here is closed in onResponse or onErrorResponse.
		showLoading(getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject jsonObj = getRequestObject(StartIndex,EndIndex);
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Request.Method.POST, Url,
				jsonObj, this, this);
		jsonObjectRequest.setTag(SearchHospitalAct.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
	}
	
	@Override
	public void onErrorResponse(VolleyError arg0) {
		dismissLoading();
		MessShow(VolleyErrorHelper.getMessage(arg0, SearchHospitalAct.this));
	}
	
	@Override
	public void onResponse(JSONObject arg0) {
		dismissLoading();
		// The first result replaces list entirely.
		list = getList(arg0);
		// An empty first result shows a message and does not register the refresh or load-more
		// listener.
		if(0==list.size()){
			MessShow("没有数据！");
			if(adapter!=null&&!"".equals(adapter)){
				adapter.notifyDataSetChanged();
			}			
		}else{
			lv.setVisibility(View.VISIBLE);
			if (list.size() < 20) {
				lv.dismissFooterView();
			} else {
				lv.showFooterView();
			}
			adapter = new MyAdapter(this, list);
			lv.setAdapter(adapter);
			// Registering the listener only here means pull-to-refresh and load-more become active
			// only after a non-empty first result.
			lv.setXListViewListener(this);
		}
	}
	
	/**
	 * 定义适配器
	 *
	 */
	private class MyAdapter extends BaseAdapter {
		private List<NewHospitalInfo> list;
		private Context mcontext;
		public MyAdapter(Context mcontext, List<NewHospitalInfo> list) {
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
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated without a parent, so the row's layout parameters come from the list
				// view.
				convertView = LayoutInflater.from(mcontext).inflate(R.layout.new_gh_hoslist, null);
				holder.lay_hospital = convertView.findViewById(R.id.lay_hospital);
				// The original padding is saved once per inflated row, so a recycled row can get
				// it back after a health-check row has changed it.
				holder.padLeft = holder.lay_hospital.getPaddingLeft();
				holder.padTop = holder.lay_hospital.getPaddingTop();
				holder.padRight = holder.lay_hospital.getPaddingRight();
				holder.padBottom = holder.lay_hospital.getPaddingBottom();
				holder.pic_tou = (ImageView) convertView.findViewById(R.id.hoslist_img);// 展示医院图片的控件
				holder.txtname = (TextView) convertView.findViewById(R.id.hoslist_name);// 医院名称
				holder.txthosadd = (TextView) convertView.findViewById(R.id.hoslist_address);// 可挂号号源
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			// The hospital icon is always hidden, even though IconUrl is parsed.
			holder.pic_tou.setVisibility(View.GONE);//隐藏图标
			holder.txthosadd.setVisibility(View.VISIBLE);
			holder.txtname.setVisibility(View.VISIBLE);
			
			NewHospitalInfo item = list.get(position);
			holder.txtname.setText(item.getHosName());
			// Rows are recycled, so both branches set the address view's visibility and the
			// padding. Health-check rows hide the slot count and use a fixed vertical padding of
			// 15 pixels; the others restore the saved padding and show HaoYuanCount.
			if (item.IsHealthCheck) {
				holder.txthosadd.setVisibility(View.GONE);
				holder.lay_hospital.setPadding(0, 15, 0, 15);
			} else {
				holder.txthosadd.setVisibility(View.VISIBLE);
				holder.lay_hospital.setPadding(holder.padLeft, holder.padTop, holder.padRight, holder.padBottom);
				holder.txthosadd.setText("可预约号源： " + item.getHaoYuanCount());
			}
			return convertView;
		}
	}
	/**
	 * 定义类，展示数据需要显示的控件元素
	 *
	 */
	private class ViewHolder {
		private View lay_hospital;
		private int padLeft, padTop, padRight, padBottom;
		protected ImageView pic_tou;
		protected TextView txtname;		
		protected TextView txthosadd;
	}
}
