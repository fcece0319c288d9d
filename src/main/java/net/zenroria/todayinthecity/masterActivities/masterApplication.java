/*
 * Process-wide state whose static members all go through the instance onCreate stores, so none of
 * them works before onCreate has run. Events and places live in two lazily read lists guarded by
 * the masterApplication.class lock; static synchronized getters hold the same lock.
 * setExpListAdapter empties those lists after a database change, and setMainData overwrites them
 * from a server reply without touching the database. Fonts, the token and the trackers are
 * per-instance caches, each behind its own lock.
 */
package net.zenroria.todayinthecity.masterActivities;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.ExpandableListAdapter;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.Adapter.expandable_Right_Drawer_Adapter;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.eventData;
import net.zenroria.todayinthecity.dbConfig.placesData;
import net.zenroria.todayinthecity.jsonParser.parserEvents;
import net.zenroria.todayinthecity.jsonParser.parserPlaces;

import org.json.JSONObject;

/**
 * The application class named in the manifest. It holds what the whole process shares: the fonts,
 * the server token, the right-drawer adapter, the in-memory event and place lists, the image
 * options for tiles, the running flag of the dashboard and the analytics tracker. The static
 * members work through the running instance, which onCreate stores.
 */
public class masterApplication extends Application {
    private static final String TAG = "masterApplication";

    //FONTS (asset paths, passed to getCustomFont)
    public static final String FONT_BYEKAN = "fonts/b_yekan.TTF";
    public static final String FONT_BTERAFIC = "fonts/yn.ttf";

    /**
     * Analytics property of the app tracker. The tree does not carry the real id, so hits are
     * only logged (dry run), not sent.
     */
    private static final String PROPERTY_ID = "UA-00000000-1";

    /**
     * The running application, set in onCreate. The static members read the context from it.
     */
    private static masterApplication mInstance;

    /**
     * True while the dashboard is in front (set in its onResume, cleared in its onDestroy).
     * updateAll skips its background update while it is set.
     */
    public static volatile boolean isAppRunning = false;

    /**
     * These are shared by all threads under the class lock. The list fields are null until first
     * read, and setExpListAdapter sets them back to null.
     */
    private static ExpandableListAdapter drawerAdapter;
    private static DisplayImageOptions specialDisplayImageOption;
    private static ArrayList<eventData> allEvents;
    private static ArrayList<placesData> allPlaces;

    /**
     * Keyed by asset path and guarded by locking the map itself.
     */
    private final HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();
    /**
     * Guarded by this instance's lock, which getTracker holds.
     */
    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    /**
     * Guarded by the instance lock; it is never null, because setToken turns null into "".
     */
    private String mToken = "";

    /**
     * APP_TRACKER is the only constant, so mTrackers holds at most one tracker.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // mInstance must be set first: setExpListAdapter and readAll pass it as the Context and
        // would get null if called before this line.
        mInstance = this;
        initImageLoader(getApplicationContext());
    }

    public static masterApplication getInstance() {
        return mInstance;
    }

    private static void initImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton that can be initialised only once. The check
        // skips setup when it is already done.
        if (imageLoader.isInited())
            return;
        // Loader threads run two steps below normal priority. LIFO serves the newest request
        // first. The disk cache is capped at 50 * 1024 * 1024 = 52428800 bytes, with files named
        // by the MD5 of the URI. Only one size of each image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        imageLoader.init(config);
    }

    /******************************************************************/
    /*****************FONTS********************************************/
    /******************************************************************/

    /**
     * Loads the font at the given asset path once and hands out the same Typeface afterwards.
     */
    public Typeface getCustomFont(String fontPath) {
        // The lock makes the lookup and the put one step, so two threads asking for the same path
        // get the same Typeface and the asset is decoded once. If createFromAsset throws, nothing
        // is cached.
        synchronized (fonts) {
            Typeface mFont = fonts.get(fontPath);
            if (mFont == null) {
                mFont = Typeface.createFromAsset(getAssets(), fontPath);
                fonts.put(fontPath, mFont);
            }
            return mFont;
        }
    }

    /******************************************************************/
    /*****************TOKEN********************************************/
    /******************************************************************/

    /**
     * The token cached for this process; "" until one has been fetched.
     */
    public synchronized String getToken() {
        return mToken;
    }

    public synchronized void setToken(String token) {
        // Because null is stored as "", getToken never returns null and callers can test length(),
        // as the start test does for the 32-character token.
        mToken = (token == null) ? "" : token;
    }

    /******************************************************************/
    /*****************RIGHT DRAWER*************************************/
    /******************************************************************/

    /**
     * Rebuilds the drawer adapter from the stored groups. Called after the database has changed
     * (first run, update, city change), so the cached events and places are dropped too and are
     * read again on their next use. It may run off the UI thread.
     */
    public static void setExpListAdapter() {
        // The adapter is built before the lock is taken, so its construction does not hold up
        // getAllEvents and getAllPlace, which wait on this same class lock.
        ExpandableListAdapter mAdapter = new expandable_Right_Drawer_Adapter(mInstance);
        synchronized (masterApplication.class) {
            // The adapter is swapped and both lists cleared in one locked step, so no reader sees
            // the new adapter alongside lists read before the change.
            drawerAdapter = mAdapter;
            allEvents = null;
            allPlaces = null;
        }
    }

    /**
     * The drawer adapter last built by setExpListAdapter, built now if there is none yet.
     */
    public ExpandableListAdapter getDrawerAdapter() {
        // The check is made under the lock, but the build happens outside it. Two threads that
        // both find none may each build one; each then returns whichever was stored last. The
        // first build also clears both cached lists, since it goes through setExpListAdapter.
        synchronized (masterApplication.class) {
            if (drawerAdapter != null)
                return drawerAdapter;
        }
        setExpListAdapter();
        synchronized (masterApplication.class) {
            return drawerAdapter;
        }
    }

    /******************************************************************/
    /*****************EVENTS AND PLACES********************************/
    /******************************************************************/

    /**
     * Every stored event, read from the database on first use. The same list is returned until
     * setExpListAdapter or setMainData replaces it.
     */
    public static synchronized ArrayList<eventData> getAllEvents() {
        // readAll runs while the class lock is held, so a concurrent setMainData or
        // setExpListAdapter waits until the list is assigned. All callers share the returned list
        // object, so a change made to it is seen by every later caller.
        if (allEvents == null)
            allEvents = readAll(eventData.class);
        return allEvents;
    }

    /**
     * Every stored place, read from the database on first use. The same list is returned until
     * setExpListAdapter or setMainData replaces it.
     */
    public static synchronized ArrayList<placesData> getAllPlace() {
        // Same scheme as getAllEvents, on its own field but under the same lock.
        if (allPlaces == null)
            allPlaces = readAll(placesData.class);
        return allPlaces;
    }

    /**
     * Opens the store only if it is closed, and closes it again only in that case, so a caller
     * that holds it open is not cut off.
     */
    private static <T> ArrayList<T> readAll(Class<T> type) {
        ArrayList<T> result = null;
        DataManager dm = DataManager.getInstance(mInstance);
        // This records whether this call opened the store, so finally closes only a store it
        // opened itself. A caller's open store stays open.
        boolean opened = false;
        try {
            if (!dm.isOpen()) {
                dm.open();
                opened = true;
            }
            result = dm.getAll(type);
        } catch (Exception e) {
            Log.e(TAG, "reading " + type.getSimpleName() + " failed", e);
        } finally {
            if (opened && dm.isOpen())
                dm.close();
        }
        // A null from getAll, or any exception, ends in an empty list, so callers never receive
        // null. A failed read therefore looks like an empty table.
        return (result == null) ? new ArrayList<T>() : result;
    }

    /**
     * Takes the combined update reply ("NewPlace" / "allplace" and "NewEvents" / "allevent") and
     * makes its places and events the in-memory lists. Sections that are absent leave their list
     * as it was.
     */
    public void setMainData(JSONObject jsonObject) {
        // A null reply leaves both lists as they were.
        if (jsonObject == null)
            return;
        try {
            // An absent or JSON-null "NewPlace" leaves allPlaces alone, while a present "allplace"
            // that is null empties it. For example, {"NewPlace":{"allplace":null}} gives an empty
            // place list and keeps the events.
            if (jsonObject.has("NewPlace") && !jsonObject.isNull("NewPlace")) {
                JSONObject mObject = jsonObject.getJSONObject("NewPlace");
                if (mObject.has("allplace")) {
                    // Parsing runs outside the lock, and only the assignment is locked, so readers
                    // wait for the swap but not for the parse.
                    ArrayList<placesData> list = mObject.isNull("allplace") ? new ArrayList<placesData>()
                            : new parserPlaces(this).beginParsing(mObject.getJSONArray("allplace"));
                    synchronized (masterApplication.class) {
                        // Only memory changes here. The next setExpListAdapter drops this list,
                        // and getAllPlace then reads the stored rows again.
                        allPlaces = list;
                    }
                }
            }
            // The same rules apply to the events section: an absent or JSON-null "NewEvents"
            // changes nothing, and a null "allevent" empties the list.
            if (jsonObject.has("NewEvents") && !jsonObject.isNull("NewEvents")) {
                JSONObject mObject = jsonObject.getJSONObject("NewEvents");
                if (mObject.has("allevent")) {
                    ArrayList<eventData> list = mObject.isNull("allevent") ? new ArrayList<eventData>()
                            : new parserEvents(this).beginParsing(mObject.getJSONArray("allevent"));
                    synchronized (masterApplication.class) {
                        allEvents = list;
                    }
                }
            }
        } catch (Exception e) {
            // A failure in the events part comes after the places were already swapped, so the two
            // lists can then come from different replies.
            Log.e(TAG, "setMainData", e);
        }
    }

    /******************************************************************/
    /*****************IMAGES*******************************************/
    /******************************************************************/

    /**
     * Options for tile and list images: stub while loading or without a URI, error picture on
     * failure, memory and disk cache, RGB_565.
     */
    public static synchronized DisplayImageOptions getSpecialDisplayImageOption() {
        // The options are built on the first call and the same object is returned afterwards; the
        // lock keeps two first calls from building two.
        if (specialDisplayImageOption == null) {
            // EXACTLY scales the image to exactly the target size. RGB_565 uses 2 bytes per pixel
            // against 4 for ARGB_8888, halving bitmap memory. considerExifParams applies the
            // photo's EXIF orientation.
            specialDisplayImageOption = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_stub)
                    .showImageForEmptyUri(R.drawable.ic_stub)
                    .showImageOnFail(R.drawable.ic_error)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return specialDisplayImageOption;
    }

    /******************************************************************/
    /*****************ANALYTICS****************************************/
    /******************************************************************/

    /**
     * One tracker per name, made on first request.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        // The instance lock makes the lookup and the creation one step, so each name gets exactly
        // one tracker.
        Tracker t = mTrackers.get(trackerId);
        if (t == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Dry run is set on the shared GoogleAnalytics instance, so it holds for every tracker
            // in the process, not only this one.
            analytics.setDryRun(true);
            t = analytics.newTracker(PROPERTY_ID);
            mTrackers.put(trackerId, t);
        }
        return t;
    }
}
