/*
 * Shows the about screen: sets the layout and title, hides the top-right button and wires the back
 * button.
 */
package com.hk515.activity.set;

import android.os.Bundle;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;

/**
 * 关于医生预约
 */
public class SetaboutAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_aboutus);
		setnotsee(R.id.btnTopMore);
		setText(R.id.topMenuTitle, "关于医生预约");
		setClickBackListener(R.id.btn_back);
	}
}
