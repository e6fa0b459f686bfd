/*
 * Shows one question for the item whose id arrives as the "MajorID" intent extra, takes a typed
 * reply and submits it. onCreate finds the views, then bind loads the question through getData on
 * the calling thread and keeps the ids and integral that the submit request needs later. The
 * submit button checks the reply, shows a loading dialog and runs Register on a new thread.
 * Register URL-encodes the reply, calls the read endpoint and passes the ReturnData string to
 * handler. On the main thread, handler dismisses pdDialog and either confirms success or reports
 * failure, and both paths finish with RESULT_OK.
 */
package com.hk515.activity.weibo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.util.Validator;
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WBmajorConfigReadActivity extends BaseActivity {
	private TextView txt_startName,txt_question,txt_scores;
	private EditText et_replay;
	private View btn_submit;
	private Button btn_back;
	/**
	 * Holds the question fields from getData; bind copies the integral and both ids out of it so
	 * that Register can put them in its query.
	 */
	private Map<String,String> map;
	/**
	 * replyContenct is filled by Validate from the EditText and then replaced in Register by its
	 * encoded form.
	 */
	private String MajorID,getIntegral,replyContenct,professionalPrideId,professionalPrideQuestionsId;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.wb_major_config);
		// initControll must run before bind, because bind reads MajorID and writes into the views
		// found here.
		initControll();
		bind();
		initClick();
	}
	private void initControll(){
		MajorID = getIntent().getStringExtra("MajorID");
		txt_startName = (TextView) findViewById(R.id.txt_startName);
		txt_question = (TextView) findViewById(R.id.txt_question);
		txt_scores = (TextView) findViewById(R.id.txt_scores);
		et_replay = (EditText) findViewById(R.id.et_replay);
		btn_submit = findViewById(R.id.btn_submit);
		btn_back = (Button) findViewById(R.id.btnTopBack);
	}

	private void initClick(){
		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(Validate()){
					showLoading("提示","请稍候！");
		        	// The request runs off the main thread, and its result returns only through
		        	// handler; replyContenct was already set by Validate before this thread
		        	// starts.
		        	Thread thread = new Thread(new Runnable(){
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
				setResult(RESULT_OK,getIntent());
				finish();
			}
		});
	}
	private void bind(){
			// If getData failed, the map lacks some or all keys, so these lookups return null for
			// the missing fields.
			map = getData(MajorID);
			getIntegral = map.get("Integral");
			professionalPrideId = map.get("ProfessionalPrideId");
			professionalPrideQuestionsId = map.get("Id");
			txt_startName.setText("本资讯由"+map.get("ReleaseCompany")+"发布");
			txt_question.setText(map.get("Questions"));
			// The same integral string is sent as getIntegral in Register and quoted in the
			// success dialog.
			txt_scores.setText(getIntegral);
	}
	private boolean Validate() {
		replyContenct = et_replay.getText().toString();
		
		String msgString = null;
		// The checks run in order and only the first failure sets a message, so MessShow is called
		// at most once, and the method returns false exactly when a message was set.
		if (TextUtils.isEmpty(replyContenct)) {
			msgString = "回复不能为空！";
		}else if (Validator.isLength(replyContenct, 1, 301)) {
			msgString = "回复的长度1-300个字符！";
		}
		if (msgString != null) {
			MessShow(msgString);
		}
		return msgString != null ? false : true;
	}
	/**
	 * 获取指定专业资讯的问题
	 * 
	 * @param MajorID
	 */
	private Map<String,String> getData(String MajorID){
		Map<String,String> result = new HashMap<String,String>();
		HKRestClient client = new HKRestClient();
		// MajorID is appended as received, with no encoding.
		String Url = "ProfessionalPrideService/GetProfessionalPrideQuestions?professionalPrideId="+MajorID;
		String json;
		try {
			json = client.getString(Url);
			// Any exception from the request or the parsing is logged, and the partly filled map
			// is still returned; for example, if "Questions" is absent, the map holds Id,
			// ProfessionalPrideId and ReleaseCompany but neither Questions nor Integral.
			JSONObject obj = new JSONObject(json).getJSONObject("ReturnData");
			result.put("Id", obj.getString("Id"));
			result.put("ProfessionalPrideId", obj.getString("ProfessionalPrideId"));
			result.put("ReleaseCompany", obj.getString("ReleaseCompany"));
			result.put("Questions", obj.getString("Questions"));
			result.put("Integral", obj.getString("Integral"));
		} catch (Exception e) {
			ErrorLog.W("WBwftGuileiActivity",e);
		}
		return result;
	}

	private void Register() {
		HKRestClient client = new HKRestClient();
		// Stays "" if the request or the parsing throws, and handler treats that as a failure
		// because it is not "1".
		String issuccess = "";
		try {
			
			String encodedContent = "";
			try {
				encodedContent = URLEncoder.encode(replyContenct, "UTF-8");// URLEncoder会把空格编成+号，会出现编码错误,所以要替换为%20
				// A literal plus sign typed by the user is already encoded as %2B, so this
				// replacement only affects plus signs that came from spaces; for example, "a b+c"
				// becomes "a+b%2Bc" and then "a%20b%2Bc".
				encodedContent = encodedContent.replaceAll("\\+", "%20");// 替换的+号中的"\"号保留，用于转义后面的字符
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Validate reads the EditText again on each submit, so this overwrite does not cause
			// double encoding if the user submits again.
			replyContenct= encodedContent;
			// The ids and the integral are inserted as getData returned them; only the reply is
			// encoded.
			String data = client.getString("ProfessionalPrideService/GetEnterProfessionalPrideRead?professionalPrideId="+professionalPrideId+"&professionalPrideQuestionsId="+professionalPrideQuestionsId+"&replyContenct="+replyContenct+"&getIntegral="+getIntegral);
			JSONObject jsonObject = new JSONObject(data);
			issuccess = jsonObject.getString("ReturnData");//1，回复成功
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			ErrorLog.W("WBwfttiwenActivity",e);
		}
		Bundle bundle = new Bundle();
		// obtainMessage ties the message to handler, so sendToTarget delivers it on the thread
		// that created handler rather than on this worker thread.
		Message message = handler.obtainMessage();
		bundle.putString("ReturnMessage", issuccess);
		message.setData(bundle);
		message.sendToTarget();
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and can
	 * dismiss dialogs and show new ones.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pdDialog.dismiss();
			String stmpmsg = msg.getData().getString("ReturnMessage");
			if(stmpmsg.equals("1")){
				AlertDialog.Builder builder = new AlertDialog.Builder(WBmajorConfigReadActivity.this);
		        builder.setTitle("提示");
		        String msgStr = "提交成功！您将获得"+getIntegral+"积分！"+"，确认返回专业资讯详细界面。";
		        builder.setMessage(msgStr);
		        builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setResult(RESULT_OK,getIntent());
						finish();
					}
				});
		        builder.create().show();
			}else{
				// The failure path shows the message and closes the screen at once, without
				// waiting for the user.
				MessShow("回答失败！");	
				setResult(RESULT_OK,getIntent());
				finish();
			}
		}
	};
	
}
