/*
 * Holds one extra schedule entry: a long id, its date-time as an unparsed string, and whether it
 * is booked.
 */
package com.hk515.entity;

/**
 * 医生排班信息实体
 *
 */
public class DoctorScheduleInfo {
	private long ExtraSchedulingId;
	private String ExtraSchedulingDateTime;
	private boolean IsAppointment;
	
	public long getExtraSchedulingId() {
		return ExtraSchedulingId;
	}
	public void setExtraSchedulingId(long extraSchedulingId) {
		ExtraSchedulingId = extraSchedulingId;
	}
	public String getExtraSchedulingDateTime() {
		return ExtraSchedulingDateTime;
	}
	public void setExtraSchedulingDateTime(String extraSchedulingDateTime) {
		ExtraSchedulingDateTime = extraSchedulingDateTime;
	}
	/**
	 * The field is named IsAppointment, so the getter becomes isIsAppointment; it reads false
	 * until it is set.
	 */
	public boolean isIsAppointment() {
		return IsAppointment;
	}
	public void setIsAppointment(boolean isAppointment) {
		IsAppointment = isAppointment;
	}
}
