/*
 * The three pickers are read only when the top button is pressed; commit writes synchronously, so
 * the values are stored before the next page starts and reads them.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;

/**
 * 微访谈的时间：选日期和开始、结束时间，存进默认 SharedPreferences（Date、beginTime、endTime），
 * 再打开创建微访谈页，由它读出
 */
public class WBwftDateWidget extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_wft_date);
		setClickBackListener(R.id.btnTopBack);
		final DatePicker date = (DatePicker) findViewById(R.id.dp_wftDate);
		final TimePicker begin = (TimePicker) findViewById(R.id.tp_wftBegin);
		final TimePicker end = (TimePicker) findViewById(R.id.tp_wftEnd);
		begin.setIs24HourView(true);
		end.setIs24HourView(true);
		setClickListener(R.id.btnTopSX, new View.OnClickListener() {
			public void onClick(View v) {
				// getMonth is zero-based, hence the +1; no part is zero-padded, so month index 0
				// is written as "1".
				PreferenceManager.getDefaultSharedPreferences(WBwftDateWidget.this).edit()
						.putString("Date", date.getYear() + "-" + (date.getMonth() + 1) + "-" + date.getDayOfMonth())
						.putString("beginTime", time(begin)).putString("endTime", time(end)).commit();
				startActivity(new Intent(WBwftDateWidget.this, WBwftCActivity.class));
				finish();
			}
		});
	}

	/** 时:分，分钟补足两位 */
	private static String time(TimePicker picker) {
		// Only the minute is padded: hour 9, minute 5 gives "9:05", and hour 14, minute 30 gives
		// "14:30".
		int minute = picker.getCurrentMinute();
		return picker.getCurrentHour() + (minute < 10 ? ":0" : ":") + minute;
	}
}
