/*
 * Shows the signed-in user's question threads as a paged list with a "load more" footer. On
 * create, a worker thread fetches page 1 through getQuestionList, and handlerOne builds the
 * adapter over the shared list and attaches the footer. The footer button fetches the next page,
 * appends it to that same list and reports through handlerMore. A long press stores the row's item
 * and index in tw and mPosition; the context menu reads them to delete the thread with the other
 * party, and handler_deleteMsg drops that row when the server confirms. Each row shows the other
 * party, meaning whichever of asker or asked is not the current user.
 */
package com.hk515.activity.weibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.hk515.util.ErrorLog;
import com.hk515.util.PropertiesManage;
import com.hk515.entity.WBtwListItem;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：WBtiwenActivity.java
 * 说明：个人微博提问列表
 */
public class WBtiwenActivity extends  BaseActivity {

	/**
	 * Context menu item ids; only CONTEXT_MENU_DEL is handled in onContextItemSelected, so picking
	 * cancel just closes the menu.
	 */
	private  final static  int CONTEXT_MENU_DEL = 0;
	private  final static  int CONTEXT_MENU_CANCEL = 1;
	
	/**
	 * Holds the server's "IsSuccess" value as text, set by deleteMsg on its worker thread and
	 * passed on to handler_deleteMsg in a Bundle.
	 */
	private String returnMessage;
	private Button btn_tiwenDoc;
	private ListView lv ;
	private String UserID;
	private int UserType;
	private List<WBtwListItem> list;
	private QuestionAdapter adapter;
	private LinearLayout moreView;
	private ProgressBar pg;
	private Button bt;
	/**
	 * Starts at 1 because runnableOne loads page 1; the more button increments before fetching, so
	 * its first click asks for page 2.
	 */
	private int pageIndex=1;
	/**
	 * Item count of the last non-empty page parsed by getQuestionList; both list handlers hide the
	 * footer when it is below 6, so a page of, say, 4 items is treated as the last one. An empty
	 * page leaves it unchanged.
	 */
	private int sizefor;
	private Handler handlerOne;
	private Handler handlerMore;
	/**
	 * Both fields are written by the long-click listener before the context menu opens, and read
	 * by onCreateContextMenu, onContextItemSelected and handler_deleteMsg.
	 */
	private  int mPosition;//长按事件下标
	private WBtwListItem tw;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_gr_tiwen);
		
		// 初始化控件
		initControll();
		
		showLoading("提示","正在加载请稍候！");
     
		
		// Created on the main thread, so handleMessage runs there; msg.arg1 is the number of items
		// on page 1.
		handlerOne = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				if (msg.arg1 == 0) {
					MessShow("没有提问");
					moreView.setVisibility(View.GONE);
				} else {
					if(sizefor<6){
						   moreView.setVisibility(View.GONE);
					}
					// The adapter is cleared before the footer is added and set again afterwards,
					// because older ListView versions accept footer views only while no adapter is
					// attached.
					lv.setAdapter(null);
					adapter = new QuestionAdapter(WBtiwenActivity.this,list);
					lv.addFooterView(moreView);
					lv.setAdapter(adapter);
				}
			}
			
		};
		
		// The thread starts only after handlerOne is assigned, since runnableOne posts to it.
		Thread thread = new Thread(runnableOne);
		thread.start();
		// msg.arg1 is the size of the page just appended; 0 means the server has nothing more, so
		// the footer is hidden, otherwise the button replaces the spinner and the adapter is
		// refreshed over the grown list.
		handlerMore = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				if (msg.arg1 == 0) {
					MessShow("全部数据显示完毕");
					   moreView.setVisibility(View.GONE);
				} else {
					if(sizefor<6){
						   moreView.setVisibility(View.GONE);
					}
					pg.setVisibility(View.GONE);
					bt.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
			}
			
		};
		
		
		
        //注册上下文菜单
        registerForContextMenu(lv);
        
		// 加载监听事件
		initClickListener();

	}
 
	private class ViewHolder {
		ImageView img_user;
		TextView txtName;
		TextView txtTime;
		TextView txtContent;
		TextView txtNum;
		TextView txtNewnum;
		
		
	}

	
	/**
	 * The other party is the one asked when the current user asked, otherwise the asker; that user
	 * id is what the server deletes against.
	 */
	@Override
    public boolean onContextItemSelected(MenuItem item) {
		
		String byUserID;
		if(tw.getAskUserID().equals(UserID)){
			byUserID =tw.getByAskUserID();
		}else{
			byUserID =tw.getAskUserID();
		}
    	switch(item.getItemId()){
	    	case CONTEXT_MENU_DEL:
	    		if(byUserID.equals("") || byUserID==null){
	    			MessShow("请重新操作");
	    		}else{
	    			 // Copied into a final local so the anonymous Runnable can capture it; the
	    			 // network call in deleteMsg runs on this new thread.
	    			 final String byId = byUserID;
	    			 new Thread(new Runnable() {
	    				 public void run() {
	    					 deleteMsg(byId);
	    				 }
	    			 }).start();
	    		}
	    		
	    		break;
    	}
    	// Returns true for every item, marking the selection as handled here.
    	return true;
    }
    
    /**
     * 创建上下文菜单
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenu.ContextMenuInfo menuInfo) {
        //选项
    	if(tw.getAskUserID().equals(UserID)){
    		// The header names the same other party the row shows.
    		menu.setHeaderTitle(tw.getByaskName());
    	}else{
    		menu.setHeaderTitle(tw.getAskUserName());
    	}
    	
    	menu.add(0, CONTEXT_MENU_DEL, 1, "删除该提问");
    	menu.add(0, CONTEXT_MENU_CANCEL, 2, "取消");
    }
	
	/**
	 * Replaces list with the page-1 result, so the adapter built later in handlerOne wraps this
	 * new list and sees every later addAll. The item count travels to handlerOne in arg1.
	 */
	Runnable runnableOne = new Runnable() {
		@Override
		public void run() {
			list.clear();
			list = getQuestionList(1);
			Message msg = handlerOne.obtainMessage();
			msg.arg1 = list.size();
			msg.sendToTarget();

		}
	};
	
	
	
	
	/**
	 * Fetches one page of the user's questions and maps each ReturnData object to a WBtwListItem.
	 * When IsSuccess is false, a toast is shown and the list is empty; any exception is printed
	 * and ends parsing, so the caller gets the items read before it, possibly none. Every field
	 * uses getString, so an object missing a key stops parsing at that object.
	 */
	public List<WBtwListItem> getQuestionList(int pageIndex) {
		
		List<WBtwListItem> mylist = new ArrayList<WBtwListItem>();
		JSONObject jObject;
		HKRestClient client = new HKRestClient();

		try {
			String data = client.getString("QuestionService/GetPhoneQuestionViewList?userID=" + UserID + "&pageIndex=" + pageIndex);
			jObject = new JSONObject(data);

			boolean isSuccess = jObject.getBoolean("IsSuccess");

			if (isSuccess == true) {

				JSONArray jsonarr = jObject.getJSONArray("ReturnData");
				int precount = jsonarr.length();

				if (precount > 0) {

					for (int i = 0; i < precount; i++) {
						JSONObject obj = jsonarr.getJSONObject(i);

						WBtwListItem  twItem = new WBtwListItem();

						twItem.setAskPic(obj.getString("AskPic"));
						twItem.setAskUserID(obj.getString("AskUserID"));
						twItem.setAskUserName(obj.getString("AskUserName"));
						twItem.setAskUserTypeID(obj.getString("AskUserTypeID"));
						twItem.setByAskHeadPic(obj.getString("ByAskHeadPic"));
						twItem.setByaskName(obj.getString("ByaskName"));
						twItem.setByAskUserID(obj.getString("ByAskUserID"));
						twItem.setByaskUserTypeId(obj.getString("ByaskUserTypeId"));
						twItem.setCreateDate(obj.getString("CreateDate"));
						twItem.setNotreadCount(obj.getString("NotreadCount"));
						twItem.setQuestionContent(obj.getString("QuestionContent"));
						twItem.setQuestionRelationId(obj.getString("QuestionRelationId"));
						twItem.setSumCount(obj.getString("SumCount"));
						
						mylist.add(twItem);

					}
					// Set only when the page had items.
					sizefor = precount;
				}
			} else {
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mylist;

	}
	
	   /**
		 * 删除个人微博提问
		 * */
		private void deleteMsg(String byUserID) {
			// Asks the server to delete everything between the current user and byUserID. The
			// message is sent to handler_deleteMsg whether or not the request or parsing
			// succeeded; only the text "true" counts as success there.
			HKRestClient client = new HKRestClient();
			try {
				String data = client.getString("QuestionService/DeleteAllQusOrReply?userID=" + UserID + "&byUserID=" + byUserID);
				JSONObject jsonOb = new JSONObject(data);
				returnMessage = jsonOb.getString("IsSuccess");
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				ErrorLog.W("WBtiwenxqActivity", e);
			}
			Message msg = handler_deleteMsg.obtainMessage();
			Bundle b = new Bundle();
			b.putString("ReturnMessage", returnMessage);
			msg.setData(b);
			msg.sendToTarget();
		}
	   /**
	    * On success, removes the row at mPosition. No header views are added, so a row's ListView
	    * position equals its index in list.
	    */
	   private Handler handler_deleteMsg= new Handler(){  
		   
	         @Override
	         public void handleMessage(Message msg) {
	        	   String result=msg.getData().getString("ReturnMessage");
	        	   if("true".equals(result)){
	        		   
	                	MessShow("删除消息成功！");
	                	list.remove(mPosition);
	            		adapter.notifyDataSetChanged();
	        	   }else{
	        		   MessShow("删除消息失败！");
	        	   }
	           
	         } 
	    };  
	
	
	
	
	//listview
	private class QuestionAdapter extends BaseAdapter {
		private Context mcontext;
		private List<WBtwListItem> listset;
		private AsyncImageLoader asyncImageLoader;

		/**
		 * Keeps the list it is given rather than a copy, so items the activity appends appear
		 * after notifyDataSetChanged.
		 */
		public QuestionAdapter(Context context, List<WBtwListItem> list) {
			mcontext = context;
			this.listset = list;
			asyncImageLoader = new AsyncImageLoader();
		}

		@Override
		public int getCount() {
			return listset.size();
		}

		@Override
		public Object getItem(int position) {
			return listset.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

            final WBtwListItem twItem =listset.get(position);
			
			// A fresh row is inflated on every call instead of reusing convertView, so each row
			// gets its own views and listeners.
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.wb_gr_tiwen_list, null);
			
			/*
			 * 赋值前必须给ViewHolder中的对象实例化
			 * ViewHolder没有定义任何构造方法,
			 * 所以它的实例化为默认构造方法 
			 */
			ViewHolder holder = new ViewHolder();
			
			holder.txtContent = (TextView) convertView.findViewById(R.id.weiboTextContent);
			holder.txtName = (TextView) convertView.findViewById(R.id.weiboTextTitle);
			holder.txtTime = (TextView) convertView.findViewById(R.id.wb_tiwen_time);
			holder.img_user = (ImageView) convertView.findViewById(R.id.img_wbtiwen);
			holder.txtNum = (TextView) convertView.findViewById(R.id.wb_tiwen_huifu);
			holder.txtNewnum = (TextView) convertView.findViewById(R.id.pao_tiwen);
			
			convertView.setTag(holder);
			
			holder.txtTime.setText(twItem.getCreateDate());
			holder.txtContent.setText(ToDBC(twItem.getQuestionContent()));
			String PicPath;
			// Same other-party rule as the context menu: when the current user asked, show the
			// name and picture of the one asked.
			if(twItem.getAskUserID().equals(UserID)){
				holder.txtName.setText(twItem.getByaskName()+":");
				PicPath=twItem.getByAskHeadPic();
			}else{
				holder.txtName.setText(twItem.getAskUserName()+":");
				PicPath=twItem.getAskPic();
			}
			holder.txtNum.setText(twItem.getSumCount());
			holder.img_user.setFocusable(false);
			// The unread badge is hidden for null or "0"; counts of 10 or more show "N", so "12"
			// displays N while "3" displays 3.
			if(twItem.getNotreadCount()==null ||twItem.getNotreadCount().equals("0")){
				holder.txtNewnum.setVisibility(View.GONE);
			}else {
				if(Integer.parseInt(twItem.getNotreadCount())>=10){
					holder.txtNewnum.setText("N");
				}else{
					holder.txtNewnum.setText(twItem.getNotreadCount());
				}
				
			}
			// An image is requested only for a non-empty path, and the path is passed through
			// GetPucUrl before use.
			if (PicPath!=null && !PicPath.equals("")) {
				
				PicPath=GetPucUrl(PicPath);

				// The URL is stored as the tag so the load callback can find the ImageViews of the
				// visible rows showing it. If none is left, the image is dropped.
				holder.img_user.setTag(PicPath);

				// 加载
				Drawable cacheImage = asyncImageLoader.loadDrawable(mcontext,PicPath,new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,String imageUrl) {
						for (int k = 0; k < lv.getChildCount(); k++) {
							ImageView imageViewByTag = (ImageView) lv.getChildAt(k).findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					}
				});
				// With no drawable returned right away, the default picture is shown; the callback
				// above sets the image if it arrives later.
				if (cacheImage == null) {
					holder.img_user.setImageResource(R.drawable.defaultt);
				} else {
					holder.img_user.setImageDrawable(cacheImage);
				}

			}
			
			// For UserType 2, the screen depends on the other party's type: "2" opens
			// WBgrysziliaoActivity with DocUserID, "3" opens WBysgrziliaoAct with UserID, and any
			// other value does nothing. For UserType 3, WBgrysziliaoActivity is always opened.
			// Other user types do nothing.
			holder.img_user.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch(UserType){
					case 2:
						if(twItem.getAskUserID().equals(UserID)){
			        		String byAskUserType=twItem.getByaskUserTypeId();
			        		if(byAskUserType.equals("2")){
			        			
								Intent intenty= new Intent(WBtiwenActivity.this,WBgrysziliaoActivity.class );
								intenty.putExtra("DocUserID", twItem.getByAskUserID());
								startActivity(intenty);
								
			        		}else if(byAskUserType.equals("3")){
			        			
			        			Intent intent = new Intent(WBtiwenActivity.this,WBysgrziliaoAct.class);
								intent.putExtra("UserID", twItem.getByAskUserID());
								startActivity(intent);
			        			
			        		}
						}else{
							
			        		String askUesrType=twItem.getAskUserTypeID();
			        		if(askUesrType.equals("2")){
								Intent intenty= new Intent(WBtiwenActivity.this,WBgrysziliaoActivity.class );
								intenty.putExtra("DocUserID", twItem.getAskUserID());
								startActivity(intenty);
			        		}else if(askUesrType.equals("3")){
			        			Intent intent = new Intent(WBtiwenActivity.this,WBysgrziliaoAct.class);
								intent.putExtra("UserID", twItem.getAskUserID());
								startActivity(intent);
			        			
			        		}
							
						}
						break;
						 //个人
					case 3:
						Intent intenty= new Intent(WBtiwenActivity.this,WBgrysziliaoActivity.class );
						if(twItem.getAskUserID().equals(UserID)){
							intenty.putExtra("DocUserID", twItem.getByAskUserID());
							startActivity(intenty);
							
						}else{
							intenty.putExtra("DocUserID", twItem.getAskUserID());
							startActivity(intenty);
							
						}
						break;
					}
					
					}
			});
			
			return convertView;
		}

	}
	

	/**
	 * Reads the stored login, sets UserID and UserType, and finds the views and footer used by
	 * initClickListener and the handlers. The type string is parsed as an int, so "2" gives 2.
	 */
	private void initControll() {
		PropertiesManage pm= new PropertiesManage();
		UserLogin user = pm.GetUser();

		UserID=user.getId();
		String ut =user.getUserType();//2:医生;3:个人
		if (UserID == null || ut == null||ut.equals("")||UserID.equals("")) {
			MessShow("操作失败请返回上级菜单");
			this.finish();
		}
		UserType = Integer.valueOf(ut);
		
		// Created here so that runnableOne's first list.clear() has a list to clear.
		list = new ArrayList<WBtwListItem>();
		setWbmain();
		setBackgroundDrawable(R.id.btnGoMember_wb,R.drawable.aite);
		btn_tiwenDoc=(Button) findViewById(R.id.btnTopTWYS);
		lv = (ListView) findViewById(R.id.Gr_tiwenlist);
		//加载更多
		moreView = (LinearLayout)getLayoutInflater().inflate(R.layout.moredata, null);
		bt =(Button)moreView.findViewById(R.id.bt_load);
		pg =(ProgressBar)moreView.findViewById(R.id.pg);
		
		setClickGoTo(R.id.btn_back, WBmywbAcvitity.class);
	}

	
	
	/**
	 * Must run after initControll, since it attaches listeners to btn_tiwenDoc, bt and lv, which
	 * are found there.
	 */
	private void initClickListener() {
        //我要提问
		btn_tiwenDoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(WBtiwenActivity.this, WBtiwenysActivity.class);
				startActivity(intent);
			}
		});
		
		//加载更多
		bt.setOnClickListener(new View.OnClickListener() {
            
			@Override
			public void onClick(View v) {
				// Swaps the button for the spinner, advances pageIndex, appends the next page to
				// the shared list and sends its size to handlerMore.
				bt.setVisibility(View.GONE);
				pg.setVisibility(View.VISIBLE);
				showLoading("提示", "正在加载提问列表数据");
				pageIndex++;
				
				List<WBtwListItem> tempList = getQuestionList(pageIndex);
				list.addAll(tempList);

				Message msg = handlerMore.obtainMessage();
				msg.arg1 = tempList.size();
				msg.sendToTarget();
			}
		});
		
		//listview事件
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
		       // Opens the conversation with the other party and closes this screen.
		       WBtwListItem  twItem = (WBtwListItem)lv.getItemAtPosition(arg2);
		       Intent intent=new Intent(WBtiwenActivity.this, WBtiwenxqActivity.class);
		    	   if(twItem.getAskUserID().equals(UserID)){
		    	   intent.putExtra("ByAskUserID", twItem.getByAskUserID());
		    	   intent.putExtra("ByAskUserName", twItem.getByaskName());
					startActivity(intent);
					finish();
			
		    	   }else{
		    		   intent.putExtra("ByAskUserID", twItem.getAskUserID());
		    		   intent.putExtra("ByAskUserName", twItem.getAskUserName());
						startActivity(intent);
						finish(); 
		    	   }
				
			}
		});
		
		// Records the row before the context menu opens. Returning false leaves the long press
		// unconsumed, so the menu registered for lv still appears.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				tw = (WBtwListItem) lv.getItemAtPosition(arg2);
				mPosition=arg2;//下标
				
				return false;
			}
		});
	}

	
	

}
