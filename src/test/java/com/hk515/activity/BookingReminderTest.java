package com.hk515.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.hk515.activity.user.UserLoginActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The reminder of a coming booking (set from the login's reminder list): two hours before it, by date. */
@RunWith(RobolectricTestRunner.class)
public class BookingReminderTest {

	@Test
	public void bookingsInLaterMonthsGetAReminderAndPastOnesNone() throws Exception {
		BaseActivity screen = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE));
		// 1 January next year: a later date with a smaller month and day than today's
		Calendar day = Calendar.getInstance();
		day.set(day.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1, 7, 30, 0);
		screen.setAlarmManager(String.format("%tF", day), "09:30", 0, "就诊提醒");
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(day.getTimeInMillis() / 1000, alarms.getScheduledAlarms().get(0).getTriggerAtMs() / 1000);
		// the alarm goes off: the reminder opens over a phone with no default ringtone
		new AlarmReceiver().onReceive(screen,
				shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent());
		Intent alarm = shadowOf((Application) screen.getApplicationContext()).getNextStartedActivity();
		Robolectric.buildActivity(AlarmActivity.class, alarm).setup();
		assertEquals("就诊提醒", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_content)).getText().toString());
		// the same day of the month, a month on, early in the morning: not today, so not checked against the time now
		day = Calendar.getInstance();
		day.add(Calendar.MONTH, 1);
		screen.setAlarmManager(String.format("%tF", day), "02:00", 1, "就诊提醒");
		assertEquals(2, alarms.getScheduledAlarms().size());
		day.add(Calendar.MONTH, -1);
		day.add(Calendar.DAY_OF_MONTH, -1);
		screen.setAlarmManager(String.format("%tF", day), "09:30", 2, "就诊提醒");
		assertEquals(2, alarms.getScheduledAlarms().size());
	}
}
