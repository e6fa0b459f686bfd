/*
 * Shows a paged list of doctors for booking an appointment, either for one hospital department or
 * as results of a doctor-name search, and opens the scheduling screen for the tapped doctor.
 * initView reads the filters from the launching Intent and starts the first request. getdata
 * builds an encrypted POST body, parses the reply into BespeakDoctorInfo objects and posts message
 * 0 (append) or 1 (replace) to handler. handler updates the adapter, footer and empty-state text,
 * then advances pageIndex so the next call asks for the following block of 20. isLoading keeps to
 * one request at a time, and isFind records that an empty page came back.
 */
package com.hk515.activity.registration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.hk515.entity.BespeakDoctorInfo;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.view.MListView;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 预约挂号 （根据科室获取）
 */
public class BespeakDoctorActivity extends BaseActivity implements
		MListView.IXListViewListener {
	private MListView lv;
	private SimpleDateFormat format;
	/**
	 * 1-based number of the next 20-row page to request; handler increments it after each
	 * successful reply, and onRefresh resets it to 1.
	 */
	private int pageIndex = 1;
	private DoclistAdapter docadpter;
	/**
	 * Staging buffer used only by pull-to-refresh: rows collect here so the visible list stays
	 * intact until handler swaps them into the adapter and clears this buffer.
	 */
	private ArrayList<BespeakDoctorInfo> list;
	/**
	 * Named preferences file where the tapped doctor's SupplieNumber is written before the
	 * scheduling screen opens.
	 */
	private SharedPreferences preferences;
	/** 科室名字 **/
	private String KSname;
	/** 科室ID **/
	private long deptId;
	/** 医院ID **/
	private long hospId;
	/** 判断来源 根据搜索还是点击进入 **/
	private boolean isSearch = false;
	/** 城市ID **/
	private String CityID = "0";
	/** 搜索文字 **/
	private String doctorName = " ";
	/** 是否请求完所有医生 **/
	private boolean isFind = false;
	/** 是否在请求网络 **/
	private boolean isLoading = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bespeak_doctor);
		initView();
		setclick();
	}

	private void initView() {
		try {
			Intent intent = getIntent();
			if (!intent.equals("") && intent != null) {
				KSname = intent.getStringExtra("KSname");
				hospId = intent.getLongExtra("hospId", 0);
				deptId = intent.getLongExtra("deptId", 0);
				// CityID can be null here; the branches below replace null or empty with a
				// default.
				CityID = intent.getStringExtra("CityID");
				isSearch = intent.getBooleanExtra("isSearch", false);
			}
			if (KSname == null || "".equals(KSname)) {
				KSname = "";
			}

			if (isSearch) {
				doctorName = intent.getStringExtra("doctorName");
				// Searches default to city "0" rather than the user's city.
				if (CityID == null || "".equals(CityID)) {
					CityID = "0";
				}
				setText(R.id.topMenuTitle, "医生搜索结果");
			} else {
				if (CityID == null || "".equals(CityID)) {
					// Department browsing falls back to the city ID held by manage.
					CityID = manage.getCityID();
				}
				setText(R.id.topMenuTitle, KSname);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		setnotsee(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);
		lv = (MListView) findViewById(R.id.doc_list);
		preferences = getSharedPreferences("supplieNumber",
				Context.MODE_PRIVATE);
		docadpter = new DoclistAdapter(BespeakDoctorActivity.this);
		lv.setAdapter(docadpter);
		lv.setXListViewListener(this);
		// The full-screen loader covers the first page, and this first call appends straight into
		// the adapter's own list (mode 0).
		showLoading();
		getdata(docadpter.listadapt, 0);
	}

	/**
	 * 点击事件
	 */
	public void setclick() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					BespeakDoctorInfo docactinfolis = (BespeakDoctorInfo) lv
							.getItemAtPosition(arg2);
					// commit() writes synchronously, so the value is stored before the next
					// activity starts.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("SupplieNumber",
							docactinfolis.getSupplieNumber()).commit();
					// Passes the department name and the doctor's id, user id, hospital name and
					// workstation flag to the scheduling screen.
					Intent intent = new Intent(BespeakDoctorActivity.this,
							BespeakSchedulingActivity.class);
					intent.putExtra("KSname", KSname);
					intent.putExtra("doctorId", docactinfolis.getId());
					intent.putExtra("HasOPenWorkstation",
							docactinfolis.isHasOPenWorkstation());
					intent.putExtra("HospitalName",
							docactinfolis.getHospitalName());
					intent.putExtra("UserId", docactinfolis.getUserId());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取挂号数据
	 * 
	 * @param listInfo
	 * @param what
	 *            0,添加到尾部，1，刷新替换
	 */
	private void getdata(final ArrayList<BespeakDoctorInfo> listInfo,
			final int what) {
		// Calls made while a request is pending are dropped, including load-more triggers;
		// isLoading is cleared in both the success and the error listener.
		if (!isLoading) {
			isLoading = true;
			// Inclusive 1-based row range for the page: pageIndex 3 gives StartIndex 41 and
			// EndIndex 60.
			int startIndex = ((pageIndex - 1) * 20) + 1;
			int endIndex = pageIndex * 20; 
			try {
				JSONStringer stringer = new JSONStringer()
						.object()
						.key("CityId")
						.value(CityID)
						.key("HospId")
						.value(hospId)
						// 通过上个页面获取
						.key("DeptId")
						.value(deptId)
						// 通过上个页面获取
						.key("PlatformType")
						.value(HKAppConstant.PLATFORMTYPE_VAULE)
						// 固定参数2
						.key("DoctorName")
						.value(doctorName)
						.key("StartIndex")
						.value(startIndex)
						// 查询的起始索引
						.key("EndIndex")
						.value(endIndex)
						.endObject(); // 查询的结束索引
				// 参数加密
				Map<String, String> mCBCString = Encryption
						.getEncryption(stringer.toString());

				// The plain JSON is both encrypted and MD5-hashed; only the CBCString entry of the
				// encryption result is sent, wrapped with the hash in a second JSON object.
				String MD5String = Encryption.getMD5(stringer.toString());
				String CBCString = mCBCString.get("CBCString");
				JSONStringer stringer2 = new JSONStringer().object()
						.key("ParaHashCBC").value(CBCString)
						.key("ParaHashMd5").value(MD5String).endObject();
				JSONObject object = new JSONObject(stringer2.toString());

				String URL = getString(R.string.request_url)
						+ "AppointmentRegisters/GetDoctorList";

				MyJsonObjectRequest request = new MyJsonObjectRequest(
						Request.Method.POST, URL, object,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject jsonObject) {
								dismissLoading();
								isLoading = false;
								try {
									// Fallback text shown when the server sends an empty
									// ReturnMessage.
									String ReturnMessage = "您的网络不太给力，请稍后再试！";
									if (!jsonObject.equals("")
											&& jsonObject != null) {
										boolean isSuccess = jsonObject
												.getBoolean("IsSuccess");
										String rm = jsonObject
												.getString("ReturnMessage");
										if (!rm.equals("") && rm != null) {
											ReturnMessage = rm;
										}
										if (isSuccess) {
											JSONArray array = jsonObject
													.getJSONArray("ReturnData");
											// An empty ReturnData means no more doctors, so isFind
											// is set; handler still runs so the footer and
											// empty-state text get updated.
											if (array.length() > 0
													&& array != null) {
												for (int i = 0; i < array
														.length(); i++) {
													JSONObject js = array
															.getJSONObject(i);
													BespeakDoctorInfo newdocinf = new BespeakDoctorInfo();
													newdocinf.setId(js
															.getString("Id"));
													newdocinf
															.setDoctorName(js
																	.getString("DoctorName"));
												
													newdocinf.setZhicheng(js
															.getString("ZcName"));
													newdocinf.setHobby(js
															.getString("Hobby"));
													newdocinf
															.setPicPath(js
																	.getString("IconUrl"));
													newdocinf
															.setSupplieNumber(js
																	.getString("SupplieNumber"));
													// Each field uses a throwing getter; if one is
													// absent the catch below ends parsing, rows already
													// added stay in listInfo and no handler message is
													// sent.
													newdocinf
													.setDortorHaoYuanCount(js.getInt("HaoYuanCount"));
													newdocinf.setUserId(js
															.getString("UserId"));
													newdocinf
															.setHasOPenWorkstation(js
																	.getBoolean("HasWorkstation"));
													listInfo.add(newdocinf);
												}
											} else {
												isFind = true;
											}
											// what is forwarded as the message code: 0 appends, 1
											// replaces.
											handler.sendEmptyMessage(what);
										} else {
											// A server-side failure does not advance pageIndex, so
											// a retry asks for the same page.
											stopListLoading(what);
											MessShow(ReturnMessage);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								dismissLoading();
								isLoading = false;
								// Network errors likewise leave pageIndex unchanged and stop
								// whichever indicator this request used.
								stopListLoading(what);
								MessShow(VolleyErrorHelper.getMessage(error,
										BespeakDoctorActivity.this));
							}
						});
				// This tag lets onDestroy cancel every request this screen started.
				request.setTag(BespeakDoctorActivity.class.getSimpleName());
				VolleyTool.getInstance(BespeakDoctorActivity.this)
						.getmRequestQueue().add(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (VolleyTool.getInstance(BespeakDoctorActivity.this).getmRequestQueue() != null) {
			VolleyTool.getInstance(BespeakDoctorActivity.this).getmRequestQueue()
					.cancelAll(BespeakDoctorActivity.class.getSimpleName());
		}
	}

	/**
	 * Mode 1 stops the pull-to-refresh header; mode 0 hides the footer spinner only beyond page 1,
	 * because the first page uses the full-screen loader.
	 */
	private void stopListLoading(int what) {
		if (what == 1) {
			lv.stopRefresh();
		} else if (pageIndex > 1) {
			lv.dismissLoading();
		}
	}

	@Override
	public void onLoadMore() {
		lv.showLoading();
		getdata(docadpter.listadapt, 0);
	}

	@Override
	public void onRefresh() {
		// With a request already running, the refresh is abandoned at once so the header does not
		// spin without a matching reply.
		if (isLoading) {
			lv.stopRefresh();
			return;
		}
		// Resetting pageIndex makes the request fetch rows 1 to 20; results land in list and
		// replace the adapter contents only when the reply arrives.
		pageIndex = 1;
		isFind = false;
		if (list == null) {
			list = new ArrayList<BespeakDoctorInfo>();
		}
		getdata(list, 1);

	}

	/**
	 * 医生列表适配器
	 */
	private class DoclistAdapter extends BaseAdapter {

		private ArrayList<BespeakDoctorInfo> listadapt;
		private Context context;

		/**
		 * listadapt is the backing list that getdata fills directly in mode 0 and that handler
		 * replaces in mode 1.
		 */
		public DoclistAdapter(Context context) {
			listadapt = new ArrayList<BespeakDoctorInfo>();
			this.context = context;
		}

		@Override
		public int getCount() {
			return listadapt.size();
		}

		@Override
		public Object getItem(int position) {
			return listadapt.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BespeakDoctorInfo docactinfo = listadapt.get(position);
			// 每次都重新创建条目视图，不复用 convertView
			View view = null;
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.bespeak_doctor_item, null);
				holder.txtname = (TextView) view
						.findViewById(R.id.txt_name);
				holder.txtks = (TextView) view
						.findViewById(R.id.txt_title);

				holder.txthos = (TextView) view
						.findViewById(R.id.txt_hobby);
				holder.pic_tou = (ImageView) view
						.findViewById(R.id.img_doc);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			try {
				// The name gets the available-slot count appended: a count of 3 shows Name(3), and
				// 0 shows the no-slots label.
				if (!docactinfo.getDoctorName().equals("")
						&& docactinfo.getDoctorName() != null) {
					if (docactinfo.getDortorHaoYuanCount() == 0) {
						holder.txtname.setText(docactinfo.getDoctorName() + "(暂无号源)");
					} else {
						holder.txtname.setText(docactinfo.getDoctorName()
								+ "(" + docactinfo.getDortorHaoYuanCount() + ")");
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			holder.txtks.setText(docactinfo.getZhicheng());
			holder.txthos.setText(docactinfo.getHobby());
			String PicPath = docactinfo.getPicPath();

			// The literal text "null", null and empty all fall back to the default drawable.
			if (PicPath != null && !PicPath.equals("")
					&& !"null".equals(PicPath)) {
				ImageLoader.getInstance().displayImage(PicPath,
						holder.pic_tou, getOptionsdoctor());
			} else {
				holder.pic_tou.setImageResource(R.drawable.defaultt);
			}

			return view;
		}

	}

	/**
	 * Runs on the main thread after each successful reply; both modes then share the footer logic
	 * below and the final pageIndex increment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				if (pageIndex == 1) {
					lv.setRefreshTime();

				}

				if (docadpter.listadapt != null
						&& docadpter.listadapt.size() == 0) {
					setVisible(R.id.txt_noData);
				}
				docadpter.notifyDataSetChanged();
			}

			if (msg.what == 1) {
				// Replace mode: copy the refreshed rows in, then clear the staging list so the
				// next refresh starts empty.
				docadpter.listadapt.clear();
				docadpter.listadapt.addAll(list);
				docadpter.notifyDataSetChanged();
				lv.stopRefresh();
				list.clear();
				lv.setRefreshTime();
			}

			// On the first page, 20 or more rows means another page may exist, so the load-more
			// footer is shown; fewer rows hides it and toggles the empty-state text.
			if (pageIndex == 1) {
				if (docadpter.listadapt.size() >= 20) {
					lv.showFooterView();
				} else {
					if (docadpter.listadapt.size() == 0) {
						setVisible(R.id.txt_noData);
					}else {
						setGone(R.id.txt_noData);
					}
					lv.dismissFooterView();
				}
			} else {
				lv.dismissLoading();
				// Later pages hide the footer when the total is not a multiple of 20 (45 rows
				// means the last page was partial) or when an empty page came back.
				if ((docadpter.listadapt.size() % 20) != 0 || isFind) {
					lv.dismissFooterView();
				}
			}
			// After a refresh this becomes 2, so load-more continues from row 21.
			pageIndex++;
		};
	};

	/**
	 * Holds the four views of one list row, stored as the row view's tag.
	 */
	static class ViewHolder {
		public TextView txtname;
		public TextView txtks;
		public TextView txthos;
		public ImageView pic_tou;
	}
}
