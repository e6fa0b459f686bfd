/*
 * Checks the booking form's input rules in two cases. A patient without a stored card number must
 * have one typed, in a valid format, before booking goes through. A booking started from a
 * doctor's workstation at one hospital hides the card fields and asks for a record number instead.
 * Each refusal is read with toastAfterOk, which clears earlier toasts, presses OK and returns the
 * newest toast text while the form stays in front.
 */
package com.hk515.activity.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.util.PropertiesManage;

import org.json.JSONStringer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the booking form checks of what the user types. */
@RunWith(RobolectricTestRunner.class)
public class BookingFormChecksTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** A new full account with a second patient who has no card number yet; logged in. */
	@Before
	public void newAccountWithAPatientWithoutCard() throws Exception {
		// The extra patient is posted with StubServerCalls.post using the new account's login and
		// an empty CardTypeNum, so that patient has no card number.
		String name = Accounts.newAccount(true);
		StubServerCalls.post("SetupManagementServices/AddFamilyOfPatient", new JSONStringer().object().key("LoginName").value(name)
				.key("PassWord").value("123456").key("RealName").value("李小四").key("Sex").value(0).key("CardTypeID").value(1)
				.key("CardTypeNum").value("").key("BirthDate").value("2016-06-06").key("PlatformType").value(2).endObject());
		new PropertiesManage(app).Savecityid("深圳市", "101");
	}

	/**
	 * Opens the patient picker and taps the named patient, with a short run after each click so it
	 * takes effect before the next step.
	 */
	private static void pickPatient(AppHost host, String name) throws Exception {
		host.front.findViewById(R.id.set_familyName).performClick();
		host.run(200, null);
		Lists.tap((AbsListView) host.screen().findViewById(R.id.familyName), name);
		host.run(200, null);
	}

	private static String toastAfterOk(AppHost host) throws Exception {
		// The reset comes first so that a toast from an earlier press cannot be returned as this
		// press's answer.
		ShadowToast.reset();
		host.front.findViewById(R.id.btn_Ok).performClick();
		host.run(300, null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theCardNumberOfAPatientWithoutOneMustBeTypedAndValid() throws Exception {
		AppHost host = BookAppointmentTest.toDoctor(app, "妇科", "孙丽");
		Lists.row((AbsListView) host.front.findViewById(R.id.haoyuan_list), "个号源").findViewById(R.id.img01).performClick();
		// The form waits on the first patient's name; with that patient selected, the number field
		// is disabled.
		host.run(10000, Lists.shows(R.id.txt_familyName, "测试"));
		EditText number = (EditText) host.front.findViewById(R.id.et_zjNumber);
		assertFalse(number.isEnabled());
		pickPatient(host, "李小四");
		// Picking the patient with no card number enables the field and leaves it empty, so a
		// number must be typed.
		assertTrue(number.isEnabled());
		assertEquals("", number.getText().toString());

		assertEquals("证件号码没有填写！", toastAfterOk(host));
		// Seventeen characters, one short of an 18-character identity number, get the format
		// refusal.
		number.setText("44030120160606123");
		assertEquals("身份证号码格式不正确！", toastAfterOk(host));
		// After a refusal the form stays in front.
		assertTrue(host.front instanceof BespeakConfirmActivity);
		// An 18-character number ending in X passes the check, and the booking completes.
		number.setText("11010519491231002X");
		host.front.findViewById(R.id.btn_Ok).performClick();
		host.run(10000, AppHost.in(BespeakSuccessActivity.class));
		assertTrue(host.front instanceof BespeakSuccessActivity);
		assertEquals("李小四", Ui.label(host, R.id.userName));
	}

	@Test
	public void aSpecialHospitalAsksForTheRecordNumberInstead() throws Exception {
		// Dr. Zhang of the Peking Union hospital, from his workstation's booking button
		Intent intent = new Intent(app, BespeakSchedulingActivity.class).putExtra("KSname", "内分泌科").putExtra("doctorId", "13")
				.putExtra("UserId", "9013").putExtra("HospitalName", "北京协和医院").putExtra("HasOPenWorkstation", true);
		// The day list is started straight from an intent whose extras give the department, doctor
		// ids, hospital name and workstation flag.
		AppHost host = new AppHost().start(intent).run(10000, Lists.shows(R.id.haoyuan_list, "个号源"));
		Lists.row((AbsListView) host.front.findViewById(R.id.haoyuan_list), "个号源").findViewById(R.id.img01).performClick();
		host.run(10000, Lists.shows(R.id.labHospitalName, "北京协和医院"));
		// For this hospital the card-type row is GONE and the record-number row is shown.
		assertEquals(View.GONE, host.front.findViewById(R.id.lay_cardType).getVisibility());
		assertEquals(View.VISIBLE, host.front.findViewById(R.id.lay_dossier).getVisibility());
		EditText record = (EditText) host.front.findViewById(R.id.et_userNmae);
		// The hyphen makes this record number fail the format check, while the letters-then-digits
		// form below passes.
		record.setText("BJ-2024");
		assertEquals("病历号格式错误", toastAfterOk(host));
		record.setText("BJ2024001");
		host.front.findViewById(R.id.btn_Ok).performClick();
		host.run(10000, AppHost.in(BespeakSuccessActivity.class));
		assertTrue(host.front instanceof BespeakSuccessActivity);
		// The receipt shows the typed record number in labbinglihao.
		assertEquals("BJ2024001", Ui.label(host, R.id.labbinglihao));
	}
}
