/*
 * Helper for code outside an activity that builds secure request links and shows toasts on the UI
 * thread. Nothing here sets the public fields, so callers must assign mContext and tHelper first,
 * and UiToaster also needs mContext to be an Activity.
 */
package net.zenroria.todayinthecity.masterActivities;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.ixvevik.utils.persian.setFace;

import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.functions.myPreference;
import net.zenroria.todayinthecity.functions.tokenHelper;

import org.json.JSONObject;

public class masterFunctions {


    public Context mContext;
    public myPreference mPref;
    public tokenHelper tHelper;

    /**
     * Both branches encrypt the JSON payload. When getEncrypted is false, "/doEncrypt/0" is added
     * after the device id.
     */
    public String getSecureLink(JSONObject mObject, boolean getEncrypted) {
        if (getEncrypted)
            return mContext.getString(R.string.URL_Secure_Link) + tHelper.enCrypt(mObject.toString()) + "/deviceId/" + tHelper.getUniqueId();
        else
            return mContext.getString(R.string.URL_Secure_Link) + tHelper.enCrypt(mObject.toString()) + "/deviceId/" + tHelper.getUniqueId() + "/doEncrypt/0";

    }

    //RUN UI STUFF
    public void UiToaster(final String text) {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, setFace.string(text, null), Toast.LENGTH_SHORT).show();

            }
        });
    }

}
