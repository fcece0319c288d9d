/*
 * Broadcast receiver that, on every broadcast it gets, starts updateService if the activity
 * manager does not list that service as running.
 */
package net.zenroria.todayinthecity.intentRecievers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.zenroria.todayinthecity.services.updateService;

public class InternetConnected extends BroadcastReceiver {

    /**
     * Set in onReceive. The two helper methods need onReceive to have run first.
     */
    private Context mContext;
    private String TAG="InternetConnected";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"EMROOZDARSHAHR Internet Received");

        mContext=context;

        if(!isMyServiceRunning(updateService.class)){
            startServiceAgain();
        }
    }

    /**
     * Stops the service first if it is listed as running, then starts it. When called from
     * onReceive, the stop branch does not run, because the caller has already checked that the
     * service is not running.
     */
    public void startServiceAgain(){
        Log.d(TAG,"startServiceAgain");
        if(isMyServiceRunning(updateService.class)){
            mContext.stopService(new Intent(mContext, updateService.class));
        }
        mContext.startService(new Intent(mContext, updateService.class));
    }

    /**
     * Compares fully qualified class names against every running service. Integer.MAX_VALUE asks
     * for the full list without a limit.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
