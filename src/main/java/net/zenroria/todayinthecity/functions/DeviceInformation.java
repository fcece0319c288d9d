/*
 * Turns the size bits of the device's screen configuration into a lowercase label, returning
 * "undefined" for any value that is not one of the four known sizes.
 */
package net.zenroria.todayinthecity.functions;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceInformation {

    public static String getSizeName(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // The mask drops the other flags packed into screenLayout, leaving only the size field so
        // that it can match the cases below.
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }
}
