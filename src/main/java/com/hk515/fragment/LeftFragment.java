/*
 * Left sliding panel that lists the cities the server reports as open and lets the user pick one.
 * onCreateView inflates the panel and finds the list; onActivityCreated then builds the adapter
 * and posts the city request, whose reply fills the adapter's dataList. A tap saves the city name
 * and id through propertiesManage and sets the static SampleListFragment.picPath. It then redraws
 * the list so the new choice is highlighted and sends message 1 to the host's Handler. refreshData
 * empties the list and fetches it again.
 */
package com.hk515.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.hk515.activity.BaseFragment;
import com.hk515.activity.R;
import com.hk515.activity.yygh.NewyyghHosAct;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyTool;
import com.hk515.entity.NewIndexInfo;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class LeftFragment extends BaseFragment{

    private ListView cityLv;
    private CityAdapter adapter;
    private Handler defaultHandler;

    /**
     * The handler receives message 1 after each city pick.
     */
    public LeftFragment(Handler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    /**
     * Used when the fragment is built without a handler, for example when the system recreates it;
     * defaultHandler stays null and picks send no message.
     */
    public LeftFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        // Must come before the lookup, since the list is found inside contentView.
        setContentView(inflater, R.layout.sliding_left);
        cityLv = (ListView) contentView.findViewById(R.id.city_list);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs here, after onCreateView has set cityLv and once getActivity() is
        // available for the adapter and the request.
        initData();
    }

    public void initData() {
        adapter = new CityAdapter(getActivity());
        cityLv.setAdapter(adapter);

        cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
                // position indexes dataList directly, since the list has no header rows.
                NewIndexInfo newindexInfo = adapter.dataList.get(position);
                if(newindexInfo != null) {
                    SampleListFragment.picPath = newindexInfo.getPicPath();
                    if(newindexInfo.getName()!= null) {
                        // Only a named city is saved. The id is stored as its decimal string, so
                        // id 21 becomes "21".
                        propertiesManage.Savecityid(newindexInfo.getName(),String.valueOf(newindexInfo.getId()));
                    }
                    // Redrawing lets getView compare each row with the newly saved city name and
                    // move the highlight.
                    adapter.notifyDataSetChanged() ;
                    if (defaultHandler != null) {
                        defaultHandler.sendEmptyMessage(1);//使用handler访ui主线程
                    }
                }
            }
        });
        getCityList(getActivity());
    }
    @Override
    public void refreshData() {
        // Cleared first because the reply appends to dataList rather than replacing it; without
        // this, each refresh would list every city twice.
        adapter.dataList.clear();
        adapter.notifyDataSetChanged();
        getCityList(getActivity());
    }

    public void getCityList(Context context) {
        // The base URL comes from the request_url string resource.
        String url = getString(R.string.request_url) + "AppointmentRegisters/GetOpenCityList";
        final String Id = "0   ";
        // The flags are sent as the strings "NO" and "YES", not as JSON booleans.
        final String IsGetProvince = "NO";
        final String IsGetCity = "YES";
        final String IsGetDistrict = "YES";
        JSONStringer params = new JSONStringer();
        JSONObject jsObj = new JSONObject();
        try {
            params.object()
                    .key("Id").value(
                    Id)
                    .key("IsGetProvince").value(IsGetProvince)
                    .key("IsGetCity").value(
                    IsGetCity)
                    .key("IsGetDistrict").value(
                    IsGetDistrict)
                    .key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
                    .endObject();

            // The body carries an MD5 digest and the CBC-encrypted text of the same JSON, the same
            // scheme as refreshBubblingState.
            Map<String,String> mCBCString = Encryption.getEncryption(params.toString());
            String MD5String = Encryption.getMD5(params.toString());
            String CBCString = mCBCString.get("CBCString");
            jsObj.put("ParaHashMd5", MD5String);
            jsObj.put("ParaHashCBC", CBCString);

        } catch (JSONException e) {

        }
        MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
                com.android.volley.Request.Method.POST,
                url,
                jsObj,
                new Response.Listener<JSONObject>() {
                    boolean isSuccess = false;
                    @Override
                    public void onResponse(JSONObject response) {
                        // Skips a reply that arrives after the fragment has been detached.
                        if (getActivity() == null) {
                            return;
                        }
                        JSONArray jsonArray = null;
                        try {

                            if (response.has("IsSuccess")) {
                                isSuccess = response
                                        .getBoolean("IsSuccess");
                            }
                            if (isSuccess) {
                                jsonArray = response
                                        .getJSONArray("ReturnData");


                                // Each array element becomes one NewIndexInfo. A missing Name, Id,
                                // HospitalCount or PicPath throws and jumps to the catch block.
                                for(int i =0;i<jsonArray.length();i++) {
                                    NewIndexInfo city = new NewIndexInfo() ;
                                    JSONObject jsObj  = jsonArray.getJSONObject(i);
                                    city.setName(jsObj.getString("Name"));
                                    city.setId(jsObj.getInt("Id"));
                                    city.setHospitalCount(jsObj.getInt("HospitalCount"));
                                    city.setPicPath(jsObj.getString("PicPath"));

                                    adapter.dataList.add(city);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getActivity(),"加载数据失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Cities parsed before the failing element stay in dataList and are
                            // shown.
                            adapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(),"加载数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, null);

        // Tagged with NewyyghHosAct's simple name, so a Volley cancelAll with that tag also
        // cancels this request.
        jsonObjectRequest.setTag(NewyyghHosAct.class.getSimpleName());
        VolleyTool.getInstance(context).getmRequestQueue()
                .add(jsonObjectRequest);
    }

    /**
     * Adapter over a list filled by the request reply; it reads the enclosing fragment's
     * propertiesManage to mark the saved city.
     */
    public class CityAdapter extends BaseAdapter {
        private Context context;
        protected List<NewIndexInfo> dataList;

        public CityAdapter(Context context) {
            this.context = context;
            dataList = new ArrayList<NewIndexInfo>();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView title;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.city_row, null);
                title = (TextView) convertView.findViewById(R.id.row_title);
                // The row's TextView is stored as the view tag so that recycled rows skip
                // findViewById.
                convertView.setTag(title);
            }
            title = (TextView) convertView.getTag();
            NewIndexInfo newindexInfo = dataList.get(position);
            if (newindexInfo != null) {
                if(newindexInfo.getName() != null) {
                    // Row text is the name followed by the hospital count; a city with 12
                    // hospitals reads name(12家医院).
                    title.setText(newindexInfo.getName() + "(" + newindexInfo.getHospitalCount() + "家医院)");
                    // The highlight goes to the row whose name equals the saved city name. Drawing
                    // that row also sets SampleListFragment.picPath, so the static path follows
                    // the selected row as it is drawn.
                    if(newindexInfo.getName().equals(propertiesManage.getCityName()))
                    {
                        SampleListFragment.picPath = newindexInfo.getPicPath();
                        title.setBackgroundDrawable(getResources().getDrawable(R.drawable.city_checked));
                    } else {
                        // Other rows are reset explicitly because recycled views may still carry
                        // the highlight.
                        title.setBackgroundColor(getResources().getColor(R.color.colorless));
                    }

                }
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the NewIndexInfo; the click handler reads dataList for the
            // item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
