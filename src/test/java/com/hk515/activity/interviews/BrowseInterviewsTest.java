package com.hk515.activity.interviews;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.activity.askdoctor.AskDocIndexActivity;

import org.json.JSONArray;
import org.json.JSONStringer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The micro-interviews of the subscribed departments, by department, one opened to read the doctor's answers. */
@RunWith(RobolectricTestRunner.class)
public class BrowseInterviewsTest {

	@Test
	public void departmentTabListsItsInterviewsAndOneOpensWithItsAnswers() throws Exception {
		subscribe(Accounts.newAccount(true), "[1,3]");
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), AskDocIndexActivity.class));
		host.front.findViewById(R.id.interviews).performClick();
		host.run(10000, AppHost.shows(InterviewsActivity.class, "冬季如何预防心脑血管疾病"));
		// 全部: 内科's and 儿科's interviews, the latest first
		String text = host.text();
		assertTrue(text, text.indexOf("儿童哮喘的家庭护理") < text.indexOf("冬季如何预防心脑血管疾病"));
		assertFalse(text, text.contains("白内障手术的时机选择"));

		Activity list = host.front;
		((ViewGroup) list.findViewById(R.id.interviews_ll_title)).getChildAt(2).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return page(host.front, "儿童哮喘的家庭护理", 1) != null;
			}
		});
		ListView lv = page(list, "儿童哮喘的家庭护理", 1);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		host.run(10000, AppHost.shows(InterviewsDetailListActivity.class, "可以，但要按医生开的药物和剂量"));
		text = host.text();
		assertTrue(text, text.contains("儿童哮喘的家庭护理") && text.contains("进行中") && text.contains("周小华"));
		// the answered questions only: 李爸爸's has no answer yet
		assertFalse(text, text.contains("哮喘的孩子能上体育课吗？"));
	}

	/** The rows of the list, without its header and footer. */
	static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static void subscribe(String name, String departments) throws Exception {
		StubServerCalls.post("MicroInterviewServices/SubscriptionOrRemoveByDepartmentId", new JSONStringer().object()
				.key("LoginName").value(name).key("Password").value("123456").key("DepartmentID").value(new JSONArray(departments))
				.endObject());
	}

	/** The list of the interviews screen's page whose rows number count and show the title; null when none does. */
	static ListView page(Activity interviews, String title, int count) {
		ViewGroup pager = (ViewGroup) interviews.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView lv = (ListView) pager.getChildAt(i).findViewById(R.id.lv);
			if (rows(lv) != count) continue;
			for (int j = 0; j < lv.getChildCount(); j++) {
				View row = lv.getChildAt(j).findViewById(R.id.txt_title);
				if (row != null && title.equals(((TextView) row).getText().toString())) return lv;
			}
		}
		return null;
	}
}
