/*
 * StubServer endpoints (replacement backend, written from the app's calls): the micro-interview
 * calls beside HomeEndpoints' lists - one interview's questions with the doctor's replies, asking
 * a question, and taking an interview off the user's list.
 *
 * InterviewQuestions: ID, MicroInterviewID, UserID (the asker), QuestionContent, CreateTime
 * (seeded rows give Day, an offset from today, and Time), and when answered ReplyContent and
 * ReplyTime (or ReplyDay/ReplyTimeOfDay); the reply is the interview doctor's.
 * InterviewHidden: the interviews a user took off the list (UserId, MicroInterviewID).
 */
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InterviewEndpoints {
	static void register(StubServer s) throws Exception {
		s.on("MicroInterviewServices/GetMicroInterViewDetailAndQuestion", InterviewEndpoints::questions);
		s.on("MicroInterviewServices/AddMicroInterViewQuestion", r -> {
			ask(r, r.needUser(), interview(r), r.str("QuestionContent"));
			r.message = "提问成功，请等待医生回答";
			return "";
		});
		s.on("MicroInterviewServices/DeleteMicroInterView", r -> {
			JSONObject u = r.needUser();
			JSONObject m = interview(r);
			if (Store.same(r.store.need("Doctors", "Id", m.get("DoctorId")).get("UserId"), u.get("UserID"))) {
				throw StubServer.fail("不能删除自己创建的微访谈！");
			}
			if (!hidden(r.store, u, m.get("MicroInterviewID"))) {
				r.store.add("InterviewHidden", "Id", new JSONObject().put("UserId", u.get("UserID")).put("MicroInterviewID", m.get("MicroInterviewID")));
			}
			r.message = "删除成功";
			return new JSONObject().put("MicroInterviewViewEntity", HomeEndpoints.views(r, r.page(HomeEndpoints.home(r, r.num(0, "ProdepartmentId")))));
		});
	}

	/** The user's question to the interview, unless it has ended. */
	static JSONObject ask(Req r, JSONObject u, JSONObject m, String text) throws Exception {
		if (HomeEndpoints.view(r, m).getInt("State") == 2) throw StubServer.fail("该微访谈已结束，不能再提问");
		if (text.isEmpty()) throw StubServer.fail("提问内容不能为空！");
		if (text.length() > 300) throw StubServer.fail("提问内容不能超过300字");
		return r.store.add("InterviewQuestions", "ID", new JSONObject().put("MicroInterviewID", m.get("MicroInterviewID"))
				.put("UserID", u.get("UserID")).put("QuestionContent", text).put("CreateTime", AskEndpoints.now()));
	}

	/** Marks the interview read for the user (InterviewReads, which HomeEndpoints' MicroInterViewRead reads). */
	static void markRead(Req r, JSONObject u, JSONObject m) throws Exception {
		if (u != null && !HomeEndpoints.view(r, m).getBoolean("MicroInterViewRead")) {
			r.store.add("InterviewReads", "Id", new JSONObject().put("UserId", u.get("UserID")).put("MicroInterviewID", m.get("MicroInterviewID")));
		}
	}

	/** A person's name: an account's real name (else its login name), a doctor's name, else the fallback. */
	static String name(Store store, Object userId, String fallback) throws Exception {
		JSONObject account = store.find("Users", "UserID", userId), doctor = store.find("Doctors", "UserId", userId);
		if (account != null) {
			String real = UserEndpoints.self(store, account).optString("RealName");
			return real.isEmpty() ? account.getString("LoginName") : real;
		}
		return doctor != null ? doctor.getString("DoctorName") : fallback;
	}

	static JSONObject interview(Req r) throws Exception {
		return interview(r.store, r.str("MicroInterviewID"));
	}

	static JSONObject interview(Store store, String id) throws Exception {
		JSONObject m = store.find("MicroInterviews", "MicroInterviewID", id);
		if (m == null) throw StubServer.fail("该访谈不存在");
		return m;
	}

	/** Whether the user took the interview off the list (HomeEndpoints' lists leave such rows out). */
	public static boolean hidden(Store store, JSONObject user, Object interviewId) throws Exception {
		for (JSONObject h : store.where("InterviewHidden", "UserId", user.get("UserID"))) {
			if (Store.same(h.get("MicroInterviewID"), interviewId)) return true;
		}
		return false;
	}

	static String when(JSONObject q, String at, String day, String time) throws Exception {
		return q.has(at) ? q.getString(at) : Store.date(q.getInt(day)) + " " + q.optString(time, "00:00");
	}

	/**
	 * One page of an interview's questions, newest first: QuestionType 2 those the doctor answered,
	 * 3 all; with the counts (all, answered, the user's own). Opening it marks the interview read
	 * for the user (InterviewReads, which HomeEndpoints' MicroInterViewRead reads).
	 */
	static Object questions(Req r) throws Exception {
		JSONObject m = interview(r);
		JSONObject u = r.user();
		JSONObject doctor = r.store.need("Doctors", "Id", m.get("DoctorId"));
		markRead(r, u, m);
		int total = 0, replied = 0, mine = 0;
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject q : r.store.where("InterviewQuestions", "MicroInterviewID", m.get("MicroInterviewID"))) {
			boolean answered = !q.optString("ReplyContent").isEmpty();
			total++;
			if (answered) replied++;
			if (u != null && Store.same(q.get("UserID"), u.get("UserID"))) mine++;
			if (r.num(3, "QuestionType") == 2 && !answered) continue;
			hits.add(q);
		}
		AskEndpoints.sortBy(hits, q -> when(q, "CreateTime", "Day", "Time"), true);
		org.json.JSONArray list = new org.json.JSONArray();
		for (JSONObject q : r.page(hits)) {
			JSONObject asker = r.store.find("Users", "UserID", q.get("UserID"));
			JSONObject self = asker == null ? null : UserEndpoints.self(r.store, asker);
			String name = name(r.store, q.get("UserID"), q.optString("RealName", "网友"));
			boolean answered = !q.optString("ReplyContent").isEmpty();
			JSONObject row = new JSONObject().put("ID", q.get("ID")).put("UserID", q.get("UserID")).put("RealName", name)
					.put("QuestionContent", q.getString("QuestionContent")).put("CreateTime", when(q, "CreateTime", "Day", "Time"))
					.put("SendUserMinImage", "").put("QuestionMaxPic", "").put("QuestionMinPic", "")
					.put("QuestionUserTypeID", asker == null ? 3 : asker.optInt("UserType", 3))
					.put("Sex", self == null ? q.optInt("Sex") : self.optInt("Sex")).put("HasReply", answered);
			if (answered) {
				row.put("MicroInterViewReply", new JSONObject().put("ReplyID", q.get("ID")).put("ReplyContent", q.getString("ReplyContent"))
						.put("ReplyDate", when(q, "ReplyTime", "ReplyDay", "ReplyTimeOfDay")).put("ReplyName", doctor.get("DoctorName"))
						.put("ReplyFace", doctor.optString("IconUrl")).put("ReplyUserID", doctor.get("UserId"))
						.put("ReplyMaxPic", "").put("ReplyMinPic", ""));
			}
			list.put(row);
		}
		return new JSONObject().put("TotalCount", total).put("ReplyCount", replied).put("MyTotalCount", mine)
				.put("MicroInterViewQuestion", list);
	}
}
