/*
 * Fetches city data from a server, parses it with the parser helpers and stores it in the local
 * database, reporting progress to an optional updateListener. beginUpdate fetches five stages one
 * after another: the response handler of each stage saves its data and then starts the next stage.
 * beginFirstTimeUpdate, beginNewUpdate and beginNewUpdateTAKEALL each build one JSON request body,
 * get a token through tokenHelper, and send a single request whose URL getSecureLink builds from
 * the encrypted body. Each of these three must assign the mJson field before getTokenFromServer
 * runs, because the token callback sends through that field. In every path, whether mListener is
 * null decides if the listener is told about progress or the visit, like/follow or advertisement
 * follow-ups run instead.
 */
package net.zenroria.todayinthecity.functions;

import android.content.Context;
import android.util.Log;

import com.ixvevik.utils.network.jsonReq;

import java.util.ArrayList;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.advertisementData;
import net.zenroria.todayinthecity.dbConfig.eventData;
import net.zenroria.todayinthecity.dbConfig.eventDataNew;
import net.zenroria.todayinthecity.dbConfig.eventPlaceCategoryData;
import net.zenroria.todayinthecity.dbConfig.followData;
import net.zenroria.todayinthecity.dbConfig.groupsData;
import net.zenroria.todayinthecity.dbConfig.institutionData;
import net.zenroria.todayinthecity.dbConfig.placesData;
import net.zenroria.todayinthecity.functions.notification.notifyHelper;
import net.zenroria.todayinthecity.interfaces.databaseSavingListener;
import net.zenroria.todayinthecity.interfaces.tokenListener;
import net.zenroria.todayinthecity.interfaces.updateListener;
import net.zenroria.todayinthecity.jsonParser.parserDashboard;
import net.zenroria.todayinthecity.jsonParser.parserEvents;
import net.zenroria.todayinthecity.jsonParser.parserEventsNew;
import net.zenroria.todayinthecity.jsonParser.parserEventsPlaceCategoryMatcher;
import net.zenroria.todayinthecity.jsonParser.parserGroups;
import net.zenroria.todayinthecity.jsonParser.parserInstitution;
import net.zenroria.todayinthecity.jsonParser.parserPlaces;
import net.zenroria.todayinthecity.masterActivities.masterApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Context, one tokenHelper and one listener slot, so running two updates on the same
 * instance at once makes them share the listener and the token callback.
 */
public class updateAll {
    /**
     * Application object, cast in the constructor; beginNewUpdate reads isAppRunning from it and
     * calls setExpListAdapter on it after a successful response.
     */
    masterApplication mApplication;
    String TAG = "updateAll";
    /**
     * Preference store that supplies the city id and the last update times sent to the server, and
     * receives new update times after each successful save.
     */
    myPreference mPreference;
    Context mContext;
    /**
     * Optional progress receiver; each call on it is guarded by a null check, and a null value
     * also selects the follow-up work run at the end of a successful response.
     */
    updateListener mListener;
    /**
     * Request object used by the token callback in getTokenFromServer; the combined-update methods
     * replace it before asking for a token, while beginUpdate uses a local request of its own.
     */
    jsonReq mJson;
    /**
     * Supplies the token, the encryption of the request body and the device id used in
     * getSecureLink.
     */
    tokenHelper tHelper;

    /**
     * Handed to each parser before saveToDb, so every saved record index reaches the listener as
     * arrayIndex, after arraySize has already given the total for that section.
     */
    databaseSavingListener dbListener = new databaseSavingListener() {
        @Override
        public void savedIndex(int number) {
            if (mListener != null) mListener.arrayIndex(number);
        }
    };

    /**
     * The context's application context must be a masterApplication, otherwise the cast below
     * throws a ClassCastException.
     */
    public updateAll(Context context) {
        this.mContext = context;
        mApplication = (masterApplication) context.getApplicationContext();
        mPreference = new myPreference(getActivity());
        tHelper = new tokenHelper(context);
    }

    /**
     * The listener is read when responses arrive, not when a request starts, so a listener set or
     * cleared while a request is pending is the one that receives the callbacks.
     */
    public void setUpdateListener(updateListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Returns the stored context unchanged; it is whatever context was passed to the constructor
     * and need not be an Activity.
     */
    private Context getActivity() {
        return mContext;
    }


    /**
     * Runs one stage of the staged update, where index 0 to 4 means category links, places,
     * events, institutions and groups. Each successful stage below 4 calls beginUpdate(index + 1)
     * and then phaseComplete(index + 1), so beginUpdate(0) ends up sending five requests in a row.
     * Any other index sends an empty URL, and the response then matches no case and does nothing.
     */
    public void beginUpdate(final int index) {

        checkWeek();
        // A local request with a 5000 timeout value hides the mJson field, so this path sends
        // directly and never goes through the token or getSecureLink.
        final jsonReq mJson = new jsonReq(getActivity(), 5000);
        mJson.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject jsonObject) {
                try {
                    switch (index) {
                        case 0: {
                            //Category
                            parserEventsPlaceCategoryMatcher mParser = new parserEventsPlaceCategoryMatcher(getActivity());
                            // org.json isNull is true for both a missing key and an explicit null,
                            // so in either case an empty list is still passed to saveToDb for
                            // places and for events.
                            mParser.saveToDb(jsonObject.isNull("place") ? new ArrayList<eventPlaceCategoryData>()
                                    : mParser.beginParsing(jsonObject.getJSONArray("place"), mParser.TYPE_PLACE), true);
                            mParser.saveToDb(jsonObject.isNull("event") ? new ArrayList<eventPlaceCategoryData>()
                                    : mParser.beginParsing(jsonObject.getJSONArray("event"), mParser.TYPE_EVENT), true);

                            // The next request is sent before the listener hears that this stage
                            // finished, so phaseComplete can arrive while the next stage is
                            // already in flight.
                            beginUpdate(index + 1);
                            if (mListener != null) mListener.phaseComplete(index + 1);


                            break;
                        }
                        case 1: {
                            //Place
                            parserPlaces pParser = new parserPlaces(getActivity());
                            // Unlike stage 0, the key is read without a null check, so a missing
                            // or null "place" throws JSONException, the chain stops here and
                            // error(2) is reported.
                            pParser.saveToDb(pParser.beginParsing(jsonObject.getJSONArray("place")), true);
                            beginUpdate(index + 1);
                            if (mListener != null) mListener.phaseComplete(index + 1);
                            break;
                        }
                        case 2: {
                            //Event
                            parserEvents eParser = new parserEvents(getActivity());
                            // A missing or null "event" throws JSONException, so the chain stops
                            // and error(3) is reported; the places stored by stage 1 stay saved.
                            eParser.saveToDb(eParser.beginParsing(jsonObject.getJSONArray("event")), true);
                            beginUpdate(index + 1);
                            if (mListener != null) mListener.phaseComplete(index + 1);

                            break;
                        }
                        case 3: {
                            //Institution
                            parserInstitution iParser = new parserInstitution(getActivity());
                            // A missing or null "institution" stops the chain with error(4) in the
                            // same way.
                            iParser.saveToDb(iParser.beginParsing(jsonObject.getJSONArray("institution")), true);
                            beginUpdate(index + 1);
                            if (mListener != null) mListener.phaseComplete(index + 1);

                            break;
                        }
                        case 4: {
                            //finish
                             parserGroups gParser = new parserGroups(getActivity());
                            // The parsed groups are kept in a list because setAllMainParents below
                            // needs the same list after it has been saved.
                            ArrayList<groupsData> allNewGroups = gParser.beginParsing(jsonObject.getJSONArray("category"));
                            gParser.saveToDb(allNewGroups, true);
                            gParser.setAllMainParents(allNewGroups);
                            // updateCounts runs only after the groups of this final stage have
                            // been saved and linked to their main parents.
                            gParser.updateCounts();

                            parserEventsPlaceCategoryMatcher mParserNew = new parserEventsPlaceCategoryMatcher(getActivity());
                            // A fresh matcher refreshes category names at the end of the chain,
                            // after the group rows from this response are in the database.
                            mParserNew.updateCategoryNames();

                            // With a listener only complete is called; without one, visits are
                            // sent and advertisements fetched instead, so a caller that sets a
                            // listener gets neither follow-up.
                            if (mListener != null) mListener.complete();
                            else {
                                visitHelper mVisit = new visitHelper(mContext);
                                mVisit.sendToServer();

                                advertisementHelper mAdvertise = new advertisementHelper(mContext);
                                mAdvertise.getFromServer();

                            }
                            break;
                        }
                    }
                } catch (JSONException e) {
                    // Errors use the same index + 1 numbering as phaseComplete, so a failure while
                    // parsing stage 0 reports error(1); anything saved before the exception stays
                    // saved and no later stage starts.
                    if (mListener != null) mListener.error(index + 1);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A network failure is reported with the same numbering, and the chain stops
                // because no later stage is requested.
                if (mListener != null) mListener.error(index + 1);
            }
        });
        // Each URL starts from a string resource followed by the city id. The category and event
        // stages add the week range from TimeCalculator and their last update time, the place
        // stage adds only its last update time, and the last two stages use the city id alone.
        String url = "";
        TimeCalculator mCalculator = new TimeCalculator();
        switch (index) {
            case 0: {
                //Category
                url = mContext.getString(R.string.URL_UPDATE_CATEGORY) + mPreference.getCityId() + "/start_date/" + mCalculator.getStartOfWeekInEnglish() + "/end_date/" + mCalculator.getWeekendInEnglish() + "/ltime/" + mPreference.getCategoryUpdateTime();
                break;
            }
            case 1: {
                //Place
                url = mContext.getString(R.string.URL_UPDATE_PLACE) + mPreference.getCityId() + "/date/" + mPreference.getPlaceUpdateTime();
                break;
            }
            case 2: {
                //Event
                url = mContext.getString(R.string.URL_UPDATE_EVENT) + mPreference.getCityId() + "/start_date/" + mCalculator.getStartOfWeekInEnglish() + "/end_date/" + mCalculator.getWeekendInEnglish() + "/ltime/" + mPreference.getEventUpdateTime();
                break;
            }
            case 3: {
                //Institution
                url = mContext.getString(R.string.URL_GET_CITY_INSTITUTION) + mPreference.getCityId();
                break;
            }
            case 4: {
                //finish
                url = mContext.getString(R.string.URL_GET_CITY_CATEGORY) + mPreference.getCityId();
                break;
            }
        }
        // With an index outside 0 to 4 the URL is still the empty string set above.
        mJson.sendGetRequestTo(url, null);
    }

    /**
     * Sends the combined "FirstInfo" request, whose response holds institutions, categories,
     * events with their category links, advertisements and the dashboard.
     */
    public void beginFirstTimeUpdate() {
        checkWeek();
        // The first-time flag is cleared before anything is sent, so it stays false even if the
        // token request or the data request fails.
        mPreference.setFirstTimeUpdate(false);
        // Stored in the field because the token callback in getTokenFromServer sends through
        // mJson.
        mJson = new jsonReq(getActivity(), 8000);
        mJson.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject jsonObject) {

                // getSuccessfully fires once a response has arrived, before any section is saved.
                if (mListener != null) mListener.getSuccessfully();
                Long timeDuration = System.currentTimeMillis();
                //Institution

                try {
                    // Each section has its own try block, so a failure reports error with that
                    // section's number (0 institutions, 1 categories, 2 events) and the next
                    // section still runs; the advertisement and dashboard sections also report 0.
                    if (jsonObject.has("Institution")) {
                        JSONObject mObject = jsonObject.getJSONObject("Institution");
                        if (mObject.has("allinstitution")) {
                            parserInstitution iParser = new parserInstitution(getActivity());
                            // A null "allinstitution" gives an empty list, which is still reported
                            // as size 0 and passed to saveToDb.
                            ArrayList<institutionData> list = mObject.isNull("allinstitution") ? new ArrayList<institutionData>() : iParser.beginParsing(mObject.getJSONArray("allinstitution"));
                            // arraySize is sent before the listener is attached and before saving,
                            // so the savedIndex calls that follow can be measured against this
                            // total.
                            if (mListener != null) mListener.arraySize(list.size());
                            iParser.setListener(dbListener);
                            iParser.saveToDb(list, true);
                        }
                    }
                    if (mListener != null) mListener.phaseComplete(0);
                } catch (Exception e) {
                    if (mListener != null) mListener.error(0);
                    e.printStackTrace();
                }


                //Category

                try {
                    if (jsonObject.has("CategoryCity")) {
                        JSONObject mObject = jsonObject.getJSONObject("CategoryCity");
                        if (mObject.has("allcategory")) {
                            parserGroups gParser = new parserGroups(getActivity());
                            // No null check here, so an explicit null "allcategory" makes
                            // getJSONArray throw, the category update time is not changed and
                            // error(1) is reported.
                            ArrayList<groupsData> allData = gParser.beginParsing(mObject.getJSONArray("allcategory"));
                            if (mListener != null) mListener.arraySize(allData.size());
                            gParser.setListener(dbListener);
                            gParser.saveToDb(allData, true);
                            gParser.setAllMainParents(allData);
                            // The category update time advances only when "allcategory" was
                            // present and saved, so the next request sends the older time if the
                            // key was absent.
                            mPreference.setCategoryUpdateTime(mPreference.nowTimeInEnglish);
                        }
                    }
                    if (mListener != null) mListener.phaseComplete(1);
                } catch (Exception e) {
                    if (mListener != null) mListener.error(1);
                    e.printStackTrace();
                }

                //NewEvents

                try {
                    if (jsonObject.has("NewEvents")) {
                        // In this response "NewEvents" is a plain array, while the AllsInOne
                        // responses wrap events in an object under "allevent".
                        JSONArray allJsons = jsonObject.isNull("NewEvents") ? new JSONArray() : jsonObject.getJSONArray("NewEvents");
                        parserEvents eParser = new parserEvents(getActivity());
                        ArrayList<eventData> list = jsonObject.isNull("NewEvents") ? new ArrayList<eventData>() : eParser.beginParsing(allJsons);
                        if (mListener != null) mListener.arraySize(list.size());
                        eParser.setListener(dbListener);
                        eParser.saveToDb(list, true);

                        // The shared DataManager is opened only if it is closed, then used both to
                        // read the groups and to add the link rows below.
                        DataManager dm = DataManager.getInstance(getActivity());
                        if (!dm.isOpen()) dm.open();
                        // The groups read here include those saved by the category section above
                        // in this same response, so that section has to run before this one for
                        // new events to find new categories.
                        ArrayList<groupsData> allGroups = dm.getAll(groupsData.class);

                        //update categories
                        groupsData mG;
                        JSONObject mObj;
                        // When "NewEvents" is null allJsons is empty and the loop does not run;
                        // otherwise each pass reads the array again from the response.
                        for (int j = 0; j < allJsons.length(); j++) {
                            mObj = jsonObject.getJSONArray("NewEvents").getJSONObject(j);
                            // The group is looked up by comparing against a groupsData built from
                            // category_id. An event whose id has no stored group gets no link, and
                            // the remaining events are still linked.
                            int groupIndex = allGroups.indexOf(new groupsData(mObj.getInt("category_id")));
                            // Example: if three events carry category ids 4, 9 and 4 and only
                            // group 4 is stored, two link rows are added and the event with id 9
                            // is skipped.
                            if (groupIndex == -1) continue;
                            mG = allGroups.get(groupIndex);
                            // Each link row takes the group's id, title and image URL from the
                            // stored group and the event id from the JSON item; a missing
                            // "category_id" or "event_id" throws and ends the section with
                            // error(2).
                            dm.add(new eventPlaceCategoryData
                                    (mG.getGroupId(), 2, mObj.getInt("event_id"),
                                            mG.getTitle(), mG.getImageUrl()
                                    ));
                        }
                    }
                    // phaseComplete(2) follows both the event save and the linking loop, and is
                    // skipped if either throws.
                    if (mListener != null) mListener.phaseComplete(2);

                } catch (Exception e) {
                    if (mListener != null) mListener.error(2);
                    e.printStackTrace();
                }


                //NewAdvertise

                try {
                    // A null "result" makes getJSONArray throw, so nothing is saved and error(0)
                    // is reported.
                    if (jsonObject.has("Control")) {
                        JSONObject mObject = jsonObject.getJSONObject("Control");
                        if (mObject.has("result")) {
                            advertisementHelper aHelper = new advertisementHelper(getActivity());
                            ArrayList<advertisementData> allData = aHelper.parseData(mObject.getJSONArray("result"));
                            aHelper.saveToDb(allData);
                        }
                    }

                } catch (Exception e) {
                    if (mListener != null) mListener.error(0);
                    e.printStackTrace();
                }


                Log.d("timeUpdate", "END = " + System.currentTimeMillis());

                //dashboard


                try {
                    // The dashboard is replaced only when both "dashboard" and "specials" are
                    // present.
                    if (jsonObject.has("dashboard") && jsonObject.has("specials")) {
                        parserDashboard dParser = new parserDashboard(mContext);
                        // Existing records are dropped before the new ones are parsed, so a parse
                        // failure leaves the dashboard with no records and is reported as
                        // error(0).
                        dParser.dropRecords();
                        dParser.saveToDb(dParser.beginParsingTopView(jsonObject.getJSONObject("specials")), dParser.beginParsingMainView(jsonObject.getJSONArray("dashboard")));
                        // The last visit time is recorded only after the new dashboard has been
                        // saved.
                        mPreference.setDashboardLastVisitTime();

                        //check for dashboard notification
                        new notifyHelper(mContext).checkDashboardNotification();

                    }
                } catch (Exception e) {
                    if (mListener != null) mListener.error(0);
                    e.printStackTrace();
                }


                // Without a listener, visits are sent and likes and follows are downloaded; with
                // one, only complete is called.
                if (mListener == null) {
                    visitHelper mVisit = new visitHelper(mContext);
                    mVisit.sendToServer();

                    likeAndFollowHelper lHelper = new likeAndFollowHelper(mContext);

                    //download from server
                    lHelper.getFromServer();
                } else {
                    if (mListener != null) mListener.complete();


                }


                //check app version
                appVersionHelper mVerHelper = new appVersionHelper(mContext);
                // The app version check runs after every response that reached this callback,
                // whether or not a listener is set and whether or not sections failed.
                mVerHelper.checkWithServer();

            }

            @Override
            public void onError(Throwable throwable) {
                if (mListener != null) {
                    // A failure of the whole request is reported as -1, the same value used when
                    // getting the token fails.
                    mListener.error(-1);
                }
            }
        });

        TimeCalculator mCalculator = new TimeCalculator();
        JSONObject jsonObject = new JSONObject();
        try {

            DataManager dm = DataManager.getInstance(getActivity());
            if (!dm.isOpen()) dm.open();
            //get all follows
            ArrayList<followData> allFollows = dm.findByQuery(followData.class, "categoryId!=0");
            String query = "";
            // The category ids are joined with commas and no trailing comma, so ids 3, 7 and 12
            // give "3,7,12", and no follows give an empty string.
            for (int i = 0; i < allFollows.size(); i++) {
                query += allFollows.get(i).getCategoryId() + (i == allFollows.size() - 1 ? "" : ",");
            }

            jsonObject.put("catid", query);
            //ltime
            jsonObject.put("city_id", mPreference.getCityId());
            jsonObject.put("ltimeCategory", mPreference.getCategoryUpdateTime());
            jsonObject.put("datePlace", mPreference.getPlaceUpdateTime());
            jsonObject.put("ltimeEvent", mPreference.getEventUpdateTime());
            jsonObject.put("ltimeEvent", mPreference.getEventUpdateTime());
            // "function" names the server operation; the same body with "AllsInOne" is used by the
            // other two combined methods.
            jsonObject.put("function", "FirstInfo");
        } catch (JSONException e) {
            // If a put fails, the body built so far is still passed on and sent.
            e.printStackTrace();
        }
        // Nothing is sent here directly; the request goes out only after tokenHelper reports a new
        // token.
        getTokenFromServer(jsonObject);
    }

    /**
     * Sends the combined "AllsInOne" request only when mApplication.isAppRunning is false;
     * otherwise it only logs, sends nothing and gives the listener no callback.
     */
    public void beginNewUpdate() {
        checkWeek();
        if (mApplication.isAppRunning) {
            Log.d(TAG, "EMROOZDARSHAHR Is Running");
        } else {
            Log.d(TAG, "EMROOZDARSHAHR Is Not Running. update Started");

            // Stored in the field because the token callback in getTokenFromServer sends through
            // mJson.
            mJson = new jsonReq(getActivity(), 8000);
            mJson.setResponsListner(new jsonReq.responseEventListner() {
                @Override
                public void onComplet(JSONObject jsonObject) {
                    if (mListener != null) mListener.getSuccessfully();
                    Long timeDuration = System.currentTimeMillis();
                    //Institution

                    try {
                        if (jsonObject.has("Institution")) {
                            JSONObject mObject = jsonObject.getJSONObject("Institution");
                            if (mObject.has("allinstitution")) {
                                parserInstitution iParser = new parserInstitution(getActivity());
                                ArrayList<institutionData> list = mObject.isNull("allinstitution") ? new ArrayList<institutionData>() : iParser.beginParsing(mObject.getJSONArray("allinstitution"));
                                if (mListener != null) mListener.arraySize(list.size());
                                iParser.setListener(dbListener);
                                iParser.saveToDb(list, true);
                            }
                        }
                        // Sections report phaseComplete 0 to 4 in order: institutions, places,
                        // events, categories, then category links.
                        if (mListener != null) mListener.phaseComplete(0);
                    } catch (Exception e) {
                        if (mListener != null) mListener.error(0);
                        e.printStackTrace();
                    }


                    //Place
                    try {
                        if (jsonObject.has("NewPlace")) {
                            JSONObject mObject = jsonObject.getJSONObject("NewPlace");
                            if (mObject.has("allplace")) {
                                parserPlaces pParser = new parserPlaces(getActivity());
                                // A null "allplace" gives an empty list, yet the place update time
                                // below still advances because the key was present.
                                ArrayList<placesData> list = mObject.isNull("allplace") ? new ArrayList<placesData>() : pParser.beginParsing(mObject.getJSONArray("allplace"));
                                if (mListener != null) mListener.arraySize(list.size());
                                pParser.setListener(dbListener);
                                pParser.saveToDb(list, true);
                                // The place update time is stored only after saveToDb returns, so
                                // a throw during saving keeps the older time for the next request.
                                mPreference.setPlaceUpdateTime(mPreference.nowTimeInEnglish);
                            }
                        }
                        if (mListener != null) mListener.phaseComplete(1);
                    } catch (Exception e) {
                        if (mListener != null) mListener.error(1);
                        e.printStackTrace();
                    }

                    //Event
                    try {
                        if (jsonObject.has("NewEvents")) {
                            // Here "NewEvents" is an object holding "allevent", unlike the plain
                            // array of the FirstInfo response.
                            JSONObject mObject = jsonObject.getJSONObject("NewEvents");
                            if (mObject.has("allevent")) {
                                parserEvents eParser = new parserEvents(getActivity());
                                ArrayList<eventData> list = mObject.isNull("allevent") ? new ArrayList<eventData>() : eParser.beginParsing(mObject.getJSONArray("allevent"));
                                if (mListener != null) mListener.arraySize(list.size());
                                eParser.setListener(dbListener);
                                eParser.saveToDb(list, true);
                                // The event update time advances only when "allevent" was present
                                // and the save finished.
                                mPreference.setEventUpdateTime(mPreference.nowTimeInEnglish);
                            }
                        }
                        if (mListener != null) mListener.phaseComplete(2);

                    } catch (Exception e) {
                        if (mListener != null) mListener.error(2);
                        e.printStackTrace();
                    }


                    //Category
                    try {
                        // Categories are saved after events in this path; category links for
                        // events come from the AllCategoryCity section below rather than from a
                        // loop over events.
                        if (jsonObject.has("CategoryCity")) {
                            JSONObject mObject = jsonObject.getJSONObject("CategoryCity");
                            if (mObject.has("allcategory")) {
                                parserGroups gParser = new parserGroups(getActivity());
                                ArrayList<groupsData> allData = gParser.beginParsing(mObject.getJSONArray("allcategory"));
                                if (mListener != null) mListener.arraySize(allData.size());
                                gParser.setListener(dbListener);
                                gParser.saveToDb(allData, true);
                                gParser.setAllMainParents(allData);
                                mPreference.setCategoryUpdateTime(mPreference.nowTimeInEnglish);
                            }
                        }
                        if (mListener != null) mListener.phaseComplete(3);
                    } catch (Exception e) {
                        if (mListener != null) mListener.error(3);
                        e.printStackTrace();
                    }

                    // Logs the time from the arrival of the response to the end of the category
                    // section.
                    Log.d("timeUpdate", "CategoryCity DURATION=" + (System.currentTimeMillis() - timeDuration));


                    Long lastTime = System.currentTimeMillis();
                    //AllCategoryCity
                    try {
                        if (jsonObject.has("AllCategoryCity")) {
                            JSONObject mObject = jsonObject.getJSONObject("AllCategoryCity");
                            // Both keys must be present, though either may be null and then counts
                            // as an empty list.
                            if (mObject.has("place_cat") && mObject.has("event_cat")) {
                                parserEventsPlaceCategoryMatcher mParser = new parserEventsPlaceCategoryMatcher(getActivity());
                                ArrayList<eventPlaceCategoryData> dataPlace = mObject.isNull("place_cat") ? new ArrayList<eventPlaceCategoryData>() : mParser.beginParsing(mObject.getJSONArray("place_cat"), mParser.TYPE_PLACE);
                                ArrayList<eventPlaceCategoryData> list = mObject.isNull("event_cat") ? new ArrayList<eventPlaceCategoryData>() : mParser.beginParsing(mObject.getJSONArray("event_cat"), mParser.TYPE_EVENT);
                                // The listener gets the combined total, so 40 place links and 60
                                // event links are reported as 100 before the two saves.
                                if (mListener != null) mListener.arraySize(dataPlace.size() + list.size());
                                mParser.setListener(dbListener);
                                mParser.saveToDb(dataPlace, true);
                                mParser.saveToDb(list, true);

                                //update categoryNames
                                parserEventsPlaceCategoryMatcher mParserNew = new parserEventsPlaceCategoryMatcher(getActivity());
                                // Category names are refreshed by a new matcher once both link
                                // lists have been saved.
                                mParserNew.updateCategoryNames();


                            }
                        }
                        if (mListener != null) mListener.phaseComplete(4);
                    } catch (Exception e) {
                        if (mListener != null) mListener.error(4);
                        e.printStackTrace();
                    }


                    //NewAdvertise

                    try {
                        if (jsonObject.has("Control")) {
                            JSONObject mObject = jsonObject.getJSONObject("Control");
                            if (mObject.has("result")) {
                                advertisementHelper aHelper = new advertisementHelper(getActivity());
                                // Unlike the FirstInfo path, a null "result" becomes an empty list
                                // and is still passed to saveToDb.
                                ArrayList<advertisementData> allData = mObject.isNull("result") ? new ArrayList<advertisementData>() : aHelper.parseData(mObject.getJSONArray("result"));
                                aHelper.saveToDb(allData);
                            }
                        }

                    } catch (Exception e) {
                        if (mListener != null) mListener.error(0);
                        e.printStackTrace();
                    }

                    Log.d("timeUpdate", "END = " + System.currentTimeMillis());

                    //dashboard


                    try {
                        if (jsonObject.has("dashboard")) {
                            parserDashboard dParser = new parserDashboard(mContext);
                            // Only the main-view records are dropped and an empty top-view list is
                            // passed, so the stored specials are kept from the earlier FirstInfo
                            // save.
                            dParser.dropMainViewRecords();
                            dParser.saveToDb(new ArrayList<>(), dParser.beginParsingMainView(jsonObject.getJSONArray("dashboard")));
                            //check for dashboard notification
                            new notifyHelper(mContext).checkDashboardNotification();
                        }
                    } catch (Exception e) {
                        if (mListener != null) mListener.error(0);
                        e.printStackTrace();
                    }


                    // With a listener only complete is called; without one, visits are sent and
                    // likes and follows are downloaded.
                    if (mListener != null) mListener.complete();
                    else {
                        visitHelper mVisit = new visitHelper(mContext);
                        mVisit.sendToServer();

                        likeAndFollowHelper lHelper = new likeAndFollowHelper(mContext);
                        lHelper.getFromServer();
                    }
                    // The first-time flag is set back to true after every response that reached
                    // this callback, even if some sections reported errors.
                    mPreference.setFirstTimeUpdate(true);

                    //refresh home
                    mApplication.setExpListAdapter();

                    //check app version
                    appVersionHelper mVerHelper = new appVersionHelper(mContext);
                    // The version check runs last, after the home list refresh.
                    mVerHelper.checkWithServer();


                }

                @Override
                public void onError(Throwable throwable) {
                    if (mListener != null) {
                        mListener.error(-1);
                    }
                }
            });

            TimeCalculator mCalculator = new TimeCalculator();
            JSONObject jsonObject = new JSONObject();
            try {
                //ltime
                jsonObject.put("city_id", mPreference.getCityId());
                // This body carries no "catid", unlike FirstInfo, so the server gets only the city
                // id and the three last update times.
                jsonObject.put("ltimeCategory", mPreference.getCategoryUpdateTime());
                jsonObject.put("datePlace", mPreference.getPlaceUpdateTime());
                jsonObject.put("ltimeEvent", mPreference.getEventUpdateTime());


                jsonObject.put("function", "AllsInOne");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getTokenFromServer(jsonObject);
        }
    }

    /**
     * Sends the same "AllsInOne" request as beginNewUpdate but without the isAppRunning check. It
     * parses events into eventDataNew records, does not advance the event update time, does not
     * set the first-time flag or refresh the home list, and runs no visit or like/follow
     * follow-ups when the listener is null.
     */
    public void beginNewUpdateTAKEALL() {
        checkWeek();
        // Stored in the field because the token callback in getTokenFromServer sends through
        // mJson.
        mJson = new jsonReq(getActivity(), 8000);
        mJson.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject jsonObject) {
                if (mListener != null) mListener.getSuccessfully();
                Long timeDuration = System.currentTimeMillis();
                //Institution

                try {
                    if (jsonObject.has("Institution")) {
                        JSONObject mObject = jsonObject.getJSONObject("Institution");
                        if (mObject.has("allinstitution")) {
                            parserInstitution iParser = new parserInstitution(getActivity());
                            ArrayList<institutionData> list = mObject.isNull("allinstitution") ? new ArrayList<institutionData>() : iParser.beginParsing(mObject.getJSONArray("allinstitution"));
                            if (mListener != null) mListener.arraySize(list.size());
                            iParser.setListener(dbListener);
                            iParser.saveToDb(list, true);
                        }
                    }
                    if (mListener != null) mListener.phaseComplete(0);
                } catch (Exception e) {
                    if (mListener != null) mListener.error(0);
                    e.printStackTrace();
                }


                //Place
                try {
                    if (jsonObject.has("NewPlace")) {
                        JSONObject mObject = jsonObject.getJSONObject("NewPlace");
                        if (mObject.has("allplace")) {
                            parserPlaces pParser = new parserPlaces(getActivity());
                            ArrayList<placesData> list = mObject.isNull("allplace") ? new ArrayList<placesData>() : pParser.beginParsing(mObject.getJSONArray("allplace"));
                            if (mListener != null) mListener.arraySize(list.size());
                            pParser.setListener(dbListener);
                            pParser.saveToDb(list, true);
                            mPreference.setPlaceUpdateTime(mPreference.nowTimeInEnglish);
                        }
                    }
                    if (mListener != null) mListener.phaseComplete(1);
                } catch (Exception e) {
                    if (mListener != null) mListener.error(1);
                    e.printStackTrace();
                }

                //Event
                try {
                    if (jsonObject.has("NewEvents")) {
                        JSONObject mObject = jsonObject.getJSONObject("NewEvents");
                        if (mObject.has("allevent")) {
                            parserEventsNew eParser = new parserEventsNew(getActivity());
                            // The event update time is not set in this path, so later requests
                            // keep sending the previous value of ltimeEvent.
                            ArrayList<eventDataNew> list = mObject.isNull("allevent") ? new ArrayList<eventDataNew>() : eParser.beginParsing(mObject.getJSONArray("allevent"));
                            if (mListener != null) mListener.arraySize(list.size());
                            eParser.setListener(dbListener);
                            eParser.saveToDb(list, true);
                        }
                    }
                    if (mListener != null) mListener.phaseComplete(2);

                } catch (Exception e) {
                    if (mListener != null) mListener.error(2);
                    e.printStackTrace();
                }


                //Category
                try {
                    if (jsonObject.has("CategoryCity")) {
                        JSONObject mObject = jsonObject.getJSONObject("CategoryCity");
                        if (mObject.has("allcategory")) {
                            parserGroups gParser = new parserGroups(getActivity());
                            ArrayList<groupsData> allData = gParser.beginParsing(mObject.getJSONArray("allcategory"));
                            if (mListener != null) mListener.arraySize(allData.size());
                            gParser.setListener(dbListener);
                            gParser.saveToDb(allData, true);
                            gParser.setAllMainParents(allData);
                            mPreference.setCategoryUpdateTime(mPreference.nowTimeInEnglish);
                        }
                    }
                    if (mListener != null) mListener.phaseComplete(3);
                } catch (Exception e) {
                    if (mListener != null) mListener.error(3);
                    e.printStackTrace();
                }

                Log.d("timeUpdate", "CategoryCity DURATION=" + (System.currentTimeMillis() - timeDuration));


                Long lastTime = System.currentTimeMillis();
                //AllCategoryCity
                try {
                    if (jsonObject.has("AllCategoryCity")) {
                        JSONObject mObject = jsonObject.getJSONObject("AllCategoryCity");
                        if (mObject.has("place_cat") && mObject.has("event_cat")) {
                            parserEventsPlaceCategoryMatcher mParser = new parserEventsPlaceCategoryMatcher(getActivity());
                            ArrayList<eventPlaceCategoryData> dataPlace = mObject.isNull("place_cat") ? new ArrayList<eventPlaceCategoryData>() : mParser.beginParsing(mObject.getJSONArray("place_cat"), mParser.TYPE_PLACE);
                            ArrayList<eventPlaceCategoryData> list = mObject.isNull("event_cat") ? new ArrayList<eventPlaceCategoryData>() : mParser.beginParsing(mObject.getJSONArray("event_cat"), mParser.TYPE_EVENT);
                            // As in beginNewUpdate, the listener gets the sum of the place and
                            // event link counts as one total.
                            if (mListener != null) mListener.arraySize(dataPlace.size() + list.size());
                            mParser.setListener(dbListener);
                            mParser.saveToDb(dataPlace, true);
                            mParser.saveToDb(list, true);

                            //update categoryNames
                            parserEventsPlaceCategoryMatcher mParserNew = new parserEventsPlaceCategoryMatcher(getActivity());
                            mParserNew.updateCategoryNames();


                        }
                    }
                    if (mListener != null) mListener.phaseComplete(4);
                } catch (Exception e) {
                    if (mListener != null) mListener.error(4);
                    e.printStackTrace();
                }


                //NewAdvertise

                try {
                    if (jsonObject.has("Control")) {
                        JSONObject mObject = jsonObject.getJSONObject("Control");
                        if (mObject.has("result")) {
                            advertisementHelper aHelper = new advertisementHelper(getActivity());
                            ArrayList<advertisementData> allData = mObject.isNull("result") ? new ArrayList<advertisementData>() : aHelper.parseData(mObject.getJSONArray("result"));
                            aHelper.saveToDb(allData);
                        }
                    }

                } catch (Exception e) {
                    if (mListener != null) mListener.error(0);
                    e.printStackTrace();
                }

                Log.d("timeUpdate", "END = " + System.currentTimeMillis());

                //dashboard


                try {
                    if (jsonObject.has("dashboard")) {
                        parserDashboard dParser = new parserDashboard(mContext);
                        // Only the main-view dashboard is replaced; the top view is kept by
                        // passing an empty list for it.
                        dParser.dropMainViewRecords();
                        dParser.saveToDb(new ArrayList<>(), dParser.beginParsingMainView(jsonObject.getJSONArray("dashboard")));
                        //check for dashboard notification
                        new notifyHelper(mContext).checkDashboardNotification();
                    }
                } catch (Exception e) {
                    if (mListener != null) mListener.error(0);
                    e.printStackTrace();
                }


                // Only the listener is notified here; there is no else branch, so nothing else
                // runs when the listener is null.
                if (mListener != null) mListener.complete();


                //check app version
                appVersionHelper mVerHelper = new appVersionHelper(mContext);
                // The version check runs after every response that reached this callback.
                mVerHelper.checkWithServer();

            }

            @Override
            public void onError(Throwable throwable) {
                if (mListener != null) {
                    mListener.error(-1);
                }
            }
        });

        JSONObject jsonObject = new JSONObject();
        try {
            //ltime
            jsonObject.put("city_id", mPreference.getCityId());
            jsonObject.put("ltimeCategory", mPreference.getCategoryUpdateTime());
            jsonObject.put("datePlace", mPreference.getPlaceUpdateTime());
            jsonObject.put("ltimeEvent", mPreference.getEventUpdateTime());


            jsonObject.put("function", "AllsInOne");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is sent only after a token arrives, through the mJson assigned at the start of
        // this method.
        getTokenFromServer(jsonObject);
    }


    //token
    private void getTokenFromServer(final JSONObject mObject) {

        // The token listener is replaced on each call, so when two combined updates share this
        // object only the latest body is sent when a token arrives. The token string itself is not
        // put into the URL; the request uses the encrypted body built by getSecureLink with
        // getEncrypted set to false.
        tHelper.setListener(new tokenListener() {
            @Override
            public void newToken(String token) {
                // Sends through the mJson field, so the calling method must have assigned it
                // before calling this one.
                mJson.sendGetRequestTo(getSecureLink(mObject, false), null);
            }

            @Override
            public void error(Throwable err) {
                // Failure to get a token is reported as -1, the same value used when the data
                // request fails.
                if (mListener != null) {
                    mListener.error(-1);
                }
            }
        });
        // Starts the token request; the data request waits for newToken.
        tHelper.getToken();
    }

    /**
     * Builds the URL from a string resource, the body string passed through tHelper.enCrypt,
     * "/deviceId/" and the device id. With getEncrypted false it appends "/doEncrypt/0", and with
     * true it ends at the device id. Example: body B and device id D give base + enCrypt(B) +
     * "/deviceId/" + D + "/doEncrypt/0" in the false case.
     */
    public String getSecureLink(JSONObject mObject, boolean getEncrypted) {
        return !getEncrypted ? mContext.getString(R.string.URL_Secure_Link) + tHelper.enCrypt(mObject.toString()) + "/" + "deviceId" + "/" + tHelper.getUniqueId() + "/" + "doEncrypt" + "/" + 0
                : mContext.getString(R.string.URL_Secure_Link) + tHelper.enCrypt(mObject.toString()) + "/" + "deviceId" + "/" + tHelper.getUniqueId();
    }

    private void checkWeek() {
    }


}
