/*
 * Drives the doctor-search form in two Robolectric tests. Each test starts the app on a different
 * screen, opens the form from that screen's top-right button, picks a city and a department
 * through choose, and confirms. choose clicks a form row, waits for the picker's list to show the
 * choice, reads every listed row, taps the choice, confirms and goes back to the form. Because of
 * that, the form Activity captured before the picks is the one whose labels and buttons are used
 * afterwards. The cities, departments and doctors asserted all come from the server that
 * StubServerCalls.awaitServer waits for.
 */
package com.hk515.activity.askdoctor;

import static com.hk515.Lists.rows;
import static com.hk515.Lists.shows;
import static com.hk515.Lists.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.hk515.AppHost;
import com.hk515.Lists;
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
		// Started from the private-doctor screen, the search is expected to end on
		// OrderListActivity; the second test starts from HospitalActivity and ends on
		// FreeDocListActivity instead.
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), PriDocMainActivity.class));
		host.front.findViewById(R.id.btnTopMore).performClick();
		host.run(3000, AppHost.in(FindDocMainActivity.class));
		Activity form = host.front;
		// Before any pick, the city label reads 不限.
		assertEquals("不限", ((TextView) form.findViewById(R.id.txt_choice_city)).getText().toString());

		// the cities that have remote doctors
		String cities = choose(host, form, R.id.rl_city, FindCityActivity.class, "广州市");
		// The picker's listing is the assertion message, so a failure shows what was offered: 北京市
		// must be there and 长沙市 must not.
		assertTrue(cities, cities.contains("北京市") && !cities.contains("长沙市"));
		assertEquals("广州市", ((TextView) form.findViewById(R.id.txt_choice_city)).getText().toString());
		choose(host, form, R.id.rl_department, FindDepartmentsActivity.class, "妇产科");
		assertEquals("妇产科", ((TextView) form.findViewById(R.id.txt_choice_department)).getText().toString());

		((EditText) form.findViewById(R.id.et_doc)).setText("林");
		form.findViewById(R.id.btn_ok).performClick();
		// Results arrive from the server, so the run ends only once the list shows 林芳 (limit 8000
		// ms).
		host.run(8000, shows(R.id.lv, "林芳"));
		assertTrue(host.front instanceof OrderListActivity);
		String doctors = rows((AbsListView) host.front.findViewById(R.id.lv));
		// The name filter 林 must keep 广东省人民医院's doctor and drop 孙丽 and 黄伟民.
		assertTrue(doctors, doctors.contains("广东省人民医院") && !doctors.contains("孙丽") && !doctors.contains("黄伟民"));
	}

	@Test
	public void freeDoctorOfTheOnlineHospitalsByCityAndDepartment() throws Exception {
		StubServerCalls.awaitServer();
		// The hospital list is opened with the CityID and HospitalType extras that its own caller
		// supplies.
		Intent hospitals = new Intent(RuntimeEnvironment.getApplication(), HospitalActivity.class).putExtra("CityID", "101").putExtra("HospitalType", 1);
		AppHost host = new AppHost().start(hospitals);
		host.front.findViewById(R.id.btnTopMore).performClick();
		host.run(3000, AppHost.in(FindDocMainActivity.class));
		Activity form = host.front;
		// only the cities and departments of the online hospitals' doctors
		assertTrue(!choose(host, form, R.id.rl_city, FindCityActivity.class, "广州市").contains("北京市"));
		assertTrue(!choose(host, form, R.id.rl_department, FindDepartmentsActivity.class, "外科").contains("儿科"));
		// No name is typed, so only the city and the department narrow this search.
		form.findViewById(R.id.btn_ok).performClick();
		host.run(8000, shows(R.id.lv, "郑海"));
		assertTrue(host.front instanceof FreeDocListActivity);
		String doctors = rows((AbsListView) host.front.findViewById(R.id.lv));
		assertTrue(doctors, doctors.contains("提问") && !doctors.contains("黄伟民") && !doctors.contains("陈志强"));
	}

	/** Opens the picker of the form's row, taps the choice, confirms and is back on the form; answers what the picker listed. */
	static String choose(AppHost host, Activity form, int rowId, Class<? extends Activity> picker, String choice) throws Exception {
		form.findViewById(rowId).performClick();
		host.run(8000, shows(R.id.lv, choice));
		// The front class name is the message, so a wrong screen is named in the failure.
		assertTrue(host.front.getClass().getName(), picker.isInstance(host.front));
		// The rows are read before the tap, so the returned text is the picker's full offer.
		String listed = rows((AbsListView) host.front.findViewById(R.id.lv));
		tap((AbsListView) host.front.findViewById(R.id.lv), choice);
		host.front.findViewById(R.id.btnTopMore).performClick();
		// Confirming must finish the picker; otherwise host.back would not land on the form.
		assertTrue(host.front.isFinishing());
		// The caller's next pick or OK click uses form, so the host is returned to it here.
		host.back(form);
		return listed;
	}
}
