/*
 * Starts a new account with no subscriptions, subscribes to two departments on the subscribe
 * screen, and confirms. It then checks that only their tabs and interviews appear. Finally it
 * reopens the subscribe screen to see that exactly the same two ticks are kept. Rows are addressed
 * by position, 2 and 4, in a list of 5.
 */
package com.hk515.activity.interviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Subscribing to departments: their micro-interviews then fill the interviews screen, one tab each. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeDepartmentsTest {

	@Test
	public void subscribedDepartmentsBecomeTheInterviewTabs() throws Exception {
		// A fresh account has no subscribed departments, which is why the empty notice is shown
		// first.
		Accounts.newAccount(true);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), InterviewsActivity.class));
		host.run(10000, AppHost.shows(InterviewsActivity.class, "您还没有订阅科室的微访谈"));
		assertTrue(host.text(), host.text().contains("您还没有订阅科室的微访谈"));
		host.front.findViewById(R.id.btn_creatinterview).performClick();
		host.run(10000, AppHost.shows(InterviewsSubscribeActivity.class, "眼科"));
		ListView lv = (ListView) host.front.findViewById(R.id.lv_lv);
		// Five departments are offered; positions 2 and 4 are ticked below.
		assertEquals(5, lv.getAdapter().getCount());
		// tick 儿科 and 眼科, then confirm
		for (int position : new int[] { 2, 4 }) {
			// The child view and its position are passed, with the position also used as the id.
			lv.performItemClick(lv.getChildAt(position), position, position);
		}
		// A short run with no condition comes before row 4's checkbox is read.
		host.run(300, null);
		assertTrue(((CheckBox) lv.getChildAt(4).findViewById(R.id.cb)).isChecked());
		// The top-right button confirms the ticks and returns to the interviews screen.
		host.front.findViewById(R.id.btnTopMore).performClick();
		host.run(10000, AppHost.shows(InterviewsActivity.class, "儿童哮喘的家庭护理"));
		String text = host.text();
		assertTrue(text, text.contains("全部") && text.contains("儿科") && text.contains("眼科") && text.contains("白内障手术的时机选择"));
		// 内科 was not ticked, so neither its tab nor its interview 冬季如何预防心脑血管疾病 may show.
		assertFalse(text, text.contains("内科") || text.contains("冬季如何预防心脑血管疾病"));

		// the subscribe screen opened again shows the ticks kept
		host.front.findViewById(R.id.img_more).performClick();
		// img_more opens the subscribe screen again from the interviews screen.
		host.run(10000, AppHost.shows(InterviewsSubscribeActivity.class, "眼科"));
		lv = (ListView) host.front.findViewById(R.id.lv_lv);
		for (int i = 0; i < 5; i++) {
			// Only rows 2 and 4 may be checked; for example, row 3 must read false.
			assertEquals("row " + i, i == 2 || i == 4, ((CheckBox) lv.getChildAt(i).findViewById(R.id.cb)).isChecked());
		}
	}
}
