/*
 * Starts the ask-doctor home without logging in first and presses its question button, which leads
 * through the no-login screen to the login form. After a typed login the form must finish. The
 * same button on the still-held home activity must then open the question index.
 */
package com.hk515.activity.myquestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.activity.askdoctor.AskDocIndexActivity;
import com.hk515.activity.user.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The question tab without a login leads to the login screen; once logged in, the tab shows the questions. */
@RunWith(RobolectricTestRunner.class)
public class QuestionLoginTest {

	@Test
	public void questionTabAsksForLoginThenOpens() throws Exception {
		StubServerCalls.awaitServer();
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), AskDocIndexActivity.class));
		// The home activity is kept because host.front changes as screens open, and the second
		// press must go to this same home.
		Activity home = host.front;
		host.run(1100, null);
		home.findViewById(R.id.btnGoSeach_wb).performClick();
		host.run(3000, AppHost.in(QuestionNoLoginActivity.class));
		assertEquals(QuestionNoLoginActivity.class, host.front.getClass());
		host.front.findViewById(R.id.btn_ok).performClick();
		host.run(3000, AppHost.in(UserLoginActivity.class));
		assertEquals(UserLoginActivity.class, host.front.getClass());

		((EditText) host.front.findViewById(R.id.et_userNmae)).setText("zhangsan");
		((EditText) host.front.findViewById(R.id.et_password)).setText("123456");
		// Held in a final local so the anonymous Until can test it, since host.front may already
		// point elsewhere once login closes.
		final Activity login = host.front;
		host.front.findViewById(R.id.btn_dologin).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return login.isFinishing();
			}
		});
		// The message states the expectation that is shown if the wait above ran out before the
		// form finished.
		assertTrue("the login screen closes", login.isFinishing());

		host.run(1100, null);
		home.findViewById(R.id.btnGoSeach_wb).performClick();
		host.run(3000, AppHost.in(MyQuestionIndexActivity.class));
		// The same button on the same home now opens the index, so the login state is read when
		// the button is pressed, not when home was created.
		assertEquals(MyQuestionIndexActivity.class, host.front.getClass());
	}
}
