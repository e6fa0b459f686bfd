/*
 * Reads the booking notes without creating an account. The list screen must show exactly three
 * titles in their order. Tapping the second title opens the detail screen, which is titled after
 * it and shows its text.
 */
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
	public void readTheNoteOnTakingTheNumber() throws Exception {
		StubServerCalls.awaitServer();
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), YyghAboutListActivity.class));
		// The list counts as loaded once its last title appears, so the exact three-row check can
		// follow.
		assertTrue(shows(host, R.id.lv, "取消预约", YyghAboutListActivity.class));
		assertEquals("预约挂号流程\n取号与就诊\n取消预约\n", rows(host, R.id.lv));
		tap(host, R.id.lv, "取号与就诊");
		// The detail screen counts as shown once its content view holds the expected phrase.
		assertTrue(shows(host, R.id.labContent, "提前30分钟", YyghAboutinfoActivity.class));
		assertEquals("取号与就诊", label(host, R.id.topMenuTitle));
	}
}
