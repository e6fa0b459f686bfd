/*
 * Lets the logged-in user write a question for a micro-interview and send it. The send button
 * checks the text on the UI thread, shows a loading dialog and runs Register on a new thread.
 * Register URL-encodes the text, calls askMicroInterviewQuestion with the user id and interview
 * id, and posts the ReturnData string to handler on the main thread. handler closes the dialog; on
 * "1" it opens WBwftnrActivity with the same four extras this screen received, and on anything
 * else it finishes with RESULT_OK. QuestionContent is shared: Validate fills it from the text
 * field and Register replaces it with the encoded form.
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

public class WBwfttiwenActivity extends BaseActivity {
	private EditText et_content;

	private Button btn_sent, btn_back;

	private String UserID, MicroIinterviewID, QuestionContent;
private String DoctorID,DoctorUserID;
	private String Title;

		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_wft_replaycontent);
		
		initControll();
		initClick();
	}

	
	/**
	 * Copies the current user id and the interview id, title and doctor ids from the starting
	 * intent; the last three are only passed on to WBwftnrActivity after a successful send.
	 */
	private void initControll() {
		et_content = (EditText) findViewById(R.id.ET_sixin2);
		btn_sent = (Button) findViewById(R.id.btnTopSX2);
		btn_back = (Button) findViewById(R.id.btnTopBack);

		this.setText(R.id.btnTopSX2, "发送");
		this.setText(R.id.topMenuTitle, "提问");

		PropertiesManage pro = new PropertiesManage();
		UserLogin user = pro.GetUser();
		UserID = user.getId();

		Intent intent = getIntent();
		MicroIinterviewID = intent.getStringExtra("MicroIinterviewID");
	
		 Title = intent.getStringExtra("Title");
		 DoctorID=intent.getStringExtra("DoctorID");
		 DoctorUserID=intent.getStringExtra("DoctorUserID");
	}

	private void initClick() {

		btn_sent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Validate reads the text field, so it stays on the UI thread; only the network
				// call moves to the worker thread, and handler later dismisses the dialog opened
				// here.
				if (Validate()) {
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

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Back returns the starting intent unchanged as RESULT_OK, the same result the
				// failure path in handler gives.
				setResult(RESULT_OK, getIntent());
				
				WBwfttiwenActivity.this.finish();
			}
		});

	}

	/**
	 * Returns true only when no error message was set, and stores the field text in
	 * QuestionContent for Register; empty text is checked first, so the length message never
	 * appears for empty input.
	 */
	private boolean Validate() {
		String error = null;
		QuestionContent = et_content.getText().toString();
		if (TextUtils.isEmpty(QuestionContent)) {
			error = "回复不能为空！";
		} else if (Validator.isLength(QuestionContent, 1, 401)) {
			error = "回复的长度1-400个字符！";
		}
		if (error != null)
			MessShow(error);

		return error == null;
	}

	private void Register() {
		HKRestClient client = new HKRestClient();
		// Stays "" when the request or JSON parsing throws; "" fails the equals("1") test in
		// handler, so every failure ends in the failure message.
		String issuccess = "";
		try {

			// URLEncoder turns spaces into '+', the service expects %20
			String encodedContent = "";
			try { 
				encodedContent = URLEncoder.encode(QuestionContent ,"UTF-8"); 
				encodedContent = encodedContent.replaceAll("\\+", "%20"); 
			} catch (UnsupportedEncodingException e) { 
				e.printStackTrace(); 
			} 
			// Example: "a b" encodes to "a+b" and then becomes "a%20b"; if encoding throws,
			// encodedContent stays "" and an empty questionText is sent.
			QuestionContent = encodedContent; 
			String jsonData = client
					.getString("MicroInterviewService/askMicroInterviewQuestion?"
							+ "userID="
							+ UserID
							+ "&microInterviewID="
							+ MicroIinterviewID
							+ "&questionText="
							+ QuestionContent);
			JSONObject jsonobject = new JSONObject(jsonData);
			
			issuccess = jsonobject.getString("ReturnData");

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			ErrorLog.W("WBwfttiwenActivity",e);
		}

		Bundle data = new Bundle();
		// The message comes from handler, so handleMessage runs on the main thread that created
		// it, where the dialog and activities may be touched.
		Message msg = handler.obtainMessage();
		data.putString("ReturnMessage", issuccess);
		msg.setData(data);
		msg.sendToTarget();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			pdDialog.dismiss();
			String result = msg.getData().getString("ReturnMessage");

			// Success opens the interview content screen with the original extras and closes this
			// one; failure closes it with RESULT_OK and the starting intent.
			if (result.equals("1")) {
				MessShow("发送提问成功！");
				
				Intent intent=new Intent(WBwfttiwenActivity.this,WBwftnrActivity.class);
				
				intent.putExtra("MicroIinterviewID", MicroIinterviewID);
				intent.putExtra("Title", Title);
				intent.putExtra("DoctorID", DoctorID);
				intent.putExtra("DoctorUserID", DoctorUserID);
				 
				 startActivity(intent);
				WBwfttiwenActivity.this.finish();
			} else {
				MessShow("发送提问失败！");
				
				setResult(RESULT_OK, getIntent());
			
				WBwfttiwenActivity.this.finish();
			}
		}
	};

}
