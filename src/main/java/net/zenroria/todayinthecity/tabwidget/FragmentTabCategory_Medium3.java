/*
 * Builds a category screen from the cat_3 layout by handing each categoryData entry and its
 * 1-based position to tileMaker.categoryTile, which returns the view passed to the next call. The
 * list arrives through the constructor or, after recreation, from the "data" bundle entry that
 * onSaveInstanceState writes.
 */
package net.zenroria.todayinthecity.tabwidget;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.categoryData;
import net.zenroria.todayinthecity.functions.tileMaker;

public class FragmentTabCategory_Medium3 extends SherlockFragment  {
	public ArrayList<categoryData> DATA;
	private Typeface TypefaceFont;
	public FragmentTabCategory_Medium3()
	{

	}
	public FragmentTabCategory_Medium3(ArrayList<categoryData> Data)
	{
		DATA=Data;

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TypefaceFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/b_yekan.TTF");
			View view = inflater.inflate(R.layout.cat_3, container, false);
			// The bundle is read only when the no-argument constructor left DATA null.
			if(DATA==null)
				DATA=savedInstanceState.getParcelableArrayList("data");
			tileMaker mMaker=new tileMaker(getActivity());
			for(int i=0;i<DATA.size();i++)
				view=mMaker.categoryTile(view,DATA.get(i),i+1,(i+1)<4);
return view;
	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Uses the key onCreateView reads back when DATA is null.
		outState.putParcelableArrayList("data",DATA);
		super.onSaveInstanceState(outState);
		this.setUserVisibleHint(true);
	}
}
