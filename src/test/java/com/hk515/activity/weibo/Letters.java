package com.hk515.activity.weibo;

import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.util.PropertiesManage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the weibo's server calls as a user (password 123456) makes them with HKRestClient, and the seeded doctor's account. */
final class Letters {
	/** The doctor 马骏 (Doctors row 9014), whose account is majun / 123456. */
	static final String DOCTOR = "9014", DOCTOR_LOGIN = "majun";
	private static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";

	private Letters() {
	}

	/** The logged-in user's id. */
	static String me() {
		return new PropertiesManage(RuntimeEnvironment.getApplication()).GetUser().getId();
	}

	/** GETs the path as the user (the last query value URL-encoded) and returns the answer, which must be a success. */
	static JSONObject call(String user, String path, String lastValue) throws Exception {
		StubServerCalls.awaitServer();
		URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.request_url) + path + URLEncoder.encode(lastValue, "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setRequestProperty("Authorization", "Basic " + android.util.Base64.encodeToString((user + ":" + MD5_123456).getBytes("UTF-8"), android.util.Base64.NO_WRAP));
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		if (!answer.getBoolean("IsSuccess")) throw new AssertionError(path + ": " + answer.getString("ReturnMessage"));
		return answer;
	}

	/** A text letter from the user. */
	static void letter(String from, String to, String text) throws Exception {
		call(from, "PrivateLetterService/sendPrivateLetter?ReceiveUserID=" + to + "&SendContent=", text);
	}
}
