/*
 * Holds an int id and a label for spinner rows; Pnumber stays null unless the three-argument
 * constructor is used.
 */
package com.hk515.entity;

/**
 * 下拉框选项：编号、显示文字、附加编号
 */
public class AreaItem {
	private int ID;
	private String Value;
	private String Pnumber;

	public AreaItem(int id, String value) {
		this.ID = id;
		this.Value = value;
	}

	public AreaItem(int id, String value, String pnumber) {
		this(id, value);
		this.Pnumber = pnumber;
	}

	public int getID() {
		return ID;
	}
	public String getValue() {
		return Value;
	}
	public String getPnumber() {
		return Pnumber;
	}

	/** 下拉框显示的文字 */
	@Override
	public String toString() {
		// ArrayAdapter calls toString on each item, which is why this returns the label.
		return Value;
	}
}
