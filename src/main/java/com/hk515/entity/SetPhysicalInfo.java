/*
 * Carries one examination booking: institution, user and package names, two prices, address, check
 * time, registration code, ids for package, hospital and order, a status string and a
 * cancel-button flag. Fields are public with matching accessors that only return or assign, so
 * status and the cancel flag are set independently and no rule here ties them together.
 */
package com.hk515.entity;

/**
 * 体检预约实体
 * 
 */
public class SetPhysicalInfo {
	/**
	 * 机构名称
	 */
	public String HospitalName;
	/**
	 * 用户名称
	 */
	public String RealName;
	/**
	 * 体检名称
	 */
	public String Title;
	/**
	 * 体检价格
	 */
	public String Price;
	/**
	 * 地址
	 */
	public String Address;
	/**
	 * 去体检时间
	 */
	public String CheckTime;
	/**
	 * 挂号码
	 */
	public String Code;
	/**
	 * 套餐id
	 */
	public long CheckUpId;
	/**
	 * 医院id
	 */
	public long HospitalId;
	/**
	 * 状态
	 */
	public String Status;
	/**
	 * 是否展示取消按钮
	 */
	public boolean IsShowCancel;
	/**
	 * 固定价格
	 */
	public String ShowPrice;

	/**
	 * ShowPrice and Price are separate strings; neither is computed from the other, so a caller
	 * that needs them to match must update both.
	 */
	public String getShowPrice() {
		return ShowPrice;
	}

	public void setShowPrice(String showPrice) {
		ShowPrice = showPrice;
	}

	/**
	 * OrderId, CheckUpId and HospitalId are all long, so passing one where another belongs
	 * compiles; each reads 0 until set.
	 */
	public long getOrderId() {
		return OrderId;
	}

	public void setOrderId(long orderId) {
		OrderId = orderId;
	}

	/**
	 * 订单id
	 */
	public long OrderId;

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public long getCheckUpId() {
		return CheckUpId;
	}

	public void setCheckUpId(long checkUpId) {
		CheckUpId = checkUpId;
	}

	public long getHospitalId() {
		return HospitalId;
	}

	public void setHospitalId(long hospitalId) {
		HospitalId = hospitalId;
	}

	/**
	 * Status is free text rather than a code, so comparisons must use the exact string the
	 * supplier sends.
	 */
	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	/**
	 * A new object starts with false here, so the cancel flag stays off until a caller sets it.
	 */
	public boolean isIsShowCancel() {
		return IsShowCancel;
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

	public String getRealName() {
		return RealName;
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

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public String getAddress() {
		return Address;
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
