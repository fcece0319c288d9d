/*
 * Islamic date that stores its numbers unchecked and supplies its month names; DateConverter
 * creates it from Julian day numbers.
 */
package com.ixvevik.utils.calendar;

/**
 * A date of the arithmetic (tabular, civil epoch) Islamic calendar. Months and days are 1-based:
 * 1 = محرم. The observed lunar calendar can differ by a day or two.
 */
public class IslamicDate extends AbstractDate {

	private static final String[] monthNames = { "محرم", "صفر", "ربیع‌الاول", "ربیع‌الثانی",
			"جمادی‌الاول", "جمادی‌الثانی", "رجب", "شعبان", "رمضان", "شوال", "ذی‌القعده", "ذی‌الحجه" };

	/**
	 * No checks here: month must be 1..12 for getMonthName to work.
	 */
	public IslamicDate(int year, int month, int day) {
		super(year, month, day);
	}

	@Override
	protected String[] monthNames() {
		return monthNames;
	}
}
