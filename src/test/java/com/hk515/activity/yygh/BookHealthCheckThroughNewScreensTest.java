package com.hk515.activity.yygh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.TextView;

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
	private final Context app = RuntimeEnvironment.getApplication();

	static String label(AppHost host, int id) {
		return ((TextView) host.front.findViewById(id)).getText().toString();
	}

	/** Taps the back button of the screen in front and waits for the one below. */
	static void back(AppHost host, Activity below) throws Exception {
		host.front.findViewById(R.id.btn_back).performClick();
		host.run(3000, AppHost.in(below.getClass()));
		assertTrue(host.front == below);
	}

	@Test
	public void bookTheWomensCheckAtNanshan() throws Exception {
		Accounts.newAccount(true);
		// the hospital row of the older hospital list, as it hands it on
		NewHospitalInfo hospital = new NewHospitalInfo();
		hospital.setHosId(4);
		hospital.setHosName("南山区人民医院");
		hospital.setIsHealthCheck(true);
		AppHost host = new AppHost().start(new Intent(app, NewtjlistAct.class).putExtra("DATA", hospital));
		host.run(10000, Lists.shows(R.id.ks_list, "女性专项体检套餐"));
		assertTrue(host.front instanceof NewtjlistAct);
		Activity meals = host.front;
		assertEquals("乘车路线: 凭身份证到体检中心登记", label(host, R.id.luxian_title));

		Lists.row((AbsListView) host.front.findViewById(R.id.ks_list), "查看详细介绍").findViewById(R.id.layHospital).performClick();
		host.run(10000, Lists.shows(R.id.tjcenter_list, "桃园路院区"));
		assertTrue(host.front instanceof NewtjcenterAct);
		back(host, meals);

		Lists.tap((AbsListView) host.front.findViewById(R.id.ks_list), "女性专项体检套餐");
		host.run(10000, Lists.shows(R.id.haoyuan_list, "个号源"));
		assertTrue(host.front instanceof NewtjhyAct);
		Activity days = host.front;
		assertEquals("会员价：650元", label(host, R.id.docgroup_contentPrice));

		Lists.row((AbsListView) host.front.findViewById(R.id.haoyuan_list), "查看详情").performClick();
		host.run(10000, Lists.shows(R.id.ks_list, "乳腺彩超"));
		assertTrue(host.front instanceof NewtjaboutAct);
		assertTrue(AppHost.text(Lists.row((AbsListView) host.front.findViewById(R.id.ks_list), "妇科检查")).contains("筛查妇科疾病"));
		back(host, days);

		Lists.row((AbsListView) host.front.findViewById(R.id.haoyuan_list), "个号源").findViewById(R.id.img01).performClick();
		host.run(10000, Lists.shows(R.id.txt_pointsAddress, "桃园路院区"));
		assertTrue(host.front instanceof PhysicalConfirmActivity);
		assertEquals("女性专项体检套餐", label(host, R.id.labKsName));
		host.front.findViewById(R.id.btn_Ok).performClick();
		host.run(10000, AppHost.in(PhysicalSuccessActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof PhysicalSuccessActivity);
		assertEquals("深圳市南山区桃园路89号", label(host, R.id.userName));
	}
}
