package com.hk515.activity.set;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Moving the account to another phone: a code to the bound phone releases it, a code to the new one binds that (also on the older SetsetPhoneAct, SetsetPhoneBindAct). */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneTest {

	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	private static final Pattern CODE = Pattern.compile("验证码：(\\d{6})");

	/** Taps the code button and reads the code from the window that shows the server's message (an AlertDialog on the older screens). */
	private static String code(AppHost host) throws Exception {
		host.front.findViewById(R.id.btn_getyzm).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return CODE.matcher(host.text()).find();
			}
		});
		Matcher code = CODE.matcher(host.text());
		assertTrue(host.text(), code.find());
		View ok = host.screen().findViewById(R.id.btn_ok);
		(ok != null ? ok : host.screen().findViewById(android.R.id.button1)).performClick();
		host.run(100, null);
		return code.group(1);
	}

	/** The phone that the personal data screen shows once it is back in front. */
	private static String boundPhone(AppHost host) throws Exception {
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.front instanceof SetIndividualDataActivity
						&& !((TextView) host.front.findViewById(R.id.txt_phoneBind)).getText().toString().isEmpty();
			}
		});
		return ((TextView) host.front.findViewById(R.id.txt_phoneBind)).getText().toString();
	}

	/** From the screen that releases the bound phone: a code to it, then on the bind screen a code to the new phone binds that. */
	private static void rebind(AppHost host, Class<? extends Activity> bind, String oldPhone, String newPhone) throws Exception {
		assertEquals(oldPhone, ((TextView) host.front.findViewById(R.id.set_phone_one)).getText().toString());
		host.type(R.id.set_phone_two, code(host));
		host.front.findViewById(R.id.phone_sure).performClick();
		host.run(3000, in(bind));

		host.type(R.id.set_phone_one, newPhone);
		host.type(R.id.edityzm, code(host));
		host.front.findViewById(R.id.phone_sure).performClick();
		host.run(10000, AppHost.shows(bind, "绑定成功！"));
	}

	@Test
	public void boundPhoneIsReplacedByANewOne() throws Exception {
		String name = Accounts.newAccount(true);
		String newPhone = "15" + name.substring(2);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetIndividualDataActivity.class));
		host.front.findViewById(R.id.re_phoneBind).performClick();
		host.run(3000, in(SetPhoneRemoveActivity.class));
		rebind(host, SetPhoneBindActivity.class, Accounts.phone(name), newPhone);
		assertEquals("手机" + newPhone + "绑定成功！", ((TextView) host.screen().findViewById(R.id.txt_content)).getText().toString());
		host.screen().findViewById(R.id.btn_ok).performClick();
		assertEquals(newPhone, boundPhone(host));
	}

	@Test
	public void olderScreensReplaceTheBoundPhone() throws Exception {
		String name = Accounts.newAccount(true);
		String newPhone = "15" + name.substring(2);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetsetPhoneAct.class));
		rebind(host, SetsetPhoneBindAct.class, Accounts.phone(name), newPhone);
		assertTrue(host.text(), host.text().contains("手机：" + newPhone + "与用户："));
		host.screen().findViewById(android.R.id.button1).performClick();
		assertEquals(newPhone, boundPhone(host));
	}
}
