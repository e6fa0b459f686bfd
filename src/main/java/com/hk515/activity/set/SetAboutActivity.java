/*
 * Static about screen: loads the set_about layout, hides the top-right button, sets the title and
 * wires the back button.
 */
package com.hk515.activity.set;

import android.os.Bundle;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;

public class SetAboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_about);

		setnotsee(R.id.btnTopMore);
		setText(R.id.topMenuTitle, "关于医生预约");
		setClickBackListener(R.id.btn_back);
	}
}
