/*
 * Lists hospitals in a city, with search, area filtering and paging. onCreate picks the first
 * request URL from the CityId and HosName extras. The initial load, the search button and later
 * area selections each store a URL in serviceUrl and run getData on a worker thread, which
 * replaces list and the adapter and posts to handler for display. The load-more footer button runs
 * runnableMore, which advances pageIndex, fetches through getDatamore and posts the page to
 * handlerMore to be appended. sizefor carries the latest row count to both handlers, which use it
 * to decide whether the footer stays.
 */
package com.hk515.activity.yygh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.entity.AreaItem;
import com.hk515.http.HKRestClient;
import com.hk515.http.JSONConvertHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 医院列表     */
public class YyghHospitalViewActivity extends BaseActivity {
    String CityName;
    String cityId;
    String hosName;
    String search_yy;
    String serviceUrl;
    String levelName;
    String typeName;
    /**
     * Id of the selected area, sent as areaId in search URLs; it is 0 until a selection arrives,
     * and also 0 for the leading prompt entry.
     */
    private int spinnerid;
    /**
     * Row count of the last fetch, written by getData and by a successful getDatamore; a value
     * below 10 means the footer is removed.
     */
    private int sizefor;
    private String spinnername;
    String[] name = null;
    String[] tel = null;
    String[] address = null;
    private Spinner spinnerqu;
    /**
     * Backing list of the current adapter: getData replaces it with a fresh list, and handlerMore
     * appends pages to it in place.
     */
    List<Map<String, String>> list;
    private int numforqy = 0;
    /**
     * Last page loaded. It starts at 1 because the first page comes from getData's i=1 request, so
     * the first load-more press asks for page 2.
     */
    private int pageIndex = 1;
    /**
     * Set by getDatamore on the worker thread, and read by runnableMore right after that call.
     */
    private boolean loadFailed;
    private LinearLayout moreView;
    private Button bt;
    private ProgressBar pg;
    private EditText edits;
    private SimpleAdapter mSimpleAdapter;
    ListView listView;
    private Handler handler;//listview控件异步加载
    private Handler handlerMore;//获取下一页数据


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hospital);
        initBottomHomeButtonClickListener();
        Button btnSearch = (Button) findViewById(R.id.btnSearchHospital);
        CityName = getIntent().getStringExtra("CityName");
        setText(R.id.topMenuTitle, CityName);
        edits = (EditText) findViewById(R.id.txtTip);
        moreView = (LinearLayout) getLayoutInflater().inflate(R.layout.moredata, null);
        bt = (Button) moreView.findViewById(R.id.bt_load);
        pg = (ProgressBar) moreView.findViewById(R.id.pg);

        setClickBackListener(R.id.btnTopBack);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The search text goes into the URL as typed, together with the current spinnerid
                // and cityId, and the request always asks for page 1.
                search_yy = ((EditText) findViewById(R.id.txtTip)).getText().toString();
                if (TextUtils.isEmpty(search_yy)) {
                    MessShow("请输入搜索内容");
                } else {
                    serviceUrl = "YyghService/GetHY_HospitalList?hosName=" + search_yy
                            + "&areaId=" + spinnerid + "&cityID=" + cityId + "&pageIndex=1";
                    showLoading("提示", "正在加载请稍候！");
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getData();
                            } catch (JSONException e) {
                                ErrorLog.W("YyghHospitalViewActivity", e);
                                handler.sendEmptyMessage(0);
                            } catch (IOException e) {
                                ErrorLog.W("YyghHospitalViewActivity", e);
                                handler.sendEmptyMessage(0);
                            }

                        }
                    });

                    thread.start();
                }

            }
        });
        cityId = getIntent().getStringExtra("CityId");
        hosName = getIntent().getStringExtra("HosName");
        // When both extras are absent, every hospital is requested; otherwise the name-based query
        // is used. From the city screen only CityId is set, so hosName becomes empty and the URL
        // ends with an empty hospitalName after i=1 and the city id.
        if (cityId == null && hosName == null) {
            serviceUrl = "YyghService/GetHY_HospitalAll";
        } else {
            if (hosName == null) {
                hosName = "";
            }
            serviceUrl = "/YyghService/GetByHospitalNameHY_Hospital?i=1&cityID=" + cityId + "&hospitalName=" + hosName;
        }

        listView = (ListView) findViewById(R.id.HospitalListView);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pdDialog.dismiss();
                if (list.size() == 0) {
                    Toast.makeText(getApplicationContext(), "没有数据！", 2).show();
                } else {
                    // On a fresh load, fewer than 10 rows removes the footer and 10 or more adds
                    // it. For example, 7 rows drops the footer, while 10 rows shows it because
                    // another page may exist.
                    if (sizefor < 10) {
                        if (listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(moreView);
                        }
                    } else {
                        listView.addFooterView(moreView);
                    }
                    listView.setAdapter(mSimpleAdapter);

                }


            }
        };
        // arg1 holds the number of rows just fetched, or -1 when the request failed. 0 means the
        // last page was reached, so the footer is hidden.
        handlerMore = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pdDialog.dismiss();
                // An IsSuccess false reply also gives 0, because getDatamore then returns its
                // empty list without setting loadFailed.
                if (msg.arg1 == 0) {
                    MessShow("全部数据加载完毕");
                    moreView.setVisibility(View.GONE);
                }
                // sizefor holds the new page's count only if getDatamore succeeded; otherwise it
                // still holds the previous count.
                if (sizefor < 10) {
                    if (listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(moreView);

                    }
                }
                bt.setVisibility(View.VISIBLE);
                pg.setVisibility(View.GONE);
                // The new page is appended here into the same list the adapter holds, so a notify
                // is enough and no new adapter is built.
                @SuppressWarnings("unchecked")
                List<Map<String, String>> tempList = (List<Map<String, String>>) msg.obj;
                list.addAll(tempList);
                mSimpleAdapter.notifyDataSetChanged();
            }
        };
        showLoading("提示", "正在加载请稍候！");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getData();
                } catch (JSONException e) {

                    ErrorLog.W("YyghHospitalViewActivity", e);
                    handler.sendEmptyMessage(0);
                } catch (IOException e) {

                    ErrorLog.W("YyghHospitalViewActivity", e);
                    handler.sendEmptyMessage(0);
                }

            }
        });

        thread.start();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The HosId, HosName and HospitalNumber row keys come from the converted
                // ReturnData objects and are forwarded to the department list.
                HashMap<String, String> map = (HashMap<String, String>) listView.getItemAtPosition(position);
                String Id = map.get("HosId");
                String HospitalNumber = map.get("HospitalNumber");

                String name = map.get("HosName");

                Intent intent = new Intent(YyghHospitalViewActivity.this, YyghKsListActivity.class);
                intent.putExtra("HosId", Id);
                intent.putExtra("HosName", name);
                intent.putExtra("HospitalNumber", HospitalNumber);
                startActivity(intent);
            }
        });
        //区spinner
        spinnerqu = (Spinner) findViewById(R.id.spinnerAreaqu);
        // GetJc_Area makes its network request on the calling thread, so onCreate waits for the
        // area list before the spinner is filled. The call depends on cityId having been read
        // earlier in onCreate.
        ArrayAdapter<AreaItem> areaAdapter = new ArrayAdapter<AreaItem>(this, android.R.layout.simple_spinner_item, GetJc_Area());
        areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerqu.setPrompt("请选择区域");
        spinnerqu.setAdapter(areaAdapter);
        spinnerqu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Items come from GetJc_Area, so when any areas exist, index 0 is the prompt entry
                // with id 0.
                spinnerid = ((AreaItem) spinnerqu.getSelectedItem()).getID();
                spinnername = ((AreaItem) spinnerqu.getSelectedItem()).getValue();
                // the first selection fires on setup; only later selections reload
                if (numforqy > 0) {
                    search_yy = ((EditText) findViewById(R.id.txtTip)).getText().toString();
                    // Any text already in the search box is kept when the area changes, so the
                    // query combines name and area.
                    serviceUrl = "YyghService/GetHY_HospitalList?hosName=" + search_yy + "&areaId=" + spinnerid + "&cityID=" + cityId + "&pageIndex=1";

                    showLoading("提示", "正在加载请稍候！");
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getData();
                            } catch (JSONException e) {

                                ErrorLog.W("YyghHospitalViewActivity", e);
                                handler.sendEmptyMessage(0);
                            } catch (IOException e) {

                                ErrorLog.W("YyghHospitalViewActivity", e);
                                handler.sendEmptyMessage(0);
                            }

                        }
                    });

                    thread.start();
                }
                numforqy++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pg.setVisibility(View.VISIBLE);
                bt.setVisibility(View.GONE);
                showLoading("提示", "正在加载数据");
                Thread thread = new Thread(runnableMore);
                thread.start();
            }
        });
    }

    protected void getData() throws JSONException, IOException {

        // Assigned before the request, so a failure leaves an empty list for handler to report as
        // no data.
        list = new ArrayList<Map<String, String>>();
        HKRestClient client = new HKRestClient();
        String data = client.getString(serviceUrl);

        JSONObject obj = new JSONObject(data);
        JSONArray jsonArray = obj.getJSONArray("ReturnData");
        list = JSONConvertHelper.getList(jsonArray);
        // Recorded here on the worker thread and read by handler once the message posted below is
        // delivered.
        sizefor = list.size();
        mSimpleAdapter = new SimpleAdapter(this, list, R.layout.hospitalitem,
                new String[]{"HosName", "HosTel", "HosAddress"},
                new int[]{R.id.ItemName, R.id.ItemTel, R.id.ItemAddress,});

        Message msg = handler.obtainMessage();
        msg.sendToTarget();
    }

    /**
     * Fetches one page by number through the name-based endpoint, using cityId and hosName, and
     * overwrites serviceUrl with that URL; the URL a search or area change set is not used here.
     * It returns an empty list on any caught error or on an unsuccessful reply.
     */
    protected List<Map<String, String>> getDatamore(int pageIndex) {
        List<Map<String, String>> listmore = new ArrayList<Map<String, String>>();
        HKRestClient client = new HKRestClient();
        // Cleared on each call and set only for an IOException, so a JSON error looks to the
        // caller like an empty last page.
        loadFailed = false;
        try {
            serviceUrl = "/YyghService/GetByHospitalNameHY_Hospital?i=" + pageIndex + "&cityID=" + cityId + "&hospitalName=" + hosName;
            String data = client.getString(serviceUrl);
            JSONObject jsonObject = new JSONObject(data);
            boolean isSuccess = jsonObject.getBoolean("IsSuccess");
            if (isSuccess) {
                JSONArray jsonArray = jsonObject.getJSONArray("ReturnData");
                listmore = JSONConvertHelper.getList(jsonArray);//转换为list
                sizefor = listmore.size();
            }

        } catch (IOException e) {

            e.printStackTrace();
            loadFailed = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listmore;
    }

    // 获得区域
    protected List<AreaItem> GetJc_Area() {
        // Builds the spinner items for cityId. When the server returns any areas, a prompt entry
        // with id 0 goes first, then one AreaItem per element from its Id and Name. An empty array
        // or an error gives an empty list, and so an empty spinner.
        List<AreaItem> list = new ArrayList<AreaItem>();
        HKRestClient client = new HKRestClient();
        try {
            String data = client.getString("YyghService/GetAreaByCityId?cityId=" + cityId);
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("ReturnData");
            if (jsonArray.length() > 0) {
                AreaItem xz = new AreaItem(0, "选择区域");
                list.add(xz);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    AreaItem item3 = new AreaItem(jsonObject2.getInt("Id"), jsonObject2.getString("Name"));
                    list.add(item3);
                }
            }
        } catch (IOException e) {
            ErrorLog.W("YyghSearchHospitalActivity", e);
        } catch (JSONException e) {
            ErrorLog.W("YyghSearchHospitalActivity", e);
        }
        return list;
    }

    /**
     * Runs on a new worker thread for each load-more press and posts one message to handlerMore,
     * with the fetched rows in obj.
     */
    Runnable runnableMore = new Runnable() {

        @Override
        public void run() {
            // Incremented before the request and taken back when it fails, so the next press
            // retries the same page.
            pageIndex++;
            List<Map<String, String>> tempList = getDatamore(pageIndex);
            Message msg = handlerMore.obtainMessage();
            if (loadFailed) {
                pageIndex--;
                msg.arg1 = -1;
            } else {
                msg.arg1 = tempList.size();
            }
            // On failure tempList is the empty list from getDatamore, so handlerMore appends
            // nothing.
            msg.obj = tempList;
            msg.sendToTarget();
        }
    };
}
