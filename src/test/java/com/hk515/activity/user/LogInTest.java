/*
 * Logs in through the newer login screen against the stub server. A wrong password leaves
 * UserLoginActivity with the server's toast. The right one returns to the settings tab showing the
 * user and the logout button. Ticking 记住帐号 stores the auto-login flag, name and password in
 * PropertiesManage. toast builds the wait condition that the other login tests reuse.
 */
package com.hk515.activity.user;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.activity.set.SetMainActivity;
import com.hk515.util.PropertiesManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in from the settings tab: a wrong password is refused with the server's message, the right one logs in; 记住帐号 keeps it. */
@RunWith(RobolectricTestRunner.class)
public class LogInTest {

	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	/**
	 * Builds a condition met only when the latest toast equals text exactly. OlderLoginTest and
	 * PhoneRebindTest use it too, so it is package-private.
	 */
	static AppHost.Until toast(final String text) {
		return new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	@Test
	public void wrongPasswordIsRefusedThenTheRightOneLogsIn() throws Exception {
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetMainActivity.class));
		host.front.findViewById(R.id.setbtn_login).performClick();
		host.run(3000, in(UserLoginActivity.class));
		host.type(R.id.et_userNmae, "zhangsan");
		host.type(R.id.et_password, "654321");
		host.front.findViewById(R.id.btn_dologin).performClick();
		host.run(10000, toast("用户名或密码错误"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// The refused login must leave the same screen in front, so the password field can be
		// retyped for the second try.
		assertTrue(host.front instanceof UserLoginActivity);

		host.type(R.id.et_password, "123456");
		host.front.findViewById(R.id.btn_dologin).performClick();
		host.run(10000, in(SetMainActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof SetMainActivity);
		assertEquals("张三", ((TextView) host.front.findViewById(R.id.txt_userName)).getText().toString());
		assertEquals(View.VISIBLE, host.front.findViewById(R.id.setbtn_cancel).getVisibility());
	}

	/** 记住帐号 keeps the login for the next start (AutoLoginTest follows that start). */
	@Test
	public void rememberedAccountIsKeptForTheNextStart() throws Exception {
		String name = Accounts.newAccount(true);
		PropertiesManage manage = new PropertiesManage(RuntimeEnvironment.getApplication());
		// Logs off and calls RemoveConfig(false), so nothing saved earlier can make the checks
		// below pass.
		manage.logoff();
		manage.RemoveConfig(false);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class));
		host.type(R.id.et_userNmae, name);
		host.type(R.id.et_password, "123456");
		// Tapping the 记住帐号 label, not the box itself, must tick chkforgetMe.
		host.front.findViewById(R.id.txt_autologin).performClick();
		assertTrue(((CheckBox) host.front.findViewById(R.id.chkforgetMe)).isChecked());
		host.front.findViewById(R.id.btn_dologin).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.front.isFinishing();
			}
		});
		// After the login screen finishes, the flag must be "1" and the name and password stored
		// as typed.
		assertEquals("1", manage.AutoLogin());
		assertEquals(name, manage.getLoginName());
		assertEquals("123456", manage.getPwd());
	}
}
