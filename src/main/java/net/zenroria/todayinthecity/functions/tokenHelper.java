/*
 * Fetches, caches and uses a session token for encrypting and decrypting payloads. The constructor
 * takes a unique id from cryp, keys a secData with it for decryption, and reads any token already
 * stored on masterApplication. getToken delivers the cached token, or fetches one, decrypts it
 * with the id-keyed secData and stores it on the application. enCrypt keys a new secData with the
 * current token. setListener must come before getToken for results to arrive.
 */
package net.zenroria.todayinthecity.functions;

import android.content.Context;
import android.util.Base64;

import com.ixvevik.emSec.interfaces.secData;
import com.ixvevik.utils.network.jsonReq;
import com.ixvevik.utils.security.cryp;

import java.net.URLDecoder;

import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.interfaces.tokenListener;
import net.zenroria.todayinthecity.masterActivities.masterApplication;

import org.json.JSONObject;

public class tokenHelper {

    /***************************
     *Making Security Helper Easy
     ***************************/

    private Context mContext;
    /**
     * Only the empty string means there is no token yet.
     */
    private String mToken = "";

    private cryp mCrypt;
    private String uniqueId;
    private secData secureData;
    private secData secureEncrypt;
    private tokenListener mListener;

    public tokenHelper(Context context) {
        mContext = context;
        mCrypt = new cryp(mContext);
        uniqueId = mCrypt.getuniqueID();
        secureData = new secData(uniqueId);

        masterApplication mMaster = ((masterApplication) mContext.getApplicationContext());
        mToken = mMaster.getToken();
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * The result arrives only through the listener; with a cached token, the listener is called at
     * once on the calling thread.
     */
    public void getToken() {
        if (!mToken.equals("")) {
            if (mListener != null) {
                mListener.newToken(mToken);
            }
        } else {
            jsonReq mJson = new jsonReq(mContext);
            mJson.setResponsListner(new jsonReq.responseEventListner() {
                @Override
                public void onComplet(JSONObject jsonObject) {
                    try {
                        // A response without "data", or with null data, reaches error.
                        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                            mToken = new String(secureData.decrypt(jsonObject.getString("data")), "UTF-8");

                            masterApplication mMaster = ((masterApplication) mContext.getApplicationContext());
                            mMaster.setToken(mToken);
                            if (mListener != null) {
                                mListener.newToken(mToken);
                            }
                        } else {
                            // Missing data and any decryption or parse exception both reach the
                            // listener as a bare Throwable, with no cause attached.
                            onError(new Throwable());
                        }
                    } catch (Exception e) {
                        onError(new Throwable());
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    if (mListener != null) {
                        mListener.error(throwable);
                    }
                }
            });
            // The request URL is URL_GET_TOKEN with the unique id appended.
            mJson.sendGetRequestTo(mContext.getString(R.string.URL_GET_TOKEN) + mCrypt.getuniqueID(), null);
        }
    }

    /**
     * Returns null when decryption or JSON parsing fails.
     */
    public JSONObject deCrypt(String data) {
        JSONObject object = null;
        try {
            String allJson = new String(secureData.decrypt(data), "UTF-8");
            object = new JSONObject(allJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * URL-decodes the input, Base64-encodes its bytes, encrypts that with the token key and
     * hex-encodes the result. For example, "a%20b" becomes "a b", then "YSBi" plus the newline
     * that Base64.DEFAULT appends. Returns "" on any failure.
     */
    public String enCrypt(String myData) {
        String mse = "";
        try {
            mse = Base64.encodeToString(URLDecoder.decode(myData, "UTF-8").getBytes(), Base64.DEFAULT);
            secureEncrypt = new secData(mToken);
            mse = secData.bytesToHex(secureEncrypt.encrypt(mse));
        } catch (Exception e) {
            e.printStackTrace();
            mse = "";
        }
        return mse;
    }

    public void setListener(tokenListener listener) {
        this.mListener = listener;
    }
}
