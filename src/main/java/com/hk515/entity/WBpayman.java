/*
 * Data holder that pairs doctor fields with patient fields for one entry, all Strings with plain
 * getters and setters.
 */
package com.hk515.entity;

public class WBpayman {
	private String DoctorName;
	private String DoctorUserId;
	private String DoctorId;
	private String HeadPic;
	private String DepartmentZcName;
	/**
	 * Held as text like Price; an unset value reads as null, not zero.
	 */
	private String NotExpireDay;
	/**
	 * Price is text, so it is neither rounded nor validated here; formatting and arithmetic are
	 * left to callers.
	 */
	private String Price;
	private String PatientName;
	private String UserId;
	private String Sex;
    /**
     * Unset String fields read back as null, and none of the setters reject null or empty input.
     */
    private String From;
    
	public String getDoctorName() {
		return DoctorName;
	}
	public void setDoctorName(String doctorName) {
		DoctorName = doctorName;
	}
	public String getDoctorUserId() {
		return DoctorUserId;
	}
	public void setDoctorUserId(String doctorUserId) {
		DoctorUserId = doctorUserId;
	}
	public String getDoctorId() {
		return DoctorId;
	}
	public void setDoctorId(String doctorId) {
		DoctorId = doctorId;
	}
	public String getHeadPic() {
		return HeadPic;
	}
	public void setHeadPic(String headPic) {
		HeadPic = headPic;
	}
	public String getDepartmentZcName() {
		return DepartmentZcName;
	}
	public void setDepartmentZcName(String departmentZcName) {
		DepartmentZcName = departmentZcName;
	}
	public String getNotExpireDay() {
		return NotExpireDay;
	}
	public void setNotExpireDay(String notExpireDay) {
		NotExpireDay = notExpireDay;
	}
	public String getPrice() {
		return Price;
	}
	public void setPrice(String price) {
		Price = price;
	}
	public String getPatientName() {
		return PatientName;
	}
	public void setPatientName(String patientName) {
		PatientName = patientName;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public String getSex() {
		return Sex;
	}
	public void setSex(String sex) {
		Sex = sex;
	}
	public String getFrom() {
		return From;
	}
	public void setFrom(String from) {
		From = from;
	}
    
}
