/*
 * A serializable holder for one medical-record preview. It carries patient details, marital
 * status, home address, disease and history, and the visit's hospital, department, doctor,
 * diagnosis, date and advice. Fields are public and are mostly paired with getters and setters.
 * HospitalName, DepartmentName, DoctorName and DoctorAdvice have getters but no setters, so they
 * can only be filled by direct field assignment.
 */
package com.hk515.entity;

import java.io.Serializable;

public class DossierPreviewMedicalRecordEntity implements Serializable {
	
	public int OrderId;
	public String RealName;
	/**
	 * Sex is a plain int; the class gives no mapping from its values to labels.
	 */
	public int Sex;
	public String Birthday;
	public String CityName;
	/**
	 * IsMarried and IsMarriedName are independent: setting one does not update the other, so
	 * callers must keep them consistent.
	 */
	public boolean IsMarried;
	public String HomeAddress;
	public String Disease;
	public String DiseaseHistory;
	/**
	 * This is the only private field, and its name starts lowercase, so any name-based mapping
	 * must use "phone" and code must go through getPhone or setPhone.
	 */
	private String phone;
	public String HospitalName;
	public String DepartmentName;
	public String DoctorName;
	public String Diseases;
	/**
	 * The field and its accessors share this spelling, so renaming one requires renaming all of
	 * them.
	 */
	public String SeeDactorDate;
	public String DoctorAdvice;
	public String IsMarriedName;
	public String getIsMarriedName() {
		return IsMarriedName;
	}
	public void setIsMarriedName(String isMarriedName) {
		IsMarriedName = isMarriedName;
	}
	public String getRealName() {
		return RealName;
	}
	public void setRealName(String realName) {
		RealName = realName;
	}
	public int getSex() {
		return Sex;
	}
	public void setSex(int sex) {
		Sex = sex;
	}
	public String getBirthday() {
		return Birthday;
	}
	public void setBirthday(String birthday) {
		Birthday = birthday;
	}
	public String getCityName() {
		return CityName;
	}
	public void setCityName(String cityName) {
		CityName = cityName;
	}
	/**
	 * The accessor name follows the boolean "is" prefix added to the field name IsMarried.
	 */
	public boolean isIsMarried() {
		return IsMarried;
	}
	public void setIsMarried(boolean isMarried) {
		IsMarried = isMarried;
	}
	public String getHomeAddress() {
		return HomeAddress;
	}
	public void setHomeAddress(String homeAddress) {
		HomeAddress = homeAddress;
	}
	public String getDisease() {
		return Disease;
	}
	public void setDisease(String disease) {
		Disease = disease;
	}
	public String getDiseaseHistory() {
		return DiseaseHistory;
	}
	public void setDiseaseHistory(String diseaseHistory) {
		DiseaseHistory = diseaseHistory;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getHospitalName() {
		return HospitalName;
	}
	public String getDepartmentName() {
		return DepartmentName;
	}
	public String getDoctorName() {
		return DoctorName;
	}
	public String getSeeDactorDate() {
		return SeeDactorDate;
	}
	public void setSeeDactorDate(String seeDactorDate) {
		SeeDactorDate = seeDactorDate;
	}
	public String getDiseases() {
		return Diseases;
	}
	public void setDiseases(String diseases) {
		Diseases = diseases;
	}
	public String getDoctorAdvice() {
		return DoctorAdvice;
	}
	public int getOrderId() {
		return OrderId;
	}
	public void setOrderId(int orderId) {
		OrderId = orderId;
	}
	
	
	
}
