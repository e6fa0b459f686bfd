/*
 * Sets up one fresh account with two paid services, opens the question index on its "department"
 * tab and long-presses each row, found through RenewServiceTest.row, to check that only the ended
 * service brings up the delete prompt. After the deletion is confirmed, the index is started again
 * for the same account, so the final checks read a reloaded list rather than the first screen's
 * state.
 */
package com.hk515.activity.myquestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Deleting an ended service from the ordered list with a long press; a running one stays. */
@RunWith(RobolectricTestRunner.class)
public class DeleteEndedServiceTest {

	@Test
	public void longPressDeletesAnEndedService() throws Exception {
		String name = Accounts.newAccount(false);
		// With 40 as the third argument, doctor 9014's service is the ended one whose row gets
		// deleted; with 3, doctor 9002's service is still running.
		StubServerCalls.paidService(name, "9014", 40);
		StubServerCalls.paidService(name, "9002", 3);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), MyQuestionIndexActivity.class));
		// The wait ends once the ended service's doctor name shows, so the list has loaded before
		// any row is looked up.
		host.tab("department").run(10000, AppHost.shows(OrderFinishActivity.class, "马骏"));

		// a running service offers no deletion
		RenewServiceTest.row(host, "王慧").findViewById(R.id.rl_data).performLongClick();
		// The pause gives a dialog time to appear before the negative check, so that check cannot
		// pass merely because nothing had opened yet.
		host.run(300, null);
		assertFalse(host.text(), host.text().contains("您确定要删除吗？"));

		RenewServiceTest.row(host, "马骏").findViewById(R.id.rl_data).performLongClick();
		host.run(300, null);
		assertTrue(host.text(), host.text().contains("您确定要删除吗？"));
		host.screen().findViewById(R.id.btn_ok).performClick();
		host.run(10000, AppHost.hides("马骏"));
		assertFalse(host.text().contains("马骏"));
		assertTrue(host.text().contains("王慧"));

		// A second host on the same account rebuilds the list, so the missing name shows the
		// deletion outlasted the first screen.
		host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), MyQuestionIndexActivity.class));
		host.tab("department").run(10000, AppHost.shows(OrderFinishActivity.class, "王慧"));
		assertFalse(host.text().contains("马骏"));
		// The empty-list view stays GONE because the running service's row is still listed.
		assertEquals(View.GONE, host.front.findViewById(R.id.ll_noDate).getVisibility());
	}
}
