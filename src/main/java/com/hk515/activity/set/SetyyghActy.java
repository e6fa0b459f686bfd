/*
 * Shows the activity's appointment records on two swipeable pages. The first page lists records
 * requested with Status 0, and each row can be cancelled after a confirmation. The second page
 * lists records requested with Status 20, read-only. Each page is a fragment that inflates its
 * list once and fetches rows 20 at a time from GetTreatmentList, sending the stored login name,
 * password and row window as an encrypted, hashed JSON body through the shared Volley queue. Each
 * response goes to a per-fragment Handler, which appends rows, swaps in a reloaded first page or
 * reacts to a cancellation, then updates the list footer and advances the page counter. A tag
 * shared by all requests lets onDestroy cancel them in one call.
 */
package com.hk515.activity.set;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseFragmentActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.view.MListView;
import com.hk515.view.MListView.IXListViewListener;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.SetyyghInfo;
import com.hk515.activity.BaseFragment;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 预约管理
 */
public class SetyyghActy extends BaseFragmentActivity {
    private Button btn_back;
    private TextView topMenuTitle;
    private Button btnTopMore;

    private ViewPager mPager;// 页卡内容
    private ArrayList<Fragment> fragmentsList;// Fragment数组界面
    private TextView txt_now, txt_over;// 页卡头标

    /**
     * Kept apart from fragmentsList so the page-change listener can call refreshData on the second
     * page directly.
     */
    private OverAct overAct;

    private int bottomLineWidth;// 动画图片宽度
    /**
     * Starting x of the tab indicator translation, computed in InitWidth from a quarter of the
     * screen width.
     */
    private int offset = 0;// 动画图片偏移量
    private int currIndex = 0;// 当前页卡编号
    private int position_one;// 单个水平动画位移
    private Resources resources;// 资源
    private MyFragmentPagerAdapter adapter;

    private PropertiesManage manage;
    /**
     * Set to 1 by the cancel dialog in NowFragment. While it is 1, each selection of page 1
     * reloads OverAct. Nothing in this class sets it back to 0.
     */
    private int flags = 0;
    /**
     * Both credentials stay empty strings unless PropertiesManage reports a login. Every request
     * body from both fragments embeds them.
     */
    private String loginName = "";
    private String loginPwd = "";

    /**
     * The order matters: init fills the credentials and finds btn_back, InitViewPager creates the
     * fragments that start requesting, and initClick uses the btn_back reference that init found.
     */
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState hands no saved state up the chain, so the
        // fragment manager is given nothing to restore and the pages are always built fresh by
        // InitViewPager.
        super.onCreate(null);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setyyghacty);
        resources = getResources();
        InitWidth();
        init();
        InitViewPager();
        initClick();
    }

    /**
     * Reads the credentials, sets up the title bar and wires the two tab labels to the pager.
     */
    private void init() {
        manage = new PropertiesManage();
        // Credentials are read here, before InitViewPager, because the fragments put loginName and
        // loginPwd into their first request as soon as they are created.
        if (manage.IsLogin()) {
            loginName = userInfo.getLoginName();
            loginPwd = userInfo.getPasswordDecrypt();
        }
        btn_back = (Button) findViewById(R.id.btn_back);
        topMenuTitle = (TextView) findViewById(R.id.topMenuTitle);
        topMenuTitle.setText("预约记录/退号");
        btnTopMore = (Button) findViewById(R.id.btnTopMore);
        // The title bar's extra button has no use on this screen, so it is removed from layout.
        btnTopMore.setVisibility(View.GONE);

        txt_now = (TextView) this.findViewById(R.id.txt_now);
        txt_over = (TextView) this.findViewById(R.id.txt_over);
        // The tab labels only move the pager. Their colours and backgrounds change in
        // MyOnPageChangeListener.onPageSelected once the page is actually selected.
        txt_now.setOnClickListener(new MyOnClickListener(0));
        txt_over.setOnClickListener(new MyOnClickListener(1));
    }

    /**
     * Must run after init, because btn_back is looked up there and would still be null before it.
     */
    private void initClick() {
        btn_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity leads to onDestroy, which cancels any request still in
                // flight.
                finish();
            }
        });
    }

    // 页面初始化视图
    private void InitViewPager() {
        // Builds the two pages and hands them to the pager. Each fragment starts its own first
        // request from its onCreate.
        mPager = (ViewPager) findViewById(R.id.vPager);
        fragmentsList = new ArrayList<Fragment>();
        getLayoutInflater();
        NowFragment nowfrm = new NowFragment();
        overAct = new OverAct();
        // The order of adding fixes the positions: index 0 is NowFragment and index 1 is OverAct.
        // This matches the indices given to MyOnClickListener in init and the cases in
        // onPageSelected.
        fragmentsList.add(nowfrm);
        fragmentsList.add(overAct);
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
                fragmentsList);
        mPager.setAdapter(adapter);
        mPager.setCurrentItem(0);// 设置当前页
        // The listener keeps currIndex and the tab label styles in step with swipes as well as
        // label clicks.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * 初始化屏幕宽度
     */
    private void InitWidth() {
        // Splits the screen width into quarters for the tab indicator. For a 1080-pixel-wide
        // screen and a line width of 0, position_one is 270 and offset is (270 - 0) / 2 = 135.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        offset = (int) (((screenW / 4.0) - bottomLineWidth) / 2);
        position_one = (int) (screenW / 4.0);
    }

    /**
     * On return to the activity, re-reads the credentials and rebuilds both pages so that they
     * request again with the current login.
     */
    protected void onRestart() {
        super.onRestart();
        manage = new PropertiesManage();
        if (manage.IsLogin()) {
            loginName = userInfo.getLoginName();
            loginPwd = userInfo.getPasswordDecrypt();
        }
        // fragmentsList is the same list object the adapter holds, so clearing and refilling it
        // changes what the adapter sees even before setFragmentsList is called.
        fragmentsList.clear();
        NowFragment nowfrm = new NowFragment();
        OverAct overfrm = new OverAct();
        fragmentsList.add(nowfrm);
        fragmentsList.add(overfrm);
        adapter.setFragmentsList(fragmentsList);
        // Combined with getItemPosition returning POSITION_NONE, this makes the pager treat every
        // page as changed and re-resolve both positions.
        adapter.notifyDataSetChanged();
    }

    /**
     * Both fragments tag their requests with NowFragment's simple name, so this single cancelAll
     * covers the list loads and cancellations of both pages.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
            VolleyTool.getInstance(this).getmRequestQueue()
                    .cancelAll(NowFragment.class.getSimpleName());
        }
    }

    // 页卡切换监听器
    public class MyOnPageChangeListener implements OnPageChangeListener {

        /**
         * Only page selection matters here. Scroll progress and scroll state are ignored.
         */
        public void onPageScrollStateChanged(int arg0) {

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Restyles the tab labels for the newly selected page. currIndex (the page being left)
         * decides whether the selected tab's label is highlighted and which way the indicator
         * animation runs.
         */
        public void onPageSelected(int arg0) {
            Animation animation = null;
            switch (arg0) {
                case 0:
                    if (currIndex == 1) {
                        // Moves from x = position_one back to 0, one quarter of the screen width
                        // to the left.
                        animation = new TranslateAnimation(position_one, 0, 0, 0);
                        txt_now.setTextColor(resources
                                .getColor(R.color.light_blue));
                        txt_now.setBackgroundResource(R.drawable.segmented);
                    } 
                    txt_over.setTextColor(resources.getColor(R.color.tab_gray));
                    txt_over.setBackgroundResource(R.drawable.segmented2);
                    break;

                case 1:
                    // After a cancellation on page 0, the records on page 1 may have changed, so
                    // OverAct reloads from its first 20 rows.
                    if (flags == 1) {
                        overAct.refreshData();
                    }
                    if (currIndex == 0) {
                        // Moves from offset to position_one. With the 1080-pixel example, that is
                        // from 135 to 270.
                        animation = new TranslateAnimation(offset, position_one,
                                0, 0);
                        txt_over.setTextColor(resources
                                .getColor(R.color.light_blue));
                        txt_over.setBackgroundResource(R.drawable.segmented);
                    }
                    txt_now.setTextColor(resources.getColor(R.color.tab_gray));
                    txt_now.setBackgroundResource(R.drawable.segmented2);
                    break;
            }
            // Recorded after the switch so that the next selection knows which tab it is coming
            // from.
            currIndex = arg0;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
        }

    }

    /**
     * Carries a fixed page index (0 or 1) so the same class serves both tab labels.
     */
    public class MyOnClickListener implements OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Selecting the page triggers onPageSelected, which does the restyling.
            mPager.setCurrentItem(index);
        }
    };

    // 当前预约
    private class NowFragment extends BaseFragment implements IXListViewListener {
        /**
         * Inflated once in onCreate and returned again by each onCreateView call, so the list and
         * its loaded rows survive the pager destroying and recreating the fragment's view.
         */
        private View mMainView;
        private SetyyghAdapter nowAdapter;
        private MListView lv;
        private ImageLoader loader;
        private DisplayImageOptions options;
        /**
         * 1-based number of the next 20-row window to request. It goes up by one after each
         * handled response, and refresh and cancellation reset it to 1.
         */
        private int pageIndex = 1;
        /**
         * Staging list for refreshes: new first-page rows collect here and are copied into the
         * adapter only when the what-2 message arrives.
         */
        private ArrayList<SetyyghInfo> list = new ArrayList<SetyyghInfo>();
        /**
         * Becomes true once a successful response carries no rows. It tells the handler that no
         * further pages exist.
         */
        private boolean isFind = false;

        /**
         * Shared image settings for the row icons: the defaultt drawable stands in for an empty
         * URI or a failed load, and images are cached in memory and on disk.
         */
        private void initLoder() {
            loader = ImageLoader.getInstance();
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.defaultt)
                    .showImageOnFail(R.drawable.defaultt).cacheInMemory(true)
                    .cacheOnDisc(true).considerExifParams(true).build();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            initLoder();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // vPager only supplies layout parameters. attachToRoot is false, so the pager itself
            // adds the view later.
            mMainView = inflater.inflate(R.layout.set_yygacty,
                    (ViewGroup) getActivity().findViewById(R.id.vPager), false);
            initControll();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // A reused mMainView may still sit inside the container from an earlier onCreateView.
            // Emptying that parent lets the same view be returned without the "already has a
            // parent" failure.
            ViewGroup parent = (ViewGroup) mMainView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
            return mMainView;
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        // 初始化控件
        private void initControll() {
            // Binds the list to a new adapter and this fragment as its refresh and load-more
            // listener, then loads the first window.
            lv = (MListView) mMainView.findViewById(R.id.lv);
            nowAdapter = new SetyyghAdapter(getActivity());
            lv.setAdapter(nowAdapter);
            lv.setXListViewListener(this);
            // The dialog is dismissed by either the success or the error listener of the request
            // that getdata sends.
            SetyyghActy.this.showLoading("提示", "正在加载，请稍候！");
            // Passing the adapter's own list with what 0 appends the first page straight into the
            // rows on display.
            getdata(nowAdapter.listadapt, 0);
        }

        /**
         * Created in a field initializer, so it is bound to the looper of the thread that
         * constructs the fragment. Its what codes are 0 (rows appended), 2 (first page reloaded
         * into list, or unsuccessful response) and 1 (cancellation result).
         */
        private Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // Rows were already added to nowAdapter.listadapt by the response listener, so
                // only the timestamp and a redraw remain.
                if (msg.what == 0) {
                    if (pageIndex == 1) {
                        lv.setRefreshTime();
                    }
                    // After a first load that returned nothing, the adapter is still empty and a
                    // short "no data" message is shown.
                    if (nowAdapter.listadapt.size() == 0) {
                        SetyyghActy.this.MessShow("没有数据");
                    }
                    nowAdapter.notifyDataSetChanged();
                }
                // Swaps the whole adapter content for the reloaded first page. The old rows stay
                // on screen until this point.
                if (msg.what == 2) {
                    nowAdapter.listadapt.clear();
                    nowAdapter.listadapt.addAll(list);
                    nowAdapter.notifyDataSetChanged();
                    lv.stopRefresh();
                    // Emptied after copying, so the next refresh starts collecting into an empty
                    // staging list.
                    list.clear();
                    lv.setRefreshTime();
                }
                // a cancelled appointment triggers a reload of the first page
                if (msg.what == 1) {
                    // msg.obj is the Boolean that deleteMsg put there. Only deleteMsg sends what 1
                    // to this handler.
                    boolean isSuccess = (Boolean) msg.obj;
                    if (isSuccess) {
                        pageIndex = 1;
                        if (list == null) {
                            list = new ArrayList<SetyyghInfo>();
                        }
                        getdata(list, 2);
                        // Returning here skips the footer logic and the pageIndex increment. The
                        // reload it starts sends its own what-2 message, which then does that work
                        // with pageIndex at 1.
                        return;
                    }
                }
                // The footer offers loading more. On the first page it appears only when a full
                // window arrived: 20 rows show it, 7 rows hide it.
                if (pageIndex == 1) {
                    if (nowAdapter.listadapt.size() >= 20) {
                        lv.showFooterView();
                    } else {
                        lv.dismissFooterView();
                    }
                } else {
                    lv.dismissLoading();
                    // On later pages, a row count that is not a multiple of 20 means the last
                    // window was short. For example, 35 rows gives 35 % 20 = 15, so the footer
                    // goes. With 40 rows and a following empty response, 40 % 20 = 0 but isFind is
                    // true, so it goes too.
                    if (nowAdapter.listadapt.size() % 20 != 0 || isFind) {
                        lv.dismissFooterView();
                    }
                }
                // Advances to the next window, so a following onLoadMore asks for the rows after
                // those just shown.
                pageIndex++;
            }

            ;
        };

        /**
         * Requests one 20-row window and fills listInfo, then sends what to the handler. For
         * pageIndex 1 the window is rows 1 to 20, and for pageIndex 3 it is rows 41 to 60.
         */
        private void getdata(final ArrayList<SetyyghInfo> listInfo, final int what) {
            int startIndex = (pageIndex - 1) * 20 + 1;
            int endIndex = pageIndex * 20;
            try {
                // Status 0 selects the records shown on this page. The other page sends 20 to the
                // same endpoint.
                JSONStringer params = new JSONStringer().object()
                        .key("Status").value(0).key("LoginName")
                        .value(SetyyghActy.this.loginName).key("PassWord").value(SetyyghActy.this.loginPwd)
                        .key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("StartIndex").value(startIndex)
                        .key("EndIndex").value(endIndex).endObject();
                // the request body carries the encrypted parameters and their MD5
                Map<String, String> mCBCString = Encryption.getEncryption(params
                        .toString());
                // The hash is taken over the same plain JSON text that was encrypted, so both
                // fields in the body describe one parameter string.
                String MD5String = Encryption.getMD5(params.toString());
                String CBCString = mCBCString.get("CBCString");
                JSONStringer signed = new JSONStringer().object()
                        .key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
                        .value(MD5String).endObject();
                JSONObject object = new JSONObject(signed.toString());
                // The endpoint is appended to the request_url string resource.
                String URL = getString(R.string.request_url) + "AppointmentRegisters/GetTreatmentList";
                MyJsonObjectRequest request = new MyJsonObjectRequest(
                        Request.Method.POST, URL, object,
                        new Listener<JSONObject>() {

                            @Override
                            public void onResponse(final JSONObject res) {
                                // Closes the loading dialog opened by initControll or by the
                                // cancel confirmation before the response is examined.
                                SetyyghActy.this.pdDialog.dismiss();
                                try {
                                    if (!res.equals("") && res != null) {
                                        boolean isSuccess = res
                                                .getBoolean("IsSuccess");
                                        String rm = res
                                                .getString("ReturnMessage");
                                        if (!rm.equals("") && rm != null) {
                                        }
                                        // IsSuccess, ReturnMessage and ReturnData are read with
                                        // the throwing getters, so a response missing any of them
                                        // ends in the catch block below.
                                        if (isSuccess) {
                                            JSONArray array = res
                                                    .getJSONArray("ReturnData");
                                            if (array.length() > 0
                                                    && array != null) {
                                                for (int i = 0; i < array
                                                        .length(); i++) {
                                                    JSONObject js = array
                                                            .getJSONObject(i);
                                                    // Each ReturnData element must provide all eight
                                                    // fields. One missing key throws and discards the
                                                    // rest of the response, including rows already added
                                                    // to listInfo being announced.
                                                    SetyyghInfo info = new SetyyghInfo(
                                                            js.getLong("Id"),
                                                            js.getString("HospitalName"),
                                                            js.getString("DoctorName"),
                                                            js.getString("DepartmentName"),
                                                            js.getString("SeeDoctorTime"),
                                                            js.getString("TreatmentCode"),
                                                            js.getString("IconUrl"),
                                                            js.getString("RealName"));
                                                    // For what 0 this is the adapter's list itself. For
                                                    // what 2 it is the staging list that the handler
                                                    // later copies over.
                                                    listInfo.add(info);
                                                }
                                            } else {
                                                // A successful but empty window marks the end of the
                                                // data for the footer logic in the handler.
                                                isFind = true;
                                            }
                                            handler.sendEmptyMessage(what);
                                        } else {
                                            // A response with IsSuccess false is sent to the
                                            // handler as what 2, whatever what the caller passed.
                                            handler.sendEmptyMessage(2);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Parsing failures stop any pull-to-refresh or load-more
                                    // indicator and show a generic network message instead of
                                    // leaving them spinning.
                                    e.printStackTrace();
                                    lv.stopRefresh();
                                    lv.dismissLoading();
                                    SetyyghActy.this.MessShow("您的网络不太给力，请稍候再试！");
                                }
                            }

                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SetyyghActy.this.pdDialog.dismiss();
                        lv.stopRefresh();
                        lv.dismissLoading();
                        SetyyghActy.this.MessShow(VolleyErrorHelper.getMessage(error,
                                SetyyghActy.this));
                    }
                });
                // This tag is what onDestroy cancels by.
                request.setTag(NowFragment.class.getSimpleName());
                VolleyTool.getInstance(SetyyghActy.this).getmRequestQueue()
                        .add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Row adapter for this page. Its list is filled directly by getdata for appends and
         * replaced in the handler for refreshes.
         */
        private class SetyyghAdapter extends BaseAdapter {
            private Context context;
            /**
             * Shared, unsynchronised state: the response listener and the handler both change it,
             * and the list view reads it.
             */
            private ArrayList<SetyyghInfo> listadapt;

            public SetyyghAdapter(Context context) {
                this.context = context;
                listadapt = new ArrayList<SetyyghInfo>();
            }

            @Override
            public int getCount() {
                return listadapt.size();
            }

            @Override
            public Object getItem(int arg0) {
                return listadapt.get(arg0);
            }

            @Override
            public long getItemId(int position) {
                // Row ids are plain positions. Appointment ids are read from the row item when a
                // cancellation is made.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup arg2) {
                // item is final so that the delete button's listener below acts on this row's own
                // appointment.
                final SetyyghInfo item = listadapt.get(position);

                // rows are always inflated anew, the recycled view is not reused
                View view = null;
                ViewHolder holder = null;
                if (view == null) {
                    holder = new ViewHolder();
                    view = getActivity().getLayoutInflater().inflate(
                            R.layout.set_yyghlist, null);
                    holder.pic_tou = (ImageView) view
                            .findViewById(R.id.docgroup_image);
                    holder.txtname = (TextView) view
                            .findViewById(R.id.doctorName);
                    holder.txtDepartmentName = (TextView) view
                            .findViewById(R.id.departmentName);
                    holder.txtHospitalName = (TextView) view
                            .findViewById(R.id.hospitalName);
                    holder.txttime = (TextView) view
                            .findViewById(R.id.docgoup_contenttimelast);
                    holder.txtfamilyname = (TextView) view
                            .findViewById(R.id.docgoup_familyname);
                    holder.txthao = (TextView) view
                            .findViewById(R.id.docgoup_yuyuehao);
                    holder.btn_delete = (TextView) view
                            .findViewById(R.id.docgroup_btn);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                    view.setTag(holder);
                }
                holder.txtname.setText(item.getDoctorName());
                // With an empty department name, the text view keeps whatever text it has from the
                // layout.
                if (!item.getDepartmentName().equals("") && item.getDepartmentName() != null)
                    holder.txtDepartmentName.setText(item.getDepartmentName());
                holder.txtHospitalName.setText(item.getHospitalName());
                holder.txtname.getPaint().setFakeBoldText(true);
                holder.txttime.setText(item.getSeeDoctorTime());
                holder.txtfamilyname.setText("就诊人：" + item.getRealName());
                // A null code shows just the label with nothing after it.
                if (item.getTreatmentCode() == null) {
                    holder.txthao.setText("预约号：");
                } else {
                    holder.txthao
                            .setText("预约号：" + item.getTreatmentCode());
                }
                String PicPath = item.getIconUrl();
                // Android's org.json getString returns the text "null" for a JSON null, so that
                // string is treated like a missing URL and the default picture is shown.
                if (PicPath != null && !"".equals(PicPath)
                        && !"null".equals(PicPath)) {
                    loader.displayImage(PicPath, holder.pic_tou, options);

                } else {
                    holder.pic_tou.setImageResource(R.drawable.defaultt);
                }

                // A fresh listener is attached for every row built, bound to that row's item.
                holder.btn_delete.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("提示！").setMessage("确定要取消退号吗？")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Marks that page 1 must reload on its next
                                                // selection, before the request is even sent.
                                                SetyyghActy.this.flags = 1;
                                                SetyyghActy.this.showLoading("提示", "正在退号请稍候！");
                                                // Sends the cancellation with the id of this row's
                                                // appointment.
                                                deleteMsg(item.getId());
                                            }
                                        }).setNegativeButton("取消", null).show();
                    }
                });
                return view;
            }

        }

        class ViewHolder {
            ImageView pic_tou;
            TextView txtname;
            TextView txttime;
            TextView txtfamilyname;
            TextView txthao;
            TextView btn_delete;
            TextView txtDepartmentName;
            TextView txtHospitalName;
        }

        /**
         * Posts the TreatmentId with the same encrypted-and-hashed body scheme as getdata. On
         * success it shows the server message and sends what 1 to the handler so that the first
         * page reloads.
         */
        private void deleteMsg(final long id) {
            try {
                JSONStringer params = new JSONStringer().object()
                        .key("TreatmentId").value(id).key("LoginName")
                        .value(SetyyghActy.this.loginName).key("PassWord").value(SetyyghActy.this.loginPwd)
                        .key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
                Map<String, String> mCBCString = Encryption.getEncryption(params
                        .toString());
                String MD5String = Encryption.getMD5(params.toString());
                String CBCString = mCBCString.get("CBCString");
                JSONStringer signed = new JSONStringer().object()
                        .key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
                        .value(MD5String).endObject();
                JSONObject object = new JSONObject(signed.toString());
                String URL = getString(R.string.request_url) + "AppointmentRegisters/CancelOrder";
                MyJsonObjectRequest request = new MyJsonObjectRequest(
                        Request.Method.POST, URL, object,
                        new Listener<JSONObject>() {
                            @Override
                            public void onResponse(final JSONObject res) {
                                SetyyghActy.this.pdDialog.dismiss();
                                // This fallback text is shown only when the server's ReturnMessage
                                // is empty.
                                String ReturnMessage = "您的网络不太给力，请稍候再试！";
                                try {
                                    if (!res.equals("") && res != null) {
                                        boolean isSuccess = res
                                                .getBoolean("IsSuccess");
                                        String rm = res
                                                .getString("ReturnMessage");
                                        if (!rm.equals("") && rm != null) {
                                            ReturnMessage = rm;
                                        }
                                        // Both outcomes show the message. Only success reloads the
                                        // list, so a refused cancellation leaves the rows as they
                                        // are.
                                        if (isSuccess) {
                                            SetyyghActy.this.MessShow(ReturnMessage);
                                            // The result travels as a Boolean in msg.obj, which
                                            // the handler casts back.
                                            Message msg = new Message();
                                            msg.what = 1;
                                            msg.obj = isSuccess;
                                            handler.sendMessage(msg);
                                        } else {
                                            SetyyghActy.this.MessShow(ReturnMessage);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SetyyghActy.this.pdDialog.dismiss();
                        SetyyghActy.this.MessShow(VolleyErrorHelper.getMessage(error,
                                SetyyghActy.this));
                    }
                });
                // Tagged like the list requests so that onDestroy cancels a pending cancellation
                // too.
                request.setTag(NowFragment.class.getSimpleName());
                VolleyTool.getInstance(getActivity()).getmRequestQueue()
                        .add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadMore() {
            lv.showLoading();
            getdata(nowAdapter.listadapt, 0);
        }

        @Override
        public void onRefresh() {
            pageIndex = 1;
            if (list == null) {
                list = new ArrayList<SetyyghInfo>();
            }
            getdata(list, 2);
        }
    }

    /**
     * Second page. It follows the same fetch-and-handler flow as NowFragment but sends Status 20,
     * opens no loading dialog, offers no cancellation, and uses what 1 for a reloaded first page
     * instead of what 2.
     */
    private class OverAct extends BaseFragment implements IXListViewListener {
        private View mMainView;
        private SetyyghAdapter overAdapter;
        private MListView lv;
        private ImageLoader loader;
        private DisplayImageOptions options;
        private int pageIndex = 1;
        private ArrayList<SetyyghInfo> list = new ArrayList<SetyyghInfo>();
        private boolean isFind = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The image options must exist before initControll starts loading, since row binding
            // uses loader and options.
            initLoder();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            mMainView = inflater.inflate(R.layout.set_yygacty,
                    (ViewGroup) getActivity().findViewById(R.id.vPager), false);
            initControll();
        }

        private void initLoder() {
            loader = ImageLoader.getInstance();
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.defaultt)
                    .showImageOnFail(R.drawable.defaultt).cacheInMemory(true)
                    .cacheOnDisc(true).considerExifParams(true).build();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Same detach step as in NowFragment, needed because mMainView is reused across view
            // recreations.
            ViewGroup parent = (ViewGroup) mMainView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
            return mMainView;
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        // 初始化控件
        private void initControll() {
            lv = (MListView) mMainView.findViewById(R.id.lv);
            overAdapter = new SetyyghAdapter(getActivity());
            lv.setAdapter(overAdapter);
            lv.setXListViewListener(this);
            // Loads the first window straight into the adapter's list.
            getData(overAdapter.listadapt, 0);
        }

        /**
         * Here what 0 means rows were appended and what 1 means the first page was reloaded into
         * list. There is no early return, so the footer logic and pageIndex increment run after
         * every message.
         */
        private Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    if (pageIndex == 1) {
                        lv.setRefreshTime();
                    }
                    overAdapter.listadapt.size();
                    overAdapter.notifyDataSetChanged();
                }
                if (msg.what == 1) {
                    // Replaces the shown rows with the staging list, then empties it for the next
                    // reload.
                    overAdapter.listadapt.clear();
                    overAdapter.listadapt.addAll(list);
                    overAdapter.notifyDataSetChanged();
                    lv.stopRefresh();
                    list.clear();
                    lv.setRefreshTime();
                }
                // Same footer rule as the first page: a full 20-row first page shows it, and a
                // short or empty later window hides it.
                if (pageIndex == 1) {
                    if (overAdapter.listadapt.size() >= 20) {
                        lv.showFooterView();
                    } else {
                        lv.dismissFooterView();
                    }
                } else {
                    lv.dismissLoading();
                    if (overAdapter.listadapt.size() % 20 != 0 || isFind) {
                        lv.dismissFooterView();
                    }
                }
                pageIndex++;
            }
        };

        /**
         * Same windowing as NowFragment.getdata: pageIndex 2 asks for rows 21 to 40.
         */
        private void getData(final ArrayList<SetyyghInfo> listInfo, final int what) {
            int startIndex = (pageIndex - 1) * 20 + 1;
            int endIndex = pageIndex * 20;
            try {
                JSONStringer params = new JSONStringer().object()
                        .key("Status").value(20).key("LoginName")
                        .value(SetyyghActy.this.loginName).key("PassWord").value(SetyyghActy.this.loginPwd)
                        .key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("StartIndex").value(startIndex)
                        .key("EndIndex").value(endIndex).endObject();
                Map<String, String> mCBCString = Encryption.getEncryption(params
                        .toString());
                String MD5String = Encryption.getMD5(params.toString());
                String CBCString = mCBCString.get("CBCString");
                JSONStringer signed = new JSONStringer().object()
                        .key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
                        .value(MD5String).endObject();
                JSONObject object = new JSONObject(signed.toString());
                String URL = getString(R.string.request_url) + "AppointmentRegisters/GetTreatmentList";
                MyJsonObjectRequest request = new MyJsonObjectRequest(
                        Request.Method.POST, URL, object,
                        new Listener<JSONObject>() {

                            @Override
                            public void onResponse(final JSONObject res) {
                                try {
                                    if (!res.equals("") && res != null) {
                                        boolean isSuccess = res
                                                .getBoolean("IsSuccess");
                                        String rm = res
                                                .getString("ReturnMessage");
                                        if (!rm.equals("") && rm != null) {
                                        }
                                        if (isSuccess) {
                                            JSONArray array = res
                                                    .getJSONArray("ReturnData");
                                            if (array.length() > 0
                                                    && array != null) {
                                                for (int i = 0; i < array
                                                        .length(); i++) {
                                                    JSONObject js = array
                                                            .getJSONObject(i);
                                                    SetyyghInfo info = new SetyyghInfo(
                                                            js.getLong("Id"),
                                                            js.getString("HospitalName"),
                                                            js.getString("DoctorName"),
                                                            js.getString("DepartmentName"),
                                                            js.getString("SeeDoctorTime"),
                                                            js.getString("TreatmentCode"),
                                                            js.getString("IconUrl"),
                                                            js.getString("RealName"));
                                                    listInfo.add(info);
                                                }
                                            } else {
                                                isFind = true;
                                            }
                                            // For what 0 the rows went into the adapter. For what
                                            // 1 they went into list for the handler to swap in.
                                            handler.sendEmptyMessage(what);
                                        } else {
                                            // An unsuccessful response is handled as a first-page
                                            // reload of whatever list holds.
                                            handler.sendEmptyMessage(1);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Unlike NowFragment, a parsing failure here only logs. The
                                    // list indicators are left to the next successful response.
                                    e.printStackTrace();
                                }
                            }

                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SetyyghActy.this.pdDialog.dismiss();
                        lv.stopRefresh();
                        lv.dismissLoading();
                        SetyyghActy.this.MessShow(VolleyErrorHelper.getMessage(error,
                                SetyyghActy.this));
                    }
                });
                // Uses NowFragment's tag so that onDestroy's single cancelAll also stops this
                // page's requests.
                request.setTag(NowFragment.class.getSimpleName());
                VolleyTool.getInstance(SetyyghActy.this).getmRequestQueue()
                        .add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Row adapter for the second page. It has the same data flow as NowFragment's adapter, but
         * rows have no action.
         */
        private class SetyyghAdapter extends BaseAdapter {
            private Context context;
            private ArrayList<SetyyghInfo> listadapt;

            public SetyyghAdapter(Context context) {
                this.context = context;
                listadapt = new ArrayList<SetyyghInfo>();
            }

            @Override
            public int getCount() {
                return listadapt.size();
            }

            @Override
            public Object getItem(int arg0) {
                return listadapt.get(arg0);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup arg2) {
                final SetyyghInfo item = listadapt.get(position);

                // rows are always inflated anew, the recycled view is not reused
                View view = null;
                ViewHolder holder = null;
                if (view == null) {
                    holder = new ViewHolder();
                    view = getActivity().getLayoutInflater().inflate(
                            R.layout.set_yyghlist, null);
                    holder.pic_tou = (ImageView) view
                            .findViewById(R.id.docgroup_image);
                    holder.txtname = (TextView) view
                            .findViewById(R.id.doctorName);
                    holder.txtDepartmentName = (TextView) view
                            .findViewById(R.id.departmentName);
                    holder.txtHospitalName = (TextView) view
                            .findViewById(R.id.hospitalName);
                    holder.txttime = (TextView) view
                            .findViewById(R.id.docgoup_contenttimelast);
                    holder.txtfamilyname = (TextView) view
                            .findViewById(R.id.docgoup_familyname);
                    holder.txthao = (TextView) view
                            .findViewById(R.id.docgoup_yuyuehao);
                    // INVISIBLE hides the cancel control but keeps its space, so rows on both
                    // pages line up with the shared set_yyghlist layout.
                    view.findViewById(R.id.docgroup_btn).setVisibility(View.INVISIBLE);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                    view.setTag(holder);
                }
                holder.txtname.setText(item.getDoctorName());
                // Unlike the first page, an empty department name is written as-is and clears the
                // text view.
                holder.txtDepartmentName.setText(item.getDepartmentName());
                holder.txtHospitalName.setText(item.getHospitalName());
                holder.txtname.getPaint().setFakeBoldText(true);
                holder.txttime.setText(item.getSeeDoctorTime());
                holder.txtfamilyname.setText("就诊人：" + item.getRealName());
                if (item.getTreatmentCode() == null) {
                    holder.txthao.setText("预约号：");
                } else {
                    holder.txthao
                            .setText("预约号：" + item.getTreatmentCode());
                }
                String PicPath = item.getIconUrl();
                if (PicPath != null && !"".equals(PicPath)
                        && !"null".equals(PicPath)) {
                    loader.displayImage(PicPath, holder.pic_tou, options);

                } else {
                    holder.pic_tou.setImageResource(R.drawable.defaultt);
                }
                return view;
            }

        }

        /**
         * No button field, because this page's rows hide the cancel control instead of binding it.
         */
        class ViewHolder {
            ImageView pic_tou;
            TextView txtname;
            TextView txttime;
            TextView txtfamilyname;
            TextView txthao;
            TextView txtDepartmentName;
            TextView txtHospitalName;
        }

        @Override
        public void refreshData() {
            pageIndex = 1;
            if (list == null) {
                list = new ArrayList<SetyyghInfo>();
            }
            list.clear();
            getData(list, 1);
        }

        @Override
        public void onLoadMore() {
            lv.showLoading();
            getData(overAdapter.listadapt, 0);
        }

        @Override
        public void onRefresh() {
            pageIndex = 1;
            if (list == null) {
                list = new ArrayList<SetyyghInfo>();
            }
            getData(list, 1);
        }
    }

    /**
     * Serves the pages straight from a list of fragment instances. setFragmentsList lets onRestart
     * hand over a rebuilt list.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragmentsList;

        /**
         * Replaces the list reference only. The caller must still call notifyDataSetChanged for
         * the pager to re-check its pages.
         */
        public void setFragmentsList(ArrayList<Fragment> fragmentsList) {
            this.fragmentsList = fragmentsList;
        }

        public MyFragmentPagerAdapter(FragmentManager fm,
                                      ArrayList<Fragment> fragments) {
            super(fm);
            this.fragmentsList = fragments;
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragmentsList.get(arg0);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so notifyDataSetChanged makes the pager
            // re-resolve both positions instead of keeping the pages it already holds.
            return POSITION_NONE;
        }
    }
}
