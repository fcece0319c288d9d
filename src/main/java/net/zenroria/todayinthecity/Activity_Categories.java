/*
 * Lists the events and places of one category for a chosen day (today, tomorrow or Friday) in a
 * tabbed ViewPager, with advertisements mixed in and optional sub-category tabs. onCreate takes
 * one of three paths from the intent extras: search results handed over ready-made, a "special"
 * list fetched from the server into a ListView, or the usual local path. On the local path,
 * manipulateData gathers the category's groups and connector rows, and choosedDayCategories runs a
 * loader that fills DATA, EventData and PlaceData. showDataInViewpager then adds advertisements
 * and binds the pager; every refresh recreates these shared lists first.
 */
package net.zenroria.todayinthecity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.ixvevik.utils.network.jsonReq;
import com.ixvevik.utils.persian.setFace;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.Adapter.CustomExpandable;
import net.zenroria.todayinthecity.Adapter.List_Category_Adapter;
import net.zenroria.todayinthecity.customClass.customHorizontalScrollView;
import net.zenroria.todayinthecity.dbConfig.advertisementData;
import net.zenroria.todayinthecity.dbConfig.categoryData;
import net.zenroria.todayinthecity.dbConfig.eventData;
import net.zenroria.todayinthecity.dbConfig.eventDataNew;
import net.zenroria.todayinthecity.dbConfig.eventPlaceCategoryData;
import net.zenroria.todayinthecity.dbConfig.followData;
import net.zenroria.todayinthecity.dbConfig.groupsData;
import net.zenroria.todayinthecity.dbConfig.placesData;
import net.zenroria.todayinthecity.fragments.BaseSampleActivity;
import net.zenroria.todayinthecity.fragments.categoryFragmentAdapter;
import net.zenroria.todayinthecity.fragments.categoryListFragmentAdapter;
import net.zenroria.todayinthecity.functions.DeviceInformation;
import net.zenroria.todayinthecity.functions.Like;
import net.zenroria.todayinthecity.functions.TimeCalculator;
import net.zenroria.todayinthecity.functions.advertisementHelper;
import net.zenroria.todayinthecity.functions.eventHelper;
import net.zenroria.todayinthecity.interfaces.likeListener;
import net.zenroria.todayinthecity.interfaces.tokenListener;
import net.zenroria.todayinthecity.jsonParser.parserEvents;
import net.zenroria.todayinthecity.jsonParser.parserPlaces;
import net.zenroria.todayinthecity.masterActivities.masterApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.me.lewisdeane.ldialogs.CustomDialog;

/**
 * ID, mPreference, tHelper, mToken, userFollow, FONT, FONT_BYEKAN and
 * customDialogForErrorInConnection are inherited, not declared in this class.
 */
public class Activity_Categories extends BaseSampleActivity {
    private static final String TAG = "Activity_Categories";

    private categoryFragmentAdapter mAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mPager;
    /**
     * Translation last applied to the bottom bar while paging; the pre-Honeycomb branch starts its
     * zero-length TranslateAnimation from this value, since each such animation needs a from
     * value.
     */
    float lastBottomLayoutPlace;

    SmoothProgressBar mProgressBar1;
    /**
     * Id of the category being shown. It starts as the intent's "cat" extra and is replaced by
     * sub-category tab clicks; 0 makes addAdvertisement ask for "specialpage" advertisements and
     * put them only into DATA.
     */
    int CATEGORY = 0;
    int SUBMENU = -1;

    /**
     * Group whose id came from the intent. It stays fixed while sub-tabs change CATEGORY, so the
     * leading tab and likes keep using it; it is null when no group row matches.
     */
    private groupsData mGroup;
    /**
     * Group row for CATEGORY read in checkForSubclasses; getFirstTimeData tags it "done" once its
     * items have been downloaded and stored.
     */
    private groupsData mainGroup;



    // Random number generator
    private Random Randomizer = new Random();
    /**
     * Every item of the current view: advertisements and events at the front, places after them.
     * showDataInViewpager checks it only for emptiness, and dataFiller consumes it from the front.
     */
    ArrayList<categoryData> DATA;
    /**
     * Page sizes indexed by a random 0..3 in dataFiller: remover for large and xlarge screens,
     * removermedium for every other size.
     */
    private int[] remover = new int[]{5, 4, 4, 5, 5};
    private int[] removermedium = new int[]{4, 3, 3, 4, 3};

    /**
     * Items for the events tab; the tab is added only when this list is not empty after
     * advertisements are inserted.
     */
    ArrayList<categoryData> EventData;
    ArrayList<categoryData> PlaceData;

    /**
     * Random page indices drawn by dataFiller; cleared at each showDataInViewpager so a refresh
     * starts with none.
     */
    ArrayList<Integer> randomPager = new ArrayList<Integer>();
    private String titleCategory;
    private String titleSubmenu;

    /**
     * Connector rows linking a category to an event or place id, for CATEGORY and all its
     * descendants; type 2 marks an event and any other type is looked up as a place.
     */
    ArrayList<eventPlaceCategoryData> allConnectors;
    /**
     * Replaced with the preference city before any request is built.
     */
    int cityId = 9;
    int LimitgetterFromServer = 0;
    /**
     * Selected day: 1 today, 2 tomorrow, 3 Friday.
     */
    int dayIndex = 1;

    /**
     * Cleared after the first bottom-bar slide-in, so later rebuilds of the pager do not replay
     * it.
     */
    boolean firstTime = true;
    /**
     * Set once any connector's event falls on the chosen day, or on tomorrow or Friday. Nothing
     * here sets it back to false, so the day bar stays visible across refreshes even when the
     * current day has no events.
     */
    boolean thereIsAnEventLater = false;
    /**
     * Cleared when mainGroup's tag is empty, that is, when getFirstTimeData has not yet tagged
     * this category "done".
     */
    private boolean getUpdateBefore = true;

    CustomExpandable expListView;
    /**
     * Groups that getFirstTimeData searches to resolve each item's category_id; filled by
     * getDataForSpecific. manipulateData uses its own local list of the same name.
     */
    ArrayList<groupsData> allGroups = new ArrayList<groupsData>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Todayincity);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        // setPublicVariables and categoryFirstTimeRun run before any lookup here; mPager is
        // fetched next and must exist before showDataInViewpager or choosedDayCategories touches
        // it.
        setPublicVariables();
        categoryFirstTimeRun();
        mPager = (ViewPager) findViewById(R.id.viewPager);
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The keys are only logged.
            Set<String> ks = bundle.keySet();
            Iterator<String> iterator = ks.iterator();
            while (iterator.hasNext()) {
                Log.d("Start Category Bundle = ", iterator.next());
            }
            Log.d(TAG, bundle2string(bundle));
            // "cat" is stored as a long and narrowed to int; when it is missing, getLong gives 0.
            CATEGORY = (int) bundle.getLong("cat");
            // Without a "search" list this is the normal path. With one, the handed-over results
            // are shown as they are and the method returns early.
            if (bundle.getParcelableArrayList("search") == null) {
                ID = String.valueOf(CATEGORY);
            } else {
                DATA = new ArrayList<categoryData>();
                DATA = bundle.getParcelableArrayList("search");
                EventData = bundle.getParcelableArrayList("event");
                PlaceData = bundle.getParcelableArrayList("place");
                // reverseOrder relies on categoryData's natural ordering, so the events tab shows
                // the reverse of that order.
                Comparator<categoryData> mCompareCat = Collections.reverseOrder();
                Collections.sort(EventData, mCompareCat);
                mProgressBar1 = (SmoothProgressBar) findViewById(R.id.progressbar);
                mProgressBar1.progressiveStop();
                mProgressBar1.setVisibility(View.GONE);
                mProgressBar1.setIndeterminate(false);

                showDataInViewpager();
                ID = String.valueOf(CATEGORY);

                cityId = mPreference.getCityId();
                drawer_Right_UI();
                // The day bar and the follow star are hidden, and the return skips the group
                // lookup, the follow state and all loading below.
                findViewById(R.id.bottomLayout).setVisibility(View.GONE);
                findViewById(R.id.imageView_fav).setVisibility(View.GONE);
                return;
            }
        } else {
            ID = String.valueOf(CATEGORY);
        }
        // Looks up the group for ID. Any failure, including no matching row so that get(0) throws,
        // leaves mGroup null and is ignored.
        try{
            DataManager dm = DataManager.getInstance(getActivity());
            if (dm.isOpen() == false) {
                dm.open();
            }
            mGroup = dm.find(groupsData.class, "GroupId", Integer.valueOf(ID)).get(0);
            if (dm.isOpen() == true) {
                dm.close();
            }
        }catch (Exception e){

        }
        if(mGroup!=null)
            sendToGoogle("category-"+mGroup.getGroupId()+" name="+mGroup.getTitle());

        // The indeterminate bar keeps running until stopProgressbar hides it once a loader has
        // shown its data.
        mProgressBar1 = (SmoothProgressBar) findViewById(R.id.progressbar);
        mProgressBar1.setSmoothProgressDrawableInterpolator(new AccelerateDecelerateInterpolator());
        mProgressBar1.progressiveStart();

        cityId = mPreference.getCityId();

        drawer_Right_UI();
        farsiFont();
        if(bundle!=null){
            // A "special" page asks the server for function getHot with the given type and city.
            // The result fills listView2 through getSpecialData, not the pager, and the follow
            // star is hidden.
            if(bundle.containsKey("special")){
                sendToGoogle("category-"+bundle.getString("special"));
                getSupportActionBar().getCustomView().findViewById(R.id.imageView_fav).setVisibility(View.GONE);
                String type = bundle.getString("special");

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", type);
                    jsonObject.put("city_id", cityId);
                    jsonObject.put("function", "getHot");
                } catch (JSONException jError) {
                    jError.printStackTrace();
                }

                // Type 1 routes the token callback to getSpecialData.
                getTokenFromServer(jsonObject,1);
            }else{
                // check for subclasses
                setTheFollowStatue();
                // checkForSubclasses reads mainGroup and builds the sub-category strip;
                // manipulateData(null) then loads today's items.
                checkForSubclasses();
                manipulateData(null);
            }
        }else{
            setTheFollowStatue();
            checkForSubclasses();
            manipulateData(null);
        }
        // The help dialog appears until showLearnLayout records in preferences that it was shown.
        if(!mPreference.getCategoryLearn()){
            showLearnLayout();
        }
        // Runs on every path except the search path, which returned earlier.
        checkToShowTopHeart();
    }

    /**
     * Hides the follow star when CATEGORY is a top-level group (ParentID 0). contains compares
     * through groupsData.equals against an instance built from CATEGORY alone.
     */
    private void checkToShowTopHeart(){
        DataManager dm = DataManager.getInstance(getActivity());
        if (dm.isOpen() == false) {
            dm.open();
        }
        ArrayList<groupsData> allMainGroups = dm.find(groupsData.class,"ParentID",0);
        if(allMainGroups.contains(new groupsData(CATEGORY))){
            getSupportActionBar().getCustomView().findViewById(R.id.imageView_fav).setVisibility(View.GONE);
        }
        if (dm.isOpen() == true) {
            dm.close();
        }
    }

    /**
     * Fetches a token through the shared tHelper, stores it in mToken and builds the request URL
     * with getSecureLink. Type 1 sends the URL to getSpecialData and any other type to
     * getFirstTimeData. The listener is set before getToken so it is in place when the token
     * arrives; a token error shows a toast and closes the screen.
     */
    private void getTokenFromServer(final JSONObject mObject, final int type) {
        tHelper.setListener(new tokenListener() {
            @Override
            public void newToken(String token) {
                mToken = token;
                if(type==1){
                    getSpecialData(getSecureLink(mObject,false));
                }else {
                    getFirstTimeData(getSecureLink(mObject,false));
                }
            }

            @Override
            public void error(Throwable err) {
                UIToaster("اشکال در ارتباط با سرور");
                finish();
            }
        });
        tHelper.getToken();
    }

    /**
     * Parses the "result" array into DATA as event items, sorts them, adds advertisements and
     * shows them in listView2. Any JSON error goes to onError, which shows a toast and finishes
     * the activity.
     */
    private void getSpecialData(String url) {
        jsonReq mJson = new jsonReq(getActivity());
        mJson.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject jsonObject) {
                try {
                    DATA = new ArrayList<categoryData>();
                    JSONArray jsonEvent = jsonObject.getJSONArray("result");
                    // Start and end are compared as full date-times in this pattern; dateNow is
                    // built from today's date and the current clock.
                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    TimeCalculator tCalc = new TimeCalculator();
                    Date dateNow=null;
                    try {
                         // If parsing fails, dateNow stays null; the after() call below then
                         // throws inside its try, and every item keeps status -1.
                         dateNow  = formatter.parse(tCalc.getTodayInEnglish()+" "+tCalc.getNowClock());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < jsonEvent.length(); i++) {
                            String Title = stripHtml(jsonEvent.getJSONObject(i).getString("title"));
                            String ImageUrl = "";
                            // An empty event_image yields an empty URL; otherwise the file name is
                            // appended to the configured image path.
                            if (stripHtml(jsonEvent.getJSONObject(i).getString("event_image")).equals("")) {
                                ImageUrl = "";
                            } else {
                                ImageUrl = getString(R.string.URL_ImagePath) + stripHtml(jsonEvent.getJSONObject(i).getString("event_image"));
                            }
                            final String Tag = stripHtml(jsonEvent.getJSONObject(i).getString("event_id"));
                            final String shortDesc = stripHtml(jsonEvent.getJSONObject(i).getString("short_desc"));
                            String categoryDetail = stripHtml(jsonEvent.getJSONObject(i).getString("category_detail"));
                            // category_detail is split on ';'. Exactly two parts give the icon
                            // path and the category title: "icons/a.png;Music" yields
                            // URL_ImagePath plus "icons/a.png", and "Music". Any other count
                            // leaves both empty.
                            String[] categoryInfo = categoryDetail.split(";");
                            String Time = stripHtml(jsonEvent.getJSONObject(i).getString("start_date")) + " " + stripHtml(jsonEvent.getJSONObject(i).getString("start_time"));
                            String endTime = "";
                            try{
                                // The end is built on the start date, so an event is treated as
                                // ending on the day it starts. A missing end_time leaves endTime
                                // empty, and it then fails to parse below.
                                endTime = stripHtml(jsonEvent.getJSONObject(i).getString("start_date")) + " " + stripHtml(jsonEvent.getJSONObject(i).getString("end_time"));
                            }catch (Exception e){

                            }
                            // checker becomes the item's status: 0 when the end lies after now,
                            // otherwise -1, including when parsing fails.
                            int checker = -1;
                            try{
                                Date beforTime = formatter.parse(endTime);
                                if(beforTime.after(dateNow)){
                                    checker =0;
                                }
                            }catch (Exception e){

                            }
                            // The tag "Event-" plus id is what goToPage splits to open the event
                            // screen.
                            categoryData mCat = new categoryData(categoryInfo.length == 2 ? getString(R.string.URL_ImagePath)+categoryInfo[0] : "", "", "", Title, ImageUrl, "Event-" + Tag, categoryInfo.length == 2 ? categoryInfo[1] : "", Integer.valueOf(Tag), shortDesc, Time, checker, "",endTime);
                            DATA.add(mCat);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // DATA is sorted before addAdvertisement, so the advertisements it
                            // inserts at index 0 stay at the top.
                            Comparator<categoryData> mCompare = Collections.reverseOrder();
                            Collections.sort(DATA, mCompare);
                            addAdvertisement();
                            ListView mList = (ListView) findViewById(R.id.listView2);
                            mList.setAdapter(new List_Category_Adapter(getActivity(), DATA));
                        }
                    });
                } catch (JSONException e) {
                    onError(new Throwable());
                    e.printStackTrace();
                }
                // The bar is stopped even after an error, when the activity is already finishing.
                stopProgressbar();
            }

            @Override
            public void onError(Throwable throwable) {
                UIToaster("اشکال در ارتباط با سرور");
                finish();
            }
        });
        mJson.sendGetRequestTo(url, null);

    }

    /**
     * Downloads places and events for the groups in allGroups, stores them through the parsers and
     * records one connector per item tying it to its category. On the UI thread it marks mainGroup
     * "done", writes the connectors, commits and calls manipulateData(null), so the screen is
     * rebuilt from the database. A JSON error goes to onError, which closes the screen.
     */
    private void getFirstTimeData(String url) {
        jsonReq mJson = new jsonReq(getActivity());
        mJson.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject jsonObject) {
                try {
                    DATA = new ArrayList<categoryData>();
                    final ArrayList<eventPlaceCategoryData> allConnector = new ArrayList<eventPlaceCategoryData>();
                    // A "place" key that is present but null stores an empty list.
                    if(jsonObject.has("place")) {
                        parserPlaces pParser = new parserPlaces(getActivity());
                        ArrayList<placesData> list;
                        if(jsonObject.isNull("place")){
                            list = new ArrayList<placesData>();
                        }else {
                            list = pParser.beginParsing(jsonObject.getJSONArray("place"));
                        }
                        pParser.saveToDb(list,true);
                        // Connectors are built by position: parsed place j must match JSON element
                        // j. Its category_id must be one of allGroups, found through groupsData
                        // equality on the id. Places get connector type 1.
                        for (int j = 0; j < list.size(); j++) {
                            JSONObject mObj = jsonObject.getJSONArray("place").getJSONObject(j);
                            groupsData group = allGroups.get(allGroups.indexOf(new groupsData(mObj.getInt("category_id"))));
                            allConnector.add(new eventPlaceCategoryData(group.getGroupId(),1,list.get(j).getPlaceID(),group.getTitle(),group.getImageUrl()));
                        }
                    }
                    if(jsonObject.has("event")){
                        JSONArray allJsons = jsonObject.getJSONArray("event");
                        parserEvents eParser = new parserEvents(getActivity());
                        ArrayList<eventData> allEvents;
                        if(jsonObject.isNull("event")){
                            allEvents = new ArrayList<eventData>();
                        }else {
                            allEvents = eParser.beginParsing(allJsons);
                        }
                        eParser.saveToDb(allEvents, true);

                        // This loop walks the raw JSON array rather than the parsed list and takes
                        // event_id straight from JSON. Events get connector type 2, the type the
                        // day loaders treat as an event.
                        for (int j = 0; j < allJsons.length(); j++) {
                            JSONObject mObj = jsonObject.getJSONArray("event").getJSONObject(j);
                            groupsData group = allGroups.get(allGroups.indexOf(new groupsData(mObj.getInt("category_id"))));
                            allConnector.add(new eventPlaceCategoryData(group.getGroupId(),2,mObj.getInt("event_id"),group.getTitle(),group.getImageUrl()));
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DataManager dm = DataManager.getInstance(getActivity());
                            if(!dm.isOpen()){
                                dm.open();
                            }
                            // The "done" tag is what checkForSubclasses tests; an empty tag clears
                            // getUpdateBefore.
                            mainGroup.setTag("done");
                            dm.update(mainGroup);
                            for(int j = 0 ;j<allConnector.size();j++){
                                dm.add(allConnector.get(j));
                            }
                            // The connectors are committed before manipulateData queries them
                            // back.
                            dm.commit();
                            manipulateData(null);
                        }
                    });
                } catch (JSONException e) {
                    onError(new Throwable());
                    e.printStackTrace();
                }
                stopProgressbar();
            }

            @Override
            public void onError(Throwable throwable) {
                UIToaster("اشکال در ارتباط با سرور");
                finish();
            }
        });
        mJson.sendGetRequestTo(url, null);
    }

    /**
     * Builds the day's items from the eventData and placesData tables. The parameter shadows the
     * field of the same name; any value other than 1, 2 or 3 leaves time empty, so no event
     * matches.
     */
    private void changeDate(int dayIndex) {
        DataManager dm = DataManager.getInstance(getActivity());
        if (dm.isOpen() == false) {
            dm.open();
        }
        ArrayList<eventData> allEvents;
        ArrayList<eventData> laterEvents;
        ArrayList<eventData> todayLaterEvents;
        ArrayList<placesData> allPlaces = dm.getAll(placesData.class);

        TimeCalculator mTime = new TimeCalculator();
        String time = "";
        switch (dayIndex) {
            case 1:
                time = mTime.getTodayInEnglish();
                break;
            case 2:
                time = mTime.getTomorrowInEnglish();
                break;
            case 3:
                time = mTime.getFridayInEnglish();
                break;
        }
        // Every event that starts on the chosen date, whatever its time.
        allEvents = dm.find(eventData.class, "startDate", time);
        // Today's events are compared with the clock; every event of a later day is still ahead.
        todayLaterEvents = dm.findByQuery(eventData.class, "startDate='" + time + "' AND (" + (time.equals(mTime.getTodayInEnglish()) ? "" : "1 OR ") + "time('" + mTime.getNowClock() + "')<time(startTime) OR (time('" + mTime.getNowClock() + "')>time(startTime) AND time('" + mTime.getNowClock() + "')<time(endTime)))  ORDER BY time(startTime)");
        // Events on tomorrow or Friday, used only to decide whether thereIsAnEventLater should be
        // set.
        laterEvents = dm.findByQuery(eventData.class, "startDate='" + mTime.getTomorrowInEnglish() + "' OR startDate='" + mTime.getFridayInEnglish() + "'");

        eventHelper eHelper = new eventHelper(getActivity());


        // For each connector, an event becomes an item only when it falls on the chosen day. An
        // event found on tomorrow or Friday instead sets thereIsAnEventLater but adds nothing. A
        // place is added whenever its row exists.
        for (int i = 0; i < allConnectors.size(); i++) {
            if (allConnectors.get(i).getType() == 2) {
                // The lookup relies on eventData equality with an instance built from the
                // connector's id alone.
                int mIndex = allEvents.indexOf(new eventData(allConnectors.get(i).getEventPlaceId()));
                if (mIndex == -1) {
                    if (!thereIsAnEventLater) {
                        int laterIndex = laterEvents.indexOf(new eventData(allConnectors.get(i).getEventPlaceId()));
                        if (laterIndex != -1) {
                            thereIsAnEventLater = true;
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }
                if (mIndex != -1) {
                    thereIsAnEventLater = true;
                    eventData mData = allEvents.get(mIndex);
                    // secondIndex is -1 unless the event is still upcoming or running on the chosen
                    // day. It is passed as the item's status field, and the later entry replaces
                    // the plain one when present.
                    int secondIndex = todayLaterEvents.indexOf(new eventData(allConnectors.get(i).getEventPlaceId()));
                    if (secondIndex != -1) {
                        mData = todayLaterEvents.get(secondIndex);
                    }

                    placesData eventPlace = eHelper.getEventPlace(mData.getEventPlaceId());
                    // An empty start time becomes midnight, "00:00:00".
                    String strtTime = mData.getStartTime().equals("") ? "00:00:00" : mData.getStartTime();
                    // A price or discount of 0 shows as an empty string. A start of "18:00:00"
                    // with an end of "" or "00:00:00" gives an end of the start date plus
                    // "18:00:00".
                    categoryData mCat = new categoryData(allConnectors.get(i).getCategoryIcon(),
                            String.valueOf(mData.getEventPrice()).equals("0") ? "" : String.valueOf(mData.getEventPrice()),
                            String.valueOf(mData.getEventDiscount()).equals("0") ? "" : String.valueOf(mData.getEventDiscount()),
                            mData.getEventTitle(),
                            mData.getEventImage(),
                            "Event-" + mData.getEventId(),
                            allConnectors.get(i).getCategoryTitle(),
                            mData.getEventId(),
                            mData.getEventShortDesc(),
                            mData.getStartDate() + " " + strtTime,secondIndex,eventPlace==null ? "" : eventPlace.getPlaceTitle(),
                            mData.getStartDate() + " " + (mData.getEndTime().equals("") || mData.getEndTime().equals("00:00:00") ? strtTime : mData.getEndTime()));

                    // Each event goes to the front of DATA, so events sit above places, in reverse
                    // connector order.
                    DATA.add(0, mCat);
                    EventData.add(mCat);
                }
            } else {
                int mIndex = allPlaces.indexOf(new placesData(allConnectors.get(i).getEventPlaceId()));
                if (mIndex != -1) {
                    placesData mData = allPlaces.get(mIndex);
                    // Places carry status 0, no price or discount, the long description and the
                    // address.
                    categoryData mCat = new categoryData(allConnectors.get(i).getCategoryIcon(), "", "", mData.getPlaceTitle(), mData.getPlacesImage(), "place-" + mData.getPlaceID(), allConnectors.get(i).getCategoryTitle(), mData.getPlaceID(), mData.getPlacesLongDesc(), "", 0,mData.getPlaceAddress());
                    DATA.add(mCat);
                    PlaceData.add(mCat);
                }
            }
        }
        if (dm.isOpen() == true) {
            dm.close();
        }

        // After this sort, showDataInViewpager adds advertisements and builds the tabs.
        Comparator<categoryData> mCompare = Collections.reverseOrder();
        Collections.sort(EventData, mCompare);
        showDataInViewpager();

    }

    /**
     * Same item building as changeDate, but from masterApplication's in-memory lists instead of
     * the database. Events are sorted in reverse natural order, and the code relies on that order
     * placing one date's events in a single run bounded by a probe's first and last index.
     * Differences from changeDate: status comes from a Java date comparison, and an end of
     * "00:00:00" is kept rather than replaced by the start.
     */
    private void changeDateFirstTime(int dayIndex) {
        ArrayList<eventData> allEvents;
        ArrayList<eventData> laterEvents;
        ArrayList<placesData> allPlaces = masterApplication.getAllPlace();

        TimeCalculator mTime = new TimeCalculator();
        String time = "";
        switch (dayIndex) {
            case 1:
                time = mTime.getTodayInEnglish();
                break;
            case 2:
                time = mTime.getTomorrowInEnglish();
                break;
            case 3:
                time = mTime.getFridayInEnglish();
                break;
        }
        ArrayList<eventData> allOfflineEvents = masterApplication.getAllEvents();
        Comparator<eventData> mCompare = Collections.reverseOrder();
        Collections.sort(allOfflineEvents, mCompare);
        // Both indices come from eventData equality with an instance built from the date string.
        // When no event has that date, both are -1, and the single pass with j = -1 throws into
        // the catch.
        int firstJ = allOfflineEvents.indexOf(new eventData(time));
        int lastJ = allOfflineEvents.lastIndexOf(new eventData(time));
        allEvents = new ArrayList<eventData>();
        laterEvents = new ArrayList<eventData>();
        ArrayList<eventData> todayLaterEvents = new ArrayList<eventData>();
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date mDateNow = null;
        try {
            mDateNow = formatter.parse(mTime.getTodayInEnglish() + " " + mTime.getNowClock());
        } catch (Exception e) {
        }
        for (int j = firstJ; j < lastJ + 1; j++) {
            try {
                eventData mData = allOfflineEvents.get(j);
                if (mData.getStartDate().equals(time)) {
                    allEvents.add(mData);
                    Date mDate = formatter.parse(mData.getStartDate() + " " + (mData.getStartTime().equals("") ? "00:00:00" : mData.getStartTime()));
                    Date lastNearDate = formatter.parse(mData.getStartDate() + " " + (mData.getEndTime().equals("") ? "00:00:00" : mData.getEndTime()));
                    // An event stays relevant when it starts after now or when now is before its
                    // end; a blank start or end parses as midnight.
                    if (mDate.after(mDateNow) || mDateNow.before(lastNearDate)) {
                        todayLaterEvents.add(mData);
                    }
                }
            } catch (Exception e) {
            }
        }
        firstJ = allOfflineEvents.indexOf(new eventData(mTime.getTomorrowInEnglish()));
        // The scan for later days runs from tomorrow's first index to Friday's last; the date
        // check inside drops anything else in that range.
        lastJ = allOfflineEvents.lastIndexOf(new eventData(mTime.getFridayInEnglish()));
        for (int j = firstJ; j < lastJ + 1; j++) {
            eventData mData = allOfflineEvents.get(j);
            if (mData.getStartDate().equals(mTime.getTomorrowInEnglish()) || mData.getStartDate().equals(mTime.getFridayInEnglish()))
                laterEvents.add(mData);
        }

        eventHelper eHelper = new eventHelper(getActivity());


        for (int i = 0; i < allConnectors.size(); i++) {
            if (allConnectors.get(i).getType() == 2) {
                int mIndex = allEvents.indexOf(new eventData(allConnectors.get(i).getEventPlaceId()));
                if (mIndex == -1) {
                    if (!thereIsAnEventLater) {
                        int laterIndex = laterEvents.indexOf(new eventData(allConnectors.get(i).getEventPlaceId()));
                        if (laterIndex != -1) {
                            thereIsAnEventLater = true;
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }
                if (mIndex != -1) {
                    thereIsAnEventLater = true;
                    eventData mData = allEvents.get(mIndex);
                    int secondIndex = todayLaterEvents.indexOf(new eventData(allConnectors.get(i).getEventPlaceId()));
                    if (secondIndex != -1) {
                        mData = todayLaterEvents.get(secondIndex);
                    }

                    placesData eventPlace = eHelper.getEventPlace(mData.getEventPlaceId());
                    String strtTime = mData.getStartTime().equals("") ? "00:00:00" : mData.getStartTime();
                    categoryData mCat = new categoryData(allConnectors.get(i).getCategoryIcon(),
                            String.valueOf(mData.getEventPrice()).equals("0") ? "" : String.valueOf(mData.getEventPrice()),
                            String.valueOf(mData.getEventDiscount()).equals("0") ? "" : String.valueOf(mData.getEventDiscount()),
                            mData.getEventTitle(),
                            mData.getEventImage(),
                            "Event-" + mData.getEventId(),
                            allConnectors.get(i).getCategoryTitle(),
                            mData.getEventId(),
                            mData.getEventShortDesc(),
                            mData.getStartDate() + " " + strtTime,secondIndex,eventPlace==null ? "" : eventPlace.getPlaceTitle(),
                            mData.getStartDate() + " " + (mData.getEndTime().equals("") ? strtTime : mData.getEndTime()));

                    DATA.add(0, mCat);
                    EventData.add(mCat);
                }
            } else {
                int mIndex = allPlaces.indexOf(new placesData(allConnectors.get(i).getEventPlaceId()));
                if (mIndex != -1) {
                    placesData mData = allPlaces.get(mIndex);
                    categoryData mCat = new categoryData(allConnectors.get(i).getCategoryIcon(), "", "", mData.getPlaceTitle(), mData.getPlacesImage(), "place-" + mData.getPlaceID(), allConnectors.get(i).getCategoryTitle(), mData.getPlaceID(), mData.getPlacesLongDesc(), "", 0,mData.getPlaceAddress());
                    DATA.add(mCat);
                    PlaceData.add(mCat);
                }
            }
        }
        Comparator<categoryData> mCompareCat = Collections.reverseOrder();
        Collections.sort(EventData, mCompareCat);
        showDataInViewpager();

    }

    /**
     * Builds the day's items from eventDataNew rows, whose dates column holds every date and time
     * slot of an event. Rows match through a substring LIKE on the date, and
     * getMostNearDateForFirstTime picks the slot and status for the chosen day.
     */
    private void changeDateFromEventDataNew(int dayIndex) {
        ArrayList<eventDataNew> allEvents;
        ArrayList<eventDataNew> laterEvents;

        TimeCalculator mTime = new TimeCalculator();
        String time = "";
        switch (dayIndex) {
            case 1:
                time = mTime.getTodayInEnglish();
                break;
            case 2:
                time = mTime.getTomorrowInEnglish();
                break;
            case 3:
                time = mTime.getFridayInEnglish();
                break;
        }

        DataManager dm = DataManager.getInstance(getActivity());
        if (dm.isOpen() == false) {
            dm.open();
        }
        // LIKE '%date%' matches the date anywhere in the dates string.
        allEvents = dm.findByQuery(eventDataNew.class, "dates LIKE '%" + time + "%'");
        laterEvents = dm.findByQuery(eventDataNew.class, "dates LIKE '%" + mTime.getTomorrowInEnglish() + "%' OR dates LIKE '%" + mTime.getFridayInEnglish() + "%'");

        ArrayList<placesData> allPlaces = dm.getAll(placesData.class);

        eventHelper eHelper = new eventHelper(getActivity());

        for (int i = 0; i < allConnectors.size(); i++) {
            if (allConnectors.get(i).getType() == 2) {
                int mIndex = allEvents.indexOf(new eventDataNew(allConnectors.get(i).getEventPlaceId()));
                if (mIndex == -1) {
                    if (!thereIsAnEventLater) {
                        int laterIndex = laterEvents.indexOf(new eventDataNew(allConnectors.get(i).getEventPlaceId()));
                        if (laterIndex != -1) {
                            thereIsAnEventLater = true;
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }
                if (mIndex != -1) {
                    thereIsAnEventLater = true;
                    eventDataNew mData = allEvents.get(mIndex);
                    placesData eventPlace = eHelper.getEventPlace(mData.getEventPlaceId());
                    // Returns start, end and status; the status string is parsed into the item's
                    // int status.
                    String[] dataTimeEventForFirstTime = getMostNearDateForFirstTime(time, mData.getDates());
                    categoryData mCat = new categoryData(allConnectors.get(i).getCategoryIcon(),
                            String.valueOf(mData.getEventPrice()).equals("0") ? "" : String.valueOf(mData.getEventPrice()),
                            String.valueOf(mData.getEventDiscount()).equals("0") ? "" : String.valueOf(mData.getEventDiscount()),
                            mData.getEventTitle(),
                            mData.getEventImage(),
                            "Event-" + mData.getEventId(),
                            allConnectors.get(i).getCategoryTitle(),
                            mData.getEventId(),
                            mData.getEventShortDesc(),
                            dataTimeEventForFirstTime[0],Integer.valueOf(dataTimeEventForFirstTime[2]),eventPlace==null ? "" : eventPlace.getPlaceTitle(),
                            dataTimeEventForFirstTime[1].contains("00:00:00") ? dataTimeEventForFirstTime[0] : dataTimeEventForFirstTime[1]);

                    DATA.add(0, mCat);
                    EventData.add(mCat);
                }
            } else {
                int mIndex = allPlaces.indexOf(new placesData(allConnectors.get(i).getEventPlaceId()));
                if (mIndex != -1) {
                    placesData mData = allPlaces.get(mIndex);
                    categoryData mCat = new categoryData(allConnectors.get(i).getCategoryIcon(), "", "", mData.getPlaceTitle(), mData.getPlacesImage(), "place-" + mData.getPlaceID(), allConnectors.get(i).getCategoryTitle(), mData.getPlaceID(), mData.getPlacesLongDesc(), "", 0,mData.getPlaceAddress());
                    DATA.add(mCat);
                    PlaceData.add(mCat);
                }
            }
        }
        Comparator<categoryData> mCompareCat = Collections.reverseOrder();
        Collections.sort(EventData, mCompareCat);
        showDataInViewpager();

    }

    /**
     * Picks one time slot for the given day from the comma-separated dates string and returns
     * start, end and status as strings, with the day's date in front of each time.
     */
    private String[] getMostNearDateForFirstTime(String today, String allDates) {
        // Callers pass only rows whose dates matched LIKE on this day, so begin is found.
        int begin = allDates.indexOf(today);
        // end is 28 characters past the last occurrence of the day. A ten-character date and two
        // eight-character times joined by two semicolons make 10+1+8+1+8 = 28, so the substring
        // closes right after that day's last entry.
        int end = allDates.lastIndexOf(today) + 28;
        String[] returnData;
        String[] mainDates = allDates.substring(begin, end).split(",");
        TimeCalculator mTime = new TimeCalculator();
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        returnData = new String[]{""};
        try {
            Date dateToday = formatter.parse(mTime.getTodayInEnglish() + " " + mTime.getNowClock());

            // Slots are checked in stored order, and the first slot still relevant wins. The third
            // element is "0" when the slot starts after now and "1" when it has started but not
            // ended. It is "-1", the ended status of the other loaders, when every slot has ended,
            // and then the last slot is returned. For tomorrow or Friday every slot lies after
            // today's clock, so the first slot comes back with "0".
            for (int j = 0; j < mainDates.length; j++) {
                // With slots 18:00-20:00 and 21:00-23:00: at 19:00 the first slot has started but
                // not ended, giving "1". At 20:30 the first has ended and the second starts later,
                // giving "0" with the second's times. At 23:30 both have ended, and the second
                // comes back with "-1".
                String[] subDates = mainDates[j].split(";");
                Date dateObjectStart = formatter.parse(today + " " + subDates[1]);
                Date dateObjectEnd = formatter.parse(today + " " + subDates[2]);
                if (dateObjectStart.after(dateToday)) {
                    returnData = new String[]{today + " " + subDates[1], today + " " + subDates[2],"0"};
                    break;
                } else if (dateObjectEnd.after(dateToday)) {
                    returnData = new String[]{today + " " + subDates[1], today + " " + subDates[2],"1"};
                    break;
                }
                returnData = new String[]{today + " " + subDates[1], today + " " + subDates[2],"-1"};
            }
        } catch (Exception e) {
            // Any parse failure or short entry falls back to midnight start and end with status
            // "-1", ended. The caller reads index 2 as an int and index 1 as the end time, so all
            // three elements must always be present.
            returnData = new String[]{today + " 00:00:00", today + " 00:00:00",-1+""};
        }
        return returnData;
    }


    /**
     * Rebuilds the pager on the UI thread from EventData and PlaceData. It stops the progress bar,
     * adds advertisements, shows the error box when DATA is still empty, and makes one tab per
     * non-empty list. Every call inserts advertisements again, so it is run once per freshly built
     * set of lists.
     */
    private void showDataInViewpager() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopProgressbar();
                // remove all previous random number. it make sure for re-using this method
                randomPager.clear();
                // Advertisements go in before the emptiness check, so a day with no items but with
                // advertisements shows no error box.
                addAdvertisement();

                if (DATA.size() == 0) {
                    // show error message to user

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View mView = findViewById(R.id.errorBox);
                            mView.setVisibility(View.VISIBLE);
                            AnimatorSet mSet = new AnimatorSet();
                            mSet.playTogether(ObjectAnimator.ofFloat(mView, "translationY", 80, 1),
                                    ObjectAnimator.ofFloat(mView, "alpha", 0, 1)
                            );
                            mSet.setDuration(400).start();
                        }
                    }, 100);
                } else {
                    findViewById(R.id.errorBox).setVisibility(View.GONE);
                }
                //check for eventAndPage or normal
                ArrayList<String> titles = new ArrayList<String>();
                ArrayList<ArrayList<categoryData>> allData = new ArrayList<ArrayList<categoryData>>();
                // With no events, the bottom day bar is hidden unless an event was found on
                // tomorrow or Friday.
                if (EventData.size() > 0) {
                    allData.add(EventData);
                    titles.add("رویدادها");
                } else {
                    if (!thereIsAnEventLater)
                        findViewById(R.id.bottomLayout).setVisibility(View.GONE);
                }
                if (PlaceData.size() > 0) {
                    allData.add(PlaceData);
                    titles.add("اماکن");
                }
                // Titles and lists are added in step: events first when present, places second.
                categoryListFragmentAdapter mAdap = new categoryListFragmentAdapter(getSupportFragmentManager(), allData, titles);
                mPager.setAdapter(mAdap);
                mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // The bar follows the swipe: offset 0.5 on a 60 px bar moves it (60 + 10)
                        // * 0.5 = 35 px down, and offset 1 pushes it its full height plus 10 px.
                        final float moveFactor = (findViewById(R.id.bottomLayout).getHeight() + 10) * positionOffset;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            findViewById(R.id.bottomLayout).setTranslationY(moveFactor);
                        } else {
                            // Older platforms get a zero-length animation from the last offset to
                            // the new one, held in place with fillAfter.
                            TranslateAnimation anim = new TranslateAnimation(0, 0, lastBottomLayoutPlace, moveFactor);
                            anim.setDuration(0);
                            anim.setFillAfter(true);
                            findViewById(R.id.bottomLayout).startAnimation(anim);
                        }
                        lastBottomLayoutPlace = moveFactor;
                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                animateLovelyForCategories();

            }
        });
    }

    /**
     * Inserts the advertisements advertisementHelper returns for this page type and category. With
     * CATEGORY 0 they go only to the front of DATA; otherwise each one also goes into EventData or
     * PlaceData according to its type. Each insert is at index 0, so later advertisements end up
     * above earlier ones.
     */
    private void addAdvertisement() {
        advertisementHelper aHelper = new advertisementHelper(getActivity());
        String pageType;
        if (CATEGORY == 0) {
            pageType = "specialpage";
        } else {
            pageType = "otherpage";
        }
        ArrayList<advertisementData> aData = aHelper.getAdvertisement(pageType, CATEGORY, 6);
        Random mRandom = new Random();
        for (int i = 0; i < aData.size(); i++) {
            // for specialpage, just show it in front of first.
            if (CATEGORY != 0) {
                switch (aData.get(i).getType()) {
                    case 2:
                        // for advertisement "places", show it in top
                        PlaceData.add(0, aHelper.changeToCategoryItem(aData.get(i)));
                        break;
                    case 6:
                        // for advertisement "places and event", show it in random position
                        EventData.add((EventData.size() == 0) ? 0 : mRandom.nextInt(EventData.size()), aHelper.changeToCategoryItem(aData.get(i)));
                        PlaceData.add((PlaceData.size() == 0) ? 0 : mRandom.nextInt(PlaceData.size()), aHelper.changeToCategoryItem(aData.get(i)));
                        break;
                    default:
                        // make it in top
                        EventData.add(0, aHelper.changeToCategoryItem(aData.get(i)));
                        break;

                }
            }
            // Every advertisement also counts in DATA, which showDataInViewpager checks for
            // emptiness.
            DATA.add(0, aHelper.changeToCategoryItem(aData.get(i)));
        }

    }

    /**
     * Recreates the item lists, collects CATEGORY's group and all its descendants, and gathers
     * their connector rows into allConnectors. It then hands over to choosedDayCategories with v,
     * where null selects today.
     */
    private void manipulateData(View v) {
        DATA = new ArrayList<categoryData>();
        EventData = new ArrayList<categoryData>();
        PlaceData = new ArrayList<categoryData>();
        randomPager = new ArrayList<Integer>();
        DataManager dm = DataManager.getInstance(getActivity());
        if (dm.isOpen() == false) {
            dm.open();
        }
        ArrayList<groupsData> allGroups = new ArrayList<groupsData>();
        allGroups.addAll(dm.find(groupsData.class, "GroupId", CATEGORY));
        // The loop bound grows as children are appended, so the walk covers the whole tree breadth
        // first: category 5 with children 7 and 8, where 7 has child 12, yields 5, 7, 8, 12.
        for (int i = 0; i < allGroups.size(); i++) {
            allGroups.addAll(dm.find(groupsData.class, "ParentID", allGroups.get(i).getGroupId()));
        }
        allConnectors = new ArrayList<eventPlaceCategoryData>();
        for (int i = 0; i < allGroups.size(); i++) {
            // The set drops repeated connectors within one group through eventPlaceCategoryData's
            // equals and hashCode; repeats across different groups are kept.
            HashSet<eventPlaceCategoryData> mHash = new HashSet<eventPlaceCategoryData>();
            mHash.addAll(dm.find(eventPlaceCategoryData.class, "categoryId", allGroups.get(i).getGroupId()));
            allConnectors.addAll(mHash);
        }
        if (dm.isOpen() == true) {
            dm.close();
        }
        // try to show cats with a date
        choosedDayCategories(v);
    }

    /**
     * Slides the bottom bar up from 50 px over 500 ms on the first build only. The bar is made
     * visible only when there are events or thereIsAnEventLater is set.
     */
    private void animateLovelyForCategories() {
        if (firstTime) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (EventData.size() > 0 || thereIsAnEventLater)
                        findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(
                            ObjectAnimator.ofFloat(findViewById(R.id.bottomLayout), "translationY", 50, 1)
                    );
                    set.setDuration(500).start();
                    firstTime = false;
                }
            });
        }
    }

    /**
     * Wrapped in runOnUiThread because response callbacks call it as well as UI code; besides
     * stopping the bar, it makes the pager visible.
     */
    private void stopProgressbar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar1.progressiveStop();
                mProgressBar1.setVisibility(View.GONE);
                mProgressBar1.setIndeterminate(false);
                mPager.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Takes the next page of items from the front of DATA. A random 0..3 is recorded in
     * randomPager and mapped to a count: 1 on a large screen gives remover[1] = 4 items. When DATA
     * holds no more than that count, everything left is taken, so DATA shrinks with each call.
     */
    private ArrayList<categoryData> dataFiller() {
        int page = Randomizer.nextInt(4);
        randomPager.add(page);
        ArrayList<categoryData> pageData = new ArrayList<categoryData>();
        page = getIntAccordingToDeviceSize(page);
        if (DATA.size() > page) {
            for (int i = 0; i < page; i++) {
                pageData.add(DATA.get(0));
                DATA.remove(0);
            }
        } else {
            // take everything that is left
            while (DATA.size() > 0) {
                pageData.add(DATA.get(0));
                DATA.remove(0);
            }
        }
        return pageData;
    }

    /**
     * Large and xlarge screens use remover, and every other size name uses removermedium; page
     * must lie within 0..4.
     */
    private int getIntAccordingToDeviceSize(int page) {
        if (DeviceInformation.getSizeName(getActivity()).equals("xlarge") || DeviceInformation.getSizeName(getActivity()).equals("large")) {
            return remover[page];
        }
        return removermedium[page];
    }

    public void goToPage(View v) {
        // Tags are lowercased before matching, and the first field names the type: "place-..."
        // opens the place screen and "event-..." the event screen. The id is always the second
        // dash-separated field.
        String URL = v.getTag().toString().toLowerCase();
        if (URL.startsWith("place") || URL.startsWith("event")) {
            Intent go = new Intent(this, URL.startsWith("place") ? Activity_Makan.class : Activity_Rooydad.class);
            go.putExtra("id", URL.split("-")[1]);
            // The "adv" check runs on the lowercased tag, so any place or event tag containing it
            // adds adv=true to the intent.
            if (URL.contains("adv")) {
                go.putExtra("adv", true);
            }
            startActivity(go);
        } else {
            try {
                // Other tags are read as dash-separated fields: field 3 is an integer id passed to
                // fillVisitTable, and field 1 is the link. A missing field or a non-numeric id
                // throws, is ignored, and nothing opens.
                fillVisitTable(Integer.valueOf(URL.split("-")[3]));
                // The link keeps its case; only the matching above is lowercased.
                String link = v.getTag().toString().split("-")[1];
                // The visit is recorded before this check, so a tag with an empty link only
                // records it.
                if (!link.equals("")) {
                    if (!link.startsWith("http://") && !link.startsWith("https://"))
                        link = "http://" + link;

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(browserIntent);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Refreshes the profile picture each time the screen returns to the front.
        setProfileAvater();
    }

    /**
     * Cancels the connection error dialog if one exists and restarts the indeterminate progress
     * animation.
     */
    public void tryAgain(View v) {
        if (customDialogForErrorInConnection != null) {
            customDialogForErrorInConnection.cancel();
        }
        mProgressBar1.setSmoothProgressDrawableInterpolator(new AccelerateDecelerateInterpolator());
        mProgressBar1.setVisibility(View.VISIBLE);
        mProgressBar1.setIndeterminate(true);
        mProgressBar1.progressiveStart();
    }

    @Override
    public void onBackPressed() {
        // Back is routed to backarrow(null) instead of the default finish.
        backarrow(null);
    }


    /**
     * Handles the day buttons, and is also called with null, meaning today, and with a bare View.
     * A view whose id matches no day button leaves dayIndex unchanged, so a sub-category switch
     * reloads the current day. The lists are then recreated, and the preference chooses the
     * loader: changeDate for the eventData table, otherwise changeDateFromEventDataNew.
     */
    public void choosedDayCategories(View v) {
        int Index = R.id.layout_today;
        if (v != null) {
            Index = v.getId();
        }
        switch (Index) {
            case R.id.layout_today:
                changeLayoutBackgrounds(1);
                break;
            case R.id.layout_tomorrow:
                changeLayoutBackgrounds(2);
                break;
            case R.id.layout_weekend:
                changeLayoutBackgrounds(3);
                break;
        }

        // The old pages are removed before the lists are rebuilt and a new adapter is set.
        mPager.removeAllViews();
        DATA = new ArrayList<categoryData>();
        EventData = new ArrayList<categoryData>();
        PlaceData = new ArrayList<categoryData>();
        if(mPreference.getFirstTimeUpdate()){
            changeDate(dayIndex);
        }else{
            changeDateFromEventDataNew(dayIndex);
        }
    }

    private void changeLayoutBackgrounds(int index) {
        // This is the only place dayIndex changes. choosedDayCategories relies on it being set
        // before changeDate or changeDateFromEventDataNew runs.
        dayIndex = index;
        // All three buttons are reset to white with black text first, so only the chosen one is
        // highlighted; the bottom bar takes the chosen button's colour. An index outside 1..3
        // leaves all three plain.
        findViewById(R.id.layout_today).setBackgroundColor(Color.WHITE);
        findViewById(R.id.layout_weekend).setBackgroundColor(Color.WHITE);
        findViewById(R.id.layout_tomorrow).setBackgroundColor(Color.WHITE);
        ((TextView) findViewById(R.id.textView_future_today)).setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.textView_future_weekend)).setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.textView_future_tomorrow)).setTextColor(Color.BLACK);
        switch (index) {
            case 1:
                findViewById(R.id.layout_today).setBackgroundResource(R.drawable.rectangle_green);
                ((TextView) findViewById(R.id.textView_future_today)).setTextColor(getResources().getColor(R.color.holo_green_light));
                findViewById(R.id.bottom_bar_categories).setBackgroundColor(getResources().getColor(R.color.holo_green_light));
                break;
            case 2:
                findViewById(R.id.layout_tomorrow).setBackgroundResource(R.drawable.rectangle_blue);
                ((TextView) findViewById(R.id.textView_future_tomorrow)).setTextColor(getResources().getColor(R.color.holo_blue_bright));
                findViewById(R.id.bottom_bar_categories).setBackgroundColor(getResources().getColor(R.color.holo_blue_bright));
                break;
            case 3:
                findViewById(R.id.layout_weekend).setBackgroundResource(R.drawable.rectangle_orange);
                ((TextView) findViewById(R.id.textView_future_weekend)).setTextColor(getResources().getColor(R.color.holo_orange_light));
                findViewById(R.id.bottom_bar_categories).setBackgroundColor(getResources().getColor(R.color.holo_orange_light));
                break;
        }
    }

    /**
     * Reads mainGroup and, for a category that is not top-level and has children, fills the
     * horizontal strip with a leading entry followed by each child's title. A click restarts the
     * progress bar and calls clickOnSubGroup. Top-level categories and categories without children
     * get no strip.
     */
    private void checkForSubclasses() {
        DataManager dm = DataManager.getInstance(getActivity());
        dm.open();
        final ArrayList<groupsData> mainCategory = dm.find(groupsData.class, "GroupId", CATEGORY);
        // get(0) requires a group row for CATEGORY to exist.
        mainGroup = mainCategory.get(0);
        if(mainGroup.getTag().equals("")){
            getUpdateBefore = false;
        }
        final ArrayList<groupsData> allsubclasses = dm.find(groupsData.class, "ParentID", CATEGORY);
        dm.close();
        if (allsubclasses.size() == 0) {
            return;
        }
        if (mainCategory.get(0).getParentID() == 0)
            return;
        ViewGroup.LayoutParams mLayout = new ViewGroup.LayoutParams(120, 50);
        final ArrayList<String> mData = new ArrayList<String>();
        mData.add("همه");
        for (groupsData data : allsubclasses) {
            mData.add(data.getTitle());
        }
        findViewById(R.id.bottom_bar_categories).setBackgroundColor(getResources().getColor(R.color.holo_green_light));
        customHorizontalScrollView mCustom = (customHorizontalScrollView) findViewById(R.id.horizontalScrollView);
        mCustom.removeAllViews();
        mCustom.setData(mData);
        mCustom.setmTypeface(FONT_BYEKAN);
        mCustom.setHorizontalScrollBarEnabled(false);
        mCustom.setTabMargins(1, 0, 1, 0);
        mCustom.setTabPaddings(15, 0, 15, 0);
        mCustom.setTabMode(false);
        mCustom.setUnselectedBackground(0, 0);
        mCustom.setDesiredBackground(0, Color.parseColor("#50ffffff"));
        mCustom.setDesiredColor(Color.parseColor("#50ffffff"));
        mCustom.setDesiredChoosedFontColor(getResources().getColor(R.color.black));
        mCustom.setDesiredUnselectedFontColor(Color.BLACK);
        mCustom.setMyEvent(new customHorizontalScrollView.EventEmiter() {
            @Override
            public void onChildClick(int index, View clickedView) {
                Log.d(TAG, "clicked on " + mData.get(index));
                mPager.removeAllViews();
                if (customDialogForErrorInConnection != null) {
                    customDialogForErrorInConnection.cancel();
                }
                mProgressBar1.setSmoothProgressDrawableInterpolator(new AccelerateDecelerateInterpolator());
                mProgressBar1.setVisibility(View.VISIBLE);
                mProgressBar1.setIndeterminate(true);
                mProgressBar1.progressiveStart();
                // Index 0 is the leading entry and maps to -1; index i maps to child i-1. With
                // children 21 and 22 the tabs are 0, 1 and 2, and tapping tab 2 loads 22.
                clickOnSubGroup(index == 0 ? -1 : allsubclasses.get(index - 1).getGroupId());

            }
        });
        mCustom.notifyDataSetChangedAuto();
        findViewById(R.id.bottom_bar_categories).setVisibility(View.VISIBLE);

    }

    private void farsiFont() {
        setFace.TextView(((TextView) findViewById(R.id.textView_future_today)), null, FONT);
        setFace.TextView(((TextView) findViewById(R.id.textView_future_tomorrow)), null, FONT);
        setFace.TextView(((TextView) findViewById(R.id.textView_future_weekend)), null, FONT);
        setFace.TextView(((TextView) findViewById(R.id.textView52)), null, FONT);
    }

    /**
     * Convert Bundle to String.
     *
     * @param bundle
     * @return string
     */
    public static String bundle2string(Bundle bundle) {
        if (bundle == null) {
            return "bundle have Nothing";
        }
        // A bundle holding cat=5 gives "Bundle{ cat => 5; }Bundle"; a null bundle gets its own
        // fixed message.
        String string = "Bundle{";
        for (String key : bundle.keySet()) {
            string += " " + key + " => " + bundle.get(key) + ";";
        }
        string += " }Bundle";
        return string;
    }

    /**
     * Marks the category as followed when a followData row exists for ID, setting userFollow and
     * showing the filled star. Without a row neither is touched, so both keep their prior values.
     */
    private void setTheFollowStatue() {

        DataManager dm = DataManager.getInstance(getActivity());
        if (dm.isOpen() == false) {
            dm.open();
        }
        ArrayList<followData> mFollow = dm.find(followData.class, "categoryId", Integer.valueOf(ID));
        if (mFollow.size() > 0) {
            userFollow = true;
            ((ImageView) findViewById(R.id.imageView_fav)).setImageResource(R.drawable.star_rated);
        }
        if (dm.isOpen() == true) {
            dm.close();
        }

    }

    private void clickOnSubGroup(int index) {
        // -1, from the leading tab, returns to the intent's group through mGroup; any other value
        // is a child id. The bare View carries no day button id, so choosedDayCategories keeps the
        // current day.
        CATEGORY = index==-1 ? mGroup.getGroupId() : index;
        manipulateData(new View(getActivity()));
    }

    @Override
    public void likeCategory(View v) {
        // Toggles following of mGroup. Online mode updates userFollow when the Like callback
        // reports; offline mode gets the new state back at once and shows the matching toast. When
        // canLike is false, only a toast appears.
        Like mLike = new Like(getActivity());
        if (mLike.canLike()) {
            if (mLike.syncWithInternet) {
                mLike.setListener(new likeListener() {
                    @Override
                    public void finished(boolean type) {
                        userFollow = type;
                    }
                });
                mLike.likeCategory_ONLINE(mGroup.getTitle(), mGroup.getImageUrl(), (ImageView) v, mGroup.getGroupId());
            } else {
                userFollow = mLike.likeCategory(v, userFollow, mGroup.getTitle(), mGroup.getImageUrl(), mGroup.getGroupId());
                UIToaster(userFollow ? "شما این دسته را پسندیدید" : "نظر شما اعمال شد");
            }

        } else {
            UIToaster("برای پسندیدن باید به اینترنت متصل باشید");
        }
    }

    /**
     * Shows the help dialog with learn_category as its content, right-to-left and without buttons.
     * It then records in preferences that the dialog was shown, so onCreate skips it next time.
     */
    private void showLearnLayout(){
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity(),"آموزش","فهمیدم");
        builder.darkTheme(false);
        builder.typeface(FONT_BYEKAN);
        builder.titleColor(Color.BLACK);
        builder.titleTextSize(20);
        builder.rightToLeft(true);
        CustomDialog customDialog = builder.build();
        final View v = View.inflate(getActivity(),R.layout.learn_category,null);
        customDialog.setCustomView(v);
        customDialog.HideButtons();
        customDialog.show();
        mPreference.setCategoryLearn(true);
    }

    /**
     * Loads into allGroups every group that is CATEGORY itself, a direct child of it, or has it as
     * firstLevelParentID. It then requests their items from the server with function ItemsByCat
     * and a vlimit of 1000. Type 2 routes the token callback to getFirstTimeData, which resolves
     * each item's category through this allGroups.
     */
    private void getDataForSpecific() {
        DataManager dm = DataManager.getInstance(getActivity());
        if (dm.isOpen() == false) {
            dm.open();
        }

        allGroups  =dm.findByQuery(groupsData.class,"GroupId="+CATEGORY+" OR ParentID="+CATEGORY+" OR firstLevelParentID="+CATEGORY);

        String query = "";
        for(int i =0;i<allGroups.size();i++){
            // Ids are joined with commas and no trailing comma: groups 5, 7 and 12 give "5,7,12".
            query += allGroups.get(i).getGroupId() + (i==allGroups.size()-1 ?  "" : ",");
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("catid", query);
            jsonObject.put("cityid", cityId);
            jsonObject.put("vlimit", 1000);
            jsonObject.put("function", "ItemsByCat");
        } catch (JSONException jError) {
            jError.printStackTrace();
        }
        getTokenFromServer(jsonObject,2);
        if (dm.isOpen() == true) {
            dm.close();
        }
    }
}
