/*
 * Two tests of the online-hospital screens against the stub server. The first goes from the index
 * to the city list, the hospital list, a hospital's home and its introduction WebView. It then
 * returns to that home to open a department's free doctors. Last, it starts a fresh index to show
 * that the chosen city is kept and the city list is skipped. The second test opens the hospital
 * list directly and simulates a pull-down. It checks the release header, that the list refreshes,
 * and that no row's activity is started.
 */
package com.hk515.activity.askdoctor;

import static com.hk515.AppHost.in;
import static com.hk515.Lists.shows;
import static com.hk515.Lists.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 网络医院: pick a city, a hospital of it, read its introduction and open a department's doctors. */
@RunWith(RobolectricTestRunner.class)
public class BrowseOnlineHospitalsTest {

	@Test
	public void cityThenHospitalThenDepartmentDoctors() throws Exception {
		StubServerCalls.awaitServer();
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), AskDocIndexActivity.class));
		host.front.findViewById(R.id.hospital).performClick();
		// no city chosen yet: the city list of the online hospitals comes first
		host.run(8000, shows(R.id.lv, "广州市"));
		assertTrue(host.front instanceof ChoiceCityActivity);
		tap((AbsListView) host.front.findViewById(R.id.lv), "深圳市");

		host.run(8000, shows(R.id.lv, "北京大学深圳医院"));
		assertTrue(host.front instanceof HospitalActivity);
		String hospitals = Lists.rows((AbsListView) host.front.findViewById(R.id.lv));
		// The header must count 2 hospitals for the city and include 深圳市人民医院.
		assertTrue(hospitals, hospitals.contains("深圳市（2家医院）") && hospitals.contains("深圳市人民医院"));
		// 深圳市儿童医院 must not be listed, and the pull header text "下拉刷新" must not be among the rows
		// while the list is at rest.
		assertTrue(hospitals, !hospitals.contains("深圳市儿童医院") && !hospitals.contains("下拉刷新"));
		tap((AbsListView) host.front.findViewById(R.id.lv), "深圳市人民医院");

		host.run(8000, shows(R.id.lv, "眼科"));
		assertTrue(host.front instanceof HospitalHomepageActivity);
		assertEquals("深圳市人民医院", ((TextView) host.front.findViewById(R.id.topMenuTitle)).getText().toString());
		// The hospital home is kept so the test can return to it with host.back after the
		// introduction screen.
		Activity home = host.front;
		home.findViewById(R.id.img_hospital).performClick();
		host.run(3000, in(HospitalIntroduceActivity.class));
		assertTrue(host.front instanceof HospitalIntroduceActivity);
		// With no condition the run uses its whole time, so the introduction can finish loading
		// before the WebView is read.
		host.run(8000, null);
		// Robolectric's WebView shadow records what the activity passed to loadDataWithBaseURL;
		// the address text is checked in that HTML.
		String page = shadowOf((WebView) host.front.findViewById(R.id.hos_abouthos)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("东门北路1017号"));

		// back on the hospital's page, a department lists its doctors of the online hospital
		host.back(home);
		// The tap goes to the kept home's own list, which is in front again after host.back.
		tap((AbsListView) home.findViewById(R.id.lv), "内科");
		host.run(8000, shows(R.id.lv, "王慧"));
		assertTrue(host.front instanceof FreeDocListActivity);
		String doctors = Lists.rows((AbsListView) host.front.findViewById(R.id.lv));
		// The free doctor list must contain 李建国 and its 提问 button, but not 陈志强.
		assertTrue(doctors, doctors.contains("李建国") && !doctors.contains("陈志强") && doctors.contains("提问"));

		// the city is remembered: 网络医院 opens its hospitals straight away
		host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), AskDocIndexActivity.class));
		host.front.findViewById(R.id.hospital).performClick();
		host.run(8000, shows(R.id.lv, "深圳市人民医院"));
		assertTrue(host.front instanceof HospitalActivity);
	}

	@Test
	public void pullingTheListDownRefreshesItWithoutOpeningARow() throws Exception {
		StubServerCalls.awaitServer();
		// CityID goes in as a String and HospitalType as an int, bypassing the city choice.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HospitalActivity.class).putExtra("CityID", "101").putExtra("HospitalType", 1);
		AppHost host = new AppHost().start(intent).run(8000, shows(R.id.lv, "深圳市人民医院"));
		AbsListView list = (AbsListView) host.front.findViewById(R.id.lv);
		Lists.rows(list);
		// Lists.pull returns the gesture's start time t. The ACTION_UP below uses t as its down
		// time and t + 200 as its event time, so the list takes it as the end of that same
		// gesture, released at (100, 450).
		long t = Lists.pull(list);
		// Before release, the header must already show the release-to-refresh text.
		assertTrue(Lists.rows(list), Lists.rows(list).contains("松开刷新数据"));
		list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 450, 0));
		host.run(8000, new AppHost.Until() {
			@Override
			public boolean done(AppHost h) {
				// The refresh is over once "正在刷新" no longer appears in the rows.
				return !Lists.rows((AbsListView) h.front.findViewById(R.id.lv)).contains("正在刷新");
			}
		});
		// a tap would open the row a little later
		host.run(1000, null);
		assertTrue(host.front.getClass().getName(), host.front instanceof HospitalActivity);
		assertTrue(Lists.rows(list), Lists.rows(list).contains("北京大学深圳医院"));
	}
}
