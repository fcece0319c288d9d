/*
 * Startup screen that starts background setup and then moves on. onCreate starts a weather update,
 * a token request and the update service if it is not running, sets first-run defaults, and on the
 * first activity run overwrites the local database with the bundled asset. A Loader AsyncTask then
 * builds the drawer adapter off the UI thread and calls GoToNextPage, which picks the first-visit
 * or dashboard screen from the same first-activity preference and finishes the splash. tryAgain is
 * the retry path: it refreshes drawer data and then shows a connection dialog, retries again, or
 * continues.
 */
package net.zenroria.todayinthecity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.ixvevik.utils.persian.setFace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.dbConfig.drawerData;
import net.zenroria.todayinthecity.fragments.BaseSampleActivity;
import net.zenroria.todayinthecity.functions.UpdateDrawerData;
import net.zenroria.todayinthecity.functions.tokenHelper;
import net.zenroria.todayinthecity.functions.weatherHelper;
import net.zenroria.todayinthecity.masterActivities.masterApplication;
import net.zenroria.todayinthecity.services.updateService;

public class Activity_Splash extends BaseSampleActivity {

    /**
     * 600,000 ms, which is ten minutes (60 * 10 * 1000).
     */
    long weatherUpdateIntervals = 60 * 10 * 1000L;
    boolean getFirstDataMode = false;
    UpdateDrawerData update;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window being created.
        setTheme(R.style.Theme_Sherlock_NoActionBar);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /**
         * start getting weather data
         *
         */
        getWeather();


        tokenHelper mTokenHelper = new tokenHelper(getApplicationContext());
        mTokenHelper.getToken();

        setPublicVariables();

        // Starts the update service only when isMyServiceRunning reports it is not running, so
        // repeat launches do not restart it.
        if (!isMyServiceRunning(updateService.class))
            startServiceAgain();

        ActionProcessButton progressButton = (ActionProcessButton) findViewById(R.id.button1);
        progressButton.setMode(ActionProcessButton.Mode.ENDLESS);

        progressButton.setProgress(20);

        // First launch only: clears the flag and stores a guest profile with user id "0".
        if (mPreference.getFirstTimeStatue()) {
            mPreference.setFirstTimeStatue(false);
            mPreference.setUserId("0");
            mPreference.setProfileName("مهمان");
        }
        setFace.TextView((TextView) findViewById(R.id.textView), null, FONT_BYEKAN);


        // While the first-activity flag is set, the bundled asset is copied over Database with
        // DntCopyIfEXIST false, so any existing file is replaced.
        if (mPreference.getFirstActivityStatue()) {
            copyDbToPhone("Databases/db_mashhad", "Database", false);
        }

        // Leaving this screen happens when the loader completes; nothing else in onCreate
        // navigates.
        Loader drawerLoader = new Loader();
        drawerLoader.execute();
    }

    private void getWeather() {
        weatherHelper wHelper = new weatherHelper(getActivity());
        wHelper.updatingWeather();
    }

    /**
     * Copies an asset to the app's databases folder as <name>. Returns true after a copy, and
     * false if skipped or on an I/O error.
     */
    private boolean copyDbToPhone(String assetAdress, String dbNameInPhone, boolean DntCopyIfEXIST) {
        try {
            // The target folder comes from getDatabasePath, so the copy lands where the app opens
            // its databases.
            String dbDirectory = getDatabasePath(dbNameInPhone).getParent() + "/";

            File folder = new File(dbDirectory);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            File ChoosedFile = new File(dbDirectory, dbNameInPhone);
            if (DntCopyIfEXIST && ChoosedFile.exists()) {
                return false;
            } else {

                // Opening and closing a stream here creates the file or truncates it to zero bytes
                // before the copy.
                FileOutputStream fos = new FileOutputStream(ChoosedFile);
                fos.close();

                InputStream in = getAssets().open(assetAdress);
                OutputStream out = new FileOutputStream(dbDirectory + dbNameInPhone);

                // Copies in 1024-byte chunks until read stops returning data. The finally block
                // closes both streams even if a write throws.
                byte[] buf = new byte[1024];
                int len;

                try {
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    in.close();
                    out.close();
                }

                return true;
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * After 2000 ms, copies the Database file to external storage as mashhad.db when storage is
     * writable and the file exists. Handler only calls run(), on the thread that created it, so no
     * separate thread is started. Any exception is ignored.
     */
    private void copyDb() {
        (new Handler()).postDelayed(new Thread() {
            @Override
            public void run() {
                try {
                    File sd = Environment.getExternalStorageDirectory();
                    Environment.getDataDirectory();

                    if (sd.canWrite()) {
                        String currentDBPath = "/data/data/" + getPackageName() + "/databases/" + "Database";
                        String backupDBPath = "mashhad.db";
                        File currentDB = new File(currentDBPath);
                        File backupDB = new File(sd, backupDBPath);

                        if (currentDB.exists()) {
                            FileChannel src = new FileInputStream(currentDB).getChannel();
                            FileChannel dst = new FileOutputStream(backupDB).getChannel();
                            dst.transferFrom(src, 0, src.size());
                            src.close();
                            dst.close();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }, 2000);
    }

    /**
     * Retry path: rebuilds the drawer adapter, cancels any open connection-error dialog and
     * refreshes drawer data through UpdateDrawerData.
     */
    public void tryAgain(View v) {
        masterApplication.setExpListAdapter();

        if (customDialogForErrorInConnection != null)
            customDialogForErrorInConnection.cancel();


        update = new UpdateDrawerData(this);
        update.setListener(new UpdateDrawerData.UpdateListener() {
            @Override
            public void onComplete() {
                GoToNextPage();
            }

            @Override
            public void Error(Throwable error) {
                // Only that exact message text shows the connection dialog, posted to the UI
                // thread. A null message throws inside the try and falls through to the local
                // check below.
                try {
                    if (error.getMessage().equals("شما به اینترنت وصل نمی باشید")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showErrorInConnectionDialogBox();
                            }
                        });
                        return;
                    }
                } catch (Exception e) {

                }

                DataManager dm = DataManager.getInstance(getActivity());
                dm.open();

                // With no cached drawerData rows the retry starts again at once. With cached rows
                // the app continues to the next screen.
                if (dm.getAll(drawerData.class).size() == 0) {
                    UIToaster(getString(R.string.TOAST_ProblemInConnectivity));

                    tryAgain(null);
                } else
                    GoToNextPage();

                if (dm.isOpen())
                    dm.close();

            }
        });
        update.execute();

    }


    /**
     * The target depends on the first-activity flag. finish removes the splash from the back
     * stack, and the fade transition is applied after startActivity.
     */
    public void GoToNextPage() {

        Intent mainMenu = new Intent(getActivity(), (mPreference.getFirstActivityStatue() ? Activity_FirstTimeVisit.class : Activity_Dashboard.class));
        startActivity(mainMenu);
        finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);


    }


    private class Loader extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        /**
         * Builds the drawer adapter off the UI thread. onPostExecute then navigates on the UI
         * thread.
         */
        @Override
        protected Void doInBackground(Void... mVoid) {
            masterApplication.setExpListAdapter();
            return null;
        }

        @Override
        protected void onPostExecute(Void avoid) {
            GoToNextPage();
        }
    }

}
