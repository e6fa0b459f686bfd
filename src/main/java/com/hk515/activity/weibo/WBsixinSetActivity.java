/*
 * Lets the user choose one of two private-letter sending options, "1" or "2", kept on the server.
 * initControll reads the stored user id and fetches the current option, showing the matching check
 * image. initClickListener makes each row swap the check images and send its option. Each result
 * comes back through handler_privateLetterSet as a success or failure toast.
 */
package com.hk515.activity.weibo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.util.PropertiesManage;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WBsixinSetActivity extends BaseActivity {
	private Button btn_back;
	private View radio0;
	private View radio1;
	private String UserID;
	private ImageView tvbj1;
	private ImageView tvbj2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_sixin_set);
		initControll();
		initClickListener();
	}
	private void initControll(){
		btn_back = (Button) findViewById(R.id.btnTopBack);
		radio0 = findViewById(R.id.lin_doc0);
		radio1 = findViewById(R.id.lin_doc1);
		tvbj1=(ImageView) findViewById(R.id.tv_bj1);
		tvbj2=(ImageView) findViewById(R.id.tv_bj2);
		// 取值
		PropertiesManage pm = new PropertiesManage();
		UserLogin userlogin = pm.GetUser();
		UserID = userlogin.getId();
		// privateLetterView returns "" on any request or parse error, so neither check image is
		// shown then; values other than "1" and "2" also show none.
		String IsChecked=privateLetterView();
		if (IsChecked.equals("1")) {
			tvbj1.setVisibility(View.VISIBLE);
		} else if (IsChecked.equals("2")){
			tvbj2.setVisibility(View.VISIBLE);		
		}
	}
	private void initClickListener() {
		radio0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Hiding the other check image first keeps only one option marked at a time.
				if (tvbj2.getVisibility() == View.VISIBLE) {
					tvbj2.setVisibility(View.GONE);
				}
				tvbj1.setVisibility(View.VISIBLE);
				privateLetterSet(1);
			}
		});
		radio1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (tvbj1.getVisibility() == View.VISIBLE) {
					tvbj1.setVisibility(View.GONE);

				}
				tvbj2.setVisibility(View.VISIBLE);
				privateLetterSet(2);
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
	}

	/**
	 * Sends the chosen option with UserID and reads "IsSuccess" as a string. An IO or JSON error
	 * leaves it "", which the handler reports as failure. The result always goes through the
	 * handler message.
	 */
	private void privateLetterSet(int type) {
		String ReturnMessage = "";
		HKRestClient client=new HKRestClient();
		String str;
		try {
			str = client
					.getString("PrivateLetterService/SetSendPri?userID="
							+ UserID + "&type=" + type);
			JSONObject json = new JSONObject(str);
			ReturnMessage = json.getString("IsSuccess");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			ErrorLog.W("WBsixinSetActivity", e);
		}
		Message msg = handler_privateLetterSet.obtainMessage();
		Bundle bundle=new Bundle();
		bundle.putString("ReturnMessage",ReturnMessage);
		msg.setData(bundle);
		msg.sendToTarget();
	}
	Handler handler_privateLetterSet = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String ReturnMessage = bundle.getString("ReturnMessage");
			// Only the exact string "true" counts as success.
			if (ReturnMessage.equals("true")) {
				MessShow("设置成功");
			}else{
				MessShow("设置失败");
			}
		}
	};
	
	/**
	 * Returns the "ReturnData" value of the settings service as a string, or "" when the request
	 * or parsing fails.
	 */
	private String privateLetterView() {
		String ReturnMessage = "";
		HKRestClient client=new HKRestClient();
		String str;
		try {
			str = client
					.getString("PrivateLetterService/GetPriSetMethod");
			JSONObject json = new JSONObject(str);
			ReturnMessage = json.getString("ReturnData");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			ErrorLog.W("WBsixinSetActivity", e);
		}
		return ReturnMessage;
	}
}
