/*
 * Shows the logged-in user's list of patients (the account holder and family members) fetched from
 * the server, and limits how many more can be added. initControll loads the credentials, binds the
 * views, opens the "userRelation" preferences and calls patientManagerList. patientManagerList
 * posts an encrypted and hashed credential body; on success it appends each returned record to
 * list, derives the remaining slots in size, and attaches MyAdapter. Tapping a row with
 * ParentFamilyUserID 0 opens ModifyCenterActivity; any other row is first written into
 * "userRelation" and then SeePatientActivity is opened. onRestart clears and reloads the list, and
 * onStop cancels the tagged requests.
 */
package com.hk515.activity.set;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.NewPatientInfo;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 就诊人管理
 */
public class PatientManagerAct extends BaseActivity
{

    private TextView txt_num; // 显示还可以添加的个数
    private Button btn_back, btn_add;
    private String UserID = ""; // UserID
    /**
     * Starts at 4 and is recomputed once a non-empty list loads; the add button opens
     * AddPatientActivity only while this is above zero.
     */
    private int size = 4; // 还可以添加就诊人的个数
    private SharedPreferences mPerferences;
    private ListView lv;
    private View ll_list, ll_progress;
    private List<NewPatientInfo> list;
    private MyAdapter adapter;
    private String loginName = ""; // 登录名
    private String loginPwd = "";  // 登录密码
    private PropertiesManage manage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_patient_manager);
        initControll();
        initClick();
    }

    private void initControll() {
        setText(R.id.topMenuTitle, "就诊人管理");
        setGone(R.id.btnTopMore);
        setClickBackListener(R.id.btn_back);

        //用户登录信息
        manage = new PropertiesManage();
        if (manage.IsLogin()) {
            // UserID
            UserID = info.getUserID();
            // 名字
            loginName = info.getLoginName();
            // 密码
            loginPwd = info.getPasswordDecrypt();
        }

        //listview
        lv = (ListView) findViewById(R.id.lv_lv);
        // This same list object is later handed to MyAdapter, so clearing it in onRestart also
        // empties the adapter's data.
        list = new ArrayList<NewPatientInfo>();
        //ProgressBar
        ll_progress = findViewById(R.id.ll_progress);
        //listview
        ll_list = findViewById(R.id.ll_list);
        //新增就诊人
        btn_add = (Button) findViewById(R.id.btn_add);
        //剩余可添加就诊人个数
        txt_num = (TextView) findViewById(R.id.txt_num);
        //返回按钮
        btn_back = (Button) findViewById(R.id.btn_back);
        setClickBackListener(R.id.btn_back);
        // 保存就诊人信息
        mPerferences = getSharedPreferences("userRelation", MODE_PRIVATE);

        // Starts the request during setup, before initClick runs; the response arrives later
        // through the Volley callbacks.
        patientManagerList();
    }

    private void initClick() {
        // 返回按钮设置 OnClickListener
        btn_back.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // 新增就诊人按钮设置 OnClickListener
        btn_add.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // When size is zero a tap does nothing; the gray background set in the response is
                // the only visual hint.
                if (size > 0) {
                    Intent intent = new Intent(PatientManagerAct.this, AddPatientActivity.class);
                    startActivity(intent);
                }
            }
        });

        // 新增就诊人按钮设置 OnTouch 改变文字颜色
        btn_add.setOnTouchListener(new Button.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn_add.setTextColor(getResources().getColor(R.color.white));
                } else {
                    btn_add.setTextColor(getResources().getColor(R.color.btn_blue));
                }
                return false;
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns the adapter's getItem result, which is the NewPatientInfo at that
                // position in list.
                NewPatientInfo item = (NewPatientInfo) lv.getItemAtPosition(position);
                //如果是族长信息
                if (item.getParentFamilyUserID() == 0) {
                    Intent intent = new Intent(PatientManagerAct.this, ModifyCenterActivity.class);
                    startActivity(intent);
                }
                //如果是家庭成员信息
                else {
                    // 保存就诊人信息
                    SharedPreferences.Editor mEditor = mPerferences.edit();
                    // 就诊人姓名
                    mEditor.putString("RealUserName", item.getRealName())
                            // 证件号
                            .putString("CardTypeNum", item.getCardTypeNum())
                                    // 证件名称
                            .putString("CardName", item.getCardName())
                                    // 证件名称id
                            .putInt("CardTypeID", item.getCardTypeID())
                                    //家庭成员id
                            .putLong("UserID", item.getFamilyID())
                            .putString("BirthDate", item.getBirthDate())
                            .putInt("Sex", item.getSex())
                            .commit();
                    Intent intent = new Intent(PatientManagerAct.this, SeePatientActivity.class);
                    startActivity(intent);
                }

            }
        });
    }

    private void patientManagerList() {
        try {
            // Same credential body as the password change request, without a new password.
            JSONStringer loginJson = new JSONStringer().object()
                    .key("LoginName").value(loginName)
                    .key("PassWord").value(loginPwd)
                    .key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
                    .endObject();

            Map<String, String> mCBCString = Encryption.getEncryption(loginJson.toString());
            String MD5String = Encryption.getMD5(loginJson.toString());
            String CBCString = mCBCString.get("CBCString");

            JSONStringer hashJson = new JSONStringer().object()
                    .key("ParaHashCBC").value(CBCString)
                    .key("ParaHashMd5").value(MD5String)
                    .endObject();

            JSONObject object = new JSONObject(hashJson.toString());

            String URL = getString(R.string.request_url) + "SetupManagementServices/GetFamilyOfPatientList";
            MyJsonObjectRequest request = new MyJsonObjectRequest(Method.POST, URL, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                boolean isSuccess = false;
                                // If the response is null, isSuccess stays false, and a false
                                // IsSuccess changes nothing in the view: the progress view stays
                                // visible.
                                if (response != null && !response.equals("")) {
                                    isSuccess = response.getBoolean("IsSuccess");
                                }
                                if (isSuccess) {
                                    JSONArray array = response.getJSONArray("ReturnData");
                                    int arrayLength = array.length();

                                    // ReturnData
                                    if (arrayLength > 0) {
                                        // Each getter throws JSONException on a missing or
                                        // mistyped key. The catch then hides the progress view and
                                        // shows a failure message, while records added before the
                                        // failing one stay in list.
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject obj = array.getJSONObject(i);
                                            NewPatientInfo item = new NewPatientInfo();
                                            // FamilyID
                                            item.setFamilyID(obj.getLong("FamilyID"));
                                            // 家族系统标识
                                            item.setUserID(obj.getLong("UserId"));
                                            // 证件类型ID
                                            item.setCardTypeID(obj.getInt("CardTypeID"));
                                            // 证件号码
                                            item.setCardTypeNum(obj.getString("CardTypeNum"));
                                            // 真实姓名
                                            item.setRealName(obj.getString("RealName"));
                                            // 性别
                                            item.setSex(obj.getInt("Sex"));
                                            // 父级家族成员标识ID
                                            item.setParentFamilyUserID(obj.getLong("ParentFamilyUserID"));
                                            // 证件名称
                                            item.setCardName(obj.getString("CardName"));
                                            // 出生年月
                                            item.setBirthDate(obj.getString("BirthDate"));
                                            // 常住地址Id（市级）
                                            item.setCityId(obj.getLong("CityId"));
                                            // 常住地址（市级）
                                            item.setCityName(obj.getString("CityName"));
                                            // 常住地址Id（省级）
                                            item.setProvinceId(obj.getLong("ProvinceId"));
                                            // 常住地址（省级）
                                            item.setPrivinceName(obj.getString("ProvinceName"));
                                            list.add(item);
                                        }
                                    }
                                    // 加载完成
                                    ll_progress.setVisibility(View.GONE);
                                    int mSize = list.size();

                                    if (mSize > 0) {
                                        // Counts one fewer record than returned. Example: 3
                                        // records give 4 - 2 = 2 remaining; 5 records give 0, and
                                        // the button turns gray.
                                        size = 4 - (mSize - 1);
                                        if (size == 0) {
                                            btn_add.setBackgroundResource(R.drawable.gray_active);
                                        }
                                        txt_num.setText("（还可以添加" + size + "个就诊人）");
                                    }

                                    // With no records the list container is not made visible and
                                    // no adapter is created.
                                    if (mSize == 0) {
                                        MessShow("没有数据");
                                    } else {
                                        ll_list.setVisibility(View.VISIBLE);
                                        adapter = new MyAdapter(list);
                                        lv.setAdapter(adapter);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ll_progress.setVisibility(View.GONE);
                                MessShow("数据加载失败");
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only shows the message; the progress view is left as it is.
                    MessShow(VolleyErrorHelper.getMessage(error, PatientManagerAct.this));
                }
            });

            // 设置请求标签
            request.setTag(PatientManagerAct.class.getSimpleName());
            VolleyTool.getInstance(this).getmRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //用户登录信息
        manage = new PropertiesManage();
        if (manage.IsLogin()) {
            // UserID
            UserID = info.getUserID();
            // 名字
            loginName = info.getLoginName();
            // 密码
            loginPwd = info.getPasswordDecrypt();
        }
        // The response handler appends to list, so clearing first keeps records from doubling on
        // each restart.
        list.clear();
        // 列表为空或请求失败时适配器尚未创建
        if (adapter != null) {
            // Tells the ListView the list is now empty, so it does not show stale rows while the
            // new request is pending.
            adapter.notifyDataSetChanged();
        }
        patientManagerList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
            // Cancelled requests deliver no callbacks, so nothing touches the views after the
            // activity stops.
            VolleyTool.getInstance(this).getmRequestQueue().cancelAll(PatientManagerAct.class.getSimpleName());
        }
    }

    //ListView
    private class ViewHolder {
        /**
         * Cached on each row view's tag, so a recycled row skips findViewById.
         */
        private TextView txt_area;
    }

    private class MyAdapter extends BaseAdapter {
        /**
         * The same instance as the activity's list, not a copy, so changes there show up here
         * after notifyDataSetChanged.
         */
        private List<NewPatientInfo> list;

        public MyAdapter(List<NewPatientInfo> list) {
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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewPatientInfo item = list.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so the row layout root has no parent to take layout
                // parameters from.
                convertView = LayoutInflater.from(PatientManagerAct.this).inflate(R.layout.lv_item_text, null);
                holder.txt_area = (TextView) convertView.findViewById(R.id.txt_area);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 显示姓名
            holder.txt_area.setText(item.getRealName());
            // A recycled row keeps its holder; only the name text is reset for the new position.
            return convertView;
        }
    }
}
