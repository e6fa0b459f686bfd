/*
 * Landing screen for the lottery event. initControll fetches the current event through getData and
 * hides the whole content when there is no event or no usable dates. Otherwise it shows the date
 * range, a status and the rules, and shows the draw button only while the event is running. The
 * draw button requires a logged-in user and passes the event Id to LotteryActivity. initClick runs
 * after initControll because it reads map.
 */
package com.hk515.activity.lottery;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.util.PropertiesManage;
import com.hk515.http.HKRestClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 
 * 描述： 抽奖活动首页
 */
public class LotteryIndexActivity extends BaseActivity {

	private Button btnBack;
	private View btnLottery;
	private WebView txtRule;
	private TextView txtTime;
	private View rl_all;
	
	private Map<String, String> map ;
	
	private String startTime;
	private String endTime;
	/**
	 * Captured when the activity object is created; curDate is built from it, so "today" is the
	 * day the screen was opened.
	 */
	private Calendar c = Calendar.getInstance();
	private String curDate;
	
	@Override
	protected void onCreate(Bundle bundle){
		super.onCreate(bundle);
		
		setContentView(R.layout.lottery_index);
		
		initControll();
		
		
		
		initClick();
	}
	
	private void initControll(){
		btnBack = (Button) findViewById(R.id.btnTopZYSWB);
		btnLottery = findViewById(R.id.btn_lottery);
		rl_all = findViewById(R.id.rl_all);
		
		txtTime = (TextView) findViewById(R.id.txt_time);
		txtRule = (WebView) findViewById(R.id.txt_rule);
		
		// Month is zero-based in Calendar, hence the +1; month and day are not zero-padded here.
		curDate = c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH);

		map = getData();
		// getData never returns null; it returns an empty map when the request fails, which takes
		// this branch.
		if(map == null || "".equals(map) || map.size()==0){
			MessShow("活动即将开始");
			rl_all.setVisibility(View.GONE);
			
		}else{
			rl_all.setVisibility(View.VISIBLE);
		
			startTime = map.get("StartTime");
			endTime = map.get("EndTime");
			try {
				
				// A "null" text means the JSON value was null, since org.json's getString turns it
				// into that string.
				if(startTime == null || "".equals(startTime)
						|| endTime == null || "".equals(endTime)
						|| "null".equals(startTime)
						|| "null".equals(endTime)){
					
					MessShow("活动即将开始");
					rl_all.setVisibility(View.GONE);
				}else{
					rl_all.setVisibility(View.VISIBLE);
					
					// Both dates are parsed in the server's year年month月day日 form and reformatted
					// as yyyy-MM-dd, so java.sql.Date.valueOf can compare them with curDate. If
					// either does not match that pattern, the ParseException skips the status text
					// and leaves the draw button as the layout had it, but the rules below are
					// still loaded.
					Date sd = new SimpleDateFormat("yyyy年MM月dd日").parse(startTime);
					Date ed = new SimpleDateFormat("yyyy年MM月dd日").parse(endTime);
					
					String st = new SimpleDateFormat("yyyy-MM-dd").format(sd);
					String et = new SimpleDateFormat("yyyy-MM-dd").format(ed);
					
					// The event counts as running from the start day through the end day
					// inclusive, since after is strict. It is ended only when today is past the
					// end, and upcoming only when the start is past today.
					if(java.sql.Date.valueOf(curDate).after(java.sql.Date.valueOf(et))){
						//结束
						btnLottery.setVisibility(View.GONE);
						
						txtTime.setText(startTime + "-" + endTime+"（活动结束）");
						
					}else if(java.sql.Date.valueOf(st).after(java.sql.Date.valueOf(curDate))){
						//即将开始
						btnLottery.setVisibility(View.GONE);
						
						txtTime.setText(startTime + "-" + endTime+"（即将开始）");
						
					}else{
						//进行中
						btnLottery.setVisibility(View.VISIBLE);
						
						txtTime.setText(startTime + "-" + endTime);
					}
				}
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			
			// Rules are loaded into the WebView only when present and not the literal "null";
			// otherwise it keeps its layout content.
			String ActivityRules = map.get("ActivityRules");
			
			if(!("".equals(ActivityRules) || ActivityRules == null || "null".equals(ActivityRules))){
				txtRule.loadDataWithBaseURL(null, "<html><head><meta http-equiv='Content-Type' content='text/html;charset=utf-8'></head><body>" + ActivityRules
						+ "</body></html>", "text/html", "utf-8", null);
			}
		}
		
		Log.i("map---", map.toString());
	}
	
	private void initClick(){
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_OK, getIntent());
				
				finish();
			}
		});
		
		btnLottery.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				PropertiesManage manage = new PropertiesManage();
				// Without a login no request is made; only a prompt dialog is shown.
				boolean result = manage.IsLogin();
				if (result == false) {
					// 没有登陆
					
					showDialog("提示", "您尚未登录无法参与抽奖活动");
			
				} else {
					// 已登录

					Intent intent = new Intent(LotteryIndexActivity.this, LotteryActivity.class);
					// This is the event id copied from GetActivities; LotteryActivity reads it as
					// its "Id" extra to list that event's prizes.
					intent.putExtra("Id", map.get("Id"));
					startActivity(intent);

				}
			}
		});
	}
	
	/**
	 * Copies Id, StartTime, EndTime and ActivityRules in that order. A missing key stops the
	 * copying there and keeps the earlier entries. Any failure is logged and the map is returned
	 * as it stands.
	 */
	private Map<String, String> getData() {
		Map<String, String> map = new HashMap<String, String>();

		HKRestClient client = new HKRestClient();

		String Url = "UserService/GetActivities";

		String str = null;
		try {
			str = client.getString(Url);
			JSONObject obj = new JSONObject(str);
			JSONObject jo = obj.getJSONObject("ReturnData");
			
			map.put("Id", jo.getString("Id"));
			map.put("StartTime", jo.getString("StartTime"));
			map.put("EndTime", jo.getString("EndTime"));
			map.put("ActivityRules", jo.getString("ActivityRules"));
		
		} catch (Exception e) {
			ErrorLog.W("WBwftGuileiActivity", e);
		}
		return map;
	}
	
}
