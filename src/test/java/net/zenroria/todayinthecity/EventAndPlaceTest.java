/*
 * Robolectric tests for the event page (Activity_Rooydad) and the place page (Activity_Makan),
 * each opened by a launch intent whose "id" extra is a string. Most tests first set up state
 * through helpers: download() stores events and places on the device, and signIn() writes a member
 * session. They then click views and use waitFor to wait on a condition. Results are checked
 * through toasts, started intents, DataManager rows, server id lists and public fields such as
 * userLike. Failure tests change server answers inside try-with-resources, so the change ends
 * before the final assertions run.
 */
package net.zenroria.todayinthecity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvevik.utils.persian.JDF;
import com.pnikosis.materialishprogress.ProgressWheel;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.customClass.materialDesignCircle.ixvevikMaterialDesign;
import net.zenroria.todayinthecity.customClass.materialDesignCircle.materialCircleChild;
import net.zenroria.todayinthecity.dbConfig.eventDataNew;
import net.zenroria.todayinthecity.dbConfig.eventPlaceCategoryData;
import net.zenroria.todayinthecity.dbConfig.followData;
import net.zenroria.todayinthecity.dbConfig.likeData;
import net.zenroria.todayinthecity.dbConfig.visitData;
import net.zenroria.todayinthecity.functions.Like;
import net.zenroria.todayinthecity.functions.myPreference;
import net.zenroria.todayinthecity.masterActivities.masterApplication;
import net.zenroria.todayinthecity.masterActivities.masterEventPlaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Event and place pages (issue 10): details, like, follow, share, call, comments and map, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventAndPlaceTest extends AppTest {

    // ---------------------------------------------------------------- event page

    @Test
    public void eventPageShowsTheStoredEventAndLogsTheVisit() throws Exception {
        // download() stores event 101 on the device first, so the zero repeatCounter below shows
        // that the page found it locally.
        download();
        Activity_Rooydad page = openEvent("101");

        assertEquals(0, page.repeatCounter); // found in the stored events, no GetEventInfo
        assertEquals("کنسرت موسیقی سنتی", text(page, R.id.textView_title));
        assertEquals("اجرای آثار موسیقی سنتی با سازهای دوتار و تنبور", text(page, R.id.textView5));
        String img = app().getString(R.string.URL_ImagePath);
        // Order matters: the two gallery images come first and the poster image is last.
        assertEquals(Arrays.asList(img + "gallery/e101a.png", img + "gallery/e101b.png", img + "posters/e101.png"),
                page.TopImageSwitcherURL);
        // The flipper holds one child per image URL, so three URLs give three children.
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.ViewFlipper)).getChildCount());
        assertEquals("فرهنگسرای خورشید", text(page, R.id.textViewPlaceTitle));
        assertEquals("موسیقی", text(page, R.id.textView_group));
        assertEquals("اداره فرهنگ و ارشاد اسلامی", text(page, R.id.textView_organization));
        // two days, each 19:00 to 21:00
        assertEquals(2, ((Spinner) page.findViewById(R.id.spinner)).getCount());
        // The spinner offers two days, yet only one hours row is expected here.
        LinearLayout hours = (LinearLayout) page.findViewById(R.id.layout_eventhours);
        assertEquals(1, hours.getChildCount());
        assertTrue(((TextView) hours.getChildAt(0).findViewById(R.id.textView)).getText().toString().contains("19:00 تا 21:00"));
        // contains() relies on visitData equality, so the id, the TYPE_EVENT type and the 0 must
        // all match the logged row.
        assertTrue(DataManager.getInstance(app()).getAll(visitData.class).contains(new visitData(101, page.TYPE_EVENT, 0)));

        // Tapping the place title must start the place page with place id "3" as a string extra.
        click(page, R.id.textViewPlaceTitle);
        Intent place = nextStarted();
        assertEquals(Activity_Makan.class.getName(), place.getComponent().getClassName());
        assertEquals("3", place.getStringExtra("id"));
    }

    @Test
    public void eventPageFetchesAnEventThatIsNotStored() throws Exception {
        // Without download() event 102 is not stored, so the page has to fetch it, which is why
        // repeatCounter is 1.
        Activity_Rooydad page = openEvent("102");

        assertEquals(1, page.repeatCounter); // not stored: fetched once with GetEventInfo
        assertEquals("نمایش کمدی خانه پدری", text(page, R.id.textView_title));
        assertEquals("فرهنگسرای خورشید", text(page, R.id.textViewPlaceTitle));
        DataManager dm = DataManager.getInstance(app());
        // Exactly one row proves the fetched event was stored once and not duplicated.
        assertEquals(1, dm.find(eventDataNew.class, "eventId", 102).size());
        // The query filters on type 2 and this event's id, and the first matching row must carry
        // category 12.
        ArrayList<eventPlaceCategoryData> category = dm.findByQuery(eventPlaceCategoryData.class, "type=2 and eventPlaceId=102");
        assertEquals(12, category.get(0).getCategoryId());
        String icon = category.get(0).getCategoryIcon();
        assertEquals(app().getString(R.string.URL_ImagePath) + "icons/theatre.png", icon);
        // A 200 answer shows the stored icon URL points at an image the server actually serves.
        assertEquals(200, ((HttpURLConnection) new URL(icon).openConnection()).getResponseCode());
        assertTrue(dm.getAll(visitData.class).contains(new visitData(102, page.TYPE_EVENT, 0)));
    }

    // ---------------------------------------------------------------- place page

    @Test
    public void placePageShowsThePlaceAndTodaysEventsThatOpenTheirPages() throws Exception {
        download();
        Activity_Makan page = launch(Activity_Makan.class, new Intent(app(), Activity_Makan.class).putExtra("id", "1"));

        assertEquals("پارک ملت", text(page, R.id.textView_title));
        assertEquals("بزرگ ترین پارک شهر با دریاچه و مسیر پیاده روی", text(page, R.id.textView5));
        String img = app().getString(R.string.URL_ImagePath);
        assertEquals(Arrays.asList(img + "gallery/mellat1.png", img + "gallery/mellat2.png", img + "places/mellat.png"),
                page.TopImageSwitcherURL);
        // Address and phone share one text view, joined by a newline.
        assertEquals("آدرس : بلوار وکیل آباد\nتلفن : 38000010", text(page, R.id.textView11));
        assertEquals("پارک", text(page, R.id.textView_group));
        assertEquals("سازمان فرهنگی تفریحی شهرداری", text(page, R.id.textView_organization));

        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_TodayEvents).getVisibility());
        LinearLayout today = (LinearLayout) page.findViewById(R.id.layout_Scroll_Events);
        assertEquals(1, today.getChildCount());
        assertEquals("نمایشگاه کتاب کودک", ((TextView) today.getChildAt(0).findViewById(R.id.textView_title)).getText().toString());
        // performClick returns true only when the row has a click listener, so this also proves
        // the row is clickable.
        assertTrue(today.getChildAt(0).performClick());
        Intent event = nextStarted();
        assertEquals(Activity_Rooydad.class.getName(), event.getComponent().getClassName());
        // The started intent is launched directly to confirm that it opens the same event.
        Activity_Rooydad eventPage = launch(Activity_Rooydad.class, event);
        assertEquals("نمایشگاه کتاب کودک", text(eventPage, R.id.textView_title));
    }

    // ---------------------------------------------------------------- like and follow

    @Test
    public void aMembersLikeIsShownWhenThePageIsReopenedAndTheNextTapRemovesIt() throws Exception {
        // User id "1" from signIn is the same user whose "elikes" list serverIds reads below.
        signIn();
        Activity_Rooydad page = openEvent("102");
        click(page, R.id.imageView_like);
        // The member like completes asynchronously, so the test waits for userLike before it
        // checks the server.
        waitFor(() -> page.userLike);
        assertTrue(serverIds(1, "elikes").contains(102));

        // opened again, the page shows the like that the server and the device hold
        Activity_Rooydad again = openEvent("102");
        ImageView heart = (ImageView) again.findViewById(R.id.imageView_like);
        assertTrue(again.userLike);
        // getCreatedFromResId shows which drawable resource the heart was set from: the chosen
        // icon when liked, the plain icon when not.
        assertEquals(R.drawable.likeicon_new_choosed, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // The second tap reverses the like on the server and on the device, and resets the visible
        // count to "0".
        click(again, R.id.imageView_like);
        waitFor(() -> !again.userLike);
        assertEquals("نظر شما اعمال شد", ShadowToast.getTextOfLatestToast());
        assertFalse(serverIds(1, "elikes").contains(102));
        assertEquals(0, DataManager.getInstance(app()).find(likeData.class, "eventId", 102).size());
        assertEquals(R.drawable.likeicon_new, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals("0", text(again, R.id.textView_like_number));
    }

    @Test
    public void followingAPlaceIsSentAndKept() throws Exception {
        // Place 2 must already be stored, so download() runs before the page opens.
        download();
        signIn();
        Activity_Makan page = launch(Activity_Makan.class, new Intent(app(), Activity_Makan.class).putExtra("id", "2"));
        ImageView follow = (ImageView) page.findViewById(R.id.imageView_favorite);

        click(page, R.id.imageView_favorite);
        waitFor(() -> page.userFollow);
        assertEquals("مکان مورد نظر به لیست علاقه مندی ها اضافه شد", ShadowToast.getTextOfLatestToast());
        // Following adds one followData row for place 2, and the second tap below removes it.
        assertEquals(1, DataManager.getInstance(app()).find(followData.class, "placeId", 2).size());
        assertEquals(R.drawable.follow_new_true, shadowOf(follow.getDrawable()).getCreatedFromResId());

        click(page, R.id.imageView_favorite);
        waitFor(() -> !page.userFollow);
        assertEquals(0, DataManager.getInstance(app()).find(followData.class, "placeId", 2).size());
        assertEquals(R.drawable.follow_new, shadowOf(follow.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aGuestsLikeAndFollowAreKeptOnTheDevice() throws Exception {
        // With no signIn, userLike, userFollow and the rows are checked right after each click
        // without waitFor, so this path has to update them synchronously.
        download();
        Activity_Makan page = launch(Activity_Makan.class, new Intent(app(), Activity_Makan.class).putExtra("id", "5"));
        DataManager dm = DataManager.getInstance(app());

        click(page, R.id.imageView_like);
        assertTrue(page.userLike);
        assertEquals(1, dm.find(likeData.class, "placeId", 5).size());
        click(page, R.id.imageView_favorite);
        assertTrue(page.userFollow);
        assertEquals(1, dm.find(followData.class, "placeId", 5).size());

        // opened again, the page shows both from the stored rows
        Activity_Makan again = launch(Activity_Makan.class, new Intent(app(), Activity_Makan.class).putExtra("id", "5"));
        assertTrue(again.userLike);
        assertTrue(again.userFollow);
        // Only the like icon is compared here; follow is checked through userFollow.
        assertEquals(R.drawable.likeicon_new_choosed,
                shadowOf(((ImageView) again.findViewById(R.id.imageView_like)).getDrawable()).getCreatedFromResId());
    }

    // ---------------------------------------------------------------- share and call

    @Test
    public void shareMergesTheEventsDaysAndCallDialsTheNumbers() throws Exception {
        download();
        // Event 103 runs from today through three days later, each day 09:00 to 20:00.
        Activity_Rooydad page = openEvent("103");

        click(page, R.id.imageView_share);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        LocalDate today = LocalDate.now();
        LocalDate last = today.plusDays(3);
        // Both ends are built from the device clock at run time, converted with
        // JDF.getIranianDate, so the expected text matches whatever day the test runs.
        String range = "از تاریخ " + new JDF(today.getYear(), today.getMonthValue(), today.getDayOfMonth()).getIranianDate()
                + " تا تاریخ " + new JDF(last.getYear(), last.getMonthValue(), last.getDayOfMonth()).getIranianDate()
                + "\nاز ساعت 09:00:00 تا 20:00:00\n";
        assertTrue(text, text.startsWith("نمایشگاه کتاب کودک\n"));
        assertTrue(text, text.contains(range));
        // With limit -1, split keeps trailing empty pieces, so pieces minus one counts
        // occurrences. "A تاریخ X B تاریخ Y" gives 3 pieces, so 2, which means the four days
        // appear as one range and not day by day.
        assertEquals(text, 2, text.split("تاریخ ", -1).length - 1);

        // The event's call row must be visible, and it dials the event's own number; the place row
        // then dials the place's number.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_call_event).getVisibility());
        click(page, R.id.layout_call_event);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:05138000102", dial.getDataString());
        click(page, R.id.layout_call_eventplace);
        assertEquals("tel:05138000010", nextStarted().getDataString());
    }

    // ---------------------------------------------------------------- comments

    @Test
    public void writingACommentAsksForTextFirstThenSendsIt() throws Exception {
        signIn();
        Activity_Rooydad page = openEvent("105");

        // newComment is called directly with a null view instead of through a click.
        page.newComment(null);
        Dialog box = ShadowDialog.getLatestDialog();
        // An empty submit only shows a toast and leaves the dialog open.
        clickText(box, "ثبت نظر");
        assertEquals(app().getString(R.string.TOAST_CommentFieldCantBeEmpty), ShadowToast.getTextOfLatestToast());
        assertTrue(box.isShowing());

        ((EditText) box.findViewById(R.id.editText)).setText("کارگاه خوبی بود");
        // The second submit sends the text. The new row appears asynchronously, and the dialog
        // closes only after that.
        clickText(box, "ثبت نظر");
        LinearLayout comments = (LinearLayout) page.findViewById(R.id.Comment_Layout);
        waitFor(() -> comments.getChildCount() == 1);
        assertFalse(box.isShowing());
        // The row shows the signed-in name "demo" followed by " :".
        assertEquals("demo :", ((TextView) comments.getChildAt(0).findViewById(R.id.textView_name)).getText().toString());

        // the server keeps it: the list of all comments shows it
        page.ShowAllCommentsDialog(null);
        ListView list = commentList();
        assertEquals(1, list.getCount());
        // The inline row's tag must equal the adapter's item id as a string, so both refer to the
        // same stored comment.
        assertEquals(comments.getChildAt(0).getTag(), list.getAdapter().getItemId(0) + "");
    }

    @Test
    public void allCommentsAreListedScoredAndRepliedToAndListedAgain() throws Exception {
        signIn();
        // Event 102 has no comments, so opening the full list only shows the no-comment toast.
        Activity_Rooydad none = openEvent("102");
        none.ShowAllCommentsDialog(null);
        waitFor(() -> app().getString(R.string.TOAST_NoCommenttFound).equals(ShadowToast.getTextOfLatestToast()));

        Activity_Rooydad page = openEvent("101");
        page.ShowAllCommentsDialog(null);
        ListView list = commentList();
        assertEquals(1, list.getCount());
        // row() lets the dialog lay out first; without that the list may not have created its
        // child views yet.
        View row = row(list, 0);
        TextView score = (TextView) row.findViewById(R.id.textView_like_rate);
        // The comment starts with score "3", and the like in the vote dialog raises it to "4".
        assertEquals("3", score.getText().toString());

        // score it
        assertTrue(list.performItemClick(row, 0, list.getAdapter().getItemId(0)));
        Dialog vote = ShadowDialog.getLatestDialog();
        assertTrue(vote.findViewById(R.id.layout_comment_like).performClick());
        waitFor(() -> score.getText().toString().equals("4"));

        // reply to it
        assertTrue(list.performItemClick(row, 0, list.getAdapter().getItemId(0)));
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.editText)).setText("موافقم");
        clickText(reply, "ثبت نظر");
        LinearLayout comments = (LinearLayout) page.findViewById(R.id.Comment_Layout);
        waitFor(() -> comments.getChildCount() == 1);
        assertFalse(reply.isShowing());

        // the second opening lists the reply too, with the new score
        page.ShowAllCommentsDialog(null);
        ListView again = commentList();
        // Each opening builds a new dialog and list. The second one includes the reply (count 2),
        // and its row at position 1 shows the raised score.
        assertNotSame(list, again);
        assertEquals(2, again.getCount());
        assertEquals("4", ((TextView) row(again, 1).findViewById(R.id.textView_like_rate)).getText().toString());
    }

    // ---------------------------------------------------------------- map

    @Test
    public void mapModeOpensTheMapOnThePlace() throws Exception {
        Activity_Rooydad page = openEvent("101");
        // The map intent carries latitude and longitude as strings, and launching samplemap with
        // it must not finish the activity at once.
        click(page, R.id.map);
        Intent map = nextStarted();
        assertEquals(samplemap.class.getName(), map.getComponent().getClassName());
        assertEquals("36.3201", map.getStringExtra("lat"));
        assertEquals("59.5702", map.getStringExtra("lon"));
        assertFalse(launch(samplemap.class, map).isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** What Activity_Sign stores after the demo user signs in. */
    private void signIn() {
        // These are the preference values the page reads to decide that a member is signed in.
        myPreference pref = new myPreference(app());
        pref.setUserId("1");
        pref.setUserName("demo");
        myPreference.setGuestMode(app(), false);
    }

    private Activity_Rooydad openEvent(String id) throws Exception {
        final Activity_Rooydad page = launch(Activity_Rooydad.class, new Intent(app(), Activity_Rooydad.class).putExtra("id", id));
        // Callers read views right away, so this waits until the page's main layout is visible,
        // meaning loading has finished.
        waitFor(() -> page.findViewById(R.id.alllayouts).getVisibility() == View.VISIBLE);
        return page;
    }

    /** The list of the latest "all comments" dialog, after the server answered. */
    private ListView commentList() throws Exception {
        // A one-element array lets the lambda keep the found dialog, since a captured local must
        // be effectively final.
        final Dialog[] shown = new Dialog[1];
        final Dialog before = ShadowDialog.getLatestDialog();
        // Comparing against the dialog seen before the call skips a stale dialog and waits for a
        // newly shown one.
        waitFor(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0] != before && shown[0].isShowing());
        return findList(shown[0].getWindow().getDecorView());
    }

    /**
     * Depth-first search in child order: it returns the first ListView met, or null when the tree
     * has none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView)
            return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The row view of the list at this position, once the dialog has drawn its frame. */
    private static View row(ListView list, int position) {
        // Idling the main looper for a second lets pending layout passes run so the list has row
        // views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getChildAt indexes visible rows only, so the first visible position is subtracted; at
        // position 1 with the first visible at 0 it reads child 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }



    /**
     * Throws ClassCastException if the id does not name a TextView.
     */
    private static String text(masterEventPlaceActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aCircleMenuRowWithAnEmptyTagReachesTheListener() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ixvevikMaterialDesign circle = new ixvevikMaterialDesign(screen);
        // A single child whose tag is the empty string.
        circle.setSubCircles(new ArrayList<>(Arrays.asList(new materialCircleChild("اشتراک", 0, Color.RED, ""))));
        // The holder starts as null, so the assertion fails both when the listener never runs and
        // when it gets null instead of "".
        final String[] tag = {null};
        circle.setChildClickListener((position, title, v, icon, text, mTag) -> tag[0] = mTag);
        circle.init();
        ((ViewGroup) circle.getChildAt(circle.getChildCount() - 1)).getChildAt(0).performClick();
        assertEquals("", tag[0]);
    }

    // ---------------------------------------------------------------- failures

    @Test
    public void aCommentTheServerRefusesClosesTheDialogWithAnError() throws Exception {
        signIn();
        Activity_Rooydad page = openEvent("104");
        page.newComment(null);
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.editText)).setText("کارگاه خوبی بود");
        // Only successful answers that carry an "id" are turned into "false", and closing the
        // resource ends this rewrite.
        try (AutoCloseable refused = answersChanged((path, answer) -> {
            if (answer.optString("result").equals("true") && answer.has("id"))
                answer.put("result", "false");
        })) {
            clickText(box, "ثبت نظر");
            // The refused send must still close the dialog.
            waitFor(() -> !box.isShowing());
        }
        assertEquals(app().getString(R.string.TOAST_ErrorInSendingComment), ShadowToast.getTextOfLatestToast());
        // After the error the action bar's progress button must be hidden again, and no comment
        // row may be added.
        assertEquals(View.GONE, page.getSupportActionBar().getCustomView().findViewById(R.id.top_progressbutton).getVisibility());
        assertEquals(0, ((LinearLayout) page.findViewById(R.id.Comment_Layout)).getChildCount());
    }

    @Test
    public void aLikeAnswerWithoutResultIsShownAsAnError() throws Exception {
        signIn();
        Activity_Rooydad page = openEvent("104");
        String error = "اشکال در ارتباط با سرور ...";
        // Only answers whose result ends with "like" lose their "result" key, which leaves the
        // page's other requests unchanged.
        try (AutoCloseable unreadable = answersChanged((path, answer) -> {
            if (answer.optString("result").endsWith("like"))
                answer.remove("result");
        })) {
            click(page, R.id.imageView_like);
            // The wait also accepts the success toast, so it ends even if the rewrite never
            // applied; the assertion after it then tells the two cases apart.
            waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()) || "نظر شما اعمال شد".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertFalse(page.userLike);
    }

    @Test
    public void aLikeWhoseTokenCannotBeFetchedShowsTheHeartAgainAndStopsTheProgress() throws Exception {
        Activity_Rooydad page = openEvent("101");
        ((masterApplication) app()).setToken("");
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        ImageView heart = (ImageView) page.findViewById(R.id.imageView_like);
        ProgressWheel wheel = (ProgressWheel) page.findViewById(R.id.progress_wheel_like);
        String likes = text(page, R.id.textView_like_number);
        new Like(page).submitLike(heart, (TextView) page.findViewById(R.id.textView_like_number), "101", wheel);
        // While a like is pending the heart is hidden, and it must come back once the failure is
        // handled.
        assertEquals(View.INVISIBLE, heart.getVisibility());
        // A category like, on a detached ImageView, is what shows the action bar's progress button
        // checked here.
        new Like(page).submitLikeforCategory(new ImageView(page), "11");
        View progress = page.getSupportActionBar().getCustomView().findViewById(R.id.top_progressbutton);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Recovery ends with the heart visible, the wheel gone and the top progress hidden; the
        // like count must stay as it was before.
        waitFor(() -> heart.getVisibility() == View.VISIBLE && wheel.getVisibility() == View.GONE
                && progress.getVisibility() == View.GONE);
        assertEquals(likes, text(page, R.id.textView_like_number));
    }
}
