/*
 * Recovers a new account's password. Logged off, the login screen's link leads to
 * FinduserActivity, where the name and the displayed check code are entered. FinduserlastActivity
 * then takes the bound phone. The new password is parsed from the dialog text, used to log in, and
 * the stored login flag must then be set.
 */
package com.hk515.activity.user;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.util.PropertiesManage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A forgotten password: account and the code shown, then the bound phone; the new password logs in. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	@Test
	public void newPasswordSentToTheBoundPhoneLogsIn() throws Exception {
		String name = Accounts.newAccount(true);
		// Logs off first, so the final IsLogin check can only pass through the recovered password.
		new PropertiesManage(RuntimeEnvironment.getApplication()).logoff();
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class));
		host.front.findViewById(R.id.txt_findPassword).performClick();
		host.run(3000, in(FinduserActivity.class));
		host.type(R.id.et_userNmae, name);
		// The check code is copied from txt_validate, the screen's own display, so whatever it
		// shows is typed back.
		host.type(R.id.et_validator, ((TextView) host.front.findViewById(R.id.txt_validate)).getText().toString());
		host.front.findViewById(R.id.btn_next).performClick();
		host.run(10000, in(FinduserlastActivity.class));
		assertTrue(host.text(), host.text().contains("您正在找回" + name + "的密码"));

		host.type(R.id.et_value, Accounts.phone(name));
		host.front.findViewById(R.id.btn_next).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.text().contains("新密码");
			}
		});
		// Takes the digits after 新密码： as the password; for example, 新密码：482913 gives 482913.
		Matcher password = Pattern.compile("新密码：(\\d+)").matcher(host.text());
		assertTrue(host.text(), password.find());
		host.screen().findViewById(R.id.btn_ok).performClick();
		host.run(3000, in(UserLoginActivity.class));
		host.type(R.id.et_userNmae, name);
		host.type(R.id.et_password, password.group(1));
		host.front.findViewById(R.id.btn_dologin).performClick();
		// A successful login is taken as the login screen finishing.
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.front.isFinishing();
			}
		});
		assertTrue(host.front.isFinishing());
		assertTrue(new PropertiesManage(RuntimeEnvironment.getApplication()).IsLogin());
	}
}
