package com.hk515.activity.askdoctor;

import static com.hk515.activity.askdoctor.Screens.in;
import static com.hk515.activity.askdoctor.Screens.rows;
import static com.hk515.activity.askdoctor.Screens.shows;
import static com.hk515.activity.askdoctor.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.TextView;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.activity.myquestion.MyQuestionDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 名医导诊台: the doctors on duty, a question to one of them, and the team's introduction. */
@RunWith(RobolectricTestRunner.class)
public class OndutyDoctorsTest {

	@Test
	public void onDutyDoctorTakesAQuestionAndTheTeamIsIntroduced() throws Exception {
		StubServerCalls.awaitServer();
		Screens.newPatient();
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), AskDocIndexActivity.class));
		host.front.findViewById(R.id.onduty_doc).performClick();
		host.run(8000, shows(R.id.lv, "陈志强"));
		assertTrue(host.front instanceof OndutyDocListActivity);
		Activity list = host.front;
		String doctors = rows((AbsListView) list.findViewById(R.id.lv));
		assertTrue(doctors, doctors.contains("何平") && doctors.contains("擅长腹腔镜微创手术。") && !doctors.contains("王慧"));
		tap((AbsListView) list.findViewById(R.id.lv), "陈志强");
		host.run(3000, in(MyQuestionDetailActivity.class));
		assertEquals("陈志强", ((TextView) host.front.findViewById(R.id.topMenuTitle)).getText().toString());

		host.front = list;
		list.findViewById(R.id.btnTopMore).performClick();
		host.run(8000, shows(R.id.lv, "陈志强"));
		assertTrue(host.front instanceof OndutyDocDetailListActivity);
		String team = rows((AbsListView) host.front.findViewById(R.id.lv));
		assertTrue(team, team.contains("深圳市人民医院  普通外科") && team.contains("擅长疾病：胆囊结石、疝气"));
	}
}
