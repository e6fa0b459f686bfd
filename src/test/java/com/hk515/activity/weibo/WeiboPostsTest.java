/*
 * Exercises the two weibo post lists against the stub server. One test has a new account follow
 * user 9001 and checks that my weibo shows only a first page. It pages in more with the footer,
 * opens a post and sends a reply through the reply screen, then sees that reply counted and
 * listed. It then adds six replies on the server and pages through them. The other test opens one
 * doctor's health weibo by its extras and pages it by tapping the footer row.
 */
package com.hk515.activity.weibo;

import static com.hk515.AppHost.in;
import static com.hk515.activity.weibo.Weibo.more;
import static com.hk515.activity.weibo.Weibo.moreTappingTheFooterRow;
import static com.hk515.activity.weibo.Weibo.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

/** My weibo and a doctor's health weibo: posts page by page; one opened with its replies, a reply sent and shown. */
@RunWith(RobolectricTestRunner.class)
public class WeiboPostsTest {

	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	@Test
	public void myWeiboPagesThePostsOfTheFollowedDoctorAndAReplyIsShown() throws Exception {
		String name = Accounts.newAccount(true);
		// The follow is made on the server before the screen starts, so the first load can already
		// include the followed user's posts.
		Weibo.follow(name, "9001");
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), WBmywbAcvitity.class));
		host.run(10000, Lists.shows(R.id.Gr_Shouyelist, "每年做一次心电图"));
		String page = rows(host, R.id.Gr_Shouyelist);
		// Texts from later pages must be absent here, which proves that the first load stops at
		// one page.
		assertTrue(page, page.contains("李建国") && page.contains("冠心病患者运动") && !page.contains("测血压前") && !page.contains("幽门螺杆菌"));
		more(host, R.id.Gr_Shouyelist, "高血压患者每天食盐");
		assertTrue(rows(host, R.id.Gr_Shouyelist).contains("测血压前"));

		Lists.tap((AbsListView) host.front.findViewById(R.id.Gr_Shouyelist), "心律失常的患者");
		host.run(10000, Lists.shows(R.id.Gr_xiangqinglist, "谢谢李医生，我已经戒烟了。"));
		// The current reply count is kept so that a later assertion can expect exactly one more
		// after the reply is sent.
		int replies = Integer.parseInt(((TextView) host.front.findViewById(R.id.txtCount)).getText().toString());
		assertTrue(host.text(), host.text().contains("李建国\n深圳市人民医院 心血管内科 主任医师\n心律失常的患者"));

		host.front.findViewById(R.id.btn_huifu).performClick();
		host.run(5000, in(WBhfweiboActivity.class));
		host.type(R.id.ET_sixin2, "少喝咖啡 记住了");
		host.front.findViewById(R.id.btnTopSX2).performClick();
		// Sending returns to the detail screen, whose reply list must now hold the new text.
		host.run(10000, Lists.shows(R.id.Gr_xiangqinglist, "少喝咖啡 记住了"));
		assertEquals("回复成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(host.front instanceof WBxiangqingActivity);
		assertTrue(host.text(), host.text().contains("李建国\n深圳市人民医院 心血管内科 主任医师\n心律失常的患者"));
		assertEquals(String.valueOf(replies + 1), ((TextView) host.front.findViewById(R.id.txtCount)).getText().toString());
		// The reply is listed under the account's display name: a fixed prefix plus the last four
		// characters of the login name, so a name ending in 1234 shows the prefix followed by
		// 1234.
		assertTrue(host.text(), host.text().contains("测试" + name.substring(name.length() - 4) + "\n少喝咖啡 记住了 （"));

		// more replies than a page: 加载更多 adds the older ones below those shown (its page replaced them)
		for (int i = 1; i <= 6; i++) Letters.call(name, "MicroBlogService/replyMicroBlog", "microBlogID", "10", "replyContent", "追问" + i);
		// Leaving and reopening the post makes the detail screen load its replies again, now
		// including the six sent on the server.
		host.front.findViewById(R.id.btnTopBack).performClick();
		host.run(10000, in(WBmywbAcvitity.class));
		// The run waits over a second so the next tap is not taken as a repeat of the tap that
		// last opened a screen.
		host.run(1100, null);
		Lists.tap((AbsListView) host.front.findViewById(R.id.Gr_Shouyelist), "心律失常的患者");
		host.run(10000, Lists.shows(R.id.Gr_xiangqinglist, "追问6"));
		// The newest replies fill the first page, and the load button brings the older page. The
		// newest, the oldest and the earlier reply must then all show together.
		host.front.findViewById(R.id.bt_load).performClick();
		host.run(10000, Lists.shows(R.id.Gr_xiangqinglist, "谢谢李医生，我已经戒烟了。"));
		String all = host.text();
		assertTrue(all, all.contains("追问6") && all.contains("追问1") && all.contains("少喝咖啡 记住了"));
	}

	@Test
	public void theHealthWeiboPagesOneDoctorsPosts() throws Exception {
		Accounts.newAccount(true);
		// Both IDs go in as string extras, and 9001 is the same user the other test follows.
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), WBjkwbActivity.class)
				.putExtra("doctorID", "1").putExtra("UserID", "9001"));
		host.run(10000, Lists.shows(R.id.Gr_JKWBlist, "每年做一次心电图"));
		assertTrue(rows(host, R.id.Gr_JKWBlist), !rows(host, R.id.Gr_JKWBlist).contains("测血压前"));
		moreTappingTheFooterRow(host, R.id.Gr_JKWBlist, "高血压患者每天食盐");
		String all = rows(host, R.id.Gr_JKWBlist);
		// The last post text stays absent after two pages, so this screen pages the same way as my
		// weibo.
		assertTrue(all, all.contains("测血压前") && !all.contains("幽门螺杆菌"));
	}
}
