/*
 * Vibrates the device for the given number of milliseconds through the system vibrator service.
 */
package net.zenroria.todayinthecity.functions;

import android.content.Context;
import android.os.Vibrator;

public class vibrate {

    //region vibrate
    public void start(Context activity,int time) {
        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(time);
    }
    //endregion
}
