/*
 * Lets a logged-in user change their password. onCreate binds the three input fields and the
 * confirm button, and loads the stored login name and decrypted password when PropertiesManage
 * reports a login. Tapping confirm runs Validate, which rereads the fields through bind and checks
 * them in a fixed order. If they pass, savePassword posts the current credentials plus the new
 * password as an encrypted and hashed JSON body through the shared Volley queue. A successful
 * reply opens the login screen, clears the stored login data and finishes; onRestart reloads the
 * credentials and onStop cancels requests tagged with this class's simple name.
 */
package com.hk515.activity.set;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.user.UserLoginActivity;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.Validator;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.Map;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 修改密码界面活动
 */
public class ModifyPasswordAct extends BaseActivity
{

    private Button btn_sure;
    private EditText edit_old, edit_new, edit_newtwo;
    private String OldPassword, Password, RePassword;
    private String opassword = ""; // 本地解密密码
    private PropertiesManage manage;
    private String loginName = ""; // 登录名
    private String loginPwd = ""; // 登录密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_modify_password);
        initControll();
        initClick();
    }

    private void initControll() {
        setText(R.id.btn_back,"返回");
        setText(R.id.topMenuTitle, "修改密码");
        setGone(R.id.btnTopMore);
        setClickBackListener(R.id.btn_back);

        // The old-password field is the view with id et_newPassword and the new-password field is
        // et_password, so the ids do not match the roles of the fields.
        edit_old = (EditText) findViewById(R.id.et_newPassword);
        edit_new = (EditText) findViewById(R.id.et_password);
        edit_newtwo = (EditText) findViewById(R.id.et_passwordAgin);
        btn_sure = (Button) findViewById(R.id.btn_next);

        manage = new PropertiesManage();
        // When no login is reported, loginName and loginPwd stay empty strings, and savePassword
        // sends those empty strings.
        if (manage.IsLogin()) {
            // 名字
            loginName = info.getLoginName();
            // 密码
            loginPwd = info.getPasswordDecrypt();
        }

    }

    private void initClick() {
        // 设置OnClickListener
        btn_sure.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Validate fills the Password field through bind, so it must run before
                // savePassword reads Password; the loading dialog appears only once validation has
                // passed.
                if (Validate()) {
                    showLoading("提示", "正在提交请稍候！");
                    savePassword(Password);
                }
            }
        });

        // OnTouch 改变文字颜色
        btn_sure.setOnTouchListener(new Button.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn_sure.setTextColor(getResources().getColor(R.color.white));
                } else {
                    btn_sure.setTextColor(getResources().getColor(R.color.btn_blue));
                }
                // Returning false leaves the event unconsumed, so the click listener still fires.
                // The text turns white on press and blue on every other action, including move and
                // release.
                return false;
            }
        });
    }

    // 验证
    private boolean Validate() {
        String msgString = null;
        // Reads the field text before any check, so the checks see what is currently typed.
        bind();
        // 获取解密后的密码
        if (isLogin) {
            opassword = info.getPasswordDecrypt();
        }

        // The checks stop at the first failure, so their order decides which single message is
        // shown. Example: a correct old password with new password "abc12" stops at the length
        // check.
        if (TextUtils.isEmpty(OldPassword)) {
            msgString = "旧密码没有填写！";
        } else if (!opassword.equals(OldPassword)) {
            msgString = "旧密码输入错误！";
        } else if (TextUtils.isEmpty(Password)) {
            msgString = "新密码没有填写！";
        } else if (Password.length() < 6) {
            msgString = "密码输入的长度6-16个字符！";
        } else if (Validator.isLength(Password, 6, 16)) {
            msgString = "密码输入的长度6-16个字符！";
        } else if (Password.contains(" ")) {
            msgString = "密码中不能包含空格！";
        } else if (Validator.isContainsChinese(Password)) {
            msgString = "密码中不能包含中文！";
        } else if (TextUtils.isEmpty(RePassword)) {
            msgString = "重复密码没有填写！";
        } else if (!Password.equals(RePassword)) {
            msgString = "两次密码输入不一致！";
        }

        // A null message means every check passed.
        if (msgString != null) {
            MessShow(msgString);
            return false;
        } else
            return true;
    }

    // 获取输入框的数据
    private void bind() {
        OldPassword = edit_old.getText().toString();
        Password = edit_new.getText().toString();
        RePassword = edit_newtwo.getText().toString();
    }

    // 保存密码
    private void savePassword(String password) {
        String mpw = null;
        // Replaces each plus sign with "%2B" and leaves all other characters as they are; for
        // example "a+b1" becomes "a%2Bb1".
        mpw = password.replace("+", "%2B");

        try {
            // Identifies the user by the stored login name and decrypted password rather than the
            // typed old password; Validate has already required the two to match.
            JSONStringer loginJson = new JSONStringer().object()
                    .key("LoginName").value(loginName)
                    .key("PassWord").value(loginPwd)
                    .key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
                    .key("NewPassWord").value(mpw)
                    .endObject();

            // The encrypted form and the MD5 are both computed over the same JSON text. The
            // request body carries only these two values, not the plain JSON.
            Map<String, String> mCBCString = Encryption.getEncryption(loginJson.toString());
            String MD5String = Encryption.getMD5(loginJson.toString());
            String CBCString = mCBCString.get("CBCString");
            JSONStringer hashJson = new JSONStringer().object()
                    .key("ParaHashCBC").value(CBCString)
                    .key("ParaHashMd5").value(MD5String)
                    .endObject();
            JSONObject object = new JSONObject(hashJson.toString());

            String URL = getString(R.string.request_url) + "SetupManagementServices/UpdateDoctorUserPwd";
            MyJsonObjectRequest request = new MyJsonObjectRequest(Method.POST, URL, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // 提交完成
                            pdDialog.dismiss();
                            // Fallback text, kept when the reply has no non-empty ReturnMessage.
                            String ReturnMessage = "您的网络不太给力，请稍候再试！";
                            if (response != null && !"".equals(response)) {
                                try {
                                    // getBoolean and getString throw when a key is missing. The
                                    // catch below then only logs, so the user sees no message,
                                    // although the dialog is already dismissed.
                                    boolean IsSuccess = response.getBoolean("IsSuccess");
                                    String sm = response.getString("ReturnMessage");
                                    if (sm != null && !"".equals(sm)) {
                                        ReturnMessage = sm;
                                    }
                                    if (IsSuccess) {
                                        MessShow(ReturnMessage);
                                        // 更改密码成功回到登录界面
                                        Intent intent = new Intent(ModifyPasswordAct.this, UserLoginActivity.class);
                                        // The login screen is started first. RemoveConfig runs
                                        // only if logoff returns true.
                                        startActivity(intent);
                                        // 清除用户的登录信息
                                        boolean res = manage.logoff();
                                        if (res) {
                                            manage.RemoveConfig(false);
                                        }
                                        // Finishing removes this screen, so going back from the
                                        // login screen does not return here.
                                        finish();
                                    }
                                    else
                                        MessShow(ReturnMessage);
                                } catch (Exception e) {
                                    ErrorLog.W("Activity", e);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // 提交完成
                    pdDialog.dismiss();
                    // The error path also dismisses the loading dialog before showing the message
                    // derived from the Volley error.
                    MessShow(VolleyErrorHelper.getMessage(error, ModifyPasswordAct.this));
                }
            });

            // This tag is the key that onStop passes to cancelAll.
            request.setTag(ModifyPasswordAct.class.getSimpleName());
            VolleyTool.getInstance(this).getmRequestQueue().add(request);

        } catch (Exception e) {
            // An exception while building the body is only printed, and no request is queued.
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Reloads the credentials when the activity comes back from being stopped.
        manage = new PropertiesManage();
        if (manage.IsLogin()) {
            // 名字
            loginName = info.getLoginName();
            // 密码
            loginPwd = info.getPasswordDecrypt();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
            // Volley does not deliver responses for cancelled requests, so no callback touches
            // this activity after it stops.
            VolleyTool.getInstance(this).getmRequestQueue().cancelAll(ModifyPasswordAct.class.getSimpleName());
        }
    }
}
