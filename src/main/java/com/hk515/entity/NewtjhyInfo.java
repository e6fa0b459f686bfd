/*
 * A serializable holder for one bookable day: weekday text, date text, slot id and remaining
 * count. It is filled either through the four-argument constructor or by field assignment after
 * the empty one.
 */
package com.hk515.entity;

import java.io.Serializable;

/**
 * 预约
 * ClassName: NewtjhyInfo <br/>
 */
public class NewtjhyInfo implements Serializable{

	public String WeekDay;
	public String PbDate;
	public long PbId;
	/**
	 * A primitive int, so an unset count reads as 0, which is the same value as a day with no
	 * slots left.
	 */
	public int SurplusSum;
	public String getWeekDay() {
		return WeekDay;
	}
	public String getPbDate() {
		return PbDate;
	}
	public long getPbId() {
		return PbId;
	}
	
	public int getSurplusSum() {
		return SurplusSum;
	}
	public NewtjhyInfo(String weekDay, String pbDate, long pbId, int surplusSum) {
		super();
		WeekDay = weekDay;
		PbDate = pbDate;
		PbId = pbId;
		SurplusSum = surplusSum;
	}
	public NewtjhyInfo() {
		super();
	}
	
	
}
