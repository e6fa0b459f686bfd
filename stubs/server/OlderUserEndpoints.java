/*
 * StubServer endpoints (replacement backend, written from the app's calls): the older account
 * screens (activity/user: login, patient and doctor registration, the doctor's and the user's
 * centre, family members, phone binding). Their GETs come through HKRestClient, which names the
 * user by HTTP Basic (Req.user). Doctors are DoctorRegisters rows: HasData "1" is a doctor
 * that a hospital listed (claimed once, by card number), "0" one who registered alone. Family
 * members are the Families rows that the current screens keep too.
 */
import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONObject;

public class OlderUserEndpoints {
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(StubServer s) {
		s.on("UserService/CheckLogin", r -> {
			JSONObject u = r.store.find("Users", "LoginName", r.arg(0));
			if (u == null || !u.optString("Password").equals(StubServer.md5(r.arg(1)))) throw StubServer.fail("用户名或密码错误");
			return UserEndpoints.loginObject(r.store, u, r.arg(1)).put("IsBlack", u.optInt("IsBlack"));
		});
		s.on("UserService/GetProvince", r -> Store.view(r.store.rows("Provinces"), "Id", "Name"));
		s.on("UserService/GetCity", r -> Store.view(r.store.where("Cities", "ProvinceId", r.str("SID")), "Id", "Name"));
		s.on("UserService/GetSecurityCode", r -> UserEndpoints.securityCode(r, false));
		s.on("UserService/GetNewSecurityCode", r -> UserEndpoints.securityCode(r, false));
		s.on("UserService/AddUser", r -> {
			JSONObject p = r.obj("user");
			String taken = taken(r.store, p.optString("UserName"), p.optString("Phone"));
			if (taken != null) throw StubServer.fail(taken);
			account(r.store, p.optString("UserName"), p.optString("PassWord"), 3, new JSONObject().put("RealName", p.optString("ReName"))
					.put("Sex", p.optInt("Sex")).put("CardTypeNum", p.optString("CradNo")).put("ProvinceId", p.opt("SID"))
					.put("CityId", p.opt("CID")).put("Phone", p.optString("Phone")));
			r.message = "注册成功，请登录";
			return 1;
		});
		s.on("UserService/GetDoctorRegisterRequireInfo", r -> {
			r.top.put("TypeRequires", Store.view(r.store.rows("DoctorTitles"), "Id", "TypeName"));
			r.top.put("DepartmentRequires", Store.view(r.store.rows("ProfessionDepartments"), "Id", "DepartmentsName=Name"));
			r.top.put("CardRequires", Store.view(r.store.rows("DoctorCardTypes"), "Id", "CardName"));
			return "";
		});
		s.on("UserService/SelectDoctorByCardId", r -> {
			JSONObject d = r.store.find("DoctorRegisters", "DoctorNumber", r.str("cardId"));
			if (d == null || !r.str("cardType").isEmpty() && !Store.same(d.opt("DocumentTypeID"), r.str("cardType"))) return new JSONObject().put("HasData", "6");
			return doctorView(r.store, d).put("HasData", d.optBoolean("Registered") ? "2" : d.getString("HasData"));
		});
		s.on("UserService/AddDoctor", r -> {
			JSONObject p = r.obj("doctorViewPhone");
			String taken = taken(r.store, p.optString("LoginName"), p.optString("Phone"));
			if (taken == null && r.store.find("DoctorRegisters", "DoctorNumber", p.optString("DoctorNumber")) != null) taken = "该证件号码已注册";
			if (taken != null) {
				r.message = taken;
				return 0;
			}
			JSONObject d = Store.view(p, "DoctorDassler", "DoctorName", "Sex", "SID", "CID", "ZcID", "HospitalName", "DepartmentNumber",
					"DocumentTypeID", "DoctorNumber", "Phone", "Mail", "LoginName");
			JSONObject u = account(r.store, d.getString("LoginName"), p.optString("Password"), 2, self(d));
			r.store.add("DoctorRegisters", "Id", d.put("UserID", u.get("UserID")).put("HasData", "0").put("Registered", true)
					.put("HospitalNumber", "").put("SupplieNumber", "").put("QualificationPic", "").put("HeadPic", ""));
			r.message = "注册成功，请上传资格证书";
			return u.get("UserID");
		});
		s.on("UserService/AddDoctorTwo", r -> {
			JSONObject p = r.obj("doctorViewPhone");
			JSONObject d = r.store.find("DoctorRegisters", "UserID", p.opt("UserID"));
			String taken = d == null || d.optBoolean("Registered") ? "该医生已注册" : taken(r.store, d.getString("LoginName"), p.optString("Phone"));
			if (taken != null) {
				r.message = taken;
				return 0;
			}
			for (String k : new String[] { "ZcID", "DepartmentNumber", "DocumentTypeID", "Phone", "Mail" }) d.put(k, p.opt(k));
			String pwd = String.format("%06d", RANDOM.nextInt(1000000));
			JSONObject u = account(r.store, d.getString("LoginName"), pwd, 2, self(d));
			d.put("UserID", u.get("UserID")).put("Registered", true);
			r.message = "注册成功！登录帐号：" + d.getString("LoginName") + "，初始密码：" + pwd + "（已发送至" + d.getString("Phone") + "）";
			return u.get("UserID");
		});
		s.on("UserService/AddFile", r -> {
			JSONObject p = r.obj("uploadInfo");
			JSONObject d = r.store.need("DoctorRegisters", "UserID", p.opt("UserID"));
			if (p.optString("SourceStream").isEmpty()) throw StubServer.fail("请选择图片");
			JSONObject f = r.store.add("Files", "Id", new JSONObject().put("UserID", d.get("UserID")).put("FileType", p.optInt("FileType"))
					.put("Data", p.getString("SourceStream")));
			d.put(p.optInt("FileType") == 1 ? "QualificationPic" : "HeadPic", "Files/" + f.get("Id") + p.optString("ExtendName"));
			r.message = "上传成功";
			return 1;
		});
		s.on("UserService/DocDetails", r -> doctorView(r.store, doctor(r.store, r.needUser())));
		s.on("UserService/EditDoctor", r -> {
			JSONObject u = r.needUser(), d = doctor(r.store, u), p = r.obj("doctorViewPhone");
			if (p.optString("HospitalName").isEmpty()) throw StubServer.fail("医院名称没有填写！");
			for (String k : new String[] { "SID", "CID", "ZcID", "DepartmentNumber", "HospitalName" }) d.put(k, p.opt(k));
			UserEndpoints.self(r.store, u).put("ProvinceId", p.opt("SID")).put("CityId", p.opt("CID"));
			r.message = "修改成功";
			return 1;
		});
		s.on("UserService/EditDoctorTwo", r -> {
			JSONObject p = r.obj("doctorViewPhone");
			JSONObject u = r.store.find("Users", "LoginName", p.optString("OldLoginName"));
			if (u == null || !u.optString("Password").equals(StubServer.md5(p.optString("OldPassword")))) throw StubServer.fail("原密码不正确");
			JSONObject other = r.store.find("Users", "LoginName", p.optString("LoginName"));
			if (other != null && other != u) throw StubServer.fail("该帐号已被注册，请更换帐号");
			u.put("LoginName", p.optString("LoginName")).put("Password", StubServer.md5(p.optString("Password")));
			r.message = "修改成功，请重新登录";
			return 1;
		});
		s.on("UserService/UserDetails", r -> {
			JSONObject u = r.needUser(), f = UserEndpoints.self(r.store, u);
			return new JSONObject().put("Id", u.get("UserID")).put("NickName", f.optString("RealName")).put("Nums", f.optString("CardTypeNum"))
					.put("Sex", f.optInt("Sex")).put("Phone", u.optString("Phone")).put("YyCount", r.store.where("Treatments", "UserId", u.get("UserID")).size());
		});
		s.on("UserService/UpdateUser", r -> {
			JSONObject u = r.needUser(), p = r.obj("userEdit");
			if (p.optString("UserName").isEmpty()) {
				r.message = "姓名没有填写！";
				return 0;
			}
			UserEndpoints.self(r.store, u).put("RealName", p.optString("UserName")).put("CardTypeNum", p.optString("Identity")).put("Sex", p.optInt("Sex"));
			if (!p.optString("PassWord").isEmpty()) u.put("Password", StubServer.md5(p.optString("PassWord")));
			r.message = "修改成功";
			return 1;
		});
		s.on("UserService/OpenWebo", r -> {
			r.needUser().put("IsOpentWebo", 1);
			return 1;
		});
		s.on("WeiBoService/GetUserIsOpenWeibo", r -> {
			r.message = String.valueOf(r.needUser().optInt("IsOpentWebo"));
			return "";
		});
		s.on("UserService/BindPhone", r -> {
			JSONObject u = r.needUser(), other = r.store.find("Users", "Phone", r.str("phone"));
			if (!Store.same(u.get("UserID"), r.str("userId"))) throw StubServer.fail("请先登录");
			if (other != null && other != u) throw StubServer.fail("该手机号码已被绑定");
			return phone(r, u, r.str("phone"), "绑定成功");
		});
		s.on("UserMainService/UnbindPhone", r -> {
			JSONObject u = r.needUser();
			if (!u.optString("Phone").equals(r.str("phone"))) throw StubServer.fail("该手机号码不是您绑定的号码");
			return phone(r, u, "", "解除绑定成功");
		});
		s.on("UserMainService/GetAppellatives", r -> Store.view(r.store.rows("Appellatives"), "Id", "AppellactiveName"));
		s.on("UserMainService/GetFamilyUsers", r -> {
			JSONObject u = r.needUser();
			JSONArray out = new JSONArray();
			for (JSONObject f : r.store.where("Families", "UserId", u.get("UserID"))) {
				out.put(new JSONObject().put("Id", f.get("FamilyID")).put("ReName", f.optString("RealName")).put("Sex", f.optInt("Sex"))
						.put("Nums", f.optString("CardTypeNum")).put("UserID", f.get("UserId"))
						.put("Phone", f.optString("Phone").isEmpty() ? u.optString("Phone") : f.getString("Phone"))
						.put("AppellativeIDs", f.optBoolean("IsSelf") ? 0 : f.optInt("Appellative", 21)));
			}
			return out;
		});
		s.on("UserMainService/AddFamilyUserMebers", r -> {
			JSONObject u = r.needUser(), p = r.obj("familyUser"), self = UserEndpoints.self(r.store, u);
			r.store.add("Families", "FamilyID", member(p, new JSONObject().put("UserId", u.get("UserID")).put("IsSelf", false)
					.put("CardTypeID", 1).put("BirthDate", "").put("ProvinceId", self.opt("ProvinceId")).put("CityId", self.opt("CityId"))));
			r.message = "添加成功";
			return 1;
		});
		s.on("UserMainService/EditFamilyUser", r -> {
			JSONObject p = r.obj("familyUser");
			member(p, family(r, p.opt("Id")));
			r.message = "修改成功";
			return 1;
		});
		s.on("UserMainService/RemoveFamilyUserMembers", r -> {
			JSONObject f = family(r, r.str("familyUserId"));
			if (f.optBoolean("IsSelf")) throw StubServer.fail("不能删除注册人信息！");
			r.store.remove("Families", "FamilyID", f.get("FamilyID"));
			r.message = "删除成功";
			return 1;
		});
	}

	/** Why a new account cannot have the login name or phone, or null. */
	static String taken(Store store, String name, String phone) throws Exception {
		if (name.isEmpty() || store.find("Users", "LoginName", name) != null) return "该帐号已被注册，请更换帐号";
		if (store.find("Users", "Phone", phone) != null) return "该手机号码已被绑定";
		return null;
	}

	/** A new account (password kept as its MD5) and its own patient row made from self. */
	static JSONObject account(Store store, String name, String pwd, int userType, JSONObject self) throws Exception {
		JSONObject u = store.add("Users", "UserID", new JSONObject().put("LoginName", name).put("Password", StubServer.md5(pwd))
				.put("Phone", self.optString("Phone")).put("UserType", userType).put("IsExperienceState", "2").put("CooperationSourceType", 0));
		store.add("Families", "FamilyID", self.put("UserId", u.get("UserID")).put("IsSelf", true).put("CardTypeID", 1).put("BirthDate", ""));
		return u;
	}

	/** The doctor's own patient row, from the doctor's record. */
	static JSONObject self(JSONObject d) throws Exception {
		return new JSONObject().put("RealName", d.optString("DoctorDassler") + d.optString("DoctorName")).put("Sex", d.optInt("Sex"))
				.put("CardTypeNum", d.optString("DoctorNumber")).put("ProvinceId", d.opt("SID")).put("CityId", d.opt("CID")).put("Phone", d.optString("Phone"));
	}

	static JSONObject doctor(Store store, JSONObject user) throws Exception {
		JSONObject d = store.find("DoctorRegisters", "UserID", user.get("UserID"));
		if (d == null) throw StubServer.fail("该帐号不是医生帐号");
		return d;
	}

	/** A doctor's record as the doctor screens read it, with the names of its title and department. */
	static JSONObject doctorView(Store store, JSONObject d) throws Exception {
		JSONObject title = store.find("DoctorTitles", "Id", d.opt("ZcID")), dept = store.find("ProfessionDepartments", "Id", d.opt("DepartmentNumber"));
		return Store.view(d, "UserID", "DoctorDassler", "DoctorName", "Sex", "SID", "CID", "ZcID", "HospitalName", "HospitalNumber",
				"SupplieNumber", "DepartmentNumber", "DocumentTypeID", "DoctorNumber", "Phone", "Mail", "HasData", "QualificationPic", "HeadPic")
				.put("ZcName", title == null ? "" : title.get("TypeName")).put("DepartmentName", dept == null ? "" : dept.get("Name"));
	}

	/** The logged-in user's family member (Families row) of the id. */
	static JSONObject family(Req r, Object id) throws Exception {
		JSONObject u = r.needUser(), f = r.store.find("Families", "FamilyID", id);
		if (f == null || !Store.same(f.get("UserId"), u.get("UserID"))) throw StubServer.fail("该就诊人不存在");
		return f;
	}

	/** Fills a family member from the older screens' familyUser; the account's own row keeps its relation. */
	static JSONObject member(JSONObject p, JSONObject f) throws Exception {
		if (p.optString("ReName").isEmpty()) throw StubServer.fail("真实姓名没有填写！");
		if (!f.optBoolean("IsSelf")) f.put("Appellative", p.optInt("AppellativeIDs"));
		return f.put("RealName", p.optString("ReName")).put("Sex", p.optInt("Sex")).put("CardTypeNum", p.optString("Nums")).put("Phone", p.optString("Phone"));
	}

	/** Sets the account's phone once the code sent to the phone in the request is given. */
	static Object phone(Req r, JSONObject u, String phone, String done) throws Exception {
		if (!UserEndpoints.takeCode(r.store, r.str("phone"), r.str("code"))) throw StubServer.fail("验证码不正确或已过期");
		UserEndpoints.phone(r.store, u, phone);
		r.message = done;
		return 1;
	}
}
