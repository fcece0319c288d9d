/*
 * Holds one listing item for display and lets it be written to and rebuilt from an Android Parcel.
 * writeToParcel and the private Parcel constructor handle the fields in one shared order, which
 * CREATOR relies on. compareTo ranks items by their Time and EndTime stamps against the current
 * clock from TimeCalculator. It sorts each item into untimed, ended, running or upcoming, then
 * applies a rule for each pair of groups. Every other field is stored and returned unchanged.
 */
package net.zenroria.todayinthecity.dbConfig;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.zenroria.todayinthecity.functions.TimeCalculator;

public class categoryData implements Parcelable, Comparable {
    String Price;
    String Discount;
    String Title;
    String imageUrl;
    String Tag;
    String Category;
    /**
     * EndTime and Time are the only fields compareTo reads; every other field is ignored when
     * ordering.
     */
    String EndTime;
    String smallIcon;
    String Time;
    String Description;
    int Index;
    int eventsCount;
    String placeOfEventName;

    /**
     * Set to 0 by both full constructors, and it is the last value written to and read from the
     * parcel.
     */
    int banner;

    /**
     * Sets only Index and leaves every string null and the counts at 0, so Time and EndTime cannot
     * be parsed and compareTo gives -1 against any item.
     */
    public categoryData(int index) {
        Index = index;
    }

    public categoryData() {

    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getPlaceOfEventName() {
        return placeOfEventName;
    }

    public void setPlaceOfEventName(String placeOfEventName) {
        this.placeOfEventName = placeOfEventName;
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(String sIcon) {
        this.smallIcon = sIcon;
    }

    public int getBanner() {
        return banner;
    }

    public void setBanner(int banner) {
        this.banner = banner;
    }

    /**
     * "time" becomes Time, the start. EndTime is set to "", which cannot be parsed, so compareTo
     * returns -1 for any comparison involving this item.
     */
    public categoryData(String sIcon, String price, String discount, String title, String imageUrl, String tag, String category, int index, String desc, String time, int eventCount, String placeOfEventName) {
        Price = price;
        Discount = discount;
        Title = title;
        this.imageUrl = imageUrl;
        Tag = tag;
        Category = category;
        Index = index;
        smallIcon = sIcon;
        Description = desc;
        Time = time;
        eventsCount = eventCount;
        this.placeOfEventName = placeOfEventName;
        EndTime = "";
        banner = 0;

    }

    /**
     * Same as the twelve-argument constructor except that endTime is stored as given, so compareTo
     * can parse it; banner still starts at 0.
     */
    public categoryData(String sIcon, String price, String discount, String title, String imageUrl, String tag, String category, int index, String desc, String time, int eventCount, String placeOfEventName, String endTime) {
        Price = price;
        Discount = discount;
        Title = title;
        this.imageUrl = imageUrl;
        Tag = tag;
        Category = category;
        Index = index;
        smallIcon = sIcon;
        Description = desc;
        Time = time;
        eventsCount = eventCount;
        this.placeOfEventName = placeOfEventName;
        EndTime = endTime;
        banner = 0;

    }

    public int getIndex() {
        return Index;
    }

    public void setIndex(int index) {
        Index = index;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getDiscount() {
        return Discount;
    }

    public void setDiscount(String discount) {
        Discount = discount;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public int getEventsCount() {
        return eventsCount;
    }

    public void setEventsCount(int eventsCount) {
        this.eventsCount = eventsCount;
    }

    /**
     * Start and end are parsed as "yyyy-MM-dd HH:mm:ss". Any parse failure returns -1, whichever
     * side failed. That includes a null field, since the NullPointerException is caught too. Items
     * of the same kind that neither order apart (both untimed, both running, or the same start)
     * give 0.
     */
    @Override
    public int compareTo(Object o) {
        // Comparable is used raw, so the argument is cast here, outside the try block. Passing
        // anything other than a categoryData throws ClassCastException rather than returning -1.
        categoryData mData = (categoryData) o;
        // A new SimpleDateFormat and TimeCalculator are built on each call, so no parsing state is
        // shared between comparisons.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int res = -1;
        try {
            TimeCalculator tCalc = new TimeCalculator();
            // All five stamps are parsed before any rule runs. Even an untimed item therefore
            // needs a parseable Time and EndTime, or the catch returns -1.
            Date dateNews = formatter.parse(mData.getTime());
            Date dateEndNews = formatter.parse(mData.getEndTime());
            Date dateEndObject = formatter.parse(EndTime);
            Date dateObject = formatter.parse(getTime());
            // The current moment is the TimeCalculator date and clock strings joined by a space
            // and parsed with the same pattern, so that text must fit the pattern too.
            Date dateNow = formatter.parse(tCalc.getTodayInEnglish() + " " + tCalc.getNowClock());

            // items without a specific time (midnight, same start and end) go last
            if (mData.getTime().equals(mData.getEndTime()) && mData.getTime().contains("00:00:00")) {
                // both untimed: neither goes first
                res = getTime().equals(getEndTime()) && getTime().contains("00:00:00") ? 0 : 1;
                return res;
            }
            // This is the same untimed test for this item, reached only when the other item is
            // timed, so here it gives -1. The test is a string match: start and end must be
            // identical text that contains 00:00:00 somewhere.
            if (getTime().equals(getEndTime()) && getTime().contains("00:00:00")) {
                res=-1;
                return res;
            }


            // Both items have ended, and the later start compares greater. Example: if this
            // started an hour after the other, dateNews is before dateObject and the result is 1.
            if (dateEndNews.before(dateNow)&&dateEndObject.before(dateNow)) {
                if (dateNews.before(dateObject)) {
                    res = 1;
                } else
                    res = dateNews.equals(dateObject) ? 0 : -1;
                return res;
            }
            // Both items are upcoming, and the order flips so that the earlier start compares
            // greater. If this starts an hour after the other, the result is -1.
            if (dateNews.after(dateNow) && dateObject.after(dateNow)) {
                if (dateNews.before(dateObject)) {
                    res = -1;
                } else
                    res = dateNews.equals(dateObject) ? 0 : 1;
                return res;
            }

            // The other item has started and this one has not: the result is -1 while the other is
            // still running and 1 once it has ended.
            if (dateNews.before(dateNow) && dateObject.after(dateNow)) {
                if (dateEndNews.after(dateNow)) {
                    res = -1;
                } else {
                    res = 1;
                }
                return res;
            }
            // This mirrors the case above: with the other item upcoming and this one started, the
            // result is 1 while this is running and -1 once it has ended.
            if (dateNews.after(dateNow) && dateObject.before(dateNow)) {
                if (dateEndObject.after(dateNow)) {
                    res = 1;
                } else
                    res = -1;
                return res;
            }
            // Both items have started, and not both have ended. The running one sorts after; two
            // running items give 0.
            if (dateNews.before(dateNow) && dateObject.before(dateNow)) {
                if (dateEndObject.after(dateNow)) {
                    res = dateEndNews.after(dateNow) ? 0 : 1;
                } else
                    res = -1;
                return res;
            }


        } catch (Exception e) {
            return -1;
        }
        // This is reached when no branch matched, for example when a start equals the current
        // second, so neither before nor after holds for it and res keeps its initial -1.
        return res;
    }


    /**
     * Rebuilds instances through the private Parcel constructor. newArray only allocates, leaving
     * every slot null.
     */
    public static final Creator<categoryData> CREATOR = new Creator<categoryData>() {
        @Override
        public categoryData createFromParcel(Parcel parcel) {
            return new categoryData(parcel);
        }

        @Override
        public categoryData[] newArray(int i) {
            return new categoryData[i];
        }
    };

    /**
     * Returns 0 because only strings and ints are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the wire format. The private constructor reads the same fields in the
     * same sequence, so adding or moving a field here needs the same change there, or later values
     * land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(Price);
        parcel.writeString(Discount);
        parcel.writeString(Title);
        parcel.writeString(imageUrl);
        parcel.writeString(Tag);
        parcel.writeString(Category);
        parcel.writeString(smallIcon);
        parcel.writeString(Time);
        parcel.writeString(EndTime);
        parcel.writeString(Description);
        parcel.writeInt(Index);
        parcel.writeInt(eventsCount);
        parcel.writeString(placeOfEventName);

        parcel.writeInt(banner);
    }

    private categoryData(Parcel in) {
        Price = in.readString();
        Discount = in.readString();
        Title = in.readString();
        imageUrl = in.readString();
        Tag = in.readString();
        Category = in.readString();
        smallIcon = in.readString();
        Time = in.readString();
        EndTime = in.readString();
        Description = in.readString();
        Index = in.readInt();
        eventsCount = in.readInt();
        placeOfEventName = in.readString();
        banner = in.readInt();
    }
}
