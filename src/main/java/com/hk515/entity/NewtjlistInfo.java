/*
 * A serializable holder for one examination package in a list. It carries the package id, title,
 * member price as text and the suitable group. Fields are public with getters only, and are filled
 * through the constructor or by direct assignment.
 */
package com.hk515.entity;

import java.io.Serializable;

/**
 *体检套餐
 * ClassName: NewtjlistInfo <br/>
 */
public class NewtjlistInfo implements Serializable {
	
	public long TCID;
	public String Title;
	/**
	 * The price is kept as text, so the class does no arithmetic or formatting on it.
	 */
	public String VipPrice;
	public String AdaptCrowd;
	
	public long getTCID() {
		return TCID;
	}
	public String getTitle() {
		return Title;
	}
	public String getVipPrice() {
		return VipPrice;
	}
	public String getAdaptCrowd() {
		return AdaptCrowd;
	}
	public NewtjlistInfo(long tCID, String title, String vipPrice,
			String adaptCrowd) {
		super();
		TCID = tCID;
		Title = title;
		VipPrice = vipPrice;
		AdaptCrowd = adaptCrowd;
	}
	public NewtjlistInfo() {
		super();
	}
	
	

}
