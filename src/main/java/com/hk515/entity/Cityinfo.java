/*
 * Plain holder for one city: an int Id plus a separate String CityID, a name, and a hospital count
 * that stays 0 until set.
 */
package com.hk515.entity;

/**
 * 城市（地区）信息
 */
public class Cityinfo {
	private int Id;
	private String CityID;
	private String Name;
	private String FirstCity;
	private int HospitalCount;

	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public String getCityID() {
		return CityID;
	}
	public void setCityID(String cityID) {
		CityID = cityID;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public void setFirstCity(String firstCity) {
		FirstCity = firstCity;
	}
	public int getHospitalCount() {
		return HospitalCount;
	}
	public void setHospitalCount(int hospitalCount) {
		HospitalCount = hospitalCount;
	}
}
