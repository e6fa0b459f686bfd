/*
 * Shows the confirmation screen for a booked registration appointment. getData copies the booking
 * details from the launching Intent into fields, and initView then writes them into the layout, so
 * getData must run first. The numeric time slot is turned into a period label, and the
 * record-number row is hidden when no number was sent. The OK button opens SetyyghActy, while the
 * back button and the Back key both return to NewyyghHosAct.
 */
package com.hk515.activity.yygh;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.set.SetyyghActy;

/**
 * 预约挂号成功
 */
public class NewsuccessAct extends BaseActivity {
	/**
	 * Filled only by getData from same-named Intent extras; any extra the sender omits stays null.
	 */
	private String hospitalName, departmentName, docName, familyTime,
			familyName, getCodeNumber, PbDate, orderNumber;
	/**
	 * Slot code from the "TimeType" extra; it defaults to 0 when absent, and only 1 to 4 map to a
	 * label.
	 */
	private int timeType;
	private Button btn_ok, btn_back;
	private String time = "";

	/**
	 * getData must run before initView, because initView reads the fields that getData fills.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_yyghsuccess);
		getData();
		initView();
		loginRegister();
		onClick();
	};

	private void initView() {
		setText(R.id.topMenuTitle, "预约成功");
		setGone(R.id.btnTopBack);

		btn_ok = (Button) findViewById(R.id.btn_Ok);
		btn_back = (Button) findViewById(R.id.btn_back);
		try {
			// A code outside 1 to 4 leaves time as "", so txt_time starts with a bare space; code
			// 2 with familyTime "10:30" shows the second label, a space, then "10:30".
			if (timeType == 1)
				time = "上午";
			if (timeType == 2)
				time = "下午";
			if (timeType == 3)
				time = "中午";
			if (timeType == 4)
				time = "晚上";
			setText(R.id.labyynumber, orderNumber);
			setText(R.id.labHospitalName, hospitalName);
			setText(R.id.labKsName, departmentName);
			setText(R.id.labDoctorName, docName);
			setText(R.id.labDate, PbDate);
			setText(R.id.userName, familyName);
			setText(R.id.txt_time, time + " " + familyTime);
			// An empty or absent record number hides both the label and its container instead of
			// showing a blank row.
			if (getCodeNumber != null && !getCodeNumber.equals("")) {
				setText(R.id.labbinglihao, getCodeNumber);
			} else {
				setGone(R.id.txt_binglihao);
				setGone(R.id.set_setrelabinglihao);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void onClick() {
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This activity is not finished here, so it stays on the back stack under
				// SetyyghActy.
				Intent intent = new Intent(NewsuccessAct.this, SetyyghActy.class);
				startActivity(intent);
			}
		});
		//返回到选择医院页面
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewsuccessAct.this, NewyyghHosAct.class);
				startActivity(intent);
			}
		});
	}

	private void getData() {
		Intent intent = getIntent();
		if (intent.equals("") || intent == null) {
			MessShow("您没有获取到数据");

		} else {
			hospitalName = intent.getStringExtra("hospitalName");
			departmentName = intent.getStringExtra("departmentName");
			docName = intent.getStringExtra("docName");
			familyTime = intent.getStringExtra("familyTime");
			familyName = intent.getStringExtra("familyName");
			// The extra key is capitalised differently from the others and must match the sender's
			// key exactly.
			getCodeNumber = intent.getStringExtra("GetCodeNumber");
			timeType = intent.getIntExtra("TimeType", 0);
			PbDate = intent.getStringExtra("PbDate");
			orderNumber = intent.getStringExtra("orderNumber");
		}
	}
	/**点击返回，返回到挂号页面*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts the hospital page and finishes this screen, then still hands the event to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, NewyyghHosAct.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
