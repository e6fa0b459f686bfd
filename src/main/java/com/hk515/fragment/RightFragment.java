/*
 * Right sliding panel that lists the areas of the saved city, headed by a catch-all entry, and
 * lets the user pick one. onActivityCreated builds the adapter and requests the areas for
 * propertiesManage's city id, and the reply fills dataList. A tap sets clickTag and areaId, writes
 * the area id and name into the host activity's Intent extras, sends message 2 to the host
 * Handler, and redraws. Until the first tap after a load, row 0 is the highlighted one.
 * refreshData resets clickTag and reloads for whichever city is saved at that moment.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.hk515.activity.BaseFragment;
import com.hk515.activity.R;
import com.hk515.activity.yygh.NewyyghHosAct;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class RightFragment extends BaseFragment{

    private ListView areaList;
    private AreaAdapter adapter;
    /**
     * Id of the last picked area; getView compares each row's Id with it.
     */
    String areaId = "";
    private Handler defaultHandler;
    /**
     * False after each load, so getView highlights row 0; true once a row has been tapped.
     */
    private boolean clickTag = false;

    public RightFragment(Handler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }
    /**
     * Without a handler, taps still update the intent but send no message.
     */
    public RightFragment() {
        super();
    }
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        setContentView(inflater, R.layout.sliding_right);
        areaList = (ListView) contentView.findViewById(R.id.area_list);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    public void initData() {
        adapter = new AreaAdapter(getActivity());
        areaList.setAdapter(adapter);
        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
                // Set before notifyDataSetChanged so the redraw highlights by areaId instead of
                // defaulting to row 0.
                clickTag = true;
                if (defaultHandler != null) {
                    defaultHandler.sendEmptyMessage(2);//使用handler访ui主线程
                }
                // The host's current extras are combined with the new values and written back with
                // putExtras, so later reads of that intent see the chosen area.
                Bundle bundle = getActivity().getIntent().getExtras();
                if(bundle == null) {
                    bundle = new Bundle();
                }
                Map<String, String> map = adapter.dataList.get(position);
                areaId = map.get("Id");
                String areaName = map.get("Name");
                // An empty or null id adds nothing to the bundle.
                if(areaId !=null && !areaId.equals("")) {
                    bundle.putString("areaId",areaId);
                    bundle.putString("area_name",areaName);
                }
                getActivity().getIntent().putExtras(bundle);
                adapter.notifyDataSetChanged() ;
            }
        });
        String cityID = propertiesManage.getCityID();
        getAreaList(getActivity(),cityID);
    }
    @Override
    public void refreshData() {
        // Resetting clickTag makes the new list start with row 0 highlighted; areaId keeps its old
        // value but is ignored until the next tap.
        clickTag = false;
        adapter.dataList.clear();
        // The city id is read again because the city saved through propertiesManage may have
        // changed since the last load.
        String cityID = propertiesManage.getCityID();
        getAreaList(getActivity(),cityID);
    }


    public void getAreaList(Context context,String cityID) {
        String url = getString(R.string.request_url) + "AppointmentRegisters/GetCityAreaList";
        // These flags are JSON booleans, unlike the string flags in the city request.
        final boolean IsGetProvince =false;
        final boolean IsGetCity = false;
        final boolean IsGetDistrict = true;
        JSONStringer params = new JSONStringer();
        JSONObject jsObj = new JSONObject();
        try {
            params.object()
                    .key("Id").value(
                    cityID)
                    .key("IsGetProvince").value(IsGetProvince)
                    .key("IsGetCity").value(
                    IsGetCity)
                    .key("IsGetDistrict").value(
                    IsGetDistrict)
                    .key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
                    .endObject();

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
                                // A first row with Id "0" goes before the server's areas; with 3
                                // areas returned, dataList holds 4 rows and row 0 is the
                                // catch-all.
                                Map<String ,String>  area0 = new HashMap<String,String>();
                                area0.put("Name", "不限");
                                area0.put("Id","0");
                                adapter.dataList.add(area0);
                                for(int i =0;i<jsonArray.length();i++) {
                                    Map<String,String> area = new HashMap<String,String>();
                                    JSONObject jsObj  = jsonArray.getJSONObject(i);
                                    area.put("Name", jsObj.getString("Name"));
                                    // Ids are kept as strings so that getView can compare them
                                    // with areaId using equals.
                                    area.put("Id",jsObj.getString("Id"));
                                    adapter.dataList.add(area);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getActivity(),
                                        "加载数据失败",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                        }
                    }
                }, null);
        // Shares NewyyghHosAct's tag, so cancelling by that tag cancels this request too.
        jsonObjectRequest.setTag(NewyyghHosAct.class.getSimpleName());
        VolleyTool.getInstance(context).getmRequestQueue()
                .add(jsonObjectRequest);
    }

    public class AreaAdapter extends BaseAdapter {

        private Context context;
        /**
         * Each row is a map with "Name" and "Id" keys.
         */
        List<Map<String, String>> dataList;

        public AreaAdapter(Context context) {
            this.context = context;
            dataList = new ArrayList<Map<String, String>>();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // The holder keeps the title and the row container so that recycled views skip the
                // lookups.
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.area_row, null);
                viewHolder.title = (TextView) convertView.findViewById(R.id.row_title);
                viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_area_row);
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            Map<String, String> map = dataList.get(position);
            if (map != null) {
                String areaName = map.get("Name");
                if (areaName != null) {
                    viewHolder.title.setText(areaName);
                    // Traced example: after a load and before any tap, only row 0 is highlighted.
                    // Tapping the area with Id "12" sets clickTag and areaId "12", so row 0 falls
                    // to the else branch and loses the highlight while the "12" row gains it.
                    // Tapping row 0 sets areaId "0", and row 0 is highlighted again through the Id
                    // match.
                    if(position ==0 && !clickTag) {
                        viewHolder.relativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.area_checked));
                    } else {
                        if (areaId.equals(map.get("Id"))&& clickTag) {
                            viewHolder.relativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.area_checked));
                        } else {
                            // Non-matching rows are reset explicitly because recycled views may
                            // still carry the highlighted background.
                            viewHolder.relativeLayout.setBackgroundColor(getResources().getColor(R.color.colorless));
                        }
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
            // Returns the position rather than the map; item clicks read dataList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // holder区域
        private class ViewHolder {
            RelativeLayout relativeLayout;
            TextView title;
        }
    }
}
