package com.hk515.activity.user;

import com.hk515.StubServerCalls;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.json.JSONStringer;

/** Test helper: doctor accounts on the stub server, posted as the doctor registration screens post them, logged in. */
public final class Doctors {
	private Doctors() {
	}

	/** Registers a doctor of 外科 (department 2, title 3, card type 5) with password 123456 and logs in; returns the login name. */
	public static String newDoctor() throws Exception {
		String name = String.format("dr%09d", System.nanoTime() % 1000000000L);
		JSONObject reg = StubServerCalls.post("UserService/AddDoctor", new JSONStringer().object().key("doctorViewPhone").object()
				.key("LoginName").value(name).key("Password").value("123456").key("DoctorDassler").value("测").key("DoctorName")
				.value("医生" + name.substring(name.length() - 4)).key("Sex").value(0).key("SID").value(1).key("CID").value(101)
				.key("ZcID").value(3).key("HospitalName").value("深圳市人民医院").key("DepartmentNumber").value(2).key("DocumentTypeID")
				.value(5).key("DoctorNumber").value("D" + name.substring(2)).key("Phone").value("18" + name.substring(2))
				.key("Mail").value("dr@example.com").endObject().endObject());
		if (reg.getInt("ReturnData") == 0) throw new AssertionError(reg.getString("ReturnMessage"));
		StubServerCalls.logIn(name, "123456");
		return name;
	}

	/** Claims the hospital's record of a doctor (its UserID in DoctorRegisters) and logs in with the initial password; returns that password. */
	static String claim(int recordUserId, String loginName, String phone) throws Exception {
		JSONObject reg = StubServerCalls.post("UserService/AddDoctorTwo", new JSONStringer().object().key("doctorViewPhone").object()
				.key("UserID").value(recordUserId).key("ZcID").value(2).key("DepartmentNumber").value(1).key("DocumentTypeID").value(5)
				.key("Phone").value(phone).key("Mail").value("dr@example.com").endObject().endObject());
		Matcher pwd = Pattern.compile("初始密码：(\\d{6})").matcher(reg.getString("ReturnMessage"));
		if (!pwd.find()) throw new AssertionError(reg.getString("ReturnMessage"));
		StubServerCalls.logIn(loginName, pwd.group(1));
		return pwd.group(1);
	}
}
