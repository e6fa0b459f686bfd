/*
 * Holds one row of a question list as fifteen String fields with plain getters and setters and no
 * logic. It carries every field of WBtwItem plus AskUserName, ByaskName, NotreadCount and
 * SumCount; nothing converts between the two types, so a caller moving data across must copy each
 * field by hand.
 */
package com.hk515.entity;

public class WBtwListItem {
	/**
	 * Set only through setId; nothing here ties it to QuestionRelationId, so the two may differ
	 * and callers must pick the one they need.
	 */
	private String Id;
	// 头像
	private String AskPic;
	// 用户名
	private String AskUserName;
	
	// 微博提问内容
	private String QuestionContent;
	// 提问时间
	private String CreateDate;
	
	private String AskUserID;
	
	private String AskUserTypeID;
	
	private String flagRead;
	
	private String QuestionRelationId;

	private String ByAskUserID;
	
	/**
	 * Counts are stored as text, so they must be parsed before any arithmetic, and an unset count
	 * is null, which Integer.parseInt rejects.
	 */
	private String NotreadCount;

	private String SumCount;
	
	private String ByAskHeadPic;
	
	private String ByaskName;
	
	/**
	 * Accessor names keep each field's casing, so this is getByaskUserTypeId while the asker's is
	 * getAskUserTypeID; code that builds or looks up accessor names must match each exactly.
	 */
	private String ByaskUserTypeId;

	public String getId() {
		return Id;
	}

	public void setId(String Id) {
		this.Id = Id;
	}
	
	public String getAskPic() {
		return AskPic;
	}

	public void setAskPic(String AskPic) {
		this.AskPic = AskPic;
	}

	public String getAskUserName() {
		return AskUserName;
	}

	public void setAskUserName(String AskUserName) {
		this.AskUserName = AskUserName;
	}

	public String getQuestionContent() {
		return QuestionContent;
	}

	public void setQuestionContent(String QuestionContent) {
		this.QuestionContent = QuestionContent;
	}
	
	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String CreateDate) {
		this.CreateDate = CreateDate;
	}

	public String getAskUserID() {
		return AskUserID;
	}

	public void setAskUserID(String AskUserID) {
		this.AskUserID = AskUserID;
	}
	
	public String getAskUserTypeID() {
		return AskUserTypeID;
	}

	public void setAskUserTypeID(String AskUserTypeID) {
		this.AskUserTypeID = AskUserTypeID;
	}
	
	public String getFlagRead() {
		return flagRead;
	}

	public void setFlagRead(String flagRead) {
		this.flagRead = flagRead;
	}
	
	public String getQuestionRelationId() {
		return QuestionRelationId;
	}

	public void setQuestionRelationId(String QuestionRelationId) {
		this.QuestionRelationId = QuestionRelationId;
	}

	public String getByAskUserID() {
		return ByAskUserID;
	}

	public void setByAskUserID(String ByAskUserID) {
		this.ByAskUserID = ByAskUserID;
	}
	
	public String getNotreadCount() {
		return NotreadCount;
	}

	public void setNotreadCount(String NotreadCount) {
		this.NotreadCount = NotreadCount;
	}
	
	public String getSumCount() {
		return SumCount;
	}

	public void setSumCount(String SumCount) {
		this.SumCount = SumCount;
	}
	
	public String getByAskHeadPic() {
		return ByAskHeadPic;
	}

	public void setByAskHeadPic(String ByAskHeadPic) {
		this.ByAskHeadPic = ByAskHeadPic;
	}
	
	public String getByaskName() {
		return ByaskName;
	}

	public void setByaskName(String ByaskName) {
		this.ByaskName = ByaskName;
	}

	public String getByaskUserTypeId() {
		return ByaskUserTypeId;
	}

	public void setByaskUserTypeId(String ByaskUserTypeId) {
		this.ByaskUserTypeId = ByaskUserTypeId;
	}
}
