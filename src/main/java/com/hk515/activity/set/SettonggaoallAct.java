/*
 * Shows one notice's name, send time and content from the extras the list screen passes, then
 * posts NoticeService/GetNoticeDetail for that NoticeId with the user's credentials. The reply is
 * only checked for failure, whose ReturnMessage is shown; the displayed text stays what the extras
 * gave. Back just finishes this screen.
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

public class SettonggaoallAct extends BaseActivity {
	private Button btn_back;
	private long NoticeID;
	private String loginName="", loginPwd="";
	private PropertiesManage manage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_tonggao_all);
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 初始化控件
	 */
	public void initView() {
		setText(R.id.btn_back,"返回");
		setText(R.id.topMenuTitle,"通告详细");
		setnotsee(R.id.btnTopMore);
		
		//取出用户信息
		manage = new PropertiesManage();
		// Without a sign-in the credentials stay empty strings and are still sent.
		if (manage.IsLogin()) {
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
		
		btn_back = (Button)this.findViewById(R.id.btn_back);
		Intent intent = getIntent();	
		
		//根据Intent跳转时携带的值设置控件显示信息
		if(!(intent.equals(""))&&(intent!=null)){
			String NoticeName = intent.getStringExtra("NoticeName");
			setText(R.id.tonggao_allname,NoticeName);
			setText(R.id.tonggao_alltime,intent.getStringExtra("SendTime"));
			setText(R.id.tonggao_allcontent,intent.getStringExtra("Content"));
			// A missing NoticeID extra falls back to 1.
			NoticeID = intent.getLongExtra("NoticeID", 1);
		}else{
			MessShow("没有请求到数据");
		}	
		
		//从网络请求数据
		showLoading("提示", "正在加载请稍候！");
		// refresh reads NoticeID and the credentials set above, so it must run after them.
		refresh();
		
		//返回按钮监听
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing returns to the previous screen; when that is SettonggaoAct, its
				// onRestart reloads the list from page 1.
				finish();			
			}
		});
	}
	
	/**
	 * 根据NoticeID从网络获取其他数据
	 */
	public void refresh() {
		try {
			// The plain JSON is passed to Encryption.getEncryption and getMD5, and only the
			// resulting CBC and MD5 strings are posted.
			JSONStringer js = new JSONStringer().object().key("NoticeId").value(NoticeID)
					.key("LoginName").value(loginName).key("PassWord").value(loginPwd)
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
			//对数据进行加密
			Map<String, String> Enc = Encryption.getEncryption(js.toString());
			String md5 = Encryption.getMD5(js.toString());
			String cbc = Enc.get("CBCString");
			//对加密后的数据再进行打包
			JSONStringer stringer = new JSONStringer().object().key("ParaHashCBC").value(cbc)
					.key("ParaHashMd5").value(md5).endObject();
			JSONObject jsonObject = new JSONObject(stringer.toString());
			String url = getString(R.string.request_url) + "NoticeService/GetNoticeDetail";
			//volley请求数据
			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, url, jsonObject
					, new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject response) {
							pdDialog.dismiss();
							if ((response != null) && (!"".equals(response))) {
								try {
									boolean IsSuccess = response.getBoolean("IsSuccess");
									String ReturnMessage = response.getString("ReturnMessage");
									// A successful reply is not read further; only a failure
									// message reaches the user.
									if (!IsSuccess) {
										MessShow(ReturnMessage);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							pdDialog.dismiss();
							MessShow(VolleyErrorHelper.getMessage(error
									, SettonggaoallAct.this));
						}
					});
			// Tagged with this class's simple name so its requests can be addressed as a group in
			// the shared queue.
			request.setTag(SettonggaoallAct.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
