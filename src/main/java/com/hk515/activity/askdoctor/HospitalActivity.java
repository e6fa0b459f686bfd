/*
 * Shows a paged list of hospitals loaded by Volley POST requests, in pages of 20. HospitalType
 * picks the endpoint, the request fields and the response shape. onCreate sends the first page to
 * the activity's own listeners. Pull-to-refresh reloads the first page and builds a new adapter,
 * while load-more asks for the next 20 after the current list size and appends them to the shared
 * list. Every request is tagged with the class's simple name, so onDestroy can cancel whatever is
 * still pending.
 */
package com.hk515.activity.askdoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.entity.HospitalInfo;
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

public class HospitalActivity extends BaseActivity implements
		MListView.IXListViewListener, Response.Listener<JSONObject>, Response.ErrorListener {

	/**
	 * Set only by getList when HospitalType is 1, then read when building the city tip row.
	 */
	private int HospitalCount;
	private MListView lv;
	private MyAdapter adapter;
	private List<HospitalInfo> list;
	private View topmenu;
	/**
	 * Replaced in initControll by the CityID extra, and getStringExtra yields null if that extra
	 * is missing.
	 */
	private String CityID = "0";
	private String ChoiceCityName;
	/**
	 * True while the footer is detached, so isAddFooterView re-adds it only once and never
	 * attaches a second one.
	 */
	private boolean isRemoveLine = false;
	// 存放临时数据
	private List<HospitalInfo> tempList;
	private SimpleDateFormat format;
	private View rl_tip;
	/**
	 * 0 hides the top menu; 1 selects the online-hospital endpoint and its city-wrapped response;
	 * any other value uses the second endpoint but still shows the top menu and tip row.
	 */
	private int HospitalType = 0;
	private Button btnTopMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topmenu_lv);
		initControll();
		// Indexes are 1-based and inclusive, so this asks for items 1 to 20.
		doJsonRequest(1, 20);
		initClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancelAll matches the tag each request in this class sets, so late responses don't reach
		// a destroyed activity.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(HospitalActivity.class.getSimpleName());
		}
	}

	private void initControll() {
		Intent intent = getIntent();
		CityID = intent.getStringExtra("CityID");
		HospitalType = intent.getIntExtra("HospitalType", 0);
		// A non-zero type gets a title, a back button and a button that opens FindDocMainActivity
		// carrying the same type; type 0 hides the whole top menu.
		if (HospitalType != 0) {
			this.setText(R.id.topMenuTitle, "网络医院");
			this.setClickBackListener(R.id.btn_back);
			btnTopMore = (Button) this.findViewById(R.id.btnTopMore);
			btnTopMore.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(HospitalActivity.this,
							FindDocMainActivity.class);
					i.putExtra("HospitalType", HospitalType);
					startActivity(i);
				}
			});
		} else {
			topmenu = findViewById(R.id.topmenu);
			topmenu.setVisibility(View.GONE);
		}
		rl_tip = findViewById(R.id.rl_tip);
		lv = (MListView) findViewById(R.id.lv);
		list = new ArrayList<HospitalInfo>();
	}

	private void initClick() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Null here is the single placeholder row MyAdapter reports when its list is
				// empty, so tapping it does nothing.
				HospitalInfo item = (HospitalInfo) lv
						.getItemAtPosition(position);
				if (item == null) {
					return;
				}
				Intent intent = new Intent(HospitalActivity.this,
						HospitalHomepageActivity.class);
				intent.putExtra("HosId", item.getHospitalId());
				intent.putExtra("HospitalType", HospitalType);
				startActivity(intent);
			};
		});
	}

	/**
	 * Re-attaches the footer only if isRemoveFooterView detached it earlier.
	 */
	private void isAddFooterView() {
		if (isRemoveLine) {
			lv.addFooterView();
			isRemoveLine = false;
		}
	}

	/**
	 * Re-attaching first means removeFooterView always acts on an attached footer; the flag then
	 * records that it is detached.
	 */
	private void isRemoveFooterView() {
		isAddFooterView();
		lv.dismissFooterView();
		lv.removeFooterView();
		isRemoveLine = true;
	}

	@Override
	public void onRefresh() {
		String Url = getRequestUrl();
		// A refresh always starts over at items 1 to 20, dropping any pages already appended.
		JSONObject object = getRequestObject(1, 20);
		MyJsonObjectRequest req = new MyJsonObjectRequest(Method.POST, Url,
				object, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (list != null && !"".equals(list) && list.size() > 0) {
							list.clear();
						}
						list = getList(response);
						onLoad();
						// A page shorter than 20 means no more data, so the load-more footer is
						// removed; a full page keeps it.
						if (list.size() < 20) {
							isRemoveFooterView();
						} else {
							isAddFooterView();
							lv.showFooterView();
						}
						// A new adapter is needed because list now points to a new object that the
						// old adapter does not hold.
						adapter = new MyAdapter(HospitalActivity.this, list);
						lv.setAdapter(adapter);
						lv.setXListViewListener(HospitalActivity.this);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onLoad();
						MessShow(VolleyErrorHelper.getMessage(error,
								HospitalActivity.this));
					}
				});
		req.setTag(HospitalActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(req);
	}

	@Override
	public void onLoadMore() {
		lv.showLoading();
		tempList = new ArrayList<HospitalInfo>();
		String Url = getRequestUrl();
		// Example: with 20 items shown, StartIndex is 21 and EndIndex is 40.
		int StartIndex = list.size() + 1;
		int EndIndex = StartIndex + 20 - 1;
		JSONObject object = getRequestObject(StartIndex, EndIndex);
		MyJsonObjectRequest req = new MyJsonObjectRequest(Method.POST, Url,
				object, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						tempList = getList(response);
						// The adapter holds this same list object, so appending and then notifying
						// is enough to show the new rows.
						list.addAll(tempList);
						adapter.notifyDataSetChanged();
						onLoad();
						// An empty page and a short page both end paging by removing the footer.
						if (tempList.size() == 0) {
							isRemoveFooterView();
						} else if (tempList.size() < 20) {
							isRemoveFooterView();
						} else {
							isAddFooterView();
							lv.showFooterView();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onLoad();
						MessShow(VolleyErrorHelper.getMessage(error,
								HospitalActivity.this));
					}
				});
		req.setTag(HospitalActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(req);
	}

	private void onLoad() {
		// Called on both success and error, so the refresh header and the loading footer stop in
		// either case; the time shown is the last attempt.
		format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		lv.stopRefresh();
		lv.setRefreshTime(date);
		lv.dismissLoading();
	}

	/**
	 * 获取请求地址 ：地址不同
	 */
	private String getRequestUrl() {
		// Both paths are appended to the base URL string resource; only type 1 uses the
		// online-hospital service.
		return HospitalType == 1 ? getString(R.string.request_url)
				+ "OnlineHospitalService/GetOnlineHospitalLists"
				: getString(R.string.request_url)
						+ "PrivateDoctorService/GetRecommendPrivateDoctorHospitalList";
	}

	/**
	 * 解析返回的数据集
	 * 
	 * @param object
	 */
	private List<HospitalInfo> getList(JSONObject object) {
		// Never returns null: a null response, IsSuccess false or any parse error gives an empty
		// list, and items parsed before an error are kept.
		List<HospitalInfo> list = new ArrayList<HospitalInfo>();
		try {
			boolean IsSuccess = false;
			if (object != null && !"".equals(object)) {
				IsSuccess = object.getBoolean("IsSuccess");
			}
			if (IsSuccess) {
				JSONObject obj;
				// Type 1 nests City and Hospitals under ReturnData and names the icon
				// HospitalLogo; otherwise ReturnData is itself the array and the key is
				// HospitalIcon.
				if (HospitalType == 1) {
					JSONObject returnData = object.getJSONObject("ReturnData");
					JSONObject city = returnData.getJSONObject("City");
					HospitalCount = city.getInt("HospitalCount");
					ChoiceCityName = city.getString("CityName");
					JSONArray array = returnData.getJSONArray("Hospitals");
					int arrayLength = array.length();
					if (arrayLength > 0) {
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							HospitalInfo item = new HospitalInfo();
							item.setDoctorCount(obj.getInt("DoctorCount"));
							item.setHospitalIcon(obj.getString("HospitalLogo"));
							item.setHospitalId(obj.getString("HospitalId"));
							item.setHospitalName(obj.getString("HospitalName"));
							list.add(item);
						}
					}
				} else {
					JSONArray array = object.getJSONArray("ReturnData");
					int arrayLength = array.length();
					if (arrayLength > 0) {
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							HospitalInfo item = new HospitalInfo();
							item.setDoctorCount(obj.getInt("DoctorCount"));
							item.setHospitalIcon(obj.getString("HospitalIcon"));
							item.setHospitalId(obj.getString("HospitalId"));
							item.setHospitalName(obj.getString("HospitalName"));
							list.add(item);
						}
					}
				}
			}
		} catch (Exception e) {
			ErrorLog.W("Activity", e);
		}
		return list;
	}

	/**
	 * 返回请求 的对象
	 * 
	 * @param StartIndex
	 * @param EndIndex
	 */
	private JSONObject getRequestObject(int StartIndex, int EndIndex) {
		// Builds the plain parameter JSON, then sends only two derived values of that same string:
		// the CBCString entry from Encryption.getEncryption and the MD5 from Encryption.getMD5.
		// Returns null if building fails with a JSONException.
		JSONStringer stringer;
		JSONObject object = null;
		try {
			// Only type 1 sends CityId, so the other endpoint does not filter by city.
			if (HospitalType == 1) {// 网络医院
				stringer = new JSONStringer().object().key("CityId")
						.value(CityID).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
						.key("StartIndex").value(StartIndex).key("EndIndex")
						.value(EndIndex).endObject();
			} else {// 开通私人家庭医生
				stringer = new JSONStringer().object().key("PlatformType")
						.value(HKAppConstant.PLATFORMTYPE_VAULE).key("StartIndex").value(StartIndex)
						.key("EndIndex").value(EndIndex).endObject();
			}
			Map<String, String> mCBCString = Encryption.getEncryption(stringer
					.toString());
			String MD5String = Encryption.getMD5(stringer.toString());
			String CBCString = mCBCString.get("CBCString");

			stringer = new JSONStringer().object().key("ParaHashCBC")
					.value(CBCString).key("ParaHashMd5").value(MD5String)
					.endObject();
			object = new JSONObject(stringer.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 发送请求
	 */
	private void doJsonRequest(int StartIndex, int EndIndex) {
		// This loading dialog is dismissed in onResponse or onErrorResponse below.
		showLoading(getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject object = getRequestObject(StartIndex, EndIndex);
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Method.POST, Url, object, this, this);
		jsonObjectRequest.setTag(HospitalActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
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
		// With no hospitals, a non-zero type shows the activity-level tip row, whose tap opens
		// ChoiceCityActivity and closes this screen.
		if (list.size() == 0) {
			MessShow("没有数据！");
			if (HospitalType != 0) {
				rl_tip.setVisibility(View.VISIBLE);
				TextView txt_city = (TextView) findViewById(R.id.txt_city);
				ImageView item_jiao = (ImageView) findViewById(R.id.item_jiao);
				item_jiao.setVisibility(View.VISIBLE);
				txt_city.setVisibility(View.VISIBLE);
				// The literal text "null" is skipped too, since a JSON null read through getString
				// comes back as that text.
				if (ChoiceCityName != null && !"".equals(ChoiceCityName)
						&& !"null".equals(ChoiceCityName)) {
					setText(R.id.txt_tip, ChoiceCityName + "（" + HospitalCount
							+ "家医院）");
				}
				rl_tip.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HospitalActivity.this,
								ChoiceCityActivity.class);
						startActivity(intent);
						finish();
					}
				});
			}
		} else {
			// The list view is made visible only once there is at least one hospital.
			lv.setVisibility(View.VISIBLE);
			if (list.size() < 20) {
				isRemoveFooterView();
			} else {
				isAddFooterView();
				lv.showFooterView();
			}
			adapter = new MyAdapter(this, list);
			lv.setAdapter(adapter);
			lv.setXListViewListener(this);
		}
	}

	/**
	 * Caches the views of a row inflated by MyAdapter, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView item_txt1, item_txt2;
		ImageView item_img, item_jiao;
		View rl_tip;
		TextView txt_tip, txt_city;
	}

	private class MyAdapter extends BaseAdapter {
		private Context mcontext;
		private List<HospitalInfo> list;

		public MyAdapter(Context mcontext, List<HospitalInfo> list) {
			this.mcontext = mcontext;
			this.list = list;
		}

		@Override
		public int getCount() {
			// An empty list still reports one row, so the list is not blank; getItem returns null
			// for that row.
			return list.size() > 0 ? list.size() : 1;
		}

		@Override
		public Object getItem(int position) {
			return list.size() > 0 ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The empty HospitalInfo is only a placeholder; its fields are never bound, because
			// the binding below checks list.size().
			final HospitalInfo item = list.size() > 0 ? list.get(position)
					: new HospitalInfo();
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.hospital_item, null);
				holder = new ViewHolder();
				holder.item_txt1 = (TextView) convertView
						.findViewById(R.id.item_txt1);
				holder.item_txt2 = (TextView) convertView
						.findViewById(R.id.item_txt2);
				holder.txt_tip = (TextView) convertView
						.findViewById(R.id.txt_tip);
				holder.txt_city = (TextView) convertView
						.findViewById(R.id.txt_city);
				holder.item_jiao = (ImageView) convertView
						.findViewById(R.id.item_jiao);
				holder.item_img = (ImageView) convertView
						.findViewById(R.id.item_img);
				holder.rl_tip = convertView.findViewById(R.id.rl_tip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the first row can show the city tip header; every other row hides it, which
			// also resets recycled views.
			if (position == 0) {
				if (HospitalType != 0) {
					holder.rl_tip.setVisibility(View.VISIBLE);
					holder.item_jiao.setVisibility(View.VISIBLE);
					holder.txt_city.setVisibility(View.VISIBLE);
					if (ChoiceCityName != null && !"".equals(ChoiceCityName)
							&& !"null".equals(ChoiceCityName)) {
						holder.txt_tip.setText(ChoiceCityName + "（"
								+ HospitalCount + "家医院）");
					}
					holder.rl_tip.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mcontext,
									ChoiceCityActivity.class);
							startActivity(intent);
							// Closes this list after opening the city picker, so the back button
							// does not return to it.
							finish();
						}
					});
				}
			} else {
				holder.rl_tip.setVisibility(View.GONE);
			}
			if (list.size() > 0) {
				holder.item_txt1.setText(item.getHospitalName());
				holder.item_txt2.setText(item.getDoctorCount() + "位医生");
				String PicPath = item.getHospitalIcon();
				// Keeping the image unfocusable stops it from taking the focus that list row
				// clicks rely on.
				holder.item_img.setFocusable(false);
				// 判断是否有图片
				if (PicPath != null && !PicPath.equals("")) {
					// An empty or null icon path shows the city_loading drawable instead of
					// calling ImageLoader.
					ImageLoader.getInstance().displayImage(PicPath,
							holder.item_img, getOptionsHospital());
				} else {
					holder.item_img.setImageResource(R.drawable.city_loading);
				}
			}
			return convertView;
		}
	}
}
