/*
 * Data holder for one list entry with a picture path, doctor name, detail id, name and user id,
 * each a String stored unchanged and read through plain accessors.
 */
package com.hk515.entity;

public class WBsxListItem {
	private String PicPath;
	private String DoctName;
	private String UserDetailID;
	private String WeiboName;
	private String UserID;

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

	public String getPicPath() {
		return PicPath;
	}

	public void setPicPath(String picPath) {
		PicPath = picPath;
	}

	public String getDoctName() {
		return DoctName;
	}

	public void setDoctName(String doctName) {
		DoctName = doctName;
	}
}
