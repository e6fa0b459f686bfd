/*
 * Books orders through the stub server, then cancels them on the order list screens and checks
 * that they move from the coming page to the past page. The @Before method makes an account and
 * reads its own family id, which book and bookHealthCheck post as FamilyUserId. orders reaches a
 * list from the settings tab, page switches between the pager's coming and past pages and waits
 * for a text, and cancel taps a button on the first row and confirms. The older lists go through
 * cancelInOlderList, which confirms in the platform AlertDialog instead.
 */
package com.hk515.activity.set;

import static com.hk515.AppHost.in;
import static com.hk515.StubServerCalls.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.BaseFragmentActivity;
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

/**
 * The order lists of the settings tab (预约管理): a coming doctor's appointment and a health check,
 * each cancelled; the same in the older lists (SetyyghActy, SetPhysical).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListsTest {
	private String account;
	/**
	 * Family id of the account's own patient entry, read from GetFamilyUserInfo; orders booked
	 * with it show the account's own name, starting with 测试, as the patient.
	 */
	private long self;

	@Before
	public void account() throws Exception {
		StubServerCalls.awaitServer();
		account = Accounts.newAccount(true);
		self = post("SetupManagementServices/GetFamilyUserInfo", auth().endObject()).getJSONObject("ReturnData").getLong("FamilyId");
	}

	/**
	 * Opens a JSON object holding the login fields and leaves it open, so callers add their own
	 * keys and then call endObject.
	 */
	private JSONStringer auth() throws Exception {
		return new JSONStringer().object().key("LoginName").value(account).key("PassWord").value("123456");
	}

	/** The order list screen from the settings tab (预约管理, then the list's entry). */
	private static AppHost orders(int entry, Class<? extends android.app.Activity> screen) throws Exception {
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetMainActivity.class));
		host.front.findViewById(R.id.rela_lineyuyue).performClick();
		host.run(3000, in(SetBespeakManagerActivity.class));
		BaseFragmentActivity.oldMillions = 0; // a tap more than a second after the last
		// The entry id picks the list: set_setrelaone leads to the appointments screen and
		// set_setrelatwo to the health checks screen, as the tests use them.
		host.front.findViewById(entry).performClick();
		host.run(3000, in(screen));
		assertTrue(host.front.getClass().getName(), screen.isInstance(host.front));
		return host;
	}

	/** The list of the page (0 coming, 1 past) once it shows the text. */
	private static ListView page(AppHost host, final int page, final String shows) throws Exception {
		// Page 0 taps txt_now (coming) and any other value taps txt_over (past); the wait reads
		// that page's list by its position in the pager.
		host.front.findViewById(page == 0 ? R.id.txt_now : R.id.txt_over).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return AppHost.text(list(host, page)).contains(shows);
			}
		});
		assertTrue(AppHost.text(list(host, page)), AppHost.text(list(host, page)).contains(shows));
		return list(host, page);
	}

	private static ListView list(AppHost host, int page) {
		ViewGroup pager = (ViewGroup) host.front.findViewById(R.id.vPager);
		// The pager's child at the page index holds that page's list, so the index must follow the
		// pager's child order: 0 for coming, 1 for past.
		return (ListView) pager.getChildAt(page).findViewById(R.id.lv);
	}

	private static void cancel(AppHost host, ListView list, int button) throws Exception {
		// Skips the header views to reach the first data row; each test books a single order of
		// the kind listed, so that row is the order being cancelled.
		View row = list.getChildAt(list.getHeaderViewsCount());
		row.findViewById(button).performClick();
		host.screen().findViewById(R.id.btn_ok).performClick();
	}

	/** Books the first free number of the schedules for the account; returns the doctor's name. */
	private String book() throws Exception {
		// Tries schedules 1 to 15 in turn, and a ConfirmOrder that fails counts as having no free
		// numbers. For example, if schedules 1 and 2 have none and 3 has some, the first of 3's
		// numbers is booked and 3's doctor name is returned.
		for (int pb = 1; pb <= 15; pb++) {
			JSONObject confirm = post("AppointmentRegisters/ConfirmOrder", auth().key("PaiBanId").value(pb).endObject());
			JSONArray free = confirm.getBoolean("IsSuccess") ? confirm.getJSONObject("ReturnData").getJSONArray("HaoYuans") : new JSONArray();
			if (free.length() > 0) {
				post("AppointmentRegisters/CreateOrder", auth().key("PaiBanId").value(pb).key("HaoYuanId")
						.value(free.getJSONObject(0).get("HaoYuanId")).key("FamilyUserId").value(self).endObject());
				return confirm.getJSONObject("ReturnData").getString("DoctorName");
			}
		}
		// Reached only when none of the 15 schedules had a free number, which fails the test.
		throw new AssertionError("no free number");
	}

	private void bookHealthCheck() throws Exception {
		JSONObject made = post("AppointmentHealthCheck/CreateOrderTj", auth().key("PbId").value(1).key("PointsId").value(1)
				.key("FamilyUserId").value(self).endObject());
		// A refused booking fails the test with the server's ReturnMessage as the message.
		assertTrue(made.getString("ReturnMessage"), made.getBoolean("IsSuccess"));
	}

	@Test
	public void comingAppointmentIsCancelled() throws Exception {
		String doctor = book();
		AppHost host = orders(R.id.set_setrelaone, SetBespeakRegistrationActivity.class);
		ListView coming = page(host, 0, doctor);
		// The row names the account's own patient, since the booking used self as FamilyUserId.
		assertTrue(AppHost.text(coming), AppHost.text(coming).contains("就诊人：测试"));
		cancel(host, coming, R.id.docgroup_btn);
		// The wait ends when the coming page no longer shows the doctor; then the toast and the
		// empty-record text 暂无记录 are checked, and the past page must list the doctor.
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return !AppHost.text(list(host, 0)).contains(doctor);
			}
		});
		assertEquals("取消预约成功", ShadowToast.getTextOfLatestToast());
		View coming0 = ((ViewGroup) host.front.findViewById(R.id.vPager)).getChildAt(0);
		assertTrue(AppHost.text(coming0), !AppHost.text(coming0).contains(doctor) && AppHost.text(coming0).contains("暂无记录"));
		page(host, 1, doctor);
	}

	@Test
	public void healthCheckIsCancelled() throws Exception {
		bookHealthCheck();
		AppHost host = orders(R.id.set_setrelatwo, SetPhysicalActivity.class);
		// left for another screen and back: the screen builds its pages again
		android.app.Activity orders = host.front;
		host.start(new Intent(orders, SetMainActivity.class));
		host.back(orders);
		// After the pages are built again, the coming page must still load the health check and
		// cancel it.
		ListView coming = page(host, 0, "入职基础体检套餐");
		cancel(host, coming, R.id.btn_backNumber);
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return !AppHost.text(list(host, 0)).contains("入职基础体检套餐");
			}
		});
		assertEquals("取消体检预约成功", ShadowToast.getTextOfLatestToast());
		assertTrue(!AppHost.text(list(host, 0)).contains("入职基础体检套餐"));
		page(host, 1, "入职基础体检套餐");
	}

	/**
	 * Cancels the order on the coming page of the older list, then finds it on the past page. The
	 * list is started over the older settings screen, as the app has a screen in front before.
	 */
	private static void cancelInOlderList(Class<?> screen, int button, String order, final String cancelled) throws Exception {
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetmainAct.class));
		host.start(new Intent(host.front, screen));
		ListView coming = page(host, 0, order);
		// Same row and button as cancel, but the older screen confirms in an AlertDialog, whose
		// positive button is clicked through Robolectric.
		coming.getChildAt(coming.getHeaderViewsCount()).findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				// The wait needs both the toast and the order gone from the coming page, so the
				// past page is checked only after both.
				return cancelled.equals(ShadowToast.getTextOfLatestToast()) && !AppHost.text(list(host, 0)).contains(order);
			}
		});
		assertEquals(cancelled, ShadowToast.getTextOfLatestToast());
		assertFalse(AppHost.text(list(host, 0)).contains(order));
		page(host, 1, order);
	}

	@Test
	public void olderListsCancelAnAppointmentAndAHealthCheck() throws Exception {
		// Both orders are booked first; each older list then finds and cancels its own kind,
		// appointment first and health check second.
		String doctor = book();
		bookHealthCheck();
		cancelInOlderList(SetyyghActy.class, R.id.docgroup_btn, doctor, "取消预约成功");
		cancelInOlderList(SetPhysical.class, R.id.btn_backNumber, "入职基础体检套餐", "取消体检预约成功");
	}
}
