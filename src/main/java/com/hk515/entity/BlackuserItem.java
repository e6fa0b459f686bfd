/*
 * Plain data holder for one user entry with a picture path, type, name and two ids, each a String
 * behind a getter and setter with no checks.
 */
package com.hk515.entity;

public class BlackuserItem {
	private String PicPath;
	/**
	 * The type is kept as text, so any test of it is a string comparison and an unset value reads
	 * as null.
	 */
	private String UserType;
	private String UserWeboName;
	private String UserID;
	private String UserDetailID;

	public String getPicPath() {
		return PicPath;
	}

	public void setPicPath(String picPath) {
		PicPath = picPath;
	}

	public String getUserType() {
		return UserType;
	}

	public void setUserType(String userType) {
		UserType = userType;
	}

	public String getUserWeboName() {
		return UserWeboName;
	}

	public void setUserWeboName(String userWeboName) {
		UserWeboName = userWeboName;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getUserDetailID() {
		return UserDetailID;
	}

	public void setUserDetailID(String userDetailID) {
		UserDetailID = userDetailID;
	}
}
