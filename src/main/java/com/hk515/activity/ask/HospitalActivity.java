/*
 * Shows a paged list of hospitals fetched from one of two server endpoints, picked by the
 * "HospitalType" intent extra, and opens a hospital's homepage when a row is tapped. onCreate
 * reads the intent, posts the first request for rows 1–20 and wires the item click. The first
 * response creates the adapter and registers the list's pull-to-refresh and load-more callbacks.
 * Refresh then replaces the list with a fresh first page, and load-more appends the next 20. Every
 * request body is built by getRequestObject and tagged with the class name, so onDestroy can
 * cancel them all at once.
 */
package com.hk515.activity.ask;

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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.view.MListView;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.HospitalInfo;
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

/**
 * The activity is the listener for the initial request only; refresh and load-more use their own
 * anonymous listeners.
 */
public class HospitalActivity extends BaseActivity implements Response.Listener<JSONObject>, Response.ErrorListener, MListView.IXListViewListener{

	private View rl_tip;
	private MListView lv;
	/**
	 * Sent as "CityId" only when HospitalType is 1; replaced by the intent value in initControll.
	 */
	private String CityID ="0";
	private List<HospitalInfo> list;
	private MyAdapter adapter;
	private List<HospitalInfo> tempList;
	private SimpleDateFormat format;
	private View topmenu;
	private String ChoiceCityName;
	/**
	 * HospitalCount and ChoiceCityName only feed the tip text "city（N家医院）" and have no effect on
	 * the requests.
	 */
	private int HospitalCount;
	/**
	 * 0 hides the top menu. Any non-zero value shows the title and the city tip. Only exactly 1
	 * switches the endpoint, the "CityId" parameter and the icon key.
	 */
	private int HospitalType = 0;
	
	private Button btnTopMore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topmenu_lv);
		initControll();
		// Must run after initControll, because getRequestUrl and getRequestObject read the
		// HospitalType and CityID it sets.
		doJsonRequest(1, 20);
		initClick();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(VolleyTool.getInstance(this).getmRequestQueue() != null){
			// Every request here is tagged with this name, so a single cancel drops all pending
			// calls once the screen is destroyed.
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(HospitalActivity.class.getSimpleName());
		}
	}
	/**
	 * 初始化控件
	 */
	private void initControll() {
		Intent intent = getIntent();
		CityID = intent.getStringExtra("CityID");
		HospitalCount = intent.getIntExtra("HospitalCount", 0);
		ChoiceCityName = intent.getStringExtra("ChoiceCityName");
		
		HospitalType = intent.getIntExtra("HospitalType", 0);
		
		// With type 0 the whole top menu is hidden, so the back and "more" buttons exist only for
		// non-zero types.
		if(HospitalType != 0){
			setText(R.id.topMenuTitle, "网络医院");
			setClickBackListener(R.id.btn_back);
			btnTopMore = (Button) findViewById(R.id.btnTopMore);
			btnTopMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(HospitalActivity.this,FindDocMainActivity.class);
					intent.putExtra("HospitalType",HospitalType);
					startActivity(intent);
				}
			});
		}else{
			topmenu = findViewById(R.id.topmenu);
			topmenu.setVisibility(View.GONE);
		}
		rl_tip = findViewById(R.id.rl_tip);
		lv = (MListView) findViewById(R.id.lv);
		list = new ArrayList<HospitalInfo>();
	}
	/**
	 * 初始化点击事件
	 */
	private void initClick(){
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter returns null for its placeholder row when the list is empty, so that
				// row does nothing when tapped.
				HospitalInfo item = (HospitalInfo)lv.getItemAtPosition(position);
				if(item == null){
					return;
				}
				Intent intent = new Intent(HospitalActivity.this,HospitalHomepageActivity.class);
				intent.putExtra("HosId", item.getHospitalId());
				intent.putExtra("HospitalType",HospitalType);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Converts a response into HospitalInfo rows. A null response, IsSuccess false or an empty
	 * ReturnData all yield an empty list. A missing key or bad value is logged and returns only
	 * the rows parsed before it, so callers never get null.
	 */
	private List<HospitalInfo> getList(JSONObject response){
		List<HospitalInfo> list = new ArrayList<HospitalInfo>();
		try{
			boolean IsSuccess = false;
			if(response !=null && !"".equals(response)){
				IsSuccess = response.getBoolean("IsSuccess");
			}

			if(IsSuccess){
				JSONArray JArrReturnData = response.getJSONArray("ReturnData");
				int arrayLength = JArrReturnData.length();
				if(arrayLength > 0){
					for(int i = 0; i< JArrReturnData.length(); i++){
						JSONObject JobReturnData = JArrReturnData.getJSONObject(i);
						HospitalInfo item = new HospitalInfo();
						item.setDoctorCount(JobReturnData.getInt("DoctorCount"));
						// The online-hospital endpoint names its image "HospitalLogo", while the
						// other endpoint uses "HospitalIcon".
						if(HospitalType==1){
							item.setHospitalIcon(JobReturnData.getString("HospitalLogo"));
						}else{
							item.setHospitalIcon(JobReturnData.getString("HospitalIcon"));
						}
						item.setHospitalId(JobReturnData.getString("HospitalId"));
						item.setHospitalName(JobReturnData.getString("HospitalName"));
						list.add(item);
					}
				}
			}
		}catch(Exception e){
			ErrorLog.W("Activity", e);
		}
		return list;
	}
	/* (non-Javadoc)
	 * @see com.hk515.common.MListView.IXListViewListener#onRefresh()
	 */
	@Override
	public void onRefresh() {
		String Url = getRequestUrl();
		// A refresh always asks for rows 1–20 again, whatever has been loaded so far.
		JSONObject json = getRequestObject(1, 20);
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(1, Url, json,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Clearing empties the list the current adapter still holds, before a new list and
				// adapter replace it.
				if(list != null && !"".equals(list) && list.size() > 0){
					list.clear();
				}
				list = getList(response);
				onLoad();
				// A short page means the server has no more rows, so load-more is hidden; exactly
				// 20 rows keeps the footer for another page.
				if(list.size() < 20){
					lv.dismissFooterView();
				}else{
					lv.showFooterView();
				}
				adapter = new MyAdapter(HospitalActivity.this,list);
				lv.setAdapter(adapter);
				// Registering the refresh/load-more listener only after an adapter exists
				// guarantees onLoadMore can rely on adapter being set.
				lv.setXListViewListener(HospitalActivity.this);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onLoad();
				MessShow(VolleyErrorHelper.getMessage(error,
						HospitalActivity.this));
			}
		});
		jsonObjectRequest.setTag(HospitalActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
	}

	/* (non-Javadoc)
	 * @see com.hk515.common.MListView.IXListViewListener#onLoadMore()
	 */
	@Override
	public void onLoadMore() {
		lv.showLoading();
		tempList = new ArrayList<HospitalInfo>();
		String Url = getRequestUrl();
		// The server uses 1-based inclusive ranges. With 20 rows loaded this asks for 21 to 40,
		// and with 40 rows for 41 to 60.
		int StartIndex = list.size()+1;
		int EndIndex = StartIndex+20-1;
		JSONObject json = getRequestObject(StartIndex, EndIndex);
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(1, Url, json,
					new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				tempList = getList(response);
				// The adapter holds this same list object, so appending and then notifying is
				// enough to show the new rows.
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				onLoad();
				// Both the empty and the short page end paging; only a full page of 20 keeps the
				// footer.
				if(tempList.size() == 0){
					lv.dismissFooterView();
				}else if(tempList.size() < 20){
					lv.dismissFooterView();
				}else{
					lv.showFooterView();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onLoad();
				MessShow(VolleyErrorHelper.getMessage(error,
						HospitalActivity.this));
			}
		});
		jsonObjectRequest.setTag(HospitalActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
	}
	
	/**
	 * 刷新时间显示
	 */
	private void onLoad() {
		// Stamps the list header with the current time and ends both the pull-to-refresh and the
		// load-more spinners, on success or on error.
		format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		lv.stopRefresh();
		lv.setRefreshTime(date);
		lv.dismissLoading();
	}
	/**
	 * 根据类型获得访问的地址
	 * @return
	 */
	private String getRequestUrl(){
		// HospitalType 1 uses the online-hospital service; every other value, including non-zero
		// ones, uses the recommended-hospital service.
		String Url = "http://api.clinic-app.example/PrivateDoctorService/GetRecommendPrivateDoctorHospitalList";
		if(HospitalType == 1){
			Url = "http://api.clinic-app.example/OnlineHospitalService/GetOnlineHospitalList";
		}
		return Url;
	}
	
	/**
	 * 根据类型获得请求json
	 * @param StartIndex
	 * @param EndIndex
	 * @return
	 */
	private JSONObject getRequestObject(int StartIndex, int EndIndex){
		JSONObject json = null;
		try {
			JSONStringer JStrParas=null;
			// Both bodies carry PlatformType 2 and the row range; only the online-hospital request
			// also scopes by city.
			if(HospitalType == 1){
				JStrParas = new JSONStringer().object()
				.key("CityId").value(CityID)//城市id
				.key("PlatformType").value(2L)
				.key("StartIndex").value(StartIndex)
				.key("EndIndex").value(EndIndex)
				.endObject();
			}else{
				JStrParas = new JSONStringer().object()
				.key("PlatformType").value(2L)
				.key("StartIndex").value(StartIndex)
				.key("EndIndex").value(EndIndex)
				.endObject();
			}
			// The plain parameter JSON is sent as an encrypted string plus an MD5 of that same
			// plain text, wrapped under ParaHashCBC and ParaHashMd5.
			Map<String,String> mCBCString=Encryption.getEncryption(JStrParas.toString());
			String MD5String=Encryption.getMD5(JStrParas.toString());
			String CBCString=mCBCString.get("CBCString");
			
			JSONStringer JStrLogins = new JSONStringer().object()
				.key("ParaHashCBC").value(CBCString)
				.key("ParaHashMd5").value(MD5String)
				.endObject();
	
			
			// If any JSONException occurs, json stays null and that null is what the request is
			// built with.
			json = new JSONObject(JStrLogins.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 初始化加载
	 */
	private void doJsonRequest(int StartIndex, int EndIndex){
		// The progress dialog opened here is closed in onResponse or onErrorResponse through
		// pdDialog.
		showLoading("提示", getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject json = getRequestObject(StartIndex, EndIndex);
		// Method 1 is Volley's POST. Passing this routes the first page to the activity's own
		// onResponse and onErrorResponse.
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(1, Url, json,this, this);
		jsonObjectRequest.setTag(HospitalActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		pdDialog.dismiss();
		MessShow(VolleyErrorHelper.getMessage(error,this));
	}

	@Override
	public void onResponse(JSONObject response) {
		pdDialog.dismiss();
		// The list built in initControll is replaced by the parsed page, which the adapter then
		// shares.
		list = getList(response);
		// With no rows, no adapter is created, so the list's refresh and load-more callbacks stay
		// unregistered.
		if(list.size() == 0){
			MessShow("没有数据！");
			if(HospitalType != 0){
				rl_tip.setVisibility(View.VISIBLE);
				TextView txt_city = (TextView) findViewById(R.id.txt_city);
				ImageView item_jiao = (ImageView) findViewById(R.id.item_jiao);
				item_jiao.setVisibility(View.VISIBLE);
				txt_city.setVisibility(View.VISIBLE);
				// Guards against an absent name, an empty one, or one that came through as the
				// literal text "null".
				if(ChoiceCityName!=null &&!"".equals(ChoiceCityName) && !"null".equals(ChoiceCityName)){
					setText(R.id.txt_tip, ChoiceCityName+"（"+HospitalCount+"家医院）");
				}
				
				rl_tip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HospitalActivity.this,ChoiceCityActivity.class);
						startActivity(intent);
						// Finishing makes the city picker replace this screen instead of stacking
						// on top of it.
						finish();
					}
				});
			}
		}else{
			lv.setVisibility(View.VISIBLE);
			if(list.size() < 20){
				lv.dismissFooterView();
			}else{
				lv.showFooterView();
			}
			adapter = new MyAdapter(HospitalActivity.this,list);
			lv.setAdapter(adapter);
			lv.setXListViewListener(HospitalActivity.this);
		}
		
	}
	
	/**
	 * Binds hospital rows and, on the first row for non-zero types, the city tip header that links
	 * to the city picker.
	 */
	private class MyAdapter extends BaseAdapter{

		private Context mcontext;
		private List<HospitalInfo> list;
		public MyAdapter(Context mcontext,List<HospitalInfo> list){
			this.mcontext = mcontext;
			this.list = list;
		}
		@Override
		public int getCount() {
			// Reports one row for an empty list so the tip row can still be drawn.
			return list.size() >0 ?list.size(): 1;
		}

		@Override
		public Object getItem(int position) {
			// Null for the placeholder row is what the item click handler checks for.
			return list.size() > 0 ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View view = null;
			// an empty list still shows one row carrying only the tip
			HospitalInfo item = list.size() > 0 ? list.get(position) : null;
			if(view==null){
				view = LayoutInflater.from(mcontext).inflate(R.layout.hospital_item, null);
				holder = new ViewHolder();
				holder.item_txt1 = (TextView) view.findViewById(R.id.item_txt1);
				holder.item_txt2 = (TextView) view.findViewById(R.id.item_txt2);
				holder.txt_tip = (TextView) view.findViewById(R.id.txt_tip);
				holder.txt_city= (TextView) view.findViewById(R.id.txt_city);
				holder.item_jiao = (ImageView) view.findViewById(R.id.item_jiao);
				holder.item_img = (ImageView) view.findViewById(R.id.item_img);//医院icon
				holder.rl_tip = view.findViewById(R.id.rl_tip);//提示
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			// The tip is part of row 0 rather than a separate header, so it scrolls with the list.
			if(position == 0){//第一行显示提示
				if(HospitalType != 0){
					holder.rl_tip.setVisibility(View.VISIBLE);
					holder.item_jiao.setVisibility(View.VISIBLE);
					holder.txt_city.setVisibility(View.VISIBLE);
					if(ChoiceCityName!=null &&!"".equals(ChoiceCityName) && !"null".equals(ChoiceCityName)){
						holder.txt_tip.setText(ChoiceCityName+"（"+HospitalCount+"家医院）");
					}
					holder.rl_tip.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mcontext,ChoiceCityActivity.class);
							startActivity(intent);
							finish();
						}
					});
				}
			}else{
				holder.rl_tip.setVisibility(View.GONE);
			}
			// Row data is bound only when real items exist; the placeholder row keeps just the
			// tip.
			if(list.size() > 0){
				holder.item_txt1.setText(item.getHospitalName());//获得医院名称
				holder.item_txt2.setText(item.getDoctorCount()+"位医生");//获得医生人数
				//下载医院图片
				String PicPath = item.getHospitalIcon();
				holder.item_img.setFocusable(false);
				// With no icon path, a bundled image is shown. Otherwise the path goes through
				// GetPucUrl and is loaded by the image loader with the hospital display options.
				if(PicPath!=null && !PicPath.equals("")){
					String imgPath = GetPucUrl(PicPath);
					ImageLoader.getInstance().displayImage(imgPath,holder.item_img,getOptionsHospital());
				}else{
					holder.item_img.setImageResource(R.drawable.city_loading);
				}
			}
			return view;
		}
		
	}
	private class ViewHolder{
		TextView item_txt1,txt_tip,item_txt2,txt_city;
		ImageView item_img,item_jiao;
		View rl_tip;
	}
	
}
