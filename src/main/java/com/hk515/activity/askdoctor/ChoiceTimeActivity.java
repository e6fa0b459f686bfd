/*
 * Loads a doctor's extra schedule slots, shows them in a grid grouped under month headers, and
 * lets the patient pick one slot for an existing record. onCreate reads the intent extras and
 * posts an encrypted request. onResponse parses the reply into month groups (list) and one flat
 * run of cells (allList), then builds an adapter that reads both. Tapping a slot's button sends a
 * second encrypted request, and on success the screen returns to MyQuestionDetailActivity. Both
 * requests carry this class's simple name as their tag, which is what onDestroy cancels by.
 */
package com.hk515.activity.askdoctor;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.myquestion.MyQuestionDetailActivity;
import com.hk515.entity.DoctorScheduleInfo;
import com.hk515.entity.DoctorScheduleListInfo;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.view.PullToRefreshView;
import com.hk515.view.StickyGridHeadersBaseAdapter;
import com.hk515.view.StickyGridHeadersGridView;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ChoiceTimeActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		Response.Listener<JSONObject>, Response.ErrorListener {
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Month groups, one per sticky header, in server order; replaced wholesale by onResponse.
	 */
	private List<DoctorScheduleListInfo> list;
	/**
	 * Every cell of every month, padding included, in header order, so grid position n maps
	 * straight to allList.get(n).
	 */
	private List<DoctorScheduleInfo> allList;
	private StickyGridHeadersGridView sgv;
	private String DoctorUserID;
	private String DoctorUserName;
	private String RecordId;
	/**
	 * Read with a default of 0 when the extra is absent, and handed back unchanged on every return
	 * to the detail screen.
	 */
	private int ValidateEntry;
	private Button btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_time);
		initControll();
		// The request is queued before the click listener is set; the reply arrives
		// asynchronously, so the order of these two calls does not affect the result.
		doJsonRequest();
		initClick();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels by tag, so it drops the schedule load and any pending slot choice alike, and
		// their callbacks do not run on the destroyed activity.
		if(VolleyTool.getInstance(this).getmRequestQueue()!=null){
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(ChoiceTimeActivity.class.getSimpleName());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(ChoiceTimeActivity.this,
					MyQuestionDetailActivity.class);
			intent.putExtra("DoctorUserID", DoctorUserID);
			intent.putExtra("DoctorUserName", DoctorUserName);
			intent.putExtra("ValidateEntry", ValidateEntry);
			startActivity(intent);
			finish();
			// The activity has already been replaced and finished, so the back key is not passed
			// on to the default handling.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initControll() {
		Intent intent = getIntent();
		// The extra is read under the key "DoctorUserId" and later written back under
		// "DoctorUserID".
		DoctorUserID = intent.getStringExtra("DoctorUserId");
		RecordId = intent.getStringExtra("RecordId");
		DoctorUserName = intent.getStringExtra("DoctorUserName");
		ValidateEntry = intent.getIntExtra("ValidateEntry", 0);

		setContentView(R.layout.choice_time);
		setText(R.id.topMenuTitle, "选择时间");
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);
		// 初始化对象
		list = new ArrayList<DoctorScheduleListInfo>();
		allList = new ArrayList<DoctorScheduleInfo>();

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		// Pull-to-refresh is wired up, but onHeaderRefresh only closes the header and does not
		// reload.
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		sgv = (StickyGridHeadersGridView) findViewById(R.id.sgv);

		btn_back = (Button) findViewById(R.id.btn_back);
	}

	private void initClick() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChoiceTimeActivity.this,
						MyQuestionDetailActivity.class);
				intent.putExtra("DoctorUserID", DoctorUserID);
				intent.putExtra("DoctorUserName", DoctorUserName);
				intent.putExtra("ValidateEntry", ValidateEntry);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Ends the pull gesture at once; no new request is sent and the grid keeps its data.
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	/**
	 * Returns an empty list for a null reply, IsSuccess false or an empty ReturnData. A
	 * JSONException partway through keeps the groups already added, so the caller may get a
	 * partial list.
	 */
	private List<DoctorScheduleListInfo> getList(JSONObject jObject) {

		List<DoctorScheduleListInfo> list = new ArrayList<DoctorScheduleListInfo>();
		if (jObject == null || "".equals(jObject)) {
			return list;
		}
		try {
			if (jObject.getBoolean("IsSuccess")) {
				JSONArray array = jObject.getJSONArray("ReturnData");
				int arrayLength = array.length();
				if (arrayLength > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						// Each call also appends that month's cells to allList as a side effect,
						// so months land in allList in the same order as in the returned list.
						DoctorScheduleListInfo item = getDoctorScheduleListInfo(obj);
						list.add(item);
					}
				} else {
					return list;
				}
			} else {
				return list;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * 填补数据
	 */
	private DoctorScheduleListInfo getDoctorScheduleListInfo(JSONObject obj) {
		DoctorScheduleListInfo item = new DoctorScheduleListInfo();
		List<DoctorScheduleInfo> list = new ArrayList<DoctorScheduleInfo>();
		try {
			// A missing month or slot key throws, and the catch below keeps whatever slots were
			// parsed so far.
			item.setDoctorExtraSchedulingMonth(obj
					.getString("DoctorExtraSchedulingMonth"));
			JSONArray array = obj.getJSONArray("DoctorExtraSchedulings");
			int arrayLength = array.length();
			if (arrayLength > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject docObject = array.getJSONObject(i);
					DoctorScheduleInfo info = new DoctorScheduleInfo();
					info.setExtraSchedulingDateTime(docObject
							.getString("ExtraSchedulingDateTime"));
					info.setExtraSchedulingId(docObject
							.getLong("ExtraSchedulingId"));
					info.setIsAppointment(docObject.getBoolean("IsAppointment"));
					list.add(info);
					// Adding the same object to both lists keeps each header's count in step with
					// its share of allList.
					allList.add(info);
				}
				// 补全数据
				if (arrayLength % 3 != 0) {
					switch (arrayLength % 3) {
					case 1:
						for (int j = 0; j < arrayLength % 3 + 1; j++) {
							// A blank has no date text, so getView hides its button.
							DoctorScheduleInfo info = new DoctorScheduleInfo();
							list.add(info);
							allList.add(info);
						}
						break;
					case 2:
						DoctorScheduleInfo info = new DoctorScheduleInfo();
						list.add(info);
						allList.add(info);
						break;
					default:
						break;
					}
				}

			} else {
				// A month with no slots returns without a schedule list set; getCountForHeader
				// treats that null as a count of 0.
				return item;
			}
			item.setDoctorScheduleList(list);

		} catch (JSONException e) {
			e.printStackTrace();
			// After an exception the padding step is skipped, so this month's count may not be a
			// multiple of three.
			item.setDoctorScheduleList(list);
		}
		return item;
	}

	private String getRequestUrl() {
		// The base address comes from a string resource, and the service path is appended to it.
		StringBuilder url = new StringBuilder(getString(R.string.request_url));
		url.append("PrivateDoctorService/GetNewDoctorExtraSchedulings");
		return url.toString();
	}

	private JSONObject getRequestObject() {
		JSONObject object = null;
		try {
			// 获取字符串
			JSONStringer paramsStringer = new JSONStringer().object()
					.key("LoginName").value(info.getLoginName()).key("PassWord")
					.value(info.getPasswordDecrypt()).key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE).key("DoctorUserId")
					.value(DoctorUserID).endObject();
			// 加密数据
			Map<String, String> mCBCString = Encryption.getEncryption(paramsStringer.toString());
			String MD5String = Encryption.getMD5(paramsStringer.toString());
			// 获取加密后的字符串
			String CBCString = mCBCString.get("CBCString");

			JSONStringer vehicle = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String).endObject();
			object = new JSONObject(vehicle.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Stays null if building the JSON throws, and the request is still sent with that null
		// body.
		return object;

	}

	private void doJsonRequest() {
		// The loading indicator is dismissed in onResponse or onErrorResponse, whichever runs.
		showLoading(getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject object = getRequestObject();
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Request.Method.POST, Url, object, this, this);
		jsonObjectRequest.setTag(ChoiceTimeActivity.class.getSimpleName());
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
		// Replaces the month list, but allList was filled during getList, so both describe the
		// same reply.
		list = getList(response);
		if (list.size() == 0) {
			MessShow("没有数据！");
		} else {
			// Header counts add up to allList.size() because every cell went into both structures,
			// and the sticky grid depends on that sum matching getCount. The observer methods are
			// empty, so the adapter never reports changes; the data is complete before it is set.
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
					ViewHolder holder = null;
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
					// Only guards against an empty list; the comparison with "" is never true for
					// a List.
					if (allList == null || "".equals(allList)
							|| allList.size() <= 0) {
						return convertView;
					}
					final DoctorScheduleInfo item = allList.get(position);
					holder.txt_time
							.setText(item.getExtraSchedulingDateTime());

					// Blank padding cells and slots whose time arrives as null or "null" show no
					// button, so they cannot be chosen.
					if (item.getExtraSchedulingDateTime() == null
							|| "".equals(item.getExtraSchedulingDateTime())
							|| "null".equals(item.getExtraSchedulingDateTime())) {
						holder.btn_choice.setVisibility(View.GONE);
					} else {
						holder.btn_choice.setVisibility(View.VISIBLE);
					}
					// Each bind replaces the listener, so a recycled view sends the id of the slot
					// it currently shows.
					holder.btn_choice.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							comitChoice(item.getExtraSchedulingId());

						}
					});

					return convertView;
				}

				@Override
				public int getItemViewType(int position) {
					return 0;
				}

				@Override
				public long getItemId(int position) {
					// Ids are not used; hasStableIds is false.
					return 0;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public int getCount() {
					return allList.size();
				}

				@Override
				public boolean isEnabled(int position) {
					// Cells themselves are not selectable; the only way to choose a slot is the
					// button inside the cell.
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
					ViewHolder holder = null;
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

					holder.txt_month.setText(item
							.getDoctorExtraSchedulingMonth());
					return convertView;
				}

				@Override
				public int getCountForHeader(int header) {
					// Header index h selects the h-th month group; its size is the number of grid
					// cells drawn under that header.
					DoctorScheduleListInfo info = list.get(header);
					List<DoctorScheduleInfo> docScheduleList = info
							.getDoctorScheduleList();

					return docScheduleList == null
							|| "".equals(docScheduleList)
							|| docScheduleList.size() <= 0 ? 0
							: docScheduleList.size();
				}
			});
		}
	}

	/**
	 * PbId carries the scheduling id and RecordId carries the record being rescheduled. Both
	 * requests share this class's tag, so onDestroy cancels them together.
	 */
	private void comitChoice(long SchedulingId) {
		// The loading indicator is dismissed in both listeners below.
		showLoading(getResources().getString(R.string.tip_init));
		try {
			// 添加包体 转换为json格式
			JSONStringer paramsStringer = new JSONStringer().object()
					.key("LoginName").value(info.getLoginName())
					.key("PassWord").value(info.getPasswordDecrypt())
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("PbId").value(SchedulingId).key("RecordId")
					.value(RecordId).endObject();
			// 加密数据
			Map<String, String> mCBCString = Encryption.getEncryption(paramsStringer.toString());
			String MD5String = Encryption.getMD5(paramsStringer.toString());
			// 获取加密后的字符串
			String CBCString = mCBCString.get("CBCString");

			JSONStringer vehicle = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String).endObject();

			JSONObject object = new JSONObject(vehicle.toString());
			// 获取请求地址url
			String URL = getString(R.string.request_url)
					+ "PrivateDoctorService/PatientEnterChangeDoctorPb";
			// 向服务器请求数据
			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST,
					URL, object, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								dismissLoading();
								// 默认错误提示信息
								String ReturnMessage = getResources()
										.getString(R.string.request_faild);
								if (!response.equals("") && response != null) {
									// 获取请求结果
									boolean IsSuccess = response
											.getBoolean("IsSuccess");
									// 获取提示信息
									String sm = response
											.getString("ReturnMessage");
									if (sm != null && !"".equals(sm)) {
										ReturnMessage = sm;
									}

									if (IsSuccess) {
										// A boolean ReturnData of true means the slot was taken,
										// and the screen then returns to the detail screen with
										// the same three extras as the back key. With false, only
										// the server's message is shown.
										boolean JzStatus = response
												.getBoolean("ReturnData");
										if (JzStatus) {
											Intent intent = new Intent(
													ChoiceTimeActivity.this,
													MyQuestionDetailActivity.class);
											intent.putExtra("DoctorUserID",
													DoctorUserID);
											intent.putExtra("DoctorUserName",
													DoctorUserName);
											intent.putExtra("ValidateEntry",
													ValidateEntry);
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
								// Any exception while reading the reply lands here, after the
								// loading indicator has already been dismissed.
								e.getStackTrace();
							}

						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(error,
									ChoiceTimeActivity.this));
						}

					});
			request.setTag(ChoiceTimeActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One holder type serves both view kinds: grid cells fill txt_time and btn_choice, and month
	 * headers fill only txt_month.
	 */
	private class ViewHolder {
		TextView txt_time;
		TextView txt_month;
		Button btn_choice;
	}
}
