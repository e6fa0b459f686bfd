/*
 * Shows the current user's notices as a paged list with a load-more footer, a delete action on
 * each row and a tap-through to the detail screen. onCreate reads the user from PropertiesManage
 * and starts runnableOne on a worker thread to fetch page 1. handlerOne then builds the adapter
 * over the shared list and attaches the footer. The footer button starts runnableMore, which
 * fetches the next page and hands it to handlerMore to append. Deleting posts the server result to
 * handler_deleteNotice, which removes the row at the index recorded by the adapter's dialog.
 */
package com.hk515.activity.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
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

public class WBgengduotgAct extends BaseActivity {
	private LinearLayout loadMore;
	private Button btn_more;
	private ProgressBar pg;
	private ListView lv;
	/**
	 * Rows shared with MyAdapter; each map holds NoticeID, Content, SendName, SendTime and State.
	 * runnableOne replaces it whole, after which it is only appended to by handlerMore or shrunk
	 * by a delete.
	 */
	private List<Map<String, String>> list;
	private MyAdapter adapter;
	/**
	 * Last page requested by runnableMore. The first load asks for page 1 directly, so the first
	 * load-more click increments this and asks for page 2.
	 */
	private int pageIndex = 1;
	private Handler handlerOne;
	private Handler handlerMore;
    /**
     * Item count of the most recent non-empty page; both handlers hide the footer when it is below
     * 6. An empty page leaves it unchanged.
     */
    private int sizefor;
    private int index;//记录删除通告的索引
    private String UserID;
    private String UserType;
    /**
     * Runs on the main thread after deleteNotice has finished. The result is the server's
     * IsSuccess value as text, such as "true" or "false". It is "" after an IO or JSON error,
     * which lands in the failure branch.
     */
    private Handler handler_deleteNotice = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("ReturnMessage");
    		if(result.equals("true")){
    			MessShow("删除通告成功！");
    			// Removing from the shared list at the recorded position drops the deleted row
    			// from the screen.
    			list.remove(index);
    			//更新数据适配
    			adapter.notifyDataSetChanged();
    		}
    		else{
    			MessShow("删除通告失败！");
    		}
    	}
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wb_tonggao);
		setClickGoTo(R.id.btnTopZYSWB, WBgengduoActivity.class);
		initControll();
		showLoading("提示","正在加载通告消息");
		initClick();//配置btn_more的监听
		// arg1 is the size of page 1. An empty or failed fetch gives 0, which hides the footer
		// without ever creating the adapter.
		handlerOne = new Handler(){//One初始化
			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				if(msg.arg1 == 0){
		    		MessShow("没有通告消息");
		    		loadMore.setVisibility(View.GONE);
		    	}else{
		    		//判断是否还有可加载项
		    		if(sizefor < 6){
		    			loadMore.setVisibility(View.GONE);
		    		}
			    	// The adapter keeps the same list object that handlerMore later appends to
			    	// and delete removes from.
			    	adapter = new MyAdapter(WBgengduotgAct.this,list);  
			    	lv.addFooterView(loadMore);
			    	lv.setAdapter(adapter); 
		    	}
			}
		};
		handlerMore = new Handler(){//加载更多
			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				if(msg.arg1 == 0){
		    		MessShow("全部数据加载完毕");
		    		loadMore.setVisibility(View.GONE);
		    	}else{
		    		//判断是否还有可加载项
		    		if(sizefor < 6){
		    			loadMore.setVisibility(View.GONE);
		    		}
		    		// Restores the button that the click listener swapped for the progress bar.
		    		btn_more.setVisibility(View.VISIBLE);
		    		pg.setVisibility(View.GONE);
		    	    // msg.obj is the page list built by runnableMore; appending it to the shared
		    	    // list and notifying is what makes the new rows appear.
		    	    list.addAll((List<Map<String, String>>) msg.obj);
		    	    adapter.notifyDataSetChanged();//更新数据适配
		    	}
			}
		};
		// The fetch runs off the main thread, and its result comes back through handlerOne.
		Thread thread = new Thread(runnableOne);
		thread.start();
	}
	//获取通告列表
	private List<Map<String, String>> getTGList(int pageIndex){
		List<Map<String, String>> splist = new ArrayList<Map<String, String>>();
		String strcenter = "NoticeService/GetNoticeLstByPage?pageIndex="+pageIndex+"&pageSize=10&userID="+UserID+"&userType="+UserType;
		
		HKRestClient rc=new HKRestClient();
		try {
			String result=rc.getString(strcenter);
			JSONObject jObject=new JSONObject(result);
			
			boolean isSuccess=jObject.getBoolean("IsSuccess");
			if(isSuccess){
				JSONArray jArray=jObject.getJSONArray("ReturnData");
				if(jArray.length()>0){
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jObject1=jArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String,String>();
						map.put("NoticeID",jObject1.getString("ID"));
						map.put("Content",jObject1.getString("Content"));
						map.put("SendName",jObject1.getString("Name"));
						map.put("SendTime",jObject1.getString("SendTimeStr"));
						map.put("State", jObject1.getString("State"));
						splist.add(map);
					}
					// Recorded only for non-empty pages; the handlers read it to decide whether
					// the footer stays.
					sizefor = jArray.length();
				}else{
					MessShow("没有通告");
				}
			}
			else{
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return splist;
	}
	//删除通告
	private void deleteNotice(String NoticeId){
		HKRestClient restClient = new HKRestClient();
		String returnMessage = "";
		try {
			String httpstr = "NoticeService/DeleteNotice?id="+NoticeId;
			String result=restClient.getString(httpstr);
			JSONObject jObject=new JSONObject(result);
			returnMessage = jObject.getString("IsSuccess");
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			ErrorLog.W("WBgengduoActivity", e);
		}
		//创建消息对象
		Message message = handler_deleteNotice.obtainMessage();
		Bundle b = new Bundle();
		b.putString("ReturnMessage", returnMessage);
		message.setData(b);
		// 发送消息
		message.sendToTarget();
	}
	//初始化控件
	private void initControll(){
		PropertiesManage manage = new PropertiesManage();
		UserLogin info = manage.GetUser();
		UserID = info.getId();
		UserType = info.getUserType();
		// The footer is inflated without a parent and is added to the list only once the first
		// page has rows.
		loadMore = (LinearLayout)this.getLayoutInflater().inflate(R.layout.moredata, null);
		btn_more = (Button)loadMore.findViewById(R.id.bt_load);
		pg = (ProgressBar)loadMore.findViewById(R.id.pg);
		lv = (ListView)findViewById(R.id.Gr_tonggaolist);
		list = new ArrayList<Map<String, String>>();
	}
	//线程
	Runnable runnableOne = new Runnable(){        
        // Reassigning the list field works because the adapter is created only afterwards, in
        // handlerOne, over this new list.
        public void run() {
        	list = getTGList(1);
        	//创建消息对象
        	Message msg = handlerOne.obtainMessage();
        	msg.arg1 = list.size();
        	// 发送消息
        	msg.sendToTarget();
        }
    };  
    Runnable runnableMore = new Runnable() {        
        public void run(){
        	pageIndex++;
        	List<Map<String, String>> tempList = getTGList(pageIndex);
        	//创建消息对象
        	Message msg = handlerMore.obtainMessage();
        	// An arg1 of 0 tells handlerMore that nothing more was returned, so it hides the
        	// footer.
        	msg.arg1 = tempList.size();
        	msg.obj = tempList;
        	// 发送消息
        	msg.sendToTarget();
        }
    };
    //初始化监听
    private void initClick(){
    	// Swaps the button for the progress bar before starting the fetch. handlerMore swaps them
    	// back when a page arrives, or hides the footer when none does.
    	btn_more.setOnClickListener(new View.OnClickListener(){//加载更多
			public void onClick(View arg0) {
				pg.setVisibility(View.VISIBLE);
				btn_more.setVisibility(View.GONE);
				showLoading("提示","正在加载通告消息");
				Thread thread_more = new Thread(runnableMore);
				thread_more.start();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				//获取当前项数据实体
				Map<String , String> map = (Map<String , String>)lv.getItemAtPosition(arg2);
				//底部"加载更多"项没有数据
				if(map == null){
					return;
				}
				//跳转
				Intent intent = new Intent(WBgengduotgAct.this, WBgengduotgDetail.class);
				// Only the ID is passed; the detail screen fetches the content again.
				intent.putExtra("NoticeID", map.get("NoticeID"));
				startActivity(intent);
			}
    	});
    }
    
    /**
     * Row views reuse a ViewHolder kept in the view tag, so findViewById runs only when a new row
     * is inflated.
     */
    class MyAdapter extends BaseAdapter{
    	private List<Map<String, String>> list;
    	private Activity mActivity;

    	public MyAdapter(Activity a,List<Map<String, String>> l){
    		this.mActivity = a;
    		this.list = l;
    	}

    	public int getCount() {
    		return list.size();
    	}
    	public Object getItem(int position) {
    		return list.get(position);
    	}
    	public long getItemId(int position) {
    		return position;
    	}
    	public View getView(final int position, View convertView, ViewGroup parent) {
    		final Map<String, String> map = list.get(position);
    		ViewHolder holder ;
    		if(convertView==null){
    			holder =new ViewHolder(); 
    			LayoutInflater inflater= LayoutInflater.from(mActivity);
    			convertView=inflater.inflate(R.layout.wb_tonggao_list, null);
    			holder.txtTgContent=(TextView)convertView.findViewById(R.id.txt_tgContent);
    			holder.txtTgTime=(TextView)convertView.findViewById(R.id.txt_tgTime);
    			holder.txtNewCount=(TextView)convertView.findViewById(R.id.pao_tonggao);
    			holder.btnDelete=(TextView)convertView.findViewById(R.id.btn_delete);
    			convertView.setTag(holder);
    		}
    		else{
    			holder =(ViewHolder)convertView.getTag();
    			convertView.setTag(holder);
    		}
    		holder.txtTgContent.setText(map.get("Content"));
    		holder.txtTgTime.setText(map.get("SendTime"));
    		// A State of "1" or a missing State hides the badge; any other value, such as "0",
    		// shows "new".
    		if(map.get("State")==null||map.get("State").equals("1")){
    			holder.txtNewCount.setVisibility(View.GONE);
    		}
    		else{
    			holder.txtNewCount.setVisibility(View.VISIBLE);
    			holder.txtNewCount.setText("new");
    		}
    		
    		// Keeping the delete view unfocusable lets taps on the rest of the row still reach the
    		// ListView's item click listener.
    		holder.btnDelete.setFocusable(false);
    		// A fresh listener is set on each bind, so a recycled row deletes the notice it
    		// currently shows, captured in map and position.
    		holder.btnDelete.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
					dialogBuilder.setTitle("提示");
					dialogBuilder.setMessage("是否删除？");
					dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int which) {
		        			// deleteNotice runs on this callback's thread and only queues its
		        			// message. Setting index on the next line therefore still happens
		        			// before handler_deleteNotice reads it.
		        			deleteNotice(map.get("NoticeID"));
		        			index = position;
		        			dialog.dismiss();
		        		}
		        	});
		        	dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int which) {
		        			dialog.dismiss();
		        		}
		        	});
		        	dialogBuilder.show();
				}
    		});
    		return convertView;
    	}
    	private class ViewHolder{
    		TextView txtTgContent;
    		TextView txtTgTime;
    		TextView txtNewCount;
    		TextView btnDelete;
    	}
    }

}
