/*
 * First step of password recovery: the user enters an account and copies an on-screen code
 * produced by getOutTradeNo. Validate checks the account format and that the typed code equals
 * MyValidate. DojudgeRegisterName then posts the encrypted account name to the server; on success
 * it starts FinduserlastActivity with the account as "myUserName" and finishes this screen. Going
 * back, by button or back key, opens UserLoginActivity rather than popping the stack, and
 * FinduserlastActivity comes back here with the account as "ReUserName" so the field is prefilled.
 */
package com.hk515.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.Validator;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 找回密码第一步
 */
public class FinduserActivity extends BaseActivity {

    private Button btn_back;// 返回上一页按钮
    private Button btn_next;// 下一步按钮

    // 布局控件
    private EditText et_userNmae;
    private EditText et_validator;
    // 验证码
    private TextView txt_validate;

    // 用户输入的帐号和验证码
    private String UserName, StrValidate;
    // 随机生成并对比的验证码
    private String MyValidate;
    // 从下一步返回时带回的帐号
    private String ReUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_finduser);
        initControll();
        initClick();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels pending requests carrying this class's tag, so a late response cannot start the
        // next screen after this one has stopped.
        if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
            VolleyTool.getInstance(this).getmRequestQueue().cancelAll(FinduserActivity.class.getSimpleName());
        }
    }

    /**
     * The back key opens the login screen, finishes this one and returns false; every other key
     * falls through to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击了返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(FinduserActivity.this, UserLoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    private void initControll() {

        setText(R.id.topMenuTitle, "找回密码");
        setGone(R.id.btnTopMore);

        // ReUserName is null when the activity is opened without the extra; the check below also
        // ignores an empty value and the literal text "null".
        ReUserName = getIntent().getStringExtra("ReUserName");

        // 绑定控件
        et_userNmae = (EditText) findViewById(R.id.et_userNmae);
        et_validator = (EditText) findViewById(R.id.et_validator);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_back = (Button) findViewById(R.id.btn_back);
        txt_validate = (TextView) findViewById(R.id.txt_validate);
        // A fresh code is shown on every open. It is replaced again when the code is tapped, after
        // a wrong entry, and after validation passes.
        MyValidate = getOutTradeNo();
        txt_validate.setText(MyValidate);

        // 跳转过来之后判断是否有输入的帐号
        if (ReUserName != null && !"".equals(ReUserName) && !"null".equals(ReUserName)) {
            et_userNmae.setText(ReUserName);
        }
    }

    // 设置点击
    private void initClick() {

        // 跳转到登录界面
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FinduserActivity.this, UserLoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // 前往下一步
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Validate()) {
                    // The code is replaced before the request is sent, so if the server rejects
                    // the account, the user must type the new code on the next try.
                    MyValidate = getOutTradeNo();
                    txt_validate.setText(MyValidate);
                    showLoading(getResources().getString(R.string.tip_commit));
                    DojudgeRegisterName(UserName);
                }

            }
        });

        // 验证码的重新生成
        txt_validate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyValidate = getOutTradeNo();
                txt_validate.setText(MyValidate);
            }
        });
    }

    /**
     * 验证帐号格式和验证码
     */
    private boolean Validate() {
        bind();

        // The checks run in order and the first failure wins: empty account, Validator.isChar
        // false, Validator.isLength(UserName, 4, 30) true, empty code, then code mismatch.
        String error = null;
        if (TextUtils.isEmpty(UserName)) {
            error = "请输入帐号！";
        } else if (!Validator.isChar(UserName)) {
            error = "帐号格式不正确！";
        } else if (Validator.isLength(UserName, 4, 30)) {
            error = "帐号输入的长度4-30个字符！";
        } else if (TextUtils.isEmpty(StrValidate)) {
            error = "请输入验证码！";
        } else if (!StrValidate.equals(MyValidate)) {
            // A wrong code also regenerates the displayed one, so the retry must match the new
            // value. The comparison is exact, so case and every character count.
            MyValidate = getOutTradeNo();
            txt_validate.setText(MyValidate);
            error = "验证码输入不正确！";
        }
        if (error != null) {
            MessShow(error);
        }

        return error == null;
    }

    // 绑定数据
    private void bind() {
        // Both inputs are trimmed, so surrounding spaces are ignored; for example " ab12 " is
        // checked and sent as "ab12".
        UserName = et_userNmae.getText().toString().trim();
        StrValidate = et_validator.getText().toString().trim();
    }

    /**
     * 验证帐号是否存在
     * 
     * @param iRegisterName
     */
    private void DojudgeRegisterName(String iRegisterName) {
        try {
            // The payload holds only LoginName and PlatformType. It is then encrypted and hashed
            // into ParaHashCBC and ParaHashMd5, the same way as the other requests.
            JSONStringer v = new JSONStringer().object().key("LoginName").value(iRegisterName).key("PlatformType")
                    .value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
            Log.i("v=============", v + "");

            Map<String, String> mCBCString = Encryption.getEncryption(v.toString());
            String MD5String = Encryption.getMD5(v.toString());

            String CBCString = mCBCString.get("CBCString");

            JSONStringer vehicle = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
                    .value(MD5String).endObject();

            JSONObject object = new JSONObject(vehicle.toString());

            String URL = getString(R.string.request_url) + "UserServices/CheckUserExistsOrPhoneIsBind";

            Log.i("URL=============", URL + "");

            MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Request.Method.POST, URL, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                dismissLoading();
                                Log.i("jsonobject", response.toString());
                                // The resource message request_faild is replaced by the server's
                                // ReturnMessage unless that is empty or the literal "null".
                                String mes = getResources().getString(R.string.request_faild);
                                if (!response.equals("") && response != null) {
                                    boolean IsSuccess = response.getBoolean("IsSuccess");
                                    String sm = response.getString("ReturnMessage");
                                    if (sm != null && !"".equals(sm) && !"null".equals(sm)) {
                                        mes = sm;
                                    }
                                    if (IsSuccess) {
                                        // Passes the trimmed account under "myUserName", the key
                                        // FinduserlastActivity reads to show and submit the
                                        // account.
                                        Intent intent = new Intent(FinduserActivity.this, FinduserlastActivity.class);
                                        intent.putExtra("myUserName", UserName);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        MessShow(mes);

                                    }
                                }
                            } catch (Exception e) {
                                // Parse failures end here with nothing shown to the user; the
                                // loading dialog was already dismissed at the top of the callback.
                                e.getStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissLoading();
                            MessShow(VolleyErrorHelper.getMessage(error, FinduserActivity.this));
                        }
                    });
            // The tag matches the one onStop cancels.
            jsonObjectRequest.setTag(FinduserActivity.class.getSimpleName());
            VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
        } catch (JSONException e1) {
            // A failure while building the JSON is only printed to the stack trace.
            e1.printStackTrace();
        }

    }
}
