/*
 * Lists the check-up packages of one hospital in pages of 20, under a header showing the
 * hospital's name and picture. The hospital arrives as a serialized NewHospitalInfo in the intent
 * extra DATA. getDataInfo posts an encrypted page request and parses the reply into a list, then
 * the handler updates the adapter, the footer and the page counter. The first load and load-more
 * append straight into the adapter's list, while pull-to-refresh fills a separate list that the
 * handler swaps in whole. Tapping a package opens its scheduling screen, and tapping the header
 * opens the hospital's detail screen.
 */
package com.hk515.activity.registration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.entity.NewHospitalInfo;
import com.hk515.entity.PhysicalSetMealInfo;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.view.MListView;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PhysicalSetMealActivity extends BaseActivity implements MListView.IXListViewListener {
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
    private ArrayList<PhysicalSetMealInfo> list;
    private boolean isSearch = false;
    private LinearLayout layout;
    private DecimalFormat df;
    private String CityID = "0";
    /**
     * Set when a reply brings no rows, and on pages after the first it makes the handler hide the
     * load-more footer. Nothing in this class sets it back to false.
     */
    private boolean isFind = false;
    /**
     * True from the start of a request in getDataInfo until its reply or error arrives. onRefresh
     * and getDataInfo both check it, so a second page request does not start while one is pending.
     */
    private boolean isLoading = false;
    /**
     * Filled from ReturnData.Way on each successful reply and shown by the handler.
     */
    private String way;// 乘车路线
    private ImageView img_hospital;
    private NewHospitalInfo hospitalInfo;// 这是上一级传过来的值

    /**
     * getData must run before initView, because initView reads hospitalInfo for the header and for
     * the first request. setclick must run after initView, because it uses the lv and layout that
     * initView sets.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bespeak_departments);
        getData();
        initView();
        setclick();
    }

    private void getData() {
        // Any failure while reading the extra is only printed, which leaves hospitalInfo null.
        try {
            Intent intent = getIntent();
            if (!intent.equals("") && intent != null) {
                hospitalInfo = (NewHospitalInfo) intent.getSerializableExtra("DATA");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("InflateParams")
    private void initView() {
        setGone(R.id.topMenuTitle);// 隐藏标题
        setGone(R.id.btnTopMore);// 隐藏更多
        setClickBackListener(R.id.btn_back);// 返回
        layout = (LinearLayout) findViewById(R.id.layHospital);
        lv = (MListView) findViewById(R.id.ks_list);
        View headerView = LayoutInflater.from(this).inflate(R.layout.new_yygh_ks_header, null);
        // The header's own layHospital replaces the earlier lookup, so the click listener set in
        // setclick goes on the row inside the list header.
        layout = (LinearLayout) headerView.findViewById(R.id.layHospital);
        layout.setVisibility(View.VISIBLE);
        lv.addHeaderView(headerView);
        df = new DecimalFormat(".00");
        // If hospitalInfo is missing, the exception is caught here, and setup goes on with an
        // empty header.
        try {
            setText(R.id.txt_hosname, hospitalInfo.getHosName());
            img_hospital = (ImageView) headerView.findViewById(R.id.img_hospital);
            String path = hospitalInfo.getHosPicpath();
            // A null or empty picture path falls back to the built-in placeholder image.
            if (path != null && !path.equals("")) {
                ImageLoader.getInstance().displayImage(path, img_hospital, getOptionsHospital());
            } else {
                // 设置默认图片
                img_hospital.setBackgroundResource(R.drawable.city_loading);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ksadpter = new KSlistAdapter(this);
        lv.setAdapter(ksadpter);
        lv.setXListViewListener(this);
        // The first page goes straight into the adapter's list with what 0. Either listener of the
        // request dismisses the loading dialog.
        showLoading();
        getDataInfo(ksadpter.listadapt, 0);
    }

    public void setclick() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unused")
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try {
                    // The row is looked up through the list view rather than the adapter, because
                    // the position counts the header views added to the list.
                    PhysicalSetMealInfo docactinfolis = (PhysicalSetMealInfo) lv.getItemAtPosition(arg2);
                    Intent intent = new Intent(PhysicalSetMealActivity.this, PhysicalSchedulingActivity.class);
                    intent.putExtra("physicalExamination", docactinfolis);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives only the hospital id.
                Intent intent = new Intent(PhysicalSetMealActivity.this, PhysicalOrganizationDetailActivity.class);
                intent.putExtra("hospitalID", hospitalInfo.getHosId());
                startActivity(intent);
            }
        });
    }

    // 接口数据
    private void getDataInfo(final ArrayList<PhysicalSetMealInfo> listInfo, final int what) {
        // The whole call is skipped while a request is pending, so a load-more or first load made
        // meanwhile does nothing.
        if (!isLoading) {
            isLoading = true;
            // The request asks for a 1-based, inclusive window of 20 rows: page 1 asks for rows 1
            // to 20, and page 3 for rows 41 to 60.
            int startIndex = (pageIndex - 1) * 20 + 1;
            int endIndex = pageIndex * 20;
            try {
                JSONStringer v = new JSONStringer().object().key("HospitalId").value(hospitalInfo.getHosId()).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("StartIndex").value(startIndex).key("EndIndex").value(endIndex).endObject();
                // The plain JSON is not sent. The body carries only its CBC-encrypted form and its
                // MD5, which Encryption makes from the same string.
                Map<String, String> mCBCString = Encryption.getEncryption(v.toString());
                String MD5String = Encryption.getMD5(v.toString());
                String CBCString = mCBCString.get("CBCString");
                JSONStringer vehicle = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5").value(MD5String).endObject();
                JSONObject object = new JSONObject(vehicle.toString());
                String URL = getString(R.string.request_url) + "AppointmentHealthCheck/GetMedicalCheckUpList";
                MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL, object, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissLoading();
                        isLoading = false;
                        try {
                            // Fallback text, shown when the server sends an empty ReturnMessage.
                            String ReturnMessage = "您的网络不太给力，请稍后再试";
                            if (!response.equals("") && response != null) {
                                boolean isSuccess = response.getBoolean("IsSuccess");
                                String rm = response.getString("ReturnMessage");
                                if (!rm.equals("") && rm != null) {
                                    ReturnMessage = rm;
                                }
                                if (isSuccess) {
                                    JSONObject object = response.getJSONObject("ReturnData");
                                    way = object.getString("Way");
                                    JSONArray array = object.getJSONArray("MedicalCheckList");
                                    // An empty page records the end of the list in isFind, but it
                                    // still reaches the handler, so the page counter and the
                                    // footer update.
                                    if (array.length() > 0 && array != null) {
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject js = array.getJSONObject(i);
                                            PhysicalSetMealInfo info = new PhysicalSetMealInfo(js.getLong("CheckUpId"), js.getString("Title"), js.getString("VipPrice"), js.getString("AdaptCrowd"), js.getString("StrVipPrice"));
                                            listInfo.add(info);
                                        }
                                    } else {
                                        isFind = true;
                                    }
                                    // The rows were added to listInfo in place. Through what, the
                                    // handler learns whether they are already in the adapter (0)
                                    // or must be swapped in (1).
                                    handler.sendEmptyMessage(what);
                                } else {
                                    MessShow(ReturnMessage);
                                    // what 1 means the pull-to-refresh header is showing, and any
                                    // other value means the load-more footer is.
                                    if (what == 1) {
                                        lv.stopRefresh();
                                    } else {
                                        lv.dismissLoading();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoading = false;
                        dismissLoading();
                        MessShow(VolleyErrorHelper.getMessage(error, PhysicalSetMealActivity.this));
                        if (what == 1) {
                            lv.stopRefresh();
                        } else {
                            lv.dismissLoading();
                        }
                    }
                });
                // The tag lets onDestroy cancel this screen's pending requests, and a cancelled
                // request calls neither listener.
                request.setTag(PhysicalSetMealActivity.class.getSimpleName());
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
            VolleyTool.getInstance(this).getmRequestQueue().cancelAll(PhysicalSetMealActivity.class.getSimpleName());
    }

    /**
     * Shows each package's title and its price text (StrVipPrice). listadapt is the list that the
     * activity appends to and the handler reads.
     */
    private class KSlistAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<PhysicalSetMealInfo> listadapt;

        public KSlistAdapter(Context context) {
            this.context = context;
            listadapt = new ArrayList<PhysicalSetMealInfo>();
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
            // The row position doubles as the id.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            final PhysicalSetMealInfo docactinfo = listadapt.get(position);
            // A recycled row is reused with its ViewHolder, and a layout is inflated only for new
            // rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.physical_setmeal_item, null);
                holder.txtname = (TextView) convertView.findViewById(R.id.ksText);
                holder.txttwo = (TextView) convertView.findViewById(R.id.hosname);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.txtname.setText(docactinfo.getTitle() + "");
            holder.txttwo.setText(docactinfo.getStrVipPrice());
            return convertView;

        }
    }

    static class ViewHolder {
        TextView txtname;
        TextView txttwo;
    }

    @Override
    public void onLoadMore() {
        // Shows the footer spinner and requests the page that pageIndex now names, appending the
        // result to the rows already shown.
        lv.showLoading();
        getDataInfo(ksadpter.listadapt, 0);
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
        if (list == null) {
            list = new ArrayList<PhysicalSetMealInfo>();
        }
        getDataInfo(list, 1);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // what 0 means the rows are already in the adapter, so only the route text, the
            // refresh time and the empty notice change before the list redraws.
            if (msg.what == 0) {
                setText(R.id.luxian_title, "乘车路线: " + way);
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
            // On the first page, a full 20 rows means more may exist, so the load-more footer is
            // shown. Fewer than 20 means the list is complete.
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
                // Later pages keep the footer only while the total is a multiple of 20 and no
                // empty page has been seen. For example, if page 2 brings 13 rows, the total is
                // 33, 33 % 20 is 13, and the footer is hidden.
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
