/*
 * Drives the booking tab against the stub server. It waits for the open cities in the grid, pulls
 * the grid to reload it and taps a city to reach its hospital list. It then refreshes that list,
 * narrows it with a district from the right-hand picker and switches city from the left-hand
 * picker. Every step waits through AppHost.run with a condition before it reads the screen, so the
 * assertions only see finished loads. The @Before method must finish first, because the screen
 * loads its cities as soon as it starts.
 */
package com.hk515.activity.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The booking tab: the open cities, then the hospitals of a city and of one of its districts. */
@RunWith(RobolectricTestRunner.class)
public class ChooseHospitalTest {
	/**
	 * Application context that the launching intent is built from.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		// Blocks until the stub server answers, so the screen's first load has data to read.
		StubServerCalls.awaitServer();
	}

	/**
	 * Builds a wait condition that holds once the rows of the ListViewTest grid, joined into one
	 * text by Lists.rows, contain the given words. It looks the grid up again on each check
	 * because the front activity can change between checks.
	 */
	private static AppHost.Until gridShows(final String words) {
		return new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return Lists.rows((AbsListView) host.front.findViewById(R.id.ListViewTest)).contains(words);
			}
		};
	}

	/** A finger pulls the view down from its top and lets go. */
	private static void pull(View view) {
		// One down time is shared by all events so that they form a single gesture.
		long now = SystemClock.uptimeMillis();
		// The finger goes down at (10, 10), near the view's top.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Moves to y = 60, 110, …, 360: seven moves 50 pixels apart, each stamped y ms after the
		// down, for 350 pixels of drag.
		for (int y = 60; y <= 360; y += 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		// Lets go at the last move's height, 400 ms after the down.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, 10, 360, 0));
	}

	@Test
	public void pickACityThenADistrictThenAnotherCity() throws Exception {
		// Beijing is the last of the three expected cities, so waiting for it means the whole grid
		// has loaded.
		AppHost host = new AppHost().start(new Intent(app, IndexNewActivity.class)).run(10000, gridShows("北京市"));
		AbsListView grid = (AbsListView) host.front.findViewById(R.id.ListViewTest);
		String cities = Lists.rows(grid);
		// the open cities only, with their hospitals and doctors
		assertTrue(cities, cities.contains("深圳市\n4 家医院\n8 名医生\n广州市\n3 家医院\n4 名医生\n北京市\n2 家医院\n2 名医生"));
		// The joined rows are the failure message, so a failed check prints what the grid showed.
		assertFalse(cities, cities.contains("东莞市"));

		// pull the grid down and let go: the cities are loaded again
		pull(host.front.findViewById(R.id.scroll));
		// There is no condition to meet, so the host just runs for 3000 ms to let the reload
		// finish before the grid is read again.
		host.run(3000, null);
		assertTrue(Lists.rows(grid).contains("广州市\n3 家医院"));

		// tap Guangzhou: its hospitals
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Only the grid's attached children are searched. The click goes to the row's
			// rl_informationone view rather than to the row itself.
			if (AppHost.text(grid.getChildAt(i)).startsWith("广州市")) grid.getChildAt(i).findViewById(R.id.rl_informationone).performClick();
		}
		// The first Guangzhou hospital to appear means the hospital list screen is in front and
		// loaded.
		host.run(10000, Lists.shows(R.id.hospital_list, "广州市天河区人民医院"));
		assertTrue(host.front instanceof HospitalListActivity);
		// The screen's title carries the chosen city.
		assertEquals("广州市", ((TextView) host.front.findViewById(R.id.topMenuTitle)).getText().toString());
		String hospitals = Lists.rows((AbsListView) host.front.findViewById(R.id.hospital_list));
		assertTrue(hospitals, hospitals.contains("中山大学附属第一医院") && hospitals.contains("广东省人民医院"));
		assertFalse(hospitals, hospitals.contains("深圳"));

		// pull the hospitals down and let go: the same hospitals again, once each
		AbsListView list = (AbsListView) host.front.findViewById(R.id.hospital_list);
		pull(list);
		// This check runs before the host runs at all, so the header has to switch to its
		// refreshing text while the touch events are handled.
		assertTrue(Lists.rows(list), Lists.rows(list).contains("正在刷新"));
		// The wait ends when the refreshing text is gone, that is, when the reload has finished.
		host.run(5000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return !Lists.rows((AbsListView) host.front.findViewById(R.id.hospital_list)).contains("正在刷新");
			}
		});
		String again = Lists.rows(list);
		// Comparing the whole row text proves the reload neither dropped a hospital nor appended
		// one a second time.
		assertEquals(hospitals, again);
		// at rest the pull hint is out of sight
		assertFalse(again, again.contains("下拉刷新"));

		// the districts of Guangzhou on the right; pick Tianhe
		host.front.findViewById(R.id.showRight).performClick();
		// The district list is filled once the picker opens.
		host.run(5000, Lists.shows(R.id.area_list, "天河区"));
		// Rows are joined with a trailing newline each, so this is the exact list: 不限 first, then
		// the two districts.
		assertEquals("不限\n越秀区\n天河区\n", Lists.rows((AbsListView) host.front.findViewById(R.id.area_list)));
		Lists.tap((AbsListView) host.front.findViewById(R.id.area_list), "天河区");
		// Both halves are needed: right after the tap the old unfiltered rows can still show the
		// Tianhe hospital.
		host.run(5000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				String rows = Lists.rows((AbsListView) host.front.findViewById(R.id.hospital_list));
				return rows.contains("广州市天河区人民医院") && !rows.contains("广东省人民医院");
			}
		});
		hospitals = Lists.rows((AbsListView) host.front.findViewById(R.id.hospital_list));
		assertTrue(hospitals, hospitals.contains("广州市天河区人民医院") && !hospitals.contains("中山大学附属第一医院"));
		// The right-hand button's label becomes the chosen district.
		assertEquals("天河区", ((TextView) host.front.findViewById(R.id.showRight)).getText().toString());

		// the cities on the left; pick Beijing
		host.front.findViewById(R.id.showLeft).performClick();
		// The city picker fills its list before a city can be tapped.
		host.run(5000, Lists.shows(R.id.city_list, "北京市"));
		Lists.tap((AbsListView) host.front.findViewById(R.id.city_list), "北京市");
		// A Beijing hospital appearing means the list reloaded for the new city.
		host.run(5000, Lists.shows(R.id.hospital_list, "北京协和医院"));
		hospitals = Lists.rows((AbsListView) host.front.findViewById(R.id.hospital_list));
		assertTrue(hospitals, hospitals.contains("北京大学第三医院") && !hospitals.contains("广州"));
		assertEquals("北京市", ((TextView) host.front.findViewById(R.id.topMenuTitle)).getText().toString());
		// Switching city resets the district button to its plain label, so no Guangzhou district
		// filter carries over.
		assertEquals("区域", ((TextView) host.front.findViewById(R.id.showRight)).getText().toString());
	}
}
