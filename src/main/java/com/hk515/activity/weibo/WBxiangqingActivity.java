/*
 * Shows one doctor's microblog topic and pages through its replies. onCreate fills the header from
 * intent extras, hides the reply button when the logged-in user is the author, and starts
 * runnableOne on a worker thread. runnableOne calls getdata for the next page and posts the rows
 * to handlerOne. On the main thread, handlerOne appends them to list, updates the reply count and
 * the load-more area, and rebuilds the adapter. pageIndex, list, sizefor and loadFailed are shared
 * between the worker and handlerOne; onRestart clears list and pageIndex and reloads from page 1.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.common.LinearLayoutForListView;
import com.hk515.common.MyAdapter;
import com.hk515.util.PropertiesManage;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;
import com.hk515.http.JSONConvertHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 微博话题页面
 */
public class WBxiangqingActivity extends BaseActivity {

    private String MicroBlogID;//医生微博课题ID

    private String UserDetailID, DocUserID;
    private String PicPath;//医生头像图片路径
    private String ZcInfo;//医生职称医院
    private String wbContent;//微博课题内容
    private String UserWeboName;//微博医生名字
    private String CreateDate;//发布时间

    private String userid;//当前登陆用户id

    //	Gr_xiangqinglist
    private LinearLayoutForListView lv;
    //控制底部加载更多
    private LinearLayout moreView;
    private Button bt;
    private ProgressBar pg;
    //分页
    private int pageIndex = 0;
    private Handler handler;
    private Handler handlerOne;
    /**
     * Set by getdata when the request or JSON parsing throws; runnableOne passes it as arg2 so
     * handlerOne can tell a failed empty page from the end of the replies.
     */
    private boolean loadFailed;

    /**
     * Row count of the last non-empty page that getdata parsed, left unchanged by empty pages; for
     * example, a page of 4 rows makes handlerOne hide the load-more area.
     */
    private int sizefor;

    /**
     * Holds every page fetched since the last reset; handlerOne appends to it and onRestart clears
     * it.
     */
    List<Map<String, String>> list;
    private MyAdapter mSimpleAdapter;

    private View Ys_xiangqing;

    //话题
    private TextView txtTopic;

    //评论人数
    private TextView hfcount;
    //评论人数  默认为0
    private String ReplyCount = "0";
    //微博医生头像
    private ImageView pictoux;
    //微博医生职称
    private TextView zhicheng;

    //回复按钮
    private Button Huifu;

    private Button btn_sx;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wb_xiangqing);

        Intent intent = getIntent();
        MicroBlogID = intent.getStringExtra("MicroBlogID");


        UserDetailID = intent.getStringExtra("UserDetailID");
        DocUserID = intent.getStringExtra("UserID");
        PicPath = intent.getStringExtra("PicPath");
        ZcInfo = intent.getStringExtra("ZcInfo");
        CreateDate = intent.getStringExtra("CreateDate");

        PropertiesManage pro = new PropertiesManage();
        UserLogin user = pro.GetUser();
        userid = user.getId();

        list = new ArrayList<>();

        moreView = (LinearLayout) findViewById(R.id.moredata1);
        bt = (Button) findViewById(R.id.bt_load);
        pg = (ProgressBar) findViewById(R.id.pg);

        lv = (LinearLayoutForListView) findViewById(R.id.Gr_xiangqinglist);

        rllv = findViewById(R.id.rllv);

        btnhf = (Button) findViewById(R.id.btn_huifu);

        btnback = (Button) findViewById(R.id.btnTopBack);

        btn_sx = (Button) findViewById(R.id.btnTopSX);
        txtTopic = (TextView) findViewById(R.id.xiangqingTextTitle);
        zhicheng = (TextView) findViewById(R.id.txt_zhicheng);
        hfcount = (TextView) findViewById(R.id.txtCount);
        pictoux = (ImageView) findViewById(R.id.imgUserAvatar);
        this.setClickGoTo(R.id.Ys_xiangqing, WBgrysziliaoActivity.class);
        Ys_xiangqing = findViewById(R.id.Ys_xiangqing);

        wbContent = intent.getStringExtra("MicroBlogContent");
        // The header shows the topic text followed by its date in full-width parentheses.
        txtTopic.setText(wbContent+" （"+CreateDate+"）");

        zhicheng.setText(ZcInfo);

        UserWeboName = intent.getStringExtra("UserWeboName");
        setText(R.id.txt_doctorname, UserWeboName);

        Bitmap bitmap = setpic(PicPath);
        pictoux.setImageBitmap(bitmap);
        // Hides the reply button when the logged-in user is the topic's author.
        if (userid.equals(DocUserID)) {
            btnhf.setVisibility(View.GONE);
        }
        Ys_xiangqing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Your own profile and anyone else's open
                // WBgrysziliaoActivity with that doctor's user id.
                if (userid != null && userid.equals(DocUserID)) {
                    Intent intys = new Intent(WBxiangqingActivity.this, WBgrysziliaoActivity.class);
                    intys.putExtra("DocUserID", userid);
                    startActivity(intys);
                } else {
                    Intent intys = new Intent(WBxiangqingActivity.this, WBgrysziliaoActivity.class);
                    intys.putExtra("DocUserID", DocUserID);
                    startActivity(intys);
                }
            }
        });
        btnback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, getIntent());
                WBxiangqingActivity.this.finish();
            }
        });

        btnhf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intys = new Intent(WBxiangqingActivity.this, WBhfweiboActivity.class);
                intys.putExtra("MicroBlogID", MicroBlogID);
                startActivity(intys);
                // Finishes after opening the reply screen, so this page is not left beneath it.
                WBxiangqingActivity.this.finish();

            }
        });


        bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the spinner and hides the button; handlerOne then decides whether the
                // button comes back.
                pg.setVisibility(View.VISIBLE);
                bt.setVisibility(View.GONE);

                showLoading("提示", "正在加载数据");
                Thread thread = new Thread(runnableOne);
                thread.start();

            }
        });


        // Created before the first thread starts at the end of onCreate, because runnableOne posts
        // to it.
        handlerOne = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pdDialog.dismiss();
                pg.setVisibility(View.GONE);
                // msg.obj is always the page list built in runnableOne.
                list.addAll((List<Map<String, String>>) msg.obj);

                // The count is read from the first row of list, which comes from the first page
                // fetched; rllv is made visible here and is never hidden again.
                if (list.size() > 0) {
                    Map<String, String> map = list.get(0);
                    ReplyCount = map.get("ReplyCount");
                    if (!ReplyCount.equals("0")) {
                        rllv.setVisibility(View.VISIBLE);
                    }
                }
                // With an empty list, ReplyCount keeps its previous value, starting at "0".
                hfcount.setText(ReplyCount);


                // arg1 holds the size of the page just fetched. An empty page hides the load-more
                // area unless the request failed, and leaves the current adapter as it was.
                if (msg.arg1 == 0) {


                    if (msg.arg2 == 1) {
                        // A failed empty page shows the network error and puts the button back, so
                        // the same page can be retried.
                        Toast.makeText(WBxiangqingActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
                        bt.setVisibility(View.VISIBLE);
                    } else {
                        moreView.setVisibility(View.GONE);
                    }

                } else {


                    //当数据小于6的时候没有分页的布局
                    if (sizefor < 6) {

                        moreView.setVisibility(View.GONE);
                    } else {
                        moreView.setVisibility(View.VISIBLE);
                        bt.setVisibility(View.VISIBLE);
                    }
                    // The adapter is rebuilt from list, which holds every page fetched so far.
                    mSimpleAdapter = new MyAdapter(list, WBxiangqingActivity.this);
                    lv.setAdapter(mSimpleAdapter);
                }

            }

        };


        // The first load runs only after every view and handlerOne exist.
        showLoading("提示", "正在加载请稍候！");
        Thread thread1 = new Thread(runnableOne);
        thread1.start();
    }

    //回复我的微博列表
    private View rllv;
    private Button btnback, btnhf;


    /**
     * Asks for the page after pageIndex and advances pageIndex only when that page has rows, so
     * the first run from onCreate asks for page 1. Sends the fetched page and its size to handlerOne.
     */
    Runnable runnableOne = new Runnable() {
        @Override
        public void run() {

            List<Map<String, String>> page = getdata(pageIndex + 1);
            // Example: pageIndex 0 requests page 1; if it has 8 rows, pageIndex becomes 1 and the
            // next Load more requests page 2; an empty or failed page keeps pageIndex, so a retry
            // requests the same page.
            if (page.size() > 0) {
                pageIndex++;
            }

            // arg1 carries the row count, arg2 carries loadFailed as 1 or 0, and obj carries the
            // rows; handlerOne reads all three.
            Message message = handlerOne.obtainMessage();
            message.arg1 = page.size();
            message.arg2 = loadFailed ? 1 : 0;
            message.obj = page;
            message.sendToTarget();

        }
    };

    /**
     * Each pause writes the topic's extras to the default SharedPreferences; the author id is
     * stored under DocUserID although it was read from the UserID extra. commit writes
     * synchronously.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor mEditor = settings.edit();

        mEditor.putString("MicroBlogID", MicroBlogID).
                putString("UserDetailID", UserDetailID).putString("DocUserID", DocUserID)
                .putString("PicPath", PicPath).putString("ZcInfo", ZcInfo)
                .putString("MicroBlogContent", wbContent).putString("UserWeboName", UserWeboName)
                .putString("CreateDate", CreateDate)
                .commit();
    }

    /**
     * Runs on the worker thread and returns a new empty list when the request fails, IsSuccess is
     * not "true", or ReturnData is empty. Only the exception paths set loadFailed, so a
     * server-reported failure shows its own toast here but reaches handlerOne as an ordinary empty
     * page. The local list hides the field of the same name.
     */
    public List<Map<String, String>> getdata(int PageIndex) {

        List<Map<String, String>> list = new ArrayList<>();
        loadFailed = false;
        HKRestClient hkClient = new HKRestClient();
        try {

            String jsonData = hkClient.getString("MicroBlogService/getDetailMicroBlogReply?pageIndex=" + PageIndex
                    + "&MicroBlogID=" + MicroBlogID);
            JSONObject jsonobject = new JSONObject(jsonData);
            // IsSuccess is compared as the string "true", not read as a boolean.
            if (jsonobject.getString("IsSuccess").equals("true")) {

                JSONArray array2 = jsonobject.getJSONArray("ReturnData");
                if (array2.length() > 0) {

                    list = JSONConvertHelper.getList(array2);
                    // sizefor changes only here, so an empty page leaves the previous value in
                    // place.
                    sizefor = array2.length();
                }
            } else {
                // called from a worker thread, the toast has to be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WBxiangqingActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
                    }
                });
            }

        } catch (IOException e) {
            e.printStackTrace();
            loadFailed = true;
        } catch (JSONException e) {
            e.printStackTrace();
            loadFailed = true;
        }
        return list;
    }


    /**
     * Returning to the page refetches all replies from page 1. No loading dialog is opened here,
     * although handlerOne still calls pdDialog.dismiss.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        list.clear();
        pageIndex = 0;
        Thread thread1 = new Thread(runnableOne);
        thread1.start();
    }
}
