/*
 * Groups a month string with a list of DoctorScheduleInfo entries.
 */
package com.hk515.entity;

import java.util.List;

/**
 * 医生额外排班列表实体
 *
 */
public class DoctorScheduleListInfo {
	private String DoctorExtraSchedulingMonth;
	private List<DoctorScheduleInfo> doctorScheduleList;
	
	public String getDoctorExtraSchedulingMonth() {
		return DoctorExtraSchedulingMonth;
	}
	public void setDoctorExtraSchedulingMonth(String doctorExtraSchedulingMonth) {
		DoctorExtraSchedulingMonth = doctorExtraSchedulingMonth;
	}
	public List<DoctorScheduleInfo> getDoctorScheduleList() {
		return doctorScheduleList;
	}
	public void setDoctorScheduleList(List<DoctorScheduleInfo> doctorScheduleList) {
		// Stores the given list reference itself, so later changes to that list, or to the one the
		// getter returns, show in this object; it stays null until it is set.
		this.doctorScheduleList = doctorScheduleList;
	}
}
