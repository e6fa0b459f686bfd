/*
 * Fetches one hospital's details from the server and shows them: the description as HTML in a
 * WebView, and the phone, address and bus route as text. initView reads hospitalID from the
 * Intent, shows a loading dialog and calls getData. getData posts an encrypted request, and on
 * success stores the four fields and sends message code 1 to the handler, which fills or hides the
 * views. The request is tagged with the class name so onStop can cancel it.
 */
package com.hk515.activity.yygh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.Request.Method;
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

public class NewhoscenterAct extends BaseActivity {
	private WebView txt;
	/**
	 * Defaults to 0 when the Intent carries no hospitalID extra.
	 */
	private long hospitalID;
	private String Description, telphone;
	/**
	 * MIME type and charset passed to loadDataWithBaseURL together with the wrapped description.
	 */
	final String mimeType = "text/html";
	final String encoding = "UTF-8";
	private String address;
	private String busLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_hoscenter);
		initView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (VolleyTool.getInstance(NewhoscenterAct.this).getmRequestQueue() != null) {
			VolleyTool.getInstance(NewhoscenterAct.this)
					.getmRequestQueue()
					.cancelAll(
							NewhoscenterAct.class.getSimpleName());
		}
	}

	private void initView() {
		try {
			Intent intent = getIntent();
			hospitalID = intent.getLongExtra("hospitalID",0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setClickBackListener(R.id.btn_back);
		setText(R.id.topMenuTitle, "医院详细");
		setnotsee(R.id.btnTopMore);
		showLoading("提示", "正在加载，请稍候！");
		txt = (WebView) findViewById(R.id.hos_abouthos);
		getData();
	}

	private void getData() {
		try {
			// Uses the same scheme as the schedule screen: the plain JSON is sent encrypted
			// together with its MD5 hash.
			JSONStringer v = new JSONStringer().object()
					.key("HospitalId").value(hospitalID)
					.key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
			Map<String, String> mCBCString = Encryption
					.getEncryption(v.toString());
			String MD5String = Encryption.getMD5(v.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer vehicle = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();
			JSONObject object = new JSONObject(vehicle.toString());
			String URL = getString(R.string.request_url) + "AppointmentRegisters/GetHospitalDetail";
			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Method.POST, URL, object,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject res) {
							pdDialog.dismiss();
							String ReturnMessage = "您的网络不太给力，请稍候再试！";
							try {
								if(!res.equals("") && res != null){
									boolean IsSuccess = res.getBoolean("IsSuccess");
									String rm = res.getString("ReturnMessage");
									if(!rm.equals("") && rm != null){
										ReturnMessage = rm;
									}
									if (IsSuccess) {
										JSONObject returnData = res.getJSONObject("ReturnData");
										Description = returnData.getString("Description");
										telphone = returnData.getString("Telphone");
										address = returnData.getString("Address");
										busLine = returnData.getString("BusLine");
										Message msg = new Message();
										// The success flag rides in msg.obj as a boxed Boolean,
										// and the handler casts it back.
										msg.obj = IsSuccess;
										msg.what = 1;
										handler.sendMessage(msg);
									}else{
										MessShow(ReturnMessage);
									}
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On a network error only the dialog is dismissed and a message shown,
							// so every view keeps its layout default.
							pdDialog.dismiss();
							MessShow(VolleyErrorHelper.getMessage(
									error, NewhoscenterAct.this));
						}
					});
			request.setTag(NewhoscenterAct.class.getSimpleName());
			VolleyTool.getInstance(NewhoscenterAct.this)
					.getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				boolean isSuccess = (Boolean) msg.obj;
				if (isSuccess) {
					try {
						// Each value is shown only when it is not null, empty or the literal text
						// "null".
						if(Description != null && !"".equals(Description) && !"null".equals(Description)){
							txt.setVisibility(View.VISIBLE);
							// A null base URL is passed, and the description is wrapped in a
							// minimal page whose meta tag declares UTF-8.
							txt.loadDataWithBaseURL(null,
									"<html><head><meta http-equiv='Content-Type' content='text/html;charset=UTF-8'></head><body>"
											+ Description + "</body></html>", mimeType, encoding,
									null);
						}else{
							// With no description, both the WebView and the ll_tips area are
							// hidden.
							txt.setVisibility(View.GONE);
							setGone(R.id.ll_tips);
						}
						if(telphone != null && !"".equals(telphone) && !"null".equals(telphone)){
							setText(R.id.hos_phone, telphone);
						}
						if(address != null && !"".equals(address) && !"null".equals(address)){
							setText(R.id.hos_address, "医院地址: " + address);
						}
						if(busLine != null && !"".equals(busLine) && !"null".equals(busLine)){
							setText(R.id.txt_busLine, busLine);
						}
						// The whole lay_out block is hidden only when the bus line, phone and
						// address are all missing; if any one of them is present, the block stays
						// visible.
						if((busLine == null || "".equals(busLine) || "null".equals(busLine)) && (telphone == null || "".equals(telphone) || "null".equals(telphone)) && (address == null || "".equals(address) || "null".equals(address))){
							setGone(R.id.lay_out);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	};
}
