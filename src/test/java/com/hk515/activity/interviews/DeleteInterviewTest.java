/*
 * Subscribes a new account to departments 1 and 3, opens the interviews screen and deletes one
 * interview through the long-press context menu. It then checks that the interview leaves the list
 * on screen and is still absent when the screen is started afresh. BrowseInterviewsTest.page
 * locates the page to act on: one with 3 rows before the delete and 2 rows after it.
 */
package com.hk515.activity.interviews;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ListView;

import com.hk515.Accounts;
import com.hk515.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Taking a micro-interview off the list with a long press and the context menu's 删除. */
@RunWith(RobolectricTestRunner.class)
public class DeleteInterviewTest {

	@Test
	public void deletedInterviewLeavesTheList() throws Exception {
		BrowseInterviewsTest.subscribe(Accounts.newAccount(true), "[1,3]");
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), InterviewsActivity.class));
		host.run(10000, AppHost.shows(InterviewsActivity.class, "冬季如何预防心脑血管疾病"));
		// It is null when no 3-row page shows the title, and the long press would then fail.
		ListView lv = BrowseInterviewsTest.page(host.front, "冬季如何预防心脑血管疾病", 3);
		// the second row, 冬季如何预防心脑血管疾病
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
		// Context-menu item 0 is selected on the front Activity right after the long press on the
		// row.
		host.front.onContextItemSelected(new RoboMenuItem(0));
		host.run(10000, AppHost.hides("冬季如何预防心脑血管疾病"));
		assertNotNull(host.text(), BrowseInterviewsTest.page(host.front, "糖尿病患者的饮食管理", 2));

		// A new host loads the list again from the server, so the delete must have been stored
		// there.
		host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), InterviewsActivity.class));
		host.run(10000, AppHost.shows(InterviewsActivity.class, "糖尿病患者的饮食管理"));
		assertFalse(host.text().contains("冬季如何预防心脑血管疾病"));
	}
}
