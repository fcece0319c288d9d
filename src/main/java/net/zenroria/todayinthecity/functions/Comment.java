/*
 * Sends comment votes, replies to comments and new comments on places or events to the server, and
 * builds the rows that show comments. Each submit method makes a fresh jsonReq with its own
 * response listener and builds a JSON body naming a server "function". It then calls
 * getTokenFromServer, which sends the request only after tHelper delivers a token. Replies are
 * moved to the UI thread by casting mContext to Activity, so the class must be built with an
 * Activity. The dialog, layout, wheel and button of the latest submission are kept in fields so
 * that ErrorHandler, which gets only a type code, can restore the screen.
 */
package net.zenroria.todayinthecity.functions;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixvevik.utils.network.jsonReq;
import com.ixvevik.utils.persian.setFace;
import com.ixvevik.utils.wiget.JustifiedTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.CommentData;
import net.zenroria.todayinthecity.interfaces.tokenListener;
import net.zenroria.todayinthecity.masterActivities.masterFunctions;

import org.json.JSONException;
import org.json.JSONObject;

import uk.me.lewisdeane.ldialogs.CustomDialog;

public class Comment extends masterFunctions {

    /**
     * Set by submitCommentForAComment and submitComment so that ErrorHandler(1) and
     * ErrorHandler(2) can dismiss the dialog without it being passed in.
     */
    CustomDialog cDialog;
    LinearLayout lLayout;
    ProgressWheel progressWheel;
    View mButton;
    /**
     * Each submit method replaces this request object. The token callback in getTokenFromServer
     * sends on whatever mj holds when the token arrives.
     */
    private jsonReq mj;

    /**
     * mContext is later cast to Activity in several callbacks, so the context passed here must be
     * an Activity.
     */
    public Comment(Context mContext){
        this.mContext=mContext;
        this.tHelper=new tokenHelper(mContext);
        mPref=new myPreference(mContext);
    }


    /**
     * The server's "result" is read as a whole-number change and applied to tv on the UI thread.
     * For example, if tv shows "5" and the result is "2", tv then shows "7".
     */
    public void submitVote(String commentID,final String score, final TextView tv) {
        mj=new jsonReq(mContext);
        mj.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject result) {
                try {
                    // "result" comes back as a string and is parsed here into the change in vote
                    // count.
                    final int RESULT=Integer.valueOf(result.getString("result"));
                    Activity activityReal=(Activity)mContext;
                    activityReal.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            manipulateView(RESULT,tv);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing "result" field goes to onError, which shows only the
                    // voting-failure toast and leaves tv unchanged.
                    onError(new Throwable());
                }
            }

            @Override
            public void onError(Throwable error) {
                ErrorHandler(0);
            }
        });
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("uId",mPref.getUserId());
            jsonObject.put("cId",commentID);
            jsonObject.put("score",score);
            jsonObject.put("function", "SetScoreByCUId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Type 0 makes ErrorHandler show the voting-failure toast if the token cannot be obtained.
        getTokenFromServer(0,jsonObject);

    }

    /**
     * Adds Type to the integer shown in tv, and only for 2, 1, -1 or -2. Any other value, such as
     * 0, leaves the text as it is. For example, "3" with Type -2 becomes "1". The text of tv must
     * parse as an integer.
     */
    protected void manipulateView(int Type,TextView tv) {
        switch(Type){
            case 2:
                tv.setText(String.valueOf(Integer.valueOf(tv.getText().toString()).intValue() + 2));
                break;
            case 1:
                tv.setText(String.valueOf(Integer.valueOf(tv.getText().toString()).intValue() + 1));
                break;
            case -2:
                tv.setText(String.valueOf(Integer.valueOf(tv.getText().toString()).intValue() + -2));
                break;
            case -1:
                tv.setText(String.valueOf(Integer.valueOf(tv.getText().toString()).intValue() + -1));
                break;
        }
    }

    /**
     * type is passed on only to ErrorHandler when the token request fails. On success the token
     * string is not used here. The request goes to the link getSecureLink builds from mObject, and
     * its reply reaches the listener the caller set on mj.
     */
    private void getTokenFromServer(final int type,final JSONObject mObject){
        tHelper.setListener(new tokenListener() {
            public void newToken(String token) {
                mj.sendGetRequestTo(getSecureLink(mObject,false), null);
            }

            @Override
            public void error(Throwable err) {
                ErrorHandler(type);
            }
        });
        tHelper.getToken();
    }

    /**
     * Appends one row per item to the end of v, in list order. An empty list adds nothing.
     */
    public void UIRefresher(LinearLayout v,ArrayList<CommentData> data){
        for (int i=0;i<data.size();i++){
            v.addView(CommentViewMaker(data.get(i),v));
        }
    }

    /**
     * The row is tagged with the comment id so that the dialog opened by a tap can send that id as
     * the vote's cId or the reply's pId. The font is loaded from assets again on each call.
     */
    private View CommentViewMaker(CommentData data,final LinearLayout commentLayout) {
        View Layout = View.inflate(mContext, R.layout.row_comment, null);
        Typeface TypefaceFont = Typeface.createFromAsset(mContext.getAssets(),"fonts/b_yekan.TTF");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 1);

        ((JustifiedTextView)Layout.findViewById(R.id.textView_comment)).setText(data.getText());
        ((JustifiedTextView)Layout.findViewById(R.id.textView_comment)).setTypeFace(TypefaceFont);
        ((JustifiedTextView)Layout.findViewById(R.id.textView_comment)).setLineSpace(10);
        ((JustifiedTextView)Layout.findViewById(R.id.textView_comment)).setTextSize(14f);

        // The URL is trimmed before loading, so surrounding whitespace in the stored value does
        // not break the image request.
        ImageLoader.getInstance().displayImage(data.getImageUrl().trim(),(CircleImageView)Layout.findViewById(R.id.imageView));

        setFace.TextView(((TextView)Layout.findViewById(R.id.textView_like_rate)),data.getVoteNumber(),TypefaceFont);
        // The name "guest" is shown as a fixed Persian label, and every name gets " :" appended.
        setFace.TextView((TextView)Layout.findViewById(R.id.textView_name),(data.getName().equals("guest")==true?"مهمان":data.getName())+" :",TypefaceFont);
        // The tag is read back with getTag().toString() in showCustomDialogForComment, so it must
        // hold the comment id.
        Layout.setTag(data.getId());

        // The containing layout is passed along so that a successful reply can be inserted at the
        // top of this same list.
        Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCustomDialogForComment(view,commentLayout);
            }
        });



        return Layout;
    }



    /**
     * The title is built from the tapped row's name text. The like and unlike areas send "1" or
     * "-1" and close the dialog at once, without waiting for the server. The confirm button sends
     * the typed text as a reply.
     */
    public void showCustomDialogForComment(final View commentView,final LinearLayout LL) {
        final Typeface FONT = Typeface.createFromAsset(mContext.getAssets(),"fonts/b_yekan.TTF");
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext, setFace.string("نظر شما در مورد حرف "+((TextView)commentView.findViewById(R.id.textView_name)).getText().toString(),FONT), setFace.string("ثبت نظر",FONT));
        builder.darkTheme(false);
        builder.typeface(FONT);
        builder.titleColor(Color.BLACK);
        builder.rightToLeft(true);
        final CustomDialog customListDialog=builder.build();
        View V=View.inflate(mContext,R.layout.comment_dialogbox,null);

        V.findViewById(R.id.layout_comment_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's own vote-count view is passed so that manipulateView updates the count
                // in place when the server answers.
                submitVote(commentView.getTag().toString(),"1",((TextView)commentView.findViewById(R.id.textView_like_rate)));
                customListDialog.cancel();
            }
        });

        V.findViewById(R.id.layout_comment_unlike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitVote(commentView.getTag().toString(),"-1",((TextView)commentView.findViewById(R.id.textView_like_rate)));
                customListDialog.cancel();
            }
        });

        customListDialog.setCustomView(V);
        customListDialog.setClickListener(new CustomDialog.ClickListener() {
            @Override
            public void onConfirmClick() {
                // editText belongs to the comment_dialogbox layout set as the dialog's custom view
                // above, so the lookup goes through the dialog.
                final String Peygham =((EditText)customListDialog.findViewById(R.id.editText)).getText().toString();
                // Only an exactly empty string is refused, so text made only of spaces is still
                // sent.
                if(Peygham.equals(""))
                    UiToaster(mContext.getString(R.string.TOAST_CommentFieldCantBeEmpty));
                else
                    submitCommentForAComment(commentView.getTag().toString(), Peygham,customListDialog,LL);
            }

            @Override
            public void onCancelClick() {

            }

        });
        customListDialog.show();
    }



    /**
     * Index is the parent comment's id, sent as pId. The dialog and layout are stored in fields
     * for ErrorHandler(1). On a "true" result, a local CommentData built from the user's stored
     * name and avatar and the id the server returned is inserted at the top of LL. Any other
     * result, or a missing field, goes to ErrorHandler(1).
     */
    public void submitCommentForAComment(String Index, final String comment, final CustomDialog customDialog, final LinearLayout LL) {
        Actionbar_ProgressBar.StartProgress(mContext);
        this.cDialog=customDialog;
        this.lLayout=LL;
        mj=new jsonReq(mContext);
        mj.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject result) {
                try {
                    if(result.getString("result").equals("true")) {
                        // The new row is built on the device, using the id from the response, so
                        // the reply appears without reloading the list.
                        fillListView(true, cDialog,LL,new CommentData(comment, mPref.getUserName(), mPref.getProfileAvatar(), "0", result.getString("id"), "0"),null,null);
                        UiToaster("نظر شما با موفقیت ثبت شد");
                    }
                    else
                        onError(new Throwable());
                } catch (JSONException e) {
                    onError(new Throwable());
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable error) {
                // ErrorHandler(1) uses the cDialog and lLayout fields rather than this call's
                // parameters.
                ErrorHandler(1);
            }
        });
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("pId",Index);
            jsonObject.put("context",comment);
            jsonObject.put("uId",mPref.getUserId());
            jsonObject.put("function", "SetCommentByPId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getTokenFromServer(1,jsonObject);
    }

    /**
     * Case 0 only shows a toast. Case 1 runs fillListView(false), which stops the progress, shows
     * the send-error toast and dismisses cDialog, and then shows a second toast. Case 2 also
     * restores the stored wheel and button. Other codes do nothing.
     */
    private void ErrorHandler(int Type) {
        switch(Type){
            case 0:
                UiToaster("اشکال در فرآیند امتیاز دهی به نظر ...");
                break;
            case 1:
                fillListView(false,cDialog,lLayout,null,null,null);
                UiToaster("اشکال در ثبت نظر ...");
                break;
            case 2:
                UiToaster("اشکال در ثبت نظر ...");
                fillListView(false,cDialog,null,null,progressWheel,mButton);
                break;
        }

    }

    /**
     * An activityType of 1 targets a place, and any other value targets an event. While the
     * request runs, the send button is hidden and the wheel spins. wheel must be non-null whenever
     * sendButton is non-null. The wheel, dialog and button are stored for ErrorHandler(2).
     */
    public void submitComment(String Index, final String comment,final LinearLayout v,int activityType,final CustomDialog customDialog,final ProgressWheel wheel,final View sendButton) {
        Actionbar_ProgressBar.StartProgress(mContext);
        this.progressWheel=wheel;
        this.cDialog=customDialog;
        this.mButton=sendButton;
        // A null sendButton skips the wheel handling here and again in fillListView, which also
        // checks the button.
        if(sendButton!=null){
            sendButton.setVisibility(View.INVISIBLE);
            wheel.spin();
            wheel.setVisibility(View.VISIBLE);
        }
        mj=new jsonReq(mContext);
        mj.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject result) {
                try {
                    if(result.getString("result").equals("true")) {
                        UiToaster("نظر شما با موفقیت ثبت شد");
                        fillListView(true, customDialog,v,new CommentData(comment, mPref.getUserName(), mPref.getProfileAvatar(), "0", result.getString("id"), "0"),wheel,sendButton);
                    }
                    else
                        onError(new Throwable());
                } catch (JSONException e) {
                    onError(new Throwable());
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable error) {
                ErrorHandler(2);
            }
        });
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("context",comment);
            // For example, activityType 1 sends SetCommentByPlaceId with placeId, while 2 or 0
            // sends SetCommentByEventId with eventId.
            if(activityType==1) {
                jsonObject.put("function", "SetCommentByPlaceId");
                jsonObject.put("placeId",Index);
            }
            else{
                jsonObject.put("function", "SetCommentByEventId");
                jsonObject.put("eventId",Index);
            }
            jsonObject.put("uId",mPref.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Type 2 makes a token failure restore the wheel and button through ErrorHandler(2).
        getTokenFromServer(2,jsonObject);
    }


    /**
     * Each newline becomes "+-" before UTF-8 URL encoding. Because URLEncoder turns "+" into
     * "%2B", "a\nb" becomes "a%2B-b". If the encoding is rejected, the text is returned with the
     * replacement but not encoded.
     */
    private String farsiUrlEncoder(String text) {
        String UTF8_FORM = null;
        try {
            text=text.replace("\n","+-");
            UTF8_FORM=URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            text=text.replace("\n","+-");
            UTF8_FORM=text;
        }
        return UTF8_FORM;
    }

    /**
     * Runs on the UI thread, so it can be called from network callbacks. It always stops the
     * action-bar progress and dismisses a non-null dialog. It restores the button and hides the
     * wheel when a button is given. On success it inserts data as a new row at index 0, and on
     * failure it shows the send-error toast.
     */
    protected void fillListView(final Boolean type,final CustomDialog customDialogD,final LinearLayout view, final CommentData data,final ProgressWheel wheel,final View button) {
        Activity activityReal=(Activity)mContext;
        activityReal.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Actionbar_ProgressBar.StopProgress(mContext);
                if(button!=null) {
                    button.setVisibility(View.VISIBLE);
                    wheel.stopSpinning();
                    wheel.setVisibility(View.GONE);
                }
                if(type) {
                    // A null view, as ErrorHandler(2) passes, skips the insert but still finishes
                    // the other UI steps.
                    if(view!=null)
                        view.addView(CommentViewMaker(data,view),0);
                }
                else{
                    UiToaster(mContext.getString(R.string.TOAST_ErrorInSendingComment));
                }
                if(customDialogD!=null)
                    customDialogD.dismiss();
            }
        });
    }
}
