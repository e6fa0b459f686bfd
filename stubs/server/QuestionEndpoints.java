/*
 * StubServer endpoints (replacement backend, written from the app's calls): the user's questions
 * to doctors (conversations, their messages, sending text, pictures and voice, clearing one) and
 * the ordered services (the records, one record's detail, deleting ended ones, renewal check,
 * grading, complaints).
 *
 * QAMessages: one row per message of a patient-doctor conversation - RecordId, PatientUserId,
 * DoctorUserId, UserId (the sender; 0 = a system notice), ToUserId, IsRead, MessageType (1 text,
 * 2 picture, 3 voice), Content, SmallImageUrl, LargeImageUrl, AudioFilePath, AudioLengthTime,
 * ServiceType, CreateDate (seeded rows give Day, an offset from today, and Time). Pictures and
 * voice come as Base64 and are kept in QAFiles, served under /QAFiles/<Id>.
 * A service record is the user's paid ServiceOrders with one doctor (AskEndpoints), those marked
 * Deleted left out; Grades holds the scores patients gave (AvgScore is their mean).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionEndpoints {
	static void register(StubServer s) throws Exception {
		s.on("QAService/NewGetQAList", r -> conversations(r, r.needUser()));
		s.on("QAService/EmptyQAToMe", r -> {
			JSONObject u = r.needUser();
			if (!Store.same(r.str("CurrentUserId"), u.get("UserID"))) throw StubServer.fail("只能删除自己的对话");
			int gone = 0;
			for (JSONObject m : messages(r.store, u, r.str("OtherUserId"))) gone += r.store.remove("QAMessages", "RecordId", m.get("RecordId"));
			if (gone == 0) throw StubServer.fail("该对话不存在或已删除");
			r.message = "删除成功";
			return conversations(r, u);
		});
		s.on("QAService/NewGetQADetailList", r -> {
			JSONObject u = r.needUser();
			List<JSONObject> all = messages(r.store, u, AskEndpoints.needDoctor(r.store, r.str("DoctorUserId")).get("UserId"));
			for (JSONObject m : all) if (Store.same(m.opt("ToUserId"), u.get("UserID"))) m.put("IsRead", true);
			List<JSONObject> newest = new ArrayList<JSONObject>();
			for (JSONObject m : all) newest.add(0, m);
			JSONArray out = new JSONArray();
			for (JSONObject m : r.page(newest)) out.put(messageView(r.store, m));
			return out;
		});
		s.on("QAService/NewSendQuestion", QuestionEndpoints::send);
		s.on("PrivateDoctorService/GetNewServiceOrderedRecordList", r -> records(r, r.needUser()));
		s.on("PrivateDoctorService/GetPaymentDoctorOrderDetail", r -> {
			JSONObject u = r.needUser(), d = AskEndpoints.needDoctor(r.store, r.str("DoctorUserId"));
			List<JSONObject> paid = kept(r.store, u, d);
			if (paid.isEmpty()) throw StubServer.fail("没有该医生的订单");
			return record(r.store, d, paid);
		});
		s.on("PrivateDoctorService/DeleteServiceOrderedRecord", r -> {
			JSONObject u = r.needUser(), d = AskEndpoints.needDoctor(r.store, r.str("DoctorUserId"));
			List<JSONObject> paid = kept(r.store, u, d);
			if (paid.isEmpty()) throw StubServer.fail("没有该医生的订单");
			if (AskEndpoints.remainDays(paid) > 0) throw StubServer.fail("服务期内的订单不能删除");
			for (JSONObject o : paid) o.put("Deleted", true);
			r.message = "删除成功";
			return records(r, u);
		});
		s.on("QAService/NewCheckCanRenewalService", r -> {
			JSONObject u = r.needUser(), d = AskEndpoints.needDoctor(r.store, r.str("DoctorUserId"));
			int type = r.num(0, "ServiceType");
			if ((AskEndpoints.services(r.store, d) & (type == 2 ? 2 : 1)) == 0) throw StubServer.fail("医生已关闭该项服务，不能再续费！");
			List<JSONObject> paid = AskEndpoints.paidOrders(r.store, u.get("UserID"), d.get("UserId"));
			if (paid.isEmpty()) throw StubServer.fail("您还未订购过该医生的服务");
			if (AskEndpoints.remainDays(paid) >= 7) throw StubServer.fail("请下个月再续！");
			return "";
		});
		s.on("QAService/AddGradeRecord", r -> {
			JSONObject u = r.needUser(), d = AskEndpoints.needDoctor(r.store, r.str("DoctorUserId"));
			int score = r.num(0, "Score");
			if (score < 1 || score > 10) throw StubServer.fail("请为本次服务评分之后再提交");
			List<JSONObject> paid = kept(r.store, u, d);
			if (paid.isEmpty()) throw StubServer.fail("没有该医生的订单");
			if (AskEndpoints.remainDays(paid) > 0) throw StubServer.fail("请在服务结束后再评分！");
			JSONObject last = paid.get(paid.size() - 1);
			if (last.optInt("Score") > 0) throw StubServer.fail("您已为本次服务评过分");
			last.put("Score", score);
			r.store.add("Grades", "Id", new JSONObject().put("DoctorUserId", d.get("UserId")).put("UserId", u.get("UserID"))
					.put("Score", score).put("ServiceType", r.num(last.optInt("ServiceType"), "ServiceType"))
					.put("OrderNO", last.optString("OrderNO")).put("CreateDate", AskEndpoints.now()));
			r.message = "评分成功";
			return "";
		});
		s.on("PrivateDoctorService/SendPrivateDoctorComplaint", r -> {
			JSONObject u = r.needUser(), c = r.obj("PdPrivateDoctorComplaint");
			JSONObject d = AskEndpoints.needDoctor(r.store, c.opt("DoctorUserId"));
			if (c.optString("ComplaintContent").trim().isEmpty()) throw StubServer.fail("投诉内容不能为空！");
			r.store.add("DoctorComplaints", "Id", new JSONObject().put("UserId", u.get("UserID")).put("DoctorUserId", d.get("UserId"))
					.put("ComplaintContent", c.getString("ComplaintContent").trim()).put("ComplaintSource", c.optInt("ComplaintSource"))
					.put("Status", 0).put("CreateDate", AskEndpoints.now()));
			r.message = "投诉已提交，我们会尽快处理";
			return "";
		});
	}

	// ---- conversations ----

	static String when(JSONObject m) throws Exception {
		return m.has("CreateDate") ? m.getString("CreateDate") : Store.date(m.getInt("Day")) + " " + m.optString("Time", "00:00");
	}

	/** The messages between the user and the doctor, oldest first. */
	static List<JSONObject> messages(Store store, JSONObject u, Object doctorUserId) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : store.where("QAMessages", "PatientUserId", u.get("UserID"))) {
			if (Store.same(m.get("DoctorUserId"), doctorUserId)) out.add(m);
		}
		AskEndpoints.sortBy(out, m -> when(m) + String.format("%09d", m.getInt("RecordId")), false);
		return out;
	}

	/**
	 * One page of the user's conversations, the latest first, each as its last message with the
	 * doctor's name and picture, the unread count and the relation: DoctorPatientRelationship 1
	 * private service ordered, 2 online hospital, 0 other; DoctorCurrentServiceType the doctor's
	 * services now (AskEndpoints.services); PrivateDoctorServiceExpire an ordered service ended.
	 */
	static JSONArray conversations(Req r, JSONObject u) throws Exception {
		Map<String, JSONObject> last = new LinkedHashMap<String, JSONObject>();
		Map<String, Integer> unread = new LinkedHashMap<String, Integer>();
		for (JSONObject m : r.store.where("QAMessages", "PatientUserId", u.get("UserID"))) {
			String doc = m.getString("DoctorUserId");
			JSONObject had = last.get(doc);
			if (had == null || when(m).compareTo(when(had)) > 0 || when(m).equals(when(had)) && m.getInt("RecordId") > had.getInt("RecordId")) last.put(doc, m);
			boolean mine = Store.same(m.opt("ToUserId"), u.get("UserID")) && !m.optBoolean("IsRead");
			unread.put(doc, (unread.containsKey(doc) ? unread.get(doc) : 0) + (mine ? 1 : 0));
		}
		List<JSONObject> rows = new ArrayList<JSONObject>(last.values());
		AskEndpoints.sortBy(rows, m -> when(m) + String.format("%09d", m.getInt("RecordId")), true);
		JSONArray out = new JSONArray();
		for (JSONObject m : r.page(rows)) {
			JSONObject d = AskEndpoints.needDoctor(r.store, m.get("DoctorUserId"));
			boolean ordered = false;
			for (JSONObject o : AskEndpoints.paidOrders(r.store, u.get("UserID"), d.get("UserId"))) ordered |= o.optInt("ServiceType") == 1;
			int relation = ordered ? 1 : AskEndpoints.isOnline(r.store, d) ? 2 : 0;
			out.put(messageView(r.store, m).put("UserId", d.get("UserId")).put("UserName", d.get("DoctorName"))
					.put("UserIconUrl", d.optString("IconUrl")).put("UnReadCount", unread.get(m.getString("DoctorUserId")))
					.put("DoctorPatientRelationship", relation).put("DoctorCurrentServiceType", AskEndpoints.services(r.store, d))
					.put("PrivateDoctorServiceExpire", ordered && !AskEndpoints.active(r.store, u, d, 1)));
		}
		return out;
	}

	/** A message as the screens read it; the sender's name and picture (a doctor's, the patient's, or the system's). */
	static JSONObject messageView(Store store, JSONObject m) throws Exception {
		String name = "系统消息", icon = "";
		JSONObject d = store.find("Doctors", "UserId", m.get("UserId"));
		if (d != null) {
			name = d.getString("DoctorName");
			icon = d.optString("IconUrl");
		} else if (m.optInt("UserId") != 0) {
			JSONObject u = store.find("Users", "UserID", m.get("UserId"));
			JSONObject self = u == null ? null : UserEndpoints.self(store, u);
			name = self == null || self.optString("RealName").isEmpty() ? (u == null ? "" : u.getString("LoginName")) : self.getString("RealName");
		}
		return new JSONObject().put("RecordId", m.get("RecordId")).put("UserId", m.opt("UserId")).put("UserName", name)
				.put("UserIconUrl", icon).put("Content", m.optString("Content")).put("CreateDate", when(m))
				.put("MessageType", m.optInt("MessageType", 1)).put("SmallImageUrl", m.optString("SmallImageUrl"))
				.put("LargeImageUrl", m.optString("LargeImageUrl")).put("AudioFilePath", m.optString("AudioFilePath"))
				.put("AudioLengthTime", m.optInt("AudioLengthTime"));
	}

	/** Adds a message to the conversation of patient u with doctor d; from/to are user ids (0 = system). */
	static JSONObject addMessage(Store store, JSONObject u, JSONObject d, Object from, Object to, int type, String content,
			int serviceType) throws Exception {
		return store.add("QAMessages", "RecordId", new JSONObject().put("PatientUserId", u.get("UserID"))
				.put("DoctorUserId", d.get("UserId")).put("UserId", from).put("ToUserId", to).put("IsRead", false)
				.put("MessageType", type).put("Content", content).put("ServiceType", serviceType)
				.put("CreateDate", AskEndpoints.now()));
	}

	/** A question to the doctor, when the user may ask (AskEndpoints.askCode for its ServiceType); answers the stored message. */
	static Object send(Req r) throws Exception {
		JSONObject u = r.needUser(), d = AskEndpoints.needDoctor(r.store, r.str("DoctorUserId"));
		int serviceType = r.num(0, "ServiceType"), type = r.num(1, "MessageType");
		int code = AskEndpoints.askCode(r.store, u, d, serviceType);
		if (code != 0) throw StubServer.fail(code == 5 ? "您与该医生的服务未订购或已到期，请先订购" : AskEndpoints.ASK_MESSAGES[code]);
		if (type == 1 && r.str("Content").isEmpty()) throw StubServer.fail("提问内容不能为空！");
		if (type != 1 && r.str("SourceStream").isEmpty()) throw StubServer.fail(type == 2 ? "图片读取失败" : "录音失败");
		JSONObject m = addMessage(r.store, u, d, u.get("UserID"), d.get("UserId"), type, type == 1 ? r.str("Content") : "", serviceType);
		if (type == 2) {
			String url = file(r, r.str("SourceStream"), "image/jpeg");
			m.put("SmallImageUrl", url).put("LargeImageUrl", url);
		} else if (type == 3) {
			m.put("AudioFilePath", file(r, r.str("SourceStream"), "audio/amr")).put("AudioLengthTime", r.num(0, "AudioLengthTime"));
		}
		r.message = "发送成功";
		return messageView(r.store, m);
	}

	/**
	 * Keeps an uploaded file (Base64) in QAFiles and answers its address. The core answers JSON and
	 * pages only, so the files get a context of their own on the server's listener.
	 */
	static String file(Req r, String base64, String type) throws Exception {
		byte[] bytes = Base64.getMimeDecoder().decode(base64);
		JSONObject f = r.store.add("QAFiles", "Id", new JSONObject().put("Type", type).put("Data", Base64.getEncoder().encodeToString(bytes)));
		java.lang.reflect.Field listener = StubServer.class.getDeclaredField("http");
		listener.setAccessible(true);
		HttpServer http = (HttpServer) listener.get(r.server);
		synchronized (QuestionEndpoints.class) {
			if (!served.contains(http)) {
				final Store store = r.store;
				http.createContext("/QAFiles/", ex -> serveFile(store, ex));
				served.add(http);
			}
		}
		return AskEndpoints.base(r) + "QAFiles/" + f.get("Id");
	}

	private static final List<HttpServer> served = new ArrayList<HttpServer>();

	static void serveFile(Store store, HttpExchange ex) {
		try {
			String id = ex.getRequestURI().getPath().replaceAll(".*/", "");
			JSONObject f = store.find("QAFiles", "Id", id);
			byte[] body = f == null ? new byte[0] : Base64.getDecoder().decode(f.getString("Data"));
			if (f != null) ex.getResponseHeaders().set("Content-Type", f.getString("Type"));
			ex.sendResponseHeaders(f == null ? 404 : 200, f == null ? -1 : body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---- service records ----

	/** The user's paid orders with the doctor that are not deleted, oldest first. */
	static List<JSONObject> kept(Store store, JSONObject u, JSONObject d) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : AskEndpoints.paidOrders(store, u.get("UserID"), d.get("UserId"))) {
			if (!o.optBoolean("Deleted")) out.add(o);
		}
		return out;
	}

	/** One page of the user's service records, one per doctor, the latest ordered first. */
	static JSONArray records(Req r, JSONObject u) throws Exception {
		Map<String, JSONObject> doctors = new LinkedHashMap<String, JSONObject>();
		Map<String, String> latest = new LinkedHashMap<String, String>();
		for (JSONObject o : r.store.where("ServiceOrders", "UserId", u.get("UserID"))) {
			if (!o.optBoolean("Paid") || o.optBoolean("Deleted")) continue;
			String doc = o.getString("DoctorUserId");
			doctors.put(doc, AskEndpoints.needDoctor(r.store, o.get("DoctorUserId")));
			if (!latest.containsKey(doc) || AskEndpoints.start(o).compareTo(latest.get(doc)) > 0) latest.put(doc, AskEndpoints.start(o));
		}
		List<String> order = new ArrayList<String>(doctors.keySet());
		order.sort((a, b) -> latest.get(b).compareTo(latest.get(a)));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String doc : order) rows.add(record(r.store, doctors.get(doc), kept(r.store, u, doctors.get(doc))));
		return new JSONArray(r.page(rows));
	}

	/**
	 * A service record: the doctor, the last order (DoctorServiceId, ServicePrice, its type,
	 * MyGrade), the days left of the paid service and its span (SeviceDate), whether it may be
	 * renewed now (its last week or after) and the doctor's prices, places and score now.
	 */
	static JSONObject record(Store store, JSONObject d, List<JSONObject> paid) throws Exception {
		JSONObject last = paid.get(paid.size() - 1);
		JSONObject dept = store.find("Departments", "Id", d.get("DepartmentId"));
		int remain = AskEndpoints.remainDays(paid);
		String from = AskEndpoints.start(last), to = AskEndpoints.end(last);
		for (JSONObject o : paid) {
			if (AskEndpoints.end(o).compareTo(Store.date(0)) > 0 && AskEndpoints.start(o).compareTo(from) < 0) from = AskEndpoints.start(o);
			if (AskEndpoints.end(o).compareTo(to) > 0) to = AskEndpoints.end(o);
		}
		return new JSONObject().put("DoctorUserId", d.get("UserId")).put("DoctorName", d.get("DoctorName"))
				.put("DoctorIcon", d.optString("IconUrl")).put("PositionalName", d.optString("ZcName"))
				.put("HospitalAndDepartmentName", AskEndpoints.hospital(store, d).get("HospitalName") + " " + (dept == null ? "" : dept.get("DeptName")))
				.put("DoctorServiceId", last.getLong("OrderId")).put("ServicePrice", last.opt("Price"))
				.put("NewServicePrice", d.opt("NewServicePrice")).put("ServicePriceHasChanged", !Store.same(last.opt("Price"), d.opt("NewServicePrice")))
				.put("RemainPeopleCount", Math.max(0, d.optInt("SurplusPeopleAmount"))).put("Grade", AskEndpoints.avgScore(store, d))
				.put("RemainServiceDay", remain).put("PrivateDoctorCurrentServiceType", AskEndpoints.services(store, d))
				.put("DoctorLastServiceType", last.optInt("ServiceType", 1)).put("IsRenew", remain < 7)
				.put("Hobby", d.optString("Hobby")).put("SeviceDate", from + "至" + AskEndpoints.plusDays(to, -1))
				.put("MyGrade", last.optInt("Score"));
	}
}
