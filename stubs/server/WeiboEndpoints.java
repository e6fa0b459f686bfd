/*
 * StubServer endpoints (replacement backend, written from the app's calls): the older version's
 * health micro-blog (weibo/). Its people are the store's accounts (Users, named by their own
 * patient row) and listed doctors (Doctors, by UserId). Posts are MicroBlogs, replies
 * MicroBlogReplies, follows WeiboAttentions (UserID follows WasUserID), blacklists
 * WeiboBlacklists; the weibo notices are the Notices that the settings screens read (NoticeReads),
 * professional pride the ProfessionalPrides with their questions and PrideAnswers. The weibo lists
 * come in pages of 6 (the screens take a shorter page as the last one).
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeiboEndpoints {
	static final int PAGE = 6;

	static void register(StubServer s) {
		s.on("MicroBlogService/MicroBlogPage", r -> {
			JSONObject u = r.needUser();
			List<JSONObject> posts = new ArrayList<JSONObject>();
			for (JSONObject m : r.store.rows("MicroBlogs")) {
				if (Store.same(m.get("UserID"), u.get("UserID")) || follows(r.store, u.get("UserID"), m.get("UserID"))) posts.add(m);
			}
			JSONArray out = posts(r, posts);
			for (int i = 0; i < out.length(); i++) {
				out.getJSONObject(i).put("PrivateLetterNotReadCount", 0).put("QuestionOrReplyNotReadCount", 0);
			}
			return out;
		});
		// doctorID: a listed doctor's Id, or the DoctorNumber of a doctor's account (getDoctorInfomation's DoctorID)
		s.on("MicroBlogService/getDoctorMicroBlog", r -> {
			JSONObject d = r.store.find("Doctors", "Id", r.str("doctorID"));
			Object author = d != null ? d.get("UserId") : r.store.need("DoctorRegisters", "DoctorNumber", r.str("doctorID")).get("UserID");
			return posts(r, r.store.where("MicroBlogs", "UserID", author));
		});
		s.on("MicroBlogService/getDetailMicroBlogReply", r -> {
			JSONObject m = r.store.need("MicroBlogs", "MicroBlogID", r.str("MicroBlogID"));
			List<JSONObject> replies = newest(r.store.where("MicroBlogReplies", "MicroBlogID", m.get("MicroBlogID")), "ReplyID");
			JSONArray out = new JSONArray();
			for (JSONObject x : page(r, replies, PAGE)) {
				out.put(Store.view(person(r.store, x.get("UserID")), "UserID", "UserWeboName").put("ReplyID", x.get("ReplyID"))
						.put("ReplyContent", x.getString("Content")).put("CreateDate", when(x)).put("ReplyCount", replies.size()));
			}
			return out;
		});
		s.on("MicroBlogService/replyMicroBlog", r -> {
			JSONObject u = r.needUser(), m = r.store.need("MicroBlogs", "MicroBlogID", r.str("microBlogID"));
			if (r.str("replyContent").isEmpty()) throw StubServer.fail("回复不能为空！");
			if (black(r.store, m.get("UserID"), u.get("UserID"))) throw StubServer.fail("您已被该用户列入黑名单");
			java.util.Date now = new java.util.Date();
			r.store.add("MicroBlogReplies", "ReplyID", new JSONObject().put("MicroBlogID", m.get("MicroBlogID")).put("UserID", u.get("UserID"))
					.put("Content", r.str("replyContent")).put("CreateDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(now)));
			return 1;
		});

		s.on("PersonalInfomationService/getDoctorInfomation", r -> {
			JSONObject u = r.needUser();
			String id = r.str("userId");
			JSONObject d = r.store.find("Doctors", "UserId", id), v;
			if (d != null) {
				JSONObject h = AskEndpoints.hospital(r.store, d), k = r.store.need("Departments", "Id", d.get("DepartmentId"));
				v = new JSONObject().put("DoctorName", d.get("DoctorName")).put("DoctorID", d.get("Id")).put("BeGoodAtDisease", d.optString("Hobby"))
						.put("HospitalName", h.get("HospitalName")).put("DepartmentName", k.get("DeptName")).put("DoctorTitle", d.get("ZcName"))
						.put("IsYygh", r.store.find("Schedules", "DoctorId", d.get("Id")) != null ? 1 : 0).put("HospitalID", h.get("Id"))
						.put("KsID", k.get("Id")).put("PicPath", d.optString("IconUrl"));
			} else {
				JSONObject g = r.store.find("DoctorRegisters", "UserID", id);
				if (g == null) throw StubServer.fail("没有该医生资料");
				g = OlderUserEndpoints.doctorView(r.store, g);
				v = new JSONObject().put("DoctorName", g.getString("DoctorDassler") + g.getString("DoctorName")).put("DoctorID", g.get("DoctorNumber"))
						.put("BeGoodAtDisease", "").put("HospitalName", g.get("HospitalName")).put("DepartmentName", g.get("DepartmentName"))
						.put("DoctorTitle", g.get("ZcName")).put("IsYygh", 0).put("HospitalID", "").put("KsID", "").put("PicPath", g.get("HeadPic"));
			}
			return counts(r.store, id, v.put("DoctorUserID", id).put("MicroBlogCount", r.store.where("MicroBlogs", "UserID", id).size())
					.put("isAttention", attention(r.store, u.get("UserID"), id)).put("PrivateLetterPermission", sendPri(r.store, id)),
					"AttentionCount", "FansCount");
		});
		s.on("PersonalInfomationService/getPersonalInformation", r -> {
			JSONObject u = r.needUser(), who = r.store.need("Users", "UserID", r.str("userId")), self = UserEndpoints.self(r.store, who);
			JSONObject city = r.store.find("Cities", "Id", self.opt("CityId"));
			boolean service = false;
			for (JSONObject o : r.store.where("ServiceOrders", "UserId", who.get("UserID"))) {
				service |= o.optBoolean("Paid") && Store.same(o.get("DoctorUserId"), u.get("UserID"));
			}
			return counts(r.store, who.get("UserID"), new JSONObject().put("UserName", person(r.store, who.get("UserID")).get("UserWeboName"))
					.put("UserInCity", city == null ? "" : city.get("Name")).put("isAttention", attention(r.store, u.get("UserID"), who.get("UserID")))
					.put("FamilyID", self.get("FamilyID")).put("FamilyUserID", who.get("UserID")).put("IsPatientOpenPrivateLetterService", service)
					.put("PicPath", ""), "AttentionCount", "ByAttentionCount");
		});
		s.on("PersonalInfomationService/addAttention", r -> {
			JSONObject u = r.needUser();
			Object to = person(r.store, r.str("wasUserID")).get("UserID");
			if (black(r.store, u.get("UserID"), to) || black(r.store, to, u.get("UserID"))) throw StubServer.fail("您可能已被(将)该用户列入黑名单！");
			if (!Store.same(u.get("UserID"), to) && !follows(r.store, u.get("UserID"), to)) {
				r.store.add("WeiboAttentions", "Id", new JSONObject().put("UserID", u.get("UserID")).put("WasUserID", to));
			}
			return 1;
		});
		s.on("PersonalInfomationService/cacelAttention", r -> {
			unfollow(r.store, r.needUser().get("UserID"), r.str("wasUserID"));
			return 1;
		});
		s.on("PersonalInfomationService/GetAttentionList", r -> people(r, "UserID", "WasUserID"));
		s.on("PersonalInfomationService/GetfansOfList", r -> people(r, "WasUserID", "UserID"));
		s.on("PersonalInfomationService/GetMyConDocWithYYGHList", r -> {
			List<JSONObject> bookable = new ArrayList<JSONObject>();
			for (JSONObject d : followedDoctors(r, r.str("userID"), false)) {
				if (d.has("HospitalId") && r.store.find("Schedules", "DoctorId", d.get("Id")) != null) bookable.add(d);
			}
			JSONArray out = new JSONArray();
			for (JSONObject d : page(r, bookable, PAGE)) {
				JSONObject h = AskEndpoints.hospital(r.store, d), k = r.store.need("Departments", "Id", d.get("DepartmentId"));
				out.put(new JSONObject().put("DoctName", d.get("DoctorName")).put("DoctID", d.get("Id")).put("DeptID", k.get("Id")).put("KsName", k.get("DeptName"))
						.put("DeptSupNum", "").put("HosID", h.get("Id")).put("HospitalName", h.get("HospitalName")).put("HosSupNum", h.optString("SupplieNumber"))
						.put("PicPath", d.optString("IconUrl")).put("UserID", d.get("UserId")).put("WeiboName", d.get("DoctorName")).put("UserDetailID", d.get("Id")));
			}
			return out;
		});
		s.on("PersonalInfomationService/GetMyConDocList", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject d : page(r, followedDoctors(r, r.str("userId"), r.str("isAttentionEach").equals("2")), PAGE)) {
				out.put(new JSONObject().put("PicPath", d.optString("IconUrl")).put("DoctName", d.get("DoctorName")).put("UserDetailID", d.get("Id"))
						.put("WeiboName", d.get("DoctorName")).put("UserID", d.get("UserId")));
			}
			return out;
		});

		s.on("MoreInformationService/addBlack", r -> {
			JSONObject u = r.needUser();
			Object to = person(r.store, r.str("ByBlackUserID")).get("UserID");
			if (Store.same(u.get("UserID"), to)) throw StubServer.fail("不能将自己加入黑名单");
			if (black(r.store, u.get("UserID"), to)) throw StubServer.fail("该用户已在黑名单中");
			r.store.add("WeiboBlacklists", "Id", new JSONObject().put("UserID", u.get("UserID")).put("ByBlackUserID", to)
					.put("ByBlackUserDetailID", r.str("ByBlackUserDetailID")));
			unfollow(r.store, u.get("UserID"), to);
			unfollow(r.store, to, u.get("UserID"));
			r.message = "已加入黑名单";
			return 1;
		});
		s.on("MoreInformationService/getBlackList", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject b : r.page(r.store.where("WeiboBlacklists", "UserID", r.needUser().get("UserID")))) {
				out.put(person(r.store, b.get("ByBlackUserID")));
			}
			return out;
		});
		s.on("MoreInformationService/removeFromBlackList", r -> {
			JSONObject b = blackRow(r.store, r.needUser().get("UserID"), r.str("ByBlackUserID"));
			if (b == null) throw StubServer.fail("该用户不在黑名单中");
			r.store.remove("WeiboBlacklists", "Id", b.get("Id"));
			r.message = "已移出黑名单";
			return 1;
		});

		s.on("UserService/GetOpenWebProvinces", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject p : r.store.rows("Provinces")) {
				if (!openCities(r.store, p.get("Id")).isEmpty()) out.add(p);
			}
			return Store.view(out, "Id", "Name");
		});
		s.on("UserService/GetOpenWebCity", r -> Store.view(openCities(r.store, r.str("sId")), "Id", "Name"));
		s.on("UserService/GetOpenWebDepartments", r -> Store.view(r.store.rows("ProfessionDepartments"), "Id", "DepartmentsName=Name"));
		s.on("UserService/GetHospitalDoctorList", r -> {
			String name = r.str("doctorName").equals("null") ? "" : r.str("doctorName");
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (JSONObject d : r.store.rows("Doctors")) {
				JSONObject h = AskEndpoints.hospital(r.store, d), city = r.store.need("Cities", "Id", h.get("CityId"));
				JSONObject k = r.store.need("Departments", "Id", d.get("DepartmentId"));
				if ((r.num(0, "sId") == 0 || Store.same(city.get("ProvinceId"), r.str("sId"))) && (r.num(0, "cId") == 0 || Store.same(city.get("Id"), r.str("cId")))
						&& (r.num(0, "ddId") == 0 || Store.same(k.get("ProDeptId"), r.str("ddId"))) && d.getString("DoctorName").contains(name)) hits.add(d);
			}
			return doctorRows(r, hits);
		});
		s.on("UserService/GetGetPrivateletterBusinessList", r -> {
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (JSONObject d : r.store.rows("Doctors")) {
				if (AskEndpoints.isPrivate(d)) hits.add(d);
			}
			return doctorRows(r, hits);
		});

		s.on("NoticeService/GetNoReadNoticeCount", r -> {
			int unread = 0;
			for (JSONObject n : notices(r)) {
				if (readRow(r, "NoticeReads", "NoticeId", n.get("NoticeId")) == null) unread++;
			}
			return unread;
		});
		s.on("NoticeService/GetNoticeLstByPage", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject n : page(r, notices(r), r.num(10, "pageSize"))) {
				out.put(notice(n).put("State", readRow(r, "NoticeReads", "NoticeId", n.get("NoticeId")) == null ? 0 : 1));
			}
			return out;
		});
		s.on("NoticeService/GetNoticeDetails", r -> {
			JSONObject n = r.store.need("Notices", "NoticeId", r.str("id"));
			read(r, "NoticeReads", "NoticeId", n.get("NoticeId"));
			return notice(n);
		});
		s.on("NoticeService/DeleteNotice", r -> {
			read(r, "NoticeReads", "NoticeId", r.store.need("Notices", "NoticeId", r.str("id")).get("NoticeId")).put("Deleted", true);
			return 1;
		});

		s.on("ProfessionalPrideService/GetProfessionalPride", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject p : page(r, newest(r.store.rows("ProfessionalPrides"), "Id"), PAGE)) {
				out.put(pride(p).put("Title", p.get("Title")).put("State", readRow(r, "PrideReads", "PrideId", p.get("Id")) == null ? 0 : 1));
			}
			return out;
		});
		s.on("ProfessionalPrideService/GetProfessionalPrideDetial", r -> {
			JSONObject p = r.store.need("ProfessionalPrides", "Id", r.str("id"));
			read(r, "PrideReads", "PrideId", p.get("Id"));
			return pride(p);
		});
		s.on("ProfessionalPrideService/GetProfessionalPrideQuestions", r -> Store.view(r.store.need("ProfessionalPrideQuestions", "ProfessionalPrideId",
				r.str("professionalPrideId")), "Id", "ProfessionalPrideId", "ReleaseCompany", "Questions", "Integral"));
		s.on("ProfessionalPrideService/GetEnterProfessionalPrideRead", r -> {
			JSONObject u = r.needUser(), q = r.store.need("ProfessionalPrideQuestions", "Id", r.str("professionalPrideQuestionsId"));
			if (!Store.same(q.get("ProfessionalPrideId"), r.str("professionalPrideId")) || r.str("replyContenct").isEmpty()) throw StubServer.fail("回答失败");
			for (JSONObject a : r.store.where("PrideAnswers", "QuestionId", q.get("Id"))) {
				if (Store.same(a.get("UserID"), u.get("UserID"))) {
					r.message = "您已回答过该问题";
					return 0;
				}
			}
			r.store.add("PrideAnswers", "Id", new JSONObject().put("QuestionId", q.get("Id")).put("UserID", u.get("UserID"))
					.put("Content", r.str("replyContenct")).put("Integral", q.get("Integral")));
			return 1;
		});
	}

	/** "1" unless the account is a doctor who registered alone and is still waiting to be checked (IsExperienceWeb of the login). */
	static String reviewed(Store store, JSONObject user) throws Exception {
		JSONObject d = store.find("DoctorRegisters", "UserID", user.get("UserID"));
		return user.optInt("UserType") == 2 && d != null && d.optString("HasData").equals("0") ? "0" : "1";
	}

	/** Someone of the weibo as its lists read them: UserType, UserWeboName, UserID, UserDetailID, PicPath. */
	static JSONObject person(Store store, Object id) throws Exception {
		JSONObject d = store.find("Doctors", "UserId", id);
		if (d != null) {
			return new JSONObject().put("UserType", 2).put("UserWeboName", d.get("DoctorName")).put("UserID", d.get("UserId"))
					.put("UserDetailID", d.get("Id")).put("PicPath", d.optString("IconUrl"));
		}
		JSONObject u = store.need("Users", "UserID", id), self = UserEndpoints.self(store, u);
		return new JSONObject().put("UserType", u.get("UserType")).put("UserWeboName", self.optString("RealName").isEmpty() ? u.get("LoginName") : self.get("RealName"))
				.put("UserID", u.get("UserID")).put("UserDetailID", self.get("FamilyID")).put("PicPath", "");
	}

	/** 1 when anyone may write the doctor a private letter (SendPri 1 on the doctor's Doctors or Users row), else 0. */
	static int sendPri(Store store, Object id) throws Exception {
		return LetterEndpoints.setting(store, id).optInt("SendPri") == 1 ? 1 : 0;
	}

	static boolean follows(Store store, Object who, Object whom) throws Exception {
		for (JSONObject a : store.where("WeiboAttentions", "UserID", who)) {
			if (Store.same(a.get("WasUserID"), whom)) return true;
		}
		return false;
	}

	static void unfollow(Store store, Object who, Object whom) throws Exception {
		for (JSONObject a : store.where("WeiboAttentions", "UserID", who)) {
			if (Store.same(a.get("WasUserID"), whom)) store.remove("WeiboAttentions", "Id", a.get("Id"));
		}
	}

	static JSONObject blackRow(Store store, Object who, Object whom) throws Exception {
		for (JSONObject b : store.where("WeiboBlacklists", "UserID", who)) {
			if (Store.same(b.get("ByBlackUserID"), whom)) return b;
		}
		return null;
	}

	static boolean black(Store store, Object who, Object whom) throws Exception {
		return blackRow(store, who, whom) != null;
	}

	/** How the viewer stands to the other: 4 a blacklist between them, 3 both follow, 1 the viewer follows, 2 the other follows, 0 neither. */
	static int attention(Store store, Object viewer, Object other) throws Exception {
		if (black(store, viewer, other) || black(store, other, viewer)) return 4;
		boolean mine = follows(store, viewer, other), theirs = follows(store, other, viewer);
		return mine && theirs ? 3 : mine ? 1 : theirs ? 2 : 0;
	}

	/** Puts how many the user follows and how many follow the user under the two names. */
	static JSONObject counts(Store store, Object id, JSONObject into, String following, String fans) throws Exception {
		return into.put(following, store.where("WeiboAttentions", "UserID", id).size()).put(fans, store.where("WeiboAttentions", "WasUserID", id).size());
	}

	/** The follows (from = the user) or the fans (from = the one followed) of the request's userID, a page of people. */
	static Object people(Req r, String from, String to) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject a : page(r, newest(r.store.where("WeiboAttentions", from, r.str("userID")), "Id"), PAGE)) out.put(person(r.store, a.get(to)));
		return out;
	}

	/** The doctors the user follows (those who follow back only, when both): listed ones and those who registered in the app. */
	static List<JSONObject> followedDoctors(Req r, String user, boolean both) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject a : newest(r.store.where("WeiboAttentions", "UserID", user), "Id")) {
			JSONObject d = r.store.find("Doctors", "UserId", a.get("WasUserID"));
			if (d == null) d = registeredDoctor(r.store, a.get("WasUserID"));
			if (d != null && (!both || follows(r.store, d.get("UserId"), user))) out.add(d);
		}
		return out;
	}

	/** A doctor account made in the app (its DoctorRegisters row) in the fields of a Doctors row that the follow lists read, no hospital; null for any other. */
	static JSONObject registeredDoctor(Store store, Object id) throws Exception {
		JSONObject reg = store.find("DoctorRegisters", "UserID", id);
		if (reg == null || store.find("Users", "UserID", id) == null) return null;
		JSONObject p = person(store, id);
		return new JSONObject().put("Id", p.get("UserDetailID")).put("UserId", id).put("DoctorName", p.get("UserWeboName")).put("IconUrl", "")
				.put("ZcName", OlderUserEndpoints.doctorView(store, reg).get("ZcName"));
	}

	/** Cities with a listed doctor in one of their hospitals, of the province. */
	static List<JSONObject> openCities(Store store, Object province) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : store.where("Cities", "ProvinceId", province)) {
			for (JSONObject d : store.rows("Doctors")) {
				if (Store.same(AskEndpoints.hospital(store, d).get("CityId"), c.get("Id"))) {
					out.add(c);
					break;
				}
			}
		}
		return out;
	}

	/** A page of doctors as the doctor lists read them (Price: of the private doctor service). */
	static JSONArray doctorRows(Req r, List<JSONObject> doctors) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject d : page(r, doctors, PAGE)) {
			out.put(new JSONObject().put("DoctorInfo", info(r.store, d)).put("DoctorUserId", d.get("UserId"))
					.put("PicPath", d.optString("IconUrl")).put("DoctorName", d.get("DoctorName")).put("Price", d.opt("ServicePrice")));
		}
		return out;
	}

	/** Hospital, department and title of a listed doctor. */
	static String info(Store store, JSONObject d) throws Exception {
		return AskEndpoints.hospital(store, d).getString("HospitalName") + " " + store.need("Departments", "Id", d.get("DepartmentId")).getString("DeptName")
				+ " " + d.getString("ZcName");
	}

	/** A page of posts, newest first, as the post lists read them. */
	static JSONArray posts(Req r, List<JSONObject> posts) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject m : page(r, newest(posts, "MicroBlogID"), PAGE)) {
			JSONObject d = r.store.find("Doctors", "UserId", m.get("UserID"));
			out.put(person(r.store, m.get("UserID")).put("MicroBlogContent", m.get("Content")).put("MicroBlogID", m.get("MicroBlogID"))
					.put("ZcInfo", d == null ? "" : info(r.store, d)).put("CreateDate", when(m))
					.put("replyCount", r.store.where("MicroBlogReplies", "MicroBlogID", m.get("MicroBlogID")).size()).put("collectionCount", 0));
		}
		return out;
	}

	/** When a post or reply was written: its CreateDate, or a seeded row's Day offset and Time. */
	static String when(JSONObject row) throws Exception {
		return row.has("CreateDate") ? row.getString("CreateDate") : Store.date(row.getInt("Day")) + " " + row.getString("Time");
	}

	/** The rows, newest (highest id) first. */
	static List<JSONObject> newest(List<JSONObject> rows, final String id) {
		List<JSONObject> out = new ArrayList<JSONObject>(rows);
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong(id), a.optLong(id));
			}
		});
		return out;
	}

	/** Page pageIndex (or i, from 1) of the rows, size rows a page. */
	static List<JSONObject> page(Req r, List<JSONObject> rows, int size) {
		int n = Math.max(1, r.num(1, "pageIndex", "i"));
		return rows.subList(Math.min((n - 1) * size, rows.size()), Math.min(n * size, rows.size()));
	}

	/** The weibo notices of the request's user: those to everyone or to the user, not deleted, newest first. */
	static List<JSONObject> notices(Req r) throws Exception {
		JSONObject u = r.needUser();
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject n : r.store.rows("Notices")) {
			JSONObject state = readRow(r, "NoticeReads", "NoticeId", n.get("NoticeId"));
			if ((n.optInt("UserId") == 0 || Store.same(n.get("UserId"), u.get("UserID"))) && (state == null || !state.optBoolean("Deleted"))) out.add(0, n);
		}
		return out;
	}

	static JSONObject notice(JSONObject n) throws Exception {
		return Store.view(n, "ID=NoticeId", "Content", "Name=NoticeName", "SendTimeStr=SendDate");
	}

	static JSONObject pride(JSONObject p) throws Exception {
		return Store.view(p, "Id", "Content", "PridedTypeName", "Integral", "PridedType").put("CreateDate", Store.date(p.getInt("Day")));
	}

	/** The request user's row of the table (its UserId, and the key's value), or null: a notice or pride not yet read. */
	static JSONObject readRow(Req r, String table, String key, Object id) throws Exception {
		for (JSONObject read : r.store.where(table, key, id)) {
			if (Store.same(read.opt("UserId"), r.needUser().get("UserID"))) return read;
		}
		return null;
	}

	/** Marks the notice or pride read by the request's user; returns the user's row. */
	static JSONObject read(Req r, String table, String key, Object id) throws Exception {
		JSONObject row = readRow(r, table, key, id);
		return row != null ? row : r.store.add(table, "Id", new JSONObject().put(key, id).put("UserId", r.needUser().get("UserID")));
	}
}
