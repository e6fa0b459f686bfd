/*
 * A holder for one booked examination order on the settings page. It carries order, checkup and
 * hospital ids, titles, prices, status, address, time, patient name and a cancel flag. Getters and
 * setters are uneven: several fields can be set but not read through methods.
 */
package com.hk515.entity;

/**
 * 设置页面 预约的体检列表
 * ClassName: SettjInfo <br/>
 */
public class SettjInfo {

	public long OrderId;
	public long CheckUpId;
	public long HospitalId;
	public String HospitalName;
	public String Title;
	/**
	 * Price and ShowPrice are separate fields that are set independently; nothing here derives one
	 * from the other.
	 */
	public String Price;
	public String Status;
	public String Address;
	public String CheckTime;
	public String RealName;
	/**
	 * Defaults to false, so the cancel option stays hidden unless the flag is set explicitly.
	 */
	public boolean IsShowCancel;
	public String ShowPrice;
	public String getShowPrice() {
		return ShowPrice;
	}
	public void setShowPrice(String showPrice) {
		ShowPrice = showPrice;
	}
	public long getOrderId() {
		return OrderId;
	}
	public void setOrderId(long orderId) {
		OrderId = orderId;
	}
	/**
	 * CheckUpId, HospitalId, Status, IsShowCancel, RealName, Price and Address have setters only,
	 * so readers use the public fields.
	 */
	public void setCheckUpId(long checkUpId) {
		CheckUpId = checkUpId;
	}
	public void setHospitalId(long hospitalId) {
		HospitalId = hospitalId;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public void setIsShowCancel(boolean isShowCancel) {
		IsShowCancel = isShowCancel;
	}
	public String getHospitalName() {
		return HospitalName;
	}
	public void setHospitalName(String hospitalName) {
		HospitalName = hospitalName;
	}
	public void setRealName(String realName) {
		RealName = realName;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public void setPrice(String price) {
		Price = price;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getCheckTime() {
		return CheckTime;
	}
	public void setCheckTime(String checkTime) {
		CheckTime = checkTime;
	}
	
	
}
