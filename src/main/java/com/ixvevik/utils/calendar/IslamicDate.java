package com.ixvevik.utils.calendar;

/**
 * A date of the arithmetic (tabular, civil epoch) Islamic calendar. Months and days are 1-based:
 * 1 = محرم. The observed lunar calendar can differ by a day or two.
 */
public class IslamicDate {

	private static final String[] monthNames = { "محرم", "صفر", "ربیع‌الاول", "ربیع‌الثانی",
			"جمادی‌الاول", "جمادی‌الثانی", "رجب", "شعبان", "رمضان", "شوال", "ذی‌القعده", "ذی‌الحجه" };

	private int year;
	private int month;
	private int day;

	public IslamicDate(int year, int month, int day) {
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
