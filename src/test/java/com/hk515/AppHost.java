package com.hk515;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadow.api.Shadow;

/**
 * Does the host's part for the app under Robolectric: starts an activity from an intent, runs the
 * main looper while the network answers, and starts each activity the one in front asks for, as
 * Android would.
 */
public class AppHost {
	public Activity front;
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();

	public AppHost start(Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		front = controller.get();
		controllers.put(front, controller);
		return this;
	}

	/**
	 * Starts the content of the tab with the given tag of the TabActivity in front, from the intent
	 * the tab was given (Robolectric's TabHost keeps the tabs but starts no content).
	 */
	public AppHost tab(String tag) throws ClassNotFoundException {
		TabHost.TabSpec spec = shadowOf(((TabActivity) front).getTabHost()).getSpecByTag(tag);
		return start(((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent());
	}

	/**
	 * Brings an earlier screen back to the front once the screens above it closed, as Android
	 * does: it was paused and stopped when left, and is restarted now.
	 */
	public AppHost back(Activity to) {
		controllers.get(to).pause().stop().restart().start().resume();
		front = to;
		return this;
	}

	/** Runs the main looper for up to the given time, following started activities; stops early once until() holds. */
	public AppHost run(long millis, Until until) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(front).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				start(next);
				continue;
			}
			if (until != null && until.done(this)) {
				break;
			}
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return this;
	}

	public interface Until {
		boolean done(AppHost host);
	}

	/** Until the screen in front is of the class. */
	public static Until in(final Class<?> screen) {
		return new Until() {
			@Override
			public boolean done(AppHost host) {
				return screen.isInstance(host.front);
			}
		};
	}

	/** Until the screen in front is of the class and shows the text. */
	public static Until shows(final Class<?> screen, final String text) {
		return new Until() {
			@Override
			public boolean done(AppHost host) {
				return screen.isInstance(host.front) && host.text().contains(text);
			}
		};
	}

	/** Until nothing covers the activity in front (no dialog, popup or loading window) and it no longer shows the text. */
	public static Until hides(final String text) {
		return new Until() {
			@Override
			public boolean done(AppHost host) {
				return host.screen() == host.front.getWindow().getDecorView() && !host.text().contains(text);
			}
		};
	}

	/** Taps the row of the list that shows the text (performItemClick, as a tap on the row does). */
	public static void tapRow(android.widget.AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder sb = new StringBuilder();
			collect(list.getChildAt(i), sb);
			if (("\n" + sb).contains("\n" + text + "\n")) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The view in front: the newest dialog or popup window showing over the activity, else the activity's window. */
	public View screen() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			return popup.getContentView();
		}
		return front.getWindow().getDecorView();
	}

	/** The visible text of the screen in front, one view a line. */
	public String text() {
		StringBuilder sb = new StringBuilder();
		collect(screen(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(t).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	public void png(String path) throws IOException {
		View v = screen();
		int w = Math.max(v.getWidth(), 1), h = Math.max(v.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
