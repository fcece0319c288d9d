/*
 * Runs the sign-in screen: password login, a two-step password recovery, and a jump to
 * registration. Each server action first asks tHelper for a token in getTokenFromServer, and a
 * type code then picks the request: 1 for login, 2 to ask for a recovery code, 3 to send that code
 * with a new password. A successful login or password reset stores the profile in mPreference and
 * takes the user out of guest mode. The screen then either returns result 1 to its caller, when it
 * was started with the "first" extra, or opens the dashboard. The login button's progress and
 * disabled state are set in signIn and undone by onComplete or error.
 */
package net.zenroria.todayinthecity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.processbutton.iml.ActionProcessButton;
import com.ixvevik.utils.network.jsonReq;
import com.ixvevik.utils.persian.setFace;

import java.util.ArrayList;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.dbConfig.followData;
import net.zenroria.todayinthecity.dbConfig.likeData;
import net.zenroria.todayinthecity.fragments.BaseSampleActivity;
import net.zenroria.todayinthecity.functions.Actionbar_ProgressBar;
import net.zenroria.todayinthecity.functions.tokenHelper;
import net.zenroria.todayinthecity.interfaces.tokenListener;
import net.zenroria.todayinthecity.jsonParser.parserLikesAndFollows;

import org.json.JSONException;
import org.json.JSONObject;

import uk.me.lewisdeane.ldialogs.CustomDialog;

public class Activity_Sign extends BaseSampleActivity {
    /**
     * Loaded once in onCreate and reused by both dialogs and the toasts, so ForgetPassword and
     * enterForgetCode depend on onCreate having run.
     */
    Typeface FONT;
    ProgressDialog Progress;
    /**
     * Captured in signIn and read later by both Login callbacks, which store this typed name as
     * the user name rather than a name from the reply.
     */
    String userName;
    /**
     * Set from the "first" extra. When true, a successful login or reset finishes with result 1
     * instead of opening the dashboard.
     */
    boolean isFirst = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before setContentView so the layout inflates with it.
        setTheme(R.style.Theme_Todayincity);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        setPublicVariables();
        // One shared helper serves every request. getTokenFromServer sets a new listener on it for
        // each action.
        tHelper=new tokenHelper(getActivity());
        setupActionBarInSubmitMode();
        // A returning user finds the saved name already filled in, with focus moved to the
        // password field.
        if (! mPreference.getUserName().equals("")){
            ((EditText)findViewById(R.id.editText_username)).setText(mPreference.getUserName());
            findViewById(R.id.editText_Password).requestFocus();
        }

        Progress=new ProgressDialog(getActivity());
        Progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        Progress.setMessage("PLZ WAIT...");

        FONT=Typeface.createFromAsset(getActivity().getAssets(), "fonts/b_yekan.TTF");

        setFace.TextView((TextView)this.findViewById(R.id.textView),null,FONT);
        setFace.Button((Button) (this.findViewById(R.id.button)), null, FONT);

        // The flag is set in sendCodeToServer once a recovery code has been sent, and cleared in
        // sendNewPassToServer after a successful reset, so the code-entry button survives a
        // restart of the screen until the code is used.
        if (mPreference.getForegetCodeEnteringStatue()){
            findViewById(R.id.button_code).setVisibility(View.VISIBLE);
        }

        // Without extras isFirst stays false. Bundle.getBoolean also gives false when the key is
        // absent.
        if (getIntent().getExtras()!=null){
            isFirst=getIntent().getExtras().getBoolean("first");
        }
    }



    /**
     * Character.isDigit accepts Unicode digits, not only ASCII ones, so Arabic-Indic digits pass
     * too. An empty string gives true because the loop never runs, but the caller has already
     * rejected empty input.
     */
    public boolean isNumeric(String str)
    {
        for (char c : str.toCharArray())
        {
          if (!Character.isDigit(c)) return false;
        }
        return true;
    }
    /**
     * Shows a dialog that collects a user name and an email or mobile number, then sends a RegPass
     * request through token type 2. The dialog closes only after a request is started, so invalid
     * input leaves it open for correction.
     */
    public void ForgetPassword(View v){
        final CustomDialog customListDialog;
        CustomDialog.Builder builder = new CustomDialog.Builder(this, "فراموشی رمز عبور", "ارسال");

            builder.darkTheme(false);

        builder.typeface(FONT);
        builder.titleColor( Color.BLACK);
        builder.titleTextSize(20);

            builder.rightToLeft(true);


        customListDialog = builder.build();

        View customView = View.inflate(getActivity(), R.layout.customdialogcontent_forgetpassword, null);
        ((EditText)customView.findViewById(R.id.editText)).setText(mPreference.getUserName());
        customListDialog.setCustomView(customView);
        customListDialog.setClickListener(new CustomDialog.ClickListener() {

            @Override
            public void onConfirmClick() {
                String username=((EditText)customListDialog.findViewById(R.id.editText)).getText().toString();
                String Number=((EditText)customListDialog.findViewById(R.id.editText_phone)).getText().toString();

                if (!username.equals("") && !Number.equals("")){
                    // Any "@" makes the value an email, so "a@b" goes out as mail with mobile
                    // empty. Both keys are always sent, with the unused one empty.
                    if (Number.contains("@")){//email
                        JSONObject mObject=new JSONObject();
                        try {
                            mObject.put("username", username);
                            mObject.put("mail", Number);
                            mObject.put("mobile","");
                            mObject.put("function", "RegPass");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getTokenFromServer(mObject, 2);
                    }else{
                        // A non-email value must be all digits. For example "0912x" shows the
                        // toast and returns before cancel, so the dialog stays open.
                        if(!isNumeric(Number)) {
                            Toast.makeText(getActivity(), setFace.string(getString(R.string.TOAST_UNRECOGNIZEDCHARACTER),FONT), 1500).show();
                            return;
                        }

                        JSONObject mObject=new JSONObject();
                        try {
                            mObject.put("username", username);
                            mObject.put("mobile", Number);
                            mObject.put("mail","");
                            mObject.put("function", "RegPass");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getTokenFromServer(mObject,2);
                    }


                    // Reached only on a branch that started a request, so the dialog closes after
                    // the token fetch has begun.
                    customListDialog.cancel();
                }else{
                    UIToaster(getString(R.string.TOAST_FillAllFields));
                }

            }

            @Override
            public void onCancelClick() {
            }


        });
        customListDialog.show();
    }

    private String makeLink(String userName, String Pass){
        return "";
    }


        /**
         * Sends the recovery-code request as a plain GET and reads the reply without decrypting
         * it. The reply's result is compared as text after stripHtml, so either JSON true or the
         * string "true" counts as success. On success it remembers that a code is pending and
         * reveals the code-entry button. Otherwise it toasts the server's msg.
         */
        private void sendCodeToServer(String URL){

            jsonReq mj=new jsonReq(getActivity(),15000);

            mj.setResponsListner(new jsonReq.responseEventListner() {
                @Override
                public void onComplet(JSONObject result) {
                    // Both the success and failure paths stop the action bar progress started
                    // before the request, so it cannot keep spinning.
                    Actionbar_ProgressBar.StopProgress(getActivity());
                    try {

                        Log.i("DevLog", " res title " + result.get("result"));
                        String resultText = stripHtml(result.get("result").toString());
                        if (resultText.equals("true")){
                            mPreference.setForgetCodeEnteringStatue(true);

                            // View changes are posted with runOnUiThread so they happen on the UI
                            // thread whatever thread delivers the reply.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.button_code).setVisibility(View.VISIBLE);

                                    Animation animation;
                                    animation = AnimationUtils.loadAnimation(getActivity(), R.anim.button_code_appear);
                                    // Clearing first makes a second successful request restart the
                                    // appear animation instead of leaving the previous one in
                                    // place.
                                    findViewById(R.id.button_code).clearAnimation();
                                    findViewById(R.id.button_code).startAnimation(animation);
                                }
                            });

                        }else//error
                            UIToaster(stripHtml(result.get("msg").toString()));


                    } catch (JSONException e) {
                        e.printStackTrace();
                        UIToaster("اشکال در ارتباط");
                    }
                }

                @Override
                public void onError(Throwable error) {
                    Actionbar_ProgressBar.StopProgress(getActivity());
                    error.printStackTrace();
                    UIToaster("اشکال در ارتباط");
                }
            });

            // Progress starts after the listener is attached and before the request is sent.
            Actionbar_ProgressBar.StartProgress(getActivity());


            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            mj.sendGetRequestTo(URL,null);




        }

     /**
      * Sends the code and new password, then decrypts the reply's data field through tHelper. On
      * success it leaves guest mode, clears the pending-code flag and stores the profile. Unlike
      * Login, it saves the user name from the reply's profile, because no name was typed on this
      * path.
      */
     private void sendNewPassToServer(String URL){

            jsonReq mj=new jsonReq(getActivity());

            mj.setResponsListner(new jsonReq.responseEventListner() {
                @Override
                public void onComplet(JSONObject result) {
                    try {
                        // The request carried encrypt 1, so the payload arrives in data and has to
                        // be decrypted before result can be read.
                        JSONObject eResult=tHelper.deCrypt(result.getString("data"));
                        String resultText = stripHtml(eResult.get("result").toString());
                        if (resultText.equals("true")){
                            mPreference.setGuestMode(getActivity(), false);///visitor kharej mishavad
                            mPreference.setForgetCodeEnteringStatue(false);

                            JSONObject prof=eResult.getJSONObject("profile");
                            String id=eResult.getString("userId");
                            String name=stripHtml(prof.getString("firstname"));
                            String fname=stripHtml(prof.getString("lastname"));
                            String avatar=prof.getString("avatar");
                            String bd=prof.getString("birthdate");
                            String address=stripHtml(prof.getString("address"));
                            String city=stripHtml(prof.getString("city"));
                            String uname=stripHtml(prof.getString("username"));
                            String Number=stripHtml(prof.getString("mobile_number"));
                            mPreference.setUserId(id);
                            mPreference.setUserName(uname);
                            // org.json getString turns a JSON null into the text "null". Such
                            // fields are stored as "", while the avatar is stored as received.
                            mPreference.setProfileNumber(Number.equals("null") ? "" : Number);
                            mPreference.setProfileName(name.equals("null")?"":name);
                            mPreference.setProfileFamilyName(fname.equals("null") ? "" : fname);
                            mPreference.setProfileAddress(address.equals("null") ? "" : address);
                            mPreference.setProfileAvatar(avatar);
                            mPreference.setProfileBirthday(bd.equals("null") ? "" : bd);
                            mPreference.setProfileCity(city.equals("null") ? "" : city);

                            UIToaster(getString(R.string.TOAST_PasswordChangedSuccesfully));

                            // The same ending as a login: a screen started with the "first" extra
                            // returns 1 to its caller, and otherwise the dashboard opens with
                            // CLEAR_TOP. This screen finishes in both cases.
                            if (isFirst) {
                                setResult(1);
                                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                                finish();
                            } else {
                                Intent go = new Intent(getActivity(), Activity_Dashboard.class);
                                go.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                getActivity().startActivity(go);
                                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                                finish();
                            }

                        }else//error
                            UIToaster(stripHtml(eResult.get("msg").toString()));


                    } catch (JSONException | NullPointerException e) {
                        // deCrypt gives null for a reply it cannot decrypt.
                        e.printStackTrace();
                        UIToaster("اشکال در ارتباط");
                    }
                }

                @Override
                public void onError(Throwable error) {
                    error.printStackTrace();
                    UIToaster("اشکال در ارتباط");
                }
            });

            mj.sendGetRequestTo(URL,null);




        }
    /**
     * Shows a dialog for the recovery code and a new password typed twice, then sends a
     * ConfigRegister request through token type 3. The dialog closes only once that request has
     * started.
     */
    public void enterForgetCode(View v){


        final CustomDialog customListDialog;
        CustomDialog.Builder builder = new CustomDialog.Builder(this, "وارد کردن کد تایید", "ارسال");

        builder.darkTheme(false);

        builder.typeface(FONT);
        builder.titleColor( Color.BLACK);
        builder.titleTextSize(20);

        builder.rightToLeft(true);


        customListDialog = builder.build();


        View customView = View.inflate(getActivity(), R.layout.customdialogcontent_forgetpasswordenteringnewpass, null);
        customListDialog.setCustomView(customView);
        customListDialog.setClickListener(new CustomDialog.ClickListener() {

            @Override
            public void onConfirmClick() {
                String Code=((EditText)customListDialog.findViewById(R.id.editText)).getText().toString();
                String pass=((EditText)customListDialog.findViewById(R.id.editText_pass)).getText().toString();
                String repass=((EditText)customListDialog.findViewById(R.id.editText_repass)).getText().toString();

                // All three fields must be non-empty before the passwords are compared. Otherwise
                // the fill-all-fields toast appears and the dialog stays open.
                if (!Code.equals("") && !repass.equals("") && !pass.equals("")){

                    // Mismatched passwords, such as "abc" and "abd", give a toast and no request,
                    // and the dialog stays open.
                    if(!pass.equals(repass))
                        UIToaster(getString(R.string.TOAST_PassAreNotTheSame));
                    else{
                        JSONObject mJson=new JSONObject();
                        try {
                            mJson.put("code",Code);
                            mJson.put("newpass",pass);
                            // sendNewPassToServer reads the reply to this request from its data
                            // field and decrypts it.
                            mJson.put("encrypt",1);
                            mJson.put("function","ConfigRegister");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getTokenFromServer(mJson, 3);

                         customListDialog.cancel();
                    }
                }else{
                    UIToaster(getString(R.string.TOAST_FillAllFields));
                }

            }

            @Override
            public void onCancelClick() {
            }


        });
        customListDialog.show();
    }
    /**
     * With both fields filled in, it locks the form and starts the button's endless progress so a
     * second tap cannot send another login while one is running, then requests a token with type
     * 1. If either field is empty nothing happens and no message is shown.
     */
    public void signIn(View v){
         userName = ((EditText)findViewById(R.id.editText_username)).getText().toString();
        String Pass=((EditText)findViewById(R.id.editText_Password)).getText().toString();

        if (!userName.equals("") && !Pass.equals("")){

            // The code uses progress 100 for success in onComplete, -1 for the error state and 0
            // for the normal state in error, so 20 marks the in-progress state.
            ActionProcessButton btnSignIn = (ActionProcessButton) findViewById(R.id.button);
            btnSignIn.setMode(ActionProcessButton.Mode.ENDLESS);
            btnSignIn.setProgress(20);
            findViewById(R.id.button).setEnabled(false);
            findViewById(R.id.editText_username).setEnabled(false);
            findViewById(R.id.editText_Password).setEnabled(false);


            JSONObject mJson=new JSONObject();
            try {
                mJson.put("u",userName);
                mJson.put("p",Pass);
                mJson.put("encrypt",1);
                mJson.put("function","validateLogin");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Type 1 routes the token callback to Login(JSONObject), the encrypted variant.
            getTokenFromServer(mJson,1);

        }

    }

    /**
     * isFirst is passed on so registration can finish the same way. This screen finishes and is
     * not kept behind it, so registration's result is forwarded to whoever started this screen.
     */
    public void registerPage(View v) {
        Intent go = new Intent(getActivity() ,
                Activity_Register.class );
        go.putExtra("first", isFirst);
        go.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        this.getActivity().startActivity(go);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        finish();
    }


    /**
     * Plain variant: the reply is read without decryption and no likes are loaded.
     * GetJsonAndUpdateUI is its only caller.
     */
    private void Login(String url){
        jsonReq mj=new jsonReq(getActivity());
        mj.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject result) {
                try {
                    // Here result is read as a JSON boolean. The recovery handlers instead compare
                    // its text with "true".
                    if (!result.getBoolean("result"))
                        error(stripHtml(result.get("msg").toString()));
                    else{


                        mPreference.setGuestMode(getActivity(), false);
                        // The button shows success before the profile is parsed. If parsing then
                        // throws, the catch calls error(), which replaces that success with the
                        // error state.
                        onComplete();

                        JSONObject prof=result.getJSONObject("profile");
                        String id=result.getString("userId");
                        String name=stripHtml(prof.getString("firstname"));
                        String fname=stripHtml(prof.getString("lastname"));
                        String avatar=prof.getString("avatar");
                        String bd=prof.getString("birthdate");
                        String address=stripHtml(prof.getString("address"));
                        String city=stripHtml(prof.getString("city"));
                        String Number=stripHtml(prof.getString("mobile_number"));
                        mPreference.setUserId(id);
                        // The name typed in signIn is stored, not a name from the reply.
                        mPreference.setUserName(userName);
                        mPreference.setProfileNumber(Number.equals("null")?"":Number);
                        mPreference.setProfileName(name.equals("null")?"":name);
                        mPreference.setProfileFamilyName(fname.equals("null")?"":fname);
                        mPreference.setProfileAddress(address.equals("null")?"":address);
                        mPreference.setProfileAvatar(avatar);
                        mPreference.setProfileBirthday(bd.equals("null")?"":bd);
                        mPreference.setProfileCity(city.equals("null")?"":city);

                        mPreference.setGuestMode(getActivity(),false);

                        // Likes and follows left from an earlier account are removed. This variant
                        // loads no new ones.
                        clearLikeAndFollow();


                        if (isFirst) {
                            setResult(1);
                            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                            finish();
                        } else {
                            Intent go = new Intent(getActivity(), Activity_Dashboard.class);
                            go.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getActivity().startActivity(go);
                            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    error("اشکال در ارتباط");
                }
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                UIToaster("اشکال در ارتباط");
                error("اشکال در ارتباط");
            }
        });
        mj.sendGetRequestTo(url,null);
    }


    /**
     * Login through the encrypted channel. The reply's data field is decrypted before anything is
     * read from it. On success it stores the profile like the plain variant, resets local likes
     * and follows, and then rebuilds them from the reply's likes object.
     */
    private void Login(JSONObject mObject){
        jsonReq mj=new jsonReq(getActivity());
        mj.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject result) {
                try {
                    // Any failure from here on, including a missing data field or a failed
                    // decryption, ends in the catch and puts the button back into its error state.
                    JSONObject eResult=tHelper.deCrypt(result.getString("data"));

                    if (!eResult.getBoolean("result"))
                        error(stripHtml(eResult.get("msg").toString()));
                    else{


                        mPreference.setGuestMode(getActivity(), false);
                        onComplete();

                        JSONObject prof=eResult.getJSONObject("profile");
                        String id=eResult.getString("userId");
                        String name=stripHtml(prof.getString("firstname"));
                        String fname=stripHtml(prof.getString("lastname"));
                        String avatar=prof.getString("avatar");
                        String bd=prof.getString("birthdate");
                        String address=stripHtml(prof.getString("address"));
                        String city=stripHtml(prof.getString("city"));
                        String Number=stripHtml(prof.getString("mobile_number"));
                        mPreference.setUserId(id);
                        mPreference.setUserName(userName);
                        mPreference.setProfileNumber(Number.equals("null") ? "" : Number);
                        mPreference.setProfileName(name.equals("null") ? "" : name);
                        mPreference.setProfileFamilyName(fname.equals("null") ? "" : fname);
                        mPreference.setProfileAddress(address.equals("null") ? "" : address);
                        mPreference.setProfileAvatar(avatar);
                        mPreference.setProfileBirthday(bd.equals("null") ? "" : bd);
                        mPreference.setProfileCity(city.equals("null") ? "" : city);

                        mPreference.setGuestMode(getActivity(),false);

                        // Clearing comes before parsing, so the stored likes and follows
                        // afterwards are only those from this reply.
                        clearLikeAndFollow();
                        parserLikesAndFollows pParser=new parserLikesAndFollows(getActivity());
                        pParser.beginParsing(eResult.getJSONObject("likes"));


                        if (isFirst) {
                            setResult(1);
                            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                            finish();
                        } else {
                            Intent go = new Intent(getActivity(), Activity_Dashboard.class);
                            go.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getActivity().startActivity(go);
                            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                            finish();
                        }
                    }
                } catch (JSONException | NullPointerException e) {
                    // deCrypt gives null for a reply it cannot decrypt.
                    e.printStackTrace();
                    error("اشکال در ارتباط");
                }
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                UIToaster("اشکال در ارتباط");
                error("اشکال در ارتباط");
            }
        });
        // The link is built with true here, while both recovery requests pass false.
        mj.sendGetRequestTo(getSecureLink(mObject,true),null);
    }



    /**
     * Every server action goes through here. It sets a new listener on the shared tHelper and then
     * calls getToken. When the token arrives, type picks the follow-up request. A type other than
     * 1, 2 or 3 only stores the token.
     */
    private void getTokenFromServer(final JSONObject mObject, final int type){
        tHelper.setListener(new tokenListener() {
            @Override
            public void newToken(String token) {
                // The shared mToken is assigned before the switch, so the follow-up request is
                // built after the field holds the new token.
                mToken = token;
                switch (type){
                    case 1:Login(mObject);break;
                    case 2:sendCodeToServer(getSecureLink(mObject,false));break;
                    case 3:sendNewPassToServer(getSecureLink(mObject,false));break;

                }
            }

            // Failures reset the login button through error() even for recovery requests, and also
            // show a toast.
            @Override
            public void error(Throwable err) {
                ((Activity_Sign)getActivity()).error("اشکال در ارتباط");
                UIToaster("اشکال در ارتباط");
            }
        });
        // getToken is called after setListener, so the reply reaches the listener set just above.
        tHelper.getToken();
    }

    private void GetJsonAndUpdateUI(String URL){
        Login(URL);

    }



    /**
     * Posted to the UI thread because the network callbacks call it directly.
     */
    private void onComplete(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ActionProcessButton)findViewById(R.id.button)).setProgress(100);
            }
        });
    }

    /**
     * Unlocks the form, shows the given message on the button in its error state (-1) and, two
     * seconds later, returns the button to its normal state (0) so the user can try again.
     */
    private void error(final String peygham){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.button).setEnabled(true);
                findViewById(R.id.editText_username).setEnabled(true);
                findViewById(R.id.editText_Password).setEnabled(true);
                ((ActionProcessButton)findViewById(R.id.button)).setErrorText(peygham);
                ((ActionProcessButton)findViewById(R.id.button)).setProgress(-1);
                // The Handler is created inside run, which executes on the UI thread, so the
                // delayed reset also runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((ActionProcessButton)findViewById(R.id.button)).setProgress(0);
                    }
                }, 2000);
            }
        });

    }


    /**
     * Deletes every stored like and follow record one id at a time, opening the DataManager when
     * needed and closing it at the end. Any exception is swallowed, so login goes on whether or
     * not every record was deleted.
     */
    public void clearLikeAndFollow(){
        try {
            DataManager dm=DataManager.getInstance(getActivity());
            if (!dm.isOpen())
                dm.open();
            ArrayList<likeData> allLikes=dm.getAll(likeData.class);
            ArrayList<followData> allFollows=dm.getAll(followData.class);
            // Each list was read in full before the loop, so deleting records does not change the
            // list being walked.
            for (int i = 0; i < allLikes.size(); i++) {
                dm.delete(likeData.class,allLikes.get(i).getId());
            }
            for (int i=0;i<allFollows.size();i++){
                dm.delete(followData.class,allFollows.get(i).getId());
            }




            // The manager is closed here even if it was already open before this method ran.
            if (dm.isOpen())
                dm.close();
        }catch (Exception ignored){

        }
    }
}
