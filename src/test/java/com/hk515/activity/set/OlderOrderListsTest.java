package com.hk515.activity.set;

import static com.hk515.StubServerCalls.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The older order lists: health checks (SetPhysical) and doctor's appointments (SetyyghActy), each listed and one cancelled. */
@RunWith(RobolectricTestRunner.class)
public class OlderOrderListsTest {
	private String account;
	private long self;

	@Before
	public void account() throws Exception {
		StubServerCalls.awaitServer();
		account = Accounts.newAccount(true);
		self = post("SetupManagementServices/GetFamilyUserInfo", auth().endObject()).getJSONObject("ReturnData").getLong("FamilyId");
	}

	private JSONStringer auth() throws Exception {
		return new JSONStringer().object().key("LoginName").value(account).key("PassWord").value("123456");
	}

	private static ListView list(AppHost host, int page) {
		return (ListView) ((ViewGroup) host.front.findViewById(R.id.vPager)).getChildAt(page).findViewById(R.id.lv);
	}

	/** Until the list of the page (0 coming, 1 past) shows the text, or no longer shows it. */
	private static void await(AppHost host, final int page, final String text, final boolean shown) throws Exception {
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return AppHost.text(list(host, page)).contains(text) == shown;
			}
		});
		assertEquals(AppHost.text(list(host, page)), shown, AppHost.text(list(host, page)).contains(text));
	}

	/**
	 * Lists the order on the coming page, cancels it there, then finds it on the past page. The
	 * screen is started over the older settings screen, as the app has a screen in front before.
	 */
	private static void cancel(Class<?> screen, int button, String order, String cancelled) throws Exception {
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetmainAct.class));
		host.start(new Intent(host.front, screen));
		await(host, 0, order, true);
		ListView coming = list(host, 0);
		View row = coming.getChildAt(coming.getHeaderViewsCount());
		row.findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(host, 0, order, false);
		assertEquals(cancelled, ShadowToast.getTextOfLatestToast());
		host.front.findViewById(R.id.txt_over).performClick();
		await(host, 1, order, true);
	}

	@Test
	public void healthCheckIsCancelled() throws Exception {
		JSONObject made = post("AppointmentHealthCheck/CreateOrderTj", auth().key("PbId").value(1).key("PointsId").value(1)
				.key("FamilyUserId").value(self).endObject());
		assertTrue(made.getString("ReturnMessage"), made.getBoolean("IsSuccess"));
		cancel(SetPhysical.class, R.id.btn_backNumber, "入职基础体检套餐", "取消体检预约成功");
	}

	@Test
	public void appointmentIsCancelled() throws Exception {
		String doctor = null;
		for (int pb = 1; pb <= 15 && doctor == null; pb++) {
			JSONObject confirm = post("AppointmentRegisters/ConfirmOrder", auth().key("PaiBanId").value(pb).endObject());
			JSONArray free = confirm.getBoolean("IsSuccess") ? confirm.getJSONObject("ReturnData").getJSONArray("HaoYuans") : new JSONArray();
			if (free.length() > 0) {
				doctor = confirm.getJSONObject("ReturnData").getString("DoctorName");
				post("AppointmentRegisters/CreateOrder", auth().key("PaiBanId").value(pb).key("HaoYuanId")
						.value(free.getJSONObject(0).get("HaoYuanId")).key("FamilyUserId").value(self).endObject());
			}
		}
		cancel(SetyyghActy.class, R.id.docgroup_btn, doctor, "取消预约成功");
	}
}
