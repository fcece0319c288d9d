/*
 * Fragment that shows the dashboard's favorites list, or a centred message when there is nothing
 * to list. The data lives in a static field shared by every instance: newInstance stores it there,
 * and onCreateView falls back to loading it through parserDashboard only when it is still null. A
 * null result shows a fixed error text, an empty list shows the no-favorites string, and otherwise
 * a ListView backed by List_Dashboard_Favorite_Adapter is returned.
 */
package net.zenroria.todayinthecity.dashboardTabs;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvevik.utils.persian.setFace;

import java.util.ArrayList;

import net.zenroria.todayinthecity.Activity_Dashboard;
import net.zenroria.todayinthecity.Adapter.List_Dashboard_Favorite_Adapter;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.dashboardData;
import net.zenroria.todayinthecity.jsonParser.parserDashboard;

public final class dashboardFragment_Favorite extends Fragment {
    private static final String TAG = "dashboardFragment_Favorite";
    /**
     * Static, so it outlives fragment instances within the same process; each newInstance call
     * overwrites it.
     */
    private static ArrayList<ArrayList<dashboardData>> ALLLDATA;

    private static final String KEY_CONTENT = "TestFragment:Content";
    private String mContent = "???";
    Typeface FONT;

    /**
     * The data is kept in the static field rather than in the fragment's arguments, so after the
     * process is recreated it is null and onCreateView loads it again.
     */
    public static dashboardFragment_Favorite newInstance(ArrayList<ArrayList<dashboardData>> followData) {
        dashboardFragment_Favorite fragment = new dashboardFragment_Favorite();
        ALLLDATA=followData;
        return fragment;
    }
    public dashboardFragment_Favorite() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores mContent only if a previous onSaveInstanceState stored it under KEY_CONTENT.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result;

        // Loading happens only while the field is null; later calls reuse the cached lists without
        // reloading.
        if (ALLLDATA==null) {
            parserDashboard mParser = new parserDashboard(getActivity());
            ALLLDATA = mParser.getFavoriteData();
        }

        // The font is read from assets again each time a view is created.
        FONT=Typeface.createFromAsset(getActivity().getAssets(),"fonts/b_yekan.TTF");
        ListView view = new ListView(getActivity());
        AbsListView.LayoutParams lplist = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lplist);
        view.setWillNotCacheDrawing(true);
        view.setDrawingCacheEnabled(false);
        view.setScrollingCacheEnabled(false);
        view.setDivider(getResources().getDrawable(R.drawable.transparent3));
        view.setDividerHeight(1);

        // Still null here means the parser returned no data, so a fixed message replaces the list.
        if(ALLLDATA==null){
            TextView txt = new TextView(getActivity());
            setFace.TextView(txt,
                    "اشکال در بروز رسانی صفحه ...", FONT);
            RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txt.setTextSize(25);
            txt.setTextColor(Color.WHITE);
            txt.setGravity(Gravity.CENTER);
            txt.setLayoutParams(para);
            result=txt;
        }
        else{
            // getActivity() must be an Activity_Dashboard, or this cast throws ClassCastException.
            List_Dashboard_Favorite_Adapter adapter = new List_Dashboard_Favorite_Adapter(getActivity(), ALLLDATA, (Activity_Dashboard)getActivity());
            view.setAdapter(adapter);

            // The adapter is attached even when the list is empty, but in that case only the
            // message view is returned.
            if(ALLLDATA.size()==0){
                TextView txt = new TextView(getActivity());
                setFace.TextView(txt,
                        getString(R.string.ERROR_NoFavorite), FONT);
                RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                txt.setTextSize(25);
                txt.setTextColor(Color.WHITE);
                txt.setGravity(Gravity.CENTER);
                txt.setLayoutParams(para);
                result=txt;
            }
            else
                result=view;}

        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }
}
