/*
 * Shows a paged list of medical records fetched by Volley POST, with header buttons that open the
 * add, upload and preview screens. SeeDossier asks for a 20-row range derived from pageIndex and
 * sends only an encrypted form and an MD5 hash of the parameters. Parsed rows go into the list it
 * was given, then a message to the handler refreshes the adapter, sets the footer and advances
 * pageIndex. Code 0 (first load, load-more) appends straight into the adapter's list, while code 1
 * (refresh) fills listDossierInfo and swaps it in. Tapping a row stores its fields in shared
 * preferences before opening the detail screen.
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
import com.hk515.util.Encryption;
import com.hk515.view.MListView;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.DossierInfo;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * The list calls onRefresh on pull-to-refresh and onLoadMore when the footer asks for the next
 * page.
 */
public class SetDossier extends BaseActivity implements
		MListView.IXListViewListener {
	private SharedPreferences preferences;
	private Button btn_back, previewDossier;
	private View addPatientLog, up_dossier;
	private MyAdapter adapter;
	/**
	 * The 1-based page to request next; page 1 covers rows 1–20 and page 2 covers rows 21–40.
	 */
	private int pageIndex = 1;
	private MListView dossierList;
	private PropertiesManage manage;
	/**
	 * Staging buffer for a refresh, created lazily in onRefresh and cleared once its rows are
	 * copied into the adapter.
	 */
	private ArrayList<DossierInfo> listDossierInfo;
	private String loginName = "";
	private String loginPwd = "";
	/**
	 * Set when the server returns an empty record array, which tells the handler to stop offering
	 * more pages; onRefresh resets it.
	 */
	private boolean isFind = false;
	/**
	 * Only successful responses reach this handler; code 0 means rows were already appended to
	 * adapter.list, and code 1 means the refresh buffer must replace it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (pageIndex == 1) {
					dossierList.setRefreshTime();
				}
				if (adapter.list.size() == 0) {
					MessShow("没有数据");
				}
				adapter.notifyDataSetChanged();
			}
			if (msg.what == 1) {
				adapter.list.clear();
				adapter.list.addAll(listDossierInfo);
				adapter.notifyDataSetChanged();
				dossierList.stopRefresh();
				listDossierInfo.clear();
				dossierList.setRefreshTime();
			}
			// pageIndex still holds the page just loaded here, so a first page with 20 or more
			// rows keeps the footer. On later pages, 40 rows after page 2 leaves it shown, while
			// 35 rows (not a multiple of 20) or an empty page hides it.
			if (pageIndex == 1) {
				if (adapter.list.size() >= 20) {
					dossierList.showFooterView();
				} else {
					dossierList.dismissFooterView();
				}
			} else {
				dossierList.dismissLoading();
				if (adapter.list.size() % 20 != 0 || isFind == true) {
					dossierList.dismissFooterView();
				}
			}
			// This also runs after an empty page, so the next request would ask for the range
			// after it.
			pageIndex = pageIndex + 1;
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_dossier);
		init();
		OnClick();
	}

	private void init() {

		// Serves as the hand-off store that the item click fills for the record detail screen.
		preferences = getSharedPreferences("upPatientLog",
				Context.MODE_PRIVATE);
		setText(R.id.topMenuTitle, "病历夹");
		setText(R.id.btnTopMore, "预览病历夹");
		dossierList = (MListView) findViewById(R.id.setDossier_list);
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.set_dossierinfo, null);
		addPatientLog = headerView.findViewById(R.id.addPatientLog);
		up_dossier = headerView.findViewById(R.id.up_dossier);
		dossierList.addHeaderView(headerView);
		btn_back = (Button) findViewById(R.id.btn_back);
		previewDossier = (Button) findViewById(R.id.btnTopMore);
		manage = new PropertiesManage();
		// Logged-out users keep the empty credentials, which are still sent in the request.
		if (manage.IsLogin()) {
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
		try {
			adapter = new MyAdapter(this);
			dossierList.setAdapter(adapter);
			dossierList.setXListViewListener(this);
			showLoading("提示", "正在加载，请稍候！");
			// The first load uses code 0 with pageIndex 1, so rows land directly in the adapter's
			// list.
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
				Intent intent = new Intent(SetDossier.this,
						SetUpDossierDataActivity.class);
				startActivity(intent);
			}
		});
		previewDossier.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetDossier.this,
						SetPreviewDossier.class);
				startActivity(intent);
			}
		});
		addPatientLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetDossier.this,
						SetAddPatientLog.class);
				startActivity(intent);
			}
		});
		dossierList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					// positions are offset by the list's two header rows
					DossierInfo dossierInfo = adapter.list.get(arg2 - 2);
					SharedPreferences.Editor editor = preferences.edit();
					// commit writes synchronously, so every field is stored before the detail
					// screen starts and reads it.
					editor.putLong("medicalRecordId", dossierInfo.getId())
							.putString("SeeDactorDate",
									dossierInfo.getSeeDactorDate())
							.putString("HospitalName",
									dossierInfo.getHospitalName())
							.putString("DepartmentName",
									dossierInfo.getDepartmentName())
							.putString("DoctorName", dossierInfo.getDoctorName())
							.putString("Disease", dossierInfo.getDisease())
							.putString("DoctorAdvice", dossierInfo.getDoctorAdvice())
							.commit();
					Intent intent = new Intent(SetDossier.this,
							SetSeePatientLog.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void SeeDossier(final ArrayList<DossierInfo> listInfo, final int what) {
		// The range is inclusive and 1-based; pageIndex 3 gives startIndex 41 and endIndex 60.
		int startIndex = (pageIndex - 1) * 20 + 1;
		int endIndex = pageIndex * 20;
		try {
			JSONStringer params = new JSONStringer()
					.object()
					.key("LoginName")
					.value(loginName)
					.key("PassWord")
					.value(loginPwd)
					.key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("StartIndex")
					.value(startIndex)
                    .key("endIndex")
                    .value(endIndex)
                    .endObject();
			// The body sent holds only the CBC string and the MD5 of the plain JSON, never the
			// plain parameters.
			Map<String, String> encryption = Encryption.getEncryption(params
					.toString());
			String paraHashMd5 = Encryption.getMD5(params.toString());
			String paraHashCBC = encryption.get("CBCString");
			JSONStringer hashStringer = new JSONStringer().object()
					.key("ParaHashCBC").value(paraHashCBC)
					.key("ParaHashMd5").value(paraHashMd5).endObject();
			JSONObject requestJson = new JSONObject(
					hashStringer.toString());
			String URL = getString(R.string.request_url) + "MedicalRecordService/GetMedicalRecordList";
			MyJsonObjectRequest myJsonObjectRequest = new MyJsonObjectRequest(
					Request.Method.POST, URL, requestJson, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// The loading dialog is dismissed on every response, whatever its
							// outcome.
							pdDialog.dismiss();
							try {
								// This default is shown when the server sends an empty
								// ReturnMessage.
								String ReturnMessage = "您的网络不太给力，请稍后再试！";
								if (!response.equals("") && response != null) {
									boolean IsSuccess = response
											.getBoolean("IsSuccess");
									String returnMessage = response
											.getString("ReturnMessage");
									if (!returnMessage.equals("")
											&& returnMessage != null) {
										ReturnMessage = returnMessage;
									}
									if (IsSuccess) {
										JSONObject object = response
												.getJSONObject("ReturnData");
										JSONArray MedicalRecords = object
												.getJSONArray("MedicalRecords");
										// An empty array still counts as success, so the handler
										// runs and isFind hides the footer.
										if (MedicalRecords != null
												&& MedicalRecords.length() > 0) {
											for (int i = 0; i < MedicalRecords
													.length(); i++) {
												JSONObject jsonObj = MedicalRecords
														.getJSONObject(i);
												DossierInfo dossierInfo = new DossierInfo();
												dossierInfo.setSeeDactorDate(jsonObj.getString("SeeDactorDate"));
												dossierInfo.setHospitalName(jsonObj.getString("HospitalName"));
												dossierInfo.setDisease(jsonObj.getString("Disease"));
												dossierInfo.setOrderId(jsonObj.getInt("OrderId"));
												dossierInfo.setDoctorName(jsonObj.getString("DoctorName"));
												dossierInfo.setId(jsonObj.getLong("Id"));
												dossierInfo.setDoctorAdvice(jsonObj.getString("DoctorAdvice"));
												dossierInfo.setUserId(jsonObj.getLong("UserId"));
												dossierInfo.setDepartmentId(jsonObj.getInt("DepartmentId"));
												dossierInfo.setDepartmentName(jsonObj.getString("DepartmentName"));
												// With code 0, listInfo is the adapter's own list,
												// so rows are added before notifyDataSetChanged runs
												// in the handler.
												listInfo.add(dossierInfo);
											}
										} else {
											isFind = true;
										}
										handler.sendEmptyMessage(what);
									  } else {
										// A failed result skips the handler, so pageIndex does not
										// advance and only the list's indicators are stopped.
										stopListIndicators(what);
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
							pdDialog.dismiss();
							String errer = VolleyErrorHelper.getMessage(error,
									SetDossier.this);
							stopListIndicators(what);
							MessShow(errer);
						}
					});
			// The tag lets onStop cancel every pending request from this screen.
			myJsonObjectRequest.setTag(SetDossier.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue()
					.add(myJsonObjectRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A refresh stops the pull indicator, a load-more past page 1 hides the loading row, and the
	 * first load has only the dialog to close.
	 */
	private void stopListIndicators(int what) {
		if (what == 1) {
			dossierList.stopRefresh();
		} else if (pageIndex > 1) {
			dossierList.dismissLoading();
		}
	}

	/**
	 * Caches a row's two text views on the recycled view so findViewById runs only when the row is
	 * inflated.
	 */
	private class ViewHolder {
		TextView SeeDactorDate, OrderId;
	}

	/**
	 * Its list is the displayed data, which the handler and SeeDossier change directly from
	 * outside the adapter.
	 */
	private class MyAdapter extends BaseAdapter {
		private ArrayList<DossierInfo> list;
		private Context context;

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
			// The row position doubles as the item id, since no stable key is used.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DossierInfo dossierInfo = list.get(position);
			ViewHolder holder;
			// A new row is inflated only when the list has none to recycle.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.set_dossier_item, null);
				holder.SeeDactorDate = (TextView) convertView
						.findViewById(R.id.txt_SeeDactorDate);
				holder.OrderId = (TextView) convertView
						.findViewById(R.id.txt_orderId);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Shows the visit date in parentheses and the order number inside a visit-count
			// phrase.
			holder.SeeDactorDate.setText("("
					+ dossierInfo.getSeeDactorDate() + ")");
			holder.OrderId.setText("第" + dossierInfo.getOrderId()
					+ "次就诊日志");

			return convertView;
		}
	}

	/**
	 * Login details are read again before the full refresh, in case they changed while the screen
	 * was hidden.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		manage = new PropertiesManage();
		if (manage.IsLogin()) {
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
		onRefresh();
	}

	/**
	 * Cancelling by tag keeps late responses from touching the list or dialog after the screen
	 * stops.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(SetDossier.class.getSimpleName());
		}
	}

	@Override
	public void onRefresh() {
		// Starting again from page 1 with the flag cleared lets the footer logic judge the fresh
		// first page.
		pageIndex = 1;
		isFind = false;
		if (listDossierInfo == null) {
			listDossierInfo = new ArrayList<DossierInfo>();
		}
		SeeDossier(listDossierInfo, 1);

	}

	@Override
	public void onLoadMore() {
		// Load-more shows the footer's loading state and appends the next page directly to the
		// adapter's list via code 0.
		dossierList.showLoading();
		SeeDossier(adapter.list, 0);

	}
}
