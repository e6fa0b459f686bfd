package com.hk515.activity.set;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

/** Visit logs in the older medical record folder (SetDossier): one added with its department picked (FindByDepartment), seen and changed. */
@RunWith(RobolectricTestRunner.class)
public class OlderVisitLogsTest {

	@Before
	public void account() throws Exception {
		StubServerCalls.awaitServer();
		Accounts.newAccount(true);
	}

	/** The folder, once its list shows the text. */
	private static AppHost folder(AppHost host, final String shows) throws Exception {
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.front instanceof SetDossier && host.text().contains(shows);
			}
		});
		assertTrue(host.text(), host.front instanceof SetDossier && host.text().contains(shows));
		return host;
	}

	private static String text(AppHost host, int id) {
		return ((TextView) host.front.findViewById(id)).getText().toString();
	}

	@Test
	public void visitLogIsAddedSeenAndChanged() throws Exception {
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetDossier.class));
		host.front.findViewById(R.id.addPatientLog).performClick();
		host.run(3000, in(SetAddPatientLog.class));
		((TextView) host.front.findViewById(R.id.SeeDactorDate)).setText("2024-05-06");
		host.type(R.id.hospitalName, "深圳市人民医院");
		host.front.findViewById(R.id.lay_DepartmentName).performClick();
		host.run(3000, in(FindByDepartment.class));
		host.pick(R.id.lv_lv, "内科");
		host.front.findViewById(R.id.btnTopMore).performClick();
		host.run(3000, in(SetAddPatientLog.class));
		assertEquals("内科", text(host, R.id.DepartmentName));
		assertEquals("the date picked before the department stays", "2024-05-06", text(host, R.id.SeeDactorDate));
		host.type(R.id.Disease, "感冒");
		host.front.findViewById(R.id.btnTopMore).performClick();
		folder(host, "第1次就诊日志");
		assertTrue(host.text(), host.text().contains("(2024-05-06)"));

		host.pick(R.id.setDossier_list, "第1次就诊日志");
		host.run(3000, in(SetSeePatientLog.class));
		assertEquals("感冒", text(host, R.id.Disease));
		assertEquals("深圳市人民医院", text(host, R.id.hospitalName));
		host.type(R.id.Disease, "流行性感冒");
		host.front.findViewById(R.id.btnTopMore).performClick();
		folder(host, "第1次就诊日志");
		assertEquals("修改就诊日志成功", ShadowToast.getTextOfLatestToast());
		host.run(1500, null); // the folder reloads its list on coming back
		host.pick(R.id.setDossier_list, "第1次就诊日志");
		host.run(3000, in(SetSeePatientLog.class));
		assertEquals("流行性感冒", text(host, R.id.Disease));
		assertEquals("内科", text(host, R.id.DepartmentName));
	}
}
