package com.hk515.activity.weibo;

import static com.hk515.AppHost.shows;
import static com.hk515.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The older micro-interviews (weibo bar's 微访谈): the lists, one interview opened, its introduction, a question asked, replied to and deleted. */
@RunWith(RobolectricTestRunner.class)
public class OlderInterviewsTest {

	@Test
	public void aQuestionIsAskedRepliedToAndDeleted() throws Exception {
		String me = "测试" + Accounts.newAccount(true).substring(7);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), WBwftActivity.class)
				.putExtra("DoctorID", "").putExtra("DoctorUserID", ""));
		host.run(10000, Lists.shows(R.id.Gr_Wftlist, "儿童哮喘的家庭护理"));
		assertTrue(host.text(), host.text().contains("周小华主治医师") && host.text().contains("正在进行中") && !host.text().contains("冬季如何预防"));
		host.front.findViewById(R.id.wb_wftbefore).performClick();
		host.run(10000, Lists.shows(R.id.Gr_Wftlist, "冬季如何预防心脑血管疾病"));
		host.front.findViewById(R.id.wb_wftnow).performClick();
		host.run(10000, Lists.shows(R.id.Gr_Wftlist, "儿童哮喘的家庭护理"));

		// the interview: its questions with the doctor's answers, and its introduction
		Lists.tap((ListView) host.front.findViewById(R.id.Gr_Wftlist), "儿童哮喘的家庭护理");
		host.run(10000, Lists.shows(R.id.Gr_Wft2list, "可以，但要按医生开的药物和剂量"));
		host.front.findViewById(R.id.rl_title).performClick();
		host.run(10000, shows(WBwftDetailActivity.class, "周小华医生讲解儿童哮喘发作时家长该怎么做。"));
		assertTrue(host.text(), host.text().contains("主治医师") && host.text().contains("00:00-00:00"));
		host.front.findViewById(R.id.btnTopBack).performClick();
		host.run(10000, AppHost.in(WBwftnrActivity.class));
		// the questions shown before are not kept on screen while they load again
		assertFalse(Lists.rows((ListView) host.front.findViewById(R.id.Gr_Wft2list)).contains("可以，但要按医生开的药物和剂量"));

		// a question asked
		host.front.findViewById(R.id.btnTopSX).performClick();
		host.run(10000, AppHost.in(WBwfttiwenActivity.class));
		host.type(R.id.ET_sixin2, "哮喘孩子 可以养宠物吗？");
		host.front.findViewById(R.id.btnTopSX2).performClick();
		host.run(10000, toast("发送提问成功！"));
		host.run(10000, Lists.shows(R.id.Gr_Wft2list, "哮喘孩子 可以养宠物吗？"));
		assertTrue(Lists.rows((ListView) host.front.findViewById(R.id.Gr_Wft2list)).contains(me));

		// replied to
		Lists.tap((ListView) host.front.findViewById(R.id.Gr_Wft2list), "可以养宠物吗");
		host.run(10000, AppHost.in(WBwftReplayActivity.class));
		host.type(R.id.ET_sixin2, "家里有宠物的话要勤打扫");
		host.front.findViewById(R.id.btnTopSX2).performClick();
		host.run(10000, toast("发送回复成功！"));
		host.run(10000, Lists.shows(R.id.Gr_Wft2list, "家里有宠物的话要勤打扫"));

		// the reply deleted, from the long press on it
		ListView questions = (ListView) host.front.findViewById(R.id.Gr_Wft2list);
		ViewGroup replies = (ViewGroup) Lists.row(questions, "可以养宠物吗").findViewById(R.id.Gr_replaylist);
		replies.getChildAt(0).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(10000, toast("删除成功"));
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost h) {
				return !Lists.rows((ListView) h.front.findViewById(R.id.Gr_Wft2list)).contains("家里有宠物的话要勤打扫");
			}
		});
		questions = (ListView) host.front.findViewById(R.id.Gr_Wft2list);
		assertFalse(Lists.rows(questions).contains("家里有宠物的话要勤打扫"));

		// and the question deleted, from the long press menu of its row
		Lists.row(questions, "可以养宠物吗").performLongClick();
		host.run(1000, null);
		assertTrue(host.text(), host.text().contains("删除该提问"));
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		menu.performItemClick(Lists.row(menu, "删除该提问"), 0, 0);
		host.run(10000, toast("删除消息成功！"));
		assertFalse(Lists.rows(questions).contains("可以养宠物吗"));
	}

	/** An interview that is gone opens an empty introduction (the screen read the start time it did not get, and closed the app). */
	@Test
	public void aGoneInterviewsIntroductionOpensEmpty() throws Exception {
		Accounts.newAccount(false);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), WBwftDetailActivity.class).putExtra("MicroIinterviewID", "999"));
		assertTrue(host.front instanceof WBwftDetailActivity);
		assertEquals("", ((TextView) host.front.findViewById(R.id.txt_time)).getText().toString());
	}
}
