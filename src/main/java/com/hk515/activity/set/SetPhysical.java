/*
 * Shows the signed-in user's medical-exam records in two swipeable tabs: current records,
 * requested with Status 0, whose rows carry a cancel button, and finished records, requested with
 * Status 1, which are read-only. onCreate computes the tab-indicator offsets, reads the login
 * credentials, wires the header tabs and builds a ViewPager over a two-fragment list. Each
 * fragment pages through its server list 20 rows at a time by posting an encrypted JSON body
 * through Volley, and it feeds the results to its adapter through a Handler. A confirmed
 * cancellation sets flags, so the finished tab reloads each time it is selected afterwards; onStop
 * cancels requests tagged with the activity's simple name.
 */
package com.hk515.activity.set;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseFragmentActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.view.MListView;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.SettjInfo;
import com.hk515.activity.BaseFragment;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/*体检记录*/
public class SetPhysical extends BaseFragmentActivity{

	private Button btn_back;
	private TextView topMenuTitle;
	private Button btnTopMore;
	private TextView txt_now;
	private TextView txt_over;
	private ViewPager mPager; //页卡内容
	private ArrayList<Fragment> fragmentsList;
	private MyFragmentPagerAdapter adapter;
	private Resources resources;
	/**
	 * Page currently shown, 0 for current records and 1 for finished ones; onPageSelected compares
	 * the new page against it to pick an animation direction, then overwrites it.
	 */
	private int currIndex = 0;
	/**
	 * Left start of the tab indicator, i.e. half the space left in a quarter-screen slot after the
	 * line width.
	 */
	private int offset = 0;
	private int position_one;	//页卡1 ->页卡2 偏移量
	/**
	 * No shown code assigns this, so it is still 0 when InitWidth uses it.
	 */
	private int bottomLineWidth;	//底部导航线的长度
	/**
	 * Replaced in onRestart and again by the fragment's own onResume; onPageSelected calls
	 * refreshData on whichever instance it holds.
	 */
	private OverFragment overAct;	//已结束的体检记录
	private PropertiesManage manage;
	/**
	 * Filled only when PropertiesManage reports a login, and copied into every request body both
	 * fragments send.
	 */
	private String loginName="";
	private String loginPwd="";
	/**
	 * Set to 1 once the user confirms a cancellation and not reset by the shown code, so from then
	 * on every selection of page 1 reloads the finished list.
	 */
	private int flags=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null rather than savedInstanceState means the base activity restores no saved
		// state, so the pager always starts from freshly built fragments.
		super.onCreate(null);
		// Must run before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setyyghacty);
		resources = this.getResources();
		// Offsets are computed first so they exist before any page-change callback; credentials
		// are read before the fragments create their views and send their first request.
		InitWidth();
		init();
		InitViewPager();
		initClick();
	}

	/**
	 * 初始化头部和页签
	 */
	private void init()
	{
		manage = new PropertiesManage();
		if(manage.IsLogin()){
			loginName = this.userInfo.getLoginName();
			loginPwd = this.userInfo.getPasswordDecrypt();
		}
		btn_back=(Button) findViewById(R.id.btn_back);
		topMenuTitle=(TextView) findViewById(R.id.topMenuTitle);
		topMenuTitle.setText("体检记录/退订");
		btnTopMore = (Button) findViewById(R.id.btnTopMore);
		btnTopMore.setVisibility(View.GONE);
		txt_now=(TextView) findViewById(R.id.txt_now);
		txt_over=(TextView) findViewById(R.id.txt_over);
		// Indices 0 and 1 match the fragment order in fragmentsList built by InitViewPager.
		txt_now.setOnClickListener(new MyOnClickListener(0));
		txt_over.setOnClickListener(new MyOnClickListener(1));
	}

	private void initClick()
	{
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
	/**
	 * 初始化ViewPager组件
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();
		NowFragment fragment = new NowFragment();
		overAct=new OverFragment();
		fragmentsList.add(fragment);
		// List order defines page numbers: 0 is the current list and 1 the finished list, as
		// MyOnClickListener and onPageSelected both assume.
		fragmentsList.add(overAct);
		adapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList);
		mPager.setAdapter(adapter);
		// The page is set before the listener is attached, so no onPageSelected call fires for the
		// first page and currIndex stays 0.
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 计算上划线的宽度
	 */
	private void InitWidth()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;

		// Example: a 1080-pixel-wide screen with bottomLineWidth 0 gives offset (270 - 0) / 2 =
		// 135 and position_one 270.
		offset = (int)((screenW / 4.0 - bottomLineWidth) / 2);
		position_one = (int) (screenW / 4.0);
	}

	@Override
	protected void onRestart() {		
		super.onRestart();
		// Credentials are read again because the login may have changed while the activity was
		// stopped.
		manage = new PropertiesManage();
		if(manage.IsLogin()){
			loginName = this.userInfo.getLoginName();
			loginPwd = this.userInfo.getPasswordDecrypt();
		}
		// The same list object is cleared and refilled, then handed back to the adapter, so
		// adapter and activity keep sharing one list.
		fragmentsList.clear();
		NowFragment fragment = new NowFragment();
		overAct=new OverFragment();
		fragmentsList.add(fragment);
		fragmentsList.add(overAct);
		adapter.setFragmentsList(fragmentsList);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only requests tagged with this activity's simple name are cancelled, which covers both
		// fragments' list requests; the cancel-order request carries NowFragment's tag instead.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null)
		{  
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(SetPhysical.class.getSimpleName());
	    }
	}

	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener
	{
		/**
		 * Page index this tab header switches the pager to.
		 */
		private int index = 0;

		public MyOnClickListener(int i)
		{
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {		
		}

		@Override
		public void onPageSelected(int position)
		{
			// A translation is built only when arriving from the other page; the tab being left is
			// always greyed.
			Animation animation = null;
			switch (position)
			{
			case 0:
				if (currIndex == 1)
				{
					// Moves from the second slot back to the start, e.g. 270 to 0 pixels on a
					// 1080-pixel screen.
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					txt_now.setTextColor(resources.getColor(R.color.light_blue));
					txt_now.setBackgroundResource(R.drawable.segmented);
				}
				txt_over.setTextColor(resources.getColor(R.color.tab_gray));
				txt_over.setBackgroundResource(R.drawable.segmented2);
				break;
			case 1:
				// A cancellation may have moved a record into the finished list, so the list is
				// reloaded from page 1 before it is shown.
				if(flags==1){
					overAct.refreshData();
				}
				if (currIndex == 0)
				{
					animation = new TranslateAnimation(offset, position_one, 0, 0);
					txt_over.setTextColor(resources.getColor(R.color.light_blue));
					txt_over.setBackgroundResource(R.drawable.segmented);
				}
				txt_now.setTextColor(resources.getColor(R.color.tab_gray));	
				txt_now.setBackgroundResource(R.drawable.segmented2);
				break;
			}
			currIndex = position;
			// Fill-after keeps the view at the end position once the 300 ms translation completes.
			animation.setFillAfter(true);
			animation.setDuration(300);
		}
	}
	
	/**
	 * Current records tab: loads Status 0 records, shows a loading dialog for the first page, and
	 * lets each row cancel its order.
	 */
	private class NowFragment extends BaseFragment implements MListView.IXListViewListener{
		private SetyyghAdapter nowAdapter;
		private MListView lv;
		private ArrayList<SettjInfo> list;
		private View mView;
		/**
		 * Next page number to request; the handler increments it after each successful load, and
		 * onRefresh resets it to 1.
		 */
		private int pageIndex=1;
		/**
		 * Set when a response returns an empty array; later load-more pages then hide the footer.
		 * onRefresh does not clear it.
		 */
		private boolean isFind=false;
		/**
		 * what 0 means rows were appended straight into the adapter's list; what 1 means refresh
		 * results sit in list and replace the adapter's rows. pageIndex is still the page just
		 * loaded when compared here, so 1 means the first page.
		 */
		private Handler handler = new Handler()
		{
			public void handleMessage(Message msg) 
			{
				if(msg.what==0)
				{
					if(pageIndex==1){
						//上下拉刷新更新时间
						lv.setRefreshTime();
					}
					// The "no data" message only checks after a what-0 load, i.e. the first load
					// or a load-more.
					if(nowAdapter.listadapt.size()==0)
					{
						SetPhysical.this.MessShow("没有数据");
					}
					nowAdapter.notifyDataSetChanged();
				}
				if(msg.what==1){
					nowAdapter.listadapt.clear();
					nowAdapter.listadapt.addAll(list);
					nowAdapter.notifyDataSetChanged();
					//让listView停止刷新
					lv.stopRefresh();	
					// The staging list is emptied after copying, so the next refresh starts
					// collecting from zero.
					list.clear();
					lv.setRefreshTime();
				}
				// After page 1, the "load more" footer shows only if at least 20 rows arrived.
				// After later pages it hides when the total is not a multiple of 20 or an empty
				// page was seen. Example: 45 rows after page 3 gives 45 % 20 = 5, so the footer
				// hides.
				if(pageIndex == 1)
				{
					if(nowAdapter.listadapt.size() >= 20)
						lv.showFooterView(); //显示加载更多
							else
						lv.dismissFooterView(); //隐藏加载更多
				} else {
					lv.dismissLoading();	//隐藏加载中提示
					if(nowAdapter.listadapt.size()%20 != 0 || isFind) {
						lv.dismissFooterView(); //隐藏加载更多
					}
				}
				pageIndex++;
			};
		};
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// attachToRoot is false because the ViewPager adds the page view itself.
			mView=inflater.inflate(R.layout.set_physical,(ViewGroup) getActivity().findViewById(R.id.vPager), false);
			initControll();
			return mView;
		}

		private void initControll() {
			lv = (MListView) mView.findViewById(R.id.lv);
			nowAdapter=new SetyyghAdapter(getActivity());
			lv.setAdapter(nowAdapter);
			lv.setXListViewListener(this);
			// This dialog is dismissed by the list response or the error callback.
			SetPhysical.this.showLoading("提示", "正在加载，请稍候！");
			getData(nowAdapter.listadapt, 0);
		}
		private void getData(final ArrayList<SettjInfo> listInfo,final int what) {
			// One-based inclusive row range: pageIndex 3 asks for rows 41 to 60.
			int startIndex = (pageIndex-1)*20+1;
			int endIndex = pageIndex*20;
			try {
				JSONStringer json = new JSONStringer().object().key("Status").value(0)
						.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("StartIndex").value(startIndex)
						.key("EndIndex").value(endIndex).
						key("LoginName").value(loginName).
						key("PassWord").value(loginPwd).
						endObject();
				// The encrypted form and the MD5 hash are both computed from the same plain JSON;
				// only these two values go to the server, wrapped as ParaHashCBC and ParaHashMd5.
				Map<String, String> mCBCString = Encryption.getEncryption(json.toString());
				String MD5String = Encryption.getMD5(json.toString());
				String CBCString = mCBCString.get("CBCString");
				JSONStringer sjson = new JSONStringer().object().key("ParaHashCBC").value(CBCString)
						.key("ParaHashMd5").value(MD5String).endObject();
				JSONObject object = new JSONObject(sjson.toString());
				String URL=getString(R.string.request_url) + "AppointmentHealthCheck/GetMedicalRecordList";
				MyJsonObjectRequest jsonObjectRequest=new MyJsonObjectRequest(Request.Method.POST, URL, object,new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						
						SetPhysical.this.pdDialog.dismiss();
						try 
						{
							String ReturnMessage = "您的网络不太给力,请稍候再试！";
								if (response.equals("") || response == null)
									return;
								boolean isSuccess = response.getBoolean("IsSuccess");
								String rm = response.getString("ReturnMessage");
								
								if(!rm.equals("") && rm != null)
									ReturnMessage = rm;
								
								if(isSuccess)
								{
									// Rows go into listInfo, which is the adapter's list for what
									// 0 or the staging list for what 1. A missing key throws, and
									// the catch below skips the handler while rows already added
									// stay in place.
									JSONArray array=response.getJSONArray("ReturnData");
									if(array.length()>0 && array!=null){
										for(int i=0;i<array.length();i++)
										{
											JSONObject js = array.getJSONObject(i);
											SettjInfo info=new SettjInfo();
											info.setStatus(js.getString("Status"));
											info.setHospitalName(js.getString("HospitalName"));
											info.setAddress(js.getString("Address"));
											info.setPrice(js.getString("Price"));
											info.setOrderId(js.getLong("OrderId"));
											info.setCheckTime(js.getString("CheckTime"));
											info.setHospitalId(js.getLong("HospitalId"));
											info.setShowPrice(js.getString("ShowPrice"));
											info.setRealName(js.getString("RealName"));
											info.setCheckUpId(js.getLong("CheckUpId"));
											info.setTitle(js.getString("Title"));
											info.setIsShowCancel(js.getBoolean("IsShowCancel"));
											listInfo.add(info);
										}
									}else{
										// An empty page still messages the handler, so the footer
										// state and pageIndex are updated.
										isFind=true;
									}
									handler.sendEmptyMessage(what);
								}else{
									// On failure the handler is not called, so pageIndex is
									// unchanged and the next load asks for the same page.
									SetPhysical.this.MessShow(ReturnMessage);
								}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						SetPhysical.this.pdDialog.dismiss();
						// Network errors end both the pull-to-refresh and the load-more
						// indicators, leaving pageIndex unchanged.
						lv.stopRefresh();
						lv.dismissLoading();
						SetPhysical.this.MessShow(VolleyErrorHelper.getMessage(error, SetPhysical.this));
					}
				});
				// The tag is what onStop uses to cancel this request.
				jsonObjectRequest.setTag(SetPhysical.class.getSimpleName());
				VolleyTool.getInstance(SetPhysical.this).getmRequestQueue()
						.add(jsonObjectRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Owns listadapt, which getData fills directly on load-more, or the handler refills from
		 * the staging list after a refresh.
		 */
		private class SetyyghAdapter extends BaseAdapter{
			private Context context;
			private ArrayList<SettjInfo> listadapt;
			public SetyyghAdapter(Context context) {
				this.context=context;
				listadapt=new ArrayList<SettjInfo>();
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
			public View getView(int position, View convertView,
					ViewGroup parent) {
				final SettjInfo item = listadapt.get(position);
				ViewHolder holder;
				// Recycled rows reuse the holder stored in the view's tag, so findViewById runs
				// only when a row is first inflated.
				if (convertView==null) {
					holder=new ViewHolder();
					convertView=LayoutInflater.from(SetPhysical.this).inflate(R.layout.set_tjlist, null);
					holder.txtname=(TextView) convertView.findViewById(R.id.docgroup_name);
					holder.txtVIP_member=(TextView) convertView.findViewById(R.id.VIP_member);
					holder.txtdochos=(TextView) convertView.findViewById(R.id.docgoup_contentlast);
					holder.txttime=(TextView) convertView.findViewById(R.id.docgoup_contenttime);
					holder.btn_delete=(Button) convertView.findViewById(R.id.btn_backNumber);
					convertView.setTag(holder);
				}else{
					holder=(ViewHolder) convertView.getTag();
				}
				holder.txtname.setText(item.getTitle());
				holder.txtVIP_member.setText(item.getShowPrice());
				holder.txtdochos.setText("机构："+item.getHospitalName());
				holder.txttime.setText("体检时间："+item.getCheckTime());
				// The listener is replaced on every bind so that it captures the item now shown in
				// the recycled row.
				holder.btn_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(context).setTitle("提示")
							.setMessage("确定要退号吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// flags is set when the user confirms, before the server has
									// answered.
									flags=1;
									SetPhysical.this.showLoading("提示", "正在退订请稍候！");
									deleteInfo(item.getOrderId());
								}
							}).setNegativeButton("取消", null).show();
					}
				});
				return convertView;
			}
			
		}

		@Override
		public void onLoadMore() {
			// Appends the page numbered pageIndex to the adapter's list, using the what-0 handler
			// path.
			getData(nowAdapter.listadapt,0);
		}
		@Override
		public void onRefresh() {
			// Restarts from page 1 into a lazily created staging list, which the what-1 handler
			// path then swaps into the adapter.
			pageIndex = 1;
			if(list==null){
				list = new ArrayList<SettjInfo>();
			}
			getData(list,1);
			
		}
		/**
		 * Sends the order id as TreatmentTjId, wrapped the same way as the list request. On
		 * success it shows the server message and calls onRefresh to reload page 1 of the current
		 * list.
		 */
		private void deleteInfo(final long order) {
			try {
				JSONStringer json = new JSONStringer().object().key("TreatmentTjId").value(order)
						.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).
						key("LoginName").value(loginName).
						key("PassWord").value(loginPwd).
						endObject();
				Map<String, String> mCBCString = Encryption.getEncryption(json.toString());
				String MD5String = Encryption.getMD5(json.toString());
				String CBCString = mCBCString.get("CBCString");
				JSONStringer sjson = new JSONStringer().object().key("ParaHashCBC").value(CBCString)
						.key("ParaHashMd5").value(MD5String).endObject();
				JSONObject object = new JSONObject(sjson.toString());
				String URL=getString(R.string.request_url) + "AppointmentHealthCheck/CancelOrder";
				MyJsonObjectRequest jsonObjectRequest=new MyJsonObjectRequest(Request.Method.POST, URL, object,new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						SetPhysical.this.pdDialog.dismiss();
						String ReturnMessage = "您的网络不太给力，请稍候再试！";
						try {
							if (response.equals("") || response == null)
								return;
							boolean isSuccess = response.getBoolean("IsSuccess");
							String rm = response.getString("ReturnMessage");
							if(!rm.equals("") && rm != null)
								ReturnMessage = rm;
							if(isSuccess){
								SetPhysical.this.MessShow(ReturnMessage);
								onRefresh();
							}else{
								SetPhysical.this.MessShow(ReturnMessage);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						SetPhysical.this.pdDialog.dismiss();
						SetPhysical.this.MessShow(VolleyErrorHelper.getMessage(error, SetPhysical.this));
					}
				});
				// Tagged with NowFragment's name, so the activity's onStop cancellation does not
				// match it.
				jsonObjectRequest.setTag(NowFragment.class.getSimpleName());
				VolleyTool.getInstance(getActivity()).getmRequestQueue()
						.add(jsonObjectRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		class ViewHolder{
			TextView txtname,txtVIP_member,txtdochos,txttime;
			Button btn_delete;

		}
		   	
	}
	
	/**
	 * Finished records tab: loads Status 1 records read-only, without a loading dialog, and can be
	 * reloaded by the activity through refreshData.
	 */
	private class OverFragment extends BaseFragment implements MListView.IXListViewListener{
		private SetyyghAdapter overAdapter;
		private ArrayList<SettjInfo> list;
		private MListView lv;
		private View mView;
		private int pageIndex=1;
		private int index=0;
		private boolean isFind = false;
		private Handler handler = new Handler()
		{
			public void handleMessage(Message msg) 
			{
				if(msg.what==0)
				{
					if(pageIndex==1){
						//上下拉刷新更新时间
						lv.setRefreshTime();
					}
					overAdapter.notifyDataSetChanged();
				}
				if(msg.what==1){				
					// Same swap as in NowFragment: refresh results replace the rows, then the
					// staging list is emptied.
					overAdapter.listadapt.clear();
					overAdapter.listadapt.addAll(list);
					overAdapter.notifyDataSetChanged();
					//让listView停止刷新
					lv.stopRefresh();	
					list.clear();
					lv.setRefreshTime();

				}
				// Same footer rule as NowFragment, but with no "no data" message for an empty
				// first page.
				if(pageIndex == 1)
				{
					if(overAdapter.listadapt.size() >= 20)
						lv.showFooterView(); //显示加载更多
							else
						lv.dismissFooterView(); //隐藏加载更多
				} else {
					lv.dismissLoading();	//隐藏加载中提示
					if(overAdapter.listadapt.size()%20 != 0 || isFind) {
						lv.dismissFooterView(); //隐藏加载更多
					}
				}
				pageIndex ++;
			};
		};
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mView=inflater.inflate(R.layout.set_physical,(ViewGroup) getActivity().findViewById(R.id.vPager), false);
			initControll();
			return mView;
		}

		@Override
		public void onResume() {
			super.onResume();
			// Points the activity's overAct at the instance that is actually resumed, so
			// onPageSelected refreshes the fragment on screen.
			overAct = this;
		}

		private void initControll() {
			lv = (MListView) mView.findViewById(R.id.lv);
			overAdapter=new SetyyghAdapter(getActivity());
			lv.setAdapter(overAdapter);
			lv.setXListViewListener(this);
			// No loading dialog here, and this fragment's callbacks do not dismiss pdDialog.
			getData(overAdapter.listadapt, 0);
		}
		private void getData(final ArrayList<SettjInfo> listInfo,final int what) {
			int startIndex = (pageIndex-1)*20+1;
			int endIndex = pageIndex*20;
			try {
				// Status 1 selects the finished list; the rest of the body matches NowFragment's
				// request.
				JSONStringer json = new JSONStringer().object().key("Status").value(1)
						.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("StartIndex").value(startIndex)
						.key("EndIndex").value(endIndex).
						key("LoginName").value(loginName).
						key("PassWord").value(loginPwd).
						endObject();
				Map<String, String> mCBCString = Encryption.getEncryption(json.toString());
				String MD5String = Encryption.getMD5(json.toString());
				String CBCString = mCBCString.get("CBCString");
				JSONStringer sjson = new JSONStringer().object().key("ParaHashCBC").value(CBCString)
						.key("ParaHashMd5").value(MD5String).endObject();
				JSONObject object = new JSONObject(sjson.toString());
				String URL=getString(R.string.request_url) + "AppointmentHealthCheck/GetMedicalRecordList";
				MyJsonObjectRequest jsonObjectRequest=new MyJsonObjectRequest(Request.Method.POST, URL, object,new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							String ReturnMessage = "您的网络不太给力,请稍候再试！";
								if (response.equals("") || response == null)
									return;
								boolean isSuccess = response.getBoolean("IsSuccess");
								String rm = response.getString("ReturnMessage");
								if(!rm.equals("") && rm != null)
									ReturnMessage = rm;
								if(isSuccess)
								{
									JSONArray array=response.getJSONArray("ReturnData");
									if(array.length()>0 && array!=null){
										for(int i=0;i<array.length();i++)
										{
											JSONObject js = array.getJSONObject(i);
											SettjInfo info=new SettjInfo();
											info.setStatus(js.getString("Status"));
											info.setHospitalName(js.getString("HospitalName"));
											info.setAddress(js.getString("Address"));
											info.setPrice(js.getString("Price"));
											info.setOrderId(js.getLong("OrderId"));
											info.setCheckTime(js.getString("CheckTime"));
											info.setHospitalId(js.getLong("HospitalId"));
											info.setShowPrice(js.getString("ShowPrice"));
											info.setRealName(js.getString("RealName"));
											info.setCheckUpId(js.getLong("CheckUpId"));
											info.setTitle(js.getString("Title"));
											info.setIsShowCancel(js.getBoolean("IsShowCancel"));
											listInfo.add(info);
										}
									}else{
										isFind=true;
									}
									handler.sendEmptyMessage(what);
								}else{
									SetPhysical.this.MessShow(ReturnMessage);
								}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						lv.stopRefresh();
						lv.dismissLoading();
						SetPhysical.this.MessShow(VolleyErrorHelper.getMessage(error, SetPhysical.this));
					}
				});
				jsonObjectRequest.setTag(SetPhysical.class.getSimpleName());
				VolleyTool.getInstance(SetPhysical.this).getmRequestQueue()
						.add(jsonObjectRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private class SetyyghAdapter extends BaseAdapter{
			private Context mcontext;
			private ArrayList<SettjInfo> listadapt;
			public SetyyghAdapter(Context context) {
				mcontext=context;
				listadapt=new ArrayList<SettjInfo>();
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
			public View getView(int position, View convertView,
					ViewGroup parent) {
				final SettjInfo item = listadapt.get(position);
				ViewHolder holder;
				if (convertView==null) {
					holder=new ViewHolder();
					// Rows are inflated from the stored context rather than from the activity
					// directly.
					convertView=LayoutInflater.from(mcontext).inflate(R.layout.set_tjlist, null);
					holder.txtname=(TextView) convertView.findViewById(R.id.docgroup_name);
					holder.txtVIP_member=(TextView) convertView.findViewById(R.id.VIP_member);
					holder.txtdochos=(TextView) convertView.findViewById(R.id.docgoup_contentlast);
					holder.txttime=(TextView) convertView.findViewById(R.id.docgoup_contenttime);
					// The cancel button is hidden at inflate time, so this holder has no button
					// field.
					convertView.findViewById(R.id.btn_backNumber).setVisibility(View.GONE);
					convertView.setTag(holder);
				}else{
					holder=(ViewHolder) convertView.getTag();
					convertView.setTag(holder);
				}
				holder.txtname.setText(item.getTitle());
				// Sets fake bold on the title's paint at each bind, including for recycled rows.
				holder.txtname.getPaint().setFakeBoldText(true);
				holder.txtVIP_member.setText(item.getShowPrice());
				holder.txtdochos.setText("机构："+item.getHospitalName());
				holder.txttime.setText("体检时间："+item.getCheckTime());
				return convertView;
			}
			
		}
		@Override
		public void refreshData() {
			pageIndex = 1;
			if(list==null){
				list = new ArrayList<SettjInfo>();
			}
			list.clear();
			getData(list,1);
			
		}

		class ViewHolder{
			TextView txtname,txtVIP_member,txtdochos,txttime;

		}	

		@Override
		public void onLoadMore() {
			// Appends the next page to the adapter's list through the what-0 path.
			getData(overAdapter.listadapt,0);
		}
		@Override
		public void onRefresh() {
			pageIndex = 1;
			if(list==null){
				list = new ArrayList<SettjInfo>();
			}
			getData(list,1);
			
		}
		
	}
	/**
	 * 定义一个FragmentPageAdapter实现ViewPager的适配器
	 *
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Position in this list is the pager page number.
	 */
	private ArrayList<Fragment> fragmentsList;
		/**
		 * onRestart passes the same list object it already shares, refilled with new fragments.
		 */
		public void setFragmentsList(ArrayList<Fragment> fragmentsList) {
			this.fragmentsList = fragmentsList;
		}
		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragmentsList = fragments;
		}

		@Override
		public int getCount() {		
			return fragmentsList.size();
		}
		@Override
		public Fragment getItem(int position) {
			return (Fragment) fragmentsList.get(position);
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

	}
}
