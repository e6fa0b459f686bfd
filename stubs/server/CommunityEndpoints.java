/*
 * StubServer endpoints (replacement backend, written from the app's calls): the older weibo's
 * micro-interviews (MicroInterviewService) and communities (WeiBoService).
 *
 * Micro-interviews are the MicroInterviews and InterviewQuestions rows that InterviewEndpoints
 * serves too; a doctor's new interview is one more MicroInterviews row. The doctor's answer on a
 * question (ReplyContent) is its first reply, the others are InterviewReplies (Id, QuestionID,
 * MicroInterviewID, UserID, ByReplyUserID, ReplyContent, CreateTime). An interview's theme
 * (JC_ZTTheme) is its ProfessionDepartments row (ProDeptId).
 *
 * Communities: each person's weibo name (WeiboUsers: UserId, WeiboName; without one, the name that
 * WeiboEndpoints gives), follows (WeiboEndpoints' WeiboAttentions), the communities of a theme
 * (Communities: Id, PcyName, ZTTheme), their posts (CommunityDiscussions: Id, CommunityID,
 * TypeValue 1 a discussion, 2 a topic, Title, Content, UserId, CreateTime or Day/Time) and the
 * replies to a post (CommunityReplies: Id, DiscussID, TypeValue, CommunityID, UserId, Content).
 * People are accounts (Users.UserID) and doctors (Doctors.UserId). Lists page by pageIndex (or
 * the path's page number) in pages of the size that their screen takes for a full page.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityEndpoints {
	/** The older screens' states by the current State (0 coming, 1 live, 2 ended): 5 即将开始, 1 正在进行中, 2 已结束. */
	private static final int[] OLDER_STATES = { 5, 1, 2 };

	static void register(StubServer s) {
		// ---- micro-interviews ----
		s.on("MicroInterviewService/getMicroInterView", r -> {
			r.needUser();
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (JSONObject m : HomeEndpoints.search(r, 0)) {
				if ((HomeEndpoints.view(r, m).getInt("State") == 2) == (r.num(1, "state") == 2)) hits.add(m);
			}
			return interviews(r, WeiboEndpoints.page(r, hits, 6));
		});
		s.on("MicroInterviewService/getDetailInterviewCatalog",
				r -> interviews(r, WeiboEndpoints.page(r, HomeEndpoints.search(r, r.num(0, "zTThemeID")), 6)));
		s.on("MicroInterviewService/GetGetMicroInterviewIntroById", r -> interview(r, InterviewEndpoints.interview(r.store, r.str("miId"))));
		s.on("MicroInterviewService/GetDepartmentRequires", r -> Store.view(r.store.rows("ProfessionDepartments"), "Id", "DepartmentsName=Name"));
		s.on("MicroInterviewService/GetByJC_ZTThemeAll", r -> themes(r, 10));
		s.on("MicroInterviewService/GetMicroInterviewQuestionById", r -> {
			JSONObject m = InterviewEndpoints.interview(r.store, r.str("miId"));
			InterviewEndpoints.markRead(r, r.needUser(), m);
			List<JSONObject> questions = r.store.where("InterviewQuestions", "MicroInterviewID", m.get("MicroInterviewID"));
			AskEndpoints.sortBy(questions, q -> InterviewEndpoints.when(q, "CreateTime", "Day", "Time"), true);
			JSONArray out = new JSONArray();
			for (JSONObject q : WeiboEndpoints.page(r, questions, 6)) {
				out.put(new JSONObject().put("Id", q.get("ID")).put("UserId", q.get("UserID"))
						.put("AskName", InterviewEndpoints.name(r.store, q.get("UserID"), q.optString("RealName", "网友"))).put("AskHeadPic", "")
						.put("ByAskName", r.store.need("Doctors", "Id", m.get("DoctorId")).get("DoctorName"))
						.put("QuestionContent", q.get("QuestionContent")).put("CreateDate", InterviewEndpoints.when(q, "CreateTime", "Day", "Time"))
						.put("ReplyCount", replies(r.store, q).size()));
			}
			return out;
		});
		s.on("MicroInterviewService/GetMicroInterviewReplyByQuestionId",
				r -> new JSONArray(WeiboEndpoints.page(r, replies(r.store, r.store.need("InterviewQuestions", "ID", r.str("questionId"))), 6)));
		s.on("MicroInterviewService/askMicroInterviewQuestion", r -> {
			InterviewEndpoints.ask(r, r.needUser(), InterviewEndpoints.interview(r.store, r.str("microInterviewID")), r.str("questionText"));
			return 1;
		});
		s.on("MicroInterviewService/ReplyMicroInterviewQuestion", r -> {
			JSONObject u = r.needUser(), q = r.store.need("InterviewQuestions", "ID", r.str("QuestionID"));
			String text = r.str("replyContent");
			if (text.isEmpty() || text.length() > 400) throw StubServer.fail("回复的长度1-400个字符！");
			r.store.add("InterviewReplies", "Id", new JSONObject().put("QuestionID", q.get("ID")).put("MicroInterviewID", q.get("MicroInterviewID"))
					.put("UserID", u.get("UserID")).put("ByReplyUserID", r.str("byReplyUserId")).put("ReplyContent", text)
					.put("CreateTime", AskEndpoints.now()));
			return 1;
		});
		s.on("MicroInterviewService/DeleteMicroInterviewQuestion", r -> {
			JSONObject q = own(r, "InterviewQuestions", "ID", "UserID", r.str("questionId"));
			r.store.remove("InterviewQuestions", "ID", q.get("ID"));
			r.store.remove("InterviewReplies", "QuestionID", q.get("ID"));
			return 1;
		});
		s.on("MicroInterviewService/DeleteMicroInterviewReply", r -> r.store.remove("InterviewReplies", "Id",
				own(r, "InterviewReplies", "Id", "UserID", r.str("replyId")).get("Id")));
		s.on("MicroInterviewService/GetMutualAttentiveDoctors", r -> Store.view(WeiboEndpoints.page(r,
				WeiboEndpoints.followedDoctors(r, r.str("doctorUserId"), true), 6), "DoctorUserId=UserId", "DoctorName", "DotorTitle=ZcName", "HeadPic=IconUrl"));
		s.on("MicroInterviewService/SendWF_MicroInterview", CommunityEndpoints::createInterview);

		// ---- communities ----
		s.on("MicroBlogService/doctorUserCreateWebo", r -> {
			JSONObject u = r.needUser(), d = r.store.find("DoctorRegisters", "UserID", u.get("UserID"));
			if (d == null || !d.optString("DoctorNumber").equalsIgnoreCase(r.str("doctorNumber"))) throw StubServer.fail("医生职业编码不正确");
			if (u.optInt("IsOpentWebo") == 1) throw StubServer.fail("您已开通微博");
			u.put("IsOpentWebo", 1);
			if (r.store.find("WeiboUsers", "UserId", u.get("UserID")) == null) {
				r.store.add("WeiboUsers", "Id", new JSONObject().put("UserId", u.get("UserID")).put("WeiboName", d.optString("DoctorDassler") + d.optString("DoctorName")));
			}
			r.message = "开通微博成功";
			return 1;
		});
		s.on("WeiboService/GetCurrentCommunityUserInfoRet", r -> communityUser(r.store, r.needUser().get("UserID")));
		s.on("WeiboService/GetCommunityUserInfo", r -> communityUser(r.store, r.str("userId")));
		s.on("WeiboService/UpdateCommunityUserWeiboName", r -> {
			JSONObject u = r.needUser(), mine = r.store.find("WeiboUsers", "UserId", u.get("UserID"));
			String name = r.str("WeiboName");
			if (name.isEmpty() || name.length() > 12) throw StubServer.fail("微博名称的长度1-12个字符");
			JSONObject other = r.store.find("WeiboUsers", "WeiboName", name);
			if (other != null && other != mine) throw StubServer.fail("该微博名称已被使用");
			if (mine == null) mine = r.store.add("WeiboUsers", "Id", new JSONObject().put("UserId", u.get("UserID")));
			mine.put("WeiboName", name);
			r.message = "保存成功!";
			return "";
		});
		s.on("WeiboService/GetLoginUserWeiboList", r -> {
			Object me = r.needUser().get("UserID");
			List<JSONObject> related = new ArrayList<JSONObject>();
			for (JSONObject post : r.store.rows("CommunityDiscussions")) {
				boolean replied = false;
				for (JSONObject reply : postReplies(r.store, post)) replied |= Store.same(reply.get("UserId"), me);
				if (Store.same(post.get("UserId"), me) || replied) related.add(post);
			}
			r.p.put("pageIndex", r.arg(0));
			return posts(r.store, WeiboEndpoints.page(r, newest(related), 6));
		});
		s.on("WeiboService/GetWeiboList", r -> posts(r.store, WeiboEndpoints.page(r, newest(r.store.where("CommunityDiscussions", "UserId", r.str("userId"))), 6)));
		s.on("WeiBoService/GetMyAttentionList", r -> people(r, "UserID", r.needUser().get("UserID"), "WasUserID"));
		s.on("WeiBoService/GetAttentionList", r -> people(r, "UserID", r.str("userId"), "WasUserID"));
		s.on("WeiBoService/GetMyFansList", r -> people(r, "WasUserID", r.needUser().get("UserID"), "UserID"));
		s.on("WeiBoService/GetFansList", r -> people(r, "WasUserID", r.str("userId"), "UserID"));
		s.on("WeiBoService/GetByJC_ZTThemeAll", r -> {
			r.p.put("pageIndex", r.arg(0));
			return themes(r, 6);
		});
		s.on("WeiBoService/GetBySQ_CommunityInfoAll", r -> {
			r.p.put("pageIndex", r.arg(1));
			return Store.view(WeiboEndpoints.page(r, r.store.where("Communities", "ZTTheme", r.arg(0)), 6), "Id", "PcyName", "ZTTheme");
		});
		s.on("WeiBoService/GetByV_SQ_CommunityUnionAllRDTAll", r -> {
			JSONObject c = r.store.need("Communities", "Id", r.str("CommunityId"));
			List<JSONObject> hits = Store.same(c.get("ZTTheme"), r.str("ztThemeID")) ? r.store.where("CommunityDiscussions", "CommunityID", c.get("Id"))
					: new ArrayList<JSONObject>();
			JSONArray out = posts(r.store, WeiboEndpoints.page(r, newest(hits), 6));
			for (int i = 0; i < out.length(); i++) {
				JSONObject post = out.getJSONObject(i);
				post.put("Author", weiboName(r.store, post.get("UserID")));
			}
			return out;
		});
		s.on("WeiboService/GetByV_SQ_CommunityUnionAllRDTDetail", r -> {
			JSONObject post = post(r.store, r.str("id"), r.str("typeValue"));
			return Store.view(post, "Title", "Content").put("Author", weiboName(r.store, post.get("UserId")));
		});
		s.on("WeiBoService/GetByV_SQ_CommunityReplyObjectSAll", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject reply : WeiboEndpoints.page(r, postReplies(r.store, post(r.store, r.str("id"), r.str("typeVale"))), 6)) {
				out.put(Store.view(reply, "Id", "Content", "UserId").put("Author", weiboName(r.store, reply.get("UserId"))));
			}
			return out;
		});
		s.on("WeiBoService/AddSQ_DiscussInfo", r -> {
			JSONObject u = r.needUser(), p = r.obj("discussInfo");
			JSONObject c = r.store.find("Communities", "Id", p.opt("CommunityID"));
			if (c == null) throw StubServer.fail("请选择话题讨论组");
			if (p.optString("Title").trim().isEmpty() || p.optString("Content").trim().isEmpty()) throw StubServer.fail("标题和内容不能为空");
			return r.store.add("CommunityDiscussions", "Id", new JSONObject().put("CommunityID", c.get("Id")).put("TypeValue", 1)
					.put("Title", p.getString("Title")).put("Content", p.getString("Content")).put("UserId", u.get("UserID"))
					.put("CreateTime", AskEndpoints.now())).get("Id");
		});
		s.on("WeiBoService/AddSQ_Reply", r -> {
			JSONObject u = r.needUser(), p = r.obj("replyInfo");
			JSONObject post = post(r.store, p.optString("DiscussID"), p.optString("TypeValue"));
			if (p.optString("Content").trim().isEmpty()) throw StubServer.fail("内容不能为空");
			return r.store.add("CommunityReplies", "Id", new JSONObject().put("DiscussID", post.get("Id")).put("TypeValue", post.get("TypeValue"))
					.put("CommunityID", post.get("CommunityID")).put("UserId", u.get("UserID")).put("Content", p.getString("Content"))
					.put("CreateTime", AskEndpoints.now())).get("Id");
		});
	}

	static JSONArray interviews(Req r, List<JSONObject> rows) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject m : rows) out.put(interview(r, m));
		return out;
	}

	/** An interview as the older screens read it (times as yyyy-MM-dd HH:mm and the two HH:mm). */
	static JSONObject interview(Req r, JSONObject m) throws Exception {
		JSONObject v = HomeEndpoints.view(r, m), d = r.store.need("Doctors", "Id", m.get("DoctorId"));
		String start = v.getString("StartTime"), end = v.getString("EndTime");
		return new JSONObject().put("MicroIinterviewID", m.get("MicroInterviewID")).put("Title", m.get("MicroInterviewTitle"))
				.put("Content", m.optString("MicroInterviewContent")).put("StartTime", start).put("StartTimePick", start.substring(11))
				.put("EndTime", end).put("EndTimePick", end.substring(11)).put("DoctorName", d.get("DoctorName"))
				.put("DoctorTitle", d.get("ZcName")).put("DoctorUserID", d.get("UserId")).put("HeadPic", d.optString("IconUrl"))
				.put("State", OLDER_STATES[v.getInt("State")]).put("IsRead", v.getBoolean("MicroInterViewRead") ? 1 : 0);
	}

	/** A question's replies, oldest first: the interview doctor's answer, then the others. */
	static List<JSONObject> replies(Store store, JSONObject q) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		if (!q.optString("ReplyContent").isEmpty()) {
			JSONObject d = store.need("Doctors", "Id", InterviewEndpoints.interview(store, q.getString("MicroInterviewID")).get("DoctorId"));
			out.add(new JSONObject().put("Id", "").put("UserId", d.get("UserId")).put("ReplyName", d.get("DoctorName"))
					.put("ReplyHeadPic", d.optString("IconUrl")).put("ReplyContent", q.get("ReplyContent"))
					.put("CreateDate", InterviewEndpoints.when(q, "ReplyTime", "ReplyDay", "ReplyTimeOfDay")));
		}
		for (JSONObject x : store.where("InterviewReplies", "QuestionID", q.get("ID"))) {
			out.add(Store.view(x, "Id", "UserId=UserID", "ReplyContent", "CreateDate=CreateTime")
					.put("ReplyName", InterviewEndpoints.name(store, x.get("UserID"), "网友")).put("ReplyHeadPic", ""));
		}
		return out;
	}

	/** The row the user wrote (its owner field is the user's id), or an IsSuccess:false answer. */
	static JSONObject own(Req r, String table, String idField, String ownerField, String id) throws Exception {
		JSONObject u = r.needUser(), row = r.store.need(table, idField, id);
		if (!Store.same(row.get(ownerField), u.get("UserID"))) throw StubServer.fail("只能删除自己发表的内容");
		return row;
	}

	/** The logged-in doctor's new interview on the date and between the times chosen (ReturnData 1). */
	static Object createInterview(Req r) throws Exception {
		JSONObject u = r.needUser(), p = r.obj("microInterview"), d = r.store.need("Doctors", "Id", p.opt("DoctorID"));
		if (!Store.same(d.get("UserId"), p.opt("DoctorUserID")) || !Store.same(d.get("UserId"), u.get("UserID"))) {
			throw StubServer.fail("只有医生本人可以创建微访谈");
		}
		if (p.optString("Title").trim().isEmpty() || p.optString("Content").trim().isEmpty()) throw StubServer.fail("微访谈名称和简介不能为空");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d H:m");
		Date start = f.parse(p.getString("StartTime") + " " + p.getString("StartTimePick"));
		Date end = f.parse(p.getString("EndTime") + " " + p.getString("EndTimePick"));
		if (!start.after(new Date())) throw StubServer.fail("开始时间必须大于当前时间!");
		if (!end.after(start)) throw StubServer.fail("结束时间必须大于开始时间!");
		JSONObject department = r.store.need("ProfessionDepartments", "Id", r.store.need("Departments", "Id", d.get("DepartmentId")).get("ProDeptId"));
		r.store.add("MicroInterviews", "MicroInterviewID", new JSONObject().put("MicroInterviewTitle", p.getString("Title")).put("DoctorId", d.get("Id"))
				.put("ProDeptId", department.get("Id")).put("TypeName", department.get("Name"))
				.put("Day", AskEndpoints.daysBetween(Store.date(0), new SimpleDateFormat("yyyy-MM-dd").format(start)))
				.put("Start", new SimpleDateFormat("HH:mm").format(start)).put("Hours", (end.getTime() - start.getTime()) / 3600000.0)
				.put("IsRecommend", false).put("IsNamed", false).put("NamedMinImage", "").put("MicroInterviewContent", p.getString("Content"))
				.put("Scope", p.optInt("Scope")).put("MinScope", p.optString("minSocpe")).put("PromptContent", p.optString("PromptContent")));
		return 1;
	}

	/** The themes (JC_ZTTheme): the departments, as Id and TypeName. */
	static JSONArray themes(Req r, int size) throws Exception {
		return Store.view(WeiboEndpoints.page(r, r.store.rows("ProfessionDepartments"), size), "Id", "TypeName=Name");
	}

	/** The person's weibo name: the one chosen (WeiboUsers), else the micro-blog's name of the person. */
	static String weiboName(Store store, Object userId) throws Exception {
		JSONObject w = store.find("WeiboUsers", "UserId", userId);
		return w != null ? w.getString("WeiboName") : WeiboEndpoints.person(store, userId).getString("UserWeboName");
	}

	/** The person's counts of follows, fans, posts and private letters (those LetterEndpoints lists for the person). */
	static JSONObject communityUser(Store store, Object userId) throws Exception {
		int letters = 0;
		for (JSONObject l : store.rows("PrivateLetters")) if (LetterEndpoints.sees(l, userId)) letters++;
		return WeiboEndpoints.counts(store, userId, new JSONObject().put("UserId", userId).put("WeiboName", weiboName(store, userId))
				.put("WeiboCount", store.where("CommunityDiscussions", "UserId", userId).size()).put("PrivateLetterCount", letters), "AttentionCount", "FansCount");
	}

	/** A page (6) of the people whom the person follows (field UserID, other WasUserID) or who follow the person, newest follow first. */
	static JSONArray people(Req r, String field, Object person, String other) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject a : WeiboEndpoints.page(r, WeiboEndpoints.newest(r.store.where("WeiboAttentions", field, person), "Id"), 6)) {
			out.put(communityUser(r.store, a.get(other)));
		}
		return out;
	}

	static JSONObject post(Store store, String id, String typeValue) throws Exception {
		for (JSONObject post : store.where("CommunityDiscussions", "Id", id)) {
			if (Store.same(post.get("TypeValue"), typeValue)) return post;
		}
		throw StubServer.fail("该话题不存在或已删除");
	}

	/** The replies to a post, oldest first. */
	static List<JSONObject> postReplies(Store store, JSONObject post) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject reply : store.where("CommunityReplies", "DiscussID", post.get("Id"))) {
			if (Store.same(reply.get("TypeValue"), post.get("TypeValue"))) out.add(reply);
		}
		AskEndpoints.sortBy(out, x -> InterviewEndpoints.when(x, "CreateTime", "Day", "Time"), false);
		return out;
	}

	static List<JSONObject> newest(List<JSONObject> posts) {
		AskEndpoints.sortBy(posts, p -> InterviewEndpoints.when(p, "CreateTime", "Day", "Time"), true);
		return posts;
	}

	/** Posts as the lists read them: the content's first 30 characters as stubContent. */
	static JSONArray posts(Store store, List<JSONObject> rows) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject post : rows) {
			String text = post.getString("Content");
			out.put(Store.view(post, "Id", "Title", "TypeValue", "CommunityID", "UserID=UserId")
					.put("stubContent", text.length() > 30 ? text.substring(0, 30) + "…" : text));
		}
		return out;
	}
}
