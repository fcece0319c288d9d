/*
 * Converts dates between the three calendars through one integer day count: each public conversion
 * turns its input into a Julian day number and builds the target date from it. gregorianToJdn and
 * jdnToGregorian hold the Gregorian arithmetic. jalaliYear finds where a Jalali year starts in
 * March, which both Persian directions need. islamicToJdn and jdnToIslamic use the 30-year tabular
 * cycle. Jalali years outside the break table make every Persian conversion throw.
 */
package com.ixvevik.utils.calendar;

/**
 * Conversions between the Gregorian, Jalali and arithmetic Islamic calendars, all through the
 * Julian day number (JDN, the day count whose day 2451545 is 2000-01-01).
 *
 * The Jalali leap years follow the 2820-year-free rule of breaks between 33-year cycles, which
 * matches the astronomical calendar for Jalali years -61 … 3177.
 */
public class DateConverter {

	/** Jalali years where the 33-year leap cycle restarts. */
	private static final int[] BREAKS = { -61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
			1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178 };

	/** JDN of 1 Muharram 1 AH (civil epoch, 16 July 622 Julian). */
	private static final int ISLAMIC_EPOCH = 1948440;

	private DateConverter() {
	}

	public static PersianDate civilToPersian(CivilDate civil) {
		return jdnToPersian(civilToJdn(civil));
	}

	public static CivilDate persianToCivil(PersianDate persian) {
		return jdnToCivil(persianToJdn(persian));
	}

	public static IslamicDate civilToIslamic(CivilDate civil) {
		return jdnToIslamic(civilToJdn(civil));
	}

	//##############################################################################################
	// Julian day numbers

	/**
	 * JDN of a proleptic Gregorian date. Out-of-range days roll over (2016-02-30 = 2016-03-01).
	 */
	public static int civilToJdn(CivilDate civil) {
		return gregorianToJdn(civil.getYear(), civil.getMonth(), civil.getDayOfMonth());
	}

	public static CivilDate jdnToCivil(int jdn) {
		int[] g = jdnToGregorian(jdn);
		return new CivilDate(g[0], g[1], g[2]);
	}

	public static int persianToJdn(PersianDate persian) {
		int jy = persian.getYear();
		int jm = persian.getMonth();
		int jd = persian.getDayOfMonth();
		int[] cal = jalaliYear(jy);
		// Months 1-6 have 31 days, months 7-11 have 30.
		return gregorianToJdn(cal[1], 3, cal[2]) + (jm - 1) * 31 - (jm / 7) * (jm - 7) + jd - 1;
	}

	public static PersianDate jdnToPersian(int jdn) {
		int gy = jdnToGregorian(jdn)[0];
		// The Jalali year that begins in this Gregorian year's March; dates before its first day
		// are moved back a year below.
		int jy = gy - 621;
		int[] cal = jalaliYear(jy);
		// Days after 1 Farvardin: 2016-08-07 is 140 days after 1395-01-01, giving month 1 + 140 /
		// 31 = 5 and day 140 % 31 + 1 = 17.
		int k = jdn - gregorianToJdn(gy, 3, cal[2]);
		int jm, jd;
		if (k >= 0) {
			if (k <= 185) {
				// The first six months, 31 days each.
				jm = 1 + k / 31;
				jd = k % 31 + 1;
				return new PersianDate(jy, jm, jd);
			}
			k -= 186;
		} else {
			// Before 1 Farvardin: the last months of the previous Jalali year.
			jy -= 1;
			// Month 7 starts on day 186 of the previous year, so day k counted back from this
			// year's start is 179 + k past it. It is one more when that year had 366 days, which
			// cal[0] == 1 shows.
			k += 179;
			if (cal[0] == 1)
				k += 1;
		}
		jm = 7 + k / 30;
		jd = k % 30 + 1;
		return new PersianDate(jy, jm, jd);
	}

	public static IslamicDate jdnToIslamic(int jdn) {
		// 10631 days make up the 30-year tabular cycle; the 10646 offset makes the epoch day
		// itself fall in year 1.
		int year = floorDiv(30 * (jdn - ISLAMIC_EPOCH) + 10646, 10631);
		// Estimates the month from 29.5-day average months, then clamps it to 1..12.
		int month = (int) Math.ceil((jdn - 29 - islamicToJdn(year, 1, 1)) / 29.5) + 1;
		if (month > 12)
			month = 12;
		if (month < 1)
			month = 1;
		// Counts from the chosen month's first day: on the epoch day itself, year, month and day
		// all come out as 1.
		int day = jdn - islamicToJdn(year, month, 1) + 1;
		return new IslamicDate(year, month, day);
	}

	//##############################################################################################

	private static int islamicToJdn(int year, int month, int day) {
		// Months alternate between 30 and 29 days through ceil(29.5 * (month - 1)), so month 3
		// starts 59 days in. floorDiv(3 + 11 * year, 30) counts the leap days of earlier years, so
		// year 3 gets one from leap year 2.
		return day + (int) Math.ceil(29.5 * (month - 1)) + (year - 1) * 354
				+ floorDiv(3 + 11 * year, 30) + ISLAMIC_EPOCH - 1;
	}

	private static int gregorianToJdn(int gy, int gm, int gd) {
		// Months outside 1-12 roll into the neighbouring years.
		gy += floorDiv(gm - 1, 12);
		// Month 13 becomes January of the next year, and 0 becomes December of the year before.
		gm = gm - 1 - 12 * floorDiv(gm - 1, 12) + 1;
		int a = (14 - gm) / 12;
		int y = gy + 4800 - a;
		int m = gm + 12 * a - 3;
		// Counts from a March-based year so the leap day falls at the end; 2000-01-01 gives
		// 2451545.
		return gd + (153 * m + 2) / 5 + 365 * y + floorDiv(y, 4) - floorDiv(y, 100) + floorDiv(y, 400) - 32045;
	}

	private static int[] jdnToGregorian(int jdn) {
		int a = jdn + 32044;
		int b = floorDiv(4 * a + 3, 146097);
		int c = a - floorDiv(146097 * b, 4);
		int d = floorDiv(4 * c + 3, 1461);
		int e = c - floorDiv(1461 * d, 4);
		int m = (5 * e + 2) / 153;
		int day = e - (153 * m + 2) / 5 + 1;
		// m counts from March, so m = 10 and 11 are January and February of the following year.
		int month = m + 3 - 12 * (m / 10);
		int year = 100 * b + d - 4800 + m / 10;
		return new int[] { year, month, day };
	}

	/**
	 * For Jalali year jy: { leap (0 = leap year, 1-4 = years since the last leap year), the
	 * Gregorian year in which it starts, the March day of 1 Farvardin }.
	 */
	private static int[] jalaliYear(int jy) {
		if (jy < BREAKS[0] || jy >= BREAKS[BREAKS.length - 1])
			throw new IllegalArgumentException("Jalali year out of range: " + jy);
		int gy = jy + 621;
		int leapJ = -14;
		int jp = BREAKS[0];
		int jump = 0;
		for (int i = 1; i < BREAKS.length; i++) {
			int jm = BREAKS[i];
			jump = jm - jp;
			if (jy < jm)
				break;
			// Each full 33-year stretch has 8 leap years, plus one per 4 leftover years.
			leapJ += jump / 33 * 8 + (jump % 33) / 4;
			jp = jm;
		}
		int n = jy - jp;
		// Leap years of the current cycle up to jy.
		leapJ += n / 33 * 8 + ((n % 33) + 3) / 4;
		if (jump % 33 == 4 && jump - n == 4)
			leapJ += 1;
		// Gregorian leap days counted the same way, so march shifts by the difference between the
		// two calendars' leap counts.
		int leapG = gy / 4 - ((gy / 100 + 1) * 3) / 4 - 150;
		int march = 20 + leapJ - leapG;
		if (jump - n < 6)
			n = n - jump + (jump + 4) / 33 * 33;
		int leap = (((n + 1) % 33) - 1) % 4;
		if (leap == -1)
			leap = 4;
		return new int[] { leap, gy, march };
	}

	private static int floorDiv(int a, int b) {
		int q = a / b;
		// Java division truncates toward zero; this rounds down instead: floorDiv(-1, 12) is -1,
		// not 0.
		if ((a % b != 0) && ((a < 0) != (b < 0)))
			q--;
		return q;
	}
}
