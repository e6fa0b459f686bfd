package com.hk515.activity.myquestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.activity.askdoctor.PerfectDossierActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The question tab: the logged-in user's conversations with doctors, and one opened to read. */
@RunWith(RobolectricTestRunner.class)
public class ReadConversationTest {

	@Test
	public void questionTabListsConversationsAndOpensOne() throws Exception {
		StubServerCalls.logIn("zhangsan", "123456");
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), MyQuestionIndexActivity.class));
		host.tab("hospital");
		final ListView lv = (ListView) host.front.findViewById(R.id.lv);
		host.run(10000, AppHost.shows(MyQuestionActivity.class, "周小华"));
		// one row per doctor, the latest first, with the last message
		String text = host.text();
		assertTrue(text, text.indexOf("李建国") < text.indexOf("周小华") && text.indexOf("周小华") < text.indexOf("赵明"));
		assertTrue(text, text.contains("问题不大，注意控制血压血脂"));
		// the row of the latest conversation (below the list's refresh header)
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		// a user without a dossier is first offered to fill one in, and may skip it
		host.run(5000, AppHost.in(PerfectDossierActivity.class));
		host.front.findViewById(R.id.btn_cancel).performClick();
		host.run(10000, AppHost.shows(MyQuestionDetailActivity.class, "建议先做心电图"));
		assertEquals(MyQuestionDetailActivity.class, host.front.getClass());
		assertTrue(host.text().contains("建议先做心电图"));
	}
}
