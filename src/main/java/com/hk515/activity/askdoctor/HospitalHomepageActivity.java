/*
 * Shows one hospital's departments, fetched with encrypted POST requests whose endpoint and JSON
 * field names depend on HospitalType (1 or any other value). onCreate reads the intent extras and
 * asks for items 1 to 20. The activity's own onResponse then fills the title, the logo header and
 * the first page, and registers the activity for pull-to-refresh and load-more, which fetch a
 * fresh first page or the next 20 items. A page shorter than 20 ends paging by removing the list
 * footer, and isRemoveLine tracks whether the footer is attached. Every request carries the
 * class-name tag, so onStop can cancel them together.
 */
package com.hk515.activity.askdoctor;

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
import com.hk515.entity.DepartmentsInfo;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.util.MyJsonObjectRequest;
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

/**
 * 医院首页
 */
public class HospitalHomepageActivity extends BaseActivity implements
		MListView.IXListViewListener, Response.Listener<JSONObject>, Response.ErrorListener {
	private MListView lv;
	private MyAdapter adapter;
	private ImageView img_hospital;
	private SimpleDateFormat format;
	/**
	 * Backing list of the current adapter. Load-more appends to it, and refresh replaces it
	 * together with the adapter, so notifyDataSetChanged always sees the same object.
	 */
	private List<DepartmentsInfo> list;
	private LayoutInflater inflater;
	private String HosId;
	private String HospitalAdd;
	private String HosName;
	private List<DepartmentsInfo> tempList;
	/**
	 * 1 selects the online-hospital endpoint, field names and click target. Any other value,
	 * including the default 0 when the extra is missing, selects the private-doctor ones.
	 */
	private int HospitalType = 0;
	/**
	 * True while the footer is detached from lv. False means it is treated as attached, which
	 * keeps the add and remove calls paired.
	 */
	private boolean isRemoveLine = false; // 是否已移除页脚

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hos_homepage);
		initControll();
		// Indices are 1-based and inclusive, so 1 to 20 asks for the first page of 20 departments.
		doJsonRequest(1, 20);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels every request tagged with this class's simple name: the initial one, refresh and
		// load-more.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(HospitalHomepageActivity.class.getSimpleName());
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// adapter is only set in response handlers, so null means the first page never arrived,
		// for example because onStop cancelled it, and the request is sent again.
		if (adapter == null) {
			dismissLoading();
			doJsonRequest(1, 20);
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
	 * Called at the end of onResponse, because img_hospital only exists once the header view
	 * holding it has been inflated there.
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

	/**
	 * 添加页脚
	 */
	private void isAddFooterView() {
		// Re-attaches the footer only if isRemoveFooterView detached it, so an attached footer is
		// not added a second time.
		if (isRemoveLine) {
			lv.addFooterView();
			isRemoveLine = false;
		}
	}

	/**
	 * 移除页脚
	 */
	private void isRemoveFooterView() {
		// Re-attaching first means removeFooterView always acts on an attached footer, even when
		// this method runs twice in a row.
		isAddFooterView();
		lv.dismissFooterView();
		lv.removeFooterView();
		isRemoveLine = true;
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Always re-requests items 1 to 20, however many pages are loaded, so refreshing drops the
		// extra pages.
		String Url = getRequestUrl();
		JSONObject object = getRequestObject(1, 20);

		MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST,
				Url, object, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// 每次点击刷新完成后清空原集合数据，用新的的集合数据保存
						if (list != null && !"".equals(list)
								&& list.size() > 0) {
							list.clear();
						}
						// The fresh list becomes the field and backs the new adapter built below.
						// This keeps adapter and field the same object for later load-more
						// appends.
						list = getList(response);
						onLoad();
						// A short first page means there is nothing more to load, so the footer
						// goes. A full page of 20 keeps it shown for load-more.
						if (list.size() < 20) {
							isRemoveFooterView();
						} else {
							isAddFooterView();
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
						// Stops the refresh indicators on failure too, so the list is not left
						// stuck in its refreshing state.
						onLoad();
						MessShow(VolleyErrorHelper.getMessage(error,
								HospitalHomepageActivity.this));
					}
				});
		req.setTag(HospitalHomepageActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(req);
	}

	/**
	 * 上拉刷新
	 */
	@Override
	public void onLoadMore() {
		lv.showLoading();// 显示进度条
		tempList = new ArrayList<DepartmentsInfo>();
		String Url = getRequestUrl();
		// With 20 items loaded this gives StartIndex 21 and EndIndex 40, the next 1-based
		// inclusive block of 20.
		int StartIndex = list.size() + 1;// 开始下标为原集合的size加上1
		int EndIndex = StartIndex + 20 - 1;// 结束下表为开始下表加上20再减去1
		JSONObject object = getRequestObject(StartIndex, EndIndex);
		MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST,
				Url, object, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						tempList = getList(response);
						// Appends to the same list object the adapter holds, so
						// notifyDataSetChanged shows the new rows without a new adapter.
						list.addAll(tempList);
						adapter.notifyDataSetChanged();
						onLoad();
						// An empty page or one under 20 items is the last one and removes the
						// footer. Exactly 20 keeps load-more available.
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
								HospitalHomepageActivity.this));
					}
				});
		req.setTag(HospitalHomepageActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(req);
	}

	/**
	 * 刷新完成之后的操作
	 */
	private void onLoad() {
		// Shared by both refresh paths on success and on error. It ends the pull-down state,
		// records the current time as the last refresh time, and closes the footer progress.
		format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		lv.stopRefresh();
		lv.setRefreshTime(date);
		lv.dismissLoading();// 关闭进度条
	}

	private String getRequestUrl() {
		// 判断是私人医生或在线医院，采用不同的url
		String url_action = HospitalType == 1 ? "OnlineHospitalService/GetOnlineHospitalDepartmentList"
				: "PrivateDoctorService/GetPrivateDoctorProfessionalDepartmentList";
		// Appends the chosen action path to the request_url string resource.
		return new StringBuilder(getString(R.string.request_url)).append(
				url_action).toString();
	}

	/**
	 * 解析服务器返回的科室列表
	 */
	private List<DepartmentsInfo> getList(JSONObject object) {
		// Never returns null. The list is empty when the response is null, IsSuccess is false or
		// the array is empty. A parse error is logged and any items read before it are kept.
		List<DepartmentsInfo> list = new ArrayList<DepartmentsInfo>();

		try {
			boolean IsSuccess = false;
			if (object != null && !"".equals(object)) {
				IsSuccess = object.getBoolean("IsSuccess");
			}
			if (IsSuccess == true) {
				// Type 1 reads ReturnData.Departments with ProDepartmentName and ProDepartmentId.
				// Otherwise it reads ReturnData.PrivateDoctorProfessionalDepartments with
				// ProfessionalDepartmentName and ProfessionalDepartmentId.
				if (HospitalType == 1) {
					JSONArray array = object.getJSONObject("ReturnData")
							.getJSONArray("Departments");
					int arrayLength = array.length();
					if (arrayLength > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							DepartmentsInfo item = new DepartmentsInfo();
							item.setDepartmentsName(obj
									.getString("ProDepartmentName"));
							item.setDepartmentsId(obj
									.getLong("ProDepartmentId"));
							list.add(item);
						}
					} else {
						return list;
					}
				} else {
					JSONArray array = object
							.getJSONObject("ReturnData")
							.getJSONArray("PrivateDoctorProfessionalDepartments");
					int arrayLength = array.length();
					if (arrayLength > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							DepartmentsInfo item = new DepartmentsInfo();
							item.setDepartmentsName(obj
									.getString("ProfessionalDepartmentName"));
							item.setDepartmentsId(obj
									.getLong("ProfessionalDepartmentId"));
							list.add(item);
						}
					} else {
						return list;
					}
				}
			}
		} catch (Exception e) {
			ErrorLog.W("Activity", e);
			return list;
		}
		return list;
	}

	private JSONObject getRequestObject(int StartIndex, int EndIndex) {
		// Stays null if a JSONException is thrown while the body is built.
		JSONObject object = null;
		try {
			// Plain parameters: the hospital id, the platform type and the 1-based inclusive item
			// range.
			JSONStringer hashStringer = new JSONStringer()
					.object()
					.key("HospitalId")
					.value(HosId)
					.key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("StartIndex")
					.value(StartIndex)
					.key("EndIndex")
					.value(EndIndex)
					.endObject();

			// The same plain JSON text is both passed to getEncryption and to getMD5. Only the
			// map's CBCString entry and the MD5 value are sent, wrapped as ParaHashCBC and
			// ParaHashMd5.
			Map<String, String> mCBCString = Encryption
					.getEncryption(hashStringer.toString());
			String MD5String = Encryption
					.getMD5(hashStringer.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer requestStringer = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();
			object = new JSONObject(requestStringer.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	private void doJsonRequest(int StartIndex, int EndIndex) {
		// Shows the loading dialog that onResponse and onErrorResponse dismiss. Refresh and
		// load-more use the list's own indicators instead.
		showLoading(getResources().getString(R.string.tip_init));

		String Url = getRequestUrl();
		JSONObject object = getRequestObject(StartIndex, EndIndex);
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Request.Method.POST, Url, object, this, this);
		jsonObjectRequest.setTag(HospitalHomepageActivity.class
				.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue()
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
		
		if(response != null && !"".equals(response) && !"null".equals(response)) {
			try {
				// The hospital name and logo URL come from ReturnData, the same object whose
				// department array getList reads below.
				if (response.getBoolean("IsSuccess") == true) {
					JSONObject object = response.getJSONObject("ReturnData");
					if(object != null && !"".equals(object)) {
						HosName = object.getString("HospitalName");
						HospitalAdd = object
								.getString("HospitalLogo");
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Parsed even when IsSuccess was false or reading the name failed; getList then yields an
		// empty list rather than null.
		list = getList(response);
		inflater = LayoutInflater.from(this);
		// The header with the hospital image is inflated here, which is why initClick can only run
		// at the end of this method.
		View view = inflater.inflate(R.layout.hospital_add, null);
		img_hospital = (ImageView) view.findViewById(R.id.img_hospital);

		// org.json's getString returns the text "null" for a JSON null, so that text counts as
		// missing too, and a blank title is shown.
		if (HosName != null && !"".equals(HosName) && !"null".equals(HosName)) {
			setText(R.id.topMenuTitle, HosName);
		} else {
			setText(R.id.topMenuTitle, " ");
		}
		// A missing or "null" logo URL falls back to the bundled banner_hos drawable.
		if (HospitalAdd != null && !HospitalAdd.equals("") && !"null".equals(HospitalAdd)) {
			ImageLoader.getInstance().displayImage(HospitalAdd,
					img_hospital, getOptionsbanner_hos());
		} else {
			img_hospital.setImageResource(R.drawable.banner_hos);
		}
		lv.addHeaderView(view);
		// With no departments the footer is removed and a message is shown, but the list stays
		// visible so its header image remains.
		if (list.size() == 0) {
			isRemoveFooterView();
			lv.setVisibility(View.VISIBLE);
			// 无数据的提示
			MessShow("没有数据！");
		} else {
			lv.setVisibility(View.VISIBLE);
			if (list.size() < 20) {
				isRemoveFooterView();
			} else {
				isAddFooterView();
				lv.showFooterView();
			}
		}
		adapter = new MyAdapter(HospitalHomepageActivity.this, list);
		lv.setAdapter(adapter);
		// Refresh and load-more callbacks are wired only now, after the first page and the adapter
		// exist, which onLoadMore relies on when it reads list.size() and calls adapter.
		lv.setXListViewListener(HospitalHomepageActivity.this);
		initClick();
	}

	/**
	 * Caches a row's text view and clickable container in the row view's tag, so recycled rows
	 * skip findViewById.
	 */
	private class ViewHolder {
		TextView txt;
		View rl_content;
	}

	/**
	 * Renders each department name as a row; its list is the object passed in at construction.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<DepartmentsInfo> list;
		private Context mContext;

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
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final DepartmentsInfo item = list.get(position);

			// A row view is inflated only when none is recycled. Recycled ones reuse the holder
			// stored in their tag.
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
			// 给listView item添加单击监听
			holder.rl_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Non-1 hospital types open OrderListActivity and type 1 opens
					// FreeDocListActivity. Both receive the department name, id and hospital id.
					if (HospitalType != 1) {
						Intent intent = new Intent(mContext,
								OrderListActivity.class);
						intent.putExtra("DepartmentsName",
								item.getDepartmentsName());
						intent.putExtra("DepartmentsID", item.getDepartmentsId());
						intent.putExtra("HosId", HosId);
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext,
								FreeDocListActivity.class);
						intent.putExtra("DepartmentsName",
								item.getDepartmentsName());
						intent.putExtra("DepartmentsID", item.getDepartmentsId());
						intent.putExtra("HosId", HosId);
						mContext.startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}
}
