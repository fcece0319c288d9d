/*
 * Scans the device's networks for a connected, available Wi-Fi or mobile link and remembers which
 * kind it found. The constructor runs checkInternet once and caches its answer for haveInternet;
 * later checkInternet calls update the type that getType returns but not that cached flag.
 */
package net.zenroria.todayinthecity.customClass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ixvevikConnection {
    Context mContext;

    /**
     * Codes stored in InternetType; 0 means no match.
     */
    public int TYPE_WIFI = 1;
    public int TYPE_SIM = 2;

    int InternetType = 0;

    private boolean haveInternet = false;

    public ixvevikConnection(Context context)
    {
        this.mContext = context;
        haveInternet = checkInternet();
    }

    public boolean checkInternet()
    {
        boolean have = true;
        InternetType = 0;
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infoAvailableNetworks = cm.getAllNetworkInfo();
        // Check if there is any connectivity
        if (infoAvailableNetworks != null) {
            // Each match overwrites InternetType, so with both connected the one later in the
            // array wins: Wi-Fi then mobile gives 2.
            for (NetworkInfo network : infoAvailableNetworks) {

                if (network.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    if (network.isConnected() && network.isAvailable())
                    {
                        InternetType = TYPE_WIFI;
                    }
                }
                if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (network.isConnected() && network.isAvailable())
                    {
                        InternetType = TYPE_SIM;
                    }
                }
            }
        }

        // 0 means neither kind was seen as connected on this call.
        if (InternetType == 0)
            have = false;

        return have;
    }

    public int getType()
    {
        return InternetType;
    }
    public boolean haveInternet()
    {
        return haveInternet;
    }
}
