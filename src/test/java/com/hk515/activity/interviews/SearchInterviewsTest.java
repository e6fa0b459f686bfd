/*
 * Subscribes a new account to departments 1 and 3, opens the interviews screen and searches the 全部
 * page for 糖尿病. It then checks that only the matching interview remains. The page is located
 * through BrowseInterviewsTest.page, first as a 3-row page and then as a 1-row page.
 */
package com.hk515.activity.interviews;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Searching the micro-interviews of the subscribed departments by a word of the title. */
@RunWith(RobolectricTestRunner.class)
public class SearchInterviewsTest {

	@Test
	public void searchKeepsTheMatchingInterviews() throws Exception {
		BrowseInterviewsTest.subscribe(Accounts.newAccount(true), "[1,3]");
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), InterviewsActivity.class));
		host.run(10000, AppHost.shows(InterviewsActivity.class, "冬季如何预防心脑血管疾病"));
		// The search box and button sit in the page around the list, so the list's parent is
		// searched for them.
		View page = (View) BrowseInterviewsTest.page(host.front, "冬季如何预防心脑血管疾病", 3).getParent();
		((EditText) page.findViewById(R.id.et_search)).setText("糖尿病");
		// the keyboard's search key sends no key event; the search runs from the button
		((EditText) page.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The button click is what actually starts the search here.
		page.findViewById(R.id.btn_search).performClick();
		// The wait ends once 冬季如何预防心脑血管疾病 has gone from the screen.
		host.run(10000, AppHost.hides("冬季如何预防心脑血管疾病"));
		// After the search, one page must hold exactly one row, 糖尿病患者的饮食管理.
		ListView lv = BrowseInterviewsTest.page(host.front, "糖尿病患者的饮食管理", 1);
		assertNotNull(host.text(), lv);
		// 儿童哮喘的家庭护理 does not contain 糖尿病 and must be gone as well.
		assertFalse(host.text().contains("儿童哮喘的家庭护理"));
	}
}
