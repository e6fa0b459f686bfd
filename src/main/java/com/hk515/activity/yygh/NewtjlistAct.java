/*
 * Shows one hospital's physical-examination packages, received as the serializable extra "DATA",
 * under a header with the hospital name and picture. getDataInfo posts an encrypted, paged query
 * to AppointmentHealthCheck/GetMedicalCheckUpList. It stores the returned route text in way and
 * appends packages to the list it was given, then signals the handler. The handler's what code
 * separates load-more (0) from refresh (1); the handler also handles the footer and pageIndex.
 * Tapping a package opens NewtjhyAct with it, and tapping the header opens the hospital's centre
 * screen.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.view.MListView;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.NewHospitalInfo;
import com.hk515.entity.NewtjlistInfo;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 预约挂号/体检
 */
public class NewtjlistAct extends BaseActivity implements MListView.IXListViewListener {
    /**
     * Hospital from the previous screen; its HosId drives both the package request and the header
     * click.
     */
    private NewHospitalInfo hospitalInfo;// 保存医院信息的
    private MListView lv;
    private KSlistAdapter ksadpter;
    private ArrayList<NewtjlistInfo> list;
    private int pageIndex = 1;
    private boolean isSearch = false;
    private LinearLayout layout;
    private ImageView img_hospital;
    private String CityID = "0";  
    /**
     * Set when a response has no packages, which makes later pages drop the footer.
     */
    private boolean isFind = false;
    /**
     * Route text from the latest successful response, shown by the handler on load-more and
     * first-load messages.
     */
    private String way;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_yygh_ks);
        getData();
        initView();
        setclick();
 
       
    }
 
    private void getData() {
        try {
            Intent intent = getIntent();
            if (!intent.equals("") && intent != null) {
                hospitalInfo = (NewHospitalInfo) intent.getSerializableExtra("DATA");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*初始化组件*/
    private void initView() {
        setGone(R.id.topMenuTitle);
        setGone(R.id.btnTopMore);
        setClickBackListener(R.id.btn_back);
        layout = (LinearLayout) findViewById(R.id.layHospital);
        lv = (MListView) findViewById(R.id.ks_list);
        View headerView = LayoutInflater.from(this).inflate(R.layout.new_yygh_ks_header, null);
        // This reassignment points layout at the header's layHospital, which is the view setclick
        // attaches the centre-screen listener to.
        layout = (LinearLayout) headerView.findViewById(R.id.layHospital);
        layout.setVisibility(View.VISIBLE);
        lv.addHeaderView(headerView);
       /* 初始化控件*/
        try {
            setText(R.id.txt_hosname, hospitalInfo.getHosName());
            img_hospital = (ImageView) headerView.findViewById(R.id.img_hospital);
            String path = hospitalInfo.getHosPicpath();
            // A missing or empty picture path falls back to a placeholder background instead of an
            // image load.
            if (path != null && !path.equals("")) {
                ImageLoader.getInstance().displayImage(path, img_hospital, getOptionsHospital());
            } else {
                img_hospital.setBackgroundResource(R.drawable.city_loading);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ksadpter = new KSlistAdapter(this);
        lv.setAdapter(ksadpter);
        lv.setXListViewListener(this);
        showLoading("提示", "正在加载，请稍候！");
        // The first page fills the adapter list directly, with code 0.
        getDataInfo(ksadpter.listadapt, 0);
    }
    
    /*点击事件*/
    public void setclick() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // getItemAtPosition is used instead of the adapter so the header row is taken into
                // account in the position.
                NewtjlistInfo docactinfolis = (NewtjlistInfo) lv.getItemAtPosition(arg2);
                Intent intent = new Intent(NewtjlistAct.this, NewtjhyAct.class);
                intent.putExtra("physicalExamination", docactinfolis);
                startActivity(intent);
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(NewtjlistAct.this, NewtjcenterAct.class);
                intent.putExtra("hospitalID", hospitalInfo.getHosId());
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches the page named by pageIndex into listInfo; what is handed to the handler so it knows
     * whether listInfo is the adapter list or the refresh buffer.
     */
    private void getDataInfo(final ArrayList<NewtjlistInfo> listInfo, final int what) {
        // 20 rows per page with inclusive 1-based bounds, e.g. pageIndex 2 gives StartIndex 21 and
        // EndIndex 40.
        int startIndex = (pageIndex - 1) * 20 + 1;
        int endIndex = pageIndex * 20;
        try {
            JSONStringer stringer = new JSONStringer().object()
                    .key("HospitalId").value(hospitalInfo.getHosId())
                    .key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
                    .key("StartIndex").value(startIndex)
                    .key("EndIndex").value(endIndex)
                    .endObject();
            // As in the slot screen, only the CBC-encrypted query and its MD5 hash are sent.
            Map<String, String> map = Encryption.getEncryption(stringer.toString());
            String ParameterHashMd5 = Encryption.getMD5(stringer.toString());
            String ParameterHashCBC = map.get("CBCString");
            JSONStringer sbjson = new JSONStringer().object()
                    .key("ParaHashCBC").value(ParameterHashCBC)
                    .key("ParaHashMd5").value(ParameterHashMd5)
                    .endObject();
            JSONObject djson = new JSONObject(sbjson.toString());
            String URL = getString(R.string.request_url) + "AppointmentHealthCheck/GetMedicalCheckUpList";
            MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(com.android.volley.Request.Method.POST, URL, djson
                    , new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    pdDialog.dismiss();
                    try {
                        if (response != null && !response.equals("")) {
                            Boolean issuc = response.getBoolean("IsSuccess");
                            if (issuc) {
                                JSONObject jsonObjectreturn = response.getJSONObject("ReturnData");
                                // Read before the list so the route text updates even when the
                                // page is empty.
                                way=jsonObjectreturn.getString("Way");
                                JSONArray array = jsonObjectreturn.getJSONArray("MedicalCheckList");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject js = array.getJSONObject(i);
                                        NewtjlistInfo newtjlistInfo = new NewtjlistInfo(
                                                js.getLong("CheckUpId"),
                                                js.getString("Title"),
                                                js.getString("VipPrice"),
                                                js.getString("AdaptCrowd"));
                                        listInfo.add(newtjlistInfo);
                                    }
                                } else {
                                    isFind = true;
                                }
                                // The handler runs only on IsSuccess true. On server failure the
                                // spinners are stopped directly and pageIndex is left unchanged.
                                handler.sendEmptyMessage(what);
                            } else {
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
                    // Network errors clear both the pull-to-refresh and load-more indicators,
                    // since either may have started the request.
                    pdDialog.dismiss();
                    lv.stopRefresh();
                    lv.dismissLoading();
                    MessShow(VolleyErrorHelper.getMessage(error, NewtjlistAct.this));
                }
            });
            jsonObjectRequest.setTag(NewtjlistAct.class.getSimpleName());
            VolleyTool.getInstance(NewtjlistAct.this).getmRequestQueue()
                    .add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*ListView中的适配器*/

    private class KSlistAdapter extends BaseAdapter {
        private Context context;
        /**
         * Backing rows: load-more appends here directly, and refresh replaces them from list in
         * the handler.
         */
        private ArrayList<NewtjlistInfo> listadapt;

        public KSlistAdapter(Context context) {
            this.context = context;
            listadapt = new ArrayList<NewtjlistInfo>();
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
            final NewtjlistInfo docactinfo = listadapt.get(position);
            ViewHolder holder = new ViewHolder();
            // The holder is only filled for a new row; a recycled row swaps it for the one stored
            // in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(NewtjlistAct.this).inflate(
                        R.layout.tjlist, null);
                holder.txtname = (TextView) convertView
                        .findViewById(R.id.ksText);
                holder.txtprice = (TextView) convertView
                        .findViewById(R.id.hosname);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
                convertView.setTag(holder);
            }

            holder.txtname.setText(docactinfo.getTitle() + "");
            // Title and member price only; the adapt-crowd text is shown on the slot screen.
            holder.txtprice.setText("会员价：" + docactinfo.getVipPrice() + "元");
            return convertView;
        }
    }

    static class ViewHolder {
        TextView txtname;
        TextView txtprice;
    }

    /**
     * Finishes each successful load on the main thread: it shows the route, swaps in refreshed
     * rows, sets the footer and advances the page.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
            	// Route text is updated only for code 0; a refresh leaves the old text.
            	setText(R.id.luxian_title, "乘车路线: "+way);
                if (pageIndex == 1) {
                    lv.setRefreshTime();
                }
                if (ksadpter.listadapt.size() == 0) {
                    MessShow("没有数据");
                }
            }

            // Refresh: the buffered packages replace the shown ones, and the buffer is emptied
            // once copied.
            if (msg.what == 1) {
                ksadpter.listadapt.clear();
                ksadpter.listadapt.addAll(list);
                lv.stopRefresh();
                list.clear();
                lv.setRefreshTime();
            }
            // A first page under 20 rows removes the footer and re-attaches the adapter, which
            // also redraws the list. A full first page keeps the footer for load-more.
            if (pageIndex == 1) {
                if (ksadpter.listadapt.size() >= 20)
                    lv.showFooterView();
                else { 
                    lv.removeFooterView();
                    lv.setAdapter(ksadpter);
                }
            } else {
                lv.dismissLoading();
                ksadpter.notifyDataSetChanged();
                // On later pages the footer stays only while the total is a multiple of 20 and no
                // empty page has been seen, e.g. 40 rows stays, 47 rows hides it.
                if (ksadpter.listadapt.size() % 20 == 0 && !isFind) {
                } else {
                    lv.dismissFooterView();
                }
            }
            // Advanced after every handled message, so the next load-more asks for the following
            // range.
            pageIndex++;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests tagged with this class name are cancelled when the screen is destroyed.
        if (VolleyTool.getInstance(NewtjlistAct.this).getmRequestQueue() != null) {
            VolleyTool.getInstance(NewtjlistAct.this).getmRequestQueue()
                    .cancelAll(NewtjlistAct.class.getSimpleName());
        }
    }

    @Override
    public void onLoadMore() {
        lv.showLoading();
        getDataInfo(ksadpter.listadapt, 0);
    }

    @Override
    public void onRefresh() {
        // Restarts paging at 1 and fills the separate buffer so the list keeps its rows until the
        // handler swaps them in.
        pageIndex = 1;
        if (list == null)
            list = new ArrayList<NewtjlistInfo>();
        getDataInfo(list, 1);
    }
  
}
