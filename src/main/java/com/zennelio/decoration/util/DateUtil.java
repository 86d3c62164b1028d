package com.zennelio.decoration.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing with SimpleDateFormat patterns, in the device's time zone.
 */
public class DateUtil {

	/**
	 * Formats the current time, e.g. getDateFormat("yyyy-MM-dd") gives today's date.
	 */
	public static String getDateFormat(String pattern) {
		return getDateFormat(new Date(), pattern);
	}

	public static String getDateFormat(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * Parses text with the pattern. Text that does not fit the pattern gives the current time, the
	 * same fallback JSONParserUtil.getSystemTime uses, since every caller formats the result.
	 */
	public static Date getDateFormat(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return new Date();
	}

	/**
	 * Shows a server time "yyyy-MM-dd HH:mm:ss" the way a comment list does: "今天 HH:mm" for today,
	 * "昨天 HH:mm" for yesterday, "MM-dd HH:mm" for another day this year and "yyyy-MM-dd HH:mm"
	 * before. Text in another form is returned unchanged.
	 */
	public static String getCommonFormatDate(String text) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(text);
		} catch (ParseException e) {
			return text;
		}
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (isSameDay(day, today)) {
			return "今天 " + getDateFormat(date, "HH:mm");
		} else if (isSameDay(day, yesterday)) {
			return "昨天 " + getDateFormat(date, "HH:mm");
		} else if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return getDateFormat(date, "MM-dd HH:mm");
		}
		return getDateFormat(date, "yyyy-MM-dd HH:mm");
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
