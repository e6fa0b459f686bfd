package com.hk515;

import static com.hk515.StubServerCalls.post;

import org.json.JSONObject;
import org.json.JSONStringer;

/** Test helper: a new account of its own on the stub server (registered as the register screen does), logged in. */
public final class Accounts {
	private Accounts() {
	}

	/** The phone number that real-name details give the account: 13 and the name's nine digits. */
	public static String phone(String name) {
		return "13" + name.substring(2);
	}

	/** Registers a new account with password 123456, gives it real-name details when asked, logs in; returns the login name. */
	public static String newAccount(boolean realName) throws Exception {
		String name = String.format("qa%09d", System.nanoTime() % 1000000000L);
		JSONObject reg = post("UserServices/NewRegFamilyUser", new JSONStringer().object().key("LoginName").value(name)
				.key("PassWord").value("123456").key("CooperationSourceType").value(124).key("PlatformType").value(2).endObject());
		if (!reg.getBoolean("IsSuccess")) throw new AssertionError(reg.getString("ReturnMessage"));
		if (realName) {
			JSONObject real = post("UserServices/FamilyRealNameAuthentication", new JSONStringer().object().key("LoginName").value(name)
					.key("PassWord").value("123456").key("PlatformType").value(2).key("RealName").value("测试" + name.substring(name.length() - 4))
					.key("Sex").value(0).key("SID").value("1").key("CID").value("101").key("CardTypeID").value("1")
					.key("CardTypeNum").value("11010519491231002X").key("Phone").value(phone(name)).key("BirthDate").value("1949-12-31").endObject());
			if (!real.getBoolean("IsSuccess")) throw new AssertionError(real.getString("ReturnMessage"));
		}
		StubServerCalls.logIn(name, "123456");
		return name;
	}

	/** Registers a doctor of 外科 (department 2, title 3, card type 5) with password 123456 as the doctor registration screen posts it, and logs in; returns the login name. */
	public static String newDoctor() throws Exception {
		String name = String.format("dr%09d", System.nanoTime() % 1000000000L);
		JSONObject reg = post("UserService/AddDoctor", new JSONStringer().object().key("doctorViewPhone").object()
				.key("LoginName").value(name).key("Password").value("123456").key("DoctorDassler").value("测").key("DoctorName")
				.value("医生" + name.substring(name.length() - 4)).key("Sex").value(0).key("SID").value(1).key("CID").value(101)
				.key("ZcID").value(3).key("HospitalName").value("深圳市人民医院").key("DepartmentNumber").value(2).key("DocumentTypeID")
				.value(5).key("DoctorNumber").value("D" + name.substring(2)).key("Phone").value("18" + name.substring(2))
				.key("Mail").value("dr@example.com").endObject().endObject());
		if (reg.getInt("ReturnData") == 0) throw new AssertionError(reg.getString("ReturnMessage"));
		StubServerCalls.logIn(name, "123456");
		return name;
	}
}
