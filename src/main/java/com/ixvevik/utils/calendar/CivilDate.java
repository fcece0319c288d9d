/*
 * Gregorian date whose constructors either read a Calendar or take 1-based numbers directly, with
 * no range checks.
 */
package com.ixvevik.utils.calendar;

import java.util.Calendar;

/**
 * A Gregorian date. Months and days are 1-based: 1 = January, with Persian month names (ژانویه … دسامبر).
 */
public class CivilDate extends AbstractDate {

	private static final String[] monthNames = { "ژانویه", "فوریه", "مارس", "آوریل", "مه", "ژوئن",
			"ژوئیه", "اوت", "سپتامبر", "اکتبر", "نوامبر", "دسامبر" };

	/**
	 * Today, by the device clock and time zone.
	 */
	public CivilDate() {
		this(Calendar.getInstance());
	}

	public CivilDate(Calendar calendar) {
		// Calendar.MONTH counts January as 0, so 1 is added to keep months 1-based.
		this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
	}

	public CivilDate(int year, int month, int day) {
		super(year, month, day);
	}

	@Override
	protected String[] monthNames() {
		return monthNames;
	}
}
