/*
 * Builds the top dashboard tab as a full-size ListView. Its adapter receives a list of entry
 * lists, taken from newInstance or, if none was set, from the parser's top-view data. The data
 * lives in a static field shared by all instances. The hosting activity must be an
 * Activity_Dashboard, because it is cast and passed to the adapter.
 */
package net.zenroria.todayinthecity.dashboardTabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;

import net.zenroria.todayinthecity.Activity_Dashboard;
import net.zenroria.todayinthecity.Adapter.List_Dashboard_Favorite_Adapter;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.dashboardData;
import net.zenroria.todayinthecity.jsonParser.parserDashboard;

public final class dashboardFragment_Top extends Fragment {
    // -----------------------------------------------------------------------------------
    private static final String KEY_CONTENT = "TestFragment:Content";
    // -----------------------------------------------------------------------------------
    private String mContent = "???";
    /**
     * Static, so newInstance or the first onCreateView sets it once and every later instance
     * reuses it.
     */
    private static ArrayList<ArrayList<dashboardData>> ALLLDATA;
    private  final static String TAG="dashboardFragment_Top";
    // -----------------------------------------------------------------------------------
    public static dashboardFragment_Top newInstance(ArrayList<ArrayList<dashboardData>> followData) {
        dashboardFragment_Top fragment = new dashboardFragment_Top();
        // Stored statically, not in fragment arguments, so a fragment recreated later sees the
        // last list assigned.
        ALLLDATA=followData;
        return fragment;
    }
    // -----------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT))
            mContent = savedInstanceState.getString(KEY_CONTENT);
    }
    // -----------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loaded from the parser only while no list has been set, so a list passed to newInstance
        // is never replaced here.
        if (ALLLDATA == null) {
            parserDashboard mParser = new parserDashboard(getActivity());
            ALLLDATA = mParser.getTopViewData();
        }
        ListView view = new ListView(getActivity());
        AbsListView.LayoutParams lplist = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lplist);
        view.setWillNotCacheDrawing(true);
        view.setDrawingCacheEnabled(false);
        view.setScrollingCacheEnabled(false);
        view.setDivider(getResources().getDrawable(R.drawable.transparent3));
        // setDividerHeight takes pixels, so rows are separated by a 1-pixel strip of the
        // transparent3 drawable.
        view.setDividerHeight(1);
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // Activity_Dashboard.
        List_Dashboard_Favorite_Adapter adapter = new List_Dashboard_Favorite_Adapter(getActivity(), ALLLDATA,
                (Activity_Dashboard) getActivity()
        );
        view.setAdapter(adapter);

        return view;
    }
    // -----------------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves mContent under the same key that onCreate reads back, so the value survives
        // recreation.
        outState.putString(KEY_CONTENT, mContent);
    }
    // -----------------------------------------------------------------------------------
}
