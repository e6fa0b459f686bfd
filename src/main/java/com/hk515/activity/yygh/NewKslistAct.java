/*
 * Shows one hospital's header (name, bus route, picture) above a paged list of its departments
 * with their remaining appointment counts, and opens the doctor list for a tapped department.
 * onCreate reads the hospital and city from the Intent, builds the views, then loads page 1
 * through getdata. getdata posts an encrypted request, parses the reply into the list it is given,
 * and signals the handler with a code that says how the rows are merged. The handler moves
 * pageIndex forward after each successful load and decides whether the "more" footer stays
 * visible. Pull-to-refresh and load-more run through the same getdata path.
 */
package com.hk515.activity.yygh;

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
import com.hk515.util.Encryption;
import com.hk515.view.MListView;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.NewHospitalInfo;
import com.hk515.entity.NewksInfo;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class NewKslistAct extends BaseActivity implements MListView.IXListViewListener {

	private MListView lv;
	private KSlistAdapter ksadpter;
	private ArrayList<NewksInfo> list;
	/**
	 * Page the next request asks for; it starts at 1, advances in the handler after each
	 * successful response, and is reset by onRefresh.
	 */
	private int pageIndex = 1;
	private NewHospitalInfo hospitalInfo;
	private LinearLayout footerHospital, layHospital;
	private View header;
	private boolean isSearch = false;
	/**
	 * Defaults to "0" and is sent as CityId; getData replaces it from the Intent when searching,
	 * otherwise from the stored settings.
	 */
	private String CityID = "0";
	/**
	 * Set when a page comes back with no rows, so the handler hides the "more" footer even when
	 * the row count is a multiple of 20.
	 */
	private boolean isFind = false;
	private PropertiesManage manage;
	private ImageView img_hospital;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_yygh_ks);
		// Must exist before getData, which reads the city ID from it when the screen was not
		// opened from a search.
		manage = new PropertiesManage();
		getData();
		// initView reads hospitalInfo, so getData has to run first.
		initView();
		// Runs after initView because it attaches listeners to the header, list and footer that
		// initView creates.
		setclick();
	}

	/** 初始化 */
	private void initView() {
		setGone(R.id.topMenuTitle);
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);
		lv = (MListView) findViewById(R.id.ks_list);
		/** 底部 */
		View footer = LayoutInflater.from(this).inflate(
				R.layout.new_yygh_ks_footer, null);
		footerHospital = (LinearLayout) footer.findViewById(R.id.footer_hospital);
		footerHospital.setVisibility(View.VISIBLE);
		lv.addFooterView(footer);
		/** 头部 */
		header = LayoutInflater.from(this).inflate(R.layout.new_yygh_ks_header, null);
		layHospital = (LinearLayout) header.findViewById(R.id.layHospital);
		layHospital.setVisibility(View.VISIBLE);
		layHospital.setPadding(0, 0, 0, 20);
		lv.addHeaderView(header);
		
		img_hospital = (ImageView)findViewById(R.id.img_hospital);

		// If no hospital was passed, hospitalInfo is null and this block throws; the exception is
		// caught so the list can still be built.
		try {
			setText(R.id.txt_hosname, hospitalInfo.getHosName());
			setText(R.id.luxian_title, hospitalInfo.getBusLine());
			String hospitalPic = hospitalInfo.getHosPicpath();
			if (hospitalPic == null || hospitalPic.equals("")) {
				img_hospital.setBackgroundResource(R.drawable.city_loading);
			} else {
				ImageLoader.getInstance().displayImage(hospitalPic, img_hospital,
						getOptionsHospital());
			}
			// 判断是否是在线医院
			if (hospitalInfo.getOnlieHospitalId() != 0) {
				// The footer link to the online hospital page only makes sense when the hospital
				// has a non-zero online ID.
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
		showLoading("提示", "正在加载，请稍候！");
		// First page goes straight into the adapter's own list (code 0), so rows appear as soon as
		// they are parsed.
		getdata(ksadpter.listadapt, 0);

		// 医院ID为0时隐藏右上角按钮
		try {
			if (hospitalInfo.getHosId() == 0) {
				setnotsee(R.id.btnTopMore);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 获取Intent数据 */
	private void getData() {
		try {
			Intent intent = this.getIntent();
			if (!intent.equals("") && intent != null) {
				hospitalInfo = (NewHospitalInfo) intent
						.getSerializableExtra("DATA");
				isSearch = intent.getBooleanExtra("isSearch", false);

			}
			if (isSearch) {
				this.CityID = intent.getStringExtra("CityID");
				if (CityID == null || "".equals(CityID)) {
					CityID = "0";
				}
			} else {
				// Outside a search the city comes from the stored settings rather than the Intent.
				CityID = manage.getCityID();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setclick() {
		header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewKslistAct.this,
						NewhoscenterAct.class);
				intent.putExtra("hospitalID", hospitalInfo.getHosId());
				startActivity(intent);

			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NewksInfo docactinfolis = (NewksInfo) lv
						.getItemAtPosition(position);
				Intent intent = new Intent(NewKslistAct.this,
						NewdoclistAct.class);
				// Passes the row's department ID, name, hospital and city on to NewdoclistAct,
				// which lists that department's doctors.
				intent.putExtra("deptId", docactinfolis.getId());
				intent.putExtra("KSname", docactinfolis.getDeptName());
				intent.putExtra("hospId", hospitalInfo.getHosId());
				intent.putExtra("CityID", CityID);
				startActivity(intent);
			}
		});

		footerHospital.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(NewKslistAct.this,
							HospitalHomepageActivity.class);
					intent.putExtra("HosId",
							String.valueOf(hospitalInfo.getOnlieHospitalId()));
					intent.putExtra("HospitalType", 1);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 *科室列表请求数据*
	 */
	public void getdata(final ArrayList<NewksInfo> listInfo, final int what) {
		// Rows are requested in windows of 20 with 1-based inclusive bounds; for example pageIndex
		// 3 gives StartIndex 41 and EndIndex 60.
		int startIndex = (pageIndex - 1) * 20 + 1;
		int endIndex = pageIndex * 20;
		try {
			JSONStringer params = new JSONStringer().object().key("CityId")
					.value(CityID).key("HospId").value(hospitalInfo.getHosId())
					.key("ProDeptId").value(0).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("DeptName").value(hospitalInfo.getHosName())
					.key("StartIndex").value(startIndex).key("EndIndex")
					.value(endIndex).endObject();

			// The plain JSON is sent only as a CBC-encrypted string plus its MD5 hash, both
			// computed from the same text.
			Map<String, String> mCBCString = Encryption.getEncryption(params
					.toString());
			String MD5String = Encryption.getMD5(params.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer json = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String)
					.endObject();

			JSONObject object = new JSONObject(json.toString());
			String URL = getString(R.string.request_url) + "AppointmentRegisters/GetDepartmentList";
			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Method.POST, URL, object,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject res) {
							pdDialog.dismiss();
							try {

								if (res != null && !"".equals(res) && res.getBoolean("IsSuccess")) {
									JSONArray js = res.getJSONArray("ReturnData");
									// An empty array marks the end of the data but still counts as
									// success, so the handler runs and updates the footer.
									if (js != null && js.length() > 0) {
										for (int i = 0; i < js.length(); i++) {
											JSONObject jsonObject = js.getJSONObject(i);
											NewksInfo in = new NewksInfo();
											in.setId(jsonObject.getLong("Id"));
											in.setDeptName(jsonObject.getString("DeptName"));
											in.setHospitalName(jsonObject.getString("HospitalName"));
											in.setHaoYuanCount(jsonObject.getInt("HaoYuanCount"));
											in.setSupplieNumber(jsonObject.getString("SupplieNumber"));
											listInfo.add(in);
										}
									} else {
										isFind = true;
									}
									// Rows were already appended to listInfo; "what" tells the
									// handler whether that list is the adapter's (0) or the
									// refresh buffer (1).
									handler.sendEmptyMessage(what);
								} else {
									loadFailed();
								}
							} catch (Exception e) {
								e.printStackTrace();
								loadFailed();
							}
						}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Network errors stop both the refresh and load-more indicators but leave the
					// rows and pageIndex unchanged, so the same page can be retried.
					pdDialog.dismiss();
					lv.stopRefresh();
					lv.dismissLoading();
					NewKslistAct.this.MessShow(VolleyErrorHelper
							.getMessage(error, NewKslistAct.this));

				}
			});
			// This tag lets onDestroy cancel any requests still pending for this screen.
			request.setTag(NewKslistAct.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(NewKslistAct.class.getSimpleName());
		}
	}

	/**
	 * Called when the server reports failure or the reply cannot be parsed; pageIndex is not
	 * advanced.
	 */
	private void loadFailed() {
		lv.stopRefresh();
		lv.dismissLoading();
		ksadpter.notifyDataSetChanged();
		MessShow("加载失败，请稍后重试");
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Code 0 (first load or load-more): rows are already in the adapter list, so only the
			// empty notice and a redraw are needed.
			if (msg.what == 0) {
				if (pageIndex == 1) {
					lv.setRefreshTime();
				}
				if (ksadpter.listadapt.size() == 0) {
					MessShow("没有数据");
				}
				ksadpter.notifyDataSetChanged();
			}
			// Code 1 (refresh): the new rows were collected in a separate buffer, so old rows stay
			// on screen until this point, when they are swapped in and the buffer is emptied for
			// the next refresh.
			if (msg.what == 1) {
				ksadpter.listadapt.clear();
				ksadpter.listadapt.addAll(list);
				ksadpter.notifyDataSetChanged();
				lv.stopRefresh();// 关闭
				list.clear();
				lv.setRefreshTime();
			}
			if (pageIndex == 1) {
				// On the first page, 20 or more rows means a full page came back, so another page
				// may exist.
				if (ksadpter.listadapt.size() >= 20) {
					lv.showFooterView(); // 显示更多
				} else {
					lv.dismissFooterView(); // 隐藏更多
				}
			} else {
				lv.dismissLoading();
				// On later pages the footer hides if the total is not a multiple of 20 or an empty
				// page was seen; for example 45 rows gives a remainder of 5, so it hides.
				if (!(ksadpter.listadapt.size() % 20 == 0) || isFind) {
					lv.dismissFooterView();
				}
			}

			// Incremented after every handled message, so the next onLoadMore asks for the
			// following window of 20.
			pageIndex++;

		};
	};

	@Override
	public void onLoadMore() {
		lv.showLoading();
		getdata(ksadpter.listadapt, 0);

	}

	@Override
	public void onRefresh() {
		// Refresh restarts from the first window and clears the end-of-data flag.
		pageIndex = 1;
		isFind = false;
		if (list == null) {
			list = new ArrayList<NewksInfo>();
		}
		getdata(list, 1);
	}

	/** 科室列表适配器 */
	private class KSlistAdapter extends BaseAdapter {

		/**
		 * Backing rows for the list; getdata appends to it directly for first load and load-more.
		 */
		private ArrayList<NewksInfo> listadapt;
		private Context context;

		public KSlistAdapter(Context context) {
			super();
			this.context = context;
			listadapt = new ArrayList<NewksInfo>();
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
			final NewksInfo docactinfo = listadapt.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(NewKslistAct.this).inflate(
						R.layout.kslist, null);
				holder.txt_departments = (TextView) convertView
						.findViewById(R.id.txt_departments);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				convertView.setTag(holder);
			}

			try {
				// The label reads as the department name with its available count in parentheses,
				// for example a count of 5 gives "name(5)", or with the no-slots note when the
				// count is 0.
				if (!docactinfo.getDeptName().equals("")
						&& docactinfo.getDeptName() != null) {
					if (docactinfo.getHaoYuanCount() == 0) {
						holder.txt_departments.setText(new StringBuilder(
								docactinfo.getDeptName()).append("(暂无号源)")
								.toString());
					} else {
						holder.txt_departments.setText(new StringBuilder(
								docactinfo.getDeptName()).append("(")
								.append(docactinfo.getHaoYuanCount())
								.append(")").toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	static class ViewHolder {

		TextView txt_departments;
	}

}
