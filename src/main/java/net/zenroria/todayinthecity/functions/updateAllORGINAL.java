/*
 * Downloads a city's data from the server and stores it, in one of two ways. beginUpdate runs five
 * phases as a chain of GET requests: each success callback parses one JSON array, saves it through
 * a parser and starts the next phase, and the listener hears of each finished phase, of the end,
 * or of a failing phase. beginNewUpdate instead packs the city id and last update times into one
 * JSON object, waits for tokenHelper to deliver a token, sends the object in a secure link and
 * hands the whole response to the application object. Listener calls are skipped when no listener
 * is set.
 */
package net.zenroria.todayinthecity.functions;

import android.content.Context;

import com.ixvevik.utils.network.jsonReq;

import java.util.ArrayList;
import java.util.EventListener;

import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.groupsData;
import net.zenroria.todayinthecity.interfaces.tokenListener;
import net.zenroria.todayinthecity.jsonParser.parserEvents;
import net.zenroria.todayinthecity.jsonParser.parserEventsPlaceCategoryMatcher;
import net.zenroria.todayinthecity.jsonParser.parserGroups;
import net.zenroria.todayinthecity.jsonParser.parserInstitution;
import net.zenroria.todayinthecity.jsonParser.parserPlaces;
import net.zenroria.todayinthecity.masterActivities.masterApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class updateAllORGINAL {

    //region variables
    Context mContext;
    myPreference mPreference;
    /**
     * Optional; every callback checks it for null first, and on the last phase of beginUpdate its
     * absence changes what happens next.
     */
    updateListener mListener;

    /**
     * Used by beginNewUpdate and read later in the token callback, so it must be assigned before
     * getTokenFromServer runs; beginUpdate builds its own local request instead.
     */
    jsonReq mJson;
    //endregion

    //region interface
    public interface updateListener extends EventListener {
        /**
         * Called with index + 1 after phases 0 to 3, so values run from 1 to 4; phase 4 reports
         * complete() instead.
         */
        void phaseComplete(int phase);

        void complete();

        /**
         * Receives index + 1 of the failed beginUpdate phase, or -1 for any failure in
         * beginNewUpdate or its token request.
         */
        void error(int phase);

        void getSuccessfully();
    }

    public void setUpdateListener(updateListener mListener) {
        this.mListener = mListener;
    }
    //endregion

    //region constructor
    public updateAllORGINAL(Context context) {
        this.mContext = context;
        this.mPreference = new myPreference(getActivity());
        tHelper = new tokenHelper(context);
    }

    private Context getActivity() {
        return this.mContext;
    }
    //endregion

    //region begin update
    public void beginUpdate(final int index) {
        checkWeek();
        // Each call builds a fresh request; the callback captures the phase index, which decides
        // how the reply is parsed and which phase starts next.
        jsonReq mJson = new jsonReq(getActivity(), 5000);
        mJson.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject jsonObject) {
                try {
                    switch (index) {
                        case 0:
                            parserEventsPlaceCategoryMatcher mParser = new parserEventsPlaceCategoryMatcher(getActivity());
                            // A null "place" or "event" entry saves an empty list instead of
                            // throwing, unlike the later phases, where a missing array raises
                            // JSONException and ends the chain.
                            mParser.saveToDb((jsonObject.isNull("place")) ? new ArrayList<>() : mParser.beginParsing(jsonObject.getJSONArray("place"), mParser.TYPE_PLACE), true);
                            mParser.saveToDb((jsonObject.isNull("event")) ? new ArrayList<>() : mParser.beginParsing(jsonObject.getJSONArray("event"), mParser.TYPE_EVENT), true);
                            // The next phase is started before the listener is told this one
                            // finished: after phase 0 the phase-1 request is sent first, then
                            // phaseComplete(1) is called.
                            beginUpdate(index + 1);
                            if (mListener != null)
                                mListener.phaseComplete(index + 1);
                            break;
                        case 1:
                            parserPlaces pParser = new parserPlaces(getActivity());
                            pParser.saveToDb(pParser.beginParsing(jsonObject.getJSONArray("place")), true);
                            beginUpdate(index + 1);
                            if (mListener != null)
                                mListener.phaseComplete(index + 1);
                            break;
                        case 2:
                            parserEvents eParser = new parserEvents(getActivity());
                            eParser.saveToDb(eParser.beginParsing(jsonObject.getJSONArray("event")), true);
                            beginUpdate(index + 1);
                            if (mListener != null)
                                mListener.phaseComplete(index + 1);
                            break;
                        case 3:
                            parserInstitution iParser = new parserInstitution(getActivity());
                            iParser.saveToDb(iParser.beginParsing(jsonObject.getJSONArray("institution")), true);
                            beginUpdate(index + 1);
                            if (mListener != null)
                                mListener.phaseComplete(index + 1);
                            break;
                        case 4:
                            parserGroups gParser = new parserGroups(getActivity());
                            ArrayList<groupsData> allNewGroups = gParser.beginParsing(jsonObject.getJSONArray("category"));
                            gParser.saveToDb(allNewGroups, true);
                            gParser.setAllMainParents(allNewGroups);
                            gParser.updateCounts();

                            parserEventsPlaceCategoryMatcher mParserNew = new parserEventsPlaceCategoryMatcher(getActivity());
                            mParserNew.updateCategoryNames();

                            // With a listener the chain just reports completion; without one it
                            // goes on to upload stored visits and fetch advertisements.
                            if (mListener != null)
                                mListener.complete();
                            else {
                                visitHelper mVisit = new visitHelper(mContext);
                                mVisit.sendToServer();

                                advertisementHelper mAdvertise = new advertisementHelper(mContext);
                                mAdvertise.getFromServer();
                            }
                            break;

                    }
                } catch (JSONException e) {
                    // A parse failure in phase index is reported as index + 1 and stops the chain,
                    // because the next phase is only started on success.
                    if (mListener != null)
                        mListener.error(index + 1);
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable) {
                if (mListener != null)
                    mListener.error(index + 1);
            }
        });
        String url = "";
        TimeCalculator mCalculator = new TimeCalculator();

        // Phases 0 and 2 limit the download to the current week through the TimeCalculator start
        // and end dates plus the stored last update time; phase 1 sends only the last place update
        // time; phases 3 and 4 send only the city id.
        switch (index) {
            case 0:
                url = mContext.getString(R.string.URL_UPDATE_CATEGORY) + mPreference.getCityId() + "/start_date/" + mCalculator.getStartOfWeekInEnglish() + "/end_date/" + mCalculator.getWeekendInEnglish() + "/ltime/" + mPreference.getCategoryUpdateTime();
                break;
            case 1:
                url = mContext.getString(R.string.URL_UPDATE_PLACE) + mPreference.getCityId() + "/date/" + mPreference.getPlaceUpdateTime();
                break;
            case 2:
                url = mContext.getString(R.string.URL_UPDATE_EVENT) + mPreference.getCityId() + "/start_date/" + mCalculator.getStartOfWeekInEnglish() + "/end_date/" + mCalculator.getWeekendInEnglish() + "/ltime/" + mPreference.getEventUpdateTime();
                break;
            case 3:
                url = mContext.getString(R.string.URL_GET_CITY_INSTITUTION) + mPreference.getCityId();
                break;
            case 4:
                url = mContext.getString(R.string.URL_GET_CITY_CATEGORY) + mPreference.getCityId();
                break;
            default:
                break;
        }
        mJson.sendGetRequestTo(url, null);
    }

    public void beginNewUpdate() {
        checkWeek();
        // Kept in the field rather than a local, because the token callback in getTokenFromServer
        // sends it later.
        mJson = new jsonReq(getActivity(), 8000);
        mJson.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject jsonObject) {
                if (mListener != null)
                    mListener.getSuccessfully();
                ((masterApplication) mContext.getApplicationContext()).setMainData(jsonObject);
                if (mListener != null)
                    mListener.complete();
            }

            @Override
            public void onError(Throwable throwable) {
                if (mListener != null)
                    mListener.error(-1);
            }
        });
        TimeCalculator mCalculator = new TimeCalculator();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city_id", mPreference.getCityId());
            jsonObject.put("ltimeCategory", mPreference.getCategoryUpdateTime());
            jsonObject.put("datePlace", mPreference.getPlaceUpdateTime());
            jsonObject.put("ltimeEvent", mPreference.getEventUpdateTime());
            jsonObject.put("function", "AllsInOne");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        getTokenFromServer(jsonObject);
    }

    tokenHelper tHelper;

    private void getTokenFromServer(final JSONObject mObject) {
        tHelper.setListener(new tokenListener() {
            @Override
            public void newToken(String token) {
                // The token itself is not used; receiving it only triggers the request, built with
                // the /doEncrypt/0 form of the link.
                mJson.sendGetRequestTo(getSecureLink(mObject, false), null);
            }

            @Override
            public void error(Throwable err) {
                if (mListener != null)
                    mListener.error(-1);
            }
        });
        tHelper.getToken();
    }

    /**
     * Builds the URL from the secure-link base, the object encrypted by tokenHelper and the device
     * id; false appends a trailing /doEncrypt/0 segment, true leaves it off.
     */
    public String getSecureLink(JSONObject mObject, boolean getEncrypted) {
        if (getEncrypted)
            return mContext.getString(R.string.URL_Secure_Link) + tHelper.enCrypt(mObject.toString()) + "/deviceId/" +
                    tHelper.getUniqueId();
        else
            return mContext.getString(R.string.URL_Secure_Link) + tHelper.enCrypt(mObject.toString()) + "/deviceId/" +
                    tHelper.getUniqueId() + "/doEncrypt/0";
    }


    private void checkWeek() {
    }
    //endregion
}
