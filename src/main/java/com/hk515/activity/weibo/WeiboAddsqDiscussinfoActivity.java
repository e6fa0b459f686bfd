/*
 * Lets the user post a discussion topic into one community, whose id comes from the launching
 * Intent. The publish button runs Validate first and calls AddSqlDiscussInfo only when Validate
 * returns null. A true result shows a message and opens MyWeiboActivity. Cancel just finishes the
 * activity.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.util.Validator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 发布话题讨论
 *
 */
public class WeiboAddsqDiscussinfoActivity extends BaseActivity {

	private Button btn_AddSQDiscussInfo;
	private Button btn_cancel;

	private EditText txtTitle;
	private EditText txtContent;

	/**
	 * Stays 0 when the Intent carries no CommunityID extra, and that value is still sent to the
	 * server.
	 */
	int CommunityID = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weiboaddsqdiscussinfo);

		initBottomHomeButtonClickListener();

		CommunityID = getIntent().getIntExtra("CommunityID", 0); // 获取圈子Id

		btn_AddSQDiscussInfo = (Button) findViewById(R.id.btn_AddSQDiscussInfo);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
        
		txtTitle = (EditText) findViewById(R.id.txtTitle);
		txtContent = (EditText) findViewById(R.id.txt_Content);

		// 发布
		btn_AddSQDiscussInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Validate returns null when every field passes, otherwise the message to show.
				String message = Validate();
				if (message != null)
					MessShow(message);
				else {
					boolean result = AddSqlDiscussInfo(CommunityID, txtTitle
							.getText().toString(), txtContent.getText()
							.toString());
					// A false result shows nothing, and the screen stays open with the typed text.
					if (result) {
						MessShow("发布成功!");
						Intent intent = new Intent(
								WeiboAddsqDiscussinfoActivity.this,
								MyWeiboActivity.class);
						startActivity(intent);
					}
				}
			}
		});

		// 取消
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Builds a body shaped {"discussInfo":{"CommunityID":..,"Title":..,"Content":..}} and posts it
	 * through jsonHelper to the address held in the AddSQ_DiscussInfo string resource. It reports
	 * success only when ReturnData is a positive integer, so 0 or a negative id counts as failure.
	 * A JSONException is logged and yields false.
	 */
	public boolean AddSqlDiscussInfo(int CommnutiyId, String Title,
			String Content) {
		boolean success = false;
		try {
			JSONStringer json = new JSONStringer().object()
					.key("discussInfo").object().key("CommunityID")
					.value(CommnutiyId).key("Title").value(Title)
					.key("Content").value(Content).endObject().endObject();
			JSONObject joPost = jsonHelper.postLoading(
					getResource(R.string.AddSQ_DiscussInfo), json.toString());
			int resultId = joPost.getInt("ReturnData");
			if (resultId > 0)
				success = true;
		} catch (JSONException e) {
			ErrorLog.W("WeiboAddsqDiscussinfoActivity", e);
		}
		return success;
	}

	/**
	 * Checks empty title, title length, empty content and content length, in that order, and
	 * returns the first failing message. A true result from Validator.isLength is treated as a
	 * failure, with 2 and 14 for the title and 2 and 300 for the content.
	 */
	public String Validate() {
		String msgString = null;
		if (TextUtils.isEmpty(txtTitle.getText())) {
			msgString = "标题不能为空";
		} else if (Validator.isLength(txtTitle.getText().toString(), 2, 14)) {
			msgString = "标题输入的长度2-14个字符！";
		} else if (TextUtils.isEmpty(txtContent.getText())) {
			msgString = "内容不能为空";
		} else if (Validator.isLength(txtContent.getText().toString(), 2, 300)) {
			msgString = "标题输入的长度1-300个字符！";
		}

		return msgString;
	}

}
