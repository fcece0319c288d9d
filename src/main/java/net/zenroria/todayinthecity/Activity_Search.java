/*
 * Runs a search screen where the user sets a Persian-calendar date range, a price range on a seek
 * bar, a category from a spinner and a title text. search() checks the title and builds a JSON
 * query, getTokenFromServer() fetches a token, and SendDataToServer() sends the GET request. The
 * response's "event" and "place" arrays are parsed into three lists, which onComplete() passes to
 * Activity_Categories. The handlers share the activity fields: dateOne and dateTwo hold the picked
 * dates, selectedGroup indexes allCats, and lastMin and lastMax hold the last prices shown so only
 * changed labels animate.
 */
package net.zenroria.todayinthecity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afkar.sundatepicker.DatePickerDialog;
import com.afkar.sundatepicker.tool.JDF;
import com.dd.processbutton.iml.ActionProcessButton;
import com.ixvevik.utils.calendar.CivilDate;
import com.ixvevik.utils.calendar.DateConverter;
import com.ixvevik.utils.calendar.PersianDate;
import com.ixvevik.utils.network.jsonReq;
import com.ixvevik.utils.persian.setFace;
import com.ixvevik.utils.wiget.RangeSeekBar;

import java.util.ArrayList;
import java.util.Calendar;

import lib.RiseNumberTextView;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.dbConfig.categoryData;
import net.zenroria.todayinthecity.dbConfig.drawerData;
import net.zenroria.todayinthecity.fragments.BaseSampleActivity;
import net.zenroria.todayinthecity.interfaces.tokenListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Search extends BaseSampleActivity implements DatePickerDialog.OnDateSetListener {
    /**
     * Last price bounds written to the min and max labels; the seek bar listener compares new
     * values with these so a label animates only when its value changes.
     */
    int lastMin = 0;
    private static final String TAG = "Activity_Search";
    int lastMax = 0;
    String[] Month = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
    String[] Year = new String[]{"1393", "1394", "1395", "1396", "1397", "1398", "1399", "1400"};
    //spiner
    int selectedGroup = 0;
    Typeface TypefaceFont;
    ArrayList<drawerData> allCats = new ArrayList<drawerData>();
    /**
     * Filled only by a successful response: DATA holds events then places, numbered from 1, and
     * eventData and placeData hold the same entries split by kind.
     */
    ArrayList<categoryData> DATA;
    ArrayList<categoryData> eventData;
    ArrayList<categoryData> placeData;
    int buttonDefiner = -1;
    /**
     * Persian year, month and day for the "from" and "to" bounds; search() converts them to
     * Gregorian strings.
     */
    date dateOne;
    date dateTwo;
    Button beginButton, endButton;

    /**
     * The seek bar and spinner are built here, so the price labels and allCats are in place before
     * search() reads them. Both dates start at today's Persian date from JDF.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Todayincity);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setupActionBarInSubmitMode();
        TypefaceFont = Typeface.createFromAsset(getAssets(), "fonts/b_yekan.TTF");
        Setface();
        seekbarDefining();
        setPublicVariables();
        SpinnerFiller();
        beginButton = ((Button) findViewById(R.id.fromButton));
        endButton = ((Button) findViewById(R.id.toButton));
        JDF jdf = new JDF();
        dateOne = new date(jdf.getIranianYear(), jdf.getIranianMonth(), jdf.getIranianDay());
        dateTwo = new date(jdf.getIranianYear(), jdf.getIranianMonth(), jdf.getIranianDay());

    }

    /**
     * Called from the response callback, so the button update is posted to the UI thread. The
     * three lists go out under the keys "search", "place" and "event", and finish() removes this
     * screen from the back stack.
     */
    private void onComplete() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.button_search).setEnabled(true);
                ((ActionProcessButton) findViewById(R.id.button_search)).setProgress(100);
            }
        });


        Intent go = new Intent(Activity_Search.this, Activity_Categories.class);
        go.putParcelableArrayListExtra("search", DATA);
        go.putParcelableArrayListExtra("place", placeData);
        go.putParcelableArrayListExtra("event", eventData);
        startActivity(go);
        finish();
    }


    /**
     * The picker id is 2 only for the "to" button and 1 for any other view; onDateSet() uses this
     * id to choose which date to update. The "from" picker opens at dateOne's Persian fields, and
     * the "to" picker opens at dateTwo's Calendar, which is the current time until a date is
     * picked.
     */
    public void buttonDateChoosing(View v) {
        int pickerId = 1;
        if (v.getId() == R.id.toButton) {
            pickerId = 2;
        }
        DatePickerDialog dp = DatePickerDialog.newInstance(Activity_Search.this, pickerId, false);
        dp.setTypeFace(Typeface.createFromAsset(getAssets(), "pFont.ttf"));
        if (v.getId() == R.id.fromButton) {

            dp.setInitialDate(dateOne.year, dateOne.month, dateOne.day);

        } else {

            dp.setInitialDate(dateTwo.calendar);
        }
        dp.setMainColor(-2949011);
        dp.show(getSupportFragmentManager(), "");

    }

    /**
     * Stores the picked date and rewrites that button's label as year/month/day, without zero
     * padding.
     */
    @Override
    public void onDateSet(int id, Calendar calendar, int year, int month, int day) {
        if (id == 1) {
            dateOne.setDate(year, month, day, calendar);
            setFace.Button(beginButton, "از تاریخ: " + dateOne.year + "/" + dateOne.month + "/" + dateOne.day, Typeface.createFromAsset(getAssets(), "pFont.ttf"));

        } else {
            dateTwo.setDate(year, month, day, calendar);
            setFace.Button(endButton, "تا تاریخ: " + dateTwo.year + "/" + dateTwo.month + "/" + dateTwo.day, Typeface.createFromAsset(getAssets(), "pFont.ttf"));
        }

    }

    /**
     * Progress -1 puts the button in its error state. The Handler is created inside the UI-thread
     * runnable, so the reset to 0 after 3000 ms also runs on the main thread. The Thread object is
     * only used as a Runnable; no new thread is started.
     */
    private void error() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.button_search).setEnabled(true);
                ((ActionProcessButton) findViewById(R.id.button_search)).setProgress(-1);
                new Handler().postDelayed(new Thread() {
                    public void run() {
                        ((ActionProcessButton) findViewById(R.id.button_search)).setProgress(0);
                    }
                }, 3000);
            }
        });
    }

    /**
     * The button is disabled and spins in endless mode until the success, empty-result or error
     * path enables it again, which blocks repeated requests.
     */
    private void SendDataToServer(String url) {


        final ActionProcessButton btnSearch = (ActionProcessButton) findViewById(R.id.button_search);
        btnSearch.setMode(ActionProcessButton.Mode.ENDLESS);
        btnSearch.setProgress(20);
        findViewById(R.id.button_search).setEnabled(false);
        jsonReq mj = new jsonReq(getActivity());
        mj.setResponsListner(new jsonReq.responseEventListner() {
            // Html.fromHtml drops tags and decodes entities, so every field is stored as plain
            // text.
            private String stripHtml(String html) {
                return Html.fromHtml(html).toString();
            }

            // Any missing key makes getString throw a JSONException; this stops the parse and ends
            // in error(), so nothing is shown for a partly read response.
            @Override
            public void onComplet(JSONObject result) {
                DATA = new ArrayList<categoryData>();
                eventData = new ArrayList<>();
                placeData = new ArrayList<>();
                try {
                    JSONArray jsonEvent = result.getJSONArray("event");

                    for (int i = 0; i < jsonEvent.length(); i++) {
                        // declaring all variables

                        JSONObject sData = jsonEvent.getJSONObject(i);

                        String
                                Title, Seen, Cat, Price, Discount, ImageUrl, Tag, Description;

                        String Time;
                        String placeName;
                        Title = stripHtml(sData.getString("title"));
                        Seen = stripHtml(sData.getString("seen"));
                        Cat = stripHtml(sData.getString("cat"));
                        Price = stripHtml(sData.getString("price"));
                        Discount = stripHtml(sData.getString("discount"));
                        ImageUrl = stripHtml(sData.getString("poster_file_name"));

                        Tag = stripHtml(sData.getString("event_id"));
                        Description = (stripHtml(sData.getString("short_desc")));
                        Time = stripHtml(sData.getString("create_at"));
                        // place_title may be JSON null; isNull maps it to an empty string before
                        // stripping, while the other keys must be present.
                        placeName=stripHtml(sData.isNull("place_title")?"":sData.getString("place_title"));

                        // DATA.size() + 1 is read before this add, so entries in the combined DATA
                        // list are numbered from 1; the event list reads DATA.size() after it, which
                        // gives the same number. Events come before places.
                        DATA.add(new categoryData(Seen, Price, Discount, Title, ImageUrl, "Event-" + Tag, Cat, DATA.size() + 1, Description, Time, -1,placeName));
                        eventData.add(new categoryData(Seen, Price, Discount, Title, ImageUrl, "Event-" + Tag, Cat, DATA.size(), Description, Time, -1,placeName));

                    }

                    // Places have no price or discount, so both are stored as empty strings. They
                    // read "visit" where events read "seen", and carry 0 where events carry -1 in
                    // the same argument slot.
                    JSONArray jsonPlace = result.getJSONArray("place");

                    for (int i = 0; i < jsonPlace.length(); i++) {
                        // declaring all variables

                        JSONObject sData = jsonPlace.getJSONObject(i);

                        String Title, Seen, Cat, Price, Discount, ImageUrl, Tag, Description;
                        String Time;
                        String placeAddress;
                        Title = (stripHtml(sData.getString("title")));
                        Seen = stripHtml(sData.getString("visit"));
                        Cat = (stripHtml(sData.getString("cat")));
                        Price = ("");
                        Discount =("");
                        ImageUrl = stripHtml(sData.getString("image_file_name"));

                        Tag = (stripHtml(sData.getString("place_id")));
                        Description = (stripHtml(sData.getString("short_desc")));
                        Time = stripHtml(sData.getString("create_at"));
                        placeAddress = stripHtml(sData.getString("address"));

                        // Places continue the numbering after the events. With 3 events and 2
                        // places, the places get 4 and 5 in both DATA and placeData.
                        DATA.add(new categoryData(Seen, Price, Discount, Title, ImageUrl, "place-" + Tag, Cat, DATA.size() + 1, Description, Time, 0,placeAddress));
                        placeData.add(new categoryData(Seen, Price, Discount, Title, ImageUrl, "place-" + Tag, Cat, DATA.size(), Description, Time, 0,placeAddress));

                    }

                    // An empty result shows a toast and sets the button back to its idle state
                    // (progress 0) instead of opening the list screen.
                    if (DATA.size() == 0) {
                        UIToaster("داده ای یافت نشد");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.button_search).setEnabled(true);
                                ((ActionProcessButton) findViewById(R.id.button_search)).setProgress(0);
                            }
                        });

                    } else {
                        onComplete();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    error();
                } catch (Exception e) {
                    e.printStackTrace();
                    error();
                }


            }

            // Network failures take the same path as parse failures: the button shows its error
            // state for 3 seconds and is enabled again.
            @Override
            public void onError(Throwable error) {
                error();
                error.printStackTrace();
            }
        });
        mj.sendGetRequestTo(url, null);


    }


    /**
     * The "all" entry is inserted at index 0 after loading the stored categories, so spinner
     * positions line up with allCats indices. selectedGroup starts at 0, which points to that
     * entry before any selection is made.
     */
    private void SpinnerFiller() {
        DataManager dm = DataManager.getInstance(getActivity());

        dm.open();
        allCats = dm.getAll(drawerData.class);
        if (dm.isOpen()) {
            dm.close();
        }
        allCats.add(0, new drawerData("همه", 0, 0, "", "", 0));
        String daste[] = new String[allCats.size()];

        for (int i = 0; i < allCats.size(); i++) {
            daste[i] = allCats.get(i).getTitle();

        }


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_array_adapter_spinner_search, daste);
        ((Spinner) findViewById(R.id.spinner)).setAdapter(adapter);
        ((Spinner) findViewById(R.id.spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedGroup = i;
                Log.d(TAG, "selectedGroup= " + selectedGroup);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }


    /**
     * Applies the b_yekan font to the four static labels; passing null for the text leaves their
     * layout text as it is.
     */
    private void Setface() {
        setFace.TextView(((TextView) (findViewById(R.id.textView))), null, TypefaceFont);
        setFace.TextView(((TextView) (findViewById(R.id.textView1))), null, TypefaceFont);
        setFace.TextView(((TextView) (findViewById(R.id.textView2))), null, TypefaceFont);
        setFace.TextView(((TextView) (findViewById(R.id.textView3))), null, TypefaceFont);
    }

    /**
     * Prices are read back from the animated labels as integers, so they hold whatever the seek
     * bar last wrote to them. A trimmed title shorter than 2 characters only shows a toast and
     * sends nothing. For example, " a " trims to "a", which is rejected.
     */
    public void search(View v) {

        String MINDATE, MAXDATE;
        MINDATE = dateOne.getDate();
        MAXDATE = dateTwo.getDate();

        int MAXMONEY, MINMONEY;
        MAXMONEY = Integer.valueOf(((RiseNumberTextView) findViewById(R.id.textView_max)).getText().toString());
        MINMONEY = Integer.valueOf(((RiseNumberTextView) findViewById(R.id.textView_min)).getText().toString());
        String TITLE;

        TITLE = (((EditText) findViewById(R.id.editText)).getText().toString());
        // selectedGroup is a spinner position, which works as an allCats index because the spinner
        // items come from allCats in the same order.
        int GROUPID = allCats.get(selectedGroup).getCategoryId();
        if (TITLE.trim().length() < 2) {
            UIToaster("متن جستجو حداقل باید دو حرف باشد");
        } else {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("city", mPreference.getCityId());
                jsonObject.put("maxPrice", MAXMONEY);
                jsonObject.put("minPrice", MINMONEY);
                jsonObject.put("toDate", MAXDATE);
                jsonObject.put("fromDate", MINDATE);
                jsonObject.put("cId", GROUPID);
                jsonObject.put("title", TITLE);
                jsonObject.put("function", "Search");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            getTokenFromServer(jsonObject);

        }


    }

    /**
     * Each call replaces the listener on tHelper, so only the latest query's callback runs. mToken
     * is assigned before getSecureLink builds the request URL from the query object.
     */
    private void getTokenFromServer(final JSONObject mObject) {

        tHelper.setListener(new tokenListener() {
            @Override
            public void newToken(String token) {
                mToken = token;
                SendDataToServer(getSecureLink(mObject, false));
            }

            // Shows the same 3-second error state as error(), but no request has been sent.
            @Override
            public void error(Throwable err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.button_search).setEnabled(true);
                        ((ActionProcessButton) findViewById(R.id.button_search)).setProgress(-1);
                        new Handler().postDelayed(new Thread() {
                            public void run() {
                                ((ActionProcessButton) findViewById(R.id.button_search)).setProgress(0);
                            }
                        }, 3000);
                    }
                });
            }
        });
        tHelper.getToken();
    }

    /**
     * Integer.valueOf throws NumberFormatException if the button's label is not a plain integer.
     */
    private int textOfButtonFinder(int ID) {
        return Integer.valueOf(((Button) findViewById(ID)).getText().toString());
    }

    /**
     * The bar's raw range of 0 to 1,000,000 is split into three thirds. Each third maps to prices
     * on its own scale and is rounded with numberchanger, so finer steps apply at low prices.
     */
    private void seekbarDefining() {
        RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(0, 1000000, getActivity());
        seekBar.setSeekThumbNormal(R.drawable.seekbar_normall);
        seekBar.setSeekThumbPressed(R.drawable.seekbar_pressed);
        seekBar.setColor(Color.parseColor("#fdc122"));
        seekBar.makeUp();
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                int x = 0, y = 0;
                // First third: the raw value is divided by 30 with integer division, then rounded
                // to 500. For example, 150000 / 30 = 5000, which gives 5000. At 333333 the result
                // is 11111, which rounds to 11000.
                if (minValue <= 333333) {
                    x = (Math.round((minValue / 30)));
                    x = numberchanger(500, x);
                }

                // Middle third: the raw value is offset by 333333, divided by 3.7, raised by 10000
                // and rounded to 1000. For example, 400000 gives 66667 / 3.7 ≈ 18018, plus 10000
                // is 28018, which rounds to 28000.
                if (minValue > 333333 && minValue <= (333333 + 333333)) {
                    x = (int) (Math.round((minValue - 333333) / 3.7) + 10000);
                    x = numberchanger(1000, x);
                }
                // Top third: the raw value is offset by 666666, multiplied by 2.69, raised by
                // 100000 and rounded to 10000. At raw 1000000 this gives 896668 + 100000 = 996668,
                // which rounds to 1000000.
                if (minValue > (333333 + 333333)) {

                    x = (int) (Math.round(((minValue - (333333 + 333333)) * 2.69)) + 100000);
                    x = numberchanger(10000, x);
                }

                if (maxValue <= 333333) {
                    y = (Math.round((maxValue / 30)));
                    y = numberchanger(500, y);
                }

                if (maxValue > 333333 && maxValue <= (333333 + 333333)) {
                    y = (int) (Math.round((maxValue - 333333) / 3.7) + 10000);
                    y = numberchanger(1000, y);
                }
                // Here the offset is 110000. At raw 1000000 this gives 1006668, which rounds to
                // 1010000; the clamp below brings it back to 1000000. The minimum has no clamp.
                if (maxValue > (333333 + 333333)) {
                    y = (int) (Math.round(((maxValue - (333333 + 333333)) * 2.69)) + 110000);
                    y = numberchanger(10000, y);
                }

                Log.d("", "x=" + x);
                if (y > 1000000)
                    y = 1000000;
                if (x != lastMin)
                    ((RiseNumberTextView) findViewById(R.id.textView_min)).withNumber(x).setDuration(1000).start();
                if (y != lastMax)
                    ((RiseNumberTextView) findViewById(R.id.textView_max)).withNumber(y).setDuration(1000).start();
                lastMax = y;
                lastMin = x;
            }
        });
        ViewGroup layout = (ViewGroup) findViewById(R.id.base);
        layout.addView(seekBar);
    }

    /**
     * Rounds number half-up to the nearest multiple of range. With range 500, 1249 gives 1000 and
     * 1250 gives 1500. The remainder is compared with range / 2 in integer division.
     */
    public int numberchanger(int range, int number) {
        int f = number / range;
        int remaining = number % range;
        if (remaining >= range / 2) {
            f++;
        }
        return f * range;
    }

    /**
     * Keeps a picked date as Persian year, month and day together with the picker's Calendar. The
     * Calendar is only used to open the "to" picker at its last value.
     */
    class date {

        int year;
        int month;
        int day;

        Calendar calendar;

        date(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
            calendar = Calendar.getInstance();
        }


        void setDate(int year, int month, int day, Calendar calendar) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.calendar = calendar;
        }

        /**
         * Converts the Persian date to Gregorian and formats it as year-month-day, padding month
         * and day to two digits. For example, March 7 becomes "-03-07".
         */
        String getDate() {
            PersianDate mDate = new PersianDate(year, month, day);
            CivilDate cDate = DateConverter.persianToCivil(mDate);
            return cDate.getYear() + "-" + (cDate.getMonth() < 10 ? ("0" + cDate.getMonth()) : cDate.getMonth()) + "-" + (cDate.getDayOfMonth() < 10 ? ("0" + cDate.getDayOfMonth()) : cDate.getDayOfMonth());
        }
    }


    /**
     * Each constant carries a fixed int from 1 to 6, which getValue() returns.
     */
    public enum buttonChooser {
        maxDay(1), maxMonth(2), maxYear(3), minDay(4), minMonth(5), minYear(6);
        private int value;

        buttonChooser(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }
    }


}
