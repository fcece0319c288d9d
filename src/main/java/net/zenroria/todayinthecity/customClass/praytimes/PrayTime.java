/*
 * Names of daily times, used as keys into the calculated time map.
 */
package net.zenroria.todayinthecity.customClass.praytimes;

public enum PrayTime {
	Imsak, Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha, Midnight;
}
