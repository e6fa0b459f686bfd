/*
 * Posts questions to two doctors for a new account, opens the question tab and deletes the later
 * conversation with a long press and its confirm dialog. It then checks that the conversation is
 * gone on screen and is not listed when the tab is opened again. The row to press sits at child 1,
 * below the list's refresh header.
 */
package com.hk515.activity.myquestion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.json.JSONStringer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Deleting a conversation from the question tab with a long press. */
@RunWith(RobolectricTestRunner.class)
public class DeleteConversationTest {

	@Test
	public void longPressDeletesTheConversation() throws Exception {
		// A new account starts with no conversations, so only the two posted below are listed.
		String name = Accounts.newAccount(false);
		for (String doctor : new String[] { "9007", "9003" }) {
			// Each question is posted to the server for this account and must come back with
			// IsSuccess true.
			assertTrue(StubServerCalls.post("QAService/NewSendQuestion", new JSONStringer().object().key("LoginName").value(name)
					.key("PassWord").value("123456").key("DoctorUserId").value(doctor).key("ServiceType").value(0)
					.key("MessageType").value(1).key("Content").value("问题" + doctor).endObject()).getBoolean("IsSuccess"));
		}
		// tab("hospital") selects that tab of the question index before the wait.
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), MyQuestionIndexActivity.class)).tab("hospital");
		// The wait ends once the earlier question shows; the next line checks the later one as
		// well.
		host.run(10000, AppHost.shows(MyQuestionActivity.class, "问题9007"));
		assertTrue(host.text().contains("问题9003"));
		ListView lv = (ListView) host.front.findViewById(R.id.lv);
		// the latest conversation (陈志强's) is the first row below the refresh header
		View row = lv.getChildAt(1);
		// Position 1 skips the refresh header at child 0; the long-press listener is called
		// directly.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, 1, 1);
		host.run(300, null);
		assertTrue(host.text(), host.text().contains("确定删除对话？"));
		// The confirm dialog's OK is looked up on host.screen(), where the dialog shows.
		host.screen().findViewById(R.id.btn_ok).performClick();
		host.run(10000, AppHost.hides("问题9003"));
		assertFalse(host.text().contains("问题9003"));
		// The other conversation must survive the delete.
		assertTrue(host.text().contains("问题9007"));

		// the server forgot it too: the tab opened again lists the other conversation only
		host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), MyQuestionIndexActivity.class)).tab("hospital");
		// A new host reloads the tab, so the delete must have reached the server.
		host.run(10000, AppHost.shows(MyQuestionActivity.class, "问题9007"));
		assertFalse(host.text().contains("问题9003"));
	}
}
