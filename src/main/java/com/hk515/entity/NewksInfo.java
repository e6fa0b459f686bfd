/*
 * A holder for a department on an appointment detail: numeric id, name, supply number, slot count
 * and hospital name. Unlike several sibling entities it does not implement Serializable.
 */
package com.hk515.entity;

/**
 * 预约详情，科室信息实体类
 * 
 *
 */
public class NewksInfo {
	public long Id;
	public String DeptName;
	public String SupplieNumber;
	public int HaoYuanCount;
	public String HospitalName;
	
	public long getId() {
		return Id;
	}
	public void setId(long id) {
		Id = id;
	}
	public String getDeptName() {
		return DeptName;
	}
	public void setDeptName(String deptName) {
		DeptName = deptName;
	}
	/**
	 * SupplieNumber can be set here but has no getter, so it is read from the field directly.
	 */
	public void setSupplieNumber(String supplieNumber) {
		SupplieNumber = supplieNumber;
	}
	public int getHaoYuanCount() {
		return HaoYuanCount;
	}
	public void setHaoYuanCount(int haoYuanCount) {
		HaoYuanCount = haoYuanCount;
	}
	public String getHospitalName() {
		return HospitalName;
	}
	public void setHospitalName(String hospitalName) {
		HospitalName = hospitalName;
	}
	
}
