/*
 * Maps a numeric state from 1 to 5 to a Chinese status label, and any other value to the label for
 * unknown.
 */
package com.hk515.common;

public class Utils {
	public static String GetWFTState(int state) {
		String sStatus;
		switch (state) {
		case 1:
			sStatus = "正在进行中";
			break;
		case 2:
			sStatus = "已结束";
			break;
		case 3:
			sStatus = "提前开始";
			break;
		case 4:
			sStatus = "长期有效";
			break;
		case 5:
			sStatus = "即将开始";
			break;
		default:
			sStatus = "未知";
			break;
		}
		return sStatus;
	}
}
