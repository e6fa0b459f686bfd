package com.hk515.activity.set;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.activity.user.UserLoginActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The older phone screens (SetsetPhoneAct, SetsetPhoneBindAct): a code to the bound phone, then a new one bound; the older password screen (ModifyPasswordAct). */
@RunWith(RobolectricTestRunner.class)
public class OlderPhoneAndPasswordTest {

	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	/** The dialog that shows over the screen in front once the server answered. */
	private static AlertDialog answer(AppHost host, final AlertDialog before) throws Exception {
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return ShadowAlertDialog.getLatestAlertDialog() != before;
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the code button and reads the code from the dialog that shows the server's message. */
	private static String code(AppHost host) throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		host.front.findViewById(R.id.btn_getyzm).performClick();
		AlertDialog dialog = answer(host, before);
		Matcher code = Pattern.compile("验证码：(\\d{6})").matcher(shadowOf(dialog).getMessage());
		assertTrue(String.valueOf(shadowOf(dialog).getMessage()), code.find());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(100, null);
		return code.group(1);
	}

	@Test
	public void boundPhoneIsReplacedByANewOne() throws Exception {
		String name = Accounts.newAccount(true);
		String newPhone = "15" + name.substring(2);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetsetPhoneAct.class));
		assertEquals(Accounts.phone(name), ((TextView) host.front.findViewById(R.id.set_phone_one)).getText().toString());
		host.type(R.id.set_phone_two, code(host));
		host.front.findViewById(R.id.phone_sure).performClick();
		host.run(3000, in(SetsetPhoneBindAct.class));

		host.type(R.id.set_phone_one, newPhone);
		host.type(R.id.edityzm, code(host));
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		host.front.findViewById(R.id.phone_sure).performClick();
		AlertDialog bound = answer(host, before);
		assertTrue(String.valueOf(shadowOf(bound).getMessage()), shadowOf(bound).getMessage().toString().startsWith("手机：" + newPhone + "与用户："));
		bound.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.front instanceof SetIndividualDataActivity
						&& !((TextView) host.front.findViewById(R.id.txt_phoneBind)).getText().toString().isEmpty();
			}
		});
		assertEquals(newPhone, ((TextView) host.front.findViewById(R.id.txt_phoneBind)).getText().toString());
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		String name = Accounts.newAccount(true);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetmainAct.class));
		host.front.findViewById(R.id.rela_modifyPassword).performClick();
		host.run(3000, in(ModifyPasswordAct.class));
		host.type(R.id.et_newPassword, "123456");
		host.type(R.id.et_password, "n3w+pass");
		host.type(R.id.et_passwordAgin, "n3w+pass");
		host.front.findViewById(R.id.btn_next).performClick();
		host.run(10000, in(UserLoginActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof UserLoginActivity);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		host.type(R.id.et_userNmae, name);
		host.type(R.id.et_password, "n3w+pass");
		host.front.findViewById(R.id.btn_dologin).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.front instanceof SetmainAct && host.front.findViewById(R.id.setbtn_cancel).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(host.front.getClass().getName(), host.front instanceof SetmainAct);
		assertEquals(View.VISIBLE, host.front.findViewById(R.id.setbtn_cancel).getVisibility());
	}
}
