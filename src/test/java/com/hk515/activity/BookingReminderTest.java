package com.hk515.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.hk515.activity.user.UserLoginActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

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
