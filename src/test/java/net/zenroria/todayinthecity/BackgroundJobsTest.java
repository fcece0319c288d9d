/*
 * Tests the app's background work against BackendServer. This covers the update service's loop and
 * the things that start it, the DatabaseIntentService clean-up, notifications for followed events,
 * and the weather refresh. Most tests seed the local database through DataManager, run one update
 * through backgroundUpdate or the service itself, and then poll row counts with waitFor.
 * backendCall uses the app's own token and secure link, so a test can change state on the server
 * and put it back afterwards.
 */
package net.zenroria.todayinthecity;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvevik.utils.network.jsonReq;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.dbConfig.eventData;
import net.zenroria.todayinthecity.dbConfig.followData;
import net.zenroria.todayinthecity.dbConfig.likeData;
import net.zenroria.todayinthecity.dbConfig.notificationData;
import net.zenroria.todayinthecity.dbConfig.visitData;
import net.zenroria.todayinthecity.functions.myPreference;
import net.zenroria.todayinthecity.functions.tokenHelper;
import net.zenroria.todayinthecity.functions.updateAll;
import net.zenroria.todayinthecity.masterActivities.masterApplication;
import net.zenroria.todayinthecity.services.DatabaseIntentService;
import net.zenroria.todayinthecity.services.updateService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 12: the update service and what starts it, the clean-up service, dashboard notifications and the
 * weather, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends AppTest {

    /** Loops of updateService that are alive (its checker threads). */
    private static int updateLoops() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Counts threads across the whole JVM by class name; a loop whose thread has ended is
            // excluded by isAlive.
            if (t.isAlive() && t.getClass().getName().endsWith("updateService$checkerService")) n++;
        }
        return n;
    }

    private int rows(Class<?> type, String where) {
        // where is a query condition such as "sent=0"; the result is the number of matching rows.
        return DataManager.getInstance(app()).findByQuery(type, where).size();
    }

    private void add(Object row) {
        DataManager.getInstance(app()).add(row);
    }

    /** Sends one request over the app's secure link (token and cipher of tokenHelper) and returns the reply. */
    private JSONObject backendCall(JSONObject request) throws Exception {
        new tokenHelper(app()).getToken();
        // Waits until masterApplication holds a 32-character token; with one already cached, this
        // returns on the first pass.
        waitFor(() -> ((masterApplication) app()).getToken().length() == 32);
        final JSONObject[] reply = new JSONObject[1];
        jsonReq req = new jsonReq(app());
        req.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject result) {
                reply[0] = result;
            }

            @Override
            public void onError(Throwable throwable) {
                // An error becomes an empty object so the wait ends. The caller's
                // getString("result") then throws JSONException and fails the test.
                reply[0] = new JSONObject();
            }
        });
        // The URL comes from updateAll.getSecureLink, the same builder the update itself uses.
        req.sendGetRequestTo(new updateAll(app()).getSecureLink(request, false), null);
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** Asserts that the services started since the last call are the update service (at least once). */
    private void assertStartedUpdateService() throws Exception {
        final Intent[] started = new Intent[1];
        // Waits for the first queued start, then drains every further one and fails if any is not
        // updateService. One trigger may therefore start it more than once.
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedService()) != null);
        do {
            assertEquals(updateService.class.getName(), started[0].getComponent().getClassName());
            shadowOf(Looper.getMainLooper()).idle();
        } while ((started[0] = shadowOf(app()).getNextStartedService()) != null);
    }

    @Test
    public void updateServiceSyncsEveryIntervalWhileAppIsAwayAndStopsForGood() throws Exception {
        myPreference pref = new myPreference(app());
        pref.setUserId("1");
        // the interval setting, in the milliseconds the service sleeps, made short for the test
        app().getSharedPreferences("timeStamp", Context.MODE_PRIVATE).edit().putLong(pref.TIMESTAMP_UPDATE_INTERVAL, 300).commit();
        masterApplication.isAppRunning = false;
        // the demo user liked event 101 elsewhere, and this phone holds an unsent visit of place 2
        JSONObject like = new JSONObject().put("function", "SetLikeByEUId").put("uId", "1").put("eId", 101);
        // The like is toggled on the server; the finally block sends the same request again and
        // expects "unlike", putting the server back even when the test fails.
        assertEquals("like", backendCall(like).getString("result"));
        try {
            add(new visitData(2, 1, 0));

            ServiceController<updateService> service = Robolectric.buildService(updateService.class).create().startCommand(0, 1);
            // A second start command on the same service must not spawn a second loop, so the
            // count stays at 1.
            service.startCommand(0, 2);
            assertEquals(1, updateLoops());

            SharedPreferences appInfo = app().getSharedPreferences("appVersion", Context.MODE_PRIVATE);
            // Waits for all four effects of a sync pass: event 105 stored, the visit marked sent,
            // the server-side like pulled into likeData, and the server's app version saved.
            waitFor(() -> rows(eventData.class, "eventId=105") > 0 && rows(visitData.class, "sent=1") == 1
                    && rows(likeData.class, "eventId=101") == 1 && appInfo.contains(pref.APP_SERVER_VERSION));
            assertEquals(0, rows(visitData.class, "sent=0"));
            assertEquals(1, appInfo.getInt(pref.APP_SERVER_VERSION, 0));

            // Destroying the service ends its loop thread, and no start is queued afterwards, so
            // stopping is not undone by a restart.
            service.destroy();
            waitFor(() -> updateLoops() == 0);
            assertNull("stopping must not start it again", shadowOf(app()).getNextStartedService());

            // A new service after a full stop starts exactly one loop again.
            ServiceController<updateService> again = Robolectric.buildService(updateService.class).create().startCommand(0, 1);
            assertEquals(1, updateLoops());
            again.destroy();
            waitFor(() -> updateLoops() == 0);
        } finally {
            assertEquals("unlike", backendCall(like).getString("result"));
        }
    }

    @Test
    public void splashSettingsBootAndConnectivityStartTheUpdateService() throws Exception {
        Robolectric.buildActivity(Activity_Splash.class).setup();
        assertStartedUpdateService();

        Activity_Setting setting = launch(Activity_Setting.class, new Intent(app(), Activity_Setting.class));
        // showing the stored interval restarts it as well
        assertStartedUpdateService();
        Spinner interval = (Spinner) setting.findViewById(R.id.spinnerUpdate);
        // Position 2 of the spinner is read back below as 30 minutes, and choosing it starts the
        // service again.
        interval.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, new myPreference(app()).getUpdateIntervalsInMinute());
        assertStartedUpdateService();

        // The boot and connectivity broadcasts each start the service when it is not running.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertStartedUpdateService();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertStartedUpdateService();

        // while it runs, a connectivity change leaves it alone
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), updateService.class);
        // The shadow ActivityManager now lists updateService as running, which is what the
        // connectivity receiver's check sees.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void leavingTheDashboardDeletesEventsBeforeToday() throws Exception {
        Activity_Dashboard dashboard = launch(Activity_Dashboard.class, new Intent(app(), Activity_Dashboard.class));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Dates are formatted as yyyy-MM-dd in Locale.US, so yesterday's row falls before today
        // and today's does not.
        String yesterday = f.format(new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000));
        String today = f.format(new Date());
        add(new eventData(9001, 0, 11, 0, 0, 0, "old", "", "", "", "", "", yesterday, "10:00:00", "11:00:00"));
        add(new eventData(9002, 0, 11, 0, 0, 0, "today", "", "", "", "", "", today, "10:00:00", "11:00:00"));

        // Presses back twice, then checks that the dashboard is finishing and that the next queued
        // service is the clean-up.
        dashboard.onBackPressed();
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
        Intent cleanUp = shadowOf(app()).getNextStartedService();
        assertEquals(DatabaseIntentService.class.getName(), cleanUp.getComponent().getClassName());

        // Robolectric only records started services, so the recorded intent is run by hand.
        // Yesterday's row goes, today's stays.
        Robolectric.buildService(DatabaseIntentService.class, cleanUp).create().startCommand(0, 1);
        waitFor(() -> rows(eventData.class, "eventId=9001") == 0);
        assertEquals(1, rows(eventData.class, "eventId=9002"));
    }

    /** Turns settings on or off by clicking their boxes in the settings screen. */
    private void clickSettings(int... boxes) {
        Activity_Setting setting = launch(Activity_Setting.class, new Intent(app(), Activity_Setting.class));
        // Each click toggles its box from its current state, so the result depends on the defaults
        // the tests assert afterwards.
        for (int box : boxes) click(setting, box);
    }

    /** One run of the service's loop body; returns when its visit upload (the last step) is done. */
    private void backgroundUpdate() throws Exception {
        masterApplication.isAppRunning = false;
        // A fresh unsent visit is added on purpose: its upload is the pass's last step, so its
        // count reaching 0 shows the whole pass is done.
        add(new visitData(2, 1, 0));
        new updateAll(app()).beginNewUpdate();
        waitFor(() -> rows(visitData.class, "sent=0") == 0);
    }

    @Test
    public void syncsKeepOneRowForEachDateOfAnEvent() throws Exception {
        backgroundUpdate();
        // Two passes, then event 103 must have exactly four rows with four different start dates,
        // one of them today. A second sync adds no duplicate dates.
        backgroundUpdate();
        ArrayList<eventData> stored = DataManager.getInstance(app()).find(eventData.class, "eventId", 103);
        Set<String> dates = new HashSet<>();
        for (eventData row : stored) dates.add(row.getStartDate());
        assertEquals(4, stored.size());
        assertEquals(4, dates.size());
        assertTrue(dates.contains(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));
    }

    @Test
    public void followedDashboardEventRaisesOneNotificationThatOpensTheEvent() throws Exception {
        myPreference pref = new myPreference(app());
        // One click each switches sound and vibration on, as the next assert confirms.
        clickSettings(R.id.checkBoxSound, R.id.checkBoxVibre);
        assertTrue(pref.getNotificationSound() && pref.getNotificationVibre());
        add(new followData(11, 0, 0, "", "", "", ""));   // the group of event 101, a dashboard tile

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        backgroundUpdate();
        waitFor(() -> shadowOf(nm).size() == 1);
        // The notification id is the event id, 101.
        Notification n = shadowOf(nm).getNotification(101);
        assertNotNull(n);
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, n.sound);
        // The sound and vibration settings show up as the default notification sound and a 1000 ms
        // vibration.
        assertEquals(1000, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(1, rows(notificationData.class, "eventId=101 AND show=1"));

        // the next update does not raise it again
        nm.cancelAll();
        backgroundUpdate();
        assertEquals(0, shadowOf(nm).size());
        assertEquals(1, rows(notificationData.class, "eventId=101"));

        // tapping it opens the event's page
        n.contentIntent.send();
        Intent open = nextStarted();
        assertEquals(Activity_Rooydad.class.getName(), open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("id"));
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Activity_Rooydad page = launch(Activity_Rooydad.class, open);
        // Waits until the page's title view shows the event's title, then checks the visit row it
        // logged.
        waitFor(() -> "کنسرت موسیقی سنتی".equals(((TextView) page.findViewById(R.id.textView_title)).getText().toString()));
        // the page logs its visit, and the next update sends it
        assertEquals(1, rows(visitData.class, "eventPlaceId=101 AND type=2 AND sent=0"));
        backgroundUpdate();
        // The same row is still there and now marked sent=1.
        assertEquals(1, rows(visitData.class, "eventPlaceId=101 AND type=2 AND sent=1"));
    }

    @Test
    public void noNotificationWhileShowNotificationsIsOff() throws Exception {
        // Vibration is switched on together with notifications off, so the zero vibration below
        // shows that the notification setting blocks it too.
        clickSettings(R.id.checkBoxNotification, R.id.checkBoxVibre);
        assertFalse(new myPreference(app()).getNotificationShow());
        add(new followData(11, 0, 0, "", "", "", ""));

        backgroundUpdate();
        // The notificationData row is written even though nothing is shown.
        assertEquals(1, rows(notificationData.class, "eventId=101"));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        assertEquals(0, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void staleWeatherIsRefreshedStoredAndShownOnTheDashboard() throws Exception {
        myPreference pref = new myPreference(app());
        long start = System.currentTimeMillis();
        pref.setWeatherUpdateTime(start - 31 * 60 * 1000);   // older than the 30 minutes the code allows
        Robolectric.buildActivity(Activity_Splash.class).setup();
        // The splash screen finds the stored time too old and refreshes; a stored time at or after
        // start shows the refresh finished.
        waitFor(() -> pref.getWeatherUpdateTime() >= start);
        assertEquals("22", pref.getWeatherTemp());
        assertEquals("drawable://" + R.drawable.w_01d, pref.getWeatherIcon());

        Activity_Dashboard dashboard = launch(Activity_Dashboard.class, new Intent(app(), Activity_Dashboard.class));
        // The weather tile is found by its "date-0" tag in the dashboard's content frame once it
        // has been added.
        waitFor(() -> dashboard.findViewById(R.id.content_frame).findViewWithTag("date-0") != null);
        View tile = dashboard.findViewById(R.id.content_frame).findViewWithTag("date-0");
        assertEquals("22", ((TextView) tile.findViewById(R.id.textView_title)).getText().toString());
        // Minimum and maximum temperatures are shown as "min°/max°", here "15°/26°".
        assertEquals("15°/26°", ((TextView) tile.findViewById(R.id.textView_min_max)).getText().toString());
    }
}
