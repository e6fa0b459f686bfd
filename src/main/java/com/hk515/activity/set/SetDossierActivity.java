/*
 * Shows the logged-in user's medical records in a pull-to-refresh list, with a header row of
 * action buttons, and opens a detail screen for a tapped record. Every load goes through
 * SeeDossier, which posts encrypted credentials and fills whichever list it is given. The what
 * code decides what the handler does next: 0 (first load and load-more) only redraws adapter.list,
 * while 1 (refresh) swaps the staging list into it. isLoading lets only one request run at a time,
 * and onStop cancels this screen's tagged requests and clears that flag.
 */
package com.hk515.activity.set;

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
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.entity.DossierInfo;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.view.MListView;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SetDossierActivity extends BaseActivity implements MListView.IXListViewListener {

	private MListView dossierList;
	private MyAdapter adapter;
	private View addPatientLog, up_dossier;
	private Button btn_back, previewDossier;
	/**
	 * Read by the handler to decide when to stamp the refresh time and hide the footer; onRefresh
	 * resets it to 1.
	 */
	private int pageIndex = 1;
	/**
	 * Staging list for pull-to-refresh: onRefresh creates it on first use and SeeDossier fills it,
	 * then the handler copies it into adapter.list and empties it for code 1.
	 */
	private ArrayList<DossierInfo> listDossierInfo;
	private PropertiesManage manage;
	/**
	 * Credentials sent in every list request; they stay empty strings when nobody is logged in.
	 */
	private String loginName = "", loginPwd = "";
	private boolean isFind = false;
	/**
	 * True while a list request is in flight; SeeDossier starts no other until a response, an
	 * error or onStop clears it.
	 */
	private boolean isLoading = false;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_dossier);
		init();
		OnClick();
	}

	private void init() {
		// Values for a tapped record reach SetSeePatientLogActivity through this preferences file
		// rather than through the Intent.
		preferences = getSharedPreferences("upPatientLog", Context.MODE_PRIVATE);
		setText(R.id.topMenuTitle, "病历夹");
		setText(R.id.btnTopMore, "预览病历夹");
		dossierList = (MListView) findViewById(R.id.setDossier_list);

		// The add-log and upload buttons live in this inflated header row, so their views are
		// looked up on v, not on the activity.
		View v = LayoutInflater.from(SetDossierActivity.this).inflate(R.layout.set_dossierinfo, null);

		addPatientLog = v.findViewById(R.id.addPatientLog);
		up_dossier = v.findViewById(R.id.up_dossier);
		dossierList.addHeaderView(v);

		btn_back = (Button) this.findViewById(R.id.btn_back);
		previewDossier = (Button) this.findViewById(R.id.btnTopMore);
		manage = new PropertiesManage();
		if (manage.IsLogin()) {
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
		try {
			adapter = new MyAdapter(SetDossierActivity.this);
			dossierList.setAdapter(adapter);
			dossierList.setXListViewListener(this);

			// The first load uses code 0, so the results are appended straight into the adapter's
			// own list.
			showLoading();
			SeeDossier(adapter.list, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void OnClick() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		up_dossier.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetDossierActivity.this, SetUpDossierDataActivity.class);
				startActivity(intent);
			}
		});

		previewDossier.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetDossierActivity.this, SetPreviewDossierActivity.class);
				startActivity(intent);
			}
		});

		addPatientLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetDossierActivity.this, SetAddPatientLogActivity.class);
				startActivity(intent);
			}
		});

		dossierList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try {
					// Subtracts 2 to turn the list position into an adapter index, treating the
					// first two positions as header rows such as the one added in init; a tap on
					// those positions gives a negative index, and the exception it raises is
					// caught below.
					DossierInfo dossierInfo = adapter.list.get(arg2 - 2);
					SharedPreferences.Editor editor = preferences.edit();
					// commit writes synchronously, so the values are stored before the detail
					// activity starts and reads them.
					editor.putLong("medicalRecordId", dossierInfo.getId()).putString("SeeDactorDate",
							dossierInfo.getSeeDactorDate()).putString("HospitalName", dossierInfo.getHospitalName())
							.putString("DepartmentName", dossierInfo.getDepartmentName()).putLong("DepartmentId",
									dossierInfo.getDepartmentId()).putString("DoctorName", dossierInfo.getDoctorName())
							.putString("Disease", dossierInfo.getDisease()).putString("DoctorAdvice",
									dossierInfo.getDoctorAdvice()).commit();
					Intent intent = new Intent(SetDossierActivity.this, SetSeePatientLogActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void SeeDossier(final ArrayList<DossierInfo> listInfo, final int what) {
		// While another request is running, the call only closes the matching refresh header or
		// footer, so the list's spinner does not stay up.
		if (isLoading == false) {
			isLoading = true;
			try {
				// The plain request carries user, password, platform and both index fields set to
				// 0; it is never sent in this form.
				JSONStringer v = new JSONStringer().object().key("LoginName").value(loginName).key("PassWord").value(
						loginPwd).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("StartIndex").value(0L).key(
						"endIndex").value(0L).endObject();
				// The server gets only the encrypted text (the CBCString entry of the returned
				// map) and an MD5 of the same plain JSON, wrapped as ParaHashCBC and ParaHashMd5.
				Map<String, String> mCBCString = Encryption.getEncryption(v.toString());
				String MD5String = Encryption.getMD5(v.toString());
				String CBCString = mCBCString.get("CBCString");

				JSONStringer vehicle = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5").value(MD5String).endObject();

				JSONObject object = new JSONObject(vehicle.toString());

				String URL = getString(R.string.request_url) + "MedicalRecordService/GetMedicalRecordList";
				MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL, object, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject paramJSONObject) {
						// Cleared before parsing, so a malformed reply caught below still leaves
						// the dialog closed and the list able to load again.
						dismissLoading();
						isLoading = false;
						String rm = "您的网络不太给力，请稍后再试！";
						boolean flag = false;
						try {
							if (!paramJSONObject.equals("") && paramJSONObject != null) {
								flag = paramJSONObject.getBoolean("IsSuccess");
								rm = paramJSONObject.getString("ReturnMessage");
								// An empty server message falls back to the generic
								// network-failure text.
								if (rm == null || "".equals(rm)) {
									rm = "您的网络不太给力，请稍后再试！";
								}
								if (flag) {
									JSONObject object = paramJSONObject.getJSONObject("ReturnData");
									JSONArray array = object.getJSONArray("MedicalRecords");

									// Each record is appended to listInfo, which is adapter.list
									// for code 0 and the staging list for code 1.
									if (array != null && array.length() > 0) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject js = array.getJSONObject(i);
											DossierInfo info = new DossierInfo();
											info.setSeeDactorDate(js.getString("SeeDactorDate"));
											info.setHospitalName(js.getString("HospitalName"));
											info.setDisease(js.getString("Disease"));
											info.setOrderId(js.getInt("OrderId"));
											info.setDoctorName(js.getString("DoctorName"));
											info.setId((js.getLong("Id")));
											info.setDoctorAdvice(js.getString("DoctorAdvice"));
											info.setUserId(js.getLong("UserId"));
											info.setDepartmentId(js.getLong("DepartmentId"));
											info.setDepartmentName(js.getString("DepartmentName"));
											listInfo.add(info);
										}
									} else {
										isFind = true;
									}
									handler.sendEmptyMessage(what);
								} else {
									// A reply with IsSuccess false closes the header or footer for
									// this code and shows the server's message.
									stopLoad(what);
									MessShow(rm);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failed requests must clear isLoading here, or every later load would be
						// refused.
						isLoading = false;
						dismissLoading();
						stopLoad(what);
						// 获取错误信息并吐司提示
						MessShow(VolleyErrorHelper.getMessage(error, SetDossierActivity.this));
					}
				});
				// The tag lets onStop cancel only this screen's requests.
				request.setTag(SetDossierActivity.class.getSimpleName());
				VolleyTool.getInstance(this).getmRequestQueue().add(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			stopLoad(what);
		}

	}

	/**
	 * Code 1 came from pull-to-refresh, so its header is closed; any other code came from the
	 * first load or load-more, so the footer is hidden.
	 */
	private void stopLoad(int what) {
		if (what == 1) {
			dossierList.stopRefresh();
		} else {
			dossierList.dismissFooterView();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Code 0: the rows are already in adapter.list, so only a redraw is needed, plus a
			// toast when the list is still empty.
			if (msg.what == 0) {
				if (pageIndex == 1) {
					dossierList.setRefreshTime();
				}
				if (adapter.list.size() == 0) {
					MessShow("没有数据");
				}
				adapter.notifyDataSetChanged();
			}
			// Code 1: the staging list replaces the adapter contents as a whole, so a refresh does
			// not stack old rows, and it is then emptied for the next refresh.
			if (msg.what == 1) {
				adapter.list.clear();
				adapter.list.addAll(listDossierInfo);
				adapter.notifyDataSetChanged();
				dossierList.stopRefresh();

				listDossierInfo.clear();
				dossierList.setRefreshTime();
			}
			if (pageIndex == 1) {
				dossierList.dismissFooterView();
			}
		}
	};

	/**
	 * Re-reads the credentials and runs a full refresh whenever the activity restarts after
	 * onStop.
	 */
	protected void onRestart() {
		super.onRestart();
		manage = new PropertiesManage();
		if (manage.IsLogin()) {
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
		onRefresh();
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Volley does not call the listeners of cancelled requests, so isLoading is reset and the
		// dialog closed by hand below; otherwise the refresh in onRestart would be refused.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(SetDossierActivity.class.getSimpleName());
		}
		isLoading = false;
		dismissLoading();
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		if (listDossierInfo == null) {
			listDossierInfo = new ArrayList<DossierInfo>();
		}
		// Refresh loads into the staging list with code 1, leaving the rows on screen until the
		// reply arrives.
		SeeDossier(listDossierInfo, 1);
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// Load-more shows the list's footer spinner and appends the reply to adapter.list with
		// code 0.
		dossierList.showLoading();
		SeeDossier(adapter.list, 0);
	}

	// 适配器
	private class MyAdapter extends BaseAdapter {

		private Context context;
		/**
		 * Rows shown by the list; SeeDossier writes into it directly for code 0, and the handler
		 * refills it for code 1.
		 */
		private ArrayList<DossierInfo> list;

		public MyAdapter(Context context) {
			this.context = context;
			list = new ArrayList<DossierInfo>();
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
			DossierInfo info = list.get(position);
			ViewHolder holder;
			// Rows are recycled: a row is inflated only when convertView is null, and its two
			// TextViews are kept in the holder stored as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.set_dossier_item, null);
				holder.SeeDactorDate = (TextView) convertView.findViewById(R.id.txt_SeeDactorDate);
				holder.OrderId = (TextView) convertView.findViewById(R.id.txt_orderId);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The visit date is shown in parentheses, and OrderId is used as the visit number in
			// the log label.
			holder.SeeDactorDate.setText("(" + info.getSeeDactorDate() + ")");
			holder.OrderId.setText("第" + info.getOrderId() + "次就诊日志");
			return convertView;
		}
	}

	private class ViewHolder {
		TextView SeeDactorDate, OrderId;

	}
}
