/*
 * Drives the real-name screen of an account made by Accounts.newAccount(false) to its end under
 * Robolectric. It fills in the name, birth date, card type and number, and picks a city through a
 * province screen and then a city screen. It then asks for a phone code, reads the six digits from
 * the dialog and types them back, and checks the saved user, the saved sex and the patient-manager
 * screen. Every tap is followed by an AppHost.run wait for the next screen, dialog or text, so the
 * steps only work in this order.
 */
package com.hk515.activity.user;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.activity.askdoctor.ChoiceAreaActivity;
import com.hk515.activity.askdoctor.FindCityActivity;
import com.hk515.activity.set.SetPatientManagerActivity;
import com.hk515.util.PropertiesManage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Real-name details after registering: name, birth date, card type and number, city, phone with the code the server sends. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

	@Before
	public void server() throws Exception {
		// Runs before each test, so no test touches the app until StubServerCalls.awaitServer has
		// returned.
		StubServerCalls.awaitServer();
	}

	@Test
	public void realNameDetailsMakeTheAccountAFullOne() throws Exception {
		Accounts.newAccount(false);
		// Opens the real-name screen directly with MyFlags set to 1, not by going through
		// registration.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserRegisterRealActivity.class).putExtra("MyFlags", 1);
		AppHost host = new AppHost().start(intent);
		// the sex that is saved unless the user picks another is the one shown checked
		assertTrue(((RadioButton) host.front.findViewById(R.id.rdo_male)).isChecked());
		host.type(R.id.et_userNmae, "李四");
		((TextView) host.front.findViewById(R.id.txt_birthdayDate)).setText("1985-06-15");
		host.front.findViewById(R.id.rl_papersType).performClick();
		// Choosing 护照 in the list must write it back into the card type field, as the next line
		// checks.
		host.pick(R.id.lv, "护照");
		assertEquals("护照", ((TextView) host.front.findViewById(R.id.txt_papersType)).getText().toString());
		host.type(R.id.et_papersNum, "G12345678");

		host.front.findViewById(R.id.rl_city).performClick();
		// Each in(...) wait gives the named screen up to 3000 ms to come to the front: the
		// province is picked on one screen and the city on the next.
		host.run(3000, in(ChoiceAreaActivity.class));
		host.pick(R.id.lv, "广东省");
		host.run(3000, in(FindCityActivity.class));
		host.pick(R.id.lv, "广州市");
		// btnTopMore confirms the city and returns to the real-name screen, whose city field must
		// then read 广州市.
		host.front.findViewById(R.id.btnTopMore).performClick();
		host.run(3000, in(UserRegisterRealActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof UserRegisterRealActivity);
		assertEquals("广州市", ((TextView) host.front.findViewById(R.id.txt_city)).getText().toString());

		// The number is 139 followed by the low eight digits of System.nanoTime, zero-padded, so
		// runs are unlikely to reuse one; for example, nanoTime 123456789012 gives 13956789012.
		host.type(R.id.et_phone, "139" + String.format("%08d", System.nanoTime() % 100000000));
		host.front.findViewById(R.id.btn_validate).performClick();
		// The code dialog is looked up through host.screen(), not host.front, and the test waits
		// up to 10 s for its text to mention 验证码.
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				TextView content = (TextView) host.screen().findViewById(R.id.txt_content);
				return content != null && content.getText().toString().contains("验证码");
			}
		});
		// The first run of six digits in the dialog text is taken as the code, and find() must
		// succeed before group(1) is read.
		Matcher code = Pattern.compile("(\\d{6})").matcher(((TextView) host.screen().findViewById(R.id.txt_content)).getText());
		assertTrue(code.find());
		host.screen().findViewById(R.id.btn_ok).performClick();
		host.type(R.id.et_validate, code.group(1));
		host.front.findViewById(R.id.btn_next).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				TextView content = (TextView) host.screen().findViewById(R.id.txt_content);
				return content != null && content.getText().toString().contains("家庭成员");
			}
		});
		// Finishing the details must leave the saved user with IsExperienceState "2".
		assertEquals("2", new PropertiesManage(host.front).GetUser().getIsExperienceState());
		host.screen().findViewById(R.id.btn_ok).performClick();
		// The male button was left checked, so Sex must be stored as 0; the default of -1 makes a
		// missing key fail.
		assertEquals(0, host.front.getSharedPreferences("userRegister", 0).getInt("Sex", -1));
		host.run(5000, in(SetPatientManagerActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof SetPatientManagerActivity);
		// Waits until the patient-manager screen lists the name typed at the start.
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.text().contains("李四");
			}
		});
		assertTrue(host.text(), host.text().contains("李四"));
	}
}
