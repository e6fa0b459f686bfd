/*
 * Shows a paged list of doctors from the QAService/NewFindDoctor endpoint, 20 rows per page.
 * onCreate sends the first request through doJsonRequest. Its result arrives at this activity's
 * own onResponse, which adds a header, builds MyAdapter and registers the activity as the list's
 * pull listener. After that, onRefresh replaces the list and onLoadMore appends the next range.
 * Every request body comes from getRequestObject and is tagged with the class's simple name so
 * onStop can cancel it; the footer line is removed after a short page and restored after a full
 * one, tracked by isRemoveLine.
 */
package com.hk515.activity.askdoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.myquestion.MyQuestionDetailActivity;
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

public class OndutyDocListActivity extends BaseActivity implements MListView.IXListViewListener, Response.Listener<JSONObject>, Response.ErrorListener{
	private Button btnTopMore;
	private MListView lv;
	private LayoutInflater inflater;
	private MyAdapter adapter;
	private SimpleDateFormat format;
	
	/**
	 * list holds the rows the adapter shows; onResponse and onRefresh replace it with a new object
	 * and a new adapter, while onLoadMore appends to it in place, so its size is the count the
	 * next page's start index is computed from.
	 */
	private List<OrderDoctorInfo> list,tempList;
	/**
	 * Sent as LoginName and PassWord in every request body; both stay empty strings when the user
	 * is not logged in.
	 */
	private String LoginName = "",Password = "";
	/**
	 * Only the value "2" lets a row tap open the question detail; any other or empty value leads
	 * to registration instead.
	 */
	private String IsExperienceState = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onduty_doc_lv);
		
		//初始化控件
		initControll();
		//请求 json 数据
		doJsonRequest(1, 20);
		//初始化点击事件
		initClick();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		manage=new PropertiesManage();
		isLogin=manage.IsLogin();
		if (isLogin) {
			info=manage.GetUser();
			LoginName = info.getLoginName();
			Password = info.getPasswordDecrypt();
			IsExperienceState = info.getIsExperienceState();
		}
		// No adapter means the first load never got an answer, for example because onStop
		// cancelled it, so the first page is requested again.
		if (adapter == null) {
			dismissLoading();
			doJsonRequest(1, 20);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (VolleyTool.getInstance(this).getmRequestQueue()!=null) {
			// One tag covers the first load, refresh and load-more requests, so all pending ones
			// are cancelled together.
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(OndutyDocListActivity.class.getSimpleName());
		}

	}
	
	/**
     * 初始化控件
     */
	private void initControll() {
		setClickBackListener(R.id.btn_back);
		setText(R.id.btnTopMore, "医生介绍");
		setText(R.id.topMenuTitle, "名医导诊台");

		// The credentials read here go into the first request, so this must run before
		// doJsonRequest in onCreate.
		if (isLogin) {
			info=manage.GetUser();
			LoginName = info.getLoginName();
			Password = info.getPasswordDecrypt();
			IsExperienceState = info.getIsExperienceState();
		}
		
		btnTopMore = (Button) findViewById(R.id.btnTopMore);
		lv = (MListView) findViewById(R.id.lv);
		// Gives list a non-null start so list.size() works before the first response replaces it.
		list=new ArrayList<OrderDoctorInfo>();
	}

	/**
     * 初始化控件的点击事件
     */
	private void initClick() {
		
		//ListView 条目的点击事件
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				OrderDoctorInfo info = (OrderDoctorInfo) lv.getItemAtPosition(arg2);
				// A null item is ignored, so the tap does nothing.
				if (info != null && !"".equals(info)) {
					
					// Three outcomes: not logged in opens login; logged in with experience state
					// "2" opens the question detail for this doctor's id and name; any other state
					// opens real-name registration.
					if (isLogin) {
						if(IsExperienceState != null && !"".equals(IsExperienceState)){
							if("2".equals(IsExperienceState)){
								//进入咨询详情
								Intent intent = new Intent(OndutyDocListActivity.this, MyQuestionDetailActivity.class);
								intent.putExtra("DoctorUserID", info.getUserId());
								intent.putExtra("DoctorUserName", info.getRealName());
								intent.putExtra("ValidateEntry", 0);
								startActivity(intent);
							}else{
								//完成注册
								Intent intent = new Intent(OndutyDocListActivity.this,UserRegisterRealActivity.class);
								startActivity(intent);
								
							}
						}else{
							Intent intent = new Intent(OndutyDocListActivity.this,UserRegisterRealActivity.class);
							startActivity(intent);
						}
					}else {
						//请先登陆
						Intent intent = new Intent(OndutyDocListActivity.this,UserLoginActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		
		//点击进入列表
		btnTopMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(OndutyDocListActivity.this, OndutyDocDetailListActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Records whether the footer is currently removed, so isAddFooterView adds it back only once
	 * after each removal and never adds it twice.
	 */
	boolean isRemoveLine = false;
	/**
	 * 恢复之前去除的footView
	 */
	private void isAddFooterView() {
		if (isRemoveLine) {
			lv.addFooterView();
			isRemoveLine = false;
		}
	}
	
	/**
	 * 当数据不满的时候去除footView 底部的线
	 */
	private void isRemoveFooterView() {
		// Restores any earlier removed footer first, so the removal below always acts on an
		// attached footer, then hides and removes it and marks it removed.
		isAddFooterView();
		lv.dismissFooterView();
		lv.removeFooterView();
		isRemoveLine = true;
	}
	
	/**
	 * 加载
	 */
	private void onLoad() {
		// 下拉刷新
		format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		// Ends both the pull-down spinner and the load-more indicator, so the same method closes
		// either operation on success or error.
		lv.stopRefresh();
		lv.dismissLoading();
		lv.setRefreshTime(date);
	}

	//下拉刷新
	@Override
	public void onRefresh() {
		// Refresh always fetches the first range, 1 to 20, and replaces the whole list, dropping
		// any pages loaded before.
		String Url = getRequestUrl();
		JSONObject object = getRequestObject(1,20);
		
		MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST, Url, object, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if(list!=null&&!"".equals(list)&&list.size()>0){
					list.clear();
				}
				
				// getList returns a new list, so the clear above only empties the discarded one;
				// the new list is bound to a fresh adapter below.
				list=getList(response);
				onLoad();
				// Fewer than 20 rows means no further page exists, so the load-more footer is
				// removed; a full page keeps it shown.
				if(list.size()<20){
					//底部的线条
					isRemoveFooterView();
				}else{
					isAddFooterView();
					lv.showFooterView();
				}
				adapter = new MyAdapter(OndutyDocListActivity.this,list);
				lv.setAdapter(adapter);
				 // 设置xlistview可以上拉刷新和下拉加载  
	            lv.setXListViewListener(OndutyDocListActivity.this);  
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onLoad();
				MessShow(VolleyErrorHelper.getMessage(error, OndutyDocListActivity.this));
			}
		});
		req.setTag(OndutyDocListActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(req);
	}
	
	//加载更多
	@Override
	public void onLoadMore() {
		lv.showLoading();
		tempList=new ArrayList<OrderDoctorInfo>();
		
		String Url = getRequestUrl();
		// Indices are 1-based and inclusive: with 20 rows shown, StartIndex = 21 and EndIndex = 21
		// + 20 - 1 = 40, exactly one more page.
		int StartIndex = list.size()+1;
		int EndIndex = StartIndex+20-1;
		
		JSONObject object = getRequestObject(StartIndex,EndIndex);
		
		MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST, Url, object, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				tempList=getList(response);
				
				// Appends to the same list object the adapter holds, so notifyDataSetChanged shows
				// the new rows without a new adapter.
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				
				onLoad();
				
				// An empty page and a short page both mean no more data, and both remove the
				// footer.
				if(tempList.size()==0){
					//底部的线条
					isRemoveFooterView();
					
				}else if(tempList.size()<20){
					isRemoveFooterView();
				}else{
					isAddFooterView();
					lv.showFooterView();
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				onLoad();
				MessShow(VolleyErrorHelper.getMessage(error, OndutyDocListActivity.this));
			}
		});
		req.setTag(OndutyDocListActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(req);
	}
	

	/**
	 * 获取请求路径
	 * @return
	 */
	private String getRequestUrl() {
		// The base address from the string resource with the service path appended.
		return getString(R.string.request_url)+"QAService/NewFindDoctor";
	}

	/**
	 * 获取请求参数
	 * @param StartIndex
	 * @param EndIndex
	 * @return
	 */
	private JSONObject getRequestObject(int StartIndex, int EndIndex) {
		JSONObject object=null;
		try {
			// Only the credentials and the index range vary; the filters are fixed: empty search
			// name, department, city and hospital ids of 0, no recommend filter, and doctor type
			// 4.
			JSONStringer paraJson = new JSONStringer().object()
					.key("LoginName").value(LoginName)
					.key("PassWord").value(Password)
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("SearchName").value("")
					.key("ProDepartmentId").value(0)
					.key("CityId").value(0)
					.key("HospitalId").value(0)
					.key("IsRecommend").value(false)
					.key("DoctorType").value(4)
					.key("StartIndex").value(StartIndex)
					.key("EndIndex").value(EndIndex)
					.endObject();

			// The body sent is not this parameter JSON itself but an object carrying its CBC form
			// under ParaHashCBC and its MD5 under ParaHashMd5.
			Map<String,String> mCBCString= Encryption.getEncryption(paraJson.toString());

			String MD5String= Encryption.getMD5(paraJson.toString());

			String CBCString=mCBCString.get("CBCString");

			JSONStringer hashJson = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String)
					.endObject();
			object = new JSONObject(hashJson.toString());
			return object;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException, so null is returned and the request is built with a
		// null body.
		return object;
	}

	/**
	 * 请求服务器，返回json数据
	 * @param StartIndex 开始条目
	 * @param EndIndex   最后条目
	 */
	private void doJsonRequest(int StartIndex ,int EndIndex) {
		// The loading dialog shown here is closed by onResponse or onErrorResponse.
		showLoading(getResources().getString(R.string.tip_init));
		
		String Url = getRequestUrl();
		
		JSONObject object = getRequestObject(StartIndex,EndIndex);
		
		// The activity itself is the listener, so only this first load reaches onResponse below
		// and adds the header; refresh and load more use their own anonymous listeners.
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Request.Method.POST, Url, object, this, this);
		jsonObjectRequest.setTag(OndutyDocListActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * 返回list,用于请求服务器成功后调用。
	 * @param object
	 * @return
	 */
	private List<OrderDoctorInfo> getList(JSONObject object) {
		List<OrderDoctorInfo> list=new ArrayList<OrderDoctorInfo>();
		try {
			boolean IsSuccess=false;
			// A null response leaves IsSuccess false, so an empty list is returned.
			if (object!=null&&!"".equals(object)) {
				IsSuccess = object.getBoolean("IsSuccess");
			}
			if(IsSuccess){
				JSONArray array=object.getJSONArray("ReturnData");

				if (array.length()>0) {

					for(int i=0;i<array.length();i++){
						// Each entry must have RealName, SmallUserIconUrl, UserId and
						// ShortDescription; a missing key throws, the exception is logged, and the
						// rows parsed before it are still returned.
						JSONObject obj=array.getJSONObject(i);
						OrderDoctorInfo item=new OrderDoctorInfo();

						item.setRealName(obj.getString("RealName"));
						item.setSmallUserIconUrl(obj.getString("SmallUserIconUrl"));
						item.setUserId(obj.getString("UserId"));
						item.setShortDescription(obj.getString("ShortDescription"));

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

	/**
	 * 请求服务器失败
	 */
	@Override
	public void onErrorResponse(VolleyError arg0) {
		dismissLoading();
		MessShow(VolleyErrorHelper.getMessage(arg0, this));

	}

	/**
	 * 请求服务器成功
	 */
	@Override
	public void onResponse(JSONObject arg0) {
		dismissLoading();
		list=getList(arg0);
		inflater=LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.onduty_doc_header, null);
		// The header is added only here, on the first load; refresh reuses the list without adding
		// another.
		lv.addHeaderView(view);
		// An empty result shows a message but still sets an empty adapter, so the pull listener is
		// registered.
		if(list.size()==0){
			MessShow("没有数据！");
		}else{
			lv.setVisibility(View.VISIBLE);
			if(list.size()<20){
				isRemoveFooterView();
				
			}else{
				isAddFooterView();
				lv.showFooterView();
			}
		}
		adapter = new MyAdapter(OndutyDocListActivity.this,list);
		lv.setAdapter(adapter);
		 // 设置xlistview可以上拉刷新和下拉加载  
        lv.setXListViewListener(OndutyDocListActivity.this);  
	}


	/**
	 * Keeps the list reference it was given, so rows onLoadMore appends to that list appear after
	 * notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context mcontext;
		private List<OrderDoctorInfo> list;

		public MyAdapter(Context mcontext, List<OrderDoctorInfo> list) {
			super();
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
			// The item id is just the position.
			return position;
		}

		@Override
		public View getView(int position,  View convertView, ViewGroup parent) {

			View v = null;
			OrderDoctorInfo info = list.get(position);
			ViewHolder viewHolder = null;
			// 每次都重新加载条目布局
			if (0 == 0) {
				v = LayoutInflater.from(mcontext).inflate(R.layout.onduty_doc_item,null);
				viewHolder = new ViewHolder();
				viewHolder.txt_name = (TextView) v.findViewById(R.id.txt_name);
				viewHolder.txt_add = (TextView) v.findViewById(R.id.txt_add);
				viewHolder.img_doc = (ImageView) v.findViewById(R.id.img_doc);
				viewHolder.btn_question = (Button) v.findViewById(R.id.btn_question);
				v.setTag(viewHolder);
			} else {
				v = convertView;
				viewHolder = (ViewHolder) v.getTag();
			}

			// getList fills name and description with getString, so they are non-null and trim is
			// called without a check.
			viewHolder.txt_name.setText(info.getRealName().trim());
			viewHolder.txt_add.setText(info.getShortDescription().trim());
			viewHolder.btn_question.setClickable(false);
			
			String PicPath=info.getSmallUserIconUrl();
			// The literal text "null" counts as no URL, so such rows show the default drawable.
			if (PicPath!=null&&!PicPath.equals("")&&!"null".equals(PicPath)) {
				ImageLoader.getInstance().displayImage(PicPath, viewHolder.img_doc, getOptionsdoctor());
			}else {
				viewHolder.img_doc.setImageResource(R.drawable.defaultt);
			}
			return v;
		}

	}

	private class ViewHolder {
		TextView txt_name, txt_add;
		ImageView img_doc;
		Button btn_question;
	}
}
