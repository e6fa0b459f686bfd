/*
 * A holder for one booked appointment shown in settings. It carries the record id, hospital,
 * doctor and department names, visit time, treatment code, icon URL and patient name. Each field
 * has a getter and none has a setter. Values come from the eight-argument constructor or by direct
 * assignment after the empty one.
 */
package com.hk515.entity;

/**
 *设置 图文预约信息
 * ClassName: SetyyghInfo <br/>
 */
public class SetyyghInfo {
	
	public long Id;
	public String HospitalName;
	public String DoctorName;
	public String DepartmentName;
	public String SeeDoctorTime;
	public String TreatmentCode;
	public String IconUrl;
	public String RealName;
	public long getId() {
		return Id;
	}
	public String getHospitalName() {
		return HospitalName;
	}
	public String getDoctorName() {
		return DoctorName;
	}
	public String getDepartmentName() {
		return DepartmentName;
	}
	public String getSeeDoctorTime() {
		return SeeDoctorTime;
	}
	public String getTreatmentCode() {
		return TreatmentCode;
	}
	public String getIconUrl() {
		return IconUrl;
	}
	public String getRealName() {
		return RealName;
	}
	/**
	 * The argument order matches the field order, and the many adjacent strings mean a swapped
	 * argument would still compile.
	 */
	public SetyyghInfo(long id, String hospitalName, String doctorName,
			String departmentName, String seeDoctorTime, String treatmentCode,
			String iconUrl, String realName) {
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
	public SetyyghInfo() {
		super();
	}
	
}
