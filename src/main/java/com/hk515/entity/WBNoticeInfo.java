/*
 * Holds one notice's id, content, sender name and send time as strings. Content and send time have
 * getters, while id and sender name can only be set.
 */
package com.hk515.entity;

/**
 * 微博通告详情
 */
public class WBNoticeInfo {
	private String NoticeId;
	private String Content;
	private String SendName;
	private String SendTime;

	public void setNoticeId(String noticeId) {
		NoticeId = noticeId;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public void setSendName(String sendName) {
		SendName = sendName;
	}
	public String getSendTime() {
		return SendTime;
	}
	public void setSendTime(String sendTime) {
		SendTime = sendTime;
	}
}
