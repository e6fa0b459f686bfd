package com.hk515.activity.registration;

import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.hk515.AppHost;

/** Test helper of the booking tests: finds what the user sees in a list and taps it. */
final class Rows {
	private Rows() {
	}

	/** The text of a view and its children, one view a line. */
	static String text(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	/** The rows of the list, laid out on a tall screen so that all of a short list shows. */
	static String rows(AbsListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 3000);
		return text(list);
	}

	/** The row of the list whose text holds the words. */
	static View row(AbsListView list, String words) {
		String seen = rows(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i)).contains(words)) return list.getChildAt(i);
		}
		fail("no row with " + words + " in:\n" + seen);
		return null;
	}

	/** Taps the row of the list whose text holds the words, as a finger on the row would. */
	static void tap(AbsListView list, String words) {
		View row = row(list, words);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Until the list (or other view) shows the words. */
	static AppHost.Until shows(final int listId, final String words) {
		return new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				View list = host.front.findViewById(listId);
				return list != null && (list instanceof AbsListView ? rows((AbsListView) list) : text(list)).contains(words);
			}
		};
	}
}
