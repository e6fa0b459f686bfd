/*
 * Shows the text passed in the "wbContent" extra; the top button returns RESULT_OK with the
 * launching intent and closes the screen.
 */
package com.hk515.activity.weibo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;

public class WBcontentbActivity extends BaseActivity {
	private TextView tvtStr;
	private String str;
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_content);
		// Must run before setText, since it fills str from the intent as well as finding the
		// views.
		initControll();
		tvtStr.setText(str);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});

	}


	private void initControll() {
		tvtStr = (TextView) findViewById(R.id.txt_content);
		btnBack = (Button) findViewById(R.id.btnTopZYSWB);

		str = getIntent().getStringExtra("wbContent");
	}

}
