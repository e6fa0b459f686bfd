package com.hk515.activity.weibo;

import com.hk515.StubServerCalls;
import com.hk515.util.PropertiesManage;

import org.json.JSONObject;
import org.json.JSONStringer;
import org.robolectric.RuntimeEnvironment;

/** Test helper of the letter and question tests: the seeded doctor's account, a call made as a user, a letter sent. */
final class Letters {
	/** The doctor 马骏 (Doctors row 9014), whose account is majun / 123456. */
	static final String DOCTOR = "9014", DOCTOR_LOGIN = "majun";

	private Letters() {
	}

	/** The logged-in user's id. */
	static String me() {
		return new PropertiesManage(RuntimeEnvironment.getApplication()).GetUser().getId();
	}

	/** Calls the path as the account (password 123456) with the parameters (names and values); the answer must be a success. */
	static JSONObject call(String name, String path, String... params) throws Exception {
		JSONStringer p = new JSONStringer().object().key("LoginName").value(name).key("PassWord").value("123456");
		for (int i = 0; i < params.length; i += 2) p.key(params[i]).value(params[i + 1]);
		JSONObject answer = StubServerCalls.post(path, p.endObject());
		if (!answer.getBoolean("IsSuccess")) throw new AssertionError(path + ": " + answer.getString("ReturnMessage"));
		return answer;
	}

	/** A text letter from the account to the user id. */
	static void letter(String from, String to, String text) throws Exception {
		call(from, "PrivateLetterService/sendPrivateLetter", "ReceiveUserID", to, "SendContent", text);
	}
}
