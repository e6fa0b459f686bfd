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
}
