/*
 * Lists the examination items of one check-up package in pages of 20, with pull-to-refresh and
 * load-more. The package id comes in the intent extra ID. getData posts an encrypted page request
 * and reads ReturnData directly as an array of items, then the handler updates the adapter, the
 * footer and the page counter. The first load and load-more append into the adapter's list, while
 * a refresh fills a separate list that the handler swaps in whole. isLoading stops a second
 * request from starting while one is pending.
 */
package com.hk515.activity.registration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.entity.PhysicalSetMealDetailInfo;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.view.MListView;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PhysicalSetMealDetailActivity extends BaseActivity implements MListView.IXListViewListener {
    private MListView lv;// 自定义
    private KSlistAdapter ksadpter;
    /**
     * 1-based page to request next: onRefresh resets it to 1, and the handler raises it after each
     * successful reply.
     */
    private int pageIndex = 1;
    /**
     * Holds the rows of a refresh until the handler copies them into the adapter and clears it.
     * onRefresh creates it on first use.
     */
    private ArrayList<PhysicalSetMealDetailInfo> list;
    /**
     * Set once any page comes back empty, and cleared when a refresh starts. It ends load-more
     * on pages after the first.
     */
    private boolean isFind = false;
    /**
     * True from the start of a request in getData until its reply or error arrives. getData and
     * onRefresh check it before starting another request.
     */
    private boolean isLoading = false;
    /**
     * The package id from the intent, sent as CheckUpId. It is 0 when the extra is missing.
     */
    private long ID;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bespeak_departments);
        initView();
    }

    private void initView() {
        // The adapter is set before the first request, so the reply has a list to fill.
        ID = getIntent().getLongExtra("ID", 0);
        findViewById(R.id.lay_ks).setBackgroundResource(R.color.setmain_gray);
        setText(R.id.topMenuTitle, "套餐详情");
        setClickBackListener(R.id.btn_back);// 返回
        lv = (MListView) findViewById(R.id.ks_list);
        ksadpter = new KSlistAdapter(this);
        lv.setAdapter(ksadpter);
        lv.setXListViewListener(this);
        showLoading();
        // The first page goes straight into the adapter's list with what 0.
        getData(ksadpter.listadapt, 0);
        setnotsee(R.id.btnTopMore);
    }

    // 接口数据
    private void getData(final ArrayList<PhysicalSetMealDetailInfo> listInfo, final int what) {
        // The whole call is skipped while a request is pending, so a load-more made meanwhile does
        // nothing.
        if (!isLoading) {
            isLoading = true;
            // The request asks for a 1-based, inclusive window of 20 rows: page 1 asks for rows 1
            // to 20, and page 2 for rows 21 to 40.
            int startIndex = (pageIndex - 1) * 20 + 1;
            int endIndex = pageIndex * 20;
            try {
                JSONStringer v = new JSONStringer().object().key("CheckUpId").value(ID).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("StartIndex").value(startIndex).key("EndIndex").value(endIndex).endObject();
                // The body carries only the CBC-encrypted form of the JSON and its MD5, both made
                // from the same string.
                Map<String, String> mCBCString = Encryption.getEncryption(v.toString());
                String MD5String = Encryption.getMD5(v.toString());
                String CBCString = mCBCString.get("CBCString");
                JSONStringer vehicle = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5").value(MD5String).endObject();
                JSONObject object = new JSONObject(vehicle.toString());
                String URL = getString(R.string.request_url) + "AppointmentHealthCheck/GetCheckUpProjectList";
                MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL, object, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissLoading();
                        isLoading = false;
                        try {
                            if (!response.equals("") && response != null) {
                                boolean isSuccess = response.getBoolean("IsSuccess");
                                if (isSuccess) {
                                    JSONArray array = response.getJSONArray("ReturnData");
                                    // An empty page records the end of the list in isFind, but it
                                    // still reaches the handler, so the counter and footer update.
                                    if (array.length() > 0 && array != null) {
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject js = array.getJSONObject(i);
                                            PhysicalSetMealDetailInfo info = new PhysicalSetMealDetailInfo(js.getLong("ContentId"), js.getString("ProjectContentName"), js.getString("Aim"), js.getInt("OrderNumber"));
                                            listInfo.add(info);
                                        }
                                    } else {
                                        isFind = true;
                                    }
                                    // The rows were added to listInfo in place. what tells the
                                    // handler whether they are already in the adapter (0) or must
                                    // be swapped in (1).
                                    handler.sendEmptyMessage(what);
                                } else {
                                    // A failed reply keeps the rows shown and only stops the
                                    // refresh and load-more indicators.
                                    lv.stopRefresh();
                                    lv.dismissLoading();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport error stops both the refresh header and the load-more
                        // footer, whichever is showing, then shows Volley's message.
                        isLoading = false;
                        dismissLoading();
                        lv.stopRefresh();
                        lv.dismissLoading();
                        MessShow(VolleyErrorHelper.getMessage(error, PhysicalSetMealDetailActivity.this));
                    }
                });
                // The tag lets onDestroy cancel this screen's pending requests, and a cancelled
                // request calls neither listener.
                request.setTag(PhysicalSetMealDetailActivity.class.getSimpleName());
                VolleyTool.getInstance(this).getmRequestQueue().add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (VolleyTool.getInstance(this).getmRequestQueue() != null)
            VolleyTool.getInstance(this).getmRequestQueue().cancelAll(PhysicalSetMealDetailActivity.class.getSimpleName());
    }

    /**
     * Shows each item's name and aim. getData appends to listadapt, and the handler reads it.
     */
    private class KSlistAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<PhysicalSetMealDetailInfo> listadapt;

        public KSlistAdapter(Context context) {
            this.context = context;
            listadapt = new ArrayList<PhysicalSetMealDetailInfo>();
        }

        @Override
        public int getCount() {
            return listadapt.size();
        }

        @Override
        public Object getItem(int position) {
            return listadapt.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            final PhysicalSetMealDetailInfo docactinfo = listadapt.get(position);
            // A recycled row is reused with its ViewHolder, and a layout is inflated only for new
            // rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.physical_setmeal_detail_item, null);
                holder.txtname = (TextView) convertView.findViewById(R.id.ksText);
                holder.txttwo = (TextView) convertView.findViewById(R.id.hosname);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                convertView.setTag(holder);
            }
            holder.txtname.setText(docactinfo.getProjectContentName() + "");
            holder.txttwo.setText("" + docactinfo.getAim());
            return convertView;

        }
    }

    @Override
    public void onLoadMore() {
        // Shows the footer spinner and requests the page that pageIndex names, appending the
        // result to the rows already shown.
        lv.showLoading();
        getData(ksadpter.listadapt, 0);
    }

    @Override
    public void onRefresh() {
        // A pull made while a request is pending is dropped, and its indicator closes at once.
        if (isLoading) {
            lv.stopRefresh();
            return;
        }
        // Restarts at page 1 and loads into list, so the old rows stay on screen until the reply
        // replaces them.
        pageIndex = 1;
        isFind = false;
        if (list == null) {
            list = new ArrayList<PhysicalSetMealDetailInfo>();
        }
        getData(list, 1);
    }

    static class ViewHolder {
        TextView txtname;
        TextView txttwo;
        ImageView itemImageYpType;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // what 0 means the rows are already in the adapter, so only the refresh time and the
            // empty notice change before the list redraws.
            if (msg.what == 0) {
                if (pageIndex == 1) {
                    lv.setRefreshTime();
                }
                if (ksadpter.listadapt.size() == 0) {
                    setVisible(R.id.txt_noData);
                }
                ksadpter.notifyDataSetChanged();
            }
            // what 1 replaces every shown row with the refreshed page, then empties list for the
            // next refresh.
            if (msg.what == 1) {
                ksadpter.listadapt.clear();
                ksadpter.listadapt.addAll(list);
                ksadpter.notifyDataSetChanged();
                lv.stopRefresh();
                list.clear();
                lv.setRefreshTime();
            }
            // On the first page, a full 20 rows shows the load-more footer. Fewer than 20 means
            // the list is complete, so the footer is hidden.
            if (pageIndex == 1) {
                if (ksadpter.listadapt.size() >= 20) {
                    lv.showFooterView();
                } else {
                    if (ksadpter.listadapt.size() == 0) {
                        setVisible(R.id.txt_noData);
                    } else {
                        setGone(R.id.txt_noData);
                    }
                    lv.dismissFooterView();
                }
            } else {
                lv.dismissLoading();
                // For example, after page 2 the total is 40, 40 % 20 is 0 and isFind is false, so
                // the footer stays. If page 3 then comes back empty, isFind is set and the footer
                // is hidden.
                if (ksadpter.listadapt.size() % 20 == 0 && !isFind) {
                } else {
                    lv.dismissFooterView();
                }
            }
            // Raised after every successful reply, including an empty one, so the next load asks
            // for the following window.
            pageIndex++;
        }
    };
}
