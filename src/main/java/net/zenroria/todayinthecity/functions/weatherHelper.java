/*
 * Fetches current weather for the stored city coordinates and saves the icon and temperatures in
 * preferences. updatingWeather sends a request only when the preferences say an update is due, and
 * the listener passed to setListener, if any, hears of success or failure.
 */
package net.zenroria.todayinthecity.functions;

import android.content.Context;

import com.ixvevik.utils.network.jsonReq;

import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.interfaces.weatherListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class weatherHelper {

    //region Variables
    Context mContext;
    myPreference mPreference;
    weatherListener mListener;
    //endregion

    //region Constructor
    public weatherHelper(Context context) {
        this.mContext = context;
        mPreference = new myPreference(context);
    }
    //endregion

    //region Updating Weather
    public void updatingWeather() {
        if (mPreference.shouldUpdateWeather()) {
            jsonReq mj = new jsonReq(mContext);
            mj.setResponsListner(new jsonReq.responseEventListner() {
                @Override
                public void onComplet(JSONObject jsonObject) {
                    try {
                        JSONArray data = jsonObject.getJSONArray("weather");
                        mPreference.setWeatherIcon("drawable://" +
                                ixvevikResource.getResourseId(mContext, "drawable", "w_" + data.getJSONObject(0).getString("icon")));
                        mPreference.setWeatherTemp(removeUnnecessaryWeatherFormat(jsonObject.getJSONObject("main").getString("temp"), ""));
                        mPreference.setWeatherTempMin(jsonObject.getJSONObject("main").getString("temp_min"));
                        mPreference.setWeatherTempMax(jsonObject.getJSONObject("main").getString("temp_max"));
                        // Written only after every field was read, so any failure leaves the
                        // previous update time in place.
                        mPreference.setWeatherUpdateTime(System.currentTimeMillis());
                        if (mListener != null)
                            mListener.complete();
                    } catch (Exception e) {
                        // Any parsing error takes the same path as a network error: the listener
                        // gets error() and the stored temperature is cleared.
                        onError(new Throwable());
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    if (mListener != null)
                        mListener.error();
                    mPreference.setWeatherTemp("");
                }
            });
            mj.sendGetRequestTo(mContext.getResources().getString(R.string.URL_Weather)
                    + "&lat=" + mPreference.getCityLat() + "&lon=" + mPreference.getCityLon(), null);
        }
    }

    /**
     * Shortens a temperature for display: "21.6" rounds to "22", "21,6" keeps "21", anything
     * longer than three characters is cut to three, and an empty or unparsable value becomes "..";
     * param is appended unless the result is "..".
     */
    private String removeUnnecessaryWeatherFormat(String Temperature, String param) {
        try {
            if (Temperature.contains(".")) {
                Temperature = "" + Math.round(Double.valueOf(Temperature));
            }

            if (Temperature.contains(","))
                Temperature = Temperature.split(",")[0];

            if (Temperature.length() > 3)
                Temperature = Temperature.substring(0, 3);

            if (Temperature.equals(""))
                Temperature = "..";

        } catch (Exception ex) {
            Temperature = "..";
        } finally {
            if (!Temperature.equals(".."))
                Temperature += param;

        }
        return Temperature;
    }
    //endregion

    //region interface
    public void setListener(weatherListener mListener) {
        this.mListener = mListener;
    }
    //endregion

}
