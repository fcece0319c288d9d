/*
 * Base activity for the event and place detail screens. A subclass calls setPrivateVariables
 * first, which binds the image flipper and progress bar and records whether the screen shows an
 * event or a place. It then fills the title, description, map, group, organization and gallery
 * from mPlace, mEvent and the local database. mPlace, mEvent, mInstitue and activityType are
 * shared state that the like, share, call and comment handlers read, so they must be set before
 * those run. Local tables are reached through the DataManager singleton, which is opened and
 * closed around each lookup. Comments are fetched from the server only after a token request
 * succeeds, and the results are posted back to the UI thread.
 */
package net.zenroria.todayinthecity.masterActivities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixvevik.utils.network.jsonReq;
import com.ixvevik.utils.persian.setFace;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.Activity_Makan;
import net.zenroria.todayinthecity.Activity_Rooydad;
import net.zenroria.todayinthecity.Adapter.List_comment_Adapter;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.customClass.materialDesignCircle.ixvevikMaterialDesign;
import net.zenroria.todayinthecity.dbConfig.CommentData;
import net.zenroria.todayinthecity.dbConfig.eventData;
import net.zenroria.todayinthecity.dbConfig.eventPlaceCategoryData;
import net.zenroria.todayinthecity.dbConfig.eventScheduleData;
import net.zenroria.todayinthecity.dbConfig.eventplaceData;
import net.zenroria.todayinthecity.dbConfig.groupsData;
import net.zenroria.todayinthecity.dbConfig.institutionData;
import net.zenroria.todayinthecity.dbConfig.likeData;
import net.zenroria.todayinthecity.dbConfig.placesData;
import net.zenroria.todayinthecity.dbConfig.visitData;
import net.zenroria.todayinthecity.functions.Actionbar_ProgressBar;
import net.zenroria.todayinthecity.functions.Comment;
import net.zenroria.todayinthecity.functions.Follow;
import net.zenroria.todayinthecity.functions.Like;
import net.zenroria.todayinthecity.functions.Share;
import net.zenroria.todayinthecity.functions.myPreference;
import net.zenroria.todayinthecity.interfaces.likeListener;
import net.zenroria.todayinthecity.interfaces.tokenListener;
import net.zenroria.todayinthecity.samplemap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.me.lewisdeane.ldialogs.CustomDialog;
import uk.me.lewisdeane.ldialogs.CustomListDialog;

public class masterEventPlaceActivity extends masterActivity {
    /**
     * Schedule entries of the event, handed as they are to the share helper, so they must be
     * filled before Share is used on an event.
     */
    public ArrayList<eventScheduleData> allEventTimes;
    /**
     * The place shown, or the venue of an event. It may be null on an event screen; Share and
     * checkBottomLayouts test for that, while setTheMap, mapMode, follow and the place-phone call
     * read it directly.
     */
    public placesData mPlace;
    /**
     * The event shown. fillVisitTable treats a null mEvent as meaning the screen shows a place.
     */
    public eventData mEvent;
    /**
     * Set only by setTheOrganization when a matching row exists. checkBottomLayouts tests it for
     * null, but visitInstitutionSite reads it directly, so that button must only be reachable once
     * it is set.
     */
    public institutionData mInstitue;
    /**
     * Circular action menu; EventPlaceCircleClickListener closes it after every tap.
     */
    public ixvevikMaterialDesign mCircle;
    public ViewFlipper titleImageSwitcher;
    public SmoothProgressBar mProgressBar1;


    /**
     * Stays 0 until setPrivateVariables runs. Most methods compare it with the inherited
     * ACTIVITY_PLACE and ACTIVITY_EVENT, while the comment methods compare it with TYPE_PLACE.
     */
    public int activityType = 0; //comes from setPrivateVariables
    /**
     * TYPE_PLACE is the constant ShowAllCommentsDialog and newComment test activityType against to
     * pick place or event ids.
     */
    public int TYPE_EVENT = 2;
    public int TYPE_PLACE = 1;
    public int TYPE_ADV = 3;
    public String Url = "";
    /**
     * Full image addresses for the top flipper. UpdateTopImage appends to this list and never
     * resets it.
     */
    public ArrayList<String> TopImageSwitcherURL = new ArrayList<>();
    /**
     * setTheMap rebuilds this with a single entry for the current place, and
     * placeLayoutFillerMakan reads entries by index.
     */
    public ArrayList<eventplaceData> allPlaces = new ArrayList<>();

    /**
     * Toggled by expandDescription; false means the description is limited to 10 lines.
     */
    public Boolean descriptionExpanded = false;

    /**
     * Set true by setTheLikeStatue when a local like row exists, and replaced by the outcome of
     * each like action. The circle menu reads it to label its like item.
     */
    public Boolean userLike = false;
    public ArrayList<placesData> allSimilarPlaces = new ArrayList<>();
    public String EventDateForShare = "";
    public String EventHourForShare = "";

    public int MAX_SIMILAR_NUMBER = 3;


    /**
     * Must run after the content view is set, because it looks up views by id, and before anything
     * that tests activityType. The progress bar started here is stopped by stopProgressbar.
     */
    public void setPrivateVariables(int activityTypeVariable) {
        titleImageSwitcher = (ViewFlipper) findViewById(R.id.ViewFlipper);
        mProgressBar1 = (SmoothProgressBar) findViewById(R.id.progressbar);
        mProgressBar1.setSmoothProgressDrawableInterpolator(new AccelerateDecelerateInterpolator());
        mProgressBar1.progressiveStart();
        activityType = activityTypeVariable;

    }


    public void getRelatedAdvertisement() {
        DataManager dm = DataManager.getInstance(getActivity());
        if (!dm.isOpen())
            dm.open();


        if (dm.isOpen())
            dm.close();

    }

    @Override
    public void fillVisitTable(int type) {
        // DataManager is a shared instance, so it is opened only if closed and closed again at the
        // end; every database method here follows this pattern.
        DataManager dm = DataManager.getInstance(getActivity());
        if (!dm.isOpen())
            dm.open();
        ArrayList<visitData> allVisitData = dm.getAll(visitData.class);
        // The id comes from the event when there is one and otherwise from the place, so a place
        // screen with a null mPlace fails here.
        visitData mVisit = new visitData(mEvent == null ? mPlace.getPlaceID() : mEvent.getEventId(), type, 0);
        // A row is added only when no equal row is stored, giving at most one visit per item and
        // type. Equality is decided by visitData's equals.
        if (!allVisitData.contains(mVisit))
            dm.add(mVisit);


        if (dm.isOpen())
            dm.close();
    }

    /**
     * Passes the place's stored lon and lat strings to the map screen as extras, so it needs
     * mPlace to be set.
     */
    public void mapMode(View v)//********Map mode
    {
        Intent go = new Intent(getActivity(), samplemap.class);
        go.putExtra("lon", mPlace.getPlacesLon());
        go.putExtra("lat", mPlace.getPlacesLat());
        startActivity(go);
    }

    /**
     * Looks up local like rows in the placeId or eventId column, depending on activityType.
     */
    public void setTheLikeStatue() {
        DataManager dm = DataManager.getInstance(getActivity());
        if (!dm.isOpen())
            dm.open();

        String idColumn = (activityType == ACTIVITY_PLACE) ? "placeId" : "eventId";
        int itemId = (activityType == ACTIVITY_PLACE) ? mPlace.getPlaceID() : mEvent.getEventId();
        ArrayList<likeData> mLike = dm.find(likeData.class, idColumn, itemId);
        // Any match marks the item liked and swaps the icon. No match leaves userLike as it was
        // rather than setting it to false.
        if (mLike.size() > 0) {
            userLike = true;
            ((ImageView) findViewById(R.id.imageView_like)).setImageResource(R.drawable.likeicon_new_choosed);
        }
        if (dm.isOpen())
            dm.close();
    }

    public void setTheDescription(String s) {

        // The \r\n alternative is tried first, so a Windows line break becomes one space rather
        // than two. For example, "a\r\nb\n" becomes "a b" after trim.
        String singleLine = s.replaceAll("\\r\\n|\\r|\\n", " ").trim();
        // Text that is blank or only line breaks hides the whole description block instead of
        // showing an empty one.
        if (singleLine.equals(""))
            HideViewIfIsNull(findViewById(R.id.longDesc_layout));

        else {
            ((TextView) findViewById(R.id.textView5)).setTextColor(Color.BLACK);
            ((TextView) findViewById(R.id.textView5)).setLineSpacing(1.5f, 1.5f);
            setFace.TextView((TextView) findViewById(R.id.textView5), singleLine.trim(), FONT_BYEKAN);
        }


    }

    /**
     * Builds the place list and address text from mPlace alone, with zero coordinates in the list
     * entry.
     */
    public void setTheMap() {
        allPlaces = new ArrayList<>();
        allPlaces.add(new eventplaceData(0.0, 0.0, mPlace.getPlaceAddress(), mPlace.getPlaceTitle(), mPlace.getPlacesPhone()));

        if (allPlaces.size() == 0)
            findViewById(R.id.layout_allPlaces).setVisibility(View.GONE);
        else
            placeLayoutFillerMakan(0);

        // The map button is hidden when either coordinate string is empty; both must be present to
        // open the map.
        if (mPlace.getPlacesLat().equals("") || mPlace.getPlacesLon().equals(""))
            findViewById(R.id.map).setVisibility(View.GONE);

        // Only event screens show the venue title, and its view is hidden when the title is empty.
        if (activityType == ACTIVITY_EVENT)
            if (!mPlace.getPlaceTitle().equals(""))
                setFace.TextView((TextView) findViewById(R.id.textViewPlaceTitle), mPlace.getPlaceTitle(), FONT_BYEKAN);
            else findViewById(R.id.textViewPlaceTitle).setVisibility(View.GONE);

    }

    public void placeLayoutFillerMakan(int Index) {
        // The phone line is added only for a non-empty phone; Index must be within allPlaces.
        setFace.TextView((TextView) findViewById(R.id.textView11), "آدرس : " + allPlaces.get(Index).getAddress() + (allPlaces.get(Index).getPhone().equals("") ? "" : "\nتلفن : " + allPlaces.get(Index).getPhone()), FONT_BYEKAN);

    }

    public void setTheOrganization(int institueId) {
        DataManager dm = DataManager.getInstance(getActivity());
        if (!dm.isOpen())
            dm.open();
        // Only the first row for this id is used.
        ArrayList<institutionData> allData = dm.find(institutionData.class, "institutionId", institueId);
        if (dm.isOpen())
            dm.close();
        String title = "";
        if (allData.size() > 0) {
            mInstitue = allData.get(0);
            title = allData.get(0).getInstitutionTitle();
        }

        // Both "-" and an empty title count as no organization, which also covers the case where
        // no row was found.
        if (!title.equals("-") && !title.equals(""))
            setFace.TextView((TextView) findViewById(R.id.textView_organization), title, FONT_BYEKAN);
        else {
            findViewById(R.id.textView_organization).setVisibility(View.GONE);
            // The dash separator is shared with setTheGroup, so hiding it here removes it for both
            // labels.
            findViewById(R.id.textView_dash).setVisibility(View.GONE);
        }


    }

    /**
     * A place share sends title, long description and address. An event share adds the discount
     * and all schedule entries, and includes the venue as "title - address" only when mPlace is
     * set. The link passed is always empty.
     */
    public void Share(View V) {//event like and place
        animateBottomButtons(V);
        String mLink = "";
        if (activityType == ACTIVITY_PLACE)
            Share.shareItForEveryOne(this, mPlace.getPlaceTitle(), mPlace.getPlacesLongDesc(), "", mLink, "", "", mPlace.getPlaceAddress());
        else
            Share.shareItForEveryOneAllEvents(this, mEvent.getEventTitle(), mEvent.getEventLongDesc(), mEvent.getEventDiscount() + "", mLink, allEventTimes, mPlace != null ? mPlace.getPlaceTitle() + " - " + mPlace.getPlaceAddress() : "");


    }

    /**
     * A 600 ms press pulse that scales the view to 90% and back. Null views are ignored, which
     * lets code such as the circle menu call handlers without a view.
     */
    private void animateBottomButtons(View v) {
        if (v != null) {
            AnimatorSet aSet = new AnimatorSet();
            aSet.playTogether(ObjectAnimator.ofFloat(v, "scaleX", 1, .9f, 1), ObjectAnimator.ofFloat(v, "scaleY", 1, .9f, 1));
            aSet.setDuration(600).start();
        }
    }

    public void setTheTitle(String s) {
        setFace.TextView((TextView) findViewById(R.id.textView_title), s, FONT_BYEKAN);

    }

    //********************** TitleImageSwitcher
    public void next(View view) {
        titleImageSwitcher.showNext();
    }

    public void previous(View view) {
        titleImageSwitcher.showPrevious();
    }

    /**
     * Entrance animation lasting 2800 ms, posted to the UI thread. Each animator has seven evenly
     * spaced keyframes, so one step takes about 2800 / 6 ≈ 467 ms.
     */
    public void animateLovely() {


        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnimatorSet set = new AnimatorSet();


                // The leading zero-alpha keyframes stagger the reveal. The title appears at step 1
                // (~467 ms), the description, places and times at step 2 (~933 ms), and the
                // submenu at step 3 (~1400 ms). The like icon and count appear at step 4 (~1867
                // ms), share at step 5 (~2333 ms) and favorite at the end.
                set.playTogether(
                        ObjectAnimator.ofFloat(findViewById(R.id.imageView_like), "alpha", 0, 0, 0, 0, 1, 1, 1),
                        ObjectAnimator.ofFloat(findViewById(R.id.textView_like_number), "alpha", 0, 0, 0, 0, 1, 1, 1),
                        ObjectAnimator.ofFloat(findViewById(R.id.imageView_share), "alpha", 0, 0, 0, 0, 0, 1, 1),
                        ObjectAnimator.ofFloat(findViewById(R.id.imageView_favorite), "alpha", 0, 0, 0, 0, 0, 0, 1),
                        ObjectAnimator.ofFloat(findViewById(R.id.imageView_like), "scaleX", 1.5f, 1.5f, 1.5f, 1.5f, 1, 1, 1),
                        ObjectAnimator.ofFloat(findViewById(R.id.textView_like_number), "scaleX", 1.5f, 1.5f, 1.5f, 1.5f, 1, 1, 1),
                        ObjectAnimator.ofFloat(findViewById(R.id.imageView_share), "scaleX", 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1, 1),
                        ObjectAnimator.ofFloat(findViewById(R.id.imageView_favorite), "scaleX", 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1),
                        ObjectAnimator.ofFloat(findViewById(R.id.imageView_like), "scaleY", 1.5f, 1.5f, 1.5f, 1.5f, 1, 1, 1),
                        ObjectAnimator.ofFloat(findViewById(R.id.textView_like_number), "scaleY", 1.5f, 1.5f, 1.5f, 1.5f, 1, 1, 1),
                        ObjectAnimator.ofFloat(findViewById(R.id.imageView_share), "scaleY", 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1, 1),
                        ObjectAnimator.ofFloat(findViewById(R.id.imageView_favorite), "scaleY", 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1),

                        ObjectAnimator.ofFloat(findViewById(R.id.textView_title), "translationX", -20, 1, 1, 1, 1, 1, 1),
                        ObjectAnimator.ofFloat(findViewById(R.id.textView_title), "alpha", 0, 1, 1, 1, 1, 1, 1),

                        ObjectAnimator.ofFloat(findViewById(R.id.longDesc_layout), "translationY", 0, -20, 1, 1, 1, 1, 1),
                        ObjectAnimator.ofFloat(findViewById(R.id.longDesc_layout), "alpha", 0, 0, 1, 1, 1, 1, 1),

                        ObjectAnimator.ofFloat(findViewById(R.id.layout_allPlaces), "translationX", -20, -20, 1, 1, 1, 1, 1),
                        ObjectAnimator.ofFloat(findViewById(R.id.layout_allPlaces), "alpha", 0, 0, 1, 1, 1, 1, 1),

                        ObjectAnimator.ofFloat(findViewById(R.id.layout_alltimes), "translationX", 20, 20, 1, 1, 1, 1, 1),
                        ObjectAnimator.ofFloat(findViewById(R.id.layout_alltimes), "alpha", 0, 0, 1, 1, 1, 1, 1),

                        ObjectAnimator.ofFloat(findViewById(R.id.submenu), "alpha", 0, 0, 0, 1, 1, 1, 1)

                );
                set.setDuration(2800).start();

            }
        });


    }

    /**
     * Switches between effectively unlimited lines and the 10-line limit. Expanding hides the
     * expand button; collapsing re-checks whether the button is needed.
     */
    public void expandDescription(View v) {
        if (!descriptionExpanded) {
            findViewById(R.id.imageView_expanndTextview).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.textView5)).setMaxLines(10000);
        } else {
            checkToShowExpandButton();

            ((TextView) findViewById(R.id.textView5)).setMaxLines(10);
        }
        descriptionExpanded = !descriptionExpanded;
    }

    /**
     * Delays 10 ms on the calling thread's looper so the TextView has laid out its lines before
     * getLineCount is read, so it must be called from the UI thread. The Thread object only serves
     * as a Runnable and is never started.
     */
    public void checkToShowExpandButton() {
        //show the expand button only for long descriptions
        new Handler().postDelayed(new Thread() {
            @Override
            public void run() {
                // Ten lines or fewer fit within the collapsed limit, so the button is hidden.
                if (((TextView) findViewById(R.id.textView5)).getLineCount() <= 10)
                    findViewById(R.id.imageView_expanndTextview).setVisibility(View.GONE);
                else
                    findViewById(R.id.imageView_expanndTextview).setVisibility(View.VISIBLE);

            }
        }, 10);
    }

    /**
     * For s = "20", the first line reads "% 20" and a fixed label follows on the second line.
     */
    public void setTheDiscount(String s) {
        setFace.TextView((TextView) findViewById(R.id.textView_TakhfifPercent), "% " + s + "\nتخفیف", FONT_BYEKAN);

    }

    /**
     * Finds the first category link for this item id and type, then looks up the group title for
     * that category id.
     */
    public void setTheGroup(int index, int type) {
        DataManager dm = DataManager.getInstance(getActivity());

        if (!dm.isOpen())
            dm.open();

        ArrayList<eventPlaceCategoryData> mData = dm.findByQuery(eventPlaceCategoryData.class, "eventPlaceId=" + index + " and type=" + type + " limit 01");
        String name = "";
        if (mData.size() > 0) {
            ArrayList<groupsData> mCat = dm.find(groupsData.class, "GroupId", mData.get(0).getCategoryId());
            if (mCat.size() > 0)
                name = mCat.get(0).getTitle();
        }

        if (dm.isOpen())
            dm.close();
        // "-", "" and the literal string "null" all count as no group; in that case the group text
        // and the shared dash are hidden.
        if (!name.equals("-") && !name.equals("") && !name.equals("null"))
            setFace.TextView((TextView) findViewById(R.id.textView_group), name, FONT_BYEKAN);
        else {
            findViewById(R.id.textView_group).setVisibility(View.GONE);
            findViewById(R.id.textView_dash).setVisibility(View.GONE);
        }


    }

    /**
     * gallery is a comma-separated list of relative paths, each prefixed with URL_ImagePath.
     * Entries equal to the full main image address are skipped so that image is not shown twice.
     */
    public void UpdateTopImage(String gallery, String image) {
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        titleImageSwitcher.setInAnimation(in);
        titleImageSwitcher.setOutAnimation(out);

        if (!gallery.trim().equals("")) {
            // A gallery containing no "/" is ignored entirely, so only the main image is shown.
            if (gallery.contains("/")) {
                String[] allImages = gallery.split(",");
                for (String data : allImages) {
                    if (!image.equals(getString(R.string.URL_ImagePath) + data)) {
                        TopImageSwitcherURL.add((getString(R.string.URL_ImagePath) + data));

                    }

                }
            }
        }
        // The main image is always added last. For example, gallery "a/1.jpg,a/2.jpg" with image =
        // prefix + "a/1.jpg" gives [prefix + "a/2.jpg", image].
        TopImageSwitcherURL.add(image);
        for (int i = 0; i < TopImageSwitcherURL.size(); i++) {
            RelativeLayout.LayoutParams Lpi = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            ImageView Image = new ImageView(getActivity());

            Image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            Image.setLayoutParams(Lpi);
            ImageLoader.getInstance().displayImage(TopImageSwitcherURL.get(i).trim(), Image, masterApplication.getSpecialDisplayImageOption());
            titleImageSwitcher.addView(Image);

        }
        // With two or more images, the flipper advances every 5000 ms. With only the main image,
        // the imageView and imageViewRightArrow views are hidden.
        if (TopImageSwitcherURL.size() > 1) {
            titleImageSwitcher.setAutoStart(true);
            titleImageSwitcher.setFlipInterval(5000);
            titleImageSwitcher.startFlipping();

        } else {
            findViewById(R.id.imageView).setVisibility(View.GONE);
            findViewById(R.id.imageViewRightArrow).setVisibility(View.GONE);
        }
    }


    public void CloseAllCommentsLayout(View v) {
        findViewById(R.id.Layout_AllComments).setVisibility(View.GONE);
    }

    public void visitInstitutionSite(View v) {
        animateBottomButtons(v);
        String link = mInstitue.getInstitutionLink();
        if (!link.startsWith("http://") && !link.startsWith("https://"))
            link = "http://" + link;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(browserIntent);
    }

    /**
     * Like reports whether liking is allowed and whether it syncs online. In online mode the
     * result arrives later through the listener, which updates userLike and shows a toast.
     */
    public void like(View v) {

        try {


            Like mLike = new Like(getActivity());
            if (mLike.canLike()) {
                if (mLike.syncWithInternet) // sync with internet
                {
                    mLike.setListener(new likeListener() {
                        @Override
                        public void finished(boolean type) {
                            userLike = type;
                            UIToaster(userLike ? "شما این " + (activityType == masterEventPlaceActivity.this.ACTIVITY_PLACE ? "مکان " : "رویداد ") + "را پسندید" : "نظر شما اعمال شد");

                        }
                    });

                    // Views tagged "place" or "event" go through submitLike, which also receives
                    // the like-count text and progress wheel; any other tag uses
                    // likeEventOrPlace_ONLINE. A view without a tag throws here, inside the try.
                    if (!v.getTag().equals("place") && !v.getTag().equals("event"))
                        mLike.likeEventOrPlace_ONLINE(v, (activityType == ACTIVITY_PLACE) ? "placeId" : "eventId", (activityType == ACTIVITY_PLACE) ? mPlace.getPlaceID() : mEvent.getEventId());
                    else
                        mLike.submitLike(v, (TextView) findViewById(R.id.textView_like_number), String.valueOf((activityType == masterEventPlaceActivity.this.ACTIVITY_PLACE) ? mPlace.getPlaceID() : mEvent.getEventId()), (ProgressWheel) findViewById(R.id.progress_wheel_like));


                } else //offline
                {
                    // In offline mode the new state is returned straight away, computed from the
                    // current userLike.
                    userLike = mLike.likeEventOrPlace(v, userLike, (activityType == ACTIVITY_PLACE) ? "placeId" : "eventId", (activityType == ACTIVITY_PLACE) ? mPlace.getPlaceID() : mEvent.getEventId());
                    UIToaster(userLike ? "شما این " + (activityType == masterEventPlaceActivity.this.ACTIVITY_PLACE ? "مکان " : "رویداد ") + "را پسندید" : "نظر شما اعمال شد");
                }

            } else {
                UIToaster("برای پسندیدن باید به اینترنت متصل باشید");
            }

        } catch (Exception e) {

        }

    }

    /**
     * Same flow as like(View), but the online path always uses likeEventOrPlace_ONLINE whatever
     * the tag.
     */
    public void like(View v, View v2) {
        try {
            Like mLike = new Like(getActivity());
            if (mLike.canLike()) {
                if (mLike.syncWithInternet) // sync with internet
                {


                    mLike.setListener(new likeListener() {
                        @Override
                        public void finished(boolean type) {
                            userLike = type;
                            UIToaster(userLike ? "شما این " + (activityType == masterEventPlaceActivity.this.ACTIVITY_PLACE ? "مکان " : "رویداد ") + "را پسندید" : "نظر شما اعمال شد");

                        }
                    });


                    mLike.likeEventOrPlace_ONLINE(v, (activityType == ACTIVITY_PLACE) ? "placeId" : "eventId", (activityType == ACTIVITY_PLACE) ? mPlace.getPlaceID() : mEvent.getEventId());


                } else //offline
                {
                    userLike = mLike.likeEventOrPlace(v, userLike, (activityType == ACTIVITY_PLACE) ? "placeId" : "eventId", (activityType == ACTIVITY_PLACE) ? mPlace.getPlaceID() : mEvent.getEventId());

                    UIToaster(userLike ? "شما این " + (activityType == masterEventPlaceActivity.this.ACTIVITY_PLACE ? "مکان " : "رویداد ") + "را پسندید" : "نظر شما اعمال شد");
                }

            } else {
                UIToaster("برای لایک کردن باید به اینترنت متصل باشید");
            }

        } catch (Exception e) {

        }
    }

    /**
     * Always follows the place, never the event, using its title, image and id, so mPlace must be
     * set. Online, the listener sets userFollow later; offline, followPlace returns the new state
     * computed from the current userFollow.
     */
    public void follow(View v) {
        try {
            Follow mFollow = new Follow(getActivity());
            if (mFollow.canFollow()) {
                if (mFollow.syncWithInternet) // sync with internet
                {
                    mFollow.setListener(new likeListener() {
                        @Override
                        public void finished(boolean type) {
                            userFollow = type;
                        }
                    });

                    mFollow.followPlace_ONLINE(v, mPlace.getPlaceTitle(), mPlace.getPlacesImage(), mPlace.getPlaceID());


                } else
                    userFollow = mFollow.followPlace(userFollow, v, mPlace.getPlaceTitle(), mPlace.getPlacesImage(), mPlace.getPlaceID());//offline


            } else {
                UIToaster("برای افزودن به علاقه مندی ها باید با حساب کاربری خود وارد شوید");
            }

        } catch (Exception e) {

        }
    }


    /**
     * Inflates one tile per image URL into the LinearLayout with id LinearID. Titles and tags must
     * be at least as long as ImageUrls.
     */
    public void ScrollViewFiller(int LinearID, ArrayList<String> ImageUrls, ArrayList<String> Titles, ArrayList<String> tags) {
        LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // setMargins takes raw pixels, so the 10-pixel gaps are not scaled by screen density.
        tileParams.setMargins(10, 0, 10, 0);
        for (int i = 0; i < ImageUrls.size(); i++) {
            View convertView = View.inflate(getActivity(), R.layout.row_grid_image2, null);

            ImageLoader.getInstance().displayImage(ImageUrls.get(i).trim(), ((ImageView) convertView.findViewById(R.id.imageView)));
            setFace.TextView((TextView) convertView.findViewById(R.id.textView), Titles.get(i), FONT_BYEKAN);

            convertView.setLayoutParams(tileParams);
            convertView.setTag(tags.get(i));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String URL = v.getTag().toString();
                    Intent go = null;
                    // Each tile's tag is its detail URL. A URL containing "GetJsonPlaceById" opens
                    // the place screen; any other URL opens the event screen, with the URL passed
                    // as the "URL" extra.
                    if (URL.contains("GetJsonPlaceById"))
                        go = new Intent(getActivity(), Activity_Makan.class);
                    else
                        go = new Intent(getActivity(), Activity_Rooydad.class);
                    go.putExtra("URL", URL);
                    getActivity().startActivity(go);
                }
            });

            ((LinearLayout) findViewById(LinearID)).addView(convertView);
        }

    }

    /**
     * Posts to the UI thread, so network callbacks can call it. shouldShow also reveals the main
     * content container once loading ends.
     */
    public void stopProgressbar(final Boolean shouldShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar1.progressiveStop();
                mProgressBar1.setVisibility(View.GONE);
                mProgressBar1.setIndeterminate(false);
                if (shouldShow)
                    findViewById(R.id.alllayouts).setVisibility(View.VISIBLE);
            }
        });

    }


    /**
     * Builds a request body that names the server function and the item id, then asks for a token;
     * the comments are fetched only after the token arrives.
     */
    public void ShowAllCommentsDialog(View v) {
        animateBottomButtons(v);
        JSONObject jsonObject = new JSONObject();
        try {
        if (activityType == TYPE_PLACE) {

                jsonObject.put("function", "GetAllCommentByPlaceId");
                jsonObject.put("id", mPlace.getPlaceID());
            } else {
                jsonObject.put("function", "GetAllCommentByEventId");
                jsonObject.put("id", mEvent.getEventId());

            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
         getTokenFromServer(jsonObject);

    }

    /**
     * Sends a GET with a 7000 ms timeout while the action bar progress runs. The finally block
     * stops the progress on every path of onComplet, and onError stops it too.
     */
    private void getAllCommentsFromServer(String url) {

        jsonReq mj = new jsonReq(getActivity(), 7000);
        Actionbar_ProgressBar.StartProgress(getActivity());

        mj.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject result) {
                try {
                    // The server reports success as the string "true"; any other value is treated
                    // as no comments and shows a toast.
                    if (result.getString("result").equals("true")) {
                        JSONArray jsonAllComments = result.getJSONArray("comments");

                        final ArrayList<CommentData> Data = new ArrayList<CommentData>();
                        for (int i = 0; i < jsonAllComments.length(); i++) {
                            // Null fields become "" for text and "0" for score and ids. Every
                            // present value is passed through stripHtml.
                            Data.add(new CommentData(
                                    jsonAllComments.getJSONObject(i).isNull("context") ? "" : stripHtml(jsonAllComments.getJSONObject(i).getString("context")),
                                    jsonAllComments.getJSONObject(i).isNull("username") ? "" : stripHtml(jsonAllComments.getJSONObject(i).getString("username")),
                                    jsonAllComments.getJSONObject(i).isNull("avatar") ? "" : stripHtml(jsonAllComments.getJSONObject(i).getString("avatar")),
                                    jsonAllComments.getJSONObject(i).isNull("score") ? "0" : stripHtml(jsonAllComments.getJSONObject(i).getString("score")),
                                    jsonAllComments.getJSONObject(i).isNull("comment_id") ? "0" : stripHtml(jsonAllComments.getJSONObject(i).getString("comment_id")),
                                    jsonAllComments.getJSONObject(i).isNull("parent_id") ? "0" : stripHtml(jsonAllComments.getJSONObject(i).getString("parent_id"))

                            ));
                        }

                        // Parsing happens in the callback, but the dialog is built and shown on
                        // the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                List_comment_Adapter mAdapter = new List_comment_Adapter(getActivity(), Data);
                                // The builder gets a one-element placeholder array; the rows
                                // actually shown come from the adapter set on the dialog's
                                // ListView below.
                                CustomListDialog.Builder builder = new CustomListDialog.Builder(getActivity(), "تمام نظرات", new String[1]);
                                builder.darkTheme(false);
                                builder.typeface(FONT_BYEKAN);
                                builder.titleColor(Color.BLACK);
                                builder.titleTextSize(20);

                                builder.rightToLeft(true);

                                CustomListDialog customListDialog = builder.build();
                                customListDialog.getListView().setAdapter(new List_comment_Adapter(getActivity(), Data));
                                customListDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Tapping a comment opens the Comment helper's dialog for
                                        // that row, with Comment_Layout as the target layout.
                                        Comment commentHelper = new Comment(getActivity());
                                        commentHelper.showCustomDialogForComment(view, (LinearLayout) findViewById(R.id.Comment_Layout));

                                    }
                                });
                                customListDialog.show();
                            }
                        });


                    } else
                        UIToaster(getString(R.string.TOAST_NoCommenttFound));

                } catch (JSONException e) {
                    UIToaster("اشکال در ارتباط با سرور ...");
                    e.printStackTrace();
                } finally {
                    Actionbar_ProgressBar.StopProgress(getActivity());

                }


            }

            @Override
            public void onError(Throwable error) {
                UIToaster("اشکال در ارتباط با سرور ...");
                Actionbar_ProgressBar.StopProgress(getActivity());

                error.printStackTrace();
            }
        });
        mj.sendGetRequestTo(url, null);
    }



    /**
     * Registers a listener on tHelper and requests a token. On success, getSecureLink turns the
     * request object into the URL for the comment fetch; the token string itself is not used here.
     */
    private void getTokenFromServer(final JSONObject mObject)
    {
        tHelper.setListener(
                new tokenListener() {
                    @Override
                    public void newToken(String token) {
                         getAllCommentsFromServer(getSecureLink(mObject,false));

                    }

                    @Override
                    public void error(Throwable err) {
                        // A token failure shows the same server-error toast as a failed comment
                        // fetch.
                        UIToaster("اشکال در ارتباط با سرور ...");
                        Actionbar_ProgressBar.StopProgress(getActivity());

                    }

                });
        tHelper.getToken();
    }

    /**
     * Hides the view on the UI thread whatever it contains; the caller decides that the content is
     * empty.
     */
    public void HideViewIfIsNull(final View hideLayout) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLayout.setVisibility(View.GONE);
            }
        });
    }


    public  void  addMaterialCircle()
    {

    }

    /**
     * Reveals the action rows that have data. On events, the event call row shows when the event
     * has a phone and the venue call row when there is a venue phone; on places, the place call
     * row shows when there is a phone. Nothing here hides a row.
     */
    public void checkBottomLayouts() {
        //checking calling layouts
        if (activityType == ACTIVITY_EVENT) {
            if (!mEvent.getEventTel().equals(""))
                findViewById(R.id.layout_call_event).setVisibility(View.VISIBLE);
            if (mPlace != null)
                if (!mPlace.getPlacesPhone().equals(""))
                    findViewById(R.id.layout_call_eventplace).setVisibility(View.VISIBLE);
        } else {
            if (mPlace != null)
                if (!mPlace.getPlacesPhone().equals(""))
                    findViewById(R.id.layout_call_place).setVisibility(View.VISIBLE);
        }


        // The institution row needs both an organization and a non-blank link, and its label is
        // built from the institution title.
        if (mInstitue != null)
            if (!mInstitue.getInstitutionLink().trim().equals("")) {
                findViewById(R.id.layout_institution).setVisibility(View.VISIBLE);
                setFace.TextView((TextView) findViewById(R.id.textView42), "سایت " + mInstitue.getInstitutionTitle(), FONT_BYEKAN);
            }
    }


    public void call(View v) {
        animateBottomButtons(v);
        // The tag picks the number: "callEvent" dials the event phone and any other tag dials the
        // place phone.
        if (v.getTag().toString().equals("callEvent"))
            call(mEvent.getEventTel());
        else
            call(mPlace.getPlacesPhone());

    }

    public void newComment(View v) {
        animateBottomButtons(v);


        // A stored user id of "0" means no signed-in user, and only a toast is shown. mPreference
        // is reassigned here and is also read by call(String) and phoneNumberChecker.
        mPreference = new myPreference(getActivity());
        if (mPreference.getUserId().equals("0"))
            UIToaster(getString(R.string.TOAST_PLZEnterUrAccountFirst));
        else {
            CustomDialog.Builder builder = new CustomDialog.Builder(this, "ثبت نظر جدید", "ثبت نظر");
            builder.darkTheme(false);
            builder.typeface(FONT_BYEKAN);
            builder.titleColor(Color.BLACK);
            builder.titleTextSize(20);
            builder.rightToLeft(true);
            final CustomDialog customListDialog = builder.build();
            customListDialog.setCustomView(View.inflate(getActivity(), R.layout.customdialogcontent, null));
            customListDialog.setClickListener(new CustomDialog.ClickListener() {
                @Override
                public void onConfirmClick() {

                    String Peygham = ((EditText) customListDialog.findViewById(R.id.editText)).getText().toString();

                    // An empty message is rejected with a toast, and the dialog stays open.
                    if (Peygham.equals(""))
                        Toast.makeText(getActivity(), R.string.TOAST_CommentFieldCantBeEmpty, Toast.LENGTH_SHORT).show();
                    else {
                        Comment commentHelper = new Comment(getActivity());
                        // The comment goes to the place id or event id depending on activityType,
                        // and the dialog is handed to the helper along with the text.
                        commentHelper.submitComment(String.valueOf((activityType == TYPE_PLACE ? mPlace.getPlaceID() : mEvent.getEventId())), Peygham, (LinearLayout) findViewById(R.id.Comment_Layout), activityType, customListDialog, null, null);


                    }

                }

                @Override
                public void onCancelClick() {

                }
            });
            customListDialog.show();


        }

    }


    /**
     * Opens the dialer rather than placing the call. The number is trimmed, URI-encoded and
     * prefixed with "0" and the city code, then passed through phoneNumberChecker. It reads
     * mPreference, which must already be set.
     */
    public void call(String number) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + phoneNumberChecker("0" + mPreference.getCityPhoneCode() + Uri.encode(number.trim()))));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callIntent);
    }

    /**
     * Returns the input unchanged unless the rule below applies.
     */
    public String phoneNumberChecker(String phoneNumber) {
        String number = phoneNumber;
        String s = phoneNumber.trim();
        if (s.startsWith("0098"))
            s = "0" + s.substring(4, s.length());

        if (s.startsWith("+98"))
            s = "0" + s.substring(3, s.length());


        // For a trimmed 12-character number and a city code of three or more digits, the digit
        // right after "0" + code is dropped when it repeats the code's last digit. For example,
        // code 311 and "031115551234" split into "0311" and "15551234"; both ends are "1", so the
        // result is "0311" + "5551234" = "03115551234".
        if (s.length() == 12) {
            if ((String.valueOf(mPreference.getCityPhoneCode()).length() > 2)) {
                String specialNumber = s.substring(("0" + mPreference.getCityPhoneCode()).length(), s.length());
                if (((("" + mPreference.getCityPhoneCode()).substring(("" + mPreference.getCityPhoneCode()).length() - 1).equals(specialNumber.substring(0, 1))))) {

                    number = "0" + mPreference.getCityPhoneCode() + specialNumber.substring(1, specialNumber.length());

                }

            }
        }


        return number;
    }

    /**
     * Opens another screen of the same kind as this one, passing the tapped view's tag as the "id"
     * extra.
     */
    public void click_dashboard_tile(View v) {
        Intent go = new Intent(getActivity(), (activityType == ACTIVITY_PLACE ? Activity_Makan.class : Activity_Rooydad.class));
        go.putExtra("id", v.getTag().toString());
        startActivity(go);

    }


    @Override
    public void onResume() {

        super.onResume();
        // setProfileAvater runs after the base onResume each time the screen returns to the
        // foreground.
        setProfileAvater();


    }
}
