/*
 * Walks the disease library's screens in four tests: by department down to a disease's treatment
 * section, by body part, by name search, then the common diseases. Every test first waits for the
 * server and starts at JbMain. The rows helper waits for a list to load and returns its rows, each
 * ending in a newline. search types a name and returns the rows of the result screen. section
 * waits for a WebView's HTML and returns it.
 */
package com.hk515.activity.jb;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The disease library (疾病首页): by department, by body part, by name and the common diseases; a disease's sections. */
@RunWith(RobolectricTestRunner.class)
public class DiseaseLibraryTest {

	/**
	 * Each test needs the server's disease data, so every test waits for the server first.
	 */
	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	private static AppHost library() throws Exception {
		return new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), JbMain.class));
	}

	private static String rows(AppHost host, int listId) throws Exception {
		// The condition is a newline in the list, which means at least one row has loaded; each
		// row ends in \n, as the expected strings show.
		host.run(3000, Lists.shows(listId, "\n"));
		return Lists.rows((AbsListView) host.front.findViewById(listId));
	}

	/** The diseases found by the name typed on the library's first screen. */
	private static String search(AppHost host, String name) throws Exception {
		// The name goes into the first screen's search box before the search button is clicked.
		host.type(R.id.edit_jb, name);
		host.front.findViewById(R.id.btnSearchJB).performClick();
		host.run(3000, in(JbDisIsOftenViewActivity.class));
		return rows(host, R.id.lvRemenJB);
	}

	/** The section's text, once the screen has loaded it. */
	private static String section(AppHost host) throws Exception {
		final WebView web = (WebView) host.front.findViewById(R.id.wvJbInfo);
		host.run(5000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				// The WebView's last loaded data stays null until the screen hands it the
				// section's HTML, so polling it tells when the section has arrived.
				return shadowOf(web).getLastLoadDataWithBaseURL() != null;
			}
		});
		// The raw HTML is returned, so callers match body markup and not visible text.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void diseaseOfASubDepartmentShowsItsTreatment() throws Exception {
		AppHost host = library();
		host.pick(R.id.lvJbMain, "按科室查找");
		host.run(3000, in(JbKsListActivity.class));
		host.pick(R.id.lvKsJB, "内科");
		host.run(3000, in(JBKs2ListActivity.class));
		// 内科 opens a second level of sub-departments, listed in this order.
		assertEquals("心血管内科\n呼吸内科\n消化内科\n", rows(host, R.id.lvKsList2));
		host.pick(R.id.lvKsList2, "呼吸内科");
		host.run(3000, in(JbDisIsOftenViewActivity.class));
		// The common diseases of 呼吸内科 are listed in this order.
		assertEquals("感冒\n急性支气管炎\n肺炎\n", rows(host, R.id.lvRemenJB));
		host.pick(R.id.lvRemenJB, "肺炎");
		host.run(3000, in(JbInfoActivity.class));
		host.pick(R.id.lvJbInfoItem, "治疗");
		host.run(3000, in(JbInfoItemActivity.class));
		// The treatment section's body must be exactly this sentence.
		assertTrue(section(host).contains("<body>按病原体选用抗感染药物，对症支持治疗。</body>"));
		// The title label ends with a space; newlines are stripped but the space stays in the
		// expected text.
		assertEquals("治疗 ", AppHost.text(host.front.findViewById(R.id.topMenuTitle)).replace("\n", ""));
	}

	@Test
	public void bodyPartListsItsDiseases() throws Exception {
		AppHost host = library();
		host.pick(R.id.lvJbMain, "按人体部位查找");
		host.run(3000, in(JbHumanSpotActivity.class));
		host.pick(R.id.lvHumanSpot, "胸部");
		host.run(3000, in(JbDisIsOftenViewActivity.class));
		assertEquals("冠心病\n急性支气管炎\n肺炎\n", rows(host, R.id.lvRemenJB));
	}

	@Test
	public void searchByNameThenTheCommonDiseases() throws Exception {
		AppHost host = library();
		assertEquals("慢性胃炎\n胃溃疡\n", search(host, "胃"));
		// Going back returns to JbMain, whose list is used next.
		host.front.findViewById(R.id.btnTopBack).performClick();
		host.run(3000, in(JbMain.class));
		host.pick(R.id.lvJbMain, "热门疾病查找");
		host.run(3000, in(JbDisIsOftenViewActivity.class));
		// The common diseases are the eight listed here, in this order.
		assertEquals("高血压\n冠心病\n感冒\n肺炎\n慢性胃炎\n关节炎\n小儿腹泻\n湿疹\n", rows(host, R.id.lvRemenJB));
	}

	/** A space that the input method leaves after the name is sent as part of the query, not as a broken address. */
	@Test
	public void nameWithATrailingSpaceIsFound() throws Exception {
		// Only 慢性胃炎 matches here, while 胃 alone also finds 胃溃疡.
		assertEquals("慢性胃炎\n", search(library(), "胃炎 "));
	}
}
