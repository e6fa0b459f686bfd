/*
 * Models one examination package offer with id, title, price, a second price string and target
 * group, made Serializable so instances can go through Java object serialization.
 */
package com.hk515.entity;

import java.io.Serializable;

/**
 * 体检套餐实体
 */
public class PhysicalSetMealInfo implements Serializable {
	private static final long serialVersionUID = 4762135742834023692L;
	/**
	 * 套餐id
	 */
	public long TCID;

	public String getStrVipPrice() {
		return StrVipPrice;
	}

	public void setStrVipPrice(String strVipPrice) {
		StrVipPrice = strVipPrice;
	}

	/**
	 * Private while the other data fields are public, so outside code reaches it only through its
	 * accessors; VipPrice and StrVipPrice are independent strings and neither is derived from the
	 * other.
	 */
	private String StrVipPrice;

	public long getTCID() {
		return TCID;
	}

	public void setTCID(long tCID) {
		TCID = tCID;
	}

	/**
	 * Static accessor for the serialization constant, giving the same value no matter which
	 * instance is involved.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getVipPrice() {
		return VipPrice;
	}

	public void setVipPrice(String vipPrice) {
		VipPrice = vipPrice;
	}

	public String getAdaptCrowd() {
		return AdaptCrowd;
	}

	public void setAdaptCrowd(String adaptCrowd) {
		AdaptCrowd = adaptCrowd;
	}

	/**
	 * 标题
	 */
	public String Title;
	/**
	 * 价格
	 */
	public String VipPrice;
	/**
	 * 适合人群
	 */
	public String AdaptCrowd;

	/**
	 * strVipPrice comes last rather than next to vipPrice, so positional calls must follow this
	 * order; swapping any two of the four String arguments still compiles.
	 */
	public PhysicalSetMealInfo(long tCID, String title, String vipPrice,
			String adaptCrowd, String strVipPrice) {
		super();
		TCID = tCID;
		Title = title;
		VipPrice = vipPrice;
		AdaptCrowd = adaptCrowd;
		StrVipPrice = strVipPrice;
	}

	public PhysicalSetMealInfo() {
		super();
	}

}
