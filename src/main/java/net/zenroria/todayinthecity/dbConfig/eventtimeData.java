/*
 * Holds one time slot as a from hour and a to hour, plus a caption.
 */
package net.zenroria.todayinthecity.dbConfig;

import java.sql.Time;

public class eventtimeData {
    Time FromHour;
    Time ToHour;
    String Caption;

    @Override
    public boolean equals(Object o) {
        eventtimeData mData = (eventtimeData) o;
        // Two slots are equal when both hours match. Caption is ignored, so slots that differ only
        // in caption count as duplicates. A null FromHour or ToHour on this side throws
        // NullPointerException.
        return this.FromHour.equals(mData.getFromHour()) && this.ToHour.equals(mData.getToHour());
    }

    public eventtimeData(Time fromHour, Time toHour, String caption) {
        FromHour = fromHour;
        ToHour = toHour;
        Caption = caption;
    }

    public String getCaption() {
        return Caption;
    }

    public void setCaption(String caption) {
        Caption = caption;
    }

    public Time getFromHour() {
        return FromHour;
    }

    public void setFromHour(Time fromHour) {
        FromHour = fromHour;
    }

    public Time getToHour() {
        return ToHour;
    }

    public void setToHour(Time toHour) {
        ToHour = toHour;
    }
}
