/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), because Google Maps needs
 * the Google Play services app, which this host lacks. Only the members the app (and loading
 * android-maps-utils' ClusterItem and ClusterManager) needs are written.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain map view: no tiles, just a background, the markers at their Web-Mercator positions
 * around the camera target (256 dp per world width at zoom 0, doubling per zoom level) and the
 * open info window above its marker.
 *
 * A tap on a marker opens its info window; a tap on the info window calls the map's
 * OnInfoWindowClickListener; any other tap closes the info window and reports the tapped point to
 * the OnMapClickListener (the centre of the view is the camera target). Dragging pans the camera.
 */
public class MapView extends FrameLayout {

    private static final String STATE_CAMERA = "com.google.android.gms.maps.MapView.camera";
    private static final int BACKGROUND = 0xffe5e3df;
    private static final int PIN_COLOR = 0xffea4335;
    private static final double TILE_DP = 256;

    private final GoogleMap mMap;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<BitmapDescriptor, Bitmap> mIcons = new HashMap<>();
    private final Paint mPinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private boolean mDestroyed;

    private InfoWindowFrame mInfoWindow;

    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMap = new GoogleMap(this);
        mPinPaint.setColor(PIN_COLOR);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
        setClickable(true);
    }

    // ---- lifecycle, forwarded by the host activity ----

    /** Restores the camera saved by onSaveInstanceState. */
    public void onCreate(Bundle savedInstanceState) {
        mDestroyed = false;
        if (savedInstanceState != null) {
            double[] camera = savedInstanceState.getDoubleArray(STATE_CAMERA);
            if (camera != null && camera.length == 3)
                mMap.setCamera(new LatLng(camera[0], camera[1]), (float) camera[2]);
        }
    }

    /**
     * Does nothing here; the real view resumes drawing the map when it is forwarded.
     */
    public void onResume() {
    }

    /**
     * Does nothing here; the real view pauses drawing the map when it is forwarded.
     */
    public void onPause() {
    }

    /** Closes the info window; map-ready callbacks not yet delivered are dropped. */
    public void onDestroy() {
        mDestroyed = true;
        hideInfoWindow();
    }

    /** Drops the decoded marker images; they are decoded again when next drawn. */
    public void onLowMemory() {
        mIcons.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = mMap.camera();
        outState.putDoubleArray(STATE_CAMERA,
                new double[]{camera.target.latitude, camera.target.longitude, camera.zoom});
    }

    /**
     * Hands this view's map to the callback on the main thread, after the current message (as
     * the real call does, never during this call).
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed)
                    callback.onMapReady(mMap);
            }
        });
    }

    // ---- projection ----

    private double worldSize(float zoom) {
        return TILE_DP * getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    /** Web-Mercator world pixel {x, y} of a point in a world of the given size. */
    private static double[] world(LatLng point, double size) {
        double x = (point.longitude + 180.0) / 360.0 * size;
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.latitude))));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }

    private static LatLng fromWorld(double x, double y, double size) {
        double longitude = x / size * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(latitude, longitude);
    }

    /** Where a point is drawn in this view. */
    PointF toScreen(LatLng point) {
        CameraPosition camera = mMap.camera();
        double size = worldSize(camera.zoom);
        double[] p = world(point, size);
        double[] c = world(camera.target, size);
        return new PointF((float) (p[0] - c[0] + getWidth() / 2.0), (float) (p[1] - c[1] + getHeight() / 2.0));
    }

    /** The point shown at a place in this view. */
    LatLng fromScreen(float x, float y) {
        CameraPosition camera = mMap.camera();
        double size = worldSize(camera.zoom);
        double[] c = world(camera.target, size);
        return fromWorld(c[0] + x - getWidth() / 2.0, c[1] + y - getHeight() / 2.0, size);
    }

    // ---- drawing ----

    private Bitmap icon(BitmapDescriptor descriptor) {
        if (descriptor == null)
            return null;
        if (!mIcons.containsKey(descriptor))
            mIcons.put(descriptor, descriptor.loadBitmap(getResources()));
        return mIcons.get(descriptor);
    }

    private int pinRadius() {
        return Math.round(8 * getResources().getDisplayMetrics().density);
    }

    /** The marker's image bounds: {left, top, right, bottom}, anchored at its bottom centre. */
    private float[] markerBounds(GoogleMap.MarkerEntry entry) {
        PointF p = toScreen(entry.marker.getPosition());
        Bitmap bitmap = icon(entry.icon);
        float w = bitmap != null ? bitmap.getWidth() : 2 * pinRadius();
        float h = bitmap != null ? bitmap.getHeight() : 2 * pinRadius();
        return new float[]{p.x - w / 2, p.y - h, p.x + w / 2, p.y};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        for (GoogleMap.MarkerEntry entry : mMap.markers()) {
            if (entry.marker.getPosition() == null)
                continue;
            float[] bounds = markerBounds(entry);
            Bitmap bitmap = icon(entry.icon);
            if (bitmap != null)
                canvas.drawBitmap(bitmap, bounds[0], bounds[1], null);
            else
                canvas.drawCircle((bounds[0] + bounds[2]) / 2, (bounds[1] + bounds[3]) / 2, pinRadius(), mPinPaint);
        }
    }

    // ---- info window ----

    /** A frame that takes every touch inside it, so the window is clicked as a whole. */
    private static class InfoWindowFrame extends FrameLayout {
        final Marker marker;

        InfoWindowFrame(Context context, Marker marker) {
            super(context);
            this.marker = marker;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return true;
        }
    }

    void showInfoWindow(final Marker marker, View window) {
        hideInfoWindow();
        if (window.getParent() instanceof ViewGroup)
            ((ViewGroup) window.getParent()).removeView(window);
        mInfoWindow = new InfoWindowFrame(getContext(), marker);
        mInfoWindow.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mInfoWindow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.onInfoWindowClick(marker);
            }
        });
        addView(mInfoWindow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    void hideInfoWindow() {
        if (mInfoWindow != null) {
            removeView(mInfoWindow);
            mInfoWindow = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mInfoWindow == null)
            return;
        // Centred above the marker's image.
        float anchorX = getWidth() / 2f, anchorY = getHeight() / 2f;
        for (GoogleMap.MarkerEntry entry : mMap.markers()) {
            if (entry.marker == mInfoWindow.marker && entry.marker.getPosition() != null) {
                float[] bounds = markerBounds(entry);
                anchorX = (bounds[0] + bounds[2]) / 2;
                anchorY = bounds[1];
            }
        }
        int w = mInfoWindow.getMeasuredWidth(), h = mInfoWindow.getMeasuredHeight();
        int l = Math.round(anchorX - w / 2f), t = Math.round(anchorY - h);
        mInfoWindow.layout(l, t, l + w, t + h);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger taps and drags are handled, so there is no pinch or double-tap zoom,
        // unlike the real view; the zoom changes only through moveCamera or a restored state.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop)
                    mDragging = true;
                if (mDragging) {
                    // The point under the finger stays under it.
                    LatLng target = fromScreen(getWidth() / 2f - (event.getX() - mLastX),
                            getHeight() / 2f - (event.getY() - mLastY));
                    mMap.setCamera(target, mMap.camera().zoom);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    performClick();
                    onTap(event.getX(), event.getY());
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void onTap(float x, float y) {
        List<GoogleMap.MarkerEntry> markers = mMap.markers();
        // The marker added last is drawn on top, so it is hit first.
        for (int i = markers.size() - 1; i >= 0; i--) {
            GoogleMap.MarkerEntry entry = markers.get(i);
            if (entry.marker.getPosition() == null)
                continue;
            float[] bounds = markerBounds(entry);
            if (x >= bounds[0] && x <= bounds[2] && y >= bounds[1] && y <= bounds[3]) {
                // The camera stays where it is, unlike the real map, whose default marker tap also
                // moves the camera to the marker.
                entry.marker.showInfoWindow();
                return;
            }
        }
        hideInfoWindow();
        mMap.onMapClick(fromScreen(x, y));
    }
}
