package com.hk515.activity.set;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Complaints from the older settings screen (SetComplainAct): one sent, found in the message record, deleted there. */
@RunWith(RobolectricTestRunner.class)
public class OlderComplaintsTest {

	@Before
	public void account() throws Exception {
		StubServerCalls.awaitServer();
		Accounts.newAccount(true);
	}

	private static AppHost complaints(AppHost host) throws Exception {
		host.front.findViewById(R.id.rela_linetoushu).performClick();
		host.run(3000, in(SetComplainAct.class));
		return host;
	}

	/** The message record page's list. */
	private static ListView record(AppHost host) {
		return (ListView) ((ViewGroup) host.front.findViewById(R.id.vPager)).getChildAt(1).findViewById(R.id.idea_list);
	}

	@Test
	public void complaintIsSentListedAndDeleted() throws Exception {
		AppHost host = complaints(new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetmainAct.class)));
		host.pick(R.id.complaim_list, "建议");
		host.run(3000, in(SetSendComplainInfoActivity.class));
		host.type(R.id.et_content, "希望增加夜间门诊的预约");
		host.front.findViewById(R.id.btnTopMore).performClick();
		host.run(10000, in(SetComplainAct.class));
		assertEquals("发送成功，我们会尽快处理！", ShadowToast.getTextOfLatestToast());
		host.front.findViewById(R.id.btn_back).performClick();
		complaints(host.run(3000, in(SetmainAct.class)));
		host.front.findViewById(R.id.txt_over).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return AppHost.text(record(host)).contains("希望增加夜间门诊的预约");
			}
		});
		ListView list = record(host);
		assertTrue(AppHost.text(list), AppHost.text(list).contains("希望增加夜间门诊的预约"));
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1); // a long press on the message
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return !AppHost.text(record(host)).contains("希望增加夜间门诊的预约");
			}
		});
		assertFalse(AppHost.text(record(host)).contains("希望增加夜间门诊的预约"));
	}
}
