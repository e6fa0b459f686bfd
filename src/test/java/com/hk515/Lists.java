package com.hk515;

import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

/** Test helper: the rows a list shows and a finger's tap on one of them. */
public final class Lists {
	private Lists() {
	}

	/** Lays the list out on a tall screen so that a short list shows whole, and returns its rows' text. */
	public static String rows(AbsListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return AppHost.text(list);
	}

	/** The shown row of the list whose text holds the words. */
	public static View row(AbsListView list, String words) {
		String all = rows(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.text(list.getChildAt(i)).contains(words)) return list.getChildAt(i);
		}
		fail("no row with " + words + " in:\n" + all);
		return null;
	}

	/** Taps the row as a finger would: its own click listener where it has one, else the list's item click. */
	public static void tap(AbsListView list, String words) {
		View row = row(list, words);
		if (row.hasOnClickListeners()) {
			row.performClick();
		} else {
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		}
	}

	/** A finger pulls the list down 300 pixels and holds it there; lifting it at the returned time + 200 lets it go. */
	public static long pull(AbsListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 150, 0));
		for (int i = 1; i <= 10; i++) {
			list.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 150 + i * 30, 0));
		}
		return t;
	}

	/** Until the list (or other view) of the activity in front shows the words. */
	public static AppHost.Until shows(final int listId, final String words) {
		return new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				View list = host.front.findViewById(listId);
				return list != null && (list instanceof AbsListView ? rows((AbsListView) list) : AppHost.text(list)).contains(words);
			}
		};
	}
}
