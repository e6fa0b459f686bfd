/*
 * Shows the cities open for booking in a two-column grid inside a pull-to-refresh scroll view.
 * getdata posts an encrypted request to GetOpenCityList and parses ReturnData into list with Gson.
 * On a non-empty result it attaches the grid to the scroll view and makes it visible. Tapping a
 * city saves its name and id through PropertiesManage, opens HospitalListActivity with the city id
 * and finishes this screen. Requests carry this class's simple name as their tag.
 */
package com.hk515.activity.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.entity.NewIndexInfo;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.view.MyGridView;
import com.hk515.view.PullScrollView;
import com.hk515.common.HKAppConstant;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class IndexNewActivity extends BaseActivity implements PullScrollView.OnPullListener  {

    /**
     * Replaced wholesale by each successful response, so an adapter keeps the list instance it was
     * built with until a new adapter is set.
     */
    private ArrayList<NewIndexInfo> list = new ArrayList<NewIndexInfo>();
    private ArrayList<NewIndexInfo> tempList;

    private PullScrollView pullScrollView;
    private LinearLayout contentLayout;
    private MyGridView gridview;
    private IndexAdapter indexadpter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_new);
        initView();
    }

    /**
     * Runs initBottomPao again each time the activity returns from the stopped state, not only on
     * first creation.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        initBottomPao();
    }

    private void initView() {
        setGone(R.id.btnTopBack);
        pullScrollView=(PullScrollView)findViewById(R.id.scroll);
        // Hidden until the first non-empty city list arrives in getdata.
        pullScrollView.setVisibility(View.GONE);

        contentLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.initcity_content, null);
        gridview=(MyGridView)contentLayout.findViewById(R.id.ListViewTest);
        gridview.setNumColumns(2);

        initBottomClickListener();
        initBottomPao();
        setBackgroundDrawable(R.id.btnGoHome_wb, R.drawable.menu01b);
        setText(R.id.topMenuTitle, "选择预约城市");
        // A result of 1 or 2 shows the mobile-network warning; any other value shows nothing.
        int i = connectionType();
        if(i==1||i==2){
            Toast.makeText(this, "当前为2G网络或是3G网络，为确保您能正常使用该软件请在WIFI下运行！", Toast.LENGTH_SHORT).show();
        }
        getdata();
    }

    /**
     * getdata is asynchronous, so the adapter built here wraps the list as it is now. The later
     * response replaces list and sets its own adapter.
     */
    @Override
    public void refresh() {
        getdata();
        // 刷新结束,回复正常状态
        pullScrollView.setheaderViewReset();
        pullScrollView.footerView.hide();
        indexadpter = new IndexAdapter(list);
        gridview.setAdapter(indexadpter);
    }

    @Override
    public void loadMore() {
        // tempList is always a new empty list, so addAll adds nothing and the size check below
        // always takes the branch that hides the footer.
        tempList = new ArrayList<NewIndexInfo>();
        list.addAll(tempList);
        indexadpter.notifyDataSetChanged();
        pullScrollView.footerView.hide();
        // 加载更多结束,回复正常状态
        if (tempList.size() == 0) {
            pullScrollView.setfooterViewGone();
        } else {
            pullScrollView.setfooterViewReset();
        }
    }

    private void getdata() {
        showLoading();
        try {
            // The plain body asks for index range 0 to 0 for this platform type. It is sent as its
            // CBC form (map key "CBCString") together with the MD5 of the same plain text, under
            // the keys ParaHashCBC and ParaHashMd5.
            JSONStringer json = new JSONStringer().object()
                    .key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("StartIndex").value(0).key("endIndex").value(0).endObject();
            Map<String, String> mCBCString = Encryption.getEncryption(json.toString());
            String MD5String = Encryption.getMD5(json.toString());
            String CBCString = mCBCString.get("CBCString");
            JSONStringer vehicle = new JSONStringer()
                    .object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
                    .value(MD5String).endObject();
            JSONObject object = new JSONObject(vehicle.toString());
            String URL = getString(R.string.request_url)+"AppointmentRegisters/GetOpenCityList";
            MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL,object, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject res) {
                    dismissLoading();
                    try {
                        if (!res.equals("") && res != null) {
                            if(res.getBoolean("IsSuccess")){
                                JSONArray jsonArray = res.getJSONArray("ReturnData");
                                // An empty ReturnData array leaves the screen unchanged and shows
                                // no message. A missing field throws a JSONException, which the
                                // catch below handles.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    String str = jsonArray.toString();
                                    Type listType = new TypeToken<ArrayList<NewIndexInfo>>() {}.getType();
                                    Gson gson = new Gson();
                                    // Gson builds a fresh ArrayList from the array text, replacing
                                    // the previous list reference.
                                    list = gson.fromJson(str, listType);
                                    if (list.isEmpty()) {
                                        MessShow("没有数据");
                                    } else {
                                        pullScrollView.setVisibility(View.VISIBLE);
                                        indexadpter = new IndexAdapter(list);
                                        gridview.setAdapter(indexadpter);
                                        // Runs on every non-empty load, refreshes included, and
                                        // also registers this activity as the pull listener.
                                        pullScrollView.addBodyView(contentLayout);
                                        pullScrollView.setOnPullListener(IndexNewActivity.this);
                                        gridview.setFocusable(false);
                                        pullScrollView.footerView.hide();
                                        pullScrollView.smoothScrollTo(0, 90);
                                    }
                                }
                            } else {
                                MessShow("获取城市列表失败");
                            }
                        }
                    } catch (Exception e) {
                        // A missing or malformed field shows a message, and the screen keeps its
                        // previous state.
                        e.printStackTrace();
                        MessShow("获取城市列表失败");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissLoading();
                    MessShow(VolleyErrorHelper
                            .getMessage(error, IndexNewActivity.this));
                }
            });
            // The tag lets any cancelAll call with this class's simple name drop the request.
            // Exceptions while building or encrypting the body are only printed.
            request.setTag(IndexNewActivity.class.getSimpleName());
            VolleyTool.getInstance(this).getmRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView txtnameone;
        TextView txtcityone;
        TextView txtdocone;
        View view_one;
    }
    private class IndexAdapter extends BaseAdapter {
        private ArrayList<NewIndexInfo> listadapt;
        public IndexAdapter(ArrayList<NewIndexInfo> listadapter){
            this.listadapt=listadapter;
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

            // Each call reads the item at position from the adapter's own list, not from the
            // activity field.
            final NewIndexInfo docactinfo = listadapt.get(position);
            final  ViewHolder holder;
            // No recycled row is available, so a row is inflated and its views are cached in a new
            // holder stored as the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(IndexNewActivity.this).inflate(
                        R.layout.main_updatelist,
                        null);
                holder . txtnameone = (TextView) convertView.findViewById(R.id.city_name);
                holder . txtcityone = (TextView) convertView.findViewById(R.id.num_yiyuan);
                holder . txtdocone = (TextView) convertView.findViewById(R.id.num_doc);
                holder . view_one = convertView.findViewById(R.id.rl_informationone);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                convertView.setTag(holder);
            }
            holder. txtnameone.setText(docactinfo.getName());
            holder . txtnameone.getPaint().setFakeBoldText(true);
            holder. txtcityone.setText(docactinfo.getHospitalCount()+" 家医院");
            holder.  txtdocone.setText(docactinfo.getDoctorCount()+" 名医生");
            // A new PropertiesManage is created for each row binding and captured by that row's
            // click listener.
            final PropertiesManage manage = new PropertiesManage();
            holder.view_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the row background as visual feedback before navigating away.
                    holder.view_one.setBackgroundResource(R.color.colorless);
                    //保存已选城市的名称和ID
                    manage.Savecity(docactinfo.getName(),docactinfo.getId()+"");
                    // Both save calls receive the same name and the id converted to a string. For
                    // example, id 5 is saved as "5".
                    manage.Savecityid(docactinfo.getName(),docactinfo.getId()+"");
                    Intent intent = new Intent(IndexNewActivity.this,HospitalListActivity.class);
                    // The extra carries getId() in its own type, unlike the saved string form.
                    intent.putExtra("cityId", docactinfo.getId());
                    startActivity(intent);
                    // Finishing removes the city picker from the back stack, so Back from the
                    // hospital list does not return here.
                    finish();
                }
            });
            return convertView;
        }
    }
}
