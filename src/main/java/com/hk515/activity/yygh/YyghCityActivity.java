/*
 * Shows the list of cities for appointment booking. onCreate shows a loading dialog and starts a
 * worker thread that calls getData. getData fetches the city JSON, converts its ReturnData array
 * into row maps, builds the adapter and then posts to handler. The handler runs on the main
 * thread: it dismisses the dialog, attaches the adapter and shows a toast when there are no rows.
 * Tapping a row opens YyghHospitalViewActivity with the row's Id and Name as CityId and CityName,
 * and passes the SelectHsNameState extra through unchanged.
 */
package com.hk515.activity.yygh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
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

/* 挂号:医院城市列表     */
public class YyghCityActivity extends BaseActivity {
    List<Map<String, String>> list;
    SimpleAdapter mSimpleAdapter;
    ListView listView;
    private Handler handler;//listview控件异步加载
    /**
     * Read from the launching intent and only forwarded to the hospital list; it is null if the
     * extra is absent.
     */
    String SelectHsNameState = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yyghcity);
        SelectHsNameState = getIntent().getStringExtra("SelectHsNameState");

        //底部按钮事件
        initBottomHomeButtonClickListener();
        setText(R.id.topMenuTitle, "选择城市");
        setClickBackListener(R.id.btnTopBack);

        listView = (ListView) findViewById(R.id.CityListView);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pdDialog.dismiss();
                // The adapter is built on the worker thread but attached here, on the thread that
                // owns the ListView.
                listView.setAdapter(mSimpleAdapter);
                if (list.size() == 0) {
                    Toast.makeText(getApplicationContext(), "没有数据！", 2).show();
                }

            }
        };
        showLoading("提示", "正在加载请稍候！");
        // The network call runs off the main thread. On a JSON or IO error the exception is
        // logged and an empty message is posted.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getData();
                } catch (JSONException e) {

                    ErrorLog.W("YyghCityActivity", e);
                    handler.sendEmptyMessage(0);
                } catch (IOException e) {

                    ErrorLog.W("YyghCityActivity", e);
                    handler.sendEmptyMessage(0);
                }

            }
        });

        thread.start();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is one map from the converted ReturnData array, and Id and Name are
                // read from it by key.
                HashMap<String, String> map = (HashMap<String, String>) listView.getItemAtPosition(position);
                String Id = map.get("Id");
                String name = map.get("Name");

                Intent intent = new Intent(YyghCityActivity.this, YyghHospitalViewActivity.class);
                intent.putExtra("CityId", Id);
                intent.putExtra("CityName", name);
                intent.putExtra("SelectHsNameState", SelectHsNameState);
                startActivity(intent);
            }
        });
    }

    protected void getData() throws JSONException, IOException {

        // Reset before the request, so that if the request or parsing throws, handler sees an
        // empty list and shows the no-data toast.
        list = new ArrayList<Map<String, String>>();
        HKRestClient client = new HKRestClient();
        String data = client.getString("YyghService/GetYYGHCity");
        JSONObject obj = new JSONObject(data);
        JSONArray jsonArray = obj.getJSONArray("ReturnData");
        list = JSONConvertHelper.getList(jsonArray);

        mSimpleAdapter = new SimpleAdapter(this, list, R.layout.yyghcityitem, new String[]{"Name"}, new int[]{R.id.textViewCityName});

        // Posting only after list and adapter are assigned ensures the handler reads the finished
        // values.
        Message msg = handler.obtainMessage();
        msg.sendToTarget();
    }
}
