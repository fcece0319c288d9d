/*
 * Removes every stored like and follow record, for use when a user signs in.
 */
package net.zenroria.todayinthecity.functions;

import android.content.Context;

import java.util.ArrayList;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.dbConfig.followData;
import net.zenroria.todayinthecity.dbConfig.likeData;

public class userSignAndRegisterHelper {
    Context mContext;
    myPreference mPref;

    public userSignAndRegisterHelper(Context context) {
        this.mContext = context;
        this.mPref = new myPreference(context);
    }

    //region ClearPrevious LikeAndFollow On Sign In
    public void clearLikeAndFollow() {
        DataManager dm = DataManager.getInstance(mContext);
        // Opens the shared DataManager only if it is closed and closes it at the end, so the
        // method works whether or not the store was already open.
        if (!dm.isOpen())
            dm.open();

        ArrayList<likeData> allLikes = dm.getAll(likeData.class);
        ArrayList<followData> allFollows = dm.getAll(followData.class);

        // Rows are deleted one at a time by id; empty tables simply skip the loops.
        for (int i = 0; i < allLikes.size(); i++)
            dm.delete(likeData.class, allLikes.get(i).getId());
        for (int i = 0; i < allFollows.size(); i++)
            dm.delete(followData.class, allFollows.get(i).getId());


        if (dm.isOpen())
            dm.close();
    }
    //endregion
}
