/*
 * Builds the city dashboard: on start it either asks the server for fresh dashboard data or falls
 * back to the copy stored in the local database, then hands the favorite, top and main lists to a
 * fragment adapter in a paged view with a line indicator. The network path runs tryAgain, which
 * builds a request object and fetches a token, and then GetJsonAndUpdateUI, whose parser replaces
 * the stored records before the pager is built. Failures on that path go to errorCatcher, which
 * reads stored data on a worker thread, or shows the connection dialog when nothing is stored. UI
 * work coming from worker threads and callbacks goes through runOnUiThread in stopProgressbar and
 * manipulate_ViewPager. Tiles carry string tags such as event-42, and click_dashboard_tile splits
 * these on hyphens to open the matching screen, dialog or link. The screen also shows a one-time
 * swipe hint, an update prompt and a weather tile, and needs two back presses within two seconds
 * to exit.
 */
package net.zenroria.todayinthecity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvevik.metro.metroLayout;
import com.ixvevik.utils.network.jsonReq;
import com.ixvevik.utils.persian.TypefaceSpan;
import com.ixvevik.utils.persian.setFace;
import com.viewpagerindicator.LinePageIndicator;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Random;

import net.zenroria.todayinthecity.customClass.praytimes.prayTimeDialog.prayTimeDialogHelper;
import net.zenroria.todayinthecity.customClass.ixvevikConnection;
import net.zenroria.todayinthecity.dbConfig.dashboardData;
import net.zenroria.todayinthecity.fragments.BaseSampleActivity;
import net.zenroria.todayinthecity.fragments.dashboardFragmentAdapter;
import net.zenroria.todayinthecity.functions.tileMaker;
import net.zenroria.todayinthecity.functions.weatherHelper;
import net.zenroria.todayinthecity.interfaces.tokenListener;
import net.zenroria.todayinthecity.interfaces.weatherListener;
import net.zenroria.todayinthecity.jsonParser.parserDashboard;
import net.zenroria.todayinthecity.services.DatabaseIntentService;
import net.zenroria.todayinthecity.masterActivities.masterApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.me.lewisdeane.ldialogs.BaseDialog;
import uk.me.lewisdeane.ldialogs.CustomDialog;

public class Activity_Dashboard extends BaseSampleActivity {
    private final String TAG = Activity_Dashboard.class.getSimpleName();
    /**
     * Shared by onCreate, tryAgain and stopProgressbar; it is assigned in onCreate before tryAgain
     * or errorCatcher can run, since both touch it.
     */
    SmoothProgressBar mProgressBar1;
    Typeface TypefaceFont;
    private TypefaceSpan Font;
    /**
     * Empty until onCreate and each tryAgain reload it from preferences; it is sent as user_id in
     * the request object.
     */
    private String userId = "";
    /**
     * Seven tile colors indexed by mTag in listDataFiller, so mTag must be 0 to 6; a value of 7 or
     * more throws ArrayIndexOutOfBoundsException.
     */
    private String[] colors = new String[]{"#27ae60", "#e84c3c", "#8e44ad", "#e67e21", "#1abc9c", "#4f80ff", "#f1c40e"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it.
        setTheme(R.style.Theme_Todayincity);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setPublicVariables();
        DashboardFirstTimeRun();
        // The bar starts spinning at once; each load path below, online or offline, ends in
        // stopProgressbar.
        mProgressBar1 = (SmoothProgressBar) findViewById(R.id.progressbar);
        mProgressBar1.setSmoothProgressDrawableInterpolator(new AccelerateDecelerateInterpolator());
        mProgressBar1.setVisibility(View.VISIBLE);
        mProgressBar1.setIndeterminate(true);
        mProgressBar1.progressiveStart();
        // mPager must be assigned before tryAgain or errorCatcher run, because both lead to
        // manipulate_ViewPager, which fills it.
        mPager = (ViewPager) findViewById(R.id.view);
        Setface();
        drawer_Right_UI();
        userId = mPreference.getUserId();
        ixvevikConnection mConnection = new ixvevikConnection(getActivity());
        // The network refresh runs only when an update is due and a connection exists. Otherwise
        // the dashboard is filled from the local database, or with nothing stored the connection
        // dialog shows.
        if (mPreference.shouldUpdateDashboard() && mConnection.haveInternet()) {
            tryAgain(null);
        } else {
            errorCatcher();
        }
        // Checked after the load has been started, so the prompt can open while data is still
        // loading.
        if (mPreference.newUpdateAvailable()) {
            showUpdateDialog();
        }
    }

    private void showUpdateDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity(),
                setFace.string("بروزرسانی", null), setFace.string("دریافت نسخه جدید", null));
        builder.darkTheme(false);
        builder.typeface(FONT_BYEKAN);
        builder.titleColor(Color.WHITE);
        builder.contentColor(Color.DKGRAY);
        builder.negativeText("بی خیال");
        builder.titleAlignment(BaseDialog.Alignment.CENTER);
        builder.content("نسخه جدیدی از برنامه موجود می باشد. لطفا برای دست یابی به امکانات جدید نسخه خود را بروز رسانی نمایید.");
        builder.contentAlignment(BaseDialog.Alignment.RIGHT);
        builder.setCustomCompleteViewShow(true);
        final CustomDialog customListDialog = builder.build();
        // Opens the download link stored in preferences; if building or starting the view intent
        // throws, for instance when no app can handle the link, a toast is shown and a fixed site
        // address is opened instead.
        customListDialog.setClickListener(new CustomDialog.ClickListener() {
            @Override
            public void onConfirmClick() {
                try {
                    String url = mPreference.getAppDownloadLink();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    getActivity().startActivity(i);
                } catch (Exception e) {
                    UIToaster("اشکال در روند بروز رسانی، در حال انتقال به سایت اصلی");
                    String url = "http://app-site.example/";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    getActivity().startActivity(i);

                }
            }

            @Override
            public void onCancelClick() {
                customListDialog.cancel();
            }
        });
        customListDialog.show();

    }

    private void getWeatherInfoAndUpdateUi() {
        weatherHelper wHelper = new weatherHelper(getActivity());
        wHelper.setListener(new weatherListener() {
            @Override
            public void complete() {
                try {
                    // Weather tiles are looked up by tag anywhere under content_frame, so they
                    // update only if a fragment has already placed them; otherwise the null check
                    // skips the update.
                    ImageView mImage = (ImageView) findViewById(R.id.content_frame).findViewWithTag("weather_tile_image");
                    TextView mText = (TextView) findViewById(R.id.content_frame).findViewWithTag("weather_tile_text");
                    if (mImage != null && mText != null) {
                        // The temperature and icon are read back from preferences after complete()
                        // rather than passed to it.
                        setFace.TextView(mText, mPreference.getWeatherTemp(), Typeface.createFromAsset(getActivity().getAssets(), masterApplication.FONT_BTERAFIC));
                        String imageUrl = mPreference.getWeatherIcon();
                        // An empty icon URL hides the image view, and a later valid one shows it again.
                        if (imageUrl.equals("")) {
                            mImage.setVisibility(View.GONE);
                        } else {
                            mImage.setVisibility(View.VISIBLE);
                        }
                        // The URL is trimmed so surrounding whitespace is not part of the request.
                        ImageLoader.getInstance().displayImage(imageUrl.trim(), mImage);
                    }
                } catch (Exception e) {

                }
            }

            // On error the tile keeps whatever it showed before.
            @Override
            public void error() {

            }
        });
        wHelper.updatingWeather();
    }

    private void readOfflineData() {
        // The three stored lists are read on a new thread so database work stays off the main
        // thread; manipulate_ViewPager and stopProgressbar post their own UI work, so calling them
        // from here is allowed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                parserDashboard mParser = new parserDashboard(getActivity());
                ArrayList<dashboardData> mainData = mParser.getMainViewData();
                ArrayList<ArrayList<dashboardData>> topData = mParser.getTopViewData();
                ArrayList<ArrayList<dashboardData>> favoriteData = mParser.getFavoriteData();
                // Argument order is favorites, top, main, matching the followData, hotData and
                // mainData parameters.
                manipulate_ViewPager(favoriteData, topData, mainData);
                stopProgressbar();
            }
        }).start();
    }

    /**
     * getting new Json Data from Internet And Updating UI
     *
     * @param URL : The URL for Connecting
     */
    private void GetJsonAndUpdateUI(String URL) {
        jsonReq mj = new jsonReq(getActivity(), 7000);
        mj.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject result) {
                try {
                    // getString coerces a boolean true to the text true, so both a JSON boolean
                    // and the string pass; a missing result key throws and ends in errorCatcher.
                    if (!result.getString("result").equals("true")) {
                        showErrorInConnectionDialogBox();
                    } else {
                        // The lists start empty so a missing special or dashboards key still gives
                        // an empty list to save and show.
                        ArrayList<ArrayList<dashboardData>> AllHotData = new ArrayList<>();
                        ArrayList<dashboardData> AllMainData = new ArrayList<>();
                        parserDashboard mParser = new parserDashboard(getActivity());
                        if (!result.isNull("categories")) {
                            // The return value is not kept; the favorite lists are read back with
                            // getFavoriteData after the save.
                            mParser.beginParsingFavoriteView(result.getJSONArray("categories"));
                        }
                        if (!result.isNull("special")) {
                            AllHotData = mParser.beginParsingTopView(result.getJSONObject("special"));
                        }
                        if (!result.isNull("dashboards")) {
                            AllMainData = mParser.beginParsingMainView(result.getJSONArray("dashboards"));
                        }
                        // Dropping first and then saving replaces the previously stored dashboard
                        // with this response.
                        mParser.dropRecords();
                        mParser.saveToDb(AllHotData, AllMainData);
                        // Favorite and top lists are read back from the parser after saving, while
                        // the main list is the one just parsed.
                        manipulate_ViewPager(mParser.getFavoriteData(), mParser.getTopViewData(), AllMainData);
                        // The visit time is recorded only after a successful parse and save, not
                        // on a failed response.
                        mPreference.setDashboardLastVisitTime();
                    }
                } catch (JSONException e) {
                    // A malformed response takes the same fallback as a network error: stored data
                    // if any, else the connection dialog.
                    errorCatcher();
                    e.printStackTrace();
                }
                // Runs after both branches and also after a caught JSONException, where
                // errorCatcher has already stopped the bar.
                stopProgressbar();
            }

            @Override
            public void onError(Throwable error) {
                // A failed request shows stored data when there is some, otherwise the connection
                // dialog.
                errorCatcher();
                error.printStackTrace();
            }

        });
        mj.sendGetRequestTo(URL, null);
    }

    /**
     * Shared fallback for an offline start, a token failure, a request failure and bad JSON. The
     * main list is read once here on the calling thread only to test whether stored data exists;
     * readOfflineData then reads all three lists again on its own thread.
     */
    private void errorCatcher() {
        stopProgressbar();
        parserDashboard mParser = new parserDashboard(getActivity());
        ArrayList<dashboardData> mainData = mParser.getMainViewData();
        if (mainData.size() > 0) {
            readOfflineData();
        } else {
            showErrorInConnectionDialogBox();
        }
    }

    /**
     * Takes a View so it can be bound as an onClick handler in a layout; onCreate calls it with
     * null. It closes any open connection dialog, restarts the bar, builds the request object and
     * continues with the token step.
     */
    public void tryAgain(View v) {
        /// cancelling the connection error dialog
        if (customDialogForErrorInConnection != null) {
            customDialogForErrorInConnection.cancel();
        }
        mProgressBar1.setSmoothProgressDrawableInterpolator(new AccelerateDecelerateInterpolator());
        mProgressBar1.setVisibility(View.VISIBLE);
        mProgressBar1.setIndeterminate(true);
        mProgressBar1.progressiveStart();
        /// getting userId
        userId = mPreference.getUserId();
        /// create JsonObject for sending it to server
        final JSONObject jsonObject = new JSONObject();
        // A failed put is only logged; the request is still sent with whatever fields were added.
        try {
            jsonObject.put("cityId", mPreference.getCityId());
            jsonObject.put("user_id", userId);
            jsonObject.put("function", "get_popular_special_event");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getTokenFromServer(jsonObject);
    }

    /**
     * The token request is asynchronous. mToken is assigned before getSecureLink builds the URL
     * from the request object, and a token failure takes the same fallback as a network error.
     */
    private void getTokenFromServer(final JSONObject mObject) {
        tHelper.setListener(new tokenListener() {
            @Override
            public void newToken(String token) {
                mToken = token;
                GetJsonAndUpdateUI(getSecureLink(
                        mObject, false));
            }

            @Override
            public void error(Throwable err) {
                errorCatcher();
            }
        });
        tHelper.getToken();
    }

    /**
     * parse JsonData and Making ArrayList of dashboardData
     *
     * @param jsonData  :The JsonData that We Fill our ArrayList Of
     * @param mainTitle : its for merging ArrayElements
     * @param viewTitle : Title of page
     * @param ImageId   : ImageID of Page
     * @return : return ArrayList of dashboardData
     */
    private ArrayList<dashboardData> arrayListJsonTopFiller(JSONObject jsonData, String mainTitle, String viewTitle, int ImageId) {
        ArrayList<dashboardData> alldata = new ArrayList<dashboardData>();
        try {
            /// add Title of the Page in ArrayList
            alldata.add(new dashboardData(0, viewTitle, "", mainTitle, "drawable://" + String.valueOf(ImageId)));
            /// goto specified view and fill the ArrayList:
            JSONArray data = jsonData.getJSONArray(mainTitle);
            // Each event copies title into both text slots, turns a null event_id into 0 and a
            // null title or poster into an empty string, and gets the tag event-<id>; event_id 42
            // gives event-42, which click_dashboard_tile opens as event 42. On a JSONException the
            // list built so far is returned, which holds at least the header.
            for (int j = 0; j < data.length(); j++) {
                alldata.add(
                        new dashboardData(
                                (data.getJSONObject(j).isNull("event_id") ? 0 : data.getJSONObject(j).getInt("event_id")),
                                (data.getJSONObject(j).isNull("title") ? "" : data.getJSONObject(j).getString("title")),
                                (data.getJSONObject(j).isNull("title") ? "" : data.getJSONObject(j).getString("title")),
                                ("event-" + (data.getJSONObject(j).isNull("event_id") ? 0 : data.getJSONObject(j).getInt("event_id"))),
                                (data.getJSONObject(j).isNull("poster_file_name") ? "" : data.getJSONObject(j).getString("poster_file_name"))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return alldata;
    }

    private void stopProgressbar() {
        /// stop Progress bar :)
        runOnUiThread(new Runnable() {
            public void run() {
                mProgressBar1.progressiveStop();
                mProgressBar1.setVisibility(View.GONE);
                mProgressBar1.setIndeterminate(false);
            }
        });
    }

    private void Setface() {
        setFace.TextView((TextView) findViewById(R.id.textView), null, TypefaceFont);
    }

    private void manipulate_ViewPager(final ArrayList<ArrayList<dashboardData>> followData, final ArrayList<ArrayList<dashboardData>> hotData, final ArrayList<dashboardData> mainData) {
        runOnUiThread(new Runnable() {
            public void run() {

                // The pager keeps this many pages on each side of the current one built, so nearby
                // pages are not recreated when the user swipes between them.
                mPager.setOffscreenPageLimit(2);
                dashboardFragmentAdapter adapter = new dashboardFragmentAdapter(getSupportFragmentManager(), followData, hotData, mainData);
                mPager.setAdapter(adapter);
                LinePageIndicator indicator = (LinePageIndicator) findViewById(R.id.line_indicator);
                indicator.setStrokeWidth(8);
                indicator.setLineWidth(30);
                indicator.setSelectedColor(Color.WHITE);
                indicator.setUnselectedColor(Color.GRAY);
                indicator.setViewPager(mPager);
                // The dashboard opens on the second page, index 1, not the first.
                indicator.setCurrentItem(1);
                // Kept in the shared field so the delayed hint code below can attach its listener
                // to it.
                mIndicator = indicator;
                // The swipe hint appears only while the preference flag is set; the flag is
                // cleared on the first page change or by learn().
                if (mPreference.getDashboardSwipeStatue()) {
                    // After 3000 ms the hint view is shown and faded in over 1500 ms. The Thread
                    // object serves only as a Runnable: the Handler calls its run on the main
                    // thread and never starts it.
                    new Handler().postDelayed(new Thread() {
                        public void run() {
                            findViewById(R.id.learn_layout).setVisibility(View.VISIBLE);
                            ViewPropertyAnimator.animate(findViewById(R.id.learn_layout)).setDuration(1500).alpha(1).start();
                            // The listener goes on the indicator, not the pager, because
                            // setViewPager makes the indicator the pager's page listener and it
                            // forwards page events to this one.
                            mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int i, float v, int i2) {

                                }

                                @Override
                                public void onPageScrollStateChanged(int i) {

                                }

                                @Override
                                public void onPageSelected(int i) {
                                    // The hint fades out and is hidden, as learn() does, on the first
                                    // page change and the flag is cleared, so it is shown only once per
                                    // preference reset.
                                    if (mPreference.getDashboardSwipeStatue()) {
                                        ViewPropertyAnimator.animate(findViewById(R.id.learn_layout)).setDuration(1500).alpha(0).start();
                                        findViewById(R.id.learn_layout).setVisibility(View.INVISIBLE);
                                        mPreference.setDashboardSwipeStatue(false);
                                    }
                                }
                            });
                        }
                    }, 3000);
                } else {
                    // GONE rather than INVISIBLE, so the hint takes no layout space.
                    findViewById(R.id.learn_layout).setVisibility(View.GONE);
                }
            }
        });
        // Called right after the UI work is posted, on the caller's thread, so the pager may not
        // be built when the weather result arrives; complete() copes with tiles that are not there
        // yet.
        getWeatherInfoAndUpdateUi();
    }

    /**
     * Builds a metro block of tiles for the given data.
     *
     * @param data   tiles to show, the first one is the title tile
     * @param isEven whether the title tile goes after the first tiles
     * @param mTag   index into the color list
     * @return the filled layout
     */
    public View listDataFiller(ArrayList<dashboardData> data, boolean isEven, int mTag) {
        metroLayout mLayout = new metroLayout(getActivity(), 3);


        tileMaker tMaker = new tileMaker(getActivity());
        Random Randomizer = new Random();

        /// selecting Color
        int mColor = Color.parseColor(colors[mTag]);

        // nextInt(3) returns 0, 1 or 2, and page % 2 == 1 only for 1, so the small-then-custom
        // order is chosen one time in three and the custom-then-small order two times in three.
        int page = Randomizer.nextInt(3);
        // isEven puts the title tile, data.get(0) with the true flag, third after two items;
        // otherwise the title tile comes first.
        if (isEven) {
            switch (data.size()) {
                // Index 4 is never used here: items 1 and 5, the title, then items 2 and 3 with
                // one of them as the 1 by 2 custom tile.
                case 6:
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(1), false, mColor), null, mColor);
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(5), false, mColor), null, mColor);
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(0), (true), mColor), null, mColor);


                    if (page % 2 == 1) {
                        mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(2), false, mColor), null, mColor);
                        mLayout.addCustomizeTile(1, 2, tMaker.dashboardTopEventTiles(data.get(3), false, mColor), null, mColor);
                    } else {
                        mLayout.addCustomizeTile(1, 2, tMaker.dashboardTopEventTiles(data.get(2), false, mColor), null, mColor);
                        mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(3), false, mColor), null, mColor);
                    }
                    break;


                // Items 1 and 3, the title, then item 2 either as a small tile or as the 1 by 2
                // custom tile.
                case 4:
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(1), false, mColor), null, mColor);
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(3), false, mColor), null, mColor);
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(0), (true), mColor), null, mColor);

                    if (page % 2 == 1) {
                        mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(2), false, mColor), null, mColor);
                    } else {
                        mLayout.addCustomizeTile(1, 2, tMaker.dashboardTopEventTiles(data.get(2), false, mColor), null, mColor);
                    }


                    break;
                case 3:
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(1), false, mColor), null, mColor);
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(2), false, mColor), null, mColor);
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(0), (true), mColor), null, mColor);
                    break;
                // Item 1 as the 1 by 2 custom tile, then the title tile after it.
                case 2:
                    mLayout.addCustomizeTile(1, 2, tMaker.dashboardTopEventTiles(data.get(1), false, mColor), null, mColor);
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(0), (true), mColor), null, mColor);

                    break;
                case 1:
                    /// make one small tile
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(0), (true), mColor), null, mColor);
                    break;
                // Covers size 5 and sizes above 6 using indices 0 to 4 only, so entries past index
                // 4 are not shown; an empty list also lands here and throws
                // IndexOutOfBoundsException at data.get(1).
                default:

                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(1), false, mColor), null, mColor);
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(4), false, mColor), null, mColor);
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(0), (true), mColor), null, mColor);


                    if (page % 2 == 1) {
                        mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(2), false, mColor), null, mColor);
                        mLayout.addCustomizeTile(1, 2, tMaker.dashboardTopEventTiles(data.get(3), false, mColor), null, mColor);
                    } else {
                        mLayout.addCustomizeTile(1, 2, tMaker.dashboardTopEventTiles(data.get(2), false, mColor), null, mColor);
                        mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(3), false, mColor), null, mColor);
                    }

                    break;
            }
        } else {
            switch (data.size()) {

                // Title first, then items 3 and 1, then item 2 either small or as the 1 by 2
                // custom tile.
                case 4:
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(0), (true), mColor), null, mColor);
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(3), false, mColor), null, mColor);
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(1), false, mColor), null, mColor);

                    if (page % 2 == 1) {
                        mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(2), false, mColor), null, mColor);
                    } else {
                        mLayout.addCustomizeTile(1, 2, tMaker.dashboardTopEventTiles(data.get(2), false, mColor), null, mColor);
                    }

                    break;
                case 3:
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(0), (true), mColor), null, mColor);
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(2), false, mColor), null, mColor);
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(1), false, mColor), null, mColor);
                    break;
                // Mirror of the even case: title first, item 1 as the 1 by 2 custom tile after it.
                case 2:
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(0), (true), mColor), null, mColor);
                    mLayout.addCustomizeTile(1, 2, tMaker.dashboardTopEventTiles(data.get(1), false, mColor), null, mColor);
                    break;
                case 1:
                    /// make one small tile
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(0), (true), mColor), null, mColor);
                    break;

                // Title, items 5 and 1, then items 2 and 3 in random order; index 4 is skipped as
                // in the even branch.
                case 6:
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(0), (true), mColor), null, mColor);
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(5), false, mColor), null, mColor);
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(1), false, mColor), null, mColor);


                    if (page % 2 == 1) {
                        mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(2), false, mColor), null, mColor);

                        mLayout.addCustomizeTile(1, 2, tMaker.dashboardTopEventTiles(data.get(3), false, mColor), null, mColor);
                    } else {

                        mLayout.addCustomizeTile(1, 2, tMaker.dashboardTopEventTiles(data.get(2), false, mColor), null, mColor);

                        mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(3), false, mColor), null, mColor);
                    }
                    break;


                // Same reach as the even default: indices 0 to 4 only, and an empty list throws at
                // data.get(4).
                default:
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(0), (true), mColor), null, mColor);
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(4), false, mColor), null, mColor);
                    mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(1), false, mColor), null, mColor);


                    if (page % 2 == 1) {
                        mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(2), false, mColor), null, mColor);

                        mLayout.addCustomizeTile(1, 2, tMaker.dashboardTopEventTiles(data.get(3), false, mColor), null, mColor);
                    } else {

                        mLayout.addCustomizeTile(1, 2, tMaker.dashboardTopEventTiles(data.get(2), false, mColor), null, mColor);

                        mLayout.addSmallTile(tMaker.dashboardTopEventTiles(data.get(3), false, mColor), null, mColor);
                    }
                    break;

            }


        }
        return mLayout;
    }

    /**
     * Takes a View so it can serve as a click handler; the flag check makes any call after the
     * first do nothing.
     */
    public void learn(View v) {
        if (mPreference.getDashboardSwipeStatue()) {
            ViewPropertyAnimator.animate(findViewById(R.id.learn_layout)).setDuration(1500).alpha(0).start();
            findViewById(R.id.learn_layout).setVisibility(View.INVISIBLE);
            mPreference.setDashboardSwipeStatue(false);
        }
    }

    /**
     * Inflates the large tile layout, loads the image from the trimmed imageId and hides the
     * description row when descriptionShow is false. The title becomes the tag, so a click on this
     * tile is routed by its title text.
     */
    public RelativeLayout tileMaker_Big(String mTitle, String mDesc, String imageId, Boolean descriptionShow) {
        RelativeLayout view = (RelativeLayout) View.inflate(getActivity(), R.layout.dashboard_large, null);
        ImageLoader.getInstance().displayImage(imageId.trim(), (ImageView) view.findViewById(R.id.imageView));
        setFace.TextView((TextView) view.findViewById(R.id.textView_title), mTitle, FONT_BYEKAN);
        if (descriptionShow) {
            setFace.TextView((TextView) view.findViewById(R.id.textView_desc), mDesc, FONT_BYEKAN);
        } else {
            view.findViewById(R.id.textView_desc).setVisibility(View.GONE);
        }
        view.setTag(mTitle);
        return view;
    }

    /**
     * Main tiles use their own layout; both layouts must contain textView_title, textView_desc and
     * imageView, since all three are set either way. The tag comes from the data so
     * click_dashboard_tile can route the click.
     */
    public RelativeLayout tileMaker_Dashboard(dashboardData data, Boolean mainTile) {
        RelativeLayout view;

        if (mainTile) {
            view = (RelativeLayout) View.inflate(getActivity(), R.layout.dashboard_maintile, null);
        } else {
            view = (RelativeLayout) View.inflate(getActivity(), R.layout.dashboard_large, null);
        }
        setFace.TextView((TextView) view.findViewById(R.id.textView_title), data.getTitle(), FONT_BYEKAN);
        setFace.TextView((TextView) view.findViewById(R.id.textView_desc), data.getDescription(), FONT_BYEKAN);
        ImageLoader.getInstance().displayImage(data.getImageUrl().trim(), (ImageView) view.findViewById(R.id.imageView));
        view.setTag(data.getTag());
        return view;
    }

    public void click_dashboard_tile(View v) {
        Log.d(TAG, "hura" + v.getTag().toString());
        // Splits on every hyphen: event-42 gives event and 42, place-17 opens place 17, and a
        // banner tag is passed on whole. Event, place, cat and category tags need a numeric second
        // part, otherwise Long.valueOf or the array index throws.
        String[] data = v.getTag().toString().split("-");

        // Date tiles open the prayer time dialog for the city latitude and longitude, which are
        // stored as text in preferences and parsed with Double.valueOf.
        if (data[0].toLowerCase().equals("date")) {
            prayTimeDialogHelper pHelper = new prayTimeDialogHelper(getActivity(), Double.valueOf(mPreference.getCityLat()), Double.valueOf(mPreference.getCityLon()));
            pHelper.showDialog();

        }
        if (data[0].toLowerCase().equals("event")) {
            gotoEvent(Long.valueOf(data[1]));
        }
        if (data[0].toLowerCase().equals("place")) {
            gotoPlace(Long.valueOf(data[1]));
        }
        if (data[0].toLowerCase().equals("banner")) {
            gotoAdvertisement(v.getTag().toString());

        }
        // cat and category are compared case-sensitively, unlike the lowercased prefixes above.
        if (data[0].equals("cat") || data[0].equals("category")) {
            gotoCategory(Long.valueOf(data[1]));
        }
        // Any other first part, such as a header tag with no hyphen, is passed to gotoSpecial as
        // the special type.
        if (
                !data[0].toLowerCase().equals("banner") &&
                        !data[0].toLowerCase().equals("event") &&
                        !data[0].toLowerCase().equals("place") &&
                        !data[0].equals("cat") &&
                        !data[0].equals("category") &&
                        !data[0].equals("date")) {
            gotoSpecial(data[0]);
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an Activity_Categories already in the task and finishes the
     * activities above it; cat 0 is sent along with the special type.
     */
    private void gotoSpecial(String type) {
        Intent go = new Intent(getActivity(), Activity_Categories.class);
        go.putExtra("special", type);
        go.putExtra("cat", 0L);
        go.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(go);
    }

    private void gotoAdvertisement(String URL) {
        try {
            fillVisitTable(Integer.valueOf(URL.split("-")[1]));
            String link = URL.split("-")[2];
            if (!link.equals("")) {
                if (!link.startsWith("http://") && !link.startsWith("https://"))
                    link = "http://" + link;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(browserIntent);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The id travels as a String extra, unlike gotoCategory, which sends a long.
     */
    private void gotoEvent(Long ID) {
        Intent go = new Intent(getActivity(), Activity_Rooydad.class);
        go.putExtra("id", String.valueOf(ID));
        go.putExtra("adv", true);
        getActivity().startActivity(go);
    }

    private void gotoPlace(Long ID) {
        Intent go = new Intent(getActivity(), Activity_Makan.class);
        go.putExtra("id", String.valueOf(ID));
        go.putExtra("adv", true);
        getActivity().startActivity(go);
    }

    /**
     * The receiver must read cat as a long extra; gotoSpecial sends 0L under the same key.
     */
    private void gotoCategory(Long ID) {
        Intent go = new Intent(getActivity(), Activity_Categories.class);
        go.putExtra("cat", ID);
        go.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(go);
    }

    @Override
    public void onBackPressed() {
        // A second back press within 2000 ms of the first starts the database service with
        // deleteOldEvents set and then finishes; the first press only shows the exit toast and
        // sets exitKey.
        if (exitKey) {
            Intent deleteOldEvents = new Intent(getApplicationContext(), DatabaseIntentService.class);
            deleteOldEvents.putExtra("deleteOldEvents", true);
            startService(deleteOldEvents);
            finish();
        } else {
            exitKey = true;
            UIToaster(getString(R.string.TOAST_Exit));
            // Clears exitKey after 2000 ms, closing the double-press window; the Thread object is
            // used only as a Runnable.
            new Handler().postDelayed(new Thread() {
                public void run() {
                    exitKey = false;
                }
            }, 2000);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // In this class isAppRunning is set true in onResume and false only here, so it stays true
        // while the activity is paused or stopped.
        masterApplication.isAppRunning = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        masterApplication.isAppRunning = true;
        // The profile picture is reloaded each time the screen comes back to the foreground.
        setProfileAvater();
    }
}
