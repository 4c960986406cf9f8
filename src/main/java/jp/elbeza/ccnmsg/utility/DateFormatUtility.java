/*
 * Formats Calendar or millisecond times into fixed display patterns. It includes a relative label
 * that picks a time, weekday name, month/day, or year plus date depending on how long ago the
 * target was. init must be called with a Context before getTimeForPast reaches its weekday branch,
 * which reads a string array from resources.
 */
package jp.elbeza.ccnmsg.utility;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

import jp.elbeza.pocketcolony.R;

public class DateFormatUtility {
	private static Context context;

	private static final CharSequence HOUR_MINUTE = "kk:mm";
	private static final CharSequence HOUR_MINUTE_SECOND = "kk:mm:ss";
	private static final CharSequence MONTH_DAY = "MM/dd";
	/**
	 * The newline puts the year on its own line above month/day.
	 */
	private static final CharSequence YEAR_MONTH_DAY = "yyyy\nMM/dd";
	private static final CharSequence YEAR_MONTH_DAY_DAY = "yyyy.MM.dd(EEE)";
	private static final CharSequence FULL_DAY_AND_TIME = "yyyy-MM-dd kk:mm:ss";
	private static final CharSequence FULL_DAY_AND_TIME_WITHOUT_META = "yyyyMMddkkmmss";
	private static final CharSequence DAY_AND_TIME = "yyyy.MM.dd kk:mm";

	/**
	 * Spans in milliseconds; a year is counted as 365 days.
	 */
	private static final long TWENTY_FOUR_HOURS = 86400000L;
	private static final long ONE_WEEK = 86400000L * 7L;
	private static final long ONE_YEAR = 86400000L * 365L;

	public static void init(Context ctx) {
		context = ctx;
	}

	public static CharSequence getTimeForPast(Calendar now, Calendar target) {
		long passed = now.getTimeInMillis() - target.getTimeInMillis();
		// A target in the future gives a negative span and falls into this first branch; a target
		// three days back yields a weekday name.
		if (passed < TWENTY_FOUR_HOURS) {
			return DateFormat.format(HOUR_MINUTE, target);
		} else if (passed < ONE_WEEK) {
			String[] week = context.getResources().getStringArray(R.array.a_common_dayofweek);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes a seven-entry array
			// starting at Sunday.
			return week[target.get(Calendar.DAY_OF_WEEK) - 1];
		} else if (passed < ONE_YEAR) {
			return DateFormat.format(MONTH_DAY, target);
		} else {
			return DateFormat.format(YEAR_MONTH_DAY, target);
		}
	}

	public static CharSequence getTimeOnly(Calendar target) {
		return DateFormat.format(HOUR_MINUTE, target);
	}

	public static CharSequence getTimeOnly(long target) {
		return DateFormat.format(HOUR_MINUTE, target);
	}

	public static CharSequence getTimeForSeparator(long target) {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(target);
		return DateFormat.format(YEAR_MONTH_DAY_DAY, now);
	}

	public static CharSequence getTimeStringOfNow() {
		Calendar now = Calendar.getInstance();
		return DateFormat.format(FULL_DAY_AND_TIME, now);
	}

	public static CharSequence getTimeStringOfTime(long time) {
		return DateFormat.format(FULL_DAY_AND_TIME, time);
	}

	public static CharSequence getTimeStringOfNowWithoutMeta() {
		Calendar now = Calendar.getInstance();
		return DateFormat.format(FULL_DAY_AND_TIME_WITHOUT_META, now);
	}

	public static CharSequence getTimeForNewsDay(long time) {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(time);
		return DateFormat.format(DAY_AND_TIME, now);
	}
}
