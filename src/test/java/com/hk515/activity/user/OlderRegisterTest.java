/*
 * Registers a patient on the older screen (UserRegisterAcitvity) against the stub server. Choosing
 * a province loads its cities into sp_cit, and the wait ends when 长沙市 is selected. The other
 * fields are typed and registration lands on the older login screen. A login posted straight to
 * the server then shows the saved province and city.
 */
package com.hk515.activity.user;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Spinner;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.json.JSONObject;
import org.json.JSONStringer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older registration of a patient (UserRegisterAcitvity): province, then its cities from the server, the account registered. */
@RunWith(RobolectricTestRunner.class)
public class OlderRegisterTest {

	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	@Test
	public void patientRegistersWithProvinceAndCity() throws Exception {
		// old plus nanoTime mod 10^9, zero-padded, makes a per-run name such as old000123456. The
		// phone below is 16 plus the same nine digits.
		String name = String.format("old%09d", System.nanoTime() % 1000000000L);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), UserRegisterAcitvity.class));
		Spinner province = (Spinner) host.front.findViewById(R.id.sp_con);
		// The province list starts at 广东省. Position 2 must be 湖南省, whose cities arrive after the
		// selection, so sp_cit is polled until it selects 长沙市.
		assertEquals("广东省", province.getItemAtPosition(0).toString());
		province.setSelection(2);
		host.run(3000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return "长沙市".equals(String.valueOf(((Spinner) host.front.findViewById(R.id.sp_cit)).getSelectedItem()));
			}
		});

		host.type(R.id.txtUserName, name);
		host.type(R.id.txtPwd, "123456");
		host.type(R.id.txtRPwd, "123456");
		host.type(R.id.txtName, "老用户");
		host.type(R.id.txtPhone, "16" + name.substring(3));
		host.type(R.id.txtNums, "440301198002024569");
		host.type(R.id.txtyx, "old@example.com");
		host.front.findViewById(R.id.btn_Register).performClick();
		// A successful registration sends the app to UserLoginAcitvity with the 注册成功，请登录 toast.
		host.run(10000, in(UserLoginAcitvity.class));
		assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
		// Logging in through the server shows that the province and city were saved, not only
		// displayed.
		JSONObject user = StubServerCalls.post("UserServices/UserLogin", new JSONStringer().object().key("LoginName").value(name)
				.key("PassWord").value("123456").endObject()).getJSONObject("ReturnData");
		assertEquals("湖南省", user.getString("ProvinceName"));
		assertEquals("长沙市", user.getString("CityName"));
	}
}
