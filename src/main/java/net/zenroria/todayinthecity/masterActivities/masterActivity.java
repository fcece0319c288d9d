/*
 * Base activity that other screens extend to share a custom action bar, a right-side drawer,
 * common click handlers and helper utilities. setPublicVariables has to run first, because it
 * fills mPreference, masterApp, the two typefaces and tHelper, and setupActionBar,
 * drawer_Right_UI, getSecureLink and sendToGoogle read those fields. firstTimeRun then builds the
 * action bar and wires mDrawerLayout to a toggle that slides the page content as the drawer opens.
 * The drawer rows, sinsinopen and sinsinopen2 rely on that mDrawerLayout. The ACTIVITY_* codes
 * name the calling screen and decide which action bar controls are hidden, and several methods
 * post their work through runOnUiThread so background threads can call them.
 */
package net.zenroria.todayinthecity.masterActivities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixvevik.utils.persian.setFace;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.Activity_Categories;
import net.zenroria.todayinthecity.Activity_CityChoosing;
import net.zenroria.todayinthecity.Activity_Dashboard;
import net.zenroria.todayinthecity.Activity_Profile;
import net.zenroria.todayinthecity.Activity_Search;
import net.zenroria.todayinthecity.Activity_Sign;
import net.zenroria.todayinthecity.Adapter.CustomExpandable;
import net.zenroria.todayinthecity.Adapter.List_elanat_Adapter;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.elanatData;
import net.zenroria.todayinthecity.dbConfig.visitData;
import net.zenroria.todayinthecity.functions.myPreference;
import net.zenroria.todayinthecity.functions.tokenHelper;
import net.zenroria.todayinthecity.samplemap;
import net.zenroria.todayinthecity.services.updateService;

import org.json.JSONObject;

import uk.me.lewisdeane.ldialogs.BaseDialog;
import uk.me.lewisdeane.ldialogs.CustomDialog;
import uk.me.lewisdeane.ldialogs.CustomListDialog;

public class masterActivity extends SherlockFragmentActivity {

    /**
     * Click counter for the view wired in godMode. A toast appears on every twentieth click (20,
     * 40, ...).
     */
    public int author = 0;
    String TAG = "masterActivity";


    /**
     * Loaded from the application in setPublicVariables and null until then. The action bar title
     * and the dialogs are styled with FONT_BYEKAN, so that method must run before them.
     */
    public Typeface FONT_BYEKAN;
    public Typeface FONT_BTERAFIC;
    //DATA
    public masterApplication masterApp;

    //PREFERENCES
    public myPreference mPreference;

    /**
     * Created in setPublicVariables. getSecureLink uses it both to encrypt the payload and to
     * supply the device id.
     */
    public tokenHelper tHelper;

    /**
     * Concatenates the secure-link base string resource, the encrypted JSON text, "/deviceId/" and
     * the unique id, giving base + token + "/deviceId/" + id.
     */
    public String getSecureLink(JSONObject mObject, boolean getEncrypted) {
        return getString(R.string.URL_Secure_Link) + tHelper.enCrypt(mObject.toString()) + "/deviceId/" + tHelper.getUniqueId();

    }


    /**
     * Makes sure a visitData row exists for the city. It loads every row and adds (cityId, 3, 0)
     * only when no equal object is already in the list, as decided by visitData.equals, so
     * repeated calls for one city add nothing new.
     */
    public void fillVisitTable(int cityId) {
        DataManager dm = DataManager.getInstance(getActivity());

        // The DataManager is a shared instance, so it is opened only if no one else has it open,
        // and it is closed again before returning.
        if (!dm.isOpen())
            dm.open();
        ArrayList<visitData> allVisitData = dm.getAll(visitData.class);


        visitData mVisit = new visitData(cityId, 3, 0);
        if (!allVisitData.contains(mVisit)) {
            dm.add(mVisit);
        }

        if (dm.isOpen())
            dm.close();

    }


    //token
    public String mToken = "";


    /******************************************************************/
    /**************************DRAWERS********************************/
    /******************************************************************/
    public DrawerLayout mDrawerLayout;

    /**
     * The last X offsets given to the content frame and the drawer icon. On pre-Honeycomb devices
     * each new zero-length animation starts from these values so the motion is continuous.
     */
    public float lastTranslate;
    public float lastTranslateMenu;

    /**
     * Call this after setContentView with a layout that contains drawer_layout and content_frame,
     * and after setPublicVariables. It passes ACTIVITY_PLACE, which is not one of the codes that
     * hide the action bar controls.
     */
    public void firstTimeRun() {
        setupActionBar(ACTIVITY_PLACE);

        getSupportActionBar().getCustomView().findViewById(R.id.imageView_fav).setVisibility(View.GONE);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle overrides onDrawerSlide so the main content slides along with the drawer
        // instead of being covered by it.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.drawer_button, R.string.app_name,
                R.string.app_name) {
            @Override
            @SuppressLint("NewApi")
            public void onDrawerSlide(View drawerView, float slideOffset) {

                // The right drawer pushes the content left. For example, a 300 px drawer at
                // slideOffset 0.5 gives moveFactor -150. The drawer icon moves right by up to 9 px
                // when the drawer is fully open.
                final float moveFactor = -(drawerView.getWidth() * slideOffset);
                final float menumoveFactor = 9 * slideOffset;
                // setTranslationX exists only from Honeycomb on. Older devices fall back to view
                // animations.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    getSupportActionBar().getCustomView()
                            .findViewById(R.id.imageView_topdrawer)
                            .setTranslationX(menumoveFactor);
                    findViewById(R.id.content_frame).setTranslationX(moveFactor);
                } else {

                    // A TranslateAnimation with duration 0 and fillAfter jumps from the previous
                    // offset to the new one and keeps the view there. This only changes where the
                    // view is drawn, not where it takes touches.
                    TranslateAnimation contentAnim = new TranslateAnimation(
                            lastTranslate, moveFactor, 0, 0);
                    contentAnim.setDuration(0);
                    contentAnim.setFillAfter(true);
                    findViewById(R.id.content_frame).startAnimation(contentAnim);


                    TranslateAnimation menuAnim = new TranslateAnimation(
                            lastTranslateMenu, menumoveFactor, 0, 0);
                    menuAnim.setDuration(0);
                    menuAnim.setFillAfter(true);
                    getSupportActionBar().getCustomView()
                            .findViewById(R.id.imageView_topdrawer)
                            .startAnimation(menuAnim);
                }


                // Stores the offsets so the next slide event animates from where this one ended.
                lastTranslate = moveFactor;
                lastTranslateMenu = menumoveFactor;
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // A transparent scrim keeps the shifted content from being dimmed while the drawer is
        // open.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);

        // Sync the toggle state
        mDrawerToggle.syncState();
    }

    /********************************************************************/
    /*********************** ON CLICK FUNCTIONALITIES ******************/
    /******************************************************************/


    // set custom actionbar
    public void setupActionBar(int activity_state) {

        // Swaps the standard home icon and title for the actionbar_drawer layout. The custom view
        // must be set before any of the findViewById calls below can find its children.
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setCustomView(R.layout.actionbar_drawer);

        setFace.TextView((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title), null, FONT_BYEKAN);

        getSupportActionBar().getCustomView().findViewById(R.id.imageView_fav).setVisibility(View.GONE);

        //hide actionbar controls on these screens
        if (activity_state == ACTIVITY_CITY_CHOOSING ||
                activity_state == ACTIVITY_MAP ||
                activity_state == ACTIVITY_TIMEANDDATE ||
                activity_state == ACTIVITY_ABOUTUS ||
                activity_state == ACTIVITY_SETTING ||
                activity_state == ACTIVITY_UPDATE ||
                activity_state == ACTIVITY_SETTING_FOLLOW_GROUPS) {
            // Screen codes 6 to 12 (city choosing, map, time and date, about us, settings, update,
            // follow groups) hide the drawer button, search, favourite and profile controls.
            // INVISIBLE keeps their space, so the title does not move.
            getSupportActionBar().getCustomView().findViewById(R.id.imageView_topdrawer).setVisibility(View.INVISIBLE);
            getSupportActionBar().getCustomView().findViewById(R.id.imageView2).setVisibility(View.INVISIBLE);
            getSupportActionBar().getCustomView().findViewById(R.id.imageView_fav).setVisibility(View.INVISIBLE);
            getSupportActionBar().getCustomView().findViewById(R.id.imageView_search).setVisibility(View.INVISIBLE);
            getSupportActionBar().getCustomView().findViewById(R.id.profile_picture_layout).setVisibility(View.INVISIBLE);
        }
        // The update screen also loses its back arrow, which leaves it with no navigation in the
        // action bar.
        if (activity_state == ACTIVITY_UPDATE) {
            getSupportActionBar().getCustomView().findViewById(R.id.imageView_back).setVisibility(View.INVISIBLE);
        }


        // The avatar is loaded last because it targets imageView_profile inside the custom view
        // that was just set.
        setProfileAvater();


    }

    /**
     * Posts the toast to the UI thread, so background threads can call this. The text passes
     * through setFace.string before it is shown.
     */
    public void UIToaster(final String message) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), setFace.string(message, null), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Must run before the other helpers. It casts the application context to masterApplication, so
     * the app's Application class has to be that type or a ClassCastException follows.
     */
    public void setPublicVariables() {
        mPreference = new myPreference(getActivity());

        masterApp = (masterApplication) getActivity().getApplicationContext();
        FONT_BYEKAN = masterApp.getCustomFont(masterApp.FONT_BYEKAN);
        FONT_BTERAFIC = masterApp.getCustomFont(masterApp.FONT_BTERAFIC);


        tHelper = new tokenHelper(this.getApplicationContext());

    }


    /******************************************************************/
    /*****************RIGHT DRAWER*************************************/
    /******************************************************************/
    public void drawer_Right_UI() {

        // Fills the right drawer with four things: the expandable list from the application's
        // adapter, a city row, a search row and a today-events map row. A
        // ConcurrentModificationException makes the method call itself again. Any other exception
        // is swallowed, so one missing view leaves the later rows unset.
        try {
            CustomExpandable expListView = (CustomExpandable) findViewById(R.id.expandableListView);
            expListView.setAdapter(masterApp.getDrawerAdapter());

            // Reads the preferences again so the city name and image reflect the latest choice.
            mPreference = new myPreference(getActivity());
            String mCityName = mPreference.getCityName();
            String cityImage = mPreference.getCityImage();
            // CITY NAME AND IMAGES
            RelativeLayout city_Layout = (RelativeLayout) findViewById(R.id.layout_city);
            // These rows carry no count, so the number badge is hidden.
            city_Layout.findViewById(R.id.textView_number).setVisibility(View.INVISIBLE);
            setFace.TextView((TextView) city_Layout.findViewById(R.id.textView_title), mCityName, FONT_BYEKAN);

            ImageLoader imageLoader = ImageLoader.getInstance();
            // The image URL is trimmed before loading and the icon is tinted white. Unlike
            // setProfileAvater, this code does not check that ImageLoader is initialised.
            imageLoader.displayImage(cityImage.trim(), ((ImageView) city_Layout.findViewById(R.id.imageView)));
            ((ImageView) city_Layout.findViewById(R.id.imageView)).setColorFilter(Color.WHITE);
            city_Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the city chooser with a fade transition. Unlike the other rows, this
                    // one does not close the drawer.
                    Intent go = new Intent(getActivity(), Activity_CityChoosing.class);
                    getActivity().startActivity(go);
                    overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                }
            });


            // DATE AND TIME
            findViewById(R.id.layout_date).setVisibility(View.GONE);

            // GODs SEARCH PAGE
            RelativeLayout search_Layout = (RelativeLayout) findViewById(R.id.layout_search);
            search_Layout.findViewById(R.id.textView_number).setVisibility(View.INVISIBLE);
            setFace.TextView((TextView) search_Layout.findViewById(R.id.textView_title), "جستجو", FONT_BYEKAN);
            ((ImageView) search_Layout.findViewById(R.id.imageView)).setImageResource(R.drawable.search_icon);
            search_Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent go = new Intent(getActivity(), Activity_Search.class);
                    startActivity(go);
                    // mDrawerLayout is set only in firstTimeRun, so the null check keeps this
                    // working when the drawer is built without it.
                    if (mDrawerLayout != null)
                        mDrawerLayout.closeDrawers();
                }
            });




            // GODs EVENT MAP PAGE
            RelativeLayout eventMapLayout = (RelativeLayout) findViewById(R.id.layout_todaymap);
            eventMapLayout.findViewById(R.id.textView_number).setVisibility(View.INVISIBLE);
            setFace.TextView((TextView) eventMapLayout.findViewById(R.id.textView_title), "رویدادهای امروز", FONT_BYEKAN);
            ((ImageView) eventMapLayout.findViewById(R.id.imageView)).setImageResource(R.drawable.makan_new2);
            eventMapLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent go = new Intent(getActivity(), samplemap.class);
                    go.putExtra("todayEvents", true);
                    startActivity(go);
                    if (mDrawerLayout != null)
                        mDrawerLayout.closeDrawers();
                }
            });

        } catch (ConcurrentModificationException e) {
            // retry building the drawer
            drawer_Right_UI();
        } catch (Exception e) {

        }
    }

    /**
     * Takes a View so a layout's onClick attribute can call it directly.
     */
    public void goToSearchPage(View v) {
        Intent go = new Intent(this, Activity_Search.class);
        startActivity(go);
    }

    /**
     * Screen codes passed to setupActionBar. The codes from 6 on hide controls there. These are
     * instance fields, so every activity holds its own copy.
     */
    public int ACTIVITY_PLACE = 1;
    public int ACTIVITY_EVENT = 2;
    public int ACTIVITY_CATEGORY = 3;
    public int ACTIVITY_DASHBOARD = 4;
    public int ACTIVITY_PROFILE = 5;

    public int ACTIVITY_CITY_CHOOSING = 6;
    public int ACTIVITY_MAP = 7;
    public int ACTIVITY_TIMEANDDATE = 8;
    public int ACTIVITY_ABOUTUS = 9;
    public int ACTIVITY_SETTING = 10;
    public int ACTIVITY_UPDATE = 11;
    public int ACTIVITY_SETTING_FOLLOW_GROUPS = 12;


    /**
     * Parsing with Html.fromHtml and calling toString removes tags and decodes entities. For
     * example, "<b>a &amp; b</b>" becomes "a & b".
     */
    public String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }

    /**
     * Returns this activity as a Context so anonymous listeners can reach it. backarrow relies on
     * this when it tests the concrete class with instanceof.
     */
    public Context getActivity() {
        return this;
    }

    /**
     * Shows a dialog with a fixed title, empty content, a custom full view enabled and its buttons
     * hidden. All builder options must be set before build(), since the dialog is created from
     * them.
     */
    public void aboutUs(View v) {
        CustomDialog.Builder builder;
        builder = new CustomDialog.Builder(getActivity(), setFace.string("درباره ما", null), "");
        builder.darkTheme(false);
        builder.typeface(FONT_BYEKAN);
        builder.titleColor(Color.WHITE);
        builder.contentColor(Color.DKGRAY);
        builder.titleAlignment(BaseDialog.Alignment.CENTER);
        builder.contentAlignment(BaseDialog.Alignment.RIGHT);

        //using custom view in dialog
        builder.setCustomCompleteViewShow(true);
        CustomDialog customListDialog = builder.build();

        //hide ok & cancel buttons

        customListDialog.HideButtons();

        customListDialog.show();
    }


    /**
     * Reads the avatar URL on the UI thread. The guest drawable is used while loading, for an
     * empty URI and on failure. Images are cached on disk only and decoded as RGB_565, which uses
     * 2 bytes per pixel instead of 4 for ARGB_8888.
     */
    public void setProfileAvater() {

        mPreference = new myPreference(getActivity());
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String profileAvater = mPreference.getProfileAvatar();

                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.profile_guest) // resource or drawable
                        .showImageForEmptyUri(R.drawable.profile_guest) // resource or drawable
                        .showImageOnFail(R.drawable.profile_guest) // resource or drawable
                        .cacheInMemory(false).cacheOnDisk(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();

                ImageLoader imageLoader = ImageLoader.getInstance();


                // ImageLoader rejects displayImage before init, so the singleton is set up here
                // with the default configuration on first use.
                if (!imageLoader.isInited()) {
                    ImageLoaderConfiguration config = ImageLoaderConfiguration
                            .createDefault(getActivity());
                    imageLoader.init(config);
                }
                imageLoader.displayImage(profileAvater.trim(), ((ImageView) getSupportActionBar().getCustomView().findViewById(R.id.imageView_profile)), options);

            }
        });


    }

    /**
     * A user id of "0" or a guest account goes to the sign-in screen. Everyone else goes to the
     * profile.
     */
    public void goToProfilePage(View v) {
        mPreference = new myPreference(getActivity());

        if (mPreference.getUserId().equals("0") || myPreference.isGuest(getActivity())) {
            Intent go = new Intent(this, Activity_Sign.class);
            startActivity(go);
        } else {
            Intent go = new Intent(this, Activity_Profile.class);
            startActivity(go);
        }
    }

    /**
     * Needs a view with id godmode in the current layout, or findViewById returns null and setting
     * the listener fails.
     */
    public void godMode() {
        findViewById(R.id.godmode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                author++;

                if (author % 20 == 0)
                    Toast.makeText(getActivity(), "All Of This made By\nJane Doe\nEmail:\njane.doe@mail.example", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * From the categories screen, CLEAR_TOP returns to an existing dashboard and removes the
     * activities above it. Every other screen simply finishes.
     */
    public void backarrow(View v) {
        if (getActivity() instanceof Activity_Categories) {
            Intent go = new Intent(getActivity(), Activity_Dashboard.class);
            go.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(go);
            finish();
        } else {
            finish();
        }
    }


    public void openWifiSetting(View v) {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Opens the data roaming settings screen by its action string, starting it in a new task.
     */
    public void openSimDataSetting(View v) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.DATA_ROAMING_SETTINGS");
        startActivity(intent);
    }

    /**
     * Holds the most recent connection-error dialog. A new dialog replaces it on each call.
     */
    public CustomDialog customDialogForErrorInConnection;

    /**
     * Builds the dialog on the UI thread so background network code can call this. The dialog
     * cannot be dismissed with back, its confirm button finishes the activity and its cancel
     * button does nothing.
     */
    public void showErrorInConnectionDialogBox() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomDialog.Builder builder;
                builder = new CustomDialog.Builder(getActivity(), "اشکال در ارتباط ...", "بیخیال");
                builder.darkTheme(false);
                builder.typeface(FONT_BYEKAN);
                builder.titleColor(Color.BLACK);
                builder.titleTextSize(20);
                builder.rightToLeft(true);


                customDialogForErrorInConnection = builder.build();
                customDialogForErrorInConnection.setCancelable(false);
                customDialogForErrorInConnection.setCustomView(View.inflate(getActivity(),
                        R.layout.connection_failed, null));
                //handle click events

                customDialogForErrorInConnection.setClickListener(new CustomDialog.ClickListener() {
                    @Override
                    public void onConfirmClick() {
                        // Here it is the OK button click event
                        finish();
                    }

                    @Override
                    public void onCancelClick() {
                        // Here it serve for cancel button click event.
                    }
                });

                //show the dialog
                try {
                    // If showing the dialog fails, the error is logged and not rethrown.
                    customDialogForErrorInConnection.show();
                } catch (Exception e) {
                    Log.d(TAG, "error in creating Error layout");
                }
            }
        });

    }

    /**
     * Toggles the right drawer. mDrawerLayout must already be set by firstTimeRun.
     */
    public void sinsinopen(View v) {
        if (!mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
            mDrawerLayout.openDrawer(Gravity.RIGHT);
        else
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
    }

    /**
     * Loads every elanatData row, builds the title array the builder requires, closes the database
     * and then puts a List_elanat_Adapter over the full records on the list. The drawer is closed
     * once the dialog is shown.
     */
    public void sinsinopen2(View v) {
        final DataManager dm = DataManager.getInstance(getActivity());
        dm.open();

        ArrayList<elanatData> data = dm.getAll(elanatData.class);
        // The array has one slot per row, so an empty table produces an empty list.
        String[] titles = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            titles[i] = data.get(i).getTitle();
        }

        if (dm.isOpen())
            dm.close();

        CustomListDialog.Builder builder;
        builder = new CustomListDialog.Builder(this, "اعلانات",
                titles);

        builder.darkTheme(false);
        builder.typeface(FONT_BYEKAN);
        builder.titleColor(Color.BLACK);
        builder.titleTextSize(20);
        builder.rightToLeft(true);

        CustomListDialog customListDialog = builder.build();
        customListDialog.setListClickListener(new CustomListDialog.ListClickListener() {
            @Override
            public void onListItemSelected(int position, String[] items, String selectedItem) {

            }
        });
        List_elanat_Adapter adapter = new List_elanat_Adapter(getActivity(), data);
        customListDialog.getListView().setAdapter(adapter);

        //show the dialog
        customListDialog.show();
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
    }

    /**
     * Needs masterApp from setPublicVariables. It sets the screen name on the app tracker and
     * sends one screen-view hit.
     */
    public void sendToGoogle(String ScreenName) {

        Tracker t = masterApp.getTracker(masterApplication.TrackerName.APP_TRACKER);

        t.setScreenName(ScreenName);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    public Boolean userFollow = false;

    /**
     * Stops updateService if it is running and then starts it again, so the service is started
     * afresh.
     */
    public void startServiceAgain() {
        if (isMyServiceRunning(updateService.class))
            stopService(new Intent(getApplicationContext(), updateService.class));
        startService(new Intent(getApplicationContext(), updateService.class));
    }

    /**
     * Passing Integer.MAX_VALUE asks for all running services. Each one is matched by its fully
     * qualified class name.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public Boolean exitKey = false;


}
