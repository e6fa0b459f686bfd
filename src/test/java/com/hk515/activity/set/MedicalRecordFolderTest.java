/*
 * Exercises the medical record folder against the stub server, on the current screens and the
 * older ones. Each test gets a new account. visit posts a visit log straight to the server, while
 * the add tests fill the form, pick a department on a separate screen and come back to save.
 * folder waits until the given folder screen is in front and shows the text, and preview waits
 * until the preview's expandable list has an adapter, so later reads and taps see loaded data.
 * Logs are listed as numbered entries such as 第1次就诊日志, with their date in parentheses.
 */
package com.hk515.activity.set;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The medical record folder of the settings tab: visit logs added and changed, the base details,
 * the preview; the same in the older folder (SetDossier, SetAddPatientLog, SetSeePatientLog,
 * FindByDepartment, SetPreviewDossier).
 */
@RunWith(RobolectricTestRunner.class)
public class MedicalRecordFolderTest {
	/**
	 * Login name of this test's account; visit posts under it, and the base details test derives
	 * the expected name from its last four characters.
	 */
	private String account;

	@Before
	public void account() throws Exception {
		// Waits for the server, then makes a new account, so each test's folder holds only the
		// logs that test adds.
		StubServerCalls.awaitServer();
		account = Accounts.newAccount(true);
	}

	private void visit(String date, String disease) throws Exception {
		// Posts a complete visit log with a fixed hospital, department 内科 and doctor; only the
		// date and disease vary, and those are what the tests look for on screen.
		StubServerCalls.post("MedicalRecordService/AddMedicalRecord", new JSONStringer().object().key("LoginName").value(account)
				.key("PassWord").value("123456").key("HospitalName").value("深圳市人民医院").key("DepartmentId").value(1)
				.key("DepartmentName").value("内科").key("DoctorName").value("王医生").key("SeeDactorDate").value(date)
				.key("Disease").value(disease).key("DoctorAdvice").value("多喝水").endObject());
	}

	/** The folder (SetDossierActivity, or the older SetDossier), once its list shows the text. */
	private static AppHost folder(AppHost host, Class<?> screen, String shows) throws Exception {
		// The assert repeats the wait's condition with the screen text as message, so a wait that
		// ends unmatched shows what was on screen.
		host.run(10000, AppHost.shows(screen, shows));
		assertTrue(host.text(), screen.isInstance(host.front) && host.text().contains(shows));
		return host;
	}

	private static AppHost folder(AppHost host, String shows) throws Exception {
		return folder(host, SetDossierActivity.class, shows);
	}

	private static AppHost openFolder() throws Exception {
		return new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetDossierActivity.class));
	}

	/**
	 * Reads the text of the front screen's view with this id; edit fields are read the same way,
	 * since an EditText is a TextView.
	 */
	private static String text(AppHost host, int id) {
		return ((TextView) host.front.findViewById(id)).getText().toString();
	}

	@Test
	public void visitLogIsAdded() throws Exception {
		AppHost host = openFolder();
		host.front.findViewById(R.id.addPatientLog).performClick();
		host.run(3000, in(SetAddPatientLogActivity.class));
		((TextView) host.front.findViewById(R.id.SeeDactorDate)).setText("2024-05-06");
		host.type(R.id.hospitalName, "深圳市人民医院");
		// The department is chosen on FindByDepartmentActivity, and btnTopMore there returns to
		// the form, which must then show 内科 and still hold the date set before.
		host.front.findViewById(R.id.lay_DepartmentName).performClick();
		host.run(3000, in(FindByDepartmentActivity.class));
		host.pick(R.id.lv_lv, "内科");
		host.front.findViewById(R.id.btnTopMore).performClick();
		host.run(3000, in(SetAddPatientLogActivity.class));
		assertEquals("内科", text(host, R.id.DepartmentName));
		assertEquals("2024-05-06", text(host, R.id.SeeDactorDate));
		host.type(R.id.doctorName, "王医生");
		host.type(R.id.Disease, "感冒");
		// Saving returns to the folder; with one log the entry is numbered 1 and carries its date
		// in parentheses.
		host.front.findViewById(R.id.btnTopMore).performClick();
		folder(host, "第1次就诊日志");
		assertTrue(host.text(), host.text().contains("(2024-05-06)"));
	}

	@Test
	public void visitLogIsChanged() throws Exception {
		// The posted log gives the detail screen a known disease and the department 内科 to show.
		visit("2024-03-01", "胃炎");
		AppHost host = folder(openFolder(), "第1次就诊日志");
		host.pick(R.id.setDossier_list, "第1次就诊日志");
		host.run(3000, in(SetSeePatientLogActivity.class));
		assertEquals("胃炎", text(host, R.id.Disease));
		assertEquals("内科", text(host, R.id.DepartmentName));
		host.type(R.id.Disease, "慢性胃炎");
		// Saving the changed disease returns to the folder with a toast; the log is then reopened
		// to read the stored value back.
		host.front.findViewById(R.id.btnTopMore).performClick();
		folder(host, "第1次就诊日志");
		assertEquals("修改就诊日志成功", ShadowToast.getTextOfLatestToast());
		host.run(1500, null); // the folder reloads its list on coming back
		host.pick(R.id.setDossier_list, "第1次就诊日志");
		host.run(3000, in(SetSeePatientLogActivity.class));
		assertEquals("慢性胃炎", text(host, R.id.Disease));
	}

	@Test
	public void baseDetailsAreChanged() throws Exception {
		AppHost host = openFolder();
		host.front.findViewById(R.id.up_dossier).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				// The details screen counts as loaded once the name field is no longer empty.
				return host.front instanceof SetUpDossierDataActivity && !text(host, R.id.ed_name).isEmpty();
			}
		});
		// The expected name is 测试 plus the login's last four characters, as the server holds it
		// for a new account.
		assertEquals("测试" + account.substring(account.length() - 4), text(host, R.id.ed_name));
		host.type(R.id.ed_address, "深圳市南山区科技园");
		host.type(R.id.ed_Disease, "高血压");
		// Marks married; the preview must later show 已婚 among the saved details.
		host.front.findViewById(R.id.rdo_married).performClick();
		host.front.findViewById(R.id.btnTopMore).performClick();
		// Saving returns to the folder, whose btnTopMore opens the preview.
		host.run(10000, in(SetDossierActivity.class));
		host.front.findViewById(R.id.btnTopMore).performClick();
		host.run(3000, in(SetPreviewDossierActivity.class));
		ExpandableListView list = preview(host);
		// Clicking the first group's view opens that group of the expandable list, so the base
		// details join the screen text; the short run after gives the opened rows time before the
		// text is read.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		host.run(500, null);
		assertTrue(host.text(), host.text().contains("深圳市南山区科技园"));
		assertTrue(host.text(), host.text().contains("高血压"));
		assertTrue(host.text(), host.text().contains("已婚"));
	}

	/**
	 * Waits for the preview list's adapter. The view is read as a ListView for getAdapter, which
	 * works because ExpandableListView extends ListView, and is returned as an ExpandableListView
	 * so callers can click its groups.
	 */
	private static ExpandableListView preview(AppHost host) throws Exception {
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return ((ListView) host.front.findViewById(R.id.expandablelist)).getAdapter() != null;
			}
		});
		return (ExpandableListView) host.front.findViewById(R.id.expandablelist);
	}

	@Test
	public void previewShowsTheLatestVisitOpen() throws Exception {
		// Two logs posted in date order; the preview must head the later one, 2024-04-20, as
		// 最新的就诊日志 with its disease, without any click, and list the earlier one as 第1次就诊日志.
		visit("2024-01-10", "感冒");
		visit("2024-04-20", "过敏性鼻炎");
		AppHost host = openFolder();
		host.front.findViewById(R.id.btnTopMore).performClick();
		host.run(3000, in(SetPreviewDossierActivity.class));
		preview(host);
		host.run(500, null);
		assertTrue(host.text(), host.text().contains("最新的就诊日志(2024-04-20)"));
		assertTrue(host.text(), host.text().contains("确诊疾病: 过敏性鼻炎"));
		assertTrue(host.text(), host.text().contains("第1次就诊日志(2024-01-10)"));
	}

	@Test
	public void olderFolderAddsSeesAndChangesAVisitLog() throws Exception {
		// Same add flow as visitLogIsAdded on the older SetDossier, SetAddPatientLog and
		// FindByDepartment screens, without a doctor name; the log is then opened on
		// SetSeePatientLog, changed and read back.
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
		folder(host, SetDossier.class, "第1次就诊日志");
		assertTrue(host.text(), host.text().contains("(2024-05-06)"));

		// Opens the log just added; the detail screen must show the disease typed in the form.
		host.pick(R.id.setDossier_list, "第1次就诊日志");
		host.run(3000, in(SetSeePatientLog.class));
		assertEquals("感冒", text(host, R.id.Disease));
		host.type(R.id.Disease, "流行性感冒");
		host.front.findViewById(R.id.btnTopMore).performClick();
		folder(host, SetDossier.class, "第1次就诊日志");
		assertEquals("修改就诊日志成功", ShadowToast.getTextOfLatestToast());
		host.run(1500, null); // the folder reloads its list on coming back
		host.pick(R.id.setDossier_list, "第1次就诊日志");
		host.run(3000, in(SetSeePatientLog.class));
		assertEquals("流行性感冒", text(host, R.id.Disease));
	}

	@Test
	public void olderFolderListsTheVisitsAndPreviewsThem() throws Exception {
		visit("2024-01-10", "感冒");
		visit("2024-04-20", "过敏性鼻炎");
		// With the two posted logs, the folder lists the second, later one as 第2次就诊日志 with
		// (2024-04-20).
		AppHost host = folder(new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetDossier.class)), SetDossier.class, "第2次就诊日志");
		assertTrue(host.text(), host.text().contains("(2024-04-20)"));
		host.front.findViewById(R.id.btnTopMore).performClick();
		host.run(3000, in(SetPreviewDossier.class));
		preview(host);
		host.run(500, null);
		assertTrue(host.text(), host.text().contains("最新的就诊日志(2024-04-20)"));
		assertTrue(host.text(), host.text().contains("确诊疾病: 过敏性鼻炎"));
		assertTrue(host.text(), host.text().contains("第1次就诊日志(2024-01-10)"));
		// Back from the preview must return to SetDossier, whose up_dossier entry opens the same
		// base details screen, SetUpDossierDataActivity, as the current folder.
		host.front.findViewById(R.id.btn_back).performClick();
		host.run(3000, in(SetDossier.class));
		host.front.findViewById(R.id.up_dossier).performClick();
		host.run(3000, in(SetUpDossierDataActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof SetUpDossierDataActivity);
	}
}
