/*
 * Tests the follow list, the fan list and the blacklist of the weibo screens, using accounts
 * created by Accounts.newAccount and the stub server. Because me() reads whichever user is logged
 * in, each test captures ids right after the account it refers to is created. The first test walks
 * from the follow list to a doctor's profile, from there to that doctor's fans, and to the new
 * user's own profile, then steps back with host.back and checks that each reloaded list keeps a
 * single footer. The second test blacklists one account from a second account's view, then lists
 * and removes it.
 */
package com.hk515.activity.weibo;

import static com.hk515.AppHost.in;
import static com.hk515.AppHost.shows;
import static com.hk515.activity.weibo.Weibo.answer;
import static com.hk515.activity.weibo.Weibo.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.util.PropertiesManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A user's follows and a doctor's fans, each opening the profile; a user put on the blacklist from the profile, listed and taken off. */
@RunWith(RobolectricTestRunner.class)
public class FollowsAndBlacklistTest {

	@Before
	public void server() throws Exception {
		// Runs before each test, so no screen is started until awaitServer has returned.
		StubServerCalls.awaitServer();
	}

	/**
	 * Reads the logged-in user from PropertiesManage, so the result changes as soon as another
	 * account is created.
	 */
	private static String me() {
		return new PropertiesManage(RuntimeEnvironment.getApplication()).GetUser().getUserID();
	}

	/**
	 * Builds the display name the lists show: the prefix plus the login's last four characters, so
	 * a login ending in 1234 gives 测试1234. Logins shorter than four characters throw
	 * StringIndexOutOfBoundsException.
	 */
	private static String weiboName(String name) {
		return "测试" + name.substring(name.length() - 4);
	}

	@Test
	public void theFollowsAndTheFansOpenTheirProfiles() throws Exception {
		String name = Accounts.newAccount(true);
		Weibo.follow(name, "9001");
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), WBguanzhuActivity.class)
				.putExtra("UserID", me()).putExtra("isothers", "2"));
		// Kept so that host.back can return to this exact activity later.
		Activity follows = host.front;
		host.pick(R.id.Guanzhulist, "李建国");
		// The unfollow label only appears once the profile shows the followed state.
		host.run(10000, shows(WBgrysziliaoActivity.class, "取消关注"));
		assertTrue(host.text(), host.text().contains("李建国"));

		host.front.findViewById(R.id.btn_fs).performClick();
		// Having followed 9001, the new user must appear among that doctor's fans under the
		// display name.
		host.run(10000, Lists.shows(R.id.Fensilist, weiboName(name)));
		assertTrue(host.front instanceof WBfensiActivity);
		Activity fans = host.front;
		Lists.tap((AbsListView) host.front.findViewById(R.id.Fensilist), weiboName(name));
		host.run(10000, shows(WBysgrziliaoAct.class, "深圳市"));
		assertTrue(host.text(), host.text().contains(weiboName(name)));

		// back to the fans and the follows, which load again under one footer
		host.back(fans);
		host.run(10000, Lists.shows(R.id.Fensilist, weiboName(name)));
		// Exactly one footer after the reload: reloading must not stack another footer on the
		// list.
		assertEquals(1, ((ListView) fans.findViewById(R.id.Fensilist)).getFooterViewsCount());
		host.back(follows);
		host.run(10000, Lists.shows(R.id.Guanzhulist, "李建国"));
		assertEquals(1, ((ListView) follows.findViewById(R.id.Guanzhulist)).getFooterViewsCount());
	}

	@Test
	public void aUserIsBlacklistedFromTheProfileListedAndTakenOff() throws Exception {
		// otherId is read before the next account logs in and replaces the current user.
		String other = Accounts.newAccount(true), otherId = me();
		Accounts.newAccount(true);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), WBysgrziliaoAct.class).putExtra("UserID", otherId));
		host.run(10000, shows(WBysgrziliaoAct.class, weiboName(other)));
		host.front.findViewById(R.id.btnblackorsixin).performClick();
		assertTrue(host.text(), host.text().contains("你确定要将该人加入黑名单吗？"));
		answer(host, true);

		host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), WBblackuserAct.class));
		host.run(10000, Lists.shows(R.id.blackuserlist, weiboName(other)));
		// The whole list is one row: the name and the remove button's label, each followed by a
		// newline.
		assertEquals(weiboName(other) + "\n移除\n", rows(host, R.id.blackuserlist));
		Lists.row((AbsListView) host.front.findViewById(R.id.blackuserlist), weiboName(other)).findViewById(R.id.btn_black).performClick();
		answer(host, true);
		// Once the last row is removed, the list reports no data by toast and renders as an empty
		// string.
		host.run(10000, AppHost.toast("没有数据"));
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		assertEquals("", rows(host, R.id.blackuserlist));
	}
}
