/*
 * StubServer endpoints (replacement backend, written from the app's calls): the ask-doctor home
 * screen's banners and the micro-interviews (lists, search by department, detail, subscriptions).
 * A full account's interviews home shows the departments it subscribed to (InterviewSubscriptions).
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeEndpoints {
	private static final String[] STATE_NAMES = { "即将开始", "进行中", "已结束" };

	static void register(StubServer s) throws Exception {
		s.on("AdvertisementService/GetAdvertisementInfoList", r -> Store.view(
				r.store.where("Ads", "ApplicationLocation", r.str("ApplicationLocation")),
				"AdvertisementMaxImage", "ContentId", "MoudleType"));
		s.on("MicroInterviewServices/GetRecommendMicroInterviewInfo", r -> {
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (JSONObject m : search(r, 0)) {
				if (m.optBoolean("IsRecommend")) hits.add(m);
			}
			return views(r, r.page(hits));
		});
		s.on("MicroInterviewServices/SearchMicroInterViewHome", r -> new JSONObject()
				.put("DepartmentsDictionaryEntity", homeDepartments(r))
				.put("MicroInterviewViewEntity", views(r, r.page(home(r, r.num(0, "ProdepartmentId"))))));
		s.on("MicroInterviewServices/GetMicroInterViewDetail", r -> {
			JSONObject m = r.store.find("MicroInterviews", "MicroInterviewID", r.str("MicroInterviewID"));
			if (m == null) throw StubServer.fail("该访谈不存在");
			return view(r, m);
		});
		s.on("MicroInterviewServices/GetSubscribeorNoSubscribeDepartmentsDictionary", HomeEndpoints::departments);
		s.on("MicroInterviewServices/SubscriptionOrRemoveByDepartmentId", r -> {
			JSONObject u = r.needUser();
			// DepartmentID: all the departments the user ticks, which replace the subscribed ones
			String value = r.str("DepartmentID");
			JSONArray depts = value.startsWith("[") ? new JSONArray(value) : new JSONArray().put(value);
			for (int i = 0; i < depts.length(); i++) {
				if (r.store.find("ProfessionDepartments", "Id", depts.get(i)) == null) throw StubServer.fail("该科室不存在");
			}
			for (JSONObject sub : r.store.where("InterviewSubscriptions", "UserId", u.get("UserID"))) {
				r.store.remove("InterviewSubscriptions", "Id", sub.get("Id"));
			}
			for (int i = 0; i < depts.length(); i++) {
				r.store.add("InterviewSubscriptions", "Id", new JSONObject().put("UserId", u.get("UserID")).put("DepartmentID", depts.get(i)));
			}
			r.message = "订阅成功";
			return "";
		});
	}

	/**
	 * Interviews of the department (0 = all) whose title or doctor contains SearchName, newest
	 * first, without those the logged-in user deleted (InterviewEndpoints.hidden).
	 */
	static List<JSONObject> search(Req r, int department) throws Exception {
		String word = r.str("SearchName");
		JSONObject u = r.user();
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : r.store.rows("MicroInterviews")) {
			JSONObject d = r.store.find("Doctors", "Id", m.get("DoctorId"));
			if (department != 0 && m.optInt("ProDeptId") != department) continue;
			if (u != null && InterviewEndpoints.hidden(r.store, u, m.get("MicroInterviewID"))) continue;
			if (!m.getString("MicroInterviewTitle").contains(word) && !d.getString("DoctorName").contains(word)) continue;
			out.add(m);
		}
		out.sort((a, b) -> b.optInt("Day") - a.optInt("Day"));
		return out;
	}

	/**
	 * The interviews home of a full account: those of the department, or with 0 those of all the
	 * departments the user subscribed to.
	 */
	static List<JSONObject> home(Req r, int department) throws Exception {
		JSONObject u = r.user();
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : search(r, department)) {
			if (department != 0 || u != null && subscribed(r.store, u, m.opt("ProDeptId"))) out.add(m);
		}
		return out;
	}

	/** The home's tabs: 全部 (ID 0, the subscribed departments together), then each subscribed department. */
	static JSONArray homeDepartments(Req r) throws Exception {
		JSONArray out = new JSONArray().put(new JSONObject().put("ID", 0).put("DepartmentsName", "全部").put("SubscribeState", true));
		JSONArray all = departments(r);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getBoolean("SubscribeState")) out.put(all.get(i));
		}
		return out;
	}

	static JSONArray departments(Req r) throws Exception {
		JSONObject u = r.user();
		JSONArray out = new JSONArray();
		for (JSONObject d : r.store.rows("ProfessionDepartments")) {
			out.put(new JSONObject().put("ID", d.get("Id")).put("DepartmentsName", d.get("Name"))
					.put("SubscribeState", u != null && subscribed(r.store, u, d.get("Id"))));
		}
		return out;
	}

	static boolean subscribed(Store store, JSONObject user, Object department) throws Exception {
		for (JSONObject sub : store.where("InterviewSubscriptions", "UserId", user.get("UserID"))) {
			if (Store.same(sub.opt("DepartmentID"), department)) return true;
		}
		return false;
	}

	static JSONArray views(Req r, List<JSONObject> rows) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject m : rows) out.put(view(r, m));
		return out;
	}

	/**
	 * An interview as the screens read it. Its times come from Day (offset from today), Start and
	 * Hours; State 0/1/2 = coming/live/ended by the clock. MicroInterViewRead: the user has an
	 * InterviewReads row for it.
	 */
	static JSONObject view(Req r, JSONObject m) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date start = f.parse(Store.date(m.getInt("Day")) + " " + m.getString("Start"));
		Date end = new Date(start.getTime() + (long) (m.getDouble("Hours") * 3600000L));
		long now = System.currentTimeMillis();
		int state = now < start.getTime() ? 0 : now < end.getTime() ? 1 : 2;
		JSONObject d = r.store.find("Doctors", "Id", m.get("DoctorId"));
		JSONObject u = r.user();
		boolean read = false;
		if (u != null) {
			for (JSONObject x : r.store.where("InterviewReads", "UserId", u.get("UserID"))) {
				read |= Store.same(x.opt("MicroInterviewID"), m.get("MicroInterviewID"));
			}
		}
		return Store.view(m, "MicroInterviewID", "MicroInterviewTitle", "MicroInterviewContent", "NamedMinImage",
				"IsNamed", "TypeName")
				.put("DoctorName", d.get("DoctorName")).put("ReName", d.get("DoctorName")).put("DoctorUserID", d.get("UserId"))
				.put("DoctorMinImage", d.get("IconUrl")).put("Hobby", d.get("Hobby"))
				.put("SendDate", Store.date(m.getInt("Day"))).put("StartTime", f.format(start)).put("EndTime", f.format(end))
				.put("State", state).put("StateName", STATE_NAMES[state]).put("MicroInterViewRead", read)
				.put("PermissionState", u != null);
	}
}
