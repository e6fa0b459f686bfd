/*
 * Holds one question record as eleven String fields, each reached only through its own getter and
 * setter, with no checks, defaults or conversions, so every field stays null until set and ids or
 * flags arrive as text the caller must interpret.
 */
package com.hk515.entity;

public class WBtwItem {

	private String Id;
	// 头像
	private String AskPic;
	
	private String ByAskHeadPic;
	
	// 微博提问内容
	private String QuestionContent;
	// 提问时间
	private String CreateDate;
	
	/**
	 * Kept as a String, not a boolean, so callers compare the text themselves; null means it was
	 * never set.
	 */
	private String flagRead;
	
	private String QuestionRelationId;

	private String  ByAskUserID;
	
	private String  AskUserID;
	
	
	private String AskUserTypeID;
	
	private String ByaskUserTypeId;
	
	public String getAskUserTypeID() {
		return AskUserTypeID;
	}

	/**
	 * The parameter differs from the field only in case, so this bare assignment reaches the
	 * field; renaming the parameter to match the field would make it assign to itself.
	 */
	public void setAskUserTypeID(String askUserTypeID) {
		AskUserTypeID = askUserTypeID;
	}

	public String getByaskUserTypeId() {
		return ByaskUserTypeId;
	}

	public void setByaskUserTypeId(String byaskUserTypeId) {
		ByaskUserTypeId = byaskUserTypeId;
	}

	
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
	
	public String getByAskHeadPic() {
		return ByAskHeadPic;
	}

	public void setByAskHeadPic(String ByAskHeadPic) {
		this.ByAskHeadPic = ByAskHeadPic;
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

	public void setByAskUserID(String byAskUserID) {
		ByAskUserID = byAskUserID;
	}
	public String getAskUserID() {
		return AskUserID;
	}

	public void setAskUserID(String askUserID) {
		AskUserID = askUserID;
	}
}
