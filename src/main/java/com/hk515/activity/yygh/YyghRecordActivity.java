/*
 * Lists the user's appointment records for one status at a time, chosen by four tab buttons. Each
 * tab sets status and calls bindList, which shows a loading dialog and starts a worker thread that
 * runs getData for the URL ending in that status. getData fills list, ListAdapter and
 * ReturnMessage, then posts to handler; the failure path in bindList sets ReturnMessage and posts
 * instead. handleMessage, which runs on the thread that created the activity, dismisses the
 * dialog, attaches the adapter and shows a toast when there are no rows. Tapping a row opens
 * YyghRecordViewActivity with that row's Id and the current status.
 */
package com.hk515.activity.yygh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

//预约记录
public class YyghRecordActivity extends BaseActivity {
    private ListView lvListView;
    private SimpleAdapter ListAdapter;
    /**
     * Starts empty, but getData sets it to null before each fetch and replaces it only on a
     * successful reply, so the handler must treat null and empty alike.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    //预约登记状态,0为已登记,1为已取消,2为已就诊,6为过期
    private String status;
    /**
     * Written by getData from the reply or by bindList's catch blocks, and shown by the handler
     * when no rows arrived.
     */
    private String ReturnMessage;
    /**
     * The status code is appended, so status "2" requests "...GetJT_TreatmentStatusAll?status=2".
     */
    private String urlString = "YuyueAffirm/GetJT_TreatmentStatusAll?status=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yyrecord);
        setClickBackListener(R.id.btnTopBack);
        setText(R.id.topMenuTitle, "预约记录");
        initBottomHomeButtonClickListener();

        setBackgroundDrawable(R.id.yy_ygh, R.drawable.nav1b);

        final Button tv_ygh = (Button) findViewById(R.id.yy_ygh);
        final Button tv_yjz = (Button) findViewById(R.id.yy_yjz);
        final Button tv_yqx = (Button) findViewById(R.id.yy_yqx);
        final Button tv_ygq = (Button) findViewById(R.id.yy_ygq);
        // Set before the first bindList so the initial load matches the nav1b highlight given to
        // the first tab above.
        status = "0";
        //默认为已挂号
        bindList();
        // Each tab sets status before bindList because the worker thread reads status when it
        // builds the URL. The chosen tab gets its "b" drawable and the other three get plain ones.
        tv_ygh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = "0";
                //已挂号
                bindList();
                setBackgroundDrawable(R.id.yy_ygh, R.drawable.nav1b);
                setBackgroundDrawable(R.id.yy_yjz, R.drawable.nav3);
                setBackgroundDrawable(R.id.yy_yqx, R.drawable.nav3);
                setBackgroundDrawable(R.id.yy_ygq, R.drawable.nav5);

            }
        });
        tv_yjz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = "2";
                //已就诊
                bindList();
                setBackgroundDrawable(R.id.yy_yjz, R.drawable.nav3b);
                setBackgroundDrawable(R.id.yy_ygh, R.drawable.nav1);
                setBackgroundDrawable(R.id.yy_yqx, R.drawable.nav3);
                setBackgroundDrawable(R.id.yy_ygq, R.drawable.nav5);

            }
        });
        tv_yqx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = "1";
                //已取消
                bindList();
                setBackgroundDrawable(R.id.yy_yqx, R.drawable.nav3b);
                setBackgroundDrawable(R.id.yy_yjz, R.drawable.nav3);
                setBackgroundDrawable(R.id.yy_ygh, R.drawable.nav1);
                setBackgroundDrawable(R.id.yy_ygq, R.drawable.nav5);

            }
        });
        tv_ygq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = "6";
                //已过期
                bindList();
                setBackgroundDrawable(R.id.yy_ygq, R.drawable.nav5b);
                setBackgroundDrawable(R.id.yy_yqx, R.drawable.nav3);
                setBackgroundDrawable(R.id.yy_yjz, R.drawable.nav3);
                setBackgroundDrawable(R.id.yy_ygh, R.drawable.nav1);

            }
        });
    }

    protected void bindList() {
        // Runs on every reload; the item listener set below replaces the one from the previous
        // call.
        lvListView = (ListView) findViewById(R.id.yyrecordlist);
        showLoading("提示", "正在加载请稍候！");

        // 启动线程来执行任务
        Thread thr = new Thread(new Runnable() {
            public void run() {
                try {
                    // On success getData posts to the handler itself, so only the exception paths
                    // below need to set a message and post.
                    getData(urlString + status);
                } catch (JSONException e) {
                    ErrorLog.W("YyghRecordActivity", e);
                    ReturnMessage = "加载失败，请稍后重试！";
                    handler.obtainMessage().sendToTarget();
                } catch (IOException e) {
                    ErrorLog.W("YyghRecordActivity", e);
                    ReturnMessage = "加载失败，请稍后重试！";
                    handler.obtainMessage().sendToTarget();
                }
            }
        });
        thr.start();


        // The current status goes to the detail screen, which keeps its cancel button only when
        // status is "0".
        lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // Each row is a map built from one ReturnData element; its "Id" value names the
                // record to show.
                String Id = (String) ((HashMap) lvListView.getItemAtPosition(arg2)).get("Id");

                Intent intent = new Intent(YyghRecordActivity.this, YyghRecordViewActivity.class);
                intent.putExtra("Id", Id);
                intent.putExtra("status", status);
                startActivity(intent);
            }
        });

    }

    /*
     * 返回回来的json格式数据, 转变为List集合
     */
    protected void getData(String serUrl) throws JSONException, IOException {

        // Clearing both first means an unsuccessful or failed reply leaves a null adapter, which
        // empties the list view, and a null list, which leads to a toast.
        list = null;
        ListAdapter = null;
        HKRestClient hr = new HKRestClient();
        String data = hr.getString(serUrl);

        JSONObject jObject = new JSONObject(data);
        ReturnMessage = jObject.getString("ReturnMessage");
        if (jObject.getString("IsSuccess").equals("true")) {
            JSONArray tmpAry = jObject.getJSONArray("ReturnData");
            list = JSONConvertHelper.getList(tmpAry);
            // Keys and view ids pair by position: HospitalName fills yyhosName, DoctorName fills
            // yyhosdocName, KsName fills yyksName, SeeDoctorTime fills yySeeDoctorTime.
            ListAdapter = new SimpleAdapter(this, list, R.layout.yyrecorditem, new String[]{"HospitalName", "DoctorName", "KsName", "SeeDoctorTime"},
                    new int[]{R.id.yyhosName, R.id.yyhosdocName, R.id.yyksName, R.id.yySeeDoctorTime});
        }
        // Posted when the reply parsed, and by bindList when loading failed. Any message means
        // loading finished, so the handler ignores its contents.
        handler.obtainMessage().sendToTarget();


    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            pdDialog.dismiss();
            lvListView.setAdapter(ListAdapter);
            // With no rows, a message of "操作成功" means the request worked but matched nothing, so a
            // generic no-data toast appears; any other text is shown as given.
            if (list == null || list.size() == 0) {
                if (ReturnMessage.equals("操作成功") && ReturnMessage != null) {
                    Toast.makeText(getApplicationContext(), "没有数据。", 2).show();
                } else {
                    Toast.makeText(getApplicationContext(), ReturnMessage, 2).show();
                }
            }
        }
    };
}
