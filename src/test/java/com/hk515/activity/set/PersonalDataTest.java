/*
 * Checks the personal data screen against what the stub server holds for a new account, then edits
 * the name and city and checks the saved values. The flow goes from the settings main screen to
 * the data screen, its edit screen, a province list and a city list, then back to save. Each step
 * waits for its screen, and the data screen is waited on until its fields are filled from the
 * server.
 */
package com.hk515.activity.set;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.activity.user.UserAreaActivity;
import com.hk515.activity.user.UserChoiceCityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Personal data from the settings tab: shown as the server keeps it, then changed (name, province and city). */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataTest {

	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	private static String text(AppHost host, int id) {
		return ((TextView) host.front.findViewById(id)).getText().toString();
	}

	@Test
	public void personalDataIsShownAndChanged() throws Exception {
		// newAccount returns the login name; the real name is 测试 plus its last four characters
		// (for a login ending 5678, 测试5678), and Accounts.phone gives the phone bound to it.
		String name = Accounts.newAccount(true);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetMainActivity.class));
		host.front.findViewById(R.id.rela_lineziliao).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				// The screen counts as loaded once the card number field is no longer empty.
				return host.front instanceof SetIndividualDataActivity && !text(host, R.id.txt_card).isEmpty();
			}
		});
		assertEquals("测试" + name.substring(name.length() - 4), text(host, R.id.txt_realName));
		assertEquals("11010519491231002X", text(host, R.id.txt_card));
		// The city line joins province and city, here 广东省 followed by 深圳市.
		assertEquals("广东省深圳市", text(host, R.id.txt_city));
		assertEquals(Accounts.phone(name), text(host, R.id.txt_phoneBind));

		host.front.findViewById(R.id.btn_modify).performClick();
		host.run(3000, in(SetUpIndividualDataActivity.class));
		host.type(R.id.et_userNmae, "赵六");
		host.front.findViewById(R.id.rl_city).performClick();
		host.run(3000, in(UserAreaActivity.class));
		host.pick(R.id.lv_lv, "北京市");
		host.run(3000, in(UserChoiceCityActivity.class));
		// Picking the province opens the city list, whose rows appear only after loading, so the
		// wait is for any row at all.
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				ListView lv = (ListView) host.front.findViewById(R.id.lv);
				return lv.getChildCount() > 0;
			}
		});
		View row = ((ListView) host.front.findViewById(R.id.lv)).getChildAt(0);
		assertEquals("北京市", AppHost.text(row).trim());
		// Clicking the first row's rl_item selects the city, and btnTopMore returns to the edit
		// screen with it set.
		row.findViewById(R.id.rl_item).performClick();
		host.front.findViewById(R.id.btnTopMore).performClick();
		host.run(3000, in(SetUpIndividualDataActivity.class));
		assertEquals("北京市", text(host, R.id.txt_city));
		host.front.findViewById(R.id.btn_next).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.front instanceof SetIndividualDataActivity && text(host, R.id.txt_realName).equals("赵六");
			}
		});
		assertTrue(host.front instanceof SetIndividualDataActivity);
		assertEquals("赵六", text(host, R.id.txt_realName));
		// With 北京市 as both province and city the data screen shows 北京市北京市, while the edit screen
		// showed only the city.
		assertEquals("北京市北京市", text(host, R.id.txt_city));
	}
}
