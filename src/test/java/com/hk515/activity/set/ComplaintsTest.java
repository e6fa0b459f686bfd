/*
 * Covers the settings tab's complaints: sending a suggestion, finding it in the message record
 * page and deleting a message there, on SetComplainActivity and on the older SetComplainAct. Each
 * test gets a new account in @Before. record opens the complaints screen, switches to its record
 * page and waits until the given text shows. The delete test posts its message straight to the
 * stub server instead of sending it through the screens.
 */
package com.hk515.activity.set;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.json.JSONStringer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Complaints and suggestions from the settings tab: one sent to the staff, then found in the message record and deleted (also on the older SetComplainAct). */
@RunWith(RobolectricTestRunner.class)
public class ComplaintsTest {
	/**
	 * The account made for the current test; its name is the login in the direct post.
	 */
	private String account;

	@Before
	public void account() throws Exception {
		StubServerCalls.awaitServer();
		// A fresh account, so each record page starts with only this test's messages.
		account = Accounts.newAccount(true);
	}

	/** The complaints screen from the settings tab, on its message record page once that shows the text. */
	private static AppHost record(AppHost host, final String shows) throws Exception {
		// Works from whichever settings screen is in front that opens SetComplainActivity through
		// rela_linetoushu.
		host.front.findViewById(R.id.rela_linetoushu).performClick();
		host.run(3000, in(SetComplainActivity.class));
		// txt_over switches to the message record page.
		host.front.findViewById(R.id.txt_over).performClick();
		// The record loads from the server, so the wait ends once the expected text shows.
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.text().contains(shows);
			}
		});
		assertTrue(host.text(), host.text().contains(shows));
		return host;
	}

	private static AppHost settings() throws Exception {
		// Each test starts from a fresh settings screen.
		return new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetMainActivity.class));
	}

	@Test
	public void suggestionIsSentAndKeptInTheRecord() throws Exception {
		AppHost host = settings();
		host.front.findViewById(R.id.rela_linetoushu).performClick();
		host.run(3000, in(SetComplainActivity.class));
		// Picking 建议 opens the screen for writing one.
		host.pick(R.id.complaim_list, "建议");
		host.run(3000, in(SetSendComplainInfoActivity.class));
		host.type(R.id.et_content, "希望增加夜间门诊的预约");
		// The top-right button sends the message.
		host.front.findViewById(R.id.btnTopMore).performClick();
		host.run(10000, in(SetComplainActivity.class));
		// The toast shows that the server took the message.
		assertEquals("发送成功，我们会尽快处理！", ShadowToast.getTextOfLatestToast());
		host.front.findViewById(R.id.btn_back).performClick();
		host.run(3000, in(SetMainActivity.class));
		// Opening the record again from settings makes it load anew with the sent text.
		record(host, "希望增加夜间门诊的预约");
	}

	@Test
	public void messageIsDeletedFromTheRecord() throws Exception {
		// Posts a complaint of type 1 for this test's account and its password 123456, so the
		// record has a message before the screens open.
		StubServerCalls.post("SetupManagementServices/AddComplaintsInfo", new JSONStringer().object().key("LoginName").value(account)
				.key("PassWord").value("123456").key("ComplaintsType").value(1).key("ComplaintsContent").value("挂号排队太久").endObject());
		AppHost host = record(settings(), "挂号排队太久");
		ViewGroup pages = (ViewGroup) host.front.findViewById(R.id.vPager);
		ListView list = null;
		// The pager's pages each hold an idea_list. The one with an adapter is the record list,
		// and if several have one, the last wins.
		for (int i = 0; i < pages.getChildCount(); i++) {
			ListView l = (ListView) pages.getChildAt(i).findViewById(R.id.idea_list);
			if (l.getAdapter() != null) list = l;
		}
		// Builds the row view for position 1 from the adapter, because the row need not be
		// attached yet.
		View row = list.getAdapter().getView(1, null, list);
		// The listener is called directly with position 1 and id 1, as a long press on that row
		// would call it.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1); // a long press on the message
		// The question is the second line of the confirmation window's text.
		assertEquals("确定要删除投诉反馈吗？", AppHost.text(host.screen()).split("\n")[1]);
		// Confirming sends the delete.
		host.screen().findViewById(R.id.btn_ok).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return !host.text().contains("挂号排队太久");
			}
		});
		assertFalse(host.text().contains("挂号排队太久"));
		// With its only message gone, the record shows its empty text.
		assertTrue(host.text(), host.text().contains("暂无消息记录"));
	}

	private static AppHost olderComplaints(AppHost host) throws Exception {
		host.front.findViewById(R.id.rela_linetoushu).performClick();
		host.run(3000, in(SetComplainAct.class));
		return host;
	}

	/** The message record page's list of the older screen. */
	private static ListView olderRecord(AppHost host) {
		// On the older screen the record list is the second page, at index 1.
		return (ListView) ((ViewGroup) host.front.findViewById(R.id.vPager)).getChildAt(1).findViewById(R.id.idea_list);
	}

	@Test
	public void olderComplaintIsSentListedAndDeleted() throws Exception {
		// Opens the older complaints screen from the older settings screen.
		AppHost host = olderComplaints(new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetmainAct.class)));
		host.pick(R.id.complaim_list, "建议");
		host.run(3000, in(SetSendComplainInfoActivity.class));
		host.type(R.id.et_content, "希望增加夜间门诊的预约");
		host.front.findViewById(R.id.btnTopMore).performClick();
		host.run(10000, in(SetComplainAct.class));
		assertEquals("发送成功，我们会尽快处理！", ShadowToast.getTextOfLatestToast());
		host.front.findViewById(R.id.btn_back).performClick();
		// Back on the older settings screen, the complaints screen is opened again.
		olderComplaints(host.run(3000, in(SetmainAct.class)));
		host.front.findViewById(R.id.txt_over).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return AppHost.text(olderRecord(host)).contains("希望增加夜间门诊的预约");
			}
		});
		ListView list = olderRecord(host);
		assertTrue(AppHost.text(list), AppHost.text(list).contains("希望增加夜间门诊的预约"));
		// Uses the attached child at position 1, so the record must already show it, which the
		// preceding wait ensures.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1); // a long press on the message
		// The older screen asks through an AlertDialog; its positive button confirms the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return !AppHost.text(olderRecord(host)).contains("希望增加夜间门诊的预约");
			}
		});
		assertFalse(AppHost.text(olderRecord(host)).contains("希望增加夜间门诊的预约"));
	}
}
