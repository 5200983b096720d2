/*
 * Formats numbers with DecimalFormat. Prices arrive as integer cents and are divided by 100, so
 * 1234 becomes "12.34" and 5 becomes ".05", because "#.00" requires no integer digit.
 */
package com.ixvira.fftm.utils;

import java.text.DecimalFormat;

public class NumberUtils {
	private static DecimalFormat df = new DecimalFormat("#.00");

	public static String format(double number, String pattern) {
		DecimalFormat df = new DecimalFormat(pattern);
		return df.format(number);
	}

	public static String format(double number) {
		return df.format(number);
	}

	public static double toDouble(int price) {
		return (double) price / 100;
	}

	public static String formatPrice(int price) {
		return format(toDouble(price));
	}
}
