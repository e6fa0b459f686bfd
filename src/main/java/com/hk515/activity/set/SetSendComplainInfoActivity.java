/*
 * Takes complaint or suggestion text and sends it, with the ComplaintsType from the launching
 * Intent, to SetupManagementServices/AddComplaintsInfo, closing the screen on success. The plain
 * JSON is wrapped by Encryption into ParaHashCBC and ParaHashMd5 fields before posting. The
 * request is tagged with the class name so onStop can cancel one still pending.
 */
package com.hk515.activity.set;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.Map;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 投诉或建议：发送一条联系管理员的消息，类型为SetComplainActivity传来的ComplaintsType
 */
public class SetSendComplainInfoActivity extends BaseActivity {

	private EditText et_content;
	private Button btn_send;
	private int complaintsType;// 投诉类型
	private String loginName = "";
	private String loginPwd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_sendcomplaininfo);
		init();
	}

	private void init() {
		setText(R.id.topMenuTitle, "投诉或建议");
		setText(R.id.btnTopMore, "发送");
		setClickBackListener(R.id.btn_back);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_send = (Button) findViewById(R.id.btnTopMore);
		// Defaults to 0 when the caller passes no ComplaintsType.
		complaintsType = getIntent().getIntExtra("ComplaintsType", 0);
		// When isLogin is false the credentials keep their initial empty values, and the request
		// is sent with those.
		if (isLogin) {
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_content.getText().toString().trim();
				// Whitespace-only input trims to empty and is refused before any request is made.
				if (TextUtils.isEmpty(content)) {
					MessShow("请输入投诉或建议的内容！");
				} else {
					// The loading dialog opened here is dismissed by whichever Volley callback
					// runs.
					showLoading(getResources().getString(R.string.tip_send));
					sendComplain(content);
				}
			}
		});
	}

	/**
	 * 发送投诉或建议
	 */
	private void sendComplain(String content) {
		try {
			JSONStringer v = new JSONStringer().object().key("LoginName")
					.value(loginName).key("PassWord").value(loginPwd)
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("ComplaintsType")
					.value(complaintsType).key("ComplaintsContent")
					.value(content).endObject();
			// The CBC string and the MD5 are both computed from the same plain JSON text.
			Map<String, String> mCBCString = Encryption.getEncryption(v.toString());
			String MD5String = Encryption.getMD5(v.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer vehicle = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();
			JSONObject object = new JSONObject(vehicle.toString());
			String URL = getString(R.string.request_url)
					+ "SetupManagementServices/AddComplaintsInfo";
			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL,
					object, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							dismissLoading();
							// Fallback text shown on failure when the server gives no
							// ReturnMessage that hasValue accepts.
							String ReturnMessage = "您的网络不太给力，请稍候再试！";
							try {
								boolean IsSuccess = response.getBoolean("IsSuccess");
								String sm = response.getString("ReturnMessage");
								if (hasValue(sm)) {
									ReturnMessage = sm;
								}
								if (IsSuccess) {
									// On success the server's message is shown if present,
									// otherwise a default one, and the screen closes.
									MessShow(hasValue(sm) ? sm : "发送成功！");
									finish();
								} else {
									MessShow(ReturnMessage);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(error,
									SetSendComplainInfoActivity.this));
						}
					});
			request.setTag(SetSendComplainInfoActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling by tag in onStop means that leaving the screen drops a pending send, and
		// neither callback runs for it.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(SetSendComplainInfoActivity.class.getSimpleName());
		}
	}
}
