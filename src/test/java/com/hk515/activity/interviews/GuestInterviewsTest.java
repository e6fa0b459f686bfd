/*
 * Opens the interviews screen without logging in and waits for the recommended interviews. It
 * checks which titles are listed and which are not, then follows the login button to
 * UserLoginActivity.
 */
package com.hk515.activity.interviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.activity.user.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Without a login the interviews screen shows the recommended micro-interviews and offers the login. */
@RunWith(RobolectricTestRunner.class)
public class GuestInterviewsTest {

	@Test
	public void guestSeesTheRecommendedInterviewsAndCanLogIn() throws Exception {
		// No account is created, unlike the other interview tests, so the screen runs as a guest.
		StubServerCalls.awaitServer();
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), InterviewsActivity.class));
		host.run(10000, AppHost.shows(InterviewsActivity.class, "白内障手术的时机选择"));
		String text = host.text();
		assertTrue(text, text.contains("儿童哮喘的家庭护理") && text.contains("冬季如何预防心脑血管疾病"));
		// 孕期营养与产检 is not among the recommended interviews and must stay hidden.
		assertFalse(text, text.contains("孕期营养与产检"));
		// The login button is the guest's way out of this screen; it must lead to
		// UserLoginActivity and nothing else.
		host.front.findViewById(R.id.btn_interviewlogin).performClick();
		host.run(3000, AppHost.in(UserLoginActivity.class));
		assertEquals(UserLoginActivity.class, host.front.getClass());
	}
}
