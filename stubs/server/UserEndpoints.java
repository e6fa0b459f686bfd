/*
 * StubServer endpoints (replacement backend, written from the app's calls): the version check
 * and the new version's download, the tab badges, security codes, registration, login, regions and ID-card types.
 */
import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserEndpoints {
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(StubServer s) throws Exception {
		s.on("UserServices/GetAndroidVersionCode", UserEndpoints::versionCheck);
		// the file upgrade.UpdateManager downloads: a stand-in package (an empty zip archive), no real build
		s.on("download/hk515.apk", r -> new StubServer.Page(new byte[] { 'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				"application/vnd.android.package-archive"));
		s.on("UserServices/GetBubblingManager", UserEndpoints::bubbling);
		s.on("UserServices/GetSecurityCode", r -> securityCode(r, false));
		s.on("UserServices/GetSecurityCodeValidationPhone", r -> securityCode(r, true));
		s.on("UserServices/NewRegFamilyUser", UserEndpoints::newUser);
		s.on("UserServices/UserLogin", r -> {
			JSONObject u = r.user();
			if (u == null) throw StubServer.fail("用户名或密码错误");
			return loginObject(r.store, u, r.str("PassWord"));
		});
		s.on("UserServices/FamilyRealNameAuthentication", UserEndpoints::realName);
		s.on("UserServices/GetProvince", r -> Store.view(r.store.rows("Provinces"), "Id", "Name"));
		s.on("UserServices/GetCity", r -> Store.view(r.store.where("Cities", "ProvinceId", r.str("SID")), "Id", "Name"));
		s.on("UserServices/GetCardName", r -> Store.view(r.store.rows("CardTypes"), "TypeID", "Name"));
	}

	/**
	 * InitActivity: ReturnCode = the latest version name, ReturnMessage = its notes, ReturnData =
	 * 0 when the posted VersionNumber is current, else the record's UpdateType (1 update, 2 update
	 * or later, 4 notice), IsForce when the posted version is below ForceBelow.
	 */
	static Object versionCheck(Req r) throws Exception {
		JSONObject v = r.store.record("Version");
		String mine = r.str("VersionNumber"), latest = v.getString("VersionName");
		boolean older = compareVersions(mine, latest) < 0;
		r.top.put("ReturnCode", latest);
		r.top.put("IsForce", older && compareVersions(mine, v.getString("ForceBelow")) < 0);
		r.message = older ? v.getString("Message") : "当前已是最新版本";
		return older ? v.getInt("UpdateType") : 0;
	}

	/** Numeric comparison of dotted versions ("1.10" > "1.9"); missing parts count as 0. */
	static int compareVersions(String a, String b) throws Exception {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = part(x, i) - part(y, i);
			if (d != 0) return d;
		}
		return 0;
	}

	private static int part(String[] parts, int i) throws Exception {
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	/**
	 * The tab badges. IsNewQuestion: rows of QAMessages to the user (ToUserId) not yet read
	 * (IsRead false); IsNotice: notices to all (UserId 0) or to the user that it has not read (SetEndpoints.state);
	 * IsMedicalRecords: the user has no MedicalRecordBases row yet (the prompt to fill one in).
	 */
	static Object bubbling(Req r) throws Exception {
		JSONObject v = r.store.record("Version");
		JSONObject u = r.user();
		boolean question = false, notice = false, noDossier = false;
		if (u != null) {
			Object id = u.get("UserID");
			for (JSONObject m : r.store.where("QAMessages", "ToUserId", id)) question |= !m.optBoolean("IsRead");
			for (JSONObject n : r.store.rows("Notices")) {
				if ((n.optInt("UserId") == 0 || Store.same(n.opt("UserId"), id)) && SetEndpoints.state(r.store, n, u) == null) notice = true;
			}
			noDossier = r.store.find("MedicalRecordBases", "UserId", id) == null;
		}
		return new JSONObject().put("NewAppVersion", v.getString("VersionName"))
				.put("IsNewVersion", compareVersions(r.str("VersionNumber"), v.getString("VersionName")) < 0)
				.put("IsNewQuestion", question).put("IsNotice", notice).put("IsMedicalRecords", noDossier)
				.put("MedicalRecordMsg", noDossier ? "完善病历资料，医生更了解您的病情" : "");
	}

	/**
	 * Generates a six-digit code and keeps it against the phone (SecurityCodes). The app compares
	 * what the user types with ReturnData; there is no SMS here, so the message shows the code.
	 * The ValidationPhone variant first refuses a phone that an account already has.
	 */
	static Object securityCode(Req r, boolean unboundOnly) throws Exception {
		String phone = r.str("Phone");
		if (!phone.matches("1\\d{10}")) throw StubServer.fail("请输入正确的手机号码");
		if (unboundOnly && r.store.find("Users", "Phone", phone) != null) throw StubServer.fail("该手机号码已被绑定");
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		r.store.remove("SecurityCodes", "Phone", phone);
		r.store.add("SecurityCodes", "Id", new JSONObject().put("Phone", phone).put("Code", code)
				.put("Type", r.num(0, "IntSecurityCodeType")).put("Time", System.currentTimeMillis()));
		r.message = "短信验证码：" + code + "（已发送至" + phone + "）";
		return code;
	}

	/** For endpoints that take a code: true when it is the last one sent to the phone within 30 minutes; uses it up. */
	public static boolean takeCode(Store store, String phone, String code) throws Exception {
		JSONObject row = store.find("SecurityCodes", "Phone", phone);
		if (row == null || !row.getString("Code").equals(code.trim())
				|| System.currentTimeMillis() - row.getLong("Time") > 30 * 60000L) return false;
		store.remove("SecurityCodes", "Phone", phone);
		return true;
	}

	/** Registers an account (and its own patient row); a taken login name is refused. */
	static Object newUser(Req r) throws Exception {
		String name = r.str("LoginName"), pwd = r.str("PassWord");
		if (name.isEmpty() || pwd.isEmpty()) throw StubServer.fail("请输入帐号和密码");
		if (r.store.find("Users", "LoginName", name) != null) throw StubServer.fail("该帐号已被注册，请更换帐号");
		JSONObject u = r.store.add("Users", "UserID", new JSONObject().put("LoginName", name)
				.put("Password", StubServer.md5(pwd)).put("Phone", "").put("UserType", 3)
				.put("IsExperienceState", "1").put("CooperationSourceType", r.str("CooperationSourceType")));
		r.store.add("Families", "FamilyID", new JSONObject().put("UserId", u.get("UserID")).put("IsSelf", true)
				.put("RealName", "").put("Sex", 3).put("CardTypeID", 1).put("CardTypeNum", "").put("BirthDate", "")
				.put("ProvinceId", "").put("CityId", "").put("Phone", ""));
		return loginObject(r.store, u, pwd);
	}

	/** Real-name details for the account's own patient row; the account becomes a full one ("2"). */
	static Object realName(Req r) throws Exception {
		JSONObject u = r.needUser();
		String phone = r.str("Phone");
		JSONObject other = r.store.find("Users", "Phone", phone);
		if (!phone.isEmpty() && other != null && other != u) throw StubServer.fail("该手机号码已被其他帐号绑定");
		if (r.str("RealName").isEmpty() || r.str("CardTypeNum").isEmpty()) throw StubServer.fail("请填写真实姓名和证件号码");
		JSONObject self = self(r.store, u);
		self.put("RealName", r.str("RealName")).put("Sex", r.num(3, "Sex")).put("ProvinceId", r.str("SID"))
				.put("CityId", r.str("CID")).put("CardTypeID", r.num(1, "CardTypeID"))
				.put("CardTypeNum", r.str("CardTypeNum")).put("BirthDate", r.str("BirthDate")).put("Phone", phone);
		u.put("Phone", phone).put("IsExperienceState", "2");
		return loginObject(r.store, u, r.str("PassWord"));
	}

	/** Binds the phone to the account: its Users row, its own patient row and, for a doctor, the doctor's registration row. */
	static void phone(Store store, JSONObject user, String phone) throws Exception {
		user.put("Phone", phone);
		self(store, user).put("Phone", phone);
		JSONObject d = store.find("DoctorRegisters", "UserID", user.get("UserID"));
		if (d != null) d.put("Phone", phone);
	}

	/** The account's own patient row (Families, IsSelf). */
	public static JSONObject self(Store store, JSONObject user) throws Exception {
		for (JSONObject f : store.where("Families", "UserId", user.get("UserID"))) {
			if (f.optBoolean("IsSelf")) return f;
		}
		throw StubServer.fail("帐号资料不完整");
	}

	/**
	 * The login object that PropertiesManage.Save stores (all 19 fields, the weibo's IsOpentWebo and IsExperienceWeb too; PasswordDecrypt and Phone
	 * in the request cipher). AppointmentReminderInfo: the user's coming bookings (Treatments of
	 * Status 0 from today on) as a JSON text [{SeeDocDate, SeeDocTime (HH:mm), Msg}].
	 */
	public static JSONObject loginObject(Store store, JSONObject u, String password) throws Exception {
		Object id = u.get("UserID");
		JSONObject f = self(store, u);
		JSONObject city = store.find("Cities", "Id", f.opt("CityId")), prov = store.find("Provinces", "Id", f.opt("ProvinceId"));
		JSONArray reminders = new JSONArray();
		for (JSONObject t : store.where("Treatments", "UserId", id)) {
			if (t.optInt("Status") != 0 || t.optString("SeeDate").compareTo(Store.date(0)) < 0) continue;
			reminders.put(new JSONObject().put("SeeDocDate", t.getString("SeeDate")).put("SeeDocTime", t.getString("SeeTime"))
					.put("Msg", "您预约的" + t.optString("HospitalName") + t.optString("DoctorName") + "医生门诊将于"
							+ t.getString("SeeDate") + " " + t.getString("SeeTime") + "开始，请准时就诊。"));
		}
		return new JSONObject().put("LoginName", u.get("LoginName")).put("Password", u.get("Password"))
				.put("CityName", city == null ? "" : city.get("Name")).put("CityId", f.optString("CityId"))
				.put("ProvinceName", prov == null ? "" : prov.get("Name")).put("ProvinceId", f.optString("ProvinceId"))
				.put("IsExperienceState", u.get("IsExperienceState"))
				.put("PasswordDecrypt", StubServer.encode(password)).put("Phone", StubServer.encode(u.optString("Phone")))
				.put("UserID", id).put("UserType", u.get("UserType")).put("Sex", f.optString("Sex"))
				.put("AppointmentReminderInfo", reminders.toString())
				.put("FamilyId", f.get("FamilyID")).put("FamilyName", f.optString("RealName"))
				.put("IsMedicalRecords", String.valueOf(store.find("MedicalRecordBases", "UserId", id) != null))
				.put("BirthDate", f.optString("BirthDate"))
				.put("IsOpentWebo", String.valueOf(u.optInt("IsOpentWebo"))).put("IsExperienceWeb", WeiboEndpoints.reviewed(store, u));
	}
}
