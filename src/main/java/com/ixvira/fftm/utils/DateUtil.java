package com.ixvira.fftm.utils;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

/**
 * Date overloads format in the default time zone; Calendar overloads use the calendar's own zone.
 */
public class DateUtil {

	/**
	 * return string like yyyy-MM-dd kk:mm:ss
	 * 
	 * @param date
	 */
	public static CharSequence getDateTime(Date date) {
		return DateFormat.format("yyyy-MM-dd kk:mm:ss", date);
	}

	/**
	 * return string like yyyy-MM-dd kk:mm:ss
	 * 
	 * @param calendar
	 */
	public static CharSequence getDateTime(Calendar calendar) {
		return DateFormat.format("yyyy-MM-dd kk:mm:ss", calendar);
	}

	/**
	 * return string like yyyy-MM-dd
	 * 
	 * @param date
	 */
	public static CharSequence getDate(Date date) {
		return DateFormat.format("yyyy-MM-dd", date);
	}

	/**
	 * return string like yyyy-MM-dd
	 * 
	 * @param calendar
	 */
	public static CharSequence getDate(Calendar calendar) {
		return DateFormat.format("yyyy-MM-dd", calendar);
	}
}
