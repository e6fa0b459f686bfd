/*
 * StubServer endpoints (replacement backend, written from the app's calls): the medical-record
 * folder (病历夹) of the settings tab - the account's base record (MedicalRecordBases, one per
 * account; the tab badge and the login object's IsMedicalRecords look for it), its visit records
 * (MedicalRecords) and the department list a visit record picks from.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DossierEndpoints {
	static void register(StubServer s) {
		s.on("MedicalRecordService/GetHospitalDepartments", r -> Store.view(r.store.rows("ProfessionDepartments"), "ID=Id", "DepartmentsName=Name"));
		s.on("MedicalRecordService/GetMedicalRecordList", r -> new JSONObject().put("MedicalRecords", records(r.store, r.needUser(), r)));
		s.on("MedicalRecordService/AddMedicalRecord", r -> {
			JSONObject u = r.needUser();
			JSONObject m = new JSONObject().put("UserId", u.get("UserID"));
			fill(r, m);
			r.store.add("MedicalRecords", "Id", m);
			r.message = "添加就诊日志成功";
			return "";
		});
		s.on("MedicalRecordService/UpdateMedicalRecord", r -> {
			fill(r, mine(r, "MedicalRecords", "Id", r.str("MedicalRecordId"), "该就诊日志不存在"));
			r.message = "修改就诊日志成功";
			return "";
		});
		s.on("MedicalRecordService/PreviewMedicalRecord", r -> {
			JSONObject u = r.needUser();
			return new JSONObject().put("MedicalRecordBase", base(r.store, u)).put("MedicalRecords", records(r.store, u, null));
		});
		s.on("MedicalRecordService/UpdateFamilyUserInfo", r -> {
			JSONObject u = r.needUser();
			if (r.str("RealName").isEmpty()) throw StubServer.fail("请输入真实姓名");
			JSONObject b = r.store.find("MedicalRecordBases", "UserId", u.get("UserID"));
			if (b == null) b = r.store.add("MedicalRecordBases", "MedicalRecordBaseId", new JSONObject().put("UserId", u.get("UserID")));
			b.put("RealName", r.str("RealName")).put("Sex", r.num(0, "Sex")).put("Birthday", r.str("Birthday"))
					.put("ProvinceId", r.str("ProvinceId")).put("CityId", r.str("CityId")).put("IsMarried", r.bool("IsMarriage"))
					.put("HomeAddress", r.str("HomeAddress")).put("Telephone", r.str("Phone"))
					.put("Disease", r.str("Disease")).put("DiseaseHistory", r.str("DiseaseHistory"));
			r.message = "病历资料保存成功";
			return UserEndpoints.loginObject(r.store, u, r.str("PassWord"));
		});
	}

	/** The logged-in user's row of the table whose idField is the id, else an IsSuccess:false answer with the message. */
	static JSONObject mine(Req r, String table, String idField, String id, String missing) throws Exception {
		JSONObject u = r.needUser(), row = r.store.find(table, idField, id);
		if (row == null || !Store.same(row.get("UserId"), u.get("UserID"))) throw StubServer.fail(missing);
		return row;
	}

	/** A visit record from the request; the date and the diagnosis are needed. */
	static void fill(Req r, JSONObject m) throws Exception {
		if (r.str("SeeDactorDate").isEmpty() || r.str("Disease").isEmpty()) throw StubServer.fail("请完善就诊时间和确诊疾病!");
		m.put("HospitalName", r.str("HospitalName")).put("DepartmentId", r.num(0, "DepartmentId"))
				.put("DepartmentName", r.str("DepartmentName")).put("DoctorName", r.str("DoctorName"))
				.put("SeeDactorDate", r.str("SeeDactorDate")).put("Disease", r.str("Disease")).put("DoctorAdvice", r.str("DoctorAdvice"));
	}

	/**
	 * The user's visit records, latest visit first (one page of them when a request is given);
	 * OrderId is the visit's number in date order (1 = the first visit).
	 */
	static JSONArray records(Store store, JSONObject u, Req page) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>(store.where("MedicalRecords", "UserId", u.get("UserID")));
		rows.sort((a, b) -> {
			int d = a.optString("SeeDactorDate").compareTo(b.optString("SeeDactorDate"));
			return d != 0 ? d : Long.compare(a.optLong("Id"), b.optLong("Id"));
		});
		List<JSONObject> latest = new ArrayList<JSONObject>();
		for (int i = rows.size() - 1; i >= 0; i--) {
			latest.add(Store.view(rows.get(i), "Id", "UserId", "HospitalName", "DepartmentId", "DepartmentName", "DoctorName",
					"SeeDactorDate", "Disease", "DoctorAdvice").put("OrderId", i + 1));
		}
		JSONArray out = new JSONArray();
		for (JSONObject m : page == null ? latest : page.page(latest)) out.put(m);
		return out;
	}

	/** The base record as the preview and the edit form read it; before one is saved, the account's own details. */
	static JSONObject base(Store store, JSONObject u) throws Exception {
		JSONObject b = store.find("MedicalRecordBases", "UserId", u.get("UserID"));
		if (b == null) {
			JSONObject f = UserEndpoints.self(store, u);
			b = new JSONObject().put("MedicalRecordBaseId", 0).put("RealName", f.optString("RealName"))
					.put("Sex", f.optInt("Sex") == 1 ? 1 : 0).put("Birthday", f.optString("BirthDate"))
					.put("ProvinceId", f.optString("ProvinceId")).put("CityId", f.optString("CityId")).put("IsMarried", false)
					.put("HomeAddress", "").put("Telephone", u.optString("Phone")).put("Disease", "").put("DiseaseHistory", "");
		}
		JSONObject city = store.find("Cities", "Id", b.opt("CityId"));
		return Store.view(b, "MedicalRecordBaseId", "RealName", "Sex", "Birthday", "ProvinceId", "CityId", "IsMarried",
				"HomeAddress", "Telephone", "Disease", "DiseaseHistory")
				.put("IsMarriedName", b.optBoolean("IsMarried") ? "已婚" : "未婚")
				.put("CityName", city == null ? "" : city.get("Name")).put("Age", age(b.optString("Birthday")));
	}

	/** Full years since a yyyy-MM-dd date; 0 when there is none. */
	static int age(String birth) {
		try {
			Calendar born = Calendar.getInstance(), now = Calendar.getInstance();
			born.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birth));
			int years = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
			if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) years--;
			return Math.max(years, 0);
		} catch (Exception e) {
			return 0;
		}
	}
}
