package com.hk515.activity.set;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

/** Moving the account to another phone: a code to the bound phone releases it, a code to the new one binds that. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneTest {

	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	/** Taps the code button and reads the code from the window that shows the server's message. */
	private static String code(AppHost host) throws Exception {
		host.front.findViewById(R.id.btn_getyzm).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.screen().findViewById(R.id.txt_content) != null;
			}
		});
		Matcher code = Pattern.compile("验证码：(\\d{6})").matcher(host.text());
		assertTrue(host.text(), code.find());
		host.screen().findViewById(R.id.btn_ok).performClick();
		return code.group(1);
	}

	@Test
	public void boundPhoneIsReplacedByANewOne() throws Exception {
		String name = Accounts.newAccount(true);
		String newPhone = "15" + name.substring(2);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetIndividualDataActivity.class));
		host.front.findViewById(R.id.re_phoneBind).performClick();
		host.run(3000, in(SetPhoneRemoveActivity.class));
		assertEquals(Accounts.phone(name), ((TextView) host.front.findViewById(R.id.set_phone_one)).getText().toString());
		host.type(R.id.set_phone_two, code(host));
		host.front.findViewById(R.id.phone_sure).performClick();
		host.run(3000, in(SetPhoneBindActivity.class));

		host.type(R.id.set_phone_one, newPhone);
		host.type(R.id.edityzm, code(host));
		host.front.findViewById(R.id.phone_sure).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.screen().findViewById(R.id.txt_content) != null;
			}
		});
		assertEquals("手机" + newPhone + "绑定成功！", ((TextView) host.screen().findViewById(R.id.txt_content)).getText().toString());
		host.screen().findViewById(R.id.btn_ok).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.front instanceof SetIndividualDataActivity
						&& !((TextView) host.front.findViewById(R.id.txt_phoneBind)).getText().toString().isEmpty();
			}
		});
		assertEquals(newPhone, ((TextView) host.front.findViewById(R.id.txt_phoneBind)).getText().toString());
	}
}
