package com.hk515.activity.user;

import static com.hk515.AppHost.in;
import static com.hk515.AppHost.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.util.Encryption;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONStringer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older phone screens: the bound phone released with the code sent to it, a new one bound with its own code. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRebindTest {

	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	/** Taps the code button and reads the code from the server's message. */
	static String code(AppHost host) throws Exception {
		ShadowToast.reset();
		host.front.findViewById(R.id.btn_yzm).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		Matcher code = Pattern.compile("验证码：(\\d{6})").matcher(String.valueOf(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.getTextOfLatestToast(), code.find());
		return code.group(1);
	}

	/** Releases the phone that the screen in front hands to EditphoneActivity, with the code sent to it. */
	private static void release(AppHost host) throws Exception {
		host.front.findViewById(R.id.btnforphone).performClick();
		host.run(10000, in(EditphoneActivity.class));
		host.type(R.id.txt_passWord, code(host));
		host.front.findViewById(R.id.btn_Login).performClick();
		host.run(10000, in(EditphonelastActivity.class));
		assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
	}

	/** A doctor's phone from the doctor's centre: the new one bound shows there, and it is the one released next. */
	@Test
	public void boundPhoneIsReleasedAndANewOneBound() throws Exception {
		String name = Doctors.newDoctor();
		String newPhone = "15" + name.substring(2);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), DocCenterActivity.class));
		host.run(10000, shows(DocCenterActivity.class, "18" + name.substring(2)));
		release(host);

		host.type(R.id.txtUserphone, newPhone);
		host.type(R.id.txt_passWord, code(host));
		host.front.findViewById(R.id.btn_Login).performClick();
		host.run(10000, LogInTest.toast("绑定成功"));
		host.run(10000, shows(DocCenterActivity.class, newPhone));
		String phone = StubServerCalls.post("UserServices/UserLogin", new JSONStringer().object().key("LoginName").value(name)
				.key("PassWord").value("123456").endObject()).getJSONObject("ReturnData").getString("Phone");
		assertEquals(newPhone, Encryption.getDecode(phone));
		release(host);
	}
}
