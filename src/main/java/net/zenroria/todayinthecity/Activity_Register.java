/*
 * Registers a new account from the sign-up form, then confirms it with a code the user types into
 * a dialog. signIn checks the fields, locks the form and asks tHelper for a token; the token
 * listener then sends the Register request through register. enterCode follows the same token path
 * with registerMode false, which leads to sendCodeToServer; on success that stores the user in
 * mPreference and leaves the screen. The state shared between steps is the Mobile field, which
 * prefills the code dialog, and the code-entering flag in mPreference, which keeps the code button
 * visible across launches.
 */
package net.zenroria.todayinthecity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.dd.processbutton.iml.ActionProcessButton;
import com.ixvevik.utils.network.jsonReq;

import java.util.ArrayList;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.dbConfig.followData;
import net.zenroria.todayinthecity.dbConfig.likeData;
import net.zenroria.todayinthecity.fragments.BaseSampleActivity;
import net.zenroria.todayinthecity.functions.myPreference;
import net.zenroria.todayinthecity.functions.ixvevikKeyboard;
import net.zenroria.todayinthecity.interfaces.tokenListener;

import org.json.JSONException;
import org.json.JSONObject;

import uk.me.lewisdeane.ldialogs.CustomDialog;

/**
 * The activity's own widgets are always looked up again by id, and every change to them from a
 * network callback goes through runOnUiThread.
 */
public class Activity_Register extends BaseSampleActivity {

    //variables
    String Mobile = "",Pass,User;
    ProgressDialog Progress;
    /**
     * Chooses the exit after a successful verification: return to the caller with result 1, or
     * open the dashboard.
     */
    boolean isFirst = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views use
        // it.
        setTheme(R.style.Theme_Todayincity);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setPublicVariables();
        setupActionBarInSubmitMode();
        // A registration accepted earlier leaves the code-entering flag set, so reopening the
        // screen still offers the code button without registering again.
        if (mPreference.getCodeEnteringStatue()) {
            findViewById(R.id.button_code).setVisibility(View.VISIBLE);
        }
        // getBoolean returns false when the "first" extra is absent, so only callers that pass it
        // get the return-with-result path.
        if (getIntent().getExtras() != null)
            isFirst = getIntent().getExtras().getBoolean("first");

    }

    @Override
    public Context getActivity() {
        // Anonymous listeners call this to get a Context, and the token error handler casts the
        // result back to Activity_Register to reach error and codeError.
        return Activity_Register.this;
    }

    /**
     * Click handler for the register button; the checks run in order: length, non-empty, matching
     * passwords, then digits-only mobile, and the first failure shows one toast.
     */
    public void signIn(View v) {
        Mobile = ((EditText) findViewById(R.id.editText_email)).getText().toString();
        Pass = ((EditText) findViewById(R.id.editText_pass)).getText().toString();
        String PassRepeat = ((EditText) findViewById(R.id.editText_pass_repeat)).getText().toString();
        User = ((EditText) findViewById(R.id.editText_user)).getText().toString();
        // Since Pass and User must be at least three characters here, the empty check below only
        // ever rejects an empty Mobile.
        if (Pass.length() >= 3 && User.length() >= 3) {
            if (!(Mobile.equals("") || Pass.equals("") || User.equals(""))) {
                getAllLikesAndFollows();
                mPreference.getUserId();
                // The email box carries the mobile number. isNumeric returns true for "", so the
                // empty check above is what stops a blank number.
                if (!Pass.equals(PassRepeat)) {
                    UIToaster(getString(R.string.TOAST_PassAreNotTheSame));
                } else if (isNumeric(Mobile)) {
                    // The ENDLESS mode with progress 20 turns the button into a spinner while the
                    // request runs.
                    ActionProcessButton btnSignIn = (ActionProcessButton) findViewById(R.id.button);
                    btnSignIn.setMode(ActionProcessButton.Mode.ENDLESS);
                    btnSignIn.setProgress(20);
                    // The button and all four inputs stay disabled until onComplete or error
                    // re-enables them, which blocks a second submission while one is pending.
                    findViewById(R.id.button).setEnabled(false);
                    findViewById(R.id.editText_email).setEnabled(false);
                    findViewById(R.id.editText_pass).setEnabled(false);
                    findViewById(R.id.editText_pass_repeat).setEnabled(false);
                    findViewById(R.id.editText_user).setEnabled(false);
                    JSONObject mObject = new JSONObject();
                    try {
                        mObject.put("city", mPreference.getCityId());
                        mObject.put("mobile", Mobile);
                        mObject.put("user", User);
                        mObject.put("pass", Pass);
                        // The list order is cFoll, pFoll, eLike, pLike, which matches the indexes
                        // 0 to 3 read here.
                        ArrayList<String> data = secureGetAllLikesAndFollows();
                        mObject.put("cFoll", data.get(0));
                        mObject.put("pFoll", data.get(1));
                        mObject.put("eLike", data.get(2));
                        mObject.put("pLike", data.get(3));
                        // A JSONException is only logged, so the request still goes out with
                        // whatever keys were put before it.
                        mObject.put("encrypt", 1);
                        mObject.put("function", "Register");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // true selects the registration branch in the token listener, which calls
                    // register once a token arrives.
                    getTokenFromServer(mObject, true);
                } else {
                    UIToaster(getString(R.string.TOAST_UNRECOGNIZEDCHARACTER));
                }
            } else {
                UIToaster(getString(R.string.TOAST_FillAllFields));
            }
        } else {
            UIToaster("حداقل طول نام کاربری و رمز عبور سه حرف می باشد");
        }
    }

    /**
     * Sends the registration and handles the reply. The useful fields sit encrypted under "data";
     * the decrypted object carries "result" and, on failure, "msg".
     */
    private void register(JSONObject mObject) {
           jsonReq mj = new jsonReq(getActivity());
           mj.setResponsListner(new jsonReq.responseEventListner() {
               @Override
               public void onComplet(JSONObject result) {
                   try {
                       JSONObject object = tHelper.deCrypt(result.getString("data"));
                       // The result is passed through stripHtml before it is compared, so only a
                       // value that reads exactly "true" after stripping counts as success.
                       if(stripHtml(object.get("result").toString()).equals("true"))
                       {
                           // The flag is saved before the UI update so the code button also shows
                           // on a later onCreate.
                           mPreference.setCodeEnteringStatue(true);
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   findViewById(R.id.button_code).setVisibility(View.VISIBLE);
                                   Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.button_code_appear);
                                   findViewById(R.id.button_code).clearAnimation();
                                   findViewById(R.id.button_code).startAnimation(animation);
                               }
                           });
                           // onComplete re-enables the form and fills the button to 100, while the
                           // code button is revealed with its appear animation.
                           onComplete();
                       }
                       else
                       {
                           error(stripHtml(object.get("msg").toString()));
                       }
                   } catch (JSONException | NullPointerException e) {
                       // A reply lacking a field, or one that fails to decrypt (deCrypt gives
                       // null), opens the form again like a network failure.
                       e.printStackTrace();
                       error("اشکال در ارتباط");
                   }
               }

               @Override
               public void onError(Throwable error) {
                   error.printStackTrace();
                   error("اشکال در ارتباط");
               }
           });
           // getSecureLink is called with true here and with false in the verification path.
           mj.sendGetRequestTo(getSecureLink(mObject, true), null);
       }

    /**
     * There is a single tHelper listener, and each call replaces it. registerMode is captured so
     * that the one token callback picks either the registration request or the verification
     * request.
     */
    private void getTokenFromServer(final JSONObject mObject, final boolean registerMode) {
        tHelper.setListener(new tokenListener() {
            @Override
            public void newToken(String token) {
                // The token is stored before register or getSecureLink runs for the chosen branch.
                mToken = token;
                if(registerMode)
                {
                    register(mObject);
                }
                else
                {
                    sendCodeToServer(getSecureLink(mObject, false));
                }
            }

            @Override
            public void error(Throwable err) {
                if(registerMode)
                {
                    ((Activity_Register)getActivity()).error("اشکال در ارتباط");
                }
                else
                {
                    // In verification mode the keyboard from the code dialog is hidden before the
                    // error is shown on the code button.
                    ixvevikKeyboard.hideKeyboard(getActivity());
                    ((Activity_Register)getActivity()).codeError("اشکال در ارتباط");
                }
            }
        });
        tHelper.getToken();
    }

    /**
     * Builds one slash-separated string of ids, each group led by its label. For example, place
     * likes 3 and 7 with everything else empty give "plike/3,7/elike//pfoll//cfoll/".
     */
    private String getAllLikesAndFollows() {
        String pLike = "plike/";
        String eLike = "elike/";
        String pFoll = "pfoll/";
        String cFoll = "cfoll/";
        DataManager dm;
        dm =  DataManager.getInstance(getActivity());
        if (!dm.isOpen()){
            dm.open();
        }
        // Likes queried with eventId 0 are read for their placeId, and likes queried with placeId
        // 0 for their eventId; follows are split the same way by categoryId and placeId.
        ArrayList<likeData> allPlaceLikes = dm.find(likeData.class,"eventId",0);
        ArrayList<likeData> allEventsLikes = dm.find(likeData.class,"placeId",0);
        ArrayList<followData> allPlacesFollows = dm.find(followData.class,"categoryId",0);
        ArrayList<followData> allCategoriesFollows = dm.find(followData.class,"placeId",0);
        for (int i=0; i<allPlaceLikes.size();i++) {
            pLike += i == 0 ? allPlaceLikes.get(i).getPlaceId() : "," + allPlaceLikes.get(i).getPlaceId();
        }
        for (int i=0; i<allEventsLikes.size();i++) {
            eLike += i == 0 ? allEventsLikes.get(i).getEventId() : "," + allEventsLikes.get(i).getEventId();
        }
        for (int i=0; i<allPlacesFollows.size();i++) {
            pFoll += i == 0 ? allPlacesFollows.get(i).getPlaceId() : "," + allPlacesFollows.get(i).getPlaceId();
        }
        for (int i=0; i<allCategoriesFollows.size();i++) {
            cFoll += i == 0 ? allCategoriesFollows.get(i).getCategoryId() : "," + allCategoriesFollows.get(i).getCategoryId();
        }

        return pLike+"/"+eLike+"/"+pFoll+"/"+cFoll;
    }

    /**
     * Gathers the same four id groups as getAllLikesAndFollows, but without labels, as separate
     * comma-joined strings. An empty table gives "" for its group; for example, place likes 4 and
     * 9 give pLike "4,9".
     */
    private ArrayList<String> secureGetAllLikesAndFollows() {
        ArrayList<String> allData = new ArrayList<String>();
        String pLike = "";
        String eLike = "";
        String pFoll = "";
        String cFoll = "";
        DataManager dm;
        dm =  DataManager.getInstance(getActivity());
        // The DataManager instance is opened only if it is not open already, and this method
        // leaves it open.
        if (!dm.isOpen()){
            dm.open();
        }
        ArrayList<likeData> allPlaceLikes = dm.find(likeData.class,"eventId",0);
        ArrayList<likeData> allEventsLikes = dm.find(likeData.class,"placeId",0);
        ArrayList<followData> allPlacesFollows = dm.find(followData.class,"categoryId",0);
        ArrayList<followData> allCategoriesFollows = dm.find(followData.class,"placeId",0);
        for (int i=0; i<allPlaceLikes.size();i++) {
            pLike += i == 0 ? allPlaceLikes.get(i).getPlaceId() : "," + allPlaceLikes.get(i).getPlaceId();
        }
        for (int i=0; i<allEventsLikes.size();i++) {
            eLike += i == 0 ? allEventsLikes.get(i).getEventId() : "," + allEventsLikes.get(i).getEventId();
        }
        for (int i=0; i<allPlacesFollows.size();i++) {
            pFoll += i == 0 ? allPlacesFollows.get(i).getPlaceId() : "," + allPlacesFollows.get(i).getPlaceId();
        }
        for (int i=0; i<allCategoriesFollows.size();i++) {
            cFoll += i == 0 ? allCategoriesFollows.get(i).getCategoryId() : "," + allCategoriesFollows.get(i).getCategoryId();
        }
        // The add order fixes the indexes that signIn reads: 0 cFoll, 1 pFoll, 2 eLike, 3 pLike.
        allData.add(cFoll);
        allData.add(pFoll);
        allData.add(eLike);
        allData.add(pLike);
        return allData;
    }

    /**
     * Character.isDigit also accepts non-ASCII digits, so "۰۹۱۲" passes as well as "0912", while
     * "0912a" fails at 'a'.
     */
    public boolean isNumeric(String str) {
        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c)) return false;
        }
        return true;
    }

    private void SendToServer(String URL) {
        jsonReq mj = new jsonReq(getActivity()) ;
        mj.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(final JSONObject result) {
                try {
                    if (stripHtml(result.get("result").toString()).equals("true")) {
                        mPreference.setCodeEnteringStatue(true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.button_code).setVisibility(View.VISIBLE);
                                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.button_code_appear);
                                findViewById(R.id.button_code).clearAnimation();
                                findViewById(R.id.button_code).startAnimation(animation);
                            }
                        });
                        onComplete();
                    } else {
                        error(stripHtml(result.get("msg").toString()));
                    }
                }
                    catch (JSONException e)
                {
                    e.printStackTrace();
                    error("اشکال در ارتباط");
                }
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                error("اشکال در ارتباط");
            }
        });
        mj.sendGetRequestTo(URL, null);
    }

    /**
     * Click handler for the code button. It opens a right-to-left dialog, prefilled with the last
     * mobile entered in signIn ("" if signIn has not run in this instance), where the user types
     * the received code.
     */
    public void enterCode(View v) {

        CustomDialog.Builder builder = new CustomDialog.Builder(this, "ثبت کد ثبت نام", "ارسال");
        builder.darkTheme(false);
        builder.typeface(FONT_BYEKAN);
        builder.titleColor(Color.BLACK);
        builder.titleTextSize(20);
        builder.rightToLeft(true);
        final CustomDialog customListDialog = builder.build();
        View customView = View.inflate(getActivity(), R.layout.customdialogcontent_registercode, null);
        ((EditText) customView.findViewById(R.id.editText_phone)).setText(Mobile);
        customListDialog.setCustomView(customView);
        customListDialog.setClickListener(new CustomDialog.ClickListener() {
            @Override
            public void onConfirmClick() {
                // Both fields are read from the dialog's custom view: editText holds the code and
                // editText_phone the number, which the user may change.
                String Peygham = ((EditText) customListDialog.findViewById(R.id.editText)).getText().toString();
                String Number = ((EditText) customListDialog.findViewById(R.id.editText_phone)).getText().toString();
                // Both values must be non-empty; otherwise the dialog stays open and a toast asks
                // for the code.
                if (!Peygham.equals("") && !Number.equals("")) {
                    JSONObject jsonObject = new JSONObject();
                    try
                    {
                        jsonObject.put("mobile",Number);
                        jsonObject.put("code",Peygham);
                        jsonObject.put("function","RegisterVerification");
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // false sends the token callback to sendCodeToServer, so the dialog can close
                    // at once while the reply arrives later.
                    getTokenFromServer(jsonObject, false);
                    customListDialog.cancel();
                } else {
                    Toast.makeText(getActivity(), R.string.TOAST_CodeFieldCantBeEmpty, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelClick() {
           }
        });
        customListDialog.show();

    }

    /**
     * The code button is locked with a spinner until success leaves the screen or codeError
     * re-enables it.
     */
    private void sendCodeToServer(String Link) {
        ixvevikKeyboard.hideKeyboard(getActivity());
        ActionProcessButton btnCode = (ActionProcessButton) findViewById(R.id.button_code);
        btnCode.setMode(ActionProcessButton.Mode.ENDLESS);
        btnCode.setProgress(20);
        // The code button stays disabled until codeError re-enables it; on success the activity
        // finishes instead.
        findViewById(R.id.button_code).setEnabled(false);
        jsonReq mj = new jsonReq(getActivity());
        mj.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject result) {
                try {
                    // This reply is read as plain JSON, not through tHelper.deCrypt as in
                    // register.
                    if (stripHtml(result.get("result").toString()).equals("true")) {
                        myPreference.setGuestMode(getActivity(), false);
                        mPreference.setCodeEnteringStatue(false);
                        // A missing user field or key throws a JSONException, which is handled by
                        // the catch below, so nothing after it is stored. Values are saved only
                        // when all three are present.
                        JSONObject data = result.getJSONObject("user");
                        String userId = data.getString("user_id");
                        String number = stripHtml(data.getString("mobile_number"));
                        String userName = stripHtml(data.getString("username"));
                        mPreference.setUserId(userId);
                        mPreference.setUserName(userName);
                        mPreference.setProfileNumber(number);
                        // The progress update is posted to the UI thread because this callback may
                        // not run there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ActionProcessButton) findViewById(R.id.button_code)).setProgress(100);
                            }
                        });
                        myPreference.setGuestMode(getActivity(), false);
                        // After saving the user, either return result 1 to the caller that passed
                        // "first" or open the dashboard; in both cases this activity finishes with
                        // the fade transition.
                        if (isFirst)
                        {
                            setResult(1);
                            overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);
                            finish();
                        }
                        else
                        {
                            Intent go = new Intent(getActivity(), Activity_Dashboard.class);
                            startActivity(go);
                            overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);
                            finish();
                        }

                    } else {
                        codeError(stripHtml(result.get("msg").toString()));
                    }
                }
                catch(JSONException e)
                {
                    UIToaster("PROBLEM IN CONNECTION");
                    codeError("اشکال در ارتباط");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                UIToaster("PROBLEM IN CONNECTION");
                codeError("اشکال در ارتباط");
            }
        });
        mj.sendGetRequestTo(Link, null);
    }

    /**
     * Runs after a successful registration: it unlocks the inputs so the user can edit and
     * resubmit, and shows the button as complete.
     */
    private void onComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.button).setEnabled(true);
                findViewById(R.id.editText_email).setEnabled(true);
                findViewById(R.id.editText_pass).setEnabled(true);
                findViewById(R.id.editText_user).setEnabled(true);
                findViewById(R.id.editText_pass_repeat).setEnabled(true);
                ((ActionProcessButton) findViewById(R.id.button)).setProgress(100);
            }
        });
    }

    /**
     * Unlocks the form and shows peygham on the register button in its error state, then returns
     * the button to normal after 2000 ms.
     */
    private void error(final String peygham) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.button).setEnabled(true);
                findViewById(R.id.editText_email).setEnabled(true);
                findViewById(R.id.editText_pass).setEnabled(true);
                findViewById(R.id.editText_user).setEnabled(true);
                findViewById(R.id.editText_pass_repeat).setEnabled(true);
                ((ActionProcessButton) findViewById(R.id.button)).setErrorText(peygham);
                ((ActionProcessButton) findViewById(R.id.button)).setProgress(-1);
                // The Handler is created inside a runnable that runs on the UI thread, so it binds
                // to the main looper and the delayed reset runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ActionProcessButton) findViewById(R.id.button)).setProgress(0);
                            }
                        });

                    }
                }, 2000);

            }
        });
    }

    /**
     * The code-button counterpart of error: it re-enables the button, shows peygham as the error
     * text, and resets the button to normal after 2000 ms.
     */
    private void codeError(final String peygham) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the code button is re-enabled, because the registration inputs are not
                // locked during verification.
                findViewById(R.id.button_code).setEnabled(true);
                ((ActionProcessButton) findViewById(R.id.button_code)).setErrorText(peygham);
                ((ActionProcessButton) findViewById(R.id.button_code)).setProgress(-1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ActionProcessButton) findViewById(R.id.button_code)).setProgress(0);
                            }
                        });

                    }
                }, 2000);

            }
        });
    }

}
