/*
 * Books a women's health check at one hospital through the older health-check screens for a new
 * logged-in account. The meal list is started with a hospital entity in its DATA extra, as the
 * hospital list would hand it on. From there the test checks the centre's points and one meal's
 * contents on their detail screens, then picks a day. It confirms the form until the success
 * screen shows the centre's address.
 */
package com.hk515.activity.yygh;

import static com.hk515.activity.yygh.Ui.label;
import static com.hk515.activity.yygh.Ui.look;
import static com.hk515.activity.yygh.Ui.shows;
import static com.hk515.activity.yygh.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AbsListView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.activity.R;
import com.hk515.activity.registration.PhysicalConfirmActivity;
import com.hk515.activity.registration.PhysicalSuccessActivity;
import com.hk515.entity.NewHospitalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A health check through the older screens: set meals, the centre's points, days, what the meal holds, the form, the receipt. */
@RunWith(RobolectricTestRunner.class)
public class BookHealthCheckThroughNewScreensTest {
	@Test
	public void bookTheWomensCheckAtNanshan() throws Exception {
		Accounts.newAccount(true);
		// the hospital row of the older hospital list, as it hands it on
		NewHospitalInfo hospital = new NewHospitalInfo();
		// Only the id, name and health-check flag are set; every other field of the entity keeps
		// its default.
		hospital.setHosId(4);
		hospital.setHosName("南山区人民医院");
		hospital.setIsHealthCheck(true);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), NewtjlistAct.class).putExtra("DATA", hospital));
		assertTrue(shows(host, R.id.ks_list, "女性专项体检套餐", NewtjlistAct.class));
		assertEquals("乘车路线: 凭身份证到体检中心登记", label(host, R.id.luxian_title));
		AbsListView meals = (AbsListView) host.front.findViewById(R.id.ks_list);
		// The link to the centre's details sits in a list row that is found by its text, just like
		// a data row.
		look(host, Lists.row(meals, "查看详细介绍").findViewById(R.id.layHospital), R.id.tjcenter_list, "桃园路院区", NewtjcenterAct.class, R.id.btn_back);

		tap(host, R.id.ks_list, "女性专项体检套餐");
		assertTrue(shows(host, R.id.haoyuan_list, "个号源", NewtjhyAct.class));
		assertEquals("会员价：650元", label(host, R.id.docgroup_contentPrice));
		look(host, Lists.row((AbsListView) host.front.findViewById(R.id.haoyuan_list), "查看详情"), R.id.ks_list, "筛查妇科疾病", NewtjaboutAct.class, R.id.btn_back);

		// The day row is found by its slot-count text, and its image view is clicked rather than
		// the row itself.
		Lists.row((AbsListView) host.front.findViewById(R.id.haoyuan_list), "个号源").findViewById(R.id.img01).performClick();
		assertTrue(shows(host, R.id.txt_pointsAddress, "桃园路院区", PhysicalConfirmActivity.class));
		assertEquals("女性专项体检套餐", label(host, R.id.labKsName));
		host.front.findViewById(R.id.btn_Ok).performClick();
		// If the success screen has not arrived within ten seconds, the failure message names the
		// class that is in front instead.
		assertTrue(host.front.getClass().getName(), host.run(10000, AppHost.in(PhysicalSuccessActivity.class)).front instanceof PhysicalSuccessActivity);
		// On this receipt the userName view holds the centre's address, not a person's name.
		assertEquals("深圳市南山区桃园路89号", label(host, R.id.userName));
	}
}
