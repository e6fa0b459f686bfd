/*
 * Checks the older login screen (UserLoginAcitvity) against the stub server. zhangsan with 654321
 * is refused with a toast and no login is stored. With 123456 and chkforgetMe ticked, the screen
 * finishes and the user id, name and password are found in PropertiesManage.
 */
package com.hk515.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.util.PropertiesManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older login screen (UserLoginAcitvity): a wrong password refused, the right one logs in and is remembered. */
@RunWith(RobolectricTestRunner.class)
public class OlderLoginTest {

	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	@Test
	public void wrongPasswordIsRefusedThenTheRightOneLogsInAndIsRemembered() throws Exception {
		PropertiesManage manage = new PropertiesManage(RuntimeEnvironment.getApplication());
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), UserLoginAcitvity.class));
		host.type(R.id.txtUserName, "zhangsan");
		host.type(R.id.txt_passWord, "654321");
		host.front.findViewById(R.id.btn_Login).performClick();
		// The older screen refuses with a different text, awaited with LogInTest.toast just the
		// same.
		host.run(10000, LogInTest.toast("用户名密码不正确"));
		assertEquals("用户名密码不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(!manage.IsLogin());

		// Here the box is set directly, unlike LogInTest, which taps the label.
		host.type(R.id.txt_passWord, "123456");
		((CheckBox) host.front.findViewById(R.id.chkforgetMe)).setChecked(true);
		host.front.findViewById(R.id.btn_Login).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.front.isFinishing();
			}
		});
		assertTrue(host.front.isFinishing());
		// The check expects user id "1" for zhangsan on the stub server.
		assertEquals("1", manage.GetUser().getUserID());
		assertEquals("zhangsan", manage.getLoginName());
		assertEquals("123456", manage.getPwd());
	}
}
