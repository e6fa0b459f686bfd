/*
 * Carries one doctor's details for booking: ids, names, hospital, department and supplier numbers,
 * a title, a picture path, a count and two state values, with a getter and setter for each of the
 * fourteen fields. It implements Serializable, so it can be written to a stream whole. Each field
 * can be reached either directly or through its accessors.
 */
package com.hk515.entity;

import java.io.Serializable;

public class BespeakDoctorInfo implements Serializable {

	/**
	 * A fixed value keeps streams written earlier readable. Java serialization still matches
	 * fields by name and type, so renaming a field drops its stored value and retyping one makes
	 * reading fail, even with this number unchanged.
	 */
	private static final long serialVersionUID = 6790240128689569049L;

	public String Hobby;
	public int WeiboState;
	public String Id;
	public String UserId;
	public String PicPath;
	public String DoctorNumber;
	public String DoctorName;
	public String HospitalName;
	/**
	 * A boolean field, so its getter is isHasOPenWorkstation, and it reads false until it is set.
	 */
	public boolean HasOPenWorkstation;
	public String DepartmentNumber;
	public String SupplieNumber;
	public String Zhicheng;
	public String HospitalNumber;
	public int DortorHaoYuanCount;
	public String getHospitalName() {
		return HospitalName;
	}
	
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public void setHospitalName(String hospitalName) {
		HospitalName = hospitalName;
	}
	public boolean isHasOPenWorkstation() {
		return HasOPenWorkstation;
	}
	public void setHasOPenWorkstation(boolean hasOPenWorkstation) {
		HasOPenWorkstation = hasOPenWorkstation;
	}
	public String getDoctorName() {
		return DoctorName;
	}
	public void setDoctorName(String doctorName) {
		DoctorName = doctorName;
	}
	public String getZhicheng() {
		return Zhicheng;
	}
	public void setZhicheng(String zhicheng) {
		Zhicheng = zhicheng;
	}
	public String getHobby() {
		return Hobby;
	}
	public void setHobby(String hobby) {
		Hobby = hobby;
	}
	public String getPicPath() {
		return PicPath;
	}
	public void setPicPath(String picPath) {
		PicPath = picPath;
	}
	public String getDoctorNumber() {
		return DoctorNumber;
	}
	public void setDoctorNumber(String doctorNumber) {
		DoctorNumber = doctorNumber;
	}
	public String getDepartmentNumber() {
		return DepartmentNumber;
	}
	public void setDepartmentNumber(String departmentNumber) {
		DepartmentNumber = departmentNumber;
	}
	public String getHospitalNumber() {
		return HospitalNumber;
	}
	public void setHospitalNumber(String hospitalNumber) {
		HospitalNumber = hospitalNumber;
	}
	public String getSupplieNumber() {
		return SupplieNumber;
	}
	public void setSupplieNumber(String supplieNumber) {
		SupplieNumber = supplieNumber;
	}
	public int getDortorHaoYuanCount() {
		return DortorHaoYuanCount;
	}
	public void setDortorHaoYuanCount(int dortorHaoYuanCount) {
		DortorHaoYuanCount = dortorHaoYuanCount;
	}
	public int getWeiboState() {
		return WeiboState;
	}
	public void setWeiboState(int weiboState) {
		WeiboState = weiboState;
	}
	
}
