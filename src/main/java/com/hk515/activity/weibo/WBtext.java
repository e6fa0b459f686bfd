/*
 * Activity that only shows the wb_shouye layout, on top of BaseActivity's behaviour.
 */
package com.hk515.activity.weibo;

import android.os.Bundle;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;

public class WBtext extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_shouye);
	}
}
