/*
 * Opens the search tab's hospital page and picks a city in FindCityActivity, which returns to the
 * same search screen with the city shown. It then types part of a name and searches. The results
 * are limited to that city and that name. Picking one opens BespeakDepartmentsActivity, whose
 * intent must carry the hospital's data under "DATA".
 */
package com.hk515.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.activity.askdoctor.FindCityActivity;
import com.hk515.activity.registration.BespeakDepartmentsActivity;
import com.hk515.entity.NewHospitalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search tab's 找医院: a city and a part of the name find hospitals, one leads to its departments for booking. */
@RunWith(RobolectricTestRunner.class)
public class FindHospitalTest {

	@Test
	public void hospitalFoundByCityAndNameLeadsToBooking() throws Exception {
		// The city picker and the search read from the server, so it must answer first.
		StubServerCalls.awaitServer();
		// Starts the search tab and selects its page named FindyyAct.
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), Find_main.class)).tab("FindyyAct");
		Activity find = host.front;
		// With no city chosen yet, the page shows 不限.
		assertTrue(host.text(), host.text().contains("不限"));
		find.findViewById(R.id.rl_city).performClick();
		// The picker is ready once its list shows Shenzhen.
		host.run(10000, AppHost.shows(FindCityActivity.class, "深圳市"));
		host.pick(R.id.lv, "深圳市");
		host.front.findViewById(R.id.btnTopMore).performClick();
		// the picker closes and the search screen comes back with the choice
		host.run(3000, AppHost.in(FindHospitalAct.class));
		// The choice comes back to the existing search screen, not to a new one.
		assertSame(find, host.front);
		assertTrue(host.text(), host.text().contains("深圳市"));

		((EditText) find.findViewById(R.id.et_doc)).setText("北京大学");
		find.findViewById(R.id.btn_ok).performClick();
		// The wait ends on the Shenzhen hospital whose name contains the typed text.
		host.run(10000, AppHost.shows(SearchHospitalAct.class, "北京大学深圳医院"));
		// 北京大学第三医院 is in 北京市
		assertFalse(host.text(), host.text().contains("北京大学第三医院"));
		// Picking the found hospital leads to its departments for booking.
		host.pick(R.id.lv, "北京大学深圳医院");
		host.run(5000, AppHost.in(BespeakDepartmentsActivity.class));
		assertEquals(BespeakDepartmentsActivity.class, host.front.getClass());
		// The department screen gets the whole hospital record as a serializable extra; its name
		// must match the tapped row.
		assertEquals("北京大学深圳医院", ((NewHospitalInfo) host.front.getIntent().getSerializableExtra("DATA")).getHosName());
	}
}
