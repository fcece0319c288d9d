/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), because Google Maps needs
 * the Google Play services app, which this host lacks. Only the members the app (and loading
 * android-maps-utils' ClusterItem and ClusterManager) needs are written.
 */
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An image for a marker, made by BitmapDescriptorFactory.
 */
public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /**
     * Decodes the image, or returns null when the resource is not a bitmap. Not in the real API;
     * the stand-in MapView draws markers with it.
     */
    public Bitmap loadBitmap(Resources resources) {
        try {
            return BitmapFactory.decodeResource(resources, mResourceId);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
