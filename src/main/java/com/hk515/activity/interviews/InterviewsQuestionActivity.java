/*
 * Posts one question for the microinterview whose ID arrives in the Intent extra MicroInterviewID,
 * limiting input to 300 characters and showing the remaining count on btn_word. Pressing send
 * trims the text, refuses empty input, disables the button and posts an encrypted body to
 * MicroInterviewServices/AddMicroInterViewQuestion, with this activity as both Volley listeners.
 * Either callback re-enables the button, and on success the screen finishes. onDestroy cancels any
 * request still tagged with the class name.
 */
package com.hk515.activity.interviews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 微访谈提问：向一个微访谈（MicroInterviewID）发送问题。
 * 发送成功后记下 interviews_question_flags，返回的问题列表据此重新加载。
 */
public class InterviewsQuestionActivity extends BaseActivity implements
		Response.Listener<JSONObject>, Response.ErrorListener {
	private Button btn_word, btn_send;
	private EditText et_content;
	/**
	 * Character limit shared by the counter text and the truncation in afterTextChanged.
	 */
	private int maxLength = 300;
	private String MicroInterviewID;
	/**
	 * Trimmed text captured when send is pressed and read by getRequestObject when the body is
	 * built.
	 */
	private String QuestionContent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interviews_question);
		initControll();
		initClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(InterviewsQuestionActivity.class.getSimpleName());
		}
	}

	private void initControll() {
		setText(R.id.topMenuTitle, "我要提问");
		setText(R.id.btnTopMore, "发送");
		setClickBackListener(R.id.btn_back);
		Intent intent = getIntent();
		MicroInterviewID = intent.getStringExtra("MicroInterviewID");
		et_content = (EditText) findViewById(R.id.et_content);
		btn_word = (Button) findViewById(R.id.btn_word);
		// The top bar's right-hand button doubles as the send button.
		btn_send = (Button) findViewById(R.id.btnTopMore);
		btn_word.setText(maxLength + "");
	}

	private void initClick() {
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 超过字数时删去多出的部分
				if (s.length() > maxLength) {
					// Deleting inside afterTextChanged fires the watcher again, and that second
					// pass sees exactly 300 characters and changes nothing; pasting 320 characters
					// keeps the first 300.
					s.delete(maxLength, s.length());
				}
				// Shows characters left: 120 typed leaves 180, a truncated 300 leaves 0.
				btn_word.setText("" + (maxLength - s.length()));
			}
		});
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestionContent = et_content.getText().toString().trim();
				if ("".equals(QuestionContent)) {
					MessShow("提问内容不能为空！");
				} else {
					// Blocks repeated taps until onResponse or onErrorResponse makes the button
					// clickable again.
					btn_send.setClickable(false);
					doJsonRequest();
				}
			}
		});
	}

	private JSONObject getRequestObject() {
		JSONObject object = null;
		try {
			JSONStringer v = new JSONStringer().object()
					.key("LoginName").value(info.getLoginName())
					.key("PassWord").value(info.getPasswordDecrypt())
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("MicroInterviewID").value(MicroInterviewID)
					.key("QuestionContent").value(QuestionContent)
					.endObject();
			// The server receives only the CBC string and an MD5 of the same plain JSON text,
			// wrapped as ParaHashCBC and ParaHashMd5.
			Map<String, String> mCBCString = Encryption.getEncryption(v.toString());
			String MD5String = Encryption.getMD5(v.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer vehicle = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String).endObject();
			object = new JSONObject(vehicle.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	private void doJsonRequest() {
		showLoading(getResources().getString(R.string.tip_send));
		String URL = getString(R.string.request_url)
				+ "MicroInterviewServices/AddMicroInterViewQuestion";
		MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST,
				URL, getRequestObject(), this, this);
		request.setTag(InterviewsQuestionActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(request);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		dismissLoading();
		btn_send.setClickable(true);
		MessShow(VolleyErrorHelper.getMessage(error, this));
	}

	@Override
	public void onResponse(JSONObject response) {
		dismissLoading();
		btn_send.setClickable(true);
		try {
			boolean IsSuccess = false;
			// Default text kept when the response is null or its ReturnMessage is empty.
			String ReturnMessage = getResources().getString(R.string.request_faild);
			if (response != null) {
				// getBoolean and getString throw when a key is missing; the catch below only logs,
				// so no message is shown in that case.
				IsSuccess = response.getBoolean("IsSuccess");
				String sm = response.getString("ReturnMessage");
				if (sm != null && !"".equals(sm)) {
					ReturnMessage = sm;
				}
			}
			MessShow(ReturnMessage);
			if (IsSuccess) {
				// Written synchronously with commit before the screen finishes.
				getSharedPreferences("hk_doc_interviews", Context.MODE_PRIVATE).edit()
						.putInt("interviews_question_flags", 1).commit();
				finish();
			}
		} catch (Exception e) {
			ErrorLog.W("Activity", e);
		}
	}
}
