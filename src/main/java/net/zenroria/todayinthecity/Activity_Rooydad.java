/*
 * Shows the detail screen for one event. It reads the event id from the launching intent and loads
 * the event and its place from the local store, using one of two storage layouts chosen by a
 * preference flag, then builds the views on the UI thread. When the local lookup throws, it
 * fetches a token, sends a GetEventInfo request, saves the reply into the store and runs the same
 * lookup again. After three such retries, counted in repeatCounter, it shows an error and
 * finishes. The event's dates fill a spinner of Persian calendar dates, and choosing a date lists
 * that day's hours. In the second layout, firstTimeAllTimes carries the packed date string from
 * the loader to the spinner code.
 */
package net.zenroria.todayinthecity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvevik.utils.calendar.CivilDate;
import com.ixvevik.utils.calendar.DateConverter;
import com.ixvevik.utils.calendar.PersianDate;
import com.ixvevik.utils.network.jsonReq;
import com.ixvevik.utils.persian.setFace;

import java.sql.Date;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashSet;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.dbConfig.eventData;
import net.zenroria.todayinthecity.dbConfig.eventDataNew;
import net.zenroria.todayinthecity.dbConfig.eventPlaceCategoryData;
import net.zenroria.todayinthecity.dbConfig.eventScheduleData;
import net.zenroria.todayinthecity.dbConfig.eventtimeData;
import net.zenroria.todayinthecity.dbConfig.placesData;
import net.zenroria.todayinthecity.functions.TimeCalculator;
import net.zenroria.todayinthecity.interfaces.tokenListener;
import net.zenroria.todayinthecity.masterActivities.masterEventPlaceActivity;
import net.zenroria.todayinthecity.masterActivities.masterApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Rooydad extends masterEventPlaceActivity {
    String TAG = "Activity_Rooydad";
    /**
     * Holds the request started by getParticularData so that onDestroy can detach its listener.
     */
    jsonReq mJson;
    String Url = "";
    /**
     * Comma-separated list of "date;start;end" entries, copied from eventDataNew.getDates in
     * setDataFromEventDataNew and read by setTimeSpinnerNew and findAllTimesInADay. It stays empty
     * until that load succeeds.
     */
    String firstTimeAllTimes = "";
    JSONArray jsonRelativeEvent = new JSONArray();
    JSONArray jsonRelativePlace = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so it takes effect before any
        // view is inflated.
        setTheme(R.style.Theme_Todayincity);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rooydad2);
        setPublicVariables();
        setPrivateVariables(ACTIVITY_EVENT);
        firstTimeRun();
        // Applies the font to views found through findViewById, so it must run after
        // setContentView has inflated the layout.
        setFace();
        drawer_Right_UI();
        Bundle Data = getIntent().getExtras();
        // Without extras the id becomes "0". Extras that lack the "id" key give null, and the
        // later Integer.valueOf then throws inside the loaders' try blocks, which handle it like
        // any other lookup failure.
        eventID = (Data != null) ? Data.getString("id") : "0";
        // The flag picks the storage layout. When true, the loader reads one eventData row per
        // showing; when false, it reads one eventDataNew row whose showings are packed into a
        // single string. makeUI, findAllTimesInADay and the network reply check the same flag, so
        // they all follow the same layout.
        if (mPreference.getFirstTimeUpdate())
            setData();
        else
            setDataFromEventDataNew();
    }

    /**
     * Kept as a string from the intent. It is converted with Integer.valueOf for lookups,
     * concatenated into the query text in findAllTimesInADay, and sent as event_id in retry
     * requests.
     */
    String eventID = "";

    /**
     * Loads the event in the packed layout. Any exception, including a missing row, leads to a
     * server fetch, and the reply handler calls this method again.
     */
    private void setDataFromEventDataNew() {
        try {
            DataManager dm = DataManager.getInstance(getActivity());
            if (!dm.isOpen())
                dm.open();
            // All places are loaded up front so the event's place can be found with indexOf below.
            ArrayList<placesData> allPlaces = dm.getAll(placesData.class);
            // get(0) throws when no row has this id, which sends control to the catch block and
            // triggers the fetch.
            eventDataNew mData = dm.find(eventDataNew.class, "eventId", Integer.valueOf(eventID)).get(0);
            // Keeps the packed dates for setTimeSpinnerNew, because the eventData built below
            // carries empty date and time fields.
            firstTimeAllTimes = mData.getDates();
            // Copies the shared fields into an eventData, because makeUI and the other helpers
            // read mEvent.
            mEvent = new eventData(mData.getEventId(), mData.getEventInstitutionId(), mData.getEventCategoryId(), mData.getEventPrice(),
                    mData.getEventDiscount(), mData.getEventPlaceId(), mData.getEventTitle(), mData.getEventTel(), mData.getEventShortDesc(),
                    mData.getEventLongDesc(), mData.getEventImage(), mData.getEventGallery(), "", "", "");// This an FirstTime One
            // A place id of 0 means the event has no place, so mPlace is left unchanged.
            if (mEvent.getEventPlaceId() != 0) {
                // indexOf matches through placesData.equals against an instance built from the id
                // alone; -1 means the place is not stored.
                int index = allPlaces.indexOf(new placesData(mEvent.getEventPlaceId()));
                if (index != -1)
                    mPlace = allPlaces.get(index);
            }
            // makeUI only posts work to the UI thread, so the close below can run before the views
            // are built. The posted code reads mEvent and mPlace, not the store.
            makeUI();
            if (dm.isOpen())
                dm.close();
        } catch (Exception e) {
            // The store is closed here because the exception may have skipped the close in the try
            // block.
            DataManager.getInstance(getActivity()).close();
            repeatCounter++;
            // Failures 1 to 3 start a new fetch; the fourth gives up.
            if (repeatCounter < 4) {
                // Request body: the event id and the server operation to run.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("event_id", eventID);
                    jsonObject.put("function", "GetEventInfo");
                } catch (JSONException jError) {
                    jError.printStackTrace();
                }
                // Runs asynchronously; on success the reply handler re-enters this loader.
                getTokenFromServer(jsonObject);
            } else
            {
                // Shows the error message and closes the screen.
                UIToaster("اشکال در نمایش اطلاعات ... با عرض پوزش لطفا بعدا امتحان نمایید");
                finish();
            }
        }
    }

    private void setDataFirstTime() {
        try {
            // Looks the event up in the in-memory list held by masterApplication, matching by an
            // eventData built from the id alone.
            mEvent = masterApplication.getAllEvents()
                    .get(masterApplication.getAllEvents().indexOf(new eventData(Integer.valueOf(eventID))));
            if (mEvent.getEventPlaceId() != 0) {
                int index = masterApplication.getAllPlace().indexOf(new placesData(mEvent.getEventPlaceId()));
                if (index != -1)
                    mPlace = masterApplication.getAllPlace().get(index);
            }
            makeUI();
        } catch (Exception e) {
            repeatCounter++;
            if (repeatCounter < 4) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("event_id", eventID);
                    jsonObject.put("function", "GetEventInfo");
                } catch (JSONException jError) {
                    jError.printStackTrace();
                }
                getTokenFromServer(jsonObject);
            } else
            {
                UIToaster("اشکال در نمایش اطلاعات ... با عرض پوزش لطفا بعدا امتحان نمایید");
                finish();
            }
        }
    }

    /**
     * Loads the event in the row-per-showing layout. The first matching row supplies the shared
     * fields, and the time spinner reads the remaining rows later.
     */
    private void setData() {
        DataManager dm = DataManager.getInstance(getActivity());
        if (!dm.isOpen())
            dm.open();
        try {
            mEvent = dm.find(eventData.class, "eventId", Integer.valueOf(eventID)).get(0);
            if (mEvent.getEventPlaceId() != 0) {
                // Looks up the place directly by placeID; an empty result leaves mPlace unchanged.
                ArrayList<placesData> allPlaces = dm.find(placesData.class, "placeID", mEvent.getEventPlaceId());
                if (allPlaces.size() > 0)
                    mPlace = allPlaces.get(0);
            }
            makeUI();
        } catch (Exception e) {
            repeatCounter++;
            if (repeatCounter < 4) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("event_id", eventID);
                    jsonObject.put("function", "GetEventInfo");
                } catch (JSONException jError) {
                    // A failure while building the request ends the screen at once, even when
                    // retries remain. The store is closed before the early return.
                    UIToaster("اشکال در نمایش اطلاعات ... با عرض پوزش لطفا بعدا امتحان نمایید");
                    finish();
                    dm.close();
                    return;
                }
                getTokenFromServer(jsonObject);
            } else
            {
                // Retries are used up, so the screen shows the error and finishes, closing the
                // store first.
                UIToaster("اشکال در نمایش اطلاعات ... با عرض پوزش لطفا بعدا امتحان نمایید");
                finish();
                dm.close();
                return;
            }
        }
        // Closed here after success or after a retry was scheduled; the early returns above close
        // it themselves.
        if (dm.isOpen())
            dm.close();
    }

    /**
     * Posts all view work to the UI thread so it runs there whichever thread called the loader,
     * including the network reply path.
     */
    private void makeUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTheTitle(mEvent.getEventTitle());
                setTheDescription(mEvent.getEventLongDesc().trim());
                UpdateTopImage(mEvent.getEventGallery(), mEvent.getEventImage());
                // Without a place, the whole place section is hidden instead of drawing a map.
                if(mPlace!=null){
                    setTheMap();
                }else{
                    findViewById(R.id.layout_allPlaces).setVisibility(View.GONE);
                }
                setTheLikeStatue();
                setTheGroup(mEvent.getEventId(), TYPE_EVENT);
                setTheOrganization(mEvent.getEventInstitutionId());
                {
                    HideViewIfIsNull(findViewById(R.id.layout_relativeplace));
                    HideViewIfIsNull(findViewById(R.id.layout_relativeevent));
                }
                // Builds the spinner from the same storage layout that onCreate chose.
                if (mPreference.getFirstTimeUpdate())
                    setTimeSpinner();
                else
                    setTimeSpinnerNew();
                // The map is also hidden when the place has an empty latitude, which is what the
                // reply parser stores when a coordinate is missing.
                if (mPlace == null || mPlace.getPlacesLat().equals(""))
                    findViewById(R.id.map).setVisibility(View.GONE);
                animateLovely();
                sendToGoogle("event-" + eventID + " name=" + mEvent.getEventTitle());
                // If the "adv" extra is present, the visit is recorded as TYPE_ADV; otherwise it
                // is recorded as TYPE_EVENT.
                fillVisitTable((getIntent().getExtras().containsKey("adv")) ? TYPE_ADV : TYPE_EVENT);
                addMaterialCircle();
                checkBottomLayouts();
                checkToShowExpandButton();
                // The progress bar stops only after every part of the screen has been built.
                stopProgressbar(true);
            }
        });
    }

    //Functions
    public void goToPlace(View v) {
        Intent go;
        go = new Intent(getActivity(), Activity_Makan.class);
        // Passes the place id as a string under "id", the same key this screen reads for the event
        // id.
        go.putExtra("id", String.valueOf(mPlace.getPlaceID()));
        startActivity(go);

    }

    //new TimeSpinner
    private void setTimeSpinnerNew() {
        // Rebuilds allEventTimes so that each index matches the spinner entry at the same index.
        allEventTimes = new ArrayList<>();
        TimeCalculator tCalculator = new TimeCalculator();
        final Spinner spinnerTimes = (Spinner) findViewById(R.id.spinner);
        // Splits the packed list. For example, "D1;18:00:00;20:00:00,D2;10:00:00;00:00:00" gives
        // two entries with three parts each.
        String allFirstTimes[] = firstTimeAllTimes.split(",");
        ArrayList<eventData> allTimes = new ArrayList<>();
        for (int i = 0; i < allFirstTimes.length; i++) {
            // Each entry needs three parts or the indexing below throws. The reply parser writes
            // 00:00:00 for missing times, so split does not drop trailing parts.
            String subTimes[] = allFirstTimes[i].split(";");
            // Builds one eventData per showing: the shared fields are copied, then that entry's
            // date and times are set.
            eventData mData = new eventData(mEvent.getEventId(), mEvent.getEventInstitutionId(), mEvent.getEventCategoryId()
                    , mEvent.getEventPrice(), mEvent.getEventDiscount(), mEvent.getEventPlaceId(), mEvent.getEventTitle(),
                    mEvent.getEventTel(), mEvent.getEventShortDesc(), mEvent.getEventLongDesc(), mEvent.getEventImage(),
                    mEvent.getEventGallery(), "", "", "");
            mData.setStartDate(subTimes[0]);
            mData.setStartTime(subTimes[1]);
            mData.setEndTime(subTimes[2]);
            allTimes.add(mData);
        }
        // Removes duplicates as defined by eventData equals and hashCode, then sorts by
        // eventData's natural ordering reversed. reverseOrder requires eventData to be Comparable.
        HashSet<eventData> hashList = new HashSet<>();
        hashList.addAll(allTimes);
        final ArrayList<eventData> allDates = new ArrayList<>();
        allDates.addAll(hashList);
        Comparator<eventData> mCompare = Collections.reverseOrder();
        Collections.sort(allDates, mCompare);
        // For each date, stores the hours of that day from findAllTimesInADay. Date.valueOf needs
        // yyyy-[m]m-[d]d and throws IllegalArgumentException on any other form.
        for (int i = 0; i < allDates.size(); i++)
            allEventTimes.add(new eventScheduleData(Date.valueOf(allDates.get(i).getStartDate()), findAllTimesInADay(Date.valueOf(allDates.get(i).getStartDate()))));
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final String times[] = new String[allDates.size()];
        for (int i = 0; i < allDates.size(); i++) {
            try {
                // Parses one second past midnight so that the Calendar falls on the date itself.
                java.util.Date day = formatter.parse(allDates.get(i).getStartDate() + " 00:00:01");
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(day);
                // Converts the Gregorian day to the Persian calendar. The label is "year / month /
                // day" with no zero padding, and a ParseException leaves times[i] null.
                PersianDate pDay = DateConverter.civilToPersian(new CivilDate(calendar));
                times[i] = setFace.string(pDay.getYear() + " / " + pDay.getMonth() + " / " + pDay.getDayOfMonth(), null);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }

        // Applies the app font to the shown item and to dropdown rows; dropdown rows also get
        // black text.
        ArrayAdapter<String> timesAdapter = new ArrayAdapter<String>(this, R.layout.simple_array_adapter_spinners, times) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(FONT_BYEKAN);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                setFace.TextView((TextView) v, null, FONT_BYEKAN);
                ((TextView) v).setTextColor(Color.BLACK);
                return v;
            }
        };

        spinnerTimes.setAdapter(timesAdapter);
        // Each selection redraws the hour rows and stores the chosen label for sharing.
        spinnerTimes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                timeLayoutFiller(i);
                EventDateForShare = times[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The stored current time is a millisecond string; Long.valueOf throws if it is not
        // numeric.
        String nowTime = mPreference.getCurrentTime();
        java.util.Date nowDate = new java.util.Date();
        nowDate.setTime(Long.valueOf(nowTime));
        // Falls back to the first entry when no date matches below.
        int spinnerCurrentDay = 0;
        // Picks the first index in allDates order that either equals today's date string or starts
        // after nowDate. For example, if entry 0 is not today and lies in the past while entry 1
        // starts later than now, entry 1 is selected.
        for (int i = 0; i < allDates.size(); i++) {
            String eventTime = allDates.get(i).getStartDate();
            // This is a plain string comparison, so the stored start date must have exactly the
            // format returned by getTodayInEnglish.
            if (eventTime.equals(tCalculator.getTodayInEnglish())) {
                spinnerCurrentDay = i;
                break;
            } else {
                try {
                    // Joins date and start time into the formatter's pattern. An entry that fails
                    // to parse is skipped by the catch block.
                    String eventDateTime = allDates.get(i).getStartDate() + " " + allDates.get(i).getStartTime();
                    java.util.Date dateEvent = formatter.parse(eventDateTime);
                    if (nowDate.before(dateEvent)) {
                        spinnerCurrentDay = i;
                        break;
                    }
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }

            }
        }
        // The spinner listener may also fire after setSelection. timeLayoutFiller clears its
        // container first, so a second call does not duplicate rows.
        spinnerTimes.setSelection(spinnerCurrentDay);
        timeLayoutFiller(spinnerCurrentDay);
        // Tapping anywhere on the times row opens the spinner dropdown.
        findViewById(R.id.layout_alltimes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerTimes.performClick();
            }
        });
    }
    //End Of new Time Spinner

    private void setTimeSpinner() {
        allEventTimes = new ArrayList<>();
        TimeCalculator tCalculator = new TimeCalculator();
        final Spinner spinnerTimes = (Spinner) findViewById(R.id.spinner);
        DataManager dm = DataManager.getInstance(getActivity());
        if (!dm.isOpen())
            dm.open();
        // Reads every row for the event; in this layout each row is one showing.
        ArrayList<eventData> allTimes = dm.find(eventData.class, "eventId", Integer.valueOf(eventID));
        HashSet<eventData> hashList = new HashSet<>();
        hashList.addAll(allTimes);
        final ArrayList<eventData> allDates = new ArrayList<>();
        allDates.addAll(hashList);
        Comparator<eventData> mCompare = Collections.reverseOrder();
        Collections.sort(allDates, mCompare);
        for (int i = 0; i < allDates.size(); i++)
            allEventTimes.add(new eventScheduleData(Date.valueOf(allDates.get(i).getStartDate()), findAllTimesInADay(Date.valueOf(allDates.get(i).getStartDate()))));
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final String times[] = new String[allDates.size()];
        for (int i = 0; i < allDates.size(); i++) {
            try {
                java.util.Date day = formatter.parse(allDates.get(i).getStartDate() + " 00:00:01");
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(day);
                PersianDate pDay = DateConverter.civilToPersian(new CivilDate(calendar));
                times[i] = setFace.string(pDay.getYear() + " / " + pDay.getMonth() + " / " + pDay.getDayOfMonth(), null);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }

        ArrayAdapter<String> timesAdapter = new ArrayAdapter<String>(this, R.layout.simple_array_adapter_spinners, times) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(FONT_BYEKAN);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                setFace.TextView((TextView) v, null, FONT_BYEKAN);
                ((TextView) v).setTextColor(Color.BLACK);
                return v;
            }
        };

        spinnerTimes.setAdapter(timesAdapter);
        spinnerTimes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                timeLayoutFiller(i);
                EventDateForShare = times[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        String nowTime = mPreference.getCurrentTime();
        java.util.Date nowDate = new java.util.Date();
        nowDate.setTime(Long.valueOf(nowTime));
        int spinnerCurrentDay = 0;
        for (int i = 0; i < allDates.size(); i++) {
            String eventTime = allDates.get(i).getStartDate();
            if (eventTime.equals(tCalculator.getTodayInEnglish())) {
                spinnerCurrentDay = i;
                break;
            } else {
                try {
                    String eventDateTime = allDates.get(i).getStartDate() + " " + allDates.get(i).getStartTime();
                    java.util.Date dateEvent = formatter.parse(eventDateTime);
                    if (nowDate.before(dateEvent)) {
                        spinnerCurrentDay = i;
                        break;
                    }
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }

            }
        }
        spinnerTimes.setSelection(spinnerCurrentDay);
        timeLayoutFiller(spinnerCurrentDay);
        // findAllTimesInADay, called above, uses the same DataManager instance and leaves it open,
        // so this close covers both.
        if (dm.isOpen())
            dm.close();
        findViewById(R.id.layout_alltimes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerTimes.performClick();
            }
        });
    }

    /**
     * Returns the from and to times of one day of this event, read from the store or from the
     * packed string according to the same preference flag.
     */
    private ArrayList<eventtimeData> findAllTimesInADay(java.util.Date mDate) {
        ArrayList<eventtimeData> mTimes = new ArrayList<>();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(mDate);
        CivilDate today = new CivilDate(calendar);
        // Builds a zero-padded yyyy-MM-dd key; for example, month 3 and day 7 give "-03-07" in the
        // middle, matching how start dates are stored.
        String date = today.getYear() + "-" + (today.getMonth() < 10 ? "0" + today.getMonth() : today.getMonth()) +
                "-" + (today.getDayOfMonth() < 10 ? "0" + today.getDayOfMonth() : today.getDayOfMonth());
        if (mPreference.getFirstTimeUpdate()) {
            DataManager dm = DataManager.getInstance(getActivity());
            if (!dm.isOpen())
                dm.open();
            // The filter is built by concatenating the date and eventID into the query text. Group
            // By startTime keeps one row for each distinct start time on that day.
            ArrayList<eventData> allTodayDates = dm.findByQuery(eventData.class, "startDate='" + date + "' and eventId=" + eventID + " Group By startTime");
            // Empty times become 00:00:00 because Time.valueOf accepts only hh:mm:ss.
            for (int i = 0; i < allTodayDates.size(); i++)
                mTimes.add(new eventtimeData(Time.valueOf((allTodayDates.get(i).getStartTime().equals("")) ? "00:00:00" : allTodayDates.get(i).getStartTime())
                        , Time.valueOf((allTodayDates.get(i).getEndTime().equals("")) ? "00:00:00" : allTodayDates.get(i).getEndTime()), ""));
        } else {
            // Scans every packed entry and keeps those whose date equals the key. Captions are
            // left empty.
            String allFirstTimes[] = firstTimeAllTimes.split(",");
            for (int i = 0; i < allFirstTimes.length; i++) {
                String subTimes[] = allFirstTimes[i].split(";");
                if (subTimes[0].equals(date)) {
                    mTimes.add(new eventtimeData(Time.valueOf((subTimes[1].equals("")) ? "00:00:00" : subTimes[1])
                            , Time.valueOf((subTimes[2].equals("")) ? "00:00:00" : subTimes[2]), ""));
                }
            }
        }

        return mTimes;


    }

    /**
     * Counts failed local loads across retries and is not reset, so at most three server fetches
     * are made for each screen.
     */
    int repeatCounter = 0;

    /**
     * Sends a GET request to url. The reply handler parses the category, place and showings,
     * writes them to the store, and re-runs the loader for the active layout.
     */
    private void getParticularData(String url) {
        mJson = new jsonReq(getActivity());
        mJson.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject jsonObject) {
                try {
                    ArrayList<eventPlaceCategoryData> allConnector = new ArrayList<>();
                    placesData pData = null;
                    int catId = 0;
                    String catName = "", catImage = "";
                    // Only the first category in the array is used; without one, the connectors
                    // carry id 0 and empty strings.
                    if (!jsonObject.isNull("event_cat")) {
                        catId = jsonObject.getJSONArray("event_cat").getJSONObject(0).getInt("cat_id");
                        catName = jsonObject.getJSONArray("event_cat").getJSONObject(0).getString("cat_ttl");
                        // Icons are stored as full URLs by prefixing the image path resource.
                        catImage = getString(R.string.URL_ImagePath) + jsonObject.getJSONArray("event_cat").getJSONObject(0).getString("icon");
                    }
                    if (!jsonObject.isNull("event_places")) {
                        // Only the first place is used.
                        JSONObject placeObject = jsonObject.getJSONArray("event_places").getJSONObject(0);
                        String latLon[];
                        // The coordinate is split on the comma into latitude and longitude. When
                        // it is missing, two empty strings are stored, which makeUI treats as
                        // having no map.
                        if (placeObject.isNull("coordinate_map") || placeObject.getString("coordinate_map").equals(""))
                            latLon = new String[]{"", ""};
                        else
                            latLon = placeObject.getString("coordinate_map").split(",");
                        /*
                            PlacesPlaceID INT,PlacesInstitutionID INT,PlacesLat VARCHAR,PlacesLong VARCHAR,PlacesTitle VARCHAR,
                            PlacesAddress VARCHAR,PlacesTel VARCHAR,PlacesImage VARCHAR,PlacesShortDesc VARCHAR,
                            PlacesLongDesc VARCHAR,PlacesForSearch VARCHAR
                         */
                        pData = new placesData(placeObject.getInt("place_id"), (placeObject.isNull("institution_id")) ? 0 : placeObject.getInt("institution_id")
                                , latLon[0], latLon[1], (placeObject.isNull("title")) ? "" : placeObject.getString("title")
                                , (placeObject.isNull("address")) ? "" : placeObject.getString("address")
                                , "", (placeObject.isNull("image_file_name")) ? "" : getString(R.string.URL_ImagePath) + placeObject.getString("image_file_name")
                                , (placeObject.isNull("long_desc")) ? "" : stripHtml(placeObject.getString("long_desc"))
                                , (placeObject.isNull("long_desc")) ? "" : stripHtml(placeObject.getString("long_desc")), ""
                        );
                        //get Connector Data
                        allConnector.add(new eventPlaceCategoryData(catId, 1, pData.getPlaceID(), catName, catImage));
                    }

                    // A reply without "event" throws JSONException, which goes to onError.
                    JSONObject eventObject = jsonObject.getJSONObject("event");
                    ArrayList<eventData> allEvents = new ArrayList<>();
                    eventDataNew eDataNew = null;
                    if (!jsonObject.isNull("event_date_time")) {//has event time data
                        JSONArray allTimes = jsonObject.getJSONArray("event_date_time");

                        String timesNew = "";
                        for (int i = 0; i < allTimes.length(); i++) {
                            JSONObject timeObject = allTimes.getJSONObject(i);
                            // Row layout: one eventData is stored per time entry, each carrying
                            // the shared event fields.
                            if (mPreference.getFirstTimeUpdate()) {
                                eventData eData = new eventData(eventObject.getInt("event_id"),//eventID
                                        (eventObject.isNull("institution_id")) ? 0 : eventObject.getInt("institution_id"), 0//catID
                                        , 0, 0, (pData != null) ? pData.getPlaceID() : 0, (eventObject.isNull("title")) ? "" : eventObject.getString("title")
                                        , (eventObject.isNull("tel")) ? "" : eventObject.getString("tel")
                                        , (eventObject.isNull("long_desc")) ? "" : stripHtml(eventObject.getString("long_desc"))
                                        , (eventObject.isNull("long_desc")) ? "" : stripHtml(eventObject.getString("long_desc"))
                                        , (eventObject.isNull("poster_file_name")) ? "" : getString(R.string.URL_ImagePath) + eventObject.getString("poster_file_name")
                                        , (eventObject.isNull("album_file_name")) ? "" : eventObject.getString("album_file_name")
                                        , (timeObject.isNull("start_date")) ? "" : timeObject.getString("start_date")
                                        , (timeObject.isNull("start_time")) ? "" : timeObject.getString("start_time")
                                        , (timeObject.isNull("end_time")) ? "" : timeObject.getString("end_time"));

                                allEvents.add(eData);
                                // Adds the type 2 connector once, for the first time entry only.
                                if (i == 0)
                                    allConnector.add(new eventPlaceCategoryData(catId, 2, eData.getEventId(), catName, catImage));
                            } else {
                                // Packed layout: each entry is appended as "date;start;end", with
                                // empty times replaced by 00:00:00 and no comma after the last
                                // one. For example, two entries give
                                // "D1;18:00:00;20:00:00,D2;10:00:00;00:00:00".
                                String startDate = stripHtml((timeObject.isNull("start_date")) ? "" : timeObject.getString("start_date"));
                                String startTime = stripHtml((timeObject.isNull("start_time")) ? "" : timeObject.getString("start_time"));
                                String endTime = stripHtml((timeObject.isNull("end_time")) ? "" : timeObject.getString("end_time"));
                                timesNew += startDate + ";" + ((startTime.equals("")) ? "00:00:00" : startTime) + ";" +
                                        ((endTime.equals("")) ? "00:00:00" : endTime) + ((i == allTimes.length() - 1) ? "" : ",");
                            }
                        }
                        // An empty timesNew means no eventDataNew is stored, so the re-read in
                        // setDataFromEventDataNew fails.
                        if (!timesNew.equals("")) {
                            eDataNew = new eventDataNew(eventObject.getInt("event_id"),//eventID
                                    (eventObject.isNull("institution_id")) ? 0 : eventObject.getInt("institution_id"), 0//catID
                                    , 0, 0, (pData != null) ? pData.getPlaceID() : 0, (eventObject.isNull("title")) ? "" : eventObject.getString("title")
                                    , (eventObject.isNull("tel")) ? "" : eventObject.getString("tel")
                                    , (eventObject.isNull("long_desc")) ? "" : stripHtml(eventObject.getString("long_desc"))
                                    , (eventObject.isNull("long_desc")) ? "" : stripHtml(eventObject.getString("long_desc"))
                                    , (eventObject.isNull("poster_file_name")) ? "" : getString(R.string.URL_ImagePath) + eventObject.getString("poster_file_name")
                                    , (eventObject.isNull("album_file_name")) ? "" : eventObject.getString("album_file_name")
                                    , timesNew);

                            // Connector of type 2 links the category to the event.
                            allConnector.add(new eventPlaceCategoryData(catId, 2, eDataNew.getEventId(), catName, catImage));
                        }
                    }


                    //add To DB
                    DataManager dm = DataManager.getInstance(getActivity());
                    // Everything parsed is written in one open and close of the store.
                    if (!dm.isOpen())
                        dm.open();
                    for (int i = 0; i < allEvents.size(); i++)
                        dm.add(allEvents.get(i));
                    for (int i = 0; i < allConnector.size(); i++)
                        dm.add(allConnector.get(i));
                    if (eDataNew != null)
                        dm.add(eDataNew);
                    if (pData != null)
                        dm.add(pData);
                    if (dm.isOpen())
                        dm.close();


                    // Re-runs the loader. If the lookup still throws, repeatCounter rises and
                    // another fetch starts until the limit is reached.
                    if (mPreference.getFirstTimeUpdate())
                        setData();
                    else
                        setDataFromEventDataNew();
                } catch (JSONException e) {
                    // Parse errors take the same exit as a network error: the screen shows a
                    // message and finishes.
                    onError(new Throwable());
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(Throwable throwable) {
                UIToaster("اشکال در نمایش اطلاعات ... با عرض پوزش لطفا بعدا امتحان نمایید");
                finish();
            }
        });
        mJson.sendGetRequestTo(url, null);
    }

    private void getTokenFromServer(final JSONObject mObject) {
        // The listener is set before getToken so that the callback is in place when the token
        // arrives.
        tHelper.setListener(new tokenListener() {
            @Override
            public void newToken(String token) {
                // The token is stored before getSecureLink builds the request URL from mObject.
                mToken = token;
                getParticularData(getSecureLink(mObject, false));
            }

            @Override
            public void error(Throwable err) {
                UIToaster("اشکال در نمایش اطلاعات ... با عرض پوزش لطفا بعدا امتحان نمایید");
                finish();
            }

        });
        tHelper.getToken();
    }

    /**
     * Draws the hour rows for spinner index Index. It clears the container and EventHourForShare
     * first, so repeated calls replace the rows instead of adding to them.
     */
    private void timeLayoutFiller(int Index) {
        EventHourForShare = "";
        ((LinearLayout) findViewById(R.id.layout_eventhours)).removeAllViews();
        // A single row gets a taller height of 80 px; several rows get 50 px each with a 5 px
        // bottom margin.
        LinearLayout.LayoutParams LPOneSize = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                80);
        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                50);
        LP.setMargins(0, 0, 0, 5);
        // Index must be within allEventTimes, which the spinner builders keep aligned with the
        // spinner entries.
        ArrayList<eventtimeData> times = allEventTimes.get(Index).getTimes();
        for (int i = 0; i < times.size(); i++) {
            // Time.toString gives hh:mm:ss, so substring(0,5) keeps hours and minutes. For
            // example, 18:30:00 to 20:00:00 shows 18:30 and 20:00. An end of 00:00:00, the default
            // written for missing end times, omits the end part.
            EventHourForShare += times.get(i).getCaption() + " " + "از ساعت " + times.get(i).getFromHour().toString().substring(0, 5)
                    + ((times.get(i).getToHour().toString().equals("00:00:00")) ? "" : " تا " + times.get(i).getToHour().toString().substring(0, 5)) + "\n";
            View Layout = View.inflate(getActivity(), R.layout.row_simple_string_spinners, null);
            setFace.TextView((TextView) Layout.findViewById(R.id.textView), times.get(i).getCaption() + " " + "از ساعت " + times.get(i).getFromHour().toString().substring(0, 5)
                    + ((times.get(i).getToHour().toString().equals("00:00:00")) ? "" : " تا " + times.get(i).getToHour().toString().substring(0, 5)), FONT_BYEKAN);
            // The taller row height is used only when the day has exactly one time.
            Layout.setLayoutParams((times.size() == 1) ? LPOneSize : LP);
            ((LinearLayout) findViewById(R.id.layout_eventhours)).addView(Layout);
        }
    }

    /**
     * Default set Font Types And ....
     */
    private void setFace() {
        // Sets the font on the screen's fixed labels; every id must exist in activity_rooydad2 or
        // the cast receives null.
        setFace.TextView((TextView) findViewById(R.id.textView6), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView8), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView9), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView10), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView3), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView4), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView7), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView31), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView35), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView36), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView37), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView38), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView42), null, FONT_BYEKAN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener of the pending request that getParticularData keeps in the field
        // mJson, so a late reply no longer reaches this destroyed screen.
        if (mJson != null) {
            mJson.setResponsListner(null);
        }
    }
}
