/*
 * A serializable holder for one appointment slot. It carries the slot id, work date, weekday text,
 * time type as both text and int, a remaining count and a doctor id. Values come either from the
 * full constructor or by field assignment after the empty constructor.
 */
package com.hk515.entity;

import java.io.Serializable;

/**
 * 预约详情，号源信息实体类
 */

public class NewhaoyuanInfo implements Serializable{

	public String PbId;
	public String WorkDate;
	public String DayOrWeek;
	public String StrTimeType;
	public int ResetCount;
	/**
	 * DoctorId has no getter, so readers access the field directly.
	 */
	public long DoctorId;
	public int TimeType;
	public String getPbId() {
		return PbId;
	}
	public String getWorkDate() {
		return WorkDate;
	}
	public String getDayOrWeek() {
		return DayOrWeek;
	}
	public String getStrTimeType() {
		return StrTimeType;
	}
	public int getResetCount() {
		return ResetCount;
	}
	public int getTimeType() {
		return TimeType;
	}
	/**
	 * The arguments are assigned in field order; passing dayOrWeek and workDate swapped would
	 * compile without error, since both are strings.
	 */
	public NewhaoyuanInfo(String pbId, String workDate, String dayOrWeek,
			String strTimeType, int resetCount, long doctorId, int timeType) {
		super();
		PbId = pbId;
		WorkDate = workDate;
		DayOrWeek = dayOrWeek;
		StrTimeType = strTimeType;
		ResetCount = resetCount;
		DoctorId = doctorId;
		TimeType = timeType;
	}
	public NewhaoyuanInfo() {
		super();
	}
	
	
}
