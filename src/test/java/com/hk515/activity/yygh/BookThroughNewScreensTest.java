/*
 * Books a doctor at the provincial hospital through the older booking screens for a new logged-in
 * account, with Guangzhou saved as the city first. The test walks the hospital, department, doctor
 * and day lists, and peeks at hospital and doctor details from list rows. It confirms the form,
 * then checks the receipt's code and patient name. Finally it opens the coming bookings from the
 * receipt, then restarts the doctor list directly to see that doctor's free slots drop from two to
 * one.
 */
package com.hk515.activity.yygh;

import static com.hk515.activity.yygh.Ui.label;
import static com.hk515.activity.yygh.Ui.look;
import static com.hk515.activity.yygh.Ui.shows;
import static com.hk515.activity.yygh.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.AbsListView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.activity.R;
import com.hk515.activity.set.SetyyghActy;
import com.hk515.util.PropertiesManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Booking through the older screens: hospital, departments, hospital details, doctors, doctor details, days, the form, the receipt. */
@RunWith(RobolectricTestRunner.class)
public class BookThroughNewScreensTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void bookDoctorLinAtTheProvincialHospital() throws Exception {
		Accounts.newAccount(true);
		// The city is saved before the first screen starts, because the hospital list that follows
		// is expected to show Guangzhou's hospitals.
		new PropertiesManage(app).Savecityid("广州市", "102");
		AppHost host = new AppHost().start(new Intent(app, NewyyghHosAct.class));
		tap(host, R.id.hospital_list, "广东省人民医院");
		assertTrue(shows(host, R.id.ks_list, "产科", NewKslistAct.class));
		assertEquals("广东省人民医院", label(host, R.id.txt_hosname));
		// the hospital's details from the list's header
		look(host, Lists.row((AbsListView) host.front.findViewById(R.id.ks_list), "查看详细介绍"), R.id.hos_phone, "020-83827812", NewhoscenterAct.class, R.id.btn_back);

		tap(host, R.id.ks_list, "产科");
		assertTrue(shows(host, R.id.doc_list, "林芳", NewdoclistAct.class));
		tap(host, R.id.doc_list, "林芳");
		assertTrue(shows(host, R.id.haoyuan_list, "2个号源", NewhaoyuanAct.class));
		// the doctor's details from the day list's header
		look(host, Lists.row((AbsListView) host.front.findViewById(R.id.haoyuan_list), "林芳"), R.id.aboutdoc_good, "高危妊娠", NewaboutdocAct.class, R.id.btn_back);

		Lists.row((AbsListView) host.front.findViewById(R.id.haoyuan_list), "个号源").findViewById(R.id.img01).performClick();
		assertTrue(shows(host, R.id.txt_familyTime, "08:00-08:30", NewyyafirmAct.class));
		assertEquals("林芳", label(host, R.id.labDoctorName));
		// The patient name is read from the form before confirming, so the receipt can be checked
		// against it.
		String patient = label(host, R.id.txt_familyName);
		host.front.findViewById(R.id.btn_Ok).performClick();
		assertTrue(host.front.getClass().getName(), host.run(10000, AppHost.in(NewsuccessAct.class)).front instanceof NewsuccessAct);
		String code = label(host, R.id.labyynumber);
		// The code must be exactly eight digits, for example 20481357. The same code is then
		// looked for among the coming bookings.
		assertTrue(code, code.matches("\\d{8}"));
		assertEquals(patient, label(host, R.id.userName));

		// the booking is listed among the coming ones, and its time is taken
		host.front.findViewById(R.id.btn_Ok).performClick();
		// Tapping OK on the receipt leads to the bookings screen, and the run waits until that
		// screen shows the code.
		host.run(10000, AppHost.shows(SetyyghActy.class, code));
		assertTrue(host.text(), host.text().contains(code) && host.text().contains("林芳"));
		// A new host opens the doctor list straight from its extras: hospital 6 and department 61
		// as longs, plus the department name. The day list it leads to must now count one slot
		// instead of two, since the booking took one.
		host = new AppHost().start(new Intent(app, NewdoclistAct.class).putExtra("hospId", 6L).putExtra("deptId", 61L).putExtra("KSname", "产科"));
		tap(host, R.id.doc_list, "林芳");
		assertTrue(shows(host, R.id.haoyuan_list, "1个号源", NewhaoyuanAct.class));
	}
}
