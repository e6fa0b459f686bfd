package com.hk515.activity.askdoctor;

import static com.hk515.StubServerCalls.post;
import static com.hk515.activity.askdoctor.Screens.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.hk515.AppHost;
import com.hk515.activity.R;
import com.hk515.activity.myquestion.MyQuestionDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 选择时间: a patient with a running remote-doctor service books one of the doctor's extra times. */
@RunWith(RobolectricTestRunner.class)
public class ChooseExtraTimeTest {

	@Test
	public void freeTimeIsBookedAndTheConversationOpens() throws Exception {
		String patient = Screens.newPatient();
		JSONObject order = post("PrivateDoctorService/CreateOrder", user(patient).key("DoctorUserId").value("9001").endObject());
		assertTrue(order.getString("ReturnMessage"), order.getBoolean("IsSuccess"));
		// the test's own payment: the app's payment page takes none
		JSONObject paid = post("StubTest/MarkOrderPaid", new JSONStringer().object().key("OrderNO").value(order.getString("ReturnData")).endObject());
		assertTrue(paid.getString("ReturnMessage"), paid.getBoolean("IsSuccess"));
		String time = freeTime(patient);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoiceTimeActivity.class).putExtra("DoctorUserId", "9001")
				.putExtra("DoctorUserName", "李建国").putExtra("RecordId", "0").putExtra("ValidateEntry", 1);
		final AppHost host = new AppHost().start(intent);
		final String shown = time;
		host.run(8000, new AppHost.Until() {
			@Override
			public boolean done(AppHost h) {
				return Screens.rows((AbsListView) h.front.findViewById(R.id.sgv)).contains(shown);
			}
		});
		View cell = cellOf(host.front.findViewById(R.id.sgv), time);
		assertNotNull(Screens.rows((AbsListView) host.front.findViewById(R.id.sgv)), cell);
		cell.findViewById(R.id.btn_choice).performClick();

		host.run(8000, in(MyQuestionDetailActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof MyQuestionDetailActivity);
		assertEquals("李建国", ((TextView) host.front.findViewById(R.id.topMenuTitle)).getText().toString());
		assertTrue("the time is taken now", !time.equals(freeTime(patient)));
	}

	private static JSONStringer user(String name) throws Exception {
		return new JSONStringer().object().key("LoginName").value(name).key("PassWord").value("123456").key("PlatformType").value(2);
	}

	/** The first of 李建国's extra times that nobody has booked, as the grid shows it. */
	private static String freeTime(String patient) throws Exception {
		JSONArray months = post("PrivateDoctorService/GetNewDoctorExtraSchedulings", user(patient).key("DoctorUserId").value("9001").endObject())
				.getJSONArray("ReturnData");
		for (int m = 0; m < months.length(); m++) {
			JSONArray times = months.getJSONObject(m).getJSONArray("DoctorExtraSchedulings");
			for (int t = 0; t < times.length(); t++) {
				if (!times.getJSONObject(t).getBoolean("IsAppointment")) return times.getJSONObject(t).getString("ExtraSchedulingDateTime");
			}
		}
		throw new AssertionError("no free time left");
	}

	/** The grid cell whose time reads the text. */
	private static View cellOf(View v, String time) {
		if (v instanceof TextView && v.getId() == R.id.txt_time && time.equals(((TextView) v).getText().toString())) return (View) v.getParent();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View hit = cellOf(((ViewGroup) v).getChildAt(i), time);
			if (hit != null) return hit;
		}
		return null;
	}
}
