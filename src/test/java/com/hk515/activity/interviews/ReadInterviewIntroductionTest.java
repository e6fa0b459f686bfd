/*
 * Starts an interview's question screen directly, with the extras its list screen would pass. It
 * taps the introduction row and checks the introduction screen's title, doctor, department and
 * state.
 */
package com.hk515.activity.interviews;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The introduction of a micro-interview, opened from its questions. */
@RunWith(RobolectricTestRunner.class)
public class ReadInterviewIntroductionTest {

	@Test
	public void introductionShowsTheInterviewAndItsDoctor() throws Exception {
		Accounts.newAccount(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterviewsDetailListActivity.class)
				.putExtra("MicroInterviewID", "3").putExtra("MicroInterviewTitle", "白内障手术的时机选择").putExtra("DoctorName", "刘晓燕")
				.putExtra("QuestionType", 1).putExtra("interviews_flags", 1).putExtra("State", "即将开始").putExtra("isNaming", false)
				.putExtra("smallPic", "").putExtra("IsRead", false);
		// No condition is given; the host only runs 500 ms before the introduction row is clicked.
		AppHost host = new AppHost().start(intent).run(500, null);
		host.front.findViewById(R.id.lin_introduce).performClick();
		// The wait ends only when the introduction screen shows the interview's summary text.
		host.run(10000, AppHost.shows(InterviewsIntroduceActivity.class, "刘晓燕主任谈白内障什么时候做手术最好。"));
		String text = host.text();
		// The intent's State is 即将开始, yet 即将进行 is expected here, so the state shown does not
		// simply echo the extra.
		assertTrue(text, text.contains("白内障手术的时机选择") && text.contains("刘晓燕") && text.contains("眼科") && text.contains("即将进行"));
	}
}
