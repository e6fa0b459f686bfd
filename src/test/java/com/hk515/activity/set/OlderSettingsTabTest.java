package com.hk515.activity.set;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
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

/** The older settings screen (SetmainAct): the bottom bar's badges, its entries, logging out. */
@RunWith(RobolectricTestRunner.class)
public class OlderSettingsTabTest {

	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	private static AppHost settings() throws Exception {
		return new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SetmainAct.class));
	}

	@Test
	public void badgesShowAndEachEntryOpensItsScreen() throws Exception {
		Accounts.newAccount(true);
		AppHost host = settings().run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.front.findViewById(R.id.bubbling_set).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("the new account has no medical record yet", View.VISIBLE, host.front.findViewById(R.id.bubbling_set).getVisibility());
		assertEquals(View.GONE, host.front.findViewById(R.id.bubbling_question).getVisibility());
		int[] entries = { R.id.rela_lineziliao, R.id.rela_linetonggao, R.id.rela_lineyuyue, R.id.rela_modifyPassword, R.id.rela_linetoushu,
				R.id.rela_dossier, R.id.set_application, R.id.rela_lineabout };
		Class<?>[] screens = { SetIndividualDataActivity.class, SettonggaoAct.class, SetBespeakManagerActivity.class, ModifyPasswordAct.class,
				SetComplainAct.class, PerfectDossierActivity.class, SetAppRecommend.class, SetaboutAct.class };
		for (int i = 0; i < entries.length; i++) {
			host = settings();
			host.front.findViewById(entries[i]).performClick();
			host.run(3000, in(screens[i].asSubclass(Activity.class)));
			assertEquals(screens[i], host.front.getClass());
		}
	}

	@Test
	public void logOutGoesToTheHomeScreen() throws Exception {
		StubServerCalls.logIn("zhangsan", "123456");
		AppHost host = settings();
		assertEquals("张三", ((TextView) host.front.findViewById(R.id.txt_userName)).getText().toString());
		host.front.findViewById(R.id.setbtn_cancel).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出登录？", AppHost.text(dialog.getWindow().getDecorView()).split("\n")[1]);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(3000, in(AskDocIndexActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof AskDocIndexActivity);
		assertFalse(new PropertiesManage(host.front).IsLogin());
	}
}
