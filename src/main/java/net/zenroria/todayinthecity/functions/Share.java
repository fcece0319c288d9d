/*
 * Builds a plain-text share message for an event or place and starts an ACTION_SEND intent with
 * it. Both methods assemble the same text in the same order: title, an optional discount line,
 * description, an optional address line, date text, link and a fixed closing line, then trim it.
 * shareItForEveryOne takes a ready date and time. shareItForEveryOneAllEvents builds the date text
 * from a schedule list and merges runs of consecutive days with identical times into one range.
 */
package net.zenroria.todayinthecity.functions;

import android.content.Context;
import android.content.Intent;

import com.ixvevik.utils.persian.JDF;

import java.util.ArrayList;

import net.zenroria.todayinthecity.dbConfig.eventScheduleData;
import net.zenroria.todayinthecity.dbConfig.eventtimeData;

public class Share {

    /**
     * equals is called on eventdate, eventtime, mDiscount and address, so these must be non-null.
     * The date line appears only when both eventdate and eventtime are non-empty.
     */
    public static void shareItForEveryOne(Context activity, String mtitle, String mDesc
            , String mDiscount, String mLink, String eventtime, String eventdate, String address) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mtitle);
        String dateLine = "";
        if (!eventdate.equals("") && !eventtime.equals(""))
            dateLine = "تاریخ : " + eventdate + "\n" + eventtime;
        // A discount of "" or "0" drops the discount line, and an empty address drops the location
        // line. An empty dateLine still leaves a blank line before the link.
        String Matn = mtitle + "\n"
                + ((!mDiscount.equals("") && !mDiscount.equals("0")) ? (mDiscount + "درصد  تخفیف نسبت به قیمت واقعی\n") : "")
                + mDesc + "\n"
                + ((address.equals("")) ? "" : "مکان :" + address + "\n")

                + dateLine + "\n"
                + mLink
                + "\n" + "به اشتراک گذاشته شده توسط امروز در شهر";
        // trim removes only leading and trailing whitespace; inner blank lines stay.
        Matn = Matn.trim();
        sharingIntent.putExtra(Intent.EXTRA_TEXT, Matn);
        activity.startActivity(sharingIntent);

    }

    /**
     * Each getDay() text must split on "-" into three integer parts, which go to JDF in that
     * order. Merging only joins neighbours in list order, so eventTimes should be sorted by day.
     */
    public static void shareItForEveryOneAllEvents(Context activity, String mtitle, String mDesc
            , String mDiscount, String mLink, ArrayList<eventScheduleData> eventTimes,
                                                   String address) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mtitle);


        String time = "";
        // i is advanced inside the inner loop, so days taken into a range are not visited again.
        // For three consecutive days d1, d2, d3 with equal times, i ends on d3 and the range reads
        // from d1 to d3.
        for (int i = 0; i < eventTimes.size(); i++) {
            String beginDate = eventTimes.get(i).getDay().toString();
            String endDate = "";
            // merge following consecutive days that have the same times
            for (int z = i + 1; z < eventTimes.size(); z++) {
                // Each later day is compared with day i, which moves to the last day taken into
                // the range. The run ends at the first day whose times differ or which is not the
                // next calendar day.
                if (eventTimes.get(i).getTimes().equals(eventTimes.get(z).getTimes())) {
                    String[] day1 = eventTimes.get(i).getDay().toString().split("-");
                    String[] day2 = eventTimes.get(z).getDay().toString().split("-");
                    JDF mJdf1 = new JDF(Integer.valueOf(day1[0])
                            , Integer.valueOf(day1[1])
                            , Integer.valueOf(day1[2]));

                    JDF mJdf2 = new JDF(Integer.valueOf(day2[0])
                            , Integer.valueOf(day2[1])
                            , Integer.valueOf(day2[2]));
                    // After nextDay, matching Iranian dates mean day z directly follows day i.
                    mJdf1.nextDay();
                    if (mJdf2.getIranianDate().equals(mJdf1.getIranianDate())) {
                        i = z;
                        endDate = eventTimes.get(z).getDay().toString();
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            // A non-empty endDate means at least two days were merged. The times come from the
            // last merged day, which equal those of the first.
            if (!endDate.equals("")) {

                String[] beginDateOfSameDays = beginDate.split("-");
                String[] endDateOfSameDays = endDate.split("-");

                JDF mJdfBegin = new JDF(Integer.valueOf(beginDateOfSameDays[0])
                        , Integer.valueOf(beginDateOfSameDays[1])
                        , Integer.valueOf(beginDateOfSameDays[2]));

                JDF mJdfEnd = new JDF(Integer.valueOf(endDateOfSameDays[0])
                        , Integer.valueOf(endDateOfSameDays[1])
                        , Integer.valueOf(endDateOfSameDays[2]));
                String txtDates = "از تاریخ " + mJdfBegin.getIranianDate() + " تا تاریخ " +
                        mJdfEnd.getIranianDate();

                ArrayList<eventtimeData> allTimes = eventTimes.get(i).getTimes();
                String times = "";
                for (int j = 0; j < allTimes.size(); j++) {
                    // A from or to hour that is empty or "00:00:00" is left out, so an entry with
                    // both zero adds only its separator. Entries are joined with " - ", with none
                    // after the last.
                    String beginTime = (!allTimes.get(j).getFromHour().toString().equals("") &&
                            !allTimes.get(j).getFromHour().toString().equals("00:00:00")) ?
                            "از ساعت " + allTimes.get(j).getFromHour().toString() : "";
                    String endTime = (!allTimes.get(j).getToHour().toString().equals("") &&
                            !allTimes.get(j).getToHour().toString().equals("00:00:00")) ?
                            " تا " + allTimes.get(j).getToHour().toString() : "";
                    times += beginTime + endTime + ((j != allTimes.size() - 1) ? " - " : "");
                }

                // In a range block the date line and the times each end with a newline.
                time += txtDates + "\n" + times + "\n";


            } else {
                String[] date = eventTimes.get(i).getDay().toString().split("-");
                JDF mJdf = new JDF(Integer.valueOf(date[0])
                        , Integer.valueOf(date[1])
                        , Integer.valueOf(date[2]));
                String DateTitle = "تاریخ " + mJdf.getIranianDate();
                ArrayList<eventtimeData> allTimes = eventTimes.get(i).getTimes();
                String times = "";
                for (int j = 0; j < allTimes.size(); j++) {
                    String beginTime = (!allTimes.get(j).getFromHour().toString().equals("") &&
                            !allTimes.get(j).getFromHour().toString().equals("00:00:00")) ?
                            "از ساعت " + allTimes.get(j).getFromHour().toString() : "";
                    String endTime = (!allTimes.get(j).getToHour().toString().equals("") &&
                            !allTimes.get(j).getToHour().toString().equals("00:00:00")) ?
                            " تا " + allTimes.get(j).getToHour().toString() : "";
                    times += beginTime + endTime + ((j != allTimes.size() - 1) ? " - " : "");
                }

                // The times follow the date title directly, with no space or line break, unlike
                // the range case above.
                time += DateTitle + times + "\n";

            }
        }
        // Each day block in time already ends with a newline, so the link starts on its own line.
        // With an empty schedule list the link follows the description or address line directly.
        String Matn = mtitle + "\n"
                + ((!mDiscount.equals("") && !mDiscount.equals("0")) ? (mDiscount + "درصد  تخفیف نسبت به قیمت واقعی\n") : "")
                + mDesc + "\n"
                + ((address.equals("")) ? "" : "مکان :" + address + "\n")
                + time
                + mLink
                + "\n" + "به اشتراک گذاشته شده توسط امروز در شهر";


        Matn = Matn.trim();


        sharingIntent.putExtra(Intent.EXTRA_TEXT, Matn);
        activity.startActivity(sharingIntent);

    }
}
