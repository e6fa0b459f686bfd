/*
 * Appointment management screen that sets the title, hides the top-right button, wires back, and
 * opens bespeak registration or SetPhysicalActivity from its two rows.
 */
package com.hk515.activity.set;

import android.os.Bundle;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;

/**
 * @包名 : com.hk515.activity.set
 * @类名 : SetBespeakManagerActivity
 * @描述 : 设置->预约管理
 */
public class SetBespeakManagerActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_bespeak_manager);
		setnotsee(R.id.btnTopMore);
		setText(R.id.topMenuTitle, "预约管理");
		setClickBackListener(R.id.btn_back);
		setClickGoTo(R.id.set_setrelaone, SetBespeakRegistrationActivity.class);
		setClickGoTo(R.id.set_setrelatwo, SetPhysicalActivity.class);
	}

}
