/*
 * Opens the order detail screen for one doctor directly through open, then checks grading and
 * renewing from it. One test grades an ended service, then reopens the screen to find the stored
 * grade and a grade button that no longer takes clicks. The other gets the refusal dialogs for
 * grading and renewing a service that is still running. It then renews a service near its end and
 * lands on the payment choice.
 */
package com.hk515.activity.myquestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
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

/** A service's detail: grading it once it ended, and the renewal check. */
@RunWith(RobolectricTestRunner.class)
public class GradeServiceTest {

	/**
	 * Every detail screen here is opened this way: the doctor id plus ServiceType 1. Waiting for
	 * the service-period label means the order's data is on screen before any button is pressed.
	 */
	private static AppHost open(String doctorUserId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
				.putExtra("DocUserID", doctorUserId).putExtra("ServiceType", 1);
		return new AppHost().start(intent).run(10000, AppHost.shows(OrderDetailActivity.class, "服务期："));
	}

	@Test
	public void endedServiceIsGradedOnce() throws Exception {
		StubServerCalls.paidService(Accounts.newAccount(false), "9014", 40);
		AppHost host = open("9014");
		assertTrue(host.text(), host.text().contains("马骏"));
		TextView grade = (TextView) host.front.findViewById(R.id.btn_grade);
		grade.performClick();
		host.run(500, null);
		GridView grid = (GridView) host.screen().findViewById(R.id.gv);
		assertTrue(host.text(), host.text().contains("请为马骏的服务评分"));
		// the grades 6 to 10; pick 9
		View nine = grid.getChildAt(3);
		assertEquals("9分", ((TextView) nine.findViewById(R.id.item_txt)).getText().toString());
		nine.performClick();
		host.screen().findViewById(R.id.btn_ok).performClick();
		// The wait watches the grade button's text for the graded form, so the assertions below
		// read a label that has already been updated.
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return ((TextView) host.front.findViewById(R.id.btn_grade)).getText().toString().startsWith("已评分");
			}
		});
		// grade holds the same view the wait watched, so its text is the freshly set one.
		assertEquals("已评分：9.0分", grade.getText().toString());

		// the server keeps it: the screen opened again shows the grade, and grading is over
		host = open("9014");
		// The reloaded label reads 9 where the freshly set one read 9.0, so the two checks expect
		// different formats of the same grade.
		assertEquals("已评分：9分", ((TextView) host.front.findViewById(R.id.btn_grade)).getText().toString());
		// Once graded, the button no longer takes clicks, so a second grade cannot be started.
		assertTrue(!host.front.findViewById(R.id.btn_grade).isClickable());
	}

	@Test
	public void runningServiceIsNeitherGradedNorRenewedBeforeItsLastWeek() throws Exception {
		String name = Accounts.newAccount(false);
		// Third arguments 10 and 25 give one service far from its end and one close to it; doctor
		// 9002's detail must refuse both grading and renewal.
		StubServerCalls.paidService(name, "9002", 10);
		StubServerCalls.paidService(name, "9005", 25);
		AppHost host = open("9002");
		host.front.findViewById(R.id.btn_grade).performClick();
		host.run(300, null);
		assertTrue(host.text(), host.text().contains("请在服务结束后再评分！"));
		// The grading dialog is dismissed before renew is pressed, so the renewal refusal is read
		// from a dialog of its own.
		host.screen().findViewById(R.id.btn_ok).performClick();
		host.front.findViewById(R.id.btn_renew).performClick();
		host.run(300, null);
		assertTrue(host.text(), host.text().contains("请下个月再续！"));
		host.screen().findViewById(R.id.btn_ok).performClick();

		// one with 5 days left: the server agrees and the payment choice opens
		host = open("9005");
		host.front.findViewById(R.id.btn_renew).performClick();
		// Here the wait is on the front activity becoming ChoicePayActivity, not on a dialog.
		host.run(10000, AppHost.in(ChoicePayActivity.class));
		assertEquals(ChoicePayActivity.class, host.front.getClass());
	}
}
