/*
 * First step of starting a topic discussion: collects a title and content and, once Validate
 * returns null, forwards both to WeiboSelectJcZTThemeActivity under the extras "title" and
 * "content".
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
import com.hk515.util.Validator;

/**
 * 话题讨论选择组的下一步
 * 
 */
public class WeiboAddsqDiscussinfoSelectActivity extends BaseActivity {

	private Button btn_AddSQDiscussInfoNext;

	private EditText txtTitleNext;
	private EditText txt_ContentNext;

	int CommunityID = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weiboaddsqdiscussinfoselect);

		initBottomHomeButtonClickListener();

		btn_AddSQDiscussInfoNext = (Button) findViewById(R.id.btn_AddSQDiscussInfoNext);

		txtTitleNext = (EditText) findViewById(R.id.txtTitleNext);
		txt_ContentNext = (EditText) findViewById(R.id.txt_ContentNext);

		// 下一步
		btn_AddSQDiscussInfoNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String message = Validate();
				if (message != null)
					MessShow(message);
				else {
					// 把数据传至下一个
					Intent intent = new Intent(
							WeiboAddsqDiscussinfoSelectActivity.this,
							WeiboSelectJcZTThemeActivity.class);
					// getText() returns the EditText's text object rather than a String, so these
					// values are stored as CharSequence extras, not String extras.
					intent.putExtra("title", txtTitleNext.getText());
					intent.putExtra("content", txt_ContentNext.getText());
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Same order and rules as the publish screen's check: empty title, title length, empty
	 * content, content length. A true result from Validator.isLength counts as a failure. The
	 * first failure's message is returned, and null lets the input go on to the next screen.
	 */
	public String Validate() {
		String msgString = null;
		if (TextUtils.isEmpty(txtTitleNext.getText())) {
			msgString = "标题不能为空";
		} else if (Validator.isLength(txtTitleNext.getText().toString(), 2, 14)) {
			msgString = "标题输入的长度2-14个字符！";
		} else if (TextUtils.isEmpty(txt_ContentNext.getText())) {
			msgString = "内容不能为空";
		} else if (Validator
				.isLength(txt_ContentNext.getText().toString(), 2, 300)) {
			msgString = "标题输入的长度1-300个字符！";
		}

		return msgString;
	}

}
