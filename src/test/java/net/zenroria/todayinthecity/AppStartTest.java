/*
 * Boots the app the way the launcher does and checks both routes out of Activity_Splash. A first
 * start fetches a token, fills the store and lands on the city choice. A later start goes straight
 * to Activity_Dashboard once both first-run flags are cleared. screenshot renders the screen
 * reached into a PNG file without a real window.
 */
package net.zenroria.todayinthecity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.dbConfig.cityData;
import net.zenroria.todayinthecity.functions.myPreference;
import net.zenroria.todayinthecity.masterActivities.masterApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as Android does: the manifest's launcher activity with masterApplication, against the backend
 * stand-in. It also serves as the app's start command (README), leaving target/screen.png of the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {

    @Test
    public void firstStartGetsTokenCopiesDatabaseAndShowsCityChoice() throws Exception {
        // The manifest must name masterApplication; the cast in the token check below depends on
        // it.
        assertTrue(app() instanceof masterApplication);
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity splash = Robolectric.buildActivity(Activity_Splash.class, launcher).setup().get();

        Intent next = nextStarted();
        assertEquals(Activity_FirstTimeVisit.class.getName(), next.getComponent().getClassName());
        // The token arrives asynchronously, so the test polls until it has 32 characters instead
        // of reading it at once.
        waitFor(() -> ((masterApplication) app()).getToken().length() == 32);
        myPreference pref = new myPreference(splash);
        // After the splash, the first-time flag is false, the user id is the string "0" and the
        // store holds two cities.
        assertFalse(pref.getFirstTimeStatue());
        assertEquals("0", pref.getUserId());
        assertEquals(2, DataManager.getInstance(app()).getAll(cityData.class).size());

        Activity first = launch(Activity_FirstTimeVisit.class, next);
        // The grid fills from a background load, so the check waits until its adapter reports both
        // cities.
        waitFor(() -> {
            GridView cities = (GridView) first.findViewById(R.id.gridView);
            return cities != null && cities.getAdapter() != null && cities.getAdapter().getCount() == 2;
        });
        screenshot(first, new File("target/screen.png"));
    }

    @Test
    public void laterStartGoesToDashboardOnceFirstVisitIsDone() throws Exception {
        myPreference pref = new myPreference(app());
        // Both flags are cleared, as after a completed first visit, before the splash starts.
        pref.setFirstTimeStatue(false);
        pref.setFirstActivityStatue(false);
        Robolectric.buildActivity(Activity_Splash.class).setup();
        assertEquals(Activity_Dashboard.class.getName(), nextStarted().getComponent().getClassName());
    }

    static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // The root is measured and laid out at exactly 480 by 800, so draw has a size to render
        // into that matches the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs creates the target folder when it is missing; FileOutputStream would fail without
        // it.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
