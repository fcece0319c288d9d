/*
 * Starts updateService each time this receiver gets a broadcast, without looking at the intent's
 * action or extras.
 */
package net.zenroria.todayinthecity.intentRecievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.zenroria.todayinthecity.services.updateService;

public class OnBootReceiver extends BroadcastReceiver {

    private String TAG="OnBootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context,updateService.class));

    }
}
