/*
 * Walks the notice list, a notice's full text and clearing all notices against the stub server, on
 * the current screens and the older ones. Each test waits for the server and makes an account,
 * then reaches the screens by taps from the settings main screen or starts them directly. After
 * clearing, the tests wait on the resulting screen state (the empty-list text, the main screen's
 * badges, or the rows gone). One test uses the Lists helpers to pull the list down, release it and
 * check a refused refresh.
 */
package com.hk515.activity.set;

import static com.hk515.AppHost.in;
import static com.hk515.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Notices from the settings tab: the list, one notice read in full, the list cleared; the tab's badge goes. The older SettonggaoAct, SettonggaoallAct too. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

	@Before
	public void server() throws Exception {
		// Waits only for the server here; each test makes its own account.
		StubServerCalls.awaitServer();
	}

	@Test
	public void noticesAreReadAndCleared() throws Exception {
		Accounts.newAccount(true);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetMainActivity.class));
		host.front.findViewById(R.id.rela_linetonggao).performClick();
		host.run(3000, in(SetNoticeActivity.class));
		// Opens the notice by its title; the detail screen must show its full text, and going back
		// must land on the list with the other notice still there.
		host.pick(R.id.tonggao_list, "新增北京地区预约服务");
		host.run(3000, in(SetNoticeDetailActivity.class));
		assertEquals("北京协和医院、北京大学第三医院已开通预约挂号。", ((TextView) host.front.findViewById(R.id.tonggao_allcontent)).getText().toString());
		host.front.findViewById(R.id.btn_back).performClick();
		host.run(3000, in(SetNoticeActivity.class));
		assertTrue(host.text(), host.text().contains("春节期间门诊安排"));

		// btnTopMore clears the list after a confirmation view reached through host.screen(); the
		// wait ends when the no-data text becomes visible.
		host.front.findViewById(R.id.btnTopMore).performClick();
		host.screen().findViewById(R.id.btn_ok).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.front.findViewById(R.id.txt_noData).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.VISIBLE, host.front.findViewById(R.id.txt_noData).getVisibility());
		assertTrue(host.text(), !host.text().contains("春节期间门诊安排"));

		host.front.findViewById(R.id.btn_back).performClick();
		// Back on the main screen, the wait needs the dossier badge to be visible; only then is
		// the notice badge checked to be gone.
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.front instanceof SetMainActivity && host.front.findViewById(R.id.bubbling_dossier).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, host.front.findViewById(R.id.bubbling_notice).getVisibility());
	}

	/** A refresh the server refuses (the password was changed on another device) says why and lets the list go back up. */
	@Test
	public void aRefusedRefreshEnds() throws Exception {
		String account = Accounts.newAccount(true);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetNoticeActivity.class));
		host.run(10000, Lists.shows(R.id.tonggao_list, "春节期间门诊安排"));
		// The password is marked as changed only after the list has loaded, so the first load
		// succeeds and the refresh is the call that is refused.
		StubServerCalls.passwordChangedElsewhere(account);
		AbsListView list = (AbsListView) host.front.findViewById(R.id.tonggao_list);
		// Lists.pull starts a pull on the list and returns a time, which the release event uses as
		// its down time; the up event at t + 200, at y 450, lets go of the pull.
		long t = Lists.pull(list);
		list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 450, 0));
		host.run(10000, toast("请先登录"));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// After the 请先登录 toast, no row may still read 正在刷新, so the refresh header closed after the
		// refusal.
		assertFalse(Lists.rows(list), Lists.rows(list).contains("正在刷新"));
	}

	/** The unread mark of the notice's row in the older list. */
	private static int bubble(AppHost host, String notice) {
		// Finds the row whose text contains the notice and returns the visibility of its
		// tonggao_paopao mark, View.VISIBLE or View.GONE.
		return Lists.row((AbsListView) host.front.findViewById(R.id.tonggao_list), notice).findViewById(R.id.tonggao_paopao).getVisibility();
	}

	@Test
	public void olderNoticesAreReadAndCleared() throws Exception {
		Accounts.newAccount(true);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetmainAct.class));
		host.front.findViewById(R.id.rela_linetonggao).performClick();
		host.run(3000, in(SettonggaoAct.class));
		host.run(10000, Lists.shows(R.id.tonggao_list, "春节期间门诊安排"));
		// Both notices start unread; opening one must hide only its own mark, while the other
		// stays visible.
		assertEquals(View.VISIBLE, bubble(host, "新增北京地区预约服务"));
		host.pick(R.id.tonggao_list, "新增北京地区预约服务");
		host.run(3000, in(SettonggaoallAct.class));
		assertEquals("北京协和医院、北京大学第三医院已开通预约挂号。", ((TextView) host.front.findViewById(R.id.tonggao_allcontent)).getText().toString());
		// Gives the detail screen a second with no condition before going back to the list.
		host.run(1000, null);
		host.front.findViewById(R.id.btn_back).performClick();
		host.run(3000, in(SettonggaoAct.class));
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return bubble(host, "新增北京地区预约服务") == View.GONE;
			}
		});
		assertEquals("read now", View.GONE, bubble(host, "新增北京地区预约服务"));
		assertEquals(View.VISIBLE, bubble(host, "春节期间门诊安排"));

		// No confirmation step is taken here; the wait ends once no row shows the remaining
		// notice.
		host.front.findViewById(R.id.btnTopMore).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return !Lists.rows((AbsListView) host.front.findViewById(R.id.tonggao_list)).contains("春节期间门诊安排");
			}
		});
		assertFalse(Lists.rows((AbsListView) host.front.findViewById(R.id.tonggao_list)).contains("春节期间门诊安排"));
	}
}
