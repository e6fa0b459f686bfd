/*
 * Builds the "more" menu of the weibo section for the logged-in user. onCreate reads the user id
 * and type, then calls noticeNotRead. noticeNotRead requests the unread notice count and posts it
 * to handler_tgPao, which drives the badge on txt_tgPao. User type "3" decides which extra rows
 * are shown and which center screen the link7 entry opens. link8 logs off and returns to
 * IndexActivity.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.IndexActivity;
import com.hk515.activity.R;
import com.hk515.activity.user.DocCenterActivity;
import com.hk515.activity.user.UserCenterActivity;
import com.hk515.util.ErrorLog;
import com.hk515.util.PropertiesManage;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WBgengduoActivity extends BaseActivity {
	private Button btnback;
	private String UserID;
	private String UserType;
	private View privateLellterSet;
	private View blackPerson;
	private View Usercenter;
	private View bindlogin;
	private TextView txt_tgPao;
	private TextView txt_plSet;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_gr_gengduo);
		PropertiesManage propertiesManage= new PropertiesManage();
		UserLogin user = propertiesManage.GetUser();
		
		this.UserID=user.getId();
		this.UserType=user.getUserType();
		setWbmain();
		this.setBackgroundDrawable(R.id.btnGoMore_wb, R.drawable.more11);
		
		btnback=(Button)this.findViewById(R.id.btnTopBack);
		txt_tgPao=(TextView)this.findViewById(R.id.pao_tonggao);
		// noticeNotRead runs here synchronously, so onCreate waits for the request. txt_tgPao is
		// looked up first because the badge handler writes to it.
		noticeNotRead();
		
		this.setClickGoTo(R.id.link_tonggao, WBgengduotgAct.class);
		privateLellterSet=this.findViewById(R.id.link_plSet);
		blackPerson=	this.findViewById(R.id.linearLayout11);//黑名单页面
		txt_plSet=(TextView)this.findViewById(R.id.txt_plSet);
		// Only users whose type is not "3" have the private-letter settings and blacklist rows
		// made visible. The link1 click target below is wired for every type.
		if(!this.UserType.equals("3")){
			txt_plSet.setVisibility(View.VISIBLE);
			privateLellterSet.setVisibility(View.VISIBLE);
			this.setClickGoTo(R.id.link_plSet, WBsixinSetActivity.class);//私信设置内容
			blackPerson.setVisibility(View.VISIBLE);
		}
		setClickGoTo(R.id.link1, WBblackuserAct.class);//点击进入黑名单
		
		this.setClickGoTo(R.id.link6, WBgdzhoutAct.class);
		Usercenter=this.findViewById(R.id.link7);
		Usercenter.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Type "3" opens UserCenterActivity and any other type opens DocCenterActivity.
				// Both reuse an existing instance via REORDER_TO_FRONT and close this menu.
				if(WBgengduoActivity.this.UserType.equals("3")){
					Intent intent = null;			
					intent = new Intent(WBgengduoActivity.this, UserCenterActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					WBgengduoActivity.this.finish();
				}
				else{
					Intent intent = null;			
					intent = new Intent(WBgengduoActivity.this, DocCenterActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					WBgengduoActivity.this.finish();
				}
			}
		});
		bindlogin=this.findViewById(R.id.link8);
		bindlogin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PropertiesManage propertiesManage= new PropertiesManage();
				// Navigation happens only when logoff returns true, but the success toast is shown
				// in both cases.
				boolean ref= propertiesManage.logoff();
				if(ref)	{
					Intent intent = new Intent(WBgengduoActivity.this, IndexActivity.class);
					intent.putExtra("flags", "wbmore");
					startActivity(intent);
					WBgengduoActivity.this.finish();
				}
				WBgengduoActivity.this.MessShow("退出成功!");
			}
		});
	}
	public void noticeNotRead(){
		HKRestClient bopClient = new HKRestClient();
		int NoticeCout=0;
		try {
			String jsonString=bopClient.getString("NoticeService/GetNoReadNoticeCount?userId="+UserID+"&userType="+UserType);
			JSONObject jsonObject = new JSONObject(jsonString);
			// On an IOException or JSONException, NoticeCout stays 0, so the badge is hidden
			// rather than showing a number.
			NoticeCout=jsonObject.getInt("ReturnData");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			ErrorLog.W("WBgengduoActivity", e);
		}
		Message msg = handler_tgPao.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("ReturnMessage",NoticeCout);
		msg.setData(bundle);
		msg.sendToTarget();
	}
	private Handler handler_tgPao = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int Cout = msg.getData().getInt("ReturnMessage");
			// Counts of 10 or more collapse to "N" to fit the badge. For example, 12 shows N, 3
			// shows 3, and 0 hides the view.
			if (Cout> 0){
				if(Cout>=10)
					txt_tgPao.setText("N");
				else
					txt_tgPao.setText(String.valueOf(Cout));
			}
			else{
				txt_tgPao.setVisibility(View.GONE);
			}
		}
	};
}
