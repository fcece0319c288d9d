/*
 * Feeds a ViewPager with four firsttimeFragment pages. The page count, each page's fragment
 * argument and its title all come from CONTENT, so adding an entry adds a page.
 */
package net.zenroria.todayinthecity.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The four pages of the first visit, each a firsttimeFragment chosen by its digit "0" to "3".
 */
public class firstTimeFragmentAdapter extends FragmentPagerAdapter {
	protected static final String[] CONTENT = new String[] { "0", "1", "2", "3"};

	public firstTimeFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// The modulo only matters past the last index: position 5 would map to "1". getCount keeps
		// the pager at 0 to 3.
		return firsttimeFragment.newInstance(CONTENT[position % CONTENT.length]);
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position % CONTENT.length];
	}
}
