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

/** The older patient screens: the account's own data changed (ModifyCenterActivity), family members added, seen, changed and deleted (PatientManagerAct, AddPatientActivity, SeePatientActivity). */
@RunWith(RobolectricTestRunner.class)
public class OlderPersonalDataTest {
	private String account;

	@Before
	public void account() throws Exception {
		StubServerCalls.awaitServer();
		account = Accounts.newAccount(true);
	}

	private static String text(AppHost host, int id) {
		return ((TextView) host.front.findViewById(id)).getText().toString();
	}

	/** The patient list of the account, once it shows the text. */
	private static AppHost list(AppHost host, final String shows) throws Exception {
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.front instanceof PatientManagerAct && ((ListView) host.front.findViewById(R.id.lv_lv)).getAdapter() != null
						&& host.text().contains(shows);
			}
		});
		assertTrue(host.text(), host.front instanceof PatientManagerAct && host.text().contains(shows));
		return host;
	}

	private static AppHost patients() throws Exception {
		return list(new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), PatientManagerAct.class)), "测试");
	}

	/** Until the personal data screen shows the name. */
	private static AppHost.Until personalData(final String name) {
		return new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.front instanceof SetIndividualDataActivity && text(host, R.id.txt_realName).equals(name);
			}
		};
	}

	@Test
	public void ownDataIsChangedAndKeepsItsCardType() throws Exception {
		String self = "测试" + account.substring(account.length() - 4);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetIndividualDataActivity.class));
		host.run(10000, personalData(self));
		host.front.findViewById(R.id.re_patientManager).performClick(); // keeps the data shown for the patient screens
		host.run(3000, in(SetPatientManagerActivity.class));
		host.start(new Intent(host.front, PatientManagerAct.class));
		list(host, self);
		host.pick(R.id.lv_lv, self);
		host.run(3000, in(ModifyCenterActivity.class));
		assertEquals(self, text(host, R.id.et_userNmae));
		host.type(R.id.et_userNmae, "赵六");
		host.front.findViewById(R.id.btn_next).performClick();
		host.run(10000, personalData("赵六"));
		assertEquals("赵六", text(host, R.id.txt_realName));
		assertEquals("身份证", text(host, R.id.centertwo));
		assertEquals("11010519491231002X", text(host, R.id.txt_card));
	}

	@Test
	public void familyMemberIsAdded() throws Exception {
		AppHost host = patients();
		assertEquals("（还可以添加4个就诊人）", text(host, R.id.txt_num));
		host.front.findViewById(R.id.btn_add).performClick();
		host.run(3000, in(AddPatientActivity.class));
		host.type(R.id.et_userNmae, "孙小梅");
		host.front.findViewById(R.id.rdo_female).performClick();
		((TextView) host.front.findViewById(R.id.txt_birthDate)).setText("2012-08-08");
		host.run(1000, null); // the card types load
		host.front.findViewById(R.id.rl_cardType).performClick();
		host.pick(R.id.lv, "港澳通行证");
		host.type(R.id.et_cardNum, "H12345678");
		host.front.findViewById(R.id.btn_confirm).performClick();
		list(host, "孙小梅");
		assertEquals("（还可以添加3个就诊人）", text(host, R.id.txt_num));
	}

	@Test
	public void familyMemberIsChangedAndDeleted() throws Exception {
		StubServerCalls.post("SetupManagementServices/AddFamilyOfPatient", new JSONStringer().object().key("LoginName").value(account)
				.key("PassWord").value("123456").key("RealName").value("钱小兰").key("Sex").value(1).key("CardTypeID").value(2)
				.key("CardTypeNum").value("E1234567").key("BirthDate").value("2010-02-03").endObject());
		AppHost host = list(patients(), "钱小兰");
		host.pick(R.id.lv_lv, "钱小兰");
		host.run(3000, in(SeePatientActivity.class));
		assertEquals("E1234567", text(host, R.id.et_cardNum));
		assertEquals("护照", text(host, R.id.txt_cardType));
		host.type(R.id.et_userNmae, "钱小菊");
		host.run(1000, null); // the card types load
		host.front.findViewById(R.id.rl_cardType).performClick();
		host.pick(R.id.lv, "港澳通行证");
		host.type(R.id.et_cardNum, "H7654321");
		host.front.findViewById(R.id.btn_next).performClick();
		list(host, "钱小菊");
		assertFalse(host.text().contains("钱小兰"));

		host.pick(R.id.lv_lv, "钱小菊");
		host.run(3000, in(SeePatientActivity.class));
		assertEquals("the card type picked is kept", "港澳通行证", text(host, R.id.txt_cardType));
		host.front.findViewById(R.id.btn_delet).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		list(host, "测试");
		assertFalse(host.text().contains("钱小菊"));
	}
}
