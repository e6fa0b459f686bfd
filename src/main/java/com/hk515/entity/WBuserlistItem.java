/*
 * Holds one user entry as five String fields with plain getters and setters; WbItem declares these
 * same five fields separately, so a user field added here does not reach WbItem unless it is added
 * there too.
 */
package com.hk515.entity;

public class WBuserlistItem {
	
	private String UserType;

	private String UserWeboName;

	private String UserID;

	private String UserDetailID;

	private String PicPath;

	public String getUserType() {
		return UserType;
	}

	public void setUserType(String UserType) {
		this.UserType = UserType;
	}

	public String getUserWeboName() {
		return UserWeboName;
	}

	public void setUserWeboName(String UserWeboName) {
		this.UserWeboName = UserWeboName;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String UserID) {
		this.UserID = UserID;
	}

	public String getUserDetailID() {
		return UserDetailID;
	}

	public void setUserDetailID(String UserDetailID) {
		this.UserDetailID = UserDetailID;
	}

	public String getPicPath() {
		return PicPath;
	}

	public void setPicPath(String PicPath) {
		this.PicPath = PicPath;
	}
	
	

}
