/*
 * Stores the app's settings and cached values in Android SharedPreferences, split across several
 * named files such as cities, Login, FirstTime, timeStamp and weather. Each getter opens its file
 * by name and returns the stored value or a hard-coded default. Each setter writes one key with
 * commit, which finishes the disk write before returning. Three checks decide whether something
 * should be refreshed: shouldUpdateWeather, shouldUpdateDashboard and newUpdateAvailable. The
 * first two compare the device clock with a stored millisecond stamp, and the third compares two
 * version numbers. The guest flag lives in its own file behind static methods that take a Context,
 * so it can be read without an instance.
 */
package net.zenroria.todayinthecity.functions;

import android.content.Context;
import android.content.SharedPreferences;

import net.zenroria.todayinthecity.R;

public class myPreference {

    /**
     * Default refresh interval in milliseconds: 10 * 60 * 1000 = 600000. getUpdateInterval returns
     * it when nothing is stored, and getUpdateIntervalsInMinute turns it back into 10.
     */
    long Default_App_Update = 10 * 60 * 1000 ;  // 10 min update


    /**
     * Set once in the constructor from TimeCalculator; nothing in this class updates it
     * afterwards.
     */
    public String nowTimeInEnglish = "";
    String appName = "EmroozDarShahr";
    /**
     * Names of the preference files the methods open. A value lives in whichever file its getter
     * and setter open, so the same key string used in two files gives two separate values.
     */
    String PREF_CITY = "cities";
    String PREF_LOGIN = "Login";
    String PREF_FIRSTTIME = "FirstTime";
    String PREF_REGISTER = "Register";
    String PREF_TIMESTAMP = "timeStamp";
    String PREF_WEATHER = "weather";
    String PREF_DASHBOARD = "dashboard";
    String PREF_APPVERSION = "appVersion";
    String PREF_SETTING = "Setting";

    // setting KEY
    public String NOTIFICATION_SOUND = "notificationSound";
    public String NOTIFICATION_VIBRE = "notificationVibre";
    public String NOTIFICATION_SHOW = "notificationShow";


    //Weather keys
    public String WEATHER_ICON = "icon";
    public String WEATHER_TEMPERATURE = "Temperature";
    public String WEATHER_TEMPERATUREMIN = "TemperatureMin";
    public String WEATHER_TEMPERATUREMAX = "TemperatureMax";

    // KEY
    public String TIMESTAMP_TIME = "time";
    /**
     * The weather stamp is stored as a long in milliseconds, while the category, event and place
     * stamps are stored as the text the caller passes.
     */
    public String TIMESTAMP_UPDATE_CATEGORY = "catTime";
    public String TIMESTAMP_UPDATE_WEATHER = "weatherTime";
    public String TIMESTAMP_UPDATE_EVENT = "eventTime";
    public String TIMESTAMP_UPDATE_PLACE = "placeTime";
    public String TIMESTAMP_UPDATE_INTERVAL = "updateInterval";
    public String TIMESTAMP_WEEK_NUMBER = "weekNumber";

    /**
     * Register flags are booleans in the Register file and read as false until set.
     */
    public String REGISTER_CODEENTERING = "codeEntering";
    public String REGISTER_FORGETCODEENTERING = "ForgetcodeEntering";
    /**
     * These keys live in the FirstTime file. The dashboard-visit key holds a millisecond stamp
     * rather than a flag.
     */
    public String FIRSTTIME_FIRST = "first";
    public String FIRSTTIME_FIRSTACTIVITYVISIT = "firstActivityVisit";
    public String FIRSTTIME_DASHBOARDSWIPE = "dashboard_swipe";
    public String FIRSTTIME_DASHBOARD_VIST = "dashboardVisit";
    public String FIRSTTIME_LEARNING_CATEGORY = "categoryLike";
    public String FIRSTTIME_GET_DATA = "firstTimeUpdate";

    // KEY
    public String USER_ID = "userId";
    public String USER_NAME = "userName";

    /**
     * Profile fields share the Login file with the user id and user name.
     */
    public String PROFILE_NAME = "profileName";
    public String PROFILE_FAMILYNAME = "profileFamilyName";
    public String PROFILE_ADDRESS = "address";
    public String PROFILE_NUMBER = "number";
    public String PROFILE_EMAIL = "email";
    public String PROFILE_AVATAR = "avatar";
    public String PROFILE_CITY = "city";
    public String PROFILE_BIRTHDAY = "birthDate";

    // KEY
    public String CITY_NAME = "cityName";
    public String CITY_ID = "cityId";
    public String CITY_IMAGE = "cityImage";
    public String CITY_LAT = "cityLat";
    public String CITY_LON = "cityLon";
    public String CITY_PHONE = "cityPhone";

    // KEY
    public String APP_VERSION = "appV";
    public String APP_SERVER_VERSION = "serverV";
    /**
     * This string is the key under which setAppDownloadLink stores the link in the appVersion
     * file.
     */
    public String APP_UPDATE_LINK = "";

    /**
     * Every method opens its preference file through this context, so it must be non-null before
     * any getter or setter runs.
     */
    Context mContext;


    /**
     * Reads today's text from TimeCalculator before storing the context. The context is not used
     * for that step.
     */
    public  myPreference(Context context){
        TimeCalculator mTime = new TimeCalculator();
        this.nowTimeInEnglish = mTime.getTodayInEnglish();
        this.mContext = context;
    }


    /**
     * A link that contains "http" anywhere, including an "https" link, is stored unchanged. Any
     * other link, such as a bare file name, gets a fixed base address prepended before it is
     * saved. A null link throws at contains.
     */
    public void setAppDownloadLink(String link){
        SharedPreferences mApp = mContext.getSharedPreferences(PREF_APPVERSION, Context.MODE_PRIVATE);

        if (!link.contains("http")) {
            link = "http://app.example/" + link;
        }

        mApp.edit().putString(APP_UPDATE_LINK, link).commit();
    }
    /**
     * Returns an empty string when no link has been saved.
     */
    public String getAppDownloadLink(){
        SharedPreferences mApp = mContext.getSharedPreferences(PREF_APPVERSION, Context.MODE_PRIVATE);
        return mApp.getString(APP_UPDATE_LINK,"");
    }


    public void setServerAppVersion(int serverVersion){
        SharedPreferences mApp = mContext.getSharedPreferences(PREF_APPVERSION, Context.MODE_PRIVATE);
        mApp.edit().putInt(APP_SERVER_VERSION, serverVersion).commit();
    }
    /**
     * The local version is the stored APP_VERSION, or the app_version integer resource when none
     * is stored. The server version defaults to 1. Example: with a resource value of 3 and a
     * stored server value of 4, 3 < 4 gives true. If no server value is stored, the result is true
     * only when the local version is below 1.
     */
    public boolean newUpdateAvailable(){
        SharedPreferences mApp = mContext.getSharedPreferences(PREF_APPVERSION, Context.MODE_PRIVATE);

        if (mApp.getInt(APP_VERSION,mContext.getResources().getInteger(R.integer.app_version))
                <
             mApp.getInt(APP_SERVER_VERSION,1)) {
           return true;
        }

        return false;
    }

    // weather =====================================================================================
    public void setWeatherIcon(String icon) {
        // Weather values are kept as the text callers pass, and each getter returns an empty
        // string until something is written.
        SharedPreferences mWeather = mContext.getSharedPreferences(PREF_WEATHER, Context.MODE_PRIVATE);
        mWeather.edit().putString(WEATHER_ICON, icon).commit();
    }
    public String getWeatherIcon() {
        SharedPreferences mWeather = mContext.getSharedPreferences(PREF_WEATHER, Context.MODE_PRIVATE);
        return mWeather.getString(WEATHER_ICON,"");
    }

    public void setWeatherTemp(String temperature) {
        SharedPreferences mWeather = mContext.getSharedPreferences(PREF_WEATHER, Context.MODE_PRIVATE);
        mWeather.edit().putString(WEATHER_TEMPERATURE, temperature).commit();
    }
    public String getWeatherTemp() {
        SharedPreferences mWeather = mContext.getSharedPreferences(PREF_WEATHER, Context.MODE_PRIVATE);
        return mWeather.getString(WEATHER_TEMPERATURE,"");
    }
    public void setWeatherTempMax(String temperature) {
        SharedPreferences mWeather = mContext.getSharedPreferences(PREF_WEATHER, Context.MODE_PRIVATE);
        mWeather.edit().putString(WEATHER_TEMPERATUREMAX, temperature).commit();
    }
    public String getWeatherTempMax() {
        SharedPreferences mWeather = mContext.getSharedPreferences(PREF_WEATHER, Context.MODE_PRIVATE);
        return mWeather.getString(WEATHER_TEMPERATUREMAX,"");
    }
    public void setWeatherTempMin(String temperature) {
        SharedPreferences mWeather = mContext.getSharedPreferences(PREF_WEATHER, Context.MODE_PRIVATE);
        mWeather.edit().putString(WEATHER_TEMPERATUREMIN, temperature).commit();
    }
    public String getWeatherTempMin() {
        SharedPreferences mWeather = mContext.getSharedPreferences(PREF_WEATHER, Context.MODE_PRIVATE);
        return mWeather.getString(WEATHER_TEMPERATUREMIN,"");
    }

    // Register ===================================================================================
    public boolean getCodeEnteringStatue() {
        // Returns false until setCodeEnteringStatue stores true.
        SharedPreferences mCode = mContext.getSharedPreferences(PREF_REGISTER, Context.MODE_PRIVATE);
        return mCode.getBoolean(REGISTER_CODEENTERING, false);
    }
    public void setCodeEnteringStatue(boolean mType) {
        SharedPreferences mCode = mContext.getSharedPreferences(PREF_REGISTER, Context.MODE_PRIVATE);
        mCode.edit().putBoolean(REGISTER_CODEENTERING, mType).commit();
    }

    public boolean getForegetCodeEnteringStatue() {
        SharedPreferences mCode = mContext.getSharedPreferences(PREF_REGISTER, Context.MODE_PRIVATE);
        return mCode.getBoolean(REGISTER_FORGETCODEENTERING, false);
    }
    public void setForgetCodeEnteringStatue(boolean mType) {
        SharedPreferences mCode = mContext.getSharedPreferences(PREF_REGISTER, Context.MODE_PRIVATE);
        mCode.edit().putBoolean(REGISTER_FORGETCODEENTERING, mType).commit();
    }


    //TimeStamp ==================================================================================
    public void setCurrentTime(String time) {
        // Writes the text under the time key. getCurrentTime does not read this entry back.
        SharedPreferences mTime = mContext.getSharedPreferences(PREF_TIMESTAMP, Context.MODE_PRIVATE);
        mTime.edit().putString(TIMESTAMP_TIME, time).commit();
    }

    /**
     * Returns the device clock as decimal milliseconds text, read fresh on each call.
     */
    public String getCurrentTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Expects a millisecond stamp so that shouldUpdateWeather can subtract it from the current
     * clock.
     */
    public void setWeatherUpdateTime(long time) {
        SharedPreferences mTime = mContext.getSharedPreferences(PREF_TIMESTAMP, Context.MODE_PRIVATE);
        mTime.edit().putLong(TIMESTAMP_UPDATE_WEATHER, time).commit();
    }
    public Long getWeatherUpdateTime() {
        SharedPreferences mTime = mContext.getSharedPreferences(PREF_TIMESTAMP, Context.MODE_PRIVATE);
        return mTime.getLong(TIMESTAMP_UPDATE_WEATHER, 0);
    }
    /**
     * True once more than 30 minutes (1,800,000 ms) have passed since the stored stamp. A missing
     * stamp reads as 0, so the result is true. Example: stored 1,000,000 and now 2,900,000 gives
     * 2,900,000 − 1,800,000 = 1,100,000, which is greater than 1,000,000, so the result is true.
     * If the clock is behind the stamp, it stays false until the clock catches up.
     */
    public boolean shouldUpdateWeather() {
        SharedPreferences mTime = mContext.getSharedPreferences(PREF_TIMESTAMP, Context.MODE_PRIVATE);
        Long lastUpdateTime = mTime.getLong(TIMESTAMP_UPDATE_WEATHER, 0);
        return (System.currentTimeMillis() - (30*60*1000)) > lastUpdateTime;
    }

    /**
     * Stored as plain text. When unset, the getter returns a fixed date text instead.
     */
    public void setCategoryUpdateTime(String time) {
        SharedPreferences mTime = mContext.getSharedPreferences(PREF_TIMESTAMP, Context.MODE_PRIVATE);
        mTime.edit().putString(TIMESTAMP_UPDATE_CATEGORY, time).commit();
    }
    /**
     * Returns the stored text, or a built-in date text when nothing has been written.
     */
    public String getCategoryUpdateTime() {
        SharedPreferences mTime = mContext.getSharedPreferences(PREF_TIMESTAMP, Context.MODE_PRIVATE);
        return mTime.getString(TIMESTAMP_UPDATE_CATEGORY,"2015-04-30");
    }

    public void setEventUpdateTime(String time) {
        SharedPreferences mTime = mContext.getSharedPreferences(PREF_TIMESTAMP, Context.MODE_PRIVATE);
        mTime.edit().putString(TIMESTAMP_UPDATE_EVENT, time).commit();
    }
    public String getEventUpdateTime() {
        SharedPreferences mTime = mContext.getSharedPreferences(PREF_TIMESTAMP, Context.MODE_PRIVATE);
        return mTime.getString(TIMESTAMP_UPDATE_EVENT,"2015-01-01");
    }

    public void setPlaceUpdateTime(String time) {
        SharedPreferences mTime = mContext.getSharedPreferences(PREF_TIMESTAMP, Context.MODE_PRIVATE);
        mTime.edit().putString(TIMESTAMP_UPDATE_PLACE, time).commit();
    }
    public String getPlaceUpdateTime() {
        SharedPreferences mTime = mContext.getSharedPreferences(PREF_TIMESTAMP, Context.MODE_PRIVATE);
        return mTime.getString(TIMESTAMP_UPDATE_PLACE,"2015-04-30");
    }

    /**
     * Converts minutes to milliseconds before storing. Example: 15 becomes 15 * 60 * 1000 =
     * 900000, which is then saved as a long.
     */
    public void setUpdateInterval(int minutes)
    {
        SharedPreferences mTime = mContext.getSharedPreferences(PREF_TIMESTAMP, Context.MODE_PRIVATE);
        long time = minutes * 60 * 1000;
        mTime.edit().putLong(TIMESTAMP_UPDATE_INTERVAL,time).commit();
    }
    /**
     * Returns milliseconds, falling back to Default_App_Update (600000) when unset.
     */
    public Long getUpdateInterval() {
        SharedPreferences mTime = mContext.getSharedPreferences(PREF_TIMESTAMP, Context.MODE_PRIVATE);
        return mTime.getLong(TIMESTAMP_UPDATE_INTERVAL, Default_App_Update); // 10 min
    }
    /**
     * Integer division truncates. 900000 / 60000 gives 15, and a stored 90000 would give 1.
     */
    public int getUpdateIntervalsInMinute() {
        SharedPreferences mTime = mContext.getSharedPreferences(PREF_TIMESTAMP, Context.MODE_PRIVATE);
        return (int) (mTime.getLong(TIMESTAMP_UPDATE_INTERVAL,Default_App_Update)/60000);
    }

    /**
     * Stored as an int in the timeStamp file. getWeekNumber returns 0 when nothing is stored.
     */
    public void setWeekNumber(int weekNumebr) {
        SharedPreferences mTime = mContext.getSharedPreferences(PREF_TIMESTAMP, Context.MODE_PRIVATE);
        mTime.edit().putInt(TIMESTAMP_WEEK_NUMBER, weekNumebr).commit();
    }
    public int getWeekNumber() {
        SharedPreferences mTime = mContext.getSharedPreferences(PREF_TIMESTAMP, Context.MODE_PRIVATE);
        return mTime.getInt(TIMESTAMP_WEEK_NUMBER,0);
    }


    // City =======================================================================================
    public int getCityId() {
        // Returns 9 when no city has been chosen. The other city getters fall back to their own
        // built-in values the same way.
        SharedPreferences City = mContext.getSharedPreferences(PREF_CITY, mContext.MODE_PRIVATE);
        return City.getInt(CITY_ID,9);
    }

    /**
     * Returns 513 when nothing is stored.
     */
    public int getCityPhoneCode() {
        SharedPreferences City = mContext.getSharedPreferences(PREF_CITY, mContext.MODE_PRIVATE);
        return City.getInt(CITY_PHONE,513);
    }

    /**
     * Falls back to a fixed built-in city name.
     */
    public String getCityName() {
        SharedPreferences City = mContext.getSharedPreferences(PREF_CITY, mContext.MODE_PRIVATE);
        return City.getString(CITY_NAME,"مشهد");
    }

    /**
     * Falls back to a fixed image address when no city image has been saved.
     */
    public String getCityImage() {
        SharedPreferences City = mContext.getSharedPreferences(PREF_CITY, mContext.MODE_PRIVATE);
        return City.getString(CITY_IMAGE,"http://mashhad.app.example/protected/upload/02112015/mashhad.png");
    }

    /**
     * Latitude and longitude are kept as text, so callers must parse them to numbers themselves.
     */
    public String getCityLat() {
        SharedPreferences City = mContext.getSharedPreferences(PREF_CITY, mContext.MODE_PRIVATE);
        return City.getString(CITY_LAT,"36.322456");
    }

    public String getCityLon() {
        SharedPreferences City = mContext.getSharedPreferences(PREF_CITY, mContext.MODE_PRIVATE);
        return City.getString(CITY_LON,"59.588470");
    }

     /**
      * The city setters each write one key. Setting the name does not change the id, image or
      * coordinates, so callers must write them all to switch city consistently.
      */
     public void setCityName(String text) {
        SharedPreferences City = mContext.getSharedPreferences(PREF_CITY, mContext.MODE_PRIVATE);
        City.edit().putString(CITY_NAME, text).commit();
     }

     public void setCityImage(String text) {
        SharedPreferences City = mContext.getSharedPreferences(PREF_CITY, mContext.MODE_PRIVATE);
        City.edit().putString(CITY_IMAGE, text).commit();
     }

    public void setCityLat(String text) {
        SharedPreferences City = mContext.getSharedPreferences(PREF_CITY, mContext.MODE_PRIVATE);
        City.edit().putString(CITY_LAT, text).commit();
    }

    public void setCityLon(String text) {
        SharedPreferences City = mContext.getSharedPreferences(PREF_CITY, mContext.MODE_PRIVATE);
        City.edit().putString(CITY_LON, text).commit();
    }

    public void setCityId(int cityId) {
        SharedPreferences City = mContext.getSharedPreferences(PREF_CITY, mContext.MODE_PRIVATE);
        City.edit().putInt(CITY_ID, cityId).commit();
    }

    public void setCityPhoneCode(int number) {
        SharedPreferences City = mContext.getSharedPreferences(PREF_CITY, mContext.MODE_PRIVATE);
        City.edit().putInt(CITY_PHONE, number).commit();
    }

    /**
     * Reads the separate guest file. It returns true when nothing is stored, so a fresh install
     * counts as a guest until setGuestMode stores false.
     */
    public static Boolean isGuest(Context activity) {
        SharedPreferences sp = activity.getSharedPreferences("guest", activity.MODE_PRIVATE);
        return sp.getBoolean("isguest", true);
    }

    /**
     * Static like isGuest, so the flag can be written with any Context and no instance is needed.
     */
    public static void setGuestMode(Context activity, Boolean type) {
        SharedPreferences sp = activity.getSharedPreferences("guest", activity.MODE_PRIVATE);
        sp.edit().putBoolean("isguest", type).commit();
    }

    // Login ======================================================================================
    public String getUserId(){
        // Returns the text "0" when no id is stored.
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        return sPref.getString(USER_ID, "0");
    }
    public void setUserId(String uId){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
         sPref.edit().putString(USER_ID,uId).commit();
    }

    public String getUserName(){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        return sPref.getString(USER_NAME, "");
    }
    public void setUserName(String userName){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        sPref.edit().putString(USER_NAME,userName).commit();
    }

    /**
     * Unlike the other profile getters, which return an empty string, this one falls back to a
     * fixed non-empty name.
     */
    public String getProfileName(){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        return sPref.getString(PROFILE_NAME, "مهمان");
    }
    public void setProfileName(String name){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        sPref.edit().putString(PROFILE_NAME,name).commit();
    }

    public String getProfileFamilyName(){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        return sPref.getString(PROFILE_FAMILYNAME, "");
    }
    public void setProfileFamilyName(String familyName){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        sPref.edit().putString(PROFILE_FAMILYNAME,familyName).commit();
    }

    public String getProfileAddress(){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        return sPref.getString(PROFILE_ADDRESS, "");
    }
    public void setProfileAddress(String address){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        sPref.edit().putString(PROFILE_ADDRESS,address).commit();
    }

    public String getProfileNumber(){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        return sPref.getString(PROFILE_NUMBER, "");
    }
    public void setProfileNumber(String number){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        sPref.edit().putString(PROFILE_NUMBER,number).commit();
    }

    public String getProfileEmail(){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        return sPref.getString(PROFILE_EMAIL, "");
    }
    public void setProfileEmail(String email){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        sPref.edit().putString(PROFILE_EMAIL,email).commit();
    }

    public String getProfileBirthday(){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        return sPref.getString(PROFILE_BIRTHDAY, "");
    }
    public void setProfileBirthday(String birthday){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        sPref.edit().putString(PROFILE_BIRTHDAY,birthday).commit();
    }

    public String getProfileAvatar() {
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        return sPref.getString(PROFILE_AVATAR, "");
    }
    public void setProfileAvatar(String avatar) {
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        sPref.edit().putString(PROFILE_AVATAR,avatar).commit();
    }

    public String getProfileCity() {
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        return sPref.getString(PROFILE_CITY, "");
    }
    public void setProfileCity(String city) {
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        sPref.edit().putString(PROFILE_CITY,city).commit();
    }

    /**
     * The first-run flags default to true. Each one reads true until the matching setter stores
     * false.
     */
    public Boolean getFirstTimeStatue(){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_FIRSTTIME, Context.MODE_PRIVATE);
        return sPref.getBoolean(FIRSTTIME_FIRST, true);
    }
    public void setFirstTimeStatue(Boolean status){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_FIRSTTIME, Context.MODE_PRIVATE);
        sPref.edit().putBoolean(FIRSTTIME_FIRST, status).commit();
    }

    /**
     * Same pattern as getFirstTimeStatue, under its own key.
     */
    public Boolean getFirstActivityStatue(){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_FIRSTTIME, Context.MODE_PRIVATE);
        return sPref.getBoolean(FIRSTTIME_FIRSTACTIVITYVISIT, true);
    }
    public void setFirstActivityStatue(Boolean status){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_FIRSTTIME, Context.MODE_PRIVATE);
        sPref.edit().putBoolean(FIRSTTIME_FIRSTACTIVITYVISIT,status).commit();
    }

    /**
     * Reads true until setDashboardSwipeStatue stores false.
     */
    public Boolean getDashboardSwipeStatue(){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_FIRSTTIME, Context.MODE_PRIVATE);
        return sPref.getBoolean(FIRSTTIME_DASHBOARDSWIPE, true);
    }
    public void setDashboardSwipeStatue(Boolean status){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_FIRSTTIME, Context.MODE_PRIVATE);
        sPref.edit().putBoolean(FIRSTTIME_DASHBOARDSWIPE, status).commit();
    }

    /**
     * Returns milliseconds since the epoch, or 0 when never set or after
     * clearDashboardLastVisitTime.
     */
    public Long getDashboardLastVisitTime(){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_FIRSTTIME, Context.MODE_PRIVATE);
        return sPref.getLong(FIRSTTIME_DASHBOARD_VIST,0);
    }
    /**
     * Storing 0 makes the next shouldUpdateDashboard call true, because the current time minus 0
     * exceeds 30 minutes.
     */
    public void clearDashboardLastVisitTime(){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_FIRSTTIME, Context.MODE_PRIVATE);
        sPref.edit().putLong(FIRSTTIME_DASHBOARD_VIST,0).commit();
    }
    /**
     * Stamps the visit with the current clock, which holds off shouldUpdateDashboard for the next
     * 30 minutes.
     */
    public void setDashboardLastVisitTime(){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_FIRSTTIME, Context.MODE_PRIVATE);
        sPref.edit().putLong(FIRSTTIME_DASHBOARD_VIST, System.currentTimeMillis()).commit();
    }
    /**
     * True when more than 30 minutes (1,800,000 ms) have passed since the stored visit. It is also
     * true when the clock is earlier than the long stored under the PREF_DASHBOARD key in this
     * same file. That key reads 0 when absent, which leaves the second clause false. Example:
     * visit at 5,000,000 and now 6,000,000 gives a gap of 1,000,000, which is not more than
     * 1,800,000, so the result is false unless the second clause holds.
     */
    public boolean shouldUpdateDashboard() {
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_FIRSTTIME, Context.MODE_PRIVATE);
        return (System.currentTimeMillis() - sPref.getLong(FIRSTTIME_DASHBOARD_VIST,0)) > (30*60*1000) ||
                 System.currentTimeMillis() < sPref.getLong(PREF_DASHBOARD, 0);
    }

    /**
     * Returns false until setCategoryLearn stores true.
     */
    public boolean getCategoryLearn(){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_FIRSTTIME, Context.MODE_PRIVATE);
        return sPref.getBoolean(FIRSTTIME_LEARNING_CATEGORY, false);
    }
    public void setCategoryLearn(boolean type){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_FIRSTTIME, Context.MODE_PRIVATE);
        sPref.edit().putBoolean(FIRSTTIME_LEARNING_CATEGORY, type).commit();
    }

    /**
     * Returns false until setFirstTimeUpdate stores true.
     */
    public boolean getFirstTimeUpdate(){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_FIRSTTIME, Context.MODE_PRIVATE);
        return sPref.getBoolean(FIRSTTIME_GET_DATA, false);
    }
    public void setFirstTimeUpdate(boolean type){
        SharedPreferences sPref = mContext.getSharedPreferences(PREF_FIRSTTIME, Context.MODE_PRIVATE);
        sPref.edit().putBoolean(FIRSTTIME_GET_DATA, type).commit();
    }


    // Setting KEY
     public void setNotificationSound(boolean type)  {
         // Notification settings live in the Setting file. Sound and vibration default to false,
         // and showing defaults to true.
         SharedPreferences sf = mContext.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
         sf.edit().putBoolean(NOTIFICATION_SOUND, type).commit();
     }
     /**
      * Returns false when the user never changed the sound setting.
      */
     public Boolean getNotificationSound()  {
         SharedPreferences sf = mContext.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
         return sf.getBoolean(NOTIFICATION_SOUND, false);
     }

    public void setNotificationVibre(boolean type)  {
        SharedPreferences sf = mContext.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
        sf.edit().putBoolean(NOTIFICATION_VIBRE, type).commit();
    }
    public Boolean getNotificationVibre()  {
        SharedPreferences sf = mContext.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
        return sf.getBoolean(NOTIFICATION_VIBRE, false);
    }

    public void setNotificationShow(boolean type)  {
        SharedPreferences sf = mContext.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
        sf.edit().putBoolean(NOTIFICATION_SHOW, type).commit();
    }
    /**
     * Returns true when unset, so notifications show until turned off.
     */
    public Boolean getNotificationShow()  {
        SharedPreferences sf = mContext.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
        return sf.getBoolean(NOTIFICATION_SHOW, true);
    }

}
