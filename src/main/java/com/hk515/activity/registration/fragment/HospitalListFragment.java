/*
 * Shows a paged list of hospitals for the current city, optionally narrowed to one district, and
 * opens a booking or health-check screen for the tapped hospital. getData picks the district from
 * pageTag and calls getHospitalList, which POSTs an encrypted JSON request through Volley; the
 * response listener appends parsed hospitals to the list it was given, puts a blank banner entry
 * at index 0 on page 1 and posts the what code to the handler. The handler swaps in
 * pull-to-refresh results, shows or removes the load-more footer based on list size, and advances
 * pageNum.
 */
package com.hk515.activity.registration.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseFragment;
import com.hk515.activity.R;
import com.hk515.activity.registration.BespeakDepartmentsActivity;
import com.hk515.activity.registration.HospitalListActivity;
import com.hk515.activity.registration.PhysicalSetMealActivity;
import com.hk515.entity.NewHospitalInfo;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyTool;
import com.hk515.view.MListView;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class HospitalListFragment extends BaseFragment implements
		MListView.IXListViewListener {
	/**
	 * Static, so it is shared by every instance: TAG_LEFT_FRAGMENT requests the whole city with
	 * district "0", TAG_RIGHT_FRAGMENT uses areaId taken from the activity's intent extras.
	 */
	public static int pageTag = 101;
	private MListView hospitalLv;
	private TextView showRight;
	private HoslistAdapter adapter;
	private TextView showLeft;
	ArrayList<NewHospitalInfo> hosList;
	private String cityName;
	private TextView cityTitle;
	/**
	 * One-based page index; page n asks for rows (n-1)*15+1 to n*15, e.g. page 2 covers rows 16 to
	 * 30. Only the handler advances it, so a failed request leaves it unchanged and the next load
	 * asks for the same page again.
	 */
	private int pageNum = 1;
	/**
	 * List size after the last handled response; a load-more that adds nothing leaves the size
	 * equal to this value, and the handler then hides the footer.
	 */
	private int oldCount = 0;
	private boolean hasFooter = true;
	/**
	 * Static banner image URL shown in row 0; when it is null or empty, the bundled banner_l
	 * drawable is shown instead.
	 */
	public static String picPath = "";
	private String cityId = "0";
	private String areaId = "0";
	private String areaName;
	
	public static final int TAG_LEFT_FRAGMENT = 101;
	public static final int TAG_RIGHT_FRAGMENT = 102;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContentView(inflater, R.layout.sliding_center_list);
		hospitalLv = (MListView) contentView.findViewById(R.id.hospital_list);
		showLeft = (TextView) contentView.findViewById(R.id.showLeft);
		showRight = (TextView) contentView.findViewById(R.id.showRight);

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	public void initData() {
		cityName = propertiesManage.getCityName();
		cityTitle = (TextView) contentView.findViewById(R.id.topMenuTitle);
		cityTitle.setText(cityName);
		cityId = propertiesManage.getCityID();

		// Without an area in the extras, areaId stays "0", meaning no district filter.
		Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle != null) {
			areaId = bundle.getString("areaId", areaId);
			areaName = bundle.getString("area_name");
		}

		adapter = new HoslistAdapter(getActivity());
		hospitalLv.setXListViewListener(this);
		hospitalLv.setAdapter(adapter);
		setBackgroundDrawable(R.id.btnGoHome_wb, R.drawable.menu01b);
		initBottomClickListener();
		showLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((HospitalListActivity) getActivity()).showLeft();
			}
		});
		showRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((HospitalListActivity) getActivity()).showRight();
			}
		});
		// Closes whichever side menu is open, then opens the departments screen or, for a
		// health-check hospital, the set-meal screen. The item is looked up at position minus one,
		// and any exception, such as an out-of-range index, is swallowed.
		hospitalLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				try {
					HospitalListActivity newyyghHosAct = (HospitalListActivity) getActivity();
					boolean isShowLeft = newyyghHosAct.isShowLeft();
					if (isShowLeft) {
						newyyghHosAct.showLeft();
					}
					boolean isShowRight = newyyghHosAct.isShowRight();
					if (isShowRight) {
						newyyghHosAct.showRight();
					}
					NewHospitalInfo docactinfolis = adapter.dataList
							.get(position - 1);
					if (!docactinfolis.isIsHealthCheck()) {
						Intent intent = new Intent(getActivity(),
								BespeakDepartmentsActivity.class);
						intent.putExtra("DATA", docactinfolis);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(),
								PhysicalSetMealActivity.class);
						intent.putExtra("DATA", docactinfolis);
						startActivity(intent);
					}
				} catch (Exception e) {

				}
			}
		});
		cityTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// The first load uses what 0: it appends to the adapter's own list and shows the loading
		// dialog.
		getData(adapter.dataList, 0);
	}
	
	/**
	 * Reloads from page 1 only when the filter for the current pageTag has changed or the list is
	 * empty. On the left tag a new city resets areaId to "0"; on the right tag the district comes
	 * from the intent extras. Any exception during the comparison is swallowed and the list is
	 * still reloaded.
	 */
	@Override
	public void refreshData(){
		try {
			String newCityId = propertiesManage.getCityID();
			cityName = propertiesManage.getCityName();
			if (pageTag == TAG_LEFT_FRAGMENT) {
				if (newCityId.equals(cityId) && adapter.dataList.size() > 0) {
					return;
				} else {
					cityId = newCityId;
					areaId = "0";
				}
			} else if (pageTag == TAG_RIGHT_FRAGMENT) {
				Bundle bundle = getActivity().getIntent().getExtras();
				String newAreaId = bundle.getString("areaId");
				if (areaId.equals(newAreaId) && adapter.dataList.size() > 0) {
					return;
				} else {
					cityId = newCityId;
					areaId = newAreaId;
					areaName = bundle.getString("area_name");
				}
			}
			cityTitle.setText(cityName);
		} catch (Exception e) {
		}
		// Clears the rows and the footer before fetching, so stale hospitals from the old filter
		// are not kept.
		pageNum = 1;
		showRight.setVisibility(View.VISIBLE);
		hospitalLv.dismissFooterView();
		adapter.dataList.clear();
		adapter.notifyDataSetChanged();
		getData(adapter.dataList, 0);
	}

	public void hideArea(){
		if(showRight!=null){
			showRight.setVisibility(View.INVISIBLE);
		}
	}
	
	public void refreshPicture(){
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * With pageNum 1 this sends StartIndex 1 and EndIndex 15. The plain parameters are never sent:
	 * only their MD5 hash and the CBCString from Encryption go in the body. Results go into
	 * dataList, and what is passed through unchanged to the handler or to onRequestFailed.
	 */
	public void getHospitalList(Context context,
			final ArrayList<NewHospitalInfo> dataList, String cityId, String DistrictId,
			final int what) {

		int startIndex = (pageNum-1)*15+1;
		int endIndex = pageNum*15;
		
		String url = (new StringBuilder())
				.append(context.getString(R.string.request_url))
				.append("AppointmentRegisters/GetHospitalList")
				.toString();
		JSONStringer params = new JSONStringer();
		JSONObject jsObj = new JSONObject();
		try {
			params.object()
			.key("CityId").value(cityId)
			.key("HospitalName").value("")
			.key("IsRecommend").value(false)
			.key("DistrictId").value(DistrictId)
			.key("HasHaoYuan").value(false)
			.key("StartIndex").value(startIndex)
			.key("EndIndex").value(endIndex)
			.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
			.endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(params.toString());
			String MD5String = Encryption.getMD5(params.toString());
			String CBCString = mCBCString.get("CBCString");
			jsObj.put("ParaHashMd5", MD5String);
			jsObj.put("ParaHashCBC", CBCString);
		} catch (JSONException e) {

		}

		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Method.POST, url, jsObj,
				new Response.Listener<JSONObject>() {
					// Stays false when the response has no IsSuccess key, so such a response
					// counts as a failure.
					boolean isSuccess = false;

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.has("IsSuccess"))
								isSuccess = response.getBoolean("IsSuccess");
							if (isSuccess) {
								JSONArray jsonArray = response.getJSONArray("ReturnData");
								for (int i = 0; i < jsonArray.length(); i++) {
									NewHospitalInfo hos = new NewHospitalInfo();
									JSONObject jsObj = jsonArray.getJSONObject(i);
									hos.setHaoYuanCount(jsObj.getInt("HaoYuanCount"));
									hos.setHosName(jsObj.getString("HospitalName"));
									hos.setHosId(jsObj.getLong("Id"));
									hos.setHosPicpath(jsObj.getString("IconUrl"));
									hos.setIsHealthCheck(jsObj.getBoolean("IsHealthCheck"));
									hos.setBusLine(jsObj.getString("BusLine"));
									hos.setOnlieHospitalId(jsObj.getLong("OnlieHospitalId"));
									hos.setSupplieNumber(jsObj.getString("SupplieNumber"));
									dataList.add(hos);
								}
								// first page gets an empty entry at the top for the banner row
								if (HospitalListFragment.this.pageNum == 1) {
									dataList.add(0, new NewHospitalInfo());
								}
								// Parsing happens on the response thread, but the UI update
								// happens in the handler.
								handler.sendEmptyMessage(what);
							} else {
								onRequestFailed(what);
							}
						} catch (JSONException e1) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onRequestFailed(what);
					}
				});
		jsonObjectRequest.setTag(HospitalListActivity.class.getSimpleName());
		VolleyTool.getInstance(context).getmRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * For what 0, hides the loading dialog; for a pull-to-refresh (what 1), stops the refresh
	 * header instead.
	 */
	private void onRequestFailed(int what) {
		if (what == 0) {
			dismissLoading();
		} else {
			hospitalLv.stopRefresh();
		}
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the fragment. what 0 means an initial load or a load-more into the adapter list, and what 1
	 * means a pull-to-refresh into hosList.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// On a pull-to-refresh it is read again after the what == 1 swap below, so it is
				// always the size of the list now shown.
				int size = adapter.dataList.size();
				if (msg.what == 0) {
					// A size of 1 or less means the list holds at most the banner placeholder, so
					// no hospital matched.
					if (size <= 1) {
						Toast.makeText(getActivity(), "没有符合条件的医院",
								Toast.LENGTH_SHORT).show();
					}
					dismissLoading();
				}
				if (msg.what == 1) {
					// Refresh results were collected in hosList, so the old rows stayed visible
					// until this swap; hosList is then emptied for the next refresh.
					adapter.dataList.clear();
					adapter.dataList.addAll(hosList);
					hospitalLv.stopRefresh();
					hosList.clear();
					size = adapter.dataList.size();
				}
				if (pageNum == 1) {
					// The size includes the banner placeholder, so a full page of 15 hospitals
					// gives 16. hasFooter records whether the footer is attached, and the adapter
					// is set again after adding or removing it.
					if (size > 15) {
						hospitalLv.showFooterView();
						if (!hasFooter) {
							boolean result = hospitalLv.addFooterView();
							hospitalLv.setAdapter(adapter);
							if(result){
								hasFooter = true;
							}
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						hospitalLv.dismissFooterView();
						if (hasFooter) {
							boolean result = hospitalLv.removeFooterView();
							if(result){
								hasFooter = false;
							}
							hospitalLv.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					// A full page keeps size at 15n+1 because of the banner. For example, 31 after
					// two full pages gives 31 % 15 = 1, so the footer stays; a second page of 7
					// gives 23 % 15 = 8, and the footer is hidden. An unchanged size also hides
					// it.
					if (size % 15 != 1 || size == oldCount) {
						hospitalLv.dismissFooterView();
					}
					adapter.notifyDataSetChanged();
				}
				hospitalLv.setRefreshTime();
				oldCount = size;
				// Also runs after a pull-to-refresh, so the next load-more asks for page 2.
				pageNum++;
			} catch (Exception e) {

			}
		}
	};

	/**
	 * On the right tag, areaId "0" resets the button to the default area label. The loading dialog
	 * is shown only for what 0, because pull-to-refresh has its own header animation.
	 */
	public void getData(final ArrayList<NewHospitalInfo> dataList,
			final int what) {
		try {
			if (pageTag == TAG_LEFT_FRAGMENT) {
				showRight.setText("区域");
				getHospitalList(getActivity(), dataList, cityId, "0", what);
			} else if (pageTag == TAG_RIGHT_FRAGMENT) {
				if(areaId!=null && areaId.equals("0")){
					areaName = "区域";
				}
				if(areaName!=null){
					showRight.setText(areaName);
				}
				getHospitalList(getActivity(), dataList, cityId, areaId, what);
			}
			if (what == 0) {
				showLoading();
			}
		} catch (Exception e) {
		}
	}

	public class ViewHolder {
		protected ImageView pic_tou;
		protected TextView txtname;
		protected TextView txthosadd;
		protected LinearLayout lay_content;
	}

	/**
	 * Row 0 always shows only the banner image. The other rows show the hospital name and, unless
	 * it is a health-check hospital, its available slot count.
	 */
	private class HoslistAdapter extends BaseAdapter {

		private Context context;
		protected ArrayList<NewHospitalInfo> dataList;

		public HoslistAdapter(Context context) {
			this.context = context;
			this.dataList = new ArrayList<NewHospitalInfo>();
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Recycled views reuse their ViewHolder, so every visibility is set again below for
			// both row kinds.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.new_gh_hoslist, null);
				holder.pic_tou = (ImageView) convertView
						.findViewById(R.id.hoslist_img);
				holder.txtname = (TextView) convertView
						.findViewById(R.id.hoslist_name);
				holder.txthosadd = (TextView) convertView
						.findViewById(R.id.hoslist_address);
				holder.lay_content = (LinearLayout) convertView
						.findViewById(R.id.lay_hospital);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == 0) {
				holder.lay_content.setVisibility(View.GONE);
				holder.pic_tou.setVisibility(View.VISIBLE);
				holder.pic_tou.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

				if (picPath != null && !picPath.equals("")) {
					ImageLoader.getInstance().displayImage(picPath,
							holder.pic_tou, getOptionsbannerloading());
				} else {
					holder.pic_tou.setImageResource(R.drawable.banner_l);
				}
			} else {
				holder.lay_content.setVisibility(View.VISIBLE);
				holder.pic_tou.setVisibility(View.GONE);
				holder.txtname.setVisibility(View.VISIBLE);
				
				NewHospitalInfo docactinfo = dataList.get(position);
				holder.txtname.setText(docactinfo.getHosName());
				
				if(docactinfo.isIsHealthCheck()){
					holder.txthosadd.setVisibility(View.INVISIBLE);
				}else{
					holder.txthosadd.setVisibility(View.VISIBLE);
					holder.txthosadd.setText("可预约号源： "+docactinfo.getHaoYuanCount());
				}
			}
			return convertView;
		}
	}

	/**
	 * Fetches page 1 into the separate hosList, so the current rows remain until the handler's
	 * what 1 branch replaces them.
	 */
	@Override
	public void onRefresh() {
		pageNum = 1;
		if (hosList == null) {
			hosList = new ArrayList<NewHospitalInfo>();
		}
		getData(hosList, 1);
	}

	@Override
	public void onLoadMore() {
		getData(adapter.dataList, 0);
	}
}
