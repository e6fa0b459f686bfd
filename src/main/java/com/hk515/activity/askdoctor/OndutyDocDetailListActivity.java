/*
 * Shows a pageable list of on-duty doctors fetched from the QAService/NewFindDoctor endpoint.
 * onCreate loads rows 1 to 20 through doJsonRequest, whose answer arrives in this activity's own
 * onResponse and onErrorResponse. Later pull-to-refresh and load-more requests use inline
 * listeners. Every request body is built by getRequestObject from the stored login name and
 * password. Every response is parsed by getList into OrderDoctorInfo items kept in the list field,
 * which the adapter displays. Each request carries the class tag so onStop can cancel it.
 */
package com.hk515.activity.askdoctor;

import android.content.Context;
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
import com.hk515.entity.OrderDoctorInfo;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.view.MListView;
import com.hk515.common.HKAppConstant;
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

public class OndutyDocDetailListActivity extends BaseActivity implements
		MListView.IXListViewListener, Response.Listener<JSONObject>, Response.ErrorListener {
	private MListView lv;
	private MyAdapter adapter;
	private SimpleDateFormat format;
	/**
	 * Rows on screen; the current adapter holds this same list object, so appending to it and
	 * notifying the adapter shows new rows.
	 */
	private List<OrderDoctorInfo> list;
	/**
	 * Only the page returned by the latest load-more request, used to decide whether more pages
	 * may follow.
	 */
	private List<OrderDoctorInfo> tempList;
	// 用户名
	private String LoginName = "";
	// 密码
	private String Password = "";
	// 判断是否移动底部
	private boolean isRemoveLine = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onduty_doc_lv);
		initControll();
		doJsonRequest(1, 20);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-reads login state on return to the screen, so requests built afterwards carry the
		// current credentials.
		manage = new PropertiesManage();
		isLogin = manage.IsLogin();
		if (isLogin) {// 已登录
			info = manage.GetUser();
			LoginName = info.getLoginName();
			Password = info.getPasswordDecrypt();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Every request in this activity is tagged with the class simple name, so this drops all
		// pending ones and their callbacks.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool
					.getInstance(this)
					.getmRequestQueue()
					.cancelAll(OndutyDocDetailListActivity.class.getSimpleName());
		}
	}

	private void initControll() {
		setClickBackListener(R.id.btn_back);
		setGone(R.id.btnTopMore);
		setText(R.id.topMenuTitle, "医生团队介绍");
		if (isLogin) {// 已登录
			info = manage.GetUser();
			LoginName = info.getLoginName();
			Password = info.getPasswordDecrypt();
		}
		lv = (MListView) findViewById(R.id.lv);
		list = new ArrayList<OrderDoctorInfo>();
	}

	/**
	 * Re-attaches the footer only if isRemoveFooterView detached it earlier, so the footer is
	 * never added twice.
	 */
	private void isAddFooterView() {
		if (isRemoveLine) {
			lv.addFooterView();
			isRemoveLine = false;
		}
	}

	private void isRemoveFooterView() {
		// Ensures the footer is attached before removing it, so the remove call always acts on an
		// attached footer.
		isAddFooterView();
		lv.dismissFooterView();
		lv.removeFooterView();
		isRemoveLine = true;
	}

	/**
	 * Ends both the refresh and the load-more indicators and stamps the current time as the last
	 * refresh time.
	 */
	private void onLoad() {
		format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		lv.stopRefresh();
		lv.dismissLoading();
		lv.setRefreshTime(date);
	}

	@Override
	public void onRefresh() {
		String Url = getRequestUrl();
		// A refresh always asks for rows 1 to 20 again and replaces whatever was loaded.
		JSONObject object = getRequestObject(1, 20);
		MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST,
				Url, object, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (list != null && !"".equals(list)
								&& list.size() > 0) {
							list.clear();
						}
						// The new page becomes the list; it is handed to a fresh adapter below.
						list = getList(response);
						onLoad();
						// Fewer than 20 rows means there is no further page, so the load-more
						// footer is taken away.
						if (list.size() < 20) {
							isRemoveFooterView();
						} else {
							isAddFooterView();
							lv.showFooterView();
						}
						adapter = new MyAdapter(OndutyDocDetailListActivity.this, list);
						lv.setAdapter(adapter);
						lv.setXListViewListener(OndutyDocDetailListActivity.this);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onLoad();
						MessShow(VolleyErrorHelper.getMessage(error,
								OndutyDocDetailListActivity.this));
					}
				});
		req.setTag(OndutyDocDetailListActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(req);
	}

	@Override
	public void onLoadMore() {
		lv.showLoading();
		tempList = new ArrayList<OrderDoctorInfo>();
		String Url = getRequestUrl();
		// Indices are 1-based and inclusive: with 20 rows loaded, the next request asks for 21 to
		// 40.
		int StartIndex = list.size() + 1;
		int EndIndex = StartIndex + 20 - 1;
		JSONObject object = getRequestObject(StartIndex, EndIndex);
		MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST,
				Url, object, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						tempList = getList(response);
						// Appends to the same list the adapter holds, so notifyDataSetChanged is
						// enough to show the new rows.
						list.addAll(tempList);
						adapter.notifyDataSetChanged();
						onLoad();
						// An empty page or a short one ends paging; a full page of 20 keeps the
						// footer for another load.
						if (tempList.size() == 0) {
							isRemoveFooterView();
						} else {
							if (tempList.size() < 20) {
								isRemoveFooterView();
							} else {
								isAddFooterView();
								lv.showFooterView();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onLoad();
						MessShow(VolleyErrorHelper.getMessage(error,
								OndutyDocDetailListActivity.this));
					}
				});
		req.setTag(OndutyDocDetailListActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(req);
	}

	private String getRequestUrl() {
		return new StringBuilder()
				.append(getString(R.string.request_url))
				.append("QAService/NewFindDoctor").toString();
	}

	private JSONObject getRequestObject(int StartIndex, int EndIndex) {
		JSONObject object = null;
		try {
			// Plain request: credentials, platform type, empty name filter, zero department, city
			// and hospital ids, no recommendation filter, doctor type 4 and the row range.
			JSONStringer stringer = new JSONStringer().object()
					.key("LoginName").value(LoginName).key("PassWord")
					.value(Password).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("SearchName")// 姓名
					.value("").key("ProDepartmentId")// 科室
					.value(0).key("CityId")// 省市ID
					.value(0).key("HospitalId")// 医院ID
					.value(0).key("IsRecommend").value(false).key("DoctorType")// 询问类型
					.value(4).key("StartIndex").value(StartIndex)
					.key("EndIndex").value(EndIndex).endObject();
			// The server receives only the two values derived from the plain JSON text, under
			// ParaHashCBC and ParaHashMd5. It never receives the plain fields.
			Map<String, String> mCBCString = Encryption.getEncryption(stringer
					.toString());
			String MD5String = Encryption.getMD5(stringer.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer hashBody = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();
			object = new JSONObject(hashBody.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	private void doJsonRequest(int StartIndex, int EndIndex) {
		// Only the first load shows this blocking loading tip; refresh and load-more use the
		// list's own indicators.
		showLoading(getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject object = getRequestObject(StartIndex, EndIndex);
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Request.Method.POST, Url, object, this, this);
		jsonObjectRequest.setTag(OndutyDocDetailListActivity.class
				.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue()
				.add(jsonObjectRequest);
	}

	private List<OrderDoctorInfo> getList(JSONObject object) {
		List<OrderDoctorInfo> list = new ArrayList<OrderDoctorInfo>();
		try {
			boolean IsSuccess = false;
			// A null response leaves IsSuccess false, so the result is an empty list.
			if (object != null && !"".equals(object)) {
				IsSuccess = object.getBoolean("IsSuccess");
			}
			// Failure, a missing ReturnData array or an empty array all end in an empty list.
			if (IsSuccess) {
				JSONArray array = object.getJSONArray("ReturnData");
				int arrayLength = array.length();
				if (arrayLength > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						OrderDoctorInfo item = new OrderDoctorInfo();
						item.setDepartmentName(obj.getString("DepartmentName"));
						item.setDoctorTitleName(obj.getString("DoctorTitleName"));
						item.setGoodAtDisease(obj.getString("GoodAtDisease"));
						item.setHospitalName(obj.getString("HospitalName"));
						item.setRealName(obj.getString("RealName"));
						item.setSmallUserIconUrl(obj.getString("SmallUserIconUrl"));
						item.setUserId(obj.getString("UserId"));
						list.add(item);
					}
					return list;
				}
			}
		} catch (Exception e) {
			ErrorLog.W("Activity", e);
		}
		return list;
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
		// An empty first page leaves the list listener unset, so refresh and load-more are not
		// wired from here.
		if (list.size() == 0) {
			MessShow("没有数据！");
		} else {
			lv.setVisibility(View.VISIBLE);
			if (list.size() < 20) {
				isRemoveFooterView();
			} else {
				isAddFooterView();
				lv.showFooterView();
			}
			adapter = new MyAdapter(this, list);
			lv.setAdapter(adapter);
			// The activity registers itself as the list's refresh and load-more listener only
			// after a non-empty first page.
			lv.setXListViewListener(this);
		}
	}

	private class MyAdapter extends BaseAdapter {

		private Context mcontext;
		private List<OrderDoctorInfo> list;

		public MyAdapter(Context context, List<OrderDoctorInfo> list) {
			mcontext = context;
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
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			final OrderDoctorInfo item = list.get(position);
			// A new row view is inflated for every call, and the holder is then filled from it.
			if (view == null) {
				view = LayoutInflater.from(mcontext).inflate(
						R.layout.onduty_doc_detail_item, null);
				holder = new ViewHolder();
				holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
				holder.txt_zc = (TextView) view.findViewById(R.id.txt_zc);
				holder.txt_hospital = (TextView) view
						.findViewById(R.id.txt_hospital);
				holder.txt_hoby = (TextView) view.findViewById(R.id.txt_hoby);
				holder.img_doc = (ImageView) view.findViewById(R.id.img_doc);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.txt_name.setText(item.getRealName().trim());
			holder.txt_zc.setText(item.getDoctorTitleName().trim());
			// Hospital and department share one line, separated by two spaces.
			holder.txt_hospital.setText(item.getHospitalName() + "  "+ item.getDepartmentName());
			holder.txt_hoby
					.setText("擅长疾病：" + item.getGoodAtDisease().trim());
			String PicPath = item.getSmallUserIconUrl();
			// An empty URL or the literal text "null" falls back to the default drawable instead
			// of loading an image.
			if (PicPath != null && !PicPath.equals("")
					&& !"null".equals(PicPath)) {
				ImageLoader.getInstance().displayImage(PicPath, holder.img_doc,
						getOptionsdoctor());
			} else {
				holder.img_doc.setImageResource(R.drawable.defaultt);
			}
			return view;
		}
	}

	private class ViewHolder {
		TextView txt_name;
		TextView txt_zc;
		TextView txt_hospital;
		TextView txt_hoby;
		ImageView img_doc;
	}
}
