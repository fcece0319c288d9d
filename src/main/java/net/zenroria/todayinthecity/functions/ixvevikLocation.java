/*
 * Finds the device's last known position and matches it to the nearest city in a list.
 * getLastKnown returns latitude and longitude as a two-element array, and getCityid takes that
 * array and the cityData list and returns the id of the closest city.
 */
package net.zenroria.todayinthecity.functions;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.zenroria.todayinthecity.dbConfig.cityData;

public class ixvevikLocation {

    String TAG = "ixvevikLocation";

    public static double[] getLastKnown(Context activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = lm.getProviders(true);

        /* Loop over the array backwards, and if you get a location, then break out the loop*/
        Location l = null;

        for (int i = providers.size() - 1; i >= 0; i--) {
            l = lm.getLastKnownLocation(providers.get(i));
            if (l != null) break;
        }

        // Stays {0, 0} when no enabled provider has a cached fix.
        double[] gps = {0d, 0d};

        if (l != null) {
            gps[0] = l.getLatitude();
            Log.d("Location", "LAT=" + gps[0]);
            gps[1] = l.getLongitude();
            Log.d("Location", "LON=" + gps[1]);
        }

        return gps;
    }

    /**
     * Linear scan over the cities, measuring the distance in metres from location to each one. The
     * strict less-than keeps the first city on ties, and an empty list returns 0.
     */
    public static int getCityid(double[] location, ArrayList<cityData> cities) {
        Location A = new Location("A");
        A.setLatitude(location[0]);
        A.setLongitude(location[1]);
        Location B = new Location("B");
        // Larger than any distance on Earth (under about 2e7 m), so the first city always replaces
        // it.
        double minD = 10000000000d;
        int nearestCityId = 0;
        for (int i = 0; i < cities.size(); i++) {
            B.setLatitude(cities.get(i).getLat());
            B.setLongitude(cities.get(i).getLon());
            double distance = A.distanceTo(B);

            if (distance < minD) {
                minD = distance;
                nearestCityId = cities.get(i).getCityId();
            }
        }
        return nearestCityId;
    }

}
