/*
 * Refreshes drawer categories, notifications and the city list from the server, then the weather
 * for the chosen city, as a chain of two callback requests started from an AsyncTask. beginUpdate
 * first matches the last known location against the cities already stored, saves that city to
 * myPreference, then requests categories for the stored city id. The reply handler replaces all
 * drawerData, elanatData and cityData rows, saves the server timestamp, and requests weather using
 * the latitude and longitude held in preferences. The optional UpdateListener gets onComplete
 * after the weather step, whether or not it worked, or Error when the first request or its JSON
 * handling fails.
 */
package net.zenroria.todayinthecity.functions;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;

import com.ixvevik.utils.network.jsonReq;

import java.util.ArrayList;
import java.util.EventListener;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.cityData;
import net.zenroria.todayinthecity.dbConfig.drawerData;
import net.zenroria.todayinthecity.dbConfig.elanatData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDrawerData extends AsyncTask<Void, Void, Void> {

    /**
     * Context used for jsonReq, DataManager, resources and preferences throughout both requests.
     */
    Context Activity;
    /**
     * Preference store that is read (city id, latitude, longitude) and written (city fields,
     * timestamp, weather) during one update.
     */
    myPreference mPreference;
    /**
     * Receiver of the result; when it is null no callback happens, and every notify call checks
     * for that.
     */
    private UpdateListener fetchListener;

    public UpdateDrawerData(Context activity) {
        Activity = activity;
        mPreference = new myPreference(Activity);
    }

    /**
     * The return value is always null; results reach the caller only through UpdateListener.
     */
    @Override
    protected Void doInBackground(Void... params) {
        beginUpdate();
        return null;
    }

    /**
     * Set this before the replies arrive, or the callbacks are missed.
     */
    public void setListener(UpdateListener listener) {
        fetchListener = listener;
    }

    /**
     * The reply listener is built first, then the city is resolved from stored rows, and only then
     * is the request sent, because its URL uses the city id saved in preferences.
     */
    public void beginUpdate() {

        final jsonReq mj = new jsonReq(Activity);
        jsonReq.responseEventListner listener = new jsonReq.responseEventListner() {
            // Html.fromHtml turns markup and entities into plain text; every drawer and
            // notification field passes through it.
            public String stripHtml(String html) {
                return Html.fromHtml(html).toString();
            }

            @Override
            public void onComplet(JSONObject result) {
                try {
                    // A missing cat array throws JSONException before the database is opened here
                    // and ends in the Error callback below.
                    JSONArray jsonPlace = result.getJSONArray("cat");

                    DataManager dm = DataManager.getInstance(Activity);
                    dm.open();

                    // Old rows are deleted one by one by id before the new list is added, so the
                    // table ends up holding only this reply's categories.
                    if (dm.size(drawerData.class) != 0) {
                        ArrayList<drawerData> data = dm.getAll(drawerData.class);
                        for (int i = 0; i < data.size(); i++) {
                            dm.delete(drawerData.class, data.get(i).getIdent());
                        }
                    }

                    String Title = "";
                    String Cat = "";
                    String Parent = "";
                    String ImageUrl = "";
                    String Tag = "";
                    String Count = "";
                    // Each entry becomes one drawerData row. category_id fills both Cat and Tag,
                    // and Cat, Parent and Count must hold integer text because Integer.valueOf
                    // parses them.
                    for (int i = 0; i < jsonPlace.length(); i++) {
                        Title = stripHtml(jsonPlace.getJSONObject(i).getString("title"));
                        Cat = stripHtml(jsonPlace.getJSONObject(i).getString("category_id"));
                        Parent = stripHtml(jsonPlace.getJSONObject(i).getString("id_parent"));
                        ImageUrl = stripHtml(jsonPlace.getJSONObject(i).getString("icon_file_name"));
                        Tag = stripHtml(jsonPlace.getJSONObject(i).getString("category_id"));
                        Count = stripHtml(jsonPlace.getJSONObject(i).getString("count"));

                        // org.json's getString returns the text null for a JSON null, so a missing
                        // parent or icon is stored as 0.
                        if (Parent.equals("null")) {
                            Parent = "0";
                        }
                        if (ImageUrl.equals("null")) {
                            ImageUrl = "0";
                        }
                        drawerData data = new drawerData(Title, Integer.valueOf(Cat), Integer.valueOf(Parent), ImageUrl, Tag, Integer.valueOf(Count));
                        dm.add(data);
                    }

                    // notifications data
                    JSONArray jsonNotifications = result.getJSONArray("notification");
                    if (dm.size(elanatData.class) != 0) {
                        ArrayList<elanatData> data = dm.getAll(elanatData.class);
                        for (int i = 0; i < data.size(); i++) {
                            dm.delete(elanatData.class, data.get(i).getIdent());
                        }
                    }
                    // Notifications keep only title and desc. desc travels through the Parent
                    // variable, and Cat and Tag are empty.
                    for (int i = 0; i < jsonNotifications.length(); i++) {
                        Title = stripHtml(jsonNotifications.getJSONObject(i).getString("title"));
                        Cat = "";
                        Parent = stripHtml(jsonNotifications.getJSONObject(i).getString("desc"));
                        Tag = "";

                        elanatData data = new elanatData(Tag, Title, Parent, Cat);
                        dm.add(data);
                    }

                    //DELETE all cities data if we have any
                    if (dm.size(cityData.class) != 0) {
                        ArrayList<cityData> data = dm.getAll(cityData.class);
                        for (int i = 0; i < data.size(); i++) {
                            dm.delete(cityData.class, data.get(i).getIdent());
                        }
                    }

                    JSONObject cityObject = result.getJSONObject("city");
                    JSONArray cities = cityObject.getJSONArray("cities");
                    for (int i = 0; i < cities.length(); i++) {
                        String cord = cities.getJSONObject(i).getString("coordinate_map");
                        String[] latlon;

                        cityData f = new cityData();
                        f.setName(cities.getJSONObject(i).getString("title"));
                        // city_id is read as text and parsed, while city_code below is read
                        // directly as an int.
                        f.setCityId(Integer.valueOf(cities.getJSONObject(i).getString("city_id")));
                        f.setImageURL(cities.getJSONObject(i).getString("image_file_name"));

                        // coordinate_map is read as "lat,lon". Text without both parts, such as an
                        // empty one, gives 0.0 for both.
                        latlon = cord.split(",");
                        f.setLat((latlon.length < 2) ? 0.0 : Double.valueOf(latlon[0]));
                        f.setLon((latlon.length < 2) ? 0.0 : Double.valueOf(latlon[1]));
                        f.setCityPhone(cities.getJSONObject(i).getInt("city_code"));

                        dm.add(f);
                    }

                    // commit runs once, after all three tables are rebuilt and before close.
                    dm.commit();

                    if (dm.isOpen()) {
                        dm.close();
                    }

                    //get current timeStamp
                    String timestamp = result.getString("timeStamp");
                    mPreference.setCurrentTime(timestamp);

                    // Second request: weather for the latitude and longitude in preferences. These
                    // come from the location match made before the first request or from earlier
                    // runs, not from the city list just stored.
                    jsonReq mj = new jsonReq(Activity);
                    jsonReq.responseEventListner mListener = new jsonReq.responseEventListner() {
                        @Override
                        public void onComplet(JSONObject jsonObject) {
                            try {
                                JSONArray data = jsonObject.getJSONArray("weather");

                                mPreference.setWeatherIcon("drawable://" + ixvevikResource.getResourseId(Activity, "drawable", "w_" + data.getJSONObject(0).getString("icon")));
                                mPreference.setWeatherTemp(jsonObject.getJSONObject("main").getString("temp"));
                                mPreference.setWeatherTempMin(jsonObject.getJSONObject("main").getString("temp_min"));
                                mPreference.setWeatherTempMax(jsonObject.getJSONObject("main").getString("temp_max"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {

                            }
                            // Weather parsing failures are only printed or ignored, and the
                            // listener still gets onComplete, so the drawer update counts as
                            // finished either way.
                            if (fetchListener != null) {
                                fetchListener.onComplete();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // A failed weather request also ends in onComplete, not Error.
                            if (fetchListener != null) {
                                fetchListener.onComplete();
                            }
                        }
                    };

                    mj.setResponsListner(mListener);
                    mj.sendGetRequestTo(Activity.getResources().getString(R.string.URL_Weather) + "&lat=" + mPreference.getCityLat() + "&lon=" + mPreference.getCityLon(), null);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Closes the shared DataManager instance, which may still be open if parsing
                    // stopped midway.
                    DataManager.getInstance(Activity).close();
                    if (fetchListener != null) {
                        fetchListener.Error(new Throwable("Error"));
                    }
                }

            }

            @Override
            public void onError(Throwable error) {
                // Failure of the category request; the reply handler has changed no rows.
                error.printStackTrace();
                if (fetchListener != null) {
                    fetchListener.Error(error);
                }
            }
        };

        mj.setResponsListner(listener);

        // Opened only for the location lookup against cities saved by an earlier update.
        DataManager dm = DataManager.getInstance(Activity);
        if (!dm.isOpen()) {
            dm.open();
        }

        int cityId = 0;

        //we should get State or city of the user , and set the default city on that location
        if (ixvevikLocation.getLastKnown(Activity)[0] != 0.0) {
            cityId = ixvevikLocation.getCityid(ixvevikLocation.getLastKnown(Activity), dm.getAll(cityData.class));
        }

        if (cityId != 0) {
            // The first row whose CityId equals the match is copied field by field into
            // preferences, with latitude and longitude stored as strings.
            cityData city = dm.find(cityData.class, "CityId", cityId).get(0);
            mPreference.setCityName(city.getName());
            mPreference.setCityId(city.getCityId());
            mPreference.setCityImage(city.getImageURL());
            mPreference.setCityLat(String.valueOf(city.getLat()));
            mPreference.setCityLon(String.valueOf(city.getLon()));
            mPreference.setCityPhoneCode(city.getCityPhone());
        }

        if (dm.isOpen()) {
            dm.close();
        }

        // The category URL ends with the city id from preferences, which is either the one just
        // set or the one saved before.
        mj.sendGetRequestTo(Activity.getResources().getString(R.string.URL_GetRightDrawerCat) + mPreference.getCityId(), null);

    }


    /**
     * onComplete follows the weather step whether or not it worked. Error follows a failed
     * category request or a JSONException while handling its reply.
     */
    public interface UpdateListener extends EventListener {
        public void onComplete();

        public void Error(Throwable e);
    }
}
