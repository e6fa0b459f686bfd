/*
 * Holds one department entry: two ids, a name, a number string, a count and a hospital name,
 * filled either by the six-argument constructor or by the setters.
 */
package com.hk515.entity;

/**
 * 科室列表实体类
 *
 */
public class BespeakDepartmentsInfo {

	/**
	 * The fields are public and also have accessors, so code may write them directly and bypass
	 * the setters; both routes change the same value.
	 */
	public long Id;
	public String DeptName;
	public String SupplieNumber;
	public int HaoYuanCount;
	public String HospitalName;
	public long HospitalId;
	public long getHospitalId() {
		return HospitalId;
	}
	public void setHospitalId(long hospitalId) {
		HospitalId = hospitalId;
	}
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
	public String getSupplieNumber() {
		return SupplieNumber;
	}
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
	public BespeakDepartmentsInfo(long id, String deptName,
			String supplieNumber, int haoYuanCount, String hospitalName,
			long hospitalId) {
		super();
		Id = id;
		DeptName = deptName;
		SupplieNumber = supplieNumber;
		HaoYuanCount = haoYuanCount;
		HospitalName = hospitalName;
		HospitalId = hospitalId;
	}
	/**
	 * Leaves both ids and HaoYuanCount at 0 and the three strings null.
	 */
	public BespeakDepartmentsInfo() {
		super();
	}
	
}
