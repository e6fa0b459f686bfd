/*
 * Relays the alarm broadcast's CONTENT extra into a newly started AlarmActivity.
 */
package com.hk515.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 预约提醒：收到 BaseActivity.setAlarmManager 定的闹钟广播后打开 AlarmActivity
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent alarm = new Intent(context, AlarmActivity.class);
		alarm.putExtra("CONTENT", intent.getStringExtra("CONTENT"));
		// A receiver's Context is not an Activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		alarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(alarm);
	}
}
