/*
 * Plain holder for a hospital row; the id is kept as a String, and doctorCount stays 0 until set.
 */
package com.hk515.entity;

/**
 * 问医生医院列表实体（askdoctor/HospitalActivity）
 */
public class HospitalInfo {
	private String hospitalId;
	private String hospitalName;
	/**
	 * Stored as given; nothing here loads or checks it.
	 */
	private String hospitalIcon;
	private int doctorCount;

	public String getHospitalId() {
		return hospitalId;
	}
	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}
	public String getHospitalName() {
		return hospitalName;
	}
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
	public String getHospitalIcon() {
		return hospitalIcon;
	}
	public void setHospitalIcon(String hospitalIcon) {
		this.hospitalIcon = hospitalIcon;
	}
	public int getDoctorCount() {
		return doctorCount;
	}
	public void setDoctorCount(int doctorCount) {
		this.doctorCount = doctorCount;
	}
}
