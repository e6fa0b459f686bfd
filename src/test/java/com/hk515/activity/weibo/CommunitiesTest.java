/*
 * Covers the doctor's side of communities. A new doctor opens and renames a weibo, walks from a
 * theme to a community's posts, adds a discussion and replies to it. The second test logs in a
 * stub account and starts a post from 发微博, choosing a theme and then one of its interviews. Each
 * step waits through AppHost.run or Lists.shows for the next screen or list row before tapping on,
 * and toasts are read right after each wait.
 */
package com.hk515.activity.weibo;

import static com.hk515.AppHost.in;
import static com.hk515.AppHost.shows;
import static com.hk515.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.activity.user.Doctors;
import com.hk515.util.PropertiesManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Communities: a doctor's weibo made and named, a community of a theme found, a discussion added there and replied to; a post begun from 发微博. */
@RunWith(RobolectricTestRunner.class)
public class CommunitiesTest {

	@Test
	public void aDoctorsWeiboIsMadeAndADiscussionAddedAndRepliedTo() throws Exception {
		// The returned login name supplies suffixes: after its first two characters it names the
		// weibo, and after its first seven it is expected inside the shown names.
		String name = Doctors.newDoctor();
		// The create screen gets the saved user's id as its id extra.
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), WeiboCreateActivity.class)
				.putExtra("id", new PropertiesManage(RuntimeEnvironment.getApplication()).GetUser().getId()));
		host.type(R.id.txtWeiboName, "D" + name.substring(2));
		host.front.findViewById(R.id.btnWeiboCreate).performClick();
		// A new weibo follows nobody, so the wait ends once the page shows 关注 (0).
		host.run(10000, shows(MyWeiboActivity.class, "关注 (0)"));
		assertEquals("开通微博成功", ShadowToast.getTextOfLatestToast());
		// The page must show the heading followed on the next line by the doctor's display name.
		assertTrue(host.text(), host.text().contains("我的微博\n测医生" + name.substring(7)));

		// named
		host.front.findViewById(R.id.btnEditMyWeibo).performClick();
		host.type(R.id.EdtxtWeiboName, "小周说哮喘" + name.substring(7));
		host.front.findViewById(R.id.btnSaveMyWeibo).performClick();
		// Waits for the page to show the new name before the toast is checked.
		host.run(10000, shows(MyWeiboActivity.class, "小周说哮喘" + name.substring(7)));
		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
		// The weibo list must carry exactly one footer view.
		assertEquals(1, ((ListView) host.front.findViewById(R.id.myweibolist)).getFooterViewsCount());

		// a community of the theme 内科, its posts
		host.front.findViewById(R.id.btnViewTopic).performClick();
		host.run(10000, in(WeiboJcZTThemeActivity.class));
		Lists.tap((ListView) host.front.findViewById(R.id.listviewZTTheme), "内科");
		// The theme's communities must be loaded before one of them can be tapped by its text.
		host.run(10000, Lists.shows(R.id.listviewCommunity, "糖尿病友之家"));
		Lists.tap((ListView) host.front.findViewById(R.id.listviewCommunity), "高血压病友圈");
		host.run(10000, Lists.shows(R.id.listViewCommunityTopicall, "每天测几次血压合适"));
		// Each post row labels its author with 发表：.
		assertTrue(Lists.rows((ListView) host.front.findViewById(R.id.listViewCommunityTopicall)).contains("李建国发表："));

		// a discussion added: it is among my posts
		host.front.findViewById(R.id.btnAddSqDiscussInfo).performClick();
		host.run(10000, in(WeiboAddsqDiscussinfoActivity.class));
		host.type(R.id.txtTitle, "冬天血压偏高");
		host.type(R.id.txt_Content, "入冬以后早上血压总在150左右，需要加药吗？");
		host.front.findViewById(R.id.btn_AddSQDiscussInfo).performClick();
		// After posting, the screen in front must list the new title in myweibolist.
		host.run(10000, Lists.shows(R.id.myweibolist, "冬天血压偏高"));
		assertEquals("发布成功!", ShadowToast.getTextOfLatestToast());

		// and replied to
		Lists.tap((ListView) host.front.findViewById(R.id.myweibolist), "冬天血压偏高");
		// The reply screen must name the renamed weibo as the poster, which shows the rename
		// carried over.
		host.run(10000, shows(WeiboCommunityReplyActivity.class, "小周说哮喘" + name.substring(7) + "发表："));
		host.front.findViewById(R.id.btn_AddSQReplyhf).performClick();
		host.run(10000, in(WeiboAddSqReply.class));
		host.type(R.id.txt_Content, "先连续测一周再复诊");
		host.front.findViewById(R.id.btn_AddSQReply).performClick();
		host.run(10000, Lists.shows(R.id.listReply, "先连续测一周再复诊"));
		assertEquals("回应成功!", ShadowToast.getTextOfLatestToast());
		// Replies are labelled with the replier's weibo name followed by 回应:.
		assertTrue(Lists.rows((ListView) host.front.findViewById(R.id.listReply)).contains("小周说哮喘" + name.substring(7) + "回应:"));
	}

	/** 发微博: the post's title and content, a theme, then the theme's interviews, one opened. */
	@Test
	public void aPostBegunFromMyWeiboChoosesAThemesInterview() throws Exception {
		// Uses an existing stub login, not a new account, because its weibo list already holds
		// posts.
		StubServerCalls.logIn("zhangsan", "123456");
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), MyWeiboActivity.class));
		host.run(10000, Lists.shows(R.id.myweibolist, "降压药饭前还是饭后吃"));
		host.front.findViewById(R.id.btnNewWeiboSelect).performClick();
		host.run(10000, in(WeiboAddsqDiscussinfoSelectActivity.class));
		host.type(R.id.txtTitleNext, "孩子咳嗽");
		host.type(R.id.txt_ContentNext, "夜里咳得厉害怎么办");
		host.front.findViewById(R.id.btn_AddSQDiscussInfoNext).performClick();
		host.run(10000, Lists.shows(R.id.listviewSelectZTTheme, "儿科"));
		Lists.tap((ListView) host.front.findViewById(R.id.listviewSelectZTTheme), "儿科");
		// Interview rows carry a status line under the title, so the wait matches the whole row
		// text while the tap matches the title.
		host.run(10000, Lists.shows(R.id.listviewSelectCommunity, "儿童哮喘的家庭护理\n正在进行中>>"));
		Lists.tap((ListView) host.front.findViewById(R.id.listviewSelectCommunity), "儿童哮喘的家庭护理");
		host.run(10000, Lists.shows(R.id.Gr_Wft2list, "哮喘的孩子能上体育课吗？"));
		assertTrue(host.front instanceof WBwftnrActivity);
	}
}
