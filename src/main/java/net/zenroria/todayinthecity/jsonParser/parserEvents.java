/*
 * Turns an array of event JSON objects into eventData rows, one row per date, and writes them to
 * the DataManager store. beginParsing strips HTML from the text fields and copies the event's
 * fields into each date entry. saveToDb either updates the stored row that has the same event and
 * start date, first deleting that event's type 2 connectors, or adds a new row; it commits after
 * every item and calls sendToClass.
 */
package net.zenroria.todayinthecity.jsonParser;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import java.util.ArrayList;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.eventData;
import net.zenroria.todayinthecity.dbConfig.eventPlaceCategoryData;
import net.zenroria.todayinthecity.masterActivities.masterUpdateDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class parserEvents extends masterUpdateDatabase {
    private String TAG = "parserEvents";
    Context mContext;

    public parserEvents(Context mContext) {
        this.mContext = mContext;
    }

    // Strip HTML Tags Function
    public String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }

    // Main Function - Re-Creating the Database (first Step - drop records)
    public void dropRecords() {
        DataManager dm = DataManager.getInstance(mContext);
        if (!dm.isOpen()) {
            dm.open();
        }

        try {
            ArrayList<eventData> allData = dm.getAll(eventData.class);
            for (eventData data : allData) {
                // Rows are deleted by getId; an exception is logged and stops the remaining
                // deletes.
                dm.delete(eventData.class, data.getId());
            }
        } catch (Exception e) {
            Log.d(TAG, "ya abalfazl");
        }

        dm.close();

    }


    // Main Function - Parsing Events, one record per date
    public ArrayList<eventData> beginParsing(JSONArray jsonArray) {
        int i, j;
        JSONArray allDates;
        JSONObject mData;
        ArrayList<eventData> allData = new ArrayList<eventData>();
        for (i = 0; i < jsonArray.length(); i++) {
            try {
                mData = jsonArray.getJSONObject(i);
                // A missing or null field becomes "" or 0, and the text fields pass through
                // stripHtml.
                String title = (mData.isNull("title") ? "" : stripHtml(mData.getString("title")));
                String tel = (mData.isNull("tel") ? "" : stripHtml(mData.getString("tel")));
                String shortDesc = (mData.isNull("short_desc") ? "" : stripHtml(mData.getString("short_desc")));
                String longDesc = (mData.isNull("long_desc") ? "" : stripHtml(mData.getString("long_desc")));
                // The path always starts with URL_ImagePath, so a null poster_name gives just that
                // prefix.
                String image = mContext.getResources().getString(R.string.URL_ImagePath) + (mData.isNull("poster_name") ? "" : stripHtml(mData.getString("poster_name")));
                String gallery = (mData.isNull("album_file_name") ? "" : stripHtml(mData.getString("album_file_name")));
                int eventId = (mData.isNull("event_id") ? 0 : mData.getInt("event_id"));
                int institutionId = (mData.isNull("institution_id") ? 0 : mData.getInt("institution_id"));
                int categoryId = (mData.isNull("category_id") ? 0 : mData.getInt("category_id"));
                int placeId = (mData.isNull("place_id") ? 0 : mData.getInt("place_id"));
                // price and discount are not read from the JSON and are stored as 0.
                int price = 0;
                int discount = 0;


                // An event with no date array produces no row.
                if ((mData.has("date")) && (!mData.isNull("date"))) {
                    allDates = mData.getJSONArray("date");
                    for (j = 0; j < allDates.length(); j++) {
                        // mData is reused for the date entry, which is why every event field is
                        // read before this loop.
                        mData = allDates.getJSONObject(j);
                        String startDate = (mData.isNull("start_date") ? "" : stripHtml(mData.getString("start_date")));
                        String startTime = (mData.isNull("start_time") ? "" : stripHtml(mData.getString("start_time")));
                        String endTime = (mData.isNull("end_time") ? "" : stripHtml(mData.getString("end_time")));
                        allData.add(new eventData(eventId, institutionId, categoryId, price, discount, placeId, title, tel, shortDesc, longDesc, image, gallery, startDate, startTime, endTime));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();

            } catch (Exception e) {
                // Either catch skips only the rest of this event; rows already added for its
                // earlier dates stay.
                e.printStackTrace();
            }

        }


        return allData;
    }


    public void saveToDb(ArrayList<eventData> data, Boolean update) {
        DataManager dm = DataManager.getInstance(mContext);
        if (!dm.isOpen()) {
            dm.open();
        }
        // Stored rows are loaded once, before the loop, so a row added earlier in this call is not
        // found, and a later duplicate in data is added rather than updated.
        ArrayList<eventData> allDb = dm.getAll(eventData.class);
        for (int i = 0; i < data.size(); i++) {
            // eventData's equality compares only the event id, so the stored row of this event is
            // matched on its date too: each date of an event keeps its own row.
            eventData mData = null;
            for (eventData stored : allDb)
                if (stored.equals(data.get(i)) && stored.getStartDate().equals(data.get(i).getStartDate()))
                    mData = stored;
            // When several stored rows match, the last one in getAll order is used; with update
            // false, a match still adds a new row.
            if (mData != null & update) {
                data.get(i).setId(mData.getId());
                // Connectors are found by event id, so those of the event's other dates are
                // deleted too.
                ArrayList<eventPlaceCategoryData> mConnector = dm.findByQuery(eventPlaceCategoryData.class, "type=2 AND eventPlaceId=" + mData.getEventId());
                for (int j = 0; j < mConnector.size(); j++) {
                    dm.delete(eventPlaceCategoryData.class, mConnector.get(j).getId());
                }
                dm.update(data.get(i));
            } else {
                dm.add(data.get(i));
            }
            // Each item is committed on its own, and its index i is passed to sendToClass from
            // masterUpdateDatabase.
            dm.commit();
            sendToClass(i);
        }
        if (dm.isOpen()) {
            dm.close();
        }
    }


}
