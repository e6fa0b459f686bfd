/*
 * Shows a paged list of the user's private doctors and lets them message or renew a doctor. Each
 * page is fetched on a background thread by getdata and posted to a handler on the main thread:
 * handlerOne builds the adapter from the first page, and handlerMore appends later pages to the
 * same list. Both handlers read the shared sizefor field to decide whether to hide the "load more"
 * footer. onResume clears the list and reloads page 1, so a reload starts again from pageIndex 1.
 */
package com.hk515.activity.weibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.common.AsyncImageLoader;
import com.hk515.entity.WBpayman;
import com.hk515.entity.WBsxListItem;
import com.hk515.http.HKRestClient;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WBsixinysActivity extends BaseActivity{
	private LinearLayout moreView;
	private ProgressBar pg;
	private Button bt,btnback,btn_sixin;
	/**
	 * Page requested by the next load. runnableMore raises it before fetching, and onResume resets
	 * it to 1.
	 */
	private int pageIndex = 1;
	private String UserID;
	private ListView lv;
	private WBsxListItem wbsxlist;
	private Handler handler,handlerOne,handlerMore;
	private LetterAdapter mSimpleAdapter;
	/**
	 * Row count of the last non-empty page, written by getdata on its worker thread. A page with
	 * fewer than 6 rows is taken as the last one, and the footer is hidden.
	 */
	private int sizefor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wb_sx_yisheng);

		setText(R.id.topMenuTitle, "我的私人医生");
		// Read but not used in the service request, which takes only the page number.
		UserID=this.getIntent().getStringExtra("UserID");
		// 返回
		btnback = (Button) findViewById(R.id.btnTopBack);
		btnback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Returns the intent this activity was started with as the result.
				WBsixinysActivity.this.setResult(RESULT_OK, getIntent());
				WBsixinysActivity.this.finish();
			}
		});
		lv = (ListView) findViewById(R.id.sixin_yslist);
		// Footer holding the load button and a spinner. The two swap visibility while a page
		// loads.
		moreView=(LinearLayout) this.getLayoutInflater().inflate(R.layout.moredata, null);
        bt=(Button) moreView.findViewById(R.id.bt_load);
        pg=(ProgressBar) moreView.findViewById(R.id.pg);
        // arg1 carries the row count of page 1. Zero hides the footer and shows a notice.
        handlerOne=new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			pdDialog.dismiss();
    			if(msg.arg1==0){
    				MessShow("没有数据");
    				moreView.setVisibility(View.GONE);	
    			}
    			else{
    				// For example, a first page of 4 doctors sets sizefor to 4, so the footer is
    				// hidden.
    				if(sizefor<6){
    	        		moreView.setVisibility(View.GONE);
    	        		}
    				// The adapter wraps the list object that runnableOne assigned, so later
    				// appends through list reach it.
    				mSimpleAdapter = new LetterAdapter(
    						WBsixinysActivity.this, list);
					// 配置适配器
	        		if (lv.getFooterViewsCount() == 0) {
	        			lv.addFooterView(moreView);
	        		}
	        		lv.setAdapter(mSimpleAdapter);
    			}
    		}
    	};
    	// Handles later pages. Zero rows means the end of the list was reached, and the footer is
    	// hidden.
    	handlerMore=new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			pdDialog.dismiss();
    			if(msg.arg1==0){
    				MessShow("全部数据加载完毕");
    				moreView.setVisibility(View.GONE);	
    			}
    			else{
    				
    				if(sizefor<6){
    				moreView.setVisibility(View.GONE);
    				}
    				// Restores the button that the click handler hid while the page loaded.
    				bt.setVisibility(View.VISIBLE);
        			pg.setVisibility(View.GONE);
    				list.addAll((ArrayList<WBpayman>) msg.obj);
    				mSimpleAdapter.notifyDataSetChanged();
    			}
    		}
    	};
		// Dismissed by whichever handler receives the result.
		showLoading("提示", "正在加载请稍候！");
    	Thread threadone=new Thread(runnableOne);
		threadone.start();
		//绑定Item单击事件
		lv.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer is not an adapter row, so a tap on it gives no doctor here.
				WBpayman doctor = (WBpayman)lv.getItemAtPosition(position);
				Intent intent = new Intent(WBsixinysActivity.this, WBsentsxActivity.class);
				intent.putExtra("ReceiveUserID",doctor.getDoctorUserId());
				intent.putExtra("SendUserDetailID",doctor.getDoctorId());
				// The "0" values are passed as strings, as the receiving screen reads them.
				intent.putExtra("privateLetterID", "0");
				intent.putExtra("ReceiveName", doctor.getDoctorName());
				intent.putExtra("IsPd", "0");
				startActivity(intent);
			}
		});
    	// Shows the spinner and hides the button so that a second tap cannot start another load
    	// while one runs.
    	bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				showLoading("提示", "正在加载数据");
				Thread thread=new Thread(runnableMore);
				thread.start();
			}
		});
	}
		
	private ArrayList<WBpayman> list=new ArrayList<WBpayman>();
	Runnable runnableOne=new Runnable() {
		@Override
		public void run() {
			// Replaces the list object instead of filling it. handlerOne then builds a new adapter
			// around the new list.
			list=getdata(1);
			Message msg=handlerOne.obtainMessage();
			msg.arg1=list.size();
			msg.sendToTarget();
		}
	};
	Runnable runnableMore=new Runnable() {
		@Override
		public void run() {
			// Incremented on the worker thread. For example, after page 1 the first tap fetches
			// page 2.
			pageIndex++;
			ArrayList<WBpayman> listMore=getdata(pageIndex);
			// handlerMore appends the rows on the main thread to the list the adapter already
			// holds, then notifyDataSetChanged shows them.
			Message msg=handlerMore.obtainMessage();
			msg.obj=listMore;
			msg.arg1=listMore.size();
			msg.sendToTarget();
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Resets paging and empties the shown list before page 1 is fetched again.
		pageIndex = 1;
		list.clear();
		if (mSimpleAdapter != null) {
			mSimpleAdapter.notifyDataSetChanged();
		}
		Thread b=new Thread(runnableOne);
		b.start();
	}
	/**
	 * 获取数据
	 */
	public ArrayList<WBpayman> getdata(int pageIndex) {
		ArrayList<WBpayman> listset=new ArrayList<WBpayman>();
		HKRestClient client = new HKRestClient();
		try {
			// Only the page number is sent. The service returns IsSuccess and a ReturnData array.
			String CService="PrivateLetterService/GetMyPrivateDoctors?pageIndex="+pageIndex;
			String data = client.getString(CService);
			JSONObject jsonObject = new JSONObject(data);
			boolean isSuccess = jsonObject.getBoolean("IsSuccess");
			if(isSuccess){
				JSONArray jsonArray = jsonObject.getJSONArray("ReturnData");
			if (jsonArray.length() > 0) {
				String arrayJson = jsonArray.toString();
				Type type = new TypeToken<ArrayList<WBpayman>>() {}.getType();
				Gson gson = new Gson();
				// Gson maps each ReturnData object onto WBpayman fields of the same name.
				listset = gson.fromJson(arrayJson, type);
				// Not updated when the page is empty, so handlers keep the previous page's count.
				sizefor=jsonArray.length();
				
			} else {
				Toast.makeText(this, "没有数据", 2).show();
				
			}
			}else{
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns an empty list on failure, missing data or any parse exception. Callers treat
		// that as zero rows.
		return listset;
	}

	/**
	 * Reads rows directly from the activity's list and draws each doctor with name, title, expiry,
	 * price and avatar.
	 */
	private class LetterAdapter extends BaseAdapter {
		// 上下文
		private Context context;
		// 列表项数据
		private ArrayList<WBpayman> listover=new ArrayList<WBpayman>();
		private AsyncImageLoader asyncImageLoader;

		public LetterAdapter(Context context, ArrayList<WBpayman> list) {
			this.context = context;
			 // Keeps the list object it was given, not a copy, so notifyDataSetChanged shows rows
			 // added to it.
			 listover = list;
			 asyncImageLoader = new AsyncImageLoader();
		}

		/**
		 * 列表所回绘制的计量。
		 */
		@Override
		public int getCount() {
			return listover.size();
		}

		@Override
		public Object getItem(int position) {
		    return listover.get(position);
		}

		@Override
		public long getItemId(int position) {
		    return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 检索单项数据
			final WBpayman letterItem = listover.get(position);
			LayoutInflater inflater = LayoutInflater.from(WBsixinysActivity.this);
			// Inflates a new row on every call and ignores convertView, so no view is reused.
			convertView = inflater.inflate(R.layout.wb_payman, null);
			ViewHolder holder=new ViewHolder();
			holder.txtname=(TextView) convertView.findViewById(R.id.tvName);
			holder.txtdoczc=(TextView) convertView.findViewById(R.id.textViewtext);
			holder.pic_tou=(ImageView) convertView.findViewById(R.id.imgUserAvatar);
			holder.txttext=(TextView) convertView.findViewById(R.id.textViewyy);
			convertView.setTag(holder);
			// 为项目标识文本字段赋值
			holder.txtname.setText(letterItem.getDoctorName()+","
			+letterItem.getDepartmentZcName());
			// Example: with expiry "3天" and price 50, the text reads "3天后过期，50元/月".
			holder.txtdoczc.setText(letterItem.getNotExpireDay()+"后过期，"
			+letterItem.getPrice()+"元/月");
			holder.txttext.setText("续费 >>");
			// The renew link opens the payment screen with this doctor's price, name and ids.
			holder.txttext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentwb=new Intent(WBsixinysActivity.this, WBopenwbfirstActivity.class);
					intentwb.putExtra("DoctorUnitPrice", letterItem.getPrice());
					intentwb.putExtra("Doctorname", letterItem.getDoctorName());
					intentwb.putExtra("DoctorUserID", letterItem.getDoctorUserId());
					intentwb.putExtra("DoctordetalID", letterItem.getDoctorId());
					startActivity(intentwb);
				}
			});
			
			String picPath = GetPucUrl(letterItem.getHeadPic());// 获取远程图片路径
			// The path is stored as the view's tag so the async callback can find the matching
			// ImageView.
			holder.pic_tou.setTag(picPath);
			
			if (picPath != null && !picPath.equals(""))//路径不为空时异步加载图片
			{
				Drawable cacheImage = asyncImageLoader.loadDrawable(context,
						picPath, new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								// Looks the view up by URL and not through holder, and skips it if
								// no view with that tag is shown any more.
								ImageView imageViewByTag = (ImageView) lv
										.findViewWithTag(imageUrl);

								if (imageViewByTag != null) {
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						});

				// With no cached image, the default picture shows until imageLoaded replaces it.
				if (cacheImage == null) {
					holder.pic_tou.setImageResource(R.drawable.defaultt);// 默认图片
				} else {
					holder.pic_tou.setImageDrawable(cacheImage);
				}
			}
			return convertView;
		}
	}
	 /**
	  * Holds the row's child views. It is attached to each row as a tag but is never read back.
	  */
	 static class ViewHolder{
	    	TextView txtname;
	    	TextView txtdoczc;
	    	TextView txttext;
	    	ImageView pic_tou;
	}
}
