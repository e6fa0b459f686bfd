/*
 * Lets a patient write a complaint of up to 300 characters about a doctor and posts it, encrypted,
 * to the service. initControll reads the doctor id from the Intent and binds the views, and
 * initClick wires a live remaining-character counter and the send button. Sending runs
 * doJsonRequest, which builds its body in getRequestObject from the trimmed text stored in
 * QuestionCentent. The send button is unclickable while a request runs and becomes clickable again
 * on empty input, on a network error or on a reply with IsSuccess false; a successful reply shows
 * the server message and closes the screen.
 */
package com.hk515.activity.myquestion;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request.Method;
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

public class ComplaintActivity extends BaseActivity implements Response.ErrorListener,
		Response.Listener<JSONObject> {
	private Button btn_word, btn_send;
	private EditText et_content;
	/**
	 * The character limit, which is also the counter's starting value.
	 */
	private int num = 300;
	private String QuestionCentent = "";
	private String DocUserID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pridoc_complaint);
		initControll();
		initClick();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		et_content.setFocusable(true);
	}

	/** 初始化控件 */
	private void initControll() {
		setText(R.id.topMenuTitle, "投诉");
		setText(R.id.btnTopMore, "发送");
		setClickBackListener(R.id.btn_back);
		Intent intent = getIntent();
		DocUserID = intent.getStringExtra("DocUserID");
		et_content = (EditText) findViewById(R.id.et_content);
		btn_word = (Button) findViewById(R.id.btn_word);
		btn_send = (Button) findViewById(R.id.btnTopMore);
		btn_word.setText(num + "");
	}

	/** 初始化点击事件 */
	private void initClick() {
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// temp holds the full text after the change, and afterTextChanged checks it
				// against the limit.
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void afterTextChanged(Editable s) {
				// The count can go negative for a moment: text reaching 301 characters shows -1
				// before it is trimmed.
				int number = num - s.length();
				btn_word.setText("" + number);
				selectionStart = et_content.getSelectionStart();
				selectionEnd = et_content.getSelectionEnd();
				// Past the limit, the character just before the cursor is removed. With 301
				// characters and the cursor at 301, the range 300..301 is deleted, leaving 300;
				// rewriting the text fires this watcher again, which refreshes the counter.
				if (temp.length() > num) {// 判断输入条数有没有超过规定条数
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					et_content.setText(s);
					et_content.setSelection(tempSelection);
				}
			}
		});
		btn_word.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		btn_send.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Made unclickable first, so repeated taps cannot post twice while a request runs.
				btn_send.setClickable(false);
				QuestionCentent = et_content.getText().toString().trim();
				if (QuestionCentent == null || "".equals(QuestionCentent)) {
					btn_send.setClickable(true);
					MessShow("提问内容不能为空！");
				} else {
					doJsonRequest();
				}
			}
		});
	}

	/** 获取数据请求地址 */
	private String getRequestUrl() {
		// The base address comes from a string resource, with the service path appended to it.
		return getString(R.string.request_url) + "PrivateDoctorService/SendPrivateDoctorComplaint";
	}

	/** 获取数据请求json对像 */
	private JSONObject getRequestObject() {
		JSONObject jsonObj = null;
		try {

			/** 对应的对象参数 */
			JSONStringer jContend = new JSONStringer().object()
					.key("LoginName").value(info.getLoginName())
					.key("PassWord").value(info.getPasswordDecrypt())
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("PdPrivateDoctorComplaint").object()
					.key("PatientUserId").value(info.getUserID())
					.key("DoctorUserId").value(DocUserID)
					.key("ComplaintContent").value(QuestionCentent)
					.key("ComplaintSource").value(2);
			jContend.endObject(); // 结束PdPrivateDoctorComplaint对象
			jContend.endObject(); // 结束参数对象

			// 加密参数
			Map<String, String> mCBCString = Encryption.getEncryption(jContend
					.toString());
			String MD5String = Encryption.getMD5(jContend.toString());
			String CBCString = mCBCString.get("CBCString");

			JSONStringer jStringer = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();

			jsonObj = new JSONObject(jStringer.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObj;
	}

	/** 访问接口获取返回值 */
	private void doJsonRequest() {
		showLoading("提示",getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject object = getRequestObject();
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Method.POST, Url, object, this, this);
		// 设置标记
		jsonObjectRequest.setTag(ComplaintActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * 错误接口
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		pdDialog.dismiss();
		btn_send.setClickable(true);
		MessShow(VolleyErrorHelper.getMessage(error, this));
	}

	/** 正确接口 */
	@Override
	public void onResponse(JSONObject response) {
		pdDialog.dismiss();
		try {
			boolean IsSuccess = false;
			String ReturnMessage = "您的网络不太给力，请稍候再试！";

			// A null reply keeps IsSuccess false and the network-problem message.
			if (response == null || "".equals(response)) {
			} else {
				IsSuccess = response.getBoolean("IsSuccess");
				ReturnMessage = response.getString("ReturnMessage");
			}

			// On success the server's message is shown and the screen closes; otherwise the button
			// becomes clickable again so the user can retry.
			if (IsSuccess) {
				MessShow(ReturnMessage);
				finish();
			} else {
				btn_send.setClickable(true);
				MessShow(ReturnMessage);
			}
		} catch (Exception e) {
			ErrorLog.W("Activity", e);
		}
	}

}
