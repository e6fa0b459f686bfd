/*
 * Describes one bookable examination schedule slot (weekday, date text, slot id, remaining
 * places), filled either through the four-argument constructor, the setters or the public fields.
 */
package com.hk515.entity;

import java.io.Serializable;

/**
 * 体检排班实体
 */
public class PhysicalScheulingInfo implements Serializable {
	/**
	 * Fixed serialization version, so objects serialized earlier stay readable as long as the
	 * field set remains compatible; changing fields without reviewing this value can break
	 * deserialization.
	 */
	private static final long serialVersionUID = 394347775261126266L;
	/**
	 * 星期
	 */
	public String WeekDay;
	/**
	 * 时间
	 */
	public String PbDate;
	/**
	 * 排班id
	 */
	public long PbId;
	/**
	 * 剩余量
	 */
	public int SurplusSum;

	public String getWeekDay() {
		return WeekDay;
	}

	public void setWeekDay(String weekDay) {
		WeekDay = weekDay;
	}

	public String getPbDate() {
		return PbDate;
	}

	public void setPbDate(String pbDate) {
		PbDate = pbDate;
	}

	public long getPbId() {
		return PbId;
	}

	public void setPbId(long pbId) {
		PbId = pbId;
	}

	public int getSurplusSum() {
		return SurplusSum;
	}

	public void setSurplusSum(int surplusSum) {
		SurplusSum = surplusSum;
	}

	/**
	 * weekDay and pbDate are both String, so passing them swapped still compiles and stores each
	 * in the wrong field.
	 */
	public PhysicalScheulingInfo(String weekDay, String pbDate, long pbId,
			int surplusSum) {
		super();
		WeekDay = weekDay;
		PbDate = pbDate;
		PbId = pbId;
		SurplusSum = surplusSum;
	}

	public PhysicalScheulingInfo() {
		super();
	}

}
