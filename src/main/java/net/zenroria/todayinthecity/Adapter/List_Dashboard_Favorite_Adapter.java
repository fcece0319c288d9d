/*
 * Dashboard favorites adapter over a list of groups of dashboardData. It builds no views itself:
 * each row is produced by Activity_Dashboard.listDataFiller, which receives the row's group and
 * two values derived from its position.
 */
package net.zenroria.todayinthecity.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import net.zenroria.todayinthecity.Activity_Dashboard;
import net.zenroria.todayinthecity.dbConfig.dashboardData;

public class List_Dashboard_Favorite_Adapter extends BaseAdapter {

	
	ArrayList<ArrayList<dashboardData>> arraylistData;
	
	private  Activity_Dashboard Activity;
	public List_Dashboard_Favorite_Adapter(Context context, ArrayList<ArrayList<dashboardData>> arraylist,
			Activity_Dashboard activity) {
		Activity = activity;
		this.arraylistData = arraylist;

	}

	@Override
	public int getCount() {

		return arraylistData.size();
	}

	@Override
	public Object getItem(int position) {
		return arraylistData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The flag is true on even positions, and the last value cycles 0 to 6. For example,
		// position 9 passes false and 2.
		return Activity.listDataFiller(arraylistData.get(position),(position % 2 == 0),(position%7) );
	}

}
