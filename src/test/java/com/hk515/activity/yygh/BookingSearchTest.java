package com.hk515.activity.yygh;

import static com.hk515.activity.yygh.Ui.label;
import static com.hk515.activity.yygh.Ui.rows;
import static com.hk515.activity.yygh.Ui.shows;
import static com.hk515.activity.yygh.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older booking search: hospitals by name, departments by city and kind, doctors by name. */
@RunWith(RobolectricTestRunner.class)
public class BookingSearchTest {
	/** Picks the spinner's item with the text, as a finger in its drop-down would. */
	static void choose(AppHost host, int id, String text) throws Exception {
		Spinner spinner = (Spinner) host.front.findViewById(id);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(text)) spinner.setSelection(i);
		}
		host.run(300, null);
		assertEquals(text, spinner.getSelectedItem().toString());
	}

	/** Picks the city, types the name (or picks the kind of department), and searches. */
	static void search(AppHost host, String city, String name, String kind) throws Exception {
		choose(host, R.id.spinnerArea, city);
		if (name != null) host.type(R.id.txtfind, name);
		if (kind != null) choose(host, R.id.spinnerks, kind);
		host.front.findViewById(R.id.btnSearch).performClick();
	}

	/** Taps the button, a second after the last tap that opened a screen (one within a second is taken for the same tap). */
	static void tapLater(AppHost host, int button) throws Exception {
		host.run(1100, null);
		host.front.findViewById(button).performClick();
		host.run(1100, null);
	}

	@Test
	public void findHospitalsDepartmentsAndDoctors() throws Exception {
		StubServerCalls.awaitServer();
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), YyghSearchHospitalActivity.class));
		search(host, "深圳市", "儿童", null);
		assertTrue(shows(host, R.id.HospitalListView, "深圳市儿童医院", YyghHospitalViewActivity.class));
		assertEquals("深圳市儿童医院\n0755-83936101\n深圳市福田区益田路7019号\n", rows(host, R.id.HospitalListView));

		// departments of a kind in a city, with their hospitals
		tapLater(host, R.id.btnGoSeach);
		tapLater(host, R.id.btn_Findks);
		assertTrue(host.front instanceof YyghSearchHospitalActivity2);
		assertEquals("科室名称：", label(host, R.id.txthospitalName));
		search(host, "深圳市", null, "内科");
		assertTrue(shows(host, R.id.ksListView, "呼吸内科", YyghKsListActivity.class));
		String departments = rows(host, R.id.ksListView);
		assertTrue(departments, departments.contains("消化内科") && departments.contains("北京大学深圳医院") && !departments.contains("普通外科"));
		// each row opens the doctors of its own hospital, also after another row was opened
		for (String[] row : new String[][] { { "消化内科", "赵明", "北京大学深圳医院" }, { "呼吸内科", "吴刚", "南山区人民医院" } }) {
			host.run(1100, null);
			tap(host, R.id.ksListView, row[0]);
			assertTrue(row[1], shows(host, R.id.ksDoctorListView, row[1], YyghKsdoctorListActivity.class));
			assertEquals(row[2], host.front.getIntent().getStringExtra("HosName"));
			host.front.findViewById(R.id.btnTopBack).performClick();
			host.run(3000, AppHost.in(YyghKsListActivity.class));
		}

		// doctors by name in a city
		tapLater(host, R.id.btnGoSeach);
		tapLater(host, R.id.btn_Findys);
		assertTrue(host.front instanceof YyghSearchHospitalActivity3);
		assertEquals("医生名称：", label(host, R.id.txthospitalName));
		search(host, "广州市", "林", null);
		assertTrue(shows(host, R.id.ksDoctorListView, "林芳", YyghKsdoctorListActivity.class));
		assertEquals("林芳\n主任医师\n高危妊娠、产前诊断\n", rows(host, R.id.ksDoctorListView));
	}
}
