package com.hk515.activity.askdoctor;

import static com.hk515.activity.askdoctor.Screens.rows;
import static com.hk515.activity.askdoctor.Screens.shows;
import static com.hk515.activity.askdoctor.Screens.tap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

/** 远程医生: the doctors who take paid questions, by hospital, by department and the recommended ones. */
@RunWith(RobolectricTestRunner.class)
public class FindRemoteDoctorTest {

	@Test
	public void byHospitalByDepartmentAndRecommended() throws Exception {
		StubServerCalls.awaitServer();
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), AskDocIndexActivity.class));
		host.front.findViewById(R.id.pri_doc).performClick();
		host.run(3000, Screens.in(PriDocMainActivity.class));
		// Robolectric's TabHost keeps the tabs' intents without starting them: each tab is started here as the TabHost would
		ShadowTabHost tabs = shadowOf(((PriDocMainActivity) host.front).getTabHost());

		// 按医院: the hospitals with remote doctors, the recommended first
		AppHost tab = new AppHost().start(shadowOf(tabs.getSpecByTag("hospital")).getContentAsIntent());
		tab.run(8000, shows(R.id.lv, "南山区人民医院"));
		String hospitals = rows((AbsListView) tab.front.findViewById(R.id.lv));
		assertTrue(hospitals, hospitals.indexOf("深圳市人民医院") < hospitals.indexOf("南山区人民医院") && !hospitals.contains("深圳市儿童医院"));
		tap((AbsListView) tab.front.findViewById(R.id.lv), "深圳市人民医院");
		host = tab.run(8000, shows(R.id.lv, "眼科"));
		assertTrue(host.front instanceof HospitalHomepageActivity);
		tap((AbsListView) host.front.findViewById(R.id.lv), "眼科");
		host.run(8000, shows(R.id.lv, "刘晓燕"));
		assertTrue(host.front instanceof OrderListActivity);
		String doctors = rows((AbsListView) host.front.findViewById(R.id.lv));
		assertTrue(doctors, doctors.contains("服务费：￥120/月") && doctors.contains("订购") && !doctors.contains("李建国"));

		// 按科室: every department with remote doctors, then its doctors in all hospitals
		host = new AppHost().start(shadowOf(tabs.getSpecByTag("department")).getContentAsIntent());
		host.run(8000, shows(R.id.lv, "妇产科"));
		tap((AbsListView) host.front.findViewById(R.id.lv), "内科");
		host.run(8000, shows(R.id.lv, "黄伟民"));
		assertTrue(host.front instanceof OrderListActivity);
		doctors = rows((AbsListView) host.front.findViewById(R.id.lv));
		assertTrue(doctors, doctors.contains("李建国") && doctors.contains("赵明") && !doctors.contains("刘晓燕"));

		// 按医生: the doctors of the recommended hospitals
		host = new AppHost().start(shadowOf(tabs.getSpecByTag("doctor")).getContentAsIntent());
		host.run(8000, shows(R.id.lv, "张立"));
		doctors = rows((AbsListView) host.front.findViewById(R.id.lv));
		assertTrue(doctors, doctors.contains("李建国") && !doctors.contains("吴刚"));
	}
}
