/*
 * Every call makes a new SimpleDateFormat in the default locale and time zone, so no formatter is
 * shared between calls or threads.
 */
package jp.elbeza.pocketcolony.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * @return the date as "yyyyMMdd"
	 */
	public static String dateToString(Date date) {
		return dateToString(date, "yyyyMMdd");
	}

	public static String dateToString(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	/**
	 * @return the date, or null when str doesn't match format
	 */
	public static Date stringToDate(String str, String format) {
		try {
			// SimpleDateFormat is lenient by default, so an out-of-range field such as month 13
			// rolls over instead of returning null.
			return new SimpleDateFormat(format).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}
}
