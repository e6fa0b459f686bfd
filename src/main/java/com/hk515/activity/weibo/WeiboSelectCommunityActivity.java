/*
 * Lists the micro-interviews under one topic, whose id comes from the numeric string extra Id, and
 * opens WBwftnrActivity with the tapped interview's id and title. Page 1 is fetched inside
 * onCreate, and the footer button fetches later pages on worker threads and posts them to handler.
 * The handler appends them to the list the adapter wraps and refreshes. While parsing, each row's
 * numeric state code is turned into a display label. AddSqlDiscussInfo posts a new discussion
 * entry and reports whether the server answered with a positive id.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

//选择微访谈
public class WeiboSelectCommunityActivity extends BaseActivity {
	private SimpleAdapter mSimpleAdapter;
	private List<Map<String, String>> list;
	private ListView myListView;
	private LinearLayout moreView;
	/**
	 * Page last requested; each load-more click increments it before fetching, so the first click
	 * asks for page 2.
	 */
	private int pageIndex = 1;
	String title;
	String content;
	int zTThemeID=0;
    int MicroIinterviewID=0;
    String PcyName;
    private Handler handler;
    private Button loadMoreButton;
    private ProgressBar pg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  setContentView(R.layout.weiboselectcommunityview);

	  this.setText(R.id.topMenuTitle,"选择微访谈");
	  this.setClickBackListener(R.id.btnTopBack);
	  title = getIntent().getStringExtra("title"); 
	  content = getIntent().getStringExtra("content"); 
	  // getStringExtra returns null when Id is missing, and parseInt then throws, as it also does
	  // for a non-numeric value.
	  zTThemeID = Integer.parseInt(getIntent().getStringExtra("Id")); 
	  this.myListView = (ListView)this.findViewById(R.id.listviewSelectCommunity);
	  this.moreView = (LinearLayout)this.getLayoutInflater().inflate(R.layout.moredata, null);
      loadMoreButton = (Button) moreView.findViewById(R.id.bt_load);
      pg = (ProgressBar) moreView.findViewById(R.id.pg);
      this.handler =  new Handler(){     
          // Runs on the main thread; a page of 0 rows hides the whole footer, and the rows are
          // appended to the adapter's list before notifyDataSetChanged.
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
	  list = GetBySQ_CommunityInfoAll(zTThemeID,1);
      // Exactly six rows on page 1 shows the load-more button; any other count hides it.
      if (list.size() == 6) {
		  loadMoreButton.setVisibility(View.VISIBLE);
		  pg.setVisibility(View.GONE);
      }else{
		  loadMoreButton.setVisibility(View.GONE);
		  pg.setVisibility(View.GONE);
      }
	    
	    mSimpleAdapter = new SimpleAdapter(this, list, 
        			R.layout.weiboselectcommunityviewtext,
        			new String[] {"Title","State"}, 
        			new int[] {R.id.textViewSelectCommunity,R.id.txtWftState});
	    myListView.addFooterView(moreView);
        myListView.setAdapter(mSimpleAdapter);

        loadMoreButton.setOnClickListener(new View.OnClickListener(){    
          public void onClick(View v) {    
        	  
              pg.setVisibility(View.VISIBLE);
              loadMoreButton.setVisibility(View.GONE);
              Thread thread = new Thread(new Runnable(){
                	@Override    
                      public void run() {    
                    	  // Advanced on the worker before the request, so an empty or failed page
                    	  // still moves the counter forward.
                    	  pageIndex++;
                          List<Map<String, String>> tempList = GetBySQ_CommunityInfoAll(zTThemeID,pageIndex);
                          
                          Message msg = handler.obtainMessage();
                          msg.arg1 = tempList.size();
                          // Rows travel with the message and the handler appends them before its
                          // refresh.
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
	       // The footer row yields null from getItemAtPosition, so footer clicks stop here.
	       if (map == null) return;

	       // MicroIinterviewID must parse as an integer, otherwise the click throws; it is then
	       // passed on as its decimal string.
	       MicroIinterviewID =Integer.parseInt(map.get("MicroIinterviewID")); 
	       System.out.println("--themlist--"+MicroIinterviewID);
	      
	       String Title = map.get("Title"); 
	       Intent intent = new Intent(WeiboSelectCommunityActivity.this, WBwftnrActivity.class);
	       intent.putExtra("MicroIinterviewID",String.valueOf(MicroIinterviewID));
	       intent.putExtra("Title",Title);
	       startActivity(intent); 
	    }    
		});

      this.initBottomHomeButtonClickListener();
	}
	
	/**
	 * zTThemeID 7 and page 2 request
	 * MicroInterviewService/getDetailInterviewCatalog?zTThemeID=7&pageIndex=2. IsSuccess false or
	 * an empty ReturnData gives an empty list after a message; any exception is logged and the
	 * rows built before it are returned.
	 */
	private List<Map<String, String>> GetBySQ_CommunityInfoAll(int zTThemeID,int pageIndex){
        List<Map<String, String>> list=new ArrayList<Map<String, String>>();
        HKRestClient hkclent=new HKRestClient();
        String Url="MicroInterviewService/getDetailInterviewCatalog?zTThemeID="+zTThemeID+"&pageIndex="+pageIndex;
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
                       
                        // Codes 1 to 4 get fixed labels and code 5 a schedule label; any other
                        // code leaves the map with no State entry.
                        int State=obj.getInt("State");
                        switch(State){
                        case 1:
                        	map.put("State", "正在进行中>>"); 
                        	break;
                        case 2:
                        	map.put("State", "已结束>>");
                        	break;
                        case 3:
                        	
                        	map.put("State", "提前开始>>");
                        	break;
                        case 4:
                            
                        	map.put("State", "长期有效>>");
                        	break;
                        case 5:
                        	
                        	// Dates arrive as yyyy-MM-dd and are reformatted with Chinese year,
                        	// month and day markers; an unparseable value throws ParseException,
                        	// so the catch returns only the rows before this one.
                        	SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日");
                        	SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd");
	                        Date date_StartTime = sdf2.parse(obj.getString("StartTime"));
		           	 	 	String StartTime=sdf.format(date_StartTime);
		                    
		                    Date date_EndTime = sdf2.parse(obj.getString("EndTime"));
		           	 	 	String EndTime=sdf.format(date_EndTime);
		           	 	 	
		           	 	 	String BeginDate;
		           	 	 	// On a single day only the times appear, so StartTimePick 09:00 and
		           	 	 	// EndTimePick 11:00 give (09:00-11:00); otherwise each time follows
		           	 	 	// its formatted day, joined by 至.
		           	 	 	if(StartTime.equals(EndTime)){
		           	 	 		BeginDate=  "("+obj.getString("StartTimePick")+"-"+obj.getString("EndTimePick")+")";
		           	 	 	}else
		           	 	 	{
		           	 	 		BeginDate=  "("+StartTime+" "+obj.getString("StartTimePick")+"至"+EndTime+" "+obj.getString("EndTimePick")+")";
		           	 	 	}
			                map.put("State","即将开始"+BeginDate+">>"); 
	                        break;
                        }
                        map.put("Title",obj.getString("Title")); 
                        map.put("DoctorTitle",obj.getString("DoctorTitle"));
                        map.put("MicroIinterviewID",obj.getString("MicroIinterviewID"));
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
            ErrorLog.W("WeiboCommunityInfoViewActivity", ex);
        }
         return list;
    }

    // 添加发表微访谈
	public boolean AddSqlDiscussInfo(int CommnutiyId, String Title,String Content) {
    	// Stays false unless the post succeeds and ReturnData is above 0; a JSONException,
    	// including a missing or non-integer ReturnData, is logged and also leaves it false, while
    	// other exceptions are not caught here.
    	boolean msgFlag = false; 
         try {
        	 
 			// The body has the shape {"discussInfo":{"CommunityID":…,"Title":…,"Content":…}} and
 			// is sent to the address held in the AddSQ_DiscussInfo string resource.
 			JSONStringer vehicle = new JSONStringer().object().key("discussInfo")
 					.object().key("CommunityID").value(CommnutiyId)
 					.key("Title").value(Title).key("Content").value(Content) 
 					.endObject().endObject();
 			JSONObject jsonobject = jsonHelper.postLoading(this.getResource(R.string.AddSQ_DiscussInfo), vehicle.toString());
 			int resultId = jsonobject.getInt("ReturnData");
 			if(resultId > 0)
 			{
 				msgFlag = true;
 			} 
 			
         } catch (JSONException ex) {
             ErrorLog.W("WeiboAddsqDiscussinfoActivity", ex);
         }
         return msgFlag;
    }
}
