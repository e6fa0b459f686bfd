/*
 * Shows the text description of one department and links to its doctor list. onCreate reads
 * hospital and department ids and names from the launching intent and fetches the description by
 * department id inside onCreate itself, before the button listener is set. A JSON or IO failure is
 * only logged, so the screen still opens with the description unfilled. The button passes the same
 * four extras on to the doctor list.
 */
package com.hk515.activity.yygh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YyghKsDetailActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ksinfo);
		setText(R.id.topMenuTitle, "科室简介");
		setClickBackListener(R.id.btnTopBack);
		initBottomHomeButtonClickListener();
		// These values are final so the click listener below can capture them; any may be null if
		// the caller did not supply it.
		final String hosId=getIntent().getStringExtra("HosId");
		final String ksId=getIntent().getStringExtra("KsId");
		final String hosName=getIntent().getStringExtra("HosName");
		final String ksName=getIntent().getStringExtra("KsName");
		setBackgroundDrawable(R.id.hospitalInfoText, R.drawable.nav5b);
		try{
		  getData(ksId);
		}catch (JSONException e) {
			ErrorLog.W("YyghKsDetailActivity", e);
		}catch (IOException ie){
			ErrorLog.W("YyghKsDetailActivity", ie);
		}
		Button ksdoclist=(Button)findViewById(R.id.ksLbText);
		ksdoclist.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(YyghKsDetailActivity.this,YyghKsdoctorListActivity.class);				
				// REORDER_TO_FRONT brings an existing doctor-list instance forward instead of
				// stacking another copy on the back stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("HosId", hosId);
				intent.putExtra("KsId", ksId);
				intent.putExtra("HosName", hosName);
				intent.putExtra("KsName", ksName);
				startActivity(intent);
			}
			
		});
	}
	protected void getData(String ksId) throws JSONException, IOException{
		
		List<Map<String,String>> list=new ArrayList<Map<String,String>>();		
		HKRestClient client=new HKRestClient();
		String jsonString=client.getString("YyghService/GetHY_HospitalDepartmentsDetails?ksID="+ksId);
		JSONObject jsonObject=new JSONObject(jsonString);		
		JSONObject returnData=jsonObject.getJSONObject("ReturnData");
		// An empty ReturnData object means the department has no details, reported with a toast.
		// getJSONObject throws JSONException when the key is missing or is not an object, and
		// onCreate only logs that.
		if(returnData.length()>0){
		String ksDesc= returnData.getString("KsDesc");
		TextView ksinfoTextView=(TextView)findViewById(R.id.ksInfoContent);
		if(ksDesc==null){
		  ksinfoTextView.setText("暂无信息");
		  return;
		}
		ksinfoTextView.setText(ksDesc);
	}else{
       Toast toast=Toast.makeText(getApplicationContext(), "没有数据！", 2);
       toast.show();
	}
}
}
