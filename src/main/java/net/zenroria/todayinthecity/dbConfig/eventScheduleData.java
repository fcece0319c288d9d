/*
 * Pairs one calendar day with the list of time slots held for it, keeping the given list as is.
 */
package net.zenroria.todayinthecity.dbConfig;

import java.sql.Date;
import java.util.ArrayList;

public class eventScheduleData {
    Date Day;
    ArrayList<eventtimeData> Times;

    public eventScheduleData(Date day, ArrayList<eventtimeData> data) {
        this.Day = day;
        this.Times = data;
    }

    public ArrayList<eventtimeData> getTimes() {
        return Times;
    }

    public void setTimes(ArrayList<eventtimeData> times) {
        Times = times;
    }

    public Date getDay() {
        return Day;
    }

    public void setDay(Date day) {
        Day = day;
    }

    @Override
    public int hashCode() {
        // Narrows the millisecond value to int before dividing by 1000. A null Day throws
        // NullPointerException.
        return (int) Day.getTime() / 1000;
    }
}
