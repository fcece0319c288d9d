package net.zenroria.todayinthecity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.dbConfig.drawerData;
import net.zenroria.todayinthecity.dbConfig.eventData;
import net.zenroria.todayinthecity.dbConfig.eventDataNew;
import net.zenroria.todayinthecity.dbConfig.favoriteData;
import net.zenroria.todayinthecity.dbConfig.followData;
import net.zenroria.todayinthecity.dbConfig.groupsData;
import net.zenroria.todayinthecity.dbConfig.placesData;
import net.zenroria.todayinthecity.functions.TimeCalculator;
import net.zenroria.todayinthecity.functions.myPreference;
import net.zenroria.todayinthecity.services.updateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, followed groups, city change, about, the place and event submissions and the map, each
 * started with the intent the app sends and driven through its views and handlers against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAndSubmissionTest extends AppTest {

    myPreference pref;

    @Before
    public void setUp() {
        pref = new myPreference(app());
    }

    // ---- settings -------------------------------------------------------------------------

    @Test
    public void settingsStoreTogglesAndIntervalListFollowedGroupsAndShowPolicy() throws Exception {
        add(new followData(11, 0, 0, "موسیقی", "icons/music.png", "", ""));
        Activity_Setting setting = launch(Activity_Setting.class, new Intent(app(), Activity_Setting.class));

        LinearLayout followed = (LinearLayout) setting.findViewById(R.id.notification_types_layout);
        assertEquals(1, followed.getChildCount());
        assertEquals("موسیقی", ((TextView) followed.getChildAt(0).findViewById(R.id.checkBoxTitle)).getText().toString());

        click(setting, R.id.checkBoxSound);
        click(setting, R.id.checkBoxVibre);
        click(setting, R.id.checkBoxNotification);
        assertTrue(pref.getNotificationSound());
        assertTrue(pref.getNotificationVibre());
        assertFalse(pref.getNotificationShow());
        assertTrue(((CheckBox) setting.findViewById(R.id.checkBoxSound)).isChecked());
        assertFalse(((CheckBox) setting.findViewById(R.id.checkBoxNotification)).isChecked());

        while (shadowOf(app()).getNextStartedService() != null) ;
        ((Spinner) setting.findViewById(R.id.spinnerUpdate)).setSelection(2);   // "30"
        waitFor(() -> pref.getUpdateIntervalsInMinute() == 30);
        assertEquals(30 * 60 * 1000L, (long) pref.getUpdateInterval());
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(updateService.class.getName(), service.getComponent().getClassName());

        setting.showUserPolicy(null);
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        assertTrue(hasText(policy.getWindow().getDecorView(), setting.getString(R.string.userPolicy)));

        setting.openAppSetting(null);
        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app().getPackageName(), details.getDataString());
        setting.GoToFollowPage(null);
        assertEquals(Activity_SettingChooseGroups.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void groupTileFollowsOnServerForMemberAndLocallyForGuest() throws Exception {
        add(new groupsData("فرهنگی و هنری", 1, 0, "icons/culture.png", "", 0, 0));
        add(new groupsData("موسیقی", 11, 1, "icons/music.png", "", 0, 1));
        add(new groupsData("تئاتر", 12, 1, "icons/theatre.png", "", 0, 1));
        add(new followData(11, 0, 0, "موسیقی", "icons/music.png", "", ""));
        pref.setUserId("1");
        Activity_SettingChooseGroups groups = launch(Activity_SettingChooseGroups.class,
                new Intent(app(), Activity_SettingChooseGroups.class));
        View music = tile(groups, 11), theatre = tile(groups, 12);
        assertTrue(((favoriteData) music.getTag()).getLike());
        assertFalse(((favoriteData) theatre.getTag()).getLike());

        assertTrue(theatre.performClick());
        waitFor(() -> ((favoriteData) theatre.getTag()).getLike());
        assertEquals(1, rows(followData.class, "categoryId", 12));
        assertTrue(serverIds(1, "clikes").contains(12));
        assertEquals(Color.TRANSPARENT, ((android.graphics.drawable.ColorDrawable)
                theatre.findViewById(R.id.click_mask).getBackground()).getColor());

        assertTrue(theatre.performClick());
        waitFor(() -> !((favoriteData) theatre.getTag()).getLike());
        assertEquals(0, rows(followData.class, "categoryId", 12));
        assertFalse(serverIds(1, "clikes").contains(12));

        pref.setUserId("0");                          // a guest follows on the device only
        assertTrue(music.performClick());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(((favoriteData) music.getTag()).getLike());
        assertEquals(0, rows(followData.class, "categoryId", 11));
    }

    // ---- city ------------------------------------------------------------------------------

    @Test
    public void cityChangeStoresCityDropsOldCityDataAndDownloadsTheNewCity() throws Exception {
        pref.setCityId(9);
        pref.setEventUpdateTime("2030-01-01");
        pref.setFirstTimeUpdate(true);
        add(new placesData(1, 0, "36.3108", "59.5469", "پارک ملت", "", "", "", "", "", ""));
        add(new eventData(101, 1, 11, 0, 0, 3, "کنسرت", "", "", "", "", "", "2030-01-01", "19:00:00", "21:00:00"));
        add(new eventDataNew(101, 1, 11, 0, 0, 3, "کنسرت", "", "", "", "", "", "2030-01-01"));
        add(new groupsData("موسیقی", 11, 1, "icons/music.png", "", 0, 1));

        Activity_CityChoosing choosing = launch(Activity_CityChoosing.class, new Intent(app(), Activity_CityChoosing.class));
        GridView grid = (GridView) choosing.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        int tehran = choosing.cityDatas.get(0).getCityId() == 2 ? 0 : 1;
        grid.performItemClick(null, tehran, tehran);

        Intent update = nextStarted();
        assertEquals(Activity_Update.class.getName(), update.getComponent().getClassName());
        assertEquals(2, pref.getCityId());
        assertEquals("تهران", pref.getCityName());
        assertEquals(35.699739, Double.parseDouble(pref.getCityLat()), 1e-9);
        assertEquals("2015-01-01", pref.getEventUpdateTime());
        assertFalse(pref.getFirstTimeUpdate());
        for (Class<?> table : new Class<?>[]{placesData.class, eventData.class, eventDataNew.class, groupsData.class})
            assertEquals(table.getSimpleName(), 0, all(table).size());

        launch(Activity_Update.class, update);
        waitFor(() -> {
            Intent next = shadowOf(app()).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(Activity_Dashboard.class.getName());
        });
        List<placesData> places = all(placesData.class);
        assertEquals(1, places.size());
        assertEquals("تالار وحدت", places.get(0).getPlaceTitle());
    }

    // ---- about -----------------------------------------------------------------------------

    @Test
    public void aboutSendsMailThroughChooser() throws Exception {
        Activity_AboutUs about = launch(Activity_AboutUs.class, new Intent(app(), Activity_AboutUs.class));
        about.sendEmail(null);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"info@cityapp.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    // ---- submissions -----------------------------------------------------------------------

    @Test
    public void newPlaceUploadsPicturesPicksPointAndIsStored() throws Exception {
        pref.setUserId("1");
        drawerCategories();
        Activity_SubmitNewPlace form = launch(Activity_SubmitNewPlace.class, new Intent(app(), Activity_SubmitNewPlace.class));
        Spinner spinner = (Spinner) form.findViewById(R.id.spinner);
        assertEquals("فرهنگی و هنری - موسیقی", spinner.getAdapter().getItem(1));
        spinner.setSelection(1);

        click(form, R.id.button_submit);
        assertEquals(form.getString(R.string.TOAST_FillAllFields), ShadowToast.getTextOfLatestToast());

        type(form, R.id.editText_name, "کافه موسیقی شهر");
        type(form, R.id.editText_tozihat, "اجرای زنده هر شب");
        type(form, R.id.editText_address, "خیابان امام رضا");
        type(form, R.id.editText_telephone, "05138000123");
        // the fifth slot first, then the first: each picture keeps its own slot
        uploadPicture(form, R.id.button_pic_4, png(Color.RED));
        uploadPicture(form, R.id.button, png(Color.BLUE));
        form.mapView(null);
        String point = pickPointOnMap(form, 1);

        click(form, R.id.button_submit);
        waitFor(form::isFinishing);
        Object place = stored("places", "کافه موسیقی شهر");
        assertEquals(11, field(place, "category"));
        assertEquals(9, field(place, "city"));
        assertEquals("اجرای زنده هر شب", field(place, "desc"));
        assertEquals("خیابان امام رضا", field(place, "address"));
        assertEquals("05138000123", field(place, "tel"));
        assertEquals(point, field(place, "coordinate"));
        List<String> album = new ArrayList<>();
        album.add(form.pictureAdress.get(0));
        album.add(form.pictureAdress.get(4));
        assertTrue(album.get(0).startsWith("uploads/") && album.get(1).startsWith("uploads/"));
        assertEquals(album, field(place, "album"));
    }

    @Test
    public void newEventWithDateTimePictureAndPointIsStored() throws Exception {
        pref.setUserId("1");
        drawerCategories();
        Activity_SubmitNewRooydad form = launch(Activity_SubmitNewRooydad.class, new Intent(app(), Activity_SubmitNewRooydad.class));
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(1);
        type(form, R.id.editText_tozihat, "اجرای گروه کر شهر");
        click(form, R.id.button_submit);
        assertEquals(form.getString(R.string.TOAST_FillAllFields), ShadowToast.getTextOfLatestToast());
        type(form, R.id.editText_name, "کنسرت گروه کر");
        type(form, R.id.editText_telephone, "05138000456");

        View begin = form.findViewById(R.id.scrollView).findViewWithTag("1");
        assertTrue(begin.performClick());
        confirmLatestDialog();
        TimeCalculator today = new TimeCalculator();
        assertTrue(form.dateBeginSet);
        Button time = (Button) form.findViewById(R.id.buttonTime);
        assertTrue(time.performClick());
        confirmLatestDialog();
        String clock = time.getText().toString();
        assertTrue(clock, clock.matches("\\d\\d:\\d\\d"));

        uploadPicture(form, R.id.button, png(Color.GREEN));
        // two more pictures, the second picked while the first is still uploading: each keeps its slot
        List<Runnable> uploads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(uploads::add);
        try {
            for (int button : new int[]{R.id.button_pic_1, R.id.button_pic_2}) {
                click(form, button);
                Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
                shadowOf(form).receiveResult(request, Activity.RESULT_OK, pickedImage(png(button == R.id.button_pic_1 ? Color.YELLOW : Color.BLUE)));
            }
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        assertEquals(2, uploads.size());
        for (Runnable upload : uploads)
            upload.run();
        form.mapView(null);
        String point = pickPointOnMap(form, 15);

        click(form, R.id.button_submit);
        waitFor(form::isFinishing);
        Object event = stored("events", "کنسرت گروه کر");
        assertEquals(11, field(event, "category"));
        assertEquals("اجرای گروه کر شهر", field(event, "shortDesc"));
        assertEquals("05138000456", field(event, "tel"));
        assertEquals(point, field(event, "coordinate"));
        assertTrue(((String) field(event, "schedule")).endsWith(" ساعت " + clock));
        List<?> dates = (List<?>) field(event, "dates");
        assertEquals(1, dates.size());
        assertEquals(today.getTodayInEnglish(), field(dates.get(0), "date").toString());
        assertEquals(clock + ":00", field(dates.get(0), "start"));
        List<String> album = new ArrayList<>(form.pictureAdress.subList(0, 3));
        assertTrue(album.get(1).startsWith("uploads/") && album.get(2).startsWith("uploads/"));
        assertEquals(album, field(event, "album"));
    }

    // ---- map -------------------------------------------------------------------------------

    @Test
    public void mapShowsTodaysEventsOpensEventPageAndShowsSinglePoint() throws Exception {
        String today = new TimeCalculator().getTodayInEnglish();
        add(new placesData(3, 0, "36.3201", "59.5702", "فرهنگسرای خورشید", "", "", "", "", "", ""));
        add(new placesData(1, 0, "36.3108", "59.5469", "پارک ملت", "", "", "", "", "", ""));
        add(new eventDataNew(101, 1, 11, 0, 0, 3, "کنسرت موسیقی سنتی", "", "", "", "", "", today));
        add(new eventDataNew(102, 1, 12, 0, 0, 3, "نمایش", "", "", "", "", "", "2030-01-01"));
        add(new eventDataNew(103, 1, 13, 0, 0, 1, "نمایشگاه کتاب کودک", "", "", "", "", "", today));

        Intent todayMap = new Intent(app(), samplemap.class);
        todayMap.putExtra("todayEvents", true);
        samplemap map = launch(samplemap.class, todayMap);
        waitFor(() -> map.mGoogleMap != null);
        List<Marker> markers = markers(map.mGoogleMap);
        assertEquals(2, markers.size());
        assertEquals("\u200Eکنسرت موسیقی سنتی", markers.get(0).getTitle());
        assertEquals(new LatLng(36.3108, 59.5469), markers.get(1).getPosition());
        // the camera rests on the last marker: tap it, then its info window
        MapView mapView = map.mMapView;
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f - 2);
        infoWindow(mapView).performClick();
        Intent page = nextStarted();
        assertEquals(Activity_Rooydad.class.getName(), page.getComponent().getClassName());
        assertEquals("103", page.getStringExtra("id"));

        Intent single = new Intent(app(), samplemap.class);
        single.putExtra("lat", "36.2926");
        single.putExtra("lon", "59.6013");
        samplemap one = launch(samplemap.class, single);
        waitFor(() -> one.mGoogleMap != null);
        markers = markers(one.mGoogleMap);
        assertEquals(1, markers.size());
        assertEquals(new LatLng(36.2926, 59.6013), markers.get(0).getPosition());
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** Tile of the group with this id in the grid of Activity_SettingChooseGroups. */
    private static View tile(Activity activity, int groupId) {
        List<View> found = new ArrayList<>();
        collect(activity.findViewById(R.id.baselayout), found);
        for (View v : found)
            if (v.getTag() instanceof favoriteData && ((favoriteData) v.getTag()).getID() == groupId)
                return v;
        throw new AssertionError("no tile for group " + groupId);
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static boolean hasText(View root, String text) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all)
            if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
                return true;
        return false;
    }

    /** Presses the OK button ("تایید") of the picker dialog last shown. */
    private static void confirmLatestDialog() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> all = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), all);
        for (View v : all)
            if (v instanceof TextView && "تایید".equals(((TextView) v).getText().toString())) {
                assertTrue(v.performClick());
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no OK button");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void drawerCategories() {
        add(new drawerData("فرهنگی و هنری", 1, 0, "icons/culture.png", "", 3));
        add(new drawerData("موسیقی", 11, 1, "icons/music.png", "", 1));
    }

    /** A small PNG on the device, as the picker would have it. */
    private File png(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app().getCacheDir(), "picked" + Integer.toHexString(color) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Taps a picture button, answers the document picker it opens with the picture (a media
     * document Uri, as the system picker returns) and waits until the upload has finished.
     */
    private void uploadPicture(Activity form, int button, File picture) throws Exception {
        try {
            // Robolectric's BitmapFactory.decodeFile (in HttpUploader) moves FileDescriptor.fd
            java.io.FileDescriptor.class.getDeclaredField("fd").setAccessible(true);
        } catch (RuntimeException closed) {
            throw new AssertionError("the test JVM needs --add-opens=java.base/java.io=ALL-UNNAMED", closed);
        }
        click(form, button);
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        Intent picked = pickedImage(picture);
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, picked);
        ActionProcessButton b = (ActionProcessButton) form.findViewById(button);
        waitFor(() -> b.getProgress() == 100);
    }

    /**
     * Opens the map the form asked for, taps its centre, taps the info window of the new marker and
     * hands the map's result back to the form; returns the point the form got.
     */
    private String pickPointOnMap(Activity form, int requestCode) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(samplemap.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        samplemap map = launch(samplemap.class, request.intent);
        waitFor(() -> map.mGoogleMap != null);
        MapView mapView = map.mMapView;
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        View window = infoWindow(mapView);
        assertTrue(hasText(window, "برای انتخاب این نقطه لمس کنید"));
        window.performClick();
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        String point = result.getStringExtra("point");
        String[] latLon = point.split(",");
        assertEquals(Double.parseDouble(pref.getCityLat()), Double.parseDouble(latLon[0]), 1e-6);
        assertEquals(Double.parseDouble(pref.getCityLon()), Double.parseDouble(latLon[1]), 1e-6);
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, result);
        return point;
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The open info window: the MapView's last child. */
    private static View infoWindow(MapView mapView) {
        assertTrue("no info window", mapView.getChildCount() > 0);
        return mapView.getChildAt(mapView.getChildCount() - 1);
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(GoogleMap map) throws Exception {
        Method entries = GoogleMap.class.getDeclaredMethod("markers");
        entries.setAccessible(true);
        List<Marker> out = new ArrayList<>();
        for (Object entry : (List<Object>) entries.invoke(map))
            out.add((Marker) field(entry, "marker"));
        return out;
    }

    // ---- storage and backend ---------------------------------------------------------------

    private void add(Object row) {
        DataManager dm = DataManager.getInstance(app());
        if (!dm.isOpen())
            dm.open();
        dm.add(row);
        dm.close();
    }

    private <T> ArrayList<T> all(Class<T> table) {
        DataManager dm = DataManager.getInstance(app());
        if (!dm.isOpen())
            dm.open();
        ArrayList<T> rows = dm.getAll(table);
        dm.close();
        return rows;
    }

    private int rows(Class<?> table, String column, int value) {
        DataManager dm = DataManager.getInstance(app());
        if (!dm.isOpen())
            dm.open();
        int n = dm.find(table, column, value).size();
        dm.close();
        return n;
    }

    /** What the backend stand-in keeps in memory (it exposes no reader, so by reflection). */
    /** The stored place or event ("places" / "events") with this title. */
    private static Object stored(String table, String title) throws Exception {
        Object data = backendData();
        synchronized (data) {
            for (Object row : ((Map<?, ?>) field(data, table)).values())
                if (title.equals(field(row, "title")))
                    return row;
        }
        throw new AssertionError("backend has no " + table + " row " + title);
    }

    @Test
    public void aPickedFileThatIsNoPictureMarksItsButtonFailed() throws Exception {
        pref.setUserId("1");
        drawerCategories();
        Activity_SubmitNewPlace form = launch(Activity_SubmitNewPlace.class, new Intent(app(), Activity_SubmitNewPlace.class));
        File notAPicture = new File(app().getCacheDir(), "notes.png");
        try (FileOutputStream out = new FileOutputStream(notAPicture)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        java.io.FileDescriptor.class.getDeclaredField("fd").setAccessible(true);
        click(form, R.id.button);
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, pickedImage(notAPicture));
        ActionProcessButton b = (ActionProcessButton) form.findViewById(R.id.button);
        waitFor(() -> b.getProgress() == -1);
        assertTrue(b.isEnabled());
        assertEquals("", form.pictureAdress.get(0));
    }
}
