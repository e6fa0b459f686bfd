package com.hk515.activity.yygh;

import static com.hk515.activity.yygh.Ui.label;
import static com.hk515.activity.yygh.Ui.rows;
import static com.hk515.activity.yygh.Ui.shows;
import static com.hk515.activity.yygh.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The booking notes: their titles, then one note. */
@RunWith(RobolectricTestRunner.class)
public class BookingNotesTest {
	@Test
	public void readTheCancellingNote() throws Exception {
		StubServerCalls.awaitServer();
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), YyghAboutListActivity.class));
		assertTrue(shows(host, R.id.lv, "爽约规则", YyghAboutListActivity.class));
		assertEquals("预约挂号须知\n如何取消预约\n爽约规则\n", rows(host, R.id.lv));
		tap(host, R.id.lv, "如何取消预约");
		assertTrue(shows(host, R.id.labContent, "退号", YyghAboutinfoActivity.class));
		assertEquals("如何取消预约", label(host, R.id.topMenuTitle));
	}
}
