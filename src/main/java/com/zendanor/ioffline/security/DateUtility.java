/*
 * Date helpers for expiry checks: a whole-day difference, a classifier that maps a current date
 * and an expiry date to one of the state constants, and parsers for epoch-second strings and for
 * one fixed text pattern.
 */
package com.zendanor.ioffline.security;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtility {

	private static final String TAG = "DateUtility";
	// Expiry states returned by findExpired
	public static final int NEW = -1;
	public static final int EXPIRED = 0;
	public static final int EXPIRED_TODAY = 1;
	public static final int NEARLY_EXPIRE = 3;
	public static final int NOT_EXPIRED = 4;

	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"dd-MM-yy|HH:mm|z");

	/**
	 * Whole days by millisecond difference, truncated toward zero. Example: 36 hours gives 1, and
	 * minus 36 hours gives -1.
	 */
	public static Long daysBetweenDates(Calendar startDate,
			Calendar endDate) {

		long end = endDate.getTimeInMillis();
		long start = startDate.getTimeInMillis();

		long offset = end - start;
		long offsetInSeconds = offset / 1000;
		long offsetInMinutes = offset / 60000;
		long offsetInHours = offset / 3600000;
		long offsetInDays = offset / 86400000;

		return offsetInDays;
	}

	/**
	 * Returns only NOT_EXPIRED, EXPIRED or NEARLY_EXPIRE. Example: an expiry 2 days 23 hours ahead
	 * gives daysBetweenDates 2, below 3, so NEARLY_EXPIRE; exactly 3 days ahead gives 3 and stays
	 * NOT_EXPIRED; equal instants also give NEARLY_EXPIRE.
	 */
	public final static Integer findExpired(Date xcurdate, Date xexpDate) {
		Integer xresult = DateUtility.NOT_EXPIRED;
		// If either date is null, the result falls through as NOT_EXPIRED.
		if (xcurdate == null || xexpDate == null) {
			// This will prevent crashes
		} else {
			Calendar curdate = Calendar.getInstance();
			curdate.setTime(xcurdate);
			Calendar expDate = Calendar.getInstance();
			expDate.setTime(xexpDate);

			if (curdate.after(expDate)) {
				xresult = DateUtility.EXPIRED;
			} else if (curdate.before(expDate)) {
				if (DateUtility.daysBetweenDates(curdate, expDate) < 3) {
					xresult = DateUtility.NEARLY_EXPIRE;
				}
			} else {
				xresult = NEARLY_EXPIRE;
			}
		}
		return xresult;
	}

	public static Date formatRetailDate(String dateInTime) {
		Date retDate = null;
		// Takes seconds since the epoch as a decimal string, so "60" becomes 60000 ms.
		// Long.parseLong throws NumberFormatException for null or non-numeric text.
		long timestamp = Long.parseLong(dateInTime);
		retDate = new java.util.Date(timestamp * 1000L);
		return retDate;
	}

	public static Date formateDate(String date) throws ParseException {

		Date formattedDate = null;

		// Uses one static SimpleDateFormat; the input needs day, month and two-digit year, then
		// 24-hour time, then a zone name, separated by '|', or a ParseException is thrown.
		formattedDate = sdf.parse(date);

		Log.d(TAG, "formateDate:: value is "
				+ (sdf.parse(date)));

		return formattedDate;
	}
}
