/*
 * Award detail screen for one prize, opened with an awardInfoId extra. initControll fetches the
 * prize with a blocking request through getData and puts AwardName in the title. It then fills up
 * to three WebView sections from AwardDetail, Note and Description, hiding each section whose text
 * is empty. The back button returns RESULT_OK with the launch intent.
 */
package com.hk515.activity.lottery;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.http.HKRestClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LotteryDetailActivity extends BaseActivity {
	
	private Button btn_back;
	
	private WebView wb_jpxq;
	private WebView wb_jgjj;
	private WebView wb_zysx;
	
	private View ll_jpxq;
	private View ll_jgjj;
	private View ll_zysx;
	
	private TextView txt_title;
	
	private String AwardName;
	private String AwardDetail;
	private String Note;
	private String Description;
	private String awardInfoId;
	
	/**
	 * Holds the fetched fields keyed by their JSON names; it is read only inside initControll.
	 */
	private Map<String, String> map;
	@Override
	protected void onCreate(Bundle bundle){
		super.onCreate(bundle);
		
		setContentView(R.layout.lottery_detail);
		
		initControll();
		
		initClick();
	}
	
	private void initControll(){
		
		awardInfoId = getIntent().getStringExtra("awardInfoId");
		
		txt_title = (TextView) findViewById(R.id.txt_title);
		
		wb_jpxq = (WebView) findViewById(R.id.wb_jpxq);
		wb_zysx = (WebView) findViewById(R.id.wb_zysx);
		wb_jgjj = (WebView) findViewById(R.id.wb_jgjj);
		
		btn_back = (Button) findViewById(R.id.btn_back);
		
		ll_jpxq = findViewById(R.id.ll_jpxq);
		ll_zysx = findViewById(R.id.ll_zysx);
		ll_jgjj = findViewById(R.id.ll_jgjj);
		
		// getData returns an empty map when the request fails. In that case every field below is
		// null, the title is cleared and all three sections are hidden.
		map = getData(awardInfoId);
		 
		 
		 AwardName = map.get("AwardName");
		 AwardDetail = map.get("AwardDetail");
		 Note = map.get("Note");
		 Description = map.get("Description");
		 
		 txt_title.setText(AwardName);
		 
		 // A section is shown only when its text is present, non-empty and not the literal "null".
		 // Otherwise its container is set to GONE, so no blank area remains. AwardDetail fills
		 // wb_jpxq inside ll_jpxq.
		 if (!(AwardDetail == null || "".equals(AwardDetail) || "null".equals(AwardDetail))){
			 ll_jpxq.setVisibility(View.VISIBLE);
			 // The fragment is wrapped in a full page whose meta tag and encoding argument both
			 // say UTF-8, so non-ASCII text is decoded as UTF-8; no base URL is given.
			 wb_jpxq.loadDataWithBaseURL(null, "<html><head><meta http-equiv='Content-Type' content='text/html;charset=utf-8'></head><body>" + AwardDetail
					+ "</body></html>", "text/html", "utf-8", null);
		 }
		 else{
			 ll_jpxq.setVisibility(View.GONE);
		 }
		 
		 // Same rule for Note, shown in wb_zysx under ll_zysx.
		 if (!(Note == null || "".equals(Note) || "null".equals(Note))){
			 ll_zysx.setVisibility(View.VISIBLE);
			 wb_zysx.loadDataWithBaseURL(null, "<html><head><meta http-equiv='Content-Type' content='text/html;charset=utf-8'></head><body>" + Note
					+ "</body></html>", "text/html", "utf-8", null);
		 }
		 else{
			 ll_zysx.setVisibility(View.GONE);
		 }
		 
		 // Same rule for Description, shown in wb_jgjj under ll_jgjj.
		 if (!(Description == null || "".equals(Description) || "null".equals(Description))){
			 ll_jgjj.setVisibility(View.VISIBLE);
			 wb_jgjj.loadDataWithBaseURL(null, "<html><head><meta http-equiv='Content-Type' content='text/html;charset=utf-8'></head><body>" + Description
					+ "</body></html>", "text/html", "utf-8", null);
		 } 
		 else{
			 ll_jgjj.setVisibility(View.GONE);
		 }
	}
	
	private void initClick(){
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_OK, getIntent());
				
				finish();
			}
		});
	}
	
	/**
	 * Fields are copied in order. If any key is missing, the later puts are skipped and the
	 * earlier ones are kept. org.json turns a JSON null into the text "null", which the section
	 * checks in initControll treat as empty.
	 */
	private Map<String, String> getData(String ID){
		
		Map<String, String> map = new HashMap<String, String>();
		
		HKRestClient mHKRestClient = new HKRestClient();
		 // The id is appended to the query as given; a null id becomes the text "null".
		 String Url = "UserService/GetAwardInfoDitail?awardInfoId=" + ID; 	 	 	 
		 
		 String str = null;
		 try
		 {		 
			 str = mHKRestClient.getString(Url);
			 JSONObject obj = new JSONObject(str);
			 // A missing ReturnData object throws before any put, so the map comes back empty.
			 JSONObject jo = obj.getJSONObject("ReturnData");
			 map.put("AwardInfoId", jo.getString("AwardInfoId"));
			 map.put("AwardName", jo.getString("AwardName"));
			 map.put("AwardDetail", jo.getString("AwardDetail"));
			 map.put("Note", jo.getString("Note"));
			 map.put("Description", jo.getString("Description"));
		 }
		 catch (Exception e)
		 {
			 ErrorLog.W("WBwftGuileiActivity",e);
		 }
		 return map;
		 
	}
}
