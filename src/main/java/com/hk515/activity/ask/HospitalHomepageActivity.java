/*
 * Shows a hospital's department list under a banner header, fetched page by page from one of two
 * endpoints chosen by the HospitalType intent extra. onCreate reads the extras and requests items
 * 1 to 20. That first response goes to onResponse, which fills the title and banner from
 * ReturnData, parses the departments through getList, adds the header and installs MyAdapter.
 * Pull-to-refresh (onRefresh) requests the first page again and replaces the adapter, while
 * onLoadMore appends the next 20 items to the shared list field. Every request is tagged with the
 * class simple name so onStop can cancel them all at once.
 */
package com.hk515.activity.ask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

//二级列表界面
public class HospitalHomepageActivity extends BaseActivity implements
		Response.Listener<JSONObject>, Response.ErrorListener, MListView.IXListViewListener {
	private MListView lv;
	private List<DepartmentsInfo> list;
	private String HosId;// 医院id
	private MyAdapter adapter;
	private SimpleDateFormat format;
	private String HosName;
	private List<DepartmentsInfo> tempList;
	private LayoutInflater inflater;
	private ImageView img_hospital;
	private String HospitalAdd;
	/**
	 * A value of 1 selects the online-hospital endpoint, its JSON keys and the FreeDocListActivity
	 * target; any other value, including the default 0, selects the private-doctor ones.
	 */
	private int HospitalType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hos_homepage);
		initControll();
		doJsonRequest(1, 20);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling by tag drops every pending page request, so no response handler runs against
		// the views after the activity has stopped.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(HospitalHomepageActivity.class.getSimpleName());
		}
	}

	private void initControll() {
		Intent intent = getIntent();
		HosId = intent.getStringExtra("HosId");
		HospitalType = intent.getIntExtra("HospitalType", 0);
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);
		list = new ArrayList<DepartmentsInfo>();

		lv = (MListView) findViewById(R.id.lv);
	}

	/**
	 * Called only from onResponse, because img_hospital belongs to the header inflated there and
	 * is null before that; a click opens the introduction screen for the same HosId.
	 */
	private void initClick() {
		img_hospital.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HospitalHomepageActivity.this,
						HospitalIntroduceActivity.class);
				intent.putExtra("HosId", HosId);
				startActivity(intent);
			}
		});
	}

	// 解析Json,转化为list：
	private List<DepartmentsInfo> getList(JSONObject json) {
		// Builds a fresh list so callers can either assign or append the result; on an
		// unsuccessful response, a missing key or any exception it logs and returns whatever was
		// parsed so far, possibly empty but never null.
		List<DepartmentsInfo> list = new ArrayList<DepartmentsInfo>();
		try {
			boolean IsSuccess = false;
			if (json != null && !"".equals(json)) {
				IsSuccess = json.getBoolean("IsSuccess");
			}
			if (IsSuccess) {
				// Both branches read ReturnData, but the array and field names differ per
				// endpoint: "Departments" with ProDepartmentName/ProDepartmentId for type 1,
				// otherwise "PrivateDoctorProfessionalDepartments" with the ProfessionalDepartment
				// keys.
				if (HospitalType == 1) {
					JSONArray array = json.getJSONObject("ReturnData")
							.getJSONArray("Departments");
					int arrayLength = array.length();
					if (arrayLength > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject protemp = array.getJSONObject(i);
							DepartmentsInfo info = new DepartmentsInfo();
							info.setDepartmentsName(protemp
									.getString("ProDepartmentName"));
							// 科室id
							info.setDepartmentsId(protemp
									.getLong("ProDepartmentId"));
							list.add(info);
						}
						return list;
					}

				} else {
					JSONArray array = json.getJSONObject("ReturnData")
							.getJSONArray("PrivateDoctorProfessionalDepartments");
					int arrayLength = array.length();
					if (arrayLength > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject protemp = array.getJSONObject(i);
							DepartmentsInfo info = new DepartmentsInfo();
							info.setDepartmentsName(protemp
									.getString("ProfessionalDepartmentName"));
							// 科室id
							info.setDepartmentsId(protemp
									.getLong("ProfessionalDepartmentId"));
							list.add(info);
						}
					}
				}
			}
		} catch (Exception e) {
			ErrorLog.W("Activity", e);
		}
		return list;
	}

	@Override
	public void onRefresh() {
		// Refresh always asks for items 1 to 20, the same window as the initial load.
		String Url = getRequestUrl();
		JSONObject Object = getRequestObject(1, 20);
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Request.Method.POST, Url, Object, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (list != null && !"".equals(list)
								&& list.size() > 0) {
							list.clear();
						}
						// The parsed result replaces the list reference, so the old adapter would
						// still hold the cleared list; a new MyAdapter is therefore built on the
						// new list below.
						list = getList(response);
						// 表示刷新完成
						onLoad();
						// A page shorter than 20 means the server has no more rows, so the
						// load-more footer is hidden; exactly 20 keeps the footer in case another
						// page exists.
						if (list.size() < 20) {
							lv.dismissFooterView();
						} else {
							lv.showFooterView();

						}
						adapter = new MyAdapter(HospitalHomepageActivity.this,
								list);
						lv.setAdapter(adapter);
						lv.setXListViewListener(HospitalHomepageActivity.this);

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onLoad();
						MessShow(VolleyErrorHelper
								.getMessage(error, HospitalHomepageActivity.this));
					}
				});
		// 为请求添加TAG
		jsonObjectRequest.setTag(HospitalHomepageActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);

	}

	@Override
	public void onLoadMore() {
		lv.showLoading();
		tempList = new ArrayList<DepartmentsInfo>();
		String Url = getRequestUrl();
		// Indices are 1-based and inclusive: with 20 items loaded this asks for 21 to 40, and with
		// 35 loaded it asks for 36 to 55.
		int StartIndex = list.size() + 1;
		int EndIndex = StartIndex + 20 - 1;
		JSONObject Object = getRequestObject(StartIndex, EndIndex);
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Request.Method.POST, Url, Object, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						tempList = getList(response);
						// Appends to the same list the adapter holds, so notifyDataSetChanged is
						// enough; the listener that triggers this is only set after an adapter
						// exists.
						list.addAll(tempList);
						adapter.notifyDataSetChanged();
						onLoad();
						// An empty page and a short page both end paging by hiding the footer;
						// only a full page of 20 keeps it.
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
						MessShow(VolleyErrorHelper
								.getMessage(error, HospitalHomepageActivity.this));
					}
				});
		// 为请求添加TAG
		jsonObjectRequest.setTag(HospitalHomepageActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);

	}

	/**
	 * Every success and error path calls this: it ends the pull-to-refresh animation, stamps the
	 * current time on the header and clears the footer loading state started in onLoadMore.
	 */
	private void onLoad() {
		format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		lv.stopRefresh();
		lv.setRefreshTime(date);
		lv.dismissLoading();
	}

	private String getRequestUrl() {
		String Url;
		// The endpoint follows HospitalType, and getList must read the array that matches the same
		// type.
		if (HospitalType == 1) {
			Url = "http://patientapi.medical.example/OnlineHospitalService/GetOnlineHospitalDepartmentList";
		} else {
			Url = "http://patientapi.medical.example/PrivateDoctorService/GetPrivateDoctorProfessionalDepartmentList";
		}
		return Url;
	}

	/**
	 * Builds plain JSON of HospitalId, PlatformType 2 and the index window, then sends only two
	 * derived fields: the "CBCString" entry from Encryption.getEncryption and the
	 * Encryption.getMD5 value, both computed over that same text. On JSONException it returns
	 * null, which is then passed on as the request body.
	 */
	private JSONObject getRequestObject(int StartIndex, int EndIndex) {
		JSONObject Object = null;
		try {

			// 使用JSONStringer生成json字符串
			JSONStringer js = new JSONStringer().object().key("HospitalId")
					.value(HosId).key("PlatformType").value(2L)
					.key("StartIndex").value(StartIndex).key("EndIndex")
					.value(EndIndex).endObject();
			Map<String, String> encryption = Encryption.getEncryption(js
					.toString());
			String MD5String = Encryption.getMD5(js.toString());
			String CBCString = encryption.get("CBCString");
			js = new JSONStringer().object().key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String).endObject();
			Object = new JSONObject(js.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Object;
	}

	// 初始化请求
	private void doJsonRequest(int StartIndex, int EndIndex) {
		// The dialog opened here is closed through pdDialog in onResponse or onErrorResponse.
		showLoading("提示", getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject Object = getRequestObject(StartIndex, EndIndex);
		// The activity itself is the listener, so this first page goes to onResponse, which also
		// builds the header; refresh and load-more use their own anonymous listeners instead.
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Request.Method.POST, Url, Object, this, this);
		// 为请求添加TAG
		jsonObjectRequest.setTag(HospitalHomepageActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
	}

	// 请求失败
	@Override
	public void onErrorResponse(VolleyError error) {
		pdDialog.dismiss();
		MessShow(VolleyErrorHelper.getMessage(error, this));
	}

	// 请求成功返回的细节
	@Override
	public void onResponse(JSONObject json) {
		pdDialog.dismiss();
		// Title and banner come from the same ReturnData that getList then parses for departments;
		// a failure here only leaves HosName and HospitalAdd unset.
		if (json != null && !"".equals(json) && !"null".equals(json)) {
			try {
				boolean IsSuccess = json.getBoolean("IsSuccess");
				if (IsSuccess) {
					JSONObject hostData = json.getJSONObject("ReturnData");
					if (hostData != null && !"".equals(hostData)) {
						HosName = hostData.getString("HospitalName");
						HospitalAdd = hostData.getString("HospitalLogo");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		list = getList(json);
		inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.hospital_add, null);
		img_hospital = (ImageView) view.findViewById(R.id.img_hospital);
		// The title falls back to a single space when no usable name arrived, including the
		// literal text "null".
		if (HosName != null && !"".equals(HosName) && !"null".equals(HosName)) {
			setText(R.id.topMenuTitle, HosName);
		} else {
			setText(R.id.topMenuTitle, " ");
		}
		// HospitalLogo is resolved through GetPucUrl and loaded asynchronously; without one, the
		// bundled banner_m drawable is shown.
		if (HospitalAdd != null && !HospitalAdd.equals("") && !"null".equals(HospitalAdd)) {
			String ImgPath = GetPucUrl(HospitalAdd);
			ImageLoader.getInstance().displayImage(ImgPath, img_hospital,
					getOptionsbanner_m());
		} else {
			img_hospital.setImageResource(R.drawable.banner_m);
		}
		// The header is added once, here on the first response; refresh swaps only the adapter and
		// keeps this header.
		lv.addHeaderView(view);
		// The list is made visible either way; an empty result also shows a "no data" message.
		if (list.size() == 0) {
			lv.setVisibility(View.VISIBLE);
			MessShow("没有数据！");
		} else {
			lv.setVisibility(View.VISIBLE);
			if (list.size() < 20) {
				lv.dismissFooterView();
			} else {
				lv.showFooterView();
			}
		}

		// 设置适配器
		adapter = new MyAdapter(this, list);
		lv.setAdapter(adapter);
		// Pull-to-refresh and load-more only become active after this point, so their handlers
		// always find an adapter.
		lv.setXListViewListener(this);
		initClick();
	}

	// Lv适配器
	private class MyAdapter extends BaseAdapter {
		private Context mContext;
		private List<DepartmentsInfo> list;

		/**
		 * Holds the list passed in by reference, so items appended to the activity's list appear
		 * after notifyDataSetChanged.
		 */
		public MyAdapter(Context mContext, List<DepartmentsInfo> list) {
			this.mContext = mContext;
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
			final DepartmentsInfo item = list.get(position);
			ViewHolder holder;
			// Rows are recycled: a new layout and ViewHolder are created only when convertView is
			// null; otherwise the holder stored in its tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.lv_txt1_item, null);
				holder.txt = (TextView) convertView.findViewById(R.id.item_txt);
				holder.rl_content = convertView.findViewById(R.id.rl_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txt.setText(item.getDepartmentsName());
			// The listener is set again on every bind, so a recycled row opens the department it
			// now shows rather than the one it showed before.
			holder.rl_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both targets get the same extras (name, department id, HosId); only the
					// destination depends on HospitalType.
					if (HospitalType != 1) {
						Intent intent = new Intent(mContext,
								OrderListActivity.class);
						intent.putExtra("DepartmentsName", item.getDepartmentsName());
						intent.putExtra("DepartmentsID", item.getDepartmentsId());
						intent.putExtra("HosId", HosId);
						mContext.startActivity(intent);
					}else {
						Intent intent = new Intent(mContext,
								FreeDocListActivity.class);
						intent.putExtra("DepartmentsName", item.getDepartmentsName());
						intent.putExtra("DepartmentsID", item.getDepartmentsId());
						intent.putExtra("HosId", HosId);
						mContext.startActivity(intent);
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches a row's views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView txt;
		View rl_content;
	}
}
