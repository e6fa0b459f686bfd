/*
 * Holds one patient's ids and card number as strings, plus the list of their identity documents.
 */
package com.hk515.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 就诊人实体（家庭成员）：Id、姓名、病历卡号和证件列表
 */
public class FamilyInfo {
	private String FamilyId;
	private String FamilyName;
	private String CardNumber;
	/**
	 * Null until setList runs; setList accepts only an ArrayList, and getList returns that same
	 * object, so callers' edits change this entity.
	 */
	private List<PapersType> list;

	public String getFamilyId() {
		return FamilyId;
	}

	public void setFamilyId(String familyId) {
		FamilyId = familyId;
	}

	public String getFamilyName() {
		return FamilyName;
	}

	public void setFamilyName(String familyName) {
		FamilyName = familyName;
	}

	public String getCardNumber() {
		return CardNumber;
	}

	public void setCardNumber(String cardNumber) {
		CardNumber = cardNumber;
	}

	public List<PapersType> getList() {
		return list;
	}

	public void setList(ArrayList<PapersType> list) {
		this.list = list;
	}
}
