/*
 * StubServer endpoints (replacement backend, written from the app's calls): the settings tab -
 * notices (read and deleted per user in NoticeReads), the account's patients (Families; the
 * account's own row has IsSelf, at most five rows), personal data, password, phone binding and
 * the forgotten-password look-ups.
 */
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetEndpoints {
	private static final int MAX_PATIENTS = 5;

	static void register(StubServer s) {
		s.on("NoticeService/GetNoticeList", r -> {
			JSONObject u = r.needUser();
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (JSONObject n : r.store.rows("Notices")) {
				JSONObject state = state(r.store, n, u);
				if ((n.optInt("UserId") == 0 || Store.same(n.get("UserId"), u.get("UserID"))) && (state == null || !state.optBoolean("Deleted"))) {
					hits.add(0, Store.view(n, "NoticeId", "NoticeName", "Content", "SendDate", "SendType", "NoticeType").put("IsRead", state != null));
				}
			}
			JSONArray out = new JSONArray();
			for (JSONObject n : r.page(hits)) out.put(n);
			return out;
		});
		s.on("NoticeService/GetNoticeDetail", r -> {
			JSONObject u = r.needUser();
			JSONObject n = r.store.need("Notices", "NoticeId", r.str("NoticeId"));
			if (state(r.store, n, u) == null) r.store.add("NoticeReads", "Id", new JSONObject().put("NoticeId", n.get("NoticeId")).put("UserId", u.get("UserID")));
			return Store.view(n, "NoticeId", "NoticeName", "Content", "SendDate");
		});
		s.on("NoticeService/DeleteNoticeByUserId", r -> {
			JSONObject u = r.needUser();
			for (JSONObject n : r.store.rows("Notices")) {
				JSONObject state = state(r.store, n, u);
				if (state == null) state = r.store.add("NoticeReads", "Id", new JSONObject().put("NoticeId", n.get("NoticeId")).put("UserId", u.get("UserID")));
				state.put("Deleted", true);
			}
			r.message = "通告已清空";
			return "";
		});
		s.on("SetupManagementServices/GetFamilyOfPatientList", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject f : r.store.where("Families", "UserId", r.needUser().get("UserID"))) out.put(patient(r.store, f));
			return out;
		});
		s.on("SetupManagementServices/GetFamilyUserInfo", r -> {
			JSONObject u = r.needUser();
			JSONObject f = UserEndpoints.self(r.store, u), p = patient(r.store, f);
			String birth = f.optString("BirthDate");
			int age = birth.length() >= 4 ? Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4)) : 0;
			return Store.view(p, "FamilyId=FamilyID", "RealName", "CardTypeNum", "CardTypeID", "Sex", "CardName", "BirthDate")
					.put("SID", f.optString("ProvinceId")).put("CID", f.optString("CityId"))
					.put("AreaName", p.getString("ProvinceName") + p.getString("CityName")).put("Phone", StubServer.encode(u.optString("Phone")))
					.put("OfPatientCount", r.store.where("Families", "UserId", u.get("UserID")).size()).put("Age", age);
		});
		s.on("SetupManagementServices/AddFamilyOfPatient", r -> {
			JSONObject u = r.needUser();
			if (r.store.where("Families", "UserId", u.get("UserID")).size() >= MAX_PATIENTS) throw StubServer.fail("最多只能添加" + (MAX_PATIENTS - 1) + "个家庭成员");
			JSONObject self = UserEndpoints.self(r.store, u);
			JSONObject f = new JSONObject().put("UserId", u.get("UserID")).put("IsSelf", false)
					.put("ProvinceId", self.opt("ProvinceId")).put("CityId", self.opt("CityId")).put("Phone", "");
			fill(r, f);
			r.store.add("Families", "FamilyID", f);
			r.message = "添加就诊人成功";
			return "";
		});
		s.on("SetupManagementServices/UpdateFamilyOfPatient", r -> {
			fill(r, member(r));
			r.message = "修改成功";
			return "";
		});
		s.on("SetupManagementServices/DeleteFamilyOfPatient", r -> {
			JSONObject f = member(r);
			if (f.optBoolean("IsSelf")) throw StubServer.fail("不能删除本人");
			r.store.remove("Families", "FamilyID", f.get("FamilyID"));
			r.message = "删除成功";
			return "";
		});
		s.on("SetupManagementServices/UpdateFamilyUserInfo", r -> {
			JSONObject u = r.needUser();
			fill(r, UserEndpoints.self(r.store, u).put("ProvinceId", r.str("SID")).put("CityId", r.str("CID")));
			if (!r.str("Phone").isEmpty()) u.put("Phone", r.str("Phone"));
			r.message = "修改成功";
			return UserEndpoints.loginObject(r.store, u, r.str("PassWord"));
		});
		s.on("SetupManagementServices/UpdateDoctorUserPwd", r -> {
			JSONObject u = r.user();
			if (u == null) throw StubServer.fail("原密码不正确");
			String pwd = r.str("NewPassWord").replace("%2B", "+"); // the app sends "+" as %2B
			if (pwd.length() < 6 || pwd.length() > 16) throw StubServer.fail("密码输入的长度6-16个字符！");
			u.put("Password", StubServer.md5(pwd));
			r.message = "密码修改成功";
			return UserEndpoints.loginObject(r.store, u, pwd);
		});
		s.on("SetupManagementServices/BindPhoneAndPhoneCertification", r -> {
			JSONObject u = r.needUser();
			JSONObject other = r.store.find("Users", "Phone", r.str("Phone"));
			if (other != null && other != u) throw StubServer.fail("该手机号码已被绑定");
			UserEndpoints.phone(r.store, u, r.str("Phone"));
			r.message = "手机绑定成功";
			return UserEndpoints.loginObject(r.store, u, r.str("PassWord"));
		});
		s.on("UserServices/CheckUserExistsOrPhoneIsBind", r -> {
			JSONObject u = r.store.find("Users", "LoginName", r.str("LoginName"));
			if (u == null) throw StubServer.fail("该帐号不存在");
			if (u.optString("Phone").isEmpty()) throw StubServer.fail("该帐号未绑定手机，无法找回密码");
			return "";
		});
		s.on("UserServices/FindPwdByPhoneOrEmail", r -> {
			JSONObject u = r.store.find("Users", "LoginName", r.str("LoginName"));
			if (u == null || !u.optString("Phone").equals(r.str("Phone"))) throw StubServer.fail("帐号与绑定的手机号码不一致");
			String pwd = String.format("%06d", new java.security.SecureRandom().nextInt(1000000));
			u.put("Password", StubServer.md5(pwd));
			r.message = "新密码：" + pwd + "（已发送至" + r.str("Phone") + "），请登录后修改";
			return "";
		});
	}

	/** The user's read/deleted row of a notice, or null while it is unread. */
	static JSONObject state(Store store, JSONObject notice, JSONObject user) throws Exception {
		for (JSONObject read : store.where("NoticeReads", "NoticeId", notice.get("NoticeId"))) {
			if (Store.same(read.opt("UserId"), user.get("UserID"))) return read;
		}
		return null;
	}

	/** One of the user's patients named by FamilyID. */
	static JSONObject member(Req r) throws Exception {
		JSONObject u = r.needUser();
		JSONObject f = r.store.find("Families", "FamilyID", r.str("FamilyID"));
		if (f == null || !Store.same(f.get("UserId"), u.get("UserID"))) throw StubServer.fail("该就诊人不存在");
		return f;
	}

	static void fill(Req r, JSONObject f) throws Exception {
		if (r.str("RealName").isEmpty()) throw StubServer.fail("请输入真实姓名");
		f.put("RealName", r.str("RealName")).put("Sex", r.num(3, "Sex")).put("CardTypeID", r.num(1, "CardTypeID"))
				.put("CardTypeNum", r.str("CardTypeNum")).put("BirthDate", r.str("BirthDate"));
	}

	/** A patient row as the patient lists read it (ParentFamilyUserID 0 = the account's own). */
	static JSONObject patient(Store store, JSONObject f) throws Exception {
		JSONObject city = store.find("Cities", "Id", f.opt("CityId")), prov = store.find("Provinces", "Id", f.opt("ProvinceId"));
		JSONObject type = store.find("CardTypes", "TypeID", f.opt("CardTypeID"));
		return Store.view(f, "FamilyID", "UserId", "CardTypeID", "CardTypeNum", "RealName", "Sex", "BirthDate")
				.put("ParentFamilyUserID", f.optBoolean("IsSelf") ? 0 : f.getLong("UserId"))
				.put("CardName", type == null ? "" : type.get("Name"))
				.put("CityId", f.optLong("CityId")).put("CityName", city == null ? "" : city.get("Name"))
				.put("ProvinceId", f.optLong("ProvinceId")).put("ProvinceName", prov == null ? "" : prov.get("Name"));
	}
}
