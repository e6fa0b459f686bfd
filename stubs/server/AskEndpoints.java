/*
 * StubServer endpoints (replacement backend, written from the app's calls): asking a doctor -
 * the cities, hospitals and departments to find one in, the doctor lists and details, whether
 * the user may ask, validation messages, the service orders and their payment page, the extra
 * schedules of a doctor, and the first medical record (dossier).
 *
 * Doctors are the Doctors rows, named by UserId. A private ("remote") doctor has
 * DoctorServiceType 1; an online-hospital doctor works in a hospital whose OnlieHospitalId is not
 * 0 (that number is the hospital's id in the online-hospital calls); an on-duty doctor has
 * IsOnDuty. Questions to online-hospital and on-duty doctors are free; a doctor listed in
 * AskValidation first wants a validation message, which stays pending until it has Status 1.
 * A private doctor is asked within a paid service order (ServiceOrders: OrderNO, UserId,
 * DoctorUserId, ServiceType 1 private / 2 online hospital, Price, Paid, StartDate, EndDate =
 * start + 30 days; seeded rows give StartDay as an offset from today). The payment page is
 * billing: it takes no payment and the order stays unpaid. Only a test's own call
 * (StubTest/MarkOrderPaid?OrderNO=, optionally &DaysAgo=n) marks an order paid, which starts its
 * service (n days ago).
 */
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AskEndpoints {
	static final int SERVICE_DAYS = 30;
	/** NewCheckCanAskQuestion's MessageCode texts (0 = may ask). */
	static final String[] ASK_MESSAGES = { "", "该医生需要先验证您的身份，请填写验证信息", "该医生暂未开通此项服务",
			"该医生本月服务人数已满", "验证信息已发送，请等待医生通过", "您还未订购该医生的服务" };

	static void register(StubServer s) throws Exception {
		s.on("PrivateDoctorService/GetAskDoctorCityList", r -> {
			Map<String, JSONObject> cities = new LinkedHashMap<String, JSONObject>();
			for (JSONObject d : r.store.rows("Doctors")) {
				if (r.bool("IsPay") ? !isPrivate(d) : !isOnline(r.store, d)) continue;
				JSONObject c = r.store.find("Cities", "Id", hospital(r.store, d).get("CityId"));
				if (c != null) cities.put(c.getString("Id"), new JSONObject().put("CityId", c.get("Id")).put("CityName", c.get("Name")));
			}
			return new JSONArray(cities.values());
		});
		s.on("PrivateDoctorService/GetAskDoctorProDepartmentList", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject p : r.store.rows("ProfessionDepartments")) {
				for (JSONObject d : r.store.rows("Doctors")) {
					if ((r.bool("IsPay") ? isPrivate(d) : isOnline(r.store, d)) && Store.same(proDept(r.store, d), p.get("Id"))) {
						out.put(new JSONObject().put("ProfessionDepartmentId", p.get("Id")).put("ProfessionDepartmentName", p.get("Name")));
						break;
					}
				}
			}
			return out;
		});
		s.on("PrivateDoctorService/GetRecommendPrivateDoctorHospitalList", r -> {
			List<JSONObject> hits = new ArrayList<JSONObject>(), others = new ArrayList<JSONObject>();
			for (JSONObject h : r.store.rows("Hospitals")) {
				if (!doctorsOf(r.store, h, 1).isEmpty()) (h.optBoolean("IsRecommend") ? hits : others).add(h);
			}
			hits.addAll(others);
			JSONArray out = new JSONArray();
			for (JSONObject h : r.page(hits)) {
				out.put(new JSONObject().put("HospitalId", h.get("Id")).put("HospitalName", h.get("HospitalName"))
						.put("HospitalIcon", h.optString("IconUrl")).put("DoctorCount", doctorsOf(r.store, h, 1).size()));
			}
			return out;
		});
		s.on("PrivateDoctorService/GetPrivateDoctorProfessionalDepartmentList", r -> {
			JSONObject h = BookingEndpoints.any(r.str("HospitalId")) ? null : r.store.need("Hospitals", "Id", r.str("HospitalId"));
			return withHospital(h, "PrivateDoctorProfessionalDepartments",
					departments(r, h, 1, "ProfessionalDepartmentId", "ProfessionalDepartmentName"));
		});
		s.on("PrivateDoctorService/GetAskDoctorHospitalDetial", r -> {
			JSONObject h = r.store.need("Hospitals", "Id", r.str("HospitalId"));
			return new JSONObject().put("HospitalDetialContext", "<p>" + h.optString("Description") + "</p><p>地址：" + h.optString("Address")
					+ "</p><p>电话：" + h.optString("Telphone") + "</p><p>乘车路线：" + h.optString("BusLine") + "</p>")
					.put("HospitalImage", h.optString("IconUrl"));
		});
		s.on("OnlineHospitalService/GetOnlineHospitalCityList", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : r.store.rows("Cities")) {
				int n = onlineHospitals(r.store, c.get("Id")).size();
				if (n > 0) out.put(new JSONObject().put("AreaId", c.get("Id")).put("CityName", c.get("Name")).put("HospitalCount", n));
			}
			return out;
		});
		s.on("OnlineHospitalService/GetOnlineHospitalLists", r -> {
			JSONObject c = r.store.need("Cities", "Id", r.str("CityId"));
			List<JSONObject> all = onlineHospitals(r.store, c.get("Id"));
			JSONArray list = new JSONArray();
			for (JSONObject h : r.page(all)) {
				list.put(new JSONObject().put("HospitalId", h.get("OnlieHospitalId")).put("HospitalName", h.get("HospitalName"))
						.put("HospitalLogo", h.optString("IconUrl")).put("DoctorCount", doctorsOf(r.store, h, 2).size()));
			}
			return new JSONObject().put("City", new JSONObject().put("CityName", c.get("Name")).put("HospitalCount", all.size()))
					.put("Hospitals", list);
		});
		s.on("OnlineHospitalService/GetOnlineHospitalDepartmentList", r -> {
			int id = r.num(0, "HospitalId");
			JSONObject h = r.store.need("Hospitals", "OnlieHospitalId", id == 0 ? "none" : id);
			return withHospital(h, "Departments", departments(r, h, 2, "ProDepartmentId", "ProDepartmentName"));
		});
		s.on("QAService/NewFindDoctor", AskEndpoints::findDoctors);
		s.on("QAService/NewGetDoctorDetails", r -> {
			JSONObject d = needDoctor(r.store, r.str("BeViewUserId"));
			JSONObject u = r.user();
			int from = r.num(0, "From"), role = isPrivate(d) ? 1 : isOnline(r.store, d) ? 2 : 0;
			if (from == 2) role = isPrivate(d) ? 1 : 0;
			if (from == 3) role = isOnline(r.store, d) ? 2 : 0;
			return doctorView(r.store, d, u).put("Description", d.optString("Description"))
					.put("DoctorServiceType", role).put("CanAskQuestion", u != null && askCode(r.store, u, d, role) == 0);
		});
		s.on("QAService/NewCheckCanAskQuestion", r -> {
			int code = askCode(r.store, r.needUser(), needDoctor(r.store, r.str("DoctorUserId")), r.num(0, "ServiceType"));
			if (code == 0) return "";
			return refuse(r, code, ASK_MESSAGES[code], new JSONObject().put("MessageCode", code));
		});
		s.on("QAService/SendPatientServicesValidateMessage", r -> {
			JSONObject u = r.needUser(), d = needDoctor(r.store, r.str("DoctorUserId"));
			if (r.str("MessageContent").isEmpty()) throw StubServer.fail("请输入验证信息！");
			JSONObject v = validation(r.store, u, d);
			if (v != null) throw StubServer.fail(v.optInt("Status") == 1 ? "医生已通过您的验证，可以直接提问" : "您已发送过验证信息，请等待医生通过");
			r.store.add("ValidateMessages", "Id", new JSONObject().put("UserId", u.get("UserID")).put("DoctorUserId", d.get("UserId"))
					.put("MessageContent", r.str("MessageContent")).put("Status", 0).put("CreateDate", now()));
			r.message = "验证信息已发送，请等待医生通过";
			return "";
		});
		s.on("PrivateDoctorService/GetPrivateDoctorServiceProtocol", r -> r.store.record("PrivateDoctorProtocol").getString("Content"));
		s.on("PrivateDoctorService/CreateOrder", r -> createOrder(r, 1));
		s.on("OnlineHospitalService/CreateOrder", r -> createOrder(r, 2));
		s.on("PrivateDoctorService/BuildPaymentURL", r -> {
			JSONObject o = ownOrder(r, r.needUser());
			if (o.optBoolean("Paid")) throw StubServer.fail("该订单已支付");
			o.put("PaymentType", r.num(0, "PaymentType"));
			return base(r) + "Pay/Page?OrderNO=" + URLEncoder.encode(o.getString("OrderNO"), "UTF-8");
		});
		s.on("Pay/Page", AskEndpoints::paymentPage);
		s.on("StubTest/MarkOrderPaid", r -> {
			JSONObject o = r.store.need("ServiceOrders", "OrderNO", r.str("OrderNO"));
			if (o.optBoolean("Paid")) throw StubServer.fail("该订单已支付");
			List<JSONObject> paid = paidOrders(r.store, o.get("UserId"), o.get("DoctorUserId"));
			String start = Store.date(-r.num(0, "DaysAgo")), first = start;
			for (JSONObject p : paid) if (end(p).compareTo(start) > 0) start = end(p);
			if (start.equals(first) && o.getInt("ServiceType") == 1) {
				JSONObject d = needDoctor(r.store, o.get("DoctorUserId"));
				d.put("SurplusPeopleAmount", d.optInt("SurplusPeopleAmount") - 1);
			}
			o.put("Paid", true).put("PayDate", now()).put("StartDate", start).put("EndDate", plusDays(start, SERVICE_DAYS));
			r.message = "支付成功";
			return "";
		});
		s.on("PrivateDoctorService/GetNewDoctorExtraSchedulings", r -> {
			r.needUser();
			JSONObject d = needDoctor(r.store, r.str("DoctorUserId"));
			Map<String, JSONArray> months = new LinkedHashMap<String, JSONArray>();
			List<JSONObject> rows = r.store.where("ExtraSchedules", "DoctorUserId", d.get("UserId"));
			sortBy(rows, x -> Store.date(x.getInt("Day")) + " " + x.optString("Time"), false);
			for (JSONObject x : rows) {
				if (x.getInt("Day") <= 0) continue;
				String day = Store.date(x.getInt("Day"));
				String month = day.substring(0, 4) + "年" + day.substring(5, 7) + "月";
				if (!months.containsKey(month)) months.put(month, new JSONArray());
				months.get(month).put(new JSONObject().put("ExtraSchedulingId", x.get("ExtraSchedulingId"))
						.put("ExtraSchedulingDateTime", day.substring(5) + " " + x.optString("Time"))
						.put("IsAppointment", r.store.find("ExtraAppointments", "ExtraSchedulingId", x.get("ExtraSchedulingId")) != null));
			}
			JSONArray out = new JSONArray();
			for (Map.Entry<String, JSONArray> m : months.entrySet()) {
				out.put(new JSONObject().put("DoctorExtraSchedulingMonth", m.getKey()).put("DoctorExtraSchedulings", m.getValue()));
			}
			return out;
		});
		s.on("PrivateDoctorService/PatientEnterChangeDoctorPb", r -> {
			JSONObject u = r.needUser();
			JSONObject x = r.store.need("ExtraSchedules", "ExtraSchedulingId", r.str("PbId"));
			JSONObject d = needDoctor(r.store, x.get("DoctorUserId"));
			if (x.getInt("Day") <= 0) throw StubServer.fail("该时间已过，请选择其他时间");
			if (!active(r.store, u, d, 1)) throw StubServer.fail("您与该医生的服务未订购或已到期，不能预约加号");
			if (r.store.find("ExtraAppointments", "ExtraSchedulingId", x.get("ExtraSchedulingId")) != null) {
				throw StubServer.fail("该时间已被预约，请选择其他时间");
			}
			r.store.add("ExtraAppointments", "Id", new JSONObject().put("ExtraSchedulingId", x.get("ExtraSchedulingId"))
					.put("UserId", u.get("UserID")).put("RecordId", r.str("RecordId")).put("CreateDate", now()));
			String when = Store.date(x.getInt("Day")) + " " + x.optString("Time");
			QuestionEndpoints.addMessage(r.store, u, d, 0, u.get("UserID"), 1, "您已预约" + d.getString("DoctorName") + "医生" + when + "的加号，请按时就诊。", 1);
			r.message = "预约成功";
			return true;
		});
		s.on("MedicalRecordService/AddMedicalRecordFirst", AskEndpoints::firstDossier);
	}

	// ---- doctors ----

	static JSONObject needDoctor(Store store, Object userId) throws Exception {
		JSONObject d = store.find("Doctors", "UserId", userId);
		if (d == null) throw StubServer.fail("该医生不存在");
		return d;
	}

	static JSONObject hospital(Store store, JSONObject doctor) throws Exception {
		return store.need("Hospitals", "Id", doctor.get("HospitalId"));
	}

	static boolean isPrivate(JSONObject doctor) {
		return doctor.optInt("DoctorServiceType") == 1;
	}

	static boolean isOnline(Store store, JSONObject doctor) throws Exception {
		return hospital(store, doctor).optInt("OnlieHospitalId") != 0;
	}

	/** The services the doctor offers now: 1 private, 2 online hospital, 3 both, 0 none. */
	static int services(Store store, JSONObject doctor) throws Exception {
		return (isPrivate(doctor) ? 1 : 0) + (isOnline(store, doctor) ? 2 : 0);
	}

	static Object proDept(Store store, JSONObject doctor) throws Exception {
		JSONObject dept = store.find("Departments", "Id", doctor.get("DepartmentId"));
		return dept == null ? null : dept.get("ProDeptId");
	}

	/** The hospital's doctors of a kind: 1 private, 2 online hospital. */
	static List<JSONObject> doctorsOf(Store store, JSONObject h, int kind) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject d : store.where("Doctors", "HospitalId", h.get("Id"))) {
			if (kind == 1 ? isPrivate(d) : isOnline(store, d)) out.add(d);
		}
		return out;
	}

	static List<JSONObject> onlineHospitals(Store store, Object cityId) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject h : store.where("Hospitals", "CityId", cityId)) {
			if (h.optInt("OnlieHospitalId") != 0) out.add(h);
		}
		return out;
	}

	/** One page of the professional departments that have doctors of the kind (in the hospital, or anywhere). */
	static JSONArray departments(Req r, JSONObject h, int kind, String idName, String nameName) throws Exception {
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject p : r.store.rows("ProfessionDepartments")) {
			for (JSONObject d : r.store.rows("Doctors")) {
				boolean here = h == null || Store.same(d.get("HospitalId"), h.get("Id"));
				if (here && (kind == 1 ? isPrivate(d) : isOnline(r.store, d)) && Store.same(proDept(r.store, d), p.get("Id"))) {
					hits.add(p);
					break;
				}
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject p : r.page(hits)) out.put(new JSONObject().put(idName, p.get("Id")).put(nameName, p.get("Name")));
		return out;
	}

	static JSONObject withHospital(JSONObject h, String listName, JSONArray list) throws Exception {
		return new JSONObject().put("HospitalName", h == null ? "" : h.get("HospitalName"))
				.put("HospitalLogo", h == null ? "" : h.optString("IconUrl")).put(listName, list);
	}

	/**
	 * Doctors by DoctorType (1 private, 2 online hospital, 4 on duty), name part (SearchName),
	 * professional department, city and hospital (0 = all; an online-hospital id for type 2),
	 * IsRecommend (doctors of the recommended hospitals).
	 */
	static Object findDoctors(Req r) throws Exception {
		int type = r.num(0, "DoctorType");
		String word = r.str("SearchName"), pro = r.str("ProDepartmentId"), city = r.str("CityId"), hosp = r.str("HospitalId");
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject d : r.store.rows("Doctors")) {
			JSONObject h = hospital(r.store, d);
			if (type == 1 && !isPrivate(d) || type == 2 && !isOnline(r.store, d) || type == 4 && !d.optBoolean("IsOnDuty")) continue;
			if (!d.getString("DoctorName").contains(word)) continue;
			if (!BookingEndpoints.any(pro) && !Store.same(proDept(r.store, d), pro)) continue;
			if (!BookingEndpoints.any(city) && !Store.same(h.get("CityId"), city)) continue;
			if (!BookingEndpoints.any(hosp) && !Store.same(h.get(type == 2 ? "OnlieHospitalId" : "Id"), hosp)) continue;
			if (r.bool("IsRecommend") && !h.optBoolean("IsRecommend")) continue;
			hits.add(d);
		}
		JSONObject u = r.user();
		JSONArray out = new JSONArray();
		for (JSONObject d : r.page(hits)) out.put(doctorView(r.store, d, u));
		return out;
	}

	/** A doctor as the ask-doctor lists read one; IsShowOrderButton: the user has no running private service with the doctor. */
	static JSONObject doctorView(Store store, JSONObject d, JSONObject user) throws Exception {
		JSONObject dept = store.find("Departments", "Id", d.get("DepartmentId"));
		int paid = 0;
		for (JSONObject o : store.where("ServiceOrders", "DoctorUserId", d.get("UserId"))) paid += o.optBoolean("Paid") ? 1 : 0;
		return new JSONObject().put("UserId", d.get("UserId")).put("RealName", d.get("DoctorName"))
				.put("DoctorTitleName", d.optString("ZcName")).put("HospitalName", hospital(store, d).get("HospitalName"))
				.put("DepartmentName", dept == null ? "" : dept.get("DeptName")).put("GoodAtDisease", d.optString("Hobby"))
				.put("ShortDescription", d.optString("Description")).put("SmallUserIconUrl", d.optString("IconUrl"))
				.put("LargeUserIconUrl", d.optString("IconUrl")).put("AvgScore", avgScore(store, d))
				.put("PatientServicesCount", d.optInt("PatientServicesCount") + paid)
				.put("SurplusPeopleAmount", Math.max(0, d.optInt("SurplusPeopleAmount")))
				.put("ServicePrice", d.opt("ServicePrice")).put("NewServicePrice", d.opt("NewServicePrice"))
				.put("ServicePriceHasChanged", !Store.same(d.opt("ServicePrice"), d.opt("NewServicePrice")))
				.put("YYGHDoctorId", d.get("Id")).put("IsShowOrderButton", user == null || !active(store, user, d, 1));
	}

	/** The mean of the doctor's Grades (6 to 10), to one decimal; 0 when none. */
	static double avgScore(Store store, JSONObject d) throws Exception {
		List<JSONObject> grades = store.where("Grades", "DoctorUserId", d.get("UserId"));
		double sum = 0;
		for (JSONObject g : grades) sum += g.getDouble("Score");
		return grades.isEmpty() ? 0 : Math.round(sum * 10 / grades.size()) / 10.0;
	}

	/**
	 * 0 when the user may ask the doctor now, else the MessageCode: a running paid service always
	 * lets the user ask; ServiceType 1 (private) otherwise needs an order (5) with a free place (3);
	 * other types ask online-hospital and on-duty doctors for free, after an accepted validation
	 * message where the doctor wants one (1 none sent, 4 pending).
	 */
	static int askCode(Store store, JSONObject u, JSONObject d, int serviceType) throws Exception {
		if (active(store, u, d, 0)) return 0;
		if (serviceType == 1) {
			if (!isPrivate(d)) return 2;
			return d.optInt("SurplusPeopleAmount") <= 0 ? 3 : 5;
		}
		if (!isOnline(store, d) && !d.optBoolean("IsOnDuty")) return isPrivate(d) ? 5 : 2;
		if (store.find("AskValidation", "DoctorUserId", d.get("UserId")) != null) {
			JSONObject v = validation(store, u, d);
			if (v == null) return 1;
			if (v.optInt("Status") != 1) return 4;
		}
		return 0;
	}

	static JSONObject validation(Store store, JSONObject u, JSONObject d) throws Exception {
		for (JSONObject v : store.where("ValidateMessages", "UserId", u.get("UserID"))) {
			if (Store.same(v.get("DoctorUserId"), d.get("UserId"))) return v;
		}
		return null;
	}

	interface Key {
		String of(JSONObject row) throws Exception;
	}

	/** Sorts rows by a text key (dates as yyyy-MM-dd HH:mm), stably. */
	static void sortBy(List<JSONObject> rows, Key key, boolean descending) {
		rows.sort((a, b) -> {
			try {
				int c = key.of(a).compareTo(key.of(b));
				return descending ? -c : c;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** An IsSuccess:false answer that still carries ReturnData (the envelope takes r.top last). */
	static Object refuse(Req r, int code, String message, Object data) throws Exception {
		r.top.put("IsSuccess", false).put("ReturnCode", String.valueOf(code));
		r.message = message;
		return data;
	}

	// ---- service orders ----

	static String start(JSONObject o) throws Exception {
		return o.has("StartDate") ? o.getString("StartDate") : Store.date(o.getInt("StartDay"));
	}

	static String end(JSONObject o) throws Exception {
		return o.has("EndDate") ? o.getString("EndDate") : Store.date(o.getInt("StartDay") + SERVICE_DAYS);
	}

	/** The user's paid orders with the doctor, oldest service first. */
	static List<JSONObject> paidOrders(Store store, Object userId, Object doctorUserId) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : store.where("ServiceOrders", "UserId", userId)) {
			if (o.optBoolean("Paid") && Store.same(o.get("DoctorUserId"), doctorUserId)) out.add(o);
		}
		sortBy(out, AskEndpoints::start, false);
		return out;
	}

	/** Whether a paid service of the type (0 = any) runs today or later. */
	static boolean active(Store store, JSONObject u, JSONObject d, int serviceType) throws Exception {
		for (JSONObject o : paidOrders(store, u.get("UserID"), d.get("UserId"))) {
			if ((serviceType == 0 || o.optInt("ServiceType") == serviceType) && end(o).compareTo(Store.date(0)) > 0) return true;
		}
		return false;
	}

	/** Days left of the paid service (0 when it has ended). */
	static int remainDays(List<JSONObject> paid) throws Exception {
		String last = Store.date(0);
		for (JSONObject o : paid) if (end(o).compareTo(last) > 0) last = end(o);
		return daysBetween(Store.date(0), last);
	}

	static int daysBetween(String from, String to) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		return (int) Math.round((f.parse(to).getTime() - f.parse(from).getTime()) / 86400000.0);
	}

	static String plusDays(String date, int days) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		return f.format(new Date(f.parse(date).getTime() + days * 86400000L + 3600000L));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/**
	 * A new unpaid order (ReturnData = its OrderNO). A private service needs a free place unless it
	 * renews a running one, which is only taken in its last week.
	 */
	static Object createOrder(Req r, int serviceType) throws Exception {
		JSONObject u = r.needUser(), d = needDoctor(r.store, r.str("DoctorUserId"));
		if (serviceType == 1 ? !isPrivate(d) : !isOnline(r.store, d)) throw StubServer.fail(ASK_MESSAGES[2]);
		List<JSONObject> paid = paidOrders(r.store, u.get("UserID"), d.get("UserId"));
		int remain = remainDays(paid);
		if (remain >= 7) throw StubServer.fail("您已订购该医生的服务，请下个月再续！");
		if (serviceType == 1 && remain == 0 && d.optInt("SurplusPeopleAmount") <= 0) throw StubServer.fail(ASK_MESSAGES[3]);
		JSONObject o = r.store.add("ServiceOrders", "OrderId", new JSONObject().put("UserId", u.get("UserID"))
				.put("DoctorUserId", d.get("UserId")).put("ServiceType", serviceType).put("Price", d.opt("ServicePrice"))
				.put("Paid", false).put("CreateDate", now()));
		o.put("OrderNO", (serviceType == 1 ? "PD" : "OH") + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ String.format("%04d", o.getInt("OrderId")));
		r.message = "订单已生成，请支付";
		return o.getString("OrderNO");
	}

	static JSONObject ownOrder(Req r, JSONObject u) throws Exception {
		JSONObject o = r.store.find("ServiceOrders", "OrderNO", r.str("OrderNO"));
		if (o == null || !Store.same(o.get("UserId"), u.get("UserID"))) throw StubServer.fail("该订单不存在");
		return o;
	}

	/** The payment page the app's WebView opens: the order and its state; it takes no payment. */
	static Object paymentPage(Req r) throws Exception {
		JSONObject o = r.store.find("ServiceOrders", "OrderNO", r.str("OrderNO"));
		StringBuilder html = new StringBuilder("<html><head><meta charset='utf-8'><title>支付</title></head><body>");
		if (o == null) {
			html.append("<p>该订单不存在</p><p><a href='JS2OCERROR://button:back'>返回</a></p>");
		} else {
			JSONObject d = needDoctor(r.store, o.get("DoctorUserId"));
			boolean paid = o.optBoolean("Paid");
			html.append("<h3>").append(o.getInt("ServiceType") == 1 ? "远程医生服务" : "网络医院服务").append("</h3>")
					.append("<p>订单号：").append(o.getString("OrderNO")).append("</p>")
					.append("<p>医生：").append(d.getString("DoctorName")).append("</p>")
					.append("<p>金额：￥").append(o.opt("Price")).append("/月</p>")
					.append("<p>支付方式：").append(o.optInt("PaymentType") == 0 ? "支付宝" : "银联").append("</p>")
					.append("<p>状态：").append(paid ? "已支付" : "未支付").append("</p>")
					.append(paid ? "<p><a href='JS2OC://button:back'>完成</a></p>" : "<p>本服务器不办理支付，订单仍未支付。</p><p><a href='JS2OCERROR://button:back'>返回</a></p>");
		}
		return new StubServer.Page(html.append("</body></html>").toString());
	}

	/** The address the request came to, for addresses the app is to load from this server. */
	static String base(Req r) {
		return "http://" + r.host + "/";
	}

	// ---- the first medical record ----

	/**
	 * The account's dossier base (MedicalRecordBases, one per user: MedicalRecordBaseId, UserId,
	 * RealName, Sex, Birthday, ProvinceId, CityId, IsMarried, HomeAddress, Telephone, Disease,
	 * DiseaseHistory) and, when any visit field is given, its first MedicalRecords row (Id,
	 * UserId, MedicalRecordBaseId, HospitalName, DepartmentId, DepartmentName, DoctorName,
	 * SeeDactorDate, Disease, DoctorAdvice, OrderId). Answers the login object, now with
	 * IsMedicalRecords "true".
	 */
	static Object firstDossier(Req r) throws Exception {
		JSONObject u = r.needUser();
		if (r.str("RealName").isEmpty()) throw StubServer.fail("请输入真实姓名！");
		if (r.str("Birthday").isEmpty()) throw StubServer.fail("出生日期没有进行选择！");
		JSONObject base = r.store.find("MedicalRecordBases", "UserId", u.get("UserID"));
		if (base == null) base = r.store.add("MedicalRecordBases", "MedicalRecordBaseId", new JSONObject().put("UserId", u.get("UserID")));
		JSONObject city = r.store.find("Cities", "Id", r.str("CityId"));
		base.put("RealName", r.str("RealName")).put("Sex", r.num(0, "Sex")).put("Birthday", r.str("Birthday"))
				.put("ProvinceId", city == null ? r.str("ProvinceId") : city.get("ProvinceId")).put("CityId", r.str("CityId"))
				.put("IsMarried", r.bool("IsMarriage")).put("HomeAddress", r.str("HomeAddress")).put("Telephone", r.str("Phone"))
				.put("Disease", r.str("Disease")).put("DiseaseHistory", r.str("DiseaseHistory"));
		JSONObject rec = r.obj("MedicalRecord");
		boolean any = false;
		for (String k : new String[] { "HospitalName", "DepartmentName", "DoctorName", "SeeDactorDate", "Disease", "DoctorAdvice" }) {
			any |= !rec.optString(k).trim().isEmpty();
		}
		if (any) {
			if (rec.optString("SeeDactorDate").trim().isEmpty() || rec.optString("Disease").trim().isEmpty()) {
				throw StubServer.fail("请填写就诊时间和确诊疾病！");
			}
			JSONObject row = new JSONObject().put("UserId", u.get("UserID")).put("MedicalRecordBaseId", base.get("MedicalRecordBaseId")).put("OrderId", 0);
			for (String k : new String[] { "HospitalName", "DepartmentId", "DepartmentName", "DoctorName", "SeeDactorDate", "Disease", "DoctorAdvice" }) {
				row.put(k, rec.has(k) ? rec.get(k) : "");
			}
			r.store.add("MedicalRecords", "Id", row);
		}
		r.message = "病历资料已保存";
		return UserEndpoints.loginObject(r.store, u, r.str("PassWord"));
	}
}
