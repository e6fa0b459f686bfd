/*
 * Drives the family-member screens end to end against the stub server, on both the current screens
 * and the older ones. Each test gets a fresh account in the @Before method. Members are added
 * either straight through the server call in addMember or through the add form, which fill and
 * cardType complete. The list helpers start a list screen or wait on one, and return only once its
 * list has an adapter and its text contains the expected name, so later taps find the rows loaded.
 */
package com.hk515.activity.set;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.json.JSONStringer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Family members (patients) of the account: add one, change one, delete one; the list shows them
 * all. The same on the older screens (PatientManagerAct, AddPatientActivity, SeePatientActivity),
 * whose own row opens the account's data (ModifyCenterActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyMembersTest {
	/**
	 * Login name of this test's account; addMember posts under it, and the own row's name is
	 * derived from its last four characters.
	 */
	private String account;

	@Before
	public void account() throws Exception {
		// Waits for the stub server before making the account, then makes a new account for each
		// test so every test starts with a member list of its own.
		StubServerCalls.awaitServer();
		account = Accounts.newAccount(true);
	}

	/** The patient list of the account (SetPatientManagerActivity, or the older PatientManagerAct), once loaded. */
	private static AppHost list(AppHost host, final Class<?> screen, final String shows) throws Exception {
		// The wait needs three things at once: the expected activity in front, the lv_lv list
		// bound to an adapter, and the expected text on screen. A screen whose list has no adapter
		// yet does not count, even if the text matches.
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				ListView lv = (ListView) host.front.findViewById(R.id.lv_lv);
				return screen.isInstance(host.front) && lv.getAdapter() != null && host.text().contains(shows);
			}
		});
		// The asserts repeat the wait's condition, with the front class name and the screen text
		// as messages, so a wait that ends without a match fails showing what was actually there.
		assertTrue(host.front.getClass().getName(), screen.isInstance(host.front));
		assertTrue(host.text(), host.text().contains(shows));
		return host;
	}

	/**
	 * Shorthand for the current list screen, SetPatientManagerActivity.
	 */
	private static AppHost list(AppHost host, String shows) throws Exception {
		return list(host, SetPatientManagerActivity.class, shows);
	}

	private void addMember(String name) throws Exception {
		// Adds the member straight through the server with card type 2 and number E1234567;
		// familyMemberIsChanged expects these to show as 护照 and E1234567 on the detail screen.
		StubServerCalls.post("SetupManagementServices/AddFamilyOfPatient", new JSONStringer().object().key("LoginName").value(account)
				.key("PassWord").value("123456").key("RealName").value(name).key("Sex").value(1).key("CardTypeID").value(2)
				.key("CardTypeNum").value("E1234567").key("BirthDate").value("2010-02-03").endObject());
	}

	/** Fills the add-patient form in front: the name, female, a birth date, the card type picked and its number. */
	private static void fill(AppHost host, String name, String cardType, String number) throws Exception {
		host.type(R.id.et_userNmae, name);
		host.front.findViewById(R.id.rdo_female).performClick();
		((TextView) host.front.findViewById(R.id.txt_birthDate)).setText("2012-08-08");
		cardType(host, cardType, number);
	}

	/** Picks the card type in the popup of the form in front (once the types have loaded) and types its number. */
	private static void cardType(AppHost host, String cardType, String number) throws Exception {
		// The run with no condition gives the form a second before the popup opens; pick then
		// chooses the type by its text in the popup's list R.id.lv.
		host.run(1000, null);
		host.front.findViewById(R.id.rl_cardType).performClick();
		host.pick(R.id.lv, cardType);
		host.type(R.id.et_cardNum, number);
	}

	private AppHost withMember(String name) throws Exception {
		addMember(name);
		// Adds the member before the list opens, so the list loads with the member already on the
		// server.
		return list(new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetPatientManagerActivity.class)), name);
	}

	@Test
	public void familyMemberIsAdded() throws Exception {
		// A new account's list shows only its own row, whose name starts with 测试, and the counter
		// allows 4 more members.
		AppHost host = list(new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetPatientManagerActivity.class)), "测试");
		assertEquals("（还可以添加4个就诊人）", ((TextView) host.front.findViewById(R.id.txt_num)).getText().toString());
		host.front.findViewById(R.id.btn_add).performClick();
		host.run(3000, in(SetAddPatientActivity.class));
		fill(host, "孙小梅", "港澳通行证", "H12345678");
		// Confirming returns to the list; the counter dropping from 4 to 3 shows the new member
		// was counted.
		host.front.findViewById(R.id.btn_confirm).performClick();
		list(host, "孙小梅");
		assertEquals("（还可以添加3个就诊人）", ((TextView) host.front.findViewById(R.id.txt_num)).getText().toString());
	}

	@Test
	public void familyMemberIsChanged() throws Exception {
		AppHost host = withMember("钱小兰");
		host.pick(R.id.lv_lv, "钱小兰");
		host.run(3000, in(SetSeePatientActivity.class));
		assertEquals("E1234567", ((TextView) host.front.findViewById(R.id.et_cardNum)).getText().toString());
		assertEquals("护照", ((TextView) host.front.findViewById(R.id.txt_cardType)).getText().toString());
		host.type(R.id.et_userNmae, "钱小菊");
		// Only the name is changed before saving; the list must then show the new name and not the
		// old one, so the member was replaced rather than added a second time.
		host.front.findViewById(R.id.btn_next).performClick();
		list(host, "钱小菊");
		assertFalse(host.text().contains("钱小兰"));
	}

	@Test
	public void familyMemberIsDeleted() throws Exception {
		AppHost host = withMember("周小竹");
		host.pick(R.id.lv_lv, "周小竹");
		host.run(3000, in(SetSeePatientActivity.class));
		// Delete asks for confirmation in a view reached through host.screen(). After confirming,
		// the list is waited on through the own row 测试, since the deleted name can no longer
		// appear.
		host.front.findViewById(R.id.btn_delet).performClick();
		host.screen().findViewById(R.id.btn_ok).performClick();
		list(host, "测试");
		assertFalse(host.text().contains("周小竹"));
	}

	private static AppHost olderList(String shows) throws Exception {
		// The older list is PatientManagerAct, so list is given that class instead of the default.
		return list(new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), PatientManagerAct.class)), PatientManagerAct.class, shows);
	}

	@Test
	public void olderListAddsAMember() throws Exception {
		AppHost host = olderList("测试");
		assertEquals("（还可以添加4个就诊人）", ((TextView) host.front.findViewById(R.id.txt_num)).getText().toString());
		host.front.findViewById(R.id.btn_add).performClick();
		host.run(3000, in(AddPatientActivity.class));
		fill(host, "孙小梅", "港澳通行证", "H12345678");
		host.front.findViewById(R.id.btn_confirm).performClick();
		list(host, PatientManagerAct.class, "孙小梅");
		assertEquals("（还可以添加3个就诊人）", ((TextView) host.front.findViewById(R.id.txt_num)).getText().toString());
	}

	@Test
	public void olderMemberKeepsTheCardTypePickedAndIsDeleted() throws Exception {
		addMember("钱小兰");
		AppHost host = olderList("钱小兰");
		host.pick(R.id.lv_lv, "钱小兰");
		host.run(3000, in(SeePatientActivity.class));
		assertEquals("护照", ((TextView) host.front.findViewById(R.id.txt_cardType)).getText().toString());
		host.type(R.id.et_userNmae, "钱小菊");
		// Picks a different card type and number on the detail screen; reopening the row later
		// must show 港澳通行证, which shows the picked type was saved.
		cardType(host, "港澳通行证", "H7654321");
		host.front.findViewById(R.id.btn_next).performClick();
		list(host, PatientManagerAct.class, "钱小菊");
		host.pick(R.id.lv_lv, "钱小菊");
		host.run(3000, in(SeePatientActivity.class));
		assertEquals("港澳通行证", ((TextView) host.front.findViewById(R.id.txt_cardType)).getText().toString());
		host.front.findViewById(R.id.btn_delet).performClick();
		// The older screen confirms deletion in an AlertDialog, so its positive button is clicked
		// through Robolectric's latest dialog instead of host.screen().
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		list(host, PatientManagerAct.class, "测试");
		assertFalse(host.text().contains("钱小菊"));
	}

	@Test
	public void olderOwnRowChangesTheAccountsDataAndKeepsItsCardType() throws Exception {
		// The account's own name is 测试 plus the last four characters of the login name; for a
		// login ending in 5678 it is 测试5678.
		String self = "测试" + account.substring(account.length() - 4);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetIndividualDataActivity.class));
		host.run(10000, AppHost.shows(SetIndividualDataActivity.class, self));
		host.front.findViewById(R.id.re_patientManager).performClick(); // keeps the data shown for the patient screens
		host.run(3000, in(SetPatientManagerActivity.class));
		// The older list is started from the current front activity and waited on until the own
		// row shows.
		list(host.start(new Intent(host.front, PatientManagerAct.class)), PatientManagerAct.class, self);
		host.pick(R.id.lv_lv, self);
		// The own row opens ModifyCenterActivity, which edits the account's data rather than a
		// family member's.
		host.run(3000, in(ModifyCenterActivity.class));
		assertEquals(self, ((TextView) host.front.findViewById(R.id.et_userNmae)).getText().toString());
		host.type(R.id.et_userNmae, "赵六");
		host.front.findViewById(R.id.btn_next).performClick();
		// After saving, the personal data screen must show the new name, and the card type must
		// still read 身份证, the type the account already had.
		host.run(10000, AppHost.shows(SetIndividualDataActivity.class, "赵六"));
		assertEquals("赵六", ((TextView) host.front.findViewById(R.id.txt_realName)).getText().toString());
		assertEquals("身份证", ((TextView) host.front.findViewById(R.id.centertwo)).getText().toString());
	}
}
