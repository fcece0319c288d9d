/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), because Google Maps needs
 * the Google Play services app, which this host lacks. Only the members the app (and loading
 * android-maps-utils' ClusterItem and ClusterManager) needs are written.
 */
package com.google.android.gms.maps.model;

/**
 * A marker on a GoogleMap. Ids are "m0", "m1", ... in the order the map added them.
 */
public final class Marker {

    private final String mId;
    private final LatLng mPosition;
    private final String mTitle, mSnippet;
    private final Runnable mShowInfoWindow;

    /**
     * Made by GoogleMap.addMarker; showInfoWindow runs the map's action that opens this marker's
     * info window.
     */
    public Marker(String id, MarkerOptions options, Runnable showInfoWindow) {
        mId = id;
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
        mShowInfoWindow = showInfoWindow;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    /** Opens this marker's info window on its map, closing any other one. */
    public void showInfoWindow() {
        mShowInfoWindow.run();
    }
}
