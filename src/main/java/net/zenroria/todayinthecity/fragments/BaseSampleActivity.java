/*
 * Gives every screen built on it the same custom action bar, a side drawer that pushes the page
 * content sideways, and shared helpers for liking, commenting, resolving image paths and driving
 * progress buttons. Each *FirstTimeRun method first loads the b_yekan font into FONT, because the
 * setupActionBar* call that follows styles the title with FONT. It then attaches a drawer toggle
 * whose slide handler moves the content frame and the menu icon. The handler writes lastTranslate
 * and lastTranslateMenu on every slide so the next pre-Honeycomb animation starts from the
 * previous offset. ID and activityType name the item that likeCategory and newComment2 act on.
 */
package net.zenroria.todayinthecity.fragments;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.processbutton.iml.ActionProcessButton;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixvevik.utils.persian.setFace;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.Random;

import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.functions.Comment;
import net.zenroria.todayinthecity.functions.Like;
import net.zenroria.todayinthecity.functions.myPreference;
import net.zenroria.todayinthecity.masterActivities.masterActivity;

public abstract class BaseSampleActivity extends masterActivity {
    private static final String TAG = "BaseSampleActivity";
    private static final Random RANDOM = new Random();
    /**
     * Stays null until one of the *FirstTimeRun methods loads it; every setFace call here takes
     * it, so those methods must run before any title or toast is styled.
     */
    public Typeface FONT;
    public PageIndicator mIndicator;
    public ViewPager mPager;
    /**
     * Passed unchanged to Comment.submitComment together with ID.
     */
    public int activityType = 0;
    private Drawable markerchoosed;
    private RelativeLayout mapLayout;
    /**
     * Item identifier sent with likes and comments; while it is still empty, those calls receive
     * an empty id.
     */
    public String ID = "";
    int author = 0;
    public String mTitle = "", mDesc = "", mDiscount = "", mLink = "";
    public ArrayList<String> namesOfOverlaysOnMap = new ArrayList<String>();
    public ArrayList<String> coordinateOfOverlaysOnMap = new ArrayList<String>();


    /**
     * Plain variant: the custom bar keeps every icon as the layout inflates it, and only the title
     * font and the profile avatar are set.
     */
    @SuppressLint("NewApi")
    public void setupActionBar() {
        // Home and the built-in title are turned off so that only the custom view fills the bar.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Passing a layout id inflates a fresh custom view on every call, so icons hidden by an
        // earlier setup are visible again and the findViewById lookups below reach the new copy.
        getSupportActionBar().setCustomView(R.layout.actionbar_drawer);

        TextView tv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title);
        // Styles the title with FONT, so FONT must already be loaded by the caller.
        setFace.TextView(tv, null, FONT);


        setProfileAvater();
    }

    /**
     * Dashboard variant: same bar with the favourite and back icons removed (GONE, so they take no
     * space).
     */
    @SuppressLint("NewApi")
    public void setupActionBarinDashboard() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(R.layout.actionbar_drawer);

        getSupportActionBar().getCustomView().findViewById(R.id.imageView_fav).setVisibility(View.GONE);
        getSupportActionBar().getCustomView().findViewById(R.id.imageView_back).setVisibility(View.GONE);


        TextView tv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title);
        setFace.TextView(tv, null, FONT);

        setProfileAvater();

    }

    /**
     * Categories variant: leaves every icon visible, including favourite, which likeCategory
     * updates.
     */
    @SuppressLint("NewApi")
    public void setupActionBarinCategories() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(R.layout.actionbar_drawer);



        TextView tv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title);
        setFace.TextView(tv, null, FONT);
        setProfileAvater();


    }

    /**
     * Profile variant: hides only the favourite icon and keeps the back icon.
     */
    @SuppressLint("NewApi")
    public void setupActionBarinProfile() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(R.layout.actionbar_drawer);

        getSupportActionBar().getCustomView().findViewById(R.id.imageView_fav).setVisibility(View.GONE);
        TextView tv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title);
        setFace.TextView(tv, null, FONT);
        setProfileAvater();
    }
    /**
     * Submit variant hides five icons with INVISIBLE rather than GONE, so they keep their space
     * and the rest of the bar stays where it would be with the icons shown.
     */
    @SuppressLint("NewApi")
    public void setupActionBarInSubmitMode()
    {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(R.layout.actionbar_drawer);
        TextView tv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title);
        setFace.TextView(tv, null, FONT);
        getSupportActionBar().getCustomView().findViewById(R.id.imageView_topdrawer).setVisibility(View.INVISIBLE);
        getSupportActionBar().getCustomView().findViewById(R.id.imageView2).setVisibility(View.INVISIBLE);
        getSupportActionBar().getCustomView().findViewById(R.id.imageView_fav).setVisibility(View.INVISIBLE);
        getSupportActionBar().getCustomView().findViewById(R.id.imageView_search).setVisibility(View.INVISIBLE);
        getSupportActionBar().getCustomView().findViewById(R.id.profile_picture_layout).setVisibility(View.INVISIBLE);

        setProfileAvater();

    }
    /**
     * Map variant: keeps the drawer button and the submit-place icon and removes the other icons
     * with GONE, so the bar closes up around what remains.
     */
    @SuppressLint("NewApi")
    public void setupActionBarInMapMode()
    {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(R.layout.actionbar_drawer);
        TextView tv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title);
        setFace.TextView(tv, null, FONT);
        getSupportActionBar().getCustomView().findViewById(R.id.imageView_topdrawer).setVisibility(View.VISIBLE);
        getSupportActionBar().getCustomView().findViewById(R.id.imageView2).setVisibility(View.GONE);

        getSupportActionBar().getCustomView().findViewById(R.id.imageView_fav).setVisibility(View.GONE);
        getSupportActionBar().getCustomView().findViewById(R.id.profile_picture_layout).setVisibility(View.GONE);
        getSupportActionBar().getCustomView().findViewById(R.id.imageView_search).setVisibility(View.GONE);
        getSupportActionBar().getCustomView().findViewById(R.id.imageView_submitPlace).setVisibility(View.VISIBLE);
        setProfileAvater();
    }

    /**
     * Default start-up: font, plain bar, favourite hidden, then a drawer toggle with no lock
     * rules, so the drawer can be swiped open from the start.
     */
    @Override
    public void firstTimeRun() {
        // Must come before setupActionBar, which applies FONT to the title.
        FONT = Typeface.createFromAsset(getActivity().getAssets(), "fonts/b_yekan.TTF");
        setupActionBar();
        // Has to follow setupActionBar, because only then does the custom view that holds
        // imageView_fav exist.
        getSupportActionBar().getCustomView().findViewById(R.id.imageView_fav).setVisibility(View.GONE);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle only serves as the drawer listener here; the anonymous subclass replaces its
        // slide behaviour with the content-push effect.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.drawer_button, R.string.app_name, R.string.app_name) {
            @SuppressLint("NewApi")
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Content slides opposite to the drawer, the menu icon shifts slightly
                float moveFactor = -(drawerView.getWidth() * slideOffset);
                // Content moves the opposite way by the drawer's visible width while the menu icon
                // drifts up to 9 px; e.g. a 300 px drawer at slideOffset 0.5 gives moveFactor -150
                // and menumoveFactor 4.5.
                float menumoveFactor = (9 * slideOffset);
                // setTranslationX exists from Honeycomb on; older devices get the same shift
                // through a zero-length animation.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    getSupportActionBar().getCustomView().findViewById(R.id.imageView_topdrawer).setTranslationX(menumoveFactor);
                    findViewById(R.id.content_frame).setTranslationX(moveFactor);
                } else {
                    // Goes from the previous offset to the new one with duration 0 and fillAfter,
                    // so the frame jumps and stays there; this moves only the drawing, not the
                    // view's layout position.
                    TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    findViewById(R.id.content_frame).startAnimation(anim);

                    anim = new TranslateAnimation(lastTranslateMenu, menumoveFactor, 0.0f, 0.0f);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    getSupportActionBar().getCustomView().findViewById(R.id.imageView_topdrawer).startAnimation(anim);

                }
                // Saved for the next slide event, so each animation starts where the last one
                // ended.
                lastTranslate = moveFactor;
                lastTranslateMenu = menumoveFactor;
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // A transparent scrim keeps the content undimmed, since it is pushed aside instead of
        // covered.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        // Matches the toggle's indicator to whether the drawer is open right now.
        mDrawerToggle.syncState();
    }

    /**
     * Categories start-up: like firstTimeRun but with the categories bar and both drawers locked
     * closed, so neither can be swiped open by the user.
     */
    public void categoryFirstTimeRun() {
        FONT = Typeface.createFromAsset(getActivity().getAssets(), "fonts/b_yekan.TTF");


        setupActionBarinCategories();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.drawer_button, R.string.app_name, R.string.app_name) {
            @SuppressLint("NewApi")
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {


                float moveFactor = -(drawerView.getWidth() * slideOffset);
                float menumoveFactor = (9 * slideOffset);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    getSupportActionBar().getCustomView().findViewById(R.id.imageView_topdrawer).setTranslationX(menumoveFactor);
                    findViewById(R.id.content_frame).setTranslationX(moveFactor);
                } else {
                    TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    findViewById(R.id.content_frame).startAnimation(anim);
                    anim = new TranslateAnimation(lastTranslateMenu, menumoveFactor, 0.0f, 0.0f);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    getSupportActionBar().getCustomView().findViewById(R.id.imageView_topdrawer).startAnimation(anim);
                }
                lastTranslate = moveFactor;
                lastTranslateMenu = menumoveFactor;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Once the right drawer has been opened (swiping cannot open it while locked),
                // unlocking lets the user swipe it shut.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Locks it again after it closes, so swiping still cannot reopen it.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

            }
        };
        // Applied before any slide, so both edges start closed and swipe-proof; the listener
        // unlocks only the right side, and only while it is open.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mDrawerToggle.syncState();
    }

    /**
     * Dashboard start-up: same locking rules as categoryFirstTimeRun, with the dashboard bar.
     */
    public void DashboardFirstTimeRun() {
        FONT = Typeface.createFromAsset(getActivity().getAssets(), "fonts/b_yekan.TTF");


        setupActionBarinDashboard();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.drawer_button, R.string.app_name, R.string.app_name) {
            @SuppressLint("NewApi")
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                float moveFactor = -(drawerView.getWidth() * slideOffset);
                float menumoveFactor = (9 * slideOffset);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    getSupportActionBar().getCustomView().findViewById(R.id.imageView_topdrawer).setTranslationX(menumoveFactor);
                    findViewById(R.id.content_frame).setTranslationX(moveFactor);
                } else {
                    TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    findViewById(R.id.content_frame).startAnimation(anim);
                    anim = new TranslateAnimation(lastTranslateMenu, menumoveFactor, 0.0f, 0.0f);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    getSupportActionBar().getCustomView().findViewById(R.id.imageView_topdrawer).startAnimation(anim);
                }
                lastTranslate = moveFactor;
                lastTranslateMenu = menumoveFactor;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

            }
        };
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mDrawerToggle.syncState();
    }

    /**
     * Map start-up: map-mode bar and a drawer with no lock rules.
     */
    public void PSubmitmapOfEventFirstTimeRun() {
        FONT = Typeface.createFromAsset(getActivity().getAssets(), "fonts/b_yekan.TTF");
        setupActionBarInMapMode();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.drawer_button, R.string.app_name, R.string.app_name) {
            @SuppressLint("NewApi")
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {


                float moveFactor = -(drawerView.getWidth() * slideOffset);
                float menumoveFactor = (9 * slideOffset);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    getSupportActionBar().getCustomView().findViewById(R.id.imageView_topdrawer).setTranslationX(menumoveFactor);
                    findViewById(R.id.content_frame).setTranslationX(moveFactor);
                } else {
                    TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    findViewById(R.id.content_frame).startAnimation(anim);
                    anim = new TranslateAnimation(lastTranslateMenu, menumoveFactor, 0.0f, 0.0f);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    getSupportActionBar().getCustomView().findViewById(R.id.imageView_topdrawer).startAnimation(anim);
                }
                lastTranslate = moveFactor;
                lastTranslateMenu = menumoveFactor;
            }

        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mDrawerToggle.syncState();
    }

    /**
     * Profile start-up: profile bar and a drawer with no lock rules.
     */
    public void ProfileFirstTimeRun() {
        FONT = Typeface.createFromAsset(getActivity().getAssets(), "fonts/b_yekan.TTF");
        setupActionBarinProfile();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.drawer_button, R.string.app_name, R.string.app_name) {
            @SuppressLint("NewApi")
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                float moveFactor = -(drawerView.getWidth() * slideOffset);
                float menumoveFactor = (9 * slideOffset);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    getSupportActionBar().getCustomView().findViewById(R.id.imageView_topdrawer).setTranslationX(menumoveFactor);
                    findViewById(R.id.content_frame).setTranslationX(moveFactor);
                } else {
                    TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    findViewById(R.id.content_frame).startAnimation(anim);
                    anim = new TranslateAnimation(lastTranslateMenu, menumoveFactor, 0.0f, 0.0f);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    getSupportActionBar().getCustomView().findViewById(R.id.imageView_topdrawer).startAnimation(anim);
                }
                lastTranslate = moveFactor;
                lastTranslateMenu = menumoveFactor;
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mDrawerToggle.syncState();
    }

    /**
     * A user id of "0" is the signed-out case, which gets a toast; any other id posts a like for
     * ID through Like, which receives the favourite icon. This reads the existing mPreference
     * without rebuilding it.
     */
    public void likeCategory(View v) {
        if (mPreference.getUserId().equals("0")) {
            Toast.makeText(getActivity(), setFace.string(getString(R.string.TOAST_PLZEnterUrAccountFirst), FONT), Toast.LENGTH_SHORT).show();
        } else {
            Like mLike = new Like(getActivity());
            mLike.submitLikeforCategory((ImageView) getSupportActionBar().getCustomView().findViewById(R.id.imageView_fav), ID);
        }

    }

    public void newComment2(View v) {
        // Rebuilt on every call, so a sign-in made since the last call is seen.
        mPreference = new myPreference(getActivity());
        if (mPreference.getUserId().equals("0")) {
            UIToaster(getString(R.string.TOAST_PLZEnterUrAccountFirst));
        } else {
            String Peygham = ((EditText) findViewById(R.id.editText_comment)).getText().toString();
            // Only an exactly empty text is refused; text made only of spaces still goes on to
            // submitComment.
            if (Peygham.equals("")) {
                UIToaster(getString(R.string.TOAST_CommentFieldCantBeEmpty));
            } else {
                Comment commentHelper = new Comment(getActivity());
                // Comment receives the item ID, the text, the layout that lists comments,
                // activityType, the progress wheel and the clicked view; null fills the fifth
                // argument.
                commentHelper.submitComment(ID, Peygham, (LinearLayout) findViewById(R.id.Comment_Layout), activityType, null, (ProgressWheel) findViewById(R.id.progress_wheel_comment),v);

            }
        }
    }




    /**
     * Resolves a media content Uri to its file path: it queries the single DATA column and reads
     * it from the first row. The Uri must resolve to a row with that column, since
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is absent.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }


    /**
     * Sets the button to 100, its complete state; it is posted to the UI thread so worker threads
     * can call it.
     */
    public void onCompleteProgressButton(final ActionProcessButton V) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                V.setProgress(100);
            }
        });


    }

    /**
     * Picks the image collection to query: external when external storage is mounted, otherwise
     * internal; e.g. state "removed" gives INTERNAL_CONTENT_URI.
     */
    public Uri getUri() {
        String state = Environment.getExternalStorageState();
        if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
            return MediaStore.Images.Media.INTERNAL_CONTENT_URI;

        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * Shows matn, in FONT, as the button's error text and sets progress -1, its error state; the
     * button is re-enabled so the user can try again, and all of it runs on the UI thread.
     */
    public void error(final ActionProcessButton V, final String matn) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                V.setEnabled(true);
                V.setErrorText(setFace.string(matn, FONT));
                V.setProgress(-1);
            }
        });

    }

}
