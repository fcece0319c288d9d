/*
 * Category list adapter that hands each row to tileMaker.categoryTileList with true as its flag.
 * It keeps the list it was given and changes it in place through setData and clearData. Both
 * methods then call notifyDataSetChanged so the list redraws.
 */
package net.zenroria.todayinthecity.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import net.zenroria.todayinthecity.dbConfig.categoryData;
import net.zenroria.todayinthecity.functions.tileMaker;

public class List_Category_Adapter extends BaseAdapter {
	private static final String TAG = "List_Category_Adapter";

	ArrayList<categoryData> arraylistData;
	private final Context mContext;

	public List_Category_Adapter(Context context,
			ArrayList<categoryData> arraylist) {
		mContext = context;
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
	  /**
	   * This clears first and then copies, so passing the adapter's own list empties it. The
	   * caller's original list is the same object and is emptied too.
	   */
	  public void setData(ArrayList<categoryData> item) {
          arraylistData.clear();
          arraylistData.addAll(item);
          notifyDataSetChanged();
	  }
	  public void clearData() {
	    arraylistData.clear();
	    notifyDataSetChanged();
	  }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new tileMaker and a new tile are made for every row; convertView is never reused.
		tileMaker mMaker = new tileMaker(mContext);
		return mMaker.categoryTileList(arraylistData.get(position),true);
	}

}
