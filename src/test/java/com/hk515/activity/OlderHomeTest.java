/*
 * Opens IndexActivity directly, either with no login or after creating a new account, and checks
 * what its header shows and where each button leads. The screen text goes into each assertion
 * message, so a failure shows the whole screen. After each opened screen, host.back returns to the
 * home screen so that its other buttons can be tapped.
 */
package com.hk515.activity;

import static com.hk515.AppHost.in;
import static com.hk515.AppHost.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.user.UserLoginAcitvity;
import com.hk515.activity.user.UserRegisterAcitvity;
import com.hk515.activity.weibo.WBmywbAcvitity;
import com.hk515.activity.weibo.WBysgrziliaoAct;
import com.hk515.activity.yygh.YyghCityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older home (IndexActivity): login, register and booking logged out; the greeting, the weibo opened then entered, log off logged in. */
@RunWith(RobolectricTestRunner.class)
public class OlderHomeTest {

	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	private static AppHost home() throws Exception {
		// The 500 ms run lets the home screen settle before its text is read.
		return new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class)).run(500, null);
	}

	@Test
	public void loggedOutItOffersLoginRegisterAndBooking() throws Exception {
		AppHost host = home();
		IndexActivity index = (IndexActivity) host.front;
		// "登录\n注册\n" needs the login and register texts next to each other and in this order, and
		// 注销 must be absent while nobody is logged in.
		assertTrue(host.text(), host.text().contains("登录\n注册\n") && !host.text().contains("注销"));

		index.findViewById(R.id.btnGoWeibos).performClick();
		assertTrue(host.text(), host.text().contains("你尚未登录无法查看微博"));
		// The refusal dialog is dismissed so that it does not cover the taps that follow.
		ShadowDialog.getLatestDialog().dismiss();

		index.findViewById(R.id.btnGoRegister).performClick();
		// The register tap first shows a prompt, and its btn_cancel button still has to lead to
		// the register screen.
		host.screen().findViewById(R.id.btn_cancel).performClick();
		host.run(5000, in(UserRegisterAcitvity.class));
		assertTrue(host.front instanceof UserRegisterAcitvity);

		host.back(index);
		index.findViewById(R.id.btnGoLogin).performClick();
		host.run(5000, in(UserLoginAcitvity.class));
		// The login screen opened from here receives "index" as its WhereFrom extra.
		assertEquals("index", host.front.getIntent().getStringExtra("WhereFrom"));

		host.back(index);
		index.findViewById(R.id.btnGoYygh).performClick();
		host.run(10000, in(YyghCityActivity.class));
		assertTrue(host.front instanceof YyghCityActivity);
	}

	@Test
	public void loggedInTheWeiboIsOpenedThenEnteredAndTheUserLogsOff() throws Exception {
		String name = Accounts.newAccount(true);
		AppHost host = home();
		IndexActivity index = (IndexActivity) host.front;
		// The greeting must show the new account's name, and no login button may show.
		assertTrue(host.text(), host.text().contains("您好:" + name) && !host.text().contains("登录"));

		// not opened yet: the agreement, then the weibo is opened and the user's weibo profile shows
		index.findViewById(R.id.btnGoWeibos).performClick();
		assertTrue(host.text(), host.text().contains("《 医生微博工作站服务协议 》"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The profile shows 测试 followed by the last four characters of the account name, so a name
		// ending in 1234 shows 测试1234.
		host.run(10000, shows(WBysgrziliaoAct.class, "测试" + name.substring(name.length() - 4)));
		assertTrue(host.text(), host.front instanceof WBysgrziliaoAct);

		// opened: straight to my weibo
		host.back(index);
		// index is read again from the front screen after back, so the taps below reach the home
		// screen actually shown.
		index = (IndexActivity) host.front;
		index.findViewById(R.id.btnGoWeibos).performClick();
		host.run(10000, in(WBmywbAcvitity.class));
		assertTrue(host.front instanceof WBmywbAcvitity);

		host.back(index);
		index.findViewById(R.id.btnLogoff).performClick();
		assertEquals("注销成功!", ShadowToast.getTextOfLatestToast());
		// After log off, the header shows login and register again and no greeting.
		assertTrue(host.text(), host.text().contains("登录\n注册\n") && !host.text().contains("您好"));

		// and stays logged off when the screen comes back
		index.findViewById(R.id.btnGoYygh).performClick();
		// Opening booking and coming back checks that the screen, when it returns, does not bring
		// the greeting back.
		host.run(10000, in(YyghCityActivity.class));
		host.back(index);
		assertTrue(host.text(), host.text().contains("登录\n注册\n") && !host.text().contains("您好"));
	}
}
