/*
 * Lets the doctor change the login name and the password. onCreate shows the current name from the
 * "userzh" extra. The confirm button runs Validate, which reads the inputs through Bind. Register
 * then posts the new and old name and password on a worker thread, and handler shows the server's
 * message and closes the screen on ReturnData "1".
 */
package com.hk515.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ControlManage;
import com.hk515.util.ErrorLog;
import com.hk515.util.Validator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/***********************************************
 * 修改密码 *
 ********************************************/
public class DocEdit2Activity extends BaseActivity {

    /**
     * oldloginame and password hold the values at entry and are sent as OldLoginName and
     * OldPassword. userzh, newpassword and twopassword are filled only by Bind.
     */
    private String password, oldloginame, userzh, twopassword;
    private String newpassword;
    private Button brn_sure;

    /**
     * 程序创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doc_edit2);
        setClickBackListener(R.id.btnTopBack);
        setText(R.id.topMenuTitle, "修改资料");
        brn_sure = (Button) findViewById(R.id.btnforsure);
        Intent intent = getIntent();
        oldloginame = intent.getStringExtra("userzh");
        setText(R.id.bindLab_zh, oldloginame);
        // The current password comes from the base class, not from user input.
        password = super.getPassWord();
        setnot(R.id.bindLab_mm);
        brn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (Validate()) {
                    showLoading("提示", "正在提交数据请稍候！");
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Register();
                        }
                    });
                    thread.start();
                }
            }
        });
    }

    /**
     * 更改密码
     */
    private void Register() {
        JSONObject resultInfo;
        JSONStringer vehicle;
        try {
            // 获得消息对象
            Message msg = handler.obtainMessage();
            // The body has the shape
            // {"doctorViewPhone":{"LoginName","OldLoginName","Password","OldPassword"}}, with the
            // entered name and new password alongside the originals.
            vehicle = new JSONStringer().object().key("doctorViewPhone").object().key("LoginName").value(userzh)
                    .key("OldLoginName").value(oldloginame).key("Password").value(newpassword).key("OldPassword")
                    .value(password).endObject().endObject();
            resultInfo = jsonHelper.postLoading(getResource(R.string.EDIT_DOCTORETWO), vehicle.toString());
            Bundle b = new Bundle();
            b.putString("ReturnMessage", resultInfo.getString("ReturnMessage"));
            b.putString("ReturnData", resultInfo.getString("ReturnData"));
            msg.setData(b);
            msg.sendToTarget();
        } catch (JSONException e) {
            ErrorLog.W("UserRegisterAcitvity", e);
            Message failMsg = handler.obtainMessage();
            Bundle failData = new Bundle();
            failData.putString("ReturnMessage", "修改失败！");
            failData.putString("ReturnData", "0");
            failMsg.setData(failData);
            failMsg.sendToTarget();
        }
    }

    /**
     * 更改密码的响应
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pdDialog.dismiss();
            Bundle b = msg.getData();
            // Only ReturnData "1" finishes the activity. Any other value keeps the form open and
            // shows the returned message.
            if (b.getString("ReturnData") != null) {
                if (b.getString("ReturnData").equals("1")) {
                    MessShow(b.getString("ReturnMessage"));
                    finish();
                } else
                    MessShow(b.getString("ReturnMessage"));
            } else
                MessShow(b.getString("修改失败！"));
        }
    };

    /**
     * 进行验证
     */
    private boolean Validate() {
        // Bind must run first, because the fields checked below are set only there.
        Bind();
        String message = null;
        // The chain stops at the first failing rule. For example, new "abc123" with confirm
        // "abc124" gives the mismatch message, a matching "12345" gives the too-short message, and
        // an empty new password gives the enter-new-password message.
        if (TextUtils.isEmpty(userzh))
            message = "账号不能为空！";
        else if (!Validator.isChar(userzh))
            message = "用户名格式不正确！";
        else if (Validator.isLength(userzh, 6, 18))
            message = "用户名输入的长度6-14个字符！";
        else if (!TextUtils.isEmpty(newpassword)) {
            if (!newpassword.equals(twopassword))
                message = "两次密码输入不一致！";
            else if (newpassword.length() < 6)
                message = "密码不能小于6位";
        } else if (TextUtils.isEmpty(newpassword))
            message = "请输入新密码！";
        if (message != null) {
            MessShow(message);
        }
        // It returns true only when no rule set a message; the message has already been shown.
        return message == null;
    }

    /**
     * 读取账号和密码输入
     */
    public void Bind() {
        // The values come from the account field and the two password fields on the form.
        ControlManage CManage = new ControlManage(this);
        userzh = CManage.getControlValue(R.id.bindLab_zh);
        newpassword = CManage.getControlValue(R.id.bindLab_xmm);
        twopassword = CManage.getControlValue(R.id.bindLab_qrmm);
    }
}
