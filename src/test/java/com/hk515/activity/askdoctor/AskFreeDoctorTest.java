package com.hk515.activity.askdoctor;

import static com.hk515.activity.askdoctor.Screens.in;
import static com.hk515.activity.askdoctor.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.activity.myquestion.MyQuestionDetailActivity;
import com.hk515.util.PropertiesManage;

import org.json.JSONObject;
import org.json.JSONStringer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 提问: a free (online-hospital) doctor; the first question asks for the dossier first, then opens the conversation. */
@RunWith(RobolectricTestRunner.class)
public class AskFreeDoctorTest {

	/** The list of a department of 深圳市人民医院 as its page opens it. */
	static AppHost doctors(String hospital, long department, String doctor) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeDocListActivity.class).putExtra("DepartmentsName", "科室")
				.putExtra("DepartmentsID", department).putExtra("HosId", hospital);
		AppHost host = new AppHost().start(intent);
		host.run(8000, shows(R.id.lv, doctor));
		Screens.row((AbsListView) host.front.findViewById(R.id.lv), doctor).findViewById(R.id.btn_order).performClick();
		return host;
	}

	@Test
	public void firstQuestionFillsTheDossierThenOpensTheConversation() throws Exception {
		StubServerCalls.awaitServer();
		String patient = Screens.newPatient();
		AppHost host = doctors("1", 1, "王慧").run(8000, in(PerfectDossierActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof PerfectDossierActivity);
		// the account's own details are filled in already
		assertEquals("李四", ((EditText) host.front.findViewById(R.id.et_userNmae)).getText().toString());
		assertEquals("1985-05-05", ((TextView) host.front.findViewById(R.id.txt_birthdayDate)).getText().toString());
		assertEquals("深圳市", ((TextView) host.front.findViewById(R.id.txt_city)).getText().toString());
		((EditText) host.front.findViewById(R.id.et_illness)).setText("反复头痛");
		host.front.findViewById(R.id.btn_next).performClick();

		host.run(8000, in(MyQuestionDetailActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof MyQuestionDetailActivity);
		assertEquals("王慧", ((TextView) host.front.findViewById(R.id.topMenuTitle)).getText().toString());
		assertEquals("true", new PropertiesManage(host.front).GetUser().getIsMedicalRecords());
		JSONObject login = StubServerCalls.post("UserServices/UserLogin", new JSONStringer().object().key("LoginName").value(patient)
				.key("PassWord").value("123456").key("PlatformType").value(2).endObject());
		assertEquals("true", login.getJSONObject("ReturnData").getString("IsMedicalRecords"));

		// with the dossier on file the next question goes straight to the conversation
		host = doctors("1", 1, "李建国").run(8000, in(MyQuestionDetailActivity.class));
		assertEquals("李建国", ((TextView) host.front.findViewById(R.id.topMenuTitle)).getText().toString());
	}
}
