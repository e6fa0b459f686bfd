/*
 * Shows a hospital's introduction. On create it reads HosId, takes the stored login name and
 * decrypted password if the user is logged in, and posts them with the hospital id to the detail
 * endpoint. onResponse loads a banner image and renders the returned description HTML in a
 * WebView, hiding the WebView when there is no description. The request is tagged with the class
 * simple name so onDestroy can cancel it if it is still pending.
 */
package com.hk515.activity.ask;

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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

//医院介绍
public class HospitalIntroduceActivity extends BaseActivity implements Response.ErrorListener, Response.Listener<JSONObject> {
    private String HosId;// 医院id
    private ImageView img_hospital;
    private WebView hos_abouthos;
    final String mimeType = "text/html";//定义HTML文件的类型
    final String encoding = "UTF-8";//定义HTML文件的编码
    /**
     * These stay empty when the user is not logged in and are then sent as empty strings.
     */
    private String loginName="";
    private String passWord="";
    private String Description;
    private String HospitalAdd;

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
		
		Intent intent=getIntent();
		HosId=intent.getStringExtra("HosId");
		setText(R.id.topMenuTitle, "医院介绍");
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);
		hos_abouthos = (WebView) findViewById(R.id.hos_abouthos);
		img_hospital = (ImageView) findViewById(R.id.img_hospital);
		// isLogin and info are inherited from BaseActivity; only a logged-in user adds credentials
		// to the request.
		if (isLogin) {
			loginName = info.getLoginName();
			passWord = info.getPasswordDecrypt();
		}
	}
	/**
	 * 1.生成请求URL
	 * @return Url
	 */
	private String getRequestUrl() {
		String Url = "http://patientapi.medical.example/PrivateDoctorService/GetAskDoctorHospitalDetial";
		return Url;
	}
	/**
	 * 2.生成请求参数的JSON
	 */
	private JSONObject getRequestObject() {
		// Uses the same wrapping as the department list: the plain JSON with credentials,
		// HospitalId and PlatformType 2 is sent only as the "CBCString" result of
		// Encryption.getEncryption and the Encryption.getMD5 value of that text. A JSONException
		// yields a null body.
		JSONObject Object = null;
		try {
			// 使用JSONStringer生成json字符串
			JSONStringer js = new JSONStringer().object().key("LoginName")
					.value(loginName).key("PassWord").value(passWord).key("HospitalId")
					.value(HosId).key("PlatformType")
					.value(2L).endObject();
			Map<String, String> encryption = Encryption.getEncryption(js
					.toString());
			String MD5String = Encryption.getMD5(js.toString());
			String CBCString = encryption.get("CBCString");
			js = new JSONStringer().object().key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String).endObject();
			Object = new JSONObject(js.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Object;
	}
	/**
	 * 3.具体化的处理请求（这里为初始化请求）
	 */
	private void doJsonRequest() {
		showLoading("提示", getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject Object = getRequestObject();
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Request.Method.POST, Url, Object, this, this);
		// 为请求添加TAG
		jsonObjectRequest.setTag(HospitalIntroduceActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
	}
	/**
	 * 4.1 服务端错误处理
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		pdDialog.dismiss();
		MessShow(VolleyErrorHelper.getMessage(error, this));
	}
	/**
	 * 4.2 返回的Json的解析
	 */
	@Override
	public void onResponse(JSONObject json) {
		pdDialog.dismiss();
		// 对数据解析
		try {
			boolean IsSuccess = false;
			if (json != null && !"".equals(json)) {
				IsSuccess = json.getBoolean("IsSuccess");
			}
			if (IsSuccess) {
				JSONObject hosData = json.getJSONObject("ReturnData");
				if(hosData!=null && !"".equals(hosData) && !"null".equals(hosData)){
					Description = hosData.getString("HospitalDetialContext");
					HospitalAdd = hosData.getString("HospitalImage");
				}
			}
		} catch (Exception e) {
			ErrorLog.W("Activity", e);
		}
		// Without an image name the bundled banner_l drawable is used; otherwise the path is
		// resolved by GetPucUrl and loaded asynchronously.
		if (HospitalAdd != null && !HospitalAdd.equals("")) {
			String path = GetPucUrl(HospitalAdd);
			ImageLoader.getInstance().displayImage(path, img_hospital,getOptionsbanner_l());
		} else {
			img_hospital.setImageResource(R.drawable.banner_l);
		}
		// The description is treated as an HTML fragment and wrapped in a page whose meta tag and
		// the encoding field both declare UTF-8, loaded with no base URL.
		if(Description!=null && !"".equals(Description) && !"null".equals(Description)){
			hos_abouthos.setVisibility(View.VISIBLE);
			hos_abouthos.loadDataWithBaseURL(null,"<html><head><meta http-equiv='Content-Type' content='text/html;charset=UTF-8'></head><body>"+Description+"</body></html>",
	                mimeType, encoding,null);
		}else{
			hos_abouthos.setVisibility(View.GONE);
		}
		
	}
}
