/*
 * Checks form input with regular expressions and strict date parsing. Every check treats null as
 * invalid, and isLength counts null as length 0.
 */
package com.hk515.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 表单输入校验
 */
public class Validator {

	private static boolean matches(String regex, String s) {
		// Pattern.matches requires the whole string to match, so no pattern here needs ^ or $
		// anchors.
		return s != null && Pattern.matches(regex, s);
	}

	/** 账号、病历号：只含字母、数字、下划线 */
	public static boolean isChar(String s) {
		return matches("[A-Za-z0-9_]+", s);
	}

	/** 姓名：只含汉字、字母、数字（不含特殊字符） */
	public static boolean isCharname(String s) {
		return matches("[\\u4e00-\\u9fa5A-Za-z0-9]+", s);
	}

	/** 含有汉字 */
	public static boolean isContainsChinese(String s) {
		return s != null && Pattern.compile("[\\u4e00-\\u9fa5]").matcher(s).find();
	}

	/** 长度不在 min 到 max 之间时返回 true（调用处以 true 为长度错误） */
	public static boolean isLength(String s, int min, int max) {
		int len = s == null ? 0 : s.length();
		// For example, null with min 1 gives length 0, which is below min, so the result is true.
		return len < min || len > max;
	}

	/** 手机号码：1 开头的 11 位数字 */
	public static boolean isPhone(String s) {
		return matches("1\\d{10}", s);
	}

	/** 手机号码 */
	public static boolean phoneNumber(String s) {
		return isPhone(s);
	}

	public static boolean isEmail(String s) {
		return matches("[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+", s);
	}

	/** 证件号码、病历号：只含字母和数字 */
	public static boolean GetCodeNumber(String s) {
		return matches("[A-Za-z0-9]+", s);
	}

	/** 港澳通行证号码：H 或 M 加 8 位或 10 位数字 */
	public static boolean getNumber(String s) {
		return matches("[HMhm](\\d{8}|\\d{10})", s);
	}

	/** 身份证号码：15 位，或 18 位（出生日期有效、校验码正确） */
	public static boolean IDCardValidate(String s) {
		if (matches("\\d{15}", s)) {
			// In a 15-digit number, digits 6 to 11 are a birth date with a two-digit year; the 19
			// prefix turns it into yyyyMMdd.
			return parse("19" + s.substring(6, 12), "yyyyMMdd") != null;
		}
		if (!matches("\\d{17}[0-9Xx]", s) || parse(s.substring(6, 14), "yyyyMMdd") == null) {
			return false;
		}
		int[] weight = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (s.charAt(i) - '0') * weight[i];
		}
		// The weighted sum modulo 11 picks the expected last character. For example, a sum of 189
		// gives 189 % 11 = 2, so the number must end in X or x.
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(s.charAt(17));
	}

	/** 日期（yyyy-MM-dd）不晚于今天 */
	public static boolean isDateTime(String s) {
		Date date = parse(s, "yyyy-MM-dd");
		return date != null && !date.after(today());
	}

	/** 日期（yyyy-MM-dd）早于今天返回 1，等于或晚于今天返回 -1，无法解析返回 0 */
	public static int DateTime(String s) {
		Date date = parse(s, "yyyy-MM-dd");
		if (date == null) {
			return 0;
		}
		return date.before(today()) ? 1 : -1;
	}

	private static Date today() {
		Calendar c = Calendar.getInstance();
		// Uses midnight today, so comparisons go by calendar day: a date equal to today is neither
		// after it nor before it.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private static Date parse(String s, String pattern) {
		if (s == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict parsing rejects month 13 or day 32 instead of rolling them over into the next
		// year or month.
		format.setLenient(false);
		try {
			return format.parse(s.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
