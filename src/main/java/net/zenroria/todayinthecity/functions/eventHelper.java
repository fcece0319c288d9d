/*
 * Reads events, follows and places from the local database through the shared DataManager
 * instance. Every method follows the same pattern: open the manager if it is closed, run one
 * lookup, close it again and return the result. Today's events are found either by an exact
 * startDate match or by a substring match on a dates field, using the date string from
 * TimeCalculator.
 */
package net.zenroria.todayinthecity.functions;

import android.content.Context;

import java.util.ArrayList;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.dbConfig.eventData;
import net.zenroria.todayinthecity.dbConfig.eventDataNew;
import net.zenroria.todayinthecity.dbConfig.followData;
import net.zenroria.todayinthecity.dbConfig.placesData;

public class eventHelper {

    Context mContext;
    public eventHelper(Context mContext){
        this.mContext = mContext;
    }

    public ArrayList<eventData> getTodayEvents(){
        ArrayList<eventData> todayEvents = null;
        TimeCalculator mTime = new TimeCalculator();
        String today = mTime.getTodayInEnglish();
        DataManager dm = DataManager.getInstance(mContext);
        if (!dm.isOpen())
            dm.open();
        // Exact match, so only events whose startDate string equals today's string are returned.
        todayEvents = dm.find(eventData.class, "startDate", today);

        // Closes the shared manager even if a caller had opened it before this call.
        if (dm.isOpen())
            dm.close();

        return todayEvents;
    }

    public ArrayList<eventDataNew> getTodayEventsForFirstTime(){
        ArrayList<eventDataNew> todayEvents = null;
        TimeCalculator mTime = new TimeCalculator();
        String today = mTime.getTodayInEnglish();
        DataManager dm = DataManager.getInstance(mContext);
        if (!dm.isOpen())
            dm.open();

        //select all events that their dates contains today
        todayEvents = dm.findByQuery(eventDataNew.class, "dates LIKE '%"+today+"%'");

        if (dm.isOpen())
            dm.close();

        return todayEvents;
    }
    public boolean isEventPlaceFollowed(eventData mData){
        Boolean mode = false;
        DataManager dm = DataManager.getInstance(mContext);
        if (!dm.isOpen())
            dm.open();

        // The place counts as followed when at least one follow row has its place id.
        mode = dm.find(followData.class, "placeId", mData.getEventPlaceId()).size() > 0;

        if (dm.isOpen())
            dm.close();

        return mode;
    }

    public placesData getEventPlace(int pId){
        placesData mPlace = null;
        DataManager dm = DataManager.getInstance(mContext);
        if (!dm.isOpen())
            dm.open();

        ArrayList<placesData> allPlaces = dm.find(placesData.class, "placeID", pId);
        // Takes the first match when several rows share the id; with no match, null is returned.
        if (allPlaces.size() > 0 )
            mPlace = allPlaces.get(0);

        if (dm.isOpen())
            dm.close();

        return  mPlace;
    }
}
