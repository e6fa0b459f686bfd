/*
 * Data holder for one private letter with sender details, content, time values and picture paths,
 * all kept as Strings behind plain getters and setters that neither check nor convert values.
 */
package com.hk515.entity;

public class LetterItem {
	/**
	 * Text form only; any arithmetic on this length requires parsing first.
	 */
	private String LenTime;
	private String BigPic;
	private String UserHeadPic;
	private String SendUserType;
	private String PrivateLetterContent;
	/**
	 * An unset id reads back as null, which a caller using it in a request must handle.
	 */
	private String PrivateLetterID;
	private String SendName;
	private String SendUserID;
	private String SendUserSex;
	/**
	 * Kept as the string it was set with, so sorting by it is lexical unless it is parsed.
	 */
	private String CreateDate;
	private String SendUserDetailID;
	/**
	 * Stored as text, so comparisons against content kinds are string comparisons.
	 */
	private String ContentType;

	public String getLenTime() {
		return LenTime;
	}

	public void setLenTime(String lenTime) {
		LenTime = lenTime;
	}

	public String getBigPic() {
		return BigPic;
	}

	public void setBigPic(String bigPic) {
		BigPic = bigPic;
	}

	public String getPrivateLetterContent() {
		return PrivateLetterContent;
	}

	public void setPrivateLetterContent(String privateLetterContent) {
		PrivateLetterContent = privateLetterContent;
	}

	public String getPrivateLetterID() {
		return PrivateLetterID;
	}

	public void setPrivateLetterID(String privateLetterID) {
		PrivateLetterID = privateLetterID;
	}

	public String getSendName() {
		return SendName;
	}

	public void setSendName(String sendName) {
		SendName = sendName;
	}

	public String getSendUserID() {
		return SendUserID;
	}

	public void setSendUserID(String sendUserID) {
		SendUserID = sendUserID;
	}

	public String getSendUserDetailID() {
		return SendUserDetailID;
	}

	public void setSendUserDetailID(String sendUserDetailID) {
		SendUserDetailID = sendUserDetailID;
	}

	public String getSendUserType() {
		return SendUserType;
	}

	public void setSendUserType(String sendUserType) {
		SendUserType = sendUserType;
	}

	public String getSendUserSex() {
		return SendUserSex;
	}

	public void setSendUserSex(String sendUserSex) {
		SendUserSex = sendUserSex;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public String getUserHeadPic() {
		return UserHeadPic;
	}

	public void setUserHeadPic(String userHeadPic) {
		UserHeadPic = userHeadPic;
	}

	public String getContentType() {
		return ContentType;
	}

	public void setContentType(String contentType) {
		ContentType = contentType;
	}

}
