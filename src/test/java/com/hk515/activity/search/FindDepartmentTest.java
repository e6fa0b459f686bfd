/*
 * Opens the search tab's department page and picks 眼科 in FindDepartmentsActivity, confirming with
 * the top button. It then checks that the same search screen comes back showing the choice.
 * Searching lists hospital departments of that kind, and opening one leads to
 * BespeakDoctorActivity. The final check reads the department id passed in the intent.
 */
package com.hk515.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.activity.askdoctor.FindDepartmentsActivity;
import com.hk515.activity.registration.BespeakDoctorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search tab's 找科室: a kind of department finds the hospitals' departments, one leads to its doctors for booking. */
@RunWith(RobolectricTestRunner.class)
public class FindDepartmentTest {

	@Test
	public void departmentsOfAKindLeadToTheirDoctors() throws Exception {
		// The tab's screens load from the server, so it must answer first.
		StubServerCalls.awaitServer();
		// Starts the search tab and selects its page named FindksAct.
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), Find_main.class)).tab("FindksAct");
		Activity find = host.front;
		find.findViewById(R.id.rl_department).performClick();
		// The picker is ready once its list shows 眼科.
		host.run(10000, AppHost.shows(FindDepartmentsActivity.class, "眼科"));
		host.pick(R.id.lv, "眼科");
		host.front.findViewById(R.id.btnTopMore).performClick();
		// the picker closes and the search screen comes back with the choice
		host.run(3000, AppHost.in(FindDepartmentsAct.class));
		// The picker hands its choice back to the existing search screen, so this must be the same
		// instance.
		assertSame(find, host.front);
		assertTrue(host.text(), host.text().contains("眼科"));

		find.findViewById(R.id.btn_ok).performClick();
		host.run(10000, AppHost.shows(SearchDepartmentsAct.class, "北京大学第三医院"));
		String text = host.text();
		assertTrue(text, text.contains("深圳市人民医院"));
		// The results hold only the chosen kind, so a department of another kind must not appear.
		assertFalse(text, text.contains("内科"));
		host.pick(R.id.lv, "北京大学第三医院");
		host.run(5000, AppHost.in(BespeakDoctorActivity.class));
		assertEquals(BespeakDoctorActivity.class, host.front.getClass());
		// The default of 0 makes a missing extra fail as 0 rather than throw.
		assertEquals(91, host.front.getIntent().getLongExtra("deptId", 0));
	}
}
