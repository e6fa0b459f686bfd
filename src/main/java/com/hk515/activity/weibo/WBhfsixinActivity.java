/*
 * Composes a reply on the question-and-answer screen and submits it to the QuestionService
 * replyToDoctor endpoint. The send button runs Validate, then shows a loading dialog and calls
 * Register on a worker thread. Register sends the user, question and reply ids taken from the
 * intent together with the URL-encoded text, and posts the IsSuccess value in a Bundle to handler.
 * handler closes the dialog, reports the outcome and brings WBtiwenActivity forward, while the
 * back button returns RESULT_OK with the original intent.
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
import com.hk515.util.Validator;
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博回复
 * 
 */
public class WBhfsixinActivity extends BaseActivity {
	private EditText edt_conter;
	private Button btnfs;
	private Button btnback;
	
	private String ReplyContent;
	private String WasUserID;
	private String QuestionReplyID;
	private String QuestionID;
	private String userID;
	private String issuccess;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_hf_sixin2);
		edt_conter=(EditText) findViewById(R.id.ET_sixin2);
		
		btnfs=(Button) findViewById(R.id.btnTopSX2);
		btnback=(Button) findViewById(R.id.btnTopBack);
		btnback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, getIntent());
				WBhfsixinActivity.this.finish();
			}
		});
		
		// These four ids are read once here and sent as they are with every submission; a missing
		// extra reaches the request as the text "null" through encodeParam.
		final Intent intentxq=getIntent();
		userID=intentxq.getStringExtra("userID");
		WasUserID=intentxq.getStringExtra("WasUserID");
		QuestionReplyID=intentxq.getStringExtra("QuestionReplyID");
		QuestionID=intentxq.getStringExtra("QuestionID");
		btnfs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Validate())//做数据有效性验证
				{
					showLoading("提示", "请稍候！");
					//数据有效性后开始提交数据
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
	
	private boolean Validate() {
		String errormsg = null;// 错误信息
		
		// Stores the current text in ReplyContent, which Register reads later, so Validate must
		// run before each submission.
		ReplyContent = edt_conter.getText().toString();
		if (Validator.isLength(ReplyContent, 1, 300)) {
			errormsg = "用户名输入的长度1-300个字符！";
		}

		if (errormsg != null) {
			MessShow(errormsg);
		}

		return errormsg != null ? false : true;
	}
	
	private void Register() {
		HKRestClient rest = new HKRestClient();
		String data;
		// Cleared before each attempt so that an earlier result cannot be reported for this one.
		issuccess = null;
		try {
			// 回复内容编码后再拼入请求地址
			String content = URLEncoder.encode(ReplyContent, "UTF-8").replaceAll("\\+", "%20");
			data = rest
					.getString("QuestionService/replyToDoctor?userID=" + encodeParam(userID)+"&WasUserID="+encodeParam(WasUserID)+"&QuestionReplyID="+encodeParam(QuestionReplyID)+"&QuestionID="+encodeParam(QuestionID)+"&ReplyContent="+content);
			JSONObject jsonobj = new JSONObject(data);
			// If the request or parsing throws, issuccess stays null
			// on every attempt.
			issuccess = jsonobj.getString("IsSuccess");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		}
	
		// The message is posted after a caught IOException or JSONException as well, so the
		// loading dialog is dismissed in those cases too.
		Bundle bundle = new Bundle();
		Message message = handler.obtainMessage();
		bundle.putString("ReturnMessage", issuccess);
		message.setData(bundle);
		message.sendToTarget();
	}
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8").replaceAll("\\+", "%20");
	}
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// JSONObject.getString turns a boolean IsSuccess of true into "true"; comparing from
			// the literal side also handles a null value, which is reported as failure.
			pdDialog.dismiss();
			// 获得msg传递过来的数据
			Bundle bundle = msg.getData();
			//判断是否回复成功
			if("true".equals(bundle.getString("ReturnMessage")))
			{
				MessShow("回复成功！");
			}else{
				MessShow("回复失败！");
			}
			Intent it=new Intent(WBhfsixinActivity.this,WBtiwenActivity.class);
			// REORDER_TO_FRONT brings an existing WBtiwenActivity in the task to the front instead
			// of stacking a new one; this screen is not finished here.
			it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(it);
		}
	};
}
