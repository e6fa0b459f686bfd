/*
 * Shows a paged list of hospitals matching the hospital name and city ID that the launching screen
 * passes in, fetched with Volley POST requests. onCreate reads those extras, then doJsonRequest
 * loads rows 1 to 20 and the activity's own onResponse installs the adapter and registers the
 * activity as the list's refresh and load-more listener. onRefresh fetches rows 1 to 20 again and
 * replaces the list, while onLoadMore asks for the next 20 rows after the current list size and
 * appends them. Every request body comes from getRequestObject and carries the class's simple name
 * as its tag, so onDestroy can cancel whatever is still pending. Tapping a row opens either a
 * department list or a health-check list, depending on the hospital's flag.
 */
package com.hk515.activity.yygh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.view.MListView;
import com.hk515.view.MListView.IXListViewListener;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.NewHospitalInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/********************************************************************
 * 医院列表，根据城市ID和医院名称
 */

public class SearchHospitalAct extends BaseActivity implements
		Listener<JSONObject>, ErrorListener, IXListViewListener {

	/**
	 * Custom list view that provides pull-to-refresh, a load-more footer and a loading indicator.
	 */
	private MListView lv;
	private MyAdapter adapter;
	private SimpleDateFormat format;
	/**
	 * Current rows. The first load and each refresh replace it, and load-more appends to it; its
	 * size sets the start index of the next page.
	 */
	private List<NewHospitalInfo> list;
	private List<NewHospitalInfo> tempList;

	/**
	 * Both defaults are overwritten in initControll by the intent extras, which are null if the
	 * caller did not supply them.
	 */
	private String HospitalName = "";
	private String CityID = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lv_show_line);

		initControll();
		doJsonRequest(1, 20);
		initClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every request tagged with this class's name, so no pending response is delivered
		// to views of a destroyed activity.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(SearchHospitalAct.class.getSimpleName());
		}
	}

	private void initControll() {
		Intent intent = getIntent();
		HospitalName = intent.getStringExtra("HospitalName");            //医院名称
		CityID = intent.getStringExtra("CityID");   //上一页传过来的  市ID

		setText(R.id.topMenuTitle, "医院搜索结果");
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);

		lv = (MListView) this.findViewById(R.id.lv);

		// Starts empty until the first response replaces it.
		list = new ArrayList<NewHospitalInfo>();
		
	}

	private void initClick() {
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Reads the clicked row's hospital record from the list view.
				NewHospitalInfo info = (NewHospitalInfo) lv
						.getItemAtPosition(arg2);

				// Health-check hospitals open the health-check screen and all others open the
				// department screen; both receive the same three extras.
				if (!info.isIsHealthCheck()) {
					Intent ix = new Intent(SearchHospitalAct.this,
							NewKslistAct.class);
					ix.putExtra("DATA", info);
					ix.putExtra("isSearch", true);
					ix.putExtra("CityID", CityID);

					startActivity(ix);
				} else {
					// 体检科室

					Intent ii = new Intent(SearchHospitalAct.this,
							NewtjlistAct.class);
					ii.putExtra("DATA", info);
					ii.putExtra("isSearch", true);
					ii.putExtra("CityID", CityID);

					startActivity(ii);
				}

			}

		});

	}

	/**
	 * Builds a fresh list from a response. It is empty if the response is null, IsSuccess is false
	 * or ReturnData is empty. A missing or mistyped field throws; the exception is logged and the
	 * rows parsed before it are still returned.
	 */
	private List<NewHospitalInfo> getList(JSONObject reObj) {
		List<NewHospitalInfo> list = new ArrayList<NewHospitalInfo>();

		try {

			boolean IsSuccess = false;
			// A null response leaves IsSuccess false, so the method returns an empty list.
			if (reObj!=null&&!"".equals(reObj)) {
				IsSuccess = reObj.getBoolean("IsSuccess");
			}

			if (IsSuccess) {
				JSONArray AryData = reObj.getJSONArray("ReturnData");

				int count = AryData.length();

				if (count > 0) {

					for (int i = 0; i < AryData.length(); i++) {

						JSONObject reobj = AryData.getJSONObject(i);
						NewHospitalInfo item = new NewHospitalInfo();
						item.setHaoYuanCount(reobj.getInt("HaoYuanCount"));
						item.setHosName(reobj.getString("HospitalName"));
						item.setHosId(reobj.getLong("Id"));
						item.setHosPicpath(reobj.getString("IconUrl"));
						item.setBusLine(reobj.getString("BusLine"));
						item.setIsHealthCheck(reobj.getBoolean("IsHealthCheck"));
						item.setBusLine(reobj.getString("BusLine"));

						item.setOnlieHospitalId(reobj.getLong("OnlieHospitalId"));// 线上医院ID
						item.setSupplieNumber(reobj.getString("SupplieNumber"));// 供应商Number

						list.add(item);
					}

				}
			}
		} catch (Exception e) {

			ErrorLog.W("Activity", e);

		}

		return list;
	}

	/**
	 * Always asks for rows 1 to 20 and rebuilds the adapter around the new result. The result is
	 * not merged with the old rows.
	 */
	@Override
	public void onRefresh() {

		String Url = this.getRequestUrl();
		JSONObject jsonRequest = getRequestObject(1, 20);

		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Request.Method.POST, Url, jsonRequest,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// Empties the old list object, which the current adapter still references,
						// before the field points to the new result.
						if (list != null && !"".equals(list) && list.size() > 0) {
							list.clear();
						}

						list = getList(response);
						onLoad();

						// The footer is shown only when a full page of 20 came back, because only
						// then may more rows exist.
						if (list.size() < 20) {
							lv.dismissFooterView();
						} else {
							lv.showFooterView();
						}
						// 创建新适配器

						adapter = new MyAdapter(SearchHospitalAct.this, list);
						lv.setAdapter(adapter);
						// Registering the listener here means load-more can only fire once an
						// adapter exists, which onLoadMore relies on.
						lv.setXListViewListener(SearchHospitalAct.this);

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onLoad();
						MessShow(VolleyErrorHelper.getMessage(error,
								SearchHospitalAct.this));

					}
				});
		jsonObjectRequest.setTag(SearchHospitalAct.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);

	}

	@Override
	public void onLoadMore() {
		// 显示LoadingView
		lv.showLoading();
		tempList = new ArrayList<NewHospitalInfo>();

		String Url = this.getRequestUrl();
		// Indexes are 1-based and inclusive. With 20 rows loaded, StartIndex is 21 and EndIndex is
		// 40.
		int StartIndex = list.size() + 1;
		int EndIndex = StartIndex + 20 - 1;

		JSONObject jsonRequest = getRequestObject(StartIndex, EndIndex);

		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Request.Method.POST, Url, jsonRequest,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						tempList = getList(response);

						// Appends into the same list object the adapter holds, so
						// notifyDataSetChanged is enough and no new adapter is needed.
						list.addAll(tempList);

						adapter.notifyDataSetChanged();

						onLoad();

						// An empty or short page hides the footer; a full page of 20 keeps it so
						// the user can load again.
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
								SearchHospitalAct.this));

					}
				});
		jsonObjectRequest.setTag(SearchHospitalAct.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * Ends any refresh or loading animation and stamps the refresh time. Both success and error
	 * paths of refresh and load-more call it.
	 */
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String nowTime = format.format(new Date());
		lv.stopRefresh();
		lv.setRefreshTime(nowTime);
		lv.dismissLoading();
	}

	/**
	 * 
	 * comment 网络请求的URL
	 * 
	 * @return String
	 */
	private String getRequestUrl() {
		String strURL = "http://patientapi.hospital.example/AppointmentRegisters/GetHospitalList";
		return strURL;
	}

	/**
	 * 
	 * comment 网络请求的json格式参数
	 * 
	 * @param StartIndex
	 *            ：分页开始位置
	 * @param EndIndex
	 *            ：翻页结束位置
	 * 
	 */
	private JSONObject getRequestObject(int StartIndex, int EndIndex) {
		// Builds the query with platform type 2, district 0, both filters off, the city and name
		// from the intent, and the page bounds. It then sends only an encrypted copy and an MD5 of
		// that same serialized string. Returns null if building the JSON throws.
		JSONObject jsonRequest = null;
		try {
			// 1、原业务数据JSON格式

			/***
			 * PlatformType: 平台类型1-微信，2-APP
			 * DistrictId 区域ID StartIndex 分页开始位置 EndIndex
			 * 翻页结束位置
			 */
			JSONStringer jsonDataSource = new JSONStringer().object()
					.key("PlatformType").value(2).key("DistrictId").value(0) // 区域ID
					.key("CityId").value(CityID) // 市ID
					.key("HospitalName").value(HospitalName) // 医院名称
					.key("IsRecommend").value(false) // 是否推荐的医院
					.key("HasHaoYuan").value(false) // 是否有号源的医院
					.key("StartIndex").value(StartIndex).key("EndIndex")
					.value(EndIndex).endObject();

			// 使用JSON格式字符串

			Map<String, String> mCBCString = Encryption
					.getEncryption(jsonDataSource.toString());
			String strMD5 = Encryption.getMD5(jsonDataSource.toString());

			// Takes the cipher text from the map under the key "CBCString".
			String ParaHashCBC = mCBCString.get("CBCString");
			String ParaHashMd5 = strMD5;

			// 2、平台提交JSON格式
			JSONStringer jsonRequestSource = new JSONStringer().object()
					.key("ParaHashCBC").value(ParaHashCBC).key("ParaHashMd5")
					.value(ParaHashMd5).endObject();

			// Parses the outer JSON string into a JSONObject because the request constructor takes
			// the body in that form.
			jsonRequest = new JSONObject(jsonRequestSource.toString());

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return jsonRequest;

	}

	/**
	 * performJsonRequest
	 * 
	 * @param StartIndex
	 *            开始位置
	 * @param EndIndex
	 *            结束位置
	 */
	private void doJsonRequest(int StartIndex, int EndIndex) {
		// Shows the progress dialog that onResponse and onErrorResponse of this class dismiss.
		showLoading("提示", getResources().getString(R.string.tip_init));
		String Url = this.getRequestUrl();
		JSONObject jsonRequest = getRequestObject(StartIndex, EndIndex);

		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Request.Method.POST, Url, jsonRequest, this, this);
		jsonObjectRequest.setTag(SearchHospitalAct.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		pdDialog.dismiss();
		MessShow(VolleyErrorHelper.getMessage(error, this));
	}

	@Override
	public void onResponse(JSONObject response) {
		// On an empty result, shows a message and refreshes any existing adapter. The list is made
		// visible only when rows arrive.
		pdDialog.dismiss();
		list = getList(response);

		if (list.size() == 0) {
			MessShow("没有数据！");

			// The adapter is still null on the first load, so this guard avoids a null call.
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
			adapter = new MyAdapter(SearchHospitalAct.this, list);
			lv.setAdapter(adapter);
			lv.setXListViewListener(SearchHospitalAct.this);
		}
	}

	// 继承BaseAdapter的医院列表适配器
	private class MyAdapter extends BaseAdapter {
		/**
		 * Holds the same list object that was passed in, so rows appended to it appear after
		 * notifyDataSetChanged.
		 */
		private List<NewHospitalInfo> list;
		private Context mcontext;

		public MyAdapter(Context context, List<NewHospitalInfo> li) {
			mcontext = context;
			list = li;
		}

		/**
		 * 获得大小
		 */
		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * 获得某个对象
		 */
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * 获得某个数据的Id
		 */
		@Override
		public long getItemId(int position) {
			// The row position doubles as its ID.
			return position;
		}

		/**
		 * 创建View方法
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a row and looks up its child views only when no recycled view is given; the
			// holder is kept in the view's tag for reuse.
			if (convertView == null) {

				ViewHolder holder = new ViewHolder();
				// 获得这个ListView的每一个item

				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.new_gh_hoslist, null);

				holder.pic_tou = (ImageView) convertView
						.findViewById(R.id.hoslist_img);

				holder.txtname = (TextView) convertView
						.findViewById(R.id.hoslist_name);

				holder.txthosadd = (TextView) convertView
						.findViewById(R.id.hoslist_address);

				// 设置一个标记
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			// 开始赋值

			holder.pic_tou.setVisibility(View.GONE);
			// Visibility is reset on every bind because a recycled view keeps the previous row's
			// state. The image is always hidden.
			holder.txthosadd.setVisibility(View.VISIBLE);
			holder.txtname.setVisibility(View.VISIBLE);

			NewHospitalInfo item = list.get(position);
			holder.txtname.setText(item.getHosName());

			// Health-check hospitals hide the count line; others show it, so a count of 5 reads
			// "可预约号源： 5".
			if (item.isIsHealthCheck()) {

				holder.txthosadd.setVisibility(View.GONE);
			} else {
				holder.txthosadd.setVisibility(View.VISIBLE);
				holder.txthosadd.setText("可预约号源： " + item.getHaoYuanCount());
			}

			return convertView;
		}

	}

	/**
	 * Caches a row's child views so that each inflated row looks them up only once.
	 */
	private class ViewHolder {
		protected ImageView pic_tou;
		protected TextView txtname;
		protected TextView txthosadd;

	}

}
