/*
 * Lists the drugs of one type, or the matches of a name search, as a paged list and opens the
 * detail screen for a tapped drug. The launching intent supplies the type id, the type name and an
 * optional drug name, and the drug name decides which service path GetByYP_DrugAllList requests.
 * Page 1 is fetched on a worker thread and passed to handlerOne, which attaches the adapter over
 * the shared list. Each load-more tap fetches the next page, and handler appends it to that same
 * list. Views and handlers are set up before the first thread starts.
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

/**
 * 药品列表，按类别或名称查询
 */
public class YpDrugViewActivity extends BaseActivity {

    private ListView myListView;

    private SimpleAdapter mSimpleAdapter;

    /**
     * Rows with "ID" and "Name"; the adapter and handler share this object, so later pages are
     * added to it in place.
     */
    private List<Map<String, String>> list;

    private LinearLayout moreView;

    private Button loadMoreButton;

    private ProgressBar pg;

    private Handler handler;

    private Handler handlerOne;

    /**
     * Page last requested; it starts at 1 and is incremented on the worker thread before each
     * further fetch.
     */
    private int pageIndex = 1;

    /**
     * Type id parsed from the "YpDrugTypeID" extra; a search launch must also pass a numeric
     * string here.
     */
    int DrugTypeID = 0;

    String TypeName;

    /**
     * Search term: null selects the plain type listing, and any other value selects the by-name
     * service.
     */
    String drugName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ypdrugview);
        showLoading("提示", "正在加载请稍候");
        // parseInt throws when the extra is missing or not a decimal string, which stops onCreate.
        DrugTypeID = Integer.parseInt(this.getIntent().getStringExtra("YpDrugTypeID"));
        TypeName = this.getIntent().getStringExtra("TypeName");
        drugName = this.getIntent().getStringExtra("DrugName");
        // A non-empty type name becomes the screen title; otherwise the screen is titled as search
        // results.
        if (TypeName != null && !"".equals(TypeName)) {
            setText(R.id.topMenuTitle, TypeName + "类");
        } else {
            setText(R.id.topMenuTitle, "搜索结果");
        }

        setClickBackListener(R.id.btnTopBack);
        handlerOne = new Handler() {
            public void handleMessage(Message msg) {
                pdDialog.dismiss();
                // An empty first page leaves the list without an adapter or footer.
                if (msg.arg1 == 0) {
                    MessShow("没有药品相关数据");
                    moreView.setVisibility(View.GONE);
                } else {
                    // Binds each row's "Name" value to the text view of the row layout.
                    mSimpleAdapter = new SimpleAdapter(YpDrugViewActivity.this, list,
                            R.layout.ypdrugviewtextone, new String[]{"Name"}, new int[]{R.id.textViewYpDrug});
                    myListView.addFooterView(moreView);
                    myListView.setAdapter(mSimpleAdapter);
                }
            }
        };
        //创建获得适配器的线程
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread and swaps the empty list from below for page 1 before
                // the adapter is built.
                list = GetByYP_DrugAllList(DrugTypeID, 1, drugName);
                Message msg = handlerOne.obtainMessage();
                msg.arg1 = list.size();
                msg.sendToTarget();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Exactly 10 rows counts as a full page and shows the load-more button;
                        // any other count, such as 4, hides it.
                        if (list.size() == 10) {
                            loadMoreButton.setVisibility(View.VISIBLE);
                            pg.setVisibility(View.GONE);
                        } else {
                            loadMoreButton.setVisibility(View.GONE);
                            pg.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        //获得ListView的引用
        myListView = (ListView) findViewById(R.id.listViewYpDrug);
        //加载moredata为一个view
        moreView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.moredata, null);
        //获得"加载更多"（按钮）的引用
        loadMoreButton = (Button) moreView.findViewById(R.id.bt_load);
        pg = (ProgressBar) moreView.findViewById(R.id.pg);
        //创建一个Handler的引用并创建
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // An empty page means no more results, so the footer is removed from view.
                if (msg.arg1 == 0) {
                    MessShow("全部数据加载完毕");
                    moreView.setVisibility(View.GONE);
                }
                loadMoreButton.setVisibility(View.VISIBLE);
                pg.setVisibility(View.GONE);
                // The new rows join the list the adapter already holds, and the refresh then
                // redraws the list with them.
                list.addAll((List<Map<String, String>>) msg.obj);
                mSimpleAdapter.notifyDataSetChanged();
            }
        };
        //创建空列表对象
        list = new ArrayList<Map<String, String>>();
        // The list is fetched once the fields its thread uses are set.
        thread.start();
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pg.setVisibility(View.VISIBLE);
                // The button is hidden during the fetch, so only one further page is requested at
                // a time.
                loadMoreButton.setVisibility(View.GONE);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = pageIndex + 1;
                        List<Map<String, String>> tempList = GetByYP_DrugAllList(DrugTypeID, pageIndex, drugName);
                        Message msg = handler.obtainMessage();
                        msg.arg1 = tempList.size();
                        // The rows travel with the message; the handler appends them on the main thread.
                        msg.obj = tempList;
                        msg.sendToTarget();
                    }
                });
                thread.start();
            }
        });
        //设置ListView的监听,子类可以单击
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    // A tap on the footer yields null here because the footer has no row data.
                    Map<String, String> map = (HashMap<String, String>) myListView.getItemAtPosition(position);
                    if (map == null) {
                        return;
                    }
                    String Id = map.get("ID");
                    String DrugName = map.get("Name");
                    // Opens the detail screen for the tapped drug, passing its id and name.
                    Intent intent = new Intent(YpDrugViewActivity.this, YpDrugDetailActivity.class);
                    intent.putExtra("YpDrugID", Id);
                    intent.putExtra("DrugName", DrugName);
                    startActivity(intent);
                }
        });
        initBottomHomeButtonClickListener();
    }

    /**
     * Fetches one page of drugs as row maps. A false IsSuccess or any exception ends the fetch;
     * exceptions are logged, and the rows gathered so far are returned, possibly none.
     */
    private List<Map<String, String>> GetByYP_DrugAllList(int DrugTypeID, int pageIndex, String drugName) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        HKRestClient client = new HKRestClient();
        String Url = "";
        // Type 3, page 1 and drug name "abc" give
        // "DrugsService/GetByYP_DrugAllListByName/3/1/abc"; with a null name the path ends at the
        // page number, and the name is appended unchanged.
        if (drugName == null) {
            Url = "DrugsService/GetByYP_DrugAllList/" + DrugTypeID + "/" + pageIndex;
        } else {
            Url = "DrugsService/GetByYP_DrugAllListByName/" + DrugTypeID + "/" + pageIndex + "/" + drugName;
        }
        try {
            String str = client.getString(Url);
            JSONObject jObject = new JSONObject(str);
            boolean isSuccess = jObject.getBoolean("IsSuccess");
            if (isSuccess) {
                JSONArray array = jObject.getJSONArray("ReturnData");
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        Map<String, String> map1 = new HashMap<String, String>();
                        map1.put("ID", obj.getString("ID"));
                        map1.put("Name", obj.getString("Name"));
                        list.add(map1);
                    }
                } else {
                    MessShow("没有数据");
                }
            } else {
                Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ErrorLog.W("YpDrugViewActivity", ex);
        }
        return list;
    }
}
