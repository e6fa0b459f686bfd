/*
 * A serializable holder for the doctor shown on an appointment detail. It carries a workstation
 * flag, name, title, picture path, hobby, supply number, two string ids, hospital and a count.
 * Each field is public; every field except HospitalName has a getter and setter, and HospitalName
 * has only a getter.
 */
package com.hk515.entity;

import java.io.Serializable;

/**
 * 预约详情，医生信息实体类
 * 
 *
 */

public class Newdocinfo implements Serializable {

	/**
	 * As a primitive boolean this defaults to false when not set.
	 */
	public boolean HasOPenWorkstation;
	public String DoctorName;
	public String Zhicheng;
	public String PicPath;
	public String Hobby;
	public String SupplieNumber;
	/**
	 * Id and UserId are both strings here, unlike the numeric ids in the other entities shown.
	 */
	public String Id;
	public String UserId;
	public String HospitalName;
	/**
	 * A primitive int, so it reads 0 when no value was set rather than null.
	 */
	public int DortorHaoYuanCount;
	
	/**
	 * No setter exists, so HospitalName is filled only by direct field assignment.
	 */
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
	
}
