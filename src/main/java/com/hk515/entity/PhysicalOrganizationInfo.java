/*
 * Carries one examination site's id, name, address, reachable bus lines and phone number. Every
 * field is public and also has a plain getter and setter, so direct field access and the accessors
 * read and write the same value.
 */
package com.hk515.entity;

/**
 * 体检机构实体
 * 
 */
public class PhysicalOrganizationInfo {
	/**
	 * 网点Id
	 */
	public long PointsId;

	public long getPointsId() {
		return PointsId;
	}

	public void setPointsId(long pointsId) {
		PointsId = pointsId;
	}

	public String getPointsAddress() {
		return PointsAddress;
	}

	public void setPointsAddress(String pointsAddress) {
		PointsAddress = pointsAddress;
	}

	public String getPointsName() {
		return PointsName;
	}

	public void setPointsName(String pointsName) {
		PointsName = pointsName;
	}

	public String getBusLine() {
		return BusLine;
	}

	public void setBusLine(String busLine) {
		BusLine = busLine;
	}

	/**
	 * Held as text, so leading zeros and separators in the number are kept unchanged.
	 */
	public String getPointsTePhone() {
		return PointsTePhone;
	}

	public void setPointsTePhone(String pointsTePhone) {
		PointsTePhone = pointsTePhone;
	}

	/**
	 * 地址
	 */
	public String PointsAddress;
	/**
	 * 名称
	 */
	public String PointsName;
	/**
	 * 可到达公交
	 */
	public String BusLine;
	/**
	 * 联系电话
	 */
	public String PointsTePhone;
}
