/*
 * Builds the dashboard's lists of dashboardData rows from server JSON and from the local
 * DataManager store, and reads them back. The beginParsing methods turn main, favorite and
 * top-topic JSON into rows. saveToDb stores those rows after dropRecords or dropMainViewRecords
 * has cleared the old ones. getMainViewData, getTopViewData and getFavoriteData read the rows
 * again, and the favorites are assembled from followed categories, their sub-groups and linked
 * events. The constructor fills a pool of special ads once; beginParsingTopView and getTopViewData
 * share it and take one ad per topic list, while each favorite list asks for its own ad.
 */
package net.zenroria.todayinthecity.jsonParser;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.advertisementData;
import net.zenroria.todayinthecity.dbConfig.dashboardData;
import net.zenroria.todayinthecity.dbConfig.eventData;
import net.zenroria.todayinthecity.dbConfig.eventDataNew;
import net.zenroria.todayinthecity.dbConfig.eventPlaceCategoryData;
import net.zenroria.todayinthecity.dbConfig.followData;
import net.zenroria.todayinthecity.dbConfig.groupsData;
import net.zenroria.todayinthecity.functions.advertisementHelper;
import net.zenroria.todayinthecity.functions.myPreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class parserDashboard {
    /**
     * topTitles, topTitlesPersian and topViewImaegId are read with the same index i: topTitles[i]
     * is the JSON key and the stored link of topic i, topTitlesPersian[i] is its header title and
     * topViewImaegId[i] is its header image, so their orders must stay aligned.
     */
    String[] topTitles = new String[]{"last", "visit", "like", "offer", "discount", "free"};
    String[] topTitlesPersian = new String[]{"تازه ترین ها", "پربازدیدترین ها", "محبوب ترین ها", "پیشنهاد ما", "تخفیفی ها", "رایگان ها"};
    int[] topViewImaegId = new int[]{R.drawable.dashboard_last, R.drawable.dashboard_visit, R.drawable.dashboard_like, R.drawable.dashboard_offer
            , R.drawable.dashboard_discount, R.drawable.dashboard_free, R.drawable.dashbaord_special};
    int TOP_VIEW = 2;
    int MAIN_VIEW = 1;
    private String TAG = "parserDashboard";
    /**
     * Pool of special-page ad rows, filled once by the constructor and never refilled; each top
     * list built or read by this instance takes the front ad, so later lists get none once the
     * pool is empty.
     */
    private ArrayList<dashboardData> allSpecialAds = new ArrayList<>();
    Context mContext;

    public parserDashboard(Context mContext) {
        this.mContext = mContext;
        makeSpecialAdvertisement();
    }

    // Strip HTML Tags Function
    public String stripHtml(String html) {
        // Html.fromHtml parses the markup and toString keeps only the text, so tags are dropped
        // and entities such as &amp; become their characters.
        return Html.fromHtml(html).toString();
    }

    public void makeSpecialAdvertisement() {
        advertisementHelper aHelper = new advertisementHelper(mContext);
        // Asks the ad helper for special-page ads with the arguments 0 and 6 and converts each one
        // to a dashboard row, keeping the order in which they are returned.
        ArrayList<advertisementData> allData = aHelper.getAdvertisement("specialpage", 0, 6);
        for (int i = 0; i < allData.size(); i++) {
            allSpecialAds.add(aHelper.changeToDashboardItem(allData.get(i)));
        }
    }


    // Main Function - Parsing Main View Items
    public ArrayList<dashboardData> beginParsingMainView(JSONArray jsonArray) {
        JSONObject mObject;
        ArrayList<dashboardData> allData = new ArrayList<dashboardData>();
        // The try surrounds the whole loop, so the first JSONException ends parsing and the rows
        // built before it are still returned.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element of jsonArray is itself an array and only its first object is read;
                // an element that is not an array, or is empty, throws.
                mObject = jsonArray.getJSONArray(i).getJSONObject(0);
                // catWithId stays empty when catId is missing or null; otherwise it is a dash plus
                // catId, e.g. catId 3 gives "-3".
                String catWithId = "";
                if (mObject.has("catId")) {
                    if (!mObject.isNull("catId")) {
                        catWithId = "-" + mObject.getString("catId");
                    }
                }
                int id = 0;
                // Banners take their link id from controlId and other types take it from id, with
                // 0 when that field is null; the row's own id below still comes from id in every
                // case.
                if ((!mObject.isNull("type")) && (mObject.getString("type").equals("banner"))) {
                    if (mObject.isNull("controlId")) {
                        id = 0;
                    } else {
                        id = mObject.getInt("controlId");
                    }
                } else {
                    if (mObject.isNull("id")) {
                        id = 0;
                    } else {
                        id = mObject.getInt("id");
                    }
                }

                String cat = "";

                if ((!mObject.isNull("type")) && (!mObject.isNull("cat"))) {
                    cat = mObject.getString("cat");
                }

                String defaultImage = "";
                if (mObject.isNull("icon")) {
                    defaultImage = "";
                } else {
                    defaultImage = mObject.getString("icon");
                }

                // Fields: id, title falling back to cat and then "", the value "main" that
                // dropMainViewRecords and getMainViewData look up under Description, a link built
                // as type-id-cat plus catWithId, and the image. For example, type "banner",
                // controlId 12, cat "music" and catId 3 give "banner-12-music-3". image_file_name
                // gets the URL_ImagePath prefix, while the icon fallback is used as given.
                allData.add(new dashboardData(
                                mObject.isNull("id") ? 0 : mObject.getInt("id"),
                                mObject.isNull("title") ? (mObject.isNull("cat") ? "" : mObject.getString("cat")) : mObject.getString("title"),
                                "main",
                                (mObject.isNull("type") ? "" : mObject.getString("type")) + "-" + id + "-" + (mObject.isNull("cat") ? "" : mObject.getString("cat")) + catWithId,
                                mObject.isNull("image_file_name") ? defaultImage : mContext.getString(R.string.URL_ImagePath) + mObject.getString("image_file_name")

                        )
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return allData;
    }

    /**
     * JSONExceptions are not caught here, so one entry without a category object, or an event
     * without a type, aborts the whole call and the caller gets no lists.
     */
    public ArrayList<ArrayList<dashboardData>> beginParsingFavoriteView(JSONArray jsonArray) throws JSONException {
        JSONArray otherData;
        JSONObject likedCategories;
        ArrayList<ArrayList<dashboardData>> allData = new ArrayList<ArrayList<dashboardData>>();
        for (int f = 0; f < jsonArray.length(); f++) {
            // The category's category_id, title and icon give the header row, linked as cat-<id>.
            likedCategories = jsonArray.getJSONObject(f).getJSONObject("category");
            ArrayList<dashboardData> favoriteData = new ArrayList<dashboardData>();
            favoriteData.add(new dashboardData(
                    likedCategories.isNull("category_id") ? 0 : likedCategories.getInt("category_id"),
                    likedCategories.isNull("title") ? "" : likedCategories.getString("title"),
                    "",
                    "cat-" + (likedCategories.isNull("category_id") ? 0 : likedCategories.getInt("category_id")),
                    likedCategories.isNull("icon") ? "" : likedCategories.getString("icon")

            ));
            // A missing or null events field gives an empty array, so the list then holds only the
            // header and any ad.
            otherData = likedCategories.isNull("events") ? new JSONArray() : likedCategories.getJSONArray("events");
            for (int j = 0; j < otherData.length(); j++) {
                // Events use their title both as the title and in the third field. Type "event"
                // links as event-<id> and any other type value as place-<id>, e.g. type "place"
                // with event_id 7 gives "place-7"; getString("type") throws if type is missing.
                favoriteData.add(new dashboardData(
                                otherData.getJSONObject(j).isNull("event_id") ? 0 : otherData.getJSONObject(j).getInt("event_id"),
                                otherData.getJSONObject(j).isNull("title") ? "" : otherData.getJSONObject(j).getString("title"),
                                otherData.getJSONObject(j).isNull("title") ? "" : otherData.getJSONObject(j).getString("title"),
                                (otherData.getJSONObject(j).getString("type").equals("event") ? "event" : "place") + "-" + (otherData.getJSONObject(j).isNull("event_id") ? 0 : otherData.getJSONObject(j).getInt("event_id")),
                                otherData.getJSONObject(j).isNull("event_icon") ? "" : otherData.getJSONObject(j).getString("event_icon")

                        )
                );
            }
            // The category id is read again for the ad lookup, so each category's list ends with
            // at most one otherpage ad for that id.
            addAdvertisementBetweenFavorites(favoriteData, likedCategories.isNull("category_id") ? 0 : likedCategories.getInt("category_id"));
            allData.add(favoriteData);
        }
        return allData;
    }

    // Main Function - Parsing Top View Events
    public ArrayList<ArrayList<dashboardData>> beginParsingTopView(JSONObject jsonObject) {
        JSONArray data;
        int i, j;
        ArrayList<ArrayList<dashboardData>> allData = new ArrayList<ArrayList<dashboardData>>();
        // A topic whose key is missing or is not an array throws inside the try, so that whole
        // topic is skipped while the others are still built; allData then holds fewer lists and
        // its positions no longer match i.
        for (i = 0; i < topTitles.length; i++) {
            try {
                ArrayList<dashboardData> topicData = new ArrayList<dashboardData>();
                topicData.add(new dashboardData(
                                0,
                                topTitlesPersian[i],
                                "top" + i,
                                topTitles[i],
                                "drawable://" + topViewImaegId[i]
                        )
                );
                data = jsonObject.getJSONArray(topTitles[i]);
                for (j = 0; j < data.length(); j++) {
                    // Event image: when poster_file_name is present it is used as given, or "" if
                    // it is null; otherwise event_image gets the URL_ImagePath prefix. So
                    // {"poster_file_name": null, "event_image": "a.jpg"} gives "", because the key
                    // exists.
                    topicData.add(new dashboardData(
                                    data.getJSONObject(j).isNull("event_id") ? 0 : data.getJSONObject(j).getInt("event_id"),
                                    data.getJSONObject(j).isNull("title") ? "" : data.getJSONObject(j).getString("title"),
                                    "top" + i,
                                    "event-" + (data.getJSONObject(j).isNull("event_id") ? 0 : data.getJSONObject(j).getInt("event_id")),
                                    data.getJSONObject(j).has("poster_file_name") ? ((data.getJSONObject(j).isNull("poster_file_name")) ? "" : data.getJSONObject(j).getString("poster_file_name")) : (data.getJSONObject(j).isNull("event_image") ? "" : mContext.getString(R.string.URL_ImagePath) + data.getJSONObject(j).getString("event_image"))

                            )
                    );
                }
                // The next pooled special ad goes after the events; if an exception occurred
                // earlier in this topic, no ad is taken from the pool.
                addAdvertisementBetweenSpecials(topicData);
                allData.add(topicData);
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

        return allData;
    }

    /**
     * Creates a helper on each call and asks for one otherpage ad for catId; the row is appended
     * only when exactly one ad comes back.
     */
    private void addAdvertisementBetweenFavorites(ArrayList<dashboardData> dataArry, int catId) {
        advertisementHelper aHelper = new advertisementHelper(mContext);
        ArrayList<advertisementData> mData = aHelper.getAdvertisement("otherpage", catId, 1);
        if (mData.size() == 1) {
            dataArry.add(aHelper.changeToDashboardItem(mData.get(0)));
        }
    }

    /**
     * Moves the front ad of the pool into the list, so the pool shrinks by one on each call; with
     * an empty pool nothing is added.
     */
    private void addAdvertisementBetweenSpecials(ArrayList<dashboardData> dataArry) {
        if (allSpecialAds.size() > 0) {
            dataArry.add(allSpecialAds.get(0));
            allSpecialAds.remove(0);
        }
    }


    // Main Function - Re-Creating the Database (first Step - drop records)
    public void dropMainViewRecords() {
        // The store is opened here only if needed, but it is closed at the end even if it was
        // already open before the call.
        DataManager dm = DataManager.getInstance(mContext);
        if (!dm.isOpen()) {
            dm.open();
        }

        try {
            // Only rows whose Description is "main" are deleted. Any exception is logged and the
            // remaining deletes are skipped, but the store is still closed.
            ArrayList<dashboardData> allData = dm.find(dashboardData.class, "Description", "main");
            for (dashboardData data : allData) {
                dm.delete(dashboardData.class, data.getIndex());
            }
        } catch (Exception e) {
            Log.d("error", "ya abalfazl");
        }
        if (dm.isOpen()) {
            dm.close();
        }
    }

    // Main Function - Re-Creating the Database (first Step - drop records)
    public void dropRecords() {
        DataManager dm = DataManager.getInstance(mContext);
        if (!dm.isOpen()) {
            dm.open();
        }

        try {
            // Unlike dropMainViewRecords, this removes every stored dashboardData row, whatever
            // its Description.
            ArrayList<dashboardData> allData = dm.getAll(dashboardData.class);
            for (dashboardData data : allData) {
                dm.delete(dashboardData.class, data.getIndex());
            }
        } catch (Exception e) {
            Log.d("error", "ya abalfazl");
        }


        if (dm.isOpen()) {
            dm.close();
        }
    }

    // Main Function - Re-Creating the Database (second Step - save again to db)
    public void saveToDb(ArrayList<ArrayList<dashboardData>> data, ArrayList<dashboardData> mainViewData) {
        DataManager dm = DataManager.getInstance(mContext);
        if (!dm.isOpen()) {
            dm.open();
        }
        ArrayList<dashboardData> allData;
        // Rows are added without checking for existing ones: the nested lists go first, in list
        // order, and then the main rows.
        for (int i = 0; i < data.size(); i++) {
            allData = data.get(i);
            for (int j = 0; j < allData.size(); j++) {
                dm.add(allData.get(j));
            }
        }
        for (int j = 0; j < mainViewData.size(); j++) {
            dm.add(mainViewData.get(j));
        }


        if (dm.isOpen()) {
            dm.close();
        }
    }


    // Get Function , Select Operation
    public ArrayList<dashboardData> getMainViewData() {
        DataManager dm = DataManager.getInstance(mContext);
        if (!dm.isOpen()) {
            dm.open();
        }
        ArrayList<dashboardData> allData;
        // Returns the rows saved with "main"; no ad is added to them.
        allData = dm.find(dashboardData.class, "Description", "main");
        if (dm.isOpen()) {
            dm.close();
        }
        return (allData);
    }

    // Get Function , Select Operation
    public ArrayList<ArrayList<dashboardData>> getTopViewData() {
        DataManager dm = DataManager.getInstance(mContext);
        ArrayList<dashboardData> allData;
        ArrayList<ArrayList<dashboardData>> allDashboardData = new ArrayList<ArrayList<dashboardData>>();
        if (!dm.isOpen()) {
            dm.open();
        }
        for (int i = 0; i < topTitles.length; i++) {
            // Reads the rows stored for topic i and appends the next pooled special ad, taken from
            // the same pool that beginParsingTopView uses.
            allData = dm.find(dashboardData.class, "Description", "top" + i);
            addAdvertisementBetweenSpecials(allData);
            // A list with at most one row, such as a header with no stored events and no ad left,
            // or a topic never stored, is not returned.
            if (allData.size() > 1) {
                allDashboardData.add(allData);
            }
        }
        if (dm.isOpen()) {
            dm.close();
        }
        return (allDashboardData);
    }

    public ArrayList<ArrayList<dashboardData>> getFavoriteData() {
        DataManager dm = DataManager.getInstance(mContext);
        ArrayList<dashboardData> allData;
        ArrayList<ArrayList<dashboardData>> allDashboardData = new ArrayList<ArrayList<dashboardData>>();
        if (!dm.isOpen()) {
            dm.open();
        }
        // Each followed category whose placeId is 0 yields one list.
        ArrayList<followData> allFollows = dm.find(followData.class, "placeId", 0);
        for (int i = 0; i < allFollows.size(); i++) {
            ArrayList<groupsData> allGroups = new ArrayList<groupsData>();
            // Starts from the groups whose GroupId equals the followed category id.
            allGroups.addAll(dm.find(groupsData.class, "GroupId", allFollows.get(i).getCatId()));
            // The list grows while iterating, so sub-groups of sub-groups are collected too
            for (int j = 0; j < allGroups.size(); j++) {
                allGroups.addAll(dm.find(groupsData.class, "ParentID", allGroups.get(j).getGroupId()));
            }
            ArrayList<eventPlaceCategoryData> allConnectors = new ArrayList<eventPlaceCategoryData>();
            for (int j = 0; j < allGroups.size(); j++) {
                HashSet<eventPlaceCategoryData> mHash = new HashSet<eventPlaceCategoryData>();
                // Takes the type 2 connectors of each group. The HashSet removes duplicates within
                // one group as eventPlaceCategoryData's equals and hashCode define them, but a
                // connector found under two groups is kept twice, and the set does not keep the
                // query order.
                mHash.addAll(dm.findByQuery(eventPlaceCategoryData.class, "categoryId=" + allGroups.get(j).getGroupId() + " and type=2"));
                allConnectors.addAll(mHash);
            }
            allData = new ArrayList<dashboardData>();

            // Header row built from the follow record and linked as cat-<catId>.
            allData.add(new dashboardData(
                            allFollows.get(i).getCatId(),
                            allFollows.get(i).getGroupTitle(),
                            "",
                            "cat-" + allFollows.get(i).getCatId(),
                            allFollows.get(i).getGroupIcon()
                    )
            );
            myPreference mPref = new myPreference(mContext);

            for (int j = 0; j < allConnectors.size(); j++) {
                // getFirstTimeUpdate decides whether each event is looked up in eventData or in
                // eventDataNew; apart from that, the two branches build the same row.
                if (mPref.getFirstTimeUpdate()) {
                    try {
                        // get(0) throws on an empty result, so a connector with no stored event is
                        // logged and skipped.
                        eventData mEvent = dm.find(eventData.class, "eventId", allConnectors.get(j).getEventPlaceId()).get(0);
                        allData.add(new dashboardData(
                                        mEvent.getEventId(),
                                        mEvent.getEventTitle(),
                                        "",
                                        "event-" + mEvent.getEventId(),
                                        mEvent.getEventImage()
                                )
                        );
                        // The loop stops after the first event added from index 4 on, giving at
                        // most five events; a failed lookup there lets the next connector fill in.
                        if (j >= 4) {
                            break;
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "Error ... No Such Event");
                    }
                } else {
                    try {
                        eventDataNew mEvent = dm.find(eventDataNew.class, "eventId", allConnectors.get(j).getEventPlaceId()).get(0);
                        allData.add(new dashboardData(
                                        mEvent.getEventId(),
                                        mEvent.getEventTitle(),
                                        "",
                                        "event-" + mEvent.getEventId(),
                                        mEvent.getEventImage()
                                )
                        );
                        if (j >= 4) {
                            break;
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "Error ... No Such Event");
                    }
                }
            }
            // Each favorite list ends with at most one otherpage ad for its category, as in
            // beginParsingFavoriteView.
            addAdvertisementBetweenFavorites(allData, allFollows.get(i).getCatId());
            allDashboardData.add(allData);
        }

        if (dm.isOpen()) {
            dm.close();
        }
        return (allDashboardData);
    }
}
