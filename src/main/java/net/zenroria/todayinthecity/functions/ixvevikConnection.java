/*
 * Reports whether the device has a connected Wi-Fi or mobile network by walking
 * ConnectivityManager's per-network info. The constructor runs the check once and caches the
 * yes/no answer, while checkInternet can be called again later to refresh the type code.
 */
package net.zenroria.todayinthecity.functions;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ixvevikConnection {

    public int TYPE_WIFI = 1;
    public int TYPE_SIM  = 2;

    int InternetType = 0; // not Connected
    public boolean haveInternet = false;
    Context mContext;

    public ixvevikConnection(Context context){
        this.mContext = context;
        haveInternet =  checkInternet();
    }

    public boolean checkInternet() {

        boolean result = true;
        InternetType = 0; // not Connected, until a network below says otherwise

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);
        NetworkInfo[] infoAvailableNetworks = cm.getAllNetworkInfo();
        if (infoAvailableNetworks != null) {
            // If Wi-Fi and mobile are both connected, whichever comes later in the array sets the
            // type.
            for (NetworkInfo network : infoAvailableNetworks) {

                if (network.getType() == ConnectivityManager.TYPE_WIFI)
                    if (network.isConnected() && network.isAvailable())
                        InternetType = TYPE_WIFI;

                if (network.getType() == ConnectivityManager.TYPE_MOBILE)
                    if (network.isConnected() && network.isAvailable())
                        InternetType = TYPE_SIM;

            }
        }

        if (InternetType == 0){
            result = false;
        }

        return result;
    }

    public int getType(){
        return InternetType;
    }

    /**
     * Returns the answer cached by the constructor; later checkInternet calls change getType but
     * not this.
     */
    public boolean HaveInternet(){
        return haveInternet;
    }



}
