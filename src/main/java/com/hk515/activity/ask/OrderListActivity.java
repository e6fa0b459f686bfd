/*
 * Shows a paged list of doctors fetched by POST, in one of three modes chosen by the
 * "ActivityType" intent extra: a department's doctors, home-page recommendations, or search
 * results. onCreate reads the mode and login state, then loads rows 1 to 20 through doJsonRequest,
 * whose results come back to this activity's own onResponse and onErrorResponse. Pull-to-refresh
 * and load-more send their own requests with inline listeners. All three read and write the shared
 * list, which the adapter displays. Every request body is built by getRequestObject and tagged
 * with the class simple name so onDestroy can cancel it. Each row's order button checks login and
 * real-name state, then asks the server for permission before opening OrderActivity.
 */
package com.hk515.activity.ask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.user.UserLoginActivity;
import com.hk515.activity.user.UserRegisterRealActivity;
import com.hk515.activity.yygh.DoccenterAct;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.view.MListView;
import com.hk515.view.MListView.IXListViewListener;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.OrderDoctorInfo;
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

public class OrderListActivity extends BaseActivity implements
		Listener<JSONObject>, ErrorListener, IXListViewListener {

	/**
	 * Backing rows for the adapter; onResponse refills this same instance, while onRefresh
	 * replaces it and builds a new adapter around the replacement.
	 */
	private List<OrderDoctorInfo> list;
	private MListView lv;
	private MyAdapter adapter;
	private SimpleDateFormat format;
	private View topmenu;
	/**
	 * Holds only the last load-more page, so its size decides whether more pages may exist.
	 */
	private List<OrderDoctorInfo> tempList;
	/**
	 * Credentials stay empty until a login is found, and they go into every list request as they
	 * are.
	 */
	private String LoginName = "";
	private String Password = "";
	private String DepartmentsName = "";
	private String DocName = "";
	/**
	 * Zero for the department id and "0" for hospital and city are the values sent when the intent
	 * supplies nothing.
	 */
	private long DepartmentsID = 0;
	private String HosId = "0";
	private String CityID = "0";
	// 0：科室医生列表，1：首页推荐，2：搜索结果页
	private int ActivityType = 0;
	// true表示首页过来的请求
	private boolean IsRecommend = false;
	// 用来区分在未登录时的请求和已登录时的请求
	private boolean BeforeLogin = false;
	private Button btnTopMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topmenu_lv);
		initControll();
		doJsonRequest(1, 20);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The login state is read again here because the user may have logged in on another
		// screen, such as the login page opened by an order button.
		manage = new PropertiesManage();
		isLogin = manage.IsLogin();
		if (isLogin) {
			info = manage.GetUser();
			LoginName = info.getLoginName();
			Password = info.getPasswordDecrypt();
			// Reloads only on the first change from logged out to logged in, so later restarts do
			// not refetch the list.
			if (!BeforeLogin) {
				BeforeLogin = true;
				doJsonRequest(1, 20);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (VolleyTool.getInstance(OrderListActivity.this).getmRequestQueue() != null) {
			// Cancels every request tagged in this class, so late responses do not reach the views
			// of a destroyed activity.
			VolleyTool.getInstance(OrderListActivity.this).getmRequestQueue().cancelAll(OrderListActivity.class.getSimpleName());
		}
	}

	/**
	 * 初始化控件
	 */
	private void initControll() {
		Intent intent = this.getIntent();
		this.ActivityType = intent.getIntExtra("ActivityType", 0);
		this.DepartmentsName = intent.getStringExtra("DepartmentsName");
		this.DepartmentsID = intent.getLongExtra("DepartmentsID", 0);
		this.HosId = intent.getStringExtra("HosId");
		// A missing, empty or literal "null" hospital id becomes "0", so the request always
		// carries some value.
		if (this.HosId == null || "null".equals(this.HosId) || "".equals(this.HosId))
			this.HosId = "0";
		if (ActivityType == 0) {
			if (this.DepartmentsName != null && !"".equals(DepartmentsName)
					&& !"null".equals(this.DepartmentsName)) {
				setText(R.id.topMenuTitle, DepartmentsName);
			}
			setClickBackListener(R.id.btn_back);
			btnTopMore = (Button) findViewById(R.id.btnTopMore);
			btnTopMore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderListActivity.this, FindDocMainActivity.class);
					startActivity(intent);
				}
			});
			
		} else if (ActivityType == 1) {
			// 这是进入首页抢专家处
			this.IsRecommend = true;
			// Home-page mode hides the whole top bar; its only other difference is the IsRecommend
			// flag sent to the server.
			topmenu = (View) findViewById(R.id.topmenu);
			topmenu.setVisibility(View.GONE);

		} else if (ActivityType == 2) {
			// 这是搜索结果页
			this.DocName = intent.getStringExtra("DocName");
			this.CityID = intent.getStringExtra("CityID");
			setText(R.id.topMenuTitle, "搜索结果");
			setGone(R.id.btnTopMore);
			setClickBackListener(R.id.btn_back);
		}

		// Marking BeforeLogin here stops onRestart from reloading when the user was already logged
		// in at creation.
		if (isLogin) {
			info = manage.GetUser();
			LoginName = info.getLoginName();
			Password = info.getPasswordDecrypt();
			BeforeLogin = true;
		}
		lv = (MListView) findViewById(R.id.lv);
		// Created before any request is sent, because onResponse calls clear() on it.
		list = new ArrayList<OrderDoctorInfo>();
	}

	// 数据
	private List<OrderDoctorInfo> getList(JSONObject jsonObject) {
		// Returns an empty list when IsSuccess is false or missing, or when ReturnData is empty.
		List<OrderDoctorInfo> list = new ArrayList<OrderDoctorInfo>();
		try {
			boolean IsSuccess = false;
			if (jsonObject != null && !"".equals(jsonObject)) {
				IsSuccess = jsonObject.getBoolean("IsSuccess");
			}
			if (IsSuccess) {
				JSONArray array = jsonObject.getJSONArray("ReturnData");
				int arrayLength = array.length();
				if (arrayLength > 0) {
					// A row with a missing or mistyped field throws, and the catch then returns
					// the rows already parsed before it; for example, a bad third row yields two
					// items.
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);

						OrderDoctorInfo item = new OrderDoctorInfo();
						item.setAvgScore(obj.getString("AvgScore"));
						item.setDepartmentName(obj.getString("DepartmentName"));
						item.setDoctorTitleName(obj
								.getString("DoctorTitleName"));
						item.setGoodAtDisease(obj.getString("GoodAtDisease"));
						item.setHospitalName(obj.getString("HospitalName"));
						item.setPatientServicesCount(obj
								.getInt("PatientServicesCount"));
						item.setRealName(obj.getString("RealName"));
						item.setServicePrice(obj.getString("ServicePrice"));
						item.setSmallUserIconUrl(obj
								.getString("SmallUserIconUrl"));
						item.setSurplusPeopleAmount(obj
								.getInt("SurplusPeopleAmount"));
						item.setUserId(obj.getString("UserId"));
						item.setYYGHDoctorId(obj.getString("YYGHDoctorId"));
						item.setIsShowOrderButton(obj
								.getBoolean("IsShowOrderButton"));
						item.setNewServicePrice(obj
								.getString("NewServicePrice"));
						item.setServicePriceHasChanged(obj
								.getBoolean("ServicePriceHasChanged"));
						list.add(item);
					}
					return list;
				}
			}
		} catch (Exception ex) {
			ErrorLog.W("Activity", ex);
		}
		return list;
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		String Url = getRequestUrl();
		// A refresh always asks again for rows 1 to 20 and drops anything loaded by load-more.
		JSONObject obj = getRequestObject(1, 20);
		MyJsonObjectRequest req = new MyJsonObjectRequest(Method.POST, Url,
				obj, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						if (list != null
								&& !"".equals(list) && list.size() > 0) {
							list.clear();
						}
						list = getList(jsonObject);
						onLoad();
						// A full page of 20 means more rows may exist, so only then does the
						// footer stay visible for load-more.
						if (list.size() < 20) {
							lv.dismissFooterView();
						} else {
							lv.showFooterView();
						}
						// A new adapter is needed because list now refers to a different object
						// from the one the old adapter holds.
						adapter = new MyAdapter(OrderListActivity.this, list);
						lv.setAdapter(adapter);
						lv.setXListViewListener(OrderListActivity.this);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						onLoad();
						MessShow(VolleyErrorHelper.getMessage(volleyError, OrderListActivity.this));
					}
				});
		req.setTag(OrderListActivity.class.getSimpleName());
		VolleyTool.getInstance(OrderListActivity.this).getmRequestQueue().add((req));
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		lv.showLoading();
		tempList = new ArrayList<OrderDoctorInfo>();

		String Url = getRequestUrl();
		// Indices are 1-based and inclusive. With 20 rows already shown, this requests rows 21 to
		// 40.
		int StartIndex = list.size() + 1;
		int EndIndex = StartIndex + 20 - 1;
		JSONObject obj = getRequestObject(StartIndex, EndIndex);
		MyJsonObjectRequest req = new MyJsonObjectRequest(Method.POST, Url,
				obj, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						tempList = getList(jsonObject);
						// Appends to the same list object the adapter holds, so notifying the
						// adapter is enough to show the new rows.
						list.addAll(tempList);
						adapter.notifyDataSetChanged();
						onLoad();
						// A page with no rows and a short page are handled the same way: there is
						// nothing more to load, so the footer is hidden.
						if (tempList.size() == 0)
							lv.dismissFooterView();
						else if (tempList.size() < 20)
							lv.dismissFooterView();
						else
							lv.showFooterView();
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						onLoad();
						MessShow(VolleyErrorHelper.getMessage(volleyError, OrderListActivity.this));
					}
				});
		req.setTag(OrderListActivity.class.getSimpleName());
		VolleyTool.getInstance(OrderListActivity.this).getmRequestQueue().add(req);
	}

	/**
	 * Runs after both success and failure: it stops the refresh header, stamps the time of the
	 * attempt on it, and hides the loading footer.
	 */
	private void onLoad() {
		format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String loadtime = format.format(new Date());
		lv.stopRefresh();
		lv.setRefreshTime(loadtime);
		lv.dismissLoading();
	}

	/**
	 * 获取请求路径
	 * 
	 * @return
	 */
	private String getRequestUrl() {
		String url = "http://api.example/QAService/FindDoctor";
		return url;
	}

	/**
	 * 获取请求参数
	 * 
	 * @param StartIndex
	 * @param EndIndex
	 * @return
	 */
	private JSONObject getRequestObject(int StartIndex, int EndIndex) {

		JSONObject jsonObject = null;
		try {
			// PlatformType 2 and DoctorType 1 are fixed; StartIndex and EndIndex select the page,
			// and the other keys come from the mode, the login and the intent extras.
			JSONStringer para = new JSONStringer().object()
					.key("LoginName").value(LoginName)
					.key("PassWord").value(Password)
					.key("PlatformType").value(2)
					.key("SearchName").value(DocName)
					.key("ProDepartmentId").value(DepartmentsID)
					.key("CityId").value(CityID)
					.key("HospitalId").value(HosId)
					.key("IsRecommend").value(IsRecommend)
					.key("DoctorType").value(1)
					.key("StartIndex").value(StartIndex)
					.key("EndIndex").value(EndIndex)
					.endObject();
			// The same serialized parameter string feeds both the map's "CBCString" entry and the
			// MD5 value. Only these two values are sent, wrapped in an outer object.
			Map<String, String> srtseries = Encryption.getEncryption(para.toString());
			String MD5String = Encryption.getMD5(para.toString());
			String CBCString = srtseries.get("CBCString");
			JSONStringer radio = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String)
					.endObject();
			jsonObject = new JSONObject(radio.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Stays null if building the JSON fails; the request is then sent with that null body.
		return jsonObject;
	}

	/**
	 * 进行初始化
	 */
	private void doJsonRequest(int StartIndex, int EndIndex) {
		// The dialog opened here is closed by onResponse or onErrorResponse through pdDialog.
		showLoading("提示", getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject obj = getRequestObject(StartIndex, EndIndex);
		MyJsonObjectRequest objRequest = new MyJsonObjectRequest(Method.POST, Url,
				obj, this, this);
		objRequest.setTag(OrderListActivity.class.getSimpleName());
		VolleyTool.getInstance(OrderListActivity.this).getmRequestQueue().add(objRequest);
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		pdDialog.dismiss();
		MessShow(VolleyErrorHelper.getMessage(volleyError, this));
	}

	@Override
	public void onResponse(JSONObject jsonObject) {
		pdDialog.dismiss();
		// Clearing and refilling in place keeps any existing adapter pointing at the current data.
		list.clear();
		list.addAll(getList(jsonObject));
		if (list.size() == 0) {
			MessShow("没有数据！");
			// With no data, the old adapter is still notified, so rows from an earlier load
			// disappear instead of staying on screen.
			if (adapter != null && !"".equals(adapter)) {
				adapter.notifyDataSetChanged();
			}
		} else {
			lv.setVisibility(View.VISIBLE);
			if (list.size() < 20) {
				lv.dismissFooterView();
			} else {
				lv.showFooterView();
			}
			adapter = new MyAdapter(this, list);
			lv.setAdapter(adapter);
			// The refresh and load-more listener is attached only after the first load with data.
			lv.setXListViewListener(this);
		}
	}

	private class MyAdapter extends BaseAdapter {

		private List<OrderDoctorInfo> list;
		private Context mcontext;

		public MyAdapter(Context mcontext, List<OrderDoctorInfo> list) {
			this.list = list;
			this.mcontext = mcontext;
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
			// Uses the position as the id, since rows carry no stable numeric key.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup group) {

			View layout = null;
			final OrderDoctorInfo item = list.get(position);

			// 每一项都重新加载布局，不复用旧视图
			layout = LayoutInflater.from(mcontext).inflate(
					R.layout.lv_img2_item, null);
			ViewHolder vh = new ViewHolder();
			vh.txt_name = (TextView) layout.findViewById(R.id.txt_name);
			vh.txt_zc = (TextView) layout.findViewById(R.id.txt_zc);
			vh.txt_hospital = (TextView) layout
					.findViewById(R.id.txt_hospital);
			vh.txt_score = (TextView) layout.findViewById(R.id.txt_score);
			vh.txt_money = (TextView) layout.findViewById(R.id.txt_money);
			vh.btn_order = (Button) layout.findViewById(R.id.btn_order);
			vh.img_doc = (ImageView) layout.findViewById(R.id.img_doc);
			vh.rl_data = (View) layout.findViewById(R.id.rl_data);
			// The holder is stored as the tag and read back at once; every access below goes
			// through it.
			layout.setTag(vh);

			ViewHolder h = (ViewHolder) layout.getTag();
			h.txt_name.setText(item.getRealName().trim());
			h.txt_zc.setText(item.getDoctorTitleName().trim());
			h.txt_hospital.setText(item.getHospitalName() + "  "
					+ item.getDepartmentName());
			h.txt_money.setText("服务费：￥" + item.getServicePrice().trim() + "/月");
			// Null, empty, "null", "0" and "0.0" all show a fixed "8.0分"; any other value such as
			// "4.5" shows as "4.5分".
			if (item.getAvgScore() == null || "".equals(item.getAvgScore())
					|| "null".equals(item.getAvgScore())
					|| "0".equals(item.getAvgScore())
					|| "0.0".equals(item.getAvgScore())) {
				h.txt_score.setText("8.0分");
			} else {
				h.txt_score.setText(item.getAvgScore() + "分");
			}
			String picPath = item.getSmallUserIconUrl();

			// Keeps the button from taking focus away from the row inside the list.
			h.btn_order.setFocusable(false);

			if (picPath != null && !picPath.equals("")) {
				String imgPath = GetPucUrl(picPath);
				ImageLoader.getInstance().displayImage(imgPath, h.img_doc,
						getOptionsdoctor());
			} else {
				h.img_doc.setImageResource(R.drawable.defaultt);
			}

			// Three states: not orderable shows a disabled "已订购"; orderable with places left shows
			// "订购"; orderable with none left shows a disabled "已订满".
			if (item.isIsShowOrderButton()) {
				if (item.getSurplusPeopleAmount() > 0) {
					h.btn_order.setText("订购");
				} else {
					h.btn_order.setEnabled(false);
					h.btn_order.setText("已订满");
				}
			} else {
				h.btn_order.setEnabled(false);
				h.btn_order.setText("已订购");
			}

			// Tapping the row body opens the doctor's page, keyed only by the doctor's user id.
			h.rl_data.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent2 = new Intent(mcontext, DoccenterAct.class);
					intent2.putExtra("UserID", item.getUserId());
					startActivity(intent2);
				}
			});
			h.btn_order.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Logged-out users go to login, and onRestart reloads the list when they come
					// back. State "2" goes on to the permission check; any other non-empty state
					// leads to real-name registration; a null or empty state does nothing.
					if (isLogin == true) {
						String IsExperienceState = info
								.getIsExperienceState();
						if (IsExperienceState != null
								&& !"".equals(IsExperienceState)) {
							if ("2".equals(IsExperienceState)) {
								// Availability is checked again even though a disabled button
								// cannot be tapped, so validatorPatient is called only for doctors
								// with places left.
								if (item.isIsShowOrderButton()
										&& item.getSurplusPeopleAmount() > 0) {
									validatorPatient(item);
								}
							} else {
								// 跳转实名注册页面
								Intent intent = new Intent(mcontext,
										UserRegisterRealActivity.class);
								intent.putExtra("MyFlags", 2);
								startActivity(intent);
							}
						}
					} else {
						// 登录页面
						Intent intent = new Intent(mcontext,
								UserLoginActivity.class);
						startActivity(intent);
					}
				}
			});

			return layout;
		}
	}

	/**
	 * Caches the row's child views after one lookup per inflated layout.
	 */
	private class ViewHolder {
		ImageView img_doc;
		TextView txt_name;
		TextView txt_zc;
		TextView txt_hospital;
		TextView txt_score;
		TextView txt_money;
		Button btn_order;
		View rl_data;
	}

	/**
	 * 验证用户是否有权限向医生提问
	 * 
	 * @param item
	 */
	private void validatorPatient(final OrderDoctorInfo item) {
		showLoading("提示", getResources().getString(R.string.tip_init));
		try {
			// Uses the same wrapping as getRequestObject. PlatformType 2 and ServiceType 1 are
			// fixed, and the credentials come from the current user info, not the stored fields.
			JSONStringer para = new JSONStringer().object()
					.key("LoginName").value(info.getLoginName())
					.key("PassWord").value(info.getPasswordDecrypt())
					.key("PlatformType").value(2)
					.key("DoctorUserId").value(item.getUserId())
					.key("ServiceType").value(1)
					.endObject();
			Map<String, String> srtseries = Encryption.getEncryption(para.toString());
			String MD5String = Encryption.getMD5(para.toString());
			String CBCString = srtseries.get("CBCString");
			JSONStringer radio = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String)
					.endObject();
			JSONObject jsonObject = new JSONObject(radio.toString());

			String URL = "http://api.example/QAService/CheckCanAskQuestion";
			MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Method.POST, URL,
					jsonObject, new Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonObject) {
							try {
								pdDialog.dismiss();
								// Shown when the server sends no ReturnMessage of its own, and
								// also when parsing the reply throws.
								String ReturnMessage = "您的网络不太给力，请稍候再试！";
								if (jsonObject.equals("") || jsonObject == null) {

								} else {
									boolean IsSuccess = jsonObject
											.getBoolean("IsSuccess");
									String sm = jsonObject
											.getString("ReturnMessage");
									if (sm != null && !"".equals(sm)) {
										ReturnMessage = sm;
									}
									// On success, every detail of the row is copied into
									// OrderActivity's extras, so that screen needs no lookup of
									// its own. Hospital and department are joined with no
									// separator.
									if (IsSuccess) {
										// 到订购页面
										Intent intent2 = new Intent(
												OrderListActivity.this,
												OrderActivity.class);
										intent2.putExtra("DocUserID",
												item.getUserId());
										intent2.putExtra("picPath", item
												.getSmallUserIconUrl());
										intent2.putExtra("docName", item
												.getRealName());
										intent2.putExtra("title",
												item.getDoctorTitleName());
										intent2.putExtra("HospitalAndDepartment",
												item.getHospitalName()
														+ item.getDepartmentName());
										intent2.putExtra("grade",
												item.getAvgScore());
										intent2.putExtra("serviceMoney",
												item.getServicePrice());
										intent2.putExtra("servicePerson",
												item.getSurplusPeopleAmount());
										intent2.putExtra(
												"isServicePriceHasChanged",
												item.isServicePriceHasChanged());
										intent2.putExtra("NewServicePrice",
												item.getNewServicePrice());
										intent2.putExtra("hobby",
												item.getGoodAtDisease());
										startActivity(intent2);
									} else {
										MessShow(ReturnMessage);
									}
								}
							} catch (Exception ex) {
								ErrorLog.W("Activity", ex);
								MessShow("您的网络不太给力，请稍候再试！");
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							pdDialog.dismiss();
							MessShow(VolleyErrorHelper.getMessage(volleyError, OrderListActivity.this));
						}
					});
			// The same tag as the list requests, so onDestroy also cancels a pending permission
			// check.
			jsonObjectRequest.setTag(OrderListActivity.class.getSimpleName());
			VolleyTool.getInstance(OrderListActivity.this).getmRequestQueue().add(jsonObjectRequest);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
