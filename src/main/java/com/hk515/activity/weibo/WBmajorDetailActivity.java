/*
 * Shows the full text of one item, identified by the "MajorID" intent extra, under the heading
 * passed as the "Title" extra. onCreate finds the views and reads both extras. It then calls bind,
 * which loads the detail through getData on the calling thread, renders the HTML content in a
 * WebView and shows the date. The value of PridedType decides whether the two action views, the
 * type name and the integral are shown. The first action view opens WBmajorConfigReadActivity for
 * the same MajorID, and back closes this screen with RESULT_OK.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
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

public class WBmajorDetailActivity extends BaseActivity {
	private WebView txtContent;
	private TextView txtTime,txtTitle,txtMajorType,txtScores;
	private Button btn_back;
	private Map<String,String> map;
	private String MajorID,Title;
	/**
	 * re_ok starts the reply screen, while re_re is only shown or hidden together with it.
	 */
	private View re_re,re_ok;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.wb_major_detail);
		initControll();
		bind();
		initClick();
	}
	private void initControll(){
		
		txtContent = (WebView) findViewById(R.id.txt_content);
		txtTime = (TextView) findViewById(R.id.txt_time);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtMajorType = (TextView) findViewById(R.id.txt_majorType);
		txtScores = (TextView) findViewById(R.id.txt_scores);
		btn_back = (Button) findViewById(R.id.btnTopBack);
		re_ok = findViewById(R.id.btn_OK);
		re_re = findViewById(R.id.btn_OK1);
		Intent intent=getIntent();
		MajorID=intent.getStringExtra("MajorID");
		Title=intent.getStringExtra("Title");
		
	}

	private void initClick(){
		re_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(WBmajorDetailActivity.this,WBmajorConfigReadActivity.class);
				intent.putExtra("MajorID",MajorID);
				// Started with startActivity rather than for a result, so the RESULT_OK that the
				// reply screen sets does not come back here.
				startActivity(intent);			
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK,getIntent());
				finish();
			}
		});
	}
	private void bind(){
		map = getData(MajorID);
		// Content is placed into the body as raw HTML, and the meta tag together with the "utf-8"
		// argument marks the text encoding for the WebView.
		txtContent.loadDataWithBaseURL(null, "<html><head>" + "<meta http-equiv='Content-Type' content='text/html;charset=utf-8'>"
                + "</head><body>" + map.get("Content") +"</body></html>","text/html", "utf-8", null);
		txtTitle.setText(Title);
		txtTime.setText(map.get("CreateDate"));
		String type = map.get("PridedType");
		// "1" shows the action views and fills the type name and integral, "2" hides the action
		// views, and any other value, including a missing one, leaves everything as the layout
		// defines it.
		if("1".equals(type)){
			re_ok.setVisibility(View.VISIBLE);
			re_re.setVisibility(View.VISIBLE);
			txtMajorType.setText(map.get("PridedTypeName"));
			txtScores.setText(map.get("Integral"));
		}else if("2".equals(type)){
			re_ok.setVisibility(View.GONE);
			re_re.setVisibility(View.GONE);
		}
	}
	/**
	 * 获取指定专业详细内容
	 * 
	 * @param MajorID
	 */
	private Map<String,String> getData(String MajorID){
		Map<String,String> result = new HashMap<String,String>();
		HKRestClient client = new HKRestClient();
		String Url = "ProfessionalPrideService/GetProfessionalPrideDetial?id="+MajorID;
		String json;
		try {
			json = client.getString(Url);
			// As in the reply screen, a failure partway through is logged and the fields read
			// before it stay in the returned map.
			JSONObject obj = new JSONObject(json).getJSONObject("ReturnData");
			result.put("Id", obj.getString("Id"));
			result.put("Content", obj.getString("Content"));
			result.put("CreateDate", obj.getString("CreateDate"));
			result.put("PridedTypeName", obj.getString("PridedTypeName"));
			result.put("Integral", obj.getString("Integral"));
			result.put("PridedType", obj.getString("PridedType"));
		} catch (Exception e) {
			ErrorLog.W("WBwftGuileiActivity",e);
		}
		return result;
	}
	
}
