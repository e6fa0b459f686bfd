/*
 * Composes and sends a reply to a micro-interview question. The interview, question and doctor
 * identifiers arrive as intent extras, and the user id comes from the stored login. The send
 * button validates the text, then Register calls the reply service on a worker thread and passes
 * the server's ReturnData to handler. On "1" the handler opens WBwftnrActivity for the same
 * interview; otherwise it shows a failure and closes with a result.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.util.PropertiesManage;
import com.hk515.util.Validator;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WBwftReplayActivity extends BaseActivity {
    private EditText et_content;
    private Button btn_sent, btn_back;
    private String microInterviewId;//访谈ID 
    private String byReplyUserId;//访谈人ID 
    private String ReplyContent;//回复内容 
    /**
     * Title, DoctorID and DoctorUserID are not sent with the reply; they are only forwarded to
     * WBwftnrActivity after a successful send.
     */
    private String Title;//访谈Title 
    private String DoctorID;//访谈参数 
    private String DoctorUserID;//访谈参数 
    private String UserID;//用户ID
    private String QuestionID;//所属问题ID 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wb_wft_replaycontent);
        initControll();
        initClick();
    }

    private void initControll() {
        et_content = (EditText) findViewById(R.id.ET_sixin2);
        btn_sent = (Button) findViewById(R.id.btnTopSX2);
        setText(R.id.btnTopSX2, "发送");
        setText(R.id.topMenuTitle, "回复");
        btn_back = (Button) findViewById(R.id.btnTopBack);
        PropertiesManage manage = new PropertiesManage();
        UserLogin info = manage.GetUser();
        // The replying user's id is taken from the stored login, not from the intent.
        UserID = info.getId();
        Intent intent = this.getIntent();
        microInterviewId = intent.getStringExtra("microInterviewId");
        byReplyUserId = intent.getStringExtra("byReplyUserId");
        QuestionID = intent.getStringExtra("QuestionID");
        Title = intent.getStringExtra("Title");
        DoctorID = intent.getStringExtra("DoctorID");
        DoctorUserID = intent.getStringExtra("DoctorUserID");
    }

    private void initClick() {
        btn_sent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Validate also stores the typed text in ReplyContent, which Register then
                // sends.
                if (Validate()) {
                    showLoading("提示","请稍候！");
                    Thread thread=new Thread(new Runnable(){

                        @Override
                        public void run() {
                            Register();
                        }
                    });
                    thread.start();
                }
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The starting intent is passed back as the result data.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });

    }

    /**
     * Returns true when the text may be sent. Otherwise it shows the first problem found (empty
     * text, then the length check) and returns false.
     */
    private boolean Validate() {
        ReplyContent = this.et_content.getText().toString();
        String msgString = null;
        if (TextUtils.isEmpty(ReplyContent)) {
            msgString = "回复不能为空！";

        } else if (Validator.isLength(ReplyContent, 1, 401)) {
            msgString = "回复的长度1-400个字符！";
        }
        if (msgString != null) {
            MessShow(msgString);
        }
        return msgString == null;
    }

    /**
     * 发送回复的网络请求，结果通过handler返回
     * 
     */
    private void Register() {
        // Stays empty if the request or the parsing fails, which the handler treats as a failed
        // send.
        String IsSuccss = "";
        HKRestClient client = new HKRestClient();
        try {
            String encodedContent = "";
            try {
            	//采用URLEncoder进行URL编码转换,将字符串中某些字符进行转换,替换前都是字符串,替换后变成16进制的格式
                encodedContent = URLEncoder.encode(ReplyContent, "UTF-8");
                //将字符串中"+"号替换为%20
                encodedContent = encodedContent.replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // ReplyContent is overwritten with the encoded text. For example, "a b+c" encodes to
            // "a+b%2Bc" and then becomes "a%20b%2Bc", so spaces reach the server as %20 and a
            // literal plus stays %2B. If encoding throws, an empty reply is sent.
            ReplyContent = encodedContent;
            // Only the reply text is encoded; the id values are inserted into the query as given.
            String Url = "MicroInterviewService/ReplyMicroInterviewQuestion?userId=" + UserID
                    + "&microInterviewId=" + microInterviewId + "&byReplyUserId="
                    + byReplyUserId + "&replyContent=" + ReplyContent + "&QuestionID="
                    + QuestionID;
            String str = client.getString(Url);
            JSONObject jObject = new JSONObject(str);
            IsSuccss = jObject.getString("ReturnData");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            ErrorLog.W("WBwfttiwenActivity", e);
        }
        // A message is also sent after a caught IO or JSON failure, so the handler still dismisses
        // the loading dialog.
        Bundle bundle = new Bundle();
        Message message = handler.obtainMessage();
        bundle.putString("ReturnMessage", IsSuccss);
        message.setData(bundle);
        message.sendToTarget();
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            pdDialog.dismiss();
            // The server signals success with ReturnData "1"; anything else, including the empty
            // default, counts as failure.
            if (msg.getData().getString("ReturnMessage").equals("1")) {
                MessShow("发送回复成功！");
                Intent intent = new Intent(WBwftReplayActivity.this,
                        WBwftnrActivity.class);
                // The extra key is spelled as shown, so the receiving screen has to read the same
                // spelling.
                intent.putExtra("MicroIinterviewID",microInterviewId );
                intent.putExtra("Title",Title );
                intent.putExtra("DoctorID",DoctorID );
                intent.putExtra("DoctorUserID",DoctorUserID );
                startActivity(intent);
                finish();
            } else {
                MessShow("发送回复失败！");
                // On failure the starting intent goes back as the result data before the screen
                // closes.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        }
    };
}
