package com.hk515.entity;

/**
 * 预约城市实体（开通预约的城市）
 * The fields carry the server's key names (Id, Name, HospitalCount, DoctorCount, PicPath), since
 * Gson fills them by name from AppointmentRegisters/GetOpenCityList.
 */
public class NewIndexInfo {
	private int Id;
	private String Name;
	private int HospitalCount;
	private int DoctorCount;
	private String PicPath;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getHospitalCount() {
		return HospitalCount;
	}

	public void setHospitalCount(int hospitalCount) {
		HospitalCount = hospitalCount;
	}

	public int getDoctorCount() {
		return DoctorCount;
	}

	public String getPicPath() {
		return PicPath;
	}

	public void setPicPath(String picPath) {
		PicPath = picPath;
	}
}
