/*
 * Shows the user's finished private-doctor service records as a paged list, with pull-to-refresh,
 * load-more, long-press delete through a context menu, and a renew button on each row. onCreate
 * requests entries 1–20, and the activity's own onResponse and onErrorResponse handle that answer.
 * onRefresh, onLoadMore, deleteMsg and validatorPatient post their own requests with anonymous
 * listeners. Every request body is the same plaintext JSON turned into a CBC string and an MD5
 * string, and every request is tagged with the class's simple name so onDestroy can cancel them
 * all. The field list is shared state: responses replace or extend it, the adapter reads it, and a
 * row's long press sets aDocUserID and DelFlags before the menu's delete uses them.
 */
package com.hk515.activity.ask;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.view.MListView;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.OrderDoctorInfo;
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
 * 服务完结记录列表
 */
public class OrderFinishActivity extends BaseActivity implements Response.ErrorListener, Response.Listener<JSONObject>, MListView.IXListViewListener {

    private Button btn_ok;
    private View ll_noDate;
    private MyAdapter adapter;
    private SimpleDateFormat format;
    private MListView lv;
    /**
     * list is replaced by a new object on the first load and on refresh, so the adapter is rebuilt
     * there. Load-more and delete change it in place and only notify the adapter. tempList holds
     * just the last page that load-more fetched.
     */
    private List<OrderDoctorInfo> list, tempList; //主列表、临时列表
    /**
     * Rebuilt on each successful delete from the ReturnData array, then appended to list.
     */
    private List<OrderDoctorInfo> deleteList; //删除后服务端补充返回的记录
    /**
     * Adapter position of the last long-pressed row, set in the row's long-click listener; the
     * delete callback removes this index from list.
     */
    private int DelFlags = -1; //删除索引
    /**
     * Doctor id of the last long-pressed row; while it is empty, the menu's delete only shows a
     * prompt and sends nothing.
     */
    private String aDocUserID = "";
    /**
     * Re-read from info on every row click, so it follows the latest login data rather than a
     * cached value.
     */
    private String IsMedicalRecords;

    /**
     * The first page request is sent before the click handler is set. The list's refresh and
     * load-more listener is attached only after a non-empty response, so pull gestures do nothing
     * until then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_topmenu_lv);
        initControll();
        doJsonRequest(1, 20);
        initClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁时取消 mRequestQueue中所有tag为本页面类名的请求
        if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
            // Every request in this activity sets this same tag, so one cancelAll covers load,
            // refresh, load-more, delete and the renew check. Volley does not deliver cancelled
            // requests, so no callback reaches views after destruction.
            VolleyTool.getInstance(this).getmRequestQueue().cancelAll(OrderFinishActivity.class.getSimpleName());
        }
    }

    /**
     * Item id 0 is the delete entry added in onCreateContextMenu and id 1 is cancel. Returning
     * true marks the selection as handled for either item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                if (aDocUserID == null || "".equals(aDocUserID)) {
                    MessShow("请重新操作");
                } else {
                    // Both indexes are the current row count. For example, with 20 rows loaded the
                    // request carries StartIndex 20 and EndIndex 20, and whatever rows the server
                    // returns are appended after the removed row in deleteMsg's callback.
                    deleteMsg(list.size(), list.size());
                }
                break;

            case 1:
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The ids passed to menu.add (0 and 1) are the ones onContextItemSelected switches on. The
     * menu only appears for views registered in getView, which are rows with zero remaining
     * service days.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("提示");
        menu.add(0, 0, 1, "删除");
        menu.add(0, 1, 2, "取消");
    }

    private void initControll() {
        btn_ok = (Button) findViewById(R.id.btn_ok);
        ll_noDate = findViewById(R.id.ll_noDate);
        lv = (MListView) findViewById(R.id.lv);
        // Created empty so the field is non-null before any response arrives; the load callbacks
        // later replace it.
        list = new ArrayList<OrderDoctorInfo>();
    }

    /**
     * CLEAR_TOP drops any activities above an existing AskDocIndexActivity instance, and finish()
     * closes this screen so the user cannot go back to it.
     */
    private void initClick() {
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderFinishActivity.this, AskDocIndexActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 解析数据
     *
     * @param response
     */
    private List<OrderDoctorInfo> getList(JSONObject response) {
        // This local list shadows the field; callers decide whether to replace or extend the field
        // with the result.
        List<OrderDoctorInfo> list = new ArrayList<OrderDoctorInfo>();

        try {
            JSONObject doctorList = null;
            boolean IsSuccess = false;

            if (response != null && !"".equals(response)) {
                IsSuccess = response.getBoolean("IsSuccess");
            }
            if (IsSuccess) {// -------------------------------------------------成功
                JSONArray jsonArr = response.getJSONArray("ReturnData");
                OrderDoctorInfo doctorinfo;
                int arrL = jsonArr.length();
                if (arrL > 0) {
                    for (int i = 0; i < jsonArr.length(); i++) {
                        doctorList = jsonArr.getJSONObject(i);
                        doctorinfo = getOrderDoctorInfo(doctorList);
                        list.add(doctorinfo);
                    }
                    return list;
                }
            }
        } catch (Exception e) {
            ErrorLog.W("Activity", e);
        }
        return list;
    }

    /**
     * Maps server keys onto the entity, e.g. Hobby becomes the description and
     * HospitalAndDepartmentName becomes the hospital name. A missing key or wrong type throws at
     * that setter, so the later fields stay unset, but the partly filled object is still returned
     * and added to the list.
     */
    private OrderDoctorInfo getOrderDoctorInfo(JSONObject doctorList) {
        OrderDoctorInfo doctorinfo = new OrderDoctorInfo();
        try {
            doctorinfo.setUserId(doctorList.getString("DoctorUserId"));
            doctorinfo.setRealName(doctorList.getString("DoctorName"));
            doctorinfo.setSmallUserIconUrl(doctorList.getString("DoctorIcon"));
            doctorinfo.setDoctorTitleName(doctorList.getString("PositionalName"));
            doctorinfo.setHospitalName(doctorList.getString("HospitalAndDepartmentName"));
            doctorinfo.setDoctorServiceId(doctorList.getLong("DoctorServiceId"));
            doctorinfo.setServicePrice(doctorList.getString("ServicePrice"));
            doctorinfo.setSurplusPeopleAmount(doctorList.getInt("RemainPeopleCount"));
            doctorinfo.setAvgScore(doctorList.getString("Grade"));
            doctorinfo.setRemainServiceDay(doctorList.getInt("RemainServiceDay"));
            doctorinfo.setDoctorServiceType(doctorList.getInt("PrivateDoctorCurrentServiceType"));
            doctorinfo.setIsRenew(doctorList.getBoolean("IsRenew"));
            doctorinfo.setDescription(doctorList.getString("Hobby"));
            doctorinfo.setNewServicePrice(doctorList.getString("NewServicePrice"));
            doctorinfo.setServicePriceHasChanged(doctorList.getBoolean("ServicePriceHasChanged"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return doctorinfo;
    }

    /**
     * Always asks for entries 1–20 again, discarding later pages. The footer is shown only when a
     * full page of 20 comes back, meaning more records may exist.
     */
    @Override
    public void onRefresh() {
        String Url = getRequestUrl();
        JSONObject jsonobject = getRequestObject(1, 20);
        MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST,
                Url, jsonobject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //清空
                        if (list != null && !"".equals(list) && list.size() > 0) {
                            list.clear();
                        }
                        list = getList(response);
                        onLoad();
                        if (list.size() == 0) {
                            ll_noDate.setVisibility(View.VISIBLE);
                        } else {
                            if (list.size() < 20) {
                                lv.dismissFooterView();
                            } else {
                                lv.showFooterView();
                            }
                        }

                        adapter = new MyAdapter(OrderFinishActivity.this, list);
                        lv.setAdapter(adapter);
                        lv.setXListViewListener(OrderFinishActivity.this);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onLoad();
                MessShow(VolleyErrorHelper.getMessage(error, OrderFinishActivity.this));
            }
        });
        req.setTag(OrderFinishActivity.class.getSimpleName());
        VolleyTool.getInstance(this).getmRequestQueue().add(req);
    }

    /**
     * Indexes are 1-based and inclusive. With 20 rows loaded, StartIndex is 21 and EndIndex is 40.
     * The returned page is appended in place, and the footer is hidden once a page has fewer than
     * 20 entries.
     */
    @Override
    public void onLoadMore() {
        lv.showLoading();// 显示正在加载
        tempList = new ArrayList<OrderDoctorInfo>();
        String Url = getRequestUrl();
        int StartIndex = list.size() + 1;
        int EndIndex = StartIndex + 20 - 1;
        JSONObject jsonobject = getRequestObject(StartIndex, EndIndex);
        MyJsonObjectRequest req = new MyJsonObjectRequest(Request.Method.POST,
                Url, jsonobject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        tempList = getList(response);
                        // Appends to the same list object the adapter holds, so notifying it is
                        // enough and no new adapter is needed.
                        list.addAll(tempList);
                        adapter.notifyDataSetChanged();// 通知列表数据已改变
                        onLoad();// 通知控件停止加载
                        if (tempList.size() == 0) {
                            lv.dismissFooterView();
                        } else {
                            if (tempList.size() < 20) {
                                lv.dismissFooterView();
                            } else {
                                lv.showFooterView();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onLoad();
                MessShow(VolleyErrorHelper.getMessage(error, OrderFinishActivity.this));
            }
        });
        req.setTag(OrderFinishActivity.class.getSimpleName());
        VolleyTool.getInstance(this).getmRequestQueue().add(req);
    }

    /**
     * Shared end step for refresh and load-more on success or error: it stops the refresh header,
     * stamps the time in year-month-day hour:minute form, and hides the loading footer.
     */
    private void onLoad() {
        format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        String date = format.format(new Date());
        lv.stopRefresh();
        lv.setRefreshTime(date);
        lv.dismissLoading();
    }

    /**
     * The first load, refresh and load-more all use this endpoint and differ only in the index
     * range sent.
     */
    private String getRequestUrl() {
        return "http://patientapi.healthapp.example/PrivateDoctorService/GetServiceOrderedRecordList";
    }

    /**
     * Builds the plaintext JSON with login name, decrypted password, platform type and range, then
     * sends only its CBC string (the CBCString entry of Encryption's map) and its MD5 string.
     * Returns null if building the JSON throws.
     */
    private JSONObject getRequestObject(int StartIndex, int EndIndex) {
        JSONObject jsonobject = null;
        try {
            JSONStringer js = new JSONStringer().object()
                    .key("LoginName").value(info.getLoginName())
                    .key("PassWord").value(info.getPasswordDecrypt())
                    .key("PlatformType").value(2)
                    .key("StartIndex").value(StartIndex)
                    .key("EndIndex").value(EndIndex)
                    .endObject();

            //----------------------Encrypt Start---------------------
            Map<String, String> mCBCMap = Encryption.getEncryption(js.toString());
            String MD5String = Encryption.getMD5(js.toString());

            String CBCString = mCBCMap.get("CBCString");
            //----------------------Encrypt End---------------------------

            JSONStringer js2 = new JSONStringer().object()
                    .key("ParaHashCBC").value(CBCString)
                    .key("ParaHashMd5").value(MD5String)
                    .endObject();

            jsonobject = new JSONObject(js2.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobject;
    }

    /**
     * Shows the progress dialog before queuing. The activity itself is both listeners, so
     * onResponse and onErrorResponse below are the ones that close pdDialog.
     */
    private void doJsonRequest(int StartIndex, int EndIndex) {
        showLoading("提示", getResources().getString(R.string.tip_init));
        String Url = getRequestUrl();
        JSONObject jsonobject = getRequestObject(StartIndex, EndIndex);
        MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Request.Method.POST, Url, jsonobject, this, this);
        jsonObjectRequest.setTag(OrderFinishActivity.class.getSimpleName());
        VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Handles only the initial request; on failure it shows the empty-data view, so the screen is
     * never left blank.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        pdDialog.dismiss();
        MessShow(VolleyErrorHelper.getMessage(error, this));
        ll_noDate.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the same page-size rule as refresh. On a non-empty result it shows the list, hides
     * the empty view, builds the adapter and attaches this activity as the list listener, which is
     * what enables refresh and load-more.
     */
    @Override
    public void onResponse(JSONObject response) {
        pdDialog.dismiss();
        list = getList(response);
        if (list.size() == 0) {
            ll_noDate.setVisibility(View.VISIBLE);
            // On the first load adapter is still null here, so nothing is notified and only the
            // empty view changes.
            if (adapter != null && !"".equals(adapter)) {
                adapter.notifyDataSetChanged();
            }
        } else {
            lv.setVisibility(View.VISIBLE);
            ll_noDate.setVisibility(View.GONE);
            if (list.size() < 20) {
                lv.dismissFooterView();
            } else {
                lv.showFooterView();
            }
            adapter = new MyAdapter(OrderFinishActivity.this, list);
            lv.setAdapter(adapter);
            lv.setXListViewListener(OrderFinishActivity.this);
        }
    }

    /**
     * Sends the same credentials plus the long-pressed doctor's id and the range. On success it
     * removes the row at DelFlags and appends the records the server returns, so the loaded page
     * stays filled. For example, with 20 rows and a long press on row 3, the row is removed (19
     * left) and one returned record brings the count back to 20.
     */
    private void deleteMsg(int StartIndex, int EndIndex) {
        showLoading("提示", getResources().getString(R.string.tip_delet));
        try {
            JSONStringer js = new JSONStringer().object()
                    .key("LoginName").value(info.getLoginName())
                    .key("PassWord").value(info.getPasswordDecrypt())
                    .key("PlatformType").value(2)
                    .key("DoctorUserId").value(aDocUserID)
                    .key("StartIndex").value(StartIndex)
                    .key("EndIndex").value(EndIndex)
                    .endObject();
            //----------------------Encrypt Start---------------------
            Map<String, String> mCBCMap = Encryption.getEncryption(js.toString());
            String MD5String = Encryption.getMD5(js.toString());

            String CBCString = mCBCMap.get("CBCString");
            //----------------------Encrypt End---------------------------

            JSONStringer js2 = new JSONStringer().object()
                    .key("ParaHashCBC").value(CBCString)
                    .key("ParaHashMd5").value(MD5String)
                    .endObject();

            JSONObject jsonobject = new JSONObject(js2.toString());
            String URL = "http://patientapi.healthapp.example/PrivateDoctorService/DeleteServiceOrderedRecord";
            MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL,
                    jsonobject, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Dismissed first inside the try so the dialog closes even if parsing the
                        // response throws.
                        pdDialog.dismiss();
                        // Fallback text ("network is poor, try again later") shown when the
                        // server's ReturnMessage is empty.
                        String ReturnMessage = "您的网络不太给力，请稍候再试！";

                        if (null == response || response.equals("")) {
                            return;
                        }
                        boolean IsSuccess = response.getBoolean("IsSuccess");
                        String sm = response.getString("ReturnMessage");
                        if (sm != null && !"".equals(sm)) {
                            ReturnMessage = sm;
                        }
                        if (IsSuccess) {// ------------------------------------------------------------------------------成功
                            MessShow(ReturnMessage);
                            JSONArray jsonArr = response.getJSONArray("ReturnData");
                            OrderDoctorInfo doctorinfo;
                            int arrL = jsonArr.length();
                            deleteList = new ArrayList<OrderDoctorInfo>();
                            if (arrL > 0) {
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject doctorList = jsonArr.getJSONObject(i);
                                    doctorinfo = getOrderDoctorInfo(doctorList);
                                    deleteList.add(doctorinfo);
                                }
                            }
                            // Removal runs only when DelFlags is below the list size, so a stale
                            // position from a list that has since shrunk is not used.
                            if (list != null && !"".equals(list) && list.size() > 0 && list.size() > DelFlags) {
                                list.remove(DelFlags);
                                if (deleteList.size() > 0) {
                                    list.addAll(deleteList);
                                }
                                if (list.size() == 0) {
                                    ll_noDate.setVisibility(View.VISIBLE);
                                } else {
                                    if (list.size() < 20) {
                                        lv.dismissFooterView();
                                    }
                                }
                                // Points the adapter at the field list again before notifying, so
                                // it renders the current field object.
                                adapter.setList(list);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            MessShow(ReturnMessage);
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    pdDialog.dismiss();
                    MessShow(VolleyErrorHelper.getMessage(error, OrderFinishActivity.this));
                }
            });

            request.setTag(OrderFinishActivity.class.getSimpleName());
            VolleyTool.getInstance(this).getmRequestQueue().add(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks with the question service whether this doctor can be asked again (ServiceType 1). On
     * success it opens ChoicePayActivity with the row's details and IsRenew set to true; otherwise
     * it shows the server's message.
     */
    private void validatorPatient(final OrderDoctorInfo item) {
        showLoading("提示", getResources().getString(R.string.tip_init));
        try {
            JSONStringer js = new JSONStringer().object().key("LoginName").value(info.getLoginName())
                    .key("PassWord").value(info.getPasswordDecrypt())
                    .key("PlatformType").value(2)
                    .key("DoctorUserId").value(item.getUserId())
                    .key("ServiceType").value(1)
                    .endObject();
            //----------------------Encrypt Start---------------------
            Map<String, String> mCBCMap = Encryption.getEncryption(js.toString());
            String MD5String = Encryption.getMD5(js.toString());

            String CBCString = mCBCMap.get("CBCString");
            //----------------------Encrypt End---------------------------

            JSONStringer js2 = new JSONStringer().object()
                    .key("ParaHashCBC").value(CBCString)
                    .key("ParaHashMd5").value(MD5String)
                    .endObject();

            JSONObject jsonobject = new JSONObject(js2.toString());
            String URL = "http://patientapi.healthapp.example/QAService/CheckCanAskQuestion";
            MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL,
                    jsonobject, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        pdDialog.dismiss();
                        String ReturnMessage = "您的网络不太给力，请稍候再试！";
                        if (null == response || response.equals("")) {
                            return;
                        }
                        boolean IsSuccess = response.getBoolean("IsSuccess");
                        String sm = response.getString("ReturnMessage");
                        if (sm != null && !"".equals(sm)) {
                            ReturnMessage = sm;
                        }
                        if (IsSuccess) {// ------------------------成功
                            // The item is final, so this callback reads the row that was tapped,
                            // not whatever the list holds when the response arrives.
                            Intent intent = new Intent(OrderFinishActivity.this,
                                    ChoicePayActivity.class);
                            intent.putExtra("DocUserID", item.getUserId());
                            intent.putExtra("picPath", item.getSmallUserIconUrl());
                            intent.putExtra("docName", item.getRealName());
                            intent.putExtra("title", item.getDoctorTitleName());
                            intent.putExtra("HospitalAndDepartment", item.getHospitalName() + item.getDepartmentName());
                            intent.putExtra("grade", item.getAvgScore());
                            intent.putExtra("serviceMoney", item.getServicePrice());
                            intent.putExtra("servicePerson", item.getSurplusPeopleAmount());
                            intent.putExtra("isServicePriceHasChanged", item.isServicePriceHasChanged());
                            intent.putExtra("NewServicePrice", item.getNewServicePrice());
                            intent.putExtra("hobby", item.getDescription());
                            intent.putExtra("IsRenew", true);
                            startActivity(intent);
                        } else {
                            MessShow(ReturnMessage);
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pdDialog.dismiss();
                    MessShow(VolleyErrorHelper.getMessage(error, OrderFinishActivity.this));
                }
            });
            request.setTag(OrderFinishActivity.class.getSimpleName());
            VolleyTool.getInstance(this).getmRequestQueue().add(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders whatever list it was given or last set through setList; item ids are just positions.
     */
    private class MyAdapter extends BaseAdapter {
        private Context mcontext;
        private List<OrderDoctorInfo> list;

        public void setList(List<OrderDoctorInfo> list) {
            this.list = list;
        }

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 每次都重新加载布局，不复用 convertView
            View contentView = null;
            // Positions come from the list as it is at render time, and the long-click listener
            // stores this same position into DelFlags.
            final OrderDoctorInfo item = list.get(position);
            ViewHolder vh = null;
            if (null == contentView) {
                contentView = LayoutInflater.from(mcontext).inflate(R.layout.lv_img2_item, null);
                vh = new ViewHolder();
                vh.txt_name = (TextView) contentView.findViewById(R.id.txt_name);
                vh.txt_zc = (TextView) contentView.findViewById(R.id.txt_zc);
                vh.txt_hospital = (TextView) contentView.findViewById(R.id.txt_hospital);
                vh.txt_score = (TextView) contentView.findViewById(R.id.txt_score);
                vh.txt_money = (TextView) contentView.findViewById(R.id.txt_money);
                vh.btn_order = (Button) contentView.findViewById(R.id.btn_order);
                vh.img_doc = (ImageView) contentView.findViewById(R.id.img_doc);
                vh.rl_data = contentView.findViewById(R.id.rl_data);
                contentView.setTag(vh);
            } else {
                vh = (ViewHolder) contentView.getTag();
            }
            vh.txt_name.setText(item.getRealName().trim());
            vh.txt_zc.setText(item.getDoctorTitleName().trim());
            vh.txt_hospital.setText(item.getHospitalName().trim());
            vh.txt_money.setText("服务时间：" + item.getRemainServiceDay() + "天");
            vh.btn_order.setText("续费");

            // Only rows whose service has 0 days left are registered for the context menu, so only
            // expired records can be deleted.
            if (item.getRemainServiceDay() == 0) {
                registerForContextMenu(contentView.findViewById(R.id.rl_data));
            }
            // Shows a placeholder score of 8.0 when the score is null, empty, the text "null", "0"
            // or "0.0".
            if (item.getAvgScore() == null || "".equals(item.getAvgScore()) || "null".equals(item.getAvgScore()) || "0".equals(item.getAvgScore()) || "0.0".equals(item.getAvgScore())) {
                vh.txt_score.setText("8.0分");
            } else {
                vh.txt_score.setText(item.getAvgScore().trim() + "分");
            }

            String PicPath = item.getSmallUserIconUrl();
            // Not focusable, so the button does not take focus away from the row's own clicks.
            vh.btn_order.setFocusable(false);
            if (PicPath != null && !PicPath.equals("")) {
                String imgPath = GetPucUrl(PicPath);
                ImageLoader.getInstance().displayImage(imgPath, vh.img_doc, getOptionsdoctor());
            } else {
                vh.img_doc.setImageResource(R.drawable.defaultt);
            }

            // Fewer than 7 days left turns the renew button red. Each row view is freshly
            // inflated, so other rows never carry this style over.
            if (item.getRemainServiceDay() < 7) {
                vh.btn_order.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_red_btn));
                vh.btn_order.setTextColor(getResources().getColor(R.color.red));
            }

            vh.btn_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Service types 0 and 2 show the message that the doctor has closed this
                    // service. Otherwise renewal goes to validatorPatient only when IsRenew is
                    // true; if not, the user is told to renew next month.
                    if (item.getDoctorServiceType() == 0 || item.getDoctorServiceType() == 2) {
                        showSingleBtn(v, "医生已关闭该项服务，不能再续费！", "知道了");
                    } else if (item.isIsRenew()) {
                        validatorPatient(item);
                    } else {
                        MessShow("请下个月再续！");
                    }
                }
            });

            vh.rl_data.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes to the health-record form only when info does not report records as
                    // "true" and the firstDossier preference is not yet set; in every other case
                    // it opens the question detail for this doctor.
                    boolean jumpPerfectDossier = false;
                    //读取是否已经完善过健康档案
                    IsMedicalRecords = info.getIsMedicalRecords();
                    if (null == IsMedicalRecords || "".equals(IsMedicalRecords) || !IsMedicalRecords.equals("true")) {
                        //读取首次完成 跳转健康档案标识
                        SharedPreferences pres = getSharedPreferences("hk_question_doc", Context.MODE_PRIVATE);
                        boolean firstDossier = pres.getBoolean("firstDossier", false);
                        if (!firstDossier) {
                            jumpPerfectDossier = true;
                        }
                    }

                    if (jumpPerfectDossier) { //完善档案
                        Intent intent = new Intent(mcontext, PerfectDossierActivity.class);
                        intent.putExtra("DoctorUserID", item.getUserId());
                        intent.putExtra("DoctorUserName", item.getRealName());
                        intent.putExtra("isQuestion", true);
                        startActivity(intent);
                    } else {//问答
                        Intent intent = new Intent(mcontext, MyQuestionDetailActivity.class);
                        intent.putExtra("DoctorUserID", item.getUserId());
                        intent.putExtra("DoctorUserName", item.getRealName());
                        startActivity(intent);
                    }
                }
            });

            // Returning false lets the view go on to open its registered context menu, and this
            // listener runs first, so aDocUserID and DelFlags are already set when delete is
            // chosen.
            vh.rl_data.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    aDocUserID = item.getUserId();
                    DelFlags = position;
                    return false;
                }
            });
            return contentView;
        }
    }

    /**
     * Holds a row's child views; it is stored as the row's tag when the row is inflated.
     */
    private class ViewHolder {
        TextView txt_name, txt_zc, txt_hospital, txt_score, txt_money;
        ImageView img_doc;
        View rl_data;
        Button btn_order;
    }
}
