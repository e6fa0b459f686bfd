package com.hk515.activity.askdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A doctor who wants a validation message first: the message is asked for, sent, and then waits for the doctor. */
@RunWith(RobolectricTestRunner.class)
public class ValidationMessageTest {

	@Test
	public void doctorWhoValidatesGetsTheMessageThenTheUserWaits() throws Exception {
		StubServerCalls.awaitServer();
		Screens.newPatient();
		// 孙丽 (北京大学深圳医院, 妇产科) wants a validation message
		AppHost host = AskFreeDoctorTest.doctors("2", 4, "孙丽").run(8000, new AppHost.Until() {
			@Override
			public boolean done(AppHost h) {
				return h.screen().findViewById(R.id.et_search) != null;
			}
		});
		View dialog = host.screen();
		assertTrue(host.text(), dialog.findViewById(R.id.et_search) != null);
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入验证信息！", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.et_search)).setText("我是您去年的病人");
		dialog.findViewById(R.id.btn_ok).performClick();
		host.run(8000, new AppHost.Until() {
			@Override
			public boolean done(AppHost h) {
				return "验证信息已发送，请等待医生通过".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("验证信息已发送，请等待医生通过", ShadowToast.getTextOfLatestToast());

		// asking again: the doctor has not accepted it yet
		host = AskFreeDoctorTest.doctors("2", 4, "孙丽").run(8000, new AppHost.Until() {
			@Override
			public boolean done(AppHost h) {
				return h.screen().findViewById(R.id.txt_title) != null;
			}
		});
		assertTrue(host.text(), host.text().contains("验证信息已发送，请等待医生通过") && host.text().contains("知道了"));
	}
}
