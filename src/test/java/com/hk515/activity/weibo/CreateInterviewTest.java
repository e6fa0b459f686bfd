package com.hk515.activity.weibo;

import static com.hk515.AppHost.in;
import static com.hk515.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import java.util.Calendar;

import org.json.JSONStringer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A doctor creates a micro-interview (WBwftCActivity): its name, date and times, who may ask; it shows in the older and the current lists. */
@RunWith(RobolectricTestRunner.class)
public class CreateInterviewTest {

	/** The interview screen of the doctor 马骏, opened from his own page (DoctorID 14, DoctorUserID 9014), and its create form with name and introduction. */
	static AppHost form(String title) throws Exception {
		StubServerCalls.logIn("majun", "123456");
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), WBwftActivity.class)
				.putExtra("DoctorID", "14").putExtra("DoctorUserID", "9014"));
		assertEquals(View.VISIBLE, host.front.findViewById(R.id.btn_createWft).getVisibility());
		host.front.findViewById(R.id.btn_createWft).performClick();
		host.run(10000, in(WBwftCActivity.class));
		host.type(R.id.vft_name, title);
		host.type(R.id.et_jianjie, "用眼习惯和定期检查，在线解答大家的问题。");
		return host;
	}

	/** Picks tomorrow and the times in the date screen; back in the form. */
	static void tomorrow(AppHost host, int fromHour, int toHour, int toMinute) throws Exception {
		host.front.findViewById(R.id.ll_date).performClick();
		host.run(10000, in(WBwftDateWidget.class));
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		((DatePicker) host.front.findViewById(R.id.dp_wftDate)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		TimePicker from = (TimePicker) host.front.findViewById(R.id.tp_wftBegin), to = (TimePicker) host.front.findViewById(R.id.tp_wftEnd);
		from.setCurrentHour(fromHour);
		from.setCurrentMinute(0);
		to.setCurrentHour(toHour);
		to.setCurrentMinute(toMinute);
		host.front.findViewById(R.id.btnTopSX).performClick();
		host.run(10000, in(WBwftCActivity.class));
	}

	@Test
	public void aDoctorCreatesAnInterviewForTheDoctorsOfADepartment() throws Exception {
		AppHost host = form("青少年近视防控");
		tomorrow(host, 10, 11, 30);
		assertTrue(host.text(), ((TextView) host.front.findViewById(R.id.txt_date)).getText().toString().endsWith("日10:00-11:30"));
		assertEquals("青少年近视防控", ((TextView) host.front.findViewById(R.id.vft_name)).getText().toString());

		// who may ask: the doctors of 眼科
		host.front.findViewById(R.id.rdo_allDoc).performClick();
		host.front.findViewById(R.id.btn_allDoc).performClick();
		host.run(10000, in(WBwftDepartmentActivity.class));
		ListView departments = (ListView) host.front.findViewById(R.id.lv_department);
		assertTrue(Lists.rows(departments).contains("全部医生"));
		Lists.tap(departments, "眼科医生");
		host.front.findViewById(R.id.btnTopBack).performClick();
		host.run(10000, in(WBwftCActivity.class));
		assertEquals("眼科医生", ((TextView) host.front.findViewById(R.id.btn_allDoc)).getText().toString());

		host.front.findViewById(R.id.btn_ok).performClick();
		host.run(10000, toast("创建微访谈成功！"));
		host.run(10000, Lists.shows(R.id.Gr_Wftlist, "青少年近视防控"));
		assertTrue(host.front instanceof WBwftActivity);
		assertTrue(Lists.rows((ListView) host.front.findViewById(R.id.Gr_Wftlist)).contains("马骏副主任医师\n即将开始"));

		// the current version's interviews of 眼科 show it too
		assertTrue(StubServerCalls.post("MicroInterviewServices/SearchMicroInterViewHome", new JSONStringer().object()
				.key("ProdepartmentId").value(5).endObject()).toString().contains("青少年近视防控"));
	}

	/** Nothing chosen under 谁可以提问: everyone may ask (the form took no scope and its post stopped). */
	@Test
	public void everyoneMayAskUnlessChosen() throws Exception {
		AppHost host = form("干眼症的日常护理");
		tomorrow(host, 9, 10, 0);
		host.front.findViewById(R.id.btn_ok).performClick();
		host.run(10000, toast("创建微访谈成功！"));
		assertTrue(host.run(10000, Lists.shows(R.id.Gr_Wftlist, "干眼症的日常护理")).front instanceof WBwftActivity);
	}

	/** An end before the start is refused on a later day too (it was posted); an interview the server refuses (another account is logged in by then) is told as not created (the form read a field the answer lacks and hung). */
	@Test
	public void aRefusedInterviewIsToldAsNotCreated() throws Exception {
		AppHost host = form("老花眼要不要配镜");
		tomorrow(host, 11, 10, 0);
		host.front.findViewById(R.id.btn_ok).performClick();
		assertEquals("结束时间必须大于开始时间!", ShadowToast.getTextOfLatestToast());
		tomorrow(host, 10, 11, 0);
		StubServerCalls.logIn("zhangsan", "123456");
		host.front.findViewById(R.id.btn_ok).performClick();
		host.run(10000, toast("创建微访谈失败！"));
		assertEquals("创建微访谈失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(host.front instanceof WBwftCActivity);
	}

	/** The interview's category (归类) chosen is checked when the list opens again (it was kept under one name and read under another). */
	@Test
	public void theChosenCategoryIsKept() throws Exception {
		AppHost host = form("白内障术后护理");
		host.start(new Intent(RuntimeEnvironment.getApplication(), WBwftGuileiActivity.class));
		host.run(10000, Lists.shows(R.id.lv_guilei, "儿科"));
		ListView categories = (ListView) host.front.findViewById(R.id.lv_guilei);
		radio(Lists.row(categories, "儿科")).performClick();
		Lists.tap(categories, "儿科");
		host.run(10000, in(WBwftCActivity.class));

		host.start(new Intent(RuntimeEnvironment.getApplication(), WBwftGuileiActivity.class));
		host.run(10000, Lists.shows(R.id.lv_guilei, "儿科"));
		categories = (ListView) host.front.findViewById(R.id.lv_guilei);
		assertTrue(radio(Lists.row(categories, "儿科")).isChecked());
		assertFalse(radio(Lists.row(categories, "内科")).isChecked());
	}

	private static RadioButton radio(View row) {
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
			if (((ViewGroup) row).getChildAt(i) instanceof RadioButton) return (RadioButton) ((ViewGroup) row).getChildAt(i);
		}
		throw new AssertionError("no radio button");
	}

	/** 指定医生: the doctors who follow each other with the doctor are offered (李建国 follows 马骏); the one chosen goes back to the form. */
	@Test
	public void theDoctorsWhoFollowEachOtherAreOffered() throws Exception {
		AppHost host = form("眼底检查看什么");
		Weibo.follow("majun", "9001");
		Weibo.follow("majun", "9004");
		host.front.findViewById(R.id.rdo_doc).performClick();
		host.front.findViewById(R.id.btn_doc).performClick();
		host.run(10000, Lists.shows(R.id.lv_doc, "李建国"));
		String offered = Lists.rows((ListView) host.front.findViewById(R.id.lv_doc));
		assertTrue(offered, offered.contains("主任医师") && !offered.contains("刘晓燕"));
		Lists.tap((ListView) host.front.findViewById(R.id.lv_doc), "李建国");
		host.front.findViewById(R.id.btnTopBack).performClick();
		host.run(10000, in(WBwftCActivity.class));
		assertEquals("李建国", ((TextView) host.front.findViewById(R.id.btn_doc)).getText().toString());
		assertEquals("9001", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("minSocpeDoc", ""));
	}
}
