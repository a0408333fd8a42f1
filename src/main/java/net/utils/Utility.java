package net.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Utility
{
	/**
	 * Thời điểm hiện tại theo mẫu của SimpleDateFormat
	 */
	public static String getDateTime(String pattern) {
		return new SimpleDateFormat(pattern).format(Calendar.getInstance().getTime());
	}

	/**
	 * Thời điểm một ngày trước hiện tại theo mẫu của SimpleDateFormat
	 */
	public static String getDateTimeBefore(String pattern) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		return new SimpleDateFormat(pattern).format(cal.getTime());
	}
}
