/*
 * Opens the booking form screen directly, with the extras a day list would pass, against the stub
 * server. The first test takes the first slot of schedule 10 for one account through the stub
 * calls. It then expects the relogin text for an account made with false. A fresh account should
 * see its own patient and only the remaining slot, and booking that slot should lead to the
 * success screen with its time. The second test ends the login before pressing OK and expects the
 * failure toast, with no dialog left showing.
 */
package com.hk515.activity.yygh;

import static com.hk515.activity.yygh.Ui.label;
import static com.hk515.activity.yygh.Ui.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.json.JSONObject;
import org.json.JSONStringer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The oldest booking form: the patients it offers (none for an account with no real name), the times it offers and the one it books. */
@RunWith(RobolectricTestRunner.class)
public class OldestBookingFormTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void aTakenTimeIsLeftOutAndTheChosenTimeIsBooked() throws Exception {
		// another patient holds the first time of Dr Huang's day
		String other = Accounts.newAccount(true);
		// The ReturnData of ConfirmOrder carries FamilyList, and the FamilyId of its first entry
		// is the patient that the CreateOrder call below books for.
		JSONObject confirm = StubServerCalls.post("AppointmentRegisters/ConfirmOrder", new JSONStringer().object().key("LoginName").value(other)
				.key("PassWord").value("123456").key("PaiBanId").value(10).endObject()).getJSONObject("ReturnData");
		assertTrue(StubServerCalls.post("AppointmentRegisters/CreateOrder", new JSONStringer().object().key("LoginName").value(other)
				.key("PassWord").value("123456").key("PaiBanId").value(10).key("HaoYuanId").value(1001)
				.key("FamilyUserId").value(confirm.getJSONArray("FamilyList").getJSONObject(0).get("FamilyId")).endObject()).getBoolean("IsSuccess"));

		// the form as Dr Huang's day list hands it on: an account with no real name has no patient to book for
		Accounts.newAccount(false);
		// The same intent is started again further down, after a second account replaces the one
		// with no real name.
		Intent form = new Intent(app, YyAffirmActivity.class).putExtra("PbId", "10").putExtra("IsUp", "2").putExtra("HosName", "中山大学附属第一医院")
				.putExtra("KsName", "心血管内科").putExtra("DocName", "黄伟民").putExtra("SupplieNumber", "105").putExtra("HospitalNumber", "5")
				.putExtra("DepartmentNumber", "51").putExtra("DoctorNumber", "9");
		AppHost host = new AppHost().start(form).run(1000, null);
		assertTrue(host.text(), host.text().contains("请重新登录！"));

		String name = Accounts.newAccount(true);
		host = new AppHost().start(form).run(1000, null);
		// The expected patient is 测试 followed by the last four characters of the account name; for
		// example, a name ending in 1234 gives 测试1234.
		assertEquals("测试" + name.substring(name.length() - 4), ((Spinner) host.front.findViewById(R.id.drUserList)).getSelectedItem().toString());
		// Only the 14:30-15:00 row, followed by a newline, is expected in the time list, because
		// the earlier slot of schedule 10 was taken by the other account above.
		assertEquals("14:30-15:00\n", AppHost.text(host.front.findViewById(R.id.drPbList)));
		host.front.findViewById(R.id.btn_Ok).performClick();
		assertTrue(shows(host, R.id.labSuccess, "预约成功", YySuccessActivity.class));
		// The receipt date should end with the booked slot after a space; the label text is passed
		// as the message, so a failure shows it.
		assertTrue(label(host, R.id.labDate), label(host, R.id.labDate).endsWith(" 14:30-15:00"));
	}

	@Test
	public void aBookingRefusedForAnEndedLoginSaysSo() throws Exception {
		String name = Accounts.newAccount(true);
		AppHost host = new AppHost().start(new Intent(app, YyAffirmActivity.class).putExtra("PbId", "13").putExtra("IsUp", "2")
				.putExtra("HosName", "广州市天河区人民医院").putExtra("KsName", "儿科").putExtra("DocName", "何平").putExtra("SupplieNumber", "107")
				.putExtra("HospitalNumber", "7").putExtra("DepartmentNumber", "71").putExtra("DoctorNumber", "12")).run(1000, null);
		// Before the login is ended, the time list should hold at least one time, recognised by a
		// colon.
		assertTrue(AppHost.text(host.front.findViewById(R.id.drPbList)), AppHost.text(host.front.findViewById(R.id.drPbList)).contains(":"));
		// The password is changed on the stub server's side for this account, so the booking
		// request sent by the next click is the one expected to be refused.
		StubServerCalls.passwordChangedElsewhere(name);
		host.front.findViewById(R.id.btn_Ok).performClick();
		host.run(10000, AppHost.toast("请求失败，请稍后再试"));
		assertEquals("请求失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		// After the refusal, the latest dialog should no longer be showing, so nothing stays open
		// over the form.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
