/*
 * Lets the user pick doctors from a paged list of mutually followed doctors, or the single "all
 * doctors" entry whose id is "0", and saves that choice before opening WBwftCActivity. Each page
 * is fetched by getdata on a worker thread, from runnableOne or runnableMore, and the result is
 * posted to handlerOne or handlerMore, which update the ListView on the main thread. The current
 * choice lives in list_id and list_DocName. It is read from default SharedPreferences keys
 * "minSocpeDoc" and "doctorName" at startup and written back as comma-joined strings when the top
 * button is pressed.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.common.AsyncImageLoader;
import com.hk515.util.PropertiesManage;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WBwftDocActivity extends BaseActivity {

	private Button btnOK;
	private ListView lv;
	private MyAdapter adapter;
	private View re_allDoc;
	private ImageView imgRight;
	private Button bt;
	private ProgressBar pg;
	/**
	 * Rows shown by the adapter. runnableOne replaces this reference with page 1, handlerOne wraps
	 * that same list in a new adapter, and later pages are appended to it in place.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Starts at 1 because page 1 comes from runnableOne; runnableMore increments before fetching,
	 * so the first "more" request asks for page 2.
	 */
	private int pageIndex = 1;
	private Handler handlerOne;
	private Handler handlerMore;
	private String UserID;
	/**
	 * Ids and names are added and removed together; "0" paired with "全部医生>" means the all-doctors
	 * entry.
	 */
	private List<String> list_id= new ArrayList<String>();
	private List<String> list_DocName= new ArrayList<String>();
	
	/**
	 * Set only by getdata when a page is non-empty. The handlers hide the footer when it is below
	 * 6, so a page of 4 rows ends paging.
	 */
	private int sizefor;//记录实际数据个数
	private LinearLayout moreView;
	
	@Override
	protected void  onCreate(Bundle bundle){
		super.onCreate(bundle);
		setContentView(R.layout.wb_wft_doctor);
		initControll();
		
		// arg1 carries the row count of page 1. The footer is added before setAdapter because
		// ListView wraps its adapter for footers when the adapter is set.
		handlerOne = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				if (msg.arg1 == 0) {
					MessShow("没有医生列表，关注医生就可以了");
					moreView.setVisibility(View.GONE);
				}else{
					if(sizefor < 6){
						moreView.setVisibility(View.GONE);
					}
					lv.setAdapter(null);
					adapter = new MyAdapter(list);
					lv.addFooterView(moreView);
					lv.setAdapter(adapter);
				}
			}
		};
		
		// arg1 of zero means the requested page was empty. Otherwise msg.obj holds the new rows,
		// which are appended to the shared list, and the footer's button comes back in place of
		// the progress bar.
		handlerMore = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				if (msg.arg1 == 0) {
					MessShow("全部数据显示完毕");
					moreView.setVisibility(View.GONE);
				} else {
					if(sizefor < 6){
						moreView.setVisibility(View.GONE);
					}
					pg.setVisibility(View.GONE);
					bt.setVisibility(View.VISIBLE);
					list.addAll((List<Map<String, String>>) msg.obj);
					adapter.notifyDataSetChanged();
				}
			}
			
		};
		
		// Started only after both handlers exist, because the runnables post to them.
		showLoading("提示", "正在加载请稍候！");
		Thread thread=new Thread(runnableOne);
    	thread.start();
		
		initClickListener();
	}
	
	Runnable runnableOne=new Runnable() {
		
		@Override
		public void run() {
			list.clear();
			// The field now points at the new list; handlerOne builds its adapter over this
			// reference.
			list = getdata(1);
			Message msg=handlerOne.obtainMessage();
			msg.arg1=list.size();
			msg.sendToTarget();
		}
	};
	
	Runnable runnableMore=new Runnable() {
		
		@Override
		public void run() {
			pageIndex++;
			List<Map<String, String>> tempList=getdata(pageIndex);
			Message msg=handlerMore.obtainMessage();
			msg.obj=tempList;
			msg.arg1=tempList.size();
			msg.sendToTarget();
		}
	};
	
	/**
	 * Runs on a worker thread and returns a new list of maps with keys DoctorUserId, DoctorName,
	 * DotorTitle and HeadPic. An empty array returns an empty list and leaves sizefor unchanged.
	 * An IOException or JSONException returns whatever rows were parsed before it.
	 */
	public List<Map<String, String>> getdata(int pageIndex){
		List<Map<String, String>> list=new ArrayList<Map<String,String>>();
		HKRestClient client = new HKRestClient();
		try {
			String data = client.getString("MicroInterviewService/GetMutualAttentiveDoctors?doctorUserId=" + UserID+"&pageIndex="+pageIndex);
			JSONObject jObject = new JSONObject(data);
			boolean isSuccess = jObject.getBoolean("IsSuccess");
			if (isSuccess){
				JSONArray array = jObject.getJSONArray("ReturnData");
				int arrayLength = array.length();
				if(arrayLength > 0){
					for (int i = 0; i < arrayLength; i++) {
						JSONObject obj = array.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("DoctorUserId", obj.getString("DoctorUserId"));
						map.put("DoctorName", obj.getString("DoctorName"));
						// This key spelling is read back in getView; change both together.
						map.put("DotorTitle", obj.getString("DotorTitle"));
						map.put("HeadPic", obj.getString("HeadPic"));
						list.add(map);
					}
					sizefor = arrayLength;//获得数据数目
					return list;
				}
			} else {
				// 在后台线程中调用，Toast 需在主线程显示
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "网络连接失败",
								Toast.LENGTH_LONG).show();
					}
				});
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Must run before the handlers or listeners are used, since it sets UserID, the footer views
	 * and the restored selection.
	 */
	private void initControll() {
		btnOK = (Button) findViewById(R.id.btnTopBack);
		lv = (ListView) findViewById(R.id.lv_doc);
		re_allDoc = findViewById(R.id.re_allDoc);
		imgRight = (ImageView) findViewById(R.id.imgRight);
		PropertiesManage manage = new PropertiesManage();
		UserLogin info = manage.GetUser();
		UserID = info.getId();
		
		//底部按钮加载更多数据
		moreView = (LinearLayout) getLayoutInflater().inflate(R.layout.moredata, null);
		bt = (Button)moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar)moreView.findViewById(R.id.pg);
		
		// Restores the saved choice. A saved name "全部医生>" forces the id to "0" and shows imgRight.
		// A saved "12,34" yields list_id ["12","34"], and empty pieces from splitting are skipped.
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
		String strId = mPerferences.getString("minSocpeDoc", "");
		String strDocName =mPerferences.getString("doctorName", "");
		if(strDocName.equals("全部医生>")){
			strId="0";
		}
		String[] ids = strId.split(",");
		String[] docNames =strDocName.split(",");
		if (ids.length>0){
			list_id.clear();
		}
		for(int i=0;i<ids.length;i++){
			if(ids[i].length()==0){
				continue;
			}
			list_id.add(ids[i]);
			if("0".equals(ids[i])){
				imgRight.setVisibility(View.VISIBLE);
			}
		}
		
		if (docNames.length>0){
			list_DocName.clear();
		}
		for(int i=0;i<docNames.length;i++){
			if(docNames[i].length()==0){
				continue;
			}
			list_DocName.add(docNames[i]);
		}
	}
	private void initClickListener() {
		//加载更多按钮 
				bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Swaps the button for the progress bar; handlerMore swaps them back after
						// a non-empty page.
						pg.setVisibility(View.VISIBLE);
						bt.setVisibility(View.GONE);
						showLoading("提示", "正在加载医生列表数据");
						Thread thread=new Thread(runnableMore);
						thread.start();
					}
				});
		// Toggles the all-doctors entry, using imgRight's visibility as its selected state.
		re_allDoc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(imgRight.getVisibility()==View.VISIBLE){
					imgRight.setVisibility(View.GONE);
					list_id.remove("0");
					list_DocName.remove("全部医生>");
				}else{
					// Choosing all doctors drops every individual pick. notifyDataSetChanged
					// redraws the rows so their checkmarks disappear.
					list_id.clear();
					list_DocName.clear();
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
					list_id.add("0");
					list_DocName.add("全部医生>");
					imgRight.setVisibility(View.VISIBLE);
				}
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past the data size belong to the footer view and are ignored.
				if (position >= list.size()) {
					return;
				}
				Map<String, String> map = list.get(position);
				// The tag is the ViewHolder set in getView, so the checkmark can be toggled
				// without rebuilding the row.
				ViewHolder viewHolder = (ViewHolder)view.getTag();
				if(viewHolder.imggou.getVisibility()== View.VISIBLE){
					list_id.remove(map.get("DoctorUserId"));
					list_DocName.remove(map.get("DoctorName"));
					viewHolder.imggou.setVisibility(View.GONE);
				}else{
					// Picking one doctor removes the all-doctors entry from both lists and hides
					// its mark.
					for(int i=0;i<list_id.size();i++){
						if("0".equals(list_id.get(i))){
							list_id.remove(i);
						}
					}
					//删除全部医生
					for(int i=0;i<list_DocName.size();i++){
						if("全部医生>".equals(list_DocName.get(i))){
							list_DocName.remove(i);
						}
					}
					imgRight.setVisibility(View.GONE);
					list_id.add(map.get("DoctorUserId"));
					list_DocName.add(map.get("DoctorName"));
					viewHolder.imggou.setVisibility(View.VISIBLE);
				}
			}
		});

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins the choice with commas and drops the trailing comma, so ["12","34"] is
				// saved as "12,34". The stored format must match the split in initControll.
				if(list_id.size()>=1){
					StringBuffer strId = new StringBuffer();
					StringBuffer strDocName = new StringBuffer();
					for (int i = 0; i < list_id.size(); i++) {
						strId.append(list_id.get(i)).append(",");
					}
					String minSocpe = strId.substring(0, strId.length() - 1);

					for (int i = 0; i < list_DocName.size(); i++) {
						strDocName.append(list_DocName.get(i)).append(",");
					}
					String doctorName = strDocName.substring(0,
							strDocName.length() - 1);

					SharedPreferences mPreference = PreferenceManager
							.getDefaultSharedPreferences(WBwftDocActivity.this);
					mPreference.edit().putString("minSocpeDoc", minSocpe)
							.putString("doctorName", doctorName).commit();

					Intent intent = new Intent(WBwftDocActivity.this,
							WBwftCActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(getApplicationContext(), "没有选择医生进行提问！",
							2).show();
				}
				
			}
		});
	}
	

	/**
	 * Builds each row from list2 and shows the checkmark when the row's DoctorUserId is in
	 * list_id, so the marks follow the current selection after each refresh.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<Map<String, String>> list2 = new ArrayList<Map<String, String>>();
		private AsyncImageLoader asyncImageLoader;
		
		public MyAdapter(List<Map<String, String>> list2) {
			this.list2 = list2;
			asyncImageLoader=new AsyncImageLoader();
		}

		@Override
		public int getCount() {
			return list2.size();
		}

		@Override
		public Object getItem(int position) {
			return list2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = list2.get(position);
			// A fresh row is inflated on every call and convertView is not reused, so each row
			// gets its own ViewHolder.
			View view = LayoutInflater.from(WBwftDocActivity.this).inflate(
					R.layout.wb_tiwenys_list, null);
			ViewHolder viewHolder = new ViewHolder();
			
			viewHolder.img = (ImageView) view.findViewById(R.id.imgUserAvatar);
			viewHolder.tvName = (TextView) view.findViewById(R.id.ysname);
			viewHolder.tvZc = (TextView) view.findViewById(R.id.yszc);
			viewHolder.imggou = (ImageView) view.findViewById(R.id.imgGou);
			viewHolder.yslist = view.findViewById(R.id.yslist);
			view.setTag(viewHolder);
			// Keeps the row's inner view from taking focus, so ListView item clicks still reach
			// onItemClick.
			viewHolder.yslist.setFocusable(false);
			
			String PicPath = map.get("HeadPic");
			if(PicPath != null && !PicPath.equals("")){
				String imgPath = GetPucUrl(PicPath);
				// The URL is the image view's tag, so the async callback finds the view through
				// lv.findViewWithTag. If no view carries that tag any more, the loaded image is
				// not applied.
				viewHolder.img.setTag(imgPath);
				Drawable cachedImage = asyncImageLoader.loadDrawable(WBwftDocActivity.this, imgPath, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) lv.findViewWithTag(imageUrl);
			    		if (imageViewByTag != null) {
			    			imageViewByTag.setImageDrawable(imageDrawable);
			    		}
					}
				});
				// loadDrawable returns a drawable it already holds, or null, in which case a
				// default image is shown until the callback arrives.
				if(cachedImage==null){
					viewHolder.img.setImageResource(R.drawable.defaultt);
				}else{
					viewHolder.img.setImageDrawable(cachedImage);
				}
			}
			String id = map.get("DoctorUserId");
			for (int i = 0; i < list_id.size(); i++) {
				if (id.equals(list_id.get(i))) {
					viewHolder.imggou.setVisibility(View.VISIBLE);
				}
			}
			
			viewHolder.tvName.setText(map.get("DoctorName"));
			viewHolder.tvZc.setText(map.get("DotorTitle"));
			
			return view;
		}
	};

	/**
	 * Child views of one row, stored as that row's tag.
	 */
	private class ViewHolder {
		ImageView img;
		TextView tvName;
		TextView tvZc;
		ImageView imggou;
		View yslist;
	}
}
