/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), because Google Maps needs
 * the Google Play services app, which this host lacks. Only the members the app (and loading
 * android-maps-utils' ClusterItem and ClusterManager) needs are written.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    /** The real call's ConnectionResult.SUCCESS. */
    private static final int SUCCESS = 0;

    private MapsInitializer() {
    }

    /**
     * The real call loads the maps code from Play services; the stand-in is built in, so there is
     * nothing to load and it always succeeds.
     */
    public static synchronized int initialize(Context context) {
        return SUCCESS;
    }
}
