/*
 * Tests private letters between a patient and the doctor account held in Letters. Each test
 * creates a patient, usually sets up the paid service through StubServerCalls, and may seed
 * letters through Letters.letter before any screen opens. It then checks the screens: the
 * profile's letter button, the conversation sending text and a cropped picture, a refused
 * conversation, the letter lists with their counts, and deletion of one letter and of whole
 * conversations. Deletion is driven by calling the list's long-click listener and then
 * onContextItemSelected with menu item 0. After each deletion, a fresh AppHost confirms that the
 * server kept it.
 */
package com.hk515.activity.weibo;

import static com.hk515.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Private letters: a conversation with a text and a picture sent, the letter lists, deleting. */
@RunWith(RobolectricTestRunner.class)
public class PrivateLettersTest {

	/** The conversation with one's private doctor, as WBsixinysActivity opens it. */
	private static AppHost conversation() throws Exception {
		// The conversation intent carries the recipient's id and display name; callers must set up
		// the paid service first, as the send test does.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WBsentsxActivity.class).putExtra("ReceiveUserID", Letters.DOCTOR)
				.putExtra("SendUserDetailID", "14").putExtra("privateLetterID", "0").putExtra("ReceiveName", "马骏").putExtra("IsPd", "0");
		return new AppHost().start(intent);
	}

	/** The letter button of a doctor's page: the service first, then the conversation once it is paid. */
	@Test
	public void doctorsPageOpensTheConversationOnceTheServiceIsPaid() throws Exception {
		String patient = Accounts.newAccount(true);
		Intent page = new Intent(RuntimeEnvironment.getApplication(), WBgrysziliaoActivity.class).putExtra("DocUserID", Letters.DOCTOR);
		AppHost host = new AppHost().start(page).run(10000, AppHost.shows(WBgrysziliaoActivity.class, "马骏"));
		host.front.findViewById(R.id.Btn_sixin2).performClick();
		host.run(10000, AppHost.in(WBopenwbfirstActivity.class));
		// Without payment the button leads to the service page, which receives the unit price 80
		// as a string extra.
		assertEquals("80", host.front.getIntent().getStringExtra("DoctorUnitPrice"));

		StubServerCalls.paidService(patient, Letters.DOCTOR, 0);
		// Reuses the same host and intent, so the only difference from the first attempt is the
		// payment.
		host.start(page).run(10000, AppHost.shows(WBgrysziliaoActivity.class, "马骏"));
		host.front.findViewById(R.id.Btn_sixin2).performClick();
		host.run(10000, AppHost.in(WBsentsxActivity.class));
		assertEquals("马骏", ((TextView) host.front.findViewById(R.id.topMenuTitle)).getText().toString());
	}

	@Test
	public void conversationSendsTextAndPicture() throws Exception {
		String patient = Accounts.newAccount(true);
		StubServerCalls.paidService(patient, Letters.DOCTOR, 0);
		// Typing waits until the loading text is gone, so that send acts on a loaded conversation.
		AppHost host = conversation().run(10000, AppHost.hides("正在加载请稍候！"));
		assertEquals("马骏", ((TextView) host.front.findViewById(R.id.topMenuTitle)).getText().toString());
		host.type(R.id.et_input, "马医生您好，我最近血压偏高");
		host.front.findViewById(R.id.ib_send).performClick();
		host.run(10000, Lists.shows(R.id.lv_chat, "马医生您好，我最近血压偏高"));

		host.front.findViewById(R.id.btn_find).performClick();
		host.screen().findViewById(R.id.btn_two).performClick();
		host.screen().findViewById(R.id.btn_pick_photo).performClick();
		Activity chat = host.front;
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The two results arrive in the order the screen would see them: first the gallery pick
		// with the picked URI, then the crop of that URI.
		shadowOf(chat).receiveResult(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"),
				Activity.RESULT_OK, new Intent().setData(picked));
		// A 64 by 64 bitmap filled red is returned as the crop's data extra.
		Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(chat).receiveResult(new Intent("com.android.camera.action.CROP").setDataAndType(picked, "image/*"), Activity.RESULT_OK, new Intent().putExtra("data", photo));
		final ListView lv = (ListView) chat.findViewById(R.id.lv_chat);
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				// Two rows means the earlier text letter plus the picture letter.
				return lv.getAdapter() != null && lv.getAdapter().getCount() == 2;
			}
		});
		// The result is unused; getChildAt below returns only rows that exist as child views.
		Lists.rows(lv);
		ImageView picture = (ImageView) lv.getChildAt(1).findViewById(R.id.img_sixin);
		assertNotNull(picture.getDrawable());
		// a text letter's picture view shows nothing and takes no room
		assertEquals(0, lv.getChildAt(0).findViewById(R.id.img_sixin).getHeight());
		assertTrue(picture.getHeight() > 0);
	}

	/** A conversation the server refuses (no such user) tells so and closes the loading window (the toast came from the worker thread, which died). */
	@Test
	public void refusedConversationSaysSo() throws Exception {
		Accounts.newAccount(false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WBsentsxActivity.class).putExtra("ReceiveUserID", "8888")
				.putExtra("privateLetterID", "0").putExtra("ReceiveName", "无此人");
		// No paid service is set up and the recipient id is unknown, so the server refuses and a
		// toast reports it.
		AppHost host = new AppHost().start(intent).run(10000, toast("网络连接失败"));
		host.run(1000, AppHost.hides("正在加载请稍候！"));
		assertFalse(host.text(), host.text().contains("正在加载请稍候！"));
	}

	/** A letter list row's other party, letter count and unread count ("" when its badge is hidden). */
	static String counts(View row) {
		// Builds title, letter count and unread count joined by bars; a row showing three letters
		// with one unread gives 马骏:|3|1, and with the badge hidden and two letters 马骏:|2|.
		TextView unread = (TextView) row.findViewById(R.id.pao_sx);
		return ((TextView) row.findViewById(R.id.weiboTextTitle)).getText() + "|" + ((TextView) row.findViewById(R.id.wb_sx_huifu)).getText()
				+ "|" + (unread.getVisibility() == View.VISIBLE ? unread.getText() : "");
	}

	@Test
	public void listOpensTheConversationWhereLettersAreDeleted() throws Exception {
		String patient = Accounts.newAccount(true);
		StubServerCalls.paidService(patient, Letters.DOCTOR, 0);
		String me = Letters.me();
		Letters.letter(patient, Letters.DOCTOR, "第一封信");
		Letters.letter(patient, Letters.DOCTOR, "第二封信");
		// The doctor's reply is sent last, so it heads the list that the next assertion checks.
		Letters.letter(Letters.DOCTOR_LOGIN, me, "医生的回信");

		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), PrivateLetterActivity.class));
		// Read with no run in between, so this list must already be filled when the activity
		// starts.
		String mine = Lists.rows((ListView) host.front.findViewById(R.id.listPrivateLetter));
		assertTrue(mine, mine.startsWith("马骏\n医生的回信\n") && mine.contains("马骏\n第二封信\n") && mine.contains("马骏\n第一封信\n"));

		host.start(new Intent(RuntimeEnvironment.getApplication(), WBsixinActivity.class));
		host.run(10000, Lists.shows(R.id.Gr_sixinlist, "医生的回信"));
		ListView lv = (ListView) host.front.findViewById(R.id.Gr_sixinlist);
		// Three letters in the conversation, one of them unread: the doctor's reply.
		assertEquals("马骏:|3|1", counts(Lists.row(lv, "医生的回信")));
		Lists.tap(lv, "医生的回信");
		host.run(10000, Lists.shows(R.id.lv_chat, "医生的回信"));
		ListView chat = (ListView) host.front.findViewById(R.id.lv_chat);
		assertTrue(Lists.rows(chat).contains("第一封信"));
		// The listener is called directly on the first row, and menu item 0 then chooses deletion.
		chat.getOnItemLongClickListener().onItemLongClick(chat, chat.getChildAt(0), 0, 0);
		host.front.onContextItemSelected(new RoboMenuItem(0));
		host.run(10000, AppHost.hides("正在删除请稍候！"));
		assertTrue(Lists.rows(chat), !Lists.rows(chat).contains("第一封信") && Lists.rows(chat).contains("第二封信"));

		host.front.findViewById(R.id.btnTopBack).performClick();
		host.run(10000, Lists.shows(R.id.Gr_sixinlist, "医生的回信"));
		lv = (ListView) host.front.findViewById(R.id.Gr_sixinlist);
		// One letter fewer, and the unread badge is hidden now that the conversation has been
		// opened.
		assertEquals("马骏:|2|", counts(Lists.row(lv, "医生的回信")));
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		host.front.onContextItemSelected(new RoboMenuItem(0));
		// Deletes the whole conversation from the list; a new host then shows that the list stays
		// empty after reloading from the server.
		host.run(10000, AppHost.hides("医生的回信"));
		host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), WBsixinActivity.class)).run(10000, AppHost.hides("正在加载请稍候！"));
		assertEquals("", Lists.rows((ListView) host.front.findViewById(R.id.Gr_sixinlist)));
	}

	/** Of two conversations, the one long-pressed is deleted, also when the list is drawn again before 删除私信 (the last row drawn decided whose letters went). */
	@Test
	public void theLongPressedConversationIsTheOneDeleted() throws Exception {
		// Each id is read right after its account is created, because Letters.me returns the
		// logged-in user.
		String neighbour = Accounts.newAccount(true), neighbourId = Letters.me();
		String patient = Accounts.newAccount(true), me = Letters.me();
		// The neighbour and the patient follow each other before the neighbour's letter is sent.
		Weibo.follow(neighbour, me);
		Weibo.follow(patient, neighbourId);
		StubServerCalls.paidService(patient, Letters.DOCTOR, 0);
		Letters.letter(neighbour, me, "邻居的信");
		Letters.letter(Letters.DOCTOR_LOGIN, me, "医生的回信");

		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), WBsixinActivity.class));
		host.run(10000, Lists.shows(R.id.Gr_sixinlist, "邻居的信"));
		ListView lv = (ListView) host.front.findViewById(R.id.Gr_sixinlist);
		View doctor = Lists.row(lv, "医生的回信");
		lv.getOnItemLongClickListener().onItemLongClick(lv, doctor, lv.getPositionForView(doctor), 0);
		// Redrawing after the long press makes some other row the last one drawn, and the deletion
		// must still remove the row that was pressed.
		lv.invalidateViews();
		Lists.rows(lv);
		host.front.onContextItemSelected(new RoboMenuItem(0));
		host.run(10000, AppHost.hides("医生的回信"));

		host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), WBsixinActivity.class)).run(10000, AppHost.hides("正在加载请稍候！"));
		String left = Lists.rows((ListView) host.front.findViewById(R.id.Gr_sixinlist));
		// Only the pressed conversation is gone after reloading; the neighbour's stays.
		assertTrue(left, left.contains("邻居的信") && !left.contains("医生的回信"));
	}
}
