/*
 * Logs in, opens a doctor's service detail, goes to the complaint screen and exercises its text
 * box. It checks that the box cuts over-long input while the cursor keeps its place, and that the
 * counter shows the characters left. It then submits and waits for the complaint screen to finish
 * with a confirming toast.
 */
package com.hk515.activity.myquestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Complaining about a doctor from the service's detail. */
@RunWith(RobolectricTestRunner.class)
public class ComplainDoctorTest {

	@Test
	public void complaintIsSentAndTheScreenCloses() throws Exception {
		// The detail and the complaint are sent under this login.
		StubServerCalls.logIn("zhangsan", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
				.putExtra("DocUserID", "9013").putExtra("ServiceType", 1);
		AppHost host = new AppHost().start(intent).run(10000, AppHost.shows(OrderDetailActivity.class, "张立"));
		host.front.findViewById(R.id.btn_complaint).performClick();
		host.run(3000, AppHost.in(ComplaintActivity.class));
		assertEquals(ComplaintActivity.class, host.front.getClass());
		// a character typed at the start of a full text is cut again, the cursor staying where it was
		EditText content = (EditText) host.front.findViewById(R.id.et_content);
		// new char[300] holds 300 '\0' characters; replacing them gives 300 copies of 好, filling
		// the box.
		content.setText(new String(new char[300]).replace('\0', '好'));
		content.setSelection(0);
		// The insertion goes through the Editable, as typing would, at index 0.
		content.getText().insert(0, "慢");
		// 慢 must be cut again, leaving the same 300 characters.
		assertEquals(new String(new char[300]).replace('\0', '好'), content.getText().toString());
		assertEquals(0, content.getSelectionStart());
		content.setText("医生回复太慢，三天都没有回答我的问题。");
		// The counter shows the characters left: this complaint has 19, so 300 − 19 = 281.
		assertTrue(host.text(), host.text().contains(String.valueOf(300 - "医生回复太慢，三天都没有回答我的问题。".length())));
		// It is held as final so the Until below can check it even after host.front moves on.
		final Activity complaint = host.front;
		host.front.findViewById(R.id.btnTopMore).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return complaint.isFinishing();
			}
		});
		assertTrue(complaint.isFinishing());
		// The toast confirms the complaint was accepted.
		assertEquals("投诉已提交，我们会尽快处理", ShadowToast.getTextOfLatestToast());
	}
}
