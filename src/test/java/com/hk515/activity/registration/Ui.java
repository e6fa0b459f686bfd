package com.hk515.activity.registration;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.util.PropertiesManage;

/** Test helper of the booking tests: the state a booking starts from, labels, the back button. */
final class Ui {
	private Ui() {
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
