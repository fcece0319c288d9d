/*
 * Draws a filled circle with a drop shadow into a bitmap and sets it as the background of a new
 * ImageView that shows an icon on top. The menu view uses it for its main button, and
 * subChildMaker uses it for each item circle.
 */
package net.zenroria.todayinthecity.customClass.materialDesignCircle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class circleHelper {
    Context mContext;

    public circleHelper(Context c) {
        mContext = c;

    }

    /**
     * The bitmap is 20 px larger than dimenSize on each axis, so the circle leaves a 10 px border
     * for its shadow. For dimenSize 150 the bitmap is 170 by 170 and the circle is centred at (85,
     * 85) with radius 75.
     */
    public Bitmap getCircleBitmap(int dimenSize, int mColor) {
        Bitmap output = Bitmap.createBitmap(dimenSize + 20, dimenSize + 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int x = dimenSize + 20;
        final int y = dimenSize + 20;
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.TRANSPARENT);


        canvas.drawPaint(paint);

        // The shadow layer stays on the paint, so the circle drawn next casts it.
        paint.setShadowLayer(4, 3, 6, 0x55000000); // Shadow
        canvas.drawBitmap(output, 0, 0, paint);

        paint.setColor(mColor);
        canvas.drawCircle(x / 2, y / 2, (dimenSize) / 2, paint);
        return output;

    }

    @SuppressWarnings("deprecation")
    public ImageView makeCircle(int circleImageIcon, int dimenSize, int color) {
        Bitmap mBitmap = getCircleBitmap(dimenSize, color);
        ImageView circleButton = new ImageView(mContext);
        // As a view background, the bitmap is stretched to whatever size the view is given.
        Drawable d = new BitmapDrawable(mContext.getResources(), mBitmap);
        circleButton.setBackgroundDrawable(d);
        circleButton.setImageResource(circleImageIcon);
        circleButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return circleButton;
    }
}
