/*
 * Sets up the "more" screen. It links the user-center row to MorexzActivity, the about row to
 * SetAboutActivity with a slide animation, and the lottery row to LotteryIndexActivity. The update
 * row hands checking to the inherited version object.
 */
package com.hk515.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.hk515.activity.lottery.LotteryIndexActivity;
import com.hk515.activity.set.SetAboutActivity;

public class MoreActivity extends BaseActivity {
	private RelativeLayout btnGoAbout;
	private RelativeLayout btnGoUpdate;
	private RelativeLayout btnGoLottery;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.more);
		setClickBackListener(R.id.btnTopBack);
		initBottomHomeButtonClickListener();
		setClickGoTo(R.id.linkUserCenter, MorexzActivity.class);

		btnGoAbout = (RelativeLayout) findViewById(R.id.linkAbout);
		btnGoUpdate = (RelativeLayout) findViewById(R.id.linkUpdate);
		btnGoLottery = (RelativeLayout) findViewById(R.id.linkLottery);

		btnGoAbout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, SetAboutActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			}
		});
		btnGoUpdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Update checking is delegated to version.validateUpdate with this screen's
				// jsonHelper.
				version.validateUpdate(jsonHelper);
			}
		});
		btnGoLottery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, LotteryIndexActivity.class);
				startActivity(intent);
			}
		});
		setText(R.id.topMenuTitle, "更多");
		// The back listener is bound above, but the button is hidden here, so this screen shows no
		// back button.
		findViewById(R.id.btnTopBack).setVisibility(View.GONE);
	}
}
