package com.hk515.activity.set;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

/** Family members (patients) of the account: add one, change one, delete one; the list shows them all. */
@RunWith(RobolectricTestRunner.class)
public class FamilyMembersTest {
	private String account;

	@Before
	public void account() throws Exception {
		StubServerCalls.awaitServer();
		account = Accounts.newAccount(true);
	}

	/** The patient list of the account, once loaded. */
	private static AppHost list(AppHost host, final String shows) throws Exception {
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				ListView lv = (ListView) host.front.findViewById(R.id.lv_lv);
				return host.front instanceof SetPatientManagerActivity && lv.getAdapter() != null && host.text().contains(shows);
			}
		});
		assertTrue(host.front.getClass().getName(), host.front instanceof SetPatientManagerActivity);
		assertTrue(host.text(), host.text().contains(shows));
		return host;
	}

	private AppHost withMember(String name) throws Exception {
		StubServerCalls.post("SetupManagementServices/AddFamilyOfPatient", new JSONStringer().object().key("LoginName").value(account)
				.key("PassWord").value("123456").key("RealName").value(name).key("Sex").value(1).key("CardTypeID").value(2)
				.key("CardTypeNum").value("E1234567").key("BirthDate").value("2010-02-03").endObject());
		return list(new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetPatientManagerActivity.class)), name);
	}

	@Test
	public void familyMemberIsAdded() throws Exception {
		AppHost host = list(new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetPatientManagerActivity.class)), "测试");
		assertEquals("（还可以添加4个就诊人）", ((TextView) host.front.findViewById(R.id.txt_num)).getText().toString());
		host.front.findViewById(R.id.btn_add).performClick();
		host.run(3000, in(SetAddPatientActivity.class));
		host.type(R.id.et_userNmae, "孙小梅");
		host.front.findViewById(R.id.rdo_female).performClick();
		((TextView) host.front.findViewById(R.id.txt_birthDate)).setText("2012-08-08");
		host.front.findViewById(R.id.rl_cardType).performClick();
		host.pick(R.id.lv, "港澳通行证");
		host.type(R.id.et_cardNum, "H12345678");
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
		host.front.findViewById(R.id.btn_next).performClick();
		list(host, "钱小菊");
		assertFalse(host.text().contains("钱小兰"));
	}

	@Test
	public void familyMemberIsDeleted() throws Exception {
		AppHost host = withMember("周小竹");
		host.pick(R.id.lv_lv, "周小竹");
		host.run(3000, in(SetSeePatientActivity.class));
		host.front.findViewById(R.id.btn_delet).performClick();
		host.screen().findViewById(R.id.btn_ok).performClick();
		list(host, "测试");
		assertFalse(host.text().contains("周小竹"));
	}
}
