/*
 * A holder for one notice: id, content, numeric notice and send types, send time, read flag and
 * display name. Fields are public, and the accessors are spread between the field declarations.
 */
package com.hk515.entity;

public class TonggaoInfo {
	public long NoticeID;
	public long getNoticeID() {
		return NoticeID;
	}
	public void setNoticeID(long noticeID) {
		NoticeID = noticeID;
	}
	public void setContent(String content) {
		Content = content;
	}
	/**
	 * NoticeType and SendType have setters but no getters; the class gives no meaning to their int
	 * values.
	 */
	public void setNoticeType(int noticeType) {
		NoticeType = noticeType;
	}
	public void setSendType(int sendType) {
		SendType = sendType;
	}
	public String Content;
	public String getContent() {
		return Content;
	}
	public int NoticeType;
	public int SendType;
	public String SendTime;
	public String getSendTime() {
		return SendTime;
	}
	public void setSendTime(String sendTime) {
		SendTime = sendTime;
	}
	/**
	 * The field and its getter share the name isRead, and the setter is setRead; the flag defaults
	 * to false, so a notice counts as unread until it is set.
	 */
	public boolean isRead;
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	public String getNoticeName() {
		return NoticeName;
	}
	public void setNoticeName(String noticeName) {
		NoticeName = noticeName;
	}
	public String NoticeName;
	
}
