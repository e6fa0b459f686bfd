/*
 * Shows the ask-a-doctor home screen: a rotating advertisement banner with dot indicators, tiles
 * that open other screens, a login button and a double-press-back exit. onCreate finds the views,
 * posts an encrypted advertisement request through Volley and attaches listeners. onResponse fills
 * addList, and getAddsData then builds the dots, the pager adapter and a scheduled task that
 * advances the banner every 3 seconds through a main-thread Handler. A banner tap opens a screen
 * chosen by module type; type 9 first fetches interview details and sorts the interview into
 * before, during or after its time window. onRestart reloads the banner once after the user logs
 * in.
 */
package com.hk515.activity.askdoctor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.interviews.InterviewsActivity;
import com.hk515.activity.interviews.InterviewsDetailListActivity;
import com.hk515.activity.registration.DoctorDataActivity;
import com.hk515.activity.set.SetIndividualDataActivity;
import com.hk515.activity.user.UserLoginActivity;
import com.hk515.common.MyApplication;
import com.hk515.entity.AddInfo;
import com.hk515.entity.Interviews;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/** 问医生首页 */
public class AskDocIndexActivity extends BaseActivity implements
		Listener<JSONObject>, ErrorListener {

	// 广告
	private ViewPager mViewPager;
	/** 当前选择项 */
	private int currentItem = 0;
	/**
	 * Pager adapter, rebuilt each time the advertisement response arrives.
	 */
	private ViewPagerAdapter advadapter;
	/**
	 * Runs the single auto-rotation task; each call to vpChangeTask replaces it, and onDestroy
	 * shuts it down.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Index of the dot currently highlighted; it must stay within dots, so it is reset to 0
	 * whenever the dots are rebuilt.
	 */
	private int oldPosition=0;
	
	/**
	 * Banner entries appended by onResponse; the adapter count, the dots and the rotation modulus
	 * are all read from this list.
	 */
	private List<AddInfo> addList;

	/**
	 * Stays "0" until login; it is sent in the advertisement request and compared with an
	 * interview's doctor user id.
	 */
	private String UserId = "0";
	private String LoginName = "";
	/**
	 * Decrypted password taken from the stored user; it is sent with the interview detail request.
	 */
	private String Password = "";
	private Button btnTopMore;
	/**
	 * Time of the back press that last showed the exit toast; starting at 0 means the first press
	 * always shows the toast.
	 */
	private long exitTime = 0;
	/**
	 * True once the banner has been loaded while logged in, so onRestart reloads it only on the
	 * first return after a login.
	 */
	private boolean BeforeLogin = false;
	private Calendar c;
	/**
	 * Current time as text, rebuilt for each interview detail response.
	 */
	private String curTime;
	
	private View pri_doc;
	private View hospital;
	private View interviews;
	private View onduty_doc;
	
	/**
	 * Last interview parsed from a detail response; each response overwrites it.
	 */
	private Interviews item;
	private LayoutInflater inflater;
	
	private LinearLayout ll_vp_point;  
	/**
	 * One indicator view per banner entry, at the same index as addList.
	 */
	private ArrayList<View> dots=new ArrayList<View>();  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initControll must run before doJsonRequest, because the request body uses UserId set
		// there; initClick comes last because it attaches listeners to views that initControll
		// looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_doc_index);
		initControll();
		doJsonRequest(); // 初始化广告
		initClick();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Login state is read again because the user may have logged in on another screen while
		// this one was stopped.
		manage = new PropertiesManage();
		isLogin = manage.IsLogin();
		if (isLogin) { // 已登录
			info = manage.GetUser();
			UserId = info.getUserID();
			LoginName = info.getLoginName();
			Password = info.getPasswordDecrypt();
			setGone(R.id.btnTopMore);
			// On the first restart after login, the old entries and dots are cleared so the new
			// response does not add to them, and the banner is fetched again with the real UserId.
			if (!BeforeLogin) {
				BeforeLogin = true;
				if(null != addList && addList.size() > 0)
				{
					addList.clear();
				}
				
				if(null != dots && dots.size() > 0)
				{
					ll_vp_point.removeAllViews();
					dots.clear();
				}
				// Without this reset, the page listener could un-highlight an index past the end
				// of the rebuilt dots.
				oldPosition=0;
				doJsonRequest(); // 初始化广告
			}
		} else {// 没登录
			setText(R.id.btnTopMore, "登录");
		}
	}

	// 再按一次返回键退出应用程序
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// Example: a press at 10000 ms shows the toast and stores 10000; a second press before
			// 12000 ms opens the home screen and calls the application exit; a press after that
			// starts the cycle again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				MyApplication.getInstance().exit();
			}
			// Returning true consumes the back key, so super never finishes the activity on its
			// own.
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Both the advertisement and interview requests carry this class's simple name as tag, so
		// this cancels any still pending and their callbacks do not run after the screen stops.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(AskDocIndexActivity.class.getSimpleName());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the banner rotation thread so it stops posting to the handler.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
	}

	private void initControll() {
		c = Calendar.getInstance();
		setGone(R.id.img_top);
		setGone(R.id.btn_back);
		setText(R.id.topMenuTitle, "问医生");
		btnTopMore = (Button) findViewById(R.id.btnTopMore);
		// isLogin and info are inherited login state from the base activity; a logged-in user has
		// no need for the login button, so it is hidden.
		if (isLogin) { // 已登录
			BeforeLogin = true;
			UserId = info.getUserID();
			LoginName = info.getLoginName();
			Password = info.getPasswordDecrypt();
			setGone(R.id.btnTopMore);
		} else {// 没登录
			setText(R.id.btnTopMore, "登录");
		}
		initBottomClickListener();
		initBottomPao();
		// 底部栏按钮颜色变化
		setBackgroundDrawable(R.id.btnGoRecord_wb, R.drawable.menu03b);
        addList = new ArrayList<AddInfo>();
        
        mViewPager =  (ViewPager) findViewById(R.id.vp_add);//广告栏
		pri_doc = findViewById(R.id.pri_doc);
		hospital = findViewById(R.id.hospital);
		interviews = findViewById(R.id.interviews);
		onduty_doc = findViewById(R.id.onduty_doc);
		
		inflater = getLayoutInflater(); 
	}

	private void initClick() {
		btnTopMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLogin) { // 已登录
					// Only an experience state of "2" may open the personal data screen; any other
					// value shows the verification dialog.
					if (info.getIsExperienceState().equals("2")) {// 已经实名认证
						Intent intent = new Intent(AskDocIndexActivity.this,
								SetIndividualDataActivity.class);
						startActivity(intent);
					} else {// 未实名认证
						showDialogtosmrz("实名认证提示", "需要实名认证才能操作！");
					}
				} else { // 没登录
					Intent intent = new Intent(AskDocIndexActivity.this,
							UserLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		
		// 点击事件跳转
		pri_doc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AskDocIndexActivity.this,
						PriDocMainActivity.class);
				startActivity(intent);
			}
		});
		
		onduty_doc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AskDocIndexActivity.this,
						OndutyDocListActivity.class);
				startActivity(intent);
			}
		});
		
		hospital.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen city is kept in the "hk_question_doc" preferences; a missing, empty
				// or literal "null" value sends the user to pick a city first, otherwise the
				// hospital list opens for that city with HospitalType 1.
				SharedPreferences sp = getSharedPreferences("hk_question_doc", MODE_PRIVATE);
				String ChoiceCityID = sp.getString("ChoiceCityID", "");
				if (ChoiceCityID == null || "".equals(ChoiceCityID) || "null".equals(ChoiceCityID)) {
					Intent intent = new Intent(AskDocIndexActivity.this,
							ChoiceCityActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(AskDocIndexActivity.this,
							HospitalActivity.class);
					intent.putExtra("CityID", ChoiceCityID);
					intent.putExtra("HospitalType", 1);
					startActivity(intent);
				}
			}
		});
		
		interviews.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(AskDocIndexActivity.this,
							InterviewsActivity.class);
					startActivity(intent);
			}
		});
		
		// Moves the highlight from the old dot to the new one and syncs currentItem, so
		// auto-rotation carries on from a page the user swiped to.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {  
            public void onPageSelected(int arg0) {  
                dots.get(oldPosition).setBackgroundResource(R.drawable.banner_normal);  
                dots.get(arg0).setBackgroundResource(R.drawable.banner_active);  
  
                oldPosition = arg0;  
                currentItem = arg0; 
            }  
  
            public void onPageScrolled(int arg0, float arg1, int arg2) {  
  
            }  
  
            public void onPageScrollStateChanged(int arg0) {  
  
            }  
        });  
	}

	/** 广告 */
	private void getAddsData() {
		// Called after every advertisement response, including failures, so the pager is rebuilt
		// from whatever addList holds.
		initDots();
		advadapter =  new ViewPagerAdapter();
		mViewPager.setAdapter(advadapter);
		vpChangeTask();
	}
	
	/** 初始化小点方法 */  
	private void initDots(){  
  
	    ll_vp_point=(LinearLayout)findViewById(R.id.forum_hot_vp_point);  
  
	    // Builds one dot per entry; only the first starts highlighted, matching page 0.
	    for(int i=0;i<addList.size();i++){  
	        ImageView iv_image=(ImageView) inflater.inflate(R.layout.item_dots, null);  
	        if(i==0){  
	           iv_image.setBackgroundResource(R.drawable.banner_active);  
	        }  
	        iv_image.setTag(addList.get(i));  
	        ll_vp_point.addView(iv_image);  
	        dots.add(iv_image);  
	    }  
	}  
	
	/**
	 * Pages come straight from addList; instantiateItem returns the page view itself as the key,
	 * which is why isViewFromObject compares the view with the key and destroyItem removes the
	 * key.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		
		@Override
		public void destroyItem(View container, int position, Object arg2) {
			((ViewPager) container).removeView((View)arg2);
		}

		@Override
		public int getCount() {
			return addList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0.equals(arg1);

		}

		@Override
		public Object instantiateItem(View view, int position) {
			// item is final so the click listener below can read this entry's module type and
			// content id.
			final AddInfo item = addList.get(position);
			
			View imageLayout = inflater.inflate(R.layout.add_item, null);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			String imgUrl = item.getAdvertisementMaxImage();
			// An empty or literal "null" URL falls back to the built-in banner image instead of
			// going to the image loader.
			if (imgUrl != null && !"".equals(imgUrl) && !"null".equals(imgUrl)) {
				ImageLoader.getInstance().displayImage(imgUrl, imageView,
						getOptionsAskdoctor());
			} else {
				 imageView.setBackgroundResource(R.drawable.banner_ask);
			}

			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Module types 6 and 8 open the hospital homepage with HospitalType 0 or 1,
					// type 7 opens the doctor data screen, type 9 fetches interview details first,
					// and any other type does nothing.
					int MoudleType = item.getMoudleType();
					switch (MoudleType) {
					case 6:// 机构
						Intent intent = new Intent(AskDocIndexActivity.this, HospitalHomepageActivity.class);
						intent.putExtra("HosId", item.getContentId());
						intent.putExtra("HospitalType", 0);
						startActivity(intent);
						break;
					case 7:// 医生
						Intent intent1 = new Intent(AskDocIndexActivity.this, DoctorDataActivity.class);
						intent1.putExtra("UserID", item.getContentId());
						intent1.putExtra("from", 7);
						startActivity(intent1);
						break;
					case 8:// 医院
						Intent intent3 = new Intent(AskDocIndexActivity.this, HospitalHomepageActivity.class);
						intent3.putExtra("HosId", item.getContentId());
						intent3.putExtra("HospitalType", 1);
						startActivity(intent3);
						break;
					case 9:// 访谈
						interviewsData(item.getContentId());
						break;
					}
				}
			});
			
			((ViewPager) view).addView(imageLayout, 0);

			return imageLayout;
		}
	}

	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			// Wraps around the list: with 3 entries, currentItem goes 0, 1, 2, 0. This runs on the
			// executor thread, so the page change is handed to the main-thread handler.
			currentItem = (currentItem + 1) % addList.size();
			advHandler.obtainMessage().sendToTarget();
		}
	}

	/**
	 * Created on the main thread with this activity, so handleMessage runs there. setCurrentItem
	 * triggers onPageSelected, which moves the dot highlight.
	 */
	private Handler advHandler = new Handler() {
		public void handleMessage(Message msg) {
			Animation anim_in = AnimationUtils
					.loadAnimation(AskDocIndexActivity.this,
							R.anim.enter);
			mViewPager.setAnimationCacheEnabled(false);
			mViewPager.setAnimation(anim_in);
			mViewPager.setCurrentItem(currentItem);
		}
	};
	
	/*** 使用线程控制切换图片 */
	private void vpChangeTask() {
		// 停掉上一次的切换任务，避免重复加载后多个任务同时切换
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		// The first advance comes 2 seconds after scheduling; each later one comes 3 seconds after
		// the previous run ends.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 2,
				3, TimeUnit.SECONDS);
	}

	/**
	 * Server base address from resources plus the advertisement list path.
	 */
	private String getRequestUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append(getString(R.string.request_url));
		builder.append("AdvertisementService/GetAdvertisementInfoList");
		return builder.toString();
	}

	// 获取请求参数
	private JSONObject getRequestObject() {
		// The plain parameters (UserId, ApplicationLocation 6 and the platform type) are never
		// sent as is; only their MD5 hash and the CBC string from Encryption go in the body.
		// Returns null if building the JSON fails.
		JSONObject jsonObject = null;
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object().key("UserId").value(UserId)
					.key("ApplicationLocation").value(6).key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
			Map<String, String> encryptionMap = Encryption
					.getEncryption(jsonStringer.toString());
			String paraHashMd5 = Encryption.getMD5(jsonStringer.toString());
			String paraHashCbc = encryptionMap.get("CBCString");
			jsonStringer = new JSONStringer().object().key("ParaHashCBC")
					.value(paraHashCbc).key("ParaHashMd5").value(paraHashMd5)
					.endObject();
			jsonObject = new JSONObject(jsonStringer.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	// 获取数据
	private void doJsonRequest() {
		// The loading indicator is dismissed by both the success and the error callback.
		showLoading(getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject jsonObject = getRequestObject();
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Request.Method.POST, Url, jsonObject, this, this);
		// The tag lets onStop cancel this request.
		jsonObjectRequest.setTag(AskDocIndexActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue()
				.add(jsonObjectRequest);
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
		dismissLoading();
		MessShow(VolleyErrorHelper.getMessage(arg0, this));
	}

	@Override
	public void onResponse(JSONObject arg0) {
		dismissLoading();
		try {
			// Entries are only appended here; any clearing is done in onRestart before the request
			// is sent.
			if (arg0.getBoolean("IsSuccess")) {
				JSONArray array = arg0.getJSONArray("ReturnData");
				int Count = array.length();
				if (Count > 0) {
					for (int i = 0; i < Count; i++) {
						JSONObject obj = array.getJSONObject(i);
						AddInfo item = new AddInfo();
						item.setAdvertisementMaxImage(obj
								.getString("AdvertisementMaxImage"));
						item.setContentId(obj.getString("ContentId"));
						item.setMoudleType(obj.getInt("MoudleType"));
						addList.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs whether or not parsing succeeded, so dots and the rotation task are set up even for
		// an empty list.
		getAddsData();
	}

	// 根据ID 获取访谈状态信息
	private void interviewsData(final String id) {
		showLoading(getResources().getString(R.string.tip_init));
		try {
			// Sends login name, password, platform type and interview id, wrapped in the same MD5
			// and CBC form as the advertisement request.
			JSONStringer str = new JSONStringer().object().key("LoginName")
					.value(LoginName).key("PassWord").value(Password)
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("MicroInterviewID")
					.value(id).endObject();
			Map<String, String> encryption = Encryption.getEncryption(str
					.toString());
			String md5 = Encryption.getMD5(str.toString());
			String cbc = encryption.get("CBCString");
			JSONStringer st = new JSONStringer().object().key("ParaHashMd5")
					.value(md5).key("ParaHashCBC").value(cbc).endObject();
			JSONObject json = new JSONObject(st.toString());
			String URL = getString(R.string.request_url)
					+ "MicroInterviewServices/GetMicroInterViewDetail";
			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Request.Method.POST, URL, json,
					new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								dismissLoading();
								if (!response.equals("") && response != null
										&& response.getBoolean("IsSuccess")) {
									JSONObject obj = response
											.getJSONObject("ReturnData");
									if (obj != null && !"".equals(obj)) {
										item = new Interviews();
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
										item.setState(obj.getInt("State"));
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
									}
									// Only a response whose IsSuccess is true reaches this point,
									// so item holds the interview just parsed.
									if (item != null && !"".equals(item)) {
										String startTime = item
												.getStartTime();
										String endTime = item
												.getEndTime();
										c = Calendar.getInstance();
										// Builds the current time without zero padding, for
										// example hour 9 and minute 5 give "9:5"; SimpleDateFormat
										// still parses such numbers, and ":00" is appended to
										// match the seconds field of the pattern.
										curTime = c.get(Calendar.YEAR)
												+ "-"
												+ (c.get(Calendar.MONTH) + 1)
												+ "-" + c.get(Calendar.DATE)
												+ " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
										DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										Date startTimer = null;
										Date endTimer = null;
										Date curTimer = null;
										try {
											// The server's start and end times must be in
											// "yyyy-MM-dd HH:mm" form, because ":00" is appended
											// before parsing.
											startTimer = df.parse(startTime + ":00");
											endTimer = df.parse(endTime + ":00");
											curTimer = df.parse(curTime + ":00");
										} catch (ParseException e) {
											e.printStackTrace();
										}

										// diff3 is now minus end and diff1 is now minus start; for
										// example, a start 10 minutes ahead makes diff1 negative,
										// which falls in the upcoming branch.
										long diff3 = curTimer.getTime()
												- endTimer.getTime();

										long diff1 = curTimer.getTime()
												- startTimer.getTime();

										int QuestionType = 0;
										int interviews_flags = 0;
										String state = "即将开始";

										// Three windows: before start gives flags 1 or 2, between
										// start and end gives 3 or 4, and from end onward gives 5
										// or 6. When UserId matches the interview's doctor, the
										// even flag is used. QuestionType is 1 before start, 1 for
										// the doctor and 2 for others during, and 2 after the end.
										if (diff1 < 0) {
											if (UserId.equals(item
													.getDoctorUserID())) {
												interviews_flags = 2; // 进入访谈
												QuestionType = 1;// 显示类型(非编辑状态)(一样)
												state = "即将开始";
											} else {
												interviews_flags = 1; // 跳入即将开始
												QuestionType = 1;// 显示类型(非编辑状态)
												state = "即将开始";
											}
										} else if (diff1 >= 0 && diff3 < 0) {
											if (UserId.equals(item
													.getDoctorUserID())) {
												interviews_flags = 4; // 跳入进行详情，跳到设置==》编辑访谈
												QuestionType = 1;// 显示类型(可编辑状态)
												state = "进行中";
											} else {
												interviews_flags = 3; // 跳入访谈直播（问答
																		// 参与）
												QuestionType = 2;// 显示类型(提问人参与访谈)
												state = "进行中";
											}
										} else if (diff3 >= 0) {
											if (UserId.equals(item
													.getDoctorUserID())) {
												interviews_flags = 6; // 医生跳入直播回顾
												QuestionType = 2;
												state = "已结束";
											} else {
												interviews_flags = 5; // 提问人跳入直播回顾
												QuestionType = 2;
												state = "已结束";
											}
										}
										// Both branches open the interview detail list with the
										// same extras; the screen's behaviour differs only by the
										// interviews_flags, QuestionType and State values set
										// above.
										if (interviews_flags == 4) {// 跳到访谈详情
											Intent intent = new Intent(
													AskDocIndexActivity.this,
													InterviewsDetailListActivity.class);
											intent.putExtra(
													"MicroInterviewID",
													item.getMicroInterviewID());
											intent.putExtra(
													"MicroInterviewTitle",
													item.getMicroInterviewTitle());
											intent.putExtra("DoctorName",
													item.getDoctorName());
											intent.putExtra("SendDate",
													item.getSendDate());
											intent.putExtra("QuestionType",
													QuestionType);
											intent.putExtra(
													"interviews_flags",
													interviews_flags);
											intent.putExtra("Flags", 1);// 1-医生访谈详情
											intent.putExtra("State", state);
											intent.putExtra("docUserID",
													item.getDoctorUserID());
											intent.putExtra("isNaming",
													item.getIsNamed());
											intent.putExtra("smallPic",
													item.getSmallPIcPath());
											intent.putExtra("IsRead",
													item.isMicroIinterViewRead());
											startActivity(intent);
										} else {
											Intent intent = new Intent(
													AskDocIndexActivity.this,
													InterviewsDetailListActivity.class);
											intent.putExtra(
													"MicroInterviewID",
													item.getMicroInterviewID());
											intent.putExtra(
													"MicroInterviewTitle",
													item.getMicroInterviewTitle());
											intent.putExtra("DoctorName",
													item.getDoctorName());
											intent.putExtra("SendDate",
													item.getSendDate());
											intent.putExtra("QuestionType",
													QuestionType);
											intent.putExtra(
													"interviews_flags",
													interviews_flags);
											intent.putExtra("Flags", 1);// 1-医生访谈详情
											intent.putExtra("State", state);
											intent.putExtra("docUserID",
													item.getDoctorUserID());
											intent.putExtra("isNaming",
													item.getIsNamed());
											intent.putExtra("smallPic",
													item.getSmallPIcPath());
											intent.putExtra("IsRead",
													item.isMicroIinterViewRead());
											startActivity(intent);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								MessShow(getResources().getString(R.string.request_faild));
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(arg0,
									AskDocIndexActivity.this));
						}
					});
			// Same tag as the advertisement request, so onStop cancels this request too.
			request.setTag(AskDocIndexActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
