package com.hk515.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.askdoctor.AskDocIndexActivity;
import com.hk515.activity.myquestion.QuestionNoLoginActivity;
import com.hk515.activity.registration.IndexNewActivity;
import com.hk515.activity.search.Find_main;
import com.hk515.activity.set.SetMainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The start as a user sees it: splash, version check, guide on a first run, home screen, bottom tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	private AppHost launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(app, InitActivity.class.getName());
		return new AppHost().start(intent);
	}

	private static AppHost.Until in(final Class<?> screen) {
		return new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return screen.isInstance(host.front);
			}
		};
	}

	/** The home screen once its banners arrived: the pager holds one page and one dot per banner. */
	private static int banners(AppHost host) throws Exception {
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				ViewPager pager = (ViewPager) host.front.findViewById(R.id.vp_add);
				return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
			}
		});
		ViewPager pager = (ViewPager) host.front.findViewById(R.id.vp_add);
		assertEquals(pager.getAdapter().getCount(), ((LinearLayout) host.front.findViewById(R.id.forum_hot_vp_point)).getChildCount());
		return pager.getAdapter().getCount();
	}

	@Test
	public void firstRunShowsTheGuideThenHomeWithTheServersBanners() throws Exception {
		// a first start left with back on the splash opens nothing after it
		ActivityController<InitActivity> left = Robolectric.buildActivity(InitActivity.class, new Intent(app, InitActivity.class)).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertNull(shadowOf(left.get()).getNextStartedActivity());

		AppHost host = launch().run(15000, in(GuideActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof GuideActivity);
		// swipe to the last page and tap its start button
		ViewPager guide = (ViewPager) host.front.findViewById(R.id.viewpager);
		guide.setCurrentItem(guide.getAdapter().getCount() - 1);
		host.run(200, null);
		host.front.findViewById(R.id.iv_start).performClick();
		host.run(5000, in(AskDocIndexActivity.class));
		assertTrue(host.front instanceof AskDocIndexActivity);
		// the stub server's data holds four home-screen banners (ApplicationLocation 6)
		assertEquals(4, banners(host));

		// a second start goes straight home
		host = launch().run(15000, in(AskDocIndexActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof AskDocIndexActivity);
	}

	@Test
	public void bottomTabsOpenTheirScreens() throws Exception {
		Intent intent = new Intent(app, AskDocIndexActivity.class);
		AppHost host = new AppHost().start(intent);
		banners(host);
		Object[][] tabs = { { R.id.btnGoHome_wb, IndexNewActivity.class }, { R.id.btnGoSeach_wb, QuestionNoLoginActivity.class },
				{ R.id.btnGoMember_wb, Find_main.class }, { R.id.btnGoMore_wb, SetMainActivity.class } };
		for (Object[] tab : tabs) {
			AppHost home = new AppHost().start(intent);
			home.front.findViewById((Integer) tab[0]).performClick();
			home.run(5000, in((Class<?>) tab[1]));
			assertEquals(tab[1], home.front.getClass());
			// the screen takes the server's answer without a crash
			home.run(1500, null);
		}
	}
}
