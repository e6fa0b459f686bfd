/*
 * Changes the password of a new account on the settings tab and logs in again with the new
 * password. The newer screen (SetUpPwdActivity) returns to the settings screen, and the user then
 * logs out and back in by hand. The older ModifyPasswordAct goes straight to the login screen.
 * change types the passwords and saves. logIn types the account and the new password and waits for
 * the given settings class to show its cancel button. That button only shows while logged in, so a
 * login that fails never meets the wait.
 */
package com.hk515.activity.set;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.activity.askdoctor.AskDocIndexActivity;
import com.hk515.activity.user.UserLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Changing the password from the settings tab, then logging out and in again with the new one; the older password screen (ModifyPasswordAct) logs out itself. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

	@Before
	public void server() throws Exception {
		// Accounts and password changes go through the server, so it must answer first.
		StubServerCalls.awaitServer();
	}

	/** Types the old password and the new one twice on the password screen in front, and saves. */
	private static void change(AppHost host) {
		// The current password 123456 goes into et_newPassword, and the new one into et_password
		// and et_passwordAgin.
		host.type(R.id.et_newPassword, "123456");
		host.type(R.id.et_password, "n3w+pass");
		host.type(R.id.et_passwordAgin, "n3w+pass");
		// Saving sends the change; each caller then waits for the screen that follows.
		host.front.findViewById(R.id.btn_next).performClick();
	}

	/** Logs in with the new password on the login screen in front; the settings screen comes back logged in. */
	private static void logIn(AppHost host, String name, final Class<?> settings) throws Exception {
		// The name comes from Accounts.newAccount, the account whose password was changed.
		host.type(R.id.et_userNmae, name);
		host.type(R.id.et_password, "n3w+pass");
		host.front.findViewById(R.id.btn_dologin).performClick();
		// The settings screen can be in front before the login shows, so the wait also needs the
		// cancel button to be visible.
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return settings.isInstance(host.front) && host.front.findViewById(R.id.setbtn_cancel).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(host.front.getClass().getName(), settings.isInstance(host.front));
		assertEquals(View.VISIBLE, host.front.findViewById(R.id.setbtn_cancel).getVisibility());
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		// A fresh account for each test, so a changed password never affects the other test.
		String name = Accounts.newAccount(true);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetMainActivity.class));
		host.front.findViewById(R.id.rela_modifyPassword).performClick();
		host.run(3000, in(SetUpPwdActivity.class));
		change(host);
		// The newer password screen returns to settings once the server accepts the change.
		host.run(10000, in(SetMainActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof SetMainActivity);
		// The toast confirms that the server accepted the change.
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		// Logging out asks for confirmation in a window, which host.screen finds.
		host.front.findViewById(R.id.setbtn_cancel).performClick();
		host.screen().findViewById(R.id.btn_ok).performClick();
		// After logging out the app lands on AskDocIndexActivity, from where btnGoMore_wb leads
		// back to settings.
		host.run(3000, in(AskDocIndexActivity.class));
		host.front.findViewById(R.id.btnGoMore_wb).performClick();
		host.run(3000, in(SetMainActivity.class));
		// The login button on the settings screen opens UserLoginActivity.
		host.front.findViewById(R.id.setbtn_login).performClick();
		host.run(3000, in(UserLoginActivity.class));
		// The new password must work for the same account.
		logIn(host, name, SetMainActivity.class);
	}

	@Test
	public void olderPasswordScreenLogsOutToTheLogin() throws Exception {
		// A fresh account, separate from the one the other test changes.
		String name = Accounts.newAccount(true);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetmainAct.class));
		host.front.findViewById(R.id.rela_modifyPassword).performClick();
		host.run(3000, in(ModifyPasswordAct.class));
		change(host);
		// The older screen sends the user straight to the login screen after the change.
		host.run(10000, in(UserLoginActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof UserLoginActivity);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// Logging in from here returns to the older settings screen.
		logIn(host, name, SetmainAct.class);
	}
}
