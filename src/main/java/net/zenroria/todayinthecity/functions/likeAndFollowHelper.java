/*
 * Fetches the user's likes and follows from the server and passes them to a parser. getFromServer
 * first creates the request object and its response listener. It then builds a query naming
 * "get_user_likes" with the stored user id and a "static" flag, and hands it to
 * getTokenFromServer. Once a token arrives, that method sends a GET request to the link built by
 * getSecureLink. The reply's "userLikes" object goes to parserLikesAndFollows.
 */
package net.zenroria.todayinthecity.functions;

import android.content.Context;

import com.ixvevik.utils.network.jsonReq;

import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.interfaces.tokenListener;
import net.zenroria.todayinthecity.jsonParser.parserLikesAndFollows;

import org.json.JSONException;
import org.json.JSONObject;

public class likeAndFollowHelper {

    private Context mContext;
    private jsonReq mJson;
    /**
     * Created once per helper instance; each getTokenFromServer call replaces its listener.
     */
    private tokenHelper tHelper;

    public likeAndFollowHelper(Context mContext){
        this.mContext = mContext;
        tHelper = new tokenHelper(mContext);
    }

    public void getFromServer(){
        // Must be created before the token request, because the token callback sends through
        // mJson.
        mJson = new jsonReq(mContext);
        mJson.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject jsonObject) {
                try {
                    parserLikesAndFollows lParser = new parserLikesAndFollows(mContext);
                    // getJSONObject throws when "userLikes" is missing, and the catch below only
                    // prints the error.
                    lParser.beginParsing(jsonObject.getJSONObject("userLikes"));
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
        myPreference mPref = new myPreference(mContext);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("static", true);
            jsonObject.put("user_id", mPref.getUserId());
            jsonObject.put("function", "get_user_likes");
        }catch(JSONException e){
            e.printStackTrace();
        }
        getTokenFromServer(jsonObject);
    }
    private void getTokenFromServer(final JSONObject mObject){
        tHelper.setListener(new tokenListener() {
            @Override
            public void newToken(String token) {
                // The token value is not used here; the link is built from tHelper instead.
                mJson.sendGetRequestTo(getSecureLink(mObject, false), null);
            }

            @Override
            public void error(Throwable err) {

            }
        });
        tHelper.getToken();
    }
    /**
     * Joins the secure-link string resource, the encrypted JSON and "/deviceId/" with the device
     * id. When getEncrypted is false, "/doEncrypt/0" is appended as well. For example, a false
     * flag gives base + encrypted + "/deviceId/" + id + "/doEncrypt/0". The one caller here passes
     * false.
     */
    private String getSecureLink(JSONObject mObject, boolean getEncrypted){
        return getEncrypted ? mContext.getString(R.string.URL_Secure_Link) + tHelper.enCrypt(mObject.toString()) + "/deviceId/" + tHelper.getUniqueId() :
                mContext.getString(R.string.URL_Secure_Link) + tHelper.enCrypt(mObject.toString()) + "/deviceId/" + tHelper.getUniqueId()+"/doEncrypt/0";
    }
}
