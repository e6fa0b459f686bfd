/*
 * Tests questions from a patient to the doctor held in Letters, using one AppHost per test and a
 * patient created in @Before. askedAndAnswered is the shared setup: the patient asks on the
 * question screen, the doctor answers through Letters.call, and the question's id is taken from
 * the doctor's view of the talk. The tests then use that id to open the list, the reply list, the
 * reply screen and the detail, and they also cover deletion, asking several followed doctors at
 * once, and a question refused by the server. Most screens are opened directly with the extras the
 * app would pass.
 */
package com.hk515.activity.weibo;

import static com.hk515.AppHost.in;
import static com.hk515.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Questions to doctors: one asked, listed, opened with its replies, replied to, deleted. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {
	/**
	 * JUnit 4 makes a new instance for each test, so every test gets its own host.
	 */
	private final AppHost host = new AppHost();
	private String patient;

	@Before
	public void patient() throws Exception {
		// Runs before each test, so every test, and every askedAndAnswered call within it, acts as
		// this patient.
		patient = Accounts.newAccount(true);
	}

	/** A new patient asks the doctor 马骏 from his page (as WBgrysziliaoActivity opens the question screen), who answers; returns the question's id. */
	private String askedAndAnswered(String question, String answer) throws Exception {
		host.start(new Intent(RuntimeEnvironment.getApplication(), WBfstiwenActivity.class).putExtra("DOCUserID", Letters.DOCTOR)
				.putExtra("DocName", "马骏"));
		// The header must show the prefix followed by the doctor's name passed as the DocName
		// extra.
		assertEquals("提问医生：马骏", ((TextView) host.front.findViewById(R.id.txt_docName)).getText().toString());
		host.type(R.id.et_Content, question);
		host.front.findViewById(R.id.btnTopSX).performClick();
		host.run(10000, Lists.shows(R.id.lv_chat, question));
		// The doctor's answer is posted through askQuestion, with the patient as the docotorUserID
		// parameter.
		Letters.call(Letters.DOCTOR_LOGIN, "QuestionService/askQuestion", "docotorUserID", Letters.me(), "questionContent", answer);
		JSONArray talk = Letters.call(Letters.DOCTOR_LOGIN, "QuestionService/GetQuestionOrReplyList", "byAskUserId", Letters.me())
				.getJSONArray("ReturnData");
		// Takes the second-to-last item, with the answer taken to be the last one: after one round
		// there are two items and index 0 is read; after a second round there are four and index 2
		// is read.
		return talk.getJSONObject(talk.length() - 2).getString("QuestionRelationId");
	}

	@Test
	public void askedQuestionIsListedAndOpensWithItsReply() throws Exception {
		askedAndAnswered("头晕三天了，需要做什么检查？", "先量血压，连续测一周");

		host.start(new Intent(RuntimeEnvironment.getApplication(), WBtiwenActivity.class));
		host.run(10000, Lists.shows(R.id.Gr_tiwenlist, "先量血压，连续测一周"));
		ListView lv = (ListView) host.front.findViewById(R.id.Gr_tiwenlist);
		View row = Lists.row(lv, "先量血压");
		assertEquals("马骏:", ((TextView) row.findViewById(R.id.weiboTextTitle)).getText().toString());
		// The bubble shows 1 for the doctor's single answer.
		assertEquals("1", ((TextView) row.findViewById(R.id.pao_tiwen)).getText().toString());
		Lists.tap(lv, "先量血压");
		host.run(10000, Lists.shows(R.id.lv_chat, "先量血压，连续测一周"));
		assertTrue(Lists.rows((ListView) host.front.findViewById(R.id.lv_chat)).contains("头晕三天了"));
	}

	@Test
	public void repliesAreListedAndAnswered() throws Exception {
		String question = askedAndAnswered("孩子发烧38度5怎么办？", "多喝水，物理降温");
		// Opened with the question's text, its id and the asker, as extras.
		host.start(new Intent(RuntimeEnvironment.getApplication(), WBtiwenallActivity.class).putExtra("QuestionContent", "孩子发烧38度5怎么办？")
				.putExtra("QuestionID", question).putExtra("AskerUserID", Letters.me()));
		host.run(10000, Lists.shows(R.id.Gr_tiwenalllist, "多喝水，物理降温"));
		assertTrue(host.text().contains("孩子发烧38度5怎么办？"));
		// a reply opens the conversation with the one who wrote it
		Lists.tap((ListView) host.front.findViewById(R.id.Gr_tiwenalllist), "多喝水，物理降温");
		host.run(10000, Lists.shows(R.id.lv_chat, "多喝水，物理降温"));
		assertEquals("马骏", ((TextView) host.front.findViewById(R.id.topMenuTitle)).getText().toString());

		String reply = Letters.call(Letters.DOCTOR_LOGIN, "QuestionService/getQuestionReplyViewList", "questionID", question)
				.getJSONArray("ReturnData").getJSONObject(0).getString("QuestionReplyID");
		host.start(new Intent(RuntimeEnvironment.getApplication(), WBhfsixinActivity.class).putExtra("userID", Letters.me())
				.putExtra("WasUserID", Letters.DOCTOR).putExtra("QuestionReplyID", reply).putExtra("QuestionID", question));
		host.type(R.id.ET_sixin2, "退烧了，谢谢医生");
		host.front.findViewById(R.id.btnTopSX2).performClick();
		// A successful reply returns to the question list and leaves a success toast.
		host.run(10000, in(WBtiwenActivity.class));
		assertEquals("回复成功！", ShadowToast.getTextOfLatestToast());
		// Reopened with only the question id, the reply list must still contain the patient's new
		// reply.
		host.start(new Intent(RuntimeEnvironment.getApplication(), WBtiwenallActivity.class).putExtra("QuestionID", question));
		host.run(10000, Lists.shows(R.id.Gr_tiwenalllist, "退烧了，谢谢医生"));
	}

	/** The detail shows the replies of the question it is given (it asked for question 1's). */
	@Test
	public void detailShowsItsOwnQuestionsReplies() throws Exception {
		askedAndAnswered("血压150/95要吃药吗？", "先改善生活方式");
		String second = askedAndAnswered("可以喝咖啡吗？", "少量可以");
		// The second question's id is passed as PrivateLetterID; the first question's answer must
		// not appear in the detail.
		host.start(new Intent(RuntimeEnvironment.getApplication(), WBsixinxqActivity.class).putExtra("PrivateLetterID", second));
		host.run(10000, Lists.shows(R.id.Gr_tiwenalllist, "少量可以"));
		assertFalse(Lists.rows((ListView) host.front.findViewById(R.id.Gr_tiwenalllist)).contains("先改善生活方式"));
	}

	@Test
	public void aMessageAndTheWholeConversationAreDeleted() throws Exception {
		askedAndAnswered("失眠怎么调理？", "睡前不要看手机");
		host.start(new Intent(RuntimeEnvironment.getApplication(), WBtiwenxqActivity.class).putExtra("ByAskUserID", Letters.DOCTOR)
				.putExtra("ByAskUserName", "马骏"));
		host.run(10000, Lists.shows(R.id.lv_chat, "睡前不要看手机"));
		ListView chat = (ListView) host.front.findViewById(R.id.lv_chat);
		// The long press is on the message view inside the row, and menu item 0 deletes that
		// single message.
		Lists.row(chat, "失眠怎么调理？").findViewById(R.id.wb_tiwen).performLongClick();
		host.front.onContextItemSelected(new RoboMenuItem(0));
		// No run in between: the deleted message leaves the list at once, while the answer stays.
		assertFalse(Lists.rows(chat).contains("失眠怎么调理？"));
		assertTrue(Lists.rows(chat).contains("睡前不要看手机"));

		host.start(new Intent(RuntimeEnvironment.getApplication(), WBtiwenActivity.class));
		host.run(10000, Lists.shows(R.id.Gr_tiwenlist, "睡前不要看手机"));
		ListView lv = (ListView) host.front.findViewById(R.id.Gr_tiwenlist);
		// The reply count is 1 after one message of the conversation was deleted.
		assertEquals("1", ((TextView) Lists.row(lv, "睡前不要看手机").findViewById(R.id.wb_tiwen_huifu)).getText().toString());
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		host.front.onContextItemSelected(new RoboMenuItem(0));
		host.run(10000, toast("删除消息成功！"));
		assertFalse(Lists.rows(lv).contains("睡前不要看手机"));
		// A fresh load confirms that the server no longer returns the deleted conversation.
		host.start(new Intent(RuntimeEnvironment.getApplication(), WBtiwenActivity.class)).run(10000, AppHost.hides("正在加载请稍候！"));
		assertEquals("", Lists.rows((ListView) host.front.findViewById(R.id.Gr_tiwenlist)));
	}

	@Test
	public void followedDoctorsAreAskedTogether() throws Exception {
		// Following both doctors makes them both appear in the list of doctors to ask.
		Weibo.follow(patient, Letters.DOCTOR);
		Weibo.follow(patient, "9001");
		host.start(new Intent(RuntimeEnvironment.getApplication(), WBtiwenActivity.class)).run(10000, AppHost.hides("正在加载请稍候！"));
		host.front.findViewById(R.id.btnTopTWYS).performClick();
		host.run(10000, Lists.shows(R.id.tiwen_yslist, "马骏"));
		ListView doctors = (ListView) host.front.findViewById(R.id.tiwen_yslist);
		Lists.row(doctors, "马骏").findViewById(R.id.yslist).performClick();
		Lists.row(doctors, "李建国").findViewById(R.id.yslist).performClick();
		host.front.findViewById(R.id.btntotw).performClick();
		host.run(10000, in(WBfstiwenActivity.class));
		// The header names both selected doctors, comma-separated in the order they were tapped.
		assertEquals("提问医生：马骏,李建国", ((TextView) host.front.findViewById(R.id.txt_docName)).getText().toString());
		host.type(R.id.et_Content, "体检发现尿酸偏高怎么办？");
		host.front.findViewById(R.id.btnTopSX).performClick();
		// The question is listed once for each doctor asked.
		host.run(10000, Lists.shows(R.id.Gr_tiwenlist, "李建国:"));
		String asked = Lists.rows((ListView) host.front.findViewById(R.id.Gr_tiwenlist));
		assertTrue(asked, asked.contains("马骏:\n体检发现尿酸偏高怎么办?") && asked.contains("李建国:\n体检发现尿酸偏高怎么办?"));
	}

	/** A question the server refuses (the password was changed on another device) stays in the box, and the reason shows. */
	@Test
	public void aRefusedQuestionIsKept() throws Exception {
		host.start(new Intent(RuntimeEnvironment.getApplication(), WBtiwenxqActivity.class).putExtra("ByAskUserID", Letters.DOCTOR)
				.putExtra("ByAskUserName", "马骏")).run(10000, AppHost.hides("正在加载请稍候！"));
		// The password is changed only after the screen has loaded, so it is the send that the
		// server refuses.
		StubServerCalls.passwordChangedElsewhere(patient);
		host.type(R.id.et_input, "药要饭前吃吗？");
		host.front.findViewById(R.id.btn_send).performClick();
		host.run(10000, toast("请先登录"));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// After the refusal the typed text is still in the input box.
		assertEquals("药要饭前吃吗？", ((TextView) host.front.findViewById(R.id.et_input)).getText().toString());
	}
}
