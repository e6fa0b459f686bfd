/*
 * Stores a followed department: an int row ID, a name, a long department id and a subscribe flag,
 * all private behind accessors.
 */
package com.hk515.entity;

/**
 * 关注过的科室列表实体
 *
 */
public class DepartmentsInfo {
    private int ID;
    private String departmentsName;
    private long departmentsId;
    
	public long getDepartmentsId() {
		return departmentsId;
	}
	public void setDepartmentsId(long departmentsId) {
		this.departmentsId = departmentsId;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getDepartmentsName() {
		return departmentsName;
	}
	public void setDepartmentsName(String departmentsName) {
		this.departmentsName = departmentsName;
	}
	public boolean isSubscribeState() {
		return subscribeState;
	}
	public void setSubscribeState(boolean subscribeState) {
		this.subscribeState = subscribeState;
	}
	/**
	 * Declared after its accessors, which Java allows; as a boolean it reads false until it is
	 * set.
	 */
	private boolean subscribeState;
    
}
