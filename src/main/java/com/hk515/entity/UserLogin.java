/*
 * Holds the signed-in user's profile: identity, contact, province and city, family, login name,
 * passwords and several Is* state flags. Every field is a String, so flags and ids keep whatever
 * text form they were given, and callers must compare them as text. Setters store values
 * unchanged. Nothing here validates or converts a value, or derives one field from another, except
 * getId, which reads the same field as getUserID.
 */
package com.hk515.entity;

/**
 * 登录用户信息（登录接口返回、保存在 user.cfg 中）
 */
public class UserLogin {
	private String AppointmentReminderInfo;
	private String BirthDate;
	/**
	 * CityId and ProvinceId hold text ids, and CityName and ProvinceName hold the matching names;
	 * setting one never updates the other.
	 */
	private String CityId;
	private String CityName;
	private String FamilyId;
	private String FamilyName;
	private String IsExperienceState;
	private String IsMedicalRecords;
	private String IsOpentWebo;
	private String LoginName;
	private String Password;
	/**
	 * Kept as a separate field beside Password. This class does no decryption and does not keep
	 * the two in step, so each must be set on its own.
	 */
	private String PasswordDecrypt;
	private String Phone;
	private String ProvinceId;
	private String RealName;
	private String Sex;
	/**
	 * Backs both getUserID and getId, so setUserID changes what both of them return.
	 */
	private String UserID;
	private String UserType;
	private String ProvinceName;
	private String IsExperienceWeb;

	/** 用户 ID（旧页面以 getId 读取，与 getUserID 为同一值） */
	public String getId() {
		return UserID;
	}
	public String getAppointmentReminderInfo() {
		return AppointmentReminderInfo;
	}
	public void setAppointmentReminderInfo(String appointmentReminderInfo) {
		this.AppointmentReminderInfo = appointmentReminderInfo;
	}
	public String getBirthDate() {
		return BirthDate;
	}
	public void setBirthDate(String birthDate) {
		this.BirthDate = birthDate;
	}
	public String getCityId() {
		return CityId;
	}
	public void setCityId(String cityId) {
		this.CityId = cityId;
	}
	public String getCityName() {
		return CityName;
	}
	public void setCityName(String cityName) {
		this.CityName = cityName;
	}
	public String getFamilyId() {
		return FamilyId;
	}
	public void setFamilyId(String familyId) {
		this.FamilyId = familyId;
	}
	public String getFamilyName() {
		return FamilyName;
	}
	public void setFamilyName(String familyName) {
		this.FamilyName = familyName;
	}
	public String getIsExperienceState() {
		return IsExperienceState;
	}
	public void setIsExperienceState(String isExperienceState) {
		this.IsExperienceState = isExperienceState;
	}
	public String getIsMedicalRecords() {
		return IsMedicalRecords;
	}
	public void setIsMedicalRecords(String isMedicalRecords) {
		this.IsMedicalRecords = isMedicalRecords;
	}
	public String getIsOpentWebo() {
		return IsOpentWebo;
	}
	public void setIsOpentWebo(String isOpentWebo) {
		this.IsOpentWebo = isOpentWebo;
	}
	public String getLoginName() {
		return LoginName;
	}
	public void setLoginName(String loginName) {
		this.LoginName = loginName;
	}
	public String getPassword() {
		return Password;
	}
	public void setPassword(String password) {
		this.Password = password;
	}
	public String getPasswordDecrypt() {
		return PasswordDecrypt;
	}
	public void setPasswordDecrypt(String passwordDecrypt) {
		this.PasswordDecrypt = passwordDecrypt;
	}
	public String getPhone() {
		return Phone;
	}
	public void setPhone(String phone) {
		this.Phone = phone;
	}
	public String getProvinceId() {
		return ProvinceId;
	}
	public void setProvinceId(String provinceId) {
		this.ProvinceId = provinceId;
	}
	public String getRealName() {
		return RealName;
	}
	public void setRealName(String realName) {
		this.RealName = realName;
	}
	public String getSex() {
		return Sex;
	}
	public void setSex(String sex) {
		this.Sex = sex;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		this.UserID = userID;
	}
	public String getUserType() {
		return UserType;
	}
	public void setUserType(String userType) {
		this.UserType = userType;
	}
	/**
	 * ProvinceName has only this setter; unlike ProvinceId, it cannot be read back through a
	 * getter of this class.
	 */
	public void setProvinceName(String provinceName) {
		this.ProvinceName = provinceName;
	}
	public String getIsExperienceWeb() {
		return IsExperienceWeb;
	}
	public void setIsExperienceWeb(String isExperienceWeb) {
		this.IsExperienceWeb = isExperienceWeb;
	}
}
