package com.hk515.activity.user;

import static com.hk515.AppHost.in;
import static com.hk515.AppHost.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older user centre (UserCenterActivity): the personal data shown, changed in UserEditActivity, shown changed; after a new password it says the user is not logged in; an account in review is not told so at 我的微博. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	@Test
	public void personalDataIsShownAndChanged() throws Exception {
		String name = Accounts.newAccount(true);
		String realName = "测试" + name.substring(name.length() - 4);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class));
		host.run(10000, shows(UserCenterActivity.class, realName));
		assertEquals(Accounts.phone(name), ((TextView) host.front.findViewById(R.id.bindLabPhone)).getText().toString());
		assertEquals("11010519491231002X", ((TextView) host.front.findViewById(R.id.bindLabCode)).getText().toString());

		host.front.findViewById(R.id.btnModifyUserInfo).performClick();
		host.run(10000, in(UserEditActivity.class));
		assertEquals(realName, ((TextView) host.front.findViewById(R.id.txtName)).getText().toString());
		host.type(R.id.txtName, "改名" + name.substring(name.length() - 4));
		host.front.findViewById(R.id.btnUpdate).performClick();
		host.run(10000, shows(UserCenterActivity.class, "改名" + name.substring(name.length() - 4)));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(host.text(), !host.text().contains(realName));

		// the edit screen keeps the old saved password, which the server no longer takes (the tap comes a second after the last)
		host.run(1100, null);
		host.front.findViewById(R.id.btnModifyUserInfo).performClick();
		host.run(10000, in(UserEditActivity.class));
		host.type(R.id.txtnewPwd, "654321");
		host.type(R.id.txtReNewPwd, "654321");
		host.front.findViewById(R.id.btnUpdate).performClick();
		assertTrue(host.text(), host.run(10000, shows(UserCenterActivity.class, "您尚未登录")).text().contains("您尚未登录"));
	}

	@Test
	public void theWeiboEntryOfAnAccountInReviewDoesNotSayLoggedOut() throws Exception {
		Doctors.newDoctor();
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class));
		host.run(10000, in(UserCenterActivity.class));
		host.front.findViewById(R.id.tvmywb).performClick();
		host.run(500, null);
		assertTrue(host.text(), !host.text().contains("你尚未登录无法查看微博"));
	}
}
