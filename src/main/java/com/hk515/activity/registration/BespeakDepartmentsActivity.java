/*
 * Lists the departments of a hospital passed in through the intent, loading them 20 at a time from
 * a POST endpoint. getData reads the intent and picks the city id. initView builds the hospital
 * header and footer and starts loading page one. getdata sends the encrypted request, parses each
 * row into the list it is given and posts a message to the handler. The handler updates the footer
 * and empty text and advances pageIndex. The isLoading flag stops requests from overlapping. A
 * refresh loads into a separate buffer and the handler swaps it in, while taps open hospital
 * detail, a department's doctors or the hospital homepage.
 */
package com.hk515.activity.registration;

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

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.askdoctor.HospitalHomepageActivity;
import com.hk515.entity.BespeakDepartmentsInfo;
import com.hk515.entity.NewHospitalInfo;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.StringUtils;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.view.MListView;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class BespeakDepartmentsActivity extends BaseActivity implements
		MListView.IXListViewListener {
	private MListView lv;
	private KSlistAdapter ksadpter;
	/**
	 * Buffer for pull-to-refresh results. onRefresh creates it the first time, and the handler
	 * empties it after copying it into the adapter.
	 */
	private ArrayList<BespeakDepartmentsInfo> list;
	/**
	 * One-based page number used to work out StartIndex and EndIndex. The handler increments it
	 * after every response message, and onRefresh resets it to 1.
	 */
	private int pageIndex = 1;
	private NewHospitalInfo hospitalInfo;
	private ImageView img_hospital;
	private LinearLayout layHospital,footerHospital;
	private View headerView;
	private PropertiesManage manage;
	/**
	 * When true, the city comes from the intent's CityID extra; otherwise it comes from
	 * PropertiesManage.
	 */
	private boolean isSearch = false;
	private String CityID = "0";
	// 是否查询到最后一页
	private boolean isFind = false;
	/**
	 * Each of the success, server-failure, network-error and exception paths in getdata clears
	 * this flag again.
	 */
	private boolean isLoading = false;// 是否已经在获取数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bespeak_departments);
		manage = new PropertiesManage();
		getData();
		initView();
		setclick();
	}

	private void initView() {
		setGone(R.id.topMenuTitle);
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);
		lv = (MListView) findViewById(R.id.ks_list);

		View footer = LayoutInflater.from(this).inflate(
				R.layout.new_yygh_ks_footer, null);
		footerHospital = (LinearLayout) footer
				.findViewById(R.id.footer_hospital);
		footerHospital.setVisibility(View.VISIBLE);
		lv.addFooterView(footer);

		headerView = LayoutInflater.from(this).inflate(
				R.layout.new_yygh_ks_header, null);
		layHospital = (LinearLayout) headerView.findViewById(R.id.layHospital);
		layHospital.setVisibility(View.VISIBLE);
		lv.addHeaderView(headerView);

		img_hospital = (ImageView) findViewById(R.id.img_hospital);

		// If the DATA extra is missing, hospitalInfo is null. The resulting exception is only
		// logged, and the header stays unfilled.
		try {
			setText(R.id.txt_hosname, hospitalInfo.getHosName());
			setText(R.id.luxian_title,
					StringUtils.nextLineFliter(hospitalInfo.getBusLine()));
			String hospitalPic = hospitalInfo.getHosPicpath();
			// A null or empty picture path shows the placeholder drawable. Otherwise Universal
			// Image Loader loads the picture into the view asynchronously.
			if (hospitalPic == null || hospitalPic.equals("")) {
				img_hospital.setBackgroundResource(R.drawable.city_loading);
			} else {
				ImageLoader.getInstance().displayImage(hospitalPic,
						img_hospital, getOptionsHospital());
			}
			// 是否有关联可以进入详情的医院
			if (hospitalInfo.getOnlieHospitalId() != 0) {
				footerHospital.setVisibility(View.VISIBLE);
			} else {
				footerHospital.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ksadpter = new KSlistAdapter(this);
		lv.setAdapter(ksadpter);
		lv.setXListViewListener(this);

		// The first page goes straight into the adapter's own list with what 0, so the rows are
		// appended rather than swapped in.
		showLoading();
		getdata(ksadpter.listadapt, 0);
		try {
			if(hospitalInfo.getHosId() == 0){
				setnotsee(R.id.btnTopMore);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getData() {
		try {
			Intent intent = getIntent();
			if (!intent.equals("") && intent != null) {
				hospitalInfo = (NewHospitalInfo) intent
						.getSerializableExtra("DATA");
				isSearch = intent.getBooleanExtra("isSearch", false);
			}
			// In the search flow, a missing or empty CityID extra falls back to "0".
			if (isSearch) {
				CityID = intent.getStringExtra("CityID");
				if (CityID == null || "".equals(CityID)) {
					CityID = "0";
				}
			} else {
				CityID = manage.getCityID();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setclick() {

		headerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BespeakDepartmentsActivity.this,
						BespeakHospitalDetailActivity.class);
				// Clicking the header passes the hospital id so the detail screen can load that
				// hospital.
				intent.putExtra("hospitalID", hospitalInfo.getHosId());
				startActivity(intent);
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					BespeakDepartmentsInfo docactinfolis = (BespeakDepartmentsInfo) lv
							.getItemAtPosition(position);
					Intent intent = new Intent(
							BespeakDepartmentsActivity.this,
							BespeakDoctorActivity.class);
					intent.putExtra("deptId", docactinfolis.getId());
					intent.putExtra("KSname", docactinfolis.getDeptName());
					intent.putExtra("hospId", hospitalInfo.getHosId());
					intent.putExtra("CityID", CityID);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		footerHospital.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(BespeakDepartmentsActivity.this,
							HospitalHomepageActivity.class);
					// The linked hospital id is sent as a string, together with HospitalType 1.
					intent.putExtra("HosId",String.valueOf(hospitalInfo.getOnlieHospitalId()));
					intent.putExtra("HospitalType", 1);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void getdata(final ArrayList<BespeakDepartmentsInfo> listInfo,
			final int what) {
		// A call made while a request is still in flight is ignored, so onLoadMore cannot start a
		// second request.
		if (!isLoading) {
			isLoading = true;
			// The indexes give an inclusive window of 20 rows. For example, pageIndex 1 gives 1 to
			// 20 and pageIndex 3 gives 41 to 60.
			int startIndex = 1 + (pageIndex - 1) * 20;
			int endIndex = pageIndex * 20;

			try {
				JSONStringer paraJson = new JSONStringer().object()
						.key("CityId").value(CityID).key("HospId")
						.value(hospitalInfo.getHosId()).key("ProDeptId")
						.value(0L).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("DeptName")
						.value("").key("StartIndex").value(startIndex)
						.key("EndIndex").value(endIndex).endObject();

				// The request body carries only the CBC-encrypted parameter JSON and the MD5 of
				// the plain JSON, not the parameters themselves.
				Map<String, String> mCBCString = Encryption
						.getEncryption(paraJson.toString());
				String MD5String = Encryption.getMD5(paraJson.toString());
				String CBCString = mCBCString.get("CBCString");

				JSONStringer vehicle = new JSONStringer().object()
						.key("ParaHashCBC").value(CBCString)
						.key("ParaHashMd5").value(MD5String).endObject();
				JSONObject object = new JSONObject(vehicle.toString());

				String URL = getString(R.string.request_url)
						+ "AppointmentRegisters/GetDepartmentList";
				MyJsonObjectRequest request = new MyJsonObjectRequest(
						Method.POST, URL, object,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject res) {
								dismissLoading();
								isLoading = false;
								try {
									// This default message is shown only when the server's
									// ReturnMessage is empty.
									String ReturnMessage = "您的网络不太给力，请稍后再试";

									if (!res.equals("") && res != null) {

										boolean isSuccess = res
												.getBoolean("IsSuccess");
										String rm = res
												.getString("ReturnMessage");
										if (!rm.equals("") && rm != null) {
											ReturnMessage = rm;
										}
										// Each ReturnData element becomes one
										// BespeakDepartmentsInfo. A missing field throws, and the
										// exception is caught below; rows already parsed stay in
										// listInfo and no handler message is sent.
										if (isSuccess) {
											JSONArray js = res
													.getJSONArray("ReturnData");
											if (js != null && js.length() > 0) {
												for (int i = 0; i < js.length(); i++) {
													JSONObject jsonObject = js
															.getJSONObject(i);
													BespeakDepartmentsInfo info = new BespeakDepartmentsInfo();
													info.setId(jsonObject
															.getLong("Id"));
													info.setDeptName(jsonObject
															.getString("DeptName"));
													info.setHospitalName(jsonObject
															.getString("HospitalName"));
													info.setHaoYuanCount(jsonObject
															.getInt("HaoYuanCount"));
													info.setSupplieNumber(jsonObject
															.getString("SupplieNumber"));
													listInfo.add(info);
												}
											} else {
												// An empty page marks the end of the data.
												isFind = true;
											}
											// The message is sent even for an empty page so the
											// handler still updates the footer. what is 0 for an
											// append and 1 for a refresh.
											handler.sendEmptyMessage(what);
										} else {
											// When the server reports failure, the code shows its
											// message and stops both the pull-refresh indicator
											// and the footer spinner.
											MessShow(ReturnMessage);
											lv.stopRefresh();
											lv.dismissLoading();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								isLoading = false;
								dismissLoading();
								lv.stopRefresh();
								lv.dismissLoading();
								MessShow(VolleyErrorHelper
										.getMessage(error,
												BespeakDepartmentsActivity.this));
							}
						});
				// The tag lets onDestroy cancel every pending request from this screen.
				request.setTag(BespeakDepartmentsActivity.class.getSimpleName());
				VolleyTool.getInstance(this).getmRequestQueue()
						.add(request);
			} catch (Exception e) {
				// A failure while building the request clears the flag so that later loads are not
				// blocked.
				e.printStackTrace();
				isLoading = false;
				dismissLoading();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling by the tag set in getdata drops any response that is still pending once the
		// screen is gone.
		if (VolleyTool.getInstance(this)
				.getmRequestQueue() != null) {
			VolleyTool.getInstance(this)
					.getmRequestQueue()
					.cancelAll(BespeakDepartmentsActivity.class.getSimpleName());
		}
	}

	/**
	 * Handles message what 0, where the adapter list already holds the new rows, and what 1, where
	 * the refresh buffer replaces them. The footer rules and the increment below run for both.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

				if (pageIndex == 1) {
					lv.setRefreshTime();
				}
				if (ksadpter.listadapt != null) {

					// If the very first load returns nothing, the footer is removed and the
					// no-data text is shown.
					if (ksadpter.listadapt.size() == 0) {
						lv.removeFooterView();
						setVisible(R.id.txt_noData);
					}
				}

				ksadpter.notifyDataSetChanged();

			}

			if (msg.what == 1) {
				// The buffer is copied into the adapter and then cleared, so the next refresh
				// starts from an empty buffer.
				ksadpter.listadapt.clear();
				ksadpter.listadapt.addAll(list);
				ksadpter.notifyDataSetChanged();
				lv.stopRefresh();

				list.clear();

				lv.setRefreshTime();
			}
			// On the first page, the footer is shown only for a full page of 20 or more rows; with
			// fewer rows there is nothing more to load.
			if (pageIndex == 1) {
				if (ksadpter.listadapt.size() >= 20) {
					lv.showFooterView();
				} else {
					if (ksadpter.listadapt.size() == 0) {
						setVisible(R.id.txt_noData);
					} else {
						setGone(R.id.txt_noData);
					}
					lv.dismissFooterView();
				}

			} else {
				lv.dismissLoading();
				//当一页取完20条，在后面判断
				if (ksadpter.listadapt.size() % 20 != 0) {
					lv.dismissFooterView();
				} else if (isFind) {
					lv.dismissFooterView();
				}
			}
			// The page number advances for every message, including empty pages and refreshes;
			// after a refresh resets it to 1, it becomes 2.
			pageIndex++;
		};
	};

	@Override
	public void onLoadMore() {
		// The next page is appended directly into the adapter's list using what 0.
		lv.showLoading();
		getdata(ksadpter.listadapt, 0);

	}

	@Override
	public void onRefresh() {
		// A refresh during a load only closes the pull indicator, because getdata would ignore the
		// call anyway.
		if (isLoading) {
			lv.stopRefresh();
			return;
		}
		pageIndex = 1;
		isFind = false;
		if (list == null) {
			list = new ArrayList<BespeakDepartmentsInfo>();
		}
		// Loading into the buffer with what 1 keeps the current rows on screen until the response
		// replaces them.
		getdata(list, 1);
	}

	/**
	 * Backed by listadapt. getdata appends to it directly for load-more, and the handler refills
	 * it on refresh. Item ids are simply row positions.
	 */
	private class KSlistAdapter extends BaseAdapter {
		private ArrayList<BespeakDepartmentsInfo> listadapt;
		private Context context;

		public KSlistAdapter(Context context) {
			this.context = context;
			this.listadapt = new ArrayList<BespeakDepartmentsInfo>();
		}

		@Override
		public int getCount() {
			return this.listadapt.size();
		}

		@Override
		public Object getItem(int position) {

			return this.listadapt.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BespeakDepartmentsInfo docactinfo = listadapt
					.get(position);
			ViewHolder holder;
			// A new row inflates its layout and caches the text view in a ViewHolder; a recycled
			// row reuses the holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(BespeakDepartmentsActivity.this)
						.inflate(R.layout.bespeak_departments_item, null);

				holder.txt_departments = (TextView) convertView
						.findViewById(R.id.txt_departments);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				convertView.setTag(holder);
			}
			try {

				if (!docactinfo.getDeptName().equals("")
						&& docactinfo.getDeptName() != null) {
					// A count of 0 shows the name followed by "(暂无号源)". Otherwise the count
					// appears in parentheses, so a department named A with 5 shows as "A(5)".
					if (docactinfo.getHaoYuanCount() == 0) {
						holder.txt_departments.setText(docactinfo
								.getDeptName() + "(暂无号源)");
					} else {
						holder.txt_departments.setText(docactinfo
								.getDeptName()
								+ "("
								+ docactinfo.getHaoYuanCount()
								+ ")");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * Kept as a view tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView txt_departments;// 科室名称
	}
}
