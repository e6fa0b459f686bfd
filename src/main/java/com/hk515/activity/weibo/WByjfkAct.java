/*
 * Shows the wb_gengduo_yjfk layout and adds no behaviour to BaseActivity.
 */
package com.hk515.activity.weibo;

import android.os.Bundle;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;

public class WByjfkAct extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_gengduo_yjfk);

	}

}
