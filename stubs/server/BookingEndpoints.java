/*
 * StubServer endpoints (replacement backend, written from the app's calls): booking a hospital
 * appointment - open cities, districts, hospitals, departments, doctors, schedules and slots,
 * and the booking orders (Treatments) that ConfirmOrder/CreateOrder/CancelOrder work on.
 * A schedule's Day is its offset from today; its slots ("HH:mm-HH:mm") have the ids
 * PbId * 100 + n (n from 1); a slot is taken while a Treatment of Status 0 holds it.
 */
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookingEndpoints {
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(StubServer s) {
		s.on("AppointmentRegisters/GetOpenCityList", BookingEndpoints::openCities);
		s.on("AppointmentRegisters/GetCityAreaList", r -> {
			if (r.bool("IsGetProvince")) return Store.view(r.store.rows("Provinces"), "Id", "Name");
			if (r.bool("IsGetCity")) return Store.view(r.store.where("Cities", "ProvinceId", r.str("Id")), "Id", "Name");
			return Store.view(r.store.where("Areas", "CityId", r.str("Id")), "Id", "Name");
		});
		s.on("AppointmentRegisters/GetHospitalList", BookingEndpoints::hospitals);
		s.on("AppointmentRegisters/GetHospitalDetail", r -> Store.view(r.store.need("Hospitals", "Id", r.str("HospitalId")),
				"Id", "HospitalName", "Description", "Telphone", "Address", "BusLine"));
		s.on("AppointmentRegisters/GetDepartmentList", BookingEndpoints::departments);
		s.on("AppointmentRegisters/GetPreDepartmentList", r -> {
			JSONArray out = Store.view(r.store.rows("ProfessionDepartments"), "Id", "DeptName=Name");
			return r.bool("IsShowSelectlAll") ? withAll(out, new JSONObject().put("Id", 0).put("DeptName", "全部科室")) : out;
		});
		s.on("AppointmentRegisters/GetDoctorList", BookingEndpoints::doctors);
		s.on("AppointmentRegisters/GetDoctorDetail", r -> {
			JSONObject d = r.store.need("Doctors", "Id", r.str("DoctorId"));
			return Store.view(d, "Id", "DoctorName", "ZcName", "Hobby", "IconUrl", "UserId", "Description")
					.put("HospitalName", r.store.need("Hospitals", "Id", d.get("HospitalId")).get("HospitalName"))
					.put("DepartmentName", r.store.find("Departments", "Id", d.get("DepartmentId")).get("DeptName"));
		});
		s.on("AppointmentRegisters/GetDoctorPaiBan", BookingEndpoints::paiBan);
		s.on("AppointmentRegisters/ConfirmOrder", BookingEndpoints::confirmOrder);
		s.on("AppointmentRegisters/CreateOrder", BookingEndpoints::createOrder);
		s.on("AppointmentRegisters/GetTreatmentList", r -> {
			JSONObject u = r.needUser();
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (JSONObject t : r.store.where("Treatments", "UserId", u.get("UserID"))) {
				boolean coming = t.getInt("Status") == 0 && t.getString("SeeDate").compareTo(Store.date(0)) >= 0;
				if (coming == (r.num(0, "Status") == 0)) hits.add(0, t);
			}
			JSONArray out = new JSONArray();
			for (JSONObject t : r.page(hits)) {
				out.put(Store.view(t, "Id", "HospitalName", "DoctorName", "DepartmentName", "TreatmentCode", "RealName")
						.put("SeeDoctorTime", t.getString("SeeDate") + " " + t.getString("ShowTime"))
						.put("IconUrl", r.store.need("Doctors", "Id", t.get("DoctorId")).get("IconUrl")));
			}
			return out;
		});
		s.on("AppointmentRegisters/CancelOrder", r -> {
			JSONObject u = r.needUser();
			JSONObject t = r.store.find("Treatments", "Id", r.str("TreatmentId"));
			if (t == null || !Store.same(t.get("UserId"), u.get("UserID"))) throw StubServer.fail("该预约不存在");
			if (t.getInt("Status") != 0) throw StubServer.fail("该预约已取消或已就诊");
			t.put("Status", 1);
			r.message = "取消预约成功";
			return "";
		});
	}

	static JSONArray withAll(JSONArray rows, JSONObject all) throws Exception {
		JSONArray out = new JSONArray().put(all);
		for (int i = 0; i < rows.length(); i++) out.put(rows.get(i));
		return out;
	}

	/** Open cities (IsRecommend: the recommended ones) with their hospital and doctor counts; IsShowSelectlAll adds 全部 (Id 0) first. */
	static Object openCities(Req r) throws Exception {
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject c : r.store.where("Cities", "IsOpen", true)) {
			if (!r.bool("IsRecommend") || c.optBoolean("IsRecommend")) hits.add(c);
		}
		JSONArray out = new JSONArray();
		for (JSONObject c : r.page(hits)) {
			int doctors = 0;
			for (JSONObject h : r.store.where("Hospitals", "CityId", c.get("Id"))) doctors += r.store.where("Doctors", "HospitalId", h.get("Id")).size();
			out.put(Store.view(c, "Id", "Name", "PicPath").put("HospitalCount", r.store.where("Hospitals", "CityId", c.get("Id")).size()).put("DoctorCount", doctors));
		}
		return r.bool("IsShowSelectlAll") ? withAll(out, new JSONObject().put("Id", 0).put("Name", "全部").put("PicPath", "").put("HospitalCount", r.store.rows("Hospitals").size())) : out;
	}

	/** Hospitals by city, district (0 = all), name part, recommended only, with free slots only. */
	static Object hospitals(Req r) throws Exception {
		String city = r.str("CityId"), area = r.str("DistrictId", "AreaId"), name = r.str("HospitalName");
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject h : r.store.rows("Hospitals")) {
			if (!any(city) && !Store.same(h.get("CityId"), city)) continue;
			if (!any(area) && !Store.same(h.get("AreaId"), area)) continue;
			if (!h.getString("HospitalName").contains(name)) continue;
			if (r.bool("IsRecommend") && !h.optBoolean("IsRecommend")) continue;
			if (r.bool("HasHaoYuan") && free(r.store, "HospitalId", h.get("Id")) == 0) continue;
			hits.add(h);
		}
		JSONArray out = new JSONArray();
		for (JSONObject h : r.page(hits)) {
			out.put(Store.view(h, "Id", "HospitalName", "IconUrl", "IsHealthCheck", "BusLine", "OnlieHospitalId", "SupplieNumber")
					.put("HaoYuanCount", free(r.store, "HospitalId", h.get("Id"))));
		}
		return out;
	}

	/** An absent, empty or 0 filter value, meaning all. */
	static boolean any(String v) {
		return v.isEmpty() || v.equals("0") || v.equals("-1");
	}

	static Object departments(Req r) throws Exception {
		String city = r.str("CityId"), hosp = r.str("HospId", "HospitalId"), pro = r.str("ProDeptId"), name = r.str("DeptName");
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject d : r.store.rows("Departments")) {
			JSONObject h = r.store.need("Hospitals", "Id", d.get("HospitalId"));
			boolean inPlace = !any(hosp) ? Store.same(h.get("Id"), hosp) : any(city) || Store.same(h.get("CityId"), city);
			if (!inPlace) continue;
			if (!any(pro) && !Store.same(d.get("ProDeptId"), pro)) continue;
			// the older department list sends its hospital's name as DeptName
			if (d.getString("DeptName").contains(name) || h.getString("HospitalName").contains(name)) hits.add(d);
		}
		JSONArray out = new JSONArray();
		for (JSONObject d : r.page(hits)) {
			JSONObject h = r.store.need("Hospitals", "Id", d.get("HospitalId"));
			out.put(Store.view(d, "Id", "DeptName").put("HospitalName", h.get("HospitalName"))
					.put("SupplieNumber", h.get("SupplieNumber")).put("HaoYuanCount", free(r.store, "DepartmentId", d.get("Id"))));
		}
		return out;
	}

	static Object doctors(Req r) throws Exception {
		String city = r.str("CityId"), hosp = r.str("HospId", "HospitalId"), dept = r.str("DeptId"), name = r.str("DoctorName");
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject d : r.store.rows("Doctors")) {
			JSONObject h = r.store.need("Hospitals", "Id", d.get("HospitalId"));
			if (!any(city) && !Store.same(h.get("CityId"), city)) continue;
			if (!any(hosp) && !Store.same(h.get("Id"), hosp)) continue;
			if (!any(dept) && !Store.same(d.get("DepartmentId"), dept)) continue;
			if (d.getString("DoctorName").contains(name)) hits.add(d);
		}
		JSONArray out = new JSONArray();
		for (JSONObject d : r.page(hits)) {
			out.put(Store.view(d, "Id", "DoctorName", "ZcName", "Hobby", "IconUrl", "UserId")
					.put("SupplieNumber", r.store.need("Hospitals", "Id", d.get("HospitalId")).get("SupplieNumber"))
					.put("HaoYuanCount", free(r.store, "Id", d.get("Id")))
					.put("HasWorkstation", d.optInt("DoctorServiceType") == 1));
		}
		return out;
	}

	/** The doctor's schedules from today on, with the free slots of each (ResetCount). */
	static Object paiBan(Req r) throws Exception {
		JSONObject d = r.store.need("Doctors", "Id", r.str("DoctorId"));
		JSONObject h = r.store.need("Hospitals", "Id", d.get("HospitalId"));
		JSONArray list = new JSONArray();
		for (JSONObject pb : r.page(r.store.where("Schedules", "DoctorId", d.get("Id")))) {
			list.put(new JSONObject().put("PbId", pb.get("PbId")).put("WorkDate", Store.date(pb.getInt("Day")))
					.put("DayOrWeek", Store.weekday(pb.getInt("Day")))
					.put("StrTimeType", pb.getInt("TimeType") == 1 ? "上午" : "下午").put("TimeType", pb.get("TimeType"))
					.put("ResetCount", freeSlots(r.store, pb).size()).put("DoctorId", d.get("Id")));
		}
		return new JSONObject().put("IsSpecialHospital", h.optBoolean("IsSpecialHospital")).put("ShowOrderUI", h.optInt("ShowOrderUI", 2))
				.put("Hobby", d.get("Hobby")).put("JopName", d.get("ZcName")).put("IconUrl", d.get("IconUrl"))
				.put("DoctorName", d.get("DoctorName")).put("PaiBanList", list);
	}

	/** The booking form: the schedule's free slots and the user's patients with their cards. */
	static Object confirmOrder(Req r) throws Exception {
		JSONObject u = r.needUser();
		JSONObject pb = schedule(r);
		JSONObject d = r.store.need("Doctors", "Id", pb.get("DoctorId"));
		JSONArray families = new JSONArray();
		for (JSONObject f : r.store.where("Families", "UserId", u.get("UserID"))) {
			JSONObject type = r.store.find("CardTypes", "TypeID", f.opt("CardTypeID"));
			families.put(new JSONObject().put("FamilyId", f.get("FamilyID")).put("RealName", f.optString("RealName"))
					.put("CardNumber", f.optString("MedicalCardNumber"))
					.put("CardInfos", new JSONArray().put(new JSONObject().put("CardType", f.optInt("CardTypeID", 1))
							.put("CardName", type == null ? "" : type.get("Name")).put("CardNumber", f.optString("CardTypeNum")))));
		}
		JSONArray slots = new JSONArray();
		for (JSONObject slot : freeSlots(r.store, pb)) slots.put(slot);
		return new JSONObject().put("HospitalName", r.store.need("Hospitals", "Id", d.get("HospitalId")).get("HospitalName"))
				.put("DepartmentName", r.store.find("Departments", "Id", d.get("DepartmentId")).get("DeptName"))
				.put("DoctorName", d.get("DoctorName")).put("FamilyList", families).put("HaoYuans", slots);
	}

	/** Books a free slot of the schedule for one of the user's patients; ReturnData = the order number. */
	static Object createOrder(Req r) throws Exception {
		JSONObject u = r.needUser();
		JSONObject pb = schedule(r);
		JSONObject slot = null;
		for (JSONObject free : freeSlots(r.store, pb)) {
			if (Store.same(free.get("HaoYuanId"), r.str("HaoYuanId"))) slot = free;
		}
		if (slot == null) throw StubServer.fail("该号源已被预约，请选择其他时段");
		JSONObject f = r.store.find("Families", "FamilyID", r.str("FamilyUserId"));
		if (f == null || !Store.same(f.get("UserId"), u.get("UserID"))) throw StubServer.fail("请选择就诊人");
		if (!r.str("GetCodeNumber").isEmpty()) f.put("MedicalCardNumber", r.str("GetCodeNumber"));
		r.message = "预约成功";
		return book(r.store, u, f, pb, slot).put("CardType", r.str("CardType")).put("CardNumber", r.str("CardNumber")).get("TreatmentCode");
	}

	/** Adds the booking (Treatments row, Status 0, a new 8-digit TreatmentCode) of the slot of the schedule for the patient. */
	static JSONObject book(Store store, JSONObject u, JSONObject f, JSONObject pb, JSONObject slot) throws Exception {
		JSONObject d = store.need("Doctors", "Id", pb.get("DoctorId"));
		return store.add("Treatments", "Id", new JSONObject().put("UserId", u.get("UserID")).put("FamilyUserId", f.get("FamilyID"))
				.put("RealName", f.optString("RealName")).put("DoctorId", d.get("Id")).put("DoctorName", d.get("DoctorName"))
				.put("HospitalName", store.need("Hospitals", "Id", d.get("HospitalId")).get("HospitalName"))
				.put("DepartmentName", store.find("Departments", "Id", d.get("DepartmentId")).get("DeptName"))
				.put("PbId", pb.get("PbId")).put("HaoYuanId", slot.get("HaoYuanId")).put("ShowTime", slot.get("ShowTime"))
				.put("SeeDate", Store.date(pb.getInt("Day"))).put("SeeTime", slot.getString("ShowTime").substring(0, 5))
				.put("Status", 0).put("TreatmentCode", String.format("%08d", RANDOM.nextInt(100000000))));
	}

	static JSONObject schedule(Req r) throws Exception {
		JSONObject pb = r.store.find("Schedules", "PbId", r.str("PaiBanId", "PbId"));
		if (pb == null) throw StubServer.fail("该排班不存在");
		return pb;
	}

	/** The schedule's slots that no Treatment of Status 0 holds: [{HaoYuanId, ShowTime}]. */
	static List<JSONObject> freeSlots(Store store, JSONObject pb) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray slots = pb.getJSONArray("Slots");
		for (int i = 0; i < slots.length(); i++) {
			long id = pb.getLong("PbId") * 100 + i + 1;
			boolean taken = false;
			for (JSONObject t : store.where("Treatments", "HaoYuanId", id)) taken |= t.getInt("Status") == 0;
			if (!taken) out.add(new JSONObject().put("HaoYuanId", id).put("ShowTime", slots.getString(i)));
		}
		return out;
	}

	/** Free slots of the doctors whose field (Id, HospitalId or DepartmentId) has the value. */
	static int free(Store store, String doctorField, Object value) throws Exception {
		int n = 0;
		for (JSONObject d : store.where("Doctors", doctorField, value)) {
			for (JSONObject pb : store.where("Schedules", "DoctorId", d.get("Id"))) n += freeSlots(store, pb).size();
		}
		return n;
	}


}
