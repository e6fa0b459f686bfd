/*
 * Lists drug categories page by page, opens a tapped category in YpDrugTypeViewActivityTwo, and
 * sends a typed search term to YpDrugViewActivity with type ID "0". The first page loads on a
 * worker thread behind a loading dialog, after which handlerOne either builds the adapter and
 * attaches the footer or reports that no data exists. Later pages load when the footer button is
 * tapped, and handler appends them to the shared list on the main thread. After the first page,
 * the footer button shows only when that page holds exactly ten rows.
 */
package com.hk515.activity.yp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

public class YpDrugTypeViewActivity extends BaseActivity {
	
	private ListView myListView;
	private SimpleAdapter mSimpleAdapter;
	/**
	 * Shared by the first-load thread and both handlers; each map holds ID, TypeName and Pid. The
	 * adapter built in handlerOne wraps this list, so later pages are added into it.
	 */
	private List<Map<String, String>> list;

	private Handler handler;
	private Handler handlerOne;
	private LinearLayout moreView;
	private Button loadMoreButton,btnsearch;
	private ProgressBar pg;
	/**
	 * Starts at 1 for the first load, and each load-more tap increments it before requesting.
	 */
	private int pageIndex = 1;
	int Pid = 0;
	private EditText edityp;
	private String searchstr;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ypdrugtypeview);
		myListView = (ListView)findViewById(R.id.listviewDrugType);
		setText(R.id.topMenuTitle,"药品分类");
		setClickBackListener(R.id.btnTopBack);

        btnsearch = (Button) findViewById(R.id.btnSearchYP);
        edityp = (EditText) findViewById(R.id.edit_yp);
		btnsearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchstr = edityp.getText().toString();
				// Only an exactly empty box is rejected; any other text, including spaces alone,
				// opens the search.
				if (searchstr.equals("")) {
					MessShow("搜索为空");
				}else {
					Intent intent = new Intent(YpDrugTypeViewActivity.this, YpDrugViewActivity.class);
					intent.putExtra("YpDrugTypeID", "0");
                    intent.putExtra("DrugName", searchstr);
                    startActivity(intent);
				}
				
			}
		});
        
		// Runs on the main thread once the first page is in. The adapter and footer are attached
		// only when that page has rows; with none, the footer is hidden and no adapter is set.
		handlerOne = new Handler() {
			public void handleMessage(Message msg) {
				// Dismissed first, so the dialog closes whether or not rows came back.
				pdDialog.dismiss();
				if (msg.arg1 == 0) {
					MessShow("没有药品相关数据");
					moreView.setVisibility(View.GONE);
				}else{
					mSimpleAdapter = new SimpleAdapter(YpDrugTypeViewActivity.this, list, R.layout.ypdrugtypeviewtext, 
							new String[]{"TypeName"},
							new int[]{R.id.textViewYpType});
			        myListView.addFooterView(moreView);
			        myListView.setAdapter(mSimpleAdapter);

				}
			}
		};
		showLoading("提示","正在加载请稍候");
		// Loads page 1 off the main thread. It posts the row count to handlerOne and, separately,
		// switches the footer controls through runOnUiThread.
		Thread thread = new Thread(new Runnable() {
			
			public void run() {
				list = GetByYP_DrugTypeAll(1);
				Message msg=handlerOne.obtainMessage();
				msg.arg1 = list.size();
				msg.sendToTarget();
				//判断加载下一页
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Ten rows counts as a full page: 10 shows the button, while 7 hides it.
						if (list.size()==10) {
							loadMoreButton.setVisibility(View.VISIBLE);
							pg.setVisibility(View.GONE);
						}
						else{
							loadMoreButton.setVisibility(View.GONE);
							pg.setVisibility(View.GONE);
						}
					}
				});
			}
		});
		
		moreView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.moredata, null);
		loadMoreButton = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		
		// Load-more result on the main thread. A zero count hides the footer; the rows in msg.obj
		// are always appended, and the adapter from handlerOne is notified.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.arg1 == 0) {
					MessShow("全部数据加载完毕");
					moreView.setVisibility(View.GONE);
				}
				loadMoreButton.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				list.addAll((List<Map<String,String>>) msg.obj);
				mSimpleAdapter.notifyDataSetChanged();
			}
		};
		
		list = new ArrayList<Map<String,String>>();
		// The list is fetched once the fields its thread uses are set.
		thread.start();
		//加载更多点击事件
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				loadMoreButton.setVisibility(View.GONE);
				Thread thread = new Thread(new Runnable() {
					
					public void run() {
						// Incremented before the request, so the first tap asks for page 2.
						pageIndex++;
						List<Map<String,String>> tempList = GetByYP_DrugTypeAll(pageIndex);
						Message msg=handler.obtainMessage();
						// arg1 is this page's count only. The rows travel with the message; the
						// handler appends them on the main thread.
						msg.arg1 = tempList.size();
						msg.obj = tempList;
						msg.sendToTarget();
					}
				});
				thread.start();
			}
		});
		
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,  
                    long arg3) {  
                @SuppressWarnings("unchecked")
				HashMap<String,String> infos = (HashMap<String,String>) myListView.getItemAtPosition(arg2);
                // Footer taps yield null because the footer was added without data.
                if (infos == null) {
                    return;
                }
                // Rows on this screen use the key "ID", as filled by GetByYP_DrugTypeAll.
                String Id=infos.get("ID");
                String typeName=infos.get("TypeName");
                Intent intent = new Intent(YpDrugTypeViewActivity.this,YpDrugTypeViewActivityTwo.class);
                intent.putExtra("ID", Id);
                intent.putExtra("TypeName", typeName);
                startActivity(intent);
            }});  
        initBottomHomeButtonClickListener();
	}
	
	/**
	 * @param pageIndex    页码
	 */
	private List<Map<String,String>> GetByYP_DrugTypeAll(int pageIndex){
		 // Fetches one page and maps each element to {ID, TypeName, Pid}. A failure flag, an empty
		 // array or a logged exception leaves the returned list empty but never null.
		 List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		 HKRestClient client = new HKRestClient();
		 // The page is a path segment: page 3 requests DrugsService/GetByYP_DrugTypeAll/3.
		 String Url= "DrugsService/GetByYP_DrugTypeAll/" + pageIndex;
		 try {
			String response = client.getString(Url);
			JSONObject jObject=new JSONObject(response);
			boolean isSuccess=jObject.getBoolean("IsSuccess");
			if(isSuccess){	
				JSONArray array = jObject.getJSONArray("ReturnData");
				System.out.println("yp"+array);
				if(array.length() >0){
					for (int i = 0; i < array.length(); i++) {							
						JSONObject obj = array.getJSONObject(i);
						Map<String,String> map = new HashMap<String,String>();
						map.put("ID", obj.getString("ID"));
						map.put("TypeName", obj.getString("TypeName"));		
						map.put("Pid", obj.getString("Pid"));
						list.add(map);						
					}
				}else{
					MessShow("没有数据");
				}
			} else
                Toast.makeText(getApplicationContext(),"网络连接失败", Toast.LENGTH_LONG ).show();
		} catch (Exception e) {
            ErrorLog.W("YpDrugTypeViewActivity", e);
		}
		return list;
	}
    /**
     * Opens YpDrugViewActivity with type ID 0 as an int extra and an empty drug name.
     */
    protected void searchDrug() {
        Intent intent = new Intent(this, YpDrugViewActivity.class);
        intent.putExtra("YpDrugTypeID", 0);
        intent.putExtra("DrugName", "");
        startActivity(intent);
    }
}
