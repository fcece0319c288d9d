/*
 * Builds one category fragment per pager page, choosing the fragment class from a per-position
 * layout code in randomPager and from the device size class. getCount returns the Size given to
 * the constructor, so Data and rpager must each hold at least that many entries. Pages are 90% of
 * the pager width unless only one exists, and getItemPosition makes the pager rebuild every page
 * after a data change.
 */
package net.zenroria.todayinthecity.fragments;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import java.util.ArrayList;

import net.zenroria.todayinthecity.dbConfig.categoryData;
import net.zenroria.todayinthecity.functions.DeviceInformation;
import net.zenroria.todayinthecity.tabwidget.FragmentTabCategory1;
import net.zenroria.todayinthecity.tabwidget.FragmentTabCategory2;
import net.zenroria.todayinthecity.tabwidget.FragmentTabCategory3;
import net.zenroria.todayinthecity.tabwidget.FragmentTabCategory_Medium1;
import net.zenroria.todayinthecity.tabwidget.FragmentTabCategory_Medium2;

public class categoryFragmentAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "FragmentAdapter";
    /**
     * Per-position layout code; getItem reads codes 0 to 4.
     */
    ArrayList<Integer> randomPager = new ArrayList<Integer>();

    /**
     * Page count taken from the constructor, not from the lists' sizes.
     */
    private int mCount = 0;
    private int PageNumber = 0;
    private Context Activity;
    private ArrayList<ArrayList<categoryData>> tileData;


    public categoryFragmentAdapter(Context activity, FragmentManager fm, ArrayList<ArrayList<categoryData>> Data, int Size, ArrayList<Integer> rpager) {
        super(fm);
        this.Activity = activity;
        this.tileData = Data;
        this.mCount = Size;
        this.randomPager = rpager;

    }

    public int getPageNumber() {
        return PageNumber;
    }

    public void setPageNumber(int pageNumber) {
        PageNumber = pageNumber;
    }

    public Parcelable saveState() {
        Log.d(TAG, "enter saveState");

        return super.saveState();
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
        Log.d(TAG, "enter restoreState");
        super.restoreState(state, loader);
    }

    public ArrayList<ArrayList<categoryData>> getData() {
        return tileData;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "enter get Item . pos = " + position);
        // Large and xlarge screens use FragmentTabCategory1/2/3 and any other size the Medium
        // classes; e.g. code 3 at position 0 gives FragmentTabCategory3 on a tablet but
        // FragmentTabCategory_Medium1 on a phone, both with tileData.get(0).
        if(DeviceInformation.getSizeName(Activity).equals("xlarge")||DeviceInformation.getSizeName(Activity).equals("large"))
        {

            switch (randomPager.get(position)) {
                case 0:
                    return new FragmentTabCategory1(tileData.get(position));
                case 1:
                    return new FragmentTabCategory2(tileData.get(position));
                case 2:
                    return new FragmentTabCategory2(tileData.get(position));
                case 3:
                    return new FragmentTabCategory3(tileData.get(position));
                case 4:
                    return new FragmentTabCategory1(tileData.get(position));
            }
            // A code outside 0 to 4 matches no case and yields null.
            return null;
        }else
        {
            switch (randomPager.get(position)) {
                case 0:
                    return new FragmentTabCategory_Medium1(tileData.get(position));
                case 1:
                    return new FragmentTabCategory_Medium2(tileData.get(position));
                case 2:
                    return new FragmentTabCategory_Medium2(tileData.get(position));
                case 3:
                    return new FragmentTabCategory_Medium1(tileData.get(position));
                case 4:
                    return new FragmentTabCategory_Medium2(tileData.get(position));
            }
            return null;
        }

    }

    @Override
    public int getCount() {

        return mCount;
    }

    @Override
    public float getPageWidth(int position) {
        // A single page fills the whole pager.
        if (mCount == 1) {
            return 1f;
        }
        if (position == mCount - 1) {

        }
        // Each page takes 90% of the pager width, so about 10% of the next page shows at the edge.
        return 0.9f;
    }

    @Override
    public int getItemPosition(Object object) {
        Log.d(TAG, "ITEM POSITION");
        Log.d(TAG, "object = " + object.toString());

        // POSITION_NONE marks every existing fragment as gone, so notifyDataSetChanged rebuilds
        // all pages through getItem.
        return POSITION_NONE;
    }
}
