/*
 * Supplies one categoryListFragment per category to a pager. Page i gets the i-th data list and
 * the i-th title, packed under "data" and "title", the keys the fragment reads back. The titles
 * list must be at least as long as the data list, since the page count comes from the data list
 * alone.
 */
package net.zenroria.todayinthecity.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import net.zenroria.todayinthecity.dbConfig.categoryData;

public class categoryListFragmentAdapter extends FragmentStatePagerAdapter {
	ArrayList<ArrayList<categoryData>> allCategoryData;
	ArrayList<String> allTitles;

	public categoryListFragmentAdapter(FragmentManager fm, ArrayList<ArrayList<categoryData>> allCurrentCategoryData, ArrayList<String> allCurrentTitles) {
		super(fm);
		allCategoryData=allCurrentCategoryData;
		allTitles=allCurrentTitles;
	}

	@Override
	public Fragment getItem(int position) {
		categoryListFragment fragment= new categoryListFragment();
		Bundle data=new Bundle();
		data.putParcelableArrayList("data", allCategoryData.get(position));
		data.putString("title", allTitles.get(position));
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public int getCount() {
		return allCategoryData.size();
	}
	
	/**
	 * With several pages each takes 90% of the pager width, so the next page peeks in; a single
	 * page fills the whole width.
	 */
	@Override
	public float getPageWidth(int position) {
		if(allCategoryData.size()==1)
			return 1f;
		return 0.9f;
	}
	/**
	 * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so new
	 * data is always shown.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
