/*
 * Holds one interview question with its asker, content, paired small and large picture fields and
 * creation time, plus an optional InterviewsReply.
 */
package com.hk515.entity;

/**
 * 微访谈问题列表实体
 */
public class InterviewsDetailListInfo {
	/**
	 * Kept as a String, while the reply's ids are ints.
	 */
	private String ID;
	private String userID;
	private String realName;
	private String face;
	/**
	 * Kept as an int code; what its values mean is decided outside this class.
	 */
	private int sex;
	private String questionContent;
	private String questionMinPic;
	private String questionMaxPic;
	private int questionUserTypeID;
	/**
	 * Raw time string as received, with no parsing here.
	 */
	private String createTime;
	/**
	 * Set separately from replyInfo; nothing here keeps the flag and the reply in step, so
	 * replyInfo can still be null.
	 */
	private boolean hasReply;
	private InterviewsReply replyInfo;

	public void setID(String ID) {
		this.ID = ID;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public void setFace(String face) {
		this.face = face;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getQuestionContent() {
		return questionContent;
	}
	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}
	public String getQuestionMinPic() {
		return questionMinPic;
	}
	public void setQuestionMinPic(String questionMinPic) {
		this.questionMinPic = questionMinPic;
	}
	public String getQuestionMaxPic() {
		return questionMaxPic;
	}
	public void setQuestionMaxPic(String questionMaxPic) {
		this.questionMaxPic = questionMaxPic;
	}
	public int getQuestionUserTypeID() {
		return questionUserTypeID;
	}
	public void setQuestionUserTypeID(int questionUserTypeID) {
		this.questionUserTypeID = questionUserTypeID;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setHasReply(boolean hasReply) {
		this.hasReply = hasReply;
	}
	public InterviewsReply getReplyInfo() {
		return replyInfo;
	}
	public void setReplyInfo(InterviewsReply replyInfo) {
		this.replyInfo = replyInfo;
	}
}
