/*
 * Makes a new account follow two users through Weibo.follow, then opens its weibo page and its
 * follow list, and checks the order of the rows. It then opens one followed doctor's weibo and
 * that doctor's fans, where the new account must appear with its counts.
 */
package com.hk515.activity.weibo;

import static com.hk515.AppHost.shows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Community follows and fans: whom I follow, one of them opened, that one's fans (the newest first). */
@RunWith(RobolectricTestRunner.class)
public class CommunityFollowsTest {

	@Test
	public void myFollowsAndAFollowedDoctorsFans() throws Exception {
		String name = Accounts.newAccount(true);
		// Both follows are made before the page opens, so it must show 关注 (2).
		Weibo.follow(name, "9001");
		Weibo.follow(name, "9004");
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), MyWeiboActivity.class));
		host.run(10000, shows(MyWeiboActivity.class, "关注 (2)"));
		host.front.findViewById(R.id.btnAttentionCount).performClick();
		host.run(10000, Lists.shows(R.id.listViewAttenion, "李建国"));
		String follows = Lists.rows((ListView) host.front.findViewById(R.id.listViewAttenion));
		// The first row must be the followed user with 关注(0); the other followed doctor must
		// appear further down.
		assertTrue(follows, host.text().contains("我的关注列表") && follows.startsWith("刘晓燕\n关注(0)\n粉丝(") && follows.contains("李建国\n关注("));

		Lists.tap((ListView) host.front.findViewById(R.id.listViewAttenion), "李建国");
		host.run(10000, Lists.shows(R.id.myweibolist, "每天测几次血压合适"));
		// Another doctor's weibo page must not offer 私信.
		assertTrue(host.text(), host.text().contains("李建国的微博") && !host.text().contains("私信"));
		host.front.findViewById(R.id.btnFansCount).performClick();
		host.run(10000, shows(WeiboFansActovity.class, "测试" + name.substring(7)));
		// The new account is a fan showing two follows, no fans and no posts.
		assertTrue(host.text(), host.text().contains("李建国的粉丝\n测试" + name.substring(7) + "\n关注(2)\n粉丝(0)\n微博(0)"));
	}
}
