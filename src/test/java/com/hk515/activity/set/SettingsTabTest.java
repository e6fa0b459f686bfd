/*
 * Drives the settings tab (SetMainActivity) and the older SetmainAct through AppHost against the
 * stub server. The tests check which badges show for a fresh account and for an older installed
 * version, and that logging out lands on AskDocIndexActivity with the stored login flag cleared.
 * They also check that each entry of the older screen opens its own screen. Account state is set
 * up with Accounts.newAccount or StubServerCalls.logIn before a fresh host starts the screen, and
 * assertions wait on AppHost.run conditions because badges and screens depend on server answers.
 */
package com.hk515.activity.set;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;
import com.hk515.activity.askdoctor.AskDocIndexActivity;
import com.hk515.activity.askdoctor.PerfectDossierActivity;
import com.hk515.util.PropertiesManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab: its badges (unread notices, no medical record yet, tab badge) and logging out; the older settings screen (SetmainAct): its entries too. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

	/**
	 * Every test first calls the stub server's await, so no screen is started before the server it
	 * posts to.
	 */
	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	/**
	 * Builds a new AppHost for each call, so a test never shares a screen stack with an earlier
	 * one.
	 */
	private static AppHost settings() throws Exception {
		return new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetMainActivity.class));
	}

	/**
	 * True only for View.VISIBLE, so INVISIBLE and GONE both count as hidden. The id must exist in
	 * host.front's layout, or getVisibility is called on null.
	 */
	private static boolean shown(AppHost host, int id) {
		return host.front.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Until the settings tab's bottom button shows its badge. */
	private static final AppHost.Until BADGED = new AppHost.Until() {
		@Override
		public boolean done(AppHost host) {
			return shown(host, R.id.bubbling_set);
		}
	};

	/**
	 * A fresh account from Accounts.newAccount(true) should badge the tab, the notices and the
	 * missing medical record. The versionName is left unchanged, so the version badge stays
	 * hidden.
	 */
	@Test
	public void newAccountSeesBadgesForUnreadNoticesAndTheMissingMedicalRecord() throws Exception {
		Accounts.newAccount(true);
		// The badges depend on server answers, so the assertions run only after run has been given
		// BADGED and a limit of 10000.
		AppHost host = settings().run(10000, BADGED);
		assertTrue(shown(host, R.id.bubbling_set));
		assertTrue(shown(host, R.id.bubbling_notice));
		assertTrue(shown(host, R.id.bubbling_dossier));
		assertEquals("完善病历资料，医生更了解您的病情", ((TextView) host.front.findViewById(R.id.bubbling_dossier_title)).getText().toString());
		assertFalse("the installed version is the newest", shown(host, R.id.bubbling_upgroup));
	}

	/**
	 * The logout confirmation sends the app to AskDocIndexActivity. Coming back to the tab from
	 * there must show the login button in place of the logout one.
	 */
	@Test
	public void logOutGoesHomeAndTheTabOffersTheLogin() throws Exception {
		StubServerCalls.logIn("zhangsan", "123456");
		AppHost host = settings();
		assertEquals("张三", ((TextView) host.front.findViewById(R.id.txt_userName)).getText().toString());
		host.front.findViewById(R.id.setbtn_cancel).performClick();
		// This screen's confirmation is read through host.screen(), while the older screen's is
		// read through ShadowAlertDialog.
		assertEquals("是否退出登录？", ((TextView) host.screen().findViewById(R.id.txt_content)).getText().toString());
		host.screen().findViewById(R.id.btn_ok).performClick();
		host.run(3000, in(AskDocIndexActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof AskDocIndexActivity);
		// Reads the stored flag directly, so the test fails if the screen changed but the logout
		// was never saved.
		assertFalse(new PropertiesManage(host.front).IsLogin());
		// btnGoMore_wb on the home screen leads back to the tab. Its buttons are read only after
		// SetMainActivity is in front again.
		host.front.findViewById(R.id.btnGoMore_wb).performClick();
		host.run(3000, in(SetMainActivity.class));
		assertTrue(shown(host, R.id.setbtn_login));
		assertFalse(shown(host, R.id.setbtn_cancel));
	}

	/**
	 * An installed versionName of 1.7 should show bubbling_upgroup. Tapping the version row then
	 * offers the 软件更新 dialog, and cancelling it clears the badge once the tab is shown again.
	 */
	@Test
	public void olderInstallSeesTheVersionBadgeAndIsOfferedTheUpdate() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Changes the versionName through the shadow package manager before the screen starts, so
		// the version check sees 1.7.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.7";
		StubServerCalls.logIn("zhangsan", "123456");
		AppHost host = settings().run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return shown(host, R.id.bubbling_upgroup);
			}
		});
		assertTrue(shown(host, R.id.bubbling_upgroup));
		// The update dialog is not there right after the tap, so the wait is for txt_title to
		// exist in host.screen().
		host.front.findViewById(R.id.rela_linebanben).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.screen().findViewById(R.id.txt_title) != null;
			}
		});
		assertEquals("软件更新", ((TextView) host.screen().findViewById(R.id.txt_title)).getText().toString());
		host.screen().findViewById(R.id.btn_cancel).performClick();
		// seen: the badge is gone when the tab comes back
		host.front.findViewById(R.id.rela_lineabout).performClick();
		host.run(3000, in(SetAboutActivity.class));
		host.front.findViewById(R.id.btn_back).performClick();
		// The class is tested first, and && stops there, so bubbling_upgroup is never looked up
		// while SetAboutActivity is still in front.
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.front instanceof SetMainActivity && !shown(host, R.id.bubbling_upgroup);
			}
		});
		assertFalse(shown(host, R.id.bubbling_upgroup));
	}

	/**
	 * Each entry is tested from a freshly started SetmainAct, not from the screen that the
	 * previous entry opened.
	 */
	private static AppHost olderSettings() throws Exception {
		return new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetmainAct.class));
	}

	@Test
	public void olderSettingsShowTheBadgeAndEachEntryOpensItsScreen() throws Exception {
		Accounts.newAccount(true);
		AppHost host = olderSettings().run(10000, BADGED);
		assertTrue("the new account has no medical record yet", shown(host, R.id.bubbling_set));
		assertFalse(shown(host, R.id.bubbling_question));
		// entries and screens are parallel arrays of 8: entries[i] must open screens[i], so the
		// two must keep the same order and length.
		int[] entries = { R.id.rela_lineziliao, R.id.rela_linetonggao, R.id.rela_lineyuyue, R.id.rela_modifyPassword, R.id.rela_linetoushu,
				R.id.rela_dossier, R.id.set_application, R.id.rela_lineabout };
		Class<?>[] screens = { SetIndividualDataActivity.class, SettonggaoAct.class, SetBespeakManagerActivity.class, ModifyPasswordAct.class,
				SetComplainAct.class, PerfectDossierActivity.class, SetAppRecommend.class, SetaboutAct.class };
		for (int i = 0; i < entries.length; i++) {
			host = olderSettings();
			host.front.findViewById(entries[i]).performClick();
			// asSubclass gives in() a Class<? extends Activity> and checks at run time that each
			// screen is an Activity.
			host.run(3000, in(screens[i].asSubclass(Activity.class)));
			assertEquals(screens[i], host.front.getClass());
		}
		host = olderSettings();
		// With the versionName left as is, the version row answers with this toast instead of the
		// update dialog, so the wait compares the latest toast's text.
		host.front.findViewById(R.id.rela_linebanben).performClick();
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return "当前已经是最新版本无需更新!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("当前已经是最新版本无需更新!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The older screen confirms through an AlertDialog, so it is taken from ShadowAlertDialog and
	 * its positive button is clicked.
	 */
	@Test
	public void olderSettingsLogOutToTheHomeScreen() throws Exception {
		StubServerCalls.logIn("zhangsan", "123456");
		AppHost host = olderSettings();
		assertEquals("张三", ((TextView) host.front.findViewById(R.id.txt_userName)).getText().toString());
		host.front.findViewById(R.id.setbtn_cancel).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's text is split on newlines, and the question is expected as the second line.
		assertEquals("是否退出登录？", AppHost.text(dialog.getWindow().getDecorView()).split("\n")[1]);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(3000, in(AskDocIndexActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof AskDocIndexActivity);
		assertFalse(new PropertiesManage(host.front).IsLogin());
	}
}
