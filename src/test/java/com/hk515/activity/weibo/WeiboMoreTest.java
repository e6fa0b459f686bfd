/*
 * Drives the weibo more menu end to end against the stub server for a fresh logged-in account. The
 * menu's badge counts two unread notices; the test opens the notice list, reads one notice,
 * deletes it and sees the list reload without it. It then opens the about page and returns, and
 * finally logs out to the index screen. Every tap is followed by a bounded run that waits for the
 * next screen or list text, so the assertions after it read settled views.
 */
package com.hk515.activity.weibo;

import static com.hk515.AppHost.in;
import static com.hk515.activity.weibo.Weibo.answer;
import static com.hk515.activity.weibo.Weibo.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.StubServerCalls;
import com.hk515.activity.BaseFragmentActivity;
import com.hk515.activity.IndexActivity;
import com.hk515.activity.R;
import com.hk515.util.PropertiesManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The weibo's more menu: the unread notices counted, listed, one read and deleted; the about page; logging out. */
@RunWith(RobolectricTestRunner.class)
public class WeiboMoreTest {

	@Before
	public void server() throws Exception {
		// The first screen makes its calls as soon as it starts, so the stub server must be up
		// before any test body runs.
		StubServerCalls.awaitServer();
	}

	@Test
	public void noticesAreCountedReadAndDeletedThenTheUserLogsOut() throws Exception {
		Accounts.newAccount(true);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), WBgengduoActivity.class)).run(500, null);
		WBgengduoActivity more = (WBgengduoActivity) host.front;
		// The badge is read after the 500 ms run so that the count request has answered; two
		// matches the two notice rows asserted below.
		assertEquals("2", ((TextView) more.findViewById(R.id.pao_tonggao)).getText().toString());

		more.findViewById(R.id.link_tonggao).performClick();
		host.run(10000, Lists.shows(R.id.Gr_tonggaolist, "春节期间"));
		assertEquals("北京协和医院、北京大学第三医院已开通预约挂号。\nnew\n2024-03-15 10:30\n删除\n春节期间各合作医院门诊时间有调整，请以医院公告为准。\nnew\n2024-02-01 09:00\n删除\n",
				rows(host, R.id.Gr_tonggaolist));
		// Picking the newer notice opens its detail screen, and the run that follows waits until
		// that class is in front.
		host.pick(R.id.Gr_tonggaolist, "北京协和医院");
		host.run(5000, in(WBgengduotgDetail.class));
		assertTrue(host.text(), host.text().contains("北京协和医院、北京大学第三医院已开通预约挂号。\n2024-03-15 10:30"));
		host.front.findViewById(R.id.btn_delete).performClick();
		// Deleting asks for confirmation first; answering yes lets the list screen reload, and the
		// reloaded rows must no longer hold the deleted notice.
		answer(host, true);
		host.run(10000, Lists.shows(R.id.Gr_tonggaolist, "春节期间"));
		assertEquals("删除通告成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(rows(host, R.id.Gr_tonggaolist), !rows(host, R.id.Gr_tonggaolist).contains("北京协和医院"));

		// back returns to the menu activity kept from the start, so its links can be clicked on
		// that reference directly.
		host.back(more);
		BaseFragmentActivity.oldMillions = 0; // a tap more than a second after the last
		more.findViewById(R.id.link6).performClick();
		host.run(5000, in(WBgdzhoutAct.class));
		assertTrue(host.text(), host.text().contains("关于健康微博"));
		host.front.findViewById(R.id.btnTopZYSWB).performClick();
		host.run(3000, in(WBgengduoActivity.class));

		more.findViewById(R.id.link8).performClick();
		host.run(5000, in(IndexActivity.class));
		assertEquals("退出成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(!new PropertiesManage(RuntimeEnvironment.getApplication()).IsLogin());
		assertTrue(host.text(), host.text().contains("登录\n注册\n"));
	}
}
