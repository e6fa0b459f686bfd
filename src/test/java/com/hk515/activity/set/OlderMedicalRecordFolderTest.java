package com.hk515.activity.set;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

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

/** The older medical record folder (SetDossier): its visit logs listed, its preview (SetPreviewDossier), its base details' screen. */
@RunWith(RobolectricTestRunner.class)
public class OlderMedicalRecordFolderTest {
	private String account;

	@Before
	public void account() throws Exception {
		StubServerCalls.awaitServer();
		account = Accounts.newAccount(true);
	}

	private void visit(String date, String disease) throws Exception {
		StubServerCalls.post("MedicalRecordService/AddMedicalRecord", new JSONStringer().object().key("LoginName").value(account)
				.key("PassWord").value("123456").key("HospitalName").value("深圳市人民医院").key("DepartmentId").value(1)
				.key("DepartmentName").value("内科").key("DoctorName").value("王医生").key("SeeDactorDate").value(date)
				.key("Disease").value(disease).key("DoctorAdvice").value("多喝水").endObject());
	}

	@Test
	public void folderListsTheVisitsAndThePreviewShowsThem() throws Exception {
		visit("2024-01-10", "感冒");
		visit("2024-04-20", "过敏性鼻炎");
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetDossier.class)).run(10000,
				AppHost.shows(SetDossier.class, "第2次就诊日志"));
		assertTrue(host.text(), host.text().contains("第1次就诊日志") && host.text().contains("(2024-04-20)"));
		host.front.findViewById(R.id.btnTopMore).performClick();
		host.run(3000, in(SetPreviewDossier.class));
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return ((ListView) host.front.findViewById(R.id.expandablelist)).getAdapter() != null;
			}
		});
		host.run(500, null);
		assertTrue(host.text(), host.text().contains("最新的就诊日志(2024-04-20)"));
		assertTrue(host.text(), host.text().contains("确诊疾病: 过敏性鼻炎"));
		assertTrue(host.text(), host.text().contains("第1次就诊日志(2024-01-10)"));
		host.front.findViewById(R.id.btn_back).performClick();
		host.run(3000, in(SetDossier.class));
		host.front.findViewById(R.id.up_dossier).performClick();
		host.run(3000, in(SetUpDossierDataActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof SetUpDossierDataActivity);
	}
}
