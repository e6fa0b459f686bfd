package com.hk515.activity.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;

import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.activity.R;
import com.hk515.activity.set.SetBespeakRegistrationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Booking an appointment: hospital, department, doctor, day, the booking form, the receipt, the bookings list. */
@RunWith(RobolectricTestRunner.class)
public class BookAppointmentTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void loggedInWithShenzhenChosen() throws Exception {
		Ui.loggedInWithShenzhenChosen(app);
	}

	/** From the booking tab (Shenzhen) to the day list of a doctor of the Peking University Shenzhen Hospital. */
	static AppHost toDoctor(Context app, String department, String doctor) throws Exception {
		// The first wait is for this hospital's name, so the route only works while the chosen
		// city's hospital list contains it.
		AppHost host = new AppHost().start(new Intent(app, HospitalListActivity.class)).run(10000, Lists.shows(R.id.hospital_list, "北京大学深圳医院"));
		Lists.tap((AbsListView) host.front.findViewById(R.id.hospital_list), "北京大学深圳医院");
		host.run(10000, Lists.shows(R.id.ks_list, department));
		assertTrue(host.front instanceof BespeakDepartmentsActivity);
		Lists.tap((AbsListView) host.front.findViewById(R.id.ks_list), department);
		host.run(10000, Lists.shows(R.id.doc_list, doctor));
		// The doctor list's title is the department, which confirms that the department tap
		// reached the right screen.
		assertEquals(department, Ui.label(host, R.id.topMenuTitle));
		Lists.tap((AbsListView) host.front.findViewById(R.id.doc_list), doctor);
		// Returns once a row with "个号源" shows; that is the same text the callers use to find a day
		// row.
		return host.run(10000, Lists.shows(R.id.haoyuan_list, "个号源"));
	}

	@Test
	public void bookADayOfDoctorZhaoForTheSecondPatient() throws Exception {
		AppHost host = toDoctor(app, "消化内科", "赵明");
		assertTrue(host.front instanceof BespeakSchedulingActivity);
		assertEquals("赵明", Ui.label(host, R.id.topMenuTitle));
		AbsListView days = (AbsListView) host.front.findViewById(R.id.haoyuan_list);
		// img01 in the first matching day row starts the booking, and a colon in the form's time
		// field marks the form as loaded.
		Lists.row(days, "个号源").findViewById(R.id.img01).performClick();
		host.run(10000, Lists.shows(R.id.txt_familyTime, ":"));
		assertTrue(host.front instanceof BespeakConfirmActivity);
		assertEquals("北京大学深圳医院", Ui.label(host, R.id.labHospitalName));
		assertEquals("消化内科", Ui.label(host, R.id.labKsName));
		assertEquals("赵明", Ui.label(host, R.id.labDoctorName));
		// The form starts on the account's first patient and the identity card type; the second
		// patient is chosen below.
		assertEquals("张三", Ui.label(host, R.id.txt_familyName));
		assertEquals("身份证", Ui.label(host, R.id.txt_cardType));

		// the second free time, and the second patient
		host.front.findViewById(R.id.set_familyTime).performClick();
		host.run(200, null);
		// The time picker's list is looked up through screen(), as is every picker in these tests.
		AbsListView times = (AbsListView) host.screen().findViewById(R.id.lv);
		// The second child's trimmed text is both what gets tapped and what the form, the receipt
		// and the list must show afterwards.
		String time = AppHost.text(times.getChildAt(1)).trim();
		Lists.tap(times, time);
		host.front.findViewById(R.id.set_familyName).performClick();
		host.run(200, null);
		Lists.tap((AbsListView) host.screen().findViewById(R.id.familyName), "张小明");
		host.run(200, null);
		assertEquals(time, Ui.label(host, R.id.txt_familyTime));
		assertEquals("张小明", Ui.label(host, R.id.txt_familyName));
		// Choosing the patient fills the card number field from that patient's record.
		assertEquals("44030120150505123X", ((EditText) host.front.findViewById(R.id.et_zjNumber)).getText().toString());
		// The date is kept so it can be compared with the receipt and the list row, which must
		// show the same date.
		String date = Ui.label(host, R.id.labDate);

		host.front.findViewById(R.id.btn_Ok).performClick();
		host.run(10000, AppHost.in(BespeakSuccessActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof BespeakSuccessActivity);
		String code = Ui.label(host, R.id.labyynumber);
		// The booking code must be exactly eight digits, and it is then used to find the booking
		// in the list.
		assertTrue(code, code.matches("\\d{8}"));
		assertEquals("北京大学深圳医院", Ui.label(host, R.id.labHospitalName));
		assertEquals("张小明", Ui.label(host, R.id.userName));
		assertEquals(date, Ui.label(host, R.id.labDate));
		// endsWith is used because the receipt's time label holds more text before the chosen
		// time.
		assertTrue(Ui.label(host, R.id.txt_time), Ui.label(host, R.id.txt_time).endsWith(time));

		// the booking is listed among the coming ones
		host.front.findViewById(R.id.btn_Ok).performClick();
		host.run(10000, Lists.shows(R.id.lv, "预约号：" + code));
		assertTrue(host.front instanceof SetBespeakRegistrationActivity);
		String row = AppHost.text(Lists.row((AbsListView) host.front.findViewById(R.id.lv), code));
		// The list row joins the date and time with one space, while the form showed them in
		// separate labels.
		assertTrue(row, row.contains("赵明") && row.contains("就诊人：张小明") && row.contains(date + " " + time));
	}
}
