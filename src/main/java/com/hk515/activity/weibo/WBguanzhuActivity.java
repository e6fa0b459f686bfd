/*
 * Lists, page by page, the users returned by the GetAttentionList service for the UserID passed in
 * the intent, and opens a profile screen when a row is tapped. onCreate starts a worker thread
 * running runnableOne, which fetches page 1 through getdata into list and posts the row count to
 * handlerOne. On the UI thread, that handler builds LetterAdapter over list and attaches the
 * footer that holds the load-more button. Each load-more click fetches the next page, appends it
 * to the same list and lets handlerMore refresh the adapter. getdata also records sizefor, which
 * both handlers read to decide whether the footer stays visible, and onRestart resets to page 1
 * and repeats the first load.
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
import com.hk515.util.PropertiesManage;
import com.hk515.entity.WBuserlistItem;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微博关注对应的Activity
 * 
 */
public class WBguanzhuActivity extends BaseActivity {
	private Button btnTodoc;

	/**
	 * Shows the user rows and, once the first page has arrived, the moreView footer below them.
	 */
	private ListView ls;
	/*
	 * 加载更多按钮
	 */
	private Button bt;
	/*
	 * 菊花
	 */
	private ProgressBar pg;
	/*
	 * 加载更多布局文件
	 */
	private LinearLayout moreView;
	/*
	 * 存放数据的list
	 */
	private ArrayList<WBuserlistItem> list = new ArrayList<WBuserlistItem>();

	/**
	 * Read from the intent and passed through unchanged as the isothers query parameter of every
	 * page request.
	 */
	private String isothers;
	
	private String ut;
	
	/**
	 * Id of the logged-in user; a tapped row whose user id equals it opens the profile with this
	 * id instead of the row's id.
	 */
	private String uid;
    
	/**
	 * Id whose list is requested; it is read from the intent in onCreate before the first fetch
	 * thread starts.
	 */
	private String UserID;
	/*
	 * 页数 用于是否加载更多
	 */
	private int pageIndex = 1;
	/*
	 * 第一次异步
	 */
	private Handler handlerOne;
	/**
	 * Built by handlerOne over the same ArrayList object held in list, so rows that load-more
	 * appends to list appear after notifyDataSetChanged.
	 */
	private LetterAdapter adapter;
	/*
	 * 在线程中进行查询
	 */
	Runnable runnableOne = new Runnable() {
		// Runs on a worker thread and replaces list with a fresh page-1 result instead of
		// appending to it, so a repeat run from onRestart does not duplicate rows; a failed
		// request yields an empty list and thus arg1 0.
		public void run() {
			list = getdata(1);
			Message msg = handlerOne.obtainMessage();
			msg.arg1 = list.size();
			msg.sendToTarget();

		}
	};
	/*
	 * 加载更多的异步
	 */
	private Handler handlerMore;
	/**
	 * Row count of the last non-empty page parsed by getdata; an empty or failed page leaves the
	 * previous value in place. Both handlers hide the footer when it is below 6, so a first page
	 * of 4 rows shows no load-more button.
	 */
	private int sizefor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_guanzhu);
		setClickBackListener(R.id.btnTopBack);
		ls = (ListView) findViewById(R.id.Guanzhulist);

		//加载更多按钮
		moreView = (LinearLayout) getLayoutInflater().inflate(R.layout.moredata,
				null);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg=(ProgressBar) moreView.findViewById(R.id.pg);
		
		btnTodoc = (Button) findViewById(R.id.btnTopwbsy);
		Intent intent = getIntent();
		isothers = intent.getStringExtra("isothers");
		PropertiesManage prop = new PropertiesManage();
		UserLogin currentUser = prop.GetUser();
		ut = currentUser.getUserType();
		uid=currentUser.getId();	
		
		UserID=intent.getStringExtra("UserID");
		
		
		setGone(R.id.Ys_xiangqing);
		/*
		 * 第一次异步
		 */
		handlerOne = new Handler() {
			public void handleMessage(Message msg) {

				pdDialog.dismiss();
				// arg1 carries list.size() from runnableOne, so 0 means the first page was empty
				// or the request failed.
				if (msg.arg1 == 0) {
					MessShow("没有数据");
					moreView.setVisibility(View.INVISIBLE);//设置其为不可见
					// 没有数据
				} else {
					// 有数据
					if (sizefor < 6) {
						moreView.setVisibility(View.INVISIBLE);
					} else {
						moreView.setVisibility(View.VISIBLE);
					}

					// A new adapter is made each time this runs, pointing at whatever list
					// runnableOne has just stored.
					adapter = new LetterAdapter(WBguanzhuActivity.this, list);
					// The footer is added before setAdapter, because ListView on older platform
					// releases only accepts footers added that way, and only once, since
					// onRestart runs this path again.
					if (ls.getFooterViewsCount() == 0) {
						ls.addFooterView(moreView);
					}
					ls.setAdapter(adapter);

				}
			}

		};
		/*
		 * 加载更多异步
		 */
		handlerMore = new Handler() {

			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				// arg1 is the size of the page just appended; 0 hides the footer and also restores
				// the button and spinner states for any later display.
				if (msg.arg1 == 0) {
					MessShow("全部数据加载完毕");
					moreView.setVisibility(View.INVISIBLE);// 设置不可见
					bt.setVisibility(View.VISIBLE);//显示按钮
					pg.setVisibility(View.GONE);//不显示
					// 没有数据
					
				} else {
					// 有数据

					if (sizefor < 6) {
						moreView.setVisibility(View.INVISIBLE);// 设置加载更多布局不可见
					}

					bt.setVisibility(View.VISIBLE);
					pg.setVisibility(View.GONE);
					// list already holds the appended rows and the adapter reads that same object,
					// so this redraw is all that is needed.
					adapter.notifyDataSetChanged();
				}
			}
		};

		/*
		 * 第一次异步加载方法
		 */
		showLoading("提示", "正在加载请稍候！");
		Thread thread = new Thread(runnableOne);
		thread.start();
		
		
		ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// getItemAtPosition returns the WBuserlistItem that the adapter holds at the
				// tapped position.
				WBuserlistItem userItem=(WBuserlistItem)ls.getItemAtPosition(arg2);
				
				String MicroBlogID=userItem.getUserID();
				String usertype=userItem.getUserType();
				
				// The uid null check comes first, so a missing logged-in id falls into the
				// other-user branch. In both branches user type "3" opens WBysgrziliaoAct with a
				// UserID extra, and any other type opens WBgrysziliaoActivity with a DocUserID
				// extra.
				if(uid!=null&&uid.equals(MicroBlogID))
				{
					//用户自己使用加号跳转
					if(usertype.equals("3"))//跳转到医生自己的主页面
					{
						Intent it=new Intent(WBguanzhuActivity.this,WBysgrziliaoAct.class);
						it.putExtra("UserID", uid);
						startActivity(it);
					}else{//跳转到患者的主页面
						Intent it=new Intent(WBguanzhuActivity.this,WBgrysziliaoActivity.class);
						it.putExtra("DocUserID", uid);
						startActivity(it);
					}
				}else{
					//用户查询别的人资料
					if(usertype.equals("3"))//跳转到医生的主页面
					{
						Intent it=new Intent(WBguanzhuActivity.this,WBysgrziliaoAct.class);
						it.putExtra("UserID", MicroBlogID);
						startActivity(it);
					}else{
						Intent it=new Intent(WBguanzhuActivity.this,WBgrysziliaoActivity.class);
						it.putExtra("DocUserID", MicroBlogID);
						startActivity(it);
					}
				}
			}
			
		});

		// 监听加载更多按钮
		bt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 开始加载,按钮不可见,转菊花
							pg.setVisibility(View.VISIBLE);
							bt.setVisibility(View.GONE);
				
				showLoading("提示", "正在加载数据");
				// 加载调用加载更多方法
				pageIndex = pageIndex + 1;
				// This fetch runs inside the click handler itself, on the UI thread, and the
				// message is posted only after it returns.
				ArrayList<WBuserlistItem> listpage = getdata(pageIndex);
				list.addAll(listpage);

				Message msg = handlerMore.obtainMessage();
				msg.arg1 = listpage.size();
				msg.sendToTarget();

			}
		});
		
		btnTodoc.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
					Intent it=new Intent(WBguanzhuActivity.this,WBmywbAcvitity.class);
					startActivity(it);
			}
		});

	}

	;

	/**
	 * 查询关注列表并转换为列表数据
	 * 
	 * @param page
	 * @return
	 */
	public ArrayList<WBuserlistItem> getdata(int page) {
		// Starts empty, so any failure path, including a caught exception, returns an empty list
		// rather than null.
		ArrayList<WBuserlistItem> listset = new ArrayList<WBuserlistItem>();
		HKRestClient rest = new HKRestClient();

		String data;
		try {
			data = rest
					.getString("PersonalInfomationService/GetAttentionList?userID="+encodeParam(UserID)+"&pageIndex="
							+ page+"&isothers="+encodeParam(isothers));
			JSONObject jsonobj = new JSONObject(data);
			// Only a true IsSuccess together with a non-empty ReturnData array fills the result;
			// Gson turns the array text into WBuserlistItem objects by matching JSON keys to field
			// names.
			boolean isSuccess = jsonobj.getBoolean("IsSuccess");
			if (isSuccess) {
				JSONArray jsonarr = jsonobj.getJSONArray("ReturnData");
				if (jsonarr.length() > 0) {
					String str = jsonarr.toString();
					Type userlist = new TypeToken<ArrayList<WBuserlistItem>>() {
					}.getType();
					Gson gson = new Gson();
					listset = gson.fromJson(str, userlist);
					sizefor = jsonarr.length();
				} else {
					Toast.makeText(this, "没有数据", 2).show();
				}

			} else {
				Toast.makeText(getApplicationContext(), "网络连接失败",
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return listset;
	}

	private static String encodeParam(String value) throws UnsupportedEncodingException {
		// String.valueOf turns a null argument into the text "null". URLEncoder writes spaces as
		// '+', which are then rewritten as %20, so "a b" becomes "a%20b"; a literal '+' is already
		// encoded as %2B and is unaffected.
		return URLEncoder.encode(String.valueOf(value), "UTF-8").replaceAll("\\+", "%20");
	}
	
	/**
	 * Holds a reference to the list passed in rather than a copy, so changes the activity makes to
	 * that list appear after notifyDataSetChanged.
	 */
	private class LetterAdapter extends BaseAdapter {
	
		private Context context;
		private ArrayList<WBuserlistItem> listover=new ArrayList<WBuserlistItem>();
	private AsyncImageLoader asyncImageLoader;
	public LetterAdapter(Context _context,ArrayList<WBuserlistItem> _listover)
	{
		this.context=_context;
		this.listover=_listover;
		asyncImageLoader=new AsyncImageLoader();
	}
	

	/**
	 * items的个数
	 */
	public int getCount() {
		return listover.size();

	}

	/**
	 * items的内容
	 */
	public Object getItem(int position) {

		return listover.get(position);

	}

	/**
	 * items的id
	 */
	public long getItemId(int position) {
		// The position doubles as the row id; the data supplies no separate id.
		return position;

	}

	/**
	 * Inflates a new row on every call instead of reusing convertView, then fills the name and
	 * avatar from the item at that position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		WBuserlistItem mContent = listover.get(position);
		View view = LayoutInflater.from(WBguanzhuActivity.this).inflate(
				R.layout.wb_gz_list, null);
		ViewHolder holder = new ViewHolder();
		holder.txtname = (TextView) view.findViewById(R.id.gz_name);
		holder.pic_tou = (ImageView) view.findViewById(R.id.imgUserAvatar);
		view.setTag(holder);
		String user_Name=ToDBC(mContent.getUserWeboName());
		holder.txtname.setText(user_Name);//用户名字
		
		String PicPath = GetPucUrl(mContent
				.getPicPath());
		// The URL is stored as the image view's tag so that the load callback can use
		// findViewWithTag to find a row still showing that URL; a row whose tag has since changed
		// is not found and keeps its image.
		holder.pic_tou.setTag(PicPath);
		// A null or empty path skips loading and leaves the image view as the layout inflates it.
		if (PicPath != null&&!PicPath.equals("")) {

			Drawable cacheImage = asyncImageLoader.loadDrawable(context,PicPath,
					new AsyncImageLoader.ImageCallback() {

						// 请参见实现：如果第一次加载url时下面方法会执行
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) ls
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// When loadDrawable returns null the default picture is shown, and the callback above
			// replaces it if it is later invoked for this URL.
			if (cacheImage == null) {
				holder.pic_tou.setImageResource(R.drawable.defaultt);
			} else {
				holder.pic_tou.setImageDrawable(cacheImage);
			}

		}
		return view;
	}
}	
	
	
	/**********************************/
	
	static class ViewHolder {
		/**
		 * Row view references; getView fills a new holder for each row and stores it as the view's
		 * tag.
		 */
		ImageView pic_tou;
		TextView txtname;
	}
	
	@Override  
	protected void onRestart() {  
	    super.onRestart();  
	   
	    showLoading("提示", "正在加载请稍候！");

		//只能刷新第一页
	    pageIndex=1;
		Thread thread = new Thread(runnableOne);
		// Detaching the adapter before the thread starts clears the old rows while page 1 is
		// fetched again; handlerOne then sets a new adapter.
		ls.setAdapter(null);
		thread.start();
	} 
	
	
}
