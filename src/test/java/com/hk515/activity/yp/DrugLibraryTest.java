/*
 * Walks the drug library screens against the stub server. One test goes from the type list down
 * through a sub-type and a drug to the drug's detail page. The other searches by name, which opens
 * the drug list as search results. types starts the first screen for both tests, and value reads a
 * view's text trimmed, so surrounding whitespace does not break the equality checks.
 */
package com.hk515.activity.yp;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

/** The drug library (药品分类): a type, its sub-type, a drug of it and its details; drugs found by name. */
@RunWith(RobolectricTestRunner.class)
public class DrugLibraryTest {

	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	private static AppHost types() throws Exception {
		return new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), YpDrugTypeViewActivity.class));
	}

	private static String value(AppHost host, int id) {
		return AppHost.text(host.front.findViewById(id)).trim();
	}

	@Test
	public void drugOfASubTypeShowsItsDetails() throws Exception {
		AppHost host = types();
		host.pick(R.id.listviewDrugType, "西药");
		// Each pick opens the next screen, and the run waits until that class is in front before
		// its title is read.
		host.run(3000, in(YpDrugTypeViewActivityTwo.class));
		assertEquals("西药类", value(host, R.id.topMenuTitle));
		host.pick(R.id.ListviewDrugTypeTwo, "消化系统用药");
		host.run(3000, in(YpDrugViewActivity.class));
		host.pick(R.id.listViewYpDrug, "奥美拉唑");
		host.run(3000, in(YpDrugDetailActivity.class));
		assertEquals("奥美拉唑肠溶胶囊", value(host, R.id.topMenuTitle));
		assertEquals("用于胃溃疡、十二指肠溃疡、反流性食管炎。", value(host, R.id.textViewGnzz));
		assertEquals("应整粒吞服。", value(host, R.id.textViewZysx));
	}

	@Test
	public void drugsFoundByNameAmongAllTypes() throws Exception {
		AppHost host = types();
		host.type(R.id.edit_yp, "颗粒");
		host.front.findViewById(R.id.btnSearchYP).performClick();
		host.run(3000, in(YpDrugViewActivity.class));
		// The results screen can be in front before its rows arrive, so a second run waits for a
		// row holding the typed text.
		host.run(5000, Lists.shows(R.id.listViewYpDrug, "颗粒"));
		String rows = Lists.rows((AbsListView) host.front.findViewById(R.id.listViewYpDrug));
		// The rows must begin with the two granule drugs in that order and hold no pill names, so
		// the search is expected to filter by the typed text.
		assertTrue(rows, rows.startsWith("板蓝根颗粒\n感冒清热颗粒\n") && !rows.contains("丸"));
		assertEquals("搜索结果", value(host, R.id.topMenuTitle));
	}
}
