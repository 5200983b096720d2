/*
 * Validation checks by regular expression. Each uses matches, so the whole string must fit, and a
 * null argument throws.
 */
package com.ixvira.fftm.utils;

public class StringUtils {

	/** 11位手机号, 以1开头 */
	public static boolean isPhone(String str) {
		return str.matches("1\\d{10}");
	}

	/** 6-24位数字或英文 */
	public static boolean checkPasswd(String str) {
		return str.matches("[0-9A-Za-z]{6,24}");
	}

	public static boolean isEmail(String str) {
		return str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 6位邮政编码 */
	public static boolean isZipcode(String str) {
		return str.matches("\\d{6}");
	}
}
