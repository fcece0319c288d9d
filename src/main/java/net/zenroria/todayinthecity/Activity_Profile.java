package net.zenroria.todayinthecity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afkar.sundatepicker.DatePickerDialog;
import com.dd.processbutton.iml.ActionProcessButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvevik.utils.network.jsonReq;
import com.ixvevik.utils.persian.JDF;
import com.ixvevik.utils.persian.setFace;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import net.zenroria.todayinthecity.fragments.BaseSampleActivity;
import net.zenroria.todayinthecity.fragments.categoryFragmentAdapter;
import net.zenroria.todayinthecity.functions.Actionbar_ProgressBar;
import net.zenroria.todayinthecity.functions.HttpUploader;
import net.zenroria.todayinthecity.interfaces.tokenListener;

import org.json.JSONException;
import org.json.JSONObject;

import uk.me.lewisdeane.ldialogs.BaseDialog;
import uk.me.lewisdeane.ldialogs.CustomDialog;

public class Activity_Profile extends BaseSampleActivity implements DatePickerDialog.OnDateSetListener {

    private String TAG = "Activity_Profile";
    // region Variables
    //Viewpager's creater adapter
    private categoryFragmentAdapter mAdapter;
    //ViewPager object
    private ViewPager mPager;
    //Radomizing var
    ArrayList<Integer> randomPager = new ArrayList<Integer>();
    private Typeface TypefaceFont;
    private Random Randomizer = new Random();
    LinkedHashMap<String, List<String>> subMenus = new LinkedHashMap<String, List<String>>();
    Calendar mCalendar;
    //Progress Dialog
    ProgressDialog Progress;
    //Date picker of profile
    private date dateProfile;
    String dateEnglish = "";
    boolean dateProfileEdited = false;

    String Name = "";
    String FamilyName = "";
    String Email = "";
    String Address = "";
    String Number = "";

    //Path of the chosen photo
    String selectedPath = "";

    Button timeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place before the layout is inflated.
        setTheme(R.style.Theme_Todayincity);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        setPublicVariables();

        ProfileFirstTimeRun();
        // TypefaceFont is loaded here, before Farsi() runs a few lines below, because every label
        // set there uses it.
        TypefaceFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/b_yekan.TTF");

        mCalendar = Calendar.getInstance();
        profilePicture();
        drawer_Right_UI();
        Farsi();
    }

    /*
    * Default Profile Picture
    * Gets the picture url from Preference and sets it to "CircleImageView"
    * */
    private void profilePicture () {

        //Get url of picture that saved to Preference
        String imageUrl = mPreference.getProfileAvatar();
        // Disk cache only, no memory cache. The guest picture shows while loading, for an empty
        // URL and on failure, so a cleared avatar ("") falls back to it.
        ImageLoader imageLoader = ImageLoader.getInstance();
        //Set Option for set picture instead of network image
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.profile_guest)
                .showImageForEmptyUri(R.drawable.profile_guest)
                .showImageOnFail(R.drawable.profile_guest) // resource or drawable
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        //Loading picture into CircleImageView
        imageLoader.displayImage(imageUrl.trim(), (CircleImageView) findViewById(R.id.imageView6), options);
    }


    /*
    * Setting font and profile details for each related view
    * */
    private void Farsi() {

        //Set Name to header text
        setFace.TextView((TextView) findViewById(R.id.textView_name), mPreference.getProfileName() + " " + mPreference.getProfileFamilyName(), TypefaceFont);

        //Birthday
        setFace.TextView((TextView) findViewById(R.id.textView_date), BirthdayCalculator(mPreference.getProfileBirthday()), TypefaceFont);
        //Set Number
        setFace.TextView((TextView) findViewById(R.id.textView_number), mPreference.getProfileNumber(), TypefaceFont);
        //Address
        setFace.TextView((TextView) findViewById(R.id.textView_address), mPreference.getProfileAddress(), TypefaceFont);
        //Username
        setFace.TextView((TextView) findViewById(R.id.textView_userName), mPreference.getUserName(), TypefaceFont);


        setFace.TextView((TextView) findViewById(R.id.textView), null, TypefaceFont);
        setFace.TextView((TextView) findViewById(R.id.textView1), null, TypefaceFont);
        setFace.TextView((TextView) findViewById(R.id.textView2), null, TypefaceFont);


        godMode();
    }

    /*
    * Challenge : converting the date and month and year to single Iranian format private
    * input data receive in this format : 2016-8-7
    * */
    private String BirthdayCalculator(String date) {
        String dateFull = "";

        // An empty stored birthday gives an empty label. Malformed input throws inside the try,
        // and the exception is swallowed, so that also gives "".
        if (date.equals("")) {
            dateFull = "";
        } else {
            JDF mJdf;
            try {
                mJdf = new JDF();
                // The input must have at least three dash-separated integer parts. For example
                // "2016-8-7" gives Iranian day 17 and year 1395, with the month name between them.
                mJdf.setGregorianDate(Integer.valueOf(date.split("-")[0]), Integer.valueOf(date.split("-")[1]), Integer.valueOf(date.split("-")[2]));
                dateFull = mJdf.getIranianDay() + " " + mJdf.getIranianMonthName() + " " + mJdf.getIranianYear();
            } catch (Exception e) {
            }
        }

        return dateFull;
    }

    /*
    * Edit Information of profile on Server
    * */
    public void EditProfile(View v) {
        /*
        * This method set some property to CustomDialog class
        * Final: We use j Dialog just for show some widget for show information of profile we edit
        * */
        CustomDialog.Builder builder = new CustomDialog.Builder(this, "ویرایش پروفایل کاربری", "ثبت اطلاعات");
        builder.darkTheme(false);
        //Setting font
        builder.typeface(FONT);
        //setting colors and texts
        builder.titleColor(Color.BLACK);
        //Title text size
        builder.titleTextSize(20);
        //Text of negative button
        builder.negativeText(setFace.string("خروج از حساب کاربری", null));
        //Color of buttons
        builder.negativeColor(getResources().getColor(R.color.red_error));
        builder.rightToLeft(true);
        // The positive button submits the edit. The negative button is "sign out", not a plain
        // cancel.
        final CustomDialog customListDialog = builder.build();
        /*
        * Content main view
        * View > for view and show information
        * */
        View V = View.inflate(getActivity(), R.layout.customdialogcontent_editprofile, null);
        //Setting name
        ((EditText) V.findViewById(R.id.editText_name)).setText(mPreference.getProfileName());
        //Setting familyname
        ((EditText) V.findViewById(R.id.editText_familyname)).setText(mPreference.getProfileFamilyName());
        //Setting adderss
        ((EditText) V.findViewById(R.id.editText_address)).setText(mPreference.getProfileAddress());
        //Setting number
        ((EditText) V.findViewById(R.id.editText_phone)).setText(mPreference.getProfileNumber());
        //Setting email
        ((EditText) V.findViewById(R.id.editText_email)).setText(mPreference.getProfileEmail());
        //Setting birthday. if birthday is empty, set "تاریخ تولد" to button
        ((Button) V.findViewById(R.id.buttonDateChooser)).setText(mPreference.getProfileBirthday().equals("") ? "تاریخ تولد" : BirthdayCalculator(mPreference.getProfileBirthday()));
        customListDialog.setCustomView(V);
        customListDialog.setClickListener(new CustomDialog.ClickListener() {
            @Override
            public void onConfirmClick() {
                //Set name request
                Name = ((EditText) customListDialog.findViewById(R.id.editText_name)).getText().toString();
                //Set familyname request
                FamilyName = ((EditText) customListDialog.findViewById(R.id.editText_familyname)).getText().toString();
                //Set email requet
                Email = ((EditText) customListDialog.findViewById(R.id.editText_email)).getText().toString();
                //Set address request
                Address = ((EditText) customListDialog.findViewById(R.id.editText_address)).getText().toString();
                //Set phone request
                Number = ((EditText) customListDialog.findViewById(R.id.editText_phone)).getText().toString();
                String UserId = mPreference.getUserId();

                // The birthday is sent only after the user picked one in this activity. Otherwise
                // it is sent empty.
                String birthDay = dateProfileEdited ? dateEnglish : "";

                //Set server url by given detail information Updating profile
                String url = getString(R.string.URL_EditProfile) + UserId + "/firstname/" + Name + "/lastname/" + FamilyName + "/age/" + "/sex/male/birthdate/" + birthDay + "/city/" + mPreference.getCityId() + "/address/" + Address + "/email/" + Email + "/mobile/" + Number;
                //Build json object of the profile details
                JSONObject jsonObject = new JSONObject();
                try {
                    // Every free-text field goes through enterDeleter. The plain fields Name,
                    // Email and so on stay unencoded and are the values saved locally on success.
                    jsonObject.put("city", mPreference.getCityId());
                    jsonObject.put("birthdate", dateProfileEdited ? dateEnglish : "");
                    jsonObject.put("sex", "");
                    jsonObject.put("mobile", enterDeleter(Number));
                    jsonObject.put("address", enterDeleter(Address));
                    jsonObject.put("age", "");
                    jsonObject.put("email", enterDeleter(Email));
                    jsonObject.put("lastname", enterDeleter(FamilyName));
                    jsonObject.put("firstname", enterDeleter(Name));
                    jsonObject.put("user_id", mPreference.getUserId());
                    jsonObject.put("function", "updateprofile");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //Start geting token
                getTokenFromServer(jsonObject);
                //Close dialog
                customListDialog.cancel();
            }

            // The negative button opens the sign-out confirmation; it does not close this dialog.
            @Override
            public void onCancelClick() {
                //Sign out from account
                SignOut(null);
            }
        });
        //Show dialog
        customListDialog.show();
    }

    /**
     * Newlines become spaces before URL-encoding, so "a b\nc" becomes "a+b+c". UTF-8 is always
     * supported by Java, so the catch falls back to "" only in theory.
     */
    private String enterDeleter (String item) {

        String r = "";
        try {
            //There is a likely to be a \n in this string and it could cause problems :-p
            r = URLEncoder.encode(item.replace("\n", " "), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return r;
    }

    /*
    * Updating the profile details
    * */
    //url : Url for uploading
    private void sendCodeToServer(final String url) {
        //Response
        jsonReq mj = new jsonReq(getActivity());
        mj.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject result) {
                try {
                    // Only the literal "true", after HTML is stripped, counts as success. Anything
                    // else shows the server's "msg" text.
                    if (stripHtml(result.get("result").toString()).equals("true")) {
                        //Save birthday only if it was changed
                        if (dateProfileEdited)
                            mPreference.setProfileBirthday(dateEnglish);
                        //Save necessary information to phone storage
                        mPreference.setProfileName(Name);
                        mPreference.setProfileFamilyName(FamilyName);
                        mPreference.setProfileEmail(Email);
                        mPreference.setProfileNumber(Number);
                        mPreference.setProfileAddress(Address);
                        // The city name saved here matches the city id that was sent in the
                        // request.
                        mPreference.setProfileCity(mPreference.getCityName());
                        //Take a Toast for updating profile
                        UIToaster("پروفایل با موفقیت ویرایش شد");
                        //Stop loading of uploading
                        Actionbar_ProgressBar.StopProgress(getActivity());


                        //Run on UI thread the given method
                        runOnUiThread(new Runnable() {
                            // Farsi() writes to views, so it is posted to the UI thread.
                            @Override
                            public void run() {
                                //Update details setted from BE
                                Farsi();
                            }
                        });
                    } else {
                        String msgError = stripHtml(result.get("msg").toString());
                        Actionbar_ProgressBar.StopProgress(getActivity());
                        UIToaster(msgError);
                    }
                } catch (JSONException e) {
                    // A missing or unreadable field is handled like a network error, so the
                    // progress bar stops and the user gets a message.
                    onError(new Throwable());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                //Stop loading of uploading
                Actionbar_ProgressBar.StopProgress(getActivity());
                UIToaster("اشکال در ارتباط");
            }
        });
        //Uploading information
        Actionbar_ProgressBar.StartProgress(getActivity());
        // No parameters are passed; all data travels in the link built by getSecureLink.
        mj.sendGetRequestTo(url, null);

    }


    /*
    * Get a token, then send the profile details with it
    * */
    private void getTokenFromServer(final JSONObject mObject) {
        //Listen for the new token
        tHelper.setListener(new tokenListener() {
            @Override
            public void newToken(String token) {
                // The token is stored before the link is built from mObject on the next line.
                mToken = token;
                sendCodeToServer(getSecureLink(mObject, false));
            }

            @Override
            public void error(Throwable e) {
                // No progress was started on this path, so there is nothing to stop.
                UIToaster("اشکال در ارتباط");
            }
        });
        //Get Token
        tHelper.getToken();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 comes from the pre-KitKat picker and 3 from the document picker; both are
        // set in changePicture.
        if (resultCode == Activity.RESULT_OK) {
            Actionbar_ProgressBar.StartProgress(getActivity());
            if (requestCode == 2) {

                System.out.println("SELECT_IMAGE");

                Uri selectedImageUri = data.getData();
                selectedPath = getPath(selectedImageUri);

                System.out.println("IMAGE Path : " + selectedPath);
            }

            if (requestCode == 3) {

                Uri originalUri = data.getData();

                // Only the read/write grant bits are kept, since those are the only ones
                // takePersistableUriPermission accepts.
                final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getActivity().getContentResolver().takePersistableUriPermission(originalUri, takeFlags);

                selectedPath = getPath(originalUri);

                System.out.println("SELECT_AUDIO Path KITKAT : " + selectedPath);

                try {
                    Cursor cursor;
                    String wholeID = data.getData().getLastPathSegment();
                    // A document id has the form "type:number", e.g. "image:42" gives "42".
                    // Without a colon the index throws, a toast is shown, and the path from
                    // getPath is kept.
                    String id = wholeID.split(":")[1];
                    String[] column = {MediaStore.Images.Media.DATA};
                    String sel = MediaStore.Images.Media._ID + "=" + id;
                    Uri uri = getUri();
                    cursor = getContentResolver().
                            query(uri, column, sel, null, null);

                    // With no matching row, selectedPath keeps the value from getPath.
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(column[0]);
                        selectedPath = cursor.getString(columnIndex);

                    }
                    cursor.close();
                } catch (Exception ex) {
                    //Executed when exception occur.
                    Toast.makeText(getActivity(), "Failed to get image", Toast.LENGTH_LONG).show();
                }

                System.out.println("SELECT_AUDIO Path KITKAT 222 : " + selectedPath);
            }

            // The upload starts for any OK result and sends whatever selectedPath holds.
            HttpUploader uploader = new HttpUploader();
            String UserId = mPreference.getUserId();
            uploader.setButton(new ActionProcessButton(getActivity()));
            String url = getString(R.string.URL_ChangeProfilePicture) + UserId;
            uploader.setUploadPath(url);
            uploader.setListener(new HttpUploader.UploadListener() {
                @Override
                public void onComplete(ActionProcessButton v, String response) {
                    Actionbar_ProgressBar.StopProgress(getActivity());
                    Log.d(TAG, response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        // A missing "result" or "img" throws and ends in onError(null, null).
                        if (obj.getString("result").equals("true")) {
                            UIToaster("عکس پروفایل با موفقیت تغییر یافت");
                            // The URL is trimmed before it is stored. profilePicture trims again
                            // when it loads.
                            mPreference.setProfileAvatar(obj.getString("img").trim());
                            setProfileAvater();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This sets an ImageView, so it runs on the UI thread.
                                    profilePicture();
                                }
                            });
                        } else {
                            UIToaster("اشکال در ارتباط با سرور");
                        }
                    } catch (JSONException e) {
                        onError(null, null);
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(ActionProcessButton v, Throwable throwable) {
                    Actionbar_ProgressBar.StopProgress(getActivity());
                    UIToaster("اشکال در بارگذاری ...");
                }
            });
            uploader.execute(selectedPath);
            UIToaster("در حال بارگذاری ...");
        }
    }

    /*
    * For choosing date
    * */
    public void choosingDate(View v) {
        // The clicked button is kept so onDateSet can write the chosen date onto it.
        timeButton = (Button) v;
        // Id 1 is passed back as the id argument of onDateSet.
        final DatePickerDialog dp = DatePickerDialog.newInstance(this, 1, false);
        //Setting font byekan
        dp.setTypeFace(FONT_BYEKAN);
        com.afkar.sundatepicker.tool.JDF jdf = new com.afkar.sundatepicker.tool.JDF();
        // The picker opens on today's date in the Iranian calendar.
        date dateBegin = new date(jdf.getIranianYear(), jdf.getIranianMonth(), jdf.getIranianDay());
        //Setting date begin(event day)
        dp.setInitialDate(dateBegin.year, dateBegin.month, dateBegin.day);
        dp.setMainColor(0xffd3006d);
        //Setting calendar year range
        dp.setYearRange(1320, 1394);
        //Show dialog
        dp.show(getSupportFragmentManager(), "");
    }

    /*
    * Method for Signing out from profile
    * */
    public void SignOut(View v) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this, "خروج از حساب کاربری", "خروج");
        builder.darkTheme(false);
        //Setting font
        builder.typeface(FONT);
        //setting colors and texts
        builder.titleColor(Color.BLACK);
        //Title text size
        builder.titleTextSize(20);
        //Setting subtitle of dialog
        builder.content("آیا مایل به خروج از حساب کاربری خود می باشید؟");
        //Minor title text for button
        builder.negativeText(setFace.string("بی خیال", null));
        //Aligning text
        builder.contentAlignment(BaseDialog.Alignment.RIGHT);
        //Color of buttons
        builder.positiveColor(getResources().getColor(R.color.red_error));
        //Set dialog texts are in Right-to-Left style
        builder.rightToLeft(true);
        final CustomDialog customListDialog = builder.build();
        customListDialog.setClickListener(new CustomDialog.ClickListener() {
            @Override
            public void onConfirmClick() {
                //Close profile details dialog
                customListDialog.cancel();
                //Clearing every detial setted by user
                mPreference.setUserId("0");
                mPreference.setProfileName("مهمان");
                mPreference.setProfileFamilyName("");
                mPreference.setUserName("");
                mPreference.setProfileBirthday("");
                mPreference.setProfileAddress("");
                mPreference.setProfileNumber("");
                mPreference.setProfileCity("");
                //Clearing profile picture
                mPreference.setProfileAvatar("");

                //Go to the sign page
                Intent go = new Intent(getActivity(), Activity_Sign.class);
                //Start given avtivity
                getActivity().startActivity(go);
                //Finish this activity
                finish();
            }

            @Override
            public void onCancelClick() {
                customListDialog.cancel();
            }
        });

        //Show dialog
        customListDialog.show();

    }


    /*
    * For choosing profile picture
    * */
    public void changePicture(View v) {
        // Before KitKat, ACTION_GET_CONTENT returns with code 2. From KitKat on,
        // ACTION_OPEN_DOCUMENT returns with code 3, and its URI can take a persistable permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Choose"), 2);

        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, 3);

        }

    }

    /*
    * After choosing date by user this method contain its response
    * */
    @Override
    public void onDateSet(int id, Calendar calendar, int year, int month, int day) {
        // Once set, this stays true for the life of the activity, so every later confirm sends
        // dateEnglish.
        dateProfileEdited = true;
        dateProfile = new date(year, month, day);
        // This replaces the "now" calendar from the constructor with the picker's calendar.
        dateProfile.setDate(year, month, day, calendar);
        JDF mJdf = new JDF();
        mJdf.setIranianDate(dateProfile.year, dateProfile.month, dateProfile.day);
        // The result has no zero padding, e.g. Iranian 1370-1-1 becomes "1991-3-21", the same
        // format that BirthdayCalculator reads.
        dateEnglish = mJdf.getGregorianYear() + "-" + mJdf.getGregorianMonth() + "-" + mJdf.getGregorianDay();
        setFace.Button(timeButton, BirthdayCalculator(dateEnglish), Typeface.createFromAsset(getAssets(), "pFont.ttf"));
    }

    /*
    * Active backarrow if back is pressed
    * */
    @Override
    public void onBackPressed() {
        // Back is routed through backarrow instead of the default finish.
        backarrow(null);
    }

    /*
    *
    * To keep date in one variable.
    *
    * */
    class date {
        //Each date elements like year-month-day. Calendar gets a fully date elements
        int year, month, day;
        Calendar calendar;

        /*
        * Constructor which gets each year-month-day alone
        * Setting calendar to the current time
        * */
        date(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
            // Holds the current time until setDate replaces it.
            calendar = Calendar.getInstance();
        }

        /**
         * Date Setter which sets the date!
         *
         * @param year Date Year
         * @param month Date Month
         * @param day Date Day
         * @param calendar Date Calendar
         */
        void setDate(int year, int month, int day, Calendar calendar) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.calendar = calendar;
        }

        /**
         * Date Getter which gets the date!
         *
         * @return String Date
         */
        String getDate() {
            // Calendar.MONTH is zero-based, so August shows as 7 in the bracketed part.
            return this.year + "/" + this.month + "/" + this.day + "  (" + this.calendar.get(Calendar.YEAR) + "/" + this.calendar.get(Calendar.MONTH) + "/" + this.calendar.get(Calendar.DATE) + ")";
        }
    }

}
