/*
 * Shows the details of a completed booking, all taken from intent extras, with one button to the
 * booking records screen and one back to hospital browsing. getData fills the fields before
 * initView writes them into the labels. Both the back button and the hardware back key use
 * GetCityID to choose between the hospital list and the index screen.
 */
package com.hk515.activity.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.set.SetBespeakRegistrationActivity;

public class BespeakSuccessActivity extends BaseActivity{
	private Button btn_ok,btn_back;
	private String hospitalName,departmentName,docName,familyTime,familyName,getCodeNumber,PbDate,StrTimeType,orderNumber;
	private int timeType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bespeak_success);
		getData();
		initView();
		loginRegister();
		onClick();
	}


	private void initView() {
		setText(R.id.topMenuTitle, "预约成功");
		// The top back button is hidden, so leaving the screen goes through btn_back, btn_ok or
		// the back key.
		setGone(R.id.btnTopBack);
		btn_ok=(Button) findViewById(R.id.btn_Ok);
		btn_back=(Button) findViewById(R.id.btn_back);
		try{
			setText(R.id.labyynumber, orderNumber);
			setText(R.id.labHospitalName, hospitalName);
			setText(R.id.labKsName, departmentName);
			setText(R.id.labDoctorName, docName);
			setText(R.id.labDate, PbDate);
			setText(R.id.userName, familyName);
			// The time-slot label and the visit time are joined with a space, for example "AM
			// 09:30".
			setText(R.id.txt_time, StrTimeType+" "+familyTime);
			// The record-number row and its caption are hidden when GetCodeNumber is null or
			// empty.
			if(getCodeNumber!=null&&!getCodeNumber.equals("")){
				setText(R.id.labbinglihao, getCodeNumber);
			}else{
				setGone(R.id.txt_binglihao);
				 setGone(R.id.set_setrelabinglihao);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	private void onClick() {
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BespeakSuccessActivity.this,SetBespeakRegistrationActivity.class);
				startActivity(intent);
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BespeakSuccessActivity.this, HospitalListActivity.class);
				// The intent is built for HospitalListActivity and then re-targeted, so only the
				// GetCityID result decides where it goes.
				if (GetCityID()) {
					intent.setClass(BespeakSuccessActivity.this, HospitalListActivity.class);
				} else {
					intent.setClass(BespeakSuccessActivity.this, IndexNewActivity.class);
				}
				startActivity(intent);
			}
		});
		
	}


	private void getData() {
		Intent intent = getIntent();
		if (!intent.equals("") && intent != null) {
			hospitalName=intent.getStringExtra("hospitalName");
			departmentName=intent.getStringExtra("departmentName");
			docName=intent.getStringExtra("docName");
			familyTime=intent.getStringExtra("familyTime");
			familyName=intent.getStringExtra("familyName");
			getCodeNumber=intent.getStringExtra("GetCodeNumber");
			timeType=intent.getIntExtra("TimeType", 0);
			StrTimeType=intent.getStringExtra("StrTimeType");
			PbDate=intent.getStringExtra("PbDate");
			orderNumber=intent.getStringExtra("orderNumber");
		} else {
			MessShow("您没有获取到数据");
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts the same destination as btn_back and then passes the event to the default key
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (GetCityID()) {
				startActivity(new Intent(BespeakSuccessActivity.this, HospitalListActivity.class));
			} else {
				startActivity(new Intent(BespeakSuccessActivity.this, IndexNewActivity.class));
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
