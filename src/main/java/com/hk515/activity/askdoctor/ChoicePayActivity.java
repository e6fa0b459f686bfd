/*
 * Lets the user pick one of two payment options for a doctor's service and turns that pick into a
 * server order. On creation it reads the doctor id, renewal flag, service type and price fields
 * from the launching Intent, then posts an encoded request for the doctor's details; the activity
 * is its own Volley listener, and onResponse replaces the price fields and doctor name and fills
 * the price labels. The confirm button, once a radio button is checked, posts a create-order
 * request to one of two endpoints chosen by ServiceType. The canRequest flag stops a second order
 * request until the first answers. A returned order number is handed to WebviewPayActivity
 * together with the payment choice.
 */
package com.hk515.activity.askdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Serves as both the success and the error callback for the doctor-details request sent from
 * onCreate; the two order requests use their own anonymous listeners instead.
 */
public class ChoicePayActivity extends BaseActivity implements Listener<JSONObject>, ErrorListener {
    private TextView txt_money, txt_changeMoney;
    private RadioButton cb_pay1, cb_pay2;
    private Button btn_back, btn_ok;
    private View rl_pay1, rl_pay2, ll_line1;
    private String DocUserID;
    private boolean IsRenew;
    private int ServiceType;
    /**
     * Set to 0 when cb_pay1 is checked and 1 when cb_pay2 is, just before an order request; it is
     * only forwarded to WebviewPayActivity, not sent in the order body.
     */
    private int PaymentType = 0;
    /**
     * canRequest is false from a confirm click until the order request's success or error callback
     * runs. isServicePriceHasChanged starts from the Intent and is overwritten by a successful
     * details response.
     */
    private boolean canRequest = true, isServicePriceHasChanged;
    /**
     * Price strings come from the Intent and are replaced by the details response, which cuts them
     * to their integer part; docName is set only by that response.
     */
    private String NewServicePrice, serviceMoney, docName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice_pay);

        initControll();

        // The details request runs before the click handlers are set; its answer arrives later on
        // the main thread through onResponse.
        doJsonRequest();

        initClick();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key mbool stays false and the activity handles navigation itself; other
        // keys get the default behaviour.
        boolean mbool = false;
        if (keyCode == event.KEYCODE_BACK) {

            // A renewal just closes this screen; otherwise OrderActivity is reopened with the
            // doctor id and service type before closing, the same as the back button.
            if (IsRenew) {

                finish();

            } else {

                Intent in = new Intent(ChoicePayActivity.this, OrderActivity.class);
                in.putExtra("DocUserID", DocUserID);
                in.putExtra("ServiceType", ServiceType);
                startActivity(in);
                finish();

            }

        } else {
            mbool = super.onKeyDown(keyCode, event);
        }

        return mbool;
    }

    private void initControll() {
        setText(R.id.topMenuTitle, "支付");
        setGone(R.id.btnTopMore);

        Intent intent = getIntent();
        // Missing extras default to false for the flags and 0 for ServiceType; the strings become
        // null.
        IsRenew = intent.getBooleanExtra("IsRenew", false);
        DocUserID = intent.getStringExtra("DocUserID");
        isServicePriceHasChanged = intent.getBooleanExtra("isServicePriceHasChanged", false);
        NewServicePrice = intent.getStringExtra("NewServicePrice");
        serviceMoney = intent.getStringExtra("serviceMoney");
        ServiceType = intent.getIntExtra("ServiceType", 0);

        txt_money = (TextView) findViewById(R.id.txt_money);
        txt_changeMoney = (TextView) findViewById(R.id.txt_changeMoney);
        txt_money = (TextView) findViewById(R.id.txt_money);

        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_back = (Button) findViewById(R.id.btn_back);

        cb_pay1 = (RadioButton) findViewById(R.id.cb_pay1);
        cb_pay2 = (RadioButton) findViewById(R.id.cb_pay2);

        rl_pay1 = findViewById(R.id.rl_pay1);
        rl_pay2 = findViewById(R.id.rl_pay2);

        ll_line1 = findViewById(R.id.ll_line1);

    }

    /**
     * 功能描述：点击事件<br>
     */
    private void initClick() {
        btn_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (IsRenew) {

                    finish();

                } else {

                    Intent in = new Intent(ChoicePayActivity.this, OrderActivity.class);
                    in.putExtra("DocUserID", DocUserID);
                    in.putExtra("ServiceType", ServiceType);
                    startActivity(in);
                    finish();

                }
            }
        });

        // The two radio buttons are kept exclusive by hand: each handler unchecks the other and
        // checks its own, so at most one is checked after any click.
        cb_pay1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb_pay2.isChecked()) {
                    cb_pay2.setChecked(false);
                }
                cb_pay1.setChecked(true);
            }
        });
        cb_pay2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb_pay1.isChecked()) {
                    cb_pay1.setChecked(false);
                }
                cb_pay2.setChecked(true);
            }
        });
        // Tapping a whole row selects its radio button the same way the button itself does.
        rl_pay1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb_pay2.isChecked()) {
                    cb_pay2.setChecked(false);
                }
                cb_pay1.setChecked(true);
            }
        });
        rl_pay2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb_pay1.isChecked()) {
                    cb_pay1.setChecked(false);
                }
                cb_pay2.setChecked(true);
            }
        });

        btn_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With neither option checked, only a prompt is shown and no request is sent.
                if (cb_pay1.isChecked() || cb_pay2.isChecked()) {
                    if (canRequest) {
                        // Cleared before the request is built so repeated taps while it is pending
                        // do nothing; the order callbacks set it back to true.
                        canRequest = false;
                        if (cb_pay1.isChecked()) {
                            PaymentType = 0;
                        } else {
                            PaymentType = 1;
                        }
                        // ServiceType 1 orders through PrivateDoctorService; every other value,
                        // including the default 0, uses OnlineHospitalService.
                        if (ServiceType == 1) {
                            createRemoteOrder();
                        } else {
                            createNetworkOrder();
                        }
                    }
                } else {
                    MessShow("请选择支付方式");
                }
            }
        });
    }

    /**
     * 功能描述：json初始化请求<br>
     */
    private String getRequestUrl() {
        StringBuilder sb = new StringBuilder();
        // The base address comes from the request_url string resource, with the service path
        // appended.
        sb.append(getString(R.string.request_url)).append("QAService/NewGetDoctorDetails");
        return sb.toString();
    }

    private JSONObject getRequestObject() {
        JSONObject jsonObject = null;
        // The From value is 3 when ServiceType is 2 and 2 otherwise, so ServiceType 1 or 0 both
        // give 2.
        int myType = 2;

        if (ServiceType == 2) {
            myType = 3;
        } else {
            myType = 2;
        }

        JSONStringer stringer = null;
        try {
            // Plain request carrying the doctor id, From value and the user's login name and
            // password taken from info.
            stringer = new JSONStringer()
                    .object()
                    .key("BeViewUserId")
                    .value(DocUserID)
                    .key("From")
                    .value(myType)
                    .key("LoginName")
                    .value(info.getLoginName()).key("PassWord").value(info.getPasswordDecrypt())
                    .key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();

            // The plain JSON is not sent: the body holds only the CBCString entry of
            // Encryption.getEncryption and the Encryption.getMD5 value, both computed from the
            // same serialized text.
            Map<String, String> map = Encryption.getEncryption(stringer.toString());

            String MD5String = Encryption.getMD5(stringer.toString());

            String CBCString = map.get("CBCString");

            stringer = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5").value(MD5String).endObject();
            jsonObject = new JSONObject(stringer.toString());
        } catch (JSONException e) {
            // On a JSONException the method returns null, since jsonObject is assigned only after
            // both stringers succeed.
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void doJsonRequest() {
        // The loading indicator is dismissed in onResponse or onErrorResponse.
        showLoading(getResources().getString(R.string.tip_init));
        String Url = getRequestUrl();
        JSONObject jsonObject = getRequestObject();
        MyJsonObjectRequest request = new MyJsonObjectRequest(Method.POST, Url, jsonObject, this, this);
        // All three requests in this class share this tag, so they can be picked out together in
        // the Volley queue.
        request.setTag(ChoicePayActivity.class.getSimpleName());
        VolleyTool.getInstance(this).getmRequestQueue().add(request);
    }

    /**
     * <p>Description: 请求回调方法 失败</p>
     *
     * @param error
     * @see com.android.volley.Response.ErrorListener#onErrorResponse(VolleyError)
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed details request leaves the Intent values in place and the price labels unset.
        dismissLoading();
        MessShow(VolleyErrorHelper.getMessage(error, this));
    }

    /**
     * <p>Description: 请求回调方法成功</p>
     *
     * @param json
     * @see Listener#onResponse(Object)
     */
    @Override
    public void onResponse(JSONObject json) {
        dismissLoading();
        try {
            boolean IsSuccess = false;
            // IsSuccess stays false when no response object arrives, so the fields keep their
            // Intent values.
            if (null != json && !"".equals(json)) {
                IsSuccess = json.getBoolean("IsSuccess");
            }
            if (IsSuccess) {
                JSONObject ob = json.getJSONObject("ReturnData");
                serviceMoney = ob.getString("ServicePrice");
                // Only the integer part is kept, for example "199.00" becomes "199"; a value
                // without a dot is left as is.
                if (serviceMoney.contains(".")) {
                    int index = serviceMoney.indexOf(".");
                    serviceMoney = serviceMoney.substring(0, index);
                }
                NewServicePrice = ob.getString("NewServicePrice");
                if (NewServicePrice.contains(".")) {
                    int index = NewServicePrice.indexOf(".");
                    NewServicePrice = NewServicePrice.substring(0, index);
                }
                // The flag and doctor name are read after both prices, so a missing key earlier in
                // the object leaves them unchanged.
                isServicePriceHasChanged = ob.getBoolean("ServicePriceHasChanged");
                docName = ob.getString("RealName");
            }

        } catch (Exception e) {
            // Any exception, such as a missing key, is logged, and the labels below are still
            // filled from whatever values the fields hold.
            ErrorLog.W("Activity", e);
        }
        // The label is filled on every response, successful or not.
        txt_money.setText("付款：￥" + serviceMoney + "/月");
        // The divider and the changed-price line are shown or hidden together.
        if (isServicePriceHasChanged) {
            ll_line1.setVisibility(View.VISIBLE);
            txt_changeMoney.setVisibility(View.VISIBLE);
            txt_changeMoney.setText("该医生月服务费已调整：￥" + NewServicePrice + "/月");
        } else {
            ll_line1.setVisibility(View.GONE);
            txt_changeMoney.setVisibility(View.GONE);
        }
    }

    /**
     * 功能描述：调远程先创建订单然后提取订单信息<br>
     */
    private void createRemoteOrder() {
        // Dismissed in either callback of the order request below.
        showLoading(getResources().getString(R.string.tip_commit));
        JSONObject jsonObject = null;
        JSONStringer stringer = null;
        try {
            // Body fields: login name, password, platform type and doctor id; it is encoded the
            // same way as the details request.
            stringer = new JSONStringer()
                    .object()
                    .key("LoginName")
                    .value(info.getLoginName())
                    .key("PassWord")
                    .value(info.getPasswordDecrypt())
                    .key("PlatformType")
                    .value(HKAppConstant.PLATFORMTYPE_VAULE)
                    .key("DoctorUserId")
                    .value(DocUserID)
                    .endObject();
            Map<String, String> map = Encryption.getEncryption(stringer.toString());
            String MD5String = Encryption.getMD5(stringer.toString());
            String CBCString = map.get("CBCString");
            stringer = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5").value(MD5String).endObject();
            jsonObject = new JSONObject(stringer.toString());

            // Private-doctor order endpoint; only this URL differs from createNetworkOrder.
            String URL = getString(R.string.request_url) + "PrivateDoctorService/CreateOrder";
            MyJsonObjectRequest request = new MyJsonObjectRequest(Method.POST, URL, jsonObject, new Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // Re-enabled first so a failed or empty answer lets the user press confirm
                    // again.
                    canRequest = true;
                    dismissLoading();
                    boolean IsSuccess = false;
                    // Shown if the server reports failure; replaced by the server's ReturnMessage
                    // whenever a response object is present.
                    String ReturnMessage = getResources().getString(R.string.request_faild);
                    try {
                        if (null != response && !"".equals(response)) {
                            IsSuccess = response.getBoolean("IsSuccess");
                            ReturnMessage = response.getString("ReturnMessage");
                        }
                        if (IsSuccess) {
                            // ReturnData holds the order number; if it is empty or the text
                            // "null", nothing happens and the screen stays open.
                            String orderString = response.getString("ReturnData");
                            if (null != orderString && !"".equals(orderString) && !"null".equals(orderString)) {
                                // The pay screen receives the order number, payment choice, doctor
                                // id and name, service type and renewal flag.
                                Intent intent = new Intent(ChoicePayActivity.this, WebviewPayActivity.class);
                                intent.putExtra("OrderNO", orderString);
                                intent.putExtra("PaymentType", PaymentType);
                                intent.putExtra("DocUserID", DocUserID);
                                intent.putExtra("docName", docName);
                                intent.putExtra("ServiceType", ServiceType);
                                intent.putExtra("IsRenew", IsRenew);
                                startActivity(intent);
                                // Closing here means going back from the pay screen does not
                                // return to this choice screen.
                                finish();
                            }
                        } else {
                            MessShow(ReturnMessage);
                        }
                    } catch (Exception e) {
                        ErrorLog.W("Activity", e);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or server error re-enables confirm and shows the message from
                    // VolleyErrorHelper.
                    canRequest = true;
                    dismissLoading();
                    MessShow(VolleyErrorHelper.getMessage(error, ChoicePayActivity.this));
                }
            });
            // Uses the same tag as the details request.
            request.setTag(ChoicePayActivity.class.getSimpleName());
            VolleyTool.getInstance(this).getmRequestQueue().add(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能描述：调网络问诊先创建订单然后提取订单信息<br>
     */
    private void createNetworkOrder() {
        // Same steps as createRemoteOrder, sending the request to the online-hospital order
        // endpoint.
        showLoading(getResources().getString(R.string.tip_commit));
        JSONObject jsonObject = null;
        JSONStringer stringer = null;
        try {
            stringer = new JSONStringer()
                    .object()
                    .key("LoginName")
                    .value(info.getLoginName())
                    .key("PassWord")
                    .value(info.getPasswordDecrypt())
                    .key("PlatformType")
                    .value(HKAppConstant.PLATFORMTYPE_VAULE)
                    .key("DoctorUserId")
                    .value(DocUserID)
                    .endObject();
            Map<String, String> map = Encryption.getEncryption(stringer.toString());
            String MD5String = Encryption.getMD5(stringer.toString());
            String CBCString = map.get("CBCString");
            stringer = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5").value(MD5String).endObject();
            jsonObject = new JSONObject(stringer.toString());

            // Used for every ServiceType other than 1.
            String URL = getString(R.string.request_url) + "OnlineHospitalService/CreateOrder";
            MyJsonObjectRequest request = new MyJsonObjectRequest(Method.POST, URL, jsonObject, new Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // Reset before parsing, as in createRemoteOrder, so confirm works again after
                    // any answer.
                    canRequest = true;
                    dismissLoading();
                    boolean IsSuccess = false;
                    String ReturnMessage = getResources().getString(R.string.request_faild);
                    try {
                        if (null != response && !"".equals(response)) {
                            IsSuccess = response.getBoolean("IsSuccess");
                            ReturnMessage = response.getString("ReturnMessage");
                        }
                        if (IsSuccess) {
                            String orderString = response.getString("ReturnData");
                            // An empty or "null" order number leaves the user on this screen with
                            // no message.
                            if (null != orderString && !"".equals(orderString) && !"null".equals(orderString)) {
                                Intent intent = new Intent(ChoicePayActivity.this, WebviewPayActivity.class);
                                intent.putExtra("OrderNO", orderString);
                                intent.putExtra("PaymentType", PaymentType);
                                intent.putExtra("DocUserID", DocUserID);
                                intent.putExtra("docName", docName);
                                intent.putExtra("ServiceType", ServiceType);
                                intent.putExtra("IsRenew", IsRenew);
                                startActivity(intent);
                                // Closes this screen once the pay screen is started.
                                finish();
                            }
                        } else {
                            MessShow(ReturnMessage);
                        }
                    } catch (Exception e) {
                        ErrorLog.W("Activity", e);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Same error handling as the remote order request.
                    canRequest = true;
                    dismissLoading();
                    MessShow(VolleyErrorHelper.getMessage(error, ChoicePayActivity.this));
                }
            });
            request.setTag(ChoicePayActivity.class.getSimpleName());
            VolleyTool.getInstance(this).getmRequestQueue().add(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
