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

/** Changing the password from the settings tab, then logging out and in again with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		String name = Accounts.newAccount(true);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetMainActivity.class));
		host.front.findViewById(R.id.rela_modifyPassword).performClick();
		host.run(3000, in(SetUpPwdActivity.class));
		host.type(R.id.et_newPassword, "123456");
		host.type(R.id.et_password, "n3w+pass");
		host.type(R.id.et_passwordAgin, "n3w+pass");
		host.front.findViewById(R.id.btn_next).performClick();
		host.run(10000, in(SetMainActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof SetMainActivity);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		host.front.findViewById(R.id.setbtn_cancel).performClick();
		host.screen().findViewById(R.id.btn_ok).performClick();
		host.run(3000, in(AskDocIndexActivity.class));
		host.front.findViewById(R.id.btnGoMore_wb).performClick();
		host.run(3000, in(SetMainActivity.class));
		host.front.findViewById(R.id.setbtn_login).performClick();
		host.run(3000, in(UserLoginActivity.class));
		host.type(R.id.et_userNmae, name);
		host.type(R.id.et_password, "n3w+pass");
		host.front.findViewById(R.id.btn_dologin).performClick();
		host.run(10000, in(SetMainActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof SetMainActivity);
		assertEquals(View.VISIBLE, host.front.findViewById(R.id.setbtn_cancel).getVisibility());
	}
}
