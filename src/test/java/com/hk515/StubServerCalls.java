package com.hk515;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONStringer;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: calls the stub server (stubs/server, started by the Maven build before the tests)
 * the way the screens do, and waits a bounded time for the server and for the answer.
 */
public final class StubServerCalls {
	private static final long WAIT_MS = 20000;

	private StubServerCalls() {
	}

	/** Waits until the server of request_url accepts connections (it starts beside the tests). */
	public static void awaitServer() throws Exception {
		URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.request_url));
		long end = System.currentTimeMillis() + WAIT_MS;
		while (true) {
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(url.getHost(), url.getPort()), 500);
				return;
			} catch (java.io.IOException e) {
				if (System.currentTimeMillis() > end) throw new AssertionError("no stub server at " + url);
				Thread.sleep(200);
			} finally {
				socket.close();
			}
		}
	}

	/**
	 * Posts the parameters as the screens build them (ParaHashCBC/ParaHashMd5 in a
	 * MyJsonObjectRequest to request_url + path) and returns the answer, idling the main looper
	 * until volley delivers it.
	 */
	public static JSONObject post(String path, JSONStringer params) throws Exception {
		awaitServer();
		Context context = RuntimeEnvironment.getApplication();
		Map<String, String> cbc = Encryption.getEncryption(params.toString());
		JSONObject body = new JSONObject(new JSONStringer().object().key("ParaHashCBC").value(cbc.get("CBCString"))
				.key("ParaHashMd5").value(Encryption.getMD5(params.toString())).endObject().toString());
		final Object[] answer = new Object[1];
		MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST,
				context.getString(R.string.request_url) + path, body, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						answer[0] = response;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						answer[0] = error;
					}
				});
		RequestQueue queue = Volley.newRequestQueue(context);
		queue.add(request);
		long end = System.currentTimeMillis() + WAIT_MS;
		try {
			while (answer[0] == null) {
				if (System.currentTimeMillis() > end) throw new AssertionError("no answer to " + path);
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			queue.stop();
		}
		if (answer[0] instanceof VolleyError) throw new AssertionError(path + ": " + answer[0]);
		return (JSONObject) answer[0];
	}

	/** Logs in on the server and keeps the answer as UserLoginActivity does, so screens start logged in. */
	public static void logIn(String name, String password) throws Exception {
		JSONObject answer = post("UserServices/UserLogin", new JSONStringer().object().key("LoginName").value(name)
				.key("PassWord").value(password).key("PlatformType").value(2).endObject());
		if (!answer.getBoolean("IsSuccess")) throw new AssertionError(answer.getString("ReturnMessage"));
		com.hk515.util.PropertiesManage manage = new com.hk515.util.PropertiesManage(RuntimeEnvironment.getApplication());
		manage.Save(answer.getJSONObject("ReturnData"));
		manage.SaveConfig(false, manage.GetUser());
	}

	/** Orders the doctor's private service for the account (password 123456), paid and started the given days ago (30 or more: ended). */
	public static void paidService(String name, String doctorUserId, int daysAgo) throws Exception {
		JSONObject order = post("PrivateDoctorService/CreateOrder", new JSONStringer().object().key("LoginName").value(name)
				.key("PassWord").value("123456").key("DoctorUserId").value(doctorUserId).endObject());
		if (!order.getBoolean("IsSuccess")) throw new AssertionError(order.getString("ReturnMessage"));
		post("StubTest/MarkOrderPaid", new JSONStringer().object().key("OrderNO").value(order.getString("ReturnData"))
				.key("DaysAgo").value(daysAgo).endObject());
	}

	/** Changes the account's password (123456) on the server, as another device would; the app's saved login no longer holds. */
	public static void passwordChangedElsewhere(String name) throws Exception {
		post("UserService/UpdateUser", new JSONStringer().object().key("LoginName").value(name).key("PassWord").value("123456")
				.key("userEdit").object().key("UserName").value("改名").key("PassWord").value("654321").endObject().endObject());
	}
}
