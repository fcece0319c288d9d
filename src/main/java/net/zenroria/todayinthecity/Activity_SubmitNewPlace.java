/*
 * Collects a new place from the user (category, title, description, address, phone, map point and
 * up to five images) and submits it to the server. Each image button opens a system picker, and
 * onActivityResult resolves the picked file path and uploads it at once with HttpUploader, storing
 * the returned image name in pictureAdress at that button's slot. The map screen started by
 * mapView hands back a point that is kept in geoPointPlace. sendDataToServer checks the form and
 * packs it into JSON, fetches a token through tHelper, and only then sends the GET request built
 * by getSecureLink.
 */
package net.zenroria.todayinthecity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.processbutton.iml.ActionProcessButton;
import com.ixvevik.utils.network.jsonReq;
import com.ixvevik.utils.persian.setFace;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.dbConfig.drawerData;
import net.zenroria.todayinthecity.fragments.BaseSampleActivity;
import net.zenroria.todayinthecity.functions.HttpUploader;
import net.zenroria.todayinthecity.interfaces.tokenListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_SubmitNewPlace extends BaseSampleActivity {
    SmoothProgressBar mProgressBar1;
    private static final String TAG = "Activity_SubmitNewPlace";
    String selectedPath;
    ActionProcessButton pictureButton;
    int Width = 0, Height = 0;
    /**
     * Spinner position of the chosen category, used directly as an index into allCats because
     * SpinnerFiller builds the labels in the same order.
     */
    int selectedGroup = 0;
    private static final int REQUEST_LOCATION = 1;

    /**
     * Request code for the pre-4.4 GET_CONTENT picker. The ACTION_OPEN_DOCUMENT path uses
     * SELECT_IMAGE_KITKAT instead.
     */
    private static final int SELECT_IMAGE = 2;
    // android 4.4+
    private static final int SELECT_IMAGE_KITKAT = 3;
    String Name = "";
    String Tozih = "";
    String Phone = "";
    String Address = "";
    ArrayList<drawerData> allCats = new ArrayList<>();
    private String ALLOWED_URI_CHARS = "_+-";
    /**
     * Slot code of the last tapped image button: poster is 1, pic1 is 2 and so on up to pic5 at 6,
     * or -1 before any tap.
     */
    int chosenSlot = -1;

    //Data
    ArrayList<String> pictureAdress = new ArrayList<>();
    int areaId = -1;
    /**
     * Default city id, replaced in onCreate by the stored preference.
     */
    int cityID = 9;
    /**
     * Map point returned by the location screen; it stays empty until a point is picked, and an
     * empty value blocks submission.
     */
    String geoPointPlace = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views inflated from the
        // layout.
        setTheme(R.style.Theme_Todayincity);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submitnewplace);
        setupActionBarInSubmitMode();

        setPublicVariables();

        mProgressBar1 = (SmoothProgressBar) findViewById(R.id.progressbar);
        mProgressBar1.setSmoothProgressDrawableInterpolator(new AccelerateDecelerateInterpolator());
        // The bar animates while the categories load and is hidden again by stopProgressbar once
        // the spinner is filled.
        mProgressBar1.progressiveStart();

        Setface();
        cityID = mPreference.getCityId();

        SpinnerFiller();

        stopProgressbar();
        View.OnClickListener buttonListeners = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kept in a field because onActivityResult needs the tapped button later to show
                // upload progress on it.
                pictureButton = (ActionProcessButton) view;
                if (view.getTag().equals("poster")) {
                    chosenSlot = 1;
                }
                if (view.getTag().equals("pic1")) {
                    chosenSlot = 2;
                }
                if (view.getTag().equals("pic2")) {
                    chosenSlot = 3;
                }
                if (view.getTag().equals("pic3")) {
                    chosenSlot = 4;
                }
                if (view.getTag().equals("pic4")) {
                    chosenSlot = 5;
                }
                if (view.getTag().equals("pic5")) {
                    chosenSlot = 6;
                }
                ////Android 4.4-
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    // Below Android 4.4 the GET_CONTENT chooser is used, and its result comes back
                    // with SELECT_IMAGE.
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Choose"), SELECT_IMAGE);
                }
                /////Android4.4+
                else {
                    // From 4.4 on, OPEN_DOCUMENT limited to openable images is used, so the
                    // returned URI can be given persistent read access in onActivityResult.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(intent, SELECT_IMAGE_KITKAT);
                }
            }
        };
        findViewById(R.id.button).setOnClickListener(buttonListeners);
        findViewById(R.id.button_pic_1).setOnClickListener(buttonListeners);
        findViewById(R.id.button_pic_2).setOnClickListener(buttonListeners);
        findViewById(R.id.button_pic_3).setOnClickListener(buttonListeners);
        findViewById(R.id.button_pic_4).setOnClickListener(buttonListeners);

        //set defult data to images
        pictureAdress.add("");
        // Five empty entries are seeded so that set(slot - 1, ...) after an upload replaces an
        // existing index and sendDataToServer can read indices 0 to 4. An empty entry means no
        // image in that slot.
        pictureAdress.add("");
        pictureAdress.add("");
        pictureAdress.add("");
        pictureAdress.add("");


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and map screens change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_LOCATION) {
                Bundle mapInfo = data.getExtras();
                // An empty point from the map screen leaves any earlier point in place.
                if (!mapInfo.getString("point").equals("")) {
                    geoPointPlace = mapInfo.getString("point");
                }
            } else {//upload pictures
                // Every OK result other than REQUEST_LOCATION is treated as a picked image and is
                // uploaded below.
                if (requestCode == SELECT_IMAGE) {
                    System.out.println("SELECT_IMAGE");
                    Uri selectedImageUri = data.getData();
                    selectedPath = getPath(selectedImageUri);
                    System.out.println("IMAGE Path : " + selectedPath);
                }
                if (requestCode == SELECT_IMAGE_KITKAT) {
                    Uri originalUri = data.getData();

                    // Only the read and write grant bits of the result are kept, because
                    // takePersistableUriPermission accepts only those flags.
                    final int takeFlags = data.getFlags()
                            & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // Persisting the grant keeps the document readable after this result returns,
                    // while the upload runs in the background.
                    getActivity().getContentResolver().takePersistableUriPermission(originalUri, takeFlags);
                    selectedPath = getPath(originalUri);
                    System.out.println("SELECT_AUDIO Path KITKAT : "
                            + selectedPath);
                    // Looks the image up in MediaStore by its document id and replaces the getPath
                    // result with the file path stored in the DATA column.
                    try {
                        String wholeID = data.getData().getLastPathSegment();
                        // A last segment such as "image:42" yields id "42", which is used in the
                        // _ID selection.
                        String id = wholeID.split(":")[1];
                        String[] column = {MediaStore.Images.Media.DATA};
                        Uri uri = getUri();
                        Cursor cursor = getContentResolver().query(uri,
                                column, MediaStore.Images.Media._ID + "=" + id, null, null);
                        // If no row matches, the path from getPath is kept.
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor
                                    .getColumnIndex(MediaStore.Images.Media.DATA);
                            selectedPath = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    } catch (Exception e) {
                        // On any failure here the path from getPath is kept and is still uploaded.
                        Toast.makeText(getActivity(),
                                "Failed to get image", Toast.LENGTH_LONG).show();
                    }
                    System.out.println("SELECT_AUDIO Path KITKAT 222 : "
                            + selectedPath);
                }
                // SEND PIC TO SERVER
                // The slot is taken now: another button may be tapped before this upload ends.
                final int slot = chosenSlot;
                // The uploader posts to the URL_Upload address and reports back to the listener
                // with the button it was given.
                HttpUploader uploader = new HttpUploader();
                uploader.setUploadPath(getString(R.string.URL_Upload));
                uploader
                        .setListener(new HttpUploader.UploadListener() {
                            @Override
                            public void onComplete(ActionProcessButton v,
                                                   String result) {
                                JSONObject mObject;
                                try {
                                    // The server reply must be a JSON object with an "img" field;
                                    // that name is what sendDataToServer later sends.
                                    mObject = new JSONObject(result);

                                    onCompleteProgressButton(v);
                                    // store the uploaded image in the slot of the chosen button;
                                    // a "pic2" upload (code 3) lands at index 2.
                                    pictureAdress.set(slot - 1, mObject.getString("img"));
                                } catch (JSONException e) {
                                    // A reply that is not JSON or has no "img" field goes to
                                    // onError, so the slot keeps its earlier value.
                                    onError(v, new Throwable());
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ActionProcessButton v,
                                                Throwable error) {
                                error(v, "مشکل در آپلود");
                            }
                        });
                uploader.setButton(pictureButton);
                // Progress 1 shows the button as busy, and it stays disabled while the upload
                // runs.
                pictureButton.setProgress(1);
                pictureButton.setEnabled(false);

                ArrayList<String> imagePathArray = new ArrayList<String>();
                imagePathArray
                        .add(selectedPath);

                // Exactly one path is passed, so each pick makes one upload.
                uploader.execute(imagePathArray.toArray(new String[imagePathArray
                        .size()]));

            }
        }
    }

    /*
    #################################################################################################################
    #						FUNCTIONS
    #################################################################################################################
    */
    private void SpinnerFiller() {
        // The database stays open across the loop because the parent lookups in find need it.
        DataManager dm = DataManager.getInstance(getActivity());
        dm.open();
        allCats = dm.getAll(drawerData.class);

        // daste is filled in allCats order, so spinner position i labels allCats.get(i).
        String[] daste = new String[allCats.size()];
        for (int i = 0; i < allCats.size(); i++) {
            if (allCats.get(i).getParentID() == 0) {
                daste[i] = allCats.get(i).getTitle();
            } else {
                // A child's label is prefixed with its parent's title, found by matching
                // CategoryId to the child's parent id. For example, parent "Food" and child "Cafe"
                // give "Food - Cafe".
                daste[i] = dm.find(drawerData.class, "CategoryId", allCats.get(i).getParentID()).get(0).getTitle() + " - " + allCats.get(i).getTitle();
            }
        }
        if (dm.isOpen())
            dm.close();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, daste);

        ((Spinner) findViewById(R.id.spinner)).setAdapter(adapter);
        ((Spinner) findViewById(R.id.spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Only the position is stored; the category id is read from allCats when the form
                // is submitted.
                selectedGroup = position;
                Log.d(TAG, "selectedGroup= " + selectedGroup);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private void stopProgressbar() {
        // Posted to the UI thread because view changes must run there; it hides the bar and shows
        // the form's scroll view.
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
        setFace.TextView((TextView) findViewById(R.id.textView), null, FONT_BYEKAN);
    }

    public void sendDataToServer(View v) {
        // A zero user id stops the submission with a toast before any field is read.
        if (Integer.valueOf(mPreference.getUserId()) == 0) {
            UIToaster("اشتراک مکان تنها برای اعضا امکان پذیر است");
            return;
        }
        // Uses the spinner position against allCats, the same list the labels were built from.
        int CategoryID = allCats.get(selectedGroup).getCategoryId();
        String Title = ((EditText) findViewById(R.id.editText_name)).getText().toString();
        String Tozihat = ((EditText) findViewById(R.id.editText_tozihat)).getText().toString();
        String Address = ((EditText) findViewById(R.id.editText_address)).getText().toString();
        String Phone = ((EditText) findViewById(R.id.editText_telephone)).getText().toString();
        int Nahie = areaId;
        String geoPoint = geoPointPlace;
        // Every text field and the map point must be non-empty, and the category id and area must
        // be non-zero; otherwise a toast asks for all fields and nothing is sent.
        if (CategoryID == 0 || Nahie == 0 || Title.equals("") || Tozihat.equals("") || Address.equals("") ||
                Phone.equals("") || geoPoint.equals("")) {
            UIToaster(getString(R.string.TOAST_FillAllFields));
            return;
        }

        String Images = "";
        // Non-empty slots are joined in slot order, each followed by a comma. For example, names
        // "a.jpg" at index 0 and "b.jpg" at index 2 give "a.jpg,b.jpg,".
        for (int i = 0; i < 5; i++) {
            Images += pictureAdress.get(i).equals("") ? "" : pictureAdress.get(i) + ",";
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city", cityID);
            jsonObject.put("image", Images);
            jsonObject.put("coordinate", geoPoint);
            jsonObject.put("address", Address);
            jsonObject.put("desc", Tozihat);
            jsonObject.put("tel", Phone);

            jsonObject.put("title", Title);
            jsonObject.put("categoryId", CategoryID);
            jsonObject.put("userId", mPreference.getUserId());
            // Because a zero user id returned earlier, this always writes "user" here.
            jsonObject.put("usertype", Integer.valueOf(mPreference.getUserId()) == 0 ? "guest" : "user");
            jsonObject.put("function", "set_place");

        } catch (JSONException jError) {
            jError.printStackTrace();
        }

        // The request is sent only after a token arrives, inside the listener set in
        // getTokenFromServer.
        getTokenFromServer(jsonObject);

    }

    private void getTokenFromServer(final JSONObject mObject) {
        // The listener is set before getToken is called so the reply is not missed. A new token is
        // stored in mToken before getSecureLink builds the URL from mObject.
        tHelper.setListener(new tokenListener() {
            @Override
            public void newToken(String token) {
                mToken = token;
                SendSubmitDataToServer(getSecureLink(mObject, false));
            }

            @Override
            public void error(Throwable err) {
                UIToaster("اشکال در ارتباط با سرور");
                // Without a token the place cannot be sent, so the screen is closed after the
                // toast.
                finish();
            }
        });
        tHelper.getToken();
    }

    private String farsiUrlEncoder(String usernameTxt) {
        String result = "";
        try {
            // Newlines become "+-" before encoding, so a line break ends up as "%2B-" in the
            // encoded text.
            usernameTxt = usernameTxt.replace("\n", "+-");
            result = URLEncoder.encode(usernameTxt, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            usernameTxt = usernameTxt.replace("\n", "+-");
            // If UTF-8 is unavailable, the text is returned with only the newline replacement and
            // no encoding.
            result = usernameTxt;
        }
        return result;
    }

    private void SendSubmitDataToServer(String URL) {
        // The submit button is disabled and set to endless progress so it cannot be tapped again
        // while the request is pending.
        findViewById(R.id.button_submit).setEnabled(false);
        ((ActionProcessButton) findViewById(R.id.button_submit)).setMode(ActionProcessButton.Mode.ENDLESS);
        ((ActionProcessButton) findViewById(R.id.button_submit)).setProgress(1);
        jsonReq mj = new jsonReq(getActivity());
        //set all value gained from jsonRequest
        mj.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject result) {
                try {
                    // A "result" of "true" closes the screen. Any other value shows the server's
                    // "msg" through error on the submit button.
                    if (result.getString("result").equals("true")) {
                        UIToaster("مکان مورد نظر در سیستم ثبت شد");
                        finish();
                    } else {
                        error((ActionProcessButton) findViewById(R.id.button_submit), result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                error((ActionProcessButton) findViewById(R.id.button_submit), "اشکال در ارتباط");
            }
        });
        // The whole payload travels in the URL built by getSecureLink, sent as a GET with no body.
        mj.sendGetRequestTo(URL, null);


    }

    public void mapView(View v) {
        // The map screen's result returns with REQUEST_LOCATION, and onActivityResult reads its
        // "point" extra.
        Intent i = new Intent(getActivity(), samplemap.class);
        startActivityForResult(i, REQUEST_LOCATION);
    }
}
