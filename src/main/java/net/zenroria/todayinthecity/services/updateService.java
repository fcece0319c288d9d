package net.zenroria.todayinthecity.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import net.zenroria.todayinthecity.functions.myPreference;
import net.zenroria.todayinthecity.functions.updateAll;

/**
 * Started service whose thread runs a full update once per interval until the service is
 * destroyed.
 */
public class updateService extends Service {
    private volatile boolean shouldRun = false;
    private checkerService mService;
    private myPreference mPref;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("UpdateService","Created");

        mPref = new myPreference(getApplicationContext());
        mService = new checkerService();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("UpdateService","Started");
        // Repeated start commands must not start a second loop.
        if (!shouldRun) {
            // set before starting so the thread's loop sees it
            shouldRun = true;
            if (!mService.isAlive()) mService.start();
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("UpdateService","onDestroy <<<<<<<<<<<<<<<<<<<<<<");

        // shouldRun is cleared before the interrupt cuts the current sleep short, so the loop ends
        // and its catch does not start the service again.
        shouldRun=false;
        mService.interrupt();

    }


    private class checkerService extends Thread {
        @Override
        public void run() {
            Log.d("UpdateService","Run Updater");

            while (shouldRun) {
                try {
                    // The interval preference is a string in milliseconds. Sleep comes first, so
                    // the first update waits one full interval.
                    Thread.sleep(Long.valueOf(mPref.getUpdateInterval()));
                    Log.d("UpdateService","service start at ="+System.currentTimeMillis());

                    updateAll mUpdate = new updateAll(getApplicationContext());
                    mUpdate.beginNewUpdate();

                } catch (Exception e) {

                    // Any exception while the loop should still run sends a new start command to
                    // this service; the interrupt of onDestroy does not.
                    if (shouldRun) getApplicationContext().startService(new Intent(getApplicationContext(), updateService.class));
                }

            }
        }
    }
}
