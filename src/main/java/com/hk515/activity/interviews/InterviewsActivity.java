/*
 * Shows lists of micro-interviews fetched with Volley in a ViewPager. A logged-in user whose
 * isExperienceState is "2" gets one page and one title tab per department; everyone else gets a
 * single page of recommended entries. initData picks the request. dataList posts to
 * SearchMicroInterViewHome, and on its first call it also fills departmentsList, builds the titles
 * and pages, and installs MyPagerView. dataNologin posts to GetRecommendMicroInterviewInfo. Each
 * tab's entries and adapter are kept at index pnum in myLists and interviewsAdapters, and the type
 * argument decides how a response replaces or extends them. MyPagerView.setPrimaryItem rebinds the
 * shared lv, et_search and btn_search fields to the current page's views, so response handlers
 * always act on the page made primary last.
 */
package com.hk515.activity.interviews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.user.UserLoginActivity;
import com.hk515.entity.DepartmentsInfo;
import com.hk515.entity.Interviews;
import com.hk515.entity.UserLogin;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.view.MListView;
import com.hk515.view.MyViewPager;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class InterviewsActivity extends BaseActivity implements MListView.IXListViewListener{
	private SharedPreferences settings;
	private ImageView img_more;
	private Button btn_creatinterview;
	private Button btn_login;
	private RelativeLayout relativeLayout_order;
	private MyViewPager viewPager;
	private MyPagerView mypagerView;
	private HorizontalScrollView sv_title;
	/**
	 * One inflated interviews_lv view per pager page, built by initViewPager and handed to
	 * MyPagerView, which adds and removes these same views.
	 */
	private List<View> pageViews;
	/**
	 * Set in initControll and replaced on each getView call; the item-click handler builds curTime
	 * from whatever instant it last held.
	 */
	private Calendar c;
	private SimpleDateFormat format;
	private EditText et_search;
	/**
	 * The list view of the page most recently made primary; setPrimaryItem reassigns it, and every
	 * response handler, footer helper and onLoad acts on this one view.
	 */
	private MListView lv;
	private Handler lvHandler;
	private Button btn_search;
	/**
	 * Search text for the current tab, sent as SearchName; the search button sets it from
	 * et_search, and a page change clears it.
	 */
	private String searchName="";
	private InterviewsAdapter interviewsAdapter = null;
	/**
	 * Whichever list a response handler or setPrimaryItem touched last; it is not tied to a fixed
	 * tab, and the delete menu reads its size.
	 */
	private List<Interviews> mlist;
	private List<Interviews> tempList = new ArrayList<Interviews>();
	/**
	 * One entry per tab, in pager order. A first load adds tab 0, and inItTitle pads the list with
	 * empty lists so that each title index has an entry.
	 */
	private List<List<Interviews>> myLists;
	/**
	 * Adapters kept at the same indices as myLists. inItTitle adds those for tabs 1 and up;
	 * setPrimaryItem inserts the tab-0 adapter at index 0.
	 */
	private List<InterviewsAdapter> interviewsAdapters ;
	private FrameLayout loginview;
	private View rl_de_more;
	private LinearLayout ll_title;
	private List<DepartmentsInfo> departmentsList ;
	private String [] title ;
	private ArrayList<TextView> textViews;
	/**
	 * Index of the selected tab, used to pick entries from myLists, interviewsAdapters and
	 * departmentsList; onPageSelected updates it, and onRestart resets it to 0 before a reload.
	 */
	private int pnum = 0;
	/**
	 * Username, Password and UserID stay "0" until a logged-in user's values are copied in by
	 * initControll or onRestart; request bodies send them as they are.
	 */
	private String Username = "0";
	private	String Password="0";
	private String UserID ="0";
	/**
	 * Only the value "2" enables department tabs, search, create, delete and unread markers; any
	 * other value, including empty, takes the recommended single-page path.
	 */
	private String isExperienceState = "";
	
	private View ll_bottom_more;
	private View rl_search;
	/**
	 * Department ID of the selected tab, sent as ProdepartmentId by refresh, load-more and search.
	 * It stays 0 until the first page change.
	 */
	private int MdepartmentsID = 0;

	/**
	 * Login state at the last full load; onRestart compares it with isLogin to decide whether to
	 * rebuild every tab.
	 */
	private boolean mIsLogin = false ;

	// Stops the list refresh shortly after search results are shown
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				onLoad();
			}
		}
	};

	/**
	 * Each title TextView gets its own index as its view id in inItTitle, so the clicked view's id
	 * is the tab index passed to setSelector.
	 */
	private View.OnClickListener txtViewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setSelector(v.getId());
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interviews_main);
		

		// initControll must run first: it finds the buttons, image and pager that initClick
		// attaches listeners to.
		initControll();
		initClick();
		
	}
	
	private int delSSize = 0;
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case CONTEXT_MENU_DEL:
		    if (isExperienceState.equals("2")) {
		    	if (detinterviews.getDoctorUserID().equals(UserID)) {
					MessShow("不能删除自己创建的微访谈！");
				}else {
			     	showLoading("正在删除...");
			     	deleteMsg(mlist.size(), mlist.size(), detinterviews.getMicroInterviewID());
				}
			}else {
				MessShow("请稍候，您还未实名制认证！");
			}
			break;
		case CONTEXT_MENU_CANCEL:
			break;
		}
		return true;
	}
	
	/**
	 * Item IDs that onCreateContextMenu passes to menu.add and that onContextItemSelected matches;
	 * the menu shows only on list views registered in setPrimaryItem.
	 */
	private static final int CONTEXT_MENU_DEL = 0;
	private static final int CONTEXT_MENU_CANCEL = 1;
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Builds the same two-item menu on every long press; only the delete item leads to any
		// action.
		menu.setHeaderTitle("提示");
		menu.add(0,CONTEXT_MENU_DEL,1,"删除");
		menu.add(0,CONTEXT_MENU_CANCEL,2,"取消");
	}
	
	private void initControll() {
		// The collections are created before initData because its response handlers add to
		// departmentsList, myLists and interviewsAdapters.
		departmentsList = new ArrayList<DepartmentsInfo>();
		myLists = new ArrayList<List<Interviews>>();
		interviewsAdapters = new ArrayList<InterviewsAdapter>();
		setText(R.id.topMenuTitle, "在线微访谈");
		img_more = (ImageView) findViewById(R.id.img_more);
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);
		rl_de_more = findViewById(R.id.rl_de_more);
		ll_title = (LinearLayout) findViewById(R.id.interviews_ll_title);
		viewPager = (MyViewPager) findViewById(R.id.pager);
		viewPager.setScrollable(false);
		sv_title = (HorizontalScrollView) findViewById(R.id.sv_title);

		loginview = (FrameLayout) findViewById(R.id.frameLayout_login);
		btn_login = (Button) findViewById(R.id.btn_interviewlogin);
		btn_creatinterview = (Button) findViewById(R.id.btn_creatinterview);
		relativeLayout_order = (RelativeLayout) findViewById(R.id.relativeLayout_order);

		c = Calendar.getInstance();
		// Credentials and isExperienceState are copied before initData, since dataList sends
		// Username and Password and initData branches on isExperienceState.
		if (isLogin) {
			UserLogin info = manage.GetUser();
			UserID = info.getUserID();
			Username = info.getLoginName();
			Password = info.getPasswordDecrypt();
			isExperienceState = info.getIsExperienceState();
			loginview.setVisibility(View.GONE);
		} else {
			loginview.setVisibility(View.VISIBLE);
		}

		lvHandler = new Handler();
		initData();
		// Recorded after initData queues its request; onRestart compares it with isLogin.
		mIsLogin = isLogin ;
	}

	/**
	 * When the login state differs from the one of the last load, or no list has loaded yet, all
	 * cached tab lists and adapters are dropped and loading starts again from tab 0.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Credentials are read again on every restart, so values that changed while the activity
		// was stopped apply to the reload check below and to later requests.
		if (isLogin) {
			UserLogin info = manage.GetUser();
			UserID = info.getUserID();
			Username = info.getLoginName();
			Password = info.getPasswordDecrypt();
			isExperienceState = info.getIsExperienceState();
			loginview.setVisibility(View.GONE);
		} else {
			loginview.setVisibility(View.VISIBLE);
		}
		if (isLogin != mIsLogin || myLists.size() == 0) {
			mIsLogin = isLogin ;
			myLists.clear();
			interviewsAdapters.clear();
			pnum = 0 ;
			initData();
		}
	}
	
	private void initClick() {
		// The login button, the bottom banner for logged-out users and load-more for logged-out
		// users all open UserLoginActivity.
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				jumpLogin();
			}
		});
		// Creating an interview and the top image both open InterviewsSubscribeActivity, but only
		// for isExperienceState "2"; anyone else gets a message instead.
		btn_creatinterview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isExperienceState.equals("2")) {
					Intent intent=new Intent(InterviewsActivity.this,InterviewsSubscribeActivity.class);
                	startActivity(intent);
				}else {
					MessShow("请稍候，您还未完善实名制！");
				}
			}
		});
		img_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isExperienceState.equals("2")) {
					Intent intent=new Intent(InterviewsActivity.this,InterviewsSubscribeActivity.class);
                	startActivity(intent);
				}else {
					MessShow("请稍候，您还未完善实名制！");
				}
				
			}
		});
		// On a page change the title colour, pnum and MdepartmentsID follow the new page. The
		// search box is cleared and the keyboard hidden, then a type-1 load runs. dataList skips
		// that load when the tab already holds entries, so returning to a tab with cached entries
		// sends no request.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setSelector(position);
				pnum = position;
				// departmentsList must have an entry per page; only the "2" path builds one page
				// per department, and other paths have one page and are never paged.
				MdepartmentsID = departmentsList.get(pnum).getID();
				searchName = "";
				et_search.setText("");
				btn_search.setVisibility(View.GONE);
				et_search.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				DepartmentsInfo item = departmentsList.get(pnum);
				dataList(1, 20, searchName, item.getID(),0, Username, Password,1,1);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	private void initData() {
		// Resetting firstPageBound lets setPrimaryItem bind tab 0 again once the new pager adapter
		// is installed.
		firstPageBound = 0;
		showLoading();
		if (isLogin) {
			if (isExperienceState.equals("2")) {
				// departmentsID 0 with flags 0 makes the response also parse the department
				// dictionary; type 0 builds the tabs and pages; refresh 0 lets the response
				// dismiss the loading dialog shown above.
				dataList(1, 20, searchName, 0, 0, Username,
						Password,0,0);
			}else {
				dataNologin(0,0);
			}
		} else {
			dataNologin(0,0);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void initViewPager() {
		pageViews = new ArrayList<View>();
		LayoutInflater mLi = LayoutInflater.from(this);
		if (isLogin) {
			if (isExperienceState.equals("2")) {
				for (int i = 0; i < departmentsList.size(); i++) {
					pageViews.add(mLi.inflate(R.layout.interviews_lv, null));
				}
			}else {
				pageViews.add(mLi.inflate(R.layout.interviews_lv, null));
			}	
		}else {
			pageViews.add(mLi.inflate(R.layout.interviews_lv, null));
		}
	}
	
	@SuppressWarnings("deprecation")
	private void inItTitle(){
		title = new String[departmentsList.size()];
		for (int i = 0; i < departmentsList.size(); i++) {
			DepartmentsInfo item = departmentsList.get(i);
			title[i] = item.getDepartmentsName();
		}
		textViews = new ArrayList<TextView>();
		rl_de_more.getLayoutParams().height = displayHeight / 13;
		for (int i = 0; i < title.length; i++) {
			TextView  textView = new TextView(this);
			textView.setText(title[i]);
			textView.setTextSize(17);
			textView.setTextColor(getResources().getColor(R.color.title_black));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setId(i);
			textView.setOnClickListener(txtViewClick);
			textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			textView.setSingleLine(true);
			textView.setPadding(15, 0, 15, 0);
			textViews.add(textView);
			ll_title.addView(textView);
			
			if (myLists.size() < i + 1) {
				List<Interviews> list = new ArrayList<Interviews>();
				interviewsAdapter = new InterviewsAdapter(InterviewsActivity.this, list);
				interviewsAdapters.add(interviewsAdapter);
				myLists.add(list);
			}
		}
	}

	/**
	 * The id is both the pager position and the title index. setCurrentItem fires onPageSelected
	 * when the page actually changes, and that starts the type-1 load; the loop colours the chosen
	 * title and resets all others.
	 */
	public void setSelector(int id){
		for (int i = 0; i < title.length; i++) {
			if(id==i){
				if (myLists.size() > i + 1) {
					viewPager.setCurrentItem(i);
				}else {
					viewPager.setCurrentItem(i);
				}
				textViews.get(id).setTextColor(getResources().getColor(R.color.interview_tab));
			}else {
				textViews.get(i).setTextColor(getResources().getColor(R.color.title_black));
			}
		}
	}
	
	private void jumpLogin() {
		Intent intent = new Intent(this, UserLoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Ends the pull-refresh indicator on the current lv and stamps its refresh time.
	 */
	private void onLoad() {
		lv.stopRefresh();
		lv.setRefreshTime();
	}
	
	/**
	 * True once the footer view has been removed, so removeFooterView and addFooterView each run
	 * only on a real change; repeated calls just show or dismiss the footer.
	 */
	private boolean isRemoveLine = false ;
	
	/**
	 * Used when a full page of 20 arrived, meaning more entries may follow; it re-adds the footer
	 * only if it was removed before.
	 */
	private void isAddFooterView() {
		if (isRemoveLine) {
			lv.addFooterView();
			isRemoveLine = false;
		}
		lv.showFooterView();
	}

	/**
	 * Used when fewer than 20 entries arrived, meaning the end of the list was reached, so
	 * load-more has nothing to fetch.
	 */
	private void isRemoveFooterView() {
		if (!isRemoveLine) {
			lv.removeFooterView();
			isRemoveLine = true;
		}
		lv.dismissFooterView();
	}
	
	/**
	 * Pull-refresh callback. "2" users reload the first 20 entries of the current department as
	 * type 2. Everyone else reloads the recommended list as type 1. refresh 1 keeps the handlers
	 * from dismissing a loading dialog that this path never showed.
	 */
	public void onRefresh() {
		if (isLogin) {
			if (isExperienceState.equals("2")) {
				dataList(1, 20, searchName, MdepartmentsID, 1, Username,
						Password,2,1);
			}else {
				dataNologin(1,1);
			}
		} else {
			dataNologin(1,1);
		}
	}
	
	/**
	 * Requests the next 1-based, inclusive window after the current tab's entries; with 20 entries
	 * loaded this is 21 to 40. Logged-out users are sent to login. Logged-in users without state
	 * "2" get nothing.
	 */
	public void onLoadMore() {
		if (isLogin) {
			if (isExperienceState.equals("2")) {
				int startSize = myLists.get(pnum).size() + 1;
				int endSize = startSize + 20 - 1;
				lv.showLoading();
				dataList(startSize, endSize, searchName, MdepartmentsID, 1, Username,Password, 4,1);
			}			
		} else {
			jumpLogin();
		}
	}
	
	/**
	 * startindex and endindex give a 1-based, inclusive window. flags 0 with departmentsID 0 marks
	 * the first load, which also returns the department list. type selects the handling: 0 first
	 * load, 1 tab switch, 2 refresh, 3 search, 4 load more. refresh 0 means the response dismisses
	 * the loading dialog.
	 */
	protected void dataList(final int startindex,final  int endindex,
		final	String searchname, final int departmentsID, final int flags, final String username,
		final	String password, final int type,final int refresh) {
		
		// A tab switch does not refetch a tab that already holds entries; an empty or not yet
		// created tab is loaded.
		if ((type == 1) && (pnum < myLists.size())) {
			List<Interviews> list = myLists.get(pnum);
			if (list != null &&list.size() > 0) {
				return;
			}
		}
		// A fresh list for each call. The handlers either install it as the tab's list or, for
		// type 4, append its contents to the existing one.
		final List<Interviews> list = new ArrayList<Interviews>();
		try {
			JSONStringer v = new JSONStringer().object().key("LoginName")
					.value(username).key("PassWord")
					.value(password).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("SearchName").value(searchname).key("ProdepartmentId")
					.value(departmentsID).key("StartIndex").value(startindex)
					.key("EndIndex").value(endindex).endObject();
			// The plain JSON body is not sent; only its MD5 and the CBCString entry from
			// Encryption.getEncryption go into the posted object.
			Map<String, String> mCBCString = Encryption.getEncryption(v
					.toString());
			String MD5String = Encryption.getMD5(v.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer vehicle = new JSONStringer().object()
					.key("ParaHashMd5").value(MD5String).key("ParaHashCBC")
					.value(CBCString).endObject();
			JSONObject object = new JSONObject(vehicle.toString());
			String URL = getString(R.string.request_url)
					+ "MicroInterviewServices/SearchMicroInterViewHome";
			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST,
					URL, object, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								if (refresh == 0) {
									dismissLoading();
								}
								if (!response.equals("") && response != null) {
									boolean IsSuccess = response
											.getBoolean("IsSuccess");

									String sm = response
											.getString("ReturnMessage");
									if (sm != null && !"".equals(sm)) {
									}
									if (IsSuccess) {
										JSONObject object = response
												.getJSONObject("ReturnData");
										// Only the first load carries DepartmentsDictionaryEntity;
										// its entries are appended to departmentsList without
										// clearing it first. Interview parsing is the same in both
										// branches.
										if ((departmentsID == 0)
												&& (flags == 0)) {
											JSONArray dArray = object
													.getJSONArray("DepartmentsDictionaryEntity");
											if (dArray != null
													&& !"".equals(dArray)) {
												int dArrayLength = dArray
														.length();
												if (dArrayLength > 0) {
													for (int i = 0; i < dArrayLength; i++) {
														JSONObject obj = dArray
																.getJSONObject(i);
														DepartmentsInfo item = new DepartmentsInfo();
														item.setID(obj
																.getInt("ID"));
														item.setDepartmentsName(obj
																.getString("DepartmentsName"));
														item.setSubscribeState(obj
																.getBoolean("SubscribeState"));
														departmentsList
																.add(item);
													}
												}
											}
											// Each interview object must carry every key read
											// below; a missing key throws, which the catch at the
											// end turns into the network message.
											JSONArray array = object
													.getJSONArray("MicroInterviewViewEntity");
											if (array != null
													&& !"".equals(array)) {
												int arrayLength = array.length();
												if (arrayLength > 0) {
													for (int i = 0; i < arrayLength; i++) {
														JSONObject obj = array
																.getJSONObject(i);
														Interviews item = new Interviews();
														item.setDoctorName(obj.getString("DoctorName"));
														item.setDoctorUserID(obj.getString("DoctorUserID"));
														item.setFace(obj.getString("DoctorMinImage"));
														item.setMicroInterviewID(obj.getString("MicroInterviewID"));
														item.setMicroInterviewTitle(obj.getString("MicroInterviewTitle"));
														item.setSendDate(obj.getString("SendDate"));
														item.setState(obj.getInt("State"));
														item.setStateName(obj.getString("StateName"));
														item.setStartTime(obj.getString("StartTime"));
														item.setEndTime(obj.getString("EndTime"));
														item.setMicroIinterViewRead(obj.getBoolean("MicroInterViewRead"));
														item.setSmallPIcPath(obj.getString("NamedMinImage"));
														item.setIntroduction(obj.getString("MicroInterviewContent"));
														item.setPermissionState(obj.getBoolean("PermissionState"));
														item.setIsNamed(obj.getBoolean("IsNamed"));
														
														list.add(item);
													}
												}
											}
										} else {
											JSONArray array = object
													.getJSONArray("MicroInterviewViewEntity");
											if (array != null
													&& !"".equals(array)) {
												int arrayLength = array.length();
												if (arrayLength > 0) {
													for (int i = 0; i < arrayLength; i++) {
														JSONObject obj = array
																.getJSONObject(i);
														Interviews item = new Interviews();
														item.setDoctorName(obj
																.getString("DoctorName"));
														item.setDoctorUserID(obj
																.getString("DoctorUserID"));
														item.setFace(obj
																.getString("DoctorMinImage"));
														item.setMicroInterviewID(obj
																.getString("MicroInterviewID"));
														item.setMicroInterviewTitle(obj
																.getString("MicroInterviewTitle"));
														item.setSendDate(obj
																.getString("SendDate"));
														item.setState(obj
																.getInt("State"));
														item.setStateName(obj
																.getString("StateName"));
														item.setStartTime(obj
																.getString("StartTime"));
														item.setEndTime(obj
																.getString("EndTime"));
														item.setMicroIinterViewRead(obj
																.getBoolean("MicroInterViewRead"));
														item.setSmallPIcPath(obj
																.getString("NamedMinImage"));
														item.setIntroduction(obj
																.getString("MicroInterviewContent"));
														item.setPermissionState(obj
																.getBoolean("PermissionState"));
														item.setIsNamed(obj
																.getBoolean("IsNamed"));
														list.add(item);
													}
												}
											}
										}
										if (type == 0) {
											// The first load's list becomes tab 0; the tabs for
											// the remaining departments are padded in by
											// inItTitle.
											mlist = list;
											myLists.add(mlist);
											if (isLogin) {
												loginview.setVisibility(View.GONE);
												if (isExperienceState.equals("2")) {
													rl_de_more.setVisibility(View.VISIBLE);
													// The pager is shown when there is more than one
													// department or tab 0 has entries; one department
													// with no entries shows relativeLayout_order in its
													// place.
													if ((departmentsList.size() > 1)
															|| (mlist.size() > 0)) {
														relativeLayout_order.setVisibility(View.GONE);
														viewPager.setVisibility(View.VISIBLE);
													}else {
														relativeLayout_order.setVisibility(View.VISIBLE);
														viewPager.setVisibility(View.GONE);
													}
 													// inItTitle must come before setSelector(0), since
 													// setSelector reads title and textViews, which
 													// inItTitle creates.
 													inItTitle();
													setSelector(0);
												}else {
													rl_de_more.setVisibility(View.GONE);
												}
											} else {
												rl_de_more.setVisibility(View.GONE);
												loginview.setVisibility(View.VISIBLE);
											}
											// Installing the pager adapter last lets
											// setPrimaryItem find myLists filled and bind tab 0's
											// list view.
											initViewPager();
											mypagerView = new MyPagerView(pageViews);
											viewPager.setAdapter(mypagerView);
											viewPager.setCurrentItem(0);
										}else if (type == 1) {
											// On a tab switch the result replaces the tab's list
											// and adapter only when the slot exists and the result
											// is non-empty; an empty result leaves the old empty
											// list in place.
											mlist = list;
											viewPager.setVisibility(View.VISIBLE);
												if (mlist != null) {
													interviewsAdapter = new InterviewsAdapter(InterviewsActivity.this,
															mlist);
													lv.setXListViewListener(InterviewsActivity.this);
													List<Interviews> dataList = null;
			    									if (pnum < myLists.size()) {
			    										dataList = myLists.get(pnum);
													}
			    									
			    									if (dataList != null && mlist.size() != 0) {
														myLists.set(pnum, mlist);
														interviewsAdapter = new InterviewsAdapter(InterviewsActivity.this,
																mlist);
														interviewsAdapters.set(pnum, interviewsAdapter);
														lv.setRefreshTime();
														// Page size is 20: fewer results mean the end was
														// reached, so the footer goes; exactly 20 keep it
														// for load-more.
														if (mlist.size() == 0) {
															isRemoveFooterView();
														}else if (mlist.size() < 20) {
															isRemoveFooterView();
														}else {
															isAddFooterView();
														}
														lv.setAdapter(interviewsAdapter);
													} 
												}
										} else if (type == 2) {
											// A refresh keeps the last created adapter and points
											// its list at the new entries. Fewer than 20 rebinds
											// lv so the shorter list is shown; a full page only
											// notifies.
											mlist = list;
											myLists.set(pnum, mlist);
											interviewsAdapter.list = mlist;
											interviewsAdapters.set(pnum,interviewsAdapter);
											if (isLogin) {
												if (isExperienceState.equals("2")) {
													if (mlist.size() == 0) {
														isRemoveFooterView();
													}else if (mlist.size() < 20) {
														lv.dismissFooterView();
														lv.setAdapter(interviewsAdapter);
													}else {
														interviewsAdapter.notifyDataSetChanged();
														lv.showFooterView();
													}
												}
											}
											lv.stopRefresh();
										} else if (type == 3) {
											// Search results replace the tab's list and adapter.
											// An empty result also shows a message. The delayed
											// what-3 message then ends the refresh state on lv.
											mlist = list;
											myLists.set(pnum, mlist);
											interviewsAdapter = new InterviewsAdapter(InterviewsActivity.this,mlist);
											interviewsAdapters.set(pnum, interviewsAdapter);
											if (mlist.size() == 0) {
												MessShow("没有数据");
												isRemoveFooterView();
											}else if(mlist.size() < 20){
												isRemoveFooterView();
											}else {
												isAddFooterView();
											}
											lv.setAdapter(interviewsAdapter);
											handler.sendEmptyMessageDelayed(3, 100);
										}else if (type == 4) {
											// Appends in place to the tab's existing list, the
											// same object its adapter was built on, so notifying
											// that adapter is enough. For example, 7 more entries
											// remove the footer because 7 < 20.
											lv.dismissLoading();
											tempList = list;
											List<Interviews> myList = myLists.get(pnum);
											myList.addAll(tempList);
											myLists.set(pnum, myList);
											interviewsAdapters.get(pnum).notifyDataSetChanged();
											if (tempList.size() == 0) {
												isRemoveFooterView();
											}else if (tempList.size() < 20) {
												isRemoveFooterView();
											}else {
												isAddFooterView();
											}
										}
									}
								}
							} catch (Exception e) {
								// Any parse or UI failure in the handler dismisses the loading
								// dialog and shows the network message.
								e.printStackTrace();
								dismissLoading();
								MessShow("您的网络不太给力，请稍候再试！");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Transport errors dismiss the loading dialog whatever the refresh
							// value is, and show the text VolleyErrorHelper derives from the
							// error.
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(error,
									InterviewsActivity.this));
						}
					});
			// The class-name tag lets onStop cancel every request this screen queued.
			request.setTag(InterviewsActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the server to delete interviewid and, in the same call, to return the entries in the
	 * startindex..endindex window. The current tab's entry at mPosition is removed and the
	 * returned entries are appended, so the list length stays the same when one entry comes back.
	 */
	protected void deleteMsg(final int startindex, final int endindex, final String interviewid) {
		try {
			
			JSONStringer v = new JSONStringer().object()
					.key("LoginName").value(info.getLoginName())
					.key("PassWord").value(info.getPasswordDecrypt())
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("UserID").value(UserID)
					.key("SearchName").value("")
					.key("StartIndex").value(startindex)
					.key("EndIndex").value(endindex)
					.key("MicroInterviewID").value(interviewid)
					.key("ProdepartmentId").value(0).endObject();
			
			Map<String, String> mCBCString = Encryption.getEncryption(v.toString());
			String MD5String = Encryption.getMD5(v.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer vehicle = new JSONStringer().object().key("ParaHashMd5").
					value(MD5String).key("ParaHashCBC").value(CBCString).endObject();
			JSONObject object = new JSONObject(vehicle.toString());
			String URL = getString(R.string.request_url) + "MicroInterviewServices/DeleteMicroInterView";
			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL,
					object,new Response.Listener<JSONObject>() {

						
						@Override
						public void onResponse(JSONObject response) {
							try {
								// Fallback text used when the server returns an empty or null
								// ReturnMessage on failure.
								String ReturnMessage = "您的网络不太给力，请稍候再试！";
								// Cleared on every response so that only this response's refill
								// entries are appended.
								deletelist = new ArrayList<Interviews>();
								dismissLoading();
								if (!response.equals("") && response != null) {
									boolean IsSuccess = response.getBoolean("IsSuccess");
									String sm = response.getString("ReturnMessage");
									if (sm == null || "".equals(sm)){
										sm = ReturnMessage;
									}
									
									if (IsSuccess) {
										JSONObject object = response.getJSONObject("ReturnData");
										JSONArray array = object.getJSONArray("MicroInterviewViewEntity");
										if (array != null && !"".equals(array)) {
											int arrayLength = array.length();
											if (arrayLength > 0) {
												for (int i = 0; i < arrayLength; i++) {
													JSONObject obj = array.getJSONObject(i);
													Interviews item = new Interviews();
													item.setDoctorName(obj.getString("DoctorName"));
													item.setDoctorUserID(obj.getString("DoctorUserID"));
													item.setFace(obj.getString("DoctorMinImage"));
													item.setMicroInterviewID(obj.getString("MicroInterviewID"));
													item.setMicroInterviewTitle(obj.getString("MicroInterviewTitle"));
													item.setSendDate(obj.getString("SendDate"));
													item.setState(obj.getInt("State"));
													item.setStateName(obj.getString("StateName"));
													item.setStartTime(obj.getString("StartTime"));
													item.setEndTime(obj.getString("EndTime"));
													item.setMicroIinterViewRead(obj.getBoolean("MicroInterViewRead"));
													item.setSmallPIcPath(obj.getString("NamedMinImage"));
													item.setIntroduction(obj.getString("MicroInterviewContent"));
													item.setPermissionState(obj.getBoolean("PermissionState"));
													item.setIsNamed(obj.getBoolean("IsNamed"));
													deletelist.add(item);
												}
											}
											mlist = myLists.get(pnum);
											interviewsAdapter = interviewsAdapters.get(pnum);
											if (mlist == null || "".equals(mlist) || mlist.size() <= 0) {
											}else if ((mlist.size() > 0) && (mlist.size() > mPosition)) {
												mlist.remove(mPosition);
											    if (deletelist.size() > 0) {
											    	mlist.addAll(deletelist);
												}
												interviewsAdapter.setList(mlist);
												interviewsAdapter.notifyDataSetChanged();
											}							
										}
									}else {
										MessShow(sm);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								MessShow("您的网络不太给力，请稍候再试！");
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(error,
									InterviewsActivity.this));
						}
					});
			request.setTag(InterviewsActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the recommended list with a fixed window of 1 to 50, no search text and no department.
	 * ReturnData is the array itself here. type 0 is the first load and type 1 a refresh.
	 */
	@SuppressWarnings("deprecation")
	protected void dataNologin(final int type,final int refresh) {
		
		int startindex = 1;
		int endindex = 50;
		final List<Interviews> list = new ArrayList<Interviews>();
		try {
			JSONStringer v = new JSONStringer().object().key("LoginName")
					.value(userName).key("PassWord")
					.value(Password).key("UserID").value(UserID)
					.key("SearchName").value("").key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE).key("StartIndex").value(startindex)
					.key("EndIndex").value(endindex).endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(v
					.toString());
			String MD5String = Encryption.getMD5(v.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer vehicle = new JSONStringer().object()
					.key("ParaHashMd5").value(MD5String).key("ParaHashCBC")
					.value(CBCString).endObject();
			JSONObject object = new JSONObject(vehicle.toString());
			String URL = getString(R.string.request_url)
					+ "MicroInterviewServices/GetRecommendMicroInterviewInfo";
			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST,
					URL, object, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								if (refresh == 0) {
									dismissLoading();
								}
								if (!response.equals("") && response != null) {
									boolean IsSuccess = response
											.getBoolean("IsSuccess");
									String sm = response
											.getString("ReturnMessage");
									if (sm == null || "".equals(sm)) {
									}
									if (IsSuccess) {
										JSONArray array = response
												.getJSONArray("ReturnData");
										if (array != null && !"".equals(array)) {
											int arrayLength = array.length();
											if (arrayLength > 0) {
												for (int i = 0; i < arrayLength; i++) {
													JSONObject obj = array
															.getJSONObject(i);
													Interviews item = new Interviews();
													item.setDoctorName(obj
															.getString("DoctorName"));
													item.setDoctorUserID(obj
															.getString("DoctorUserID"));
													item.setFace(obj
															.getString("DoctorMinImage"));
													item.setMicroInterviewID(obj
															.getString("MicroInterviewID"));
													item.setMicroInterviewTitle(obj
															.getString("MicroInterviewTitle"));
													item.setSendDate(obj
															.getString("SendDate"));
													item.setState(obj
															.getInt("State"));
													item.setStateName(obj
															.getString("StateName"));
													item.setStartTime(obj
															.getString("StartTime"));
													item.setEndTime(obj
															.getString("EndTime"));
													item.setMicroIinterViewRead(obj
															.getBoolean("MicroInterViewRead"));
													item.setSmallPIcPath(obj
															.getString("NamedMinImage"));
													item.setIntroduction(obj
															.getString("MicroInterviewContent"));
													item.setPermissionState(obj
															.getBoolean("PermissionState"));
													item.setIsNamed(obj.getBoolean("IsNamed"));
													list.add(item);
												}
											}
											
											if (type == 0) {
												mlist = list;
												// The result becomes tab 0, and a single page is
												// built; the footer is removed because this path
												// never pages.
												myLists.add(mlist);

												if (isLogin) {
													loginview
															.setVisibility(View.GONE);
													rl_de_more
															.setVisibility(View.GONE);
												}else {
													rl_de_more
															.setVisibility(View.GONE);
													loginview.setVisibility(View.VISIBLE);
												}
												initViewPager();
												mypagerView = new MyPagerView(pageViews);
												viewPager.setAdapter(mypagerView);
												viewPager.setCurrentItem(0);
												lv.removeFooterView();
												lv.setAdapter(interviewsAdapter);
											} else if (type == 1) {
												// A refresh replaces tab pnum's list and adapter,
												// then onLoad ends the refresh indicator.
												mlist = list;
												myLists.set(pnum, mlist);
												interviewsAdapter = null;
		    									interviewsAdapter = new InterviewsAdapter(InterviewsActivity.this,
														mlist);
												interviewsAdapters.set(pnum, interviewsAdapter);
												lv.removeFooterView();
												lv.setAdapter(interviewsAdapter);
												onLoad();
												
											} 
											lv.setRefreshTime();	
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
							// Like the success path, the dialog is dismissed only for calls that
							// showed it, those with refresh 0.
							if (refresh == 0) {
								dismissLoading();
							}
							MessShow(VolleyErrorHelper.getMessage(error,
									InterviewsActivity.this));
						}
					});
			request.setTag(InterviewsActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Row adapter for one tab. list is read and replaced directly by the handlers and the
	 * item-click code, so it must be the same object as the tab's myLists entry for appends to
	 * show.
	 */
	private class InterviewsAdapter extends BaseAdapter {
		private Context mcontext;
		protected List<Interviews> list;
		
		public void setList(List<Interviews> list) {
			this.list = list;
		}

		public InterviewsAdapter(Context mcontext, List<Interviews> list) {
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
		public View getView(int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder = null;
			final Interviews item = list.get(position);
			// Row 0 never reuses a recycled view and is inflated fresh every time; other rows
			// reuse the holder stored in the view's tag.
			if (position == 0) {
				convertView = null;
			}
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mcontext);
				convertView = inflater
						.inflate(R.layout.interviews_list_item, null);
				holder = new ViewHolder();
				holder.txt_doctor = (TextView) convertView
						.findViewById(R.id.txt_doctor);
				holder.txt_time = (TextView) convertView
						.findViewById(R.id.txt_time);
				holder.txt_title = (TextView) convertView
						.findViewById(R.id.txt_title);

				holder.pao_interviews = (TextView) convertView
						.findViewById(R.id.pao_interviews);
				holder.txt_state = (TextView) convertView
						.findViewById(R.id.txt_state);
				holder.img_interviews = (ImageView) convertView
						.findViewById(R.id.img_interviews);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt_doctor.setText("发起医生：" + item.getDoctorName());
			holder.txt_title.setText(item.getMicroInterviewTitle());
			holder.txt_time.setText(item.getSendDate());
			holder.img_interviews.setFocusable(false);
			String startTime = item.getStartTime();
			String endTime = item.getEndTime();
			c = Calendar.getInstance();
			// MONTH is 0-based, hence the +1. Parts are not zero-padded, which SimpleDateFormat's
			// default lenient parsing accepts.
			curTime = c.get(Calendar.YEAR) + "-"
					+ (c.get(Calendar.MONTH) + 1) + "-"
					+ c.get(Calendar.DAY_OF_MONTH) + " "
					+ c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date st = null;
			Date et = null;
			Date ct = null;
			try {
				// The pattern needs seconds, so ":00" is appended to each minute-level string
				// before parsing.
				st = df.parse(startTime + ":00");
				et = df.parse(endTime + ":00");
				ct = df.parse(curTime + ":00");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// cs is now minus start and ce is now minus end. With start 10:00, end 11:00 and now
			// 10:30, cs is +30 min and ce is -30 min, so the row shows in progress.
			long ce = ct.getTime() - et.getTime();
			long cs = ct.getTime() - st.getTime();
			
			String state = "即将进行";
			
			// State 2 from the server always shows as ended; otherwise the label comes from the
			// clock, and after the end time it shows as ended.
			if(item.getState() == 2){
				state = "已结束";
			}else {
				if (cs < 0) {
					state = "即将进行";
				} else if ((cs >= 0) && (ce < 0)) {
					state = "进行中";
				} else {
					state = "已结束";
				}
			}
			holder.txt_state
					.setTextColor(getResources().getColor(R.color.wft_begin));
			holder.txt_state.setText(state);
			
			String PicPath = item.getFace();

			// The unread marker is toggled only for state "2" users; for others it keeps its
			// layout default.
			if (isLogin) {
				if (isExperienceState.equals("2")) {
					if (item.isMicroIinterViewRead()) {
						holder.pao_interviews.setVisibility(View.GONE);
					} else {
						holder.pao_interviews.setVisibility(View.VISIBLE);
					}
				}
			}
			// An empty or null face path shows the default drawable; otherwise the path is stored
			// as the view's tag and loaded by ImageLoader.
			if (PicPath == null || PicPath.equals("")) {
				holder.img_interviews.setImageResource(R.drawable.defaultt);
			} else {
				holder.img_interviews.setTag(PicPath);
				ImageLoader.getInstance().displayImage(
						PicPath, holder.img_interviews,
						getOptionsDoctorHeader());
			}
			return convertView;
		}
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Only non-null observers reach BaseAdapter's unregister.
			if (observer != null) {
		          super.unregisterDataSetObserver(observer);
		      }
		}
		/**
		 * Child indices are offset by one for the list's leading header view and counted from the
		 * first visible row; item 5 with first visible position 3 maps to child 3. Only the unread
		 * marker is hidden, and only for logged-in users.
		 */
		public void updateView(int itemIndex) {
	        int visiblePosition = lv.getFirstVisiblePosition();
	        if (itemIndex + 1 - visiblePosition >= 0) {
	        	View convertView = lv.getChildAt(itemIndex + 1 - visiblePosition);
	            Interviews interviews = myLists.get(pnum).get(itemIndex);
	            ViewHolder holder = (ViewHolder) convertView.getTag();
	            holder.pao_interviews = (TextView) convertView
						.findViewById(R.id.pao_interviews);
	            if (isLogin) {
	            	holder.pao_interviews.setVisibility(View.GONE);
				}
	           
	        }
	}
	}
	private class ViewHolder {
		TextView txt_title, txt_doctor, txt_time, pao_interviews, txt_state
				 ;
		ImageView img_interviews;
	}

	/**
	 * Pager adapter over the fixed pageViews list; the views are added and removed by position.
	 */
	private class MyPagerView extends PagerAdapter{
		private List<View> pageViews;
		public MyPagerView(List<View> pageViews) {
			super();
			this.pageViews = pageViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

		/**
		 * ViewPager can call this repeatedly for the same page, so the shared fields and listeners
		 * are set again on each call. The TextWatcher is guarded by the EditText's tag so it is
		 * added only once per field.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			if (pageViews.size() != 0) {
				View view = pageViews.get(position);
				ll_bottom_more = view.findViewById(R.id.ll_bottom_more);
				lv = (MListView) view.findViewById(R.id.lv);
				lv.setPullRefreshEnable(false);
				lv.removeHeaderView();
				rl_search = view.findViewById(R.id.rl_search);
				et_search = (EditText) view.findViewById(R.id.et_search);
				btn_search = (Button) view.findViewById(R.id.btn_search);
				if (isLogin) {
					if (isExperienceState.equals("2")) {
						ll_bottom_more.setVisibility(View.GONE);
						// Registering the list for a context menu is what lets long-press open the
						// delete menu; only state "2" users get it.
						registerForContextMenu(lv);
						rl_search.setVisibility(View.VISIBLE);
					} else {
						ll_bottom_more.setVisibility(View.GONE);
						rl_search.setVisibility(View.GONE);
					}
				}else{
					rl_search.setVisibility(View.GONE);
				}
				
				// The first page gets its adapter only once per load; firstPageBound is reset to 0 by
				// initData and set to 1 here. The new adapter is inserted at the head of
				// interviewsAdapters.
				if ((position == 0) && (firstPageBound == 0)) {
					mlist = null;
					if (myLists != null && !"".equals(myLists) && myLists.size() > 0) {
						mlist = myLists.get(0);
						if (isLogin) {
							if (isExperienceState.equals("2")) {
								if (mlist.size() == 0) {
									isRemoveFooterView();
								}else if (mlist.size() < 20) {
									isRemoveFooterView();
								}else {
									isAddFooterView();
								}
							}else if (mlist.size() >= 1) {
								ll_bottom_more.setVisibility(View.GONE);
							}
						}else {
							if (mlist.size() >= 1) {
								ll_bottom_more.setVisibility(View.GONE);
							}
						}
						interviewsAdapter = new InterviewsAdapter(InterviewsActivity.this, mlist);
						lv.setRefreshTime();
						lv.setAdapter(interviewsAdapter);
						lv.setXListViewListener(InterviewsActivity.this);
						firstPageBound = 1;
						interviewsAdapters.add(0, interviewsAdapter);
					}
				}
				// Logged-in users without state "2" get a message from the banner; logged-out
				// users go to login.
				ll_bottom_more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isLogin) {
							MessShow("请稍候，您的执业资质正在审核中！");
						}else {
							jumpLogin();
						}
					}
				});
				lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						
						if (isLogin) {
							// Stores what the delete menu needs; returning false lets the long
							// press go on to open the context menu.
							detinterviews = myLists.get(pnum).get(position);
							delSSize = myLists.get(pnum).size();
							mPosition = position;
						}
						
						return false;
					}
				});
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, final long id) {
						try {
							// Marks the entry read in the current tab's adapter and also in tab
							// 0's adapter for the same MicroInterviewID, because the same
							// interview can appear in both lists. isRead keeps the state from
							// before the click.
							InterviewsAdapter interviewsAdapter = interviewsAdapters.get(pnum);
							Interviews interviews = interviewsAdapter.list.get(position);
							boolean isRead = interviews.isMicroIinterViewRead();
							if (!interviews.isMicroIinterViewRead()) {
								if (interviewsAdapter.list.size() > position) {
									interviews.setMicroIinterViewRead(true);							
									interviewsAdapter.notifyDataSetChanged();
								}
								InterviewsAdapter adapter = interviewsAdapters.get(0);
								for (int i = 0; i < adapter.list.size(); i++) {
									Interviews model = adapter.list.get(i);
									if (model.getMicroInterviewID().equals(interviews.getMicroInterviewID())) {
										model.setMicroIinterViewRead(true);
										adapter.list.set(i, model);
										adapter.notifyDataSetChanged();
										break;
									}
								}
							}
							
							String startTime = interviews.getStartTime();
							String endTime = interviews.getEndTime();
							// Uses field c, last set by getView, so the time used is when a row
							// was last bound.
							curTime = c.get(Calendar.YEAR) + "-"
									+ (c.get(Calendar.MONTH) + 1) + "-"
									+ c.get(Calendar.DAY_OF_MONTH) + " "
									+ c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date st = null;
							Date et = null;
							Date ct = null;
							long cs = 0;
							long ce = 0;
							st = df.parse(startTime + ":00");
							et = df.parse(endTime + ":00");
							ct = df.parse(curTime + ":00");
							ce = ct.getTime() - et.getTime();
							cs = ct.getTime() - st.getTime();
							int QuestionType = 0;
							int interviews_flags = 0;
							String state = "即将开始";
							// interviews_flags: before start 1, or 2 for the user's own interview;
							// in progress 3, or 4 if own; ended 5, or 6 if own. QuestionType is 1
							// before start and for an own interview in progress, and 2 otherwise.
							// For another doctor's interview in progress: flags 3, QuestionType 2.
							if (cs < 0) {
								if (UserID.equals(interviews.getDoctorUserID())) {
									interviews_flags = 2;
									QuestionType = 1;
									state = "即将开始";
								}else {
									interviews_flags = 1;
									QuestionType = 1;
									state = "即将开始";
								}
							}else if ((cs >= 0) && (ce < 0)) {
								if (UserID.equals(interviews.getDoctorUserID())) {
									interviews_flags = 4;
									QuestionType = 1;
									state = "进行中";
								} else {
									interviews_flags = 3;
									QuestionType = 2;
									state = "进行中";
								}
							}else if (ce >= 0) {
								if (UserID.equals(interviews.getDoctorUserID())) {
									interviews_flags = 6;
									QuestionType = 2;
									state = "已结束";
								} else {
									interviews_flags = 5;
									QuestionType = 2;
									state = "已结束";
								}
							}
							if (interviews_flags == 4) {
								Intent intent = new Intent(InterviewsActivity.this,
										InterviewsDetailListActivity.class);
								// Every field the detail screen reads travels as an extra;
								// docUserID carries the current user's ID, not the interview's
								// doctor.
								intent.putExtra("MicroInterviewID",
										interviews.getMicroInterviewID());
								intent.putExtra("MicroInterviewTitle",
										interviews.getMicroInterviewTitle());
								intent.putExtra("DoctorName",
										interviews.getDoctorName());
								intent.putExtra("SendDate", interviews.getSendDate());
								intent.putExtra("QuestionType", QuestionType);
								intent.putExtra("interviews_flags",
										interviews_flags);
								intent.putExtra("Flags", 1);
								intent.putExtra("interviews_position", position);
								intent.putExtra("interviews_state",
										interviews.isMicroIinterViewRead());
								intent.putExtra("State", state);
								intent.putExtra("docUserID", UserID);
								intent.putExtra("isNaming", interviews.getIsNamed());
								intent.putExtra("smallPic", interviews.getSmallPIcPath());
								intent.putExtra("IsRead", isRead);
								startActivity(intent);
							} else {
								Intent intent = new Intent(InterviewsActivity.this,
										InterviewsDetailListActivity.class);
								intent.putExtra("MicroInterviewID",
										interviews.getMicroInterviewID());
								intent.putExtra("MicroInterviewTitle",
										interviews.getMicroInterviewTitle());
								intent.putExtra("DoctorName",
										interviews.getDoctorName());
								intent.putExtra("SendDate", interviews.getSendDate());
								intent.putExtra("QuestionType", QuestionType);
								intent.putExtra("interviews_flags",
										interviews_flags);
								intent.putExtra("Flags", 1);
								intent.putExtra("interviews_position", position);
								intent.putExtra("interviews_state",
										interviews.isMicroIinterViewRead());
								intent.putExtra("State", state);
								intent.putExtra("docUserID", UserID);
								intent.putExtra("isNaming", interviews.getIsNamed());
								intent.putExtra("smallPic", interviews.getSmallPIcPath());
								intent.putExtra("IsRead", isRead);
								startActivity(intent);
							}
						} catch (Exception e) {
							// Any failure, including a parse of a malformed time, only logs the
							// exception message; no detail screen opens.
							Log.i("msg", e.getMessage());
						}
					}
				});
				btn_search.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Search empties the current tab's list in place, so the adapter bound to
						// it shows nothing. It then runs a type-3 load with refresh 0, so the
						// response dismisses the loading dialog shown here.
						if (isExperienceState.equals("2")) {
							btn_search.setVisibility(View.GONE);
							searchName = et_search.getText().toString().trim();
							lv.dismissFooterView();
							if (myLists.get(pnum) != null&& !"".equals(myLists.get(pnum))) {
								if (myLists.get(pnum).size() >= 0) {
									int oldSize = myLists.get(pnum).size();
									myLists.get(pnum).clear();
									if (oldSize > 0) {
										interviewsAdapters.get(pnum).notifyDataSetChanged();
									}
								}
							}
							showLoading();
							dataList(1, 20, searchName, MdepartmentsID, 1, Username, Password,3,0);
						}else {
							MessShow("请稍候，您还未完善实名制！");
						}
					}
				});
				if (et_search.getTag() == null) {
					et_search.setTag(Boolean.TRUE);
					et_search.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Any edit reveals the search button; searching and page changes hide it
						// again.
						btn_search.setVisibility(View.VISIBLE);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
				}

				et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
							@Override
							public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
								// An Enter key event is consumed so it does nothing; searching
								// happens only through the button.
								if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
									return true;
								}
								return false;
							}
						});
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	
	/**
	 * On the update action, marks the current tab's entry at the given position as read, if it
	 * exists, and notifies the adapter assigned last.
	 */
	class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("hk_activity_interviews_update")) {
				int interviews_position = intent
						.getIntExtra("interviews_position", 0);
				
				
				List<Interviews> myList = myLists.get(pnum);
				if (myList.size() > interviews_position) {
					Interviews item = myList.get(interviews_position);
					item.setMicroIinterViewRead(true);
					myLists.get(pnum).set(interviews_position, item);
					interviewsAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * detinterviews and mPosition are set on long press and read by the delete menu and deleteMsg.
	 */
	private Interviews detinterviews;
	
	private int mPosition;
	
	/**
	 * Refill entries from the last delete response.
	 */
	private List<Interviews> deletelist;
	
	/**
	 * 0 until tab 0's list view has been bound by setPrimaryItem; initData resets it.
	 */
	private int firstPageBound = 0;
	private String curTime ;
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling tagged requests on stop keeps responses from updating views while the screen
		// is not visible; onRestart reloads when no tab list was kept.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(InterviewsActivity.class.getSimpleName());
		}
	}
	
}
