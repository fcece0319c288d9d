/*
 * Builds one page of a first-run walkthrough, picking the layout by which of the digits 0 to 3
 * appear in the content string given to newInstance. Page 0 lists stored cities in a grid and
 * selects the first, page 2 reads the subgroups of the top-level groups from the DataManager and
 * shows them as tiles, and pages 1 and 3 only style their text. The content string survives
 * recreation through onSaveInstanceState and onCreate under KEY_CONTENT.
 */
package net.zenroria.todayinthecity.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvevik.metro.metroLayout;
import com.ixvevik.utils.persian.setFace;

import java.util.ArrayList;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.Adapter.GridView_CityChoosing_FirstTime_Adapter;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.cityData;
import net.zenroria.todayinthecity.dbConfig.favoriteData;
import net.zenroria.todayinthecity.dbConfig.groupsData;
import net.zenroria.todayinthecity.functions.myPreference;

public final class firsttimeFragment extends Fragment {
    private static final String KEY_CONTENT = "TestFragment:Content";

    Typeface FONT;
    
    /**
     * Default when no content was passed; it holds no digit, so onCreateView returns the blank
     * placeholder view.
     */
    private String mContent = "???";

    /**
     * Sets the field directly rather than through arguments, so on recreation the value comes back
     * only from the saved state read in onCreate.
     */
    public static firsttimeFragment newInstance(String itemNumebr) {
        firsttimeFragment fragment = new firsttimeFragment();
        fragment.mContent=itemNumebr;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Placeholder returned unless one of the digit checks below inflates a layout.
    	View layout=new View(getActivity());
    	FONT=Typeface.createFromAsset(getActivity().getAssets(), "fonts/b_yekan.TTF");
    	// The checks use contains, not equality, so a string such as "02" runs both branches and
    	// the later layout is the one returned.
    	if(mContent.contains("0")){
    		layout = inflater.inflate(R.layout.fragement_first_0, null);
    		setFace.TextView((TextView)layout.findViewById(R.id.textView), null, FONT);
        	setFace.TextView((TextView)layout.findViewById(R.id.textView1), null, FONT);
        	new myPreference(getActivity());
        	setFace.TextView((TextView)layout.findViewById(R.id.textView1), getString(R.string.FRAGMENT_firsttime_0_2), FONT);
        	DataManager dm = DataManager.getInstance(getActivity());
        	// The shared DataManager is opened only when not already open, and this branch leaves
        	// it open.
        	if(!dm.isOpen()){
        		dm.open();
        	}
        	ArrayList<cityData> cityDatas=dm.getAll(cityData.class);
        	GridView cityGrid=(GridView) layout.findViewById(R.id.gridView);
        	// A single city gets one column so it spans the grid.
        	if(cityDatas.size()==1)
        		cityGrid.setNumColumns(1);
			GridView_CityChoosing_FirstTime_Adapter adapt=new GridView_CityChoosing_FirstTime_Adapter(getActivity(), cityDatas);
			cityGrid.setAdapter(adapt);
			// Simulates a tap on the first city so one is chosen by default; skipped when the list
			// is empty, since position 0 would not exist.
			if(cityDatas.size()>0)
				cityGrid.performItemClick(null, 0, 0);
    	}
    	if(mContent.contains("1")){
    		layout = inflater.inflate(R.layout.fragement_first_1, null);
    		setFace.TextView((TextView)layout.findViewById(R.id.textView), null, FONT);
        	setFace.TextView((TextView)layout.findViewById(R.id.textView27), null, FONT);
    	}
    	if(mContent.contains("2")){
    		layout = inflater.inflate(R.layout.fragement_first_2, null);
    		setFace.TextView((TextView)layout.findViewById(R.id.textView), null, FONT);
    		
    		ArrayList<favoriteData> data=new ArrayList<favoriteData>();
    		DataManager dm = DataManager.getInstance(getActivity());
    		dm.open();
    		ArrayList<groupsData> mdata=new ArrayList<groupsData>();
    		// Two levels: rows with ParentID 0 are the top groups, and only their children become
    		// tiles, e.g. two top groups with three children each give six tiles.
    		ArrayList<groupsData> mParent=dm.find(groupsData.class, "ParentID", 0); 
    		for(int i=0;i<mParent.size();i++){
    			mdata.addAll(dm.find(groupsData.class, "ParentID", mParent.get(i).getGroupId()));
    		}
    		for(int i=0;i<mdata.size();i++){
    			data.add(new favoriteData(mdata.get(i).getTitle(), mdata.get(i).getGroupId(),mdata.get(i).getImageUrl()));
    		}
    		// Closed once both queries are done; the tiles below use only the copied favoriteData
    		// list.
    		dm.close();
    		  

    		// Three-column tile grid, added into the inflated layout's baselayout container.
    		metroLayout mMetro=new metroLayout(getActivity(), 3);
    		for(int i=0;i<data.size();i++){
    			mMetro.addSmallTile(makeTiles(data.get(i).getName(),data.get(i).getIcon(),data.get(i).getID()), null, Color.parseColor("#b2b2b2"));
    		}
    		((RelativeLayout)layout.findViewById(R.id.baselayout)).addView(mMetro);
    	}
    	if(mContent.contains("3")){
    		layout = inflater.inflate(R.layout.fragement_first_3, null);
    		setFace.TextView((TextView)layout.findViewById(R.id.textView), null, FONT);
        	setFace.TextView((TextView)layout.findViewById(R.id.textView2), null, FONT);
        	setFace.TextView((TextView)layout.findViewById(R.id.textView3), null, FONT);
    	}
        return layout;
    }
    
    /**
     * Inflates one blue tile: the title in the app font, the image loaded by Universal Image
     * Loader and tinted white, a translucent black click mask, and the group id stored as the
     * view's tag.
     */
    private RelativeLayout makeTiles(String title,final String imageUrl, final int groupId) {
			RelativeLayout V = (RelativeLayout) View.inflate(getActivity(), R.layout.dashboard_maintile, null);
			V.setBackgroundColor(Color.parseColor("#21a6e8"));
			setFace.TextView((TextView) V.findViewById(R.id.textView_title), title, Typeface.createFromAsset(getActivity().getAssets(), "fonts/b_yekan.TTF"));

			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(imageUrl.trim(),(ImageView) V.findViewById(R.id.imageView)  );
			((ImageView)V.findViewById(R.id.imageView)).setColorFilter(Color.WHITE);
			V.setTag(groupId);
			V.findViewById(R.id.click_mask).setBackgroundColor(Color.parseColor("#50000000"));
			return V;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the content string so onCreate can restore the same page.
        outState.putString(KEY_CONTENT, mContent);
    }
}
