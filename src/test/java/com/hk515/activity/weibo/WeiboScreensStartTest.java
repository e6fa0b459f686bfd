/*
 * Checks that each weibo screen in the list starts while logged in. The parameters method keeps
 * one case per screen whose class is on the test classpath. The constructor turns that case's
 * string into an explicit Intent with its extras. The test then starts the Intent and asserts that
 * there is a front activity after a 1.5 s run.
 */
package com.hk515.activity.weibo;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each weibo screen that no job test drives yet starts, logged in, with the extras its callers put (key=value, key=int:n). */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WeiboScreensStartTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		List<Object[]> built = new ArrayList<Object[]>();
		// getResource resolves the bare name relative to this class's package, which is also the
		// screens' package, so no path is needed. Only the part before the first space is the
		// class name.
		for (Object[] screen : all()) {
			// screens still left out of the build (pom.xml excludes) join the list once they compile
			if (WeiboScreensStartTest.class.getResource(((String) screen[0]).split(" ")[0] + ".class") != null) {
				built.add(screen);
			}
		}
		return built;
	}

	private static List<Object[]> all() {
		return Arrays.asList(new Object[][] {
				{ "WBgdblackAct" },
				{ "WBgdxxAct" },
				{ "WBgdyywbgzzAct" },
				{ "WBopenwbfirstActivity DoctorUnitPrice=30 Doctorname=李医生 DoctorUserID=2 DoctordetalID=1" },
				{ "WBtext" },
				{ "WBwftmoreActivity" },
				{ "WByjfkAct" },
		});
	}

	private final Intent intent;

	/** The screen's simple name, then its extras. */
	public WeiboScreensStartTest(String screen) {
		String[] words = screen.split(" ");
		intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.hk515.activity.weibo." + words[0]);
		// subList(1, length) skips the class name, so a screen with no extras simply gets none.
		for (String extra : Arrays.asList(words).subList(1, words.length)) {
			// The value is everything after the first '=', so a value may itself contain '='.
			String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
			if (value.startsWith("int:")) {
				// For example, int:5 gives the int extra 5. Anything else after the prefix throws
				// NumberFormatException while the case is being built.
				intent.putExtra(key, Integer.parseInt(value.substring(4)));
			} else {
				intent.putExtra(key, value);
			}
		}
	}

	@Before
	public void logIn() throws Exception {
		StubServerCalls.awaitServer();
		// Each case starts as the same fixed account, because the screens are opened as a
		// logged-in user.
		StubServerCalls.logIn("zhangsan", "123456");
	}

	@Test
	public void starts() throws Exception {
		AppHost host = new AppHost().start(intent).run(1500, null);
		assertNotNull(host.front);
	}
}
