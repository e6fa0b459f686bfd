/*
 * Checks private letters between patients and doctors and between doctors. Each test uses one
 * AppHost across several screens and switches accounts with StubServerCalls.logIn. It seeds paid
 * services, follows and letters before opening the screen it checks. The write helper waits for
 * the loading text to go before typing and sending, and the callers wait afterwards for the letter
 * to show in the chat list.
 */
package com.hk515.activity.weibo;

import static com.hk515.AppHost.in;
import static com.hk515.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.activity.user.Doctors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Letters with doctors: one's private doctors and a doctor's paying users, a letter answered, doctors writing to each other, the letter setting. */
@RunWith(RobolectricTestRunner.class)
public class DoctorLettersTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own host, which is
	 * reused across that test's screens.
	 */
	private final AppHost host = new AppHost();

	private void start(Class<?> screen) throws Exception {
		host.start(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Types the letter into the conversation in front and sends it. */
	private void write(String text) throws Exception {
		// Typing starts only after 正在加载请稍候！ has gone from the screen.
		host.run(10000, AppHost.hides("正在加载请稍候！"));
		host.type(R.id.et_input, text);
		host.front.findViewById(R.id.ib_send).performClick();
	}

	@Test
	public void patientWritesToHisPrivateDoctorWhoAnswersFromThePayingUsers() throws Exception {
		String patient = Accounts.newAccount(true);
		// Ties the new patient to Letters.DOCTOR with a paid service before any letter screen
		// opens.
		StubServerCalls.paidService(patient, Letters.DOCTOR, 0);
		String name = "测试" + patient.substring(patient.length() - 4);
		start(WBsixinActivity.class);
		host.run(10000, AppHost.hides("正在加载请稍候！"));
		// The same top button reads 更多 for the patient and 付费用户 for the doctor, so each side
		// reaches a different list from this screen.
		Button more = (Button) host.front.findViewById(R.id.btnTopSX);
		assertEquals("更多", more.getText().toString());
		more.performClick();
		host.screen().findViewById(R.id.myys).performClick();
		host.run(10000, Lists.shows(R.id.sixin_yslist, "马骏,眼科 副主任医师"));
		// The private-doctor row must show the expiry and the monthly price.
		assertTrue(host.text().contains("30天后过期，80元/月"));
		Lists.tap((ListView) host.front.findViewById(R.id.sixin_yslist), "马骏");
		host.run(10000, in(WBsentsxActivity.class));
		write("马医生，复查结果出来了");
		host.run(10000, Lists.shows(R.id.lv_chat, "马医生，复查结果出来了"));

		// Switches to the doctor's login on the same host; start then opens the letter screen
		// again as that account.
		StubServerCalls.logIn(Letters.DOCTOR_LOGIN, "123456");
		start(WBsixinActivity.class);
		Button paying = (Button) host.front.findViewById(R.id.btnTopSX);
		assertEquals("付费用户", paying.getText().toString());
		paying.performClick();
		// Each paying-user row shows the name, sex and city, separated by commas.
		host.run(10000, Lists.shows(R.id.sixin_yslist, name + ",男,深圳市"));
		Lists.tap((ListView) host.front.findViewById(R.id.sixin_yslist), name);
		host.run(10000, Lists.shows(R.id.lv_chat, "马医生，复查结果出来了"));
		assertEquals(name, ((TextView) host.front.findViewById(R.id.topMenuTitle)).getText().toString());
		write("结果正常，注意休息");
		host.run(10000, Lists.shows(R.id.lv_chat, "结果正常，注意休息"));
	}

	@Test
	public void letterIsShownAndAnswered() throws Exception {
		String patient = Accounts.newAccount(true);
		StubServerCalls.paidService(patient, Letters.DOCTOR, 0);
		// Seeds a letter from the doctor to the current user; the letter screen is then opened
		// straight from extras that match it.
		Letters.letter(Letters.DOCTOR_LOGIN, Letters.me(), "明天上午来复诊");
		host.start(new Intent(RuntimeEnvironment.getApplication(), WBsixingrActivity.class).putExtra("PrivateLetterContent", "明天上午来复诊")
				.putExtra("SendUserID", Letters.DOCTOR).putExtra("SendUserDetailID", "14").putExtra("SendName", "马骏").putExtra("privateLetterID", "0"));
		assertTrue(host.text().contains("明天上午来复诊"));
		host.front.findViewById(R.id.btnTophf).performClick();
		host.run(10000, in(WBfssxActivity.class));
		assertEquals("马骏", ((TextView) host.front.findViewById(R.id.name_sixin)).getText().toString());
		host.type(R.id.ET_sixin1, "好的，上午九点到");
		host.front.findViewById(R.id.btnTopSX1).performClick();
		host.run(10000, Lists.shows(R.id.Gr_sixinlist, "好的，上午九点到"));
		assertEquals("发送成功！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// The reply row's counts, as read by PrivateLettersTest.counts, must match the expected
		// string exactly.
		assertEquals("马骏:|2|1", PrivateLettersTest.counts(Lists.row((ListView) host.front.findViewById(R.id.Gr_sixinlist), "好的")));
	}

	/** The colleagues to write to are the doctors who follow each other with him, the listed ones and those who registered in the app. */
	@Test
	public void doctorWritesToAColleagueWhoFollowsBack() throws Exception {
		String registered = Doctors.newDoctor();
		Weibo.follow(registered, Letters.DOCTOR);
		// Letters.me() is read while the new doctor is still logged in, before the login switches
		// to Letters.DOCTOR_LOGIN.
		String registeredId = Letters.me();
		StubServerCalls.logIn(Letters.DOCTOR_LOGIN, "123456");
		Weibo.follow(Letters.DOCTOR_LOGIN, "9001");
		// Letters.DOCTOR follows 9001 and the new doctor back, so each of them can be a mutual
		// follow.
		Weibo.follow(Letters.DOCTOR_LOGIN, registeredId);
		start(WBsixinyssxActivity.class);
		host.run(10000, AppHost.hides("正在加载请稍候！"));
		host.front.findViewById(R.id.btnTopSX).performClick();
		host.run(10000, Lists.shows(R.id.sixin_yslist, "李建国"));
		// The registered doctor is listed with the last four characters of its login name.
		assertTrue(host.text(), host.text().contains("测医生" + registered.substring(registered.length() - 4)));
		Lists.tap((ListView) host.front.findViewById(R.id.sixin_yslist), "李建国");
		host.run(10000, in(WBsentsxActivity.class));
		write("李主任，周五的会诊改到下午");
		host.run(10000, Lists.shows(R.id.lv_chat, "李主任，周五的会诊改到下午"));
	}

	@Test
	public void letterSettingDecidesWhichDoctorsWrite() throws Exception {
		String colleague = Doctors.newDoctor();
		// One intent is reused for both sends so that both go to the same receiver.
		Intent toDoctor = new Intent(RuntimeEnvironment.getApplication(), WBsentsxActivity.class).putExtra("ReceiveUserID", Letters.DOCTOR)
				.putExtra("ReceiveName", "马骏").putExtra("privateLetterID", "0");
		host.start(toDoctor);
		write("马主任，想请教一个病例");
		// The first letter is refused because the receiver takes letters only from mutual follows.
		host.run(10000, toast("对方只接收相互关注的人的私信"));

		StubServerCalls.logIn(Letters.DOCTOR_LOGIN, "123456");
		start(WBsixinSetActivity.class);
		// Before the change tv_bj2 is visible; tapping lin_doc0 must end in 设置成功.
		assertEquals(View.VISIBLE, host.front.findViewById(R.id.tv_bj2).getVisibility());
		host.front.findViewById(R.id.lin_doc0).performClick();
		host.run(10000, toast("设置成功"));

		StubServerCalls.logIn(colleague, "123456");
		// After the setting changed, the same letter from the colleague must now show in the chat.
		host.start(toDoctor);
		write("马主任，想请教一个病例");
		host.run(10000, Lists.shows(R.id.lv_chat, "马主任，想请教一个病例"));

		StubServerCalls.logIn(Letters.DOCTOR_LOGIN, "123456");
		start(WBsixinyssxActivity.class);
		// The doctor must see the colleague's letter in his list of doctor letters.
		host.run(10000, Lists.shows(R.id.Gr_sixinlist, "马主任，想请教一个病例"));
		start(WBsixinSetActivity.class);
		assertEquals(View.VISIBLE, host.front.findViewById(R.id.tv_bj1).getVisibility());
		// tv_bj1 is visible now; tapping lin_doc1 must again end in 设置成功.
		host.front.findViewById(R.id.lin_doc1).performClick();
		host.run(10000, toast("设置成功"));
	}
}
