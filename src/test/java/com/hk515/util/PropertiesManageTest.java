/*
 * Round-trips a login answer through PropertiesManage in the Robolectric application context. Save
 * stores it, GetUser reads it back, SaveConfig turns on auto login, and logoff clears the login.
 * The password and phone are first encoded with the stub server's encode, so GetUser must decode
 * them to match.
 */
package com.hk515.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hk515.entity.UserLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PropertiesManageTest {

	/** A login answer is stored, read back with its encoded fields decoded (the weibo's flags too), and kept for auto login. */
	@Test
	public void loginAnswerIsSavedAndReadBack() throws Exception {
		PropertiesManage manage = new PropertiesManage(RuntimeEnvironment.getApplication());
		JSONObject answer = new JSONObject();
		// Each field first gets a key-value placeholder, so a field read back from the wrong key
		// shows up as a mismatch; a few fields are then overwritten with real values.
		for (String key : new String[] { "LoginName", "Password", "CityName", "CityId", "ProvinceName",
				"ProvinceId", "IsExperienceState", "UserID", "UserType", "Sex", "AppointmentReminderInfo",
				"FamilyId", "FamilyName", "IsMedicalRecords", "BirthDate", "IsOpentWebo", "IsExperienceWeb" }) {
			answer.put(key, key + "-value");
		}
		answer.put("LoginName", "zhangsan");
		answer.put("UserID", "7");
		answer.put("PasswordDecrypt", serverEncode("abc123"));
		answer.put("Phone", serverEncode("13800138000"));

		assertTrue(manage.Save(answer));
		UserLogin user = manage.GetUser();
		manage.SaveConfig(true, user);

		assertTrue(manage.IsLogin());
		assertEquals("7", user.getUserID());
		assertEquals("abc123", user.getPasswordDecrypt());
		assertEquals("13800138000", user.getPhone());
		assertEquals("IsOpentWebo-value", user.getIsOpentWebo());
		assertEquals("IsExperienceWeb-value", user.getIsExperienceWeb());
		assertEquals("zhangsan", manage.getLoginName());
		assertEquals("abc123", manage.getPwd());
		// After SaveConfig(true, user), AutoLogin should answer the string 1.
		assertEquals("1", manage.AutoLogin());
		// logoff must report success before IsLogin turns false.
		assertTrue(manage.logoff());
		assertFalse(manage.IsLogin());
	}

	/** The stub server's cipher (StubServer.encode; the server is in the default package). */
	private static String serverEncode(String plain) throws Exception {
		return (String) Class.forName("StubServer").getMethod("encode", String.class).invoke(null, plain);
	}
}
