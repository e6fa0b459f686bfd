/*
 * Describes one schedule slot: a slot id, the date, weekday and half-day text, a count, a doctor
 * id and an int half-day type, set through a seven-argument constructor or through setters. It is
 * Serializable with a fixed serialVersionUID, and its fields are public as well.
 */
package com.hk515.entity;

import java.io.Serializable;

public class BespeakSchedulingInfo implements Serializable {

	private static final long serialVersionUID = 5659272445787953477L;

	public String PbId;
	public String WorkDate;//排班日期
	public String DayOrWeek;//星期
	public String StrTimeType;//早中晚
	public int ResetCount;//预约号数
	public long DoctorId;//医生ID
	/**
	 * TimeType and StrTimeType are set separately, and nothing here keeps them consistent.
	 */
	public int TimeType;//半天类型
	
	public String getPbId() {
		return PbId;
	}
	public void setPbId(String pbId) {
		PbId = pbId;
	}
	public String getWorkDate() {
		return WorkDate;
	}
	public void setWorkDate(String workDate) {
		WorkDate = workDate;
	}
	public String getDayOrWeek() {
		return DayOrWeek;
	}
	public void setDayOrWeek(String dayOrWeek) {
		DayOrWeek = dayOrWeek;
	}
	public String getStrTimeType() {
		return StrTimeType;
	}
	public void setStrTimeType(String strTimeType) {
		StrTimeType = strTimeType;
	}
	public int getResetCount() {
		return ResetCount;
	}
	public void setResetCount(int resetCount) {
		ResetCount = resetCount;
	}
	public long getDoctorId() {
		return DoctorId;
	}
	public void setDoctorId(long doctorId) {
		DoctorId = doctorId;
	}
	public int getTimeType() {
		return TimeType;
	}
	public void setTimeType(int timeType) {
		TimeType = timeType;
	}
	/**
	 * Being static, it returns the fixed serialVersionUID without needing an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public BespeakSchedulingInfo(String pbId, String workDate,
			String dayOrWeek, String strTimeType, int resetCount, long doctorId,
			int timeType) {
		super();
		PbId = pbId;
		WorkDate = workDate;
		DayOrWeek = dayOrWeek;
		StrTimeType = strTimeType;
		ResetCount = resetCount;
		DoctorId = doctorId;
		TimeType = timeType;
	}
	/**
	 * Leaves ResetCount, DoctorId and TimeType at 0 and the four strings null.
	 */
	public BespeakSchedulingInfo() {
		super();
	}
	
	
}
