/*
 * Shows a paged list of Weibo fans: the signed-in user's when the UserId extra is 0 or absent,
 * otherwise the fans of the user named by UserId and WeiboName. onCreate starts a worker that
 * fetches page 1 through GetFansListAll and posts the row count to handlerOne, which builds the
 * adapter over the fetched list and adds the load-more footer. Each footer click fetches the next
 * page on a new thread and passes the rows to handler, which appends them to that same list and
 * refreshes. Tapping a row opens MyWeiboActivity for that fan.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.http.HKRestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//微博我的粉丝列表
public class WeiboFansActovity extends BaseActivity {
    private SimpleAdapter mSimpleAdapter;
    private List<Map<String, String>> list;
    private ListView myListView;
    private LinearLayout moreView;
    /**
     * Last page requested; page 1 is loaded in onCreate and each load-more click increments this
     * before fetching, so the first click asks for page 2.
     */
    private int pageIndex=1;
    private Handler handler;
    private Handler handlerOne;
    private Button loadMoreButton;
    private ProgressBar pg;
    int UserId=0;
    String WeiboName="";
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  setContentView(R.layout.weibofansview);

	  showLoading("提示", "正在加载请稍候");
	  UserId= getIntent().getIntExtra("UserId", 0);
	  // A null or empty WeiboName extra becomes "", so a non-zero UserId without a name gives the
	  // title "的粉丝".
	  WeiboName= TextUtils.isEmpty(getIntent().getStringExtra("WeiboName")) ?"" : getIntent().getStringExtra("WeiboName");
	  if(UserId==0){
		  this.setText(R.id.topMenuTitle,"我的粉丝列表");
	  }else{
		  this.setText(R.id.topMenuTitle,WeiboName+"的粉丝");
	  }
	  this.setClickBackListener(R.id.btnTopBack);
	  this.myListView = (ListView)this.findViewById(R.id.listViewFans);
	  this.moreView = (LinearLayout)this.getLayoutInflater().inflate(R.layout.moredata, null);
	  // Runs on the main thread with arg1 set to the first page's row count; at 0 no adapter is
	  // set and the footer is hidden, so no further pages can be requested.
	  this.handlerOne = new Handler()
      {
          public void handleMessage(Message msg)
          {
              pdDialog.dismiss();
              if (msg.arg1 == 0) {
            	    MessShow("没有数据");
            	    moreView.setVisibility(View.GONE);
              } else{
    			    // The adapter wraps the list object fetched for page 1, so later pages must be
    			    // added into that same list rather than assigned over it.
    			    mSimpleAdapter = new SimpleAdapter(WeiboFansActovity.this, list, 
    	        			R.layout.weibofansviewtext,
    	        			new String[] {"WeiboName","AttentionCount","FansCount","WeiboCount"}, 
    	        			new int[] {R.id.textFansWeiboName,R.id.labAttentionCount,R.id.labFansCount,R.id.labWeiboCount});

	      	        myListView.addFooterView(moreView);
	      	        myListView.setAdapter(mSimpleAdapter);
              }
          }
      };
      
      Thread thread=new Thread(new Runnable() {
		@Override
		public void run() {
               // Replaces the empty list made in onCreate; GetFansListAll returns an empty list on
               // failure, never null.
               list = GetFansListAll(1,UserId);
               Message msg = handlerOne.obtainMessage();
               msg.arg1 = list.size();
               msg.sendToTarget();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Exactly six rows on page 1 shows the load-more button; any other count hides
					// it along with the spinner.
					if (list.size() == 6) {
						loadMoreButton.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
					}else{
						loadMoreButton.setVisibility(View.GONE);
						pg.setVisibility(View.GONE);
					}
				}
			});
		}
  	  });
      loadMoreButton = (Button) moreView.findViewById(R.id.bt_load);
      pg = (ProgressBar) moreView.findViewById(R.id.pg);
      // Receives each later page with arg1 as its row count and obj as the rows; a count of 0
      // hides the whole footer, and the rows, possibly none, are still appended before the
      // refresh.
      this.handler =  new Handler(){     
          public void handleMessage(Message msg) {    
              if(msg.arg1 == 0){
            	  MessShow("全部数据加载完毕");
            	  moreView.setVisibility(View.GONE);
        	  }
			  loadMoreButton.setVisibility(View.VISIBLE);
			  pg.setVisibility(View.GONE);
        	  list.addAll((List<Map<String, String>>) msg.obj);
        	  mSimpleAdapter.notifyDataSetChanged();
          }    
      };   

	  list = new ArrayList<Map<String, String>>();      
      // The list is fetched once the fields its thread uses are set.
      thread.start();
      loadMoreButton.setOnClickListener(new View.OnClickListener(){    
          public void onClick(View v) {    
        	  
              // The button stays gone while a page loads, so a second click cannot start another
              // fetch until the handler restores it.
              pg.setVisibility(View.VISIBLE);
              loadMoreButton.setVisibility(View.GONE);
              Thread thread = new Thread(new Runnable(){
                	@Override    
                      public void run() {    
                    	  // Incremented on the worker before the request, so each click advances
                    	  // one page even when that page comes back empty.
                    	  pageIndex++;
                          List<Map<String, String>> tempList = GetFansListAll(pageIndex,UserId);
                          
                          Message msg = handler.obtainMessage();
                          msg.arg1 = tempList.size();
                          // Rows travel with the message and the handler appends them before
                          // notifyDataSetChanged.
                          msg.obj = tempList;
                          msg.sendToTarget();
                      }    
              });    
              thread.start();    
          }    
      });  
      
      this.myListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
	      @Override 
	      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, 
	    		  long arg3) {
	       @SuppressWarnings("unchecked") 
	       HashMap<String, String> map = (HashMap<String, String>) myListView.getItemAtPosition(arg2); 
	       // The footer row yields null from getItemAtPosition, so footer clicks end here.
	       if (map == null) return;
	      
	       String UserId = map.get("UserId"); 
	       String WeiboName =map.get("WeiboName");
	       Intent intent = new Intent(WeiboFansActovity.this, MyWeiboActivity.class);
	       // The server's UserId must be a decimal integer string, otherwise parseInt throws
	       // NumberFormatException.
	       intent.putExtra("UserId",Integer.parseInt(UserId));
	       intent.putExtra("WeiboName",WeiboName);
	       startActivity(intent); 
	    }

	});
      

      this.initBottomHomeButtonClickListener();
	}

    /**
     * UserId 42 and page 2 give WeiBoService/GetFansList?userId=42&pageIndex=2, while UserId 0
     * gives WeiBoService/GetMyFansList?pageIndex=2. IsSuccess false or an empty ReturnData yields
     * an empty list after a message; an exception is logged and the rows parsed before it are
     * returned.
     */
    private List<Map<String,String>> GetFansListAll( int pageIndex, int UserId) {
        List<Map<String,String>> list=new ArrayList<Map<String,String>>();
        HKRestClient hkclent=new HKRestClient();
        String Url;
        if(UserId==0){
            Url="WeiBoService/GetMyFansList?pageIndex="+pageIndex;
        }else{
            Url="WeiBoService/GetFansList?userId="+UserId+"&pageIndex="+pageIndex;
        }
        try
        {
          String str=hkclent.getString(Url);
          
          JSONObject jObject=new JSONObject(str);
          boolean isSuccess=jObject.getBoolean("IsSuccess");
          if (isSuccess) {
              JSONArray array=jObject.getJSONArray("ReturnData");
              if (array.length()>0) {
                   for (int i = 0; i < array.length(); i++) {
                       JSONObject obj=array.getJSONObject(i);
                       Map<String,String> map=new HashMap<String,String>();
                       map.put("UserId",obj.getString("UserId"));
                       map.put("WeiboName",obj.getString("WeiboName"));
                       // Counts are stored already labelled, so an AttentionCount of 12 displays
                       // as 关注(12); the fan and post counts get their own prefixes.
                       map.put("AttentionCount", "关注("+obj.getString("AttentionCount")+")");
                       map.put("FansCount","粉丝("+obj.getString("FansCount")+")");
                       map.put("WeiboCount", "微博("+obj.getString("WeiboCount")+")");
                       list.add(map);
                  }
                  return list;
               } else{
            	   MessShow("没有数据");
               }

          }else{
         	 Toast.makeText(getApplicationContext(),"网络连接失败",Toast.LENGTH_LONG).show();
          }
        }
        catch (Exception ex)
        {
            ErrorLog.W("WeiboFansActovity", ex);
        }
         return list;
        
    }

}
