/*
 * Shows one doctor's profile text. onCreate reads the doctorId extra and calls getData, which
 * shows a loading dialog and fetches the doctor detail on a worker thread. Each branch posts one
 * message whose bundle holds a content string, either the Hobby field or the placeholder text. The
 * handler dismisses the dialog and writes that string into labContent.
 */
package com.hk515.activity.yygh;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.entity.JsonResultInfo;
import com.hk515.entity.ReturnInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class YyghDoctorDetialActivity extends BaseActivity {
    /**
     * Created as a field initializer while the activity is built on the main thread, so
     * handleMessage runs there and may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Bundle bundle = msg.getData();
            pdDialog.dismiss();
            String content = bundle.getString("content");
            setText(R.id.labContent, content);
        }
    };
    private String doctorId;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yyghdoctordetial);
        setText(R.id.topMenuTitle, "医生简介");
        setClickBackListener(R.id.btnTopBack);

        // Appended as is to the request path, so a missing extra makes the path end in the text
        // null.
        doctorId = getIntent().getStringExtra("doctorId");
        initBottomHomeButtonClickListener();
        // The gotoList control gets the same back behaviour as btnTopBack.
        setClickBackListener(R.id.gotoList);
        setBackgroundDrawable(R.id.gotodetail, R.drawable.nav5b);
        getData();
    }

    protected void getData() {
        showLoading("提示", "加载中...");
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                //	/YyghService/GetHY_DoctorDetail/{ID}
                try {
                    JsonResultInfo result = jsonHelper.getJsonResultInfoLoading("YyghService/GetHY_DoctorDetail/" + doctorId);
                    ReturnInfo info = result.getReturnInfo();
                    // A message with the content is posted when the result reports success;
                    // otherwise the placeholder text is sent to the handler.
                    if (info.GetIsSuccess()) {
                        JSONObject dataJson = info.getReturnData();
                        if (dataJson == null) {
                            Message msg = handler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putString("content", "暂无详细");
                            msg.setData(bundle);
                            msg.sendToTarget();
                        } else {
                            // getString throws if "Hobby" is absent; the catch below logs it
                            // and sends the placeholder text.
                            String content = dataJson.getString("Hobby");
                            Message msg = handler.obtainMessage();
                            Bundle bundle = new Bundle();
                            // An empty or null Hobby also falls back to the placeholder, so this
                            // path does not leave labContent blank.
                            bundle.putString("content", TextUtils.isEmpty(content) ? "暂无详细" : content);
                            msg.setData(bundle);
                            msg.sendToTarget();
                        }
                    } else {
                        Message msg = handler.obtainMessage();
                        // Message.getData creates the bundle on first use, so the string can be
                        // put straight into it without setData.
                        msg.getData().putString("content", "暂无详细");
                        msg.sendToTarget();
                    }
                } catch (JSONException e) {
                    ErrorLog.W("YyghDoctorDetialActivity", e);
                    // The dialog is still dismissed on a parse error, because this catch posts a
                    // message just like the other branches.
                    Message msg = handler.obtainMessage();
                    msg.getData().putString("content", "暂无详细");
                    msg.sendToTarget();
                }
            }
        });
        thread.start();
    }
}
