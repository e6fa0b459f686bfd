/*
 * Registers a new account. The form is checked locally, then the account name, password, a fixed
 * cooperation source type and the platform type are serialized, wrapped as an Encryption CBC
 * string plus MD5 hash, and posted to UserServices/NewRegFamilyUser. onCreate must run
 * initControll before initClick, because the listeners use the views looked up there. On a
 * successful response the whole response goes to loginReguest, the soft keyboard is hidden, and a
 * popup offers to continue to UserRegisterRealActivity or to close. The toolbar back button and
 * the hardware back key both reopen UserLoginActivity, and onStop cancels pending requests that
 * carry this class's tag.
 */
package com.hk515.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.android.volley.Request.Method;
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

public class UserRegisterActivity extends BaseActivity {

    private EditText et_userNmae;
    private EditText et_password;
    private EditText et_passwordAgin;
    private Button btn_back;
    private Button btn_next, btn_popup_ok, btn_popup_cancel;
    private PopupWindow popupWindow;
    private View view;

    /**
     * Filled by bind. Only UserName is trimmed; both passwords are kept exactly as typed, so
     * Validate can reject spaces in them.
     */
    private String UserName, Password, RePassword;

    // 合作来源类型
    private int CooperationSourceType = 124;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.userregister);
        initControll();
        initClick();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels by the tag DoregisterName sets, so a late registration response does not reach a
        // stopped screen.
        if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
            VolleyTool.getInstance(this).getmRequestQueue().cancelAll(UserRegisterActivity.class.getSimpleName());
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key opens the login screen and closes this one; super.onKeyDown is not called
        // for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(UserRegisterActivity.this,
                    UserLoginActivity.class);
            startActivity(intent);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 初始化控件
     */
    private void initControll() {
        setText(R.id.topMenuTitle, "注册");
        setGone(R.id.btnTopMore);
        setClickBackListener(R.id.btn_back);
        btn_back = (Button) this.findViewById(R.id.btn_back);
        et_userNmae = (EditText) this.findViewById(R.id.et_userNmae);
        et_password = (EditText) this.findViewById(R.id.et_password);
        et_passwordAgin = (EditText) this.findViewById(R.id.et_passwordAgin);
        btn_next = (Button) this.findViewById(R.id.btn_next);
        // Turning off long click on both password fields keeps the selection and copy menu from
        // opening, so the confirmation field cannot be filled by pasting through it.
        et_password.setLongClickable(false);
        et_passwordAgin.setLongClickable(false);
    }

    /**
     * 事件
     */
    private void initClick() {
        // Gives the toolbar back button the same path as the hardware back key: reopen login, then
        // finish.
        btn_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserRegisterActivity.this,
                        UserLoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        btn_next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading indicator shown here is cleared by whichever response listener runs.
                if (Validate()) {
                    showLoading(getResources().getString(R.string.tip_commit));
                    DoregisterName();
                }

            }
        });
    }


    /**
     * 判断是否全部有效
     *
     * @return true：全部有效；false：不全部有效
     */
    private boolean Validate() {
        bind();
        // Checks run in order and the first failure wins. With an accepted account, the password
        // "ab c" (4 characters) reports the length message, not the space message, because the
        // length check comes before the space check.
        String msgString = null;

        if (TextUtils.isEmpty(UserName)) {
            msgString = "请输入帐号！";
        } else if (!Validator.isChar(UserName)) {
            msgString = "帐号格式不正确！";
        } else if (Validator.isLength(UserName, 4, 30)) {
            msgString = "帐号输入的长度4-30个字符！";
        } else if (TextUtils.isEmpty(Password)) {
            msgString = "请输入密码！";

        } else if (Password.length() < 6) {
            msgString = "密码输入的长度6-16个字符！";

        } else if (Validator.isLength(Password, 6, 16)) {
            msgString = "密码输入的长度6-16个字符！";
        } else if (Password.contains(" ")) {
            msgString = "密码中不能包含空格！";
        } else if (Validator.isContainsChinese(Password)) {
            msgString = "密码中不能包含中文！";
        } else if (TextUtils.isEmpty(RePassword)) {
            msgString = "请输入确认密码！";
        } else if (!Password.equals(RePassword)) {
            msgString = "密码、确认密码输入不一致！";
        }

        if (msgString != null) {
            MessShow(msgString);
        }

        return (msgString == null);
    }

    /**
     * 绑定属性
     */
    private void bind() {
        // Trimming the account makes " user1 " validate and register as "user1".
        UserName = et_userNmae.getText().toString().trim();
        Password = et_password.getText().toString();
        RePassword = et_passwordAgin.getText().toString();
    }

    /**
     * 显示对话框
     */
    private void showWindow(View parent) {
        // The popup is built on the first call only and reused afterwards; later calls just show
        // it again with the same listeners.
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.register_ok, null);
            popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            btn_popup_cancel = (Button) view.findViewById(R.id.btn_popup_cancel);
            btn_popup_ok = (Button) view.findViewById(R.id.btn_popup_ok);

            btn_popup_ok.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserRegisterActivity.this,
                            UserRegisterRealActivity.class);
                    // Passes the MyFlags extra with value 1 to UserRegisterRealActivity.
                    intent.putExtra("MyFlags", 1);
                    startActivity(intent);
                    finish();
                    popupWindow.dismiss();
                }
            });
            btn_popup_cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel closes the registration screen without opening the login screen,
                    // unlike the back paths.
                    finish();
                    popupWindow.dismiss();
                }
            });
        }

        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
        // Centred over the window of the given parent view, which must be attached for
        // showAtLocation to have a window token.
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

    }

    /**
     * 进行注册
     */
    private void DoregisterName() {

        try {
            // Same shape as the login payload, plus CooperationSourceType.
            JSONStringer aPostData = new JSONStringer().object()
                    .key("LoginName").value(UserName).key("PassWord")
                    .value(Password).key("CooperationSourceType")
                    .value(CooperationSourceType).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
                    .endObject();

            // Same wrapping as login: the CBC string and MD5 hash of one serialized inner payload
            // become the outer body fields.
            Map<String, String> mCBCString = Encryption
                    .getEncryption(aPostData.toString()); // 加密
            String MD5String = Encryption.getMD5(aPostData.toString()); // 加密
            String CBCString = mCBCString.get("CBCString");

            JSONStringer vehicle = new JSONStringer().object()
                    .key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
                    .value(MD5String).endObject();

            JSONObject object = new JSONObject(vehicle.toString());

            String URL = getString(R.string.request_url)
                    + "UserServices/NewRegFamilyUser";

            MyJsonObjectRequest request = new MyJsonObjectRequest(Method.POST,
                    URL, object, new Response.Listener<JSONObject>() {
                public void onResponse(final JSONObject response) {
                    try {
                        Log.i("response", response.toString());
                        String ReturnMessage = getResources().getString(
                                R.string.request_faild);
                        // The indicator is dismissed before the response is parsed, so it also
                        // clears when parsing later fails.
                        dismissLoading();

                        if (!response.equals("")&&response!=null) {
                            boolean IsSuccess = response
                                    .getBoolean("IsSuccess");
                            String rm = response.getString("ReturnMessage");
                            if (hasValue(rm))
                                ReturnMessage = rm;

                            if (IsSuccess) {
                                // loginReguest receives the full response before the keyboard is
                                // hidden and the success popup is shown.
                                loginReguest(response);
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                // isActive with no argument reports whether any view is active in
                                // the input method; only then is hiding attempted.
                                boolean isOpen = imm.isActive();
                                if (isOpen) {
                                    // 隐藏软键盘
                                    Object imeService = getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (imeService != null
                                            && imeService instanceof InputMethodManager) {
                                        InputMethodManager tempInputMethodManager = (InputMethodManager) imeService;
                                        UserRegisterActivity thisActivity = UserRegisterActivity.this;
                                        if (thisActivity != null
                                                && thisActivity instanceof UserRegisterActivity) {
                                            View view = thisActivity
                                                    .getCurrentFocus();
                                            // Without a focused view there is no window token to
                                            // pass, so the keyboard is left as is.
                                            if (view != null
                                                    && view instanceof View) {
                                                IBinder ibinder = view
                                                        .getWindowToken();
                                                tempInputMethodManager
                                                        .hideSoftInputFromWindow(
                                                                ibinder, InputMethodManager.HIDE_NOT_ALWAYS);
                                            }
                                        }
                                    }
                                }
                                // The popup is anchored on btn_next, found again by its id.
                                showWindow(findViewById(R.id.btn_next)); // 注册成功

                            } else
                                MessShow(ReturnMessage); // 注册失败

                        }

                    } catch (Exception e) {
                        // Missing IsSuccess or ReturnMessage keys, or a failure inside the success
                        // handling, end here with the generic failure message.
                        Log.e("response", "register response handling failed", e);
                        MessShow(getResources().getString(R.string.request_faild));
                    }
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    // Error responses clear the loading indicator before showing the text
                    // VolleyErrorHelper derives from the error.
                    dismissLoading();
                    MessShow(VolleyErrorHelper.getMessage(error,
                            UserRegisterActivity.this));
                }
            });
            // Must match the tag that onStop cancels.
            request.setTag(UserRegisterActivity.class.getSimpleName());
            VolleyTool.getInstance(this).getmRequestQueue().add(request);
        } catch (JSONException e) {

            // If the JSON cannot be built, the failure is only logged and no request is queued.
            e.printStackTrace();
        }

    }


}
