/*
 * Drives the find-a-doctor screens against the stub server, each test creating an account through
 * Accounts.newAccount and starting an AppHost on one activity. The first test goes from the city
 * list to the department list to the doctor list, narrows that list through the filter spinners,
 * then opens one profile, where the follow button is pressed twice and the fan count must rise by
 * one and fall back. The second test seeds seven follows through Weibo.follow, then pages the
 * followed-doctor list and the private-doctor list through their footer rows. Every wait goes
 * through host.run with a limit and a condition.
 */
package com.hk515.activity.weibo;

import static com.hk515.AppHost.in;
import static com.hk515.activity.weibo.Weibo.answer;
import static com.hk515.activity.weibo.Weibo.more;
import static com.hk515.activity.weibo.Weibo.moreTappingTheFooterRow;
import static com.hk515.activity.weibo.Weibo.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.activity.yygh.YyhyListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Doctors found by city and department, one's profile followed and unfollowed; the followed doctors to book, the private doctors. */
@RunWith(RobolectricTestRunner.class)
public class FindDoctorsTest {

	@Before
	public void server() throws Exception {
		// Runs before each test, so no screen is started until awaitServer has returned.
		StubServerCalls.awaitServer();
	}

	/**
	 * Throws ClassCastException if the id belongs to a view that is not a TextView, and
	 * NullPointerException if the front activity has no view with that id.
	 */
	private static String label(AppHost host, int id) {
		return ((TextView) host.front.findViewById(id)).getText().toString();
	}

	@Test
	public void aDoctorFoundByCityAndDepartmentIsFollowedAndUnfollowed() throws Exception {
		Accounts.newAccount(true);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), WBfindcityActivity.class));
		host.pick(R.id.CityListView2, "广州市");
		// The department list belongs to the next activity, so the test must be on it before a
		// department can be picked.
		host.run(5000, in(WBfindksActivity.class));
		host.pick(R.id.KesiListView, "内科");
		// A known doctor's name appearing is the sign that the list has loaded; the rows are read
		// only after that.
		host.run(10000, Lists.shows(R.id.ksfinddoctorlistView, "张立"));
		String doctors = rows(host, R.id.ksfinddoctorlistView);
		// Rows come back joined by newlines, so a full row reads as the name, a newline, then
		// hospital, department and title; the third doctor must be absent from this department's
		// list.
		assertTrue(doctors, doctors.contains("李建国\n深圳市人民医院 心血管内科 主任医师") && doctors.contains("黄伟民") && !doctors.contains("陈志强"));

		// the city: 广东省, 广州市
		host.front.findViewById(R.id.btnTopSX).performClick();
		((Spinner) host.front.findViewById(R.id.sp_con)).setSelection(0);
		// A null condition just lets 500 pass so that the city spinner can fill for the chosen
		// province.
		host.run(500, null);
		Spinner city = (Spinner) host.front.findViewById(R.id.sp_cit);
		// Checks position 1 before selecting it, so that the index is known to mean that city.
		assertEquals("广州市", city.getAdapter().getItem(1).toString());
		city.setSelection(1);
		host.run(10000, Lists.shows(R.id.ksfinddoctorlistView, "中山大学附属第一医院"));
		doctors = rows(host, R.id.ksfinddoctorlistView);
		// A doctor from another city who was listed before must now be gone, which shows the city
		// filter took effect.
		assertTrue(doctors, doctors.contains("黄伟民") && !doctors.contains("李建国"));

		Lists.tap((AbsListView) host.front.findViewById(R.id.ksfinddoctorlistView), "黄伟民");
		host.run(10000, in(WBgrysziliaoActivity.class));
		assertEquals("中山大学附属第一医院心血管内科主任医师", label(host, R.id.ys_renzheng));
		// The baseline for both checks below: if the label reads 12, following must show 13 and
		// unfollowing must show 12 again.
		int fans = Integer.parseInt(label(host, R.id.textView_FS));
		host.front.findViewById(R.id.Btn_delete).performClick();
		// Each click opens a confirm dialog that answer accepts; the button label then toggles
		// between unfollow and follow.
		answer(host, true);
		assertEquals("取消关注", label(host, R.id.Btn_delete));
		assertEquals(String.valueOf(fans + 1), label(host, R.id.textView_FS));
		host.front.findViewById(R.id.Btn_delete).performClick();
		answer(host, true);
		assertEquals("加关注", label(host, R.id.Btn_delete));
		assertEquals(String.valueOf(fans), label(host, R.id.textView_FS));

		// what the doctor is good at, in full
		host.front.findViewById(R.id.lin_doc1).performClick();
		host.run(5000, in(WBcontentbActivity.class));
		assertEquals("冠心病介入治疗", label(host, R.id.txt_content));
	}

	@Test
	public void theFollowedDoctorsOpenTheirBookingAndThePrivateDoctorsArePaged() throws Exception {
		String name = Accounts.newAccount(true);
		// The ids 9001 to 9007 inclusive give seven follows, enough that the later doctor is
		// reached only by tapping the footer row.
		for (int id = 9001; id <= 9007; id++) Weibo.follow(name, String.valueOf(id));
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), WBfindksAct.class));
		host.run(10000, Lists.shows(R.id.ksListView, "刘晓燕"));
		moreTappingTheFooterRow(host, R.id.ksListView, "李建国");
		host.pick(R.id.ksListView, "刘晓燕");
		host.run(10000, in(YyhyListActivity.class));
		// The booking screen is opened with the doctor's id and hospital name as string extras.
		assertEquals("4", host.front.getIntent().getStringExtra("DocId"));
		assertEquals("深圳市人民医院", host.front.getIntent().getStringExtra("HosName"));

		host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), WBfinddoctActivity.class));
		host.run(10000, Lists.shows(R.id.ksfinddoctorlistView, "李建国"));
		// The doctor is absent before more is called and present after it, which proves that a
		// second page was loaded.
		assertTrue(rows(host, R.id.ksfinddoctorlistView), !rows(host, R.id.ksfinddoctorlistView).contains("林芳"));
		more(host, R.id.ksfinddoctorlistView, "林芳");
		String all = rows(host, R.id.ksfinddoctorlistView);
		assertTrue(all, all.contains("马骏") && !all.contains("陈志强"));
	}
}
