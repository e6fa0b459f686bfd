/*
 * Pins down Validator on plain inputs: the length range, the ID card check digit and date, dates
 * not after today, phone length, names and permit numbers.
 */
package com.hk515.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class ValidatorTest {

	/** Callers treat true as a length error: "账号输入的长度4-30个字符！". */
	@Test
	public void isLengthIsTrueOutsideTheRange() {
		// abc has 3 characters, below the minimum of 4, so isLength answers true;
		// abcdefghijklmnopq has 17, over the maximum of 16.
		assertTrue(Validator.isLength("abc", 4, 30));
		assertFalse(Validator.isLength("abcd", 4, 30));
		assertFalse(Validator.isLength("abcdefghij", 6, 16));
		assertTrue(Validator.isLength("abcdefghijklmnopq", 6, 16));
	}

	@Test
	public void idCardNeedsItsCheckDigit() {
		assertTrue(Validator.IDCardValidate("11010519491231002X"));
		assertFalse(Validator.IDCardValidate("110105194912310021"));
		// Month 13 in the birth date makes this number fail, though it ends in the same check
		// character as the valid one.
		assertFalse(Validator.IDCardValidate("11010519491331002X"));
	}

	@Test
	public void datesMayNotLieAfterToday() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		String today = format.format(c.getTime());
		c.add(Calendar.DAY_OF_MONTH, 1);
		String tomorrow = format.format(c.getTime());

		assertTrue(Validator.isDateTime(today));
		assertFalse(Validator.isDateTime(tomorrow));
		// DateTime answers 1 for a past date and a negative number for today.
		assertEquals(1, Validator.DateTime("1990-05-01"));
		assertTrue(Validator.DateTime(today) < 0);
	}

	@Test
	public void phoneNamesAndPermitNumbers() {
		assertTrue(Validator.isPhone("13800138000"));
		// 1380013800 has 10 digits, one short of the 11 in the accepted number.
		assertFalse(Validator.isPhone("1380013800"));
		assertTrue(Validator.isCharname("张三"));
		assertFalse(Validator.isCharname("张三!"));
		assertTrue(Validator.getNumber("H12345678"));
		assertFalse(Validator.getNumber("X12345678"));
	}
}
