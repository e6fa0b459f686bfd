/*
 * Holds one post record as thirteen String fields with plain getters and setters and no logic. Its
 * first five fields match WBuserlistItem's user fields, and the rest describe the post itself plus
 * reply, collection and unread counts, all kept as text.
 */
package com.hk515.entity;

public class WbItem {
	private String UserType;
	private String UserID;
	private String UserWeboName;
	private String PicPath;
	private String UserDetailID;
	private String MicroBlogContent;
	private String MicroBlogID;
	private String ZcInfo;
	private String CreateDate;
	/**
	 * This and the three count fields below are Strings, so a value such as "3" must be parsed
	 * before comparing or summing, and an unset count is null, not zero.
	 */
	private String replyCount;
	private String collectionCount;
	private String PrivateLetterNotReadCount;
	private String QuestionOrReplyNotReadCount;
	
	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		this.CreateDate = createDate;
	}

	public String getZcInfo() {
		return ZcInfo;
	}

	public void setZcInfo(String zcInfo) {
		this.ZcInfo = zcInfo;
	}

	public String getPicPath() {
		return PicPath;
	}

	public void setPicPath(String PicPath) {
		this.PicPath = PicPath;
	}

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

	public void setUserDetailID(String UserDetailID){
		this.UserDetailID = UserDetailID;
	}

	public String getMicroBlogContent() {
		return MicroBlogContent;
	}

	public void setMicroBlogContent(String MicroBlogContent){
		this.MicroBlogContent = MicroBlogContent;
	}
	
	public String getMicroBlogID() {
		return MicroBlogID;
	}
	
	public void setMicroBlogID(String MicroBlogID) {
		this.MicroBlogID = MicroBlogID;
	}
	
	/**
	 * Getter names follow each field's casing, getReplyCount here but getPrivateLetterNotReadCount
	 * below, so name-based lookups must match each exactly.
	 */
	public String getReplyCount() {
		return replyCount;
	}
	
	public void setReplyCount(String replyCount) {
		this.replyCount = replyCount;
	}

	public String getCollectionCount() {
		return collectionCount;
	}
	
	public void setCollectionCount(String collectionCount) {
		this.collectionCount = collectionCount;
	}
	
	public String getPrivateLetterNotReadCount() {
		return PrivateLetterNotReadCount;
	}
	
	public void setPrivateLetterNotReadCount(String PrivateLetterNotReadCount) {
		this.PrivateLetterNotReadCount = PrivateLetterNotReadCount;
	}
	
	public String getQuestionOrReplyNotReadCount() {
		return QuestionOrReplyNotReadCount;
	}
	
	/**
	 * Like every setter here it stores the value as given, so null clears the field and nothing is
	 * trimmed or validated.
	 */
	public void setQuestionOrReplyNotReadCount(String QuestionOrReplyNotReadCount) {
		this.QuestionOrReplyNotReadCount = QuestionOrReplyNotReadCount;
	
	}
	
}
