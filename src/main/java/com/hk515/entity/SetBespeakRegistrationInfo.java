/*
 * Represents one appointment registration: registration id, hospital, doctor, department, visit
 * day, queue code, icon URL and real name. Values can be set field by field through the public
 * fields or setters, or all at once with the eight-argument constructor, and nothing here checks
 * or formats them.
 */
package com.hk515.entity;

/**
 * 预约挂号实体
 * 
 */
public class SetBespeakRegistrationInfo {
	/**
	 * 挂号单Id
	 */
	public long Id;
	/**
	 * 医院名称
	 */
	public String HospitalName;
	/**
	 * 医生realname
	 */
	public String DoctorName;
	/**
	 * 预约科室
	 */
	public String DepartmentName;
	/**
	 * 预约就诊时间(以天为单位)
	 */
	public String SeeDoctorTime;
	/**
	 * 挂号序号
	 */
	public String TreatmentCode;
	/**
	 * 头像小图地址
	 */
	public String IconUrl;
	/**
	 * 真实姓名
	 */
	public String RealName;

	public long getId() {
		return Id;
	}

	public void setId(long id) {
		Id = id;
	}

	public String getHospitalName() {
		return HospitalName;
	}

	public void setHospitalName(String hospitalName) {
		HospitalName = hospitalName;
	}

	public String getDoctorName() {
		return DoctorName;
	}

	public void setDoctorName(String doctorName) {
		DoctorName = doctorName;
	}

	public String getDepartmentName() {
		return DepartmentName;
	}

	public void setDepartmentName(String departmentName) {
		DepartmentName = departmentName;
	}

	public String getSeeDoctorTime() {
		return SeeDoctorTime;
	}

	public void setSeeDoctorTime(String seeDoctorTime) {
		SeeDoctorTime = seeDoctorTime;
	}

	public String getTreatmentCode() {
		return TreatmentCode;
	}

	public void setTreatmentCode(String treatmentCode) {
		TreatmentCode = treatmentCode;
	}

	public String getIconUrl() {
		return IconUrl;
	}

	public void setIconUrl(String iconUrl) {
		IconUrl = iconUrl;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}



	/**
	 * After the long id come seven String parameters in field order; swapping any two, such as
	 * doctorName and departmentName, compiles without error and silently stores each value in the
	 * wrong field.
	 */
	public SetBespeakRegistrationInfo(long id, String hospitalName,
			String doctorName, String departmentName, String seeDoctorTime,
			String treatmentCode, String iconUrl, String realName
			) {
		super();
		Id = id;
		HospitalName = hospitalName;
		DoctorName = doctorName;
		DepartmentName = departmentName;
		SeeDoctorTime = seeDoctorTime;
		TreatmentCode = treatmentCode;
		IconUrl = iconUrl;
		RealName = realName;
	}

	/**
	 * Leaves Id at 0 and every String null until the setters or fields are assigned.
	 */
	public SetBespeakRegistrationInfo() {
		super();
	}

}
