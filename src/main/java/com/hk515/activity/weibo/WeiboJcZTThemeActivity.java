/*
 * Lists discussion topic groups page by page and opens WeiboCommunityInfoViewActivity with the
 * tapped group's Id. Page 1 is fetched directly inside onCreate before the adapter and footer are
 * set up. Later pages are fetched on worker threads from the footer button and posted to handler,
 * which appends them to the list the adapter wraps and refreshes.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

//按话题讨论主题
public class WeiboJcZTThemeActivity extends BaseActivity {
    private SimpleAdapter mSimpleAdapter;
    private List<Map<String, String>> list;
    private ListView myListView;
    private LinearLayout moreView;
    /**
     * Page last requested; the first load-more click increments it to 2.
     */
    private int pageIndex=1;
    private Handler handler;
    private Button loadMoreButton;
    private ProgressBar pg;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  setContentView(R.layout.weibojcztthemeview);

	  this.setText(R.id.topMenuTitle,"按话题讨论组浏览");
	  this.setClickBackListener(R.id.btnTopBack);
	  this.myListView = (ListView)this.findViewById(R.id.listviewZTTheme);
	  this.moreView = (LinearLayout)this.getLayoutInflater().inflate(R.layout.moredata, null);
      loadMoreButton = (Button) moreView.findViewById(R.id.bt_load);
      pg = (ProgressBar) moreView.findViewById(R.id.pg);
      this.handler =  new Handler(){     
          // Runs on the main thread; the rows are appended before notifyDataSetChanged so the
          // adapter sees them, and a page of 0 rows hides the footer with a completion message.
          public void handleMessage(Message msg) {    
              @SuppressWarnings("unchecked")
              List<Map<String, String>> rows = (List<Map<String, String>>) msg.obj;
              list.addAll(rows);
              if(msg.arg1 == 0){
            	  MessShow("全部数据加载完毕");
            	  moreView.setVisibility(View.GONE);
        	  }
			  loadMoreButton.setVisibility(View.VISIBLE);
			  pg.setVisibility(View.GONE);
        	  mSimpleAdapter.notifyDataSetChanged();
          }    
      };   

	  list = new ArrayList<Map<String, String>>();
	  // The adapter below is built over this returned list, so later pages are added into it
	  // rather than assigned over it.
	  list = GetByJC_ZTThemeAll(1);
	    // A first page of exactly six rows offers the load-more button; any other size hides it.
	    if (list.size() == 6) {
		  loadMoreButton.setVisibility(View.VISIBLE);
		  pg.setVisibility(View.GONE);
    	
      }else{
		  loadMoreButton.setVisibility(View.GONE);
		  pg.setVisibility(View.GONE);
      }  
	
	  mSimpleAdapter = new SimpleAdapter(this, list, 
  			R.layout.weibojcztthemeviewtext,
			new String[] {"TypeName"}, 
			new int[] {R.id.textViewZTThem});
      myListView.addFooterView(moreView);
	  myListView.setAdapter(mSimpleAdapter);

      loadMoreButton.setOnClickListener(new View.OnClickListener(){    
          public void onClick(View v) {    
        	  
              pg.setVisibility(View.VISIBLE);
              loadMoreButton.setVisibility(View.GONE);
              Thread thread = new Thread(new Runnable(){
                	@Override    
                      public void run() {    
                    	  // Advanced on the worker before the fetch, so a failed or empty page
                    	  // still counts and the next click asks for the page after it.
                    	  pageIndex++;
                          List<Map<String, String>> tempList = GetByJC_ZTThemeAll(pageIndex);
                          
                          Message msg = handler.obtainMessage();
                          msg.arg1 = tempList.size();
                          // The rows travel with the message and are appended by the handler
                          // before its refresh.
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
	       // A click on the footer row yields null and is ignored.
	       if (map == null) return;
	      
	       String Id = map.get("Id"); 
	       
	       Intent intent = new Intent(WeiboJcZTThemeActivity.this, WeiboCommunityInfoViewActivity.class);
	       // Id is passed on as the string read from the server, with no conversion.
	       intent.putExtra("Id",Id);
	       startActivity(intent); 
	    }

	});

      this.initBottomHomeButtonClickListener();
	}
	/**
	 * Page 3 requests WeiBoService/GetByJC_ZTThemeAll/3, and each element becomes a map of Id and
	 * TypeName. IsSuccess false or an empty array gives an empty list after a message; an
	 * exception is logged and the rows parsed before it are returned.
	 */
	private List<Map<String, String>> GetByJC_ZTThemeAll( int pageIndex){
        List<Map<String, String>> list=new ArrayList<Map<String, String>>();
        HKRestClient hkclent=new HKRestClient();
        String Url="WeiBoService/GetByJC_ZTThemeAll/"+pageIndex;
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
                       Map<String, String> map=new HashMap<String, String>();
                       map.put("Id", obj.getString("Id"));
                       map.put("TypeName", obj.getString("TypeName"));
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
            ErrorLog.W("WeiboJcZTThemeActivity", ex);
        }
         return list;
    }

}
