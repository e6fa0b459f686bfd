/*
 * Shows the confirmation screen after a physical check-up booking is submitted, filling a shared
 * booking-success layout from intent extras. onCreate reads the seven extras into fields before
 * initView hands them to setText, so the view step depends on that order. The on-screen back
 * button and the hardware back key both go to HospitalListActivity when GetCityID() is true and to
 * IndexNewActivity otherwise.
 */
package com.hk515.activity.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.set.SetPhysicalActivity;

public class PhysicalSuccessActivity extends BaseActivity {

	private String orderNumber;
	private String hospitalName;
	private String checkUpTitle;
	private String vipPrice;
	private String workDate;
	private String familyName;
	private String pontsAddress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bespeak_success);
		getData();
		initView();
		loginRegister();
	}
	
	/**
	 * Each extra is read by its own key, so a key the caller did not put leaves its field null.
	 * The catch only prints the stack trace, so the screen still opens.
	 */
	private void getData(){
		try {
			Intent intent = getIntent();
			if (!intent.equals("") && intent != null) {
				orderNumber = intent.getStringExtra("orderNumber");
				hospitalName = intent.getStringExtra("hospitalName");
				checkUpTitle = intent.getStringExtra("checkUpTitle");
				vipPrice = intent.getStringExtra("vipPrice");
				workDate = intent.getStringExtra("workDate");
				familyName = intent.getStringExtra("familyName");
				pontsAddress = intent.getStringExtra("pontsAddress");
			} else {
				MessShow("没有获取到数据");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initView(){
		setText(R.id.topMenuTitle, "预订成功");
		setGone(R.id.btnTopBack);
		setGone(R.id.set_time);
		setGone(R.id.time);
		
		// The bespeak_success layout's row labels are replaced with check-up wording, so several
		// view ids below no longer match their content: labDoctorName shows the member price,
		// userName shows the check-up address and labbinglihao shows the patient name.
		setText(R.id.set_set2, "机构");
		setText(R.id.set_set3, "套餐");
		setText(R.id.set_set4, "会员价");
		setText(R.id.set_set5, "日期");
		setText(R.id.set_set6, "体检地址");
		setText(R.id.set_set7, "就诊人");
		
		setText(R.id.btn_Ok, "体检记录/退订");
		
		setText(R.id.t1, "体检信息提交成功!");
		setText(R.id.labyynumber, orderNumber);
		setText(R.id.labHospitalName, hospitalName);
		setText(R.id.labKsName,checkUpTitle);
		setText(R.id.labDoctorName, vipPrice);
		setText(R.id.labDate, workDate);
		setText(R.id.userName, pontsAddress);
		setText(R.id.labbinglihao, familyName);
		// btn_Ok leads to SetPhysicalActivity, matching the check-up records and cancellation
		// label written to it above.
		setClickGoTo(R.id.btn_Ok, SetPhysicalActivity.class);
		if (GetCityID()) {
			setClickGoTo(R.id.btn_back, HospitalListActivity.class);
		} else {
			setClickGoTo(R.id.btn_back, IndexNewActivity.class);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the same screen as btn_back, then falls through to the default key
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (GetCityID()) {
				startActivity(new Intent(PhysicalSuccessActivity.this, HospitalListActivity.class));
			} else {
				startActivity(new Intent(PhysicalSuccessActivity.this, IndexNewActivity.class));
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
