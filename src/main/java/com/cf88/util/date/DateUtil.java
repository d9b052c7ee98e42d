/*
 * Formats a date as text with a new SimpleDateFormat built from the given pattern.
 */
package com.cf88.util.date;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String date2String(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
