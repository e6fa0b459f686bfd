/*
 * Walks one booking through the older booking screens: city, hospital, department, doctor, the
 * doctor's source list, the form and the success screen. It then opens the record list and a
 * record's detail, where the booking is cancelled. At each level, look opens a detail screen and
 * comes back, checking that the same list screen object is in front again. The form's selected
 * time and date label are read before booking, so the receipt can be compared with them.
 */
package com.hk515.activity.yygh;

import static com.hk515.activity.yygh.Ui.label;
import static com.hk515.activity.yygh.Ui.look;
import static com.hk515.activity.yygh.Ui.rows;
import static com.hk515.activity.yygh.Ui.shows;
import static com.hk515.activity.yygh.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The oldest booking: city, hospital, departments, doctors, days, the form, the receipt, the records, one cancelled. */
@RunWith(RobolectricTestRunner.class)
public class OldestBookingTest {
	@Test
	public void bookDoctorZhangAtPekingUnionThenCancel() throws Exception {
		String name = Accounts.newAccount(true);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), YyghCityActivity.class));
		tap(host, R.id.CityListView, "北京市");
		assertTrue(shows(host, R.id.HospitalListView, "北京协和医院", YyghHospitalViewActivity.class));
		String hospitals = rows(host, R.id.HospitalListView);
		// The hospital list should include a hospital with its phone on the next line, and no row
		// mentioning 深圳, so only the tapped city's hospitals are listed.
		assertTrue(hospitals, hospitals.contains("北京大学第三医院\n010-82266699") && !hospitals.contains("深圳"));
		tap(host, R.id.HospitalListView, "北京协和医院");
		assertTrue(shows(host, R.id.ksListView, "内分泌科", YyghKsListActivity.class));
		look(host, host.front.findViewById(R.id.btnHospital), R.id.txthosinfo, "协和", YyghHospitalDetialActivity.class, R.id.btnTopBack);

		tap(host, R.id.ksListView, "内分泌科");
		assertTrue(shows(host, R.id.ksDoctorListView, "张立", YyghKsdoctorListActivity.class));
		look(host, host.front.findViewById(R.id.hospitalInfoText), R.id.ksInfoContent, "糖尿病", YyghKsDetailActivity.class, R.id.btnTopBack);

		tap(host, R.id.ksDoctorListView, "张立");
		assertTrue(shows(host, R.id.lv, "个号源", YyhyListActivity.class));
		look(host, host.front.findViewById(R.id.gotodetail), R.id.labContent, "甲状腺疾病", YyghDoctorDetialActivity.class, R.id.btnTopBack);

		tap(host, R.id.lv, "个号源");
		assertTrue(shows(host, R.id.drPbList, ":", YyAffirmActivity.class));
		// The selected spinner item is the time the receipt must show, joined after the form's
		// date with a space.
		String time = ((Spinner) host.front.findViewById(R.id.drPbList)).getSelectedItem().toString();
		assertEquals("北京协和医院", label(host, R.id.labHospitalName));
		assertEquals("内分泌科", label(host, R.id.labKsName));
		// The form's phone label should carry the phone that Accounts holds for the account made
		// above.
		assertEquals(Accounts.phone(name), label(host, R.id.labPhone));
		String date = label(host, R.id.labDate);
		host.front.findViewById(R.id.btn_Ok).performClick();
		assertTrue(shows(host, R.id.labSuccess, "预约成功", YySuccessActivity.class));
		assertEquals(date + " " + time, label(host, R.id.labDate));

		// the records: booked, then cancelled
		host.front.findViewById(R.id.btnOk).performClick();
		// The success screen's btnOk leads to the record list, where the new booking is found by
		// the doctor's name.
		tap(host, R.id.yyrecordlist, "张立");
		assertTrue(shows(host, R.id.yyviewState, "已登记", YyghRecordViewActivity.class));
		host.front.findViewById(R.id.btnTuihao).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the positive button of the cancel dialog should bring the record list back to
		// the front.
		host.run(10000, AppHost.in(YyghRecordActivity.class));
		// After yy_yqx is pressed, the record list should again hold a row naming the doctor.
		host.front.findViewById(R.id.yy_yqx).performClick();
		assertTrue(shows(host, R.id.yyrecordlist, "张立", YyghRecordActivity.class));
	}
}
