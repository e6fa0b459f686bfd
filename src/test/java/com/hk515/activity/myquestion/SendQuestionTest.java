package com.hk515.activity.myquestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sending a text question to a doctor from the conversation screen; it then heads the question tab. */
@RunWith(RobolectricTestRunner.class)
public class SendQuestionTest {

	@Test
	public void sentQuestionShowsInTheConversationAndTheQuestionTab() throws Exception {
		Accounts.newAccount(false);
		// as the question list opens a conversation: 周小华 is on duty, so anyone may ask her
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyQuestionDetailActivity.class)
				.putExtra("DoctorUserID", "9007").putExtra("DoctorUserName", "周小华").putExtra("ValidateEntry", 0);
		AppHost host = new AppHost().start(intent).run(3000, null);
		String question = "孩子晚上咳嗽，要不要用雾化？" + System.nanoTime();
		EditText input = (EditText) host.front.findViewById(R.id.et_input);
		input.setText(question);
		host.front.findViewById(R.id.question_sent).performClick();
		host.run(10000, AppHost.shows(MyQuestionDetailActivity.class, question));
		assertTrue(host.text().contains(question));
		assertEquals("", input.getText().toString());

		host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), MyQuestionIndexActivity.class)).tab("hospital");
		host.run(10000, AppHost.shows(MyQuestionActivity.class, question));
		assertTrue(host.text(), host.text().contains("周小华"));
		assertTrue(host.text(), host.text().contains(question));
	}
}
