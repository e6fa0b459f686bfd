/*
 * Shows a doctor's detail page by fetching one doctor by id and filling the header, specialty,
 * HTML description and photo. initView reads the doctor id and a page flag from the launching
 * Intent. The flag picks one of two services: getData fills fields and then posts a message that
 * the Handler renders, while interviewInfo renders straight inside its response callback. Both
 * build the same wrapped request body, tag the request with the class's simple name and add it to
 * the shared Volley queue; onDestroy cancels by that same tag.
 */
package com.hk515.activity.registration;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 医生详细页面
 *
 */

public class BespeakDoctorDetailActivity extends BaseActivity {
	/**
	 * Written by getData's response callback and then read by the Handler, so they must be filled
	 * before the message is sent.
	 */
	private String doctorName, ZcName, hobby, PicPath, HospitalName,
			Description;
	private WebView txt;
	private TextView txt_doctorName;
	private ImageView imag_pic;
	/**
	 * Passed to WebView.loadDataWithBaseURL together with encoding whenever a description is
	 * shown.
	 */
	final String mimeType = "text/html";
	final String encoding = "UTF-8";
	private String doctorId;
	private View ll_detail, ll_hoby;
	/**
	 * Stay as empty strings when the user is not logged in, and are then sent that way by
	 * interviewInfo.
	 */
	private String loginName = "";
	private String loginPwd = "";
	private String DepartmentName;
	/**
	 * Set from the "page_flag" extra, which defaults to 0 when absent; 0 selects getData and any
	 * other value selects interviewInfo.
	 */
	private int pageFlag;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.bespeak_doctor_detail);
		initView();
	}

	/**
	 * Binds the views, reads login and Intent data, then starts exactly one of the two loads with
	 * the loading indicator showing; each response or error callback dismisses that indicator.
	 */
	private void initView() {
		setText(R.id.topMenuTitle, "医生详细");
		setClickBackListener(R.id.btn_back);
		ll_detail = findViewById(R.id.ll_detail);
		ll_hoby = findViewById(R.id.ll_hoby);
		txt = (WebView) findViewById(R.id.aboutdoc_more);
		txt_doctorName = (TextView) findViewById(R.id.doctorName);
		imag_pic = (ImageView) findViewById(R.id.sixinset_image);


		// 获取登录信息
		if (isLogin) {
			// Must come before the request is built, because interviewInfo puts these values into
			// its body.
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}

		// A failure here is only printed, so doctorId may stay null and pageFlag stays 0.
		try {
			Intent intent = getIntent();
			doctorId = intent.getStringExtra("doctorId");// 获得医生id
			pageFlag = intent.getIntExtra("page_flag", 0);// 获取从哪个页面跳转过来的标记
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (pageFlag == 0) {
			showLoading();
			this.getData();// 获得医生信息

		} else {
			showLoading();
			this.interviewInfo();// 获得医生信息

		}

	}

	// 初次进入页面加载数据(面诊申请)
	private void interviewInfo() {
		// Builds plain JSON with login name, password, the viewed user id and platform type 2,
		// then sends it to QAService/NewGetDoctorDetails.
		try {
			JSONStringer v = new JSONStringer().object().key("LoginName") // 登录名
					.value(loginName).key("PassWord") // 密码
					.value(loginPwd).key("BeViewUserId") // 被查看人用户Id
					.value(this.doctorId).key("PlatformType") // 当前使用的平台类型
					.value(2L).endObject();
			// The plain JSON text goes through Encryption.getEncryption and Encryption.getMD5, and
			// only those two results travel to the server as ParaHashCBC and ParaHashMd5.
			Map<String, String> mCBCString = Encryption.getEncryption(v
					.toString());
			String MD5String = Encryption.getMD5(v.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer vehicle = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();
			JSONObject object = new JSONObject(vehicle.toString());
			String URL = getString(R.string.request_url)
					+ "QAService/NewGetDoctorDetails";// 请求链接
			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Method.POST, URL, object,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject res) {
							dismissLoading();
							try {
								// Fallback text that a non-empty ReturnMessage from the server
								// replaces.
								String ReturnMessage = "您的网络不太给力，请稍候再试！";
								if (res != null && !res.equals("")) {
									boolean isSuccess = res
											.getBoolean("IsSuccess");
									String rm = res
											.getString("ReturnMessage");
									if (rm != null && !rm.equals("")) {
										ReturnMessage = rm;
									}
									if (isSuccess) {
										JSONObject obj = res
												.getJSONObject("ReturnData");
										String doctorName = obj
												.getString("RealName");
										String doctorTitleName = obj
												.getString("DoctorTitleName");
										String hospitalName = obj
												.getString("HospitalName");
										String departmentName = obj
												.getString("DepartmentName");
										String hobby = obj
												.getString("GoodAtDisease");
										String Description = obj
												.getString("Description");
										String picPath = obj
												.getString("SmallUserIconUrl");
										// When the name or department comes back empty, this
										// branch leaves the header views as the layout defines
										// them.
										if (doctorName.equals("")
												|| (doctorName == null && doctorTitleName == null)
												|| (doctorTitleName.equals("") && hospitalName == null)
												|| (hospitalName.equals("") && departmentName == null)
												|| departmentName.equals("")) {
										} else {
											txt_doctorName
													.setText(doctorName);
											setText(R.id.sixinset_content,
													doctorTitleName);
											setText(
													R.id.sixinset_contentlast,
													hospitalName
															+ departmentName);

										}

										// org.json's getString turns a JSON null into the text
										// "null", so that text counts as missing along with null
										// and "". With no specialty, the specialty block and its
										// related views are hidden; otherwise the text is shown
										// with a "擅长疾病：" prefix.
										if (hobby == null || "".equals(hobby)
												|| "null".equals(hobby)) {
											ll_hoby.setVisibility(View.GONE);
											setGone(R.id.layout);
											setGone(R.id.txt_hor);
											setGone(R.id.doctorInfo);
										} else {
											ll_hoby.setVisibility(View.VISIBLE);
											setText(R.id.aboutdoc_good,
													"擅长疾病："+hobby);
										}
										if (Description != null
												&& !"".equals(Description)
												&& !"null".equals(Description)) {
											ll_detail
													.setVisibility(View.VISIBLE);
											// The description is treated as HTML and wrapped in a
											// full document with a UTF-8 meta tag before it is
											// loaded with no base URL.
											txt.loadDataWithBaseURL(
													null,
													"<html><head><meta http-equiv='Content-Type' content='text/html;charset=UTF-8'></head><body>"
															+ Description
															+ "</body></html>",
													mimeType, encoding, null);
										} else {
											ll_detail.setVisibility(View.GONE);
											setGone(R.id.lay);
											setGone(R.id.txt_hos);
											setGone(R.id.doctorInfo);
											setGone(R.id.txt_web);
										}

										// The photo is loaded by ImageLoader with
										// getOptionsdoctor; if there is no usable path, the
										// default drawable is set instead.
										if (picPath != null
												&& !picPath.equals("")
												&& !"null".equals(picPath)) {
											ImageLoader.getInstance()
													.displayImage(
															picPath,
															imag_pic,
															getOptionsdoctor());
										} else {
											imag_pic.setImageResource(R.drawable.defaultt);
										}

									} else {
										// Reached when IsSuccess is false. A parse exception is
										// caught below and only printed, so the user sees nothing
										// in that case.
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
							String errorMess = VolleyErrorHelper
									.getMessage(error,
											BespeakDoctorDetailActivity.this);// 网络请求错误提示
							MessShow(errorMess);
						}
					});
			// The tag lets onDestroy cancel this request if the screen closes before the reply
			// arrives.
			request.setTag(BespeakDoctorDetailActivity.class.getSimpleName());
			VolleyTool.getInstance(BespeakDoctorDetailActivity.this)
					.getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 初次进入页面加载数据
	private void getData() {
		// Sends DoctorId and HKAppConstant.PLATFORMTYPE_VAULE to
		// AppointmentRegisters/GetDoctorDetail, wrapped in the same ParaHashCBC/ParaHashMd5 body
		// as interviewInfo.
		try {
			JSONStringer v = new JSONStringer().object().key("DoctorId")
					.value(this.doctorId).key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(v.toString());
			String MD5String = Encryption.getMD5(v.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer vehicle = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();
			JSONObject object = new JSONObject(vehicle.toString());
			String URL = getString(R.string.request_url)
					+ "AppointmentRegisters/GetDoctorDetail";// 请求链接
			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Method.POST, URL, object,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject res) {
							dismissLoading();
							String ReturnMessage = "您的网络不太给力，请稍候再试！";
							try {
								if (!res.equals("") && res != null) {
									boolean isSuccess = res
											.getBoolean("IsSuccess");
									String rm = res
											.getString("ReturnMessage");
									if (!rm.equals("") && rm != null) {
										ReturnMessage = rm;
									}
									if (isSuccess) {
										JSONObject js = res
												.getJSONObject("ReturnData");

										// Stores the response in fields instead of drawing it,
										// because the Handler renders from these fields after the
										// message is delivered.
										doctorName = js.getString("DoctorName");
										ZcName = js.getString("ZcName");
										hobby = js.getString("Hobby");
										PicPath = js.getString("IconUrl");
										HospitalName = js
												.getString("HospitalName");
										Description = js
												.getString("Description");
										DepartmentName = js
												.getString("DepartmentName");
										// 创建Message对象

										Message msg = new Message();
										// what = 0 is the only code the Handler acts on. obj
										// carries IsSuccess, which is always true here because
										// this branch requires it.
										msg.obj = isSuccess;
										msg.what = 0;
										handler.sendMessage(msg);// 发送消息

									} else {
										MessShow(ReturnMessage);// 显示服务器返回的错误信息

									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Unlike interviewInfo, a parse failure here still shows the
								// fallback or server message.
								MessShow(ReturnMessage);
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							String errorMess = VolleyErrorHelper
									.getMessage(error,
											BespeakDoctorDetailActivity.this);// 网络请求错误提示
							MessShow(errorMess);
						}
					});
			request.setTag(BespeakDoctorDetailActivity.class.getSimpleName());
			VolleyTool.getInstance(BespeakDoctorDetailActivity.this)
					.getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 创建Handler处理接收消息
	private Handler handler = new Handler() {
		// Renders the fields set by getData with the same rules as interviewInfo, except that the
		// specialty text is shown without a prefix.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				boolean isSuccess = (Boolean) msg.obj;
				if (isSuccess) {
					// Header views are updated only when this combined check of name, title,
					// hospital and department passes; hospital and department are shown joined
					// with no separator.
					if (!doctorName.equals("")
							&& (doctorName != null || ZcName != null)
							&& (!ZcName.equals("") || HospitalName != null)
							&& (!HospitalName.equals("") || DepartmentName != null)
							&& !DepartmentName.equals("")) {
						txt_doctorName.setText(doctorName);
						setText(R.id.sixinset_content, ZcName);
						setText(R.id.sixinset_contentlast, HospitalName
								+ DepartmentName);

					}
					if (hobby == null || "".equals(hobby)
							|| "null".equals(hobby)) {
						ll_hoby.setVisibility(View.GONE);
						setGone(R.id.layout);
						setGone(R.id.txt_hor);
						setGone(R.id.doctorInfo);
					} else {
						ll_hoby.setVisibility(View.VISIBLE);
						setText(R.id.aboutdoc_good, hobby);
					}
					if (Description != null && !"".equals(Description)
							&& !"null".equals(Description)) {
						ll_detail.setVisibility(View.VISIBLE);
						txt.loadDataWithBaseURL(
								null,"<html><head><meta http-equiv='Content-Type' content='text/html;charset=UTF-8'></head><body>"+ Description +"</body></html>",  mimeType, encoding,null);
					} else {
						ll_detail.setVisibility(View.GONE);
						setGone(R.id.lay);
						setGone(R.id.txt_hos);
						setGone(R.id.doctorInfo);
						setGone(R.id.txt_web);

					}
					if (PicPath != null && !PicPath.equals("")
							&& !"null".equals(PicPath)) {
						ImageLoader.getInstance().displayImage(PicPath,
								imag_pic, getOptionsdoctor());
					} else {
						imag_pic.setImageResource(R.drawable.defaultt);

					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every queued or running request tagged with this class's simple name, so no
		// callback reaches views after the activity is gone.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(BespeakDoctorDetailActivity.class.getSimpleName());
		}
	}
}
