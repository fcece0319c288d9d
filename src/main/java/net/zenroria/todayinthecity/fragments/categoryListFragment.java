/*
 * Shows one category as a list with a title header. setArguments copies the "data" list and
 * "title" out of the bundle into fields, and onCreateView reads those fields, so arguments must be
 * set before the view is created.
 */
package net.zenroria.todayinthecity.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvevik.utils.persian.setFace;

import java.util.ArrayList;

import net.zenroria.todayinthecity.Adapter.List_Category_Adapter;
import net.zenroria.todayinthecity.Adapter.List_Category_Place_Adapter;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.categoryData;

public final class categoryListFragment extends Fragment {
	Typeface FONT;
	private Bundle mBundle;
	private ArrayList<categoryData> allData;	
	private String mTitle="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FONT = Typeface.createFromAsset(getActivity().getAssets(), "fonts/b_yekan.TTF");
		View layout = inflater.inflate(R.layout.fragment_category, null);
		
		ListView mList=(ListView)layout.findViewById(R.id.listView3);
		View header=inflater.inflate(R.layout.header_fragement_category, null);
		setFace.TextView((TextView)header.findViewById(R.id.textViewTopListTitle), mTitle, FONT);
		mList.addHeaderView(header);
		// Only a title exactly equal to this string gets the place adapter; every other title,
		// including the empty default, gets the general category adapter.
		if(mTitle.equals("اماکن")){
			mList.setAdapter(new List_Category_Place_Adapter(getActivity(), allData));
		}else{
			mList.setAdapter(new List_Category_Adapter(getActivity(), allData));
		}
		return layout;
	}

	/**
	 * Overridden so the list and title are cached in fields the moment the arguments arrive,
	 * instead of being read back from getArguments() later.
	 */
	@Override
	public void setArguments(Bundle bundle) {
		mBundle=bundle;
		allData=mBundle.getParcelableArrayList("data");
		mTitle=mBundle.getString("title");
		super.setArguments(bundle);
	}

}
