/*
 * Jalali date that stores its numbers as given and supplies the Jalali month names for
 * getMonthName.
 */
package com.ixvevik.utils.calendar;

/**
 * A Jalali (Iranian solar hijri) date. Months and days are 1-based: 1 = فروردین.
 */
public class PersianDate extends AbstractDate {

	private static final String[] monthNames = { "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد",
			"شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند" };

	public PersianDate(int year, int month, int day) {
		super(year, month, day);
	}

	@Override
	protected String[] monthNames() {
		return monthNames;
	}
}
