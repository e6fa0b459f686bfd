/*
 * Fetches the service agreement text from the server and shows it in a WebView. onCreate sets up
 * the title bar, then posts one Volley POST carrying the login name, decrypted password and
 * PlatformType 2. That JSON is sent as a CBC-encrypted string plus an MD5 hash of the same text.
 * The activity is its own success and error listener, and both callbacks dismiss the loading
 * dialog shown before sending.
 */
package com.hk515.activity.ask;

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

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 协议功能
 * 
 * 
 * 
 */

public class ReadAgreementActivity extends BaseActivity implements
		Response.ErrorListener, Response.Listener<JSONObject> {

	private WebView wb_agreement;
	// 向WebVeiw中添加一则新的数据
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
	 * 初始化控件
	 */
	private void initControll() {
		setText(R.id.topMenuTitle, "服务协议");
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);
		wb_agreement = (WebView) findViewById(R.id.wb_agreement);
	}

	/**
	 * 请求地址
	 */
	private String getRequestUrl() {

		return "http://patientapi.clinic.example/PrivateDoctorService/GetPrivateDoctorServiceProtocol";
	}

	/**
	 * Builds the plain JSON, then wraps it: ParaHashCBC holds the CBCString entry from
	 * Encryption.getEncryption, and ParaHashMd5 holds the MD5 of the same text. On a JSONException
	 * it returns null, and doJsonRequest passes that null on unchanged.
	 */
	private JSONObject getRequestObject() {
		JSONObject jsonRequest = null;
		try {
			JSONStringer JSJSONStringerA = new JSONStringer().object();

			JSJSONStringerA.key("LoginName").value(info.getLoginName());// 用户登录名
			JSJSONStringerA.key("PassWord").value(info.getPasswordDecrypt());// 密码

			// PlatformType 2 matches the value WebviewPayActivity sends.
			JSJSONStringerA.key("PlatformType").value(2);

			JSONStringer v1 = JSJSONStringerA.endObject();

			Map<String, String> mCBCString = Encryption
					.getEncryption(v1.toString());
			String MD5String = Encryption.getMD5(v1.toString());
			String CBCString = mCBCString.get("CBCString");

			JSONStringer vehicle = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();

			jsonRequest = new JSONObject(vehicle.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonRequest;
	}

	private void doJsonRequest() {
		showLoading("提示", getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject Obj = getRequestObject();

		// 通过volley请求Json格式数据
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Request.Method.POST, Url, Obj, this, this);
		// Tagging by class name lets the queue cancel this activity's requests as a group through
		// Volley's cancelAll.
		jsonObjectRequest.setTag(ReadAgreementActivity.class.getSimpleName());

		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
		pdDialog.dismiss();
		// VolleyErrorHelper turns the Volley error into a user message that MessShow displays.
		String message = VolleyErrorHelper.getMessage(arg0,
				ReadAgreementActivity.this);
		MessShow(message);

	}

	@Override
	public void onResponse(JSONObject arg0) {
		pdDialog.dismiss();
		try {
			String ReturnMessage = "您的网络不太给力，请稍候再试！";
			if (arg0 == null || "".equals(arg0)) {
				return;
			}
			boolean IsSuccess = arg0.getBoolean("IsSuccess");

			String sm = arg0.getString("ReturnMessage");
			if (sm != null && !"".equals(sm)) {
				ReturnMessage = sm;
			}
			if (IsSuccess) {
				String ServiceProtocol = arg0.getString("ReturnData");
				// getString yields the text null for a JSON null, so that case, like an empty
				// string, leaves the WebView blank. Otherwise the fragment becomes the body of a
				// UTF-8 HTML page, e.g. <p>x</p> is placed between the body tags.
				if (ServiceProtocol != null && !"".equals(ServiceProtocol)
						&& !"null".equals(ServiceProtocol)) {
					this.wb_agreement.loadDataWithBaseURL(null,
							"<html><head><meta http-equiv='Content-Type' content='text/html;charset=UTF-8'></head><body>"
									+ ServiceProtocol + "</body></html>",
							mimeType, encoding, null);

				}
			} else {
				MessShow(ReturnMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
