/*
 * Confirms a health-check booking: it takes a booking id from the launching Intent, POSTs it with
 * the login details to fetch the hospital, package, price, date, collection points and family
 * members, and then submits the chosen point and member to create an order. onCreate must call
 * getdata before initView, because initView starts the first request, which needs pbId. That
 * response fills the shared address and family lists and then signals the handler, which shows the
 * details and preselects the first entry of each list. The two popups show those lists and
 * overwrite the selection fields that referInfo sends, and a successful order opens
 * PhysicalSuccessActivity with the shown details.
 */
package com.hk515.activity.registration;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PhysicalConfirmActivity extends BaseActivity {

	private View set_familyName;
	private View set_pointsAddress;
	private TextView txt_pointsAddress, txt_address, txt_familyName;
	private Button btnOk;

	private String hospitalName, checkUpTitle, vipPrice, workDate;
	/**
	 * Selection state sent by referInfo; the handler preselects the first entries and the popups
	 * overwrite them.
	 */
	private String PointsTitle, pontsAddress, addressId, familyId, familyName;// 点击的addressId,familyId;
	private String orderNumber;// 返回成功的订单号

	private View lay_popup, ll_popup, ll_progress;
	private ListView addressList, familyList;
	/* 声明弹出窗口 */
	private SimpleAdapter addressAdapter, adapter;
	private PopupWindow addressPopupWindow, familyPopupWindow;

	/**
	 * Backing list for the address popup adapter; getData appends one map per collection point
	 * with keys Id, PointsTitle and PointsAddress.
	 */
	private List<Map<String, Object>> address = new ArrayList<Map<String, Object>>();// 声明一个List集合张放远点数据
	private List<Map<String, Object>> family = new ArrayList<Map<String, Object>>();

	/**
	 * Booking id from the launching Intent; it stays 0 when the extra is absent and is sent as
	 * PbId in both requests.
	 */
	private long pbId;

	private PropertiesManage manage;

	private boolean isLogin;

	/**
	 * Default error text; referInfo replaces it with any non-empty server ReturnMessage, so later
	 * failure toasts in either request show the last server message.
	 */
	private String ReturnMessage = "您的网速不太给力，请稍候再试！";
	/**
	 * Empty unless logged in; initView and onRestart fill these from info before any request is
	 * built.
	 */
	private String loginName = "";
	private String loginPwd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.physical_confirm);
		// Must run before initView, whose getData call serialises pbId.
		getdata();
		initView();
		setclick();
	}

	private void getdata() {
		Intent intent = getIntent();
	
		if (!intent.equals("") && intent != null) {
			// A missing extra yields 0, not an error.
			pbId = intent.getLongExtra("pbId", 0);
		} else {
			MessShow("没有获取到数据");
		}
	}

	private void initView() {
		setClickBackListener(R.id.btnTopBack);
		setText(R.id.topMenuTitle, "预订确认");

		set_familyName = findViewById(R.id.set_familyName);
		set_pointsAddress = findViewById(R.id.set_pointsAddress);

		txt_pointsAddress = (TextView) findViewById(R.id.txt_pointsAddress);
		txt_address = (TextView) findViewById(R.id.txt_address);
		txt_familyName = (TextView) findViewById(R.id.txt_familyName);

		btnOk = (Button) findViewById(R.id.btn_Ok);

		manage = new PropertiesManage();

		// Read before getData so the first request carries the credentials of a logged-in user.
		isLogin = manage.IsLogin();

		if (isLogin) {
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}

		// The loading indicator is dismissed by either listener of the request started next.
		showLoading();
		getData();

	}

	public void setclick() {

		set_familyName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popups are only opened with a connection, because they are built from data
				// fetched over the network.
				if (IsNoConnection()) {
					MessShow("无法连接网络,请检查您的手机网络设置!");
				} else {
					FamilyShowWindow(v);
				}
			}
		});

		set_pointsAddress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (IsNoConnection()) {
					MessShow("无法连接网络,请检查您的手机网络设置!");
				} else {
					addressShowWindow(v);
				}
			}
		});

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loading shown here is dismissed in referInfo's response or error listener.
				showLoading(getResources().getString(R.string.tip_commit));
				referInfo();
			}
		});

		// Darkens the label while pressed; any other action, including a move, restores the blue
		// text.
		btnOk.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnOk.setTextColor(getResources().getColor(R.color.white));
				} else {
					btnOk.setTextColor(getResources().getColor(R.color.btn_blue));
				}
				// Returning false leaves the event unconsumed, so the click listener on btnOk
				// still fires.
				return false;
			}
		});
	}

	/*************************************** 用来显示 远点地址 下拉框 ***************************************************/

	private void addressShowWindow(View parent) {

		// The popup and its adapter are built once and then reused; the adapter wraps the address
		// list itself, so entries must be loaded before the first build.
		if (addressPopupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.newtjyyafirm_address, null);

			addressPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			addressList = (ListView) view.findViewById(R.id.addressList);

			lay_popup = view.findViewById(R.id.lay_popup);

			// With no points loaded yet, the popup is discarded so that a later tap builds it
			// again from fresh data.
			if (address != null && !"".equals(address) && address.size() != 0) {
				lay_popup.setVisibility(View.VISIBLE);

				addressAdapter = new SimpleAdapter(this, address, R.layout.popup_papers_list,
						new String[] { "PointsTitle" }, new int[] { R.id.txt_name });

				addressList.setAdapter(addressAdapter);
			} else {
				MessShow("网络不给力请稍候再试！");
				addressPopupWindow = null;
				return;
			}
			addressList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) addressList.getItemAtPosition(arg2);
					String id = map.get("Id");

					// An entry without an id keeps the previous addressId, but the title and
					// address text are always replaced.
					if (id != null && !"".equals(id)) {
						addressId = id;
					}

					PointsTitle = map.get("PointsTitle");
					pontsAddress = map.get("PointsAddress");
					txt_pointsAddress.setText(PointsTitle);
					txt_address.setText(pontsAddress);

					addressPopupWindow.dismiss();
				}
			});
		}
		addressPopupWindow.setFocusable(true);
		addressPopupWindow.setOutsideTouchable(true);
		// 设置允许在外点击消失
		addressPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		addressPopupWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL, 0, 0);

		// A new, empty dismiss listener is set on every show.
		addressPopupWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {

			}
		});
	}

	/*************************************** 用来显示 就诊人 下拉框 ***************************************************/

	private void FamilyShowWindow(View parent) {

		// Built once, like the address popup; the progress row of the shared layout is hidden
		// because data is already loaded.
		if (familyPopupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.popup_papers, null);

			familyPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			familyList = (ListView) view.findViewById(R.id.lv);

			ll_popup = view.findViewById(R.id.ll_popup);
			ll_progress = view.findViewById(R.id.ll_progress);
			ll_progress.setVisibility(View.GONE);

			// Same empty-data rule as the address popup: the window is set back to null so it is
			// rebuilt later.
			if (family != null && !"".equals(family) && family.size() != 0) {
				ll_popup.setVisibility(View.VISIBLE);

				adapter = new SimpleAdapter(this, family, R.layout.popup_papers_list,
						new String[] { "FamilyName" }, new int[] { R.id.txt_name });

				familyList.setAdapter(adapter);

			} else {
				MessShow("网络不给力请稍候再试！");
				familyPopupWindow = null;
				return;
			}
			familyList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					try {

						@SuppressWarnings("unchecked")
						Map<String, String> map = (Map<String, String>) familyList.getItemAtPosition(arg2);
						// The member id is only replaced when non-empty, while the displayed name
						// always follows the tapped row.
						String id = map.get("FamilyId");
						if (id != null && !"".equals(id)) {
							familyId = id;
						}

						familyName = map.get("FamilyName");
						txt_familyName.setText(familyName);

						familyPopupWindow.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		familyPopupWindow.setFocusable(true);
		familyPopupWindow.setOutsideTouchable(true);
		// 设置允许在外点击消失
		familyPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		familyPopupWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL, 0, 0);

		familyPopupWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {

			}
		});
	}

	private void getData() {

		try {

			// 请求参数加密后提交
			JSONStringer js = new JSONStringer().object().key("PbId").value(pbId).key("LoginName").value(loginName)
					.key("PassWord").value(loginPwd).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();

			Map<String, String> map = Encryption.getEncryption(js.toString());
			String MD5String = Encryption.getMD5(js.toString());

			// Of the encryption result, only the CBCString entry is sent.
			String CBCString = map.get("CBCString");

			JSONStringer vehicle = new JSONStringer().object().key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String).endObject();

			JSONObject jsonObject = new JSONObject(vehicle.toString());

			String URL = getString(R.string.request_url) + "AppointmentHealthCheck/ConfirmOrderTj";

			MyJsonObjectRequest myJsonObjectRequest = new MyJsonObjectRequest(Method.POST, URL, jsonObject,
					new Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							dismissLoading();
							try {
								if (!response.equals("") && response != null) {
									boolean isSuccess = response.getBoolean("IsSuccess");
									if (isSuccess) {
										JSONObject json = response.getJSONObject("ReturnData");
										// The four detail strings are kept in fields for the
										// handler and for the extras passed to the success screen;
										// hospitalName also tells onRestart whether this load
										// already succeeded.
										hospitalName = json.getString("HospitalName");
										checkUpTitle = json.getString("CheckUpTitle");
										vipPrice = json.getString("VipPrice");
										workDate = json.getString("WorkDate");

										JSONArray jsonArray = json.getJSONArray("PointsAddressList");

										JSONArray jsonArray2 = json.getJSONArray("FamilyInfoList");

										// Entries are appended, never cleared, so a second
										// successful load adds to what the popups show.
										if (jsonArray.length() > 0 && jsonArray != null) {
											for (int i = 0; i < jsonArray.length(); i++) {
												JSONObject js = jsonArray.getJSONObject(i);
												// 创建一个Map对象
												Map<String, Object> map = new HashMap<String, Object>();

												map.put("Id", js.getString("Id"));
												map.put("PointsTitle", js.getString("PointsTitle"));
												map.put("PointsAddress", js.getString("PointsAddress"));
												address.add(map);
											}
										}

										if (jsonArray2.length() > 0 && jsonArray2 != null) {
											for (int i = 0; i < jsonArray2.length(); i++) {
												JSONObject js = jsonArray2.getJSONObject(i);
												// 创建一个Map对象
												Map<String, Object> map = new HashMap<String, Object>();

												map.put("FamilyId", js.getString("FamilyId"));
												// RealName is stored under the FamilyName key
												// because the family adapter and the selection code
												// read that key.
												map.put("FamilyName", js.getString("RealName"));
												family.add(map);
											}
										}

										// Hands the UI update to the handler; what 1 is the only
										// value it handles.
										Message msg = new Message();
										msg.what = 1;
										handler.sendMessage(msg);

									} else {
										MessShow("网速不给力，请稍候在试！");
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
								MessShow(ReturnMessage);
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(error, PhysicalConfirmActivity.this));
						}
					});

			// The tag lets onStop cancel this request along with the order request.
			myJsonObjectRequest.setTag(PhysicalConfirmActivity.class.getSimpleName());

			VolleyTool.getInstance(this).getmRequestQueue().add(myJsonObjectRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				setText(R.id.labHospitalName, hospitalName);
				setText(R.id.labKsName, checkUpTitle);
				// The price is written into the view with the labDoctorName id.
				setText(R.id.labDoctorName, vipPrice);
				setText(R.id.labtimeName, workDate);
				// Preselects the first family member; the + "" concatenation turns a null entry
				// into the text "null".
				if (family.size() != 0) {
					familyId = family.get(0).get("FamilyId") + "";
					familyName = family.get(0).get("FamilyName") + "";
					txt_familyName.setText(familyName);
				}

				// Preselects the first collection point in the same way, so the order can be sent
				// without opening either popup.
				if (address.size() != 0) {
					addressId = address.get(0).get("Id")+"";
					txt_pointsAddress.setText(address.get(0).get("PointsTitle") + "");
					pontsAddress = address.get(0).get("PointsAddress") + "";
					txt_address.setText(pontsAddress);
				}

			}
		};

	};

	/**
	 * 
	 * 预约体检订单提交后的请求
	 * 
	 */
	private void referInfo() {

		try {

			// 请求参数加密后提交
			JSONStringer js = new JSONStringer().object().key("PbId").value(pbId).key("PointsId").value(addressId)
					.key("FamilyUserId").value(familyId).key("LoginName").value(loginName).key("PassWord")
					.value(loginPwd).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();

			Map<String, String> map = Encryption.getEncryption(js.toString());
			String MD5String = Encryption.getMD5(js.toString());

			String CBCString = map.get("CBCString");

			JSONStringer vehicle = new JSONStringer().object().key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String).endObject();

			JSONObject jsonObject = new JSONObject(vehicle.toString());

			String URL = getString(R.string.request_url) + "AppointmentHealthCheck/CreateOrderTj";

			MyJsonObjectRequest myJsonObjectRequest = new MyJsonObjectRequest(Method.POST, URL, jsonObject,
					new Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								dismissLoading();
								if (!response.equals("") && response != null) {
									boolean IsSuccess = response.getBoolean("IsSuccess");
									String rm = response.getString("ReturnMessage");
									// The order number is read before IsSuccess is checked, so a
									// response without ReturnData fails in the catch even when it
									// reports success.
									orderNumber = response.getString("ReturnData");
									if (!rm.equals("") && rm != null) {
										ReturnMessage = rm;
									}

									if (IsSuccess) {
										// The success screen gets every detail it shows through
										// extras, so it needs no second request; this activity
										// stays on the back stack.
										Intent intent = new Intent(PhysicalConfirmActivity.this,
												PhysicalSuccessActivity.class);
										intent.putExtra("orderNumber", orderNumber);
										intent.putExtra("hospitalName", hospitalName);
										intent.putExtra("checkUpTitle", checkUpTitle);
										intent.putExtra("vipPrice", vipPrice);
										intent.putExtra("workDate", workDate);
										intent.putExtra("pontsAddress", pontsAddress);
										intent.putExtra("familyName", familyName);
										startActivity(intent);
									} else {
										MessShow(ReturnMessage);
									}

								}
							} catch (Exception e) {
								e.printStackTrace();
								MessShow(ReturnMessage);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(error, PhysicalConfirmActivity.this));
						}
					});
			// 60000 ms timeout with zero retries, so Volley never sends the order creation a
			// second time after a slow reply.
			myJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));

			myJsonObjectRequest.setTag(PhysicalConfirmActivity.class.getSimpleName());

			VolleyTool.getInstance(this).getmRequestQueue().add(myJsonObjectRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 取消数据加载请求任务
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Cancels every request tagged with this class name, so a response that arrives after the
		// screen is hidden is dropped.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(PhysicalConfirmActivity.class.getSimpleName());
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Credentials are read again because the login state may have changed while the activity
		// was stopped.
		isLogin = manage.IsLogin();

		if (isLogin) {
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}

		// A null hospitalName means the first load never produced details, for instance because
		// onStop cancelled it, so it is requested again.
		if (hospitalName == null) {
			showLoading();
			getData();
		}
	}
}
