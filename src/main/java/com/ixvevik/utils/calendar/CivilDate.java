package com.ixvevik.utils.calendar;

import java.util.Calendar;

/**
 * A Gregorian date. Months and days are 1-based.
 */
public class CivilDate {

	private static final String[] monthNames = { "ژانویه", "فوریه", "مارس", "آوریل", "مه", "ژوئن",
			"ژوئیه", "اوت", "سپتامبر", "اکتبر", "نوامبر", "دسامبر" };

	private int year;
	private int month;
	private int day;

	/**
	 * Today, by the device clock and time zone.
	 */
	public CivilDate() {
		this(Calendar.getInstance());
	}

	public CivilDate(Calendar calendar) {
		this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
	}

	public CivilDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	/**
	 * 1 = January … 12 = December.
	 */
	public int getMonth() {
		return month;
	}

	public int getDayOfMonth() {
		return day;
	}

	/**
	 * The Persian name of the month (ژانویه … دسامبر).
	 */
	public String getMonthName() {
		return monthNames[month - 1];
	}

	@Override
	public String toString() {
		return year + "/" + month + "/" + day;
	}
}
