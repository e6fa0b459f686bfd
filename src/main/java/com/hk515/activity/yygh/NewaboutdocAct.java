/*
 * Shows one doctor's detail page: name, title, hospital and department, specialty, an HTML
 * description and a photo. The doctor ID and workstation flag arrive in the Intent, and the
 * top-right "Ta工作站" button is hidden unless the flag is set. getData posts an encrypted request,
 * stores the reply's fields in instance variables, and sends message 0 to the handler, which fills
 * the views. The handler hides each section whose text is blank. Requests are tagged with the
 * class name and cancelled in onStop.
 */
package com.hk515.activity.yygh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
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

public class NewaboutdocAct extends BaseActivity {
	private View ll_detail, ll_hoby;
	private WebView txt;
	/**
	 * MIME type and charset passed to the WebView when the description HTML is loaded.
	 */
	final String mimeType = "text/html";
	final String encoding = "UTF-8";
	private TextView txt_doctorName;
	private String doctorName, hobby, PicPath, UserID, ZcName, HospitalName,
			DepartmentName, Description, userId;
	private ImageView imag_pic;
	private Button btn_more;
	private String doctorId;
	/**
	 * Intent flag that decides whether the top-right workstation button is shown.
	 */
	private Boolean HasOPenWorkstation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_aboutdoc);
		initView();
	}

	private void initView() {
		setText(R.id.topMenuTitle, "医生详细");
		setText(R.id.btnTopMore, "Ta工作站");
		setClickBackListener(R.id.btn_back);
		ll_detail = findViewById(R.id.ll_detail);
		ll_hoby = findViewById(R.id.ll_hoby);
		btn_more = (Button) findViewById(R.id.btnTopMore);
		txt = (WebView) findViewById(R.id.aboutdoc_more);
		txt_doctorName = (TextView) findViewById(R.id.doctorName);
		imag_pic = (ImageView) findViewById(R.id.sixinset_image);

		try {
			Intent intent = getIntent();
			doctorId = intent.getStringExtra("doctorId");
			HasOPenWorkstation = intent.getBooleanExtra("HasOPenWorkstation",
					false);
			// This Intent value, not the UserId from the server reply, is what the workstation
			// button passes on.
			userId = intent.getStringExtra("UserId");
			// 是否显示Ta的工作站
			if (!HasOPenWorkstation) {
				setnotsee(R.id.btnTopMore);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The dialog opened here is closed in both the success and error callbacks of getData.
		showLoading("提示", "正在加载，请稍候！");
		getData();
		btn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewaboutdocAct.this,
						DoccenterAct.class);
				intent.putExtra("UserID", userId);
				startActivity(intent);
			}
		});
	}

	private void getData() {
		try {
			JSONStringer params = new JSONStringer().object()
					.key("DoctorId").value(doctorId).key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();

			// Only the encrypted text and the MD5 of the plain JSON are sent, wrapped in an outer
			// JSON object.
			Map<String, String> mCBCString = Encryption.getEncryption(params
					.toString());
			String MD5String = Encryption.getMD5(params.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer json = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String)
					.endObject();
			JSONObject object = new JSONObject(json.toString());
			String URL = getString(R.string.request_url) + "AppointmentRegisters/GetDoctorDetail";
			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Method.POST, URL, object,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject res) {
							pdDialog.dismiss();
							// Fallback message, replaced by the server's ReturnMessage when that
							// is non-empty, and shown on failure or a parse exception.
							String ReturnMessage = "您的网络不太给力，请稍候再试！";
							try {
								if (!res.equals("") && res != null) {
									boolean isSuccess = res
											.getBoolean("IsSuccess");
									String rm = res.getString("ReturnMessage");
									if (!rm.equals("") && rm != null) {
										ReturnMessage = rm;
									}
									if (isSuccess) {
										JSONObject js = res
												.getJSONObject("ReturnData");

										// doctorId is overwritten with the ID the server returns.
										doctorId = js.getString("Id");
										doctorName = js.getString("DoctorName");
										ZcName = js.getString("ZcName");
										hobby = js.getString("Hobby");
										PicPath = js.getString("IconUrl");
										UserID = js.getString("UserId");
										HospitalName = js
												.getString("HospitalName");
										Description = js
												.getString("Description");
										DepartmentName = js
												.getString("DepartmentName");

										// View updates are handed to the handler; obj carries the
										// success flag it checks.
										Message msg = new Message();
										msg.obj = isSuccess;
										msg.what = 0;
										handler.sendMessage(msg);
									} else {
										NewaboutdocAct.this
												.MessShow(ReturnMessage);
									}

								}
							} catch (Exception e) {
								e.printStackTrace();
								NewaboutdocAct.this.MessShow(ReturnMessage);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							pdDialog.dismiss();
							NewaboutdocAct.this.MessShow(VolleyErrorHelper
									.getMessage(error, NewaboutdocAct.this));
						}
					});
			request.setTag(NewaboutdocAct.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Only code 0 is handled, and it is only sent after a successful reply.
			if (msg.what == 0) {
				boolean isSuccess = (Boolean) msg.obj;
				if (isSuccess) {
					// The name/title/hospital block is hidden entirely if any of its four fields
					// is empty.
					if (doctorName == null
							|| doctorName.equals("")
							|| ZcName == null
							|| ZcName.equals("")
							|| HospitalName == null
							|| HospitalName.equals("")
							|| DepartmentName == null
							|| DepartmentName.equals("")) {
						setGone(R.id.setlinearLayout);
					} else {
						// Names longer than 4 characters get a fixed width of 120 and one line
						// ending in an ellipsis, so a 5-character name is cut short.
						if (doctorName.length() > 4) {
							txt_doctorName.setWidth(120);
							txt_doctorName.setEllipsize(TextUtils.TruncateAt.END);
							txt_doctorName.setLines(1);
						}
						txt_doctorName.setText(doctorName);
						setText(R.id.sixinset_content, ZcName);
						setText(R.id.sixinset_contentlast, HospitalName
								+ DepartmentName);
					}

					// 判断擅长疾病
					if (hobby == null || "".equals(hobby)
							|| "null".equals(hobby)) {
						// org.json returns the text "null" for a JSON null, so that string counts
						// as empty here as well.
						ll_hoby.setVisibility(View.GONE);
						setGone(R.id.layout);
						setGone(R.id.txt_hor);
					} else {
						ll_hoby.setVisibility(View.VISIBLE);
						setText(R.id.aboutdoc_good, "擅长疾病：" + hobby);
					}
					// 判断医生详细
					if (Description == null || "".equals(Description)
							|| "null".equals(Description)) {
						ll_detail.setVisibility(View.GONE);
						setGone(R.id.lay);
						setGone(R.id.txt_hos);
					} else {
						ll_detail.setVisibility(View.VISIBLE);
						// The description is wrapped in a full HTML page with a UTF-8 meta tag and
						// loaded with no base URL, so any markup in it is rendered.
						txt.loadDataWithBaseURL(null, (new StringBuilder(
								"<html><head><meta http-equiv='Content-Type' content='text/html;charset=UTF-8'></head><body>")
								.append("医生详细介绍: ").append(Description)
								.append("</body></html>")).toString(),
								mimeType, encoding, null);
					}

					if (PicPath == null || PicPath.equals("")
							|| "null".equals(PicPath)) {
						// A built-in default picture is used when the server gives no icon URL.
						imag_pic.setImageResource(R.drawable.defaultt);
					} else {
						ImageLoader.getInstance().displayImage(PicPath,
								imag_pic, getOptionsdoctor());
					}
				}

			}

		};

	};

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels pending detail requests with this screen's tag whenever the activity stops.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(NewaboutdocAct.class.getSimpleName());
		}
	}

}
