/*
 * Launches the app's start activity with an installed version name older than the stub server's
 * newest. It waits for the update dialog and checks its title, the offered version and the cancel
 * label. It then taps cancel and waits for GuideActivity to come to the front. The @Before method
 * waits for the stub server, so the start activity's version check has something to answer it.
 */
package com.hk515.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An installed version older than the server's newest: the start offers the update, and "later" goes on. */
@RunWith(RobolectricTestRunner.class)
public class UpdateOfferTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	@Test
	public void olderInstallIsOfferedTheNewVersionAndMayGoOnWithout() throws Exception {
		// The version name is written into Robolectric's package record before the launch. The
		// start activity then compares "1.7" with the server's record instead of the build's own
		// version name.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.7";
		Intent launch = new Intent(Intent.ACTION_MAIN).setClassName(app, InitActivity.class.getName());
		AppHost host = new AppHost().start(launch).run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				// findViewById returns null until the dialog is in the screen, so the title view
				// appearing marks the dialog as shown.
				return host.screen().findViewById(R.id.txt_title) != null;
			}
		});
		// the stub server's version record: 1.8, update or later (UpdateType 2)
		assertEquals("检测到新版本", ((TextView) host.screen().findViewById(R.id.txt_title)).getText().toString());
		assertTrue(host.text(), host.text().contains("新版本1.8"));
		assertEquals("以后再说", ((TextView) host.screen().findViewById(R.id.btn_cancel)).getText().toString());
		host.screen().findViewById(R.id.btn_cancel).performClick();
		// Clicking cancel only posts work; this run lets it go on until the guide screen is in
		// front.
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.front instanceof GuideActivity;
			}
		});
		// The class name is the failure message, so if the wait ended without reaching the guide,
		// the report names the activity that was in front.
		assertTrue(host.front.getClass().getName(), host.front instanceof GuideActivity);
	}
}
