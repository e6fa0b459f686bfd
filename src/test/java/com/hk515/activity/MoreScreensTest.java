/*
 * Drives the older More screen and the tools square against the stub server, and waits for that
 * server before each test. Each step taps a view by id, runs the host until the expected activity
 * is in front or a text shows, and then checks the screen text, a toast or the WebView's loaded
 * data. The update test lowers the installed versionCode so that the same tap gets the server's
 * newer version offered.
 */
package com.hk515.activity;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.jb.JbMain;
import com.hk515.activity.lottery.LotteryIndexActivity;
import com.hk515.activity.set.SetAboutActivity;
import com.hk515.activity.yp.YpDrugTypeViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older More screen (更多): about, the booking notice, the update check, the prize draw; the tools square (工具). */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	/**
	 * Each call starts a new host straight on MoreActivity, with no launcher intent, so the splash
	 * and guide are skipped.
	 */
	private AppHost more() throws Exception {
		return new AppHost().start(new Intent(app, MoreActivity.class));
	}

	/** Taps a button that the app lets through only a second after the last such tap, as a user's next tap comes. */
	private static void tapAfterASecond(AppHost host, int id) throws Exception {
		// 1100 ms with no Until lets just over the one-second gap pass before the tap.
		host.run(1100, null);
		host.front.findViewById(id).performClick();
	}

	@Test
	public void moreOpensAboutTheBookingNoticeAndThePrizeDraw() throws Exception {
		AppHost host = more();
		host.front.findViewById(R.id.linkAbout).performClick();
		host.run(3000, in(SetAboutActivity.class));
		assertTrue(host.text(), host.text().contains("关于医生预约"));
		host.front.findViewById(R.id.btn_back).performClick();
		// Back on MoreActivity, the next tap goes through tapAfterASecond so that the app's
		// one-second gap does not swallow it.
		host.run(3000, in(MoreActivity.class));

		tapAfterASecond(host, R.id.linkUserCenter);
		host.run(3000, in(MorexzActivity.class));
		// Picks the row of the notice list whose text holds 取消预约, which opens its detail screen.
		host.pick(R.id.lsit_morexz, "取消预约");
		host.run(3000, in(MorexqAvtivity.class));
		final WebView page = (WebView) host.front.findViewById(R.id.moewxq);
		// The page data arrives after the screen opens, so the test waits until the WebView has
		// recorded a loadDataWithBaseURL call before reading its data.
		host.run(5000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return shadowOf(page).getLastLoadDataWithBaseURL() != null;
			}
		});
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("请在就诊前一天15点前在预约记录中取消"));
		assertEquals("取消预约", AppHost.text(host.front.findViewById(R.id.topMenuTitle)).trim());

		// A new host on MoreActivity reaches the prize-draw link without stepping back through the
		// two notice screens.
		host = more();
		host.front.findViewById(R.id.linkLottery).performClick();
		host.run(3000, in(LotteryIndexActivity.class));
		assertTrue(host.front instanceof LotteryIndexActivity);
	}

	@Test
	public void updateIsOfferedOnlyWhenTheServerHasANewerVersion() throws Exception {
		AppHost host = more();
		host.front.findViewById(R.id.linkUpdate).performClick();
		host.run(5000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return "当前已经是最新版本无需更新!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("当前已经是最新版本无需更新!", ShadowToast.getTextOfLatestToast());

		// the stub server's version record is 18; an older install (17) is offered the download
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 17;
		// The same tap now has to show the download prompt, because 17 is below the server's 18.
		host.front.findViewById(R.id.linkUpdate).performClick();
		host.run(5000, AppHost.shows(MoreActivity.class, "有新版本发布，是否现在下载？"));
		assertTrue(host.text(), host.text().contains("有新版本发布，是否现在下载？"));
	}

	@Test
	public void toolsSquareOpensTheDiseaseAndDrugLibraries() throws Exception {
		AppHost host = more();
		// Both the tool button and the library buttons on the next screen are tapped after a
		// one-second wait.
		tapAfterASecond(host, R.id.btnGoTool);
		host.run(3000, in(More2Activity.class));
		tapAfterASecond(host, R.id.btn_jb);
		host.run(3000, in(JbMain.class));
		assertTrue(host.text(), host.text().contains("按人体部位查找"));
		// The top back button of the disease screen has to lead to the tools square, so that the
		// drug library can be tapped from there.
		host.front.findViewById(R.id.btnTopBack).performClick();
		host.run(3000, in(More2Activity.class));
		tapAfterASecond(host, R.id.btn_yp);
		host.run(3000, in(YpDrugTypeViewActivity.class));
		assertTrue(host.front instanceof YpDrugTypeViewActivity);
	}
}
