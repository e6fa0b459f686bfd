/*
 * Shows one micro-interview's title, content, schedule and doctor, fetched by the id passed in the
 * intent extra "MicroIinterviewID". onCreate calls initControll, bind and initClick in that order.
 * initControll reads the extra and the logged-in user's id. bind fetches the data through getData,
 * fills the views and sets DocUserID, which initClick's doctor-row handler compares with the
 * user's id when the row is tapped. Tapping the doctor row opens WBgrysziliaoActivity, and the
 * back button returns RESULT_OK.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.util.PropertiesManage;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WBwftDetailActivity extends BaseActivity {
	private TextView txt_title, txt_content, txt_time, txt_doctorname,txt_zhicheng;
	private ImageView imgUserAvatar;
	/**
	 * MicroIinterviewID comes from the intent, UserID from the stored login, and DocUserID from
	 * the fetched data; PicPath holds the avatar path.
	 */
	private String MicroIinterviewID,PicPath,UserID,DocUserID;
	private Map<String, String> map;
	private Button btn_back;
	private View rl_doc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_wft_detail);
		initControll();
		bind();
		initClick();
	}

	private void initControll() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_content = (TextView) findViewById(R.id.txt_content);
		txt_time = (TextView) findViewById(R.id.txt_time);
		txt_doctorname = (TextView) findViewById(R.id.txt_doctorname);
		txt_zhicheng = (TextView) findViewById(R.id.txt_zhicheng);
		imgUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);
		btn_back = (Button) findViewById(R.id.btnTopBack);
		rl_doc = findViewById(R.id.rl_doc);
		
		
		MicroIinterviewID = getIntent().getStringExtra("MicroIinterviewID");
		PropertiesManage manage = new PropertiesManage();
		UserLogin user=manage.GetUser();
		// UserID is later compared with DocUserID in the doctor-row handler to choose which id is
		// passed on.
		UserID =user.getId();
	}
	private void initClick(){
		rl_doc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Viewing one's own interview opens the profile screen with one's own id. Any
				// other doctor, including a missing DocUserID, opens it with DocUserID passed.
				if(!UserID.equals(DocUserID)){
					Intent intent =new Intent(WBwftDetailActivity.this,WBgrysziliaoActivity.class);
					intent.putExtra("DocUserID", DocUserID);
					startActivity(intent);
				}else{
					Intent intent =new Intent(WBwftDetailActivity.this,WBgrysziliaoActivity.class);
					intent.putExtra("DocUserID", UserID);
					startActivity(intent);
				}
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The incoming intent is handed back as the result data, so the caller receives
				// its own extras together with RESULT_OK.
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
	}

	private void bind() {
		// This relies on initControll having already read MicroIinterviewID from the intent.
		map = getData(MicroIinterviewID);
		DocUserID=map.get("DoctorUserID");
		// Formats a parsed date as the four-digit year, month and day, each followed by 年, 月 and
		// 日.
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy年MM月dd日");
		String date = map.get("StartTime");
		txt_title.setText(map.get("Title"));
		txt_content.setText(map.get("Content"));
		// Dashes in StartTime become slashes so that Date.parse can read it. The text shows the
		// date as yyyy年MM月dd日, followed by the start and end times joined by "-"; without an
		// answer it stays empty.
		if (date != null)
			txt_time.setText(myFmt.format(Date.parse(date.replace("-", "/")))
					+ map.get("StartTimePick") + "-" + map.get("EndTimePick"));
		txt_doctorname.setText(map.get("DoctorName"));
		txt_zhicheng.setText(map.get("DoctorTitle"));
		// The avatar bitmap comes from setpic with the HeadPic path; a failed fetch leaves the
		// path null.
		PicPath = map.get("HeadPic");
		Bitmap bitmap = setpic(PicPath);
		imgUserAvatar.setImageBitmap(bitmap);
	}

	/**
	 * Builds a flat map from the response's ReturnData object, copying nine string fields under
	 * their own names.
	 */
	private Map<String, String> getData(String MicroIinterviewID) {
		Map<String, String> map = new HashMap<String, String>();
		HKRestClient rest = new HKRestClient();
		String Url = "MicroInterviewService/GetGetMicroInterviewIntroById?miId="
				+ MicroIinterviewID;
		JSONObject jsonObj;
		try {
			String json = rest.getString(Url);
			jsonObj = new JSONObject(json);
			JSONObject returnData = jsonObj.getJSONObject("ReturnData");
			map.put("Title", returnData.getString("Title"));
			map.put("Content", returnData.getString("Content"));
			map.put("StartTime", returnData.getString("StartTime"));
			map.put("StartTimePick", returnData.getString("StartTimePick"));
			map.put("EndTimePick", returnData.getString("EndTimePick"));
			map.put("DoctorName", returnData.getString("DoctorName"));
			map.put("DoctorTitle", returnData.getString("DoctorTitle"));
			map.put("DoctorUserID", returnData.getString("DoctorUserID"));
			map.put("HeadPic", returnData.getString("HeadPic"));
		} catch (Exception e) {
			// Any failure, network or JSON, is logged, and the map is returned holding only the
			// keys copied before the failure, so map.get yields null for the rest.
			ErrorLog.W("WBwftGuileiActivity", e);
		}
		return map;
	}

}
