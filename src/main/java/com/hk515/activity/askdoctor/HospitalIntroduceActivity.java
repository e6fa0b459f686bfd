/*
 * Shows one hospital's introduction: a banner image and an HTML description rendered in a WebView.
 * onCreate reads HosId, sets the title, takes the login name and password from the base activity's
 * user info when logged in, and sends one encrypted POST request. The activity itself handles the
 * reply. The request is tagged with the class name and cancelled in onDestroy.
 */
package com.hk515.activity.askdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 医院介绍
 */
public class HospitalIntroduceActivity extends BaseActivity implements
		Response.Listener<JSONObject>, Response.ErrorListener {
	private WebView hos_abouthos;
	private ImageView img_hospital;
	private String Description;
	private String HospitalAdd;
	private String HosId;
	/**
	 * MIME type and encoding passed to the WebView along with the wrapped description.
	 */
	final String mimeType = "text/html";
	final String encoding = "UTF-8";
	// 用户信息变量
	private String loginName = "";
	private String passWord = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_introduce);
		initControll();
		doJsonRequest();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(HospitalIntroduceActivity.class.getSimpleName());
		}
	}

	private void initControll() {
		Intent intent = getIntent();
		HosId = intent.getStringExtra("HosId");
		setText(R.id.topMenuTitle, "医院介绍");
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);

		hos_abouthos = (WebView) findViewById(R.id.hos_abouthos);
		img_hospital = (ImageView) findViewById(R.id.img_hospital);
		// Without a login both credentials stay empty strings and are still sent in the request.
		if(isLogin) {
			loginName = info.getLoginName();
			passWord = info.getPasswordDecrypt();
		}
		
	}

	/**
	 * 请求地址
	 */
	private String getRequestUrl() {
		String url_action = "PrivateDoctorService/GetAskDoctorHospitalDetial";
		return new StringBuilder(getString(R.string.request_url)).append(
				url_action).toString();
	}

	private JSONObject getRequestObject() {
		// Stays null when building the JSON throws.
		JSONObject object = null;
		try {
			// The plain parameters, credentials included, are passed to getEncryption and getMD5
			// the same way as the department-list request. Only ParaHashCBC and ParaHashMd5 go
			// into the body.
			JSONStringer hashStringer = new JSONStringer().object()
					.key("HospitalId").value(HosId)
					.key("LoginName").value(loginName)
					.key("PassWord").value(passWord)
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.endObject();
			Map<String, String> mCBCString = Encryption
					.getEncryption(hashStringer.toString());
			String MD5String = Encryption
					.getMD5(hashStringer.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer requestStringer = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();
			object = new JSONObject(requestStringer.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	private void doJsonRequest() {
		showLoading(getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject object = getRequestObject();
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Request.Method.POST, Url, object, this, this);
		jsonObjectRequest.setTag(HospitalIntroduceActivity.class
				.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue()
				.add(jsonObjectRequest);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		dismissLoading();
		MessShow(VolleyErrorHelper.getMessage(error, this));
	}

	@Override
	public void onResponse(JSONObject response) {
		dismissLoading();
		boolean IsSuccess = false;
		// A missing IsSuccess, ReturnData or field throws and is logged. Fields read before the
		// failure keep what was read, and the others stay null, so the defaults below apply.
		try {
			if(response != null && !"".equals(response)) {
				IsSuccess = response.getBoolean("IsSuccess");
			}
			if (IsSuccess == true) {
				JSONObject obj = response
						.getJSONObject("ReturnData");
				if(obj != null && !"".equals(obj) && !"null".equals(obj)) {
					
					Description = obj.getString("HospitalDetialContext");
					HospitalAdd = obj.getString("HospitalImage");
				}
				
			}
		} catch (Exception e) {
			ErrorLog.W("Activity", e);
		}
		// No image URL falls back to the bundled banner_hos drawable.
		if (HospitalAdd != null && !HospitalAdd.equals("")) {
			ImageLoader.getInstance().displayImage(HospitalAdd,
					img_hospital, getOptionsbanner_hos());
		} else {
			img_hospital.setImageResource(R.drawable.banner_hos);
		}
		// getString yields the text "null" for a JSON null, so that counts as no description and
		// the WebView is hidden.
		if (Description != null && !"".equals(Description) && !"null".equals(Description)) {
			hos_abouthos.setVisibility(View.VISIBLE);
			// The fragment is wrapped in a full HTML page declaring UTF-8 and loaded with no base
			// URL and no history URL.
			hos_abouthos.loadDataWithBaseURL(null, "<html><head><meta http-equiv='Content-Type' content='text/html;charset=UTF-8'></head><body>"+Description+"</body></html>", mimeType, encoding,null);
		} else {
			hos_abouthos.setVisibility(View.GONE);
		}
	}
}
