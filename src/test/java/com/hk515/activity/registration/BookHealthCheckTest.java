/*
 * Books the senior set meal at a hospital's health check centre through the set-meal list, the day
 * list and the booking form, ending on the list of coming health checks. Twice it detours to a
 * detail screen and returns with Ui.back, using assertSame to check that the same meal-list or
 * day-list activity is back on top, so later taps act on screens already loaded. On the form it
 * switches the check point and the patient. The receipt and the list are then checked against the
 * date read from the form.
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
import com.hk515.activity.set.SetPhysicalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Booking a health check: the centre's set meals, a day, the booking form, the receipt, the health check list. */
@RunWith(RobolectricTestRunner.class)
public class BookHealthCheckTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void loggedInWithShenzhenChosen() throws Exception {
		Ui.loggedInWithShenzhenChosen(app);
	}

	@Test
	public void bookTheSeniorCheckAtTheFutianPointForTheSecondPatient() throws Exception {
		// For this hospital the list under ks_list holds set meals rather than departments, and
		// the screen that opens is PhysicalSetMealActivity.
		AppHost host = new AppHost().start(new Intent(app, HospitalListActivity.class)).run(10000, Lists.shows(R.id.hospital_list, "深圳市人民医院"));
		Lists.tap((AbsListView) host.front.findViewById(R.id.hospital_list), "深圳市人民医院");
		host.run(10000, Lists.shows(R.id.ks_list, "中老年全面体检套餐"));
		assertTrue(host.front instanceof PhysicalSetMealActivity);
		Activity meals = host.front;
		assertEquals("深圳市人民医院", Ui.label(host, R.id.txt_hosname));
		assertEquals("乘车路线: 凭预约短信及身份证到体检中心前台登记", Ui.label(host, R.id.luxian_title));
		// Another meal's row is checked for its price, so the list must show prices and not only
		// names.
		assertTrue(AppHost.text(Lists.row((AbsListView) host.front.findViewById(R.id.ks_list), "入职基础体检套餐")).contains("￥240"));

		// the centre's points
		Lists.row((AbsListView) host.front.findViewById(R.id.ks_list), "查看详细介绍").findViewById(R.id.layHospital).performClick();
		// The introduction link is reached through the layHospital view of the row holding that
		// text, and the point list that opens is waited on by a point's name.
		host.run(10000, Lists.shows(R.id.tjcenter_list, "福田分部"));
		assertTrue(host.front instanceof PhysicalOrganizationDetailActivity);
		assertTrue(AppHost.text(Lists.row((AbsListView) host.front.findViewById(R.id.tjcenter_list), "福田分部")).contains("深圳市福田区深南中路3002号"));
		// back must return the very activity saved as meals; a recreated one would fail
		// assertSame.
		assertSame(meals, Ui.back(host));

		Lists.tap((AbsListView) host.front.findViewById(R.id.ks_list), "中老年全面体检套餐");
		host.run(10000, Lists.shows(R.id.haoyuan_list, "个号源"));
		assertTrue(host.front instanceof PhysicalSchedulingActivity);
		Activity days = host.front;
		assertEquals("中老年全面体检套餐", Ui.label(host, R.id.docgroup_name));
		assertEquals("适合人群：45岁以上人群", Ui.label(host, R.id.docgoup_contentlast));

		// what the set meal holds, from the day list's header
		Lists.row((AbsListView) host.front.findViewById(R.id.haoyuan_list), "查看详情").performClick();
		// The header row is found by its text through Lists.row, just like a day row.
		host.run(10000, Lists.shows(R.id.ks_list, "骨密度"));
		assertTrue(host.front instanceof PhysicalSetMealDetailActivity);
		assertTrue(AppHost.text(Lists.row((AbsListView) host.front.findViewById(R.id.ks_list), "心电图")).contains("检查心律及心肌情况"));
		// The same return check is made on the day list before a day is picked.
		assertSame(days, Ui.back(host));

		Lists.row((AbsListView) host.front.findViewById(R.id.haoyuan_list), "个号源").findViewById(R.id.img01).performClick();
		// The form counts as loaded when the patient field shows the account's first patient.
		host.run(10000, Lists.shows(R.id.txt_familyName, "张三"));
		assertTrue(host.front instanceof PhysicalConfirmActivity);
		assertEquals("深圳市人民医院体检中心", Ui.label(host, R.id.labHospitalName));
		assertEquals("中老年全面体检套餐", Ui.label(host, R.id.labKsName));
		// The check point starts on a different point, so the switch below must change both the
		// point and its address.
		assertEquals("东门总部", Ui.label(host, R.id.txt_pointsAddress));
		// The date is read here from labtimeName and later compared with the receipt's labDate and
		// with the list row.
		String date = Ui.label(host, R.id.labtimeName);

		// the Futian point and the second patient
		host.front.findViewById(R.id.set_pointsAddress).performClick();
		host.run(200, null);
		// The point picker's list is addressList, while the patient picker on this form uses lv.
		Lists.tap((AbsListView) host.screen().findViewById(R.id.addressList), "福田分部");
		host.front.findViewById(R.id.set_familyName).performClick();
		host.run(200, null);
		Lists.tap((AbsListView) host.screen().findViewById(R.id.lv), "张小明");
		host.run(200, null);
		// After the Futian point is chosen, the form shows the same street address that the point
		// list showed earlier.
		assertEquals("深圳市福田区深南中路3002号", Ui.label(host, R.id.txt_address));
		assertEquals("张小明", Ui.label(host, R.id.txt_familyName));

		host.front.findViewById(R.id.btn_Ok).performClick();
		host.run(10000, AppHost.in(PhysicalSuccessActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof PhysicalSuccessActivity);
		// Only digits are required here, of any length, unlike the eight-digit appointment code.
		assertTrue(Ui.label(host, R.id.labyynumber).matches("\\d+"));
		assertEquals("中老年全面体检套餐", Ui.label(host, R.id.labKsName));
		assertEquals(date, Ui.label(host, R.id.labDate));
		// On this receipt the address is read from userName and the patient from labbinglihao.
		assertEquals("深圳市福田区深南中路3002号", Ui.label(host, R.id.userName));
		assertEquals("张小明", Ui.label(host, R.id.labbinglihao));

		// the health check is listed among the coming ones
		host.front.findViewById(R.id.btn_Ok).performClick();
		// The list row is found by its date line and must also name the set meal.
		host.run(10000, Lists.shows(R.id.lv, "体检时间：" + date));
		assertTrue(host.front instanceof SetPhysicalActivity);
		assertTrue(AppHost.text(Lists.row((AbsListView) host.front.findViewById(R.id.lv), "体检时间：" + date)).contains("中老年全面体检套餐"));
	}
}
