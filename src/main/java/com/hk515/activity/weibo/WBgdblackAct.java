/*
 * Shows the wb_gengduo_hmd layout, with no behavior of its own beyond what BaseActivity supplies.
 */
package com.hk515.activity.weibo;

import android.os.Bundle;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;

public class WBgdblackAct extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_gengduo_hmd);
	}
}
