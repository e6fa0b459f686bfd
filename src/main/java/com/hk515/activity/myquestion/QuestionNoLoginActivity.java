/*
 * Shows the "my questions" screen to a user who is not logged in. It hides the top bar's image,
 * more and back buttons and sets the title. It runs the bottom-menu setup inherited from
 * BaseActivity and sets one bottom button's drawable. Its OK button sends the user to the login
 * screen.
 */
package com.hk515.activity.myquestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.user.UserLoginActivity;

public class QuestionNoLoginActivity extends BaseActivity {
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

		img_top.setVisibility(View.GONE);
		topMenuTitle.setText("我的提问");
		btnTopMore.setVisibility(View.GONE);
		btn_back.setVisibility(View.GONE);

		// Both bottom-menu calls come from BaseActivity and must run after setContentView, because
		// they work on views in this layout.
		this.initBottomClickListener();
		this.initBottomPao();
		this.setBackgroundDrawable(R.id.btnGoSeach_wb, R.drawable.menu04b);
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuestionNoLoginActivity.this, UserLoginActivity.class);
				startActivity(intent);
				// Finishing here means that leaving the login screen with back does not return to
				// this prompt.
				finish();
			}
		});
	}
}
