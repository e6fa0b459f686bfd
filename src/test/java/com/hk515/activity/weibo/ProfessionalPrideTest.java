/*
 * Walks the professional-news list and a reward item through reading and answering, against the
 * stub server after @Before has waited for it. The list must show new markers, the chosen item's
 * detail must show its 20 points, and the answer screen must accept a typed answer and confirm the
 * points. The confirmation dialog's negative button returns to the detail screen. Back on the
 * list, the read item must lose its new marker both while the list reloads and after it has
 * reloaded, and the list must keep one footer.
 */
package com.hk515.activity.weibo;

import static com.hk515.AppHost.in;
import static com.hk515.AppHost.shows;
import static com.hk515.activity.weibo.Weibo.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowDialog;

/** Professional pride: the list with its new items, one read in detail, its question answered for the points. */
@RunWith(RobolectricTestRunner.class)
public class ProfessionalPrideTest {

	@Before
	public void server() throws Exception {
		// Runs before each test, so no screen is started until awaitServer has returned.
		StubServerCalls.awaitServer();
	}

	@Test
	public void anItemIsReadAndItsQuestionAnswered() throws Exception {
		Accounts.newAccount(true);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), WBmajorActivity.class));
		host.run(10000, Lists.shows(R.id.lv_major, "高血压防治指南解读"));
		String list = rows(host, R.id.lv_major);
		// Rows read as the title, the new marker and the reward label on separate lines; the first
		// row must be the item titled about diabetic foot.
		assertTrue(list, list.startsWith("糖尿病足的早期识别\nnew\n有奖阅读：\n") && list.contains("基层医生慢病随访要点\nnew\n"));
		host.pick(R.id.lv_major, "高血压防治指南解读");
		host.run(10000, shows(WBmajorDetailActivity.class, "阅读并答题"));
		// The detail lists the reward as the points label, a newline, then 20.
		assertTrue(host.text(), host.text().contains("高血压防治指南解读\n有奖阅读\n") && host.text().contains("积分\n20\n"));

		host.front.findViewById(R.id.btn_OK).performClick();
		host.run(10000, shows(WBmajorConfigReadActivity.class, "高危人群的血压达到多少"));
		assertTrue(host.text(), host.text().contains("本资讯由中华医学会心血管病学分会发布"));
		host.type(R.id.et_replay, "130/80mmHg");
		host.front.findViewById(R.id.btn_submit).performClick();
		// The success text repeats the same 20 points that the detail promised.
		host.run(10000, shows(WBmajorConfigReadActivity.class, "提交成功！您将获得20积分！"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.run(5000, in(WBmajorDetailActivity.class));

		// read now: no longer new; the rows read before are not shown while the list loads again
		host.front.findViewById(R.id.btnTopBack).performClick();
		host.run(10000, in(WBmajorActivity.class));
		// Checked right on arrival, before any reload, so that rows from before cannot show the
		// read item as new.
		assertFalse(rows(host, R.id.lv_major), rows(host, R.id.lv_major).contains("高血压防治指南解读\nnew"));
		// Waits for the reloaded row, where the reward label follows the title directly, meaning
		// the new marker is gone.
		host.run(10000, Lists.shows(R.id.lv_major, "高血压防治指南解读\n有奖阅读"));
		assertTrue(host.front instanceof WBmajorActivity);
		// Unread items keep their new marker after the reload.
		assertTrue(rows(host, R.id.lv_major), rows(host, R.id.lv_major).contains("高血压防治指南解读\n有奖阅读") && rows(host, R.id.lv_major).contains("早期识别\nnew"));
		assertEquals(1, ((ListView) host.front.findViewById(R.id.lv_major)).getFooterViewsCount());
	}
}
