/*
 * Checks the doctor's centre against the stub server. A doctor from Doctors.newDoctor sees the
 * posted name, department and hospital, changes the hospital in DocEditActivity and sees it back.
 * A hospital-listed doctor claimed through Doctors.claim is sent to DocEdit2Activity instead,
 * where a new password is set and then checked with the server.
 */
package com.hk515.activity.user;

import static com.hk515.AppHost.in;
import static com.hk515.AppHost.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.json.JSONStringer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The doctor's centre (DocCenterActivity): the doctor's data shown and changed; a listed doctor's password changed. */
@RunWith(RobolectricTestRunner.class)
public class DoctorCenterTest {

	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	/** The editor gets the doctor's department (DOC_DETAILS' DepartmentNumber, not the card type). */
	@Test
	public void doctorDataIsShownAndChanged() throws Exception {
		String name = Doctors.newDoctor();
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), DocCenterActivity.class));
		// Waits for 主治医师 to appear, so the doctor's data has loaded before the whole screen text
		// is compared.
		host.run(10000, shows(DocCenterActivity.class, "主治医师"));
		String shown = host.text();
		assertTrue(shown, shown.contains(name) && shown.contains("测医生") && shown.contains("外科") && shown.contains("深圳市人民医院"));

		host.front.findViewById(R.id.btnModifyUserInfo).performClick();
		host.run(10000, in(DocEditActivity.class));
		// The editor's spinners must be preselected from the stored doctor: 外科 for
		// DepartmentNumber 2 and 深圳市 for CID 101, as posted by Doctors.newDoctor.
		assertEquals("外科", ((Spinner) host.front.findViewById(R.id.sp_ks)).getSelectedItem().toString());
		assertEquals("深圳市", ((Spinner) host.front.findViewById(R.id.sp_cit)).getSelectedItem().toString());
		host.type(R.id.hos_name, "北京大学深圳医院");
		host.front.findViewById(R.id.btnforsure).performClick();
		host.run(10000, shows(DocCenterActivity.class, "北京大学深圳医院"));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listedDoctorChangesThePassword() throws Exception {
		// Claims record 9002 under the login wanghui. claim logs in with the six-digit initial
		// password it parses from the server's message.
		Doctors.claim(9002, "wanghui", "18900009002");
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), DocCenterActivity.class));
		host.run(10000, shows(DocCenterActivity.class, "王慧"));
		host.front.findViewById(R.id.btnModifyUserInfo).performClick();
		host.run(10000, in(DocEdit2Activity.class));
		host.type(R.id.bindLab_xmm, "654321");
		host.type(R.id.bindLab_qrmm, "654321");
		host.front.findViewById(R.id.btnforsure).performClick();
		host.run(10000, in(DocCenterActivity.class));
		assertEquals("修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
		// Posting CheckLogin with 654321 shows the change reached the server, not only the toast.
		assertTrue(StubServerCalls.post("UserService/CheckLogin/wanghui/654321", new JSONStringer().object().endObject()).getBoolean("IsSuccess"));
	}
}
