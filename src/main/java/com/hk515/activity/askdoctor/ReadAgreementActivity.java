/*
 * Fetches the service agreement text from the server and shows it in a WebView. onCreate sets up
 * the title bar, then doJsonRequest shows a loading tip and queues a Volley POST with this
 * activity as both the success and error listener. Each callback dismisses the tip. On success the
 * returned HTML fragment is wrapped in a page and loaded; on failure a message is shown.
 */
package com.hk515.activity.askdoctor;

import android.os.Bundle;
import android.webkit.WebView;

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

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ReadAgreementActivity extends BaseActivity implements Response.Listener<JSONObject>, Response.ErrorListener {
	private WebView wb_agreement;
	/**
	 * MIME type and charset passed to loadDataWithBaseURL when the agreement HTML is rendered.
	 */
	final String mimeType = "text/html";
	final String encoding = "UTF-8";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_agreement);
		initControll();
		doJsonRequest();
	}

	/**
	 * 初使化控件
	 */
	private void initControll() {
		setText(R.id.topMenuTitle, "服务协议");
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);
		wb_agreement = (WebView) findViewById(R.id.wb_agreement);

	}

	/**
	 * 获取接口的请求地址
	 */
	private String getRequestUrl() {
		return getString(R.string.request_url) + "PrivateDoctorService/GetPrivateDoctorServiceProtocol";
	}

	/**
	 * 设置接口请求参数格式
	 */
	private JSONObject getRequestObject() {
		JSONObject params = null;
		try {
			// This plain JSON of login name, decrypted password and platform type is not sent as
			// is. Only its encrypted form and MD5 go into the body.
			JSONStringer jSonString = new JSONStringer().object().key("LoginName").value(info.getLoginName()).key("PassWord")
					.value(info.getPasswordDecrypt()).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(jSonString.toString());
			String MD5String = Encryption.getMD5(jSonString.toString());
			String CBCString = mCBCString.get("CBCString");
			// The posted body has just two keys, ParaHashCBC and ParaHashMd5. If a JSONException
			// occurs, params stays null and that null is returned.
			jSonString = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5").value(MD5String).endObject();

			params = new JSONObject(jSonString.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return params;
	}

	/**
	 * 提交请求
	 */
	private void doJsonRequest() {
		// The loading tip shown here is dismissed in onResponse or onErrorResponse, whichever
		// Volley calls.
		showLoading(getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject object = getRequestObject();
		MyJsonObjectRequest myJsonObjectRequest = new MyJsonObjectRequest(Request.Method.POST, Url, object, this, this);
		// Tagging with the simple class name lets requests from this screen be found in the shared
		// queue by that tag.
		myJsonObjectRequest.setTag(ReadAgreementActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(myJsonObjectRequest);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		dismissLoading();
		MessShow(VolleyErrorHelper.getMessage(error, this));
	}

	@Override
	public void onResponse(JSONObject response) {
		dismissLoading();
		boolean success = false;
		// Default text used when the response lacks a usable ReturnMessage.
		String message = getResources().getString(R.string.request_faild);
		if (response != null && !"".equals(response)) {
			try {
				success = response.getBoolean("IsSuccess");
				message = response.getString("ReturnMessage");
				// An empty or null ReturnMessage is replaced by the request_faild string.
				message = message == null || "".equals(message) ? getResources().getString(R.string.request_faild) : message;
				if (success) {
					String html = response.getString("ReturnData");
					// Empty data or the literal text "null" is skipped silently, leaving the
					// WebView blank with no message shown.
					if (html != null && !"".equals(html) && !"null".equals(html)) {
						// The fragment is wrapped with a meta charset so that it renders as UTF-8,
						// matching the encoding argument.
						html = "<html><head>" + "<meta http-equiv='Content-Type' content='text/html;charset=UTF-8'>" + "</head><body>" + html
								+ "</body></html>";
						wb_agreement.loadDataWithBaseURL(null, html, mimeType, encoding, null);
					}
				} else {
					MessShow(message);
				}
			} catch (JSONException e) {
				// A missing key lands here after the loading tip is gone, so the user sees a blank
				// page and no message.
				e.printStackTrace();
			}
		}
	}
}
