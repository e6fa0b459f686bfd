/*
 * Checks that the settings tab's about page and recommended-apps page open and close without
 * logging in, on SetMainActivity and on the older SetmainAct. Each page is opened by tapping its
 * row and left through its back button, after which the settings screen must be in front again.
 * For the apps page the test reads, through Robolectric's WebView shadow, the last URL loaded and
 * compares its start with the request_url string resource.
 */
package com.hk515.activity.set;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings tab's information pages, open without logging in: about us, recommended apps; also the older SetaboutAct, SetAppRecommend. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndAppsTest {

	@Before
	public void server() throws Exception {
		// The settings screens may call the server, so it must answer first.
		StubServerCalls.awaitServer();
	}

	private static AppHost settings() throws Exception {
		// Each test starts from a fresh settings screen.
		return new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetMainActivity.class));
	}

	@Test
	public void aboutUsTellsWhatTheAppDoes() throws Exception {
		AppHost host = settings();
		host.front.findViewById(R.id.rela_lineabout).performClick();
		// AppHost.in waits only for the activity class; the text is read right after.
		host.run(3000, in(SetAboutActivity.class));
		assertTrue(host.text(), host.text().contains("关于医生预约") && host.text().contains("预约挂号、体检预约、问医生"));
		host.front.findViewById(R.id.btn_back).performClick();
		host.run(3000, in(SetMainActivity.class));
		assertTrue(host.front instanceof SetMainActivity);
	}

	@Test
	public void recommendedAppsPageOpensInTheWebView() throws Exception {
		AppHost host = settings();
		host.front.findViewById(R.id.set_application).performClick();
		host.run(3000, in(SetAppRecommendActivity.class));
		// An extra half second with no condition lets the page set its title and load the WebView.
		host.run(500, null);
		assertEquals("应用推荐", AppHost.text(host.front.findViewById(R.id.topMenuTitle)).trim());
		WebView web = (WebView) host.front.findViewById(R.id.set_webView);
		// The URL must begin with the server address from resources followed by the apps path; the
		// whole URL is the failure message.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(host.front.getString(R.string.request_url) + "wap?appType=1"));
		host.front.findViewById(R.id.btn_back).performClick();
		host.run(3000, in(SetMainActivity.class));
		assertTrue(host.front instanceof SetMainActivity);
	}

	@Test
	public void olderAboutUsAndRecommendedAppsOpenAndClose() throws Exception {
		// The older settings screen uses the same view ids for both rows.
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetmainAct.class));
		host.front.findViewById(R.id.rela_lineabout).performClick();
		host.run(3000, in(SetaboutAct.class));
		assertTrue(host.text(), host.text().contains("关于医生预约") && host.text().contains("预约挂号、体检预约、问医生"));
		host.front.findViewById(R.id.btn_back).performClick();
		host.run(3000, in(SetmainAct.class));

		host.front.findViewById(R.id.set_application).performClick();
		host.run(3000, in(SetAppRecommend.class));
		// The older apps page likewise gets half a second before its title and WebView are read.
		host.run(500, null);
		assertEquals("应用推荐", AppHost.text(host.front.findViewById(R.id.topMenuTitle)).trim());
		WebView web = (WebView) host.front.findViewById(R.id.set_webView);
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(host.front.getString(R.string.request_url) + "wap?appType=1"));
		host.front.findViewById(R.id.btn_back).performClick();
		host.run(3000, in(SetmainAct.class));
		assertTrue(host.front instanceof SetmainAct);
	}
}
