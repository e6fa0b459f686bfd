/*
 * A read-only view over a center's address, name and phone number, with public fields and getters
 * only.
 */
package com.hk515.entity;

/**
 * 中心数据
 * ClassName: NewtjcenterInfo <br/>
 */
public class NewtjcenterInfo {
	
	public String PointsAddress;
	public String PointsName;
	public String PointsTePhone;
	
	public String getPointsAddress() {
		return PointsAddress;
	}
	public String getPointsName() {
		return PointsName;
	}
	public String getPointsTePhone() {
		return PointsTePhone;
	}
	
	

}
