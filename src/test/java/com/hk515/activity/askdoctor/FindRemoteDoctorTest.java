/*
 * Opens the remote-doctor section from the ask-doctor index and checks three tabs of
 * PriDocMainActivity against the stub server's data. Each part starts from the kept main activity
 * through host.back(main), switches tabs with host.tab, and waits for a known row. The hospital
 * tab leads through a hospital's home and a department to OrderListActivity. The department tab
 * lists doctors across hospitals, and the doctor tab lists the recommended hospitals' doctors.
 */
package com.hk515.activity.askdoctor;

import static com.hk515.Lists.rows;
import static com.hk515.Lists.shows;
import static com.hk515.Lists.tap;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;

import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 远程医生: the doctors who take paid questions, by hospital, by department and the recommended ones. */
@RunWith(RobolectricTestRunner.class)
public class FindRemoteDoctorTest {

	@Test
	public void byHospitalByDepartmentAndRecommended() throws Exception {
		StubServerCalls.awaitServer();
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), AskDocIndexActivity.class));
		host.front.findViewById(R.id.pri_doc).performClick();
		host.run(3000, AppHost.in(PriDocMainActivity.class));
		// The main activity is kept so later parts can return to it; each tab then starts from
		// there.
		Activity main = host.front;

		// 按医院: the hospitals with remote doctors, the recommended first
		host.tab("hospital").run(8000, shows(R.id.lv, "南山区人民医院"));
		String hospitals = rows((AbsListView) host.front.findViewById(R.id.lv));
		// 深圳市人民医院 must come before 南山区人民医院, and 深圳市儿童医院 must not appear.
		assertTrue(hospitals, hospitals.indexOf("深圳市人民医院") < hospitals.indexOf("南山区人民医院") && !hospitals.contains("深圳市儿童医院"));
		tap((AbsListView) host.front.findViewById(R.id.lv), "深圳市人民医院");
		host.run(8000, shows(R.id.lv, "眼科"));
		assertTrue(host.front instanceof HospitalHomepageActivity);
		tap((AbsListView) host.front.findViewById(R.id.lv), "眼科");
		host.run(8000, shows(R.id.lv, "刘晓燕"));
		assertTrue(host.front instanceof OrderListActivity);
		String doctors = rows((AbsListView) host.front.findViewById(R.id.lv));
		// The eye department's rows must show the monthly fee and the order button, and must not
		// include 李建国, who is listed under 内科 below.
		assertTrue(doctors, doctors.contains("服务费：￥120/月") && doctors.contains("订购") && !doctors.contains("李建国"));

		// 按科室: every department with remote doctors, then its doctors in all hospitals
		host.back(main).tab("department").run(8000, shows(R.id.lv, "妇产科"));
		tap((AbsListView) host.front.findViewById(R.id.lv), "内科");
		host.run(8000, shows(R.id.lv, "黄伟民"));
		assertTrue(host.front instanceof OrderListActivity);
		doctors = rows((AbsListView) host.front.findViewById(R.id.lv));
		// The 内科 list must include doctors 李建国 and 赵明 and must not include 刘晓燕, who was listed
		// under 眼科.
		assertTrue(doctors, doctors.contains("李建国") && doctors.contains("赵明") && !doctors.contains("刘晓燕"));

		// 按医生: the doctors of the recommended hospitals
		host.back(main).tab("doctor").run(8000, shows(R.id.lv, "张立"));
		doctors = rows((AbsListView) host.front.findViewById(R.id.lv));
		// The doctor tab must include 李建国 and must not include 吴刚.
		assertTrue(doctors, doctors.contains("李建国") && !doctors.contains("吴刚"));
	}
}
