package com.hk515.activity.askdoctor;

import static com.hk515.StubServerCalls.post;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;

import org.json.JSONObject;
import org.json.JSONStringer;

/** Test helper of the ask-doctor tests: lists as the user sees them, and a patient of one's own. */
final class Screens {
	private Screens() {
	}

	static String text(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('\n');
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** Lays the list out on a tall screen so that a short list shows whole, and returns its rows' text. */
	static String rows(AbsListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return text(list);
	}

	/** The shown row of the list whose text holds the words. */
	static View row(AbsListView list, String words) {
		String all = rows(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i)).contains(words)) return list.getChildAt(i);
		}
		fail("no row with " + words + " in:\n" + all);
		return null;
	}

	/** Taps the row as a finger would: its own click listener if it has one, else the list's item click. */
	static void tap(AbsListView list, String words) {
		View row = row(list, words);
		if (row.hasOnClickListeners()) {
			row.performClick();
		} else {
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		}
	}

	static AppHost.Until shows(final int listId, final String words) {
		return new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				View list = host.front.findViewById(listId);
				return list instanceof AbsListView && rows((AbsListView) list).contains(words);
			}
		};
	}

	static AppHost.Until in(final Class<?> screen) {
		return new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return screen.isInstance(host.front);
			}
		};
	}

	/** Returns to a screen the user left, as Back does: it restarts and comes to the front. */
	static void backTo(AppHost host, Activity screen) {
		Instrumentation in = new Instrumentation();
		in.callActivityOnRestart(screen);
		in.callActivityOnStart(screen);
		in.callActivityOnResume(screen);
		host.front = screen;
	}

	/** Registers a new real-name account (in 深圳市, no dossier yet) and logs in as it; returns its name. */
	static String newPatient() throws Exception {
		String name = "ask" + System.nanoTime();
		JSONObject reg = post("UserServices/NewRegFamilyUser", new JSONStringer().object().key("LoginName").value(name)
				.key("PassWord").value("123456").key("CooperationSourceType").value(0).key("PlatformType").value(2).endObject());
		assertTrue(reg.getString("ReturnMessage"), reg.getBoolean("IsSuccess"));
		JSONObject real = post("UserServices/FamilyRealNameAuthentication", new JSONStringer().object().key("LoginName").value(name)
				.key("PassWord").value("123456").key("RealName").value("李四").key("Sex").value(0).key("SID").value(1)
				.key("CID").value(101).key("CardTypeID").value(1).key("CardTypeNum").value("440301198505051234")
				.key("BirthDate").value("1985-05-05").key("Phone").value("").key("PlatformType").value(2).endObject());
		assertTrue(real.getString("ReturnMessage"), real.getBoolean("IsSuccess"));
		StubServerCalls.logIn(name, "123456");
		return name;
	}
}
