/*
 * Covers the prize draw in two Robolectric tests. One checks the index screen's period and rules,
 * the prize list and one prize's details. It then draws once with each of two new accounts and
 * expects exactly one of them to win. The other shows that a guest tapping draw gets a login
 * notice and stays on the index screen. draw taps the button and waits for either the win text or
 * the thank-you text.
 */
package com.hk515.activity.lottery;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The prize draw: the running activity, its prizes, one prize's details, a draw and its result. */
@RunWith(RobolectricTestRunner.class)
public class PrizeDrawTest {

	/**
	 * The draws and prizes come from the server, so every test waits for it first.
	 */
	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	private static AppHost activity() throws Exception {
		return new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), LotteryIndexActivity.class));
	}

	/** Taps 抽奖 on the prizes screen and returns the result the dialog shows. */
	private static String draw(AppHost host) throws Exception {
		host.front.findViewById(R.id.btn_lottery).performClick();
		host.run(5000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				// Either outcome ends the wait, so draw returns both wins and losses.
				return host.text().contains("恭喜您抽中") || host.text().contains("谢谢您的参与");
			}
		});
		return host.text();
	}

	/** The server decides each draw from those made before it: of two draws one after the other, one wins. */
	@Test
	public void prizesAreShownAndOfTwoUsersDrawingOneWins() throws Exception {
		// A new account gets its own draw, as the rules text 每位注册用户可抽奖1次 allows only one per user.
		Accounts.newAccount(false);
		AppHost host = activity();
		// The period must be two dates, each with a four-digit year and two-digit month and day,
		// joined by a dash and ending in a newline.
		assertTrue(host.text(), AppHost.text(host.front.findViewById(R.id.txt_time)).matches("\\d{4}年\\d\\d月\\d\\d日-\\d{4}年\\d\\d月\\d\\d日\n"));
		assertTrue(shadowOf((WebView) host.front.findViewById(R.id.txt_rule)).getLastLoadDataWithBaseURL().data.contains("每位注册用户可抽奖1次"));
		host.front.findViewById(R.id.btn_lottery).performClick();
		host.run(3000, in(LotteryActivity.class));
		AbsListView prizes = (AbsListView) host.front.findViewById(R.id.lv_lotteryList);
		// The prizes are these three, in this order.
		assertEquals("电子血压计\n健康体检套餐\n家庭健康手册\n", Lists.rows(prizes));
		Lists.tap(prizes, "健康体检套餐");
		host.run(3000, in(LotteryDetailActivity.class));
		assertEquals("健康体检套餐", AppHost.text(host.front.findViewById(R.id.txt_title)).trim());
		assertTrue(shadowOf((WebView) host.front.findViewById(R.id.wb_jpxq)).getLastLoadDataWithBaseURL().data.contains("入职基础体检套餐一份"));
		// The ll_jgjj section is hidden for this prize.
		assertEquals(View.GONE, host.front.findViewById(R.id.ll_jgjj).getVisibility());
		host.front.findViewById(R.id.btn_back).performClick();
		host.run(3000, in(LotteryActivity.class));
		String first = draw(host);

		// A second new account draws next; the server then decides from the earlier draw.
		Accounts.newAccount(false);
		// The second account opens LotteryActivity directly with Id 1 rather than going through
		// the index screen.
		String second = draw(new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), LotteryActivity.class).putExtra("Id", "1")));
		// Whichever text holds the win is the one matched against the prize pattern.
		String won = first.contains("恭喜您抽中") ? first : second;
		// != on the two booleans acts as an exclusive or, so exactly one of the two draws must
		// win.
		assertTrue(first + second, first.contains("恭喜您抽中") != second.contains("恭喜您抽中"));
		// (?s) lets .* run across newlines after the win text; the prize count is the full-width
		// digit １.
		assertTrue(won, won.matches("(?s)恭喜您抽中(电子血压计|健康体检套餐|家庭健康手册)奖品１份.*"));
	}

	@Test
	public void guestIsAskedToLogInBeforeDrawing() throws Exception {
		AppHost host = activity();
		host.front.findViewById(R.id.btn_lottery).performClick();
		// No condition is given; the host only runs 1000 ms before the notice is read.
		host.run(1000, null);
		assertTrue(host.text(), host.text().contains("您尚未登录无法参与抽奖活动"));
		// The guest is not moved to another screen.
		assertTrue(host.front instanceof LotteryIndexActivity);
	}
}
