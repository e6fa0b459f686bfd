/*
 * Drives the doctor centre screen under Robolectric for two seeded doctors. For the first doctor,
 * it checks the title, hospital and good-at labels, opens the good-at screen and returns, then
 * presses the ask button. That press should open a window with a text field, and sending text
 * there should raise the pending toast. A second press should raise the same toast, because the
 * message is still waiting. For the second doctor, whose ask button reads 订购, the press should
 * open the order screen, carrying the doctor's name in the docName extra.
 */
package com.hk515.activity.yygh;

import static com.hk515.activity.yygh.Ui.label;
import static com.hk515.activity.yygh.Ui.look;
import static com.hk515.activity.yygh.Ui.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.activity.R;
import com.hk515.activity.askdoctor.OrderActivity;
import com.hk515.activity.registration.DoctorGoodDiseaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older doctor page of a doctor who wants a validation message: details, good-at diseases, asking, the message sent. */
@RunWith(RobolectricTestRunner.class)
public class OlderDoctorPageTest {
	/**
	 * The same text is expected both for a message just sent and for a press while that message
	 * still waits, so one constant serves both checks.
	 */
	static final String SENT = "验证信息已发送，请等待医生通过";

	@Test
	public void doctorZhengWantsAValidationMessage() throws Exception {
		Accounts.newAccount(true);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), DoccenterAct.class).putExtra("UserID", "9010"));
		assertTrue(shows(host, R.id.txt_goodAtDisease, "骨折", DoccenterAct.class));
		assertEquals("郑海", label(host, R.id.topMenuTitle));
		assertEquals("中山大学附属第一医院", label(host, R.id.txt_hospitalName));
		assertEquals(View.VISIBLE, host.front.findViewById(R.id.btn_order).getVisibility());
		look(host, host.front.findViewById(R.id.lay_goodAtDisease), R.id.set_goodone, "擅长疾病: 骨折、关节损伤", DoctorGoodDiseaseActivity.class, R.id.btn_back);

		// asking: the doctor first wants a validation message
		host.front.findViewById(R.id.btn_poseOrder).performClick();
		// The window is reached through host.screen() rather than host.front, so the wait polls
		// until that view holds et_search; the EditText cast below depends on it being there.
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost h) {
				return h.screen().findViewById(R.id.et_search) != null;
			}
		});
		View window = host.screen();
		((EditText) window.findViewById(R.id.et_search)).setText("我是您上个月的病人");
		window.findViewById(R.id.btn_ok).performClick();
		host.run(10000, AppHost.toast(SENT));
		assertEquals(SENT, ShadowToast.getTextOfLatestToast());

		// asking again: the message waits for the doctor
		ShadowToast.reset();
		// The toast shadow is reset first, so the latest-toast check below can only pass on a
		// toast raised by this second press.
		host.front.findViewById(R.id.btn_poseOrder).performClick();
		host.run(10000, AppHost.toast(SENT));
		assertEquals(SENT, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPrivateDoctorsServiceIsOrderedFirst() throws Exception {
		Accounts.newAccount(true);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), DoccenterAct.class).putExtra("UserID", "9006"));
		assertTrue(shows(host, R.id.btn_poseOrder, "订购", DoccenterAct.class));
		host.front.findViewById(R.id.btn_poseOrder).performClick();
		// run is expected to hand back the host, and its front screen should now be the order
		// screen.
		assertTrue(host.run(10000, AppHost.in(OrderActivity.class)).front instanceof OrderActivity);
		assertEquals("孙丽", host.front.getIntent().getStringExtra("docName"));
	}
}
