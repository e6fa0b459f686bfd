/*
 * Data holder for one letter entry that carries both sender and receiver details, content, unread
 * and total counts, a read flag and a parent letter id. Every field is a String with a plain
 * getter and setter, so no value is checked, converted or defaulted.
 */
package com.hk515.entity;

public class WBletterItem {
	private String ContentType;
	private String UserHeadPic;
	private String CreateDate;
	/**
	 * NotreadCount and SumCount are text; arithmetic on them needs parsing and must cope with null
	 * or non-numeric values.
	 */
	private String NotreadCount;
	private String SumCount;
	private String PrivateLetterContent;
	private String PrivateLetterID;
	private String SendName;
	private String SendUserID;
	/**
	 * Sender and receiver each have id, type, detail id and sex fields in the same pattern;
	 * setting one side never changes the other.
	 */
	private String SendUserType;
	private String SendUserDetailID;
	private String SendUserSex;
	private String ReceiveUserID;
	private String ReceiveUserType;
	private String ReceiveUserDetailID;
	private String ReceiveUserSex;
	private String ReceiveName;
	/**
	 * The read flag is text too, so a test of it compares strings, and an unset flag reads as null
	 * rather than false.
	 */
	private String IsRead;
	/**
	 * Unlike LetterItem, this type also carries receiver fields and a parent id, so both sides of
	 * an exchange are held in one object.
	 */
	private String ParentPrivateLetterID;
 
	public String getParentPrivateLetterID() {
		return ParentPrivateLetterID;
	}

	public void setParentPrivateLetterID(String parentPrivateLetterID) {
		ParentPrivateLetterID = parentPrivateLetterID;
	}

	public String getContentType() {
		return ContentType;
	}

	public void setContentType(String contentType) {
		ContentType = contentType;
	}

	public String getUserHeadPic() {
		return UserHeadPic;
	}

	public void setUserHeadPic(String userHeadPic) {
		UserHeadPic = userHeadPic;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public String getNotreadCount() {
		return NotreadCount;
	}

	public void setNotreadCount(String notreadCount) {
		NotreadCount = notreadCount;
	}

	public String getSumCount() {
		return SumCount;
	}

	public void setSumCount(String sumCount) {
		SumCount = sumCount;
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

	public String getSendUserType() {
		return SendUserType;
	}

	public void setSendUserType(String sendUserType) {
		SendUserType = sendUserType;
	}

	public String getSendUserDetailID() {
		return SendUserDetailID;
	}

	public void setSendUserDetailID(String sendUserDetailID) {
		SendUserDetailID = sendUserDetailID;
	}

	public String getSendUserSex() {
		return SendUserSex;
	}

	public void setSendUserSex(String sendUserSex) {
		SendUserSex = sendUserSex;
	}

	public String getReceiveUserID() {
		return ReceiveUserID;
	}

	public void setReceiveUserID(String receiveUserID) {
		ReceiveUserID = receiveUserID;
	}

	public String getReceiveUserType() {
		return ReceiveUserType;
	}

	public void setReceiveUserType(String receiveUserType) {
		ReceiveUserType = receiveUserType;
	}

	public String getReceiveUserDetailID() {
		return ReceiveUserDetailID;
	}

	public void setReceiveUserDetailID(String receiveUserDetailID) {
		ReceiveUserDetailID = receiveUserDetailID;
	}

	public String getReceiveUserSex() {
		return ReceiveUserSex;
	}

	public void setReceiveUserSex(String receiveUserSex) {
		ReceiveUserSex = receiveUserSex;
	}

	public String getReceiveName() {
		return ReceiveName;
	}

	public void setReceiveName(String receiveName) {
		ReceiveName = receiveName;
	}

	public String getIsRead() {
		return IsRead;
	}

	public void setIsRead(String isRead) {
		IsRead = isRead;
	}
}
