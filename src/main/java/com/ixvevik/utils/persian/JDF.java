/*
 * Holds one day as a Julian day number and keeps cached Gregorian and Jalali fields in step with
 * it. Every setter and day step goes through setJdn, which converts the number both ways with
 * DateConverter, so the getters are plain reads. A day whose Jalali year falls outside
 * DateConverter's range makes setters and steps throw.
 */
package com.ixvevik.utils.persian;

import com.ixvevik.utils.calendar.CivilDate;
import com.ixvevik.utils.calendar.DateConverter;
import com.ixvevik.utils.calendar.PersianDate;

/**
 * Jalali date functions: one mutable day, readable as a Gregorian and as an Iranian (Jalali)
 * date. The three-int constructor takes a Gregorian date.
 */
public class JDF {

	/** Julian day number of the day held. */
	private int jdn;

	private int gYear, gMonth, gDay;
	private int irYear, irMonth, irDay;

	/**
	 * Today, by the device clock and time zone.
	 */
	public JDF() {
		setJdn(DateConverter.civilToJdn(new CivilDate()));
	}

	/**
	 * A Gregorian date, months and days 1-based (2016, 8, 7 = 17 Mordad 1395).
	 */
	public JDF(int gregorianYear, int gregorianMonth, int gregorianDay) {
		setGregorianDate(gregorianYear, gregorianMonth, gregorianDay);
	}

	public void setGregorianDate(int year, int month, int day) {
		setJdn(DateConverter.civilToJdn(new CivilDate(year, month, day)));
	}

	public void setIranianDate(int year, int month, int day) {
		setJdn(DateConverter.persianToJdn(new PersianDate(year, month, day)));
	}

	public int getGregorianYear() {
		return gYear;
	}

	public int getGregorianMonth() {
		return gMonth;
	}

	public int getGregorianDay() {
		return gDay;
	}

	public int getIranianYear() {
		return irYear;
	}

	public int getIranianMonth() {
		return irMonth;
	}

	public int getIranianDay() {
		return irDay;
	}

	/**
	 * "year/month/day" without zero padding, e.g. "1395/5/17".
	 */
	public String getIranianDate() {
		return irYear + "/" + irMonth + "/" + irDay;
	}

	public String getIranianMonthName() {
		return new PersianDate(irYear, irMonth, irDay).getMonthName();
	}

	/**
	 * Julian day number mod 7: 0 = Monday, 1 = Tuesday, 2 = Wednesday, 3 = Thursday, 4 = Friday,
	 * 5 = Saturday, 6 = Sunday.
	 */
	public int getDayOfWeek() {
		// For example, 2000-01-01 is JDN 2451545, and 2451545 % 7 = 5, a Saturday.
		return jdn % 7;
	}

	public void nextDay() {
		nextDay(1);
	}

	public void nextDay(int days) {
		// A negative count moves back; crossing month and year ends needs no special case, since
		// only the day number changes.
		setJdn(jdn + days);
	}

	public void previousDay(int days) {
		setJdn(jdn - days);
	}

	//##############################################################################################

	private void setJdn(int newJdn) {
		// The only place these fields are written, so they always describe the same day.
		jdn = newJdn;
		CivilDate civil = DateConverter.jdnToCivil(jdn);
		gYear = civil.getYear();
		gMonth = civil.getMonth();
		gDay = civil.getDayOfMonth();
		PersianDate persian = DateConverter.jdnToPersian(jdn);
		irYear = persian.getYear();
		irMonth = persian.getMonth();
		irDay = persian.getDayOfMonth();
	}
}
