package net.zenroria.todayinthecity.functions;

import android.content.Context;

import com.ixvevik.utils.network.jsonReq;

import java.util.ArrayList;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.visitData;
import net.zenroria.todayinthecity.interfaces.tokenListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads ids of unsent visits grouped by type (3 adv, 1 place, 2 event), then marks them sent and
 * prunes old rows.
 */
public class visitHelper {
    //region Variables
    private Context mContext;
    private final int deleteInterval = 43200000;//12*60*60*1000 -> 12 hour
    private int lastSentId = 0;//highest row id read by getVisitData
    //endregion

    //region Constructor
    public visitHelper(Context activity) {
        this.mContext = activity;
        tHelper = new tokenHelper(activity.getApplicationContext());
    }

    //endregion Constructor

    //region SaveDataAndSendToServer
    public void sendToServer() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adv", getVisitData(3));
            jsonObject.put("place", getVisitData(1));
            jsonObject.put("event", getVisitData(2));
            jsonObject.put("function", "setOffline");
        } catch (JSONException jError) {
            jError.printStackTrace();
        }
        getTokenFromServer(jsonObject);
    }

    private void secureConnection(String url) {
        jsonReq mJson = new jsonReq(mContext);
        mJson.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject jsonObject) {
                try {
                    // Only "result" true marks rows. A missing "result" key throws, is logged, and
                    // leaves every row unsent.
                    if (jsonObject.getBoolean("result")) {
                        // Marks the stored visit rows up to the last one read by getVisitData
                        // as sent; visits recorded since then wait for the next upload.
                        updateAllToSent();
                        deleteOldData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                //the unsent data will be sent next time again
            }
        });
        mJson.sendGetRequestTo(url, null);
    }

    /**
     * @param mObject to convert to string and enCrypt
     * @return Json Secure Link -> getSecureLink
     */
    public String getSecureLink(JSONObject mObject, boolean getEncrypted) {
        if (getEncrypted)
            return mContext.getString(R.string.URL_Secure_Link) + tHelper.enCrypt(mObject.toString()) + "/deviceId/" +
                    tHelper.getUniqueId();
        else
            return mContext.getString(R.string.URL_Secure_Link) + tHelper.enCrypt(mObject.toString()) + "/deviceId/" +
                    tHelper.getUniqueId() + "/doEncrypt/0";
    }

    private tokenHelper tHelper;

    //Note: do not use other item from server(only get next token for future work)
    private void getTokenFromServer(final JSONObject mObject) {
        tHelper.setListener(new tokenListener() {
            @Override
            public void newToken(String token) {
                secureConnection(getSecureLink(mObject, false));
            }

            @Override
            public void error(Throwable err) {
                //the secure data will send next time again
            }
        });
        tHelper.getToken();
    }
    //endregion


    //region MakeDataAllToSent
    private void updateAllToSent() {
        DataManager dm = DataManager.getInstance(mContext);
        if (!dm.isOpen())
            dm.open();
        ArrayList<visitData> allData = dm.getAll(visitData.class);
        for (visitData data : allData) {
            if (data.getId() > lastSentId) continue;
            data.setSent(1);
            dm.update(data);
        }
        if (dm.isOpen())
            dm.close();
    }
    //endregion

    //region LoadOldVisitedData
    private String getVisitData(int type) {
        String allId = "";
        DataManager dm = DataManager.getInstance(mContext);
        if (!dm.isOpen())
            dm.open();

        ArrayList<visitData> allData = dm.findByQuery(visitData.class, "type=" + type + " AND sent=0");
        for (int i = 0; i < allData.size(); i++) {
            allId += (i == 0) ? "" : ",";
            allId += allData.get(i).getEventPlaceId();
            lastSentId = Math.max(lastSentId, allData.get(i).getId());
        }
        if (dm.isOpen())
            dm.close();
        return allId;
    }
    //endregion

    //region DeleteNotNeededData
    private void deleteOldData() {
        DataManager dm = DataManager.getInstance(mContext);
        if (!dm.isOpen())
            dm.open();
        // The timestamp column is cast to a number. Rows older than now minus 12 hours are deleted
        // whatever their sent flag.
        ArrayList<visitData> allDataDelete = dm.findByQuery(visitData.class, "CAST(timestamp AS LONG)<" + (System.currentTimeMillis() - deleteInterval));
        for (int i = 0; i < allDataDelete.size(); i++) {
            dm.delete(visitData.class, allDataDelete.get(i).getId());
        }
        if (dm.isOpen())
            dm.close();
    }
    //endregion
}
