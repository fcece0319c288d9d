/*
 * Shows one place: its record is looked up in the local DataManager store by the "id" intent
 * extra, and the screen is filled with its title, description, images, map, follow state, group
 * and organization, followed by tiles for events at that place today. The event list takes one of
 * two paths depending on mPreference.getFirstTimeUpdate(). One path merges eventData rows dated
 * today with today's events that are still upcoming or running. The other matches eventDataNew
 * rows whose dates text contains today. Each helper opens the store if it is closed and closes it
 * when done, and every tile keeps its record id in its view tag for the click handlers.
 */
package net.zenroria.todayinthecity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvevik.utils.persian.setFace;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.dbConfig.eventData;
import net.zenroria.todayinthecity.dbConfig.eventDataNew;
import net.zenroria.todayinthecity.dbConfig.eventPlaceCategoryData;
import net.zenroria.todayinthecity.dbConfig.followData;
import net.zenroria.todayinthecity.dbConfig.placesData;
import net.zenroria.todayinthecity.functions.Follow;
import net.zenroria.todayinthecity.functions.TimeCalculator;
import net.zenroria.todayinthecity.interfaces.likeListener;
import net.zenroria.todayinthecity.masterActivities.masterEventPlaceActivity;

import org.json.JSONArray;

public class Activity_Makan extends masterEventPlaceActivity {
    private String TAG = Activity_Makan.class.getSimpleName();

    int currentImageIndex = 0 ;

    String placeID = "";

    JSONArray jsonRelativeEvent = new JSONArray();
    JSONArray jsonRelativePlace= new JSONArray();

    View CommentLayout ;
    SimpleAdapter adapter;

    /**
     * Filled only on the getFirstTimeUpdate() path of showTodayEventsInThisPlace;
     * allTodayEventsNew is filled only on the other path.
     */
    ArrayList<eventData> allTodayEvents = new ArrayList<>();
    ArrayList<eventDataNew> allTodayEventsNew = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // picks it up.
        setTheme(R.style.Theme_Todayincity);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makan2);
        setPublicVariables();
        setPrivateVariables(ACTIVITY_PLACE);

        firstTimeRun();
        Bundle Data = getIntent().getExtras();
        // With no extras the id falls back to "0", which normally matches no place row and so ends
        // in the error toast below.
        placeID = (Data != null ? Data.getString("id") : "0");

        DataManager dm = DataManager.getInstance(getActivity());
        if (!dm.isOpen()) {dm.open();}
        try {
            // A non-numeric id makes Integer.valueOf throw, and an empty result makes get(0)
            // throw. Both land in the catch, which finishes the activity and returns so that no
            // later step runs with mPlace unset.
            mPlace = dm.find(placesData.class, "placeID", Integer.valueOf(placeID)).get(0);
        }catch (Exception e){
            UIToaster("اشکال در نمایش اطلاعات ... با عرض پوزش لطفا بعدا امتحان نمایید");
            finish();
            return;
        }
        setFace();
        drawer_Right_UI();

        sendToGoogle("place-"+mPlace.getPlaceID() + " name="+mPlace.getPlaceTitle());

        setTheTitle(mPlace.getPlaceTitle());
        // The newline is added only when the trimmed long text is non-empty, so short "A " with
        // long "" gives "A", and short "A" with long "B" gives "A\nB".
        setTheDescription(mPlace.getPlacesShortDesc().trim() +
                (mPlace.getPlacesLongDesc().trim().equals("")?"" : "\n") +
                mPlace.getPlacesLongDesc().trim());
        UpdateTopImage(mPlace.getPlacesImageGallery(),mPlace.getPlacesImage());
        setTheMap();

        setTheLikeStatue();
        setTheFollowStatue();
        setTheGroup(mPlace.getPlaceID(),TYPE_PLACE);


        setTheOrganization(mPlace.getInstitutionId());

        HideViewIfIsNull(findViewById(R.id.layout_relativeplace));
        HideViewIfIsNull(findViewById(R.id.layout_relativeevent));
        // An empty latitude string hides the map view.
        if (mPlace.getPlacesLat().equals(""))findViewById(R.id.map).setVisibility(View.GONE);
        animateLovely();

        stopProgressbar(true);

        // The mere presence of an "adv" extra, whatever its value, records the visit as TYPE_ADV
        // instead of TYPE_PLACE.
        fillVisitTable(getIntent().getExtras().containsKey("adv") ? TYPE_ADV: TYPE_PLACE);
        addMaterialCircle();

        checkBottomLayouts();
        // This runs after the place is loaded because both of its queries filter on
        // mPlace.getPlaceID().
        showTodayEventsInThisPlace();
        checkToShowExpandButton();
    }


    private void setFace() {
        setFace.TextView((TextView) findViewById(R.id.textView6),null,FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView8),null,FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView9),null,FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView10),null,FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView3),null,FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView4),null,FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView7),null,FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView31),null,FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView35),null,FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView36),null,FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView37),null,FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView38),null,FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView42),null,FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView54),null,FONT_BYEKAN);
    }


    /**
     * Follow state comes from followData rows whose placeId matches this place. It only ever
     * switches userFollow and the icon to true, and the store is closed afterwards.
     */
    private void setTheFollowStatue() {
        DataManager dm = DataManager.getInstance(getActivity());
        if (!dm.isOpen()){dm.open();}

        ArrayList<followData> mFollow = dm.find(followData.class,"placeId",mPlace.getPlaceID());
        if (mFollow.size() > 0) {
            userFollow = true ;
            ((ImageView)findViewById(R.id.imageView_favorite)).setImageResource(R.drawable.follow_new_true);
        }
        if (dm.isOpen()){dm.close();}
    }


    /**
     * When canFollow() is false, only a toast asks the user to sign in. With syncWithInternet set,
     * the new state arrives later through the likeListener callback. Otherwise followPlace
     * receives the current state and returns the new one straight away, so the toast reflects the
     * toggled value.
     */
    public void Follow(View v) {
        Follow mFollow = new Follow(getActivity());
        if (mFollow.canFollow()) {
            if (mFollow.syncWithInternet){
                mFollow.setListener(new likeListener() {
                    @Override
                    public void finished(boolean type) {
                        userFollow = type ;
                        UIToaster(userFollow ? "مکان مورد نظر به لیست علاقه مندی ها اضافه شد": "نظر شما اعمال شد");
                    }
                });
                mFollow.followPlace_ONLINE(v,mPlace.getPlaceTitle(), mPlace.getPlacesImage(), mPlace.getPlaceID());
            }else {
                userFollow = mFollow.followPlace(userFollow,v,mPlace.getPlaceTitle(), mPlace.getPlacesImage(), mPlace.getPlaceID());
                UIToaster(userFollow ? "مکان مورد نظر به لیست علاقه مندی ها اضافه شد": "نظر شما اعمال شد");
            }
        }else {
            UIToaster("برای افزودن به علاقه مندی ها باید با حساب کاربری خود وارد شوید");
        }
    }

    public void ShowAllComments(View v){


    }

    /**
     * Builds font-styled titles for all allPlaces entries, then fills the place layout from index
     * 0 only when the list is non-empty.
     */
    public void spinnerfillerMakan() {
        String[] daste = new String[allPlaces.size()];
        for (int i = 0; i < allPlaces.size(); i++) {
            daste[i] = setFace.string(allPlaces.get(i).getTitle(),FONT_BYEKAN);
        }

        if (allPlaces.size()>0)placeLayoutFillerMakan(0);
    }

    /**
     * Similar places come in two queries. The first finds this place's category rows (type=1) and
     * takes the first row's categoryId. The second finds other places in that category, excluding
     * this place's id.
     */
    private void getSimilarPlace() {
        DataManager dm = DataManager.getInstance(getActivity());
        if (!dm.isOpen()) {
            dm.open();
        }

        ArrayList<eventPlaceCategoryData> placeData = dm.findByQuery(
                eventPlaceCategoryData.class,
                "type=1 AND eventPlaceId=" +
                        mPlace.getPlaceID());
        // A place with no category row hides the section, but showSimilarPlaces still runs below
        // and decides visibility from allSimilarPlaces.
        if (placeData.size() == 0) {
            findViewById(R.id.layout_relativeplace).setVisibility(View.GONE);
        } else {
            ArrayList<eventPlaceCategoryData> allSimilarPlacesData = dm.findByQuery(
                    eventPlaceCategoryData.class,
                    "type=1 AND categoryId=" +
                            placeData.get(0).getCategoryId() + " AND eventPlaceId!=" + mPlace.getPlaceID());

            if (allSimilarPlacesData.size() == 0) {
                findViewById(R.id.layout_relativeplace).setVisibility(View.GONE);
            } else {
                // The candidates are shuffled before the cap so that a random subset is shown. For
                // example, 12 matches with a limit of 5 gives 5 random places.
                Collections.shuffle(allSimilarPlacesData);

                for (int i = 0;
                     i < (allSimilarPlacesData.size() < MAX_SIMILAR_NUMBER ? allSimilarPlacesData.size() : MAX_SIMILAR_NUMBER);
                     i++) {
                    // A category row whose place no longer exists makes get(0) throw. It is
                    // skipped silently, so fewer than the cap may be added.
                    try {
                        // Results are appended to allSimilarPlaces without clearing it first, so
                        // repeated calls accumulate entries.
                        allSimilarPlaces.add(dm.find(placesData.class, "placeID", allSimilarPlacesData.get(i).getEventPlaceId()).get(0));
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        // The store is closed before rendering because showSimilarPlaces reads only the in-memory
        // list.
        if (dm.isOpen()) {
            dm.close();
        }
        showSimilarPlaces();
    }

    private void showSimilarPlaces() {
        if (allSimilarPlaces.size() == 0) {
            findViewById(R.id.layout_relativeplace).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_relativeplace).setVisibility(View.VISIBLE);

            // do the fill
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Each tile is a fixed 300x300 pixels with 4-pixel side margins, and the place id goes
            // in the tag.
            LinearLayout.LayoutParams lpSimilar = new LinearLayout.LayoutParams(300, 300);
            lpSimilar.setMargins(4, 0, 4, 0);
            for (int i = 0; i < allSimilarPlaces.size(); i++) {
                View v = View.inflate(getActivity(), R.layout.tile_relativeeventplace, null);
                setFace.TextView((TextView) v.findViewById(R.id.textView_title), allSimilarPlaces.get(i).getPlaceTitle(), FONT_BYEKAN);
                imageLoader.displayImage(allSimilarPlaces.get(i).getPlacesImage().trim(), (ImageView) v.findViewById(R.id.imageView));
                v.setTag(allSimilarPlaces.get(i).getPlaceID());
                v.setLayoutParams(lpSimilar);
                ((LinearLayout) findViewById(R.id.Layout_Makan)).addView(v);
            }
        }
    }

    private void showTodayEventsInThisPlace() {
        TimeCalculator tCalc = new TimeCalculator();
        // Path one queries eventData, and path two (else branch) queries eventDataNew.
        if (mPreference.getFirstTimeUpdate()) {
            DataManager dm = DataManager.getInstance(getApplicationContext());
            if (!dm.isOpen()) {
                dm.open();
            }
            // These are all events at this place dated today, ordered by start time. They include
            // events that have already ended.
            ArrayList<eventData> allThisPlaceEvents = dm.findByQuery(
                    eventData.class,
                    "EventPlaceId=" +
                            mPlace.getPlaceID() +
                            " AND startDate='" + tCalc.getTodayInEnglish() + "'" +
                            " ORDER BY time(startTime)");
            // These are today's events in any place that either start after the current clock or
            // started earlier and end later, i.e. upcoming or currently running.
            ArrayList<eventData> todayLaterEvents = dm.findByQuery(
                    eventData.class,
                    "startDate='" + tCalc.getTodayInEnglish() + "'" +
                            " AND (time('" + tCalc.getNowClock() + "')<time(startTime)" +
                            " OR (time('" + tCalc.getNowClock() + "')>time(startTime)" +
                            " AND time('" + tCalc.getNowClock() + "')<time(endTime)))" +
                            "  ORDER BY time(startTime)");
            allTodayEvents = new ArrayList<>();
            for (int i = 0; i < allThisPlaceEvents.size(); i++) {
                eventData mData = allThisPlaceEvents.get(i);
                // A probe built from only the event id finds the matching row in the later list,
                // provided eventData equality compares by id. When it is found, that row is used
                // in place of the first one.
                int secondIndex = todayLaterEvents.indexOf(new eventData(allThisPlaceEvents.get(i).getEventId()));
                if (secondIndex != -1) mData = todayLaterEvents.get(secondIndex);
                // contains drops repeats, so each event appears once and keeps the start-time
                // order of the first query.
                if (!allTodayEvents.contains(mData)) {
                    allTodayEvents.add(mData);
                }
            }

            if (dm.isOpen()) {
                dm.close();
            }
            showTodayEvents();
        }else {
            DataManager dm = DataManager.getInstance(getApplicationContext());
            if (!dm.isOpen()) {
                dm.open();
            }
            // LIKE with wildcards on both sides matches any dates text that contains today's date
            // string anywhere.
            allTodayEventsNew = dm.findByQuery(eventDataNew.class,
                    "EventPlaceId=" + mPlace.getPlaceID() + " AND dates LIKE '%" + tCalc.getTodayInEnglish() +"%'");

            if (dm.isOpen()){dm.close();}

            showTodayEventsForFirstTime();
        }

    }

    private void showTodayEvents() {
        if(allTodayEvents.size() == 0){
            findViewById(R.id.layout_TodayEvents).setVisibility(View.GONE);
        }else {
            findViewById(R.id.layout_TodayEvents).setVisibility(View.VISIBLE);

            // do the fill
            ImageLoader imageLoader = ImageLoader.getInstance();
            LinearLayout.LayoutParams lpSimilar = new LinearLayout.LayoutParams(300, 300);
            lpSimilar.setMargins(4, 0, 4, 0);

            TimeCalculator tCalc = new TimeCalculator();
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int i = 0; i < allTodayEvents.size(); i++) {

                eventData data = allTodayEvents.get(i);
                View v = View.inflate(getActivity(), R.layout.tile_today_events, null);
                setFace.TextView((TextView) v.findViewById(R.id.textView_title), data.getEventTitle(), FONT_BYEKAN);
                if (!data.getStartTime().equals("")){
                    try {
                        Date date = formatter.parse(data.getStartDate() + " " + data.getStartTime());
                        Date dateEnd = formatter.parse(data.getStartDate() + " " + data.getEndTime());
                        // The current moment is built from the first event's date plus the clock.
                        // This is valid because every row here has today's startDate.
                        Date dateNow = formatter.parse(allTodayEvents.get(0).getStartDate() + " "+tCalc.getNowClock());
                        TextView timeText = ((TextView) v.findViewById(R.id.textView_desc));

                        // The relative text is computed from the start time in milliseconds, with
                        // the end time used only for the running check below.
                        String time = TimeCalculator.TimeDifference(date.getTime(), true);

                        // already started and not yet finished: mark as running
                        if (time.contains("پیش") && dateEnd.after(dateNow)) {
                            time = time + " (در حال اجرا)";
                        }

                        setFace.TextView(timeText,
                                time,
                                FONT_BYEKAN);

                        // An empty difference string hides the line rather than leaving a blank
                        // gap.
                        if (timeText.getText().toString().trim().equals("")) {
                            timeText.setVisibility(View.GONE);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        // If the date or time strings fail to parse, only the time line is hidden;
                        // the tile is still added.
                        v.findViewById(R.id.textView_desc).setVisibility(View.GONE);
                    }
                }  else {
                    // Events with no start time show no time line.
                    v.findViewById(R.id.textView_desc).setVisibility(View.GONE);
                }

                imageLoader.displayImage(allTodayEvents.get(i).getEventImage().trim(), (ImageView) v.findViewById(R.id.imageView));
                // The event id in the tag is what clickTodayEvents later reads.
                v.setTag(allTodayEvents.get(i).getEventId());
                ((LinearLayout) findViewById(R.id.layout_Scroll_Events)).addView(v);
            }
        }
    }

    /**
     * eventDataNew rows are rendered without any time computation, so the description line is
     * always hidden on this path.
     */
    private void showTodayEventsForFirstTime(){
        if(allTodayEventsNew.size() == 0){
            findViewById(R.id.layout_TodayEvents).setVisibility(View.GONE);
        }else {
            findViewById(R.id.layout_TodayEvents).setVisibility(View.VISIBLE);

            // do the fill
            ImageLoader imageLoader = ImageLoader.getInstance();
            LinearLayout.LayoutParams lpSimilar = new LinearLayout.LayoutParams(300, 300);
            lpSimilar.setMargins(4, 0, 4, 0);

            for (int i = 0; i < allTodayEventsNew.size(); i++) {

                eventDataNew data = allTodayEventsNew.get(i);
                View v = View.inflate(getActivity(), R.layout.tile_today_events, null);
                setFace.TextView((TextView) v.findViewById(R.id.textView_title), data.getEventTitle(), FONT_BYEKAN);
                v.findViewById(R.id.textView_desc).setVisibility(View.GONE);

                imageLoader.displayImage(allTodayEventsNew.get(i).getEventImage().trim(), (ImageView) v.findViewById(R.id.imageView));
                v.setTag(allTodayEventsNew.get(i).getEventId());
                ((LinearLayout) findViewById(R.id.layout_Scroll_Events)).addView(v);
            }
        }
    }

    public void clickTodayEvents(View v){
        Intent go = new Intent(getActivity(), Activity_Rooydad.class);
        // The tag holds the id set when the tile was built, and it is sent under the same "id" key
        // that the event screen reads.
        go.putExtra("id", v.getTag().toString());
        getActivity().startActivity(go);
    }
}
