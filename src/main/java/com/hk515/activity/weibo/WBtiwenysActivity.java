/*
 * Shows the signed-in user's mutually followed doctors as a paged list, lets the user tick up to
 * three of them, and opens WBfstiwenActivity with their ids and names. onCreate runs initControll,
 * builds two main-thread handlers, shows a loading dialog and starts runnableOne on a worker
 * thread. There getdata fetches and parses one page, and handlerOne binds it to MyAdapter. The
 * footer button starts runnableMore for the next page, whose rows handlerMore appends to the
 * shared list. Selection lives in the parallel lists list_id and list_DocName plus the counter
 * num, which both the row click listener and the ask button read.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WBtiwenysActivity extends BaseActivity {
	private Button btnback;
	private Button btntw;
	private ListView lv;
	private MyAdapter adapter;
	private List<Message1> list;
	private LinearLayout moreView;
	private Button bt;
	private ProgressBar pg;
	/**
	 * num counts the selected doctors and moves with list_id.size(); it caps selection at three.
	 */
	private int num = 0;
	/**
	 * pageIndex is the last page requested: runnableOne loads page 1 and runnableMore
	 * pre-increments it.
	 */
	private int pageIndex = 1;
	/**
	 * list_id and list_DocName are parallel, so index i in both refers to the same selected
	 * doctor, in selection order.
	 */
	private List<String> list_id = new ArrayList<String>();
	private List<String> list_DocName = new ArrayList<String>();
	private String DOCUserID;
	private String DocName;
	private String UserID;
	/**
	 * sizefor holds the row count of the last non-empty page; getdata writes it on the worker
	 * thread and the handlers read it.
	 */
	private int sizefor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_gr_tiwenys);
		initControll();
		 // Both handlers are created here on the main thread, so their handleMessage runs on the
		 // UI thread; each dismisses the dialog opened by showLoading.
		 handlerOne = new Handler() {
	    	    public void handleMessage(Message msg) {     		    		
	    	    	pdDialog.dismiss();
		    			    		// arg1 carries the first page's row count.
		    			    		if (msg.arg1 == 0) {				
		    			    			MessShow("没有医生列表，关注医生就可以了");
		    							moreView.setVisibility(View.GONE);
		    						}else {							
		    							// A page with fewer than six rows is treated as the last
		    							// one; for example, a page of 4 rows hides the load-more
		    							// footer.
		    							if (sizefor<6) {
		    								moreView.setVisibility(View.GONE);
		    							}	
		    						    // The adapter is cleared before addFooterView because
		    						    // older ListView versions accept a footer only before an
		    						    // adapter is set.
		    						    lv.setAdapter(null);
		    						    adapter = new MyAdapter(list);	
		    							lv.addFooterView(moreView);
		    						    lv.setAdapter(adapter);
		    					}
		    			    	}
	    	    		};
	    	    		 handlerMore = new Handler() {
	    	    	    	    public void handleMessage(Message msg) {     		    		
	    	    	    	    	pdDialog.dismiss();
	    	    	    	    	// Rows are appended before the size check, so an empty page
	    	    	    	    	// adds nothing and only hides the footer.
	    	    	    	    	list.addAll((List<Message1>) msg.obj);
	    	    		    			    		if (msg.arg1 == 0) {				
	    	    		    			    			MessShow("全部数据显示完毕");
	    	    		    							moreView.setVisibility(View.GONE);
	    	    		    						}else {							
	    	    		    							if (sizefor<6) {
	    	    		    								moreView.setVisibility(View.GONE);
	    	    		    							}	
	    	    		    							// Restores the footer button that the click listener
	    	    		    							// swapped for the progress bar.
	    	    		    							pg.setVisibility(View.GONE);
	    	    		    			        		bt.setVisibility(View.VISIBLE);	
	    	    		    			        		adapter.notifyDataSetChanged();								
	    	    		    						}
	    	    		    			    	}
	    	    	    	    		};	    			   
	    			    		// The thread starts only after both handlers are assigned, because
	    			    		// the worker thread posts to handlerOne.
	    			    		showLoading("提示", "正在加载请稍候！");			    						    						    		
	    			    		Thread thread1 = new Thread(runnableOne);
	    			    		thread1.start();
							
		    			    	initClickListener();
	}

	private Handler handlerOne;
	private Handler handlerMore;
	Runnable runnableOne = new Runnable() {
		public void run() {
			// After clear, the field is replaced by the new list object that getdata returns; the
			// adapter built in handlerOne then holds that new object.
			list.clear();
			list = getdata(1);

			Message msg = handlerOne.obtainMessage();
			msg.arg1 = list.size();
			msg.sendToTarget();
		}
	};
	Runnable runnableMore = new Runnable() {		
		public void run() {	
			// pageIndex is incremented before the request, so each tap asks for the following
			// page.
			pageIndex = pageIndex + 1;
			List<Message1> tempList = getdata(pageIndex);
			// handlerMore appends the new rows on the UI thread to the same list object the
			// adapter holds, so notifyDataSetChanged there is enough to show them.
			
			Message msg = handlerMore.obtainMessage();
			msg.arg1 = tempList.size();
			msg.obj = tempList;
			msg.sendToTarget();
		}
	};

	/**
	 * One doctor row: id from UserID, weiboName from WeiboName, name from DoctName, pic from PicPath.
	 */
	public class Message1 {
		public String pic;
		public String weiboName;
		public String id;
		public String name;
		
		public String getPic() {
			return pic;
		}
		public void setPic(String pic) {
			this.pic = pic;
		}
		public String getWeiboName() {
			return weiboName;
		}
		public void setWeiboName(String weiboName) {
			this.weiboName = weiboName;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Fetches one page of the user's mutually followed doctors and maps each ReturnData entry to a
	 * Message1. It returns an empty list when IsSuccess is false, when the array is empty, or when
	 * an IO or JSON error occurs. sizefor changes only for a non-empty page. It runs on a worker
	 * thread.
	 */
	public List<Message1> getdata(int pageIndex) {
		List<Message1> list = new ArrayList<Message1>();
		HKRestClient client = new HKRestClient();
		String data;
		try {
			data = client
			.getString("PersonalInfomationService/GetMyConDocList?userId="+UserID+"&isAttentionEach=1&pageIndex="+pageIndex);	
			JSONObject jObject = new JSONObject(data);
		    boolean isSuccess =jObject.getBoolean("IsSuccess");
		    if (isSuccess) {
		    	JSONArray array = jObject.getJSONArray("ReturnData");	
				int arrayLength=array.length();
				if (arrayLength > 0) {									
					for (int i = 0; i < arrayLength; i++) {
						JSONObject obj = array.getJSONObject(i);								
						Message1 msg = new Message1();
						msg.setId(obj.getString("UserID"));
						msg.setWeiboName(obj.getString("WeiboName"));
						msg.setName(obj.getString("DoctName"));
						msg.setPic(obj.getString("PicPath"));
						list.add(msg);
					}	
					sizefor=arrayLength;
					return list;
				}
			}else {
				// getdata runs on a worker thread; the toast must be shown on the UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG)
						.show();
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

	private void initControll() {
		btnback = (Button) this.findViewById(R.id.btnTopBack);
		btntw = (Button) this.findViewById(R.id.btntotw);
		lv = (ListView) this.findViewById(R.id.tiwen_yslist);
		PropertiesManage pm=new PropertiesManage();
		UserLogin user = pm.GetUser();
		// UserID must be set before any getdata call because it goes into the request URL.
		UserID = user.getId();
	   	// The footer is inflated once here; handlerOne attaches it to the list.
	   	moreView = (LinearLayout)getLayoutInflater().inflate(R.layout.moredata, null);
    	bt = (Button) moreView.findViewById(R.id.bt_load);
    	pg = (ProgressBar) moreView.findViewById(R.id.pg);
		// The list must exist before runnableOne runs, since that runnable calls clear on it.
		list = new ArrayList<Message1>();
	}

	private void initClickListener() {
		bt.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);			
				showLoading("提示", "正在加载医生列表数据");
				Thread thread = new Thread(runnableMore);
				thread.start();			       
		}
	   });	
		btnback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				// Hands the incoming intent back unchanged as the result.
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});

		btntw.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {				
				// With nothing selected only a toast appears; with one to three selections the
				// extras are built.
				if (list_id.size()<1) {
					Toast.makeText(getApplicationContext(), "没有选择医生进行提问！", 2)
					.show();
				}
				if (list_id.size()<=3&&list_id.size()>0) {
					Intent intent= new Intent(WBtiwenysActivity.this,WBfstiwenActivity.class);
					if (list_id.size()==3) {				
						// Ids and names are comma-joined in selection order; for example, ids "7"
						// then "12" give DOCUserID "7,12".
						DOCUserID=list_id.get(0)+","+list_id.get(1)+","+list_id.get(2);				
						DocName=list_DocName.get(0)+","+list_DocName.get(1)+","+list_DocName.get(2);
					}else {
						if (list_id.size()==2) {
							DOCUserID=list_id.get(0)+","+list_id.get(1);
							DocName=list_DocName.get(0)+","+list_DocName.get(1);
						}else {
							if (list_id.size()==1) {
							DOCUserID=list_id.get(0);
							DocName=list_DocName.get(0);
							}
						}
					}
					
					intent.putExtra("DOCUserID", DOCUserID);	
					intent.putExtra("DocName", DocName);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Binds Message1 rows to wb_tiwenys_list views. It holds the same list object as the activity,
	 * so rows that handlerMore appends appear after notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<WBtiwenysActivity.Message1> list2 = new ArrayList<WBtiwenysActivity.Message1>();
		AsyncImageLoader asyncImageLoader;

		public MyAdapter(List<WBtiwenysActivity.Message1> list2) {
			this.list2 = list2;
			asyncImageLoader = new AsyncImageLoader();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final WBtiwenysActivity.Message1 msg = list2.get(position);
			// A new row is inflated on every call, so row views keep no state; the check mark is
			// rebuilt from list_id each time.
			convertView = LayoutInflater.from(WBtiwenysActivity.this).inflate(
					R.layout.wb_tiwenys_list, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView.findViewById(R.id.imgUserAvatar);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.ysname);
			viewHolder.tvZc = (TextView) convertView.findViewById(R.id.yszc);
			viewHolder.imggou=(ImageView)convertView.findViewById(R.id.imgGou);
			viewHolder.yslist=convertView.findViewById(R.id.yslist);
			convertView.setTag(viewHolder);
			viewHolder.yslist.setFocusable(false);				
			String PicPath = msg.pic;
			if (PicPath != null && !PicPath.equals("")) {
				PicPath = GetPucUrl(PicPath);
				// Tagging the ImageView with its URL lets the async callback find the view that
				// still shows this image; if no view in lv carries the tag, the drawable is
				// dropped.
				viewHolder.img.setTag(PicPath);
				Drawable cachedImage = asyncImageLoader.loadDrawable(
						WBtiwenysActivity.this, PicPath,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) lv
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {									
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						});
				// A cached drawable is shown at once; otherwise the placeholder shows until the
				// callback fires.
				if (cachedImage == null) {
					viewHolder.img.setImageResource(R.drawable.defaultt);
				} else {
					viewHolder.img.setImageDrawable(cachedImage);
				}
			}		
			String id=msg.id;
			// A doctor whose id is in list_id gets the check mark, so selections survive scrolling
			// and page loads.
			for (int i = 0; i < list_id.size(); i++) {			
				if (id.equals(list_id.get(i))) {
					viewHolder.imggou.setVisibility(View.VISIBLE);					
				}			
			}
			viewHolder.tvName.setText(msg.name);
			viewHolder.tvZc.setText(msg.weiboName);
			// Toggles selection of this doctor; at most three can be selected
			viewHolder.yslist.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
		        	// Whether the check mark is visible decides if the click deselects or selects.
		        	if (viewHolder.imggou.getVisibility()==View.VISIBLE) {					
						num--;
						// The same index is removed from both lists to keep them aligned.
						int index = list_id.indexOf(msg.id);
						list_id.remove(index);
						list_DocName.remove(index);
						viewHolder.imggou.setVisibility(View.GONE);															
					}else {
						if (num<3) {
							num++;						
							list_id.add(msg.id);
							list_DocName.add(msg.name);
							viewHolder.imggou.setVisibility(View.VISIBLE);									
						}else {
							MessShow("最多只能选择三个医生进行提问！");
						}					
					}
				}
			});
			return convertView;		
		}
	}

	/**
	 * Groups one row's views; getView stores it as the row tag but builds a new one on every call.
	 */
	private class ViewHolder {
		ImageView img;
		TextView tvName;
		TextView tvZc;
		View yslist;
		ImageView imggou;
	}

}
