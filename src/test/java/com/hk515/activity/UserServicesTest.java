package com.hk515.activity;

import static com.hk515.StubServerCalls.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.hk515.util.Encryption;

import org.json.JSONObject;
import org.json.JSONStringer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Registration, login and the start-up version check, sent as UserRegisterActivity,
 * UserLoginActivity and InitActivity build them, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserServicesTest {

	@Test
	public void registeredAccountLogsInWithItsPasswordOnly() throws Exception {
		String name = "t" + System.currentTimeMillis();
		JSONObject reg = post("UserServices/NewRegFamilyUser", new JSONStringer().object().key("LoginName").value(name)
				.key("PassWord").value("secret1").key("CooperationSourceType").value(0).key("PlatformType").value(2).endObject());
		assertTrue(reg.getString("ReturnMessage"), reg.getBoolean("IsSuccess"));
		assertFalse("a taken name is refused", post("UserServices/NewRegFamilyUser", new JSONStringer().object()
				.key("LoginName").value(name).key("PassWord").value("other22").key("CooperationSourceType").value(0)
				.key("PlatformType").value(2).endObject()).getBoolean("IsSuccess"));

		JSONObject login = login(name, "secret1");
		assertTrue(login.getString("ReturnMessage"), login.getBoolean("IsSuccess"));
		JSONObject user = login.getJSONObject("ReturnData");
		assertEquals(reg.getJSONObject("ReturnData").getString("UserID"), user.getString("UserID"));
		// PropertiesManage.Save decodes these two and reads the rest with getString
		assertEquals("secret1", Encryption.getDecode(user.getString("PasswordDecrypt")));
		for (String key : new String[] { "LoginName", "Password", "CityName", "CityId", "ProvinceName", "ProvinceId",
				"IsExperienceState", "Phone", "UserType", "Sex", "AppointmentReminderInfo", "FamilyId", "FamilyName",
				"IsMedicalRecords", "BirthDate" }) {
			user.getString(key);
		}

		JSONObject wrong = login(name, "secret2");
		assertFalse(wrong.getBoolean("IsSuccess"));
		assertFalse(wrong.getString("ReturnMessage").isEmpty());
	}

	@Test
	public void installedVersionThatIsCurrentGoesOn() throws Exception {
		String installed = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
		JSONObject answer = versionCheck(installed);
		// InitActivity goes on to the home screen when ReturnCode equals its versionName
		assertEquals(installed, answer.getString("ReturnCode"));
		assertEquals(0, answer.getInt("ReturnData"));
		assertFalse(answer.getBoolean("IsForce"));
	}

	@Test
	public void olderVersionIsOfferedTheNewOne() throws Exception {
		JSONObject answer = versionCheck("1.7");
		assertNotEquals("1.7", answer.getString("ReturnCode"));
		// 1: update, 2: update or later, 4: notice; IsForce makes it an update anyway
		int action = answer.getInt("ReturnData");
		assertTrue("action " + action, answer.getBoolean("IsForce") || action == 1 || action == 2 || action == 4);
		assertFalse(answer.getString("ReturnMessage").isEmpty());
	}

	private static JSONObject login(String name, String password) throws Exception {
		return post("UserServices/UserLogin", new JSONStringer().object().key("LoginName").value(name)
				.key("PassWord").value(password).key("PlatformType").value(2).endObject());
	}

	private static JSONObject versionCheck(String versionName) throws Exception {
		return post("UserServices/GetAndroidVersionCode", new JSONStringer().object().key("VersionNumber")
				.value(versionName).key("PlatformType").value(2L).endObject());
	}
}
