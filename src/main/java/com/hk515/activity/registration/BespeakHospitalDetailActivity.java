/*
 * Loads one hospital's description, phone, address and bus line by id and shows them. initView
 * reads the id from the Intent and calls getData. getData posts an encrypted request body and, on
 * success, stores the four values in fields and sends message code 1 to the Handler. The Handler
 * renders from those fields, hiding views whose values are missing. onDestroy cancels requests by
 * the class-name tag.
 */
package com.hk515.activity.registration;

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
import com.hk515.util.StringUtils;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.Map;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 医院详细信息页面
 *
 */
public class BespeakHospitalDetailActivity extends BaseActivity {
	private WebView txt;
	/**
	 * Filled by getData's response callback before the message is sent, then read only by the
	 * Handler.
	 */
	private String Description, telphone, address, busLine;
	private long hospitalID;
	final String mimeType = "text/html";
	final String encoding = "UTF-8";


	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.bespeak_hospital_detail);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(BespeakHospitalDetailActivity.class.getSimpleName());
		}
	}

	private void initView() {
		try {
			// Defaults to 0 when the extra is missing; that value is still sent as HospitalId.
			hospitalID = this.getIntent().getLongExtra("hospitalID", 0);// 获得医院id
		} catch (Exception e) {
			e.printStackTrace();
		}
		setClickBackListener(R.id.btn_back);// 返回
		setText(R.id.topMenuTitle, "医院详细");
		setnotsee(R.id.btnTopMore);
		// The indicator is dismissed in both the response and error callbacks of getData.
		showLoading();
		txt = (WebView) this.findViewById(R.id.hos_abouthos);// 关于xx医院
		this.getData();

	}

	private void getData() {
		// Sends HospitalId and platform type to AppointmentRegisters/GetHospitalDetail, passing
		// the plain JSON through Encryption.getEncryption and getMD5 and posting only ParaHashCBC
		// and ParaHashMd5.
		try {
			JSONStringer v = new JSONStringer().object().key("HospitalId")
					.value(hospitalID).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(v.toString());
			String MD5String = Encryption.getMD5(v.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer vehicle = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();
			JSONObject object = new JSONObject(vehicle.toString());
			String URL = getString(R.string.request_url)
					+ "AppointmentRegisters/GetHospitalDetail";// 请求链接
			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Method.POST, URL, object,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject res) {
							dismissLoading();
							String ReturnMessage = "您的网络不太给力，请稍候再试！";
							try {
								if (!res.equals("") && res != null) {
									boolean IsSuccess = res
											.getBoolean("IsSuccess");
									String rm = res
											.getString("ReturnMessage");
									// A non-empty server message replaces the fallback, but it is
									// shown only when IsSuccess is false. A parse exception is
									// just printed.
									if (!rm.equals("") && rm != null) {
										ReturnMessage = rm;
									}
									if (IsSuccess) {
										JSONObject returnData = res
												.getJSONObject("ReturnData");

										Description = returnData
												.getString("Description");
										telphone = returnData
												.getString("Telphone");
										address = returnData.getString("Address");
										busLine = returnData.getString("BusLine");
										// 创建Message对象
										Message msg = new Message();
										msg.obj = IsSuccess;
										// The Handler acts only on what = 1.
										msg.what = 1;
										handler.sendMessage(msg);// 发送消息

									} else {
										MessShow(ReturnMessage);// 显示服务器返回的错误信息
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							String errorMess = VolleyErrorHelper.getMessage(
									error, BespeakHospitalDetailActivity.this);// 网络请求错误提示
							MessShow(errorMess);
						}
					});
			request.setTag(BespeakHospitalDetailActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue()
					.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 创建Handler处理接收消息
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				boolean isSuccess = (Boolean) msg.obj;
				if (isSuccess) {
					try {

						// getString yields the text "null" for a JSON null, so that text is
						// treated like a missing value. With no description, the WebView and the
						// ll_tips view are hidden; otherwise the description is wrapped in an HTML
						// page with a UTF-8 meta tag.
						if (Description != null && !"".equals(Description)
								&& !"null".equals(Description)) {
							txt.setVisibility(View.VISIBLE);
							txt.loadDataWithBaseURL(
									null,
									"<html><head><meta http-equiv='Content-Type' content='text/html;charset=UTF-8'></head><body>"
											+ Description + "</body></html>",
									mimeType, encoding, null);

						} else {
							txt.setVisibility(View.GONE);
							setGone(R.id.ll_tips);
						}
						if (telphone != null && !"".equals(telphone)
								&& !"null".equals(telphone)) {
							setText(R.id.hos_phone, telphone);
						}
						if (address != null && !"".equals(address)
								&& !"null".equals(address)) {
							setText(R.id.hos_address, address);
						}
						// The bus line goes through StringUtils.nextLineFliter before display;
						// missing contact values leave their views as the layout defines them.
						if (busLine != null && !"".equals(busLine)
								&& !"null".equals(busLine)) {
							setText(R.id.txt_busLine,
									StringUtils.nextLineFliter(busLine));
						}
						// The whole contact block is hidden only when all three values are
						// missing; if even one is present, the block stays visible.
						if ((busLine == null || "".equals(busLine) || "null".equals(busLine))
								&& (telphone == null || "".equals(telphone) || "null".equals(telphone))
								&& (address == null || "".equals(address) || "null".equals(address))) {
							setGone(R.id.lay_out);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
}
