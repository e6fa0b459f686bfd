package com.hk515.activity.askdoctor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen's banners open what they show: an interview, a doctor, a hospital, an organisation. */
@RunWith(RobolectricTestRunner.class)
public class HomeBannerTest {

	@Test
	public void eachBannerOpensItsContent() throws Exception {
		StubServerCalls.awaitServer();
		final AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), AskDocIndexActivity.class));
		final Activity home = host.front;
		final ViewPager pager = (ViewPager) home.findViewById(R.id.vp_add);
		host.run(8000, new AppHost.Until() {
			@Override
			public boolean done(AppHost h) {
				return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
			}
		});
		TreeSet<String> opened = new TreeSet<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			host.front = home;
			View page = (View) pager.getAdapter().instantiateItem(pager, i);
			page.findViewById(R.id.image).performClick();
			host.run(8000, new AppHost.Until() {
				@Override
				public boolean done(AppHost h) {
					return h.front != home;
				}
			});
			Intent intent = host.front.getIntent();
			String what = host.front.getClass().getSimpleName();
			if (host.front instanceof HospitalHomepageActivity) {
				what += " " + intent.getStringExtra("HosId") + " type " + intent.getIntExtra("HospitalType", -1);
			} else if (intent.hasExtra("UserID")) {
				what += " " + intent.getStringExtra("UserID");
			} else {
				what += " " + intent.getStringExtra("MicroInterviewTitle") + " " + intent.getStringExtra("State");
			}
			opened.add(what);
		}
		assertEquals("[DoctorDataActivity 9001, HospitalHomepageActivity 1 type 0, HospitalHomepageActivity 1 type 1, "
				+ "InterviewsDetailListActivity 儿童哮喘的家庭护理 进行中]", opened.toString());
	}
}
