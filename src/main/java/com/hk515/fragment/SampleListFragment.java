/*
 * Shows a paged list of hospitals for the current city, optionally narrowed to one district, and
 * opens a department or health-check screen when a row is tapped. initData and refreshData call
 * getData, which picks the district from pageTag and passes it to getHospitalList. That method
 * posts an encrypted page request through Volley; on success it appends the parsed hospitals to
 * the list it was given and posts a message to handler, which updates the footer and adapter and
 * advances pageNum for the next page. A pull refresh fills the separate hosList, which the handler
 * swaps into the adapter on message 1, while first loads and load-more append straight to the
 * adapter's list under message 0.
 */
package com.hk515.fragment;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseFragment;
import com.hk515.activity.R;
import com.hk515.activity.yygh.NewKslistAct;
import com.hk515.activity.yygh.NewtjlistAct;
import com.hk515.activity.yygh.NewyyghHosAct;
import com.hk515.util.Encryption;
import com.hk515.view.MListView;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyTool;
import com.hk515.entity.NewHospitalInfo;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SampleListFragment extends BaseFragment implements
		MListView.IXListViewListener {
	/** 列表 **/
	private MListView hospitalLv;
	private HoslistAdapter adapter;
	/**
	 * Static, so it is shared by every instance: 101 requests the whole city with district "0",
	 * 102 reads the district from the host activity's intent extras, and getData sends no request
	 * for any other value.
	 */
	public static int pageTag = 101;
	private String cityName;
	/**
	 * Static banner image URL drawn in the first row; when it is null or empty, the banner_l
	 * drawable is shown instead.
	 */
	public static String picPath = "";
	private Button showLeft;
	private Button showRight;
	/**
	 * Staging list for pull refresh; it stays null until the first onRefresh creates it, and the
	 * handler clears it after copying it into the adapter.
	 */
	ArrayList<NewHospitalInfo> hosList;
	/** 当前页数 **/
	private int pageNum = 1;
	/** 变更前的条数 **/
	private int oldCount = 0;
	/**
	 * Runs after each successful response, with msg.what equal to the what passed to getData; any
	 * exception inside is swallowed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				int size = 0;
				// The size is read here, before a message-1 swap replaces the adapter's contents.
				size = adapter.dataList.size();
				if (msg.what == 0) {
					if (size == 0) {
						Toast.makeText(getActivity(), "没有符合条件的医院",
								Toast.LENGTH_SHORT).show();
					}
					progressDialog.dismiss();
				}
				// Refresh result: the adapter's rows are replaced by the freshly loaded hosList in
				// one step, so the old rows stay visible until the new page arrives.
				if (msg.what == 1) {
					adapter.dataList.clear();
					adapter.dataList.addAll(hosList);
					hospitalLv.stopRefresh();
					hosList.clear();
				}
				// On the first page a full page suggests more data, so the load-more footer is
				// shown; on later pages, if PAGE_SIZE is 15, a size of 40 leaves a remainder of 10
				// and hides the footer.
				if (pageNum == 1) {
					if (size >= PAGE_SIZE) {
						hospitalLv.showFooterView();
					} else {
						hospitalLv.dismissFooterView();
					}
					adapter.notifyDataSetChanged();
				} else {
					// 用户点刷新小于15或者刷新后条数没有变更
					if (size % PAGE_SIZE != 0 || size == oldCount) {
						hospitalLv.dismissFooterView();
					}
					adapter.notifyDataSetChanged();
				}
				hospitalLv.setRefreshTime();
				// Advanced only on success, so a failed request leaves pageNum unchanged and the
				// next load asks for the same range again.
				pageNum++;
			} catch (Exception e) {
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContentView(inflater, R.layout.sliding_center_list);
		hospitalLv = (MListView) contentView.findViewById(R.id.hospital_list);
		showLeft = (Button) contentView.findViewById(R.id.showLeft);
		showRight = (Button) contentView.findViewById(R.id.showRight);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}
	
	/**
	 * Must run after onCreateView, because it uses hospitalLv and the two buttons found there; it
	 * ends by loading the first page with the progress dialog.
	 */
	public void initData() {
		cityName = propertiesManage.getCityName();
		setText(R.id.topMenuTitle, cityName);
		adapter = new HoslistAdapter(getActivity());
		hospitalLv.setXListViewListener(this);
		hospitalLv.setAdapter(adapter);
		setBackgroundDrawable(R.id.btnGoHome_wb, R.drawable.menu01b);
		initBottomClickListener();
		showLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				((NewyyghHosAct) getActivity()).showLeft();
			}
		});
		showRight.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				((NewyyghHosAct) getActivity()).showRight();
			}
		});
		hospitalLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				try {
					// The click position is one ahead of the data index, so position - 1 picks the
					// hospital; a position that maps outside the list throws and is ignored by the
					// catch.
					NewHospitalInfo docactinfolis = adapter.dataList
							.get(position - 1);
					// Ordinary hospitals open the department list, while health-check hospitals
					// open the check-package list; both receive the hospital under the "DATA"
					// extra.
					if (!docactinfolis.isIsHealthCheck()) {
						Intent intent = new Intent(getActivity(),
								NewKslistAct.class);
						intent.putExtra("DATA", docactinfolis);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(),
								NewtjlistAct.class);
						intent.putExtra("DATA", docactinfolis);
						startActivity(intent);
					}
				} catch (Exception e) {
				}
			}
		});
		getData(adapter.dataList, 0);
	}

	/**
	 * Starts over from page 1 for the current city: the list is cleared and redrawn empty before
	 * the new request is made.
	 */
	@Override
	public void refreshData() {
		cityName = propertiesManage.getCityName();
		setText(R.id.topMenuTitle, cityName);
		pageNum = 1;
		adapter.dataList.clear();
		adapter.notifyDataSetChanged();
		getData(adapter.dataList, 0);
	}

	/**
	 * 功 能： 获取数据
	 * 
	 * @param context
	 *            上下文件对象
	 * @param dataList
	 *            容器类
	 * @param cityId
	 *            城市Id
	 * @param DistrictId
	 *            区县Id
	 * @param what
	 *            消息类型
	 */
	public void getHospitalList(final Context context,
			final ArrayList<NewHospitalInfo> dataList, String cityId,
			String DistrictId, final int what) {
		// 获取开始页
		int startIndex = ((pageNum - 1) * PAGE_SIZE) + 1;
		// For pageNum 3 and a PAGE_SIZE of 15, startIndex is 31 and endIndex is 45, a 1-based
		// inclusive range.
		int endIndex = pageNum * PAGE_SIZE;
		String url = getString(R.string.request_url) + "AppointmentRegisters/GetHospitalList";
		 JSONStringer params=new JSONStringer(); 
		 JSONObject jsObj = new JSONObject();
			try {
			// The plain JSON built here is never sent; only its MD5 hash and its CBC-encrypted
			// form go into jsObj. If building fails, the request still goes out with whatever
			// jsObj holds.
			params.object().key("CityId").value(cityId).key("HospitalName").value("").key("IsRecommend").value(false).key("DistrictId").value(DistrictId).key("HasHaoYuan").value(false).key("StartIndex").value(startIndex).key("EndIndex").value(endIndex).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
	        Map<String, String> mCBCString=Encryption.getEncryption(params.toString());
	        String MD5String= Encryption.getMD5(params.toString());
			String CBCString=mCBCString.get("CBCString");
			jsObj.put("ParaHashMd5", MD5String);
			jsObj.put("ParaHashCBC", CBCString);
			} catch (JSONException e) {
		}
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Request.Method.POST, url, jsObj,
				new Response.Listener<JSONObject>() {
					// Starts false for each request, so a response without IsSuccess takes the
					// failure branch.
					boolean isSuccess = false;

					@Override
					public void onResponse(JSONObject response) {
						try {

							if (response.has("IsSuccess")) {
								isSuccess = response.getBoolean("IsSuccess");
							}
							if (isSuccess) {
								// Each ReturnData entry must carry all eight fields read below; a
								// missing one throws a JSONException, and entries added before it
								// stay in dataList.
								JSONArray jsonArray = response.getJSONArray("ReturnData");
								for (int i = 0; i < jsonArray.length(); i++) {
									NewHospitalInfo hos = new NewHospitalInfo();
									JSONObject jsObj = jsonArray
											.getJSONObject(i);
									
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
								
								handler.sendEmptyMessage(what);
							
							} else {
								// Failure still sends the request's message, so the dialog of a
								// first load or load-more is dismissed, and a refresh stops its
								// indicator and rebuilds the list from hosList.
								handler.sendEmptyMessage(what);
								return;
							}
						} catch (JSONException e1) {
							// A parse error returns without sending a handler message, so neither
							// the progress dialog nor the refresh indicator is closed here.
							return;
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure closes the progress dialog for message-0 loads and
						// stops the pull indicator for refreshes.
						if (what == 0) {
							progressDialog.dismiss();
						} else {
							hospitalLv.stopRefresh();
						}
					}
				});
		// Tagging lets the Volley queue cancel these requests as a group by that tag.
		jsonObjectRequest.setTag(NewyyghHosAct.class.getSimpleName());
		VolleyTool.getInstance(context).getmRequestQueue()
				.add(jsonObjectRequest);
	}

	/**
	 * 功 能： 拿取医院数据
	 * 
	 * @param dataList
	 *            容器类
	 */
	public void getData(ArrayList<NewHospitalInfo> dataList, int what) {
		if (pageTag == 101) {
			showRight.setText("区域");
			getHospitalList(getActivity(), dataList,
					propertiesManage.getCityID(), "0", what);
		} else if (pageTag == 102) {
			// In district mode the intent extras must contain "areaId", or the equals call throws;
			// an id of "0" means every district, so the button shows the default label.
			Bundle bundle = getActivity().getIntent().getExtras();
			String areaId = bundle.getString("areaId");
			String areaName = bundle.getString("area_name");
			if (areaId.equals("0")) {
				areaName = "区域";
			}
			showRight.setText(areaName);
			getHospitalList(getActivity(), dataList,
					propertiesManage.getCityID(), areaId, what);
		}
		// Only message-0 loads show the progress dialog; a refresh relies on the list's own pull
		// indicator.
		if (what == 0) {
			progressDialog.show();
		}
	}


	/**
	 * 功 能： 完成刷新
	 */
	@Override
	public void onRefresh() {
		// Resetting pageNum asks for the first range again; results go into hosList so the visible
		// rows are untouched until the handler swaps them in.
		pageNum = 1;
		if (hosList == null) {
			hosList = new ArrayList<NewHospitalInfo>();
		}
		getData(hosList, 1);
	}

	/**
	 * 功 能： 完成加载
	 */
	@Override
	public void onLoadMore() {
		// Appends the page at pageNum to the visible list; the handler advanced pageNum after the
		// previous successful load.
		getData(adapter.dataList, 0);
	}

	/**
	 * 功 能： 内部类 列表中的Adapter
	 */
	private class HoslistAdapter extends BaseAdapter {

		protected ArrayList<NewHospitalInfo> dataList;
		private Context context;

		public HoslistAdapter(Context context) {
			this.context = context;
			dataList = new ArrayList<NewHospitalInfo>();
		}

		public int getCount() {
			return dataList.size();
		}

		public Object getItem(int position) {
			return dataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.new_gh_hoslist, null);
				holder.pic_tou = (ImageView) convertView
						.findViewById(R.id.hoslist_img);
				holder.txtname = (TextView) convertView
						.findViewById(R.id.hoslist_name);
				holder.txthosadd = (TextView) convertView
						.findViewById(R.id.hoslist_address);

				convertView.setTag(holder);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			// With no hospitals, the row shows only the banner image and hides both text views.
			if (dataList.size() == 0) {
				if (!(picPath == null || "".equals(picPath) || "null"
						.equals(picPath))) {
					holder.txthosadd.setVisibility(View.GONE);
					holder.txtname.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(picPath,
							holder.pic_tou, getOptionsbannerloading());

				} else {
					holder.txthosadd.setVisibility(View.GONE);
					holder.txtname.setVisibility(View.GONE);
					holder.pic_tou.setImageResource(R.drawable.banner_l);
				}
			} else {
				holder.txthosadd.setVisibility(View.VISIBLE);
				holder.txtname.setVisibility(View.VISIBLE);

				NewHospitalInfo docactinfo = dataList.get(position);

				holder.txtname.setText(docactinfo.getHosName());
				// INVISIBLE keeps the line's space for health-check hospitals, so their rows keep
				// the same height as other rows.
				if (docactinfo.isIsHealthCheck()) {
					holder.txthosadd.setVisibility(View.INVISIBLE);
				} else {
					holder.txthosadd.setVisibility(View.VISIBLE);
					holder.txthosadd.setText("可预约号源： "
							+ docactinfo.getHaoYuanCount());
				}
				// Only the first row carries the banner image; every other row hides the image
				// view, because recycled views may still show it.
				if (position == 0) {
					holder.pic_tou.setVisibility(View.VISIBLE);
					if (picPath != null && !picPath.equals("")) {
						ImageLoader.getInstance().displayImage(picPath,
								holder.pic_tou, getOptionsbannerloading());
					} else {
						holder.pic_tou.setImageResource(R.drawable.banner_l);
					}
				} else {
					holder.pic_tou.setVisibility(View.GONE);
				}

			}
			return convertView;
		}
	}

	/**
	 * Caches a row's three views in its tag, so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		protected ImageView pic_tou;
		protected TextView txtname;
		protected TextView txthosadd;
	}
}
