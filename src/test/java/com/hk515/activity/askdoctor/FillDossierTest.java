package com.hk515.activity.askdoctor;

import static com.hk515.activity.askdoctor.Screens.backTo;
import static com.hk515.activity.askdoctor.Screens.in;
import static com.hk515.activity.askdoctor.Screens.shows;
import static com.hk515.activity.askdoctor.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.activity.myquestion.MyQuestionDetailActivity;

import org.json.JSONObject;
import org.json.JSONStringer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 完善病历夹 before the first question: another city (province, then city) and a first visit with its department. */
@RunWith(RobolectricTestRunner.class)
public class FillDossierTest {

	@Test
	public void cityAndVisitAreSavedWithTheDossier() throws Exception {
		String patient = Screens.newPatient();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PerfectDossierActivity.class).putExtra("DoctorUserID", "9002")
				.putExtra("DoctorUserName", "王慧").putExtra("isQuestion", true).putExtra("ValidateEntry", 2);
		AppHost host = new AppHost().start(intent);
		Activity form = host.front;

		form.findViewById(R.id.rl_city).performClick();
		host.run(8000, shows(R.id.lv, "广东省"));
		assertTrue(host.front instanceof ChoiceAreaActivity);
		tap((AbsListView) host.front.findViewById(R.id.lv), "广东省");
		host.run(8000, shows(R.id.lv, "广州市"));
		assertTrue(host.front instanceof FindCityActivity);
		assertTrue(!Screens.rows((AbsListView) host.front.findViewById(R.id.lv)).contains("北京市"));
		tap((AbsListView) host.front.findViewById(R.id.lv), "广州市");
		host.front.findViewById(R.id.btnTopMore).performClick();
		backTo(host, form);
		assertEquals("广东省广州市", ((TextView) form.findViewById(R.id.txt_city)).getText().toString());

		// a visit needs its date and diagnosis
		((EditText) form.findViewById(R.id.et_organization)).setText("广东省人民医院");
		form.findViewById(R.id.btn_next).performClick();
		assertEquals("请选择就诊时间！", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.rl_departments).performClick();
		host.run(8000, shows(R.id.lv, "妇产科"));
		assertTrue(host.front instanceof FindDepartmentsActivity);
		tap((AbsListView) host.front.findViewById(R.id.lv), "妇产科");
		host.front.findViewById(R.id.btnTopMore).performClick();
		backTo(host, form);
		assertEquals("妇产科", ((TextView) form.findViewById(R.id.txt_departments)).getText().toString());
		form.findViewById(R.id.rl_treatTime).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(300, null);
		String day = ((TextView) form.findViewById(R.id.txt_treatTime)).getText().toString();
		((EditText) form.findViewById(R.id.et_confirmIllness)).setText("贫血");
		form.findViewById(R.id.btn_next).performClick();

		host.run(8000, in(MyQuestionDetailActivity.class));
		assertTrue(ShadowToast.getTextOfLatestToast(), host.front instanceof MyQuestionDetailActivity);
		JSONObject saved = StubServerCalls.post("MedicalRecordService/PreviewMedicalRecord", new JSONStringer().object().key("LoginName")
				.value(patient).key("PassWord").value("123456").key("PlatformType").value(2).endObject()).getJSONObject("ReturnData");
		assertEquals("102", saved.getJSONObject("MedicalRecordBase").getString("CityId"));
		JSONObject visit = saved.getJSONArray("MedicalRecords").getJSONObject(0);
		assertEquals("广东省人民医院 4 妇产科 " + day + " 贫血", visit.getString("HospitalName") + " " + visit.getInt("DepartmentId") + " "
				+ visit.getString("DepartmentName") + " " + visit.getString("SeeDactorDate") + " " + visit.getString("Disease"));
	}
}
