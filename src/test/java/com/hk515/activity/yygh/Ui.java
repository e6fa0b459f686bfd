package com.hk515.activity.yygh;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.hk515.AppHost;
import com.hk515.Lists;

/** Test helper of the older booking tests: labels, list rows, and a look at a screen and back. */
final class Ui {
	private Ui() {
	}

	static String label(AppHost host, int id) {
		return ((TextView) host.front.findViewById(id)).getText().toString();
	}

	static String rows(AppHost host, int list) {
		return Lists.rows((AbsListView) host.front.findViewById(list));
	}

	/** Waits for the list of the screen in front to show the words, then taps their row. */
	static void tap(AppHost host, int list, String words) throws Exception {
		host.run(10000, Lists.shows(list, words));
		Lists.tap((AbsListView) host.front.findViewById(list), words);
	}

	/** Waits for the view of the screen in front to show the words; answers that the screen is of the class. */
	static boolean shows(AppHost host, int id, String words, Class<? extends Activity> screen) throws Exception {
		return screen.isInstance(host.run(10000, Lists.shows(id, words)).front);
	}

	/** Taps the view, checks that the screen it opens shows the words in the view id, and goes back with the back button. */
	static void look(AppHost host, View tapped, int id, String words, Class<? extends Activity> screen, int backButton) throws Exception {
		Activity from = host.front;
		tapped.performClick();
		assertTrue(host.text(), shows(host, id, words, screen));
		host.front.findViewById(backButton).performClick();
		host.run(3000, AppHost.in(from.getClass()));
		assertTrue(host.front == from);
	}
}
