/*
 * Runs the form for submitting a new event to the server. A category spinner is filled from local
 * DataManager records. Each of five picture buttons opens an image picker, and the picked file is
 * uploaded at once with HttpUploader; the returned image name is kept in that button's slot of
 * pictureAdress. Dates, time and a map point are collected through dialogs and other activities.
 * On submit the fields are packed into a JSONObject, a token is fetched through tHelper, and the
 * resulting link is sent as a GET request. A picture button's click must come before its picker
 * result, because the click stores chosenSlot and pictureButton, which the result handler reads.
 */
package net.zenroria.todayinthecity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afkar.sundatepicker.DatePickerDialog;
import com.afkar.sundatepicker.tool.JDF;
import com.dd.processbutton.iml.ActionProcessButton;
import com.ixvevik.utils.network.jsonReq;
import com.ixvevik.utils.persian.setFace;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import mirko.android.datetimepicker.time.RadialPickerLayout;
import mirko.android.datetimepicker.time.TimePickerDialog;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.dbConfig.drawerData;
import net.zenroria.todayinthecity.dbConfig.placesData;
import net.zenroria.todayinthecity.fragments.BaseSampleActivity;
import net.zenroria.todayinthecity.functions.HttpUploader;
import net.zenroria.todayinthecity.interfaces.tokenListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the listener for its own date dialogs, so every date pick from datePicking comes
 * back through onDateSet with the dialog's id.
 */
public class Activity_SubmitNewRooydad extends BaseSampleActivity implements
        DatePickerDialog.OnDateSetListener {

    private static final String TAG = "Activity_SubmitNewRooydad";
    Typeface TypefaceFont;

    int Width = 0, Height = 0;
    /**
     * Spinner position, used directly as an index into allCats because the spinner labels are
     * built in allCats order.
     */
    int selectedGroup = 0;
    String Name = "";
    String Address = "";

    Calendar mCalendar;
    ArrayList<placesData> allPlaces;
    ArrayList<drawerData> allCats = new ArrayList<drawerData>();

    ActionProcessButton pictureButton;
    Button choosedButton;
    SmoothProgressBar mProgressBar1;
    /**
     * File path of the last picked image, filled in onActivityResult and handed to the uploader.
     */
    String selectedPath;
    private String ALLOWED_URI_CHARS = "_+-";
    /**
     * Stays -1 until a picture button is tapped, then holds 1 to 5.
     */
    int chosenSlot = -1;
    /**
     * Five slots, one per picture button, each holding the uploaded image name or an empty string;
     * the five entries are added at the end of onCreate.
     */
    ArrayList<String> pictureAdress = new ArrayList<>();
    /**
     * The 9 is only an initial value; onCreate replaces cityID with the stored preference before
     * anything reads it.
     */
    int areaId = -1, cityID = 9;
    /**
     * Filled from the map activity's "point" extra and sent as the "coordinate" field.
     */
    String geoPointPlace = "";
    date dateBegin;
    date dateEnd;
    ArrayList<String> dates = new ArrayList<>();
    Button timeButton;
    String timeOfEvent = "";
    ArrayList<Integer> placesId = new ArrayList<>();
    int index = 0;
    /**
     * Each flag decides whether its part is included in the schedule text built in
     * sendDataToServer.
     */
    boolean dateBeginSet = false, dateEndSet = false, timeSet = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views use
        // it.
        setTheme(R.style.Theme_Todayincity);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_submitnewevent);

        setupActionBarInSubmitMode();

        setPublicVariables();

        mCalendar = Calendar.getInstance();
        JDF jdf = new JDF();
        // Both dates start as today's Iranian date from JDF, so the date dialog opens on today
        // until a begin date is picked.
        dateBegin = new date(jdf.getIranianYear(), jdf.getIranianMonth(), jdf.getIranianDay());
        dateEnd = new date(jdf.getIranianYear(), jdf.getIranianMonth(), jdf.getIranianDay());
        timeButton = (Button) findViewById(R.id.buttonTime);

        mProgressBar1 = (SmoothProgressBar) findViewById(R.id.progressbar);

        mProgressBar1.setSmoothProgressDrawableInterpolator(new AccelerateDecelerateInterpolator());
        // The bar animates only while SpinnerFiller reads the database on this thread, and
        // stopProgressbar then hides it and reveals the form.
        mProgressBar1.progressiveStart();

        // The same typeface is stored in the inherited FONT field and in TypefaceFont, which
        // Setface uses.
        FONT = TypefaceFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/b_yekan.TTF");
        Setface();

        cityID = mPreference.getCityId();

        SpinnerFiller();

        stopProgressbar();

        View.OnClickListener buttonListeners = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pictureButton = (ActionProcessButton) v;

                // Tags map to slots 1 to 5. The upload started for the picked picture writes to
                // slot chosenSlot - 1, so "poster" goes to index 0 and "pic4" to index 4.
                if (v.getTag().equals("poster")) {
                    chosenSlot = 1;
                }
                if (v.getTag().equals("pic1")) {
                    chosenSlot = 2;
                }
                if (v.getTag().equals("pic2")) {
                    chosenSlot = 3;
                }
                if (v.getTag().equals("pic3")) {
                    chosenSlot = 4;
                }
                if (v.getTag().equals("pic4")) {
                    chosenSlot = 5;
                }

                // Before KitKat a plain GET_CONTENT chooser answers with request code 2; from
                // KitKat on, OPEN_DOCUMENT answers with code 3, and onActivityResult resolves the
                // path differently for each code.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(
                            Intent.createChooser(intent, "Choose"),
                            2);
                } else {
                    Intent intent = new Intent(
                            Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(intent, 3);
                }
            }
        };
        // One listener serves all five buttons and tells them apart only by the view's tag.
        findViewById(R.id.button).setOnClickListener(buttonListeners);
        findViewById(R.id.button_pic_1).setOnClickListener(buttonListeners);
        findViewById(R.id.button_pic_2).setOnClickListener(buttonListeners);
        findViewById(R.id.button_pic_3).setOnClickListener(buttonListeners);
        findViewById(R.id.button_pic_4).setOnClickListener(buttonListeners);

        pictureAdress.add("");
        pictureAdress.add("");
        pictureAdress.add("");
        pictureAdress.add("");
        pictureAdress.add("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request codes: 1 and 15 bring map data, 10 brings schedule data, and any other code
            // is treated as a returned image and starts an upload.
            if (requestCode == 1) {
                Bundle mapInfo = data.getExtras();
                if (mapInfo.getInt("area") != 0)
                    areaId = mapInfo.getInt("area");
                if (!mapInfo.getString("point").equals("")) {
                    geoPointPlace = mapInfo.getString("point");
                    String s = geoPointPlace.split(",")[0];
                    String s1 = geoPointPlace.split(",")[1];
                }
            } else if (requestCode == 10) {
                // Replaces both the date list and the schedule text with what the called activity
                // returned.
                Bundle timeInfo = data.getExtras();
                dates = timeInfo.getStringArrayList("dates");
                timeOfEvent = timeInfo.getString("times");
            } else if (requestCode == 15) {
                // Code 15 is the answer to mapView, and only its "point" extra is read.
                Bundle timeInfo = data.getExtras();
                geoPointPlace = timeInfo.getString("point");
            } else {
                // Code 2 comes from the pre-KitKat chooser, whose Uri is turned into a path by
                // getPath alone.
                if (requestCode == 2) {
                    System.out.println("SELECT_IMAGE");
                    // Get the url from data
                    Uri selectedImageUri = data.getData();
                    selectedPath = getPath(selectedImageUri);
                    System.out.println("IMAGE Path : " + selectedPath);
                }
                if (requestCode == 3) {
                    Uri originalUri = null;
                    originalUri = data.getData();
                    // Only the read and write grant bits are kept from the result flags, as
                    // takePersistableUriPermission accepts only those.
                    final int takeFlags = data.getFlags()
                            & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getActivity()
                            .getContentResolver()
                            .takePersistableUriPermission(originalUri, takeFlags);

                    selectedPath = getPath(originalUri);

                    System.out.println("SELECT_AUDIO Path KITKAT : "
                            + selectedPath);
                    try {
                        // A document id such as "image:42" yields "42", which is then looked up as
                        // a MediaStore _ID to find the file path.
                        String id = data.getData().getLastPathSegment().split(":")[1];
                        final String[] imageColumns = {MediaStore.Images.Media.DATA};
                        final String imageOrderBy = null;

                        Uri uri = getUri();
                        Cursor imageCursor = getContentResolver().query(uri, imageColumns,
                                MediaStore.Images.Media._ID + "=?", new String[]{id}, imageOrderBy);

                        // If no row matches, selectedPath keeps the value from getPath.
                        if (imageCursor.moveToFirst()) {
                            selectedPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));

                        }
                        imageCursor.close();
                    } catch (Exception e) {
                        // The toast is shown on any failure in the lookup, and the path from
                        // getPath is still uploaded.
                        Toast.makeText(getActivity(), "Failed to get image", Toast.LENGTH_LONG).show();
                    }
                    System.out.println("SELECT_AUDIO Path KITKAT 222 : "
                            + selectedPath);
                }

                // The slot is taken now: another button may be tapped before this upload ends.
                final int slot = chosenSlot;
                HttpUploader uploader = new HttpUploader();
                uploader.setUploadPath(getString(R.string.URL_Upload));
                uploader.setListener(new HttpUploader.UploadListener() {
                    @Override
                    public void onComplete(ActionProcessButton V, String Text) {
                        try {
                            // A reply that is not JSON, or one without "img", throws JSONException
                            // and goes to onError, so the slot keeps its old value.
                            JSONObject obj = new JSONObject(Text);
                            onCompleteProgressButton(V);

                            // store the uploaded image in the slot of the chosen button
                            pictureAdress.set(slot - 1, obj.getString("img"));

                        } catch (JSONException e) {
                            onError(V, new Throwable());
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ActionProcessButton v, Throwable error) {
                        // Every upload failure, including the JSON failures above, shows the same
                        // upload error on the button.
                        error(v, "مشکل در آپلود");
                    }
                });
                // pictureButton was stored by the click listener before the picker opened. It
                // stays disabled and showing progress until the uploader reports back.
                uploader.setButton(pictureButton);
                pictureButton.setProgress(1);
                pictureButton.setEnabled(false);
                uploader.execute(selectedPath);
            }
        }

    }// end onActivityResult


    // put groups into spinner
    private void SpinnerFiller() {
        // The manager is opened for the reads below and closed once the labels are built.
        DataManager dm = DataManager.getInstance(getActivity());
        dm.open();

        allCats = dm.getAll(drawerData.class);

        // One label per category, in the same order as allCats, so a spinner position maps
        // straight back to a category.
        String[] daste = new String[allCats.size()];

        for (int i = 0; i < allCats.size(); i++) {
            if (allCats.get(i).getParentID() == 0) {
                daste[i] = allCats.get(i).getTitle();
            } else {
                // A child category is labelled with its parent's title first; for example, parent
                // "Music" and child "Concert" give "Music - Concert". The parent is found by
                // matching its CategoryId to the child's ParentID.
                daste[i] = dm.find(drawerData.class, "CategoryId", allCats.get(i).getParentID()).get(0).getTitle() + " - " + allCats.get(i).getTitle();
            }
        }

        if (dm.isOpen())
            dm.close();

        final ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, daste);
        ((Spinner) findViewById(R.id.spinner)).setAdapter(adapter);

        ((Spinner) findViewById(R.id.spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // Only the position is stored; sendDataToServer turns it into a category id when
                // the form is sent.
                selectedGroup = pos;
                Log.d(TAG, "selectedGroup= " + selectedGroup);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    public void mapView(View v) {
        // The map activity answers with request code 15, handled in onActivityResult.
        Intent i = new Intent(getActivity(), samplemap.class);
        startActivityForResult(i, 15);
    }

    private void getTokenFromServer(final JSONObject mObject) {
        // The listener is set before getToken so that the token reply reaches this submission's
        // JSON.
        tHelper.setListener(new tokenListener() {
            @Override
            public void newToken(String newToken) {
                mToken = newToken;
                // The new token is stored in mToken before getSecureLink builds the link from
                // mObject.
                SendSubmitDataToServer(getSecureLink(mObject, false));
            }

            @Override
            public void error(Throwable err) {
                UIToaster("اشکال در ارتباط با سرور");
                // When no token can be fetched, the activity closes and the form data is dropped.
                finish();
            }
        });
        tHelper.getToken();
    }

    public void timePicking(View v) {
        // The tapped button is kept so the chosen time can be written on it and read back in
        // sendDataToServer.
        timeButton = (Button) v;

        // The dialog is in 24-hour mode and opens on the hour and minute captured in mCalendar
        // during onCreate, not the current time.
        TimePickerDialog timePickerDialog24h = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                setFace.Button(timeButton, pad(hourOfDay) + ":" + pad(minute), FONT_BYEKAN);
                timeSet = true;
            }
        }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true);

        timePickerDialog24h.setTypeface(FONT_BYEKAN);
        timePickerDialog24h.show(getSupportFragmentManager(), "");
    }

    public void datePicking(View v) {
        choosedButton = (Button) v;
        // The button's tag must be an integer string; it becomes the dialog id passed back to
        // onDateSet, where 1 means the begin date.
        DatePickerDialog dp = DatePickerDialog.newInstance(this, Integer.valueOf(v.getTag().toString()), false);
        dp.setTypeFace(FONT_BYEKAN);

        // Both the begin and end dialogs open on the begin date, so an end date is picked starting
        // from the chosen begin date.
        dp.setInitialDate(dateBegin.year, dateBegin.month, dateBegin.day);
        dp.setMainColor(0xffd3006d);
        dp.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onDateSet(int dateId, Calendar CalendarSelected, int year, int month, int day) {
        // Any id other than 1 is taken as the end date.
        if (dateId == 1) {
            dateBeginSet = true;
            dateBegin.setDate(year, month, day, CalendarSelected);
            setFace.Button(choosedButton, dateBegin.year + "/" + dateBegin.month + "/" + dateBegin.day, Typeface.createFromAsset(getAssets(), "pFont.ttf"));
        } else {
            dateEndSet = true;
            dateEnd.setDate(year, month, day, CalendarSelected);
            setFace.Button(choosedButton, dateEnd.year + "/" + dateEnd.month + "/" + dateEnd.day, Typeface.createFromAsset(getAssets(), "pFont.ttf"));
        }
    }


    /**
     * Gives two digits for values 0 to 9, so 7 becomes "07" while 12 stays "12".
     */
    private String pad(int c) {
        return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
    }

    private void stopProgressbar() {
        // Posted to the UI thread so it is safe to call from any thread; it hides the bar and
        // shows the scroll view that holds the form.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar1.progressiveStop();
                mProgressBar1.setVisibility(View.GONE);
                mProgressBar1.setIndeterminate(false);

                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            }
        });
    }

    private void Setface() {

        setFace.TextView(((TextView) findViewById(R.id.textView)), null, TypefaceFont);
    }

    public void sendDataToServer(View v) {
        // A user id of 0 counts as a guest, and guests cannot submit.
        if (Integer.valueOf(mPreference.getUserId()) == 0) {
            UIToaster("اشتراک رویداد تنها برای اعضا امکان پذیر است");
        } else {

            // Uses the spinner position as the allCats index, which works because SpinnerFiller
            // built the labels in allCats order.
            int CategoryID = allCats.get(selectedGroup).getCategoryId();
            String Title = ((EditText) findViewById(R.id.editText_name)).getText().toString();
            String Tozihat = ((EditText) findViewById(R.id.editText_tozihat)).getText().toString();
            String Telephone = ((EditText) findViewById(R.id.editText_telephone)).getText().toString();

            // Title and description are required; the phone number may be left empty.
            if (Title.equals("") || Tozihat.equals("")) {
                Toast.makeText(getActivity(), setFace.string(getString(R.string.TOAST_FillAllFields), null), Toast.LENGTH_SHORT).show();
            } else {
                String Images = "";
                // Joins the non-empty slots, each followed by a comma; for example, slots "a", "",
                // "b", "", "" give "a,b,", and five empty slots give an empty string.
                for (int i = 0; i < 5; i++) {
                    Images += (pictureAdress.get(i).equals("")) ? "" : pictureAdress.get(i) + ",";
                }

                // Each part appears only if its flag is set: the begin date, then a separator word
                // and the end date, then a separator word and the time text from the button, for
                // example "1402/5/3  (…) تا 1402/5/6  (…) ساعت 09:05".
                timeOfEvent = ((dateBeginSet) ? dateBegin.getDate() : "") + ((dateEndSet) ? " تا " + dateEnd.getDate() : "") + ((timeSet) ? " ساعت " + timeButton.getText().toString() : "");

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("schedule", timeOfEvent);
                    jsonObject.put("city", cityID);
                    jsonObject.put("image", Images);
                    jsonObject.put("coordinate", geoPointPlace);
                    jsonObject.put("address", Tozihat);
                    jsonObject.put("tel", Telephone);
                    jsonObject.put("title", Title);
                    jsonObject.put("categoryId", CategoryID);
                    jsonObject.put("userId", mPreference.getUserId());//user Id
                    // This branch runs only for a non-zero user id, so the value here is always
                    // "user".
                    jsonObject.put("usertype", (Integer.valueOf(mPreference.getUserId()) == 0) ? "guest" : "user");//user type
                    jsonObject.put("function", "set_event");

                } catch (JSONException jError) {
                    jError.printStackTrace();
                }

                // Sending happens only after the token arrives, inside getTokenFromServer's
                // listener.
                getTokenFromServer(jsonObject);
            }
        }
    }// end send data to server


    private String farsiUrlEncoder(String data) {

        try {
            data = data.replace("\n", "+-");
            data = URLEncoder.encode(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            data = data.replace("\n", "+-");
        }
        return data;
    }

    private void SendSubmitDataToServer(String URL) {

        // The submit button is disabled and set to endless progress so it cannot be pressed again
        // while the request runs.
        findViewById(R.id.button_submit).setEnabled(false);
        ((ActionProcessButton) findViewById(R.id.button_submit)).setMode(ActionProcessButton.Mode.ENDLESS);
        ((ActionProcessButton) findViewById(R.id.button_submit)).setProgress(1);
        jsonReq mj = new jsonReq(getActivity());
        mj.setResponsListner(new jsonReq.responseEventListner() {

            @Override
            public void onComplet(JSONObject mObject) {
                try {
                    // The server's "result" is compared as the string "true"; any other value
                    // shows the server's "msg" on the button.
                    if (mObject.getString("result").equals("true")) {
                        UIToaster("رویداد مورد نظر در سیستم ثبت شد");
                        finish();
                    } else {
                        // The activity stays open on failure so the form can be sent again.
                        error((ActionProcessButton) findViewById(R.id.button_submit), mObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    error((ActionProcessButton) findViewById(R.id.button_submit), "اشکال در ارتباط");
                }
            }

            @Override
            public void onError(Throwable err) {
                err.printStackTrace();
                error((ActionProcessButton) findViewById(R.id.button_submit), "اشکال در ارتباط");
            }
        });
        // The whole submission travels in the URL built by getSecureLink, sent as a GET request
        // with no body.
        mj.sendGetRequestTo(URL, null);
    }


    /**
     * Holds a picked date twice: the Iranian year, month and day shown on buttons, and the
     * Calendar the date dialog returned.
     */
    class date {
        int year, month, day;
        Calendar calendar;

        /**
         * Starts with a Calendar for the current moment, which getDate uses until setDate replaces
         * it.
         */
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
         * Gives the Iranian date followed by the stored Calendar's year, month field and day in
         * parentheses, for example "1402/5/3  (2023/6/25)".
         */
        String getDate() {
            return year + "/" + month + "/" + day + "  (" + calendar.get(Calendar.YEAR) + "/" + calendar.get(Calendar.MONTH) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + ")";
        }
    }

}
