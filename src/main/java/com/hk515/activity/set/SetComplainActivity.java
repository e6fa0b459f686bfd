/*
 * Builds the complaints-and-suggestions screen as two pager pages switched by two tab labels. The
 * first page fetches complaint categories from the server; tapping one opens
 * SetSendComplainInfoActivity with that category's type id. The second page lists the user's past
 * complaints with any administrator reply, and supports paging, pull-to-refresh and long-press
 * delete. loginName and loginPwd are read from the stored login and used in every request body;
 * overAct and flags let a confirmed delete make later switches to the history tab reload it. Every
 * request is tagged with this class's simple name so onStop can cancel all of them together.
 */
package com.hk515.activity.set;

import android.app.AlertDialog;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.BaseFragment;
import com.hk515.activity.BaseFragmentActivity;
import com.hk515.activity.R;
import com.hk515.activity.myquestion.MaxImageActivity;
import com.hk515.entity.IdeasInfo;
import com.hk515.entity.TextViewInfo;
import com.hk515.entity.UserLogin;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.view.MListView;
import com.hk515.view.MyViewPager;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/***
 * 投诉与建议
 * 
 * 
 */
public class SetComplainActivity extends BaseFragmentActivity {
	private Button btn_back, btnTopMore;
	private TextView topMenuTitle;
	private PropertiesManage manage;
	private boolean isLogin;
	private TextView txt_now, txt_over;
	/**
	 * Holds the previously selected page (0 or 1). onPageSelected compares against it before
	 * overwriting, so the newly chosen tab is restyled only when the page really changed.
	 */
	private int currIndex = 0;// 当前页卡编号
	private MyViewPager mPager;
	private int offset = 0;// 偏移量
	private int bottomLineWidth;// 底部直线的宽度
	/**
	 * Left edge of the second tab slot, a quarter of the screen width, set in InitWidth. It is the
	 * end point of the slide toward page 1 and the start point of the slide back.
	 */
	private int position_one;

	private Resources resources;
	private UserLogin info;
	private JSONArray jsonbutton;
	/**
	 * The history fragment that onPageSelected refreshes. It is set in InitViewPager and
	 * onRestart, and the fragment also reassigns it in its own onResume, so the field follows the
	 * instance that last resumed.
	 */
	private OverMessageTakeNotes overAct;
	/**
	 * Complaint categories. The first page's fetch replaces this list and hands the same list
	 * object to the row adapter, so a clicked row position indexes straight into it.
	 */
	private ArrayList<TextViewInfo> listBtn = new ArrayList<TextViewInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null rather than the saved bundle means the fragment manager restores no saved
		// fragments; both pages always come from InitViewPager.
		super.onCreate(null);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_viewpager);

		resources = getResources();
		InitWidth();
		// init must run before initClick, which uses btn_back found here. It also fills the
		// credentials that the fragments send once the pager attaches them.
		init();
		InitViewPager();
		initClick();
	}

	/**
	 * Default to empty strings, so a user who is not logged in still sends requests, with blank
	 * credentials.
	 */
	private String loginName = "", loginPwd = "";
	/**
	 * Stays 0 until a delete is confirmed on the history page. After that it is 1, and every later
	 * switch to that page reloads it.
	 */
	private int flags = 0;

	private void init() {
		btn_back = (Button) findViewById(R.id.btn_back);

		topMenuTitle = (TextView) findViewById(R.id.topMenuTitle);
		topMenuTitle.setText("投诉或建议");
		btnTopMore = (Button) findViewById(R.id.btnTopMore);
		btnTopMore.setVisibility(View.GONE);

		txt_now = (TextView) findViewById(R.id.txt_now);
		txt_now.setText("联系管理员");
		txt_over = (TextView) findViewById(R.id.txt_over);
		txt_over.setText("消息记录");// 历史消息

		// Each tab label is one thirteenth of the display height kept statically by BaseActivity,
		// e.g. 1920 px gives 147 px.
		txt_now.setHeight(BaseActivity.displayHeight / 13);
		txt_over.setHeight(BaseActivity.displayHeight / 13);

		manage = new PropertiesManage();
		isLogin = manage.IsLogin();
		if (isLogin) {
			info = manage.GetUser();
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
		// Indexes 0 and 1 match the order in which InitViewPager adds the fragments.
		txt_now.setOnClickListener(new MyOnClickListener(0));
		txt_over.setOnClickListener(new MyOnClickListener(1));

	}

	private void initClick() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back starts SetMainActivity as a new activity instead of finishing this one.
				Intent intent = new Intent(SetComplainActivity.this,
						SetMainActivity.class);
				startActivity(intent);
			}
		});
	}

	private void InitViewPager() {
		mPager = ((MyViewPager) findViewById(R.id.vPager));
		mPager.setScrollable(false);
		fragmentsList = new ArrayList<Fragment>();
		NowAdmin nowAdmin = new NowAdmin();
		overAct = new OverMessageTakeNotes();
		// The add order fixes page indexes: 0 is the category list and 1 is the history list. The
		// tab listeners and the onPageSelected cases rely on this.
		fragmentsList.add(nowAdmin);

		fragmentsList.add(overAct);
		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentsList);
		mPager.setAdapter(adapter);
		mPager.setCurrentItem(0);

		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	private MyFragmentPagerAdapter adapter;
	private ArrayList<Fragment> fragmentsList;

	/**
	 * Computes the tab slide offsets. Nothing in this class assigns bottomLineWidth, so it is 0
	 * here; on a 1080 px wide screen offset is (270 - 0) / 2 = 135 and position_one is 270.
	 */
	private void InitWidth() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		offset = (int) (((screenW / 4.0) - bottomLineWidth) / 2);
		position_one = (int) (screenW / 4.0);
	}

	/**
	 * Click listener bound to one fixed page index, so each tab always jumps to its own page.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int pagerIndex) {
			index = pagerIndex;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Sets the selected tab to light blue on the segmented drawable and the other tab to gray
		 * on segmented2. The selected tab is restyled only when arriving from the other page.
		 */
		@Override
		public void onPageSelected(int pageIndex) {
			Animation animation = null;
			switch (pageIndex) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					txt_now.setTextColor(resources
							.getColor(R.color.light_blue));
					txt_now.setBackgroundResource(R.drawable.segmented);
				}
				txt_over.setTextColor(resources.getColor(R.color.tab_gray));
				txt_over.setBackgroundResource(R.drawable.segmented2);
				break;
			case 1:
				// After any confirmed delete, each switch to the history page reloads it from page
				// 1 through whichever fragment overAct currently holds.
				if (flags == 1) {
					overAct.refreshData();
				}
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_one, 0,
							0);

					txt_over.setTextColor(resources
							.getColor(R.color.light_blue));
					txt_over.setBackgroundResource(R.drawable.segmented);
				}
				txt_now.setTextColor(resources.getColor(R.color.tab_gray));
				txt_now.setBackgroundResource(R.drawable.segmented2);
				break;
			default:
				break;
			}

			// Updated only after the switch, because both cases test the previous page.
			currIndex = pageIndex;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
		}

	}

	/**
	 * Cancels every pending request tagged with this class's simple name. The category fetch, the
	 * history fetch and the delete all use that tag.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(SetComplainActivity.class.getSimpleName());
		}
	}

	/**
	 * Re-reads the stored login so later requests carry the current credentials. It then builds a
	 * new fragment list with fresh instances, hands it to the adapter and notifies it; overAct
	 * points at the new history fragment.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		manage = new PropertiesManage();
		isLogin = manage.IsLogin();
		if (isLogin) {
			info = manage.GetUser();
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
		fragmentsList.clear();
		NowAdmin nowAdmin = new NowAdmin();
		overAct = new OverMessageTakeNotes();
		fragmentsList.add(nowAdmin);

		fragmentsList.add(overAct);
		adapter.setFragmentsList(fragmentsList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Pager adapter over a replaceable fragment list. getCount and getItem read whichever list was
	 * last set, so setFragmentsList swaps the pages it reports.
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

			fragmentsList = fragments;
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}

		@Override
		public Fragment getItem(int i) {
			return fragmentsList.get(i);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	/***
	 * 现在的解决方式
	 */
	private class NowAdmin extends Fragment {
		private View mView;
		private ListView listView;

		/**
		 * Inflates the page view once, at creation, using the pager only for layout params without
		 * attaching it. initView then starts the category fetch straight away.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LayoutInflater inflater = getActivity().getLayoutInflater();
			mView = inflater.inflate(R.layout.set_complain,
					(ViewGroup) getActivity().findViewById(R.id.vPager), false);
			initView();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The same view is returned on every onCreateView call. If it still sits in an earlier
			// parent, that parent's children are removed so the view can be attached again.
			ViewGroup page = (ViewGroup) mView.getParent();
			if (page != null)
				page.removeAllViewsInLayout();

			return mView;
		}

		private void initView() {
			// set_complain is shared with the history page. This page hides the container with id
			// layout and shows the category list container.
			mView.findViewById(R.id.layout).setVisibility(View.GONE);
			mView.findViewById(R.id.linear_complaim).setVisibility(
					View.VISIBLE);
			listView = (ListView) mView.findViewById(R.id.complaim_list);
			showLoading();
			// Requests items 1 through 20 in one call; the category list has no further paging.
			getdata(1, 20);
			initClick();

		}

		private void initClick() {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Reads the tapped category from listBtn and passes its type id to the compose
					// screen as the ComplaintsType extra.
					TextViewInfo info = listBtn.get(position);
					Intent intent = new Intent(getActivity(),
							SetSendComplainInfoActivity.class);
					intent.putExtra("ComplaintsType", info.getTypeID());

					getActivity().startActivity(intent);
				}
			});
		}

		/***
		 * 现在的解决方式 获取数据
		 * 
		 * @param startInt
		 * @param EndInt
		 */
		public void getdata(int startInt, int EndInt) {

			try {
				// The plain parameters are credentials, platform type and an inclusive 1-based
				// index range. Only the encrypted CBC string and the MD5 digest of that same text
				// are sent, under ParaHashCBC and ParaHashMd5.
				JSONStringer vehicle = new JSONStringer().object()
						.key("LoginName").value(loginName).key("PassWord")
						.value(loginPwd).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
						.key("StartIndex").value(startInt).key("EndIndex")
						.value(EndInt).endObject();

				Map<String, String> mCBCString = Encryption
						.getEncryption(vehicle.toString());
				String MD5String = Encryption.getMD5(vehicle.toString());
				String CBCString = mCBCString.get("CBCString");
				JSONStringer mString = new JSONStringer().object()
						.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
						.value(MD5String).endObject();

				JSONObject mObject = new JSONObject(mString.toString());

				String URL = getString(R.string.request_url)
						+ "SetupManagementServices/GetComplaintsInfo";

				MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
						Request.Method.POST, URL, mObject,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								// The loading indicator is dismissed first on both the success and
								// the error path.
								dismissLoading();
								try {
									boolean isSuccess = false;
									if (response != null
											&& !"".equals(response)) {
										// A response without IsSuccess throws JSONException, which
										// the catch below logs, leaving the list unchanged.
										isSuccess = response
												.getBoolean("IsSuccess");
									}
									if (isSuccess) {
										JSONObject objectTwo = response
												.getJSONObject("ReturnData");
										jsonbutton = objectTwo
												.getJSONArray("dataDictionaryInfo");
										// An empty or missing dictionary array shows nothing. Only
										// a parsed Gson list that turns out empty shows the
										// no-data message.
										if (jsonbutton != null
												&& jsonbutton.length() > 0) {
											String jsonString = jsonbutton
													.toString();
											Type type = new TypeToken<ArrayList<TextViewInfo>>() {
											}.getType();
											Gson gson = new Gson();
											listBtn = gson.fromJson(jsonString,
													type);
											LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear_complaim);
											if (listBtn.isEmpty()) {
												MessShow("没有数据");
											} else {
												listView.setAdapter(new MyAdapter(
														SetComplainActivity.this,
														listBtn));
											}
										}
									} else {
										// Any unsuccessful reply shows the same network hint,
										// whatever the server's reason.
										MessShow("您的网络不太给力，请检测下您的网络！");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								dismissLoading();
								MessShow(VolleyErrorHelper.getMessage(error,
										SetComplainActivity.this));
							}
						});
				// 为请求设置Tag
				jsonObjectRequest.setTag(SetComplainActivity.class
						.getSimpleName());
				// The tag set above lets onStop cancel this request.
				VolleyTool.getInstance(SetComplainActivity.this)
						.getmRequestQueue().add(jsonObjectRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/***
		 * 现在的解决方式
		 * 
		 */
		private class ViewHolder {
			TextView txt_complain;
		}

		/**
		 * Row adapter for categories. Each row shows only the category name.
		 */
		private class MyAdapter extends BaseAdapter {
			private Context context;
			private List<TextViewInfo> list;

			public MyAdapter(Context context, List<TextViewInfo> list) {
				super();
				this.context = context;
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
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				// Inflates a row only when no recycled view is offered, caching its TextView in
				// the tag for reuse.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.set_complain_item, null);
					holder.txt_complain = (TextView) convertView
							.findViewById(R.id.txt_complain);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.txt_complain.setText(list.get(position).getName());
				return convertView;
			}
		}

	}

	/***
	 * 历史消息
	 */
	private class OverMessageTakeNotes extends BaseFragment implements
			MListView.IXListViewListener {
		private View mView;
		private boolean isLogin;
		private PropertiesManage manage;
		private TextView txt_noData;
		private MListView lv;
		private InterviewsQuestionAdapter adapter;
		private DisplayImageOptions options;
		private ImageLoader loader;
		/**
		 * Buffer for page-1 reloads. getdata fills it, handler message 1 copies it into the
		 * adapter list, and the handler then clears it.
		 */
		private ArrayList<IdeasInfo> tempList;
		private AlertDialog alDialog;
		/**
		 * Next 1-based page to request; the handler increments it after each successful response.
		 */
		private int pageIndex = 1;// 页码
		/**
		 * Set when a response has no complaint rows; on later pages it makes the handler hide the
		 * load-more footer.
		 */
		private boolean isFind = false;

		/**
		 * Image options used for every row: the addpic placeholder for an empty URI or a failed
		 * load, memory and disk caching, and EXIF-aware orientation.
		 */
		private void initLoder() {
			loader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.addpic)
					.showImageOnFail(R.drawable.addpic).cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true).build();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Inflates the view once, like the first page. The loader must exist before rows
			// render, and initView must precede initClick, which uses lv. Logging in here sets the
			// activity's info field, while requests keep using the activity's loginName and
			// loginPwd.
			super.onCreate(savedInstanceState);
			LayoutInflater inflater = getActivity().getLayoutInflater();
			mView = inflater.inflate(R.layout.set_complain,
					(ViewGroup) getActivity().findViewById(R.id.vPager), false);
			manage = new PropertiesManage();
			isLogin = manage.IsLogin();
			if (isLogin) {
				info = manage.GetUser();
			}
			// 初始化Loder
			initLoder();
			initView();
			initClick();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			ViewGroup page = (ViewGroup) mView.getParent();
			if (page != null)
				page.removeAllViewsInLayout();

			return mView;
		}

		@Override
		public void onResume() {
			super.onResume();
			// Points the activity's overAct at this instance whenever it resumes, so tab-switch
			// refreshes reach the fragment being shown.
			overAct = this;
		}

		public void initView() {

			lv = (MListView) mView.findViewById(R.id.idea_list);
			txt_noData = (TextView) mView.findViewById(R.id.txt_noData);
			adapter = new InterviewsQuestionAdapter(getActivity());
			lv.setAdapter(adapter);
			lv.setXListViewListener(this);
			// The first load appends page 1 straight into the adapter's list with handler message
			// 0.
			getdata(adapter.list, 0);
		}

		private void initClick() {
			lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					try {
						// Subtracts one from the list position, treating position 0 as a row
						// without data. A long-press there gives index -1, which throws and is
						// caught below, so no dialog appears.
						final IdeasInfo item = adapter.list.get(position - 1);
						alDialog = new AlertDialog.Builder(getActivity())
								.create();
						alDialog.setCanceledOnTouchOutside(false);
						alDialog.show();
						Window windows = alDialog.getWindow();
						windows.setContentView(R.layout.show_dialog);
						TextView txt_content = (TextView) windows
								.findViewById(R.id.txt_content);
						txt_content.setText("确定要删除投诉反馈吗？");
						Button btn_cancel = (Button) windows
								.findViewById(R.id.btn_cancel);
						Button btn_ok = (Button) windows
								.findViewById(R.id.btn_ok);
						btn_cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alDialog.dismiss();
							}
						});
						btn_ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Set before the delete request, so later switches to this tab
								// reload even while the delete is still in flight.
								flags = 1;
								deleteComplain(item.getComplaintsID());
								alDialog.dismiss();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
			});

		}

		/****
		 * 删除投诉
		 * 
		 * @param ID
		 */
		private void deleteComplain(long ID) {
			// Sends the same encrypted envelope carrying ComplaintId. On success it reloads page 1
			// through onRefresh; otherwise it shows the server's ReturnMessage, or the default
			// text when that is empty.
			try {
				JSONStringer vehicle = new JSONStringer().object()
						.key("LoginName").value(loginName).key("PassWord")
						.value(loginPwd).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
						.key("ComplaintId").value(ID).endObject();

				Map<String, String> mCBCString = Encryption
						.getEncryption(vehicle.toString());
				String MD5String = Encryption.getMD5(vehicle.toString());
				String CBCString = mCBCString.get("CBCString");
				JSONStringer mString = new JSONStringer().object()
						.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
						.value(MD5String).endObject();

				JSONObject mObject = new JSONObject(mString.toString());

				String URL = getString(R.string.request_url)
						+ "SetupManagementServices/DeleteComplaintsInfo";
				MyJsonObjectRequest request = new MyJsonObjectRequest(
						Request.Method.POST, URL, mObject,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								String ReturnMessage = "您的网络不太给力，请稍后再试！";
								try {
									if (!response.equals("")
											&& response != null) {
										// ReturnMessage is read before IsSuccess. If the key is
										// missing, the catch below takes over and no message is
										// shown.
										String rm = response
												.getString("ReturnMessage");
										boolean isSuccess = response
												.getBoolean("IsSuccess");
										if (!rm.equals("") && !rm.equals(null)) {
											ReturnMessage = rm;
										}
										if (isSuccess) {
											onRefresh();
										} else {
											SetComplainActivity.this.MessShow(ReturnMessage);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								SetComplainActivity.this.MessShow(VolleyErrorHelper.getMessage(error,
										getActivity()));
							}
						});
				// 为请求设置Tag
				request.setTag(SetComplainActivity.class.getSimpleName());
				VolleyTool.getInstance(SetComplainActivity.this)
						.getmRequestQueue().add(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Guards against overlapping fetches. getdata does nothing while a request is in flight,
		 * and both callbacks clear the flag first.
		 */
		private boolean isLoading = false;
		private int pageSize = 20;
		/**
		 * Message 0 appends (first load or load-more) and message 1 replaces the list after a
		 * refresh. Then the footer is updated: on page 1 it shows only when at least 20 rows
		 * exist; on later pages it hides when the size is not a multiple of 20 or isFind is set.
		 * Example: 20 rows shows the footer and pageIndex becomes 2; 7 more makes 27, 27 % 20 = 7,
		 * so the footer hides and pageIndex becomes 3.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					if (pageIndex == 1) {
						lv.setRefreshTime();
					}
					// Shows the no-data text when an append leaves the list empty.
					if (adapter.list != null && adapter.list.size() == 0) {
						txt_noData.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
				}
				if (msg.what == 1) {
					adapter.list.clear();
					// The adapter keeps its own list, so clearing tempList afterwards does not
					// empty the displayed rows.
					adapter.list.addAll(tempList);
					adapter.notifyDataSetChanged();
					lv.stopRefresh();
					tempList.clear();
					lv.setRefreshTime();
				}
				if (pageIndex == 1) {
					if (adapter.list.size() >= pageSize) {
						lv.showFooterView();
					} else {
						if (adapter.list.size() == 0) {
							txt_noData.setVisibility(View.VISIBLE);
						} else {
							txt_noData.setVisibility(View.GONE);
						}
						lv.dismissFooterView();
					}
				} else {
					lv.dismissLoading();
					if (adapter.list.size() % pageSize != 0 || isFind) {
						lv.dismissFooterView();
					}
				}
				pageIndex++;
			}
		};

		/***
		 * 获取数据
		 * 
		 * @param listInfo
		 * @param pageFlags
		 */
		public void getdata(final ArrayList<IdeasInfo> listInfo,
				final int pageFlags) {
			if (!isLoading) {
				isLoading = true;
				// Converts the page to an inclusive 1-based row range, e.g. pageIndex 3 gives rows
				// 41 through 60.
				int startInt = (pageIndex - 1) * pageSize + 1;
				int endInt = pageIndex * pageSize;
				try {
					JSONStringer vehicle = new JSONStringer().object()
							.key("LoginName").value(loginName).key("PassWord")
							.value(loginPwd).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
							.key("StartIndex").value(startInt).key("EndIndex")
							.value(endInt).endObject();
					Map<String, String> mCBCString = Encryption
							.getEncryption(vehicle.toString());
					String MD5String = Encryption.getMD5(vehicle.toString());
					String CBCString = mCBCString.get("CBCString");
					JSONStringer mString = new JSONStringer().object()
							.key("ParaHashCBC").value(CBCString)
							.key("ParaHashMd5").value(MD5String).endObject();

					JSONObject mObject = new JSONObject(mString.toString());

					String URL = getString(R.string.request_url)
							+ "SetupManagementServices/GetComplaintsInfo";
					MyJsonObjectRequest request = new MyJsonObjectRequest(
							Request.Method.POST, URL, mObject,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									isLoading = false;
									try {
										boolean isSuccess = false;
										if (response != null
												&& !"".equals(response)) {
											isSuccess = response
													.getBoolean("IsSuccess");
										}
										if (isSuccess) {
											JSONObject objectTwo = response
													.getJSONObject("ReturnData");
											JSONArray complaints = objectTwo
													.getJSONArray("complaintsInfo");
											// Even when no rows come back, the handler message is
											// still sent below, so the footer logic runs and
											// pageIndex still advances.
											if (complaints != null
													&& complaints.length() > 0) {
												for (int i = 0; i < complaints
														.length(); i++) {
													JSONObject object = complaints
															.getJSONObject(i);
													String ComplaintsContent = object
															.getString("ComplaintsContent");
													String RealName = object
															.getString("RealName");
													Long ComplaintID = object
															.getLong("ComplaintID");
													Long UserID = object
															.getLong("UserID");
													Long ComplaintsType = object
															.getLong("ComplaintsType");
													String createDate = object
															.getString("CreateDate");
													String ComplaintsMaxImage = object
															.getString("ComplaintsMaxImage");
													String ComplaintsMinImage = object
															.getString("ComplaintsMinImage");
													IdeasInfo info = new IdeasInfo();
													info.setComplaintsContent(ComplaintsContent);
													info.setRealName(RealName);
													info.setComplaintsID(ComplaintID);
													info.setUserID(UserID);
													info.setComplaintsType(ComplaintsType);
													info.setCreateDate(createDate);
													info.setComplaintsMaxImage(ComplaintsMaxImage);
													info.setComplaintsMinImage(ComplaintsMinImage);
													// The optional info value is a JSON string holding
													// the administrator reply, parsed into a second
													// IdeasInfo. A missing, empty or "null" value leaves
													// the reply unset, which hides the reply section of
													// the row.
													if (object.has("info")) {
														String in = object
																.getString("info");
														if (!in.equals("")
																&& in != null
																&& !in.equals("null")) {
															JSONObject object2 = new JSONObject(
																	in);
															String ComplaintsContentA = object2
																	.getString("ComplaintsContent");
															String RealNameA = object2
																	.getString("RealName");
															Long ComplaintIDA = object2
																	.getLong("ComplaintID");
															Long UserIDA = object2
																	.getLong("UserID");
															Long ComplaintsTypeA = object2
																	.getLong("ComplaintsType");
															String createDateA = object2
																	.getString("CreateDate");
															String ComplaintsMaxImageA = object2
																	.getString("ComplaintsMaxImage");
															String ComplaintsMinImageA = object2
																	.getString("ComplaintsMinImage");
															IdeasInfo infoA = new IdeasInfo();
															infoA
																	.setComplaintsContent(ComplaintsContentA);
															infoA
																	.setRealName(RealNameA);
															infoA
																	.setComplaintsID(ComplaintIDA);
															infoA
																	.setUserID(UserIDA);
															infoA
																	.setComplaintsType(ComplaintsTypeA);
															infoA
																	.setCreateDate(createDateA);
															infoA
																	.setComplaintsMaxImage(ComplaintsMaxImageA);
															infoA
																	.setComplaintsMinImage(ComplaintsMinImageA);
															info.setInfo(infoA);
														}
													}

													// listInfo is either the adapter's list (appending)
													// or tempList (refresh), depending on the caller.
													listInfo.add(info);
												}
											} else {
												isFind = true;
											}
											// pageFlags doubles as the handler message code: 0
											// appends and 1 replaces.
											handler.sendEmptyMessage(pageFlags);
										} else {
											// On an unsuccessful reply no handler message is sent,
											// so pageIndex stays where it was and the same page is
											// requested again next time.
											SetComplainActivity.this.MessShow("您的网络不太给力，请检测下您的网络！");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									isLoading = false;
									// A refresh (pageFlags 1) stops the pull header; a load-more
									// hides the footer loading indicator.
									if (pageFlags == 1) {
										lv.stopRefresh();
									} else {
										lv.dismissLoading();
									}
									SetComplainActivity.this.MessShow(VolleyErrorHelper.getMessage(
											error, getActivity()));
								}
							});
					// 为请求设置Tag
					request.setTag(SetComplainActivity.class.getSimpleName());
					VolleyTool.getInstance(SetComplainActivity.this)
							.getmRequestQueue().add(request);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void refreshData() {
			// Restarts from page 1, ensuring tempList exists and is empty before the replacing
			// fetch.
			pageIndex = 1;
			if (tempList == null)
				tempList = new ArrayList<IdeasInfo>();
			tempList.clear();
			getdata(tempList, 1);
		}

		@Override
		public void onRefresh() {
			// Same reload as refreshData but without clearing first; it relies on the handler
			// having cleared tempList after the previous refresh.
			pageIndex = 1;
			if (tempList == null)
				tempList = new ArrayList<IdeasInfo>();
			getdata(tempList, 1);
		}

		@Override
		public void onLoadMore() {
			// Shows the footer loading indicator and appends the next page into the adapter's
			// list.
			lv.showLoading();
			getdata(adapter.list, 0);
		}

		/***
		 * 问答信息显示类
		 * 
		 */
		private class ViewHolder {
			TextView txt_name, txt_time, txt_content;// 描述文本
			Button btn_answer;// 回复按钮
			TextView txt_name_a, txt_time_a, txt_content_a;// 问答txt
			ImageView img_answer, img_question;// 图片
			View ll_answer;// 整个下部
		}

		/**
		 * Row adapter over complaint history. Its list is assigned only in the constructor, so the
		 * list references that getdata and the handler hold stay valid.
		 */
		private class InterviewsQuestionAdapter extends BaseAdapter {
			private Context mcontext;
			private ArrayList<IdeasInfo> list;

			public InterviewsQuestionAdapter(Context context) {
				this.mcontext = context;
				list = new ArrayList<IdeasInfo>();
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
				final IdeasInfo item = list.get(position);
				View view = null;
				ViewHolder holder = null;
				if (view == null) {
					view = LayoutInflater.from(mcontext).inflate(
							R.layout.set_complain_itemtwo, null);
					holder = new ViewHolder();
					// 标题
					holder.txt_name = (TextView) view
							.findViewById(R.id.txt_name);
					holder.txt_time = (TextView) view
							.findViewById(R.id.txt_time);
					holder.txt_content = (TextView) view
							.findViewById(R.id.txt_content);
					holder.btn_answer = (Button) view
							.findViewById(R.id.btn_answer);

					holder.txt_content_a = (TextView) view
							.findViewById(R.id.txt_content_a);
					holder.txt_name_a = (TextView) view
							.findViewById(R.id.txt_name_a);
					holder.txt_time_a = (TextView) view
							.findViewById(R.id.txt_time_a);
					holder.img_answer = (ImageView) view
							.findViewById(R.id.img_answer);
					holder.img_question = (ImageView) view
							.findViewById(R.id.img_question);
					holder.ll_answer = view.findViewById(R.id.ll_answer);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}

				// 显示数据
				// 标题部分
				holder.txt_name.setText(item.getRealName());
				// An empty complaint text hides its TextView for that row.
				if (item.getComplaintsContent().equals("")
						|| item.getComplaintsContent() == null) {
					holder.txt_content.setVisibility(View.GONE);
				} else {
					holder.txt_content.setText(item.getComplaintsContent());
				}
				holder.txt_time.setText(item.getCreateDate());
				holder.btn_answer.setVisibility(View.GONE);
				holder.img_answer.setFocusable(false);
				holder.img_question.setFocusable(false);
				// 设置图片
				String ImagPath = item.getComplaintsMaxImage();
				if (ImagPath != null && !ImagPath.equals("")) {
					holder.img_question.setVisibility(View.VISIBLE);
					loader.displayImage(ImagPath, holder.img_question, options);
					holder.img_question.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String maxPath = item.getComplaintsMaxImage();
							if (maxPath == null || "".equals(maxPath)) {
								return ;
							}
							Intent intent = new Intent(mcontext,
									MaxImageActivity.class);
							intent.putExtra("ImgPath", maxPath);
							startActivity(intent);
						}
					});
				} else {
					holder.img_question.setVisibility(View.GONE);
				}
				// The reply section appears only when a reply was parsed. The author label is
				// fixed, the thumbnail uses the reply's min image, and a tap opens the reply's max
				// image.
				if (item.getInfo() != null) {
					holder.ll_answer.setVisibility(View.VISIBLE);
					holder.txt_name_a.setText("管理员");
					holder.txt_time_a.setText(item.getInfo().getCreateDate());
					if (item.getInfo().getComplaintsContent() != null
							&& !item.getInfo().getComplaintsContent()
									.equals("")) {
						holder.txt_content_a.setText(item.getInfo()
								.getComplaintsContent());
					} else {
						holder.txt_content_a.setVisibility(View.GONE);
					}
					// 设置小图片
					String ImagPathA = item.getInfo().getComplaintsMinImage();
					if (ImagPathA != null && !ImagPathA.equals("")) {
						holder.img_answer.setVisibility(View.VISIBLE);
						loader.displayImage(ImagPathA, holder.img_answer, options);
						holder.img_answer.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String maxPath = item.getInfo()
										.getComplaintsMaxImage();
								if (maxPath == null || "".equals(maxPath)) {
									return ;
								}
								Intent intent = new Intent(mcontext,
										MaxImageActivity.class);
								intent.putExtra("ImgPath", maxPath);
								startActivity(intent);
							}
						});
					} else {
						holder.img_answer.setVisibility(View.GONE);
					}
				} else {
					holder.ll_answer.setVisibility(View.GONE);
				}

				return view;
			}
		}
	}
}
