/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), because Google Maps needs
 * the Google Play services app, which this host lacks. Only the members the app (and loading
 * android-maps-utils' ClusterItem and ClusterManager) needs are written.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
