/*
 * Shows a pageable list of doctors a patient can order a service from, loaded from the
 * NewFindDoctor service in pages of twenty. The launching intent picks one of three modes
 * (department list, recommended doctors, search results), and those extras plus the stored login
 * become the filters that getRequestObject puts in every list request. The first page arrives
 * through the activity's own onResponse, pull-to-refresh reloads it through onRefresh, and
 * onLoadMore appends further pages to the same list the adapter shows. Each row's order button
 * leads to login, real-name registration, a server check through validatorPatient, or straight to
 * a question screen. Every request shares one tag, so onStop can cancel them all together.
 */
package com.hk515.activity.askdoctor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.myquestion.MyQuestionDetailActivity;
import com.hk515.activity.registration.DoctorDataActivity;
import com.hk515.activity.user.UserLoginActivity;
import com.hk515.activity.user.UserRegisterRealActivity;
import com.hk515.entity.OrderDoctorInfo;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.view.MListView;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 功能描述：预约订购医生列表
 */
public class OrderListActivity extends BaseActivity implements MListView.IXListViewListener,
        Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Pull-to-refresh list whose footer is added or removed through isAddFooterView and
     * isRemoveFooterView, depending on whether a full page of 20 came back.
     */
    private MListView lv;
    private MyAdapter adapter;
    /**
     * list holds every loaded doctor and is the same object the current adapter reads, so
     * appending to it and notifying the adapter shows new rows; tempList holds only the page most
     * recently returned to onLoadMore.
     */
    private List<OrderDoctorInfo> list, tempList;
    private SimpleDateFormat format;
    /**
     * Credentials copied from the stored user; they stay empty strings while nobody is logged in
     * and are sent that way in list requests.
     */
    private String LoginName = "";
    private String Password = "";
    /**
     * Used only as the header title in mode 0, and only when it is non-empty and not the text
     * null.
     */
    private String DepartmentsName = "";//科室标识
    /**
     * Search text, set only in mode 2; in the other modes it goes out as an empty SearchName.
     */
    private String DocName = "";
    private String IsMedicalRecords;//判断是否完善过档案
    /**
     * Filter values sent with every list request; HosId is forced to "0" when the intent gives
     * null, "null" or an empty string, and CityID is replaced only in mode 2.
     */
    private long DepartmentsID = 0;
    private String HosId = "0";
    private String CityID = "0";
    /**
     * 0 means department list, 1 recommended doctors, 2 search results; any other value sets up no
     * header and no mode filters.
     */
    private int ActivityType = 0;//Activity标识符,用与区分
    private boolean IsRecommend = false;//判断是否是推荐医生
    /**
     * Lets onRestart reload exactly once after a login that happened while this screen was in the
     * background.
     */
    private boolean BeforeLogin = false;//判断是否已登录过
    private Button btnTopMore;
    private View topmenu;
    /**
     * True while the footer is removed; isAddFooterView checks it so the footer is never added
     * twice.
     */
    private boolean isRemoveLine = false;//刷新分割线
    /**
     * Cleared before validatorPatient starts and set back in both of its callbacks, so repeated
     * taps on order buttons cannot queue a second check while one is pending.
     */
    private boolean canRequest = true;//网络请求只执行一次,预约

    /**
     * initControll must run before the first request, because getRequestObject reads the fields it
     * fills; the first page is items 1 to 20.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topmenu_lv);
        initControll();
        doJsonRequest(1, 20);
    }

    /**
     * Re-reads the login state whenever the user comes back to this screen. If a user is logged in
     * now but was not when the list was built, the first page is requested again so the request
     * carries the new credentials; later restarts only refresh the stored credentials and
     * IsMedicalRecords.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        manage = new PropertiesManage();
        isLogin = manage.IsLogin();
        if (isLogin) {
            info = manage.GetUser();
            LoginName = info.getLoginName();
            Password = info.getPasswordDecrypt();
            IsMedicalRecords = info.getIsMedicalRecords();
            if (!BeforeLogin) {
                BeforeLogin = true;
                doJsonRequest(1, 20);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every request in this class is tagged with the simple class name, so this one call
        // cancels any pending list, refresh, load-more and order-check request.
        if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
            VolleyTool.getInstance(this).getmRequestQueue().cancelAll(OrderListActivity.class.getSimpleName());
        }
    }

    /**
     * Copies the intent extras into the filter fields, sets up the header for the chosen mode and,
     * when isLogin is true, loads the stored credentials. It also creates the empty list; the list
     * view gets no adapter until a response arrives.
     */
    private void initControll() {
        final Intent intent = getIntent();
        ActivityType = intent.getIntExtra("ActivityType", 0);
        DepartmentsName = intent.getStringExtra("DepartmentsName");
        DepartmentsID = intent.getLongExtra("DepartmentsID", 0);
        HosId = intent.getStringExtra("HosId");
        if (HosId == null || "null".equals(HosId) || "".equals(HosId)) {
            HosId = "0";
        }
        if (ActivityType == 0) {//科室医生列表
            if (DepartmentsName != null && !"".equals(DepartmentsName) && !"null".equals(DepartmentsName)) {
                setText(R.id.topMenuTitle, DepartmentsName);
            }
            setClickBackListener(R.id.btn_back);
            btnTopMore = (Button) findViewById(R.id.btnTopMore);
            // The top-right button in department mode opens FindDocMainActivity.
            btnTopMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OrderListActivity.this, FindDocMainActivity.class);
                    startActivity(intent);
                }
            });
        } else if (ActivityType == 1) {//判断是否是推荐医生
            IsRecommend = true;//代表是推荐医生
            topmenu = findViewById(R.id.topmenu);
            // Recommended mode hides the whole header, so no title or back button is set up.
            topmenu.setVisibility(View.GONE);
        } else if (ActivityType == 2) {//搜索医生
            // Search mode also fills DocName and CityID, which are sent as SearchName and CityId.
            DocName = intent.getStringExtra("DocName");
            CityID = intent.getStringExtra("CityID");
            setText(R.id.topMenuTitle, "搜索结果");
            setGone(R.id.btnTopMore);
            setClickBackListener(R.id.btn_back);
        }
        if (isLogin) {
            info = manage.GetUser();
            LoginName = info.getLoginName();
            Password = info.getPasswordDecrypt();
            // Marks the login as already known so onRestart does not reload the first page a
            // second time.
            BeforeLogin = true;
        }
        lv = (MListView) findViewById(R.id.lv);
        // Gives list a non-null value before any response replaces it.
        list = new ArrayList<OrderDoctorInfo>();
    }

    /**
     * 功能：加载分割线
     */
    private void isAddFooterView() {
        // Re-adds the footer only when it was removed, so calling this while the footer is present
        // does nothing.
        if (isRemoveLine) {
            lv.addFooterView();
            isRemoveLine = false;
        }
    }

    /**
     * 功能：移除分割线
     */
    private void isRemoveFooterView() {
        // Re-adding first means every removal starts from a list that has the footer, so two
        // removals in a row stay balanced; the flag then records that the footer is gone until
        // isAddFooterView restores it.
        isAddFooterView();
        lv.dismissFooterView();
        lv.removeFooterView();
        isRemoveLine = true;
    }

    /**
     * 功能：解析数据
     */
    private List<OrderDoctorInfo> getList(JSONObject obj) {
        // Builds a fresh list and never returns null: a null response, IsSuccess false, an empty
        // ReturnData array or a parse failure all give an empty list. If one entry fails to parse,
        // the entries read before it are kept and the rest are dropped, because the catch falls
        // through to the final return.
        List<OrderDoctorInfo> list = new ArrayList<OrderDoctorInfo>();
        try {
            boolean IsSuccess = false;
            if (obj != null && !"".equals(obj)) {
                // A missing IsSuccess key throws here and also ends in an empty list.
                IsSuccess = obj.getBoolean("IsSuccess");
            }
            if (IsSuccess) {
                JSONArray array = obj.getJSONArray("ReturnData");
                int arrayLength = array.length();
                if (arrayLength > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        OrderDoctorInfo item = new OrderDoctorInfo();
                        // ServicePrice keeps only the part before the first dot: "120.00" becomes
                        // "120", and "99" stays as it is.
                        String servicePrice = o.getString("ServicePrice");
                        if (servicePrice.contains(".")) {
                            int index = servicePrice.indexOf(".");
                            servicePrice = servicePrice.substring(0, index);
                        }
                        item.setAvgScore(o.getString("AvgScore"));
                        item.setDepartmentName(o.getString("DepartmentName"));
                        item.setDoctorTitleName(o.getString("DoctorTitleName"));
                        item.setGoodAtDisease(o.getString("GoodAtDisease"));
                        item.setHospitalName(o.getString("HospitalName"));
                        // Numeric and boolean fields use getInt and getBoolean, so a missing or
                        // mistyped value stops parsing at this entry and drops every later one.
                        item.setPatientServicesCount(o.getInt("PatientServicesCount"));
                        item.setRealName(o.getString("RealName"));
                        item.setServicePrice(servicePrice);
                        item.setSmallUserIconUrl(o.getString("SmallUserIconUrl"));
                        item.setSurplusPeopleAmount(o.getInt("SurplusPeopleAmount"));
                        item.setUserId(o.getString("UserId"));
                        item.setYYGHDoctorId(o.getString("YYGHDoctorId"));
                        item.setIsShowOrderButton(o.getBoolean("IsShowOrderButton"));
                        item.setNewServicePrice(o.getString("NewServicePrice"));
                        item.setServicePriceHasChanged(o.getBoolean("ServicePriceHasChanged"));
                        list.add(item);
                    }
                    return list;
                }
            }
        } catch (Exception ex) {
            ErrorLog.W("Activity", ex);
        }
        return list;
    }

    /**
     * 功能：刷新
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh always fetches items 1 to 20 again and discards any pages that
        // onLoadMore appended.
        String Url = getRequestUrl();
        JSONObject o = getRequestObject(1, 20);
        MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST, Url, o, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Clearing also empties the old adapter's data, since that adapter holds this same
                // list object; the field is then pointed at the newly parsed list.
                if (list != null && !"".equals(list) && list.size() > 0) {
                    list.clear();
                }
                list = getList(response);
                onLoad();
                // A short page (fewer than 20) means there is nothing more to load, so the footer
                // goes; a full page keeps it shown for the next onLoadMore.
                if (list.size() < 20) {
                    isRemoveFooterView();
                } else {
                    isAddFooterView();
                    lv.showFooterView();
                }
                // A new adapter is built over the new list object, because the old one still
                // points at the cleared list.
                adapter = new MyAdapter(OrderListActivity.this, list);
                lv.setAdapter(adapter);
                lv.setXListViewListener(OrderListActivity.this);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the rows stay as they are; only the refresh indicator stops and a
                // message appears.
                onLoad();
                MessShow(VolleyErrorHelper.getMessage(error, OrderListActivity.this));
            }
        });
        req.setTag(OrderListActivity.class.getSimpleName());
        VolleyTool.getInstance(this).getmRequestQueue().add(req);
    }

    /**
     * 功能：加载
     */
    @Override
    public void onLoadMore() {
        // Shows the list's own loading indicator, which onLoad hides when either callback runs.
        lv.showLoading();
        tempList = new ArrayList<OrderDoctorInfo>();
        String Url = getRequestUrl();
        // Indexes are 1-based and inclusive: with 20 rows loaded, StartIndex is 21 and EndIndex is
        // 40; with 40 loaded, 41 to 60.
        int StartIndex = list.size() + 1;
        int EndIndex = StartIndex + 20 - 1;
        JSONObject o = getRequestObject(StartIndex, EndIndex);
        MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST, Url, o, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                tempList = getList(response);
                // The adapter shares list, so appending and notifying is enough; this assumes
                // onResponse or onRefresh has already set an adapter.
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
                onLoad();
                // Zero rows or a partial page ends paging by removing the footer; exactly 20 keeps
                // it. Example: 45 doctors arrive as pages of 20, 20 and 5, and the third response
                // removes the footer.
                if (tempList.size() == 0) {
                    isRemoveFooterView();
                } else {
                    if (tempList.size() < 20) {
                        isRemoveFooterView();
                    } else {
                        isAddFooterView();
                        lv.showFooterView();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onLoad();
                MessShow(VolleyErrorHelper.getMessage(error, OrderListActivity.this));
            }
        });
        req.setTag(OrderListActivity.class.getSimpleName());
        VolleyTool.getInstance(this).getmRequestQueue().add(req);
    }

    /**
     * 功能：设置控件,并重置footerview
     */
    private void onLoad() {
        // Runs after every refresh or load-more response, success or failure: it ends the pull
        // indicator, stamps the refresh time with the current local time and hides the footer
        // loading state.
        format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        String date = format.format(new Date());
        lv.stopRefresh();
        lv.setRefreshTime(date);
        lv.dismissLoading();
    }

    /**
     * 功能：获取请求地址
     */
    private String getRequestUrl() {
        // Initial load, refresh and load-more all post to this endpoint; only the index range in
        // the body differs.
        return getString(R.string.request_url) + "QAService/NewFindDoctor";
    }

    /**
     * 功能：获取请求数据
     */
    private JSONObject getRequestObject(int StartIndex, int EndIndex) {
        // Stays null when building the JSON throws, and callers pass that null on to
        // MyJsonObjectRequest unchanged.
        JSONObject jsonRequest = null;
        try {
            // Plain parameters: credentials, platform, the mode filters from initControll,
            // DoctorType fixed at 1 and the index range. Unset filters go out with their defaults,
            // such as an empty SearchName, ProDepartmentId 0 and "0" for hospital and city.
            JSONStringer vehicle = new JSONStringer().object().key("LoginName").value(LoginName).key("PassWord").value(Password)
                    .key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("SearchName").value(DocName).key("ProDepartmentId").value(DepartmentsID)
                    .key("CityId").value(CityID).key("HospitalId").value(HosId).key("IsRecommend").value(IsRecommend)
                    .key("DoctorType").value(1).key("StartIndex").value(StartIndex).key("EndIndex").value(EndIndex)
                    .endObject();
            // The server gets only the encoded form: the CBCString entry of getEncryption's result
            // plus the getMD5 value, both computed from the same plain JSON text.
            Map<String, String> mCBCString = Encryption.getEncryption(vehicle.toString());
            String MD5String = Encryption.getMD5(vehicle.toString());
            String CBCString = mCBCString.get("CBCString");
            //对请求的数据进行加密
            JSONStringer vehicle1 = new JSONStringer().object().key("ParaHashCBC").value(CBCString)
                    .key("ParaHashMd5").value(MD5String).endObject();
            jsonRequest = new JSONObject(vehicle1.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRequest;
    }

    /**
     * 功能：初始化网络请求
     */
    private void doJsonRequest(int StartIndex, int EndIndex) {
        // Initial load: shows a blocking loading message, then sends the request with this
        // activity as both listeners, so the result lands in onResponse or onErrorResponse below.
        // It is called from onCreate and at most once from onRestart, always for items 1 to 20.
        showLoading(getResources().getString(R.string.tip_init));
        String Url = getRequestUrl();
        JSONObject jsonRequest = getRequestObject(StartIndex, EndIndex);
        MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Request.Method.POST, Url,
                jsonRequest, this, this);
        jsonObjectRequest.setTag(OrderListActivity.class.getSimpleName());
        VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Hides the message shown by doJsonRequest; the rows already shown are left unchanged.
        dismissLoading();
        MessShow(VolleyErrorHelper.getMessage(error, this));
    }

    @Override
    public void onResponse(JSONObject response) {
        dismissLoading();
        // Replaces the list field with the parsed first page.
        list = getList(response);
        // An empty result removes the footer and adds no rows; an adapter that already exists from
        // an earlier load is only notified.
        if (list.size() == 0) {//网络请求获取需要集合长度
            isRemoveFooterView();
            MessShow("没有数据！");
            if (adapter != null && !"".equals(adapter)) {
                adapter.notifyDataSetChanged();
            }
        } else {
            // The list view is made visible only once data exists.
            lv.setVisibility(View.VISIBLE);
            if (list.size() < 20) {//当集合长度小于20个移除分割线
                isRemoveFooterView();
            } else {
                isAddFooterView();
                lv.showFooterView();
            }
            // The adapter and the refresh and load-more listener are attached only here and in
            // onRefresh, so the listener is registered only after a non-empty page has arrived.
            adapter = new MyAdapter(this, list);
            lv.setAdapter(adapter);
            lv.setXListViewListener(OrderListActivity.this);
        }
    }

    /**
     * Binds each OrderDoctorInfo to a row and wires the row and its order button; it keeps the
     * list object it was given, so changes to that object appear after notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter {
        private List<OrderDoctorInfo> list;
        private Context mcontext;

        public MyAdapter(Context mcontext, List<OrderDoctorInfo> list) {
            this.mcontext = mcontext;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused; every row is inflated anew
            View view = null;
            final OrderDoctorInfo item = list.get(position);
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(mcontext).inflate(R.layout.lv_img2_item, null);
                holder = new ViewHolder();
                holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
                holder.txt_zc = (TextView) view.findViewById(R.id.txt_zc);
                holder.txt_hospital = (TextView) view.findViewById(R.id.txt_hospital);
                holder.txt_score = (TextView) view.findViewById(R.id.txt_score);
                holder.txt_money = (TextView) view.findViewById(R.id.txt_money);
                holder.btn_order = (Button) view.findViewById(R.id.btn_order);
                holder.img_doc = (ImageView) view.findViewById(R.id.img_doc);
                holder.rl_data = view.findViewById(R.id.rl_data);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.txt_name.setText(item.getRealName().trim());
            holder.txt_zc.setText(item.getDoctorTitleName().trim());
            holder.txt_hospital.setText(item.getHospitalName() + "  " + item.getDepartmentName());
            // Shown as a monthly fee using the whole-number price made by getList.
            holder.txt_money.setText("服务费：￥" + item.getServicePrice().trim()+"/月");
            // A score that is null, empty, the text null, "0" or "0.0" is shown as a fixed 8.0;
            // any other value is shown as sent, so "9.2" becomes "9.2分".
            if (item.getAvgScore() != null && !"".equals(item.getAvgScore()) && !"null".equals(item.getAvgScore())
                    && !"0".equals(item.getAvgScore()) && !"0.0".equals(item.getAvgScore())) {
                holder.txt_score.setText(item.getAvgScore() + "分");
            } else {
                holder.txt_score.setText("8.0分");
            }
            String PicPath = item.getSmallUserIconUrl();//请求头像地址
            // Keeps the button from taking focus, so the row can still get its own clicks.
            holder.btn_order.setFocusable(false);
            if (PicPath != null && !PicPath.equals("")) {
                // getOptionsdoctor supplies the display options; a null or empty URL shows the
                // bundled default picture instead.
                ImageLoader.getInstance().displayImage(PicPath, holder.img_doc, getOptionsdoctor());
            } else {
                holder.img_doc.setImageResource(R.drawable.defaultt);
            }
            // Ordering allowed with places left shows 订购; allowed but with zero places left
            // disables the button as 已订满; not allowed shows 已订购 and stays clickable. Since each
            // row is inflated anew, a button disabled here never carries over to another doctor.
            if (item.isIsShowOrderButton()) {//判断点击事件
                if (item.getSurplusPeopleAmount() > 0) {
                    holder.btn_order.setText("订购");
                } else {
                    holder.btn_order.setEnabled(false);
                    holder.btn_order.setText("已订满");
                }
            } else {
                holder.btn_order.setText("已订购");
            }
            // Tapping the data area opens the doctor's profile, passing the doctor's UserId and
            // from set to 2.
            holder.rl_data.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mcontext, DoctorDataActivity.class);
                    intent.putExtra("UserID", item.getUserId());
                    intent.putExtra("from", 2);
                    startActivity(intent);
                }
            });
            holder.btn_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routing on tap: no login opens UserLoginActivity; a logged-in user whose
                    // IsExperienceState is "2" goes on; any other non-empty state opens
                    // UserRegisterRealActivity with MyFlags 2; a null or empty state does nothing.
                    if (isLogin) {
                        String IsExperienceState = info.getIsExperienceState();
                        if (IsExperienceState != null && !"".equals(IsExperienceState)) {
                            if ("2".equals(IsExperienceState)) {
                                if (item.isIsShowOrderButton()) {
                                    // With places left and no check pending, the server decides
                                    // through validatorPatient; for a sold-out doctor this test
                                    // fails and the tap does nothing.
                                    if (item.getSurplusPeopleAmount() > 0 && canRequest) {
                                        canRequest = false;//网络请求只执行一次,预约
                                        validatorPatient(v, item);//判断是否可以预约
                                    }
                                } else {
                                    // Already-ordered doctors skip the server check and go
                                    // straight to asking a question.
                                    IsMedicalRecords = info.getIsMedicalRecords();
                                    // The dossier screen is chosen only when IsMedicalRecords is
                                    // not "true" and the hk_question_doc preference firstDossier
                                    // is false or absent. Example: IsMedicalRecords "false" with
                                    // no stored flag opens PerfectDossierActivity, while
                                    // IsMedicalRecords "true" always opens
                                    // MyQuestionDetailActivity.
                                    boolean jumpPerfectDossier = false;
                                    if (IsMedicalRecords == null || "".equals(IsMedicalRecords)
                                            || !IsMedicalRecords.equals("true")) {
                                        SharedPreferences preferences = getSharedPreferences("hk_question_doc",
                                                Context.MODE_PRIVATE);
                                        boolean firstDossier = preferences.getBoolean("firstDossier", false);
                                        if (firstDossier) {//是否曾经有过提问
                                            jumpPerfectDossier = false;
                                        } else {//首次提问
                                            jumpPerfectDossier = true;
                                        }
                                    }
                                    if (jumpPerfectDossier) {// 是否完善档案
                                        Intent intent = new Intent(OrderListActivity.this, PerfectDossierActivity.class);
                                        intent.putExtra("DoctorUserID", item.getUserId());
                                        intent.putExtra("DoctorUserName", item.getRealName());
                                        // Only the dossier screen gets isQuestion; both targets
                                        // get the doctor id, the name and ValidateEntry 1.
                                        intent.putExtra("isQuestion", true);
                                        intent.putExtra("ValidateEntry", 1);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(OrderListActivity.this, MyQuestionDetailActivity.class);
                                        intent.putExtra("DoctorUserID", item.getUserId());//向MyQuestionDetailActivity传递医生信息
                                        intent.putExtra("DoctorUserName", item.getRealName());
                                        intent.putExtra("ValidateEntry", 1);//标示是从预约页面进入
                                        startActivity(intent);
                                    }
                                }
                            } else {
                                Intent mIntent = new Intent(mcontext, UserRegisterRealActivity.class);
                                mIntent.putExtra("MyFlags", 2);
                                startActivity(mIntent);
                            }
                        }
                    } else {
                        Intent intent = new Intent(mcontext, UserLoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
            return view;
        }
    }

    /**
     * 功能：判断对接服务用户是否可以提问
     */
    private void validatorPatient(final View parent, final OrderDoctorInfo item) {
        // Asks NewCheckCanAskQuestion whether the logged-in user may use this doctor's service
        // with ServiceType 1, encoding the parameters the same way as getRequestObject. parent is
        // the tapped button, used only to anchor the dialog for a refusal. The caller has already
        // cleared canRequest, and both callbacks set it back.
        showLoading(getResources().getString(R.string.tip_init));
        try {
            JSONStringer vehicle = new JSONStringer().object().key("LoginName").value(info.getLoginName()).key("PassWord")
                    .value(info.getPasswordDecrypt()).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("DoctorUserId").value(item.getUserId())
                    .key("ServiceType").value(1).endObject();
            Map<String, String> mCBCString = Encryption.getEncryption(vehicle.toString());
            String MD5String = Encryption.getMD5(vehicle.toString());
            String CBCString = mCBCString.get("CBCString");
            //对请求的数据进行加密
            JSONStringer vehicle1 = new JSONStringer().object().key("ParaHashCBC").value(CBCString)
                    .key("ParaHashMd5").value(MD5String).endObject();
            JSONObject jsonObject = new JSONObject(vehicle1.toString());
            String URL = getString(R.string.request_url) + "QAService/NewCheckCanAskQuestion";
            // 发送请求
            MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsobj) {
                            try {
                                dismissLoading();
                                // Released before parsing, so a malformed reply still allows
                                // another tap.
                                canRequest = true;
                                // Falls back to the app's request-failed text unless the server
                                // sends a non-empty ReturnMessage.
                                String ReturnMessage = getResources().getString(R.string.request_faild);
                                if (!jsobj.equals("") && jsobj != null) {
                                    boolean IsSuccess = jsobj.getBoolean("IsSuccess");
                                    String sm = jsobj.getString("ReturnMessage");
                                    if (sm != null && !"".equals(sm)) {
                                        ReturnMessage = sm;
                                    }
                                    // Permission granted: the next screen follows the same dossier
                                    // rule as the order button's already-ordered branch.
                                    if (IsSuccess) {
                                        IsMedicalRecords = info.getIsMedicalRecords();
                                        boolean jumpPerfectDossier = false;
                                        if (IsMedicalRecords == null || "".equals(IsMedicalRecords)
                                                || !IsMedicalRecords.equals("true")) {
                                            SharedPreferences preferences = getSharedPreferences("hk_question_doc",
                                                    Context.MODE_PRIVATE);
                                            boolean firstDossier = preferences.getBoolean("firstDossier", false);
                                            if (firstDossier) {//是否曾经有过提问
                                                jumpPerfectDossier = false;
                                            } else {//首次提问
                                                jumpPerfectDossier = true;
                                            }
                                        }
                                        if (jumpPerfectDossier) {// 是否完善档案
                                            Intent intent = new Intent(OrderListActivity.this, PerfectDossierActivity.class);
                                            intent.putExtra("DoctorUserID", item.getUserId());
                                            intent.putExtra("DoctorUserName", item.getRealName());
                                            intent.putExtra("isQuestion", true);
                                            intent.putExtra("ValidateEntry", 1);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(OrderListActivity.this, MyQuestionDetailActivity.class);
                                            intent.putExtra("DoctorUserID", item.getUserId());//向MyQuestionDetailActivity传递医生信息
                                            intent.putExtra("DoctorUserName", item.getRealName());
                                            intent.putExtra("ValidateEntry", 1);//标示是从预约页面进入
                                            startActivity(intent);
                                        }
                                    } else {
                                        // Refused: MessageCode 5 in ReturnData opens OrderActivity
                                        // for this doctor with ServiceType 1; any other code shows
                                        // ReturnMessage in a one-button dialog.
                                        JSONObject returnJSONObject = jsobj.getJSONObject("ReturnData");
                                        // 对错误码进行判断
                                        int MessageCode = returnJSONObject.getInt("MessageCode");
                                        if (MessageCode == 5) {
                                            Intent intent = new Intent(OrderListActivity.this, OrderActivity.class);
                                            intent.putExtra("DocUserID", item.getUserId());
                                            intent.putExtra("ServiceType", 1);
                                            startActivity(intent);
                                        } else {
                                            showSingleBtn(parent, ReturnMessage, "知道了");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any parse failure, such as a missing ReturnData or MessageCode,
                                // is logged and reported with the generic failure text.
                                ErrorLog.W("Activity", e);
                                MessShow(getResources().getString(R.string.request_faild));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure also releases canRequest so the user can tap again.
                    dismissLoading();
                    canRequest = true;
                    MessShow(VolleyErrorHelper.getMessage(error, OrderListActivity.this));
                }
            });
            request.setTag(OrderListActivity.class.getSimpleName());
            VolleyTool.getInstance(this).getmRequestQueue().add(request);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Holds one row's views, found once per inflation in getView; txt_zc shows DoctorTitleName,
     * and rl_data is the area that opens the profile.
     */
    private class ViewHolder {
        TextView txt_name, txt_zc, txt_hospital, txt_money, txt_score;
        Button btn_order;
        ImageView img_doc;
        View rl_data;
    }
}
