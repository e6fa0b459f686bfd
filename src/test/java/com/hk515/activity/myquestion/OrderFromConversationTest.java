/*
 * Starts the conversation screen with ValidateEntry 1 for doctor 9014 and waits for the loading
 * text to go. It then follows the top more menu to its order entry and checks that the order
 * detail screen shows that doctor with the monthly price of the paid service.
 */
package com.hk515.activity.myquestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The conversation's "more" menu opens the order of the doctor's service (grade, renew, complain). */
@RunWith(RobolectricTestRunner.class)
public class OrderFromConversationTest {

	@Test
	public void moreMenuOpensTheServiceOrder() throws Exception {
		StubServerCalls.paidService(Accounts.newAccount(false), "9014", 40);
		// as the payment page opens the conversation after paying
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyQuestionDetailActivity.class)
				.putExtra("DoctorUserID", "9014").putExtra("DoctorUserName", "马骏").putExtra("ValidateEntry", 1);
		// The more button is pressed only after the loading text disappears, so the menu acts on a
		// loaded conversation.
		AppHost host = new AppHost().start(intent).run(5000, AppHost.hides("正在加载"));
		host.front.findViewById(R.id.btnTopMore).performClick();
		host.run(300, null);
		assertTrue(host.text(), host.text().contains("订单详情"));
		host.screen().findViewById(R.id.ll_order).performClick();
		host.run(10000, AppHost.shows(OrderDetailActivity.class, "服务期："));
		assertEquals(OrderDetailActivity.class, host.front.getClass());
		// The doctor's name and the ￥80/月 price must both appear, which ties the screen to the
		// service paid for at the start.
		assertTrue(host.text(), host.text().contains("马骏") && host.text().contains("￥80/月"));
	}
}
