/*
 * Shows a screen with two tabs of appointment records, each kept in its own fragment inside a
 * pager, and lets the user cancel entries in the first tab. Each fragment builds a JSON request
 * with the stored login, passes its text through Encryption, and POSTs the results to the same
 * GetTreatmentList endpoint with a different Status value, 20 rows per page. Responses fill either
 * the adapter's list directly or a staging list that a Handler swaps in later. Cancelling a row
 * calls CancelOrder, clears the matching alarm, reloads the first tab and sets the shared flags
 * field, so the second tab reloads when it is next selected.
 */
package com.hk515.activity.set;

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
import android.support.v4.view.ViewPager.OnPageChangeListener;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseFragment;
import com.hk515.activity.BaseFragmentActivity;
import com.hk515.activity.R;
import com.hk515.entity.SetBespeakRegistrationInfo;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.view.MListView;
import com.hk515.view.MListView.IXListViewListener;
import com.hk515.view.MyViewPager;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Hosts the two record fragments and the tab strip above them, and holds the login fields and the
 * flags value that both inner fragments read.
 */
public class SetBespeakRegistrationActivity extends BaseFragmentActivity {
	private ArrayList<Fragment> fragmentsList;
	private MyViewPager mPager;
	private TextView  txt_now, txt_over;
	private Button btn_back,btnTopMore;
	private TextView topMenuTitle;
	private int currIndex = 0; // 当前页卡编号
	private int bottomLineWidth; // 页卡头标的宽度
	private int offset = 0; // 动画图片偏移量
	private Resources resources;
	/**
	 * Starts at 0 and becomes 1 once a cancellation is confirmed in NowFragment; onPageSelected
	 * reads it to decide whether to reload the second tab.
	 */
	private int flags=0;
	/**
	 * Also the distance the tab indicator moves between the two tabs.
	 */
	private int position_one;// 页卡1 -> 页卡2 偏移量
	private MyFragmentPagerAdapter adapter;
	private PropertiesManage manage;
	/**
	 * Stay empty strings unless PropertiesManage reports a login, and are sent as-is in every list
	 * and cancel request.
	 */
	private String loginName = "",loginPwd="";
	/**
	 * The second-page fragment that onPageSelected calls refreshData on; it is assigned in
	 * InitViewPager.
	 */
	private OverAct overAct;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of the saved state keeps the fragment activity from restoring
		// earlier fragments, so the pages always come from InitViewPager.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.set_viewpager);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		resources = getResources();
		// InitWidth runs while bottomLineWidth still holds its default 0; initClick has to come
		// after init because init looks up btn_back.
		InitWidth();
		init();
		InitViewPager();
		initClick();
	}

	
	
	private void init(){
		manage=new PropertiesManage();
		// The credentials are read once here and again in onRestart, so a login made on another
		// screen shows up when the user returns.
		if(manage.IsLogin()){
			loginName=userInfo.getLoginName();
			loginPwd=userInfo.getPasswordDecrypt();
		}
		btn_back=(Button) findViewById(R.id.btn_back);
		
		topMenuTitle=(TextView) findViewById(R.id.topMenuTitle);
		topMenuTitle.setText("预约记录/退号");
		btnTopMore=(Button) findViewById(R.id.btnTopMore);
		btnTopMore.setVisibility(View.GONE);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight=dm.heightPixels;
		View view=findViewById(R.id.linearLayout1);
		android.view.ViewGroup.LayoutParams para = view.getLayoutParams();
		// Sizes the tab bar to a thirteenth of the screen height, for example 1920 / 13 = 147
		// pixels.
		para.height=screenHeight/13;
		
		txt_now=(TextView) findViewById(R.id.txt_now);
		txt_over=(TextView) findViewById(R.id.txt_over);
		
		// Each label carries the page index it selects: 0 for the first list, 1 for the second.
		txt_now.setOnClickListener(new MyOnClickListener(0));
		txt_over.setOnClickListener(new MyOnClickListener(1));
		
		
	}
	
	private void initClick(){
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

private void InitViewPager(){
	mPager=(MyViewPager) findViewById(R.id.vPager);
		// Called with false, so in this class pages are switched through the tab labels'
		// listeners.
		mPager.setScrollable(false);
		fragmentsList = new ArrayList<Fragment>();
		  getLayoutInflater();
		  NowFragment nowFragment=new NowFragment();
		  overAct=new OverAct();
		  fragmentsList.add(nowFragment);
		  fragmentsList.add(overAct);
		  // The same list object is handed to the adapter, so onRestart can refill it and call
		  // notifyDataSetChanged.
		  adapter=new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList);
		mPager.setAdapter(adapter);
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/* 计算页卡偏移量 */
	private void InitWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// With bottomLineWidth at 0, a 1080-pixel-wide screen gives offset (270 - 0) / 2 = 135 and
		// position_one 270.
		offset = (int) ((screenW / 4.0 - bottomLineWidth) / 2);
		position_one = (int) (screenW / 4.0);
	}
	/**
	 * 头标点击监听
	 *
	 */
	public class MyOnClickListener implements OnClickListener {
		private int index = 0;

		/**
		 * Stores the page index that a click on this label will select.
		 */
		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Selecting a page fires MyOnPageChangeListener.onPageSelected, which restyles both
			// labels.
			mPager.setCurrentItem(index);
		}
	}
	/**
	 * 页卡切换监听
	 *
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		/**
		 * Restyles the tab labels for the new page: the selected label gets light_blue text and
		 * the segmented background, the other gets tab_gray and segmented2.
		 */
		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				// The selected label is highlighted only when arriving from the other page;
				// reselecting the current page just greys the other label again.
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					txt_now.setTextColor(resources.getColor(R.color.light_blue));
					txt_now.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.segmented));
				} 
				txt_over.setTextColor(resources.getColor(R.color.tab_gray));
				txt_over.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.segmented2));
				break;
			case 1:
				// Once any cancellation has been confirmed, every switch to the second page
				// reloads its list so it can pick up the change.
				if(flags==1)
				{
					overAct.refreshData();
				}
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_one, 0, 0);
					txt_over.setTextColor(resources.getColor(R.color.light_blue));
					txt_over.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.segmented));
				} 
				txt_now.setTextColor(resources.getColor(R.color.tab_gray));
				txt_now.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.segmented2));
				
				break;
			}
			// Recorded after the switch so the next selection can tell which page it came from.
			currIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(300);
		}
	}
	/**
	 * Serves pages straight from a list of fragment instances supplied by the activity.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragmentsList;

		public ArrayList<Fragment> getFragmentsList() {
			return fragmentsList;
		}

		public void setFragmentsList(ArrayList<Fragment> fragmentsList) {
			this.fragmentsList = fragmentsList;
		}

		/**
		 * Leaves fragmentsList null, so setFragmentsList must be called before the pager asks for
		 * getCount or getItem.
		 */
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
		public Fragment getItem(int position) {
			return fragmentsList.get(position);
		}

		/**
		 * Reporting every page as gone makes notifyDataSetChanged drop the current pages and ask
		 * the adapter for them again.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}
	/**
	 * Reloads the credentials and rebuilds both fragments each time the activity comes back from
	 * being stopped.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		manage=new PropertiesManage();
		if(manage.IsLogin()){
			loginName=userInfo.getLoginName();
			loginPwd=userInfo.getPasswordDecrypt();
		}
		// The list is cleared and refilled in place because the adapter holds this same object;
		// setFragmentsList then points it at the list again.
		fragmentsList.clear();
		  NowFragment nowFragment=new NowFragment();
		  OverAct overAct=new OverAct();
		  fragmentsList.add(nowFragment);
		  fragmentsList.add(overAct);
		adapter.setFragmentsList(fragmentsList);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both fragments tag their requests with NowFragment's simple name, so this one cancelAll
		// drops pending list and cancel requests from either page.
		if(VolleyTool.getInstance(SetBespeakRegistrationActivity.this).getmRequestQueue()!=null){
			VolleyTool.getInstance(SetBespeakRegistrationActivity.this).getmRequestQueue()
			.cancelAll(NowFragment.class.getSimpleName());
		}
	}

/**
 * First page: lists records fetched with Status 0, pages 20 at a time through MListView's refresh
 * and load-more callbacks, and handles cancelling.
 */
private class NowFragment extends Fragment implements
		IXListViewListener
{
	private View mMainView;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private MListView lv;
	private SetyyghAdapter nowAdapter;
	private AlertDialog alDialog;
	/**
	 * One-based number of the next page to ask for; the Handler increments it after each page is
	 * applied, and a refresh or cancel resets it to 1.
	 */
	private int pageIndex=1;
	/**
	 * Staging list for a refresh: rows are loaded here first and copied into the adapter only when
	 * the response arrives, so the old rows stay on screen until then.
	 */
	private ArrayList<SetBespeakRegistrationInfo> list;
	private TextView txt_noData;
	/**
	 * isFind records that a successful response came back with no rows; isLoading blocks a second
	 * getdata call while one request is in flight.
	 */
	private boolean isFind=false,isLoading=false;
	private void initLoder() {
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaultt)
				.showImageOnFail(R.drawable.defaultt).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 initLoder();
		 LayoutInflater inflater=getActivity().getLayoutInflater();
		 // The view is built once, in onCreate, with the pager only as layout parent and not
		 // attached, so initControll can start loading before onCreateView.
		 mMainView=inflater.inflate(R.layout.set_bespeak_registration, (ViewGroup)getActivity().findViewById(R.id.vPager), false);
			initControll();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same view is returned each time onCreateView runs; if it is still inside an earlier
		// parent, that parent's children are removed first so it can be added again.
		ViewGroup parent = (ViewGroup) mMainView.getParent();  
        if (parent != null) {
        	parent.removeAllViewsInLayout();
        }
        return mMainView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	private void initControll() {
		lv=(MListView) mMainView.findViewById(R.id.lv);
		txt_noData=(TextView) mMainView.findViewById(R.id.txt_noData);
		nowAdapter=new SetyyghAdapter(getActivity());
		lv.setAdapter(nowAdapter);
		lv.setXListViewListener(this);
		// Only this fragment shows the activity's loading indicator on its first load; the
		// callbacks call dismissLoading.
		showLoading();
		getdata(nowAdapter.listadapt,0);
	}
	
	
	
	/**
	 * Requests page pageIndex, appends the parsed rows to listInfo and then posts what to the
	 * Handler: 0 means listInfo is the adapter's own list, 2 means it is the staging list to swap
	 * in.
	 */
	private void getdata(final ArrayList<SetBespeakRegistrationInfo> listInfo,final int what){
		// A call made while a request is running does nothing, so a load-more during a refresh is
		// dropped rather than queued.
		if(!isLoading){
			isLoading=true;
			// Pages are 20 rows with one-based inclusive bounds; pageIndex 3 asks for rows 41 to
			// 60.
			int startIndex=(pageIndex-1)*20+1;
			int endIndex=pageIndex*20;
			try {
				JSONStringer vehicle = new JSONStringer()
				.object()
				.key("Status").value(0)
				.key("LoginName").value(loginName)
				.key("PassWord").value(loginPwd)
				.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
				.key("StartIndex").value(startIndex)
				.key("EndIndex").value(endIndex)
				.endObject();
				// The plain JSON text goes only into the two Encryption calls; the request body
				// carries just the CBCString entry and the MD5 result.
				Map<String, String> mCBCString=Encryption.getEncryption(vehicle.toString());
				String MD5String=Encryption.getMD5(vehicle.toString());
				String CBCString=mCBCString.get("CBCString");
				vehicle = new JSONStringer()
				.object()
				.key("ParaHashCBC").value(CBCString)
				.key("ParaHashMd5").value(MD5String)
				.endObject();
				JSONObject object=new JSONObject(vehicle.toString());
				String URL=getString(R.string.request_url)+"AppointmentRegisters/GetTreatmentList";
				MyJsonObjectRequest mjor=new MyJsonObjectRequest(Method.POST, URL, object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						dismissLoading();
						isLoading=false;
						try {
							String ReturnMessage="您的网络不太给力，请稍候再试！";
							// The built-in network message is kept unless the server returns a
							// non-empty ReturnMessage.
							if(!response.equals("") && response!=null){
								boolean isSuccess=response.getBoolean("IsSuccess");
								String rm=response.getString("ReturnMessage");
								if(!rm.equals("") && rm!=null)
									ReturnMessage=rm;
								
								if(isSuccess){
									JSONArray array=response.getJSONArray("ReturnData");
									// A successful but empty ReturnData sets isFind, which the
									// Handler uses to hide the load-more footer.
									if(array.length()>0 && array!=null){
										for (int i = 0; i < array.length(); i++) {
											JSONObject js=array.getJSONObject(i);
											SetBespeakRegistrationInfo info
											=new SetBespeakRegistrationInfo(js.getLong("Id"),js.getString("HospitalName")
													,js.getString("DoctorName"),js.getString("DepartmentName"),
													js.getString("SeeDoctorTime"),js.getString("TreatmentCode"),
													js.getString("IconUrl"),js.getString("RealName"));
											listInfo.add(info);
										}
									}else{
										isFind=true;
									}
									// The Handler runs only after a successful response; when
									// IsSuccess is false the message is shown and the list and
									// pageIndex are left as they were.
									handler.sendEmptyMessage(what);
								}else{
									MessShow(ReturnMessage);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the loading flag and every indicator are reset so the
						// user can pull again.
						isLoading=false;
						dismissLoading();
						lv.stopRefresh();
						lv.dismissLoading();
						MessShow(VolleyErrorHelper.getMessage(error, SetBespeakRegistrationActivity.this));
					}
				});
				// This tag is what onDestroy cancels by.
				mjor.setTag(NowFragment.class.getSimpleName());
				VolleyTool.getInstance(SetBespeakRegistrationActivity.this).getmRequestQueue().add(mjor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Adapter for the first page; listadapt is the list the rows are drawn from, and getdata
	 * appends to it directly on load-more.
	 */
	private class SetyyghAdapter extends BaseAdapter {
		private ArrayList<SetBespeakRegistrationInfo> listadapt;
		private Context context;

		public SetyyghAdapter(Context context) {
			this.context = context;
			listadapt = new ArrayList<SetBespeakRegistrationInfo>();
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final SetBespeakRegistrationInfo item = listadapt.get(position);
			ViewHolder holder = null;
			View view = null;
			// view starts as null, so each call inflates a new row and fills a fresh ViewHolder
			// before binding the data.
			if (view == null) {
				holder = new ViewHolder();
				view = getActivity().getLayoutInflater().inflate(R.layout.set_bespeak_registration_item, null);
				
				holder.pic_tou = (ImageView) view.findViewById(R.id.docgroup_image);
				holder.txtname = (TextView) view
						.findViewById(R.id.doctorName);
				holder.txtDepartmentName=(TextView) view
				.findViewById(R.id.departmentName);
				holder.txtHospitalName=(TextView) view
				.findViewById(R.id.hospitalName);
				
				holder.txttime = (TextView) view
						.findViewById(R.id.docgoup_contenttimelast);
				holder.txtfamilyname = (TextView) view
						.findViewById(R.id.docgoup_familyname);
				holder.txthao=(TextView) view.findViewById(R.id.docgoup_yuyuehao);
				holder.btn_delete=(TextView) view.findViewById(R.id.docgroup_btn);
				
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
				view.setTag(holder);
			}

			holder.txtname.setText(item.getDoctorName());
			// Department is written only when it is non-empty.
			if(!item.getDepartmentName().equals("")&&item.getDepartmentName()!=null){
				holder.txtDepartmentName.setText(item.getDepartmentName());
			}
			holder.txtHospitalName.setText(item.getHospitalName());
			holder.txtname.getPaint().setFakeBoldText(true);
			
			holder.txttime.setText(item.getSeeDoctorTime());
			holder.txtfamilyname.setText("就诊人：" + item.getRealName());
			// A missing TreatmentCode leaves just the label.
			if(item.getTreatmentCode()==null){
				holder.txthao.setText("预约号：");
				}else{
					holder.txthao.setText("预约号："+item.getTreatmentCode());
				}
			
			String PicPath = item.getIconUrl();
			// A null, empty or literal "null" IconUrl shows the default drawable; anything else is
			// loaded through ImageLoader with the shared options.
			if (PicPath != null && !"".equals(PicPath) && !"null".equals(PicPath)) {
				loader.displayImage(PicPath, holder.pic_tou, options);
			} else {
				holder.pic_tou.setImageResource(R.drawable.defaultt);
			}
			
			holder.btn_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each tap builds a new confirmation dialog; tapping outside it does not close
					// it.
					alDialog = new AlertDialog.Builder(getActivity()).create();
					alDialog.setCanceledOnTouchOutside(false);
					alDialog.show();
					Window window = alDialog.getWindow();
					// The custom layout is set only after show(), because AlertDialog builds its
					// own content when first shown and would replace anything set earlier.
					window.setContentView(R.layout.show_dialog);
					TextView txt_content=(TextView) window.findViewById(R.id.txt_content);
					txt_content.setText("确定要取消退号吗？");
					Button btn_cancel=(Button) window.findViewById(R.id.btn_cancel);
					Button btn_ok=(Button) window.findViewById(R.id.btn_ok);
					btn_cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alDialog.dismiss();
						}
					});
					btn_ok.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Marks the activity so the second page reloads the next time it is
							// selected, then sends the cancel for this row's id.
							flags=1;
							deleteMsg(item.getId());
							alDialog.dismiss();
						}
					});
				}
			});
			return view;
		}

	}

	class ViewHolder {
		private ImageView pic_tou;
		private TextView txtname,txtdocgroup,txttime,txtfamilyname,txtDepartmentName,txtHospitalName;
		private TextView txthao;
		private TextView btn_delete;
	}
	
	/**
	 * Applies a finished load on the main thread. what 0 means rows were already appended to the
	 * adapter list, what 2 means the staging list replaces it, and what 1 comes from a successful
	 * cancel and starts a reload.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (pageIndex == 1) {
					lv.setRefreshTime();
				}
				if(nowAdapter.listadapt!=null
						&&nowAdapter.listadapt.size()==0){
					txt_noData.setVisibility(View.VISIBLE);
				}
				nowAdapter.notifyDataSetChanged();
			}if (msg.what == 2) {
				nowAdapter.listadapt.clear();
				nowAdapter.listadapt.addAll(list);
				nowAdapter.notifyDataSetChanged();
				lv.stopRefresh();
				list.clear();
				lv.setRefreshTime();
			}
			// A successful cancel reloads from the first page into the staging list, and that
			// response comes back as what 2.
			if(msg.what==1){
				boolean isSuccess=(Boolean)msg.obj;
				if(isSuccess){
					pageIndex=1;
					if(list==null)
					{
						list=new ArrayList<SetBespeakRegistrationInfo>();
					}
					getdata(list,2);
				}
				// Returns early so the footer logic and pageIndex++ below run only when the
				// reload's own response arrives.
				return;
			}
			// After a first page the footer appears only when a full 20 rows came back, and the
			// no-data text follows whether the list is empty.
			if (pageIndex == 1) {
				if (nowAdapter.listadapt.size() >= 20) {
					lv.showFooterView();
				} else {
					if(nowAdapter.listadapt!=null){
						if(nowAdapter.listadapt.size()==0){
							txt_noData.setVisibility(View.VISIBLE);
						}else{
							txt_noData.setVisibility(View.GONE);
						}
					}
					lv.dismissFooterView();
				}
			} else {
				lv.dismissLoading();
				// Later pages hide the footer when the total is not a multiple of 20 or an empty
				// page was seen; for example 20 then 7 rows gives 27 % 20 = 7, so it is hidden.
				if (nowAdapter.listadapt.size() % 20 != 0
						|| isFind) {
					lv.dismissFooterView();
				}
			}
			// pageIndex moves on only after a page has been applied, so a failed request asks for
			// the same page next time.
			pageIndex++;
		}
	};
	
	/**
	 * 
	 * 取消预约，并取消对应的提醒
	 */
	private void deleteMsg(final long id){
		// Sends CancelOrder for one record; on success it clears that record's alarm and posts
		// what 1 so the list reloads.
		try {
			JSONStringer vehicle = new JSONStringer()
			.object()
			.key("TreatmentId").value(id)
			.key("LoginName").value(loginName)
			.key("PassWord").value(loginPwd)
			.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
			.endObject();
			// The body is built the same way as in getdata: only the Encryption results are sent,
			// not the plain JSON.
			Map<String, String> mCBCString=Encryption.getEncryption(vehicle.toString());
			String MD5String=Encryption.getMD5(vehicle.toString());
			String CBCString=mCBCString.get("CBCString");
			vehicle = new JSONStringer()
			.object()
			.key("ParaHashCBC").value(CBCString)
			.key("ParaHashMd5").value(MD5String)
			.endObject();
			JSONObject object=new JSONObject(vehicle.toString());
			String URL=getString(R.string.request_url)+"AppointmentRegisters/CancelOrder";
			MyJsonObjectRequest mjor=new MyJsonObjectRequest(Method.POST, URL, object, new Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					String ReturnMessage="您的网络不太给力，请稍候再试！";
					try {
						if(!response.equals("") && response!=null){
							boolean isSuccess=response.getBoolean("IsSuccess");
							String rm=response.getString("ReturnMessage");
							if(!rm.equals("") && rm!=null)
								ReturnMessage=rm;
							
							if(isSuccess){
								// AlarmManager.cancel matches on the intent's action, package and
								// request code, so these must be the same ones used when the alarm
								// was scheduled; getAlarmID(id) supplies the request code from the
								// record id.
								Intent intent = new Intent();
								intent.setAction("com.hk515.activity.receiver");
								intent.setPackage(getPackageName());
								int requestCode=getAlarmID(id);
								PendingIntent sender = PendingIntent.getBroadcast(SetBespeakRegistrationActivity.this, requestCode, intent,
										PendingIntent.FLAG_IMMUTABLE);
								AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
								am.cancel(sender);
								
								MessShow(ReturnMessage);
								// Carries the success flag as obj because the Handler's what 1
								// branch casts it back to Boolean.
								Message msg=new Message();
								msg.what=1;
								msg.obj=isSuccess;
								handler.sendMessage(msg);
							}else{
								MessShow(ReturnMessage);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					MessShow(VolleyErrorHelper.getMessage(error, SetBespeakRegistrationActivity.this));
				}
			});
			// Sharing NowFragment's tag lets onDestroy cancel a pending cancel request too.
			mjor.setTag(NowFragment.class.getSimpleName());
			VolleyTool.getInstance(getActivity()).getmRequestQueue().add(mjor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 上拉刷新，加载更多
	 */
	@Override
	public void onLoadMore() {
		// Appends the next page straight into the adapter's list using the current pageIndex, and
		// answers with what 0.
		lv.showLoading();
		getdata(nowAdapter.listadapt,0);
	}

	/**
	 * 
	 * 刷新数据
	 */
	@Override
	public void onRefresh() {
		// Restarts at page 1 and loads into the staging list, so the current rows stay visible
		// until the reply swaps them in through what 2.
		pageIndex = 1;
		if (list == null) {
			list = new ArrayList<SetBespeakRegistrationInfo>();
		}
		getdata(list,2);
	}
}

/**
 * Second page: the same list flow as NowFragment but with Status 20, no cancel button, and a
 * refreshData that the activity calls after a cancellation.
 */
private class OverAct extends BaseFragment implements
		IXListViewListener{

	private View mMainView;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private MListView lv;
	private SetyyghAdapter overAdapter;
	private int pageIndex=1;
	private ArrayList<SetBespeakRegistrationInfo> list;
	private TextView txt_noData;
	private boolean isFind=false,isLoading=false;
	private SimpleDateFormat format;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 initLoder();
		 LayoutInflater inflater=getActivity().getLayoutInflater();
		 // As in NowFragment, the view is inflated once here and reused by onCreateView.
		 mMainView=inflater.inflate(R.layout.set_bespeak_registration, (ViewGroup)getActivity().findViewById(R.id.vPager), false);
			initControll();
	}
	
	private void initLoder() {
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaultt)
				.showImageOnFail(R.drawable.defaultt).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup parent = (ViewGroup) mMainView.getParent();  
        if (parent != null) {
        	parent.removeAllViewsInLayout();
        }
        return mMainView;
	}
		
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	private void initControll() {
		lv=(MListView) mMainView.findViewById(R.id.lv);
		txt_noData=(TextView) mMainView.findViewById(R.id.txt_noData);
		overAdapter=new SetyyghAdapter(getActivity());
		lv.setAdapter(overAdapter);
		lv.setXListViewListener(this);
		// The first load runs without showing the activity's loading indicator.
		getData(overAdapter.listadapt,0);
	}
	
	private void getData(final ArrayList<SetBespeakRegistrationInfo> listInfo,final int what){
		if(!isLoading){
			isLoading=true;
			// Same paging as NowFragment: pageIndex 2 asks for rows 21 to 40.
			int startIndex=(pageIndex-1)*20+1;
			int endIndex=pageIndex*20;
			try {
				JSONStringer vehicle = new JSONStringer()
				.object()
				.key("Status").value(20)
				.key("LoginName").value(loginName)
				.key("PassWord").value(loginPwd)
				.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
				.key("StartIndex").value(startIndex)
				.key("EndIndex").value(endIndex)
				.endObject();
				Map<String, String> mCBCString=Encryption.getEncryption(vehicle.toString());
				String MD5String=Encryption.getMD5(vehicle.toString());
				String CBCString=mCBCString.get("CBCString");
				vehicle = new JSONStringer()
				.object()
				.key("ParaHashCBC").value(CBCString)
				.key("ParaHashMd5").value(MD5String)
				.endObject();
				JSONObject object=new JSONObject(vehicle.toString());
				String URL=getString(R.string.request_url)+"AppointmentRegisters/GetTreatmentList";
				MyJsonObjectRequest mjor=new MyJsonObjectRequest(Method.POST, URL, object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						isLoading=false;
						try {
							String ReturnMessage="您的网络不太给力，请稍候再试！";
							if(!response.equals("") && response!=null){
								boolean isSuccess=response.getBoolean("IsSuccess");
								String rm=response.getString("ReturnMessage");
								if(!rm.equals("") && rm!=null)
									ReturnMessage=rm;
								
								if(isSuccess){
									JSONArray array=response.getJSONArray("ReturnData");
									if(array.length()>0 && array!=null){
										for (int i = 0; i < array.length(); i++) {
											JSONObject js=array.getJSONObject(i);
											SetBespeakRegistrationInfo info=
													new SetBespeakRegistrationInfo(js.getLong("Id"),js.getString("HospitalName")
													,js.getString("DoctorName"),js.getString("DepartmentName"),
													js.getString("SeeDoctorTime"),js.getString("TreatmentCode"),
													js.getString("IconUrl"),js.getString("RealName"));
											listInfo.add(info);
										}
									}else{
										isFind=true;
									}
									// Here what 1 marks a staging-list reload and 0 an append;
									// this Handler has no what 2.
									handler.sendEmptyMessage(what);
								}else{
									SetBespeakRegistrationActivity.this.MessShow(ReturnMessage);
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
						// The error path closes the activity's pdDialog directly, along with
						// MListView's refresh and loading indicators.
						SetBespeakRegistrationActivity.this.pdDialog.dismiss();
						lv.stopRefresh();
						lv.dismissLoading();
						
						SetBespeakRegistrationActivity.this.MessShow(VolleyErrorHelper.getMessage(error, SetBespeakRegistrationActivity.this));
					}
				});
				// Tagged with NowFragment's name so the activity's onDestroy cancel also covers
				// these requests.
				mjor.setTag(NowFragment.class.getSimpleName());
				VolleyTool.getInstance(SetBespeakRegistrationActivity.this).getmRequestQueue().add(mjor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private class SetyyghAdapter extends BaseAdapter {
		private ArrayList<SetBespeakRegistrationInfo> listadapt;
		private Context context;

		public SetyyghAdapter(Context context) {
			this.context = context;
			listadapt = new ArrayList<SetBespeakRegistrationInfo>();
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			SetBespeakRegistrationInfo item = listadapt.get(position);
			ViewHolder holder = null;
			View view = null;
			if (view == null) {
				holder = new ViewHolder();
				view = getActivity().getLayoutInflater().inflate(R.layout.set_bespeak_registration_item, null);
				
				holder.pic_tou = (ImageView) view.findViewById(R.id.docgroup_image);
				holder.txtname = (TextView) view
						.findViewById(R.id.doctorName);
				holder.txtDepartmentName=(TextView) view
				.findViewById(R.id.departmentName);	
				holder.txtHospitalName=(TextView) view.findViewById(R.id.hospitalName);
						
				holder.txttime = (TextView) view
						.findViewById(R.id.docgoup_contenttimelast);
				holder.txtfamilyname = (TextView) view
						.findViewById(R.id.docgoup_familyname);
				holder.txthao=(TextView) view.findViewById(R.id.docgoup_yuyuehao);
				// The cancel button is hidden but keeps its space, so rows line up with the first
				// page's layout.
				view.findViewById(R.id.docgroup_btn).setVisibility(View.INVISIBLE);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
				view.setTag(holder);
			}

			holder.txtname.setText(item.getDoctorName());
			holder.txtDepartmentName.setText(item.getDepartmentName());
			holder.txtHospitalName.setText(item.getHospitalName());	
			holder.txtname.getPaint().setFakeBoldText(true);
			
			holder.txttime.setText(item.getSeeDoctorTime());
			holder.txtfamilyname.setText("就诊人：" + item.getRealName());
			if(item.getTreatmentCode()==null){
			holder.txthao.setText("预约号：");
			}else{
				holder.txthao.setText("预约号："+item.getTreatmentCode());
			}
			String PicPath = item.getIconUrl();
			if (PicPath != null && !"".equals(PicPath) && !"null".equals(PicPath)) {
				loader.displayImage(PicPath, holder.pic_tou, options);
			} else {
				holder.pic_tou.setImageResource(R.drawable.defaultt);
			}
			
			return view;
		}

	}

	class ViewHolder {
		private ImageView pic_tou;
		private TextView txtname,txtdocgroup,txttime,txtfamilyname,txtDepartmentName,txtHospitalName;
		private TextView txthao;
	}
	
	/**
	 * Same paging rules as NowFragment's Handler; the only difference is that what 1 swaps the
	 * staging list into the adapter, and no early return is needed since no cancel flows through
	 * here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (pageIndex == 1) {
					lv.setRefreshTime();
				}
				if(overAdapter.listadapt.size()==0){
					txt_noData.setVisibility(View.VISIBLE);
				}
				overAdapter.notifyDataSetChanged();
			}
			// Copies the reloaded rows into the adapter list and empties the staging list for the
			// next reload.
			if (msg.what == 1) {
				overAdapter.listadapt.clear();
				overAdapter.listadapt.addAll(list);
				overAdapter.notifyDataSetChanged();
				lv.stopRefresh();
				list.clear();
				lv.setRefreshTime();
			}
			// what 0 and what 1 both end here, so a reload leaves pageIndex at 2 just as a first
			// load does.
			if (pageIndex == 1) {
				if (overAdapter.listadapt.size() >= 20) {
					lv.showFooterView();
				} else {
					if(overAdapter.listadapt.size()==0){
						txt_noData.setVisibility(View.VISIBLE);
					}else{
						txt_noData.setVisibility(View.GONE);
					}
					lv.dismissFooterView();
				}
			} else {
				lv.dismissLoading();
				if (overAdapter.listadapt.size() % 20 != 0
						|| isFind) {
					lv.dismissFooterView();
				}
			}
			pageIndex++;
		}
	};
	
	/**
	 * 
	 * 重新加载数据
	 */
	@Override
	public void refreshData(){
		// Called from the activity's onPageSelected; restarts at page 1 and answers with what 1.
		pageIndex = 1;
		if (list == null) {
			list = new ArrayList<SetBespeakRegistrationInfo>();
		}
		// Clearing first drops any rows left from a load whose response was never applied.
		list.clear();
		getData(list,1);
	}

	/**
	 * 
	 * 上拉刷新，加载更多
	 */
	@Override
	public void onLoadMore() {
		// Appends the next page into the adapter's list; if a request is already running, getData
		// ignores the call.
		lv.showLoading();
		getData(overAdapter.listadapt,0);
	}

	/**
	 * 
	 * 刷新数据
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh: the reply replaces the shown rows through what 1.
		pageIndex = 1;
		if (list == null) {
			list = new ArrayList<SetBespeakRegistrationInfo>();
		}
		getData(list,1);
	}
}
}
