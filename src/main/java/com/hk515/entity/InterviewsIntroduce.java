/*
 * Holds an interview's title and text, its date and time strings, its status, and the host
 * doctor's profile fields.
 */
package com.hk515.entity;

/**
 * 微访谈介绍实体
 */
public class InterviewsIntroduce {
	private String title;
	private String content;
	/**
	 * dateInfo, startTime and endTime are separate strings; nothing here combines or compares
	 * them, so the order of start and end is not checked.
	 */
	private String dateInfo;
	private String startTime;
	private String endTime;
	/**
	 * Numeric state kept beside the stateInfo text; the two are set independently and are not kept
	 * in step.
	 */
	private int state;
	private String stateInfo;
	private String doctorName;
	/**
	 * The doctor's user id as a String, stored apart from the display name in doctorName.
	 */
	private String doctorUserID;
	private String face;
	private String reName;
	private String typeName;
	private String hobby;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDateInfo() {
		return dateInfo;
	}
	public void setDateInfo(String dateInfo) {
		this.dateInfo = dateInfo;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setStateInfo(String stateInfo) {
		this.stateInfo = stateInfo;
	}
	public String getDoctorName() {
		return doctorName;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public String getDoctorUserID() {
		return doctorUserID;
	}
	public void setDoctorUserID(String doctorUserID) {
		this.doctorUserID = doctorUserID;
	}
	public String getFace() {
		return face;
	}
	public void setFace(String face) {
		this.face = face;
	}
	public String getReName() {
		return reName;
	}
	public void setReName(String reName) {
		this.reName = reName;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getHobby() {
		return hobby;
	}
	public void setHobby(String hobby) {
		this.hobby = hobby;
	}
}
