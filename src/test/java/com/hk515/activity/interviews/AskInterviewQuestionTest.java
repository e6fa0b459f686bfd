package com.hk515.activity.interviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Asking a question in a running micro-interview: it then shows in the interview's list of questions. */
@RunWith(RobolectricTestRunner.class)
public class AskInterviewQuestionTest {

	@Test
	public void askedQuestionShowsInTheInterviewsQuestions() throws Exception {
		Accounts.newAccount(true);
		// as the interviews list opens the running 儿童哮喘的家庭护理 for someone other than its doctor
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterviewsDetailListActivity.class)
				.putExtra("MicroInterviewID", "2").putExtra("MicroInterviewTitle", "儿童哮喘的家庭护理").putExtra("DoctorName", "周小华")
				.putExtra("QuestionType", 2).putExtra("interviews_flags", 3).putExtra("State", "进行中").putExtra("isNaming", false)
				.putExtra("smallPic", "").putExtra("IsRead", false);
		AppHost host = new AppHost().start(intent).run(10000, AppHost.shows(InterviewsDetailListActivity.class, "可以，但要按医生开的药物"));
		Activity detail = host.front;
		// all questions, answered or not
		detail.findViewById(R.id.txt_questionlist).performClick();
		host.run(10000, AppHost.shows(InterviewsDetailListActivity.class, "哮喘的孩子能上体育课吗？"));

		detail.findViewById(R.id.linearLayout_makequestion).performClick();
		host.run(3000, AppHost.in(InterviewsQuestionActivity.class));
		String question = "孩子用了激素吸入剂会影响长个子吗？" + System.nanoTime();
		((EditText) host.front.findViewById(R.id.et_content)).setText(question);
		host.front.findViewById(R.id.btnTopMore).performClick();
		// the question screen closes, and the interview's questions come back with it
		host.run(10000, AppHost.shows(InterviewsDetailListActivity.class, question));
		assertEquals("提问成功，请等待医生回答", ShadowToast.getTextOfLatestToast());
		assertSame(detail, host.front);
		String text = host.text();
		assertTrue(text, text.indexOf(question) < text.indexOf("哮喘的孩子能上体育课吗？"));
		assertTrue(text, text.contains("测试"));
	}
}
