/*
 * Plain holder for one visit record; the ids are long except OrderId, and the text fields stay
 * null until their setters run.
 */
package com.hk515.entity;

/**
 * 就诊日志实体（病历夹列表的一条就诊记录）
 *
 */
public class DossierInfo {
	private long Id;// 就诊日志编号
	private long UserId;
	/**
	 * Kept as an int, unlike the other ids, which are long.
	 */
	private int OrderId;// 第几次就诊
	private String HospitalName;
	/**
	 * Kept next to DepartmentName, so a record carries both the department's id and its display
	 * text.
	 */
	private long DepartmentId;
	private String DepartmentName;
	private String DoctorName;
	/**
	 * Stored as the raw string; this class does no date parsing or format check.
	 */
	private String SeeDactorDate;// 就诊时间
	private String Disease;// 确诊疾病
	private String DoctorAdvice;// 医嘱

	public long getId() {
		return Id;
	}
	public void setId(long id) {
		Id = id;
	}
	public void setUserId(long userId) {
		UserId = userId;
	}
	public int getOrderId() {
		return OrderId;
	}
	public void setOrderId(int orderId) {
		OrderId = orderId;
	}
	public String getHospitalName() {
		return HospitalName;
	}
	public void setHospitalName(String hospitalName) {
		HospitalName = hospitalName;
	}
	public long getDepartmentId() {
		return DepartmentId;
	}
	public void setDepartmentId(long departmentId) {
		DepartmentId = departmentId;
	}
	public String getDepartmentName() {
		return DepartmentName;
	}
	public void setDepartmentName(String departmentName) {
		DepartmentName = departmentName;
	}
	public String getDoctorName() {
		return DoctorName;
	}
	public void setDoctorName(String doctorName) {
		DoctorName = doctorName;
	}
	public String getSeeDactorDate() {
		return SeeDactorDate;
	}
	public void setSeeDactorDate(String seeDactorDate) {
		SeeDactorDate = seeDactorDate;
	}
	public String getDisease() {
		return Disease;
	}
	public void setDisease(String disease) {
		Disease = disease;
	}
	public String getDoctorAdvice() {
		return DoctorAdvice;
	}
	public void setDoctorAdvice(String doctorAdvice) {
		DoctorAdvice = doctorAdvice;
	}
}
