/*
 * Downloads advertisement entries for the city in preferences, stores them locally, and serves
 * random picks from them as category and dashboard items. getFromServer waits for a token from
 * tokenHelper and builds the request URL with getSecureLink from the parent class. The reply's
 * result array is parsed by parseData and written by saveToDb, which replaces every stored
 * advertisementData row. getAdvertisement later reads rows by page and optional group and picks
 * distinct ones at random. changeToCategoryItem and changeToDashboardItem turn a row into those
 * item types, each with a tag that encodes its kind and id.
 */
package net.zenroria.todayinthecity.functions;

import android.content.Context;
import android.text.Html;

import com.ixvevik.utils.network.jsonReq;

import java.util.ArrayList;
import java.util.Random;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.advertisementData;
import net.zenroria.todayinthecity.dbConfig.categoryData;
import net.zenroria.todayinthecity.dbConfig.dashboardData;
import net.zenroria.todayinthecity.interfaces.tokenListener;
import net.zenroria.todayinthecity.masterActivities.masterFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class advertisementHelper extends masterFunctions {


    public final String TYPE_SPECIAL = "specialpage";
    public final String TYPE_CATEGORY = "otherpage";
    /**
     * Base from R.string.URL_ImagePath, put in front of every image and icon file name parsed from
     * the server.
     */
    String imagePath;
    Context mContext;
    myPreference mPref;

    public advertisementHelper(Context context) {
        mContext = context;
        mPref = new myPreference(mContext);
        imagePath = mContext.getString(R.string.URL_ImagePath);
    }

    /**
     * A reply without a result array is printed and leaves the stored rows unchanged; a failed
     * request also changes nothing.
     */
    private void sendRequestToServer(String Url) {
        jsonReq mJson = new jsonReq(mContext);
        jsonReq.responseEventListner mListener = new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject jsonObject) {
                try {
                    ArrayList<advertisementData> allData = parseData(jsonObject.getJSONArray("result"));
                    saveToDb(allData);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        };

        mJson.setResponsListner(mListener);
        mJson.sendGetRequestTo(Url, null);
    }

    public void getFromServer() {
        tokenHelper mToken = new tokenHelper(mContext);
        // The request is built only after tokenHelper delivers a token; on a token error nothing
        // is sent.
        tokenListener mListener = new tokenListener() {
            @Override
            public void newToken(String token) {
                JSONObject mObject = new JSONObject();
                try {
                    // The body names the city from preferences and the getControl function;
                    // getSecureLink turns it into the request URL.
                    mObject.put("cityId", mPref.getCityId());
                    mObject.put("function", "getControl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                sendRequestToServer(getSecureLink(mObject, false));
            }

            @Override
            public void error(Throwable err) {

            }
        };

        mToken.setListener(mListener);
        mToken.getToken();
    }

    public String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }

    /**
     * Entries that throw while parsing, including those with too few ; parts, are printed and
     * skipped, so the list can be shorter than the array.
     */
    public ArrayList<advertisementData> parseData(JSONArray jSon) {
        ArrayList<advertisementData> allData = new ArrayList<advertisementData>();

        for (int i = 0; i < jSon.length(); i++) {
            try {
                JSONObject data = jSon.getJSONObject(i);
                int type = 0;

                // The type comes from substrings of table_name, checked in order so later matches
                // win. A name containing both event and banner gives 6, and a name containing none
                // stays 0.
                type = (data.getString("table_name").contains("event")) ? 1 : type;
                type = (data.getString("table_name").contains("place")) ? 2 : type;
                type = (data.getString("table_name").contains("banner")) ? 6 : type;

                // info is split as image;title;desc and category_detail as icon;group text.
                // String.split drops trailing empty parts, so info of img; has only one part and
                // the item is skipped on the index error.
                String[] itemData = data.getString("info").split(";");
                String[] groupInfoData = data.getString("category_detail").split(";");

                // For banners, the second info part becomes imagePath plus that part unless it is
                // empty; for other types, it is kept as plain text.
                advertisementData mData = new advertisementData(
                        type == 6 ? itemData[1].equals("") ? "" : imagePath + itemData[1] : itemData[1],
                        imagePath + itemData[0] /*image*/,
                        data.getString("page") /*show place*/,
                        data.getInt("control_id") /*controlId*/,
                        data.getInt("category_id") /*GroupId*/,
                        stripHtml(groupInfoData[1]) /*GroupInfo*/   ,
                        imagePath + groupInfoData[0] /*GroupIcon*/,
                        itemData.length > 2 ? itemData[2] : "" /*desc*/,
                        data.getInt("content_id") /*eventOrPlaceId*/,
                        type/* 1 = event, 2 = place, 6 = banner */,
                        getOrderValue(data.optString("tile_title"))
                );

                allData.add(mData);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return allData;
    }

    /**
     * Maps the tile_title slot name to a sort value: A1 is 1, B1 to B3 are 2 to 4, and C1 is 5. C2
     * or anything else, including the empty text optString gives for a missing key, is 6.
     */
    public int getOrderValue(String type) {
        if (type.equals("A1")) return 1;
        else if (type.equals("B1")) return 2;
        else if (type.equals("B2")) return 3;
        else if (type.equals("B3")) return 4;
        else if (type.equals("C1")) return 5;
        else if (type.equals("C2")) return 6;
        return 6;
    }

    /**
     * Deletes every stored advertisement, then adds the new list, so a reply with no usable
     * entries leaves the table empty.
     */
    public void saveToDb(ArrayList<advertisementData> allData) {
        DataManager dm = DataManager.getInstance(mContext);
        if (!dm.isOpen()) {
            dm.open();
        }

        //delete data
        ArrayList<advertisementData> allDbData = dm.getAll(advertisementData.class);
        for (advertisementData data : allDbData) {
            dm.delete(advertisementData.class, data.getId());
        }

        for (int i = 0; i < allData.size(); i++) {
            dm.add(allData.get(i));
        }


        if (dm.isOpen()) {
            dm.close();
        }
    }

    /**
     * Returns up to numberOfReturnData distinct rows in random order, or an empty list on any
     * exception or for a count of 0 or less.
     */
    public ArrayList<advertisementData> getAdvertisement(String showPlace, int groupId, int numberOfReturnData) {
        ArrayList<advertisementData> list = new ArrayList<advertisementData>();
        try {
            DataManager dm = DataManager.getInstance(mContext);
            if (!dm.isOpen()) {
                dm.open();
            }
            list = new ArrayList<advertisementData>();

            ArrayList<advertisementData> allData;
            String page = showPlace;
            // A groupId of 0 means no group filter; otherwise a raw query matches both page and
            // group.
            if (groupId != 0) {
                // quotes are doubled so the value stays inside the SQL string literal
                String escapedPage = page == null ? null : page.replace("'", "''");
                allData = dm.findByQuery(advertisementData.class, "showPlace='" + escapedPage + "' AND groupId=" + (groupId));
            } else {
                allData = dm.find(advertisementData.class, "showPlace", page);
            }

            Random mRandom = new Random();
            // Draws min(size, requested) times, and each pick is removed so it cannot repeat. With
            // 5 matching rows and a request for 3, three different rows come back; with 2 rows,
            // both come back.
            for (int i = 0, count = (allData.size() > numberOfReturnData ? numberOfReturnData : allData.size()); i < count; i++) {
                advertisementData data = allData.get(mRandom.nextInt(allData.size()));
                list.add(data);
                allData.remove(data);
            }

            if (dm.isOpen()) {
                dm.close();
            }
        } catch (Exception e) {
            list = new ArrayList<advertisementData>();
        }

        return list;
    }

    /**
     * Copies text and images into a categoryData with empty price, discount and time. Events get
     * eventsCount -1 and places get 0; banners also set the banner flag and carry desc and control
     * id in their tag. Type 0 gets no tag or count.
     */
    public categoryData changeToCategoryItem(advertisementData data) {
        categoryData mData = new categoryData();
        mData.setTitle(data.getTitle());
        mData.setDiscount("");
        mData.setPrice("");
        mData.setDescription(data.getDesc());
        mData.setTime("");
        mData.setImageUrl(data.getImage());
        mData.setCategory(data.getGroupInfo());
        mData.setSmallIcon(data.getGroupIcon());

        switch (data.getType()) {
            case 1: /*event*/
                mData.setTag("Event-" + data.getEventOrPlaceId() + "-adv");
                mData.setEventsCount(-1);
                break;
            case 2:  /*place*/
                mData.setTag("place-" + data.getEventOrPlaceId() + "-adv");
                mData.setEventsCount(0);
                break;
            case 6: /*banner*/
                mData.setTag("banner-" + data.getDesc() + "-adv-" + data.getControlId());
                mData.setEventsCount(0);
                mData.setBanner(1);
                break;
        }

        mData.setIndex(data.getEventOrPlaceId());

        return mData;
    }

    /**
     * Banners get an empty title and description and use the title field as their image when it is
     * non-empty, otherwise the main image. The banner tag here is banner-controlId-desc-adv, a
     * different order from the one in changeToCategoryItem.
     */
    public dashboardData changeToDashboardItem(advertisementData data) {
        dashboardData mData = new dashboardData();

        if (data.getType() != 6) {
            mData.setTitle(data.getTitle());
            mData.setId(data.getEventOrPlaceId());
            mData.setDescription(data.getDesc());
            mData.setImageUrl(data.getImage());
        } else {
            mData.setTitle("");
            mData.setId(data.getEventOrPlaceId());
            mData.setDescription("");
            mData.setImageUrl(data.getTitle().equals("") ? data.getImage() : data.getTitle());
        }

        switch (data.getType()) {
            case 1: /*event*/
                mData.setTag("Event-" + data.getEventOrPlaceId() + "-adv");
                break;
            case 2:  /*place*/
                mData.setTag("place-" + data.getEventOrPlaceId() + "-adv");
                break;
            case 6:
                mData.setTag("banner-" + data.getControlId() + "-" + data.getDesc() + "-adv");
                break;
        }

        return mData;
    }

}
