/*
 * Carries one hospital's details: ids, name, level, phone, two address strings, a picture path,
 * hospital and supplier codes, two counts, a bus line, a type and a health-check flag. It is
 * Serializable with a fixed serialVersionUID. Its fields are public, and each has a getter and a
 * setter, listed in a different order from the fields.
 */
package com.hk515.entity;

import java.io.Serializable;

public class NewHospitalInfo implements Serializable {

	/**
	 * Java serialization matches fields by name, so renaming a field still loses its value from
	 * streams written earlier; this number only governs the version check.
	 */
	private static final long serialVersionUID = -1645856714137070519L;

	public long HosId;//医院id
	public String HosName;//医院名称
	public String HosLevel;//医院级别
	public String HosTel;//医院电话
	/**
	 * HosAddress and HospitalAdd are separate fields with their own setters; setting one leaves
	 * the other unchanged.
	 */
	public String HosAddress;//医院地址
	public String HosPicpath;//医院图片路径
	public String HospitalNumber;//医院CODE
	public String SupplieNumber;//供应商ID
	public int HaoYuanCount;//剩余号数
	public int DocCount;//医院医生数量
	public String BusLine;//公共汽车路线
	/**
	 * A separate long from HosId; nothing here links the two.
	 */
	public long OnlieHospitalId;//在线医院ID
	public int Htype;///医院类型
	public String HospitalAdd;//医院地址
	/**
	 * A boolean named with an Is prefix, so its getter is isIsHealthCheck; it reads false until it
	 * is set.
	 */
	public boolean IsHealthCheck;
	public String getHospitalAdd() {
		return HospitalAdd;
	}
	public void setHospitalAdd(String hospitalAdd) {
		HospitalAdd = hospitalAdd;
	}
	public int getDocCount() {
		return DocCount;
	}
	
	
	
	
	public boolean isIsHealthCheck() {
		return IsHealthCheck;
	}
	public void setIsHealthCheck(boolean isHealthCheck) {
		IsHealthCheck = isHealthCheck;
	}
	public void setDocCount(int docCount) {
		DocCount = docCount;
	}
	public long getHosId() {
		return HosId;
	}
	public void setHosId(long hosId) {
		HosId = hosId;
	}
	public String getHosName() {
		return HosName;
	}
	public void setHosName(String hosName) {
		HosName = hosName;
	}
	public String getHosLevel() {
		return HosLevel;
	}
	public void setHosLevel(String hosLevel) {
		HosLevel = hosLevel;
	}
	public String getHosTel() {
		return HosTel;
	}
	public void setHosTel(String hosTel) {
		HosTel = hosTel;
	}
	public String getHosAddress() {
		return HosAddress;
	}
	public void setHosAddress(String hosAddress) {
		HosAddress = hosAddress;
	}
	public String getHosPicpath() {
		return HosPicpath;
	}
	public void setHosPicpath(String hosPicpath) {
		HosPicpath = hosPicpath;
	}
	public String getSupplieNumber() {
		return SupplieNumber;
	}
	public void setSupplieNumber(String supplieNumber) {
		SupplieNumber = supplieNumber;
	}
	public String getHospitalNumber() {
		return HospitalNumber;
	}
	public void setHospitalNumber(String hospitalNumber) {
		HospitalNumber = hospitalNumber;
	}
	public int getHtype() {
		return Htype;
	}
	public void setHtype(int htype) {
		Htype = htype;
	}
	public int getHaoYuanCount() {
		return HaoYuanCount;
	}
	public void setHaoYuanCount(int haoYuanCount) {
		HaoYuanCount = haoYuanCount;
	}
	public String getBusLine() {
		return BusLine;
	}
	public void setBusLine(String busLine) {
		BusLine = busLine;
	}
	public long getOnlieHospitalId() {
		return OnlieHospitalId;
	}
	public void setOnlieHospitalId(long onlieHospitalId) {
		OnlieHospitalId = onlieHospitalId;
	}

	
    
}
