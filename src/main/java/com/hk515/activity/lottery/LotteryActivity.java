/*
 * Prize list for one lottery event, plus the draw button. initControll reads the event Id from the
 * launch intent and the user id from PropertiesManage, then loads the prizes with a blocking
 * request and binds them to the list. initClick must run after it because the listeners use those
 * views and that list. A row click opens LotteryDetailActivity for that prize. The draw button
 * asks the server for a draw result, which reaches handler_isLottery as a Message and is shown in
 * a dialog.
 */
package com.hk515.activity.lottery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.util.PropertiesManage;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 描述： 奖品列表
 */
public class LotteryActivity extends BaseActivity{

	private SimpleAdapter adapter;
	private ListView lv;
	private View btnLottery;
	private Button btnBack;
	/**
	 * Shared by the adapter and the row click listener, so a clicked position indexes straight
	 * into the map for that row.
	 */
	private List<Map<String, String>> list;
	private String UserID;
	private String Id;
	@Override
	protected void onCreate(Bundle bundle){
		super.onCreate(bundle);
		
		setContentView(R.layout.lottery);
		
		initControll();
		
		initClick();
	}
	
	private void initControll(){
		
		Id = getIntent().getStringExtra("Id");
		
		PropertiesManage manage = new PropertiesManage();
		UserLogin info = manage.GetUser();
		UserID = info.getId();
		
		btnBack = (Button) findViewById(R.id.btnTopZYSWB);
		btnLottery = findViewById(R.id.btn_lottery);
		
		lv = (ListView) findViewById(R.id.lv_lotteryList);
		// Id must be read before this call, because getData builds its request from it.
		list = getData();
		adapter = new SimpleAdapter(this, list, R.layout.jbmainitem,new String[]{"AwardName"}, new int[]{R.id.tvjbmaintext});
		lv.setAdapter(adapter);
		
		Utility utility = new Utility();
		utility.setListViewHeightBasedOnChildren(lv);
	}
	
	private void initClick(){
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Back returns RESULT_OK with the same intent that started this screen.
				setResult(RESULT_OK, getIntent());
				
				finish();
			}
		});
		
		btnLottery.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				isLottery();
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// 获取点击条目的数据值
				Map<String, String> d = list.get(arg2);
				

				// Only the prize's AwardInfoId is passed; the detail screen fetches everything
				// else itself.
				Intent intent = new Intent(LotteryActivity.this,LotteryDetailActivity.class);
				
				intent.putExtra("awardInfoId",d.get("AwardInfoId"));
				
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Returns one map per entry of ReturnData, with keys AwardInfoId and AwardName. When IsSuccess
	 * is false a toast is shown, an empty array shows a message, and any exception is printed. In
	 * every case the list is returned, holding whatever rows were added before a failure, possibly
	 * none.
	 */
	private List<Map<String, String>> getData()
	{
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		HKRestClient client = new HKRestClient();
		
		String Url = "UserService/GetAwardInfoAll?activtiesId=" + Id;
	

		String str = null;
		try {
			str = client.getString(Url);
			JSONObject obj = new JSONObject(str);
			
			boolean isSuccess = obj.getBoolean("IsSuccess");
			
			Map<String, String> map;
			
			if (isSuccess == true)
			{
				 JSONArray awardArray = obj.getJSONArray("ReturnData");
				 
				 if (awardArray.length() > 0)
				 {
					 for (int i=0; i<awardArray.length();i++){
						
						 JSONObject jo = awardArray.getJSONObject(i);
						
						 
						 map = new HashMap<String, String>();
						 map.put("AwardInfoId", jo.getString("AwardInfoId"));
						 map.put("AwardName", jo.getString("AwardName"));
						

						 list.add(map);
						 
					 }
				 }
				 else
				 {
					 MessShow("没有数据");
				 }			 					 				 
			}
			else
			{
				Toast.makeText(getApplicationContext(),"网络连接失败", Toast.LENGTH_LONG).show();									
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	private void isLottery(){
		HKRestClient client = new HKRestClient();
		String str = "";
		String url = "UserService/GetLottery?userId=" + UserID;
		JSONObject jsonObject = null;
		// These defaults are what the handler receives when the request or the parse fails, so
		// such a failure shows the not-won message. If IsSuccess is read as true but ReturnMessage
		// is missing, the won message is shown with an empty prize name.
		boolean IsSuccess = false;
		String returnMessage = "";
		try {
			str = client.getString(url);
			jsonObject = new JSONObject(str);
			IsSuccess = jsonObject.getBoolean("IsSuccess");
			
			returnMessage = jsonObject.getString("ReturnMessage");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			ErrorLog.W("WBtiwenxqActivity",e);
		}
		
		// The bundle keys "ReturnMessage" and "IsSuccess" must match the ones handleMessage reads.
		Message msg = handler_isLottery.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("ReturnMessage", returnMessage);
		bundle.putBoolean("IsSuccess", IsSuccess);
		msg.setData(bundle);
		msg.sendToTarget();
	}
	
	/**
	 * Created with the no-argument constructor while the activity object is built, so it is bound
	 * to that thread's looper and handleMessage runs there.
	 */
	private Handler handler_isLottery = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			
			String returnMsg = bundle.getString("ReturnMessage");
			
			String message = "";
			// The draw result picks one of two fixed texts; only the won text includes the prize
			// name from ReturnMessage.
			if (bundle.getBoolean("IsSuccess")) {
				message = "恭喜您抽中"+returnMsg+"奖品１份，请在电脑端http://www.lottery-site.example进行新浪、腾讯微博分享活动，每分享1次将分别多获得1次抽奖机会。直接在网站登录，在活动页面完成分享后，即可立即参与抽奖。更多精彩活动请关注新浪、腾讯官方微博@医生预约和官方微信“医生预约”，微信号：bookingdemo。";
			} else {
				message = "谢谢您的参与，请在电脑端http://www.lottery-site.example进行新浪、腾讯微博分享活动，每分享1次将分别多获得1次抽奖机会。直接在网站登录，在活动页面完成分享后，即可立即参与抽奖。更多精彩活动请关注新浪、腾讯官方微博@医生预约和官方微信“医生预约”，微信号：bookingdemo。";
			}
			
			new AlertDialog.Builder(LotteryActivity.this)
			.setMessage(message)
			.setPositiveButton("分享",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {

							// Share offers a fixed promotional text as plain text through a system
							// chooser titled with this activity's title.
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
							intent.putExtra(
									Intent.EXTRA_TEXT,
									"刚刚参加了APP“医生预约” 和官网发起的 “注册抽奖  福运好兆头” 活动，真心觉得不错，分享活动@医生预约 获得更多抽奖机会。新年赚个好彩头，你也一起来试试手气吧。参与抽奖请猛击http://www.lottery-site.example或者下载“医生预约”手机客户端进行抽奖（来自医生预约客户端）");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(Intent.createChooser(intent,
									getTitle()));
						}
						})
					.setNegativeButton("关闭",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Close only dismisses the dialog; the screen stays open.
									dialog.dismiss();
								}
							}).show();			
		}
	};

}
