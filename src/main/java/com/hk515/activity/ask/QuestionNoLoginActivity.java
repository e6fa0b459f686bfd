/*
 * Shown in place of the question list when no user is logged in. The title is set, the top image
 * and both top buttons are hidden, and the OK button opens UserLoginActivity and closes this
 * screen.
 */
package com.hk515.activity.ask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.user.UserLoginActivity;

/**
 * 未登录的提问主页面
 * 
 * 
 */

public class QuestionNoLoginActivity extends BaseActivity {

	// 顶部控件
	private TextView topMenuTitle;
	private Button btnTopMore;
	private Button btn_back;
	private ImageView img_top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_nologin);
		topMenuTitle = (TextView) findViewById(R.id.topMenuTitle);
		btnTopMore = (Button) findViewById(R.id.btnTopMore);
		btn_back = (Button) findViewById(R.id.btn_back);
		img_top = (ImageView) findViewById(R.id.img_top);
		Button btn_ok = (Button) findViewById(R.id.btn_ok);

		// 控件属性设定
		img_top.setVisibility(View.GONE);
		topMenuTitle.setText("我的提问");
		btnTopMore.setVisibility(View.GONE);
		btn_back.setVisibility(View.GONE);

		// 底部导航及提示
		initBottomClickListener();
		initBottomPao();
		setBackgroundDrawable(R.id.btnGoSeach_wb, R.drawable.menu04b);

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(QuestionNoLoginActivity.this,
						UserLoginActivity.class);
				startActivity(intent);
				// Finishing after starting login removes this screen from the back stack, so back
				// from login does not return here.
				finish();
			}

		});
	}

}
