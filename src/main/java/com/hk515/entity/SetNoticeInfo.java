/*
 * Holds one notice: id, title, body, type and send-type codes, send time and a read flag, all
 * public fields with plain accessors that only return or assign.
 */
package com.hk515.entity;

/**
 * 公告实体
 * 
 */
public class SetNoticeInfo {
	/**
	 * 公告ID
	 */
	public long NoticeID;
	/**
	 * 公告title
	 */
	public String NoticeName;

	public String getNoticeName() {
		return NoticeName;
	}

	public void setNoticeName(String noticeName) {
		NoticeName = noticeName;
	}

	/**
	 * The field and its getter are both named isRead, which Java allows because fields and methods
	 * are looked up separately; with the setter setRead, JavaBean introspection names this
	 * property read.
	 */
	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	/**
	 * 消息是否阅读
	 */
	public boolean isRead;

	public long getNoticeID() {
		return NoticeID;
	}

	public void setNoticeID(long noticeID) {
		NoticeID = noticeID;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public int getNoticeType() {
		return NoticeType;
	}

	public void setNoticeType(int noticeType) {
		NoticeType = noticeType;
	}

	public int getSendType() {
		return SendType;
	}

	public void setSendType(int sendType) {
		SendType = sendType;
	}

	/**
	 * Kept as text and never parsed, so the time format is whatever the supplier sent.
	 */
	public String getSendTime() {
		return SendTime;
	}

	public void setSendTime(String sendTime) {
		SendTime = sendTime;
	}

	/**
	 * 内容
	 */
	public String Content;
	/**
	 * 公告类型 1:公告 2：版本更新
	 */
	public int NoticeType;
	/**
	 * 发送类型 0：所有 1：APP下载用户
	 */
	public int SendType;
	/**
	 * 发送时间
	 */
	public String SendTime;

}
