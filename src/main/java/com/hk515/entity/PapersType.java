/*
 * Holds one identity document of a patient: its type number, display name and number. All three
 * are fixed by the constructor, and there are no setters.
 */
package com.hk515.entity;

/**
 * 证件类型实体（就诊人的一种证件：类型、名称、号码）
 */
public class PapersType {
	private int CardType;
	private String CardName;
	private String CardNumber;

	public PapersType(int cardType, String cardName, String cardNumber) {
		CardType = cardType;
		CardName = cardName;
		CardNumber = cardNumber;
	}

	public int getCardType() {
		return CardType;
	}

	public String getCardName() {
		return CardName;
	}

	public String getCardNumber() {
		return CardNumber;
	}
}
