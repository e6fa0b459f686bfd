/*
 * StubServer endpoints (replacement backend, written from the app's calls): the older booking
 * screens (activity/yygh) - YyghService/* and YuyueAffirm/* over the same hospitals, departments,
 * doctors, schedules and bookings (Treatments) as the current booking, under the older names
 * (HosId, KsName, Zhicheng, HospitalNumber = the hospital's Id, DepartmentNumber = the
 * department's Id, DoctorNumber = the doctor's Id); the older doctor page's QAService calls (the
 * booking notes are MoreEndpoints' yyxzService calls). The older calls name no user: HKRestClient
 * answers the server's Basic challenge (Req.needUser). Some older answers are a JSON object sent
 * as a JSON string (wrapped), which the screens unwrap.
 */
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YyghEndpoints {
	/** The older booking states: 0 booked, 1 cancelled, 2 seen, 6 past. */
	static final String[] STATES = { "已登记", "已取消", "已就诊", "", "", "", "已过期" };

	static void register(StubServer s) {
		s.on("YyghService/GetYYGHCity", r -> Store.view(r.store.where("Cities", "IsOpen", true), "Id", "Name"));
		s.on("YyghService/GetAreaByCityId", r -> Store.view(r.store.where("Areas", "CityId", r.str("cityId")), "Id", "Name"));
		s.on("YyghService/GetHY_HospitalAll", r -> hospitals(r, "0", "0", ""));
		s.on("YyghService/GetByHospitalNameHY_Hospital", r -> hospitals(r, r.str("cityID"), "0", r.str("hospitalName")));
		s.on("YyghService/GetHY_HospitalList", r -> hospitals(r, r.str("cityID"), r.str("areaId"), r.str("hosName")));
		s.on("YyghService/GetHY_HospitalDetails", r -> Store.view(r.store.need("Hospitals", "Id", r.str("hospitalID")), "Description"));
		s.on("YyghService/GetHY_HospitalDepartmentsAll", r -> departments(r, r.store.where("Departments", "HospitalId", r.str("hospitalID"))));
		s.on("YyghService/GetBydepartmentsNameDepartmentsView", r -> {
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (JSONObject d : r.store.rows("Departments")) {
				boolean inCity = BookingEndpoints.any(r.str("cityID")) || Store.same(hospital(r, d).get("CityId"), r.str("cityID"));
				if (inCity && (BookingEndpoints.any(r.str("ksID")) || Store.same(d.get("ProDeptId"), r.str("ksID")))) hits.add(d);
			}
			return departments(r, hits);
		});
		s.on("YyghService/GetHY_HospitalDepartmentsDetails", r -> {
			JSONObject intro = r.store.find("DepartmentIntros", "DepartmentId", r.store.need("Departments", "Id", r.str("ksID")).get("Id"));
			return new JSONObject().put("KsDesc", intro == null ? "" : intro.get("KsDesc"));
		});
		s.on("YyghService/GetHY_DoctorAll", r -> doctors(r, r.store.where("Doctors", "DepartmentId", r.str("DepartmentNumber"))));
		s.on("YyghService/GetByDoctorNameHY_DoctorView", r -> {
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (JSONObject d : r.store.rows("Doctors")) {
				boolean inCity = BookingEndpoints.any(r.str("cityID")) || Store.same(r.store.need("Hospitals", "Id", d.get("HospitalId")).get("CityId"), r.str("cityID"));
				if (inCity && d.getString("DoctorName").contains(r.str("doctorName"))) hits.add(d);
			}
			return doctors(r, hits);
		});
		s.on("YyghService/GetHY_DoctorDetail", r -> Store.view(r.store.need("Doctors", "Id", r.arg(0)), "Hobby"));
		s.on("YyghService/GetPB_All", YyghEndpoints::schedules);
		s.on("YyghService/GetDoctorGroupNumberList", r -> {
			JSONObject pb = r.store.need("Schedules", "PbId", r.str("pbId"));
			StringBuilder up = new StringBuilder();
			JSONArray slots = pb.getJSONArray("Slots");
			List<JSONObject> free = BookingEndpoints.freeSlots(r.store, pb);
			for (int i = 0; i < slots.length(); i++) {
				long id = pb.getLong("PbId") * 100 + i + 1;
				boolean open = false;
				for (JSONObject f : free) open |= f.getLong("HaoYuanId") == id;
				// free flag, time, @ the slot's id (the screen books it as SchId)
				up.append(i == 0 ? "" : "&").append(open ? 1 : 0).append(',').append(slots.getString(i)).append('@').append(id);
			}
			return wrapped(new JSONObject().put("ReturnData", new JSONArray().put(new JSONObject().put("UpCount", up.toString()))));
		});
		s.on("YuyueAffirm/HY_FamilyUserYY", r -> {
			List<JSONObject> named = new ArrayList<JSONObject>();
			for (JSONObject f : r.store.where("Families", "UserId", r.needUser().get("UserID"))) {
				if (!f.optString("RealName").isEmpty()) named.add(f);
			}
			return Store.view(named, "FamilyUserID=FamilyID", "ReName=RealName", "Phone");
		});
		s.on("YuyueAffirm/GetYY_PBCollect", r -> {
			JSONObject d = r.store.need("Doctors", "Id", r.store.need("Schedules", "PbId", r.str("PbId")).get("DoctorId"));
			return new JSONObject().put("HospitalName", r.store.need("Hospitals", "Id", d.get("HospitalId")).get("HospitalName"))
					.put("KsName", r.store.need("Departments", "Id", d.get("DepartmentId")).get("DeptName"));
		});
		s.on("YuyueAffirm/addYYOk", YyghEndpoints::book);
		s.on("YyghService/GetAppoinetMentState", r -> {
			JSONObject t = r.store.find("Treatments", "Id", r.str("treatmentID"));
			boolean booked = t != null && t.getInt("Status") == 0;
			return wrapped(new JSONObject().put("ReturnData", booked ? "1" : "0").put("ReturnMessage", booked ? "预约成功" : "预约未成功"));
		});
		s.on("YyghService/GetJT_TreatmentDetail", r -> {
			JSONObject t = r.store.need("Treatments", "Id", r.str("id"));
			return Store.view(t, "TreatmentCode", "HospitalName", "KsName=DepartmentName", "DoctorName", "UserName=RealName")
					.put("SeeDoctorTime", t.getString("SeeDate") + " " + t.getString("ShowTime")).put("State", STATES[state(t)]);
		});
		s.on("YuyueAffirm/GetJT_TreatmentStatusAll", r -> {
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (JSONObject t : r.store.where("Treatments", "UserId", r.needUser().get("UserID"))) {
				if (state(t) == r.num(0, "status")) hits.add(0, t);
			}
			r.message = "操作成功";
			JSONArray out = new JSONArray();
			for (JSONObject t : r.page(hits)) {
				out.put(Store.view(t, "Id", "HospitalName", "DoctorName", "KsName=DepartmentName")
						.put("SeeDoctorTime", t.getString("SeeDate") + " " + t.getString("ShowTime")));
			}
			return out;
		});
		s.on("YyghService/UpdateYY_PBDetailAndYY_PBUseTreatCode", r -> {
			JSONObject u = r.needUser(), t = r.store.find("Treatments", "TreatmentCode", r.str("treatCode"));
			String message = "退号成功!";
			if (t == null || !Store.same(t.get("UserId"), u.get("UserID"))) message = "该预约不存在";
			else if (state(t) != 0) message = "该预约已不能退号";
			else t.put("Status", 1);
			return wrapped(new JSONObject().put("ReturnMessage", message));
		});
		s.on("QAService/GetDoctorDetails", r -> {
			JSONObject d = AskEndpoints.needDoctor(r.store, r.str("BeViewUserId")), u = r.user();
			int services = AskEndpoints.services(r.store, d);
			return AskEndpoints.doctorView(r.store, d, u).put("Description", d.optString("Description")).put("DoctorServiceType", services)
					.put("CanAskQuestion", u != null && AskEndpoints.askCode(r.store, u, d, services == 2 ? 2 : 1) == 0);
		});
		// the older check: with ServiceType 1, whether the user may order the doctor's service
		s.on("QAService/CheckCanAskQuestion", r -> {
			int type = r.num(0, "ServiceType");
			int code = AskEndpoints.askCode(r.store, r.needUser(), AskEndpoints.needDoctor(r.store, r.str("DoctorUserId")), type);
			if (code == 0 || type == 1 && code == 5) return "";
			throw StubServer.fail(AskEndpoints.ASK_MESSAGES[code], code);
		});
	}

	/** A JSON object sent as a JSON string. */
	static StubServer.Page wrapped(JSONObject o) {
		return new StubServer.Page(JSONObject.quote(o.toString()).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	static JSONObject hospital(Req r, JSONObject department) throws Exception {
		return r.store.need("Hospitals", "Id", department.get("HospitalId"));
	}

	/** Hospitals by city, district (0 = all) and name part, a page (i / pageIndex) of them. */
	static Object hospitals(Req r, String city, String area, String name) throws Exception {
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject h : r.store.rows("Hospitals")) {
			if ((BookingEndpoints.any(city) || Store.same(h.get("CityId"), city)) && (BookingEndpoints.any(area) || Store.same(h.get("AreaId"), area))
					&& h.getString("HospitalName").contains(name)) hits.add(h);
		}
		return Store.view(r.page(hits), "HosId=Id", "HosName=HospitalName", "HosTel=Telphone", "HosAddress=Address", "HospitalNumber=Id");
	}

	static Object departments(Req r, List<JSONObject> rows) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject d : r.page(rows)) {
			out.put(Store.view(d, "Id", "KsName=DeptName", "DepartmentNumber=Id", "HospitalNumber=HospitalId")
					.put("HospitalName", hospital(r, d).get("HospitalName")).put("HaoYuanCount", BookingEndpoints.free(r.store, "DepartmentId", d.get("Id"))));
		}
		return out;
	}

	static Object doctors(Req r, List<JSONObject> rows) throws Exception {
		return Store.view(r.page(rows), "Id", "DoctorName", "Zhicheng=ZcName", "Hobby", "PicPath=IconUrl");
	}

	/** YY_PB_ALL + doctor id / page: the doctor's schedules with their free slots (SurplusNums). */
	static Object schedules(Req r) throws Exception {
		JSONObject d = r.store.need("Doctors", "Id", r.arg(0));
		JSONObject h = r.store.need("Hospitals", "Id", d.get("HospitalId"));
		r.p.put("pageIndex", r.arg(1));
		JSONArray out = new JSONArray();
		for (JSONObject pb : r.page(r.store.where("Schedules", "DoctorId", d.get("Id")))) {
			out.put(new JSONObject().put("PbId", pb.get("PbId")).put("PbDate", Store.date(pb.getInt("Day"))).put("WeekDay", Store.weekday(pb.getInt("Day")))
					.put("IsUp", pb.getInt("TimeType") == 1 ? "上午" : "下午").put("SurplusNums", BookingEndpoints.freeSlots(r.store, pb).size())
					.put("SupplieNumber", h.get("SupplieNumber")).put("HospitalNumber", h.get("Id")).put("DepartmentNumber", d.get("DepartmentId"))
					.put("DoctorNumber", d.get("Id")).put("HospitalName", h.get("HospitalName"))
					.put("KsName", r.store.need("Departments", "Id", d.get("DepartmentId")).get("DeptName")));
		}
		return out;
	}

	/** addYYOk: books the slot SchId of the schedule PbId for the user's patient FamilyUserId; ReturnData the booking's Id, "0" when refused. */
	static Object book(Req r) throws Exception {
		JSONObject u = r.needUser(), info = r.obj("info");
		JSONObject pb = r.store.find("Schedules", "PbId", info.optString("PbId")), f = r.store.find("Families", "FamilyID", info.optString("FamilyUserId"));
		JSONObject slot = null;
		for (JSONObject free : pb == null ? new ArrayList<JSONObject>() : BookingEndpoints.freeSlots(r.store, pb)) {
			if (Store.same(free.get("HaoYuanId"), info.optString("SchId"))) slot = free;
		}
		String refused = f == null || !Store.same(f.get("UserId"), u.get("UserID")) ? "请选择就诊人" : slot == null ? "该号源已被预约，请选择其他时段" : null;
		if (refused != null) return wrapped(new JSONObject().put("ReturnData", "0").put("ReturnMessage", refused));
		return wrapped(new JSONObject().put("ReturnData", String.valueOf(BookingEndpoints.book(r.store, u, f, pb, slot).get("Id"))).put("ReturnMessage", "预约成功"));
	}

	/** The older state of a booking (see STATES). */
	static int state(JSONObject t) throws Exception {
		if (t.getInt("Status") != 0) return t.getInt("Status");
		return t.getString("SeeDate").compareTo(Store.date(0)) >= 0 ? 0 : 6;
	}
}
