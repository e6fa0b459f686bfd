/*
 * Walks from Shenzhen's hospital list down to booking a doctor. The path runs through the
 * hospital's departments, the hospital's details, the department's doctors, the doctor's schedule
 * days, the doctor's details, the doctor's workstation and its diseases page, and then books again
 * from the workstation. Screens reached to the side are left through Ui.back, and assertSame
 * checks that the earlier activity instance returns rather than a fresh one. The @Before step logs
 * in and stores Shenzhen as the chosen city, so the hospital list starts with Shenzhen's
 * hospitals.
 */
package com.hk515.activity.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.AbsListView;

import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** On the way to a booking: the hospital's details, the doctor's details, the doctor's workstation, what the doctor treats and the workstation's way back to the booking. */
@RunWith(RobolectricTestRunner.class)
public class SeeHospitalAndDoctorTest {
	/**
	 * Application context for the launching intent and for storing the chosen city.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void loggedInWithShenzhenChosen() throws Exception {
		// Runs before each test, so the hospital list finds a logged-in user and a stored city.
		Ui.loggedInWithShenzhenChosen(app);
	}

	@Test
	public void hospitalDoctorWorkstationAndDiseases() throws Exception {
		// The wait ends on the Shenzhen hospital that is tapped next.
		AppHost host = new AppHost().start(new Intent(app, HospitalListActivity.class)).run(10000, Lists.shows(R.id.hospital_list, "北京大学深圳医院"));
		Lists.tap((AbsListView) host.front.findViewById(R.id.hospital_list), "北京大学深圳医院");
		host.run(10000, Lists.shows(R.id.ks_list, "消化内科"));
		// The department screen is kept so that the return from the details page can be checked
		// against this very instance.
		Activity departments = host.front;
		assertEquals("北京大学深圳医院", Ui.label(host, R.id.txt_hosname));

		// the hospital's details from the list's header
		Lists.row((AbsListView) host.front.findViewById(R.id.ks_list), "查看详细介绍").performClick();
		// The phone field starting with the area code shows that the details have loaded.
		host.run(10000, Lists.shows(R.id.hos_phone, "0755"));
		assertTrue(host.front instanceof BespeakHospitalDetailActivity);
		assertEquals("0755-83923333", Ui.label(host, R.id.hos_phone));
		assertEquals("深圳市福田区莲花路1120号", Ui.label(host, R.id.hos_address));
		assertTrue(Ui.label(host, R.id.txt_busLine).endsWith("34路至北大医院站"));
		// Going back must resume the department screen, not start a new one.
		assertSame(departments, Ui.back(host));

		Lists.tap((AbsListView) host.front.findViewById(R.id.ks_list), "消化内科");
		host.run(10000, Lists.shows(R.id.doc_list, "赵明"));
		Lists.tap((AbsListView) host.front.findViewById(R.id.doc_list), "赵明");
		// The wait ends when the schedule list shows its count of available numbers (个号源).
		host.run(10000, Lists.shows(R.id.haoyuan_list, "个号源"));
		// Kept to check both the return from the doctor's details and, at the end, that booking
		// from the workstation opens a different schedule screen.
		Activity days = host.front;
		assertEquals("副主任医师", Ui.label(host, R.id.docgroup_content));

		// the doctor's details from the day list's header
		Lists.row((AbsListView) host.front.findViewById(R.id.haoyuan_list), "查看详情").performClick();
		host.run(10000, Lists.shows(R.id.aboutdoc_good, "胃炎"));
		assertTrue(host.front instanceof BespeakDoctorDetailActivity);
		// host.text joins the screen's visible text with newlines, so name, title and hospital
		// plus department must appear as consecutive lines.
		String text = host.text();
		assertTrue(text, text.contains("赵明\n副主任医师\n北京大学深圳医院消化内科"));
		assertTrue(text, text.contains("胃炎、胃溃疡、肠易激综合征"));
		assertSame(days, Ui.back(host));

		// the doctor's workstation, then what the doctor treats
		host.front.findViewById(R.id.btnTopMore).performClick();
		host.run(10000, Lists.shows(R.id.txt_goodAtDisease, "胃炎"));
		assertTrue(host.front instanceof DoctorDataActivity);
		assertEquals("赵明", Ui.label(host, R.id.topMenuTitle));
		assertEquals("北京大学深圳医院", Ui.label(host, R.id.txt_hospitalName));
		assertEquals("消化内科", Ui.label(host, R.id.txt_departmentName));
		Activity workstation = host.front;
		host.front.findViewById(R.id.lay_goodAtDisease).performClick();
		// Waits only for the activity class to come to front, then reads the label at once.
		host.run(5000, AppHost.in(DoctorGoodDiseaseActivity.class));
		assertTrue(host.front instanceof DoctorGoodDiseaseActivity);
		assertEquals("擅长疾病: 胃炎、胃溃疡、肠易激综合征", Ui.label(host, R.id.set_goodone));
		assertSame(workstation, Ui.back(host));

		// the workstation's booking button leads to the same doctor's days
		host.front.findViewById(R.id.btn_order).performClick();
		host.run(10000, Lists.shows(R.id.haoyuan_list, "个号源"));
		// The booking button opens a new schedule screen instead of returning to the earlier one.
		assertTrue(host.front instanceof BespeakSchedulingActivity && host.front != days);
		assertEquals("赵明", Ui.label(host, R.id.topMenuTitle));
	}
}
