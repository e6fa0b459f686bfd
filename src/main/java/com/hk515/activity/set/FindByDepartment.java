/*
 * Lets the user pick one hospital department from a list fetched from the server, then saves that
 * choice. onCreate reads the preselected id and name from the launching Intent, finds the views,
 * sends an asynchronous Volley POST and then attaches the listeners. On success the response fills
 * listset and builds MyAdapter, whose isFind map checks the row whose id equals ID. Tapping a row
 * updates isFind, ID and DepartmentsName, and the confirm button writes ID and DepartmentsName to
 * the "findcity" preferences and closes the screen.
 */
package com.hk515.activity.set;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.DepartmentsInfo;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class FindByDepartment extends BaseActivity {
    private ListView lv;
    private MyAdapter adapter;
    private View ll_department, ll_progress;
    private Button btn_confirm;
    /**
     * Hold the current selection: they start from the Intent extras, are replaced on each row tap,
     * and are read by the confirm button and by MyAdapter.init.
     */
    private String DepartmentsName;
    private long ID;

    /**
     * Filled only by the success response; MyAdapter keeps this same list object, not a copy.
     */
    List<DepartmentsInfo> listset = new ArrayList<DepartmentsInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ur_choice_list);
        // Runs before the request is sent, so ID already holds the preselected id when
        // MyAdapter.init compares rows against it.
        getData();
        initControll();
        // Must follow initControll, because the listeners are attached to btn_confirm and lv,
        // which are only assigned there.
        onClick();
    }

    private void initControll() {
        setText(R.id.topMenuTitle, "选择科室");
        setText(R.id.btnTopMore, "确定");
        setClickBackListener(R.id.btn_back);

        btn_confirm = (Button) findViewById(R.id.btnTopMore);
        lv = (ListView) findViewById(R.id.lv_lv);
        ll_department = findViewById(R.id.ll_list);
        ll_progress = findViewById(R.id.ll_progress);

        getDepartmentList();
    }

    private void getData() {
        try {
            Intent intent = getIntent();
            DepartmentsName = intent.getStringExtra("departmentName");
            // With no extras, ID is 0 and the name is null, so confirm refuses to save until a row
            // is tapped.
            ID = intent.getLongExtra("departmentId", 0);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void onClick() {

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null, empty or literal "null" name counts as no selection.
                if(DepartmentsName==null || ( "".equals(DepartmentsName)||"null".equals(DepartmentsName))){
                    MessShow("没有选择科室！");
                    return;
                }
                SharedPreferences mPreference = getSharedPreferences("findcity", Context.MODE_PRIVATE);
                // commit writes synchronously, so the values are stored before finish closes the
                // screen.
                mPreference.edit().putLong("Departid", ID).putString("departname", DepartmentsName).commit();
                finish();
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sets the tapped position to true and every other one to false, so only one radio
                // button shows checked; tapping row 2 of 4 gives {0:false, 1:false, 2:true,
                // 3:false}.
                for(int i = 0;i<listset.size();i++){
                    if(position==i){
                        adapter.isFind.put(position,true);
                    }else{
                        adapter.isFind.put(i,false);
                    }
                }
                adapter.notifyDataSetChanged();
                // getItemAtPosition goes through MyAdapter.getItem and returns the DepartmentsInfo
                // for that row.
                DepartmentsInfo item = (DepartmentsInfo) lv.getItemAtPosition(position);
                ID = item.getDepartmentsId();
                DepartmentsName = item.getDepartmentsName();
            }
        });
    }

    private void getDepartmentList() {
        try {

            // The plain query holds only PlatformType; the server receives just the CBC and MD5
            // strings derived from that same JSON text.
            JSONStringer Query = new JSONStringer().object().key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
            Map<String, String> encryptionResult = Encryption.getEncryption(Query.toString());
            String MD5String = Encryption.getMD5(Query.toString());
            String CBCString = encryptionResult.get("CBCString");
            JSONStringer mJosn = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5").value(MD5String).endObject();

            JSONObject jsonObject = new JSONObject(mJosn.toString());

            String url = getString(R.string.request_url) + "MedicalRecordService/GetHospitalDepartments";
            final MyJsonObjectRequest JsonObjectRequest = new MyJsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        boolean IsSuccess = false;
                        // A null response or one whose IsSuccess is false returns here, leaving
                        // the progress view visible and the list hidden.
                        if (response != null && !"".equals(response)) {
                            IsSuccess = response.getBoolean("IsSuccess");
                        }
                        if (!IsSuccess)
                            return;
                        JSONArray jsonArray = response.getJSONArray("ReturnData");
                        int arrayLengthd = jsonArray.length();
                        if (arrayLengthd >= 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                DepartmentsInfo  dpi = new DepartmentsInfo();

                                // Each element needs both an ID and a DepartmentsName key; a
                                // missing key throws, the catch below swallows it, and the
                                // progress view stays shown.
                                dpi.setDepartmentsId(json.getLong("ID"));
                                dpi.setDepartmentsName(json.getString("DepartmentsName"));
                                listset.add(dpi);
                            }
                            ll_progress.setVisibility(View.GONE);
                            // An empty array hides the progress view, shows a message and leaves
                            // the department list hidden with no adapter set.
                            if(listset.size()==0){
                                MessShow("没有数据");
                                return;
                            }
                            ll_department.setVisibility(View.VISIBLE);
                            adapter = new MyAdapter(FindByDepartment.this,listset);
                            lv.setAdapter(adapter);
                            lv.setItemsCanFocus(false);
                            lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MessShow(VolleyErrorHelper.getMessage(error, FindByDepartment.this));
                }
            });

            // The tag is the simple class name, so requests from this screen can be found or
            // cancelled by that tag in the shared queue.
            JsonObjectRequest.setTag(FindByDepartment.class.getSimpleName());
            VolleyTool.getInstance(this).getmRequestQueue().add(JsonObjectRequest);
        } catch (Exception e) {
            // An exception while building the JSON body is logged and no request is queued.
            ErrorLog.W("Activity", e);
        }
    }

    private class MyAdapter extends BaseAdapter {
        private Context context;
        private List<DepartmentsInfo> list;
        /**
         * Maps row position to checked state; getView unboxes the value, so every position from 0
         * to size-1 needs an entry, which init and the tap loop both supply.
         */
        public Map<Integer, Boolean> isFind;

        public MyAdapter(Context context, List<DepartmentsInfo> list) {
            this.context = context;
            this.list = list;
            init();
        }

        private void init() {
            isFind = new HashMap<Integer, Boolean>();
            for (int i = 0; i < list.size(); i++) {
                DepartmentsInfo item = list.get(i);
                // Rows whose id equals the preselected ID start checked; with ID 0 from missing
                // extras, only a department whose id is 0 would match.
                if(item.getDepartmentsId() == ID)
                    isFind.put(i, true);
                else
                    isFind.put(i, false);
            }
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
            // The position itself serves as the row id, not the department id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            DepartmentsInfo item = list.get(position);
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // saved in the tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.findbydepartment, null);
                holder.txt_department = (TextView) convertView.findViewById(R.id.item_txt);
                holder.rdo_department = (RadioButton) convertView.findViewById(R.id.item_rdo);


                holder.rl_item = convertView.findViewById(R.id.rl_item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }



            holder.txt_department.setText(item.getDepartmentsName());
            // The checked state is set on every bind, because a recycled row still shows the state
            // of the row it last displayed.
            holder.rdo_department.setChecked(isFind.get(position));
            return convertView;
        }

    }

    /**
     * Caches child views so findViewById runs once per inflated row rather than on every bind.
     */
    private class ViewHolder {
        private TextView txt_department;
        private RadioButton rdo_department;
        private View rl_item;
    }
}
