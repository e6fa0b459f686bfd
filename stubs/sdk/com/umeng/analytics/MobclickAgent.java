/*
 * Stand-in for the usage statistics SDK (Umeng, com.umeng.analytics), which Maven Central does not
 * serve. Written for this project from the app's calls: it counts the screens shown and sends
 * nothing anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	private static int resumed;

	public static synchronized void onResume(Context context) {
		resumed++;
	}

	public static synchronized void onPause(Context context) {
		if (resumed > 0) {
			resumed--;
		}
	}
}
