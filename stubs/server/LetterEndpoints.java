/*
 * StubServer endpoints (replacement backend, written from the app's calls): the older weibo's
 * private letters (conversations, sending text, pictures and voice, reading, deleting one letter
 * or a whole conversation, the letter setting, the push poll of the message service, the private
 * doctors and paying users) and its questions to doctors (asking one or several, the
 * conversations, replies, deleting).
 *
 * People are the weibo's (WeiboEndpoints.person): the store's Doctors (by UserId) and Users (a
 * doctor's account is a Users row with the same UserID, UserType 2; patients have UserType 3).
 * PrivateLetters: PrivateLetterID, SendUserID, ReceiveUserID, ContentType (1 text, 2 picture,
 * 3 voice), Content (a picture's or voice's address, served by QuestionEndpoints' QAFiles/File),
 * LenTime, CreateDate, IsRead, Pushed (the message service has shown it), SendDeleted /
 * ReceiveDeleted (gone for that side), ParentPrivateLetterID (the first letter between the two).
 * A patient writes to a doctor within a running paid private service (AskEndpoints' ServiceOrders);
 * SendPri on the user's Doctors (else Users) row is whom the user takes letters from: 1 anyone,
 * else (2, the default) only those who follow each other (WeiboAttentions) or share a running
 * service; no one writes to whoever put them on a blacklist (WeiboBlacklists).
 * WbQuestions: QuestionRelationId, AskUserID (the writer), ByAskUserID, Content, CreateDate,
 * IsRead, QuestionID (0 for a question; for a reply, the question it answers: a message to the
 * one whose question is the latest between the two, or one posted by replyToDoctor),
 * QuestionReplyID (the reply answered), AskDeleted / ByAskDeleted.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LetterEndpoints {
	static void register(StubServer s) {
		s.on("PrivateLetterService/getPrivateLetterList", r -> conversations(r, false));
		s.on("PrivateLetterService/getDoctorPrivateLetterList", r -> conversations(r, true));
		s.on("PrivateLetterService/getNewPrivateLetterDetail", r -> {
			JSONObject u = r.needUser();
			Object other = person(r.store, r.str("sendUserId")).get("UserID");
			JSONArray out = new JSONArray();
			for (JSONObject l : newestPage(r, letters(r.store, u.get("UserID"), other))) out.put(letterView(r.store, l));
			return out;
		});
		s.on("PrivateLetterService/UpdatePrivateLetterState", r -> {
			JSONObject u = r.needUser();
			for (JSONObject l : letters(r.store, u.get("UserID"), r.str("sendId"))) {
				if (Store.same(l.get("ReceiveUserID"), u.get("UserID"))) l.put("IsRead", true);
			}
			return true;
		});
		s.on("PrivateLetterService/sendPrivateLetter", r -> {
			send(r, r.str("ReceiveUserID"), 1, r.str("SendContent"), "");
			return true;
		});
		s.on("PrivateLetterService/SentSixin", r -> {
			JSONObject p = r.obj("phonePrivateLetter"), up = p.optJSONObject("UploadInfo");
			int type = p.optInt("ContentType", 1);
			String file = up == null || up.optString("SourceStream").isEmpty() ? ""
					: QuestionEndpoints.file(r, up.getString("SourceStream"), type == 3 ? "audio/mpeg" : "image/png");
			if (type != 1 && file.isEmpty()) throw StubServer.fail(type == 2 ? "图片读取失败" : "录音失败");
			send(r, p.optString("ReceiveUserID"), type, type == 1 ? p.optString("SendContent") : file, up == null ? "" : up.optString("LenTime"));
			r.message = "发送成功";
			return 1;
		});
		s.on("PrivateLetterService/deleteSinglePrivateOrReply", r -> hide(r, Collections.singletonList(
				r.store.need("PrivateLetters", "PrivateLetterID", r.str("privateLetterID"))), "Send", "Receive"));
		s.on("PrivateLetterService/deleteAllPrivateOrReply", r -> hide(r, letters(r.store, r.needUser().get("UserID"), r.str("sendUserID")), "Send", "Receive"));
		s.on("PrivateLetterService/GetPushMessage", r -> {
			JSONObject u = r.needUser();
			for (JSONObject l : r.store.where("PrivateLetters", "ReceiveUserID", u.get("UserID"))) {
				if (l.optBoolean("IsRead") || l.optBoolean("Pushed") || l.optBoolean("ReceiveDeleted")) continue;
				l.put("Pushed", true);
				JSONObject from = person(r.store, l.get("SendUserID"));
				boolean doctors = from.getInt("UserType") == 2 && person(r.store, u.get("UserID")).getInt("UserType") == 2;
				return new JSONObject().put("IsRead", "false").put("MessageType", doctors ? "1" : "0")
						.put("MessageContent", from.getString("UserWeboName") + "：" + brief(l));
			}
			return new JSONObject().put("IsRead", "true").put("MessageType", "").put("MessageContent", "");
		});
		s.on("PrivateLetterService/GetPriSetMethod", r -> WeiboEndpoints.sendPri(r.store, r.needUser().get("UserID")) == 1 ? "1" : "2");
		s.on("PrivateLetterService/SetSendPri", r -> {
			int type = r.num(0, "type");
			if (type != 1 && type != 2) throw StubServer.fail("请选择私信设置");
			setting(r.store, r.needUser().get("UserID")).put("SendPri", type);
			return true;
		});
		s.on("PrivateLetterService/GetOpenPrivateLetterInfo", r -> {
			JSONObject u = r.needUser(), d = r.store.find("Doctors", "UserId", r.str("doctorUserId"));
			return new JSONObject().put("IsPatientOpenPrivateLetterService", String.valueOf(d != null && serving(r.store, u.get("UserID"), d.get("UserId"))))
					.put("IsDoctorOpenPrivateLetterService", String.valueOf(d != null && AskEndpoints.isPrivate(d)))
					.put("DoctorPrivateLetterServiceRemainCount", d == null ? 0 : Math.max(0, d.optInt("SurplusPeopleAmount")))
					.put("DoctorUnitPrice", d == null ? "0" : d.optString("ServicePrice"));
		});
		s.on("PrivateLetterService/GetMyPrivateDoctors", r -> services(r, "UserId", "DoctorUserId"));
		s.on("PrivateLetterService/GetMyPayUsers", r -> services(r, "DoctorUserId", "UserId"));
		s.on("WeiBoService/GetPrivateLetterList", r -> {
			JSONObject u = r.needUser();
			r.p.put("pageIndex", r.arg(0));
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject l : r.store.rows("PrivateLetters")) if (sees(l, u.get("UserID"))) mine.add(0, l);
			JSONArray out = new JSONArray();
			for (JSONObject l : r.page(mine)) {
				out.put(new JSONObject().put("Id", l.get("PrivateLetterID")).put("SendContent", brief(l)).put("CreateDateString", l.get("CreateDate"))
						.put("OtherUser", person(r.store, other(l, u.get("UserID"))).get("UserWeboName")));
			}
			return out;
		});

		s.on("QuestionService/askQuestion", r -> ask(r, r.str("docotorUserID")).get("QuestionRelationId"));
		s.on("QuestionService/submitQuestion", r -> {
			int n = 0;
			for (String to : r.str("doctorsUserID").split(",")) n += ask(r, to.trim()) != null ? 1 : 0;
			return n;
		});
		s.on("QuestionService/GetPhoneQuestionViewList", r -> {
			Object me = r.needUser().get("UserID");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (List<JSONObject> talk : talks(questions(r.store, me, null), me, "AskUserID", "ByAskUserID").values()) {
				JSONObject last = talk.get(talk.size() - 1);
				rows.add(questionView(r.store, last).put("AskUserName", person(r.store, last.get("AskUserID")).get("UserWeboName"))
						.put("ByaskName", person(r.store, last.get("ByAskUserID")).get("UserWeboName"))
						.put("NotreadCount", unread(talk, me, "ByAskUserID")).put("SumCount", String.valueOf(talk.size())));
			}
			AskEndpoints.sortBy(rows, q -> String.format("%09d", q.getInt("QuestionRelationId")), true);
			return new JSONArray(r.page(rows));
		});
		s.on("QuestionService/GetQuestionOrReplyList", r -> {
			JSONObject u = r.needUser();
			List<JSONObject> talk = questions(r.store, u.get("UserID"), person(r.store, r.str("byAskUserId")).get("UserID"));
			JSONArray out = new JSONArray();
			for (JSONObject q : newestPage(r, talk)) {
				if (Store.same(q.get("ByAskUserID"), u.get("UserID"))) q.put("IsRead", true);
				out.put(questionView(r.store, q));
			}
			return out;
		});
		s.on("QuestionService/getQuestionReplyViewList", r -> {
			JSONObject u = r.needUser(), q = question(r, u);
			JSONArray out = new JSONArray();
			for (JSONObject a : r.page(r.store.where("WbQuestions", "QuestionID", q.get("QuestionRelationId")))) {
				out.put(new JSONObject().put("QuestionReplyID", a.get("QuestionRelationId")).put("QuestionID", a.get("QuestionID"))
						.put("UserID", a.get("AskUserID")).put("UserName", person(r.store, a.get("AskUserID")).get("UserWeboName"))
						.put("QuestionReplyContent", a.get("Content")).put("CreateDate", a.get("CreateDate")));
			}
			return out;
		});
		s.on("QuestionService/replyToDoctor", r -> {
			JSONObject u = r.needUser(), q = question(r, u);
			Object to = person(r.store, r.str("WasUserID")).get("UserID");
			if (!Store.same(to, q.get("AskUserID")) && !Store.same(to, q.get("ByAskUserID")) || Store.same(to, u.get("UserID"))) {
				throw StubServer.fail("只能回复该提问的另一方");
			}
			if (r.str("ReplyContent").isEmpty()) throw StubServer.fail("回复内容不能为空！");
			addQuestion(r.store, u.get("UserID"), to, r.str("ReplyContent"), q.get("QuestionRelationId")).put("QuestionReplyID", r.str("QuestionReplyID"));
			return true;
		});
		s.on("QuestionService/DeleteQusOrReply", r -> hide(r, Collections.singletonList(
				r.store.need("WbQuestions", "QuestionRelationId", r.str("id"))), "Ask", "ByAsk"));
		s.on("QuestionService/DeleteAllQusOrReply", r -> hide(r, questions(r.store, r.needUser().get("UserID"), r.str("byUserID")), "Ask", "ByAsk"));
	}

	/** Takes letters or questions away from the user's side (its fields: mine or theirs + "UserID", + "Deleted"); answers true. */
	static boolean hide(Req r, List<JSONObject> rows, String mine, String theirs) throws Exception {
		Object me = r.needUser().get("UserID");
		if (rows.isEmpty()) throw StubServer.fail("所选的内容不存在或已删除");
		for (JSONObject m : rows) {
			String side = Store.same(m.get(mine + "UserID"), me) ? mine : theirs;
			if (!Store.same(m.get(side + "UserID"), me)) throw StubServer.fail("只能删除自己的消息");
			m.put(side + "Deleted", true);
		}
		return true;
	}

	/** The letters or questions grouped by the other party (from / to: the writer's and the receiver's field), in their order. */
	static Map<String, List<JSONObject>> talks(List<JSONObject> rows, Object me, String from, String to) throws Exception {
		Map<String, List<JSONObject>> by = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject m : rows) {
			String other = String.valueOf(Store.same(m.get(from), me) ? m.get(to) : m.get(from));
			if (!by.containsKey(other)) by.put(other, new ArrayList<JSONObject>());
			by.get(other).add(m);
		}
		return by;
	}

	/** How many of the rows came to the user (the receiver's field) unread. */
	static String unread(List<JSONObject> rows, Object me, String to) throws Exception {
		int n = 0;
		for (JSONObject m : rows) n += Store.same(m.get(to), me) && !m.optBoolean("IsRead") ? 1 : 0;
		return String.valueOf(n);
	}

	// ---- people ----

	/** Someone of the weibo (WeiboEndpoints.person: UserID, UserWeboName, UserType, UserDetailID, PicPath) with Sex: 男/女, "" for a listed doctor without an account. */
	static JSONObject person(Store store, Object userId) throws Exception {
		JSONObject p = WeiboEndpoints.person(store, userId), u = store.find("Users", "UserID", p.get("UserID"));
		return p.put("Sex", u == null ? "" : UserEndpoints.self(store, u).optInt("Sex") == 1 ? "女" : "男");
	}

	/** Whether the patient has a running paid private service with the doctor. */
	static boolean serving(Store store, Object patientId, Object doctorUserId) throws Exception {
		return AskEndpoints.remainDays(AskEndpoints.paidOrders(store, patientId, doctorUserId)) > 0;
	}

	/** The row that keeps whom the user takes letters from (SendPri, read by WeiboEndpoints.sendPri): the doctor's Doctors row, else the Users row. */
	static JSONObject setting(Store store, Object userId) throws Exception {
		JSONObject d = store.find("Doctors", "UserId", userId);
		return d != null ? d : store.need("Users", "UserID", userId);
	}

	// ---- private letters ----

	static boolean sees(JSONObject l, Object userId) throws Exception {
		return Store.same(l.get("SendUserID"), userId) && !l.optBoolean("SendDeleted")
				|| Store.same(l.get("ReceiveUserID"), userId) && !l.optBoolean("ReceiveDeleted");
	}

	static Object other(JSONObject l, Object userId) throws Exception {
		return Store.same(l.get("SendUserID"), userId) ? l.get("ReceiveUserID") : l.get("SendUserID");
	}

	/** The letters between the two that the user still has, oldest first. */
	static List<JSONObject> letters(Store store, Object userId, Object otherId) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject l : store.rows("PrivateLetters")) {
			if (sees(l, userId) && Store.same(other(l, userId), otherId)) out.add(l);
		}
		return out;
	}

	/** One page of a conversation, the newest page first, its rows oldest first (as a chat shows them). */
	static List<JSONObject> newestPage(Req r, List<JSONObject> talk) {
		List<JSONObject> newest = new ArrayList<JSONObject>();
		for (JSONObject m : talk) newest.add(0, m);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : r.page(newest)) out.add(0, m);
		return out;
	}

	/** A letter's text as a list shows it. */
	static String brief(JSONObject l) {
		int type = l.optInt("ContentType");
		return type == 1 ? l.optString("Content") : type == 2 ? "[图片]" : "[语音]";
	}

	/** A letter as the screens read it (WBletterItem, LetterItem); UserHeadPic is the sender's. */
	static JSONObject letterView(Store store, JSONObject l) throws Exception {
		JSONObject from = person(store, l.get("SendUserID")), to = person(store, l.get("ReceiveUserID"));
		return new JSONObject().put("PrivateLetterID", l.get("PrivateLetterID")).put("ParentPrivateLetterID", l.get("ParentPrivateLetterID"))
				.put("ContentType", String.valueOf(l.get("ContentType"))).put("PrivateLetterContent", l.optString("Content"))
				.put("BigPic", l.getInt("ContentType") == 2 ? l.optString("Content") : "").put("LenTime", l.optString("LenTime", "0"))
				.put("CreateDate", l.get("CreateDate")).put("IsRead", String.valueOf(l.optBoolean("IsRead"))).put("UserHeadPic", from.get("PicPath"))
				.put("SendUserID", from.get("UserID")).put("SendName", from.get("UserWeboName")).put("SendUserType", from.get("UserType"))
				.put("SendUserDetailID", from.get("UserDetailID")).put("SendUserSex", from.get("Sex"))
				.put("ReceiveUserID", to.get("UserID")).put("ReceiveName", to.get("UserWeboName")).put("ReceiveUserType", to.get("UserType"))
				.put("ReceiveUserDetailID", to.get("UserDetailID")).put("ReceiveUserSex", to.get("Sex"));
	}

	/** One page of the user's conversations (with doctors only, or all), the latest first, each as its last letter. */
	static JSONArray conversations(Req r, boolean doctors) throws Exception {
		Object me = r.needUser().get("UserID");
		List<JSONObject> mine = new ArrayList<JSONObject>(), rows = new ArrayList<JSONObject>();
		for (JSONObject l : r.store.rows("PrivateLetters")) if (sees(l, me)) mine.add(l);
		for (Map.Entry<String, List<JSONObject>> talk : talks(mine, me, "SendUserID", "ReceiveUserID").entrySet()) {
			JSONObject other = person(r.store, talk.getKey());
			if (doctors && other.getInt("UserType") != 2) continue;
			rows.add(letterView(r.store, talk.getValue().get(talk.getValue().size() - 1)).put("UserHeadPic", other.get("PicPath"))
					.put("NotreadCount", unread(talk.getValue(), me, "ReceiveUserID")).put("SumCount", String.valueOf(talk.getValue().size())));
		}
		AskEndpoints.sortBy(rows, l -> String.format("%09d", l.getInt("PrivateLetterID")), true);
		return new JSONArray(r.page(rows));
	}

	/** A new letter from the user, when the receiver takes letters from the user (see the top). */
	static JSONObject send(Req r, String receiver, int type, String content, String lenTime) throws Exception {
		JSONObject u = r.needUser(), from = person(r.store, u.get("UserID")), to = person(r.store, receiver);
		Object me = u.get("UserID"), them = to.get("UserID");
		if (Store.same(me, them)) throw StubServer.fail("不能给自己发私信");
		boolean served = serving(r.store, me, them) || serving(r.store, them, me);
		if (from.getInt("UserType") == 3 && to.getInt("UserType") == 2 && !served) throw StubServer.fail("您还未开通该医生的私人医生服务");
		if (WeiboEndpoints.black(r.store, them, me)) throw StubServer.fail("您已被对方列入黑名单");
		if (WeiboEndpoints.sendPri(r.store, them) != 1 && !served && !(WeiboEndpoints.follows(r.store, me, them) && WeiboEndpoints.follows(r.store, them, me))) {
			throw StubServer.fail("对方只接收相互关注的人的私信");
		}
		if (content.trim().isEmpty()) throw StubServer.fail("私信内容不能为空！");
		Object first = null;
		for (JSONObject l : r.store.rows("PrivateLetters")) {
			if (first == null && (Store.same(l.get("SendUserID"), me) && Store.same(l.get("ReceiveUserID"), them)
					|| Store.same(l.get("SendUserID"), them) && Store.same(l.get("ReceiveUserID"), me))) first = l.get("PrivateLetterID");
		}
		JSONObject l = r.store.add("PrivateLetters", "PrivateLetterID", new JSONObject().put("SendUserID", me).put("ReceiveUserID", them)
				.put("ContentType", type).put("Content", content.trim()).put("LenTime", lenTime).put("CreateDate", AskEndpoints.now())
				.put("IsRead", false));
		return l.put("ParentPrivateLetterID", first == null ? l.get("PrivateLetterID") : first);
	}

	/** One page of the user's running paid services, one row per other party (mine: the user's field in ServiceOrders). */
	static JSONArray services(Req r, String mine, String theirs) throws Exception {
		Object me = r.needUser().get("UserID");
		Map<String, JSONObject> others = new LinkedHashMap<String, JSONObject>();
		for (JSONObject o : r.store.where("ServiceOrders", mine, me)) {
			if (o.optBoolean("Paid") && o.optInt("ServiceType") == 1) others.put(o.getString(theirs), o);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String id : others.keySet()) {
			Object patient = mine.equals("UserId") ? me : id, doctor = mine.equals("UserId") ? id : me;
			int days = AskEndpoints.remainDays(AskEndpoints.paidOrders(r.store, patient, doctor));
			if (days == 0) continue;
			JSONObject d = AskEndpoints.needDoctor(r.store, doctor), p = person(r.store, patient);
			JSONObject dept = r.store.find("Departments", "Id", d.get("DepartmentId"));
			JSONObject f = UserEndpoints.self(r.store, r.store.need("Users", "UserID", patient));
			JSONObject city = r.store.find("Cities", "Id", f.opt("CityId"));
			rows.add(new JSONObject().put("DoctorName", d.get("DoctorName")).put("DoctorUserId", d.get("UserId")).put("DoctorId", d.get("Id"))
					.put("HeadPic", mine.equals("UserId") ? d.optString("IconUrl") : p.get("PicPath"))
					.put("DepartmentZcName", (dept == null ? "" : dept.get("DeptName") + " ") + d.optString("ZcName"))
					.put("NotExpireDay", days + "天").put("Price", d.optString("ServicePrice")).put("PatientName", p.get("UserWeboName"))
					.put("UserId", p.get("UserID")).put("Sex", p.get("Sex")).put("From", city == null ? "" : city.get("Name")));
		}
		return new JSONArray(r.page(rows));
	}

	// ---- questions ----

	/** The questions and replies between the user and the other (null: anyone) that the user still has, oldest first. */
	static List<JSONObject> questions(Store store, Object userId, Object otherId) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject q : store.rows("WbQuestions")) {
			if (!Store.same(q.get("AskUserID"), userId) && !Store.same(q.get("ByAskUserID"), userId)) continue;
			boolean mine = Store.same(q.get("AskUserID"), userId);
			boolean with = otherId == null || Store.same(mine ? q.get("ByAskUserID") : q.get("AskUserID"), otherId);
			if (with && !q.optBoolean(mine ? "AskDeleted" : "ByAskDeleted")) out.add(q);
		}
		return out;
	}

	static JSONObject addQuestion(Store store, Object from, Object to, String content, Object questionId) throws Exception {
		return store.add("WbQuestions", "QuestionRelationId", new JSONObject().put("AskUserID", from).put("ByAskUserID", to)
				.put("Content", content).put("CreateDate", AskEndpoints.now()).put("IsRead", false).put("QuestionID", questionId));
	}

	/** A message from the user: a reply to the other's question when that is the latest one between the two, else a question. */
	static JSONObject ask(Req r, String toUserId) throws Exception {
		JSONObject u = r.needUser();
		Object me = u.get("UserID"), to = person(r.store, toUserId).get("UserID");
		if (Store.same(me, to)) throw StubServer.fail("不能向自己提问");
		if (r.str("questionContent").isEmpty()) throw StubServer.fail("提问内容不能为空！");
		Object answers = 0;
		for (JSONObject q : r.store.rows("WbQuestions")) {
			boolean between = Store.same(q.get("AskUserID"), me) && Store.same(q.get("ByAskUserID"), to)
					|| Store.same(q.get("AskUserID"), to) && Store.same(q.get("ByAskUserID"), me);
			if (between && q.optInt("QuestionID") == 0) answers = Store.same(q.get("AskUserID"), to) ? q.get("QuestionRelationId") : 0;
		}
		r.message = "提问成功";
		return addQuestion(r.store, me, to, r.str("questionContent"), answers);
	}

	/** The question of the request (questionID / QuestionID) that the user asked or was asked. */
	static JSONObject question(Req r, JSONObject u) throws Exception {
		JSONObject q = r.store.find("WbQuestions", "QuestionRelationId", r.str("questionID"));
		if (q == null || q.optInt("QuestionID") != 0 || !Store.same(q.get("AskUserID"), u.get("UserID")) && !Store.same(q.get("ByAskUserID"), u.get("UserID"))) {
			throw StubServer.fail("该提问不存在或已删除");
		}
		return q;
	}

	/** A question or reply as the question screens read it. */
	static JSONObject questionView(Store store, JSONObject q) throws Exception {
		JSONObject from = person(store, q.get("AskUserID")), to = person(store, q.get("ByAskUserID"));
		return new JSONObject().put("QuestionRelationId", q.get("QuestionRelationId")).put("QuestionContent", q.get("Content"))
				.put("CreateDate", q.get("CreateDate")).put("AskUserID", from.get("UserID")).put("AskPic", from.get("PicPath"))
				.put("AskUserTypeID", String.valueOf(from.get("UserType"))).put("ByAskUserID", to.get("UserID")).put("ByAskHeadPic", to.get("PicPath"))
				.put("ByaskUserTypeId", String.valueOf(to.get("UserType")));
	}
}
