/*
 * Sends like and follow requests for places, events and categories to the server and reflects the
 * answers in the UI and, for the _ONLINE variants, in the local database. Each request method sets
 * a response listener on a new jsonReq in mj, builds a JSONObject with a function name, an item id
 * and the user id, and passes it to getTokenFromServer. That method fetches a token and then sends
 * the request through whatever mj holds at that moment. mj, mWheel, mView and the token listener
 * are single fields, so starting a second request before the first answers replaces the earlier
 * objects. Results reach the caller through the likeListener given to setListener.
 */
package net.zenroria.todayinthecity.functions;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixvevik.utils.network.jsonReq;

import java.util.ArrayList;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.followData;
import net.zenroria.todayinthecity.dbConfig.likeData;
import net.zenroria.todayinthecity.interfaces.likeListener;
import net.zenroria.todayinthecity.interfaces.tokenListener;
import net.zenroria.todayinthecity.masterActivities.masterFunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class Like extends masterFunctions {
    /* User can like a place or an event and follow a category.
        * The request is sent to the server and the result
        * is kept in the local database.
        * */
    public boolean syncWithInternet = false;
    /**
     * submitLike sets mWheel and mView, and stopTheWheel reads them when the token fetch fails.
     * likeEventOrPlace also points mWheel at the wheel found beside its view.
     */
    ProgressWheel mWheel;
    View mView;
    /**
     * Holds the last result of likeEventOrPlace inside likeEventOrPlace_ONLINE. True means the
     * item is now liked.
     */
    boolean mType = false;
    private likeListener mListener;

    /**
     * mContext must be an Activity, because every UI-thread helper here casts it to Activity
     * before posting work.
     */
    public Like(Context mContext) {
        this.mContext = mContext;
        mPref = new myPreference(mContext);
        tHelper = new tokenHelper(mContext);
    }

    /**
     * Each request method replaces this before calling getTokenFromServer. The token callback
     * sends through the object held here when the token arrives.
     */
    private jsonReq mj;

    /**
     * Shows the wheel in place of v while the request runs. plusOrminus or stopTheWheel swaps them
     * back.
     */
    public void submitLike(final View v, final TextView textV,final String Index, final ProgressWheel wheel) {
        mj = new jsonReq(mContext);
        mj.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject result) {
                try {
                    // Only the answer "like" counts as success, which fills the icon and raises
                    // the count by one, e.g. "12" becomes "13". Any other answer first reports
                    // false to the listener and then runs onError.
                    if(result.getString("result").equals("like")){
                        plusOrminus(true, textV,v,wheel);
                        if (mListener != null)
                            mListener.finished(true);

                    }else{
                        if (mListener != null)
                            mListener.finished(false);
                        onError(new Throwable());
                    }


                } catch (JSONException e) {
                    onError(new Throwable());
                    e.printStackTrace();
                }



            }

            @Override
            public void onError(Throwable error) {
                // Shows the unliked icon and lowers the shown count by one, e.g. "13" becomes
                // "12", then shows v again and hides the wheel.
                plusOrminus(false, textV, v,wheel);
            }
        });
        wheel.setVisibility(View.VISIBLE);
        wheel.spin();
        v.setVisibility(View.INVISIBLE);
        // kept for a failed token fetch, which shows v again and stops the wheel
        mWheel = wheel;
        mView = v;
        JSONObject jsonObject = new JSONObject();
        try {
            // The tag of v selects the server call: "place" sends SetLikeByPUId with pId, and any
            // other tag sends SetLikeByEUId with eId. A null tag throws at toString.
            if (v.getTag().toString().equals("place")) {
                jsonObject.put("function", "SetLikeByPUId");
                jsonObject.put("pId", Index);
            } else {
                jsonObject.put("function", "SetLikeByEUId");
                jsonObject.put("eId", Index);
            }
            // A JSONException here is only printed, so the request is still sent with the keys
            // that were already put.
            jsonObject.put("uId", mPref.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Type 1 makes a failed token fetch restore mView and stop mWheel instead of the
        // action-bar progress.
        getTokenFromServer(1, jsonObject);


    }

    /**
     * type only affects cleanup when getting a token fails. Type 1 shows the like view of
     * submitLike again and stops its wheel; types 2 and 3 stop the action-bar progress. The token
     * listener is replaced on every call, and the request is built from mObject, not from the
     * token argument.
     */
    private void getTokenFromServer(final int type, final JSONObject mObject) {
        tHelper.setListener(new tokenListener() {
            @Override
            public void newToken(String token) {
                // The answer goes to the response listener that the calling method set on mj.
                mj.sendGetRequestTo(getSecureLink(mObject, false), null);
            }

            @Override
            public void error(Throwable err) {
                UiToaster("اشکال در ارتباط با سرور");
                if (type == 1) {
                    stopTheWheel(mView);
                } else {
                    Actionbar_ProgressBar.StopProgress(mContext);
                }
            }
        });
        tHelper.getToken();

    }

    /**
     * Posts all view changes with runOnUiThread so it can be called from the request callbacks.
     * The count text must parse as an int, or Integer.valueOf throws NumberFormatException, e.g.
     * on an empty string.
     */
    protected void plusOrminus(final Boolean type, final TextView tv, final View v, final ProgressWheel wheel) {
        Activity activityReal = (Activity) mContext;
        activityReal.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (type) {
                    ((ImageView) v).setImageResource(R.drawable.likeicon_new_choosed);
                    tv.setText(String.valueOf(Integer.valueOf(tv.getText().toString()) + 1));
                    // The liked state uses the colour #ff3a58 and the unliked state uses white.
                    tv.setTextColor(Color.parseColor("#ff3a58"));
                } else {
                    ((ImageView) v).setImageResource(R.drawable.likeicon_new);
                    tv.setText(String.valueOf(Integer.valueOf(tv.getText().toString()) - 1));
                    tv.setTextColor(Color.WHITE);
                }
                v.setVisibility(View.VISIBLE);
                wheel.stopSpinning();
                wheel.setVisibility(View.GONE);


            }
        });
    }

    /**
     * Starts the action-bar progress, which ChangeFavIcon stops once an answer is parsed, and
     * onError on a failed or unparsable answer. The result "true" shows the rated star; anything
     * else shows the unrated one.
     */
    public void submitLikeforCategory(final ImageView v, final String Index) {
        Actionbar_ProgressBar.StartProgress(mContext);

        mj = new jsonReq(mContext);
        mj.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject result) {
                try {
                    if (result.getString("result").equals("true")) {
                        ChangeFavIcon(mContext, true, v);
                    } else {
                        ChangeFavIcon(mContext, false, v);
                    }
                } catch (JSONException e) {
                    onError(new Throwable());
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable error) {
                UiToaster("اشکال در ارتباط با سرور ...");
                Actionbar_ProgressBar.StopProgress(mContext);
            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("function", "SetFollowByCUId");
            jsonObject.put("cId", Index);
            jsonObject.put("uId", mPref.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getTokenFromServer(2, jsonObject);


    }

    /**
     * Static, so it needs only a Context. It stops the action-bar progress at once and then posts
     * the icon change, so the progress ends before the star updates.
     */
    protected static void ChangeFavIcon(Context activity, final Boolean type, final ImageView tv) {
        Actionbar_ProgressBar.StopProgress(activity);
        Activity activityReal = (Activity) activity;
        activityReal.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type) {
                    tv.setImageResource(R.drawable.star_rated);
                } else {
                    tv.setImageResource(R.drawable.star_unrated);
                }

            }
        });

    }


    /**
     * dbTable is used twice. Containing "place" selects SetLikeByPUId for the server, and the same
     * string is the column that likeEventOrPlace searches when it deletes rows.
     */
    public void likeEventOrPlace_ONLINE(final View v, final String dbTable, final int id) {
        mj = new jsonReq(mContext);
        mj.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(final JSONObject result) {
                Activity activity = (Activity) mContext;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The answer is inverted because the userLike flag of likeEventOrPlace
                            // means remove. An answer of "like" passes false, so a row is added
                            // and the filled icon shown; any other answer deletes the matching
                            // rows.
                            mType = likeEventOrPlace(v, !result.getString("result").equals("like"), dbTable, id);
                            if (mListener != null)
                                mListener.finished(mType);
                        } catch (JSONException e) {
                            onError(new Throwable());
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void onError(Throwable error) {
                // A failed request only shows a toast; no progress indicator is touched.
                UiToaster("اشکال در ارتباط با سرور ...");
            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            if (dbTable.contains("place")) {
                jsonObject.put("function", "SetLikeByPUId");
                jsonObject.put("pId", id);
            } else {
                jsonObject.put("function", "SetLikeByEUId");
                jsonObject.put("eId", id);
            }
            jsonObject.put("uId", mPref.getUserId());

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Type 3 makes a failed token fetch stop the action-bar progress.
        getTokenFromServer(3, jsonObject);


    }

    private void spinTheWheel(View v) {
        v.setVisibility(View.INVISIBLE);
        mWheel.setVisibility(View.VISIBLE);
        mWheel.spin();
    }

    /**
     * Reached from the token error callback, so the view changes are posted to the UI thread.
     * mWheel is read when the Runnable runs, not when it is posted.
     */
    private void stopTheWheel(final View v) {
        Activity activity = (Activity) mContext;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                v.setVisibility(View.VISIBLE);
                mWheel.setVisibility(View.GONE);
                mWheel.stopSpinning();
            }

        });


    }

    /**
     * Starts the action-bar progress. It is stopped after the local update, in onError, or by
     * getTokenFromServer when no token arrives.
     */
    public void likeCategory_ONLINE(final String title, final String imgUrl, final ImageView v, final int Index) {
        Actionbar_ProgressBar.StartProgress(mContext);
        mj = new jsonReq(mContext);
        mj.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(final JSONObject result) {
                Activity activity = (Activity) mContext;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Same inversion as likeEventOrPlace_ONLINE. An answer of "true"
                            // passes false to likeCategory, which adds a followData row and
                            // returns true, so the toast and the listener report that the category
                            // is now followed.
                            final Boolean userFollow = likeCategory(v, !result.getString("result").equals("true"), title, imgUrl, Index);
                            String message = userFollow ? "دسته مورد نظر به لیست علاقه مندی ها اضافه شد" : "دسته مورد نظر از لیست علاقه مندی ها حذف شد";
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            Actionbar_ProgressBar.StopProgress(mContext);

                            // tell the caller whether the user now follows the category
                            if (mListener != null)
                                mListener.finished(userFollow);

                        } catch (JSONException e) {
                            onError(new Throwable());
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                UiToaster("اشکال در ارتباط با سرور ...");
                Actionbar_ProgressBar.StopProgress(mContext);
            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("function", "SetFollowByCUId");
            jsonObject.put("cId", Index);
            jsonObject.put("uId", mPref.getUserId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        getTokenFromServer(3, jsonObject);
    }

    /**
     * userLike true means unfollow, which deletes every followData row whose categoryId equals id;
     * false adds one row. The database is opened if needed and is closed before returning, even if
     * it was open before the call.
     */
    public Boolean likeCategory(final View v, final Boolean userLike, final String title, final String imgUrl, final int id) {
        DataManager dm = DataManager.getInstance(mContext);
        if (!dm.isOpen())
            dm.open();
        if (userLike) {
            //delete If is Exist
            ArrayList<followData> mFollow = dm.find(followData.class, "categoryId", id);
            for (followData follow : mFollow) {
                dm.delete(followData.class, follow.getId());
            }
            ((ImageView) v).setImageResource(R.drawable.star_unrated);
        } else {
            // Any exception from the insert is ignored. The icon then keeps its old image, yet the
            // method still returns true.
            try {
                //insert
                dm.add(new followData(id, 0, 0, title, imgUrl, "", ""));
                ((ImageView) v).setImageResource(R.drawable.star_rated);
            } catch (Exception ignored) {
            }

        }


        // The result is always the negation of userLike, so it reports the new follow state
        // whether or not the database step succeeded.
        Boolean b = !userLike;
        if (dm.isOpen())
            dm.close();

        return b;
    }

    /**
     * Also points mWheel at the progress_wheel_like view inside the parent of v, so the parent of
     * v must be a View.
     */
    public Boolean likeEventOrPlace(final View v, final Boolean userLike, final String dbTable, final int id) {
        mWheel = (ProgressWheel) ((View) v.getParent()).findViewById(R.id.progress_wheel_like);
        DataManager dm = DataManager.getInstance(mContext);
        if (!dm.isOpen())
            dm.open();
        // true deletes every likeData row whose dbTable column equals id. false adds one row: its
        // first argument is id when dbTable contains "event", its second is id when dbTable
        // contains "place", and the rest are 0. For example, a dbTable containing "event" with id
        // 7 gives (7, 0, 0).
        if (userLike) {
            //delete If is Exist
            ArrayList<likeData> mLike = dm.find(likeData.class, dbTable, id);
            for (likeData like : mLike) {
                dm.delete(likeData.class, like.getId());
            }
            ((ImageView) v).setImageResource(R.drawable.likeicon_new);
        } else {
            //insert
            dm.add(new likeData(((dbTable.contains("event")) ? id : 0), (!dbTable.contains("place") ? 0 : id), 0));
            ((ImageView) v).setImageResource(R.drawable.likeicon_new_choosed);
        }


        Boolean b = !userLike;
        if (dm.isOpen())
            dm.close();

        return b;

    }

    /**
     * A stored user id of 0 allows liking with no network check. Any other id needs HaveInternet
     * to be true and then sets syncWithInternet. The id must parse as an int.
     */
    public Boolean canLike() {
        if (Integer.valueOf(mPref.getUserId()) == 0) {
            return true;
        } else {
            ixvevikConnection mConnection = new ixvevikConnection(mContext);
            if (mConnection.HaveInternet()) {
                syncWithInternet = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Used by submitLike, likeEventOrPlace_ONLINE and likeCategory_ONLINE. It may be null, since
     * each call site checks it first.
     */
    public void setListener(likeListener mListener) {
        this.mListener = mListener;
    }
}
