/*
 * Puts a space before each comma, enumeration comma and semicolon, rewriting full-width comma and
 * semicolon as ASCII ones.
 */
package com.hk515.util;

/**
 * 
 *字符串处理工具
 */
public class StringUtils {

	/**
	 * 分隔处理
	 * @param str
	 * @return
	 */
	public static String nextLineFliter(String str){
		str= str.replaceAll("[,，]", " ,");
		str= str.replaceAll("[、]", " 、");
		str= str.replaceAll("[;；]", " ;");
		return str;
	}
}
