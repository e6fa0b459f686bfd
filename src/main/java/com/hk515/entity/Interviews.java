/*
 * Holds one consultation list item: ids, title, doctor name and avatar, dates and times, a state
 * code with its name, permission and subscribe values, read and naming flags, a picture path, a
 * department name and an introduction. The fields are private and reached only through accessors,
 * though their declarations are scattered among the methods. Related pairs such as state and
 * stateName, or permission and PermissionState, are stored separately, and nothing here keeps them
 * consistent.
 */
package com.hk515.entity;

/**
 * 我的问诊列表实体类
 *
 */
public class Interviews {
	private String microInterviewID;
	private String microInterviewTitle;
	private String face;//头像
	private String doctorName;
	private String doctorUserID;
	private String sendDate;
	private String stateName;
	private int state;
	private boolean PermissionState;
	private String smallPIcPath;
	/**
	 * Named like a flag but stored as an int, so its meaning rests on what callers put in; it
	 * reads 0 until it is set.
	 */
	private int isNamingPic;
	/**
	 * Unlike the other flags, this is a boxed Boolean, so it is null until set, and assigning
	 * getIsNamed() to a boolean then throws NullPointerException.
	 */
	private Boolean IsNamed;
	
	public String getIntroduction() {
		return Introduction;
	}
	public void setIntroduction(String introduction) {
		Introduction = introduction;
	}
	private String Introduction;
	
	public Boolean getIsNamed() {
		return IsNamed;
	}
	public void setIsNamed(Boolean isNamed) {
		IsNamed = isNamed;
	}
	public boolean isPermissionState() {
		return PermissionState;
	}
	public void setPermissionState(boolean permissionState) {
		PermissionState = permissionState;
	}
	public String getSmallPIcPath() {
		return smallPIcPath;
	}
	public void setSmallPIcPath(String smallPIcPath) {
		this.smallPIcPath = smallPIcPath;
	}
	public int getIsNamingPic() {
		return isNamingPic;
	}
	public void setIsNamingPic(int isNamingPic) {
		this.isNamingPic = isNamingPic;
	}
	public boolean isMicroIinterViewRead() {
		return microIinterViewRead;
	}
	public void setMicroIinterViewRead(boolean microIinterViewRead) {
		this.microIinterViewRead = microIinterViewRead;
	}
	/**
	 * startTime and endTime are plain strings, with no check on their order.
	 */
	private String startTime;
	private String endTime;
	private String departmentsName;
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
	public String getDepartmentsName() {
		return departmentsName;
	}
	public void setDepartmentsName(String departmentsName) {
		this.departmentsName = departmentsName;
	}
	public int getPermission() {
		return permission;
	}
	public void setPermission(int permission) {
		this.permission = permission;
	}
	public boolean isSubscibe() {
		return subscibe;
	}
	public void setSubscibe(boolean subscibe) {
		this.subscibe = subscibe;
	}
	private int permission;
	private boolean subscibe;
	
	/**
	 * Declared after its accessors, which Java allows; the getter is isMicroIinterViewRead, and
	 * the field reads false until it is set.
	 */
	private boolean microIinterViewRead;
	
	public String getMicroInterviewID() {
		return microInterviewID;
	}
	public void setMicroInterviewID(String microInterviewID) {
		this.microInterviewID = microInterviewID;
	}
	public String getMicroInterviewTitle() {
		return microInterviewTitle;
	}
	public void setMicroInterviewTitle(String microInterviewTitle) {
		this.microInterviewTitle = microInterviewTitle;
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
	public String getDoctorName() {
		return doctorName;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public String getSendDate() {
		return sendDate;
	}
	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}
	public String getStateName() {
		return stateName;
	}
	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	
	
}
