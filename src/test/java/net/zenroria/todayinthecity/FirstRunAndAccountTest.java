/*
 * Drives the app's first run and account screens end to end under Robolectric against a local
 * backend, checking both what the screens show and what lands in the preferences and the
 * DataManager database. Most tests begin with firstStart, which runs the splash screen on a fresh
 * install and returns the first-visit intent it sends. Each screen is then launched from the
 * intent the previous one started, taken in order with nextStarted or nextForResult. Account tests
 * first make a new account through newAccount and register, reading the SMS code the backend
 * recorded. Two tests pass backend answers through a lambda via answersChanged, inside
 * try-with-resources, so only requests made inside that block see the changed answers.
 */
package net.zenroria.todayinthecity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixvevik.utils.network.jsonReq;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.dbConfig.advertisementData;
import net.zenroria.todayinthecity.dbConfig.cityData;
import net.zenroria.todayinthecity.dbConfig.dashboardData;
import net.zenroria.todayinthecity.dbConfig.eventDataNew;
import net.zenroria.todayinthecity.dbConfig.eventPlaceCategoryData;
import net.zenroria.todayinthecity.dbConfig.followData;
import net.zenroria.todayinthecity.dbConfig.groupsData;
import net.zenroria.todayinthecity.dbConfig.institutionData;
import net.zenroria.todayinthecity.dbConfig.likeData;
import net.zenroria.todayinthecity.dbConfig.placesData;
import net.zenroria.todayinthecity.functions.ixvevikConnection;
import net.zenroria.todayinthecity.functions.myPreference;
import net.zenroria.todayinthecity.functions.updateAll;
import net.zenroria.todayinthecity.interfaces.updateListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * First visit, full city download and the account jobs (sign in, forgotten password, register,
 * profile), from the screens the app opens, against the backend stand-in. Native graphics, because
 * the profile picture is a real image the backend checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstRunAndAccountTest extends AppTest {

    @Test
    public void firstVisitAsGuestStoresPickedGroupsAndStartsTheDownload() throws Exception {
        // The first visit is launched with the very intent the splash screen sent, so it starts
        // with the same extras as on a real first run.
        Activity_FirstTimeVisit first = launch(Activity_FirstTimeVisit.class, firstStart());
        GridView grid = (GridView) first.findViewById(R.id.gridView);
        // The city grid fills asynchronously. Waiting until both seeded cities are listed avoids
        // reading an empty adapter or clicking the wrong position.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        // page 0: the tile of Tehran (not the default city)
        int tehran = ((cityData) grid.getAdapter().getItem(0)).getCityId() == 2 ? 0 : 1;
        // performClick returns true only when a click listener is set, so the assert also proves
        // the city tile reacts to clicks.
        assertTrue(grid.getAdapter().getView(tehran, null, grid).performClick());
        myPreference pref = new myPreference(first);
        assertEquals(2, pref.getCityId());
        assertEquals("تهران", pref.getCityName());
        // Picking a city moves the pager on to page 1 by itself, without a separate step.
        assertEquals(1, first.mPager.getCurrentItem());

        // page 1: neither sign in nor register, on as a guest; page 2: pick three groups, drop one again
        first.mPager.setCurrentItem(2);
        // The search walks the whole pager, so the test relies on the first three matches being
        // page 2's group tiles in layout order.
        List<View> tiles = groupTiles(first.mPager, new ArrayList<View>());
        assertTrue(tiles.size() >= 3);
        // The clicks go 0, 1, 2, then 1 again. The second click on tile 1 toggles it off, leaving
        // tiles 0 and 2, which is why exactly two follows are expected, in that order.
        for (int i : new int[]{0, 1, 2, 1})
            assertTrue(tiles.get(i).performClick());

        // page 3: enter
        first.mPager.setCurrentItem(3);
        click(first, R.id.button_enter);
        // Entering the app starts the download screen and finishes the first visit, so pressing
        // back cannot return to it.
        assertEquals(Activity_Update.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(first.isFinishing());
        ArrayList<followData> follows = all(followData.class);
        assertEquals(2, follows.size());
        // Each tile's tag is its group id. The follow rows must come back in the order the kept
        // tiles were clicked.
        assertEquals(tiles.get(0).getTag(), follows.get(0).getCategoryId());
        assertEquals(tiles.get(2).getTag(), follows.get(1).getCategoryId());
    }

    @Test
    public void fullDownloadStoresTheCityMovesEveryRowAndOpensTheDashboard() throws Exception {
        // Only the seeding matters here; the returned first-visit intent is not needed because the
        // download screen is launched directly.
        firstStart();
        Activity_Update update = launch(Activity_Update.class, new Intent(app(), Activity_Update.class));
        // The dashboard intent is sent only after every phase of the download has finished, so its
        // arrival marks the end of the download.
        assertEquals(Activity_Dashboard.class.getName(), nextStarted().getComponent().getClassName());
        waitFor(update::isFinishing); // complete() runs on the update's thread: finish() follows startActivity
        // A cleared first-activity flag is what the test takes as proof that the first run was
        // recorded as done.
        assertFalse(new myPreference(app()).getFirstActivityStatue());
        assertFalse(all(advertisementData.class).isEmpty());
        assertFalse(all(dashboardData.class).isEmpty());
        // each row counts the section it stands for: institutions, places, events, groups, category links
        int[] stored = {all(institutionData.class).size(), all(placesData.class).size(), all(eventDataNew.class).size(),
                all(groupsData.class).size(), all(eventPlaceCategoryData.class).size()};
        // update.viewIds must list its rows in the same order as stored: institutions, places,
        // events, groups, category links. A mismatch would compare one row's count with another
        // section's rows.
        for (int i = 0; i < stored.length; i++) {
            assertTrue(stored[i] > 0);
            View row = update.findViewById(update.viewIds[i]);
            // The shown count must equal the stored row count; for example, 12 stored places must
            // show "12" on the places row.
            assertEquals(String.valueOf(stored[i]), ((TextView) row.findViewById(R.id.textViewItemSize)).getText().toString());
            // A finished phase shows the done icon and hides its progress bar. Both are checked so
            // that a row stuck half-way fails.
            assertEquals(View.VISIBLE, row.findViewById(R.id.imageViewDone).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.progressBar).getVisibility());
        }
    }

    @Test
    public void fullDownloadWithoutConnectionShowsTheDialogAndTryAgainWorks() throws Exception {
        firstStart();
        // ixvevikConnection (asked by jsonReq) looks at every network the ConnectivityManager lists
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
        // This instance is created while the network is still up. Its later checkInternet call
        // then proves the answer is worked out again rather than remembered.
        ixvevikConnection connected = new ixvevikConnection(app());
        assertTrue(connected.HaveInternet());
        // Turning off the shadow's default network is enough for every new connectivity check to
        // report no internet.
        cm.setDefaultNetworkActive(false);
        assertFalse(new ixvevikConnection(app()).HaveInternet());
        assertFalse(connected.checkInternet()); // asked again once the connection is gone
        Activity_Update update = launch(Activity_Update.class, new Intent(app(), Activity_Update.class));
        // The error dialog field stays null until the download fails, so it is checked for null
        // before isShowing.
        waitFor(() -> update.customDialogForErrorInConnection != null && update.customDialogForErrorInConnection.isShowing());
        assertEquals("اشکال در دریافت داده از سرور ...", ((TextView) update.findViewById(R.id.textViewTitle)).getText().toString());
        // A failed download leaves the first-run flag set, so the next launch would still take the
        // first-run path.
        assertTrue(new myPreference(app()).getFirstActivityStatue());

        // The network is restored before pressing try again, so the retried request reaches the
        // server and can finish.
        cm.setDefaultNetworkActive(true);
        clickText(update.customDialogForErrorInConnection, update.getString(R.string.connection_try_again));
        assertEquals(Activity_Dashboard.class.getName(), nextStarted().getComponent().getClassName());
        // Stored places prove that the retry really downloaded data and did not merely move on to
        // the dashboard.
        assertFalse(all(placesData.class).isEmpty());
    }

    @Test
    public void fullDownloadWhoseAnswerLacksASectionStillReachesTheDashboard() throws Exception {
        firstStart();
        // Every request goes through a proxy that drops "Institution" from the AllsInOne answer.
        try (AutoCloseable noInstitutions = answersChanged((path, answer) -> {
            // Both keys are required so that only the all-in-one reply, which also carries
            // "dashboard", loses its institutions. Other replies that happen to hold "Institution"
            // pass through unchanged.
            if (answer.has("Institution") && answer.has("dashboard"))
                answer.remove("Institution");
        })) {
            Activity_Update update = launch(Activity_Update.class, new Intent(app(), Activity_Update.class));
            assertEquals(Activity_Dashboard.class.getName(), nextStarted().getComponent().getClassName());
            View institutions = update.findViewById(R.id.institues);
            // The institutions row still ends as done, with no progress bar, so a missing section
            // is treated like an empty one rather than as an error.
            assertEquals(View.VISIBLE, institutions.findViewById(R.id.imageViewDone).getVisibility());
            assertEquals(View.GONE, institutions.findViewById(R.id.progressBar).getVisibility());
            assertTrue(all(institutionData.class).isEmpty());
            assertFalse(all(placesData.class).isEmpty());
            // The places count still matches its stored rows, showing that the gap in one section
            // does not shift the other rows' counts.
            assertEquals(String.valueOf(all(placesData.class).size()),
                    ((TextView) update.findViewById(R.id.place).findViewById(R.id.textViewItemSize)).getText().toString());
        }
    }

    @Test
    public void signInFromTheFirstVisitReloadsLikesAndFollowsAndGoesOnToTheDownload() throws Exception {
        // The first-visit intent is kept and used later, once the account and this device's
        // foreign rows are in place.
        Intent firstIntent = firstStart();
        // an account whose likes and follows the server knows: event 101 liked, group 11 followed
        openDb().add(new likeData(101, 0, 0));
        openDb().add(new followData(11, 0, 0, "", "", "", ""));
        String[] account = newAccount();
        // this device has rows of someone else
        for (likeData like : all(likeData.class))
            openDb().delete(likeData.class, like.getId());
        for (followData follow : all(followData.class))
            openDb().delete(followData.class, follow.getId());
        // Group 4 and event 102 stand for another user's rows. The later asserts expect them
        // replaced by the account's own rows, not merged with them.
        openDb().add(new followData(4, 0, 0, "", "", "", ""));
        openDb().add(new likeData(102, 0, 0));
        // Resetting the user id to "0" makes the device look signed out. The failed sign-in below
        // must leave it at "0".
        new myPreference(app()).setUserId("0");

        Activity_FirstTimeVisit first = launch(Activity_FirstTimeVisit.class, firstIntent);
        first.mPager.setCurrentItem(1);
        click(first, R.id.button_first_signin);
        ShadowActivity.IntentForResult request = nextForResult(first);
        // Request code 217 is the one the first visit later passes back through receiveResult to
        // recognise the sign-in's answer.
        assertEquals(217, request.requestCode);
        Activity_Sign sign = launch(Activity_Sign.class, request.intent);

        // empty password: nothing is sent
        setText(sign, R.id.editText_username, account[0]);
        // With the password empty the button stays enabled, meaning no request was started.
        click(sign, R.id.button);
        assertTrue(sign.findViewById(R.id.button).isEnabled());

        // wrong password: the server's message on the button, the form open again
        setText(sign, R.id.editText_Password, "wrong-" + account[2]);
        click(sign, R.id.button);
        // The button is disabled while a request runs and enabled again once the reply is handled,
        // so waiting for it to be enabled waits for the server's answer.
        waitFor(() -> sign.findViewById(R.id.button).isEnabled());
        // The server's error text replaces the button label instead of appearing in a toast.
        assertEquals("نام کاربری یا رمز عبور نادرست است", ((TextView) sign.findViewById(R.id.button)).getText().toString());
        assertEquals("0", new myPreference(app()).getUserId());

        setText(sign, R.id.editText_Password, account[2]);
        click(sign, R.id.button);
        waitFor(sign::isFinishing);
        // Result code 1 is the value Android defines as RESULT_FIRST_USER. The first visit treats
        // this result as a successful sign-in.
        assertEquals(1, shadowOf(sign).getResultCode());
        myPreference pref = new myPreference(app());
        assertEquals(account[0], pref.getUserName());
        assertEquals(account[1], pref.getProfileNumber());
        assertFalse(pref.getUserId().equals("0"));
        assertFalse(myPreference.isGuest(app()));
        ArrayList<likeData> likes = all(likeData.class);
        assertEquals(1, likes.size());
        assertEquals(101, likes.get(0).getEventId());
        ArrayList<followData> follows = all(followData.class);
        assertEquals(1, follows.size());
        assertEquals(11, follows.get(0).getCategoryId());

        // The sign screen's result is handed back to the first visit with the original request
        // intent, as Android would, and the first visit then starts the download.
        shadowOf(first).receiveResult(request.intent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        assertEquals(Activity_Update.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(first.isFinishing());
    }

    @Test
    public void forgottenPasswordSendsACodeAndTheCodeSetsTheNewPassword() throws Exception {
        firstStart();
        String[] account = newAccount();
        Activity_Sign sign = launch(Activity_Sign.class, new Intent(app(), Activity_Sign.class));

        // The forgotten-password link has no id used here, so it is found by its text anywhere in
        // the sign screen's window.
        clickText(sign.getWindow().getDecorView(), "رمز عبور را فراموش کرده ام");
        Dialog ask = ShadowDialog.getLatestDialog();
        // The dialog is prefilled with the user name kept in the preferences from newAccount.
        assertEquals(account[0], ((EditText) ask.findViewById(R.id.editText)).getText().toString());
        clickText(ask, "ارسال");
        // Without a mobile number the dialog shows a toast and stays open, and nothing is sent.
        assertEquals(sign.getString(R.string.TOAST_FillAllFields), ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isShowing());
        ((EditText) ask.findViewById(R.id.editText_phone)).setText(account[1]);
        clickText(ask, "ارسال");
        // The code button turns visible once the server has accepted the request. A preference
        // flag also records that a code is awaited, so the state outlives the screen.
        waitFor(() -> sign.findViewById(R.id.button_code).getVisibility() == View.VISIBLE);
        assertTrue(new myPreference(app()).getForegetCodeEnteringStatue());
        // For a forgotten password the backend files the code under the user name. During
        // registration it files the code under the mobile number.
        String code = BackendServer.lastCode(account[0]);
        assertNotNull(code);

        click(sign, R.id.button_code);
        Dialog enter = ShadowDialog.getLatestDialog();
        ((EditText) enter.findViewById(R.id.editText)).setText(code);
        ((EditText) enter.findViewById(R.id.editText_pass)).setText("fresh-pass");
        ((EditText) enter.findViewById(R.id.editText_repass)).setText("fresh-pas");
        // The repeated password differs by one character, so the dialog rejects it with a toast
        // before sending anything.
        clickText(enter, "ارسال");
        assertEquals(sign.getString(R.string.TOAST_PassAreNotTheSame), ShadowToast.getTextOfLatestToast());
        ((EditText) enter.findViewById(R.id.editText_repass)).setText("fresh-pass");
        clickText(enter, "ارسال");
        // A valid code with matching passwords signs the user in, opens the dashboard and clears
        // the pending-code flag.
        assertEquals(Activity_Dashboard.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(new myPreference(app()).getForegetCodeEnteringStatue());
        assertEquals(account[0], new myPreference(app()).getUserName());

        // the new password signs in
        Activity_Sign again = launch(Activity_Sign.class, new Intent(app(), Activity_Sign.class));
        setText(again, R.id.editText_username, account[0]);
        setText(again, R.id.editText_Password, "fresh-pass");
        click(again, R.id.button);
        assertEquals(Activity_Dashboard.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void registerOpenedFromSignDuringTheFirstVisitHandsItsResultToTheFirstVisit() throws Exception {
        Activity_FirstTimeVisit first = launch(Activity_FirstTimeVisit.class, firstStart());
        first.mPager.setCurrentItem(1);
        click(first, R.id.button_first_signin);
        ShadowActivity.IntentForResult request = nextForResult(first);
        Activity_Sign sign = launch(Activity_Sign.class, request.intent);
        // The register link is also found by its text on the sign screen.
        clickText(sign.getWindow().getDecorView(), "ثبت نام");
        Intent registerIntent = nextStarted();
        // The sign screen finishes itself as it starts registration. FORWARD_RESULT then makes
        // registration's result go to the first visit, which is still waiting on request 217.
        assertTrue(sign.isFinishing());
        // The "first" extra marks that registration was reached during the first visit.
        assertTrue(registerIntent.getBooleanExtra("first", false));
        assertTrue((registerIntent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        Activity_Register register = launch(Activity_Register.class, registerIntent);

        // the mobile number left empty
        setText(register, R.id.editText_user, "someone");
        setText(register, R.id.editText_pass, "secret");
        setText(register, R.id.editText_pass_repeat, "secret");
        click(register, R.id.button);
        assertEquals(register.getString(R.string.TOAST_FillAllFields), ShadowToast.getTextOfLatestToast());
        // the repeated password differs: nothing is sent
        setText(register, R.id.editText_email, "09120000000");
        // The repeat field differs only in letter case, which counts as a mismatch.
        setText(register, R.id.editText_pass_repeat, "secreT");
        click(register, R.id.button);
        assertEquals(register.getString(R.string.TOAST_PassAreNotTheSame), ShadowToast.getTextOfLatestToast());
        assertTrue(register.findViewById(R.id.button).isEnabled());

        String[] account = newAccountValues();
        // The register helper fills every field again, overwriting the values typed for the
        // failing attempts above.
        register(register, account);
        assertEquals(1, shadowOf(register).getResultCode());
        myPreference pref = new myPreference(app());
        assertEquals(account[0], pref.getUserName());
        assertEquals(account[1], pref.getProfileNumber());
        assertFalse(pref.getUserId().equals("0"));
        assertFalse(myPreference.isGuest(app()));
        // After verification the pending-code flag is cleared, so the app will not ask for a code
        // again.
        assertFalse(pref.getCodeEnteringStatue());

        // Android hands the forwarded result to the screen that started Activity_Sign
        shadowOf(first).receiveResult(request.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals(Activity_Update.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void profileShowsEditsChangesPictureAndSignsOut() throws Exception {
        firstStart();
        String[] account = newAccount();
        // The profile is opened right after newAccount, so it should show that account's name and
        // number from the preferences.
        Activity_Profile profile = launch(Activity_Profile.class, new Intent(app(), Activity_Profile.class));
        assertEquals(account[0], ((TextView) profile.findViewById(R.id.textView_userName)).getText().toString());
        assertEquals(account[1], ((TextView) profile.findViewById(R.id.textView_number)).getText().toString());

        // edit, with a birth date picked in the Persian calendar: 1 Farvardin 1370 = 21 March 1991
        clickText(profile.getWindow().getDecorView(), "ویرایش مشخصات");
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editText_name)).setText("سارا");
        ((EditText) edit.findViewById(R.id.editText_familyname)).setText("رضایی");
        ((EditText) edit.findViewById(R.id.editText_address)).setText("خیابان امام رضا");
        ((EditText) edit.findViewById(R.id.editText_email)).setText("sara@example.com");
        // The date chooser opens a second dialog. Waiting until the latest dialog is no longer the
        // edit dialog makes sure the picker exists before it is read.
        assertTrue(edit.findViewById(R.id.buttonDateChooser).performClick());
        waitFor(() -> ShadowDialog.getLatestDialog() != edit);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The wheels are collected in layout order, and the test takes them as day, month and
        // year, set year first.
        List<NumberPicker> wheels = numberPickers(picker.getWindow().getDecorView(), new ArrayList<NumberPicker>());
        wheels.get(2).setValue(1370);
        wheels.get(1).setValue(1);
        wheels.get(0).setValue(1);
        clickText(picker, "تایید");
        clickText(edit, "ثبت اطلاعات");
        // The profile shows the first name and the family name joined by one space, and does so
        // only after the server answered the edit.
        waitFor(() -> ((TextView) profile.findViewById(R.id.textView_name)).getText().toString().equals("سارا رضایی"));
        assertTrue(((TextView) profile.findViewById(R.id.textView_date)).getText().toString().endsWith("1370"));
        myPreference pref = new myPreference(app());
        // The birthday is stored in the Gregorian calendar without zero padding, as
        // year-month-day.
        assertEquals("1991-3-21", pref.getProfileBirthday());
        assertEquals("sara@example.com", pref.getProfileEmail());
        assertEquals("خیابان امام رضا", pref.getProfileAddress());

        // picture: the document picker's answer is uploaded
        File png = new File(app().getCacheDir(), "face.png");
        // A real 800 by 600 red PNG is encoded, which is why native graphics mode is needed; the
        // backend checks the uploaded file is an image.
        Bitmap face = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(profile.findViewById(R.id.imageView6).performClick());
        ShadowActivity.IntentForResult pick = nextForResult(profile);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        // RESULT_OK with the picked file's data makes the profile upload the image.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, pickedImage(png));
        // The wait ends once the avatar preference holds the server's image URL, which means the
        // upload was accepted.
        waitFor(() -> pref.getProfileAvatar().startsWith("http://127.0.0.1:8087/images/avatars/"));

        // sign out
        clickText(profile.getWindow().getDecorView(), "خروج از حساب کاربری");
        // Sign-out asks for confirmation in a dialog, and its confirm button is pressed here.
        clickText(ShadowDialog.getLatestDialog(), "خروج");
        assertEquals(Activity_Sign.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(profile.isFinishing());
        // Sign-out resets the user id to "0" and empties the name and avatar, then opens the sign
        // screen and finishes the profile.
        assertEquals("0", pref.getUserId());
        assertEquals("", pref.getUserName());
        assertEquals("", pref.getProfileAvatar());
    }

    @Test
    public void registerWhoseReplyLacksItsDataOpensTheFormAgain() throws Exception {
        firstStart();
        // The screen is launched before the answers change, so any requests it makes while
        // starting are left intact.
        Activity_Register register = launch(Activity_Register.class, new Intent(app(), Activity_Register.class));
        // the token comes from the backend; the secure link answers without its encrypted "data"
        try (AutoCloseable noData = answersChanged((path, answer) -> {
            // Only replies under the secure path lose their encrypted "data", so the token request
            // still succeeds and the failure comes from the registration reply itself.
            if (path.startsWith("/api/secure/"))
                answer.remove("data");
        })) {
            String[] account = newAccountValues();
            setText(register, R.id.editText_user, account[0]);
            setText(register, R.id.editText_email, account[1]);
            setText(register, R.id.editText_pass, account[2]);
            setText(register, R.id.editText_pass_repeat, account[2]);
            click(register, R.id.button);
            // The mobile field being enabled again marks that the form was reopened after the
            // failed reply.
            waitFor(() -> register.findViewById(R.id.editText_email).isEnabled());
            // Even though the server answered, a reply without its data is reported on the button
            // as a connection problem.
            assertEquals("اشکال در ارتباط", ((TextView) register.findViewById(R.id.button)).getText().toString());
            assertTrue(register.findViewById(R.id.button).isEnabled());
        }
    }

    // ---------------------------------------------------------------------------------------------

    private static final AtomicInteger ACCOUNTS = new AtomicInteger();

    /** Starts the app as on a fresh install (seed database, token) and returns the first-visit intent it sends. */
    private Intent firstStart() throws Exception {
        // This is the same launcher intent the home screen would use, so the splash screen takes
        // its normal start path.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup runs create, start and resume. During this the splash seeds the database, fetches
        // the token and sends the first-visit intent.
        Robolectric.buildActivity(Activity_Splash.class, launcher).setup();
        // That first-visit intent is the first one started, so taking the next started intent
        // returns it.
        return nextStarted();
    }

    /** User name, mobile number and password of an account the backend does not know yet. */
    private static String[] newAccountValues() {
        // The millisecond clock modulo 100000 is shifted two digits, and a per-run counter fills
        // them. For example, a clock ending in 12345 with counter 3 gives 1234503 and mobile
        // "09121234503". The largest value, 9999999, still fits the seven padded digits.
        long n = (System.currentTimeMillis() % 100000) * 100 + ACCOUNTS.incrementAndGet() % 100;
        return new String[]{"user" + n, String.format("0912%07d", n), "pass" + n};
    }

    /** Registers a new account on Activity_Register opened outside the first visit (it then opens the dashboard). */
    private String[] newAccount() throws Exception {
        String[] account = newAccountValues();
        // Opened without the "first" extra, registration ends on the dashboard, which the next
        // line checks.
        register(launch(Activity_Register.class, new Intent(app(), Activity_Register.class)), account);
        assertEquals(Activity_Dashboard.class.getName(), nextStarted().getComponent().getClassName());
        return account;
    }

    /** Register, then the SMS code (RegisterVerification), until the screen finishes. */
    private void register(Activity_Register register, String[] account) throws Exception {
        setText(register, R.id.editText_user, account[0]);
        setText(register, R.id.editText_email, account[1]);
        setText(register, R.id.editText_pass, account[2]);
        setText(register, R.id.editText_pass_repeat, account[2]);
        click(register, R.id.button);
        // The code button turns visible after the server accepted the registration. Until then
        // there is no code to enter.
        waitFor(() -> register.findViewById(R.id.button_code).getVisibility() == View.VISIBLE);
        assertTrue(new myPreference(app()).getCodeEnteringStatue());
        click(register, R.id.button_code);
        Dialog code = ShadowDialog.getLatestDialog();
        // The code dialog is prefilled with the mobile number just registered.
        assertEquals(account[1], ((EditText) code.findViewById(R.id.editText_phone)).getText().toString());
        ((EditText) code.findViewById(R.id.editText)).setText(BackendServer.lastCode(account[1]));
        clickText(code, "ارسال");
        // The register screen finishes only after the code is verified and the account is signed
        // in.
        waitFor(register::isFinishing);
    }

    private ShadowActivity.IntentForResult nextForResult(Activity activity) throws Exception {
        // A one-element array lets the lambda store the intent it polled. Each poll takes an
        // intent off the queue, so the one returned is not seen again.
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    private DataManager openDb() {
        // One shared instance is opened on first use and reused afterwards, so adds and reads in
        // the tests see the same database.
        DataManager dm = DataManager.getInstance(app());
        if (!dm.isOpen())
            dm.open();
        return dm;
    }

    private <T> ArrayList<T> all(Class<T> type) {
        // Every row of the type is read through the shared DataManager.
        return openDb().getAll(type);
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }



    /** The group tiles of the first visit's page 2 (dashboard_maintile, tag = group id). */
    private static List<View> groupTiles(View v, List<View> found) {
        // A group tile is a view whose tag is an Integer and which contains click_mask, since
        // findViewById also matches the view itself.
        if (v.getTag() instanceof Integer && v.findViewById(R.id.click_mask) != null)
            found.add(v);
        // The walk is depth-first, so tiles are collected in layout order; the click indexes in
        // the first-visit test depend on this.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                groupTiles(((ViewGroup) v).getChildAt(i), found);
        return found;
    }

    private static List<NumberPicker> numberPickers(View v, List<NumberPicker> found) {
        // The walk stops at a NumberPicker without descending into it, so the picker's own inner
        // views are not collected.
        if (v instanceof NumberPicker)
            found.add((NumberPicker) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                numberPickers(((ViewGroup) v).getChildAt(i), found);
        return found;
    }

    @Test
    public void firstRunReplyWithAnEventOfAnUnknownGroupStillLinksTheOtherEvents() throws Exception {
        download();
        // Every error code the update reports is collected, so a failing assert can list them all.
        final List<Integer> errors = new CopyOnWriteArrayList<>();
        updateAll update = new updateAll(app());
        update.setUpdateListener(new updateListener() {
            public void getSuccessfully() { }
            public void error(int errorCode) { errors.add(errorCode); }
            public void complete() { }
            public void arraySize(int size) { }
            public void arrayIndex(int index) { }
            public void phaseComplete(int phase) { }
        });
        // Starting the first-time update builds the request object whose listener is then fetched
        // by reflection and called by hand.
        update.beginFirstTimeUpdate();
        // the stand-in has no FirstInfo: its reply is handed to the request's listener as jsonReq would
        jsonReq.responseEventListner reply = (jsonReq.responseEventListner) field(field(update, "mJson"), "mListener");
        // Event 901 names group 999, which is unknown, and event 902 names group 11, which exists
        // after the download.
        reply.onComplet(new JSONObject().put("NewEvents", new JSONArray()
                .put(new JSONObject().put("event_id", 901).put("category_id", 999))
                .put(new JSONObject().put("event_id", 902).put("category_id", 11))));
        // Error code 2 must not be reported. The collected codes are used as the assert message.
        assertFalse(errors.toString(), errors.contains(2));
        // The event of the unknown group gets no category link, while the other event's link to
        // group 11 is still stored.
        assertEquals(0, openDb().find(eventPlaceCategoryData.class, "eventPlaceId", 901).size());
        assertEquals(11, openDb().find(eventPlaceCategoryData.class, "eventPlaceId", 902).get(0).getCategoryId());
    }
}
