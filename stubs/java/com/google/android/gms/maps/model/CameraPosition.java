/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), because Google Maps needs
 * the Google Play services app, which this host lacks. Only the members the app (and loading
 * android-maps-utils' ClusterItem and ClusterManager) needs are written.
 */
package com.google.android.gms.maps.model;

/**
 * Where the camera looks: a target and a zoom level.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}
