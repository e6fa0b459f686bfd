package com.hk515.activity.registration;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.util.PropertiesManage;

/** Test helper of the booking tests: the rows a list shows, tapping one, the state a booking starts from. */
final class Ui {
	private Ui() {
	}

	/** The rows of the list, laid out on a tall screen so that all of a short list shows. */
	static String rows(AbsListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 3000);
		return AppHost.text(list);
	}

	/** The row of the list whose text holds the words. */
	static View row(AbsListView list, String words) {
		String seen = rows(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.text(list.getChildAt(i)).contains(words)) return list.getChildAt(i);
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
				return list != null && (list instanceof AbsListView ? rows((AbsListView) list) : AppHost.text(list)).contains(words);
			}
		};
	}

	/** Logged in with the demo account, Shenzhen chosen as the city. */
	static void loggedInWithShenzhenChosen(Context app) throws Exception {
		StubServerCalls.logIn("zhangsan", "123456");
		new PropertiesManage(app).Savecityid("深圳市", "101");
	}

	static String label(AppHost host, int id) {
		return ((TextView) host.front.findViewById(id)).getText().toString();
	}

	/** Taps the back button of the screen in front; answers the screen that comes back. */
	static Activity back(AppHost host) throws Exception {
		final Activity left = host.front;
		left.findViewById(R.id.btn_back).performClick();
		return host.run(2000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.front != left;
			}
		}).front;
	}
}
