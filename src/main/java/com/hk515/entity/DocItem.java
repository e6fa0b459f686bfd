/*
 * Data holder for a doctor entry with department, hospital, picture and user fields, all Strings.
 * The fields are public, so code may read them directly or through the getters and setters, which
 * only copy the value and reach the same storage.
 */
package com.hk515.entity;

public class DocItem {
	public String DoctName;
	public String DoctID;
	public String DeptID;
	public String KsName;
	/**
	 * Kept as text; a caller that needs a number must parse it and handle null or non-numeric
	 * values.
	 */
	public String DeptSupNum;
	public String HosID;
	public String HospitalName;
	/**
	 * Stored as text in the same way as DeptSupNum.
	 */
	public String HosSupNum;
	public String PicPath;
	public String UserID;
	public String WeiboName;
	public String UserDetailID;

	public String getPicPath() {
		return PicPath;
	}

	public void setPicPath(String picPath) {
		PicPath = picPath;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getWeiboName() {
		return WeiboName;
	}

	public void setWeiboName(String weiboName) {
		WeiboName = weiboName;
	}

	public String getUserDetailID() {
		return UserDetailID;
	}

	public void setUserDetailID(String userDetailID) {
		UserDetailID = userDetailID;
	}

	public String getDoctName() {
		return DoctName;
	}

	public void setDoctName(String doctName) {
		DoctName = doctName;
	}

	public String getDoctID() {
		return DoctID;
	}

	public void setDoctID(String doctID) {
		DoctID = doctID;
	}

	public String getDeptID() {
		return DeptID;
	}

	public void setDeptID(String deptID) {
		DeptID = deptID;
	}

	public String getKsName() {
		return KsName;
	}

	public void setKsName(String ksName) {
		KsName = ksName;
	}

	public String getDeptSupNum() {
		return DeptSupNum;
	}

	public void setDeptSupNum(String deptSupNum) {
		DeptSupNum = deptSupNum;
	}

	public String getHosID() {
		return HosID;
	}

	public void setHosID(String hosID) {
		HosID = hosID;
	}

	public String getHospitalName() {
		return HospitalName;
	}

	public void setHospitalName(String hospitalName) {
		HospitalName = hospitalName;
	}

	public String getHosSupNum() {
		return HosSupNum;
	}

	public void setHosSupNum(String hosSupNum) {
		HosSupNum = hosSupNum;
	}
}
