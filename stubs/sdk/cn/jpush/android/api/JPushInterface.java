/*
 * Stand-in for the push service SDK (JPush, cn.jpush.android.api), which Maven Central does not
 * serve as a jar. Written for this project from the app's calls: it only keeps what the app hands
 * it (alias, tags, notification styles, whether a screen is in front); no push messages arrive.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JPushInterface {
	private static String alias;
	private static Set<String> tags;
	private static Context resumed;
	private static final Map<Integer, CustomPushNotificationBuilder> builders = new HashMap<Integer, CustomPushNotificationBuilder>();

	/** Sets the alias and tags this device is known by; an empty alias clears it. */
	public static synchronized void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias == null || alias.length() == 0 ? null : alias;
		JPushInterface.tags = tags;
	}

	/** Registers a notification style under an id. */
	public static synchronized void setPushNotificationBuilder(Integer id, CustomPushNotificationBuilder builder) {
		builders.put(id, builder);
	}

	public static synchronized void onResume(Context context) {
		resumed = context;
	}

	public static synchronized void onPause(Context context) {
		if (resumed == context) {
			resumed = null;
		}
	}
}
