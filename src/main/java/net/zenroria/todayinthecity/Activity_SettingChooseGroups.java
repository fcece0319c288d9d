/*
 * Shows second-level groups as a tile grid where each tile toggles whether the user follows that
 * group. fillGroupGrid reads groups and current follows from DataManager once, wraps each group in
 * a favoriteData and builds a tile whose tag holds that object. A tap goes through likeCategory,
 * which asks Like to follow or unfollow, either online with a later callback or locally with an
 * immediate result. lastStep then updates the tile's mask and the favoriteData in its tag, which
 * is where the next tap reads the follow state from.
 */
package net.zenroria.todayinthecity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvevik.metro.metroLayout;
import com.ixvevik.utils.persian.setFace;

import java.util.ArrayList;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.customClass.wheelProgressHelper;
import net.zenroria.todayinthecity.dbConfig.favoriteData;
import net.zenroria.todayinthecity.dbConfig.followData;
import net.zenroria.todayinthecity.dbConfig.groupsData;
import net.zenroria.todayinthecity.fragments.BaseSampleActivity;
import net.zenroria.todayinthecity.functions.Like;
import net.zenroria.todayinthecity.interfaces.likeListener;

public class Activity_SettingChooseGroups extends BaseSampleActivity {


    private static final String TAG = "Activity_SettingChooseGroups";
    public ArrayList<Integer> allFavoriteData = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_groupfollow);
        setPublicVariables();
        setupActionBar(ACTIVITY_SETTING_FOLLOW_GROUPS);
        fillGroupGrid();


    }

    /**
     * Collects the direct children of each top-level group (ParentID 0). The top-level groups
     * themselves get no tile.
     */
    private void fillGroupGrid() {

        ArrayList<favoriteData> data = new ArrayList<favoriteData>();
        DataManager dm = DataManager.getInstance(getActivity());
        dm.open();

        ArrayList<groupsData> mdata = new ArrayList<>();

        ArrayList<groupsData> mParent = dm.find(groupsData.class, "ParentID", 0);
        ArrayList<followData> followedGroups = dm.findByQuery(followData.class, "categoryId!=0");

        for (int i = 0; i < mParent.size(); i++) {
            mdata.addAll(dm.find(groupsData.class, "ParentID", mParent.get(i).getGroupId()));
        }

        for (int i = 0; i < mdata.size(); i++) {
            // Followed state comes from followData equality with a followData built from just the
            // group id.
            data.add(new favoriteData(mdata.get(i).getTitle(), mdata.get(i).getGroupId(), followedGroups.contains(new followData(mdata.get(i).getGroupId())), mdata.get(i).getImageUrl()));
        }

        // The store is closed before any tiles are built, since tile creation needs only the
        // collected favoriteData list.
        dm.close();
        metroLayout mMetro = new metroLayout(getActivity(), 3);
        for (int i = 0; i < data.size(); i++) {
            mMetro.addSmallTile(makeTiles(data.get(i)), null, Color.parseColor("#66cc99"));
        }
        ((RelativeLayout) findViewById(R.id.baselayout)).addView(mMetro);

    }


    /**
     * Builds one tile: title in a font loaded from assets on every call, a remotely loaded icon
     * tinted white, mData stored in the tag, and a mask that lastStep sets from the current follow
     * state.
     */
    private RelativeLayout makeTiles(favoriteData mData) {
        RelativeLayout V = (RelativeLayout) View.inflate(getActivity(), R.layout.dashboard_maintile, null);


        V.setBackgroundColor(Color.parseColor("#66cc99"));

        setFace.TextView((TextView) V.findViewById(R.id.textView_title), mData.getName(), Typeface.createFromAsset(getActivity().getAssets(), "fonts/b_yekan.TTF"));

        ImageLoader imageLoader = ImageLoader.getInstance();

        // ImageLoader fetches the icon from the trimmed URL into the tile's ImageView.
        imageLoader.displayImage(mData.getIcon().trim(), (ImageView) V.findViewById(R.id.imageView));
        ((ImageView) V.findViewById(R.id.imageView)).setColorFilter(Color.WHITE);
        V.setTag(mData);

        V.findViewById(R.id.click_mask).setBackgroundColor(Color.parseColor("#50000000"));
        lastStep(V, mData.getLike());
        return V;
    }

    /**
     * Tile tap handler. It reads the follow state from the tag and, only when Like.canLike allows
     * it, shows a progress wheel half the tile's width while the change runs; otherwise it shows a
     * toast.
     */
    @Override
    public void likeCategory(final View v) {
        final favoriteData mData = (favoriteData) v.getTag();

        final Like mLike = new Like(getActivity());

        Boolean userFollow = mData.getLike();

        if (mLike.canLike()) {


            final wheelProgressHelper wHelper = new wheelProgressHelper(getActivity(), v.getWidth() / 2, Color.parseColor("#66cc99"));

            wHelper.startProgress((RelativeLayout) v);

            // Online mode: the result arrives later through the listener, which stops the wheel
            // and applies the returned state.
            if (mLike.syncWithInternet) {
                mLike.setListener(new likeListener() {
                    @Override
                    public void finished(boolean type) {
                        wHelper.stopProgress((RelativeLayout) v);

                        lastStep(v, type);
                    }
                });

                mLike.likeCategory_ONLINE(mData.getName(), mData.getIcon(), new ImageView(getActivity()), mData.getID());


            } else {
                // Local mode: likeCategory returns the new state at once, and that state drives
                // the toast, the mask and the stored flag.
                userFollow = mLike.likeCategory(new ImageView(getActivity()), userFollow, mData.getName(), mData.getIcon(), mData.getID());

                UIToaster(userFollow ? "دسته مورد نظر به لیست علاقه مندی ها اضافه شد" : "دسته مورد نظر از لیست علاقه مندی ها حذف شد");

                wHelper.stopProgress((RelativeLayout) v);
                lastStep(v, userFollow);
            }

        } else {

            UIToaster("برای لایک کردن باید به اینترنت متصل باشید");
        }
    }

    /**
     * Forwards a tile tap to likeCategory.
     */
    public void click_dashboard_tile(View v) {
        likeCategory(v);
    }

    /**
     * A transparent mask marks a followed group and the mask color marks an unfollowed one. The
     * tag's favoriteData is updated so the next tap starts from this state.
     */
    private void lastStep(View v, boolean type) {


        if (!type)
            v.findViewById(R.id.click_mask).setBackgroundColor(Color.parseColor("#50000000"));
        else
            v.findViewById(R.id.click_mask).setBackgroundColor(Color.TRANSPARENT);

        favoriteData mFave = (favoriteData) v.getTag();
        mFave.setLike(type);
        v.setTag(mFave);
    }
}
