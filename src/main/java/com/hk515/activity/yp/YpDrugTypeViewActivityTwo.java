/*
 * Shows the drug subtypes under one parent type as a paged list and opens the drug list for a
 * tapped subtype. onCreate reads the parent id and name from the launching intent. A worker thread
 * then fetches page 1 through GetByYP_DrugTypeParentIDAll and passes the row count to handlerOne,
 * which builds the adapter over the shared list field on the main thread. Each tap on the footer's
 * load-more button fetches the next page on a new thread, and handler appends those rows to that
 * same list. The footer views and both handlers are assigned before the first thread starts,
 * because that thread uses them.
 */
package com.hk515.activity.yp;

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

public class YpDrugTypeViewActivityTwo extends BaseActivity {

    private ListView myListView;

    private SimpleAdapter mSimpleAdapter;

    /**
     * Rows shown by the list, each a map with "ID" and "TypeName"; the adapter keeps this exact
     * object, so later pages are appended to it rather than replacing it.
     */
    private List<Map<String, String>> list;

    /**
     * Footer row holding the load-more button and its progress bar; it is attached only when page
     * 1 has rows.
     */
    private LinearLayout moreView;

    private Button loadMoreButton;

    private ProgressBar pg;

    /**
     * Receives each later page on the main thread, with the row count in arg1 and the rows in obj.
     */
    private Handler handler;

    /**
     * Receives only the first page's row count and decides whether an adapter is attached at all.
     */
    private Handler handlerOne;

    /**
     * Last page requested; it is raised by one before each load-more fetch, so the first tap asks
     * for page 2.
     */
    private int pageIndex = 1;

    /**
     * Parent type id taken from the "ID" extra and placed in every request path.
     */
    int Pid = 0;

    String TypeName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ypdrugtypeviewtwo);
        showLoading("提示", "正在加载请稍候");
        // The "ID" extra must be a decimal string; a missing or non-numeric value makes parseInt
        // throw, and onCreate fails.
        Pid=Integer.parseInt(this.getIntent().getStringExtra("ID"));
        TypeName=this.getIntent().getStringExtra("TypeName");
        //获得ListView的引用
        myListView =(ListView) findViewById(R.id.ListviewDrugTypeTwo);
        //加载moredata为一个view
        moreView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.moredata, null);
        setText(R.id.topMenuTitle, TypeName + "类");
        setClickBackListener(R.id.btnTopBack);
         handlerOne =new Handler(){
            public void handleMessage(Message msg) {
                // Closes the dialog opened by showLoading, whatever the row count.
                pdDialog.dismiss();
                // With zero rows no adapter or footer is attached, so the load-more path can never
                // be reached.
                if(msg.arg1==0){
                    MessShow("没有药品相关数据");
                    moreView.setVisibility(View.GONE);
                }else{
                    // Binds each row's "TypeName" value to the text view; list is now the object
                    // the first fetch assigned, and the adapter keeps it.
                    mSimpleAdapter = new SimpleAdapter(YpDrugTypeViewActivityTwo.this, list, R.layout.ypdrugtypeviewtexttwo, new String[]{"TypeName"}, new int[]{R.id.textViewYpTypeTwo});
                    // The footer is added before setAdapter, so the ListView wraps the adapter
                    // together with the footer.
                    myListView.addFooterView(moreView);
                    myListView.setAdapter(mSimpleAdapter);
                }
            }
        };
        //创建获得适配器的线程
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                // Runs on the worker thread and replaces the empty list created below with page 1.
                list=GetByYP_DrugTypeParentIDAll(Pid, 1);
                Message msg  = handlerOne.obtainMessage();
                msg.arg1=list.size();
                msg.sendToTarget();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A full page is taken to be 10 rows. Exactly 10 rows shows the load-more
                        // button; 7 rows hides it, since no further page is expected.
                        if(list.size()==10){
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
       //获得"加载更多"（按钮）的引用
        loadMoreButton = (Button) moreView.findViewById(R.id.bt_load);
        pg=(ProgressBar) moreView.findViewById(R.id.pg);
        //创建一个Handler的引用并创建
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // Zero new rows means the pages have run out, so the whole footer is hidden.
                if(msg.arg1==0){
                    MessShow("全部数据加载完毕");
                    moreView.setVisibility(View.GONE);
                }
                //在onClick()方法创建的线程对象中调用handler对象的sendMessage()方法后所调用的方法
                loadMoreButton.setVisibility(View.VISIBLE);
                pg.setVisibility(View.GONE);
                // Appending to the list object the adapter holds is what lets notifyDataSetChanged
                // show the new rows.
                list.addAll((List<Map<String, String>>) msg.obj);
                mSimpleAdapter.notifyDataSetChanged();
            }
        };
        //创建空列表对象
        list=new ArrayList<Map<String, String>>();
        // The list is fetched once the fields its thread uses are set.
        thread.start();
        //获得按钮对象后为按钮添加添加Click事件
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //首先设置ProgressBar可见，将Button隐藏
                pg.setVisibility(View.VISIBLE);
                // The button stays hidden while the progress bar shows, so no second fetch can
                // start until handler shows the button again.
                loadMoreButton.setVisibility(View.GONE);
                Thread thread  = new Thread(new Runnable(){
                    @Override
                    public void
                    run() {
                        //页数加一，获取下一页数据
                        pageIndex=pageIndex+1;
                        List<Map<String, String>> tempList=GetByYP_DrugTypeParentIDAll(Pid, pageIndex);
                        //利用handler创建消息对象
                        Message msg  = handler.obtainMessage();
                        msg.arg1=tempList.size();
                        // The rows travel with the message; the handler appends them on the main thread.
                        msg.obj=tempList;
                        //调用handleMessage()方法
                        msg.sendToTarget();
                    }
                });
                //启动线程
                thread.start();
            }
        });
        //设置ListView的监听,子类可以单击
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //取得ListView指定位置的内容，得到的是包含键值对的Map
                Map<String,String> map = (HashMap<String,String>)myListView.getItemAtPosition(position);
                // The footer row carries no data, so a tap on it gives null and is ignored.
                if (map == null) {
                    return;
                }
                String Id=map.get("ID");
                String typeName=map.get("TypeName");
                // Opens the drug list for the tapped subtype; YpDrugViewActivity reads these two
                // extras.
                Intent intent=new Intent(YpDrugTypeViewActivityTwo.this,YpDrugViewActivity.class);
                intent.putExtra("YpDrugTypeID", Id);
                intent.putExtra("TypeName", typeName);
                startActivity(intent);
            }
        });
        initBottomHomeButtonClickListener();
    }
    /**
     * Fetches one page of subtypes as row maps. If IsSuccess is false, or any exception occurs
     * (network, JSON parsing, missing key), the exception is logged and the method returns
     * whatever rows were collected, often none.
     */
    private List<Map<String,String>> GetByYP_DrugTypeParentIDAll(int ID,int pageIndex){
        List<Map<String,String>> list=new ArrayList<Map<String,String>>();
        HKRestClient client =new HKRestClient();
        // The path uses the Pid field and the page: Pid 5 and page 2 give
        // "DrugsService/GetByYP_DrugTypeParentIDAll/5/2".
        String Url="DrugsService/GetByYP_DrugTypeParentIDAll/"+Pid+"/"+pageIndex;
        try{
            String str=client.getString(Url);
            JSONObject jObject = new JSONObject(str);
            boolean isSuccess=jObject.getBoolean("IsSuccess");
            if(isSuccess){
                JSONArray array = jObject.getJSONArray("ReturnData");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Map<String,String> map1=new HashMap<String,String>();
                    map1.put("ID", obj.getString("ID"));
                    map1.put("TypeName", obj.getString("TypeName"));
                    list.add(map1);
                }

            }else{
                Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex){
            ErrorLog.W("YpDrugTypeViewActivityTwo", ex);
        }
        return list;
    }
}
