package com.hk515.wheelview;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否为给定格式的日期
 */
public class JudgeDate {

	/** true when date is a real date written in pattern, e.g. "2014-02-28" for "yyyy-MM-dd". */
	public static boolean isDate(String date, String pattern) {
		if (date == null || date.length() == 0) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			format.parse(date);
			ParsePosition pos = new ParsePosition(0);
			format.parse(date, pos);
			return pos.getIndex() == date.length();
		} catch (ParseException e) {
			return false;
		}
	}
}
