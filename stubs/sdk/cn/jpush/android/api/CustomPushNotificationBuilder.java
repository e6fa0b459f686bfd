/*
 * Stand-in for the push service SDK's notification style (JPush, cn.jpush.android.api), which
 * Maven Central does not serve as a jar. Written for this project from the app's calls: it holds
 * the layout, the view ids and the fields the app sets.
 */
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {
	public int statusBarDrawable;
	public int layoutIconDrawable;
	public int notificationFlags;
	public int notificationDefaults;
	final Context context;
	final int layoutId;
	final int iconViewId;
	final int titleViewId;
	final int textViewId;

	public CustomPushNotificationBuilder(Context context, int layoutId, int iconViewId, int titleViewId, int textViewId) {
		this.context = context;
		this.layoutId = layoutId;
		this.iconViewId = iconViewId;
		this.titleViewId = titleViewId;
		this.textViewId = textViewId;
	}
}
