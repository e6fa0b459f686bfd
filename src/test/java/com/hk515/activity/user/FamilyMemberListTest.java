/*
 * Takes a new account's older family list (UserMenberActivity, given the account's phone) through
 * adding a member in UserCreatembActivity, renaming it in UserMenberEditAct, and removing it after
 * a confirmation. After each step the list is awaited until it shows the expected name.
 */
package com.hk515.activity.user;

import static com.hk515.AppHost.in;
import static com.hk515.AppHost.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The older family member list (UserMenberActivity): a member added, changed and removed. */
@RunWith(RobolectricTestRunner.class)
public class FamilyMemberListTest {

	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	@Test
	public void memberIsAddedChangedAndRemoved() throws Exception {
		String name = Accounts.newAccount(true);
		// The list gets the account's phone in the Phone extra, and the create screen shows it
		// back in EtPhone.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMenberActivity.class).putExtra("Phone", Accounts.phone(name));
		AppHost host = new AppHost().start(intent);
		// Waits for the holder's own entry, 测试 plus the name's last four characters, so the list
		// has loaded before add is tapped.
		host.run(10000, shows(UserMenberActivity.class, "测试" + name.substring(name.length() - 4)));

		host.front.findViewById(R.id.btnTopTJ).performClick();
		host.run(10000, in(UserCreatembActivity.class));
		assertEquals(Accounts.phone(name), ((TextView) host.front.findViewById(R.id.EtPhone)).getText().toString());
		host.type(R.id.txtTrueName, "测小明");
		host.type(R.id.TxtTruemenber, "440301201001011234");
		((Spinner) host.front.findViewById(R.id.spinnerGX)).setSelection(4);
		// The relation chosen at spinnerGX position 4 is saved with the member and must come back
		// as 儿子 in the editor.
		host.front.findViewById(R.id.btn_Register).performClick();
		host.run(10000, shows(UserMenberActivity.class, "测小明"));

		host.pick(R.id.Gr_Menberlist, "测小明");
		host.run(10000, in(UserMenberEditAct.class));
		assertEquals("儿子", ((Spinner) host.front.findViewById(R.id.spinnerGX)).getSelectedItem().toString());
		host.type(R.id.txtTrueName, "测大明");
		host.front.findViewById(R.id.btn_Register).performClick();
		host.run(10000, shows(UserMenberActivity.class, "测大明"));

		host.pick(R.id.Gr_Menberlist, "测大明");
		host.run(10000, in(UserMenberEditAct.class));
		// Removing asks for confirmation, and the positive button of the latest dialog confirms
		// it.
		host.front.findViewById(R.id.btn_cancel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Two waits: first for the list to be in front, then for its reload showing 测试, before 测大明
		// is checked absent.
		host.run(10000, in(UserMenberActivity.class));
		host.run(10000, shows(UserMenberActivity.class, "测试"));
		assertFalse(host.text(), host.text().contains("测大明"));
	}
}
