/*
 * Asks the server for app information once a token is available and saves the returned download
 * path and server app version in preferences. checkWithServer creates a token helper, registers a
 * listener and requests a token. When the token arrives, the listener builds a request naming the
 * "AppInfo" function, turns it into a link with the inherited getSecureLink and hands it to
 * getInfoFromServer, which sends a GET request. Failures of either step reach empty handlers, so
 * nothing is stored.
 */
package net.zenroria.todayinthecity.functions;

import android.content.Context;

import com.ixvevik.utils.network.jsonReq;

import net.zenroria.todayinthecity.interfaces.tokenListener;
import net.zenroria.todayinthecity.masterActivities.masterFunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class appVersionHelper extends masterFunctions{

    public appVersionHelper(Context mContext) {
        this.mContext = mContext;
        mPref = new myPreference(mContext);
    }

    public void checkWithServer(){
        // Each call replaces the inherited tHelper, so earlier listeners are dropped.
        tHelper = new tokenHelper(mContext);

        tHelper.setListener(new tokenListener() {
            @Override
            public void newToken(String token) {
                JSONObject mObject = new JSONObject();
                try {
                    mObject.put("function", "AppInfo");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getInfoFromServer(getSecureLink(mObject, false));
            }

            @Override
            public void error(Throwable err) {

            }
        });
        // Must follow setListener, or the token callback would have no listener to reach.
        tHelper.getToken();
    }

    private void getInfoFromServer(String url){
        jsonReq mJson = new jsonReq(mContext);
        mJson.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject jsonObject) {
                try {
                    // getBoolean throws when "result" is missing, which the catch below routes to
                    // onError.
                    if (jsonObject.getBoolean("result")){
                        // Each field is saved only when it is present and not JSON null, so a
                        // partial reply keeps the other stored value.
                        if (jsonObject.has("path") && !jsonObject.isNull("path"))
                            mPref.setAppDownloadLink(jsonObject.getString("path"));
                        if (jsonObject.has("version") && !jsonObject.isNull("version"))
                            mPref.setServerAppVersion(jsonObject.getInt("version"));
                    } else
                        onError(new Throwable());
                }catch(Exception e){
                    onError(new Throwable());
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
        mJson.sendGetRequestTo(url, null);
    }
}
