/*
 * Sends a question to one doctor, or to several when DOCUserID holds a comma-separated list.
 * initControll reads the logged-in user id and the doctor id and name from the intent, and
 * initClickListener wires the back and send buttons. Send runs Validate on the main thread, then
 * calls Register on a worker thread. Register posts the numeric result to handler, which shows
 * success or failure. The same thread then starts the next screen right away, without waiting for
 * the handler.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class WBfstiwenActivity extends BaseActivity {
	private Button btnback;
	private Button btn_fs;
	private EditText edt_nr;
	private String ReplyContent;
	private String UserID;
	private String DOCUserID;
	private String DocName;
	private int issuccess;
	private TextView txt_docName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_hf_tiwen);
		initControll();
		initClickListener();
	}
	private void initControll(){
		PropertiesManage propertiesManage= new PropertiesManage();
		UserLogin user = propertiesManage.GetUser();
		
		this.UserID=user.getId();
		Intent intent=this.getIntent();
		this.DOCUserID=intent.getStringExtra("DOCUserID");
		this.DocName=intent.getStringExtra("DocName");
		btn_fs=(Button)this.findViewById(R.id.btnTopSX);
		edt_nr=(EditText)this.findViewById(R.id.et_Content);
		txt_docName=(TextView)this.findViewById(R.id.txt_docName);
		btnback=(Button)this.findViewById(R.id.btnTopBack);
		txt_docName.setText("提问医生："+this.DocName);
	}
	private void initClickListener(){
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WBfstiwenActivity.this.setResult(RESULT_OK,WBfstiwenActivity.this.getIntent());
				WBfstiwenActivity.this.finish();
			}
		});
		btn_fs.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(Validate()){
					showLoading("提示", "请稍候！");
					Thread thread = new Thread(new Runnable() {
						public void run() {
							Register(DOCUserID);
							Intent intent;
							// A comma marks several doctors. "12" opens WBtiwenxqActivity with
							// that doctor's id and name. "12,34" opens WBtiwenActivity with no
							// extras.
							if(DOCUserID.indexOf(",")<0){
								intent = new Intent(WBfstiwenActivity.this, WBtiwenxqActivity.class);
								intent.putExtra("ByAskUserID", DOCUserID);
								intent.putExtra("ByAskUserName", DocName);
							}
							else
								intent = new Intent(WBfstiwenActivity.this, WBtiwenActivity.class);
							WBfstiwenActivity.this.startActivity(intent);
						}
					});
					thread.start();
				}
			}
		});
	}
	private boolean Validate(){
		boolean result = true;
		String msg = null;
		ReplyContent = edt_nr.getText().toString();
		System.out.println("ss*-*-"+ReplyContent.length());
		Log.i("sss-*-*+",ReplyContent.length()+"");
		// The checks run in order, and the later length check overwrites msg, so when both apply
		// the length message is the one shown.
		if(TextUtils.isEmpty(ReplyContent))
			msg = "提问消息不能为空！";
		// Validator.isLength is called with 1 and 301 here, and whenever it returns true the send
		// is blocked.
		if (Validator.isLength(ReplyContent, 1, 301))
			msg = "输入长度1-300个字符！";	
		if (msg != null){
			MessShow(msg);
			result = false;}
		return result;	
	}
	
	private void Register(String docID){
		HKRestClient bopClient = new HKRestClient();
		String content="";
		try {
			// The text is trimmed first, then form-encoded, with "+" turned into %20 so spaces
			// survive in the query. On an encoding error, content stays empty.
			content = URLEncoder.encode(ReplyContent.trim(), "UTF-8");
			content=content.replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		
		// The handler reads zero as failure, so this reset makes a network or parse error report
		// as not sent.
		this.issuccess = 0;
		try {
			String jsonString="";
			// The branch tests the field DOCUserID while the URL uses the docID argument; the only
			// caller passes the same value. A single id goes to askQuestion, and a list goes to
			// submitQuestion with the ids still comma-joined.
			if(DOCUserID.indexOf(",")<0)
				 jsonString=bopClient.getString("QuestionService/askQuestion?userID="+this.UserID +"&docotorUserID="+docID+"&questionContent="+content+"&tip=1");
			else
				jsonString=bopClient.getString("QuestionService/submitQuestion?userID="+this.UserID +"&doctorsUserID="+docID+"&questionContent="+content+"&tip=1");
		    JSONObject mjsonobject = new JSONObject(jsonString);	
		    this.issuccess = mjsonobject.getInt("ReturnData");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			ErrorLog.W("WBfstiwenActivity", e);
		}
		
		Bundle bundle = new Bundle();
		Message msg = handler.obtainMessage();
		bundle.putInt("ReturnMessage",issuccess);
        msg.setData(bundle);
        msg.sendToTarget();
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pdDialog.dismiss();
			// Any ReturnData above 0 counts as success. Zero, a negative value or the reset value
			// after an error shows the failure message.
			if (msg.getData().getInt("ReturnMessage")>0) {
				MessShow("发送成功！");
			}	
			else{
				MessShow("发送失败！");
			}
		}
	};
}
