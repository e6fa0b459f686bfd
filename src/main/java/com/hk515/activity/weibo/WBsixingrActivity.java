/*
 * Shows one private letter's text, taken from the intent extras, with a back button and a reply
 * button. Reply opens WBfssxActivity and addresses it to the letter's sender, passing the sender's
 * detail id, the parent letter id and the sender name.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;

public class WBsixingrActivity extends BaseActivity {

	private String PrivateLetterContent;
	private TextView txtxq;
	private Button btn_back;
	private Button btntophf;
	private String ReceiveUserID;
	private String ReceiveUserDetailID;
	private String SendName;
	private String SendContent;
	private String parentPrivateletterID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_tiwen_xq);
		Intent intent=getIntent();
		PrivateLetterContent=intent.getStringExtra("PrivateLetterContent");
		// The sender of the shown letter is kept as the receiver of the reply, so the reply goes
		// back to them.
		ReceiveUserID=intent.getStringExtra("SendUserID");
		ReceiveUserDetailID=intent.getStringExtra("SendUserDetailID");
		SendName=intent.getStringExtra("SendName");
		parentPrivateletterID=intent.getStringExtra("privateLetterID");
		setText(R.id.tw_xq_neirong,PrivateLetterContent);
		btntophf=(Button) findViewById(R.id.btnTophf);
        btn_back=(Button) findViewById(R.id.btnTopBack);
        btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns RESULT_OK with the same intent this screen was started with.
				setResult(RESULT_OK, getIntent());
				 finish();
			}
		});
        btntophf.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent inthuifu=new Intent(WBsixingrActivity.this,WBfssxActivity.class);
				inthuifu.putExtra("ReceiveUserID", ReceiveUserID);
				inthuifu.putExtra("ReceiveUserDetailID", ReceiveUserDetailID);
				inthuifu.putExtra("parentPrivateletterID", parentPrivateletterID);
				inthuifu.putExtra("SendName", SendName);
				startActivity(inthuifu);
			}
		});
		
	}
	
}
