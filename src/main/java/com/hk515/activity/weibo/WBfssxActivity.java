/*
 * Composes and sends a reply to a private letter. onCreate reads the logged-in user id, plus the
 * receiver ids, sender name and parent letter id from the launching intent. The send button runs
 * Validate on the main thread and, if it passes, runs Register on a worker thread. Register makes
 * one GET request and hands the IsSuccess string to handler. The handler dismisses the loading
 * dialog, reports the outcome and brings WBsixinActivity to the front.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class WBfssxActivity extends BaseActivity{
	private Button btnback;
	private Button btn_fs;
	private EditText edt_nr;
	private String ReplyContent;
	private String UserID;
	private String SendContent;
	private String SendName;
	private String parentPrivateletterID;
	private String ReceiveUserID;
	private String ReceiveUserDetailID;
	private String PrivateLetterContent;
	private String issuccess;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_hf_sixin);
		btnback=(Button)this.findViewById(R.id.btnTopBack);
		this.btnback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands the launching intent back as result data with RESULT_OK before finishing.
				WBfssxActivity.this.setResult(RESULT_OK,WBfssxActivity.this.getIntent());
				WBfssxActivity.this.finish();
			}
		});
		PropertiesManage propertiesManage= new PropertiesManage();
		UserLogin user = propertiesManage.GetUser();
		
		this.UserID=user.getId();
		btn_fs=(Button)this.findViewById(R.id.btnTopSX1);
		edt_nr=(EditText)this.findViewById(R.id.ET_sixin1);
		
		Intent intent=this.getIntent();
		ReceiveUserID=intent.getStringExtra("ReceiveUserID");
		ReceiveUserDetailID=intent.getStringExtra("ReceiveUserDetailID");
		SendName=intent.getStringExtra("SendName");
		parentPrivateletterID=intent.getStringExtra("parentPrivateletterID");
		
		this.setText(R.id.name_sixin, this.SendName);
		btn_fs.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(Validate()){
					showLoading("提示", "请稍候！");
					Thread thread = new Thread(new Runnable() {
						public void run() {
							Register();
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
		// The length message is set whenever Validator.isLength returns true for the range 1 to
		// 300. Validate then shows it and returns false, which blocks the send.
		if (Validator.isLength(ReplyContent, 1, 300))
			msg = "用户名输入的长度1-300个字符！";
		if (msg != null){
			MessShow(msg);
			result = false;}
		return result;
	}
	private void Register(){
		HKRestClient bopClient = new HKRestClient();
		String content="";
		try {
			// URLEncoder produces form encoding, where a space becomes "+". Replacing that with
			// %20 keeps spaces literal in the query string: "hi there" becomes hi+there and then
			// hi%20there. If encoding throws, content stays empty.
			content = URLEncoder.encode(this.ReplyContent, "UTF-8").replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reset before each request so an IOException or JSONException leaves null. The handler
		// treats null as failure, because only the exact string "true" counts as success.
		this.issuccess = null;
		try {
		    // Every value is concatenated into the query string, but only the reply text is
		    // encoded here.
		    String jsonString=bopClient.getString("PrivateLetterService/sendPrivateLetter?userID="+this.UserID +"&ReceiveUserID="+this.ReceiveUserID+"&ReceiveUserDetailID="+this.ReceiveUserDetailID+"&SendContent="+content+"&parentPrivateletterID="+this.parentPrivateletterID);
		    JSONObject mjsonobject = new JSONObject(jsonString);	
		    this.issuccess = mjsonobject.getString("IsSuccess");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		}
		
		Bundle bundle = new Bundle();
		Message msg = handler.obtainMessage();
		bundle.putString("ReturnMessage",issuccess);
        msg.setData(bundle);
        msg.sendToTarget();
	}
	/**
	 * Created along with the activity on the main thread, so handleMessage runs there even though
	 * Register posts from the worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pdDialog.dismiss();
			if ("true".equals(msg.getData().getString("ReturnMessage"))) {
				MessShow("发送成功！");
			}	
			else{
				MessShow("发送失败！");
			}
			// Runs after either outcome, so the letter list is brought forward whether or not the
			// send succeeded.
			Intent intent = new Intent(WBfssxActivity.this, WBsixinActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	};
}
