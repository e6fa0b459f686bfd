package com.hk515.activity.weibo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;

import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.json.JSONObject;
import org.json.JSONStringer;
import org.robolectric.shadows.ShadowDialog;

/** Test helper of the weibo tests: a follow made on the server, a list's next page, a dialog's button. */
final class Weibo {
	private Weibo() {
	}

	/** The account (password 123456) follows the weibo user, as the profile's follow button does. */
	static void follow(String name, String whom) throws Exception {
		JSONObject answer = StubServerCalls.post("PersonalInfomationService/addAttention", new JSONStringer().object().key("LoginName").value(name)
				.key("PassWord").value("123456").key("wasUserID").value(whom).endObject());
		if (!answer.getBoolean("IsSuccess")) throw new AssertionError(answer.getString("ReturnMessage"));
	}

	/** The rows of the list of the screen in front. */
	static String rows(AppHost host, int list) {
		return Lists.rows((AbsListView) host.front.findViewById(list));
	}

	/** Taps the list's 加载更多 footer and waits for the words to show in it. */
	static void more(AppHost host, int list, String words) throws Exception {
		rows(host, list);
		host.front.findViewById(list).findViewById(R.id.bt_load).performClick();
		host.run(10000, Lists.shows(list, words));
	}

	/** As more, but the back key closes the loading window and the footer row is tapped while its spinner shows. */
	static void moreTappingTheFooterRow(AppHost host, int list, String words) throws Exception {
		AbsListView rows = (AbsListView) host.front.findViewById(list);
		rows.findViewById(R.id.bt_load).performClick();
		ShadowDialog.getLatestDialog().cancel();
		View footer = rows.getChildAt(rows.getChildCount() - 1);
		rows.performItemClick(footer, rows.getPositionForView(footer), 0);
		host.run(10000, Lists.shows(list, words));
	}

	/** Taps the positive (or, false, the negative) button of the dialog in front. */
	static void answer(AppHost host, boolean yes) throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		host.run(300, null);
	}
}
