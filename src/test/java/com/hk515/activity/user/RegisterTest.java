/*
 * Starts at the login screen and goes through the agreement dialog into registration. It registers
 * an account whose name is built from System.nanoTime, then checks that the saved user has that
 * login name and that confirming the popup opens the real-name screen.
 */
package com.hk515.activity.user;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.util.PropertiesManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Registering a new account from the login screen: agreement, account and password, then on to real-name details. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	@Test
	public void newAccountIsRegisteredLoggedInAndSentToRealNameDetails() throws Exception {
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class));
		host.front.findViewById(R.id.btn_register).performClick();
		// Gives the agreement dialog 500 ms to appear before its button is looked up through
		// host.screen().
		host.run(500, null);
		// the agreement window: 同意 opens the registration screen
		host.screen().findViewById(R.id.btn_cancel).performClick();
		host.run(3000, in(UserRegisterActivity.class));
		assertTrue(host.front instanceof UserRegisterActivity);

		// The name has no zero padding: nanoTime 123456789012 gives reg56789012, and a smaller
		// remainder gives a shorter name.
		String name = "reg" + System.nanoTime() % 100000000;
		host.type(R.id.et_userNmae, name);
		host.type(R.id.et_password, "secret1");
		host.type(R.id.et_passwordAgin, "secret1");
		host.front.findViewById(R.id.btn_next).performClick();
		// Registration is taken as done once the popup's OK button exists; the saved login name is
		// only checked after that.
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.screen().findViewById(R.id.btn_popup_ok) != null;
			}
		});
		// logged in as the new account
		assertEquals(name, new PropertiesManage(host.front).GetUser().getLoginName());
		// Confirming the popup must lead to the real-name screen within 3000 ms.
		host.screen().findViewById(R.id.btn_popup_ok).performClick();
		host.run(3000, in(UserRegisterRealActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof UserRegisterRealActivity);
	}
}
