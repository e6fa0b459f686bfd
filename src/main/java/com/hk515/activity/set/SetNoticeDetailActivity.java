/*
 * Shows one notice from the values the list screen put into the launching intent, then tells the
 * notice service the notice has been viewed. The request body carries NoticeId with the user's
 * credentials and platform type. The body is encrypted and MD5-hashed through Encryption and
 * posted on the shared Volley queue. Only a failure reaches the user; a success response changes
 * nothing on screen.
 */
package com.hk515.activity.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.Map;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 我的通告详情
 */
public class SetNoticeDetailActivity extends BaseActivity {

	private PropertiesManage manage;
	private Button btn_back;
	/**
	 * Read from the intent's NoticeID extra, defaulting to 1 when the extra is absent.
	 */
	private long NoticeID;// 通告编号
	private String loginName = "";// 用户名
	private String loginPwd = "";// 密码



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.set_notice_detail);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void initView() {

		// 有背景的Title设置（可在布局中更换图片）
		setText(R.id.btn_back, "返回");
		setText(R.id.topMenuTitle, "通告详细");
		setnotsee(R.id.btnTopMore);
		manage = new PropertiesManage();
		// Without a login the credentials stay empty and are sent that way.
		if (manage.IsLogin()) {
			loginName = info.getLoginName(); // 用户名
			loginPwd = info.getPasswordDecrypt(); // 解密后的密码
		}

		btn_back = (Button) this.findViewById(R.id.btn_back);
		Intent intent = this.getIntent();
		if (!intent.equals("") && intent != null) {
			// Name, time and content come straight from the extras, so they appear without waiting
			// for the network.
			String NoticeName = intent.getStringExtra("NoticeName");
			setText(R.id.tonggao_allname, NoticeName);
			setText(R.id.tonggao_alltime, intent.getStringExtra("SendTime"));
			setText(R.id.tonggao_allcontent, intent.getStringExtra("Content"));
			NoticeID = intent.getLongExtra("NoticeID", 1L);

		} else {
			MessShow("没有请求到数据");
		}
		
		showLoading();
		// The read-update request is built after the extras are read, so NoticeID is already set
		// when the body is made.
		refresh();

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back only finishes this screen; the list screen's onRestart reloads credentials
				// but not its rows.
				finish();
			}
		});
	}


	/**
	 * 通告读取详情更新接口
	 */
	public void refresh() {
		try {
			// The body holds the notice id, credentials and platform type, and the same JSON
			// string feeds both the encryption and the MD5 hash.
			JSONStringer v = new JSONStringer().object().key("NoticeId")
					.value(NoticeID).key("LoginName").value(loginName)
					.key("PassWord").value(loginPwd)
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.endObject();

			Map<String, String> mCBCString = Encryption.getEncryption(v
					.toString());
			String MD5String = Encryption.getMD5(v.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer vehicle = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();
			JSONObject object = new JSONObject(vehicle.toString());
			String url = getString(R.string.request_url) + "NoticeService/GetNoticeDetail";

			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Request.Method.POST, url, object,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							dismissLoading();
							if (response != null) {
								if (!"".equals(response)) {
									try {
										boolean IsSuccess = response
												.getBoolean("IsSuccess");
										// 返回提示
										String ReturnMessage = response
												.getString("ReturnMessage");
										// A successful response is ignored; only a failure's
										// ReturnMessage is shown.
										if (!IsSuccess) {
											MessShow(ReturnMessage);
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(error,
									SetNoticeDetailActivity.this));
						}
					});
			request.setTag(SetNoticeDetailActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
