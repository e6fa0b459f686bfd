/*
 * Shows the ask-a-doctor home screen: a top login button, three entry tiles, and a banner carousel
 * filled from a POST request. onCreate sets up the views, sends the banner request and then wires
 * the listeners. onResponse fills addList and then builds the dots, the adapter and the rotation
 * schedule. A single-thread scheduler advances currentItem and posts to advHandler, which turns
 * the pager on the main thread. Tapping a banner routes by module type; type 9 sends a second
 * request whose start and end times, compared with now, decide the state passed to the interview
 * detail screen.
 */
package com.hk515.activity.ask;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.interviews.InterviewsActivity;
import com.hk515.activity.interviews.InterviewsDetailListActivity;
import com.hk515.activity.set.SetcenterAct;
import com.hk515.activity.user.UserLoginActivity;
import com.hk515.activity.yygh.DoccenterAct;
import com.hk515.util.Encryption;
import com.hk515.common.MyApplication;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.AddInfo;
import com.hk515.entity.Interviews;
import com.nostra13.universalimageloader.core.ImageLoader;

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

/**
 * Implements the Volley listeners itself so the banner request from doJsonRequest returns to
 * onResponse and onErrorResponse here; the interview detail request uses its own anonymous
 * listeners instead.
 */
public class AskDocIndexActivity extends BaseActivity implements Response.ErrorListener,Response.Listener<JSONObject>{
	
	private Button btnTopMore;
	private LayoutInflater inflater;
	private List<AddInfo> addList;
	private ViewPager mViewPager;
	private ViewPagerAdapter advadapter;
	/**
	 * Page index the carousel should show next; ViewPagerTask writes it on the scheduler thread,
	 * onPageSelected writes it on the main thread, and advHandler reads it.
	 */
	private int currentItem = 0;
	/**
	 * Index of the dot currently highlighted, kept so onPageSelected can reset that dot before
	 * highlighting the new one.
	 */
	private int oldPosition = 0;
	/**
	 * Created in vpChangeTask once banners have loaded and shut down in onDestroy.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	private View pri_doc,hospital,interviews;//下部分 
	/**
	 * Guest defaults; replaced from the stored user when logged in. UserId goes into the banner
	 * request and into the doctor check for interviews, while LoginName and Password go into the
	 * interview request.
	 */
	private String UserId = "0";
	private String LoginName = "";
	private String Password= "";
	/**
	 * Current time as a year-month-day hour:minute string, rebuilt on each interview response for
	 * comparison with start and end times.
	 */
	private String curTime;
	private Interviews item;
	private Calendar c ;
	
	/**
	 * Time of the last back press in milliseconds; zero means none yet.
	 */
	private long exitTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_doc_index);
		// initControll must run before initClick, which attaches listeners to btnTopMore and the
		// tiles it looks up, and before doJsonRequest, which sends the UserId it sets.
		initControll();
		doJsonRequest();
		initClick();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
		// Re-reads login state on return, so coming back from the login screen hides the top
		// button, while a guest still sees it labelled login.
		manage = new PropertiesManage();
		isLogin = manage.IsLogin();
		if (isLogin) {
			info = manage.GetUser();
			this.UserId = info.getUserID();
			this.LoginName = info.getLoginName();
			this.Password = info.getPasswordDecrypt();
			setGone(R.id.btnTopMore);
		}else{
			setText(R.id.btnTopMore, "登录");
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		boolean flag = true;
		// Only the first ACTION_DOWN of a back press counts; auto-repeats from holding the key
		// fall through to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                                && event.getRepeatCount() == 0) {
				// Two presses within 2000 ms exit: a press at 10000 shows the toast and stores
				// 10000; a press at 11500 differs by 1500 and exits; one at 12500 differs by 2500
				// and shows the toast again.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();
    			    exitTime = System.currentTimeMillis();
    			} else {
    			    MyApplication.getInstance().exit();
    			}
				// The back press is consumed in both branches, so the default back handling never
				// runs.
				flag = true;
		}else{
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
	
	@Override
	protected void onStop() {

		super.onStop();
		// Cancels every request tagged with this class's simple name, both the banner and
		// interview requests, so their callbacks are not delivered while the screen is stopped.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(AskDocIndexActivity.class.getSimpleName());
		}
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (scheduledExecutorService != null) {
			// shutdownNow stops further rotation ticks; removing handler messages then drops any
			// page switch already posted.
			scheduledExecutorService.shutdownNow();
		}
		advHandler.removeCallbacksAndMessages(null);
	}
	
	private void initControll() {
		c = Calendar.getInstance();
		setGone(R.id.img_top);
		setGone(R.id.btn_back);
		setText(R.id.topMenuTitle, "问医生");
		btnTopMore = (Button)this.findViewById(R.id.btnTopMore);
		// isLogin and info are inherited state; logged-in users get their credentials copied and
		// the top button hidden.
		if (isLogin) {
			this.UserId = info.getUserID();
			this.LoginName = info.getLoginName();
			this.Password = info.getPasswordDecrypt();
			setGone(R.id.btnTopMore);
		}else{
			setText(R.id.btnTopMore, "登录");
		}
		
		initBottomClickListener();
		initBottomPao();
		// Highlights this screen's entry in the bottom menu.
		setBackgroundDrawable(R.id.btnGoRecord_wb, R.drawable.menu03b);
		
		// Starts empty; onResponse fills it, and the dots and the adapter size come from it.
		addList = new ArrayList<AddInfo>();
		mViewPager = (ViewPager) findViewById(R.id.vp_add);
		pri_doc = (View) this.findViewById(R.id.pri_doc);
		hospital = (View) this.findViewById(R.id.hospital);
		interviews = (View) this.findViewById(R.id.interviews);
		
		inflater = getLayoutInflater();
	}
	
	private void initClick() {
		
		btnTopMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Logged-in users with experience state "2" open the settings screen, other
				// logged-in users get a real-name verification prompt, and guests go to the login
				// screen.
				if (isLogin==true) {
					if (info.getIsExperienceState().equals("2")) {
						Intent intent = new Intent(AskDocIndexActivity.this, SetcenterAct.class);
						startActivity(intent);
					}else{
						showDialogtosmrz("实名认证提示", "需要实名认证才能操作！");
					}
				}else{
					Intent intent = new Intent(AskDocIndexActivity.this, UserLoginActivity.class);
					startActivity(intent);
				}
				
			}
		});
		
		pri_doc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(AskDocIndexActivity.this, PriDocMainActivity.class);
				startActivity(intent);
			}
		});
		
		hospital.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Reads the saved city choice; empty, absent, or the literal text "null" means no
				// city was picked, so the city picker opens first.
				SharedPreferences mPreference = getSharedPreferences("hk_question_doc",
						MODE_PRIVATE);
				String ChoiceCityName = mPreference.getString("ChoiceCityName", "");
				if (ChoiceCityName == null || "".equals(ChoiceCityName) || "null".equals(ChoiceCityName)) {
					Intent intent = new Intent(AskDocIndexActivity.this, ChoiceCityActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(AskDocIndexActivity.this, HospitalActivity.class);
					// Forwards the saved city ID, hospital count (0 if never saved) and city name,
					// with HospitalType 1.
					intent.putExtra("CityID", mPreference.getString("ChoiceCityID", ""));
					intent.putExtra("HospitalCount", mPreference.getInt("HospitalCount", 0));
					intent.putExtra("ChoiceCityName", ChoiceCityName);
					intent.putExtra("HospitalType", 1);
					startActivity(intent);
				}
			}
		});
		
		interviews.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(AskDocIndexActivity.this, InterviewsActivity.class);
				startActivity(intent);
			}
		});
		
		// Keeps the dots in step with the visible page and stores the position in currentItem, so
		// auto-rotation continues from a page the user swiped to.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				
				dots.get(oldPosition).setBackgroundResource(R.drawable.banner_normal);
				dots.get(position).setBackgroundResource(R.drawable.banner_active);
				
				oldPosition = position;
				currentItem = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	/**
	 * Called from onResponse after addList is filled, because initDots creates one dot per entry
	 * at that moment and the rotation task wraps on the list size.
	 */
	private void getAddsData() {
		
		initDots();
		advadapter = new ViewPagerAdapter();
		mViewPager.setAdapter(advadapter);
		vpChangeTask();
	}
	
	// 存放小圆点
	private ArrayList<View> dots = new ArrayList<View>();
	// 初始化导航点
	private void initDots() {
		
		// Adds one dot per banner to the indicator row, highlights the first one, and tags each
		// dot with its AddInfo.
		LinearLayout ll_vp_point = (LinearLayout) findViewById(R.id.forum_hot_vp_point);
		for (int i = 0; i < addList.size(); i++) {
			ImageView iv_image = (ImageView) inflater.inflate(R.layout.item_dots, null);
			if (i == 0) {
				iv_image.setBackgroundResource(R.drawable.banner_active);
			}
			iv_image.setTag(addList.get(i));
			ll_vp_point.addView(iv_image);
			dots.add(iv_image);
		}
	}
	
	/**
	 * Builds one page per AddInfo on demand; the inflated page view itself is the key object the
	 * pager tracks.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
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
		public Object instantiateItem(View container, int position) {
			final AddInfo item = addList.get(position);
			View imageLayout = (View) inflater.inflate(R.layout.add_item, null);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			String imgUrl = item.getAdvertisementMaxImage();
			// An empty, absent, or "null" image URL falls back to the built-in banner drawable
			// instead of loading a remote image.
			if (imgUrl != null && !"".equals(imgUrl) && !"null".equals(imgUrl)) {
				ImageLoader.getInstance().displayImage(imgUrl, imageView,getOptionsAskdoctor());
			}else{
				imageView.setBackgroundResource(R.drawable.banner_ask);
			}
			
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// Types 6 and 8 both open the hospital homepage with the content ID as HosId,
					// differing only in HospitalType 0 or 1. Type 7 opens the doctor center with
					// the content ID as UserID, type 9 loads interview details first, and any
					// other type does nothing.
					int MoudleType = item.getMoudleType();
					// 6、8：医院首页；7：医生中心；9：微访谈
					switch (MoudleType) {
					case 6:
						Intent intent1 = new Intent(AskDocIndexActivity.this,HospitalHomepageActivity.class);
						intent1.putExtra("HosId", item.getContentId());
						intent1.putExtra("HospitalType", 0);
						startActivity(intent1);
						break;
					case 7:
						Intent intent2 = new Intent(AskDocIndexActivity.this, DoccenterAct.class);
						intent2.putExtra("UserID", item.getContentId());
						startActivity(intent2);
						break;
					case 8:
						Intent intent3 = new Intent(AskDocIndexActivity.this,HospitalHomepageActivity.class);
						intent3.putExtra("HosId", item.getContentId());
						intent3.putExtra("HospitalType", 1);
						startActivity(intent3);
						break;
					case 9:
						interviewsData(item.getContentId());
						break;
					default:
						break;
					}
				}
			});
			((ViewPager) container).addView(imageLayout, 0);
			return imageLayout;
		}
		
	}
	
	private class ViewPagerTask implements Runnable {

		@Override
		public void run() {

			// Wraps the index around the list: with 3 banners it goes 0, 1, 2, 0. This runs off
			// the main thread, so it only updates the index and posts a message.
			currentItem = (currentItem + 1) % addList.size();
			advHandler.obtainMessage().sendToTarget();
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the pager.
	 */
	private Handler advHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			
			// Each tick reloads the enter animation, attaches it to the pager, and then moves to
			// the page chosen by ViewPagerTask.
			Animation animation = AnimationUtils.loadAnimation(AskDocIndexActivity.this, R.anim.enter);
			mViewPager.setAnimationCacheEnabled(false);
			mViewPager.setAnimation(animation);
			mViewPager.setCurrentItem(currentItem);
		};
	};
	
	private void vpChangeTask() {

		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

		// First advance after 2 seconds, then 3 seconds after each previous run finishes.
		scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 2, 3, TimeUnit.SECONDS);

	}
	
	private String getRequestUrl(){
		
		String temp_url = "http://patientapi.clinic.example/AdvertisementService/GetAdvertisementInfoList";
		
		return temp_url;
	}
	
	private JSONObject getRequestObject(){
		
		JSONObject jsonObject = null;
		
		try {
			// The plain JSON holds the user ID, application location 6 and platform type 2. Only
			// its MD5 hash and its encrypted CBC form are sent, wrapped in a second object. A
			// JSONException leaves the result null.
			JSONStringer stringer = new JSONStringer().object()
					.key("UserId").value(UserId)
					.key("ApplicationLocation").value(6)
					.key("PlatformType").value(2).endObject();
			
			Map<String, String> encryptionMap = Encryption.getEncryption(stringer.toString());
			String md5Str = Encryption.getMD5(stringer.toString());
			String cbcStr = encryptionMap.get("CBCString");
			
			JSONStringer jsonstr = new JSONStringer().object()
					.key("ParaHashCBC").value(cbcStr)
					.key("ParaHashMd5").value(md5Str).endObject();
			jsonObject = new JSONObject(jsonstr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Volley发起数据请求
	 */
	private void doJsonRequest() {
		// The loading dialog opened here is dismissed by whichever Volley callback fires.
		showLoading("提示", getResources().getString(R.string.tip_init));
		String url = getRequestUrl();
		JSONObject jsonObject = getRequestObject();
		
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Request.Method.POST,
				url, jsonObject, this, this);
		// The tag lets onStop cancel this request.
		jsonObjectRequest.setTag(AskDocIndexActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		
		pdDialog.dismiss();
		MessShow(VolleyErrorHelper.getMessage(error,this));
	}
	
	@Override
	public void onResponse(JSONObject jsonobject) {
		
		pdDialog.dismiss();
		try {
			// Each ReturnData entry becomes an AddInfo only when IsSuccess is true; a missing
			// field throws and ends the loop, keeping the entries already added.
			if (jsonobject.getBoolean("IsSuccess")) {
				
				JSONArray jsonArray = jsonobject.getJSONArray("ReturnData");
				int length = jsonArray.length();
				if (length>0) {
					for (int i = 0; i < length; i++) {
						
						JSONObject obj = jsonArray.getJSONObject(i);
						AddInfo item = new AddInfo();
						item.setAdvertisementMaxImage(obj.getString("AdvertisementMaxImage"));
						item.setContentId(obj.getString("ContentId"));
						item.setMoudleType(obj.getInt("MoudleType"));
						addList.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even when IsSuccess was false or parsing failed, so the carousel is built from
		// whatever addList holds.
		getAddsData();
	}

	//请求微访谈详情
	private void interviewsData(String ID){
		
		showLoading("提示", getResources().getString(R.string.tip_init));
		try{
		// Sends the login name, decrypted password and interview ID, hashed and encrypted the same
		// way as the banner request.
		JSONStringer stringer = new JSONStringer().object()
				.key("LoginName").value(LoginName)
				.key("PassWord").value(Password)
				.key("MicroInterviewID").value(ID)
				.key("PlatformType").value(2).endObject();
		
		Map<String, String> encryptionMap = Encryption.getEncryption(stringer.toString());
		String md5Str = Encryption.getMD5(stringer.toString());
		String cbcStr = encryptionMap.get("CBCString");
		JSONStringer jsonstr = new JSONStringer().object()
				.key("ParaHashMd5").value(md5Str)
				.key("ParaHashCBC").value(cbcStr).endObject();
		JSONObject jsonObject = new JSONObject(jsonstr.toString());
		String url = "http://patientapi.clinic.example/MicroInterviewServices/GetMicroInterViewDetail";
		
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Request.Method.POST, url,jsonObject, new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					
					pdDialog.dismiss();
					if (jsonObject.equals("") || jsonObject == null) {
						
					} else if(jsonObject.getBoolean("IsSuccess")){
						// Copies the interview fields from ReturnData into the shared item field
						// used by the time check below.
						JSONObject object = jsonObject.getJSONObject("ReturnData");
						if (object == null || "".equals(object)) {
							
						} else {
							item = new Interviews();
							item.setDoctorName(object.getString("DoctorName"));
							item.setDoctorUserID(object.getString("DoctorUserID"));
							item.setFace(object.getString("DoctorMinImage"));
							item.setMicroInterviewID(object.getString("MicroInterviewID"));
							item.setMicroInterviewTitle(object.getString("MicroInterviewTitle"));
							item.setSendDate(object.getString("SendDate"));
							item.setState(object.getInt("State"));
							item.setStateName(object.getString("StateName"));
							item.setStartTime(object.getString("StartTime"));
							item.setEndTime(object.getString("EndTime"));
							item.setMicroIinterViewRead(object.getBoolean("MicroInterViewRead"));
							item.setSmallPIcPath(object.getString("NamedMinImage"));
							item.setIntroduction(object.getString("MicroInterviewContent"));
							item.setPermissionState(object.getBoolean("PermissionState"));
							item.setIsNamed(object.getBoolean("IsNamed"));
						}
						
						if (item== null || "".equals(item)) {
							
						} else {
							
							int QuestionType ;
							int interviews_flags;
							String State;
							
							QuestionType = 0;
							interviews_flags = 0;
							State = "即将开始";
							String startTime = item.getStartTime();
							String endTime = item.getEndTime();
							
							// 以当前时间判断访谈状态
							c = Calendar.getInstance();
							// Calendar months start at 0, hence the +1. Parts are not zero-padded,
							// so minute 5 prints as "5"; the lenient default parser still reads
							// it.
							curTime = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date st = null ;
							Date et = null ;
							Date ct = null ;
							try {
								// Appending ":00" assumes start and end times come without
								// seconds, so all three strings fit the yyyy-MM-dd HH:mm:ss
								// pattern.
								st = df.parse(startTime + ":00");
								et = df.parse(endTime+ ":00");
								ct = df.parse(curTime+ ":00");
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// ce is now minus end and cs is now minus start, in milliseconds. With
							// start 10:00, end 11:00 and now 10:30, cs is positive and ce
							// negative, so the interview is in progress; a non-doctor viewer gets
							// flags 3 and QuestionType 2.
							long ce = ct.getTime() - et.getTime();
							long cs = ct.getTime() - st.getTime();
							if (cs < 0) {
								// Throughout the branches, the viewer who is the interview's
								// doctor gets the even flag (2, 4, 6) and everyone else the odd
								// one (1, 3, 5). QuestionType is 1 before the start and for the
								// doctor during the interview, and 2 otherwise.
								if (UserId.equals(item.getDoctorUserID())) {
									interviews_flags = 2;
									QuestionType = 1;
									State = "即将开始";
								} else {
									interviews_flags = 1;
									QuestionType = 1;
									State = "即将开始";
								}
							} else if (cs >= 0 && ce < 0) {
								if (UserId.equals(item.getDoctorUserID())) {
									interviews_flags = 4;
									QuestionType = 1;
									State = "进行中";
								} else {
									interviews_flags = 3;
									QuestionType = 2;
									State = "进行中";
								}
							} else if (ce >= 0) {
								if (UserId.equals(item.getDoctorUserID())) {
									interviews_flags = 6;
									QuestionType = 2;
									State = "已结束";
								} else {
									interviews_flags = 5;
									QuestionType = 2;
									State = "已结束";
								}
							}
							// Both branches send the same extras; the interviews_flags and
							// QuestionType values carry the distinction to the detail screen.
							if(interviews_flags == 4){
								Intent intent = new Intent(AskDocIndexActivity.this,InterviewsDetailListActivity.class);
								intent.putExtra("MicroInterviewID", item.getMicroInterviewID());
								intent.putExtra("MicroInterviewTitle", item.getMicroInterviewTitle());
								intent.putExtra("DoctorName", item.getDoctorName());
								intent.putExtra("SendDate", item.getSendDate());
								intent.putExtra("QuestionType", QuestionType);
								intent.putExtra("interviews_flags", interviews_flags);
								intent.putExtra("Flags", 1);
								intent.putExtra("State", State);
								intent.putExtra("docUserID", item.getDoctorUserID());
								intent.putExtra("isNaming", item.getIsNamed());
								intent.putExtra("smallPic", item.getSmallPIcPath());
								intent.putExtra("IsRead", item.isMicroIinterViewRead());
								
								startActivity(intent);
							}else{
								Intent intent = new Intent(AskDocIndexActivity.this,InterviewsDetailListActivity.class);
								intent.putExtra("MicroInterviewID", item.getMicroInterviewID());
								intent.putExtra("MicroInterviewTitle", item.getMicroInterviewTitle());
								intent.putExtra("DoctorName", item.getDoctorName());
								intent.putExtra("SendDate", item.getSendDate());
								intent.putExtra("QuestionType", QuestionType);
								intent.putExtra("interviews_flags", interviews_flags);
								intent.putExtra("Flags", 1);
								intent.putExtra("State", State);
								intent.putExtra("docUserID", item.getDoctorUserID());
								intent.putExtra("isNaming", item.getIsNamed());
								intent.putExtra("smallPic", item.getSmallPIcPath());
								intent.putExtra("IsRead", item.isMicroIinterViewRead());
								
								startActivity(intent);
							}
						}
					}
				} catch (Exception e) {
					// Any exception while reading the response, such as a missing field, ends with
					// a data-load-failed message.
					e.printStackTrace();
					MessShow("数据加载失败");
				}
			}
		}, new Response.ErrorListener() {
	
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or server errors close the loading dialog and show the message derived
				// from the Volley error.
				pdDialog.dismiss();
				MessShow(VolleyErrorHelper.getMessage(error, AskDocIndexActivity.this));
			}
		});
		// Uses the same tag as the banner request, so onStop cancels this one too.
		jsonObjectRequest.setTag(AskDocIndexActivity.class.getSimpleName());
		VolleyTool.getInstance(AskDocIndexActivity.this).getmRequestQueue().add(jsonObjectRequest);
		
		} catch (Exception e) {
			// Failures while building the request body are only logged, and no request is queued.
			e.printStackTrace();
		}
	}
}
