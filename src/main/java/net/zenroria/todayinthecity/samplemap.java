/*
 * Opens a map that shows either every one of today's events that has a place or one point passed
 * in the intent extras. An extra with the key "todayEvents" fills allPoints through
 * showAllTodayEvents and turns on todayMapMode; otherwise the string extras "lat" and "lon" become
 * mPoint. The map itself arrives later through getMapAsync, with this activity as the callback.
 * The event list comes from one of two eventHelper queries, chosen by the stored first-time-update
 * preference.
 */
package net.zenroria.todayinthecity;

import android.os.Bundle;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import net.zenroria.todayinthecity.dbConfig.eventData;
import net.zenroria.todayinthecity.dbConfig.eventDataNew;
import net.zenroria.todayinthecity.dbConfig.eventplaceData;
import net.zenroria.todayinthecity.dbConfig.placesData;
import net.zenroria.todayinthecity.functions.eventHelper;
import net.zenroria.todayinthecity.masterActivities.masterMapActivity;

public class samplemap extends masterMapActivity {


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the window being created.
        setTheme(R.style.Theme_Todayincity);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.samplemap);

        mMapView = (MapView) findViewById(R.id.map);

        setPublicVariables();

        setupActionBar(ACTIVITY_MAP);

        final Bundle mBundle = getIntent().getExtras();

        mMapView = (MapView) findViewById(R.id.map);
        // MapView needs its lifecycle calls passed on, starting here with the saved state.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);


        // With no extras, neither todayMapMode nor mPoint is set here.
        if (mBundle != null)
            if (mBundle.containsKey("todayEvents")) {
                showAllTodayEvents();
                // The flag is set after the call, even if showAllTodayEvents has already called
                // finish, because finish does not stop onCreate.
                todayMapMode = true;
            } else if (mBundle.containsKey("lat")) {

                // Both values arrive as strings, and nothing catches a missing or non-numeric one,
                // so Double.valueOf throws here.
                mPoint = new LatLng(Double.valueOf(getIntent().getExtras().getString("lat")),
                        Double.valueOf(getIntent().getExtras().getString("lon")));

            }


    }// end onCreate


    /**
     * Both branches build the same markers; they differ only in which query supplies the events
     * and in its row type.
     */
    private void showAllTodayEvents() {
        // A true preference reads getTodayEvents rows (eventData), and a false one reads
        // getTodayEventsForFirstTime rows (eventDataNew).
        if (mPreference.getFirstTimeUpdate()) {
            eventHelper eHelper = new eventHelper(getActivity());
            ArrayList<eventData> allTodayEvents = eHelper.getTodayEvents();

            placesData mPlace = null;
            if (allTodayEvents.size() > 0) {
                for (int i = 0; i < allTodayEvents.size(); i++) {
                    try {
                        // A null place skips the event. Any exception, such as a coordinate string
                        // that is not a number, drops that event silently, so allPoints can end up
                        // empty with no toast.
                        mPlace = eHelper.getEventPlace(allTodayEvents.get(i)
                                .getEventPlaceId());

                        if (mPlace != null) {
                            // The arguments are latitude, longitude, a text of title, address and
                            // event phone joined by newlines, the event title, the place phone and
                            // the event id; each text starts with U+200E, the left-to-right mark.
                            allPoints.add(new eventplaceData(Double.valueOf(mPlace
                                    .getPlacesLat()), Double.valueOf(mPlace
                                    .getPlacesLon()), "\u200E"
                                    + mPlace.getPlaceTitle() + "\n"
                                    + mPlace.getPlaceAddress() + "\n"
                                    + allTodayEvents.get(i).getEventTel(),
                                    "\u200E"
                                            + allTodayEvents.get(i).getEventTitle(),
                                    "\u200E" + mPlace.getPlacesPhone(), allTodayEvents
                                    .get(i).getEventId()));
                        }

                    } catch (Exception e) {
                    }

                }


            } else {
                // An empty list shows a toast and closes the map.
                UIToaster("هیچ رویدادی با مکان ثابت برای امروز ثبت نشده است.");
                finish();
            }
        } else {
            // events stored during the first-time update
            eventHelper eHelper = new eventHelper(getActivity());
            ArrayList<eventDataNew> allTodayEvents = eHelper
                    .getTodayEventsForFirstTime();

            placesData mPlace = null;
            if (allTodayEvents.size() > 0) {
                for (int i = 0; i < allTodayEvents.size(); i++) {
                    try {
                        mPlace = eHelper.getEventPlace(allTodayEvents.get(i)
                                .getEventPlaceId());

                        if (mPlace != null) {
                            allPoints.add(new eventplaceData(Double.valueOf(mPlace
                                    .getPlacesLat()), Double.valueOf(mPlace
                                    .getPlacesLon()), "\u200E"
                                    + mPlace.getPlaceTitle() + "\n"
                                    + mPlace.getPlaceAddress() + "\n"
                                    + allTodayEvents.get(i).getEventTel(),
                                    "\u200E"
                                            + allTodayEvents.get(i).getEventTitle(),
                                    "\u200E" + mPlace.getPlacesPhone(), allTodayEvents
                                    .get(i).getEventId()));
                        }

                    } catch (Exception e) {
                    }

                }

            } else {
                UIToaster("هیچ رویدادی با مکان ثابت برای امروز ثبت نشده است.");
                finish();
            }
        }
    }

}
