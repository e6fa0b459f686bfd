/*
 * Lists the bookable schedule slots of one physical-examination package and lets a logged-in,
 * verified user book one. The package arrives as the serializable extra "physicalExamination", and
 * its TCID drives every request to AppointmentHealthCheck/GetPaiBanList. getdata encrypts a paging
 * query, posts it through Volley, parses the slots into the list it was given, and then signals
 * the handler. The message code tells the handler whether rows were appended to the adapter (0) or
 * belong in the refresh buffer (1). The handler then updates the list footer and advances
 * pageIndex, and the next load-more or refresh builds on that.
 */
package com.hk515.activity.yygh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.registration.PhysicalConfirmActivity;
import com.hk515.activity.user.UserLoginActivity;
import com.hk515.util.Encryption;
import com.hk515.view.MListView;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.NewtjhyInfo;
import com.hk515.entity.NewtjlistInfo;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 预约-体检-号源
 */
public class NewtjhyAct extends BaseActivity implements MListView.IXListViewListener {
    private MListView lv;
    /**
     * 1-based number of the page the next request asks for; it is reset to 1 by onRefresh and
     * incremented by the handler after each message.
     */
    private int pageIndex = 1;
    private HYlistAdapter hyAdapter;
    /**
     * Refresh buffer: onRefresh fills it, and the handler's what == 1 branch copies it into the
     * adapter and empties it.
     */
    private ArrayList<NewtjhyInfo> list;
    /**
     * Set when a response carries an empty slot array; later pages use it to hide the footer even
     * when the row count is a multiple of 20.
     */
    private boolean isFind = false;
    /**
     * Package chosen on the previous screen; its TCID keys both the slot request and the header
     * click.
     */
    private NewtjlistInfo newtjlistInfo;
    private FrameLayout fl_doc;
    private LinearLayout lay_haoyuan;
    private View header;
    private TextView docgoup_contentlast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_haoyuan);
        getData();
        initView();
        setclick();
    }

    /**
     * If the extra is missing, newtjlistInfo stays null, and the try blocks in initView and
     * getdata catch the exceptions that follow.
     */
    private void getData() {
        try {
            Intent intent = getIntent();
            if (!intent.equals("") && intent != null) {
                newtjlistInfo = (NewtjlistInfo) intent
                        .getSerializableExtra("physicalExamination");
            } else {
                MessShow("没有获取到数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 初始化页面
    private void initView() {
        lv = (MListView) findViewById(R.id.haoyuan_list);
        header = LayoutInflater.from(this).inflate(R.layout.new_haoyuan_header, null);
        lv.addHeaderView(header);
        fl_doc = (FrameLayout) findViewById(R.id.fl_doc);
        lay_haoyuan = (LinearLayout) findViewById(R.id.lay_haoyuan);
        lay_haoyuan.setBackgroundResource(R.color.white);
        // The shared header layout shows the price line here instead of the generic content line.
        findViewById(R.id.docgroup_content).setVisibility(View.GONE);
        findViewById(R.id.docgroup_contentPrice).setVisibility(View.VISIBLE);
        docgoup_contentlast = (TextView) findViewById(R.id.docgoup_contentlast);
        docgoup_contentlast.setPadding(0, 10, 0, 0);
        try {
            // Each field is checked separately so that a package missing one value still shows the
            // others.
            if (newtjlistInfo.getTitle() != null) {
                setText(R.id.docgroup_name, newtjlistInfo.getTitle());
                setText(R.id.topMenuTitle, newtjlistInfo.getTitle());
            }
            if (newtjlistInfo.getVipPrice() != null) {
                setText(R.id.docgroup_contentPrice, "会员价："
                        + newtjlistInfo.getVipPrice() + "元");
            }
            if (newtjlistInfo.getAdaptCrowd() != null) {
                docgoup_contentlast.setText("适合人群：" + newtjlistInfo.getAdaptCrowd());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        fl_doc.setVisibility(View.GONE);
        setClickBackListener(R.id.btn_back);
        setGone(R.id.btnTopMore);
        hyAdapter = new HYlistAdapter(this);
        lv.setAdapter(hyAdapter);
        lv.setXListViewListener(this);
        // The first page is written straight into the adapter's own list with code 0, so no buffer
        // swap is needed; the response listener dismisses the dialog.
        showLoading("提示", "正在加载，请稍候！");
        getdata(hyAdapter.listadapt, 0);
    }

    public void setclick() {
        header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Tapping the package header opens the detail screen for the same package id.
                Intent intent = new Intent(NewtjhyAct.this, NewtjaboutAct.class);
                intent.putExtra("ID", newtjlistInfo.getTCID());
                startActivity(intent);
            }
        });
    }

    /**
     * Requests the page named by pageIndex and appends its slots to listInfo; what is passed back
     * to the handler unchanged to tell it which list was filled.
     */
    private void getdata(final ArrayList<NewtjhyInfo> listInfo, final int what) {
        // 20 rows per page with inclusive 1-based bounds, e.g. pageIndex 3 gives StartIndex 41 and
        // EndIndex 60.
        int startIndex = (pageIndex - 1) * 20 + 1;
        int endIndex = pageIndex * 20;
        try {
            JSONStringer stringer = new JSONStringer().object()
                    .key("CheckUpId").value(newtjlistInfo.getTCID())
                    .key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
                    .key("StartIndex").value(startIndex).key("EndIndex")
                    .value(endIndex).endObject();
            // The body sent is not the query itself but its CBC-encrypted form plus its MD5 hash,
            // wrapped as ParaHashCBC and ParaHashMd5.
            Map<String, String> map = Encryption.getEncryption(stringer
                    .toString());
            String ParameterHashMd5 = Encryption.getMD5(stringer.toString());
            String ParameterHashCBC = map.get("CBCString");
            JSONStringer sbjson = new JSONStringer().object()
                    .key("ParaHashCBC").value(ParameterHashCBC)
                    .key("ParaHashMd5").value(ParameterHashMd5).endObject();
            JSONObject djson = new JSONObject(sbjson.toString());
            String URL = getString(R.string.request_url) + "AppointmentHealthCheck/GetPaiBanList";
            MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
                    com.android.volley.Request.Method.POST, URL, djson,
                    new Response.Listener<JSONObject>() {
                        public void onResponse(JSONObject response) {
                            pdDialog.dismiss();
                            try {
                                if (response != null && !response.equals("")) {
                                    Boolean issuc = response
                                            .getBoolean("IsSuccess");
                                    if (issuc) {
                                        JSONObject jsonObjectreturn = response
                                                .getJSONObject("ReturnData");
                                        JSONArray array = jsonObjectreturn
                                                .getJSONArray("PaiBanList");
                                        // An empty or missing-length array marks the end of the
                                        // data through isFind, and the handler still runs so the
                                        // footer can be hidden.
                                        if (array != null && array.length() > 0) {
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject js = array
                                                        .getJSONObject(i);
                                                NewtjhyInfo newtjhyInfo = new NewtjhyInfo(
                                                        js.getString("WeekDay"),
                                                        js.getString("PbDate"),
                                                        js.getLong("PbId"),
                                                        js.getInt("SurplusSum"));
                                                listInfo.add(newtjhyInfo);
                                            }
                                        } else {
                                            isFind = true;
                                        }
                                        // Success and server-reported failure both signal the
                                        // handler, so pageIndex advances in either case.
                                        handler.sendEmptyMessage(what);
                                    } else {
                                        handler.sendEmptyMessage(what);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A parse error part-way through keeps the slots added so far and
                                // still lets the handler finish the load.
                                handler.sendEmptyMessage(what);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pdDialog.dismiss();
                            // On a network error the handler is not called, so pageIndex stays put
                            // and the next pull asks for the same page again.
                            if (what == 1) {
                                lv.stopRefresh();
                            } else {
                                lv.dismissLoading();
                            }
                            MessShow(VolleyErrorHelper.getMessage(error,
                                    NewtjhyAct.this));
                        }
                    });
            // The tag lets onStop cancel every pending request from this screen in one call.
            jsonObjectRequest.setTag(NewtjhyAct.class.getSimpleName());
            VolleyTool.getInstance(NewtjhyAct.this).getmRequestQueue()
                    .add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 适配器
    private class HYlistAdapter extends BaseAdapter {
        private Context context;
        /**
         * The adapter's backing list; getdata appends to it directly on load-more, and the handler
         * replaces its contents on refresh.
         */
        private ArrayList<NewtjhyInfo> listadapt;

        public HYlistAdapter(Context context) {
            this.context = context;
            listadapt = new ArrayList<NewtjhyInfo>();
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final NewtjhyInfo docactinfo = listadapt.get(position);
            ViewHolder holder;
            // Recycled rows reuse the views cached in the tag instead of looking them up again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.ysyyitem, null);
                holder.txttime = (TextView) convertView
                        .findViewById(R.id.txtDate);// 排班时间
                holder.txtsize = (TextView) convertView.findViewById(R.id.txtsd);// 排班剩余号源
                holder.btn = (Button) convertView.findViewById(R.id.img01);// 预订

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
                convertView.setTag(holder);
            }

            // Date and weekday are joined with no separator.
            holder.txttime.setText(docactinfo.getPbDate()
                    + docactinfo.getWeekDay());
            holder.txtsize.setText(docactinfo.getSurplusSum() + "个号源");
            holder.btn.setText("预订");
            // A new listener is set on every bind so a recycled button books the slot of its
            // current row, not the one it first showed.
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Fetches the current user into inherited fields. Only a logged-in user whose
                    // IsExperienceState is "2" reaches the confirm screen with the slot's PbId;
                    // others get the real-name prompt or the login screen.
                    manage = new PropertiesManage();
                    info = manage.GetUser();
                    if (manage.IsLogin()) {
                        if (info.getIsExperienceState().equals("2")) {
                            Intent intent = new Intent(NewtjhyAct.this,
                                    PhysicalConfirmActivity.class);
                            intent.putExtra("pbId", docactinfo.getPbId());
                            startActivity(intent);
                        } else {
                            showDialogtosmrz("实名认证提示", "需要实名认证才能预约！");
                        }
                    } else {
                        Intent in = new Intent(NewtjhyAct.this,
                                UserLoginActivity.class);
                        startActivity(in);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Caches the three row views of one list item.
     */
    static class ViewHolder {
        TextView txttime;
        TextView txtsize;
        Button btn;
    }

    // 请求数据结束处理
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Appended page: the rows already sit in the adapter list, so only a redraw is needed,
            // plus a notice when nothing came back at all.
            if (msg.what == 0) {
                if (pageIndex == 1) {
                    lv.setRefreshTime();
                }
                if (hyAdapter.listadapt.size() == 0) {
                    MessShow("没有数据");
                }
                hyAdapter.notifyDataSetChanged();
            }
            // Refresh: the buffered page replaces the shown rows in one step, then the buffer is
            // emptied for the next refresh.
            if (msg.what == 1) {
                hyAdapter.listadapt.clear();
                hyAdapter.listadapt.addAll(list);
                hyAdapter.notifyDataSetChanged();
                lv.stopRefresh();
                list.clear();
                lv.setRefreshTime();
            }
            // After page 1 the footer is offered only when a full page of 20 arrived. On later
            // pages it stays only while the total is a multiple of 20 and no empty page has been
            // seen, e.g. 35 rows after page 2 gives 35 % 20 = 15, so it is hidden.
            if (pageIndex == 1) {
                if (hyAdapter.listadapt.size() >= 20)
                    lv.showFooterView();
                else
                    lv.dismissFooterView();
            } else {
                lv.dismissLoading();
                if (hyAdapter.listadapt.size() % 20 == 0 && !isFind) {
                } else {
                    lv.dismissFooterView();
                }
            }
            // Incremented after every message, so on refresh pageIndex goes from 1 to 2.
            pageIndex++;
        };
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels pending requests when the screen is no longer visible, so their callbacks do not
        // touch views the user has left.
        if (VolleyTool.getInstance(NewtjhyAct.this).getmRequestQueue() != null) {
            VolleyTool.getInstance(NewtjhyAct.this).getmRequestQueue()
                    .cancelAll(NewtjhyAct.class.getSimpleName());
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more appends straight into the adapter list using the current pageIndex.
        lv.showLoading();
        getdata(hyAdapter.listadapt, 0);
    }

    @Override
    public void onRefresh() {
        // Restarting from page 1 with isFind cleared; rows go to the separate buffer so the
        // current list stays visible until the response arrives.
        pageIndex = 1;
        isFind = false;
        if (list == null)
            list = new ArrayList<NewtjhyInfo>();
        list.clear();
        getdata(list, 1);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads page 1 on return to the screen, which picks up changes such as slots taken by a
        // booking.
        onRefresh();
    }

}
