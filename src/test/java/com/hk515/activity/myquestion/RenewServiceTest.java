/*
 * Lists two paid services on the question index's "department" tab and renews each one from its
 * row's order button. The service with 30 days left gets the next-month refusal. The one with 5
 * days left opens the payment choice, carrying its doctor id and a renewal flag. The row helper
 * finds a row by its doctor name and is shared with the delete test.
 */
package com.hk515.activity.myquestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.activity.askdoctor.ChoicePayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The question tab's ordered services: each doctor with the days left; renewing is checked with
 * the server and leads to the payment choice only in the service's last week.
 */
@RunWith(RobolectricTestRunner.class)
public class RenewServiceTest {

	@Test
	public void orderedServicesListAndRenewInTheLastWeek() throws Exception {
		String name = Accounts.newAccount(false);
		StubServerCalls.paidService(name, "9005", 25);
		// Third arguments 25 and 0 show up in the asserted rows as 5 and 30 days left, so only the
		// 25 service is near its end.
		StubServerCalls.paidService(name, "9002", 0);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), MyQuestionIndexActivity.class));
		host.tab("department").run(10000, AppHost.shows(OrderFinishActivity.class, "赵明"));
		String text = host.text();
		// indexOf runs on the whole screen text, so each doctor name must come before its own days
		// text.
		assertTrue(text, text.indexOf("王慧") < text.indexOf("服务时间：30天") && text.indexOf("赵明") < text.indexOf("服务时间：5天"));

		row(host, "王慧").findViewById(R.id.btn_order).performClick();
		host.run(1000, null);
		assertTrue(host.text(), host.text().contains("请下个月再续！"));
		host.screen().findViewById(R.id.btn_ok).performClick();

		row(host, "赵明").findViewById(R.id.btn_order).performClick();
		host.run(10000, AppHost.in(ChoicePayActivity.class));
		assertEquals(ChoicePayActivity.class, host.front.getClass());
		// The extras show that the payment screen was started for doctor 9005's renewal, not for a
		// new order.
		assertEquals("9005", host.front.getIntent().getStringExtra("DocUserID"));
		assertTrue(host.front.getIntent().getBooleanExtra("IsRenew", false));
	}

	/** The list row of the doctor. */
	static View row(AppHost host, String doctor) {
		// Only rows that are currently attached as children are searched; a row outside them is
		// not found and the helper fails.
		ViewGroup lv = (ViewGroup) host.front.findViewById(R.id.lv);
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView name = (TextView) lv.getChildAt(i).findViewById(R.id.txt_name);
			// A child with no name view yields null and is skipped rather than throwing.
			if (name != null && doctor.equals(name.getText().toString())) return lv.getChildAt(i);
		}
		// AssertionError makes a missing row fail the test with the doctor's name in the message.
		throw new AssertionError("no row of " + doctor);
	}
}
