/*
 * Builds a launch intent from system properties, optionally logs in on the stub server, runs the
 * app through AppHost for a set time, then prints the class and visible text of the screen in
 * front and the latest toast, and saves a screenshot of it.
 */
package com.hk515;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a launcher would (README "Start"): -Dactivity=CLASS (default InitActivity),
 * -Dextras=key=value,key=int:5, -Dseconds=N, -Dpng=PATH. Prints the visible text of the screen in
 * front and writes a PNG of it. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void launch() throws Exception {
		String cls = System.getProperty("activity", "com.hk515.activity.InitActivity");
		// A name with no "com." prefix counts as short, so "GuideActivity" becomes
		// "com.hk515.activity.GuideActivity", while a full name is used as given.
		if (!cls.startsWith("com.")) {
			cls = "com.hk515.activity." + cls;
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(RuntimeEnvironment.getApplication(), cls);
		if (cls.endsWith(".InitActivity")) {
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		// An empty property splits to one empty entry, which has no '=' and is skipped, as is "=x"
		// with its empty key; "id=7,n=int:5" puts the String "7" under id and the int 5 under n.
		for (String kv : System.getProperty("extras", "").split(",")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				String v = kv.substring(i + 1);
				if (v.startsWith("int:")) {
					intent.putExtra(kv.substring(0, i), Integer.parseInt(v.substring(4)));
				} else {
					intent.putExtra(kv.substring(0, i), v);
				}
			}
		}
		// The text before the first colon is the name and the rest is the password; with no colon,
		// no login happens.
		String login = System.getProperty("login", "");
		if (login.contains(":")) {
			StubServerCalls.awaitServer();
			StubServerCalls.logIn(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
		}
		// The default is 10 seconds, run as 10000 ms; with null as the Until, the full time
		// passes.
		AppHost host = new AppHost().start(intent).run(Long.parseLong(System.getProperty("seconds", "10")) * 1000, null);
		System.out.println("=== " + host.front.getClass().getName() + " ===");
		System.out.println(host.text());
		// This is the latest toast of the whole run, so it may come from a screen shown earlier.
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
		}
		String png = System.getProperty("png", "target/screen.png");
		host.png(png);
		System.out.println("=== PNG: " + png + " ===");
	}
}
