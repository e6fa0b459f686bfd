package com.hk515.activity.yygh;

import static com.hk515.activity.yygh.Ui.label;
import static com.hk515.activity.yygh.Ui.rows;
import static com.hk515.activity.yygh.Ui.shows;
import static com.hk515.activity.yygh.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AbsListView;

import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.StubServerCalls;
import com.hk515.activity.IndexnewAct;
import com.hk515.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older booking city screen: the open cities (a pull-up adds none), then the hospitals of one, of one of its districts, of the whole city again from the city list, of another city. */
@RunWith(RobolectricTestRunner.class)
public class ChooseBookingCityTest {
	@Test
	public void pickGuangzhouThenTianheThenBeijing() throws Exception {
		StubServerCalls.awaitServer();
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), IndexnewAct.class));
		assertTrue(shows(host, R.id.ListViewTest, "北京市", IndexnewAct.class));
		String cities = rows(host, R.id.ListViewTest);
		assertTrue(cities, cities.contains("广州市\n3 家医院\n4 名医生") && !cities.contains("东莞市"));
		((IndexnewAct) host.front).loadMore();
		assertEquals(cities, rows(host, R.id.ListViewTest));
		Lists.row((AbsListView) host.front.findViewById(R.id.ListViewTest), "广州市").findViewById(R.id.rl_informationone).performClick();
		assertTrue(shows(host, R.id.hospital_list, "广州市天河区人民医院", NewyyghHosAct.class));
		assertEquals("广州市", label(host, R.id.topMenuTitle));
		String hospitals = rows(host, R.id.hospital_list);
		assertTrue(hospitals, hospitals.contains("广东省人民医院") && !hospitals.contains("深圳"));

		// the districts on the right: Tianhe
		host.front.findViewById(R.id.showRight).performClick();
		tap(host, R.id.area_list, "天河区");
		assertEquals("不限\n越秀区\n天河区\n", rows(host, R.id.area_list));
		host.run(5000, Lists.shows(R.id.showRight, "天河区"));
		assertTrue(shows(host, R.id.hospital_list, "广州市天河区人民医院", NewyyghHosAct.class));
		assertTrue(rows(host, R.id.hospital_list), !rows(host, R.id.hospital_list).contains("广东省人民医院"));

		// the city list again: a new hospital list starts with the whole city
		host.start(new Intent(RuntimeEnvironment.getApplication(), IndexnewAct.class));
		assertTrue(shows(host, R.id.ListViewTest, "广州市", IndexnewAct.class));
		Lists.row((AbsListView) host.front.findViewById(R.id.ListViewTest), "广州市").findViewById(R.id.rl_informationone).performClick();
		assertTrue(shows(host, R.id.hospital_list, "广东省人民医院", NewyyghHosAct.class));
		assertEquals("区域", label(host, R.id.showRight));

		// the cities on the left: Beijing
		host.front.findViewById(R.id.showLeft).performClick();
		tap(host, R.id.city_list, "北京市(2家医院)");
		assertTrue(shows(host, R.id.hospital_list, "北京协和医院", NewyyghHosAct.class));
		hospitals = rows(host, R.id.hospital_list);
		assertTrue(hospitals, hospitals.contains("北京大学第三医院") && !hospitals.contains("广州"));
		assertEquals("北京市", label(host, R.id.topMenuTitle));
		assertEquals("区域", label(host, R.id.showRight));
	}
}
