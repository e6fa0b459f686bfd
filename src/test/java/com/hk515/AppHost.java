package com.hk515;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.hk515.activity.BaseFragmentActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadow.api.Shadow;

/**
 * Does the host's part for the app under Robolectric: starts an activity from an intent, runs the
 * main looper while the network answers, and starts each activity the one in front asks for, as
 * Android would: the one below is paused and stopped (finishing or not), FLAG_ACTIVITY_CLEAR_TOP drops an earlier
 * one of the same class and those above it, and when the front one finishes the one below it comes
 * back (onRestart, onResume).
 */
public class AppHost {
	public Activity front;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

	/** A new host is a new start of the app: no tap came before its first (the taps' debounce is static). */
	public AppHost() {
		BaseFragmentActivity.oldMillions = 0;
	}

	public AppHost start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		for (int i = 0; i < stack.size() && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; i++) {
			if (stack.get(i).get().getClass() == type) {
				while (stack.size() > i) stack.remove(stack.size() - 1).get().finish();
			}
		}
		if (front != null && !stack.isEmpty() && stack.get(stack.size() - 1).get() == front) {
			stack.get(stack.size() - 1).pause().stop();
		}
		ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent);
		stack.add(next);
		front = next.setup().get();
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
		if (front != to) {
			while (stack.get(stack.size() - 1).get() != to) stack.remove(stack.size() - 1);
			stack.get(stack.size() - 1).restart().resume();
			front = to;
		}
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
			if (front.isFinishing() && stack.size() > 1) {
				stack.remove(stack.size() - 1);
				while (stack.size() > 1 && stack.get(stack.size() - 1).get().isFinishing()) stack.remove(stack.size() - 1);
				front = stack.get(stack.size() - 1).restart().resume().get();
				continue;
			}
			try {
				if (until != null && until.done(this)) {
					break;
				}
			} catch (IllegalStateException e) {
				// a list's page was added on a worker thread and its notice is still queued: look again next round
				if (!String.valueOf(e.getMessage()).contains("did not receive a notification")) throw e;
			}
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return this;
	}

	/** Taps the field of the screen in front (it takes the focus, as on a device) and types the text. */
	public void type(int id, String text) {
		EditText field = (EditText) screen().findViewById(id);
		field.requestFocus();
		shadowOf(front).setCurrentFocus(field);
		field.setText(text);
	}

	/** Waits for the list of the screen (or window) in front to fill, then taps the first row that shows the text. */
	public void pick(final int listId, String text) throws Exception {
		run(10000, new Until() {
			@Override
			public boolean done(AppHost host) {
				AbsListView list = (AbsListView) host.screen().findViewById(listId);
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		AbsListView list = (AbsListView) screen().findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row).contains(text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				run(300, null);
				return;
			}
		}
		throw new AssertionError(text + " is not in the list");
	}

	/** Until the activity in front is of the class. */
	public static Until in(final Class<? extends Activity> screen) {
		return new Until() {
			@Override
			public boolean done(AppHost host) {
				return screen.isInstance(host.front);
			}
		};
	}

	public interface Until {
		boolean done(AppHost host);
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

	/** Until the latest toast reads the text. */
	public static Until toast(final String text) {
		return new Until() {
			@Override
			public boolean done(AppHost host) {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** The view in front: the newest dialog or popup window showing over the activity in front, else the activity's window. */
	public View screen() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && over(dialog.getContext())) {
			return dialog.getWindow().getDecorView();
		}
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing() && over(popup.getContentView().getContext())) {
			return popup.getContentView();
		}
		return front.getWindow().getDecorView();
	}

	/** True unless the window's context belongs to an activity other than the one in front. */
	private boolean over(Context context) {
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return !(context instanceof Activity) || context == front;
	}

	/** The visible text of the screen in front, one view a line. */
	public String text() {
		return screen().isShown() ? text(screen()) : "";
	}

	/** The visible text of a view (e.g. a list row), one view a line. */
	public static String text(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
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
