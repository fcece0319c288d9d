/*
 * Reads the display size of an activity once in the constructor and hands out the two values
 * through getters; the numbers never change afterwards, so a rotation needs a new instance.
 */
package net.zenroria.todayinthecity.customClass.materialDesignCircle;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * The full size of the activity's display in pixels, read once when made.
 */
public class HeightAndWidthCalculator {
    private int width;
    private int height;

    @SuppressWarnings("deprecation")
    public HeightAndWidthCalculator(Activity activity) {
        Display mDisplay = activity.getWindowManager().getDefaultDisplay();
        // From API 17 the real metrics include the system bars; older devices fall back to
        // getSize, which can leave system decorations out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            mDisplay.getRealMetrics(realMetrics);
            width = realMetrics.widthPixels;
            height = realMetrics.heightPixels;
        } else {
            Point size = new Point();
            mDisplay.getSize(size);
            width = size.x;
            height = size.y;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
