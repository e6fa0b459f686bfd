/*
 * Sets up the medical tools screen: gives btnGoTool the ylgj drawable, opens JbMain or
 * YpDrugTypeViewActivity from their buttons, hides the top back button and sets the title.
 */
package com.hk515.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.hk515.activity.jb.JbMain;
import com.hk515.activity.yp.YpDrugTypeViewActivity;

public class More2Activity extends BaseActivity {
	private Button btnback;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.more2);
		initBottomHomeButtonClickListener();
		setBackgroundDrawable(R.id.btnGoTool, R.drawable.ylgj);
		setClickGoTo(R.id.btn_jb, JbMain.class);
		setClickGoTo(R.id.btn_yp, YpDrugTypeViewActivity.class);
		btnback=(Button)findViewById(R.id.btnTopBack);
		btnback.setVisibility(View.GONE);
		setText(R.id.topMenuTitle, "医疗工具广场");
	}

}
