package com.hk515.activity.askdoctor;

import static com.hk515.activity.askdoctor.Screens.backTo;
import static com.hk515.activity.askdoctor.Screens.rows;
import static com.hk515.activity.askdoctor.Screens.shows;
import static com.hk515.activity.askdoctor.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 找医生: a remote doctor by city, department and name. */
@RunWith(RobolectricTestRunner.class)
public class SearchDoctorTest {

	@Test
	public void byCityDepartmentAndName() throws Exception {
		StubServerCalls.awaitServer();
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), PriDocMainActivity.class));
		host.front.findViewById(R.id.btnTopMore).performClick();
		host.run(3000, Screens.in(FindDocMainActivity.class));
		Activity form = host.front;
		assertEquals("不限", ((TextView) form.findViewById(R.id.txt_choice_city)).getText().toString());

		// the cities that have remote doctors
		form.findViewById(R.id.rl_city).performClick();
		host.run(8000, shows(R.id.lv, "北京市"));
		assertTrue(host.front instanceof FindCityActivity);
		String cities = rows((AbsListView) host.front.findViewById(R.id.lv));
		assertTrue(cities, cities.contains("广州市") && !cities.contains("长沙市"));
		tap((AbsListView) host.front.findViewById(R.id.lv), "广州市");
		host.front.findViewById(R.id.btnTopMore).performClick();
		assertTrue(host.front.isFinishing());
		backTo(host, form);
		assertEquals("广州市", ((TextView) form.findViewById(R.id.txt_choice_city)).getText().toString());

		form.findViewById(R.id.rl_department).performClick();
		host.run(8000, shows(R.id.lv, "妇产科"));
		assertTrue(host.front instanceof FindDepartmentsActivity);
		tap((AbsListView) host.front.findViewById(R.id.lv), "妇产科");
		host.front.findViewById(R.id.btnTopMore).performClick();
		backTo(host, form);
		assertEquals("妇产科", ((TextView) form.findViewById(R.id.txt_choice_department)).getText().toString());

		((EditText) form.findViewById(R.id.et_doc)).setText("林");
		form.findViewById(R.id.btn_ok).performClick();
		host.run(8000, shows(R.id.lv, "林芳"));
		assertTrue(host.front instanceof OrderListActivity);
		String doctors = rows((AbsListView) host.front.findViewById(R.id.lv));
		assertTrue(doctors, doctors.contains("广东省人民医院") && !doctors.contains("孙丽") && !doctors.contains("黄伟民"));
	}

	@Test
	public void freeDoctorOfTheOnlineHospitalsByCityAndDepartment() throws Exception {
		StubServerCalls.awaitServer();
		Intent hospitals = new Intent(RuntimeEnvironment.getApplication(), HospitalActivity.class).putExtra("CityID", "101").putExtra("HospitalType", 1);
		AppHost host = new AppHost().start(hospitals);
		host.front.findViewById(R.id.btnTopMore).performClick();
		host.run(3000, Screens.in(FindDocMainActivity.class));
		Activity form = host.front;
		// only the cities and departments of the online hospitals' doctors
		form.findViewById(R.id.rl_city).performClick();
		host.run(8000, shows(R.id.lv, "广州市"));
		assertTrue(!rows((AbsListView) host.front.findViewById(R.id.lv)).contains("北京市"));
		tap((AbsListView) host.front.findViewById(R.id.lv), "广州市");
		host.front.findViewById(R.id.btnTopMore).performClick();
		backTo(host, form);
		form.findViewById(R.id.rl_department).performClick();
		host.run(8000, shows(R.id.lv, "外科"));
		assertTrue(!rows((AbsListView) host.front.findViewById(R.id.lv)).contains("儿科"));
		tap((AbsListView) host.front.findViewById(R.id.lv), "外科");
		host.front.findViewById(R.id.btnTopMore).performClick();
		backTo(host, form);
		form.findViewById(R.id.btn_ok).performClick();
		host.run(8000, shows(R.id.lv, "郑海"));
		assertTrue(host.front instanceof FreeDocListActivity);
		String doctors = rows((AbsListView) host.front.findViewById(R.id.lv));
		assertTrue(doctors, doctors.contains("提问") && !doctors.contains("黄伟民") && !doctors.contains("陈志强"));
	}
}
