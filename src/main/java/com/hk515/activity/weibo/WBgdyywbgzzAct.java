/*
 * Shows the wb_gengduo_yswbgzz layout. Its only logic is the btnTopZYSWB button, which closes the
 * screen.
 */
package com.hk515.activity.weibo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;

public class WBgdyywbgzzAct extends BaseActivity{
	private Button btnback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_gengduo_yswbgzz);
		btnback=(Button)this.findViewById(R.id.btnTopZYSWB);
		btnback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns the launching intent with RESULT_OK, so a caller waiting for a result
				// sees a normal close.
				WBgdyywbgzzAct.this.setResult(RESULT_OK,WBgdyywbgzzAct.this.getIntent());
				WBgdyywbgzzAct.this.finish();
			}
		});
	}
}
