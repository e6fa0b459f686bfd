/*
 * Loads a doctor's extra schedule slots from a service, shows them in a sticky-header grid with
 * one header per month, and submits the slot the patient picks. onCreate reads the doctor and
 * record ids from the launching Intent and posts the encrypted schedule request. onResponse parses
 * the reply through getList and getDoctorScheduleListInfo into two shared fields: list holds one
 * entry per month, and allList holds every slot, padding included, in display order. The anonymous
 * adapter maps grid item positions into allList and header positions into list. A slot's button
 * calls comitChoice, which posts the choice and goes back to MyQuestionDetailActivity on success;
 * both requests carry the class tag so that onStop can cancel them.
 */
package com.hk515.activity.ask;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.view.PullToRefreshView;
import com.hk515.view.StickyGridHeadersBaseAdapter;
import com.hk515.view.StickyGridHeadersGridView;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.DoctorScheduleInfo;
import com.hk515.entity.DoctorScheduleListInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Serves as its own Volley listener for the schedule request and as the pull-to-refresh header
 * listener; comitChoice uses separate anonymous listeners for its own request.
 */
public class ChoiceTimeActivity extends BaseActivity implements
		Response.ErrorListener, Response.Listener<JSONObject>,
		PullToRefreshView.OnHeaderRefreshListener {
	private StickyGridHeadersGridView sgv;
	private PullToRefreshView mPullToRefreshView;
	private Button btn_back;
	/**
	 * Index i here is header i of the grid, and each month entry carries its own slot list.
	 */
	private List<DoctorScheduleListInfo> list;// 头信息
	/**
	 * Every slot of every month, padding included, flattened in month order; grid item positions
	 * index straight into it, so its order has to match the per-month counts.
	 */
	private List<DoctorScheduleInfo> allList;// 详细信息
	/**
	 * RecordId is sent only with the chosen slot, while DoctorUserID is sent with the schedule
	 * request and handed back to the detail screen.
	 */
	private String RecordId, DoctorUserID;// 医生id
	private String DoctorUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_time);
		initControll();
		doJsonRequest();
		initClick();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Both requests on this screen share this tag, so stopping drops a pending schedule load
		// or choice submission along with its callbacks.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(ChoiceTimeActivity.class.getSimpleName());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key does the same as the back button: it reopens the question detail screen
			// with the doctor's id and name, then finishes this one.
			Intent intent = new Intent(ChoiceTimeActivity.this,
					MyQuestionDetailActivity.class);
			intent.putExtra("DoctorUserID", DoctorUserID);
			intent.putExtra("DoctorUserName", DoctorUserName);
			startActivity(intent);
			finish();
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/** 初始化控件 */
	private void initControll() {
		Intent intent = getIntent();
		// Read under the key DoctorUserId, while every outgoing Intent here writes it under
		// DoctorUserID.
		DoctorUserID = intent.getStringExtra("DoctorUserId");
		RecordId = intent.getStringExtra("RecordId");
		DoctorUserName = intent.getStringExtra("DoctorUserName");
		setContentView(R.layout.choice_time);
		setText(R.id.topMenuTitle, "选择时间");
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);
		list = new ArrayList<DoctorScheduleListInfo>();
		allList = new ArrayList<DoctorScheduleInfo>();

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);

		sgv = (StickyGridHeadersGridView) findViewById(R.id.sgv);
		btn_back = (Button) findViewById(R.id.btn_back);
	}
	private void initClick() {
		btn_back.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChoiceTimeActivity.this,
						MyQuestionDetailActivity.class);
				intent.putExtra("DoctorUserID", DoctorUserID);
				intent.putExtra("DoctorUserName", DoctorUserName);
				startActivity(intent);
				finish();

			}
		});
		
	}

	/** 下拉刷新 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		mPullToRefreshView.onHeaderRefreshComplete();
	}

	/** 取json字符串 */
	private List<DoctorScheduleListInfo> getList(JSONObject jObject) {
		// Returns an empty list when the response is null, when IsSuccess is false, when
		// ReturnData is empty or when parsing throws; a JSONException midway returns the months
		// parsed so far.
		List<DoctorScheduleListInfo> list = new ArrayList<DoctorScheduleListInfo>();
		if (jObject != null && !"".equals(jObject)) {
			JSONObject jResult;
			try {
				boolean IsSuccess = jObject.getBoolean("IsSuccess");
				if (IsSuccess) {
					JSONArray jar = jObject.getJSONArray("ReturnData");
					int arrayLen = jar.length();
					if (arrayLen > 0) {
						for (int i = 0; i < jar.length(); i++) {
							jResult = jar.getJSONObject(i);
							// Parsing a month also appends its slots to allList as a side effect,
							// so allList fills up in the same order as the headers.
							DoctorScheduleListInfo doctorScheduleListInfo = getDoctorScheduleListInfo(jResult);
							list.add(doctorScheduleListInfo);
						}
						return list;
					} else {
						return list;
					}
				} else {
					return list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return list;
			}
		}
		return list;
	}

	/** 取json中得出实体类 */
	private DoctorScheduleListInfo getDoctorScheduleListInfo(JSONObject jResult) {
		// Reads one month: its label from DoctorExtraSchedulingMonth and its slots from
		// DoctorExtraSchedulings, each with a date-time, an id and an appointment flag.
		DoctorScheduleListInfo doctorScheduleListInfo = new DoctorScheduleListInfo();
		try {
			// 头信息
			String DoctorExtraSchedulingMonth = jResult
					.getString("DoctorExtraSchedulingMonth");
			doctorScheduleListInfo
					.setDoctorExtraSchedulingMonth(DoctorExtraSchedulingMonth);
			List<DoctorScheduleInfo> doctorScheduleList = new ArrayList<DoctorScheduleInfo>();
			
			/** 详细信息 */
			JSONArray DoctorExtraSchedulings = jResult
					.getJSONArray("DoctorExtraSchedulings");
			int arrayLen = DoctorExtraSchedulings.length();
			// With an empty slot array the method returns before setDoctorScheduleList is called;
			// getCountForHeader treats a null or empty slot list as 0 items.
			if (arrayLen > 0) {
				for (int i = 0; i < DoctorExtraSchedulings.length(); i++) {
					JSONObject job = DoctorExtraSchedulings.getJSONObject(i);
					
					DoctorScheduleInfo doctorScheduleInfo = new DoctorScheduleInfo();
					String ExtraSchedulingDateTime = job
							.getString("ExtraSchedulingDateTime");
					doctorScheduleInfo
							.setExtraSchedulingDateTime(ExtraSchedulingDateTime);
					long ExtraSchedulingId = job.getLong("ExtraSchedulingId");
					doctorScheduleInfo.setExtraSchedulingId(ExtraSchedulingId);
					boolean IsAppointment = job.getBoolean("IsAppointment");
					doctorScheduleInfo.setIsAppointment(IsAppointment);
					doctorScheduleList.add(doctorScheduleInfo);
					allList.add(doctorScheduleInfo);
					
				}
				// 补齐空项，使每行三个
				if(arrayLen % 3 != 0){
					switch (arrayLen%3) {
					case 1:
						DoctorScheduleInfo doctorScheduleInfo1 = new DoctorScheduleInfo();
						DoctorScheduleInfo doctorScheduleInfo2 = new DoctorScheduleInfo();
						doctorScheduleList.add(doctorScheduleInfo1);
						doctorScheduleList.add(doctorScheduleInfo2);
						allList.add(doctorScheduleInfo1);
						allList.add(doctorScheduleInfo2);
						break;
					case 2:
						
						DoctorScheduleInfo doctorScheduleInfo = new DoctorScheduleInfo();
						doctorScheduleList.add(doctorScheduleInfo);
						allList.add(doctorScheduleInfo);
						break;
					default:
						break;
					}
				}
				doctorScheduleListInfo.setDoctorScheduleList(doctorScheduleList);
			} else {
				return doctorScheduleListInfo;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return doctorScheduleListInfo;
	}

	/** 获取数据请求地址 */
	private String getRequestUrl() {
		String url = "http://patientapi.clinic.example/PrivateDoctorService/GetDoctorExtraSchedulingList";
		return url;
	}

	/** 获取数据请求json对像 */
	private JSONObject getRequestObject() {
		// Returns null if building the JSON throws, and doJsonRequest passes that null on
		// unchanged.
		JSONObject jsonObj = null;
		try {

			/** 对应的对象参数 */
			JSONStringer jContend = new JSONStringer().object()
					.key("LoginName").value(info.getLoginName())
					.key("PassWord").value(info.getPasswordDecrypt())
					.key("PlatformType").value(2)
					.key("DoctorUserId").value(DoctorUserID);
			jContend.endObject(); // 结束参数对象

			// 加密参数
			Map<String, String> mCBCString = Encryption.getEncryption(jContend
					.toString());
			String MD5String = Encryption.getMD5(jContend.toString());
			String CBCString = mCBCString.get("CBCString");

			JSONStringer jStringer = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();

			jsonObj = new JSONObject(jStringer.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/** 访问接口获取返回值 */
	private void doJsonRequest() {
		// The loading dialog is dismissed in both onResponse and onErrorResponse.
		showLoading("提示",getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject object = getRequestObject();
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Method.POST, Url, object, this, this);
		// 设置标记
		jsonObjectRequest.setTag(ChoiceTimeActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * 错误接口
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		pdDialog.dismiss();
		MessShow(VolleyErrorHelper.getMessage(error, this));
	}

	/** 正确接口 */
	@Override
	public void onResponse(JSONObject response) {
		pdDialog.dismiss();
		// Replaces the month list with the parsed one; allList has already been filled during
		// parsing.
		list = getList(response);
		if (list.size() == 0) {
			MessShow("没有数据！");
		} else {
			// Registering an observer does nothing, so the grid is not told about later changes;
			// the adapter reads list and allList directly on every call.
			sgv.setAdapter(new StickyGridHeadersBaseAdapter() {

				@Override
				public void unregisterDataSetObserver(DataSetObserver observer) {

				}

				@Override
				public void registerDataSetObserver(DataSetObserver observer) {

				}

				@Override
				public boolean isEmpty() {
					return false;
				}

				@Override
				public boolean hasStableIds() {
					return false;
				}

				@Override
				public int getViewTypeCount() {
					return 1;
				}

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					ViewHolder holder;
					if (convertView == null) {
						convertView = LayoutInflater.from(
								ChoiceTimeActivity.this).inflate(
								R.layout.gridview_item, null);
						holder = new ViewHolder();
						holder.txt_time = (TextView) convertView
								.findViewById(R.id.txt_time);
						holder.btn_choice = (Button) convertView
								.findViewById(R.id.btn_choice);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					// The item position is used as an index into allList, across all months
					// together, not within one month.
					if (allList != null && !"".equals(allList)
							&& allList.size() > 0) {
						final DoctorScheduleInfo item = allList.get(position);
						holder.txt_time.setText(item.getExtraSchedulingDateTime());
						// Padding entries never get a date-time set, so their choose button is
						// hidden when the value is null, empty or the text "null".
						if(item.getExtraSchedulingDateTime() == null  || "".equals(item.getExtraSchedulingDateTime()) ||
								"null".equals(item.getExtraSchedulingDateTime())){
							holder.btn_choice.setVisibility(View.GONE);
						}else{
							holder.btn_choice.setVisibility(View.VISIBLE);
						}
						// The listener is set again on every bind because a recycled view would
						// otherwise keep the previous slot's listener.
						holder.btn_choice
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										comitChoice(item.getExtraSchedulingId());
									}
								});
					}
					return convertView;
				}

				@Override
				public int getItemViewType(int position) {
					return 0;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public int getCount() {
					// Counts every cell, padding included, which equals the sum of
					// getCountForHeader over all headers.
					return allList.size();
				}

				@Override
				public boolean isEnabled(int position) {
					return false;
				}

				@Override
				public boolean areAllItemsEnabled() {
					return false;
				}

				@Override
				public int getNumHeaders() {
					return list.size();
				}

				@Override
				public View getHeaderView(int position, View convertView,
						ViewGroup parent) {
					final DoctorScheduleListInfo item = list.get(position);
					ViewHolder holder;
					if (convertView == null) {
						convertView = LayoutInflater.from(
								ChoiceTimeActivity.this).inflate(
								R.layout.gridview_header, null);
						holder = new ViewHolder();
						holder.txt_month = (TextView) convertView
								.findViewById(R.id.txt_month);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}

					// Each header shows the month label of its entry in list.
					holder.txt_month.setText(item
							.getDoctorExtraSchedulingMonth());

					return convertView;
				}

				@Override
				public int getCountForHeader(int header) {
					DoctorScheduleListInfo doctorScheduleListInfo = list
							.get(header);
					List<DoctorScheduleInfo> doctorScheduleList = doctorScheduleListInfo
							.getDoctorScheduleList();
					if (doctorScheduleList == null
							|| "".equals(doctorScheduleList)
							|| doctorScheduleList.size() <= 0) {
						return 0;
					}
					return doctorScheduleList.size();
				}
			});
		}
	}

	// 提交选择时间
	private void comitChoice(long SchedulingId) {
		// Posts the chosen slot for this record with the same encrypted envelope as the schedule
		// request, using anonymous listeners instead of the activity's own.
		showLoading("提示",getResources().getString(R.string.tip_init));
		try {
			/** 对应的对象参数 */
			JSONStringer jContend = new JSONStringer().object()
					.key("LoginName").value(info.getLoginName())
					.key("PassWord").value(info.getPasswordDecrypt())
					.key("PlatformType").value(2).key("PbId")
					.value(SchedulingId).key("RecordId").value(RecordId);
			jContend.endObject(); // 结束参数对象

			// 加密参数
			Map<String, String> mCBCString = Encryption.getEncryption(jContend
					.toString());
			String MD5String = Encryption.getMD5(jContend.toString());
			String CBCString = mCBCString.get("CBCString");

			JSONStringer jStringer = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();

			JSONObject object = new JSONObject(jStringer.toString());

			String URL = "http://patientapi.clinic.example/PrivateDoctorService/PatientEnterChangeDoctorPb";
			/** 异步加载 */
			MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
					Method.POST, URL, object, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jObject) {
							try {
								pdDialog.dismiss();

								// Starts from a network-problem message; a non-empty ReturnMessage
								// from the server replaces it.
								String ReturnMessage = "您的网络不太给力，请稍候再试！";
								if (jObject.equals("") || jObject == null) {

								} else {
									boolean IsSuccess = jObject
											.getBoolean("IsSuccess");
									String sm = jObject
											.getString("ReturnMessage");
									if (sm == null || "".equals(sm)) {

									} else {
										ReturnMessage = sm;
									}
									// Success needs both IsSuccess and ReturnData to be true; only
									// then does the detail screen open and this one finish.
									if (IsSuccess) {
										boolean ReturnData = jObject
												.getBoolean("ReturnData");
										if (ReturnData) {
											Intent intent = new Intent(
													ChoiceTimeActivity.this,
													MyQuestionDetailActivity.class);
											intent.putExtra("DoctorUserID", DoctorUserID);
											intent.putExtra("DoctorUserName", DoctorUserName);
											startActivity(intent);
											finish();
										} else {
											MessShow(ReturnMessage);
										}

									} else {
										MessShow(ReturnMessage);
									}
								}
							} catch (Exception e) {
								// Any exception while reading the reply, such as a missing key,
								// falls back to the network-problem message.
								e.printStackTrace();
								MessShow("您的网络不太给力，请稍候再试！");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							pdDialog.dismiss();
							MessShow(VolleyErrorHelper.getMessage(error,
									ChoiceTimeActivity.this));
						}
					});
			// 设置标记
			jsonObjectRequest.setTag(ChoiceTimeActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue()
					.add(jsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shared by item views and header views: item views fill txt_time and btn_choice, header views
	 * fill only txt_month.
	 */
	private class ViewHolder {
		TextView txt_month, txt_time;
		Button btn_choice;

	}
}
