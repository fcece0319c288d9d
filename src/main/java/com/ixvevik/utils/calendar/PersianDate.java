package com.ixvevik.utils.calendar;

/**
 * A Jalali (Iranian solar hijri) date. Months and days are 1-based: 1 = فروردین.
 */
public class PersianDate {

	private static final String[] monthNames = { "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد",
			"شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند" };

	private int year;
	private int month;
	private int day;

	public PersianDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDayOfMonth() {
		return day;
	}

	public String getMonthName() {
		return monthNames[month - 1];
	}

	@Override
	public String toString() {
		return year + "/" + month + "/" + day;
	}
}
