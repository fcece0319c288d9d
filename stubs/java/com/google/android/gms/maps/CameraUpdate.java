/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), because Google Maps needs
 * the Google Play services app, which this host lacks. Only the members the app (and loading
 * android-maps-utils' ClusterItem and ClusterManager) needs are written.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move for GoogleMap.moveCamera, made by CameraUpdateFactory.
 */
public final class CameraUpdate {

    final LatLng mTarget;
    final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
