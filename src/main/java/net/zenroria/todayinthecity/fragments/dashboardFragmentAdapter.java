/*
 * Feeds a three-page dashboard pager: page 0 shows the followed data, page 1 the main list and
 * page 2 the hot data, each built by that tab's newInstance from lists given to the constructor.
 * Titles come from the fixed CONTENT array and icons from ICONS. The one-argument constructor
 * leaves all three lists null, so pages built through it receive null data.
 */
package net.zenroria.todayinthecity.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

import net.zenroria.todayinthecity.dashboardTabs.dashboardFragment_Favorite;
import net.zenroria.todayinthecity.dashboardTabs.dashboardFragment_Main;
import net.zenroria.todayinthecity.dashboardTabs.dashboardFragment_Top;
import net.zenroria.todayinthecity.dbConfig.dashboardData;

public class dashboardFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	/**
	 * Titles are just digits; getPageTitle wraps the position with modulo, so a count above three
	 * reuses them, e.g. position 4 gives "1".
	 */
	protected static final String[] CONTENT = new String[] { "0", "1", "2"};
	protected static final int[] ICONS = new int[] {
	};

	/**
	 * Starts at three, one page per CONTENT entry, until setCount changes it.
	 */
	private int mCount = CONTENT.length;
	
	private ArrayList<ArrayList<dashboardData>> FOLLOWDATA;
	private ArrayList<ArrayList<dashboardData>> HOTDATA;
	private ArrayList<dashboardData> MAINDATA;
	
	public dashboardFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
	public dashboardFragmentAdapter(FragmentManager fm,ArrayList<ArrayList<dashboardData>> followData,ArrayList<ArrayList<dashboardData>> hotData, ArrayList<dashboardData> maindata) {
		super(fm);
		this.FOLLOWDATA=followData;
		this.HOTDATA=hotData;
		this.MAINDATA=maindata;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = dashboardFragment_Favorite.newInstance(FOLLOWDATA);
			break;
		case 1:
			fragment = dashboardFragment_Main.newInstance(MAINDATA);
			break;
		case 2:
			fragment = dashboardFragment_Top.newInstance(HOTDATA);
			break;
		// Positions past 2, reachable once setCount raises the count, fall back to the main page.
		default:
			fragment=dashboardFragment_Main.newInstance(MAINDATA);
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position % CONTENT.length];
	}

	@Override
	public int getIconResId(int index) {
		// With no icons, 0 stands for none.
		return ICONS.length == 0 ? 0 : ICONS[index % ICONS.length];
	}

	/**
	 * Counts outside 1 to 10 are ignored, and the pager is not notified.
	 */
	public void setCount(int count) {
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}

}
