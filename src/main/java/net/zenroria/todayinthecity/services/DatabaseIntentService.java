/*
 * Parses JSON text carried in intent extras and stores it through matching parser classes, on the
 * IntentService worker thread so the caller is not blocked. onHandleIntent checks the sections in
 * a fixed order: category matchers, places, events, institutions, city categories, then control
 * data. It handles each section whose extra is present, but only when the JSON_OBJECT extra is
 * there too. Event deletion sits outside that gate. One try block covers everything, so a
 * JSONException stops the rest of the intent.
 */
package net.zenroria.todayinthecity.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.dbConfig.advertisementData;
import net.zenroria.todayinthecity.dbConfig.eventData;
import net.zenroria.todayinthecity.dbConfig.groupsData;
import net.zenroria.todayinthecity.functions.TimeCalculator;
import net.zenroria.todayinthecity.functions.advertisementHelper;
import net.zenroria.todayinthecity.functions.myPreference;
import net.zenroria.todayinthecity.jsonParser.parserEvents;
import net.zenroria.todayinthecity.jsonParser.parserEventsPlaceCategoryMatcher;
import net.zenroria.todayinthecity.jsonParser.parserGroups;
import net.zenroria.todayinthecity.jsonParser.parserInstitution;
import net.zenroria.todayinthecity.jsonParser.parserPlaces;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseIntentService extends IntentService {

    /**
     * These are the extra keys. JSON_OBJECT acts only as a flag and its value is never read, while
     * each section key carries a JSON object serialized as a string.
     */
    public static final String JSON_OBJECT="jsonObject";
    public static final String ALL_CATEGORY_CITY="AllCategoryCity";
    public static final String NEW_PLACE="NewPlace";
    public static final String NEW_EVENT="NewEvents";
    public static final String INSTITUTION="Institution";
    public static final String CATEGORY_CITY="CategoryCity";
    public static final String CONTROL="Control";
    public static final String DELETE_OLD_EVENTS="deleteOldEvents";
    public static final String SAVE_DATA="saveData";

    private String TAG="DatabaseIntentService";

    /**
     * A public no-argument constructor lets the system create the service from the manifest.
     */
    public DatabaseIntentService() {
        super("DatabaseIntentService");
    }

    public DatabaseIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
          Log.d(TAG,"DatabaseIntentService ---"+System.currentTimeMillis());
        try {
            // Without JSON_OBJECT, every section below is skipped even if its own extra is
            // present.
            if(intent.hasExtra(JSON_OBJECT)){
                myPreference mPreference=new myPreference(getApplicationContext());

                if(intent.hasExtra(ALL_CATEGORY_CITY)) {
                    Log.d(TAG,"begin ALL_CATEGORY_CITY ---"+System.currentTimeMillis());
                   JSONObject mObject=new JSONObject(intent.getStringExtra(ALL_CATEGORY_CITY));
                 // Both keys must exist. A key that holds JSON null saves an empty list in its
                 // place, and place categories are saved before event categories.
                 if(mObject.has("place_cat") && mObject.has("event_cat")){
                     parserEventsPlaceCategoryMatcher mParser =new parserEventsPlaceCategoryMatcher(getApplicationContext());

                     mParser.saveToDb(mObject.isNull("place_cat")?new ArrayList<>():mParser.beginParsing(mObject.getJSONArray("place_cat"),mParser.TYPE_PLACE),true);
                     mParser.saveToDb(mObject.isNull("event_cat")?new ArrayList<>():mParser.beginParsing(mObject.getJSONArray("event_cat"),mParser.TYPE_EVENT),true);

                 }
                    Log.d(TAG,"End ALL_CATEGORY_CITY ---"+System.currentTimeMillis());

                }
                if(intent.hasExtra(NEW_PLACE)){
                    Log.d(TAG,"begin NEW_PLACE ---"+System.currentTimeMillis());

                    JSONObject mObject=new JSONObject(intent.getStringExtra(NEW_PLACE));
                    if(mObject.has("allplace")){
                        parserPlaces pParser=new parserPlaces(getApplicationContext());
                        pParser.saveToDb(pParser.beginParsing(mObject.getJSONArray("allplace")),true);
                         // The place update time is stored only after parsing and saving finish
                         // without an exception, so a failed run leaves the old time.
                         mPreference.setPlaceUpdateTime(mPreference.nowTimeInEnglish);
                    }

                    Log.d(TAG,"End NEW_PLACE ---"+System.currentTimeMillis());
                }


                if(intent.hasExtra(NEW_EVENT)){
                    Log.d(TAG,"begin NEW_EVENT ---"+System.currentTimeMillis());

                    JSONObject mObject=new JSONObject(intent.getStringExtra(NEW_EVENT));
                    if(mObject.has("allevent")){
                        parserEvents eParser=new parserEvents(getApplicationContext());
                        eParser.saveToDb(eParser.beginParsing(mObject.getJSONArray("allevent")),true);
                        // As for places, the event update time moves only after a successful save.
                        mPreference.setEventUpdateTime(mPreference.nowTimeInEnglish);
                    }
                    Log.d(TAG,"End NEW_EVENT ---"+System.currentTimeMillis());
                }

                if(intent.hasExtra(INSTITUTION)){
                    Log.d(TAG,"begin INSTITUTION ---"+System.currentTimeMillis());

                    JSONObject mObject=new JSONObject(intent.getStringExtra(INSTITUTION));
                    if(mObject.has("allinstitution")){
                        parserInstitution iParser =new parserInstitution(getApplicationContext());
                        iParser.saveToDb(iParser.beginParsing(mObject.getJSONArray("allinstitution")),true);
                    }

                    Log.d(TAG,"End INSTITUTION ---"+System.currentTimeMillis());

                }

                if(intent.hasExtra(CATEGORY_CITY)){
                    Log.d(TAG,"begin CATEGORY_CITY ---"+System.currentTimeMillis());
                    JSONObject mObject=new JSONObject(intent.getStringExtra(CATEGORY_CITY));
                    if(mObject.has("allcategory")){
                        parserGroups gParser=new parserGroups(getApplicationContext());
                        ArrayList<groupsData> allNewGroups=gParser.beginParsing(mObject.getJSONArray("allcategory"));
                        gParser.saveToDb(allNewGroups,true);
                        // The list that was just saved is passed on to set main parents, and the
                        // matcher's category names are updated after that. The category update
                        // time is written last.
                        gParser.setAllMainParents(allNewGroups);
                        parserEventsPlaceCategoryMatcher mParserNew=new parserEventsPlaceCategoryMatcher(getApplicationContext());
                        mParserNew.updateCategoryNames();
                        mPreference.setCategoryUpdateTime(mPreference.nowTimeInEnglish);

                    }
                    Log.d(TAG,"End CATEGORY_CITY ---"+System.currentTimeMillis());

                }


                if(intent.hasExtra(CONTROL)){
                    Log.d(TAG,"begin CONTROL ---"+System.currentTimeMillis());

                    JSONObject mObject=new JSONObject(intent.getStringExtra(CONTROL));
                    if (mObject.has("result")) {
                        advertisementHelper aHelper=new advertisementHelper(getApplicationContext());
                     // Control data comes as the "result" array and is parsed and saved by
                     // advertisementHelper rather than a parser class.
                     ArrayList<advertisementData> allData=aHelper.parseData(mObject.getJSONArray("result"));
                        aHelper.saveToDb(allData);
                    }
                    Log.d(TAG,"End CONTROL ---"+System.currentTimeMillis());

                }
            }


            // Deletion does not depend on JSON_OBJECT, so an intent may carry only this extra;
            // when other sections are present, it runs after them.
            if(intent.hasExtra(DatabaseIntentService.DELETE_OLD_EVENTS)){
                deleteEventBeforeToday();
            }

        } catch (JSONException e) {
            // Sections already saved stay saved, while the remaining sections and the deletion are
            // skipped for this intent.
            e.printStackTrace();
        }
    }



    /**
     * Opens the shared DataManager if needed and selects each event whose startDate falls strictly
     * before today. It deletes them one by one by id, then closes the manager. An event starting
     * yesterday is removed, and one starting today is kept.
     */
    private void deleteEventBeforeToday(){
        DataManager dm = DataManager.getInstance(getApplicationContext());
        if (dm.isOpen() == false) dm.open();

        TimeCalculator tCalc=new TimeCalculator();
        // Today's date from TimeCalculator is pasted into the query text, and date() compares only
        // the day part, so the time of day in startDate plays no role.
        ArrayList<eventData> oldData = dm.findByQuery(eventData.class, "date('" + tCalc.getTodayInEnglish() + "')>date(startDate)");
        for (int i = 0; i < oldData.size(); i++) {
            dm.delete(eventData.class, oldData.get(i).getId());
        }

        // The manager is closed at the end whether or not it was open before this call.
        if (dm.isOpen())dm.close();
    }

}
