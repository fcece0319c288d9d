/*
 * Immutable year, month and day holder; subclasses supply only the twelve month names.
 */
package com.ixvevik.utils.calendar;

/**
 * A day of one calendar: year, 1-based month and day, and the Persian month names of that calendar.
 */
public abstract class AbstractDate {

	private final int year;
	private final int month;
	private final int day;

	protected AbstractDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	protected abstract String[] monthNames();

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
		// month must be 1..12; any other value indexes outside the names array and throws.
		return monthNames()[month - 1];
	}

	@Override
	public String toString() {
		return year + "/" + month + "/" + day;
	}
}
