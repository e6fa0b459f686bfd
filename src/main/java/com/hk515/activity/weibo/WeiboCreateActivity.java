/*
 * Lets a user create a microblog by entering a doctor code. The button runs Validate, and only
 * when it returns null does WebCreate send the code with the id extra as userID; on success the
 * screen opens MyWeiboActivity.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.util.Validator;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboCreateActivity extends BaseActivity{
	private Button btnCerateWeibo;
	private EditText txtWeiboName;
	private String userid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibocreate);
		btnCerateWeibo = (Button) findViewById(R.id.btnWeiboCreate);
		txtWeiboName=(EditText)findViewById(R.id.txtWeiboName);
		this.setClickBackListener(R.id.btnWeibofh);
		userid=getIntent().getStringExtra("id");
		btnCerateWeibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str = Validate();
				if (str != null) {
					MessShow(str);
				} else {
					 // Looks the field up again by the same id as txtWeiboName.
					 EditText txtWeiboName = (EditText) findViewById(R.id.txtWeiboName);
					 boolean b = WebCreate(txtWeiboName.getText().toString());
						if (b) {
							Intent intent = new Intent(WeiboCreateActivity.this, MyWeiboActivity.class);
							startActivity(intent);
						}
				}
			}
		});
		initBottomHomeButtonClickListener();
	}
	
	/**
	 * Returns the server's IsSuccess and shows ReturnMessage once that flag has been read; a JSON
	 * error, such as a missing field, yields false with only a log entry.
	 */
	public boolean WebCreate(String weiboName){
		JSONObject jsonStr= this.jsonHelper.getLoading("MicroBlogService/doctorUserCreateWebo?userID="+userid+"&doctorNumber="+weiboName);
		boolean b = false;
		try {
			b=jsonStr.getBoolean("IsSuccess");
			MessShow(jsonStr.getString("ReturnMessage"));
		} catch (JSONException e) {
			ErrorLog.W("WeiboCreateActivity",e);
			b = false;
		}
		return b;
	}
	/**
	 * Returns the message of the first check that fires, in order empty, length, then characters,
	 * or null when the input passes all three.
	 */
	public String Validate() {
		String msgString = null;
		if (TextUtils.isEmpty(txtWeiboName.getText())) {
			msgString = "医生职业编码没有填写";
		}else if (Validator.isLength(txtWeiboName.getText().toString(), 6,15)) {
			msgString="医生职业编码输入的长度6-15个字符！";
		}else if(!Validator.isChar(txtWeiboName.getText().toString())) {
			msgString="医生职业编码格式不正确！";
		}
		return msgString;
	}
}
