/*
 * Toggles whether the user follows a place, keeping followed places as followData rows in the
 * local DataManager store and switching the follow icon to match. followPlace_ONLINE gets a token,
 * sends SetFollowByPUId, and applies the server's answer through followPlace on the UI thread. It
 * then reports the new state to the registered likeListener. canFollow decides whether following
 * is allowed and whether it should sync online. mContext must be an Activity, because callbacks
 * cast it.
 */
package net.zenroria.todayinthecity.functions;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixvevik.utils.network.jsonReq;

import java.util.ArrayList;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.followData;
import net.zenroria.todayinthecity.interfaces.likeListener;
import net.zenroria.todayinthecity.interfaces.tokenListener;
import net.zenroria.todayinthecity.masterActivities.masterFunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class Follow extends masterFunctions {


    /**
     * Set to true only by canFollow, when a non-zero user has internet. Nothing in this class
     * resets it.
     */
    public boolean syncWithInternet = false;

    jsonReq mj;
    /**
     * Holds the followed state that followPlace returned on the last successful online toggle.
     */
    boolean mType = false;
    /**
     * spinTheWheel and stopTheWheel use this wheel, so it must be set before either is called.
     */
    ProgressWheel mWheel;
    private likeListener mListener;

    public Follow(Context context) {
        mContext = context;
        tHelper = new tokenHelper(mContext);
        mPref = new myPreference(context);
    }

    /**
     * Changes views directly, so it must be called on the UI thread.
     */
    private void spinTheWheel(View v) {
        v.setVisibility(View.INVISIBLE);
        mWheel.setVisibility(View.VISIBLE);
        mWheel.spin();
    }

    /**
     * Posts to the UI thread, so it can be called from a network callback.
     */
    private void stopTheWheel(final View v) {
        Activity activityReal = (Activity) mContext;
        activityReal.runOnUiThread(new Runnable() {
            public void run() {
                v.setVisibility(View.VISIBLE);
                mWheel.setVisibility(View.GONE);
                mWheel.stopSpinning();
            }
        });
    }

    /**
     * A server "result" of "true" makes followPlace add the row, so the place becomes followed.
     * Any other value removes it. The listener gets the new state. If "result" is missing, mType
     * keeps its previous value and the listener is not called.
     */
    public void followPlace_ONLINE(final View v,
                                   final String title, final String img,
                                   final int Index) {
        mj = new jsonReq(mContext);
        mj.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(final JSONObject result) {
                Activity activityReal = (Activity) mContext;
                activityReal.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Negating the comparison turns "true" into type false, which adds the
                            // row and returns true as the followed state.
                            mType = followPlace(!result.getString("result").equals("true"), v, title, img, Index);
                            if (mListener != null)
                                mListener.finished(mType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                UiToaster("اشکال در ارتباط با سرور ...");
            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            // Index is put as a number, not a string.
            jsonObject.put("pId", Index);
            jsonObject.put("uId", mPref.getUserId());
            jsonObject.put("function", "SetFollowByPUId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getTokenFromServer(jsonObject);
    }

    /**
     * A token error is only shown as a toast; the listener is not called and the view is unchanged.
     */
    private void getTokenFromServer(final JSONObject mObject) {
        tHelper.setListener(new tokenListener() {
            public void newToken(String token) {
                mj.sendGetRequestTo(getSecureLink(mObject, false), null);
            }

            @Override
            public void error(Throwable err) {
                UiToaster("اشکال در ارتباط با سرور ...");
            }
        });
        tHelper.getToken();
    }

    /**
     * type true deletes the first stored row for place Index and shows the unfollowed icon. type
     * false adds a new row each time and shows the followed icon. The return value is !type, the
     * new followed state. v must be an ImageView, and since it changes views the call belongs on
     * the UI thread.
     */
    public boolean followPlace(boolean type, View v, String title,
                               String image, int Index) {
        DataManager dm = DataManager.getInstance(mContext);
        // The store is opened if needed and closed again before returning, so callers find it
        // closed afterwards.
        if (!dm.isOpen())
            dm.open();
        if (type) {

            ArrayList<followData> mFollow = dm.find(followData.class,
                    "placeId", Index);

            // Only the first matching row is removed. If none exists, the store is unchanged but
            // the icon is still set to unfollowed.
            if (mFollow.size() > 0) {
                dm.delete(followData.class, mFollow.get(0).getId());
            }

            ((ImageView) v).setImageResource(R.drawable.follow_new);
        } else {

            // The row holds Index, the image and the title. Its other fields are zeros or empty
            // strings.
            dm.add(new followData(0, Index, 0, "", "", image, title));
            ((ImageView) v).setImageResource(R.drawable.follow_new_true);
        }
        boolean bool = !type;

        // The store is closed even if it was already open before this method ran.
        if (dm.isOpen()) {
            dm.close();
        }

        return bool;
    }

    /**
     * A user id of "0" is allowed without any network check. Any other id is allowed only with
     * internet, which also sets syncWithInternet. For example, user "12" offline gets false. The
     * stored user id must parse as an integer.
     */
    public Boolean canFollow() {
        Boolean followPermision = false;
        if (Integer.valueOf(mPref.getUserId()) == 0) {
            followPermision = true;
        } else {
            ixvevikConnection mConnection = new ixvevikConnection(mContext);
            if (mConnection.HaveInternet()) {
                followPermision = true;
                syncWithInternet = true;
            }
        }
        return followPermision;
    }

    public void setListener(likeListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Posts to the given Activity's UI thread, shows the followed icon if type is true and the
     * unfollowed icon otherwise, makes v visible and stops and hides wheel. wheel must not be
     * null.
     */
    protected static void plusOrminus(Context activity, final Boolean type, final View v, final ProgressWheel wheel) {
        Activity activityReal = (Activity) activity;
        activityReal.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type)
                    ((ImageView) v).setImageResource(R.drawable.follow_new_true);
                else
                    ((ImageView) v).setImageResource(R.drawable.follow_new);
                v.setVisibility(View.VISIBLE);
                wheel.stopSpinning();
                wheel.setVisibility(View.GONE);
            }
        });
    }
}
