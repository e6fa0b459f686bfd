/*
 * Holds the answer to an interview question: int ids, the answerer's name and face, the content,
 * the date, and small and large picture strings.
 */
package com.hk515.entity;

/**
 * 微访谈问题的回答实体
 */
public class InterviewsReply {
	/**
	 * Both ids are ints and stay 0 until their setters run.
	 */
	private int replyID;
	private int replyUserID;
	private String replyName;
	private String replyFace;
	private String replyContent;
	/**
	 * Raw date string that stays null until set.
	 */
	private String replyDate;
	private String replyMinPic;
	private String replyMaxPic;

	public void setReplyID(int replyID) {
		this.replyID = replyID;
	}
	public void setReplyUserID(int replyUserID) {
		this.replyUserID = replyUserID;
	}
	public String getReplyName() {
		return replyName;
	}
	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}
	public String getReplyFace() {
		return replyFace;
	}
	public void setReplyFace(String replyFace) {
		this.replyFace = replyFace;
	}
	public String getReplyContent() {
		return replyContent;
	}
	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}
	public String getReplyDate() {
		return replyDate;
	}
	public void setReplyDate(String replyDate) {
		this.replyDate = replyDate;
	}
	public void setReplyMinPic(String replyMinPic) {
		this.replyMinPic = replyMinPic;
	}
	public void setReplyMaxPic(String replyMaxPic) {
		this.replyMaxPic = replyMaxPic;
	}
}
