/*
 * Holds detailed user data: family card, user and guardian ids, a name, sex and ID-document type
 * as int codes, a document number, a birth date as text, city and province ids with their names,
 * and a card name. It does not implement Serializable, unlike the hospital and doctor entities, so
 * it cannot be passed where a Serializable is required.
 */
package com.hk515.entity;

/**
 * 很详细的用户信息实体
 *
 */
public class NewPatientInfo {

	
	/**
	 * The three ids are public, so they can be written directly, while the fields below are
	 * private and reached only through accessors.
	 */
	public long FamilyID;// 就诊卡ID
	public long userID;// 用户ID
	public long ParentFamilyUserID;// 监护人用户ID
	private String realName;// 姓名
	private int sex;// 性别
	private int cardTypeID;// 证件类型
	private String cardTypeNum;// 证件号码
	private String BirthDate;// 出生日期
	/**
	 * Each id is stored beside its name, and each setter changes one without the other, so callers
	 * must set both to keep them matching.
	 */
	private long CityId;// 城市ID
	private String CityName;// 城市名称
	private long ProvinceId;// 省份ID
	private String PrivinceName;// 省份名称
	private String CardName;
	
	
	public String getCardName() {
		return CardName;
	}
	public void setCardName(String cardName) {
		CardName = cardName;
	}
	public long getFamilyID() {
		return FamilyID;
	}
	public void setFamilyID(long familyID) {
		FamilyID = familyID;
	}
	public long getUserID() {
		return userID;
	}
	public void setUserID(long userID) {
		this.userID = userID;
	}
	public long getParentFamilyUserID() {
		return ParentFamilyUserID;
	}
	public void setParentFamilyUserID(long parentFamilyUserID) {
		ParentFamilyUserID = parentFamilyUserID;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public int getCardTypeID() {
		return cardTypeID;
	}
	public void setCardTypeID(int cardTypeID) {
		this.cardTypeID = cardTypeID;
	}
	public String getCardTypeNum() {
		return cardTypeNum;
	}
	public void setCardTypeNum(String cardTypeNum) {
		this.cardTypeNum = cardTypeNum;
	}
	public String getBirthDate() {
		return BirthDate;
	}
	public void setBirthDate(String birthDate) {
		BirthDate = birthDate;
	}
	public long getCityId() {
		return CityId;
	}
	public void setCityId(long cityId) {
		CityId = cityId;
	}
	public String getCityName() {
		return CityName;
	}
	public void setCityName(String cityName) {
		CityName = cityName;
	}
	public long getProvinceId() {
		return ProvinceId;
	}
	public void setProvinceId(long provinceId) {
		ProvinceId = provinceId;
	}
	public String getPrivinceName() {
		return PrivinceName;
	}
	public void setPrivinceName(String privinceName) {
		PrivinceName = privinceName;
	}
}
