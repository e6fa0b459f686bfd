package com.hk515.activity;

import static com.hk515.StubServerCalls.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.util.PropertiesManage;

import org.json.JSONStringer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A login remembered with 记住我 logs in again when the app starts, taking the account as the server has it now. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private AppHost launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, InitActivity.class.getName());
		return new AppHost().start(intent);
	}

	@Test
	public void rememberedLoginLogsInAgainOnStart() throws Exception {
		// the first start after installing (it records the version and clears any stored login)
		launch().run(15000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.front instanceof GuideActivity;
			}
		});
		String name = "auto" + System.nanoTime();
		JSONStringer account = new JSONStringer().object().key("LoginName").value(name).key("PassWord").value("123456").key("PlatformType").value(2);
		assertTrue(post("UserServices/NewRegFamilyUser", account.key("CooperationSourceType").value(0).endObject()).getBoolean("IsSuccess"));
		StubServerCalls.logIn(name, "123456");
		final PropertiesManage manage = new PropertiesManage(app);
		manage.SaveConfig(true, manage.GetUser());
		assertEquals("false", manage.GetUser().getIsMedicalRecords());
		// meanwhile the account got its dossier elsewhere
		assertTrue(post("MedicalRecordService/AddMedicalRecordFirst", new JSONStringer().object().key("LoginName").value(name)
				.key("PassWord").value("123456").key("PlatformType").value(2).key("RealName").value("王五").key("Birthday")
				.value("1980-01-01").endObject()).getBoolean("IsSuccess"));

		launch().run(15000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return "true".equals(manage.GetUser().getIsMedicalRecords());
			}
		});
		assertEquals("true", manage.GetUser().getIsMedicalRecords());
		assertEquals("1", manage.AutoLogin());
	}
}
