/*
 * Composes a reply to one microblog and, on success, opens its detail screen. onCreate takes
 * MicroBlogID from the intent, the blog's display fields from the default SharedPreferences (each
 * defaulting to an empty string) and the logged-in user id from PropertiesManage. The send button
 * runs Validate, then runs Register on a worker thread, which calls
 * MicroBlogService/replyMicroBlog and posts the IsSuccess value to handler. When that value is
 * "true", handler passes the saved fields to WBxiangqingActivity; otherwise it finishes with
 * RESULT_OK. This screen closes in every handled outcome.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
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

/**
 * 微博回复
 * 
 */
public class WBhfweiboActivity extends BaseActivity {
	private EditText edt_conter;
	private Button btnfs;
	Button btnhf;
	Button btnsc;
	
	/**
	 * The id of the microblog being answered; it is sent with the request and forwarded to the
	 * detail screen.
	 */
	private String microBlogID;
	private String issuccess;
	private String userID;//登陆者的id
	private String ReplyContent;
	private String UserDetailID;
	/**
	 * Read from the DocUserID preference but forwarded under the UserID extra key.
	 */
	private String DocUserID;
	private String PicPath;
	private String ZcInfo;
	private String CreateDate;
	private String UserWeboName;
	private String MicroBlogContent;
	Button btnback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_hf_sixin2);
		btnback = (Button) findViewById(R.id.btnTopBack);
		
		edt_conter=(EditText) findViewById(R.id.ET_sixin2);
		
		btnfs=(Button) findViewById(R.id.btnTopSX2);
		setClickBackListener(R.id.btnTopBack);
		
		Intent intent=getIntent();
		microBlogID=intent.getStringExtra("MicroBlogID");
		// These values are used only to fill the detail screen after a successful reply; missing
		// keys yield empty strings rather than null.
		SharedPreferences myPerferences=PreferenceManager.getDefaultSharedPreferences(this);
		//取出微博的内容，回复成功后跳转详情页使用
		
		UserDetailID = myPerferences.getString("UserDetailID", "");
		DocUserID = myPerferences.getString("DocUserID", "");

		PicPath = myPerferences.getString("PicPath", "");
		ZcInfo = myPerferences.getString("ZcInfo", "");
		CreateDate = myPerferences.getString("CreateDate", "");
		UserWeboName = myPerferences.getString("UserWeboName", "");
		MicroBlogContent = myPerferences.getString("MicroBlogContent", "");
		
		PropertiesManage prop = new PropertiesManage();
		UserLogin currentUser=prop.GetUser();
		userID=currentUser.getId();
		
		btnfs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Validate())
				{
					showLoading("提示", "请稍候！");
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
	};
	/**
	 * 有效性验证
	 * @return
	 */
	private boolean Validate() {
		String errormsg = null;// 错误信息
		
		ReplyContent = edt_conter.getText().toString();
		
		// The empty check runs first so that blank input gets its own message; only non-empty text
		// reaches the Validator.isLength test, whose true result is treated as an error.
		if(TextUtils.isEmpty(ReplyContent)){
			errormsg="回复不能为空！";
		}
		else if (Validator.isLength(ReplyContent, 1, 301)) {
			errormsg = "回复的长度1-300个字符！";
		}

		if (errormsg != null) {
			MessShow(errormsg);
		}

		return errormsg != null ? false : true;
	}
	/**
	 * 回复微博
	 */
	private void Register() {
		HKRestClient rest = new HKRestClient();
		String data;
		try {
			String encodedContent="";
			try {
	   			// UTF-8 is always available on the Java platform, so encodedContent only stays empty if
	   			// encoding were to fail.
	   			encodedContent=URLEncoder.encode(ReplyContent,"UTF-8");
	   			encodedContent=encodedContent.replaceAll("\\+","%20");  
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// ReplyContent now holds the encoded form; this does not compound across attempts,
			// because Validate rereads the EditText before every Register call.
			ReplyContent=encodedContent;
			data = rest
					.getString("MicroBlogService/replyMicroBlog?userID=" + encodeParam(userID)+"&microBlogID="+encodeParam(microBlogID)+"&replyContent="+ReplyContent);
			JSONObject jsonobj = new JSONObject(data);
			issuccess = jsonobj.getString("IsSuccess");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		}
	
		// Posted after a caught IOException or JSONException as well; issuccess then keeps its
		// earlier value, which is null if no response has been parsed yet.
		Bundle bundle = new Bundle();
		Message message = handler.obtainMessage();
		bundle.putString("ReturnMessage", issuccess);
		message.setData(bundle);
		message.sendToTarget();
	}
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8").replaceAll("\\+", "%20");
	}
	/**
	 * 回复操作
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			pdDialog.dismiss();
			// 获得msg传递过来的数据
			Bundle bundle = msg.getData();
			// 显示结果
			String Result = bundle.getString("ReturnMessage");
			// A null result means no IsSuccess value was read, and it is handled here before the
			// equals call below could be reached.
			if(Result==null){
				MessShow("回复失败！");
				setResult(RESULT_OK, getIntent());
				WBhfweiboActivity.this.finish();
				return;
			}
			//判断是否回复成功
			if(bundle.getString("ReturnMessage").equals("true"))
			{
				MessShow("回复成功！");
				//回复成功之后跳转到详情页面
				Intent intent=new Intent(WBhfweiboActivity.this,WBxiangqingActivity.class);
				
				// Each field saved in onCreate is forwarded, so the detail screen receives the
				// same blog data the preferences held.
				intent.putExtra("MicroBlogID",microBlogID);
				intent.putExtra("UserDetailID",UserDetailID);
				intent.putExtra("UserID",DocUserID);
				intent.putExtra("PicPath", PicPath);
				intent.putExtra("ZcInfo", ZcInfo);
				intent.putExtra("CreateDate", CreateDate);
				intent.putExtra("MicroBlogContent", MicroBlogContent);
				intent.putExtra("UserWeboName", UserWeboName);
				startActivity(intent);
				// Finishing after startActivity removes this editor from the back stack, so
				// returning from the detail screen does not come back here.
				finish();
			}else{
				MessShow("回复失败！");
				// Any value other than "true", such as "false", is reported as a failure.
				setResult(RESULT_OK, getIntent());
				WBhfweiboActivity.this.finish();
			}
		}
	};
}
