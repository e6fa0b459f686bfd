/*
 * Types a doctor's name on the search tab's doctor page and checks that the search opens
 * BespeakDoctorActivity listing that doctor under the search results title.
 */
package com.hk515.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.activity.registration.BespeakDoctorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search tab's 找医生: a doctor's name leads to the doctors found, for booking. */
@RunWith(RobolectricTestRunner.class)
public class FindDoctorTest {

	@Test
	public void doctorNameLeadsToTheDoctorsFound() throws Exception {
		// The search goes to the server, so it must answer first.
		StubServerCalls.awaitServer();
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), Find_main.class)).tab("FindysAct");
		// The name field's hint shows that the doctor page, not another tab page, is in front.
		assertTrue(host.text(), host.text().contains("医生姓名"));
		((EditText) host.front.findViewById(R.id.et_doc)).setText("周小华");
		host.front.findViewById(R.id.btn_ok).performClick();
		// Waits for the doctor's name to appear in the result screen.
		host.run(10000, AppHost.shows(BespeakDoctorActivity.class, "周小华"));
		assertEquals(BespeakDoctorActivity.class, host.front.getClass());
		assertTrue(host.text(), host.text().contains("医生搜索结果"));
	}
}
