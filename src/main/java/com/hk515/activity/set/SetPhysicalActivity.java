/*
 * Shows a user's health-check bookings in two tabs of a pager that cannot be swiped: booked
 * records that can be cancelled, and completed records. Each tab fragment pages through
 * GetMedicalRecordList twenty rows at a time, sending Status 0 or 1 with the login name and
 * password wrapped by Encryption, and hands the result to its own Handler, which updates its
 * adapter, the list footer and the empty-data text. Tapping a tab label moves the pager, and the
 * page-change listener then recolours the labels. Confirming a cancellation posts CancelOrder,
 * cancels the matching alarm, reloads the booked list and sets flags so the completed list reloads
 * when its page is next selected. Both fragments share the activity's login fields, which are read
 * again on restart, when both fragments are rebuilt.
 */
package com.hk515.activity.set;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.BaseFragment;
import com.hk515.activity.BaseFragmentActivity;
import com.hk515.activity.R;
import com.hk515.entity.SetPhysicalInfo;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.view.MListView;
import com.hk515.view.MListView.IXListViewListener;
import com.hk515.view.MyViewPager;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SetPhysicalActivity extends BaseFragmentActivity {
	// 上一层button
	private Button btn_back, btnTopMore;
	// 标签按钮与标题
	private TextView txt_now, txt_over, topMenuTitle;
	private Resources resources;
	// 分页显示
	private MyViewPager mPager;
	// view list
	private ArrayList<Fragment> fragmentsList;
	/**
	 * currIndex is the page selected last (0 booked, 1 completed); offset and position_one are x
	 * positions in pixels that InitWidth sets.
	 */
	private int currIndex = 0, offset = 0, // 动画图片偏移量
			// 单个水平动画位置
			position_one;
	/**
	 * Lets onPageSelected call refreshData on the completed-records fragment; onRestart replaces
	 * it, and that fragment's onResume points it back at itself.
	 */
	private OverFragment overAct;
	private PropertiesManage manage;
	/**
	 * Filled only when PropertiesManage reports a login; otherwise both stay empty and every
	 * request sends the empty strings.
	 */
	private String loginName = "", loginPwd = "";
	// 标记是否需要刷新
	private int flags = 0;
	private MyFragmentPagerAdapter adapter;
	private int bottomLineWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of the saved bundle means the FragmentManager restores no earlier
		// fragments, so the instances built in InitViewPager are the only ones.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_viewpager);
		resources = getResources();
		// InitWidth runs first so offset and position_one exist before any page is selected; init
		// must run before initClick because btn_back is looked up there.
		InitWidth();
		init();
		InitViewPager();
		initClick();
	}

	/**
	 * Reads the credentials before wiring the views, so the first list requests built in the
	 * fragments carry the current login.
	 */
	@SuppressWarnings("deprecation")
	private void init() {
		manage = new PropertiesManage();
		if (manage.IsLogin()) {
			loginName = userInfo.getLoginName();
			loginPwd = userInfo.getPasswordDecrypt();
		}
		btn_back = (Button) findViewById(R.id.btn_back);
		topMenuTitle = (TextView) findViewById(R.id.topMenuTitle);
		topMenuTitle.setText("体检记录/退订");
		btnTopMore = (Button) findViewById(R.id.btnTopMore);
		btnTopMore.setVisibility(View.GONE);
		txt_now = (TextView) findViewById(R.id.txt_now);
		// Each tab label is one thirteenth of BaseActivity.displayHeight tall, for example 1920 px
		// gives 147 px.
		txt_now.setHeight(BaseActivity.displayHeight/13);
		txt_over = (TextView) findViewById(R.id.txt_over);
		txt_over.setHeight(BaseActivity.displayHeight/13);
		// Label clicks only move the pager; the colours change in
		// MyOnPageChangeListener.onPageSelected.
		txt_now.setOnClickListener(new MyOnClickListener(0));
		txt_over.setOnClickListener(new MyOnClickListener(1));
	}

	private void initClick() {
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void InitViewPager() {
		// The booked fragment goes in at index 0 and the completed one at index 1; the switch in
		// onPageSelected and the MyOnClickListener indexes rely on this order.
		mPager = (MyViewPager) findViewById(R.id.vPager);
		// 取消横向滑动切换
		mPager.setScrollable(false);
		fragmentsList = new ArrayList<>();
		NowFragment fragment = new NowFragment();
		overAct = new OverFragment();
		fragmentsList.add(fragment);
		fragmentsList.add(overAct);
		// 赋值给适配器
		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentsList);
		mPager.setAdapter(adapter);
		// The first page is set before the change listener is attached, so no onPageSelected runs
		// for it and currIndex stays 0.
		mPager.setCurrentItem(0);
		// 为ViewPager添加改变监听器
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void InitWidth() {
		// Splits the screen width into quarters; bottomLineWidth is still 0 here, so on a 1080 px
		// screen offset = (270 - 0) / 2 = 135 and position_one = 270.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		offset = (int) ((screenW/4.0 - bottomLineWidth)/2.0);
		position_one = (int) (screenW/4.0); // 设置图片移动
	}

	@Override
	protected void onRestart() {
		// Reads the login again so requests built after returning use the current credentials,
		// then refills the same fragment list with two new fragments and tells the adapter.
		super.onRestart();
		manage = new PropertiesManage();
		if (manage.IsLogin()) {
			loginName = userInfo.getLoginName();
			loginPwd = userInfo.getPasswordDecrypt();
		}
		fragmentsList.clear();
		// 再次创建两个fragment
		NowFragment newfragment = new NowFragment();
		overAct = new OverFragment();
		fragmentsList.add(newfragment);
		fragmentsList.add(overAct);
		adapter.setFragmentsList(fragmentsList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Serves fragments straight from the list it holds; getCount and getItem read that list on
	 * every call, so it must be set before the pager asks for pages.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragmentsList;

		public ArrayList<Fragment> getFragmentsList() {
			return fragmentsList;
		}

		public void setFragmentsList(ArrayList<Fragment> fragmentsList) {
			this.fragmentsList = fragmentsList;
		}

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm);
			this.fragmentsList = fragments;

		}

		@Override
		public int getCount() {

			return fragmentsList.size();

		}

		@Override
		public Fragment getItem(int position) {

			return fragmentsList.get(position);

		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					txt_now.setTextColor(resources.getColor(R.color.light_blue));
					txt_now.setBackgroundResource(R.drawable.segmented);
				}
				txt_over.setTextColor(resources.getColor(R.color.tab_gray));
				txt_over.setBackgroundResource(R.drawable.segmented2);
				break;
			case 1:
				// The completed list reloads on every selection of page 1 once a cancellation has
				// been confirmed.
				if (flags == 1) {
					overAct.refreshData();
				}
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_one, 0,
							0);
					txt_over.setTextColor(resources.getColor(R.color.light_blue));
					txt_over.setBackgroundResource(R.drawable.segmented);
				}
				txt_now.setTextColor(resources.getColor(R.color.tab_gray));
				txt_now.setBackgroundResource(R.drawable.segmented2);
				break;
			}
			// Updated after the switch so the next call can tell which page the move came from.
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	public class MyOnClickListener implements OnClickListener {
		/**
		 * 0 selects the booked page and 1 the completed page, matching the fragment order in
		 * InitViewPager.
		 */
		private int index = 0;

		public MyOnClickListener(int position) {
			this.index = position;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清空该activity里的队列请求
		if (VolleyTool.getInstance(this).getmRequestQueue()!=null) {
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(SetPhysicalActivity.class.getSimpleName());
		}
	}
	/**
	 * Caches the row views so a recycled row skips findViewById; only the booked list's adapter
	 * fills btn_delete.
	 */
	class ViewHolder {
		TextView txtname;
		TextView txtdochos;
		TextView txttime;
		TextView txtVIP_member;
		TextView txtdocgroup;
		Button btn_delete;
	}

	// 体检已预约Fragment
	private class NowFragment extends Fragment implements IXListViewListener {
		private MListView lv;
		private SetyyghAdapter nowAdapter;
		private AlertDialog alDialog;
		private View mView;
		/**
		 * 1-based page to request next; each message the Handler handles increments it.
		 */
		private int pageIndex = 1;
		/**
		 * Scratch list for refreshes: rows land here first and are swapped into the adapter in one
		 * step, so the visible list stays filled while the request runs.
		 */
		private ArrayList<SetPhysicalInfo> list;
		private TextView txt_noData;
		/**
		 * isFind records that a page came back empty; isLoading blocks a second request while one
		 * is outstanding.
		 */
		private boolean isFind = false,isLoading = false;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflating against the pager without attaching gives the root layout params of the
			// pager's type, and the pager adds the view itself.
			mView = inflater.inflate(R.layout.set_physical,
					(ViewGroup) getActivity().findViewById(R.id.vPager), false);
			initControll();
			return mView;
		}

		private void initControll() {
			lv = (MListView) mView.findViewById(R.id.lv);
			txt_noData = (TextView) mView.findViewById(R.id.txt_noData);
			nowAdapter = new SetyyghAdapter(getActivity());
			lv.setAdapter(nowAdapter);
			lv.setXListViewListener(this);
			// The first load appends straight into the adapter's own list with what 0, so no swap
			// is needed.
			showLoading();
			getData(nowAdapter.listadapt, 0);
		}

		// 获取数据
		private void getData(final ArrayList<SetPhysicalInfo> listInfo,
				final int what) {
			// Calls made while a request is outstanding are dropped; both listeners clear the
			// flag.
			if (!isLoading) {
				isLoading=true;
			// Inclusive row range of twenty per page, for example pageIndex 3 asks for rows 41 to
			// 60.
			int startIndex = (pageIndex - 1) * 20 + 1;
			int endIndex = pageIndex * 20;
			try {
				// Status 0 asks for booked records; the completed tab sends 1 to the same
				// endpoint.
				JSONStringer json = new JSONStringer().object()
						.key("Status").value(0).key("StartIndex")
						.value(startIndex).key("EndIndex").value(endIndex)
						.key("LoginName").value(loginName).key("PassWord")
						.value(loginPwd).key("PlatformType")
						.value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
				Map<String, String> mCBCString = Encryption
						.getEncryption(json.toString());
				String MD5String = Encryption.getMD5(json.toString());
				String CBCString = mCBCString.get("CBCString");
				// The server receives only ParaHashCBC and ParaHashMd5, both made by Encryption
				// from the plain JSON above.
				JSONStringer vehicle = new JSONStringer()
						.object()
						.key("ParaHashCBC")
						.value(CBCString)
						.key("ParaHashMd5")
						.value(MD5String)
						.endObject();
				JSONObject object = new JSONObject(vehicle.toString());
				String URL = getString(R.string.request_url)
						+ "AppointmentHealthCheck/GetMedicalRecordList";
				MyJsonObjectRequest request = new MyJsonObjectRequest(
						Method.POST, URL, object,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject res) {
								isLoading=false;
								dismissLoading();
								// Shown when the server gives no ReturnMessage or when parsing
								// fails.
								String ReturnMessage = "您的网络不太给力,请稍候再试！";
								try {
									if (!res.equals("") && res != null) {
										boolean isSuccess = res
												.getBoolean("IsSuccess");
										String rm = res
												.getString("ReturnMessage");
										if (!rm.equals("") && rm != null) {
											ReturnMessage = rm;
										}
										if (isSuccess) {
											// Every listed key must be present with the right
											// type; a missing one throws, rows added before it
											// stay in listInfo, and no Handler message is sent.
											JSONArray array = res
													.getJSONArray("ReturnData");
											if (array.length() > 0
													&& array != null) {// 如果获得到的条数大于0条并且不为空则把获得到的条数添加到listInfo里面
												for (int i = 0; i < array
														.length(); i++) {
													JSONObject js = array
															.getJSONObject(i);
													SetPhysicalInfo info = new SetPhysicalInfo();
													info.setStatus(js
															.getString("Status"));
													info.setHospitalName(js
															.getString("HospitalName"));
													info.setAddress(js
															.getString("Address"));
													info.setPrice(js
															.getString("Price"));
													info.setOrderId(js
															.getLong("OrderId"));
													info.setCheckTime(js
															.getString("CheckTime"));
													info.setHospitalId(js
															.getLong("HospitalId"));
													info.setShowPrice(js
															.getString("ShowPrice"));
													info.setRealName(js
															.getString("RealName"));
													info.setCheckUpId(js
															.getLong("CheckUpId"));
													info.setTitle(js.getString("Title"));
													info.setIsShowCancel(js
															.getBoolean("IsShowCancel"));
													listInfo.add(info);
												}
											}
											//如果查到的数据为空，就代表找不到数据
											else{
												// An empty page sets isFind, which the Handler uses
												// to hide the footer when loading later pages.
												isFind=true;
											}
											// what tells the Handler whether listInfo was the
											// adapter's own list (0) or the refresh scratch list
											// (1).
											handler.sendEmptyMessage(what);
										} else {
											// A reply with IsSuccess false stops the
											// pull-to-refresh indicator and shows the server's
											// message instead of touching the list.
											lv.stopRefresh();
											MessShow(ReturnMessage);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									lv.stopRefresh();
									MessShow(ReturnMessage);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								dismissLoading();
								isLoading=false;
								lv.stopRefresh();
								MessShow(VolleyErrorHelper.getMessage(error,
										SetPhysicalActivity.this));
							}
						});
				// The tag lets onDestroy cancel this request with the activity's other list
				// requests.
				request.setTag(SetPhysicalActivity.class.getSimpleName());
				VolleyTool.getInstance(SetPhysicalActivity.this)
						.getmRequestQueue().add(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		}

		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// For what 0 the rows are already in the adapter's list; only the empty text and a
				// redraw are needed.
				if (msg.what == 0) {
					if (pageIndex == 1) {
						lv.setRefreshTime();
					}
					if (nowAdapter.listadapt!=null && nowAdapter.listadapt.size() == 0) {
						txt_noData.setVisibility(View.VISIBLE);
					}
					nowAdapter.notifyDataSetChanged();
				}
				if (msg.what == 1) {
					// For what 1 the adapter's contents are replaced by the scratch rows; addAll
					// copies the references, so clearing list afterwards leaves the adapter filled
					// and the list ready for reuse.
					nowAdapter.listadapt.clear();
					nowAdapter.listadapt.addAll(list);
					nowAdapter.notifyDataSetChanged();
					lv.stopRefresh();
					list.clear();
					lv.setRefreshTime();
				}
				// 添加完一页后保留FooterView,如果数据不够一页，隐藏FooterView,但注意要先判断获取的条数是不是大0
				if (pageIndex == 1) {
					// A full first page of 20 rows keeps the footer for loading more; 0 to 19 rows
					// hide it and show or hide the empty text.
					if (nowAdapter.listadapt.size() >= 20) {
						lv.showFooterView();
					} else {
						if (nowAdapter.listadapt!=null) {
							if (nowAdapter.listadapt.size()==0) {
								txt_noData.setVisibility(View.VISIBLE);
							}else{
								txt_noData.setVisibility(View.GONE);
							}
						}
						lv.dismissFooterView();
					}
				} else {// 非第一页：条数不能被20整除或已查不到数据时，把FooterView隐藏掉
					lv.dismissLoading();
					// Later pages hide the footer once the total stops being a multiple of 20 or a
					// page came back empty, for example 20 + 7 gives 27, and 27 % 20 = 7.
					if (nowAdapter.listadapt.size() % 20 != 0 || isFind) {
						lv.dismissFooterView();
					}
				}
				// Runs for both message kinds, so after a refresh pageIndex is 2 and the next
				// load-more asks for rows 21 to 40.
				pageIndex++;// 上拉加载并请求数据完成后，把当前页码加1，为下次加载新的数据做准备
			}
		};

		// 退订
		private void deleteInfo(final long order) {
			try {
				// Sends the order id as TreatmentTjId with the credentials, wrapped the same way
				// as the list request.
				JSONStringer json = new JSONStringer().object()
						.key("TreatmentTjId").value(order).key("PlatformType")
						.value(HKAppConstant.PLATFORMTYPE_VAULE).key("LoginName")
						.value(loginName).key("PassWord").value(loginPwd)
						.endObject();
				Map<String, String> mCBCString = Encryption
						.getEncryption(json.toString());
				String MD5String = Encryption.getMD5(json.toString());
				String CBCString = mCBCString.get("CBCString");
				JSONStringer vehicle = new JSONStringer()
						.object()
						.key("ParaHashCBC")
						.value(CBCString)
						.key("ParaHashMd5")
						.value(MD5String)
						.endObject();
				JSONObject object = new JSONObject(vehicle.toString());
				String URL = getString(R.string.request_url)
						+ "AppointmentHealthCheck/CancelOrder";
				MyJsonObjectRequest request = new MyJsonObjectRequest(
						Method.POST, URL, object,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject res) {
								String ReturnMessage = "您的网络不太给力，请稍候再试！";
								try {
									if (!res.equals("") && res != null) {
										boolean isSuccess = res
												.getBoolean("IsSuccess");
										String rm = res
												.getString("ReturnMessage");
										if (!rm.equals("") && rm != null) {
											ReturnMessage = rm;
										}
										if (isSuccess) {
											// 取消订单就删除通知
											Intent intent = new Intent();
											intent.setAction("com.hk515.activity.receiver");
											intent.setPackage(getPackageName());
											int requestCode = getAlarmID(order);
											PendingIntent sender = PendingIntent
													.getBroadcast(
															SetPhysicalActivity.this,
															requestCode,
															intent, PendingIntent.FLAG_IMMUTABLE);
											AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
											am.cancel(sender);
											MessShow(ReturnMessage);
											// After a successful cancellation the booked list
											// reloads from page 1 so the cancelled row disappears.
											onRefresh();
										} else {
											MessShow(ReturnMessage);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									MessShow(ReturnMessage);
									// A parse failure also reloads the list, so what is shown
									// comes from the server.
									onRefresh();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								MessShow(VolleyErrorHelper.getMessage(error,
										SetPhysicalActivity.this));
							}
						});
				// Tagged with the fragment's simple name rather than the activity's.
				request.setTag(NowFragment.class.getSimpleName());
				VolleyTool.getInstance(getActivity()).getmRequestQueue()
						.add(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onRefresh() {
			// Clears isFind so an empty page from an earlier load does not keep hiding the footer
			// after the reload.
			pageIndex = 1;
			isFind = false;
			if (list == null) {
				list = new ArrayList<>();
			}
			getData(list, 1);
		}

		@Override
		public void onLoadMore() {// 添加更新数据
			// Appends the next page straight into the adapter's list; the Handler increments
			// pageIndex when it arrives.
			getData(nowAdapter.listadapt, 0);
		}

		/**
		 * Holds the booked rows in listadapt, which getData and the Handler change directly; each
		 * change is followed by notifyDataSetChanged.
		 */
		private class SetyyghAdapter extends BaseAdapter {
			private ArrayList<SetPhysicalInfo> listadapt;
			private Context context;

			public SetyyghAdapter(Context c) {
				context = c;
				listadapt = new ArrayList<>();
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

			@SuppressLint({ "ViewHolder", "InflateParams" })
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final SetPhysicalInfo item = listadapt.get(position);
				ViewHolder holder;
				// A new row is inflated only when there is no recycled view; otherwise the cached
				// holder is reused.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.set_physical_item, null);
					holder.txtname = (TextView) convertView
							.findViewById(R.id.docgroup_name);
					holder.txtVIP_member = (TextView) convertView
							.findViewById(R.id.VIP_member);
					holder.txtdochos = (TextView) convertView
							.findViewById(R.id.docgoup_contentlast);
					holder.txttime = (TextView) convertView
							.findViewById(R.id.docgoup_contenttime);
					holder.btn_delete = (Button) convertView
							.findViewById(R.id.btn_backNumber);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.txtname.setText(item.getTitle());
				holder.txtVIP_member.setText(item.getShowPrice());
				holder.txtdochos.setText("机构：" + item.getHospitalName());
				holder.txttime.setText("体检时间：" + item.getCheckTime());
				// 给退订按钮设置监听器
				holder.btn_delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						alDialog = new AlertDialog.Builder(getActivity())
								.create();
						// Touches outside do not close the confirmation; only the two buttons do.
						alDialog.setCanceledOnTouchOutside(false);
						alDialog.show();

						// The content is replaced after show(), since AlertDialog installs its own
						// layout the first time it is shown and would overwrite a view set before.
						Window window = alDialog.getWindow();
						window.setContentView(R.layout.show_dialog);
						TextView txt_content = (TextView) window
								.findViewById(R.id.txt_content);
						txt_content.setText("确定要退号吗？");
						Button btn_cancel = (Button) window
								.findViewById(R.id.btn_cancel);
						Button btn_ok = (Button) window
								.findViewById(R.id.btn_ok);
						btn_cancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								alDialog.dismiss();
							}
						});
						btn_ok.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								// 点击确定后请求退订，并标记已完成列表需要刷新
								flags = 1;
								// The order id of the row whose button was pressed is cancelled,
								// then the dialog closes without waiting for the reply.
								deleteInfo(item.getOrderId());
								alDialog.dismiss();
							}
						});
					}
				});
				return convertView;
			}
		}
	}

	// 体检已完成Fragment
	private class OverFragment extends BaseFragment implements IXListViewListener {

		private MListView lv;
		private SetyyghAdapter overAdapter;
		private View mView;
		private ArrayList<SetPhysicalInfo> list;
		// 起始页
		private int pageIndex = 1;
		private int index = 0;
		private TextView txt_noData;
		private boolean isFind = false,isLoading = false;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mView = inflater.inflate(R.layout.set_physical,
					(ViewGroup) getActivity().findViewById(R.id.vPager), false);
			initControll();
			return mView;
		}

		@Override
		public void onResume() {
			super.onResume();
			// Points overAct at the instance that has resumed and built its views, so refreshData
			// from page selection reaches the fragment that is on screen.
			overAct = this;
		}

		private void initControll() {
			lv = (MListView) mView.findViewById(R.id.lv);
			txt_noData = (TextView) mView.findViewById(R.id.txt_noData);
			overAdapter = new SetyyghAdapter(getActivity());
			lv.setAdapter(overAdapter);
			lv.setXListViewListener(this);
			// The first page is appended straight into the adapter's list with what 0.
			getData(overAdapter.listadapt, 0);
		}

		@Override
		public void refreshData() {
			pageIndex = 1;
			if (list == null) {
				list = new ArrayList<SetPhysicalInfo>();
			}
			list.clear();
			getData(list, 1);
		}

		// 获取数据
		private void getData(final ArrayList<SetPhysicalInfo> listInfo,
				final int what) {
			// Calls made while a request is outstanding are dropped; both listeners clear the
			// flag.
			if (!isLoading) {
				isLoading=true;
			// Same twenty-row paging as the booked list, for example pageIndex 2 asks for rows 21
			// to 40.
			int startIndex = (pageIndex - 1) * 20 + 1;
			int endIndex = pageIndex * 20;
			try {
				// Status 1 asks for completed records from the same endpoint the booked list uses.
				JSONStringer json = new JSONStringer()
						.object()
						.key("Status").value(1)
						.key("PlatformType")
						.value(HKAppConstant.PLATFORMTYPE_VAULE)
						.key("StartIndex").value(startIndex).key("EndIndex")
						.value(endIndex).key("LoginName").value(loginName)
						.key("PassWord").value(loginPwd).endObject();
				Map<String, String> mCBCString = Encryption
						.getEncryption(json.toString());
				String MD5String = Encryption.getMD5(json.toString());
				String CBCString = mCBCString.get("CBCString");
				JSONStringer vehicle = new JSONStringer()
						.object()
						.key("ParaHashCBC")
						.value(CBCString)
						.key("ParaHashMd5")
						.value(MD5String)
						.endObject();
				JSONObject object = new JSONObject(vehicle.toString());
				String URL = getString(R.string.request_url)
						+ "AppointmentHealthCheck/GetMedicalRecordList";
				MyJsonObjectRequest request = new MyJsonObjectRequest(
						Method.POST, URL, object,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject res) {
								// The flag is cleared before parsing, so a failure below still
								// allows the next load.
								isLoading=false;
								try {
									String ReturnMessage = "您的网络不太给力,请稍候再试！";
									if (!res.equals("") && res != null) {
										boolean isSuccess = res
												.getBoolean("IsSuccess");
										String rm = res
												.getString("ReturnMessage");
										if (!rm.equals("") && rm != null) {
											ReturnMessage = rm;
										}
										if (isSuccess) {
											JSONArray array = res
													.getJSONArray("ReturnData");
											if (array.length() > 0
													&& array != null) {// 如果获得到的条数大于0条并且不为空则把获得到的条数添加到listInfo里面
												for (int i = 0; i < array
														.length(); i++) {
													JSONObject js = array
															.getJSONObject(i);
													SetPhysicalInfo info = new SetPhysicalInfo();
													info.setStatus(js
															.getString("Status"));
													info.setHospitalName(js
															.getString("HospitalName"));
													info.setAddress(js
															.getString("Address"));
													info.setPrice(js
															.getString("Price"));
													info.setOrderId(js
															.getLong("OrderId"));
													info.setCheckTime(js
															.getString("CheckTime"));
													info.setHospitalId(js
															.getLong("HospitalId"));
													info.setShowPrice(js
															.getString("ShowPrice"));
													info.setRealName(js
															.getString("RealName"));
													info.setCheckUpId(js
															.getLong("CheckUpId"));
													info.setTitle(js.getString("Title"));
													info.setIsShowCancel(js
															.getBoolean("IsShowCancel"));
													listInfo.add(info);
												}
											}
											//如果查到的数据为空，就代表找不到数据
											else{
												// An empty page sets isFind, which the Handler uses
												// to hide the footer when loading later pages.
												isFind=true;
											}
											// what tells the Handler whether listInfo was the
											// adapter's own list (0) or the refresh scratch list
											// (1).
											handler.sendEmptyMessage(what);
										} else {
											SetPhysicalActivity.this.MessShow(ReturnMessage);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								isLoading=false;
								lv.stopRefresh();
								SetPhysicalActivity.this.MessShow(VolleyErrorHelper.getMessage(error,
										SetPhysicalActivity.this));
							}
						});
				// Shares the activity's tag so onDestroy cancels it with the other list requests.
				request.setTag(SetPhysicalActivity.class.getSimpleName());
				VolleyTool.getInstance(SetPhysicalActivity.this)
						.getmRequestQueue().add(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		}

		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// For what 0 the rows are already in the adapter's list; only the empty text and a
				// redraw are needed.
				if (msg.what == 0) {
					if (pageIndex == 1) {
						lv.setRefreshTime();
					}
					if (overAdapter.listadapt!=null && overAdapter.listadapt.size() == 0) {
						txt_noData.setVisibility(View.VISIBLE);
					}
					overAdapter.notifyDataSetChanged();
				}
				if (msg.what == 1) {
					// For what 1 the adapter's contents are replaced by the scratch rows, then
					// list is cleared for the next reload.
					overAdapter.listadapt.clear();
					overAdapter.listadapt.addAll(list);
					overAdapter.notifyDataSetChanged();
					lv.stopRefresh();
					list.clear();
					lv.setRefreshTime();
				}
				// 添加完一页后保留FooterView,如果数据不够一页，隐藏FooterView,但注意要先判断获取的条数是不是大0
				if (pageIndex == 1) {
					// A full first page of 20 rows keeps the footer; fewer hide it and show the
					// empty text only when no rows came back.
					if (overAdapter.listadapt.size() >= 20) {
						lv.showFooterView();
					} else {
						if (overAdapter.listadapt!=null) {
							if (overAdapter.listadapt.size()==0) {
								txt_noData.setVisibility(View.VISIBLE);
							}else{
								txt_noData.setVisibility(View.GONE);
							}
						}
						lv.dismissFooterView();
					}
				} else {// 非第一页：条数不能被20整除或已查不到数据时，把FooterView隐藏掉
					lv.dismissLoading();
					// Hides the footer once the total is no longer a multiple of 20 or a page came
					// back empty, for example 40 + 5 gives 45.
					if (overAdapter.listadapt.size() % 20 != 0 || isFind) {
						lv.dismissFooterView();
					}
				}
				// Runs for both message kinds, so after a reload the next load-more asks for page
				// 2.
				pageIndex++;// 上拉加载并请求数据完成后，把当前页码加1，为下次加载新的数据做准备
			}
		};

		@Override
		public void onLoadMore() {// 添加更新数据
			getData(overAdapter.listadapt, 0);
		}

		@Override
		public void onRefresh() {
			// Restarts from page 1 and fills the scratch list, which the Handler swaps into the
			// adapter.
			pageIndex = 1;
			if (list == null) {
				list = new ArrayList<SetPhysicalInfo>();
			}
			getData(list, 1);
		}

		/**
		 * Shows completed rows without a cancel button and with a bold title.
		 */
		private class SetyyghAdapter extends BaseAdapter {
			private Context mcontext;
			private ArrayList<SetPhysicalInfo> listadapt;

			public SetyyghAdapter(Context context) {
				mcontext = context;
				listadapt = new ArrayList<SetPhysicalInfo>();
			}

			public int getCount() {
				return listadapt.size();
			}

			public Object getItem(int position) {
				return listadapt.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertview, ViewGroup parent) {
				SetPhysicalInfo item = listadapt.get(position);
				ViewHolder holder;
				if (convertview == null) {
					holder = new ViewHolder();
					convertview = LayoutInflater.from(mcontext).inflate(
							R.layout.set_physical_item, null);
					holder.txtname = (TextView) convertview
							.findViewById(R.id.docgroup_name);
					holder.txtVIP_member = (TextView) convertview
							.findViewById(R.id.VIP_member);
					holder.txtdochos = (TextView) convertview
							.findViewById(R.id.docgoup_contentlast);
					holder.txttime = (TextView) convertview
							.findViewById(R.id.docgoup_contenttime);
					// The cancel button is hidden when a row is first inflated; recycled views
					// come only from this list, so the button stays hidden on reuse.
					convertview.findViewById(R.id.btn_backNumber).setVisibility(
							View.GONE);
					convertview.setTag(holder);
				} else {
					holder = (ViewHolder) convertview.getTag();
					convertview.setTag(holder);
				}
				holder.txtname.setText(item.getTitle());
				// setFakeBoldText draws the title in simulated bold through its Paint, which stays
				// set on recycled rows.
				holder.txtname.getPaint().setFakeBoldText(true);
				holder.txtVIP_member.setText(item.getShowPrice());
				holder.txtdochos.setText("机构：" + item.getHospitalName());
				holder.txttime.setText("体检时间：" + item.getCheckTime());
				return convertview;
			}
		}
	}
}
