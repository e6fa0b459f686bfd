/*
 * Lists doctors for the free question service, fetched 20 rows at a time from
 * QAService/NewFindDoctor, and lets a logged-in user start a question to one of them. onCreate
 * reads the filters from the Intent in initControll, then doJsonRequest loads rows 1–20, and the
 * activity's own onResponse builds the list and its adapter. Pull-to-refresh replaces the rows and
 * load-more appends to them, both using the same filters. Every request body is the parameter JSON
 * turned into a ParaHashCBC/ParaHashMd5 pair, and every request is tagged with the class's simple
 * name so onStop can cancel them all. The Ask button runs validatorPatient, whose reply picks a
 * validation popup (sendValidator), a notice, or the dossier or question screen.
 */
package com.hk515.activity.askdoctor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.myquestion.MyQuestionDetailActivity;
import com.hk515.activity.registration.DoctorDataActivity;
import com.hk515.activity.user.UserLoginActivity;
import com.hk515.activity.user.UserRegisterRealActivity;
import com.hk515.entity.OrderDoctorInfo;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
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

/**
 * Implements the list and Volley listener interfaces so the first-page request can pass this
 * activity as both its success and error callback.
 */
public class FreeDocListActivity extends BaseActivity implements MListView.IXListViewListener,
		Response.Listener<JSONObject>, Response.ErrorListener {
	private MListView lv;
	private PopupWindow popupWindow;
	private EditText et_search;
	private Button btn_ok;
	private Button btn_cancel;
	private View view;
	/**
	 * Empty until login data is read, so requests made before login send empty credentials.
	 */
	private String LoginName = "";
	private String Password = "";
	private String DepartmentsName = "";
	private String DocName = "";
	/**
	 * Filters sent with every list request; HosId and CityID default to "0".
	 */
	private long DepartmentsID = 0;
	private String HosId = "0";
	private String CityID = "0";
	private SimpleDateFormat format;
	private List<OrderDoctorInfo> list;
	private List<OrderDoctorInfo> tempList;
	private MyAdapter adapter;
	/**
	 * 0 means browsing a department, with the title set to its name; 2 means a search, which also
	 * reads DocName and CityID; any other value keeps the defaults.
	 */
	private int ActivityType = 0;
	/**
	 * Becomes true once credentials are loaded, so onRestart reloads the first page only the first
	 * time the user turns out to be logged in.
	 */
	private boolean BeforeLogin = false;
	/**
	 * "2" lets the Ask button go on to validation; any other non-empty value sends the user to
	 * real-name registration.
	 */
	private String IsExperienceState;
	private String IsMedicalRecords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.topmenu_lv);
		initControll();
		// First page, rows 1 to 20 inclusive; the reply goes to this class's onResponse or
		// onErrorResponse.
		doJsonRequest(1, 20);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Login state is read again on every restart, because the Ask button may have sent the
		// user to UserLoginActivity and they may now be logged in.
		manage = new PropertiesManage();
		isLogin = manage.IsLogin();
		if (isLogin) {
			info = manage.GetUser();
			LoginName = info.getLoginName();
			Password = info.getPasswordDecrypt();
			IsExperienceState = info.getIsExperienceState();
			IsMedicalRecords = info.getIsMedicalRecords();
			// The list request carries LoginName and Password, so the first page is fetched again
			// once, with the credentials now known.
			if (!BeforeLogin) {
				BeforeLogin = true;
				doJsonRequest(1, 20);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// All requests in this class carry this tag, so this cancels list, refresh, load-more,
		// validation and send requests alike.
		if (null != VolleyTool.getInstance(this).getmRequestQueue()) {
			// 取消网络请求
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(FreeDocListActivity.class.getSimpleName());
		}
		// A cancelled validation request never reaches its listener, so the Ask lock is released
		// here instead.
		canRequest = true;
		dismissLoading();
	}

	private void initControll() {
		Intent intent = getIntent();
		ActivityType = intent.getIntExtra("ActivityType", 0);
		DepartmentsName = intent.getStringExtra("DepartmentsName");
		DepartmentsID = intent.getLongExtra("DepartmentsID", 0);
		HosId = intent.getStringExtra("HosId");
		// A missing, empty or literal "null" hospital id becomes "0" before it is sent as
		// HospitalId.
		if (HosId == null || "null".equals(HosId) || "".equals(HosId)) {
			HosId = "0";
		}
		this.setClickBackListener(R.id.btn_back);
		this.setGone(R.id.btnTopMore);
		if (ActivityType == 0) {
			if (DepartmentsName != null && !"".equals(DepartmentsName) && !"null".equals(DepartmentsName)) {
				this.setText(R.id.topMenuTitle, DepartmentsName);
			}
		} else if (ActivityType == 2) {
			DocName = intent.getStringExtra("DocName");
			CityID = intent.getStringExtra("CityID");
			this.setText(R.id.topMenuTitle, "搜索结果");
		}
		// isLogin, manage and info are inherited; when the user is already logged in, credentials
		// are taken here and BeforeLogin is set so onRestart does not refetch.
		if (isLogin) {
			info = manage.GetUser();
			LoginName = info.getLoginName();
			Password = info.getPasswordDecrypt();
			IsExperienceState = info.getIsExperienceState();
			BeforeLogin = true;
		}
		lv = (MListView) this.findViewById(R.id.lv);
		list = new ArrayList<OrderDoctorInfo>();
	}

	/**
	 * Remembers whether the footer has been removed, so it is added back only once.
	 */
	private boolean isRemoveLine = false;

	/**
	 * Re-adds the footer only if an earlier call removed it, so calling this repeatedly leaves a
	 * single footer.
	 */
	private void isAddFooterView() {
		if (isRemoveLine) {
			lv.addFooterView();
			isRemoveLine = false;
		}
	}

	/**
	 * Re-attaches the footer first so removeFooterView always acts on an attached footer; two
	 * short pages in a row therefore add, then remove, each time.
	 */
	private void isRemoveFooterView() {
		isAddFooterView();
		lv.dismissFooterView();
		lv.removeFooterView();
		isRemoveLine = true;
	}

	/**
	 * 弹出EditText
	 */
	private void showWindow(final String DocUserID) {
		// The popup and its views are built once and reused; the listeners below are set again on
		// every call so OK sends to the DocUserID of the latest tap.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.question_request, null);

			// 设置PopupWindow的长宽数值
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			et_search = (EditText) view.findViewById(R.id.et_search);
			btn_ok = (Button) view.findViewById(R.id.btn_ok);
			btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		}
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 发送验证信息
				String requestString = et_search.getText().toString().trim();
				// Input is trimmed, so whitespace-only text counts as empty and the popup stays
				// open.
				if (requestString == null || "".equals(requestString)) {
					MessShow("请输入验证信息！");
				} else {
					// The popup closes as soon as the request is queued; the typed text is cleared
					// only when the server answers.
					sendValidator(DocUserID, requestString);
					popupWindow.dismiss();
				}
			}
		});
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// 设置PopupWindow可获得焦点
		popupWindow.setFocusable(true);
		// 设置PopupWindow是否能响应外部点击事件
		popupWindow.setOutsideTouchable(true);

		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);

		// 设置PopupWindow的动画
		popupWindow.setAnimationStyle(android.R.style.Animation_Toast);

		// 输入法随PopupWindow弹出，并调整布局大小
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// 显示PopupWindow
		popupWindow.showAtLocation(lv, Gravity.CENTER, 0, 0);
	}

	private void onLoad() {
		// Stamps the refresh label with the current time in the given pattern.
		format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		// Ends both the pull-down and the load-more indicators, since this runs after either kind
		// of request.
		lv.stopRefresh();
		lv.dismissLoading();
		lv.setRefreshTime(date);
	}

	@Override
	public void onRefresh() {
		String Url = getRequestUrl();
		// Refresh always asks for rows 1 to 20, however many were loaded, and replaces the whole
		// list.
		JSONObject object = getRequestObject(1, 20);
		MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST, Url, object,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (!(list == null || "".equals(list)) && list.size() > 0) {
							list.clear();
						}
						// getList never returns null, so the size check below is safe even after a
						// failed parse.
						list = getList(response);
						onLoad();
						// Fewer than 20 rows means the last page, so the footer goes; a full page
						// keeps it for load-more.
						if (list.size() < 20) {
							isRemoveFooterView();
						} else {
							isAddFooterView();
							lv.showFooterView();
						}
						// A new adapter is needed because list now points to a new object, and
						// load-more appends to the object the adapter holds.
						adapter = new MyAdapter(FreeDocListActivity.this, list);
						lv.setAdapter(adapter);
						lv.setXListViewListener(FreeDocListActivity.this);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onLoad();
						MessShow(VolleyErrorHelper.getMessage(error, FreeDocListActivity.this));
					}
				});
		req.setTag(FreeDocListActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(req);
	}

	@Override
	public void onLoadMore() {
		lv.showLoading();
		tempList = new ArrayList<OrderDoctorInfo>();
		String Url = getRequestUrl();
		// Indices are 1-based and inclusive: with 20 rows loaded this asks for 21 to 40.
		int StartIndex = list.size() + 1;
		int EndIndex = StartIndex + 20 - 1;
		JSONObject object = getRequestObject(StartIndex, EndIndex);
		MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST, Url, object,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						tempList = getList(response);
						// Appends to the same list object the adapter holds, which is why
						// notifyDataSetChanged is enough here.
						list.addAll(tempList);
						adapter.notifyDataSetChanged();
						onLoad();
						// An empty or short page removes the footer; exactly 20 rows keeps it.
						if (tempList.size() == 0) {
							isRemoveFooterView();
						} else {
							if (tempList.size() < 20) {
								isRemoveFooterView();
							} else {
								isAddFooterView();
								lv.showFooterView();
							}
						}
					}
				}, // end listener
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onLoad();
						MessShow(VolleyErrorHelper.getMessage(error, FreeDocListActivity.this));
					}
				});
		req.setTag(FreeDocListActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(req);
	}

	/**
	 * 获取请求地址
	 */
	private String getRequestUrl() {
		// The service path is appended to the base URL kept in the request_url string resource.
		return getString(R.string.request_url) + "QAService/NewFindDoctor";
	}

	/**
	 * 获取请求对象
	 */
	private JSONObject getRequestObject(int StartIndex, int EndIndex) {
		// Returns null if building the JSON fails; IsRecommend false and DoctorType 2 are fixed,
		// while the rest come from the activity's filter and login fields.
		JSONObject object = null;
		try {
			JSONStringer paraStringer = new JSONStringer().object().key("LoginName").value(LoginName).key("PassWord")
					.value(Password).key("SearchName").value(DocName).key("ProDepartmentId").value(DepartmentsID)
					.key("CityId").value(CityID).key("HospitalId").value(HosId).key("IsRecommend").value(false)
					.key("DoctorType").value(2).key("StartIndex").value(StartIndex).key("EndIndex").value(EndIndex)
					.endObject();
			// The plain JSON is not sent; only the CBCString entry of Encryption's result and the
			// MD5 of the same text go out, so both must be built from one identical string.
			Map<String, String> mCBCString = Encryption.getEncryption(paraStringer.toString());
			String MD5String = Encryption.getMD5(paraStringer.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer hashStringer = new JSONStringer().object().key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String).endObject();
			object = new JSONObject(hashStringer.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 请求队列
	 */
	private void doJsonRequest(int StartIndex, int EndIndex) {
		// The loading dialog shown here is closed by onResponse, onErrorResponse or onStop.
		showLoading(this.getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject object = getRequestObject(StartIndex, EndIndex);
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Request.Method.POST, Url, object, this, this);
		jsonObjectRequest.setTag(FreeDocListActivity.class.getSimpleName());
		// 加入到请求队列中
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * Returns an empty list when the response is null, IsSuccess is false or ReturnData is empty.
	 * If a field is missing or of the wrong type, the exception is logged and the rows parsed
	 * before it are returned; the result is never null.
	 */
	private List<OrderDoctorInfo> getList(JSONObject object) {
		List<OrderDoctorInfo> list = new ArrayList<OrderDoctorInfo>();
		try {
			boolean IsSuccess = false;
			if (!(object == null || "".equals(object))) {
				IsSuccess = object.getBoolean("IsSuccess");
			}
			if (IsSuccess) {
				JSONArray array = object.getJSONArray("ReturnData");
				int arrayLength = array.length();
				if (arrayLength > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						OrderDoctorInfo item = new OrderDoctorInfo();
						item.setAvgScore(obj.getString("AvgScore"));
						item.setDepartmentName(obj.getString("DepartmentName"));
						item.setDoctorTitleName(obj.getString("DoctorTitleName"));
						item.setGoodAtDisease(obj.getString("GoodAtDisease"));
						item.setHospitalName(obj.getString("HospitalName"));
						item.setPatientServicesCount(obj.getInt("PatientServicesCount"));
						item.setRealName(obj.getString("RealName"));
						item.setServicePrice(obj.getString("ServicePrice"));
						item.setSmallUserIconUrl(obj.getString("SmallUserIconUrl"));
						item.setUserId(obj.getString("UserId"));
						item.setYYGHDoctorId(obj.getString("YYGHDoctorId"));
						item.setIsShowOrderButton(obj.getBoolean("IsShowOrderButton"));
						list.add(item);
					}
					return list;
				}
			}
		} catch (Exception e) {
			ErrorLog.W("Activity", e);
		}
		return list;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		dismissLoading();
		MessShow(VolleyErrorHelper.getMessage(error, FreeDocListActivity.this));
	}

	@Override
	public void onResponse(JSONObject response) {
		dismissLoading();
		list = getList(response);
		// With no rows, no adapter or refresh listener is attached; only the non-empty branch
		// shows the list and wires pull-to-refresh and load-more.
		if (list.size() == 0) {
			MessShow("没有数据！");
		} else {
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
	 * Caches the views of one row, stored as the row's tag.
	 */
	private class ViewHolder {
		TextView txt_name;
		TextView txt_zc;
		TextView txt_hospital;
		TextView txt_score;
		TextView txt_money;
		Button btn_order;
		ImageView img_doc;
		View rl_data;
	}

	/**
	 * Holds a reference to the list it is given, not a copy, so appends made by the activity show
	 * up after notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context mcontext;
		private List<OrderDoctorInfo> list;

		public MyAdapter(Context mcontext, List<OrderDoctorInfo> list) {
			this.mcontext = mcontext;
			this.list = list;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder;
			// Final so the click listeners created below can use this row's doctor.
			final OrderDoctorInfo item = list.get(position);
			if (null == null) {
				view = LayoutInflater.from(mcontext).inflate(R.layout.lv_img2_item, null);
				holder = new ViewHolder();
				holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
				holder.txt_zc = (TextView) view.findViewById(R.id.txt_zc);
				holder.txt_hospital = (TextView) view.findViewById(R.id.txt_hospital);
				holder.txt_score = (TextView) view.findViewById(R.id.txt_score);
				holder.txt_money = (TextView) view.findViewById(R.id.txt_money);
				holder.btn_order = (Button) view.findViewById(R.id.btn_order);
				holder.img_doc = (ImageView) view.findViewById(R.id.img_doc);
				holder.rl_data = view.findViewById(R.id.rl_data);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.btn_order.setText("提问");
			holder.txt_name.setText(item.getRealName().trim());
			holder.txt_zc.setText(item.getDoctorTitleName().trim());
			// txt_money receives the hospital name and txt_hospital the department name.
			holder.txt_money.setText(item.getHospitalName());
			holder.txt_hospital.setText(item.getDepartmentName());
			// A real score is shown with the 分 suffix, e.g. "4.5" becomes "4.5分"; null, empty,
			// "null", "0" and "0.0" all show "8.0分".
			if (item.getAvgScore() != null && !"".equals(item.getAvgScore()) && !"null".equals(item.getAvgScore())
					&& !"0".equals(item.getAvgScore()) && !"0.0".equals(item.getAvgScore())) {
				holder.txt_score.setText(item.getAvgScore() + "分");
			} else {
				holder.txt_score.setText("8.0分");
			}
			String PicPath = item.getSmallUserIconUrl();
			// Keeps the button from taking focus away from the list row, so rl_data and the button
			// each handle their own clicks.
			holder.btn_order.setFocusable(false);
			// Loads the remote avatar through ImageLoader with the inherited doctor options; a
			// missing or "null" URL shows the default drawable.
			if (PicPath != null && !PicPath.equals("") && !"null".equals(PicPath)) {
				ImageLoader.getInstance().displayImage(PicPath, holder.img_doc, getOptionsdoctor());
			} else {
				holder.img_doc.setImageResource(R.drawable.defaultt);
			}
			// Tapping the row's data area opens the doctor's profile with from set to 3.
			holder.rl_data.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mcontext, DoctorDataActivity.class);
					intent.putExtra("UserID", item.getUserId());
					intent.putExtra("from", 3);
					startActivity(intent);
				}
			});
			holder.btn_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Not logged in opens login; IsExperienceState "2" runs validation; any other
					// non-empty state opens registration with MyFlags 2; a null or empty state
					// does nothing. canRequest drops taps while a validation request is pending.
					if (isLogin) {
						if (IsExperienceState != null && !"".equals(IsExperienceState)) {
							if ("2".equals(IsExperienceState)) {
								// 验证可否提问
								if (canRequest) {
									canRequest = false;
									validatorPatient(v, item.getUserId(), item.getRealName());
								}
							} else {
								// 还未注册
								Intent intent = new Intent(mcontext, UserRegisterRealActivity.class);
								intent.putExtra("MyFlags", 2);
								startActivity(intent);
							}
						}
					} else {
						// 未登录，去登录
						Intent intent = new Intent(mcontext, UserLoginActivity.class);
						startActivity(intent);
					}
				}
			});
			return view;
		}

	}

	// ================================================================================
	// 提问流程验证
	// ================================================================================

	private boolean canRequest = true;

	/**
	 * Asks QAService/NewCheckCanAskQuestion, with ServiceType 2, whether this user may question
	 * the doctor. parent is the anchor for any showSingleBtn notice, and the credentials come
	 * straight from info.
	 */
	private void validatorPatient(final View parent, final String DocUserID, final String DocUserName) {
		// 验证身份
		showLoading(this.getResources().getString(R.string.tip_init));
		try {
			JSONStringer paraStringer = new JSONStringer().object().key("LoginName").value(info.getLoginName())
					.key("PassWord").value(info.getPasswordDecrypt()).key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE).key("DoctorUserId").value(DocUserID).key("ServiceType").value(2)
					.endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(paraStringer.toString());
			String MD5String = Encryption.getMD5(paraStringer.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer hashStringer = new JSONStringer().object().key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String).endObject();
			JSONObject object = new JSONObject(hashStringer.toString());
			String URL = getString(R.string.request_url) + "QAService/NewCheckCanAskQuestion";
			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL, object,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// The lock is released before anything else in both listeners, so
								// the Ask button works again whatever the outcome.
								canRequest = true;
								dismissLoading();
								// Used when the server's ReturnMessage is empty.
								String ReturnMessage = getResources().getString(R.string.request_faild);
								if (response.equals("") || response == null) {
								} else {
									boolean IsSuccess = response.getBoolean("IsSuccess");
									String sm = response.getString("ReturnMessage");
									if (sm != null && !"".equals(sm)) {
										ReturnMessage = sm;
									}
									if (IsSuccess) {
										// 可以提问
										// 判断档案信息是否完善，从而选择跳转到不同的界面
										IsMedicalRecords = info.getIsMedicalRecords();
										boolean jumpPerfectDossier = false;
										// Opens PerfectDossierActivity only when IsMedicalRecords
										// is not "true" and the hk_question_doc preference
										// firstDossier is not true. For example, "false" with
										// firstDossier unset opens the dossier screen, while
										// firstDossier true opens the question screen.
										if (IsMedicalRecords == null || "".equals(IsMedicalRecords) || !IsMedicalRecords.equals("true")) {
											SharedPreferences sp = getSharedPreferences("hk_question_doc", Context.MODE_PRIVATE);
											boolean firstDossier = sp.getBoolean("firstDossier", false);
											if (firstDossier) {
												jumpPerfectDossier = false;
											} else {
												jumpPerfectDossier = true;
											}
										}
										if (jumpPerfectDossier) {
											Intent intent = new Intent(FreeDocListActivity.this,
													PerfectDossierActivity.class);
											intent.putExtra("DoctorUserID", DocUserID);
											intent.putExtra("DoctorUserName", DocUserName);
											intent.putExtra("isQuestion", true);
											intent.putExtra("ValidateEntry", 2);
											startActivity(intent);
										} else {
											// 跳转到ER界面
											Intent intent = new Intent(FreeDocListActivity.this,
													MyQuestionDetailActivity.class);
											intent.putExtra("DoctorUserID", DocUserID);
											intent.putExtra("DoctorUserName", DocUserName);
											intent.putExtra("ValidateEntry", 2);
											startActivity(intent);
										}
									} else {
										// 不能提问
										JSONObject ReturnDataObject = response.getJSONObject("ReturnData");
										int errorType = ReturnDataObject.getInt("MessageCode");
										switch (errorType) {
										// Code 1 opens the popup so the user can send the doctor a
										// validation message first.
										case 1:// 需填写验证信息
											showWindow(DocUserID);
											break;
										case 2:
										case 3:
										case 4:
											// Codes 2 to 4 show the server's message, or the
											// fallback text when it is empty.
											showSingleBtn(parent, ReturnMessage, "知道了");
											break;

										// Code 5 and any code not listed show a fixed notice that
										// this doctor cannot be asked for now.
										case 5:
											showSingleBtn(parent, "您暂不能向该医生提问！", "知道了");
											break;
										case 6:
										case 7:
										case 8:
										case 9:
										case 11: {
											// Codes 6 to 9 and 11 are treated like success, with
											// the same dossier check and the same two
											// destinations.
											IsMedicalRecords = info.getIsMedicalRecords();
											boolean jumpPerfectDossier = false;
											if (IsMedicalRecords == null || "".equals(IsMedicalRecords) || !IsMedicalRecords.equals("true")) {
												SharedPreferences sp = getSharedPreferences("hk_question_doc", Context.MODE_PRIVATE);
												boolean firstDossier = sp.getBoolean("firstDossier", false);
												if (firstDossier) {
													jumpPerfectDossier = false;
												} else {
													jumpPerfectDossier = true;
												}
											}
											if (jumpPerfectDossier) {
												Intent intent = new Intent(FreeDocListActivity.this,
														PerfectDossierActivity.class);
												intent.putExtra("DoctorUserID", DocUserID);
												intent.putExtra("DoctorUserName", DocUserName);
												intent.putExtra("isQuestion", true);
												intent.putExtra("ValidateEntry", 2);
												startActivity(intent);
											} else {
												// 跳转到ER界面
												Intent intent = new Intent(FreeDocListActivity.this,
														MyQuestionDetailActivity.class);
												intent.putExtra("DoctorUserID", DocUserID);
												intent.putExtra("DoctorUserName", DocUserName);
												intent.putExtra("ValidateEntry", 2);
												startActivity(intent);
											}
											break;
										}
										default:
											showSingleBtn(parent, "您暂不能向该医生提问！", "知道了");
											break;
										}
									}
								}
							} catch (Exception e) {
								e.getStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							canRequest = true;
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(error, FreeDocListActivity.this));
						}
					});
			request.setTag(FreeDocListActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送验证信息
	 */
	private void sendValidator(final String DocUserID, final String MessageContent) {
		// Posts the user's validation text, along with UserId and the doctor id, to
		// QAService/SendPatientServicesValidateMessage.
		showLoading(this.getResources().getString(R.string.tip_init));
		try {
			JSONStringer paraStringer = new JSONStringer().object().key("LoginName").value(info.getLoginName())
					.key("PassWord").value(info.getPasswordDecrypt()).key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE).key("DoctorUserId").value(DocUserID).key("UserId")
					.value(info.getUserID()).key("MessageContent").value(MessageContent).endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(paraStringer.toString());
			String MD5String = Encryption.getMD5(paraStringer.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer hashStringer = new JSONStringer().object().key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String).endObject();
			JSONObject object = new JSONObject(hashStringer.toString());
			String URL = getString(R.string.request_url) + "QAService/SendPatientServicesValidateMessage";
			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL, object,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// Clears the popup text only once the server answers, so a network
								// error keeps what the user typed.
								et_search.setText("");
								dismissLoading();
								String ReturnMessage = getResources().getString(R.string.request_faild);
								if (response.equals("") || response == null) {
								} else {
									// IsSuccess is not read; the server's message, or the fallback
									// text, is shown whether the send worked or not.
									String sm = response.getString("ReturnMessage");
									if (sm != null && !"".equals(sm)) {
										ReturnMessage = sm;
									}
									MessShow(ReturnMessage);
								}
							} catch (Exception ex) {
								ex.getStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(error, FreeDocListActivity.this));
						}
					});
			request.setTag(FreeDocListActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
