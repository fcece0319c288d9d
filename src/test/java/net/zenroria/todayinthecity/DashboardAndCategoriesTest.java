/*
 * Robolectric tests that drive the city guide's dashboard, right drawer, category screen and
 * search screen from start to finish, after replaying the app's first visit and full download.
 * Almost every test begins with firstVisitDone, launches a screen, then polls with waitFor until
 * the asynchronous server work shows up as views, toasts or dialogs. The private helpers flatten
 * view trees, build list rows through their adapters and check the next started intent, so
 * assertions rest on view tags and texts rather than on layout positions. DataManager is a shared
 * singleton: each use opens it, reads or adds rows, and closes it again. The last tests check
 * smaller pieces directly: the tab strip, the scroll listener, the connection check, comparators,
 * the ads helper and the drawer refresh.
 */
package net.zenroria.todayinthecity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.icu.util.IslamicCalendar;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.afkar.sundatepicker.tool.JDF;
import com.ixvevik.utils.calendar.CivilDate;
import com.ixvevik.utils.calendar.DateConverter;
import com.ixvevik.utils.calendar.PersianDate;
import com.viewpagerindicator.IconPagerAdapter;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.Adapter.CustomExpandable;
import net.zenroria.todayinthecity.Adapter.expandable_Right_Drawer_AdapterORIGINAL;
import net.zenroria.todayinthecity.customClass.customHorizontalScrollView;
import net.zenroria.todayinthecity.customClass.ixvevikConnection;
import net.zenroria.todayinthecity.customClass.rrScrollView.ixveVikScrollListener;
import net.zenroria.todayinthecity.customClass.rrScrollView.ixveVikScrollView;
import net.zenroria.todayinthecity.dashboardTabs.dashboardFragment_Favorite;
import net.zenroria.todayinthecity.dashboardTabs.dashboardFragment_Top;
import net.zenroria.todayinthecity.dbConfig.advertisementData;
import net.zenroria.todayinthecity.dbConfig.categoryData;
import net.zenroria.todayinthecity.dbConfig.cityData;
import net.zenroria.todayinthecity.dbConfig.dashboardData;
import net.zenroria.todayinthecity.dbConfig.eventData;
import net.zenroria.todayinthecity.dbConfig.eventPlaceCategoryData;
import net.zenroria.todayinthecity.dbConfig.followData;
import net.zenroria.todayinthecity.dbConfig.groupsData;
import net.zenroria.todayinthecity.dbConfig.placesData;
import net.zenroria.todayinthecity.dbConfig.visitData;
import net.zenroria.todayinthecity.fragments.categoryListFragment;
import net.zenroria.todayinthecity.functions.TimeCalculator;
import net.zenroria.todayinthecity.functions.UpdateDrawerData;
import net.zenroria.todayinthecity.functions.advertisementHelper;
import net.zenroria.todayinthecity.functions.myPreference;
import net.zenroria.todayinthecity.functions.updateAll;
import net.zenroria.todayinthecity.masterActivities.masterApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 9: the dashboard, the action bar and right drawer, the category screen and the search screen, run
 * against the backend stand-in after the app's own first visit and full download.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardAndCategoriesTest extends AppTest {

    /**
     * The first visit as the app runs it: Splash (token, weather, seed database), the city prefs the first
     * visit stores for Mashhad, then the full download that Activity_Update runs (updateAll.beginNewUpdateTAKEALL
     * and what Activity_Update's listener does on complete).
     */
    private void firstVisitDone() throws Exception {
        // Building Activity_Splash with setup() runs its whole start-up. The assertion that it
        // then starts Activity_FirstTimeVisit proves the first-visit branch was taken rather than
        // the returning-user one.
        Robolectric.buildActivity(Activity_Splash.class).setup();
        assertEquals(Activity_FirstTimeVisit.class.getName(), nextStarted().getComponent().getClassName());
        final myPreference pref = new myPreference(app());
        // The stored weather temperature is the sign that splash's background work has finished.
        // Reading the seeded city before that point could race with the seeding.
        waitFor(() -> !pref.getWeatherTemp().equals(""));
        DataManager dm = DataManager.getInstance(app());
        dm.open();
        // City id 9 must exist in the seeded table. get(0) throws if the find returns nothing, so
        // a missing seed row fails here rather than later.
        cityData mashhad = dm.find(cityData.class, "cityId", 9).get(0);
        // The manager is closed before download() runs, so the download never finds it already
        // opened by this test.
        dm.close();
        // Fills the six city prefs that later screens read, such as the city's longitude for
        // prayer times and its name on the drawer's city row.
        pref.setCityName(mashhad.getName());
        pref.setCityId(mashhad.getCityId());
        pref.setCityImage(mashhad.getImageURL());
        pref.setCityLat(String.valueOf(mashhad.getLat()));
        pref.setCityLon(String.valueOf(mashhad.getLon()));
        pref.setCityPhoneCode(mashhad.getCityPhone());
        download();
        // what Activity_Update does on complete
        pref.setFirstActivityStatue(false);
        // Runs only after the download and the status flag, in the same order as the update
        // screen's completion, so whatever it builds sees the downloaded rows.
        masterApplication.setExpListAdapter();
        // AppInfo, asked after the download, stores the server's app version
        waitFor(() -> app().getSharedPreferences("appVersion", Context.MODE_PRIVATE).contains("serverV"));
    }

    /** A group picked on the first visit's favourites page, stored as Activity_FirstTimeVisit.newEnterApp does. */
    private void followAsFirstVisit(int groupId) {
        // Gives the dashboard's favourites page a followed group. Without one, the favourites list
        // would have no row to inspect.
        DataManager dm = DataManager.getInstance(app());
        dm.open();
        // The column is named "GroupId" with a capital G. get(0) fails the test if the group was
        // not downloaded.
        groupsData g = dm.find(groupsData.class, "GroupId", groupId).get(0);
        // The two zeros and the two empty strings are the remaining followData fields, left as a
        // first visit leaves them.
        dm.add(new followData(g.getGroupId(), 0, 0, g.getTitle(), g.getImageUrl(), "", ""));
        dm.close();
    }

    /**
     * Launches the dashboard and returns only once it has finished building.
     */
    private Activity_Dashboard dashboardShown() throws Exception {
        Activity_Dashboard dashboard = launch(Activity_Dashboard.class, new Intent(app(), Activity_Dashboard.class));
        // Both conditions are needed. The pager adapter appears before the tiles do, and the tile
        // tagged "date-0" appears only once the content frame's tiles have been built.
        waitFor(() -> ((ViewPager) dashboard.findViewById(R.id.view)).getAdapter() != null
                && dashboard.findViewById(R.id.content_frame).findViewWithTag("date-0") != null);
        return dashboard;
    }

    /**
     * Lists a view and all of its descendants in breadth-first order: the root, then its children,
     * then their children. The index loop runs over the list while it grows, so no recursion is
     * needed. Only views attached to the tree are found, not adapter rows that have not been made
     * yet.
     */
    private static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        for (int i = 0; i < out.size(); i++) {
            if (out.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) out.get(i);
                for (int j = 0; j < g.getChildCount(); j++)
                    out.add(g.getChildAt(j));
            }
        }
        return out;
    }

    /**
     * Returns the first view in breadth-first order whose tag equals the string. Views with a null
     * tag never match, because equals is called on the expected string.
     */
    private static View tagged(View root, String tag) {
        for (View v : all(root))
            if (tag.equals(v.getTag()))
                return v;
        // Throwing AssertionError rather than returning null makes a missing tile fail the test
        // with its tag in the message.
        throw new AssertionError("no view tagged " + tag);
    }

    /**
     * Matches the whole text exactly. Buttons are TextView subclasses, so this also finds dialog
     * buttons by their labels.
     */
    private static TextView withText(View root, String text) {
        for (View v : all(root))
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
                return (TextView) v;
        throw new AssertionError("no text " + text);
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * ShadowDialog keeps the most recently created dialog, even after it is dismissed. The
     * isShowing check makes sure it is the one on screen now.
     */
    private static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        assertTrue("dialog not showing", d.isShowing());
        return d;
    }

    /**
     * Uses the decor view so searches cover the whole dialog window, including the title and the
     * button bar as well as the custom content.
     */
    private static View content(Dialog d) {
        return d.getWindow().getDecorView();
    }

    /** The rows of a list as its adapter makes them (rows are made on demand, most are off screen). */
    private static List<View> rows(ListView list) {
        // Rows built this way are detached from the list. performClick on them reaches only
        // listeners set on the row view itself, never the ListView's item-click listener.
        List<View> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // A ListView with headers or footers wraps its adapter, and the count includes them. The
        // range therefore runs from the header count to the count minus the footers.
        for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++)
            out.add(a.getView(i, null, list));
        return out;
    }

    /**
     * Walks the same range as rows, so index i here and index i in rows() refer to the same item.
     * The tests rely on this with tags.indexOf.
     */
    private static List<String> rowTags(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++)
            out.add(((categoryData) a.getItem(i)).getTag());
        return out;
    }

    /**
     * Takes the next started intent off the queue and checks it targets the given class. Each call
     * therefore consumes exactly one start, in order.
     */
    private Intent started(Class<?> activity) throws Exception {
        Intent next = nextStarted();
        assertEquals(activity.getName(), next.getComponent().getClassName());
        return next;
    }

    // ---------------------------------------------------------------------------------------------
    // Dashboard

    @Test
    public void dashboardFillsItsThreePagesFromTheServerAndStoresTheTiles() throws Exception {
        // A followed group is set up before launch so the favourites page has something to show.
        firstVisitDone();
        followAsFirstVisit(1);
        Activity_Dashboard dashboard = dashboardShown();
        ViewPager pager = (ViewPager) dashboard.findViewById(R.id.view);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager opens on its middle page, index 1 of the three.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0, ((IconPagerAdapter) pager.getAdapter()).getIconResId(1)); // the tabs have no icons

        DataManager dm = DataManager.getInstance(app());
        dm.open();
        List<String> stored = new ArrayList<>();
        // Tiles for the main page are stored with Description "main". Their tags join kind, id and
        // label with dashes, such as "place-2-" followed by the place's label.
        for (dashboardData d : dm.find(dashboardData.class, "Description", "main"))
            stored.add(d.getTag());
        // Rows of the top page's first topic are stored under "top0". More than one row means the
        // topic header plus at least one event.
        int lastTopics = dm.find(dashboardData.class, "Description", "top0").size();
        dm.close();
        assertTrue(stored.toString(), stored.contains("event-101-موسیقی-11"));
        assertTrue(stored.toString(), stored.contains("place-2-موزه"));
        assertTrue(stored.toString(), stored.contains("category-1-فرهنگی و هنری"));
        assertTrue(stored.toString(), stored.contains("today-0-رویدادهای امروز"));
        assertTrue("'last' header and its events stored", lastTopics > 1);
        // A fetch that succeeds stamps the dashboard's last visit time, so a positive value shows
        // the page came from a fresh server reply.
        assertTrue(new myPreference(app()).getDashboardLastVisitTime() > 0);

        View frame = dashboard.findViewById(R.id.content_frame);
        // Each stored tag must also exist as a view in the content frame. tagged throws on the
        // first one that is missing.
        for (String tag : stored)
            tagged(frame, tag);
        // The pager holds exactly three fragments. Favourites and top are picked out by type, and
        // the code below casts their root views to ListView.
        List<Fragment> pages = dashboard.getSupportFragmentManager().getFragments();
        assertEquals(3, pages.size());
        View favourites = null, top = null;
        for (Fragment f : pages) {
            if (f instanceof dashboardFragment_Favorite)
                favourites = f.getView();
            if (f instanceof dashboardFragment_Top)
                top = f.getView();
        }
        // favourites: the followed group with events of its sub-groups
        View favouriteRow = rows((ListView) favourites).get(0);
        // The followed group's row carries a "cat-1" header with the group's title, followed by
        // its sub-groups' events such as 101.
        withText(tagged(favouriteRow, "cat-1"), "فرهنگی و هنری");
        tagged(favouriteRow, "event-101");
        // top lists: a header tile per topic, then its events
        List<View> topRows = rows((ListView) top);
        // The six rows are the topic headers and their events as the top page's adapter lays them
        // out.
        assertEquals(6, topRows.size());
        withText(tagged(topRows.get(0), "last"), "تازه ترین ها");
    }

    @Test
    public void dateTileShowsTodayInThreeCalendarsAndTheStoredWeather() throws Exception {
        firstVisitDone();
        Activity_Dashboard dashboard = dashboardShown();
        // Waits for nothing extra, because dashboardShown already waited for this tile.
        View date = tagged(dashboard.findViewById(R.id.content_frame), "date-0");

        // today's Persian date by the app's calendar (its conversions are checked on known dates in UtilitiesTest)
        PersianDate persian = DateConverter.civilToPersian(new CivilDate());
        String[] persianMonths = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان", "آذر",
                "دی", "بهمن", "اسفند"};
        assertEquals(String.valueOf(persian.getDayOfMonth()), text(date, R.id.textView_day));
        // Persian months are numbered from 1, hence the minus one. Month 1 maps to the first name
        // in the array.
        assertEquals(persianMonths[persian.getMonth() - 1], text(date, R.id.textView_month));

        LocalDate today = LocalDate.now();
        String[] gregorianMonths = {"ژانویه", "فوریه", "مارس", "آوریل", "مه", "ژوئن", "ژوئیه", "اوت", "سپتامبر", "اکتبر",
                "نوامبر", "دسامبر"};
        // The Gregorian line is the day number, a space, then the month name, with months also
        // numbered from 1.
        assertEquals(today.getDayOfMonth() + " " + gregorianMonths[today.getMonthValue() - 1], text(date, R.id.textView_miladi));

        // the arithmetic Hijri calendar may differ by a day from the sighted one
        String[] hijriMonths = {"محرم", "صفر", "ربیع‌الاول", "ربیع‌الثانی", "جمادی‌الاول", "جمادی‌الثانی", "رجب",
                "شعبان", "رمضان", "شوال", "ذی‌القعده", "ذی‌الحجه"};
        List<String> hijri = new ArrayList<>();
        // Builds the civil Hijri date for yesterday, today and tomorrow, and accepts the tile if
        // it shows any of the three.
        for (int shift = -1; shift <= 1; shift++) {
            IslamicCalendar h = new IslamicCalendar();
            // shift is an int but 86400000L is a long, so the product is a long. A shift of -1
            // moves the clock back exactly one day.
            h.setTimeInMillis(System.currentTimeMillis() + shift * 86400000L);
            h.setCalculationType(
                    IslamicCalendar.CalculationType.ISLAMIC_CIVIL);
            // IslamicCalendar.MONTH counts from 0, so the month value indexes the array directly
            // with no minus one.
            hijri.add(h.get(IslamicCalendar.DAY_OF_MONTH) + " " + hijriMonths[h.get(IslamicCalendar.MONTH)]);
        }
        assertTrue(text(date, R.id.textView_hejri) + " not in " + hijri, hijri.contains(text(date, R.id.textView_hejri)));

        // Mashhad in the seed: 21.5, min 15, max 26
        assertEquals("22", text(date, R.id.textView_title));
        // The minimum and maximum are shown as whole degrees, each followed by a degree sign and
        // separated by a slash.
        assertEquals("15°/26°", text(date, R.id.textView_min_max));
        assertEquals(View.VISIBLE, date.findViewById(R.id.imageView).getVisibility());
    }

    @Test
    public void tappingTilesOpensWhatTheirTagsNameAndTheDateTileThePrayerTimes() throws Exception {
        firstVisitDone();
        Activity_Dashboard dashboard = dashboardShown();
        View frame = dashboard.findViewById(R.id.content_frame);

        // The event tile passes its id, 101 from the tag, as a String extra named "id".
        tagged(frame, "event-101-موسیقی-11").performClick();
        Intent event = started(Activity_Rooydad.class);
        assertEquals("101", event.getStringExtra("id"));
        tagged(frame, "place-2-موزه").performClick();
        assertEquals("2", started(Activity_Makan.class).getStringExtra("id"));
        tagged(frame, "category-1-فرهنگی و هنری").performClick();
        // Category tiles pass "cat" as a long, so getLongExtra with a -1 default tells a missing
        // extra apart from the real id.
        assertEquals(1L, started(Activity_Categories.class).getLongExtra("cat", -1));
        // Special tiles open the same category screen. They send the list's name in "special" and
        // cat 0.
        tagged(frame, "today-0-رویدادهای امروز").performClick();
        Intent special = started(Activity_Categories.class);
        assertEquals("today", special.getStringExtra("special"));
        assertEquals(0L, special.getLongExtra("cat", -1));

        // The "last" header of the top page is a row built by rows(), so its click must come from
        // a listener on the header view itself.
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            if (f instanceof dashboardFragment_Top) {
                tagged(rows((ListView) f.getView()).get(0), "last").performClick();
                assertEquals("last", started(Activity_Categories.class).getStringExtra("special"));
            }
        }

        tagged(frame, "date-0").performClick();
        // Idling the main looper runs the work the click posted, which shows the prayer-times
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        View pray = content(shownDialog());
        // Dhuhr is solar noon at the city's longitude (equation of time, NOAA approximation)
        double lon = Double.parseDouble(new myPreference(app()).getCityLon());
        int n = LocalDate.now().getDayOfYear();
        // On day 81, b is 0, so eot = −7.53 minutes and noon comes about 7.5 minutes later than
        // the plain longitude term gives.
        double b = 2 * Math.PI * (n - 81) / 364.0;
        double eot = 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
        // The offset is taken at the current instant, so daylight saving in effect today is
        // included. Milliseconds divided by 60000 gives minutes.
        double offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000.0;
        // The double modulo maps any result into 0..1439. For example, −30 % 1440 is −30; adding
        // 1440 gives 1410, and 1410 % 1440 stays 1410.
        double noon = ((720 - 4 * lon - eot + offset) % 1440 + 1440) % 1440;
        String[] zohr = text(pray, R.id.textView_azan_zohr).split(":");
        // "HH:mm" is turned into minutes after midnight ("12:05" becomes 725) and compared with a
        // 3-minute tolerance for the approximation.
        assertEquals(noon, Integer.parseInt(zohr[0]) * 60 + Integer.parseInt(zohr[1]), 3);
        // The other five times are checked only for their two-digit hour and minute shape, not for
        // their values.
        for (int id : new int[]{R.id.textView_azan_morning, R.id.textView_azan_sunshine, R.id.textView_azan_sunset,
                R.id.textView_azan_maghreb, R.id.textView_azan_nimeshabsharei})
            assertTrue(text(pray, id).matches("[0-2]\\d:[0-5]\\d"));
    }

    @Test
    public void storedBannerTileCountsAVisitAndOpensItsLink() throws Exception {
        firstVisitDone();
        // a banner row as parserDashboard stores it: "banner-<controlId>-<link>"
        DataManager dm = DataManager.getInstance(app());
        dm.open();
        // The other fields are zero or empty. The tag's middle part, 7, is the control id and the
        // part after it is the link.
        dm.add(new dashboardData(0, "", "main", "banner-7-shop.example", ""));
        dm.close();
        // Stamps the same last-visit pref that a successful fetch sets, before the dashboard is
        // launched.
        new myPreference(app()).setDashboardLastVisitTime();
        Activity_Dashboard dashboard = dashboardShown();
        View frame = dashboard.findViewById(R.id.content_frame);
        // The event tile is looked up first to show that the dashboard also built the regular
        // stored tiles alongside the added banner.
        tagged(frame, "event-101-موسیقی-11");
        tagged(frame, "banner-7-shop.example").performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://shop.example", browser.getDataString());
        dm.open();
        // The click also records one visitData row of type 3, separate from the browser intent.
        assertEquals(1, dm.findByQuery(visitData.class, "type=3").size());
        dm.close();
    }

    @Test
    public void withoutAConnectionStoredTilesOrWithNoneTheConnectionDialogShow() throws Exception {
        firstVisitDone();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the default network inactive, which the app's connection check reads (see
        // connectionCheckSeesANetworkThatWentDown).
        shadowOf(cm).setDefaultNetworkActive(false);
        long visit = new myPreference(app()).getDashboardLastVisitTime();
        Activity_Dashboard dashboard = dashboardShown();
        tagged(dashboard.findViewById(R.id.content_frame), "place-1-پارک");
        // An unchanged last-visit time shows no fetch succeeded, so the tiles shown came from the
        // database.
        assertEquals(visit, (long) new myPreference(app()).getDashboardLastVisitTime());
        // With stored tiles the offline dashboard shows no connection dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        DataManager dm = DataManager.getInstance(app());
        dm.open();
        // Deletes every stored tile by its index, so the next launch has neither network nor
        // tiles.
        for (dashboardData d : dm.getAll(dashboardData.class))
            dm.delete(dashboardData.class, d.getIndex());
        dm.close();
        // launch is used instead of dashboardShown, because with no tiles the date tile never
        // appears and that wait would never end.
        Activity_Dashboard nothingStored = launch(Activity_Dashboard.class, new Intent(app(), Activity_Dashboard.class));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = shownDialog();
        withText(content(dialog), "اشکال در ارتباط ...");

        // The dismiss button of the connection dialog finishes the dashboard instead of leaving an
        // empty screen.
        withText(content(dialog), "بیخیال").performClick();
        assertTrue(nothingStored.isFinishing());
    }

    @Test
    public void failedRequestShowsTheStoredTiles() throws Exception {
        firstVisitDone();
        // the server rejects a request sealed with a token it never issued
        ((masterApplication) app()).setToken("0123456789abcdef0123456789abcdef");
        Activity_Dashboard withStored = dashboardShown();
        tagged(withStored.findViewById(R.id.content_frame), "place-1-پارک");
        // A failed request with tiles in the database falls back to them silently, just like being
        // offline.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialogThatOpensTheDownload() throws Exception {
        firstVisitDone();
        myPreference pref = new myPreference(app());
        // After firstVisitDone the stored server version must not count as newer. Otherwise the
        // dialog below would prove nothing.
        assertFalse("AppInfo gave the app's own version", pref.newUpdateAvailable());
        // what appVersionHelper stores from a newer AppInfo reply
        pref.setServerAppVersion(2);
        pref.setAppDownloadLink("apk/today.apk");
        dashboardShown();
        Dialog dialog = shownDialog();
        withText(content(dialog), "بروزرسانی");
        withText(content(dialog), "بی خیال");
        withText(content(dialog), "دریافت نسخه جدید").performClick();
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The stored relative path is joined to the app's download host to form the intent data.
        assertEquals("http://app.example/apk/today.apk", download.getDataString());
    }

    // ---------------------------------------------------------------------------------------------
    // Action bar and right drawer

    private static void clickGroup(ExpandableListView list, int group) {
        // The packed group position is turned into a flat list position, and the id is passed as
        // the adapter reports it. The view is null, so this only works if the click handling does
        // not need the row view.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)),
                list.getExpandableListAdapter().getGroupId(group));
        // Idling runs the expand, collapse or start work the click posted, so the caller can
        // assert on it straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickChild(ExpandableListView list, int group, int child) {
        // A child has a flat position only while its group is expanded, so callers click the group
        // first, as the drawer test does.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)),
                list.getExpandableListAdapter().getChildId(group, child));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the drawer's slide run to its end, as frames drawn over time would. */
    private static void settle(DrawerLayout drawer) {
        // 60 steps of 20 ms simulate 1.2 seconds of frames. computeScroll advances the drawer's
        // drag animation one step each time.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private static String latestToast() {
        // String.valueOf turns "no toast yet" into the text "null", so equals and startsWith in
        // the waits never hit a NullPointerException.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerListsTheCitysGroupsAndAChildOpensItsCategory() throws Exception {
        firstVisitDone();
        Activity_Dashboard dashboard = dashboardShown();
        View bar = dashboard.getSupportActionBar().getCustomView();
        // The top icon toggles the right drawer. The same click later closes it again.
        bar.findViewById(R.id.imageView_topdrawer).performClick();
        settle(dashboard.mDrawerLayout);
        assertTrue(dashboard.mDrawerLayout.isDrawerOpen(Gravity.RIGHT));
        // the content slides aside with the drawer
        assertTrue(dashboard.findViewById(R.id.content_frame).getTranslationX() < 0);
        bar.findViewById(R.id.imageView_topdrawer).performClick();
        settle(dashboard.mDrawerLayout);
        // isDrawerVisible is used for the close check because it is false only once the slide has
        // fully ended.
        assertFalse(dashboard.mDrawerLayout.isDrawerVisible(Gravity.RIGHT));

        CustomExpandable list = (CustomExpandable) dashboard.findViewById(R.id.expandableListView);
        ExpandableListAdapter drawer = list.getExpandableListAdapter();
        // The city's four category groups come first, followed by five fixed rows that open other
        // screens.
        String[] groups = {"فرهنگی و هنری", "ورزشی", "گردشگری", "کافه و رستوران", "معرفی به دوستان", "معرفی مکان جدید",
                "معرفی رویداد جدید", "درباره ما", "تنظیمات"};
        assertEquals(groups.length, drawer.getGroupCount());
        for (int g = 0; g < groups.length; g++)
            assertEquals(groups[g], ((groupsData) drawer.getGroup(g)).getTitle());
        // The last fixed row has no children, so clicking it opens its screen instead of
        // expanding.
        assertEquals(0, drawer.getChildrenCount(8));

        clickGroup(list, 0);
        assertTrue(list.isGroupExpanded(0));
        // Group 0 has four children: first a row for the whole group, then its sub-groups, with
        // theatre (id 12) at index 2.
        assertEquals(4, drawer.getChildrenCount(0));
        assertEquals("نمایش همه", ((groupsData) drawer.getChild(0, 0)).getTitle());
        assertEquals("تئاتر", ((groupsData) drawer.getChild(0, 2)).getTitle());
        clickChild(list, 0, 2);
        Intent theatre = started(Activity_Categories.class);
        assertEquals(12L, theatre.getLongExtra("cat", -1));
        // FLAG_ACTIVITY_CLEAR_TOP is set, so repeated drawer picks reuse the stack instead of
        // piling up category screens.
        assertTrue((theatre.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        clickChild(list, 0, 0);
        // The first child opens the parent group itself, id 1, not a sub-group.
        assertEquals(1L, started(Activity_Categories.class).getLongExtra("cat", -1));
        // only one group stays expanded
        clickGroup(list, 2);
        assertTrue(list.isGroupExpanded(2));
        assertFalse(list.isGroupExpanded(0));
    }

    @Test
    public void fixedDrawerRowsOpenTheirScreensWhicheverGroupIsExpanded() throws Exception {
        firstVisitDone();
        Activity_Dashboard dashboard = dashboardShown();
        CustomExpandable list = (CustomExpandable) dashboard.findViewById(R.id.expandableListView);
        // Groups 5 to 8 map in order to these four screens.
        Class<?>[] screens = {Activity_SubmitNewPlace.class, Activity_SubmitNewRooydad.class, Activity_AboutUs.class,
                Activity_Setting.class};
        // Group 0 is expanded before each fixed row is clicked, so the rows are hit while a
        // category group is open.
        for (int i = 0; i < screens.length; i++) {
            clickGroup(list, 0);
            assertTrue(list.isGroupExpanded(0));
            clickGroup(list, 5 + i);
            started(screens[i]);
        }
        // The second pass clicks the fixed rows again with no re-expansion, in whatever expansion
        // state the first pass left.
        for (int i = 0; i < screens.length; i++) {
            clickGroup(list, 5 + i);
            started(screens[i]);
        }
    }

    @Test
    public void inviteAFriendChecksTheAddressAndSendsTheInvitation() throws Exception {
        firstVisitDone();
        Activity_Dashboard dashboard = dashboardShown();
        CustomExpandable list = (CustomExpandable) dashboard.findViewById(R.id.expandableListView);
        // Group 1 is expanded first so the invite row, group 4, is clicked while another group is
        // open.
        clickGroup(list, 1);
        clickGroup(list, 4);
        Dialog invite = shownDialog();
        withText(content(invite), "لطفا ایمیل دوست خود را وارد کنید");
        EditText mail = (EditText) invite.findViewById(R.id.editText);

        // An address with no "@" is rejected locally with a toast, and the dialog stays open for
        // another try.
        mail.setText("friend.example.com");
        withText(content(invite), "ارسال").performClick();
        assertEquals("لطفا ایمیل معتبر وارد نمایید", latestToast());
        assertTrue(invite.isShowing());

        // has an "@" but the server finds no valid address
        mail.setText("friend@home");
        withText(content(invite), "ارسال").performClick();
        // The dialog closes as soon as a plausible address is sent, before the server replies. The
        // wait then catches the failure toast.
        assertFalse(invite.isShowing());
        waitFor(() -> latestToast().equals("اشکال در ارسال دعوت نامه... لطفا بعدا دوباره امتحان نمایید"));

        // The row opens a new dialog each time, so a later attempt starts from a fresh one.
        clickGroup(list, 4);
        Dialog again = shownDialog();
        ((EditText) again.findViewById(R.id.editText)).setText("friend@example.com");
        withText(content(again), "ارسال").performClick();
        waitFor(() -> latestToast().equals("دعوت نامه با موفقیت ارسال شد"));
    }

    @Test
    public void drawerRowsOpenCitySearchAndTodaysMapAndTheBarShowsAnnouncements() throws Exception {
        firstVisitDone();
        Activity_Dashboard dashboard = dashboardShown();
        View city = dashboard.findViewById(R.id.layout_city);
        // The city row shows the name firstVisitDone stored in prefs.
        assertEquals("مشهد", text(city, R.id.textView_title));
        city.performClick();
        started(Activity_CityChoosing.class);
        dashboard.findViewById(R.id.layout_search).performClick();
        started(Activity_Search.class);
        dashboard.findViewById(R.id.layout_todaymap).performClick();
        // The today-map row opens samplemap with todayEvents set to true.
        assertTrue(started(samplemap.class).getBooleanExtra("todayEvents", false));

        View bar = dashboard.getSupportActionBar().getCustomView();
        bar.findViewById(R.id.imageView_search).performClick();
        started(Activity_Search.class);
        bar.findViewById(R.id.profile_picture_layout).performClick();
        // With no user signed in, the profile picture opens Activity_Sign.
        started(Activity_Sign.class);
        bar.findViewById(R.id.imageView2).performClick();
        Dialog announcements = shownDialog();
        withText(content(announcements), "اعلانات");
        ListView rows = null;
        // The loop keeps overwriting rows, so it ends on the last ListView found in breadth-first
        // order.
        for (View v : all(content(announcements)))
            if (v instanceof ListView)
                rows = (ListView) v;
        assertEquals(1, rows.getAdapter().getCount());
        // The single announcement row is built through the adapter, like rows(), and searched for
        // its title.
        withText(rows.getAdapter().getView(0, null, rows), "برنامه های هفته فرهنگی");
    }

    // ---------------------------------------------------------------------------------------------
    // Categories

    /** Seed schedule of the city's events in group 1 (culture): event id, its days from today. */
    private static final int[][] CULTURE_EVENTS = {{101, 0, 1}, {102, 2, 3}, {103, 0, 1, 2, 3}, {105, 8}};

    /**
     * Returns the tags of the culture events on the given day. Tomorrow gives offset 1, which
     * matches 101 and 103, giving "Event-101" and "Event-103". Category rows use a capital
     * "Event-", unlike the dashboard's lowercase tile tags.
     */
    private static List<String> eventsOn(LocalDate day) {
        long offset = ChronoUnit.DAYS.between(LocalDate.now(), day);
        List<String> out = new ArrayList<>();
        for (int[] e : CULTURE_EVENTS)
            for (int i = 1; i < e.length; i++)
                if (e[i] == offset)
                    out.add("Event-" + e[0]);
        return out;
    }

    /**
     * Sorts a copy and leaves the argument unchanged, so comparisons ignore order without
     * disturbing the adapter's list.
     */
    private static List<String> sorted(List<String> list) {
        List<String> out = new ArrayList<>(list);
        Collections.sort(out);
        return out;
    }

    /** The list of a tab ("رویدادها" events, "اماکن" places) of the category pager, null if there is no such tab. */
    private static ListView tab(Activity_Categories categories, String title) {
        // A tab is found by any TextView in a categoryListFragment whose text is the tab title.
        // The fragment must be added and have a view, so stale fragments are skipped.
        for (Fragment f : categories.getSupportFragmentManager().getFragments())
            if (f instanceof categoryListFragment && f.getView() != null
                    && f.isAdded() && all(f.getView()).stream().anyMatch(
                    v -> v instanceof TextView && ((TextView) v).getText().toString().equals(title)))
                return (ListView) f.getView().findViewById(R.id.listView3);
        // null means the tab does not exist at this moment. The waits use this while the pager
        // rebuilds after a day is picked.
        return null;
    }

    /**
     * Drops rows whose tags end in "-adv" and sorts the rest, so the result can be compared with
     * eventsOn.
     */
    private static List<String> eventTags(Activity_Categories categories) {
        List<String> out = new ArrayList<>();
        for (String tag : rowTags(tab(categories, "رویدادها")))
            if (!tag.endsWith("-adv"))
                out.add(tag);
        return sorted(out);
    }

    @Test
    public void categoryListsItsGroupsEventsByDayItsPlacesAndItsAdsAndOpensARow() throws Exception {
        firstVisitDone();
        // an ad of this group, as the download stores the server's "Control" rows
        DataManager dm = DataManager.getInstance(app());
        dm.open();
        // The ad row points at event 101, which is why the events list later starts with the extra
        // "Event-101-adv" row.
        dm.add(new advertisementData("کنسرت موسیقی سنتی", "", "otherpage", 9, 1, "موسیقی", "", "ده درصد تخفیف", 101, 1, 1));
        dm.close();
        Intent go = new Intent(app(), Activity_Categories.class);
        go.putExtra("cat", 1L);
        // Sets the same flag the drawer does, so the screen opens as it would from the drawer.
        go.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Activity_Categories categories = launch(Activity_Categories.class, go);
        waitFor(() -> tab(categories, "رویدادها") != null && tab(categories, "اماکن") != null);
        // Today's culture events, offset 0 in the schedule, are 101 and 103.
        assertEquals(sorted(eventsOn(LocalDate.now())), eventTags(categories));
        assertEquals(View.VISIBLE, categories.findViewById(R.id.bottomLayout).getVisibility());
        // Group 1 has one place, with tag "place-3".
        assertEquals(Arrays.asList("place-3"), rowTags(tab(categories, "اماکن")));
        List<String> withAds = rowTags(tab(categories, "رویدادها"));
        // The ad row comes before the day's events.
        assertEquals("Event-101-adv", withAds.get(0));
        // Showing the category screen sets the category-learn pref.
        assertTrue(new myPreference(app()).getCategoryLearn());

        categories.findViewById(R.id.layout_tomorrow).performClick();
        waitFor(() -> tab(categories, "رویدادها") != null
                && eventTags(categories).equals(sorted(eventsOn(LocalDate.now().plusDays(1)))));
        categories.findViewById(R.id.layout_weekend).performClick();
        // getFridayInEnglish must return an ISO yyyy-MM-dd string, because LocalDate.parse rejects
        // anything else.
        LocalDate friday = LocalDate.parse(new TimeCalculator().getFridayInEnglish());
        waitFor(() -> {
            ListView events = tab(categories, "رویدادها");
            List<String> expected = sorted(eventsOn(friday));
            // If the coming Friday has no scheduled events, the tab may be missing or empty, and
            // both count as correct.
            return expected.isEmpty() ? events == null || eventTags(categories).isEmpty()
                    : events != null && eventTags(categories).equals(expected);
        });

        // a row opens its page; an ad row says so
        categories.findViewById(R.id.layout_today).performClick();
        waitFor(() -> tab(categories, "رویدادها") != null && eventTags(categories).size() > 0);
        ListView events = tab(categories, "رویدادها");
        List<String> tags = rowTags(events);
        // tags and rows cover the same index range, so indexOf on the tags picks the matching row.
        rows(events).get(tags.indexOf("Event-103")).performClick();
        Intent event = started(Activity_Rooydad.class);
        assertEquals("103", event.getStringExtra("id"));
        // Regular rows carry no "adv" extra. The ad row for the same event adds adv=true.
        assertFalse(event.hasExtra("adv"));
        rows(events).get(tags.indexOf("Event-101-adv")).performClick();
        event = started(Activity_Rooydad.class);
        assertEquals("101", event.getStringExtra("id"));
        assertTrue(event.getBooleanExtra("adv", false));
        ListView places = tab(categories, "اماکن");
        rows(places).get(0).performClick();
        assertEquals("3", started(Activity_Makan.class).getStringExtra("id"));

        categories.getSupportActionBar().getCustomView().findViewById(R.id.imageView_back).performClick();
        // The back icon returns to the dashboard with CLEAR_TOP and finishes the category screen.
        assertTrue((started(Activity_Dashboard.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(categories.isFinishing());
    }

    @Test
    public void subGroupTabsNarrowTheList() throws Exception {
        firstVisitDone();
        // a third-level group under the exhibitions (13) holding the concert (101), as the download stores
        // groups and their link rows
        DataManager dm = DataManager.getInstance(app());
        dm.open();
        // Adds group 131 with parent 13, making a third level under the exhibitions group.
        dm.add(new groupsData("کودک", 131, 13, "", "", 0, 1));
        // Links group 131 to event 101, so 101 shows under 13 and also on the new sub-group's own
        // tab.
        dm.add(new eventPlaceCategoryData(131, 2, 101, "کودک", ""));
        dm.close();
        Intent go = new Intent(app(), Activity_Categories.class);
        go.putExtra("cat", 13L);
        Activity_Categories categories = launch(Activity_Categories.class, go);
        waitFor(() -> tab(categories, "رویدادها") != null);
        // The sub-group tab bar is shown because group 13 has a child group.
        assertEquals(View.VISIBLE, categories.findViewById(R.id.bottom_bar_categories).getVisibility());
        // Group 13 today lists 103, the exhibition itself, and 101 through the new sub-group.
        List<String> today = Arrays.asList("Event-101", "Event-103");
        assertEquals(today, eventTags(categories));

        View tabs = categories.findViewById(R.id.horizontalScrollView);
        // the chosen tab sits under the middle of the display: "همه" at first, then a picked tab
        int middle = categories.getResources().getDisplayMetrics().widthPixels / 2;
        assertEquals(middle, centre(withText(tabs, "همه")), 1);
        withText(tabs, "کودک").performClick();
        waitFor(() -> tab(categories, "رویدادها") != null && eventTags(categories).equals(Arrays.asList("Event-101")));
        // Runs 1.2 seconds of the strip's smooth scroll, so the picked tab has reached the middle
        // before it is measured.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            tabs.computeScroll();
        }
        assertEquals(middle, centre(withText(tabs, "کودک")), 1);
        withText(tabs, "همه").performClick();
        waitFor(() -> tab(categories, "رویدادها") != null && eventTags(categories).equals(today));
    }

    @Test
    public void followStarKeepsAGuestsFollowLocallyAndAMembersOnTheServer() throws Exception {
        firstVisitDone();
        Intent go = new Intent(app(), Activity_Categories.class);
        go.putExtra("cat", 12L);
        Activity_Categories guest = launch(Activity_Categories.class, go);
        // The follow star is shown for a normal category (12).
        View star = guest.getSupportActionBar().getCustomView().findViewById(R.id.imageView_fav);
        assertEquals(View.VISIBLE, star.getVisibility());
        star.performClick();
        waitFor(() -> latestToast().equals("شما این دسته را پسندیدید"));
        // A guest's follow is stored only locally, as one followData row for the group, and a
        // second tap removes it.
        assertEquals(1, follows(12));
        star.performClick();
        waitFor(() -> latestToast().equals("نظر شما اعمال شد"));
        assertEquals(0, follows(12));

        // the demo member, as sign-in stores it
        myPreference pref = new myPreference(app());
        pref.setUserId("1");
        // Turning guest mode off with a user id makes the star go to the server instead of the
        // local table.
        myPreference.setGuestMode(app(), false);
        Activity_Categories member = launch(Activity_Categories.class, go);
        View memberStar = member.getSupportActionBar().getCustomView().findViewById(R.id.imageView_fav);
        memberStar.performClick();
        waitFor(() -> latestToast().startsWith("دسته مورد نظر"));
        // The server's follow state for user 1 is unknown at the start. The test reads which toast
        // came back and expects the local row count to agree.
        boolean followed = latestToast().equals("دسته مورد نظر به لیست علاقه مندی ها اضافه شد");
        assertEquals(followed ? 1 : 0, follows(12));
        // Clearing toasts makes the next wait see only the reply to the second tap, not the first
        // toast again.
        ShadowToast.reset();
        memberStar.performClick();
        waitFor(() -> latestToast().startsWith("دسته مورد نظر"));
        // the server toggled it back
        assertEquals(followed ? "دسته مورد نظر از لیست علاقه مندی ها حذف شد" : "دسته مورد نظر به لیست علاقه مندی ها اضافه شد",
                latestToast());
        assertEquals(followed ? 0 : 1, follows(12));
    }

    private static int centre(View v) {
        int[] at = new int[2];
        // getLocationOnScreen fills x and y into the array, and only x is used.
        v.getLocationOnScreen(at);
        return at[0] + v.getWidth() / 2;
    }

    private int follows(int groupId) {
        DataManager dm = DataManager.getInstance(app());
        dm.open();
        // The column is named categoryId, although followAsFirstVisit fills it from a group's id.
        int n = dm.find(followData.class, "categoryId", groupId).size();
        dm.close();
        return n;
    }

    @Test
    public void specialListShowsTheServersHotItemsAfterTheAdsWithoutTheDayBarAndAnUnknownListCloses() throws Exception {
        firstVisitDone();
        Activity_Dashboard dashboard = dashboardShown();
        // The "free" special tile opens the category screen with its special list.
        tagged(dashboard.findViewById(R.id.content_frame), "free-0-رایگان ها").performClick();
        Intent free = started(Activity_Categories.class);
        // The started intent is relaunched as is, so the screen gets exactly the extras the tile
        // sent.
        Activity_Categories categories = launch(Activity_Categories.class, free);
        // Special lists use listView2, a single list outside the tabbed pager that tab() searches.
        ListView list = (ListView) categories.findViewById(R.id.listView2);
        waitFor(() -> list.getAdapter() != null);
        List<String> tags = rowTags(list);
        assertEquals("Event-101-adv", tags.get(0));
        // After the ad, the server's hot items are 103 and 105 in any order. Event 105, eight days
        // out, shows that special lists do not filter by day.
        assertEquals(sorted(Arrays.asList("Event-103", "Event-105")), sorted(tags.subList(1, tags.size())));
        // The day bar is hidden for special lists.
        assertFalse(categories.findViewById(R.id.bottomLayout).isShown());
        rows(list).get(tags.indexOf("Event-105")).performClick();
        assertEquals("105", started(Activity_Rooydad.class).getStringExtra("id"));

        Intent unknown = new Intent(app(), Activity_Categories.class);
        unknown.putExtra("special", "nosuchlist");
        unknown.putExtra("cat", 0L);
        Activity_Categories closed = launch(Activity_Categories.class, unknown);
        waitFor(closed::isFinishing);
        // A list name the server does not know ends in the server-error toast, and the screen
        // finishes.
        assertEquals("اشکال در ارتباط با سرور", latestToast());
    }

    // ---------------------------------------------------------------------------------------------
    // Search

    private static void dragMinPrice(Activity_Search search, float toFraction) {
        ViewGroup base = (ViewGroup) search.findViewById(R.id.base);
        // The price range bar is the last child of the base layout.
        View bar = base.getChildAt(base.getChildCount() - 1);
        float y = bar.getHeight() / 2f;
        // The left thumb is taken to sit half the bar's height in from the left edge, so it is
        // grabbed at (thumb, y).
        float thumb = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, thumb, y, 0));
        // The usable track is the width minus a thumb on each side. For example, width 1000,
        // height 100 and fraction 0.6 give 50 + 900 × 0.6 = 590.
        float x = thumb + (bar.getWidth() - 2 * thumb) * toFraction;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        // Idles two seconds so the bar's posted updates reach textView_min before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Picks the end date in the Persian date picker that buttonDateChoosing opens, days after today. */
    private static void pickEndDate(Activity_Search search, int daysAfterToday) {
        // toButton opens a date-picker dialog, and idling lets it show.
        search.findViewById(R.id.toButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = shownDialog();
        LocalDate end = LocalDate.now().plusDays(daysAfterToday);
        Calendar endDay = Calendar.getInstance();
        endDay.set(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
        // JDF converts the Gregorian end day in endDay into Iranian year, month and day for the
        // wheels.
        JDF jdf = new JDF(endDay);
        List<NumberPicker> wheels = new ArrayList<>();
        for (View v : all(content(picker)))
            if (v instanceof NumberPicker)
                wheels.add((NumberPicker) v);
        // day, month, year
        wheels.get(2).setValue(jdf.getIranianYear());
        wheels.get(1).setValue(jdf.getIranianMonth());
        wheels.get(0).setValue(jdf.getIranianDay());
        withText(content(picker), "تایید").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The button must end with year/month/day in that order, without zero padding.
        assertTrue(((TextView) search.findViewById(R.id.toButton)).getText().toString().endsWith(
                jdf.getIranianYear() + "/" + jdf.getIranianMonth() + "/" + jdf.getIranianDay()));
    }

    @Test
    public void searchSendsTitleCategoryAndDatesAndShowsTheResultsInTheCategoryScreen() throws Exception {
        firstVisitDone();
        Activity_Search search = launch(Activity_Search.class, new Intent(app(), Activity_Search.class));
        EditText title = (EditText) search.findViewById(R.id.editText);
        // A one-letter title is rejected with the minimum-length toast, and no activity starts.
        title.setText("ن");
        search.findViewById(R.id.button_search).performClick();
        waitFor(() -> latestToast().equals("متن جستجو حداقل باید دو حرف باشد"));
        assertNull(shadowOf(app()).getNextStartedActivity());

        // "نمایش" names event 102 (theatre, in 2 and 3 days) and event 103 (exhibition, today to 3 days)
        title.setText("نمایش");
        Spinner category = (Spinner) search.findViewById(R.id.spinner);
        // The category spinner starts with an "all" entry, and the theatre entry is searched for
        // by its title.
        assertEquals("همه", category.getAdapter().getItem(0));
        int theatre = -1;
        for (int i = 0; i < category.getAdapter().getCount(); i++)
            if ("تئاتر".equals(category.getAdapter().getItem(i)))
                theatre = i;
        category.setSelection(theatre);
        shadowOf(Looper.getMainLooper()).idle();
        // An end date three days ahead covers event 102's days 2 and 3.
        pickEndDate(search, 3);
        search.findViewById(R.id.button_search).performClick();
        // Results are sent to the category screen in the "event" and "place" parcelable lists, and
        // the search screen finishes.
        Intent results = started(Activity_Categories.class);
        assertTrue(search.isFinishing());
        List<String> found = new ArrayList<>();
        for (Object o : results.getParcelableArrayListExtra("event"))
            found.add(((categoryData) o).getTag());
        // The theatre filter leaves out exhibition 103, so only 102 remains.
        assertEquals(Arrays.asList("Event-102"), found);
        assertEquals(0, results.getParcelableArrayListExtra("place").size());

        Activity_Categories shown = launch(Activity_Categories.class, results);
        waitFor(() -> tab(shown, "رویدادها") != null);
        assertEquals(Arrays.asList("Event-102"), rowTags(tab(shown, "رویدادها")));
        // A result list shows no day bar and no follow star.
        assertEquals(View.GONE, shown.findViewById(R.id.bottomLayout).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.imageView_fav).getVisibility());
    }

    @Test
    public void searchWithNothingInThePriceRangeSaysNothingWasFound() throws Exception {
        firstVisitDone();
        Activity_Search search = launch(Activity_Search.class, new Intent(app(), Activity_Search.class));
        ((EditText) search.findViewById(R.id.editText)).setText("نمایش");
        pickEndDate(search, 3);
        // 0.6 of the bar is 82000 toman: above the theatre's 80000, so only priced events above it would do
        dragMinPrice(search, 0.6f);
        int min = Integer.parseInt(((TextView) search.findViewById(R.id.textView_min)).getText().toString());
        // The drag sets the minimum price somewhere between 80000 and 150000, above the theatre's
        // price, so nothing should match.
        assertTrue(String.valueOf(min), min > 80000 && min < 150000);
        search.findViewById(R.id.button_search).performClick();
        waitFor(() -> latestToast().equals("داده ای یافت نشد"));
        // With no match, the search screen stays open instead of starting the category screen.
        assertFalse(search.isFinishing());
    }

    @Test
    public void swipingThePagerHidesTheSwipeHint() throws Exception {
        firstVisitDone();
        Activity_Dashboard dashboard = dashboardShown();
        View hint = dashboard.findViewById(R.id.learn_layout);
        // The swipe hint appears only after three seconds on the dashboard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(hint.isShown());
        ((ViewPager) dashboard.findViewById(R.id.view)).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(hint.isShown());
        assertFalse(new myPreference(app()).getDashboardSwipeStatue());
    }

    @Test
    public void categoryMarksTomorrowsEventsAsUpcoming() throws Exception {
        firstVisitDone();
        Intent go = new Intent(app(), Activity_Categories.class);
        go.putExtra("cat", 1L);
        Activity_Categories categories = launch(Activity_Categories.class, go);
        waitFor(() -> tab(categories, "رویدادها") != null);
        categories.findViewById(R.id.layout_tomorrow).performClick();
        List<String> tomorrow = sorted(eventsOn(LocalDate.now().plusDays(1)));
        waitFor(() -> tab(categories, "رویدادها") != null && eventTags(categories).equals(tomorrow));
        // the item status as the special lists give it: 0 still ahead, -1 ended
        ListView events = tab(categories, "رویدادها");
        // Walks the adapter's items directly, without building row views.
        for (int i = events.getHeaderViewsCount(); i < events.getCount() - events.getFooterViewsCount(); i++) {
            categoryData item = (categoryData) events.getAdapter().getItem(i);
            if (tomorrow.contains(item.getTag()))
                assertEquals(item.getTag(), 0, item.getEventsCount());
        }
    }

    @Test
    public void tabStripBuiltInCodeIsRebuiltForNewDataAndTheScrollViewTellsWhenBackAtTheTop() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Both constructors are covered, so a strip built in code behaves like one inflated from
        // XML.
        for (customHorizontalScrollView strip : Arrays.asList(new customHorizontalScrollView(screen),
                new customHorizontalScrollView(screen, null, 0))) {
            strip.setData(new ArrayList<>(Arrays.asList("همه", "کودک")));
            strip.notifyDataSetChangedAuto();
            // Calling setData a second time with three titles, then rebuilding, must replace the
            // first build instead of adding to it.
            strip.setData(new ArrayList<>(Arrays.asList("همه", "کودک", "تئاتر")));
            strip.notifyDataSetChangedAuto();
            ViewGroup items = (ViewGroup) strip.getChildAt(0);
            // The row holds a spacer, the three tabs and a spacer, so five children means the
            // earlier two-tab build was dropped.
            assertEquals(5, items.getChildCount()); // spacer, three tabs, spacer
            // field reads the private LayoutWidths list by reflection. It holds one width per tab.
            assertEquals(3, ((List<?>) field(strip, "LayoutWidths")).size());
            // The plain rebuild keeps a single row child under the strip and the same five items.
            strip.notifyDataSetChanged();
            assertEquals(1, strip.getChildCount());
            assertEquals(5, items.getChildCount());
        }

        ixveVikScrollView scroll = new ixveVikScrollView(screen);
        View content = new View(screen);
        // 2000 pixels of content in a 400-pixel viewport can be scrolled, so scrollTo really moves
        // the view.
        content.setMinimumHeight(2000);
        scroll.addView(content);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 320, 400);
        final int[] begins = {0};
        scroll.setListener(new ixveVikScrollListener() {
            public void reachEnd() { }
            public void reachBegin() { begins[0]++; }
            public void position(int currentPos) { }
            public void positionFromEnd(int fromEnd, boolean isUp) { }
        });
        scroll.scrollTo(0, 500);
        // Scrolling away from the top must not report reachBegin.
        assertEquals(0, begins[0]);
        scroll.scrollTo(0, 0);
        // Returning to offset 0 reports reachBegin exactly once.
        assertEquals(1, begins[0]);
    }

    @Test
    public void connectionCheckSeesANetworkThatWentDown() {
        ixvevikConnection connection = new ixvevikConnection(app());
        // The network is reported as up until the default network is marked inactive.
        assertTrue(connection.checkInternet());
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        assertFalse(connection.checkInternet());
        // With no active network, getType gives 0.
        assertEquals(0, connection.getType());
    }

    @Test
    public void oldDrawerAdaptersAnnouncementsRowLeavesTheDatabaseClosed() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        expandable_Right_Drawer_AdapterORIGINAL drawer = new expandable_Right_Drawer_AdapterORIGINAL(screen);
        // getGroupCount() − 6 is the announcements row. The null parent and convertView make the
        // adapter inflate the row itself.
        drawer.getGroupView(drawer.getGroupCount() - 6, false, null, null);
        // Building that row must leave the shared DataManager closed.
        assertFalse(DataManager.getInstance(app()).isOpen());
    }

    @Test
    public void listItemsCompareBothWaysAlikeAndEqualPlacesHashAlike() {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime now = LocalDateTime.now();
        String today = now.toLocalDate() + " 00:00:00";
        // Eight start/end pairs in four kinds: untimed (midnight to midnight), running now,
        // already ended and still ahead. Each kind has two items.
        String[][] times = {{today, today}, {today, today}, // untimed
                {now.minusHours(2).format(format), now.plusHours(2).format(format)}, // running
                {now.minusHours(1).format(format), now.plusHours(3).format(format)},
                {now.minusDays(2).format(format), now.minusDays(1).format(format)}, // ended, same start
                {now.minusDays(2).format(format), now.minusHours(30).format(format)},
                {now.plusDays(1).format(format), now.plusDays(2).format(format)}, // future, same start
                {now.plusDays(1).format(format), now.plusDays(1).plusHours(1).format(format)}};
        List<categoryData> items = new ArrayList<>();
        for (String[] t : times) {
            categoryData item = new categoryData();
            item.setTime(t[0]);
            item.setEndTime(t[1]);
            items.add(item);
        }
        // For every one of the 64 pairs, compareTo must give opposite signs both ways. Comparing
        // an item with itself then forces 0, because only 0 equals its own negation.
        for (categoryData a : items)
            for (categoryData b : items)
                assertEquals(a.getTime() + " / " + b.getTime(), Integer.signum(a.compareTo(b)), -Integer.signum(b.compareTo(a)));
        // Two untimed items compare as equal, and so do two running ones, even with different
        // times.
        assertEquals(0, items.get(0).compareTo(items.get(1)));
        assertEquals(0, items.get(2).compareTo(items.get(3)));

        assertEquals(0, new eventData("2016-08-07").compareTo(new eventData("2016-08-07")));
        // The earlier date compares as 1 against the later one, so eventData sorts newest first.
        assertEquals(1, new eventData("2016-08-07").compareTo(new eventData("2016-08-08")));
        assertEquals(-1, new eventData("2016-08-08").compareTo(new eventData("2016-08-07")));

        placesData park = new placesData(1, 0, "36.3108", "59.5469", "پارک ملت", "", "", "", "", "", "");
        // A placesData made from id 1 alone is found in a set holding the full park, so equals and
        // hashCode depend on the id.
        assertTrue(new HashSet<>(Arrays.asList(park)).contains(new placesData(1)));
    }

    @Test
    public void adsKeepTheirServerTileAndAsManyAsAskedForAreServed() throws Exception {
        advertisementHelper ads = new advertisementHelper(app());
        // a "Control" row as the server sends it, on tile B2
        JSONObject row = new JSONObject().put("table_name", "event").put("info", "ads/ad1.png;کنسرت;").put("category_detail", "icons/music.png;موسیقی")
                .put("page", "specialpage").put("control_id", 1).put("category_id", 11).put("content_id", 101).put("tile_title", "B2");
        // parseData turns the JSON array into ad objects. The assertion pins the order it gives
        // the row on tile B2.
        assertEquals(3, ads.parseData(new JSONArray().put(row)).get(0).getOrder());

        DataManager dm = DataManager.getInstance(app());
        dm.open();
        // Five ads for page "otherpage" and group 7, one per order from 1 to 5.
        for (int i = 1; i <= 5; i++)
            dm.add(new advertisementData("آگهی " + i, "", "otherpage", i, 7, "", "", "", 100 + i, 1, 1));
        dm.close();
        assertEquals(5, ads.getAdvertisement("otherpage", 7, 5).size());
        // Asking for six ads returns the five stored, so the count is capped by what exists.
        // Asking for two returns two.
        assertEquals(5, ads.getAdvertisement("otherpage", 7, 6).size());
        assertEquals(2, ads.getAdvertisement("otherpage", 7, 2).size());
    }

    @Test
    public void drawerRefreshKeepsACityWithoutCoordinatesAndFinishes() throws Exception {
        final boolean[] done = new boolean[1];
        // The refresh runs without firstVisitDone, against the app as it starts up.
        UpdateDrawerData update = new UpdateDrawerData(app());
        update.setListener(new UpdateDrawerData.UpdateListener() {
            public void onComplete() { done[0] = true; }
            // An error leaves done false, so the wait below does not succeed.
            public void Error(Throwable e) { }
        });
        // Within the try, the getRightDrawerCat reply gets an extra city with an empty
        // coordinate_map. Closing the resource ends that change for later requests.
        try (AutoCloseable noCoordinates = answersChanged((path, answer) -> {
            if (path.startsWith("/getRightDrawerCat/"))
                answer.getJSONObject("city").getJSONArray("cities").put(new JSONObject().put("city_id", "77")
                        .put("title", "نمونه").put("image_file_name", "").put("coordinate_map", "").put("city_code", 0));
        })) {
            update.beginUpdate();
            waitFor(() -> done[0]);
        }
        List<cityData> cities = DataManager.getInstance(app()).getAll(cityData.class);
        // The new city is kept as the third row after the two existing cities, not dropped for
        // lacking coordinates.
        assertEquals(3, cities.size());
        assertEquals(77, cities.get(2).getCityId());
        // An empty coordinate_map is stored as latitude and longitude 0.0, with no parse failure.
        assertEquals(0.0, cities.get(2).getLat(), 0.0);
        assertEquals(0.0, cities.get(2).getLon(), 0.0);
    }
}
