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
import com.hk515.common.LinearLayoutForReplayWft;
import com.hk515.common.MyAdapterForReplayWft;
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

/**
 * “微访谈问题列表”界面
 *
 * */
public class WBwftnrActivity extends BaseActivity {
	/**
	 * Built in handlerOne over the list that is current at that moment, so it keeps pointing to
	 * that list until the next reload builds a new adapter.
	 */
	private MyAdapter adapter; 
	private LinearLayout moreView;
	private Button bt, btn_back,btn_tiwen;
	private TextView  txtTitle;
	private ListView ls;
	/**
	 * Counts of items in the last non-empty question page and reply page. They are compared with 6
	 * to decide whether the "load more" footers stay visible. For example, a page of 4 means no
	 * further page is offered.
	 */
	private int sizefor,replaySizefor;
	private Handler handlerOne; 
	private Handler handlerMore; 
	private ProgressBar pg;
	/**
	 * The current question page, 1-based. runnableOne and onRestart reset it to 1, and the
	 * load-more button increments it before fetching.
	 */
	private int pageIndex = 1;
	/**
	 * The last five are filled as follows: the first four from the intent extras and the login
	 * record in initControll, the last two by the long-click listener for the row being pressed.
	 */
	private String MicroIinterviewID,Title,QuestionID,UserID,DoctorID,DoctorUserID,qUserId;//微访谈ID
	/**
	 * Set on long press and read back in handler_deleteMsg to remove the matching row after the
	 * server confirms the delete.
	 */
	private int mPosition;//长按删除提问时对应的position
	private View rl_title;
	List<Map<String, String>> list;//问题列表
	// 创建菜单项的id
	private static final int CONTEXT_MENU_DEL = 0;
	private static final int CONTEXT_MENU_CANCEL = 1;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		setContentView(R.layout.wb_weifangtan_new);
		//界面初始化
		initControll();
		// Runs after the footer button appends a further page. arg1 carries the number of
		// questions that were fetched.
		handlerMore = new Handler() {
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				if(msg.arg1 ==0){
					MessShow("全部数据加载完成");
					moreView.setVisibility(View.GONE);
				}
				// sizefor is reassigned only when a page had at least one item. A full page of 6
				// keeps the footer visible; anything shorter hides it.
				if(sizefor < 6)
				{
					MessShow("全部数据加载完成");
					moreView.setVisibility(View.GONE);
				}
				else
				{
					moreView.setVisibility(View.VISIBLE);
				}
				bt.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				
			}

		};

		// 处理刷新重新加载新的数据
		handlerOne = new Handler() {
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				if(msg.arg1 ==0){
					MessShow("没有微访谈提问列表数据");
					moreView.setVisibility(View.GONE);
				}
				else{
					
					if(sizefor<6)
					moreView.setVisibility(View.GONE);
					else
					moreView.setVisibility(View.VISIBLE);
					
					// The adapter is cleared before addFooterView, so the footer is added while no
					// adapter is set and the new adapter is attached afterwards.
					ls.setAdapter(null);
					adapter = new MyAdapter(list,WBwftnrActivity.this);
					// 重新加载时页脚只添加一次
					if(ls.getFooterViewsCount() == 0)
					ls.addFooterView(moreView);
					ls.setAdapter(adapter);
				}
			}
		};
		// 显示ProgressDialog
		showLoading("提示", "正在加载微访谈提问列表数据");
		// The first page is fetched off the main thread, and handlerOne rebuilds the list on it.
		// The click listeners are wired afterwards, because initControll has already created every
		// view they use.
		Thread thread1 = new Thread(runnableOne);
		thread1.start();
		//初始化点击监听
		initClick();
	}
	
	/**
	 * Coming back to this screen, for example from the ask or reply screens, clears the visible
	 * rows and fetches page 1 again, so the list reflects any change made there.
	 */
	protected void onRestart() {
		super.onRestart();
		// 清空list中的数据
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		pageIndex =1;
		Thread thread1 = new Thread(runnableOne);
		thread1.start();
	}
	
	/**
	 * IsSuccess is read as a string. It stays empty when the request or the JSON parsing fails,
	 * and handler_deleteMsg then reports failure.
	 */
	private void deleteMsg(String questionID){
		HKRestClient client = new HKRestClient();
		String returnMessage = "";
		try {
			String data= client.getString("MicroInterviewService/DeleteMicroInterviewQuestion?questionId="+questionID);
			JSONObject jsonObject =  new JSONObject(data);
			returnMessage = jsonObject.getString("IsSuccess");
		} catch (IOException e) {
			
			e.printStackTrace();
		}catch(JSONException e){
			
		}
		// 创建对象
		Message msg = handler_deleteMsg.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("ReturnMessage", returnMessage);
		// 将返回结果放入Message中传送
		msg.setData(bundle);
		msg.sendToTarget();
	}

	private Handler handler_deleteMsg = new Handler() {
		public void handleMessage(Message msg) {
			// Only the literal "true" counts as success. The row at mPosition is dropped locally,
			// without fetching the page again.
			if(msg.getData().getString("ReturnMessage").equals("true")){
				MessShow("删除消息成功！"); 
				list.remove(mPosition);
				adapter.notifyDataSetChanged();          
			}
			else{
				MessShow("删除消息失败！");                
			}
		}
	};
	

	// 界面初始化
	private void initControll() {
		// The interview id, title, doctor id and doctor user id come from the launching intent and
		// are passed on to every screen opened from here.
		Intent intenttw = getIntent();
		MicroIinterviewID = intenttw.getStringExtra("MicroIinterviewID");
		Title = intenttw.getStringExtra("Title");
		DoctorID = intenttw.getStringExtra("DoctorID");
		DoctorUserID = intenttw.getStringExtra("DoctorUserID");
		PropertiesManage manage = new PropertiesManage();
		UserLogin info = manage.GetUser();
		UserID = info.getId();
		ls = (ListView) findViewById(R.id.Gr_Wft2list);
		//调到微访谈详情界面
		rl_title=findViewById(R.id.rl_title);
		//微访谈提问按钮
		btn_tiwen = (Button) findViewById(R.id.btnTopSX);
		//返回按钮
		btn_back = (Button) findViewById(R.id.btnTopBack);
		//标题文本
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText(Title);
		moreView = (LinearLayout) getLayoutInflater().inflate(R.layout.moredata,null);
		//加载更多按钮
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		list = new ArrayList<Map<String, String>>();

		// When the signed-in user is the interviewed doctor, the ask-a-question button is hidden.
		if(UserID.equals(DoctorID)){
			btn_tiwen.setVisibility(View.GONE);
		}
		// Long pressing a row opens the menu from onCreateContextMenu, after the long-click
		// listener has recorded the row.
		registerForContextMenu(ls);
	}

	// 按钮的点击事件
	private void initClick() {
		// 返回按钮
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The original intent is returned with RESULT_OK to whichever activity is waiting
				// for a result.
				setResult(RESULT_OK,getIntent());
				WBwftnrActivity.this.finish();
			}
		});
		//加载更多listview数据
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				showLoading("提示", "正在加载微访谈提问列表数据");
				// For example, after page 1 the first click requests page 2. The fetched rows are
				// appended to list, the same list the adapter was built on, so
				// notifyDataSetChanged in handlerMore shows them.
				pageIndex++;
				List<Map<String, String>> templist = getContentList(MicroIinterviewID,pageIndex);
				Message msg = handlerMore.obtainMessage();
				msg.arg1 = templist.size();
				list.addAll(templist);
				msg.sendToTarget();
			}
		});

		// 微访谈回复点击事件实现页面跳转
		ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// For the footer row this returns null, so a tap on the footer does nothing here.
				Map<String, String> map = (HashMap<String, String>) ls.getItemAtPosition(position);
				if (map == null) {
					return;
				}
					// The reply screen gets the question id and its asker's user id, plus the
					// interview context.
					Intent intent = new Intent(WBwftnrActivity.this,WBwftReplayActivity.class);
					intent.putExtra("microInterviewId", MicroIinterviewID);
					intent.putExtra("byReplyUserId",map.get("UserId"));
					intent.putExtra("QuestionID",map.get("Id"));
					intent.putExtra("Title", Title);
					intent.putExtra("DoctorID", DoctorID);
					intent.putExtra("DoctorUserID", DoctorUserID);
					startActivity(intent);
			}
		});
		ls.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
				// 获得Map中的对应的position数据
				Map<String, String> map = list.get(position);
				QuestionID = map.get("Id");
				qUserId = map.get("UserId");
				mPosition = position;
				// Returning false leaves the event unconsumed, so the context menu registered on
				// the list still opens.
				return false;
			}
		});
		//跳转到微访谈信息细节
		rl_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WBwftnrActivity.this,WBwftDetailActivity.class);
				intent.putExtra("MicroIinterviewID", MicroIinterviewID);
				startActivity(intent);
			}
		});
		// 微访谈提问
		btn_tiwen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WBwftnrActivity.this,WBwfttiwenActivity.class);
				intent.putExtra("MicroIinterviewID", MicroIinterviewID);
				intent.putExtra("Title", Title);
				intent.putExtra("DoctorID", DoctorID);
				intent.putExtra("DoctorUserID", DoctorUserID);
				startActivity(intent);
			}
		});
	}
	// 提问长按操作菜单
		public boolean onContextItemSelected(MenuItem item) {
			// Only the delete entry does work. The cancel entry just closes the menu, and true
			// marks the selection as handled.
			switch (item.getItemId()) {
			case CONTEXT_MENU_DEL:
				if (QuestionID.equals("") || QuestionID == null) {
					MessShow("请重新操作");
				} else {
					deleteMsg(QuestionID);
				}
				break;
			case CONTEXT_MENU_CANCEL:
				break;
			}
			return true;
		}
		
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			// Menu entries are added only when the long-pressed question was asked by the
			// signed-in user. For anyone else the menu is empty and nothing is shown.
			if(UserID.equals(qUserId)){
				menu.setHeaderTitle("提示");
				menu.add(0, CONTEXT_MENU_DEL, 1, "删除该提问");
				menu.add(0, CONTEXT_MENU_CANCEL, 2, "取消");
			}
		}	


	// 加载微访谈提问list集合
	private List<Map<String, String>> getContentList(String MicroIinterviewID, int pageIndex) {
		// This local list shadows the field of the same name. Callers decide whether to replace
		// the field or append to it.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		HKRestClient client =new HKRestClient();
		// The server pages by interview id and a 1-based pageIndex.
		String Url = "MicroInterviewService/GetMicroInterviewQuestionById?miId="+ MicroIinterviewID + "&pageIndex="+pageIndex;
		  String response;
		try {
			response = client.getString(Url);
			JSONObject jObject = new JSONObject(response);
			boolean isSuccess = jObject.getBoolean("IsSuccess");
				if (isSuccess == true) {
					JSONArray array = jObject.getJSONArray("ReturnData");
					if (array.length() > 0) {
						// Each JSON element becomes a map with the eight string keys the row view
						// and the click listeners read, among them "Id", "UserId" and
						// "ReplyCount".
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("Id", obj.getString("Id"));
							map.put("UserId", obj.getString("UserId"));
							map.put("AskName", obj.getString("AskName"));
							map.put("AskHeadPic", obj.getString("AskHeadPic"));
							map.put("ByAskName", obj.getString("ByAskName"));
							map.put("QuestionContent",obj.getString("QuestionContent"));
							map.put("CreateDate", obj.getString("CreateDate"));
							map.put("ReplyCount", obj.getString("ReplyCount"));
							list.add(map);
						}
						// If a page is empty, sizefor keeps the count from the previous non-empty
						// page.
						sizefor = array.length();	
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
				}
		} catch (Exception e) {
			ErrorLog.W("WBwftGuileiActivity", e);
		}

		return list;
	} 
	
	/**
	 * Same request and parsing pattern as getContentList, but for one question's replies. It
	 * stores the count of a non-empty page in replaySizefor.
	 */
	private List<Map<String, String>> getReplayList(String questionId, int pageIndex) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		HKRestClient client =new HKRestClient();
		String Url = "MicroInterviewService/GetMicroInterviewReplyByQuestionId?questionId="+ questionId + "&pageIndex="+pageIndex;
		  String response;
		try {
			response = client.getString(Url);
			JSONObject jObject = new JSONObject(response);
			boolean isSuccess = jObject.getBoolean("IsSuccess");
				if (isSuccess == true) {
					JSONArray array = jObject.getJSONArray("ReturnData");
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("Id", obj.getString("Id"));
							map.put("UserId", obj.getString("UserId"));
							map.put("ReplyName", obj.getString("ReplyName"));
							map.put("ReplyHeadPic", obj.getString("ReplyHeadPic"));
							map.put("ReplyContent",obj.getString("ReplyContent"));
							map.put("CreateDate", obj.getString("CreateDate"));
							list.add(map);
						}
						replaySizefor = array.length();	
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
				}
		} catch (Exception e) {
			ErrorLog.W("WBwftGuileiActivity", e);
		}

		return list;
	} 

	// listView的适配器
	public class MyAdapter extends BaseAdapter {
		
		// 定义Map
		private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		/**
		 * Reply paging state shared across all rows. questionId holds the last row that fetched
		 * replies during getView, and page is the page requested by the last reply load-more
		 * click.
		 */
		private int page = 1;
		private int index;
		private String questionId;
		private AsyncImageLoader asyncImageLoader;
		private Context mContext;
		// 定义构造方法
		public MyAdapter(List<Map<String, String>> list, Context mContext) {
				this.list = list;
				this.mContext = mContext;
				asyncImageLoader = new AsyncImageLoader();
		}

		// 返回ListView中有几个表项
		public int getCount() {
			return list.size();
		}

		// 根据指定的位置返回相关表项数据
		public Object getItem(int position) {
			return list.get(position);
		}

		// 直接返回位置下标作为表项ID
		public long getItemId(int position) {
			return position;
		}

		// 该方法在基类（BaseAdapter）中是一个抽象方法，所以子类必须实现
		public View getView(final int position, View convertview,
				ViewGroup viewgroup) {
			

			// 定义一个Map对象
			final Map<String, String> map = list.get(position);
			final String url = GetUrl();
			// 创建表项布局
			View view = LayoutInflater.from(mContext).inflate(R.layout.wb_wft2_list, null);
			final ViewHolder viewHolder = new ViewHolder();
			
			viewHolder.img_pic = (ImageView) view.findViewById(R.id.img_pic);
			viewHolder.txt_content = (TextView) view.findViewById(R.id.txt_content);
			viewHolder.txt_name = (TextView) view.findViewById(R.id.txt_name);
			viewHolder.txt_Byname = (TextView) view.findViewById(R.id.txt_Byname);
			viewHolder.txt_time = (TextView) view.findViewById(R.id.txt_time);
			viewHolder.lv = (LinearLayoutForReplayWft) view.findViewById(R.id.Gr_replaylist);
			viewHolder.bt = (Button) view.findViewById(R.id.bt_load);
			viewHolder.pg = (ProgressBar) view.findViewById(R.id.pg);
			viewHolder.moreView = (LinearLayout) view.findViewById(R.id.moredata1);
			viewHolder.rllv = view.findViewById(R.id.rllv);
			
			// 将表项布局中的对象存入ViewHolder中
			view.setTag(viewHolder);
			
			viewHolder.lv.setFocusable(false);
			// 将数据安插在表项布局中相应的控件中
			String PicPath = map.get("AskHeadPic");
			viewHolder.txt_content.setText(map.get("QuestionContent"));
			viewHolder.txt_name.setText(map.get("AskName"));
			viewHolder.txt_Byname.setText(map.get("ByAskName")+"：");
			viewHolder.txt_time.setText(map.get("CreateDate"));

			// ReplyCount must parse as an integer. Only rows with at least one reply show the
			// reply area and fetch reply page 1.
			int count = Integer.valueOf(map.get("ReplyCount"));
			index=1;
			if (count > 0){
				viewHolder.rllv.setVisibility(View.VISIBLE);
				questionId  = map.get("Id");
				List<Map<String, String>> replayList = getReplayList(questionId, index);
				pdDialog.dismiss();
				viewHolder.pg.setVisibility(View.GONE);
				if(replayList.size() ==0){
					viewHolder.moreView.setVisibility(View.GONE);
					
				}
				else{
					// When the first reply page has 6 entries, the row's own load-more button is
					// shown; a shorter page means there are no more replies.
					if(replaySizefor<6){
							viewHolder.moreView.setVisibility(View.GONE);
					}
					else {
						viewHolder.moreView.setVisibility(View.VISIBLE);
						viewHolder.bt.setVisibility(View.VISIBLE);
					}
					// The nested list receives the user id, runnableOne and the url from GetUrl
					// along with the replies of this page.
					MyAdapterForReplayWft adapter = new MyAdapterForReplayWft(replayList, mContext,
							UserID,runnableOne,url);
					viewHolder.lv.setAdapter(adapter);	
				}
			}
			else {
				viewHolder.rllv.setVisibility(View.GONE);
			}

			// 异步加载显示图片
			if (PicPath!=null&&!PicPath.equals("")) {
				String imgPath = GetPucUrl(PicPath);
				// The view is tagged with the image URL, so the asynchronous callback can find it
				// in the list by that tag. If the row is no longer in the list, the result is
				// dropped.
				viewHolder.img_pic.setTag(imgPath);
				Drawable cachedImage = asyncImageLoader.loadDrawable(mContext,imgPath, new AsyncImageLoader.ImageCallback() {
					// 加载完图片之后执行这个方法
					public void imageLoaded(Drawable Loadimg, String imgUrl) {
						ImageView itemImage = (ImageView) ls.findViewWithTag(imgUrl);
						// 将异步加载的图片显示出来
						if (itemImage != null) {
							itemImage.setImageDrawable(Loadimg);
						}
					}
				});
				
				// A cached drawable is shown at once. Otherwise the default picture stays until
				// imageLoaded replaces it.
				if (cachedImage == null) {
					viewHolder.img_pic.setImageResource(R.drawable.defaultt);
				} else {
					viewHolder.img_pic.setImageDrawable(cachedImage);
				}
			}
			
			viewHolder.bt.setFocusable(false);
			viewHolder.bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					viewHolder.pg.setVisibility(View.VISIBLE);
					viewHolder.bt.setVisibility(View.GONE);
					showLoading("提示", "正在加载数据");
					String QuestionId  = map.get("Id");
					// When this row is the one last bound in getView, page advances from its
					// current value, for example 1 to 2. For any other row it restarts at index +
					// 1, which is 2.
					if(questionId.equals(QuestionId)){
						page++;
					}
					else {
						page=index+1;
					}
					
					List<Map<String, String>> replayListMore = getReplayList(QuestionId, page);
					pdDialog.dismiss();
					viewHolder.pg.setVisibility(View.GONE);
					if(replayListMore.size() ==0){
						MessShow("全部数据加载完成");
						viewHolder.moreView.setVisibility(View.GONE);
					}
					else{
						if(replaySizefor<6){
							MessShow("全部数据加载完成");
							viewHolder.moreView.setVisibility(View.GONE);
						}
						else
						{
							viewHolder.moreView.setVisibility(View.VISIBLE);
							viewHolder.bt.setVisibility(View.VISIBLE);
						}
						
						// The nested adapter is replaced with only the newly fetched page, so the
						// earlier replies are no longer shown in that row.
						MyAdapterForReplayWft adapter = new MyAdapterForReplayWft(replayListMore, mContext,
								UserID,runnableOne,url);
						viewHolder.lv.setAdapter(adapter);
						
					}

				}
			});
			return view;
		}	
	}
	
	// 后台线程加载第一页提问数据
	Runnable runnableOne = new Runnable() {

		// Runs on a background thread. The list field is replaced by the fetched list, and its
		// size goes to handlerOne in arg1. The list the adapter shows is not cleared here, off the
		// main thread; handlerOne swaps the adapter.
		public void run() {
			// 清空list中的数据
			list = new ArrayList<Map<String, String>>();
			pageIndex = 1;
			list = getContentList(MicroIinterviewID, pageIndex);
			Message msg = handlerOne.obtainMessage();
			msg.arg1 = list.size();
			msg.sendToTarget();
		}
	};

	// 表项控件
	private class ViewHolder {
		ImageView img_pic;//用户头像
		TextView txt_content,txt_name,txt_Byname,txt_time;
		/**
		 * The embedded reply list and, for rllv, the container that is hidden when a question has
		 * no replies.
		 */
		LinearLayoutForReplayWft lv;
		View rllv;
		/**
		 * The reply-paging controls that belong to a single row, separate from the activity's own
		 * footer.
		 */
		Button bt;
		ProgressBar pg;
		LinearLayout moreView;   
	}	  
}
