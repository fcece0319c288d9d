/*
 * Builds a category screen from the cat_1 layout by handing each categoryData entry, with its
 * 1-based position, to tileMaker.categoryTile, which fills that tile and returns the view used for
 * the next call. The entries come from the constructor. When Android recreates the fragment
 * through the no-argument constructor, they come instead from the "data" bundle entry that
 * onSaveInstanceState writes. The private Tile method shows how one slot, l1 to l5, is filled: two
 * images through the shared ImageLoader, texts through setFace with the loaded typeface, and
 * visibility rules for empty or literal "null" fields.
 */
package net.zenroria.todayinthecity.tabwidget;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvevik.utils.persian.setFace;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.categoryData;
import net.zenroria.todayinthecity.functions.TimeCalculator;
import net.zenroria.todayinthecity.functions.tileMaker;

public class FragmentTabCategory_Medium1 extends SherlockFragment  {
	/**
	 * Entries in tile order; the same list is written whole into the saved state bundle.
	 */
	public ArrayList<categoryData> DATA;
	/**
	 * Loaded from assets on each onCreateView and applied by Tile to every text it sets.
	 */
	private Typeface TypefaceFont;
	/**
	 * Android recreates fragments through a public no-argument constructor, which leaves DATA null
	 * until onCreateView reads the saved bundle.
	 */
	public FragmentTabCategory_Medium1()
	{

	}
	public FragmentTabCategory_Medium1(ArrayList<categoryData> Data)
	{
		DATA=Data;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TypefaceFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/b_yekan.TTF");
			View view = inflater.inflate(R.layout.cat_1, container, false);
			// The bundle is read only when no list was given to the constructor, so a constructor
			// list takes precedence.
			if(DATA==null)
				DATA=savedInstanceState.getParcelableArrayList("data");
			tileMaker mMaker=new tileMaker(getActivity());
			// The last argument is false for positions 1 and 2 and true from 3 on; for five
			// entries it runs false, false, true, true, true.
			for(int i=0;i<DATA.size();i++)
			 view=mMaker.categoryTile(view,DATA.get(i),i+1,(i+1)>2);

return view;
	}

/**
 * INDEX selects slot l1 to l5 in V and must lie in that range, because every later step uses the
 * chosen slot; slots 3 to 5 hide their description line before any data is applied.
 */
private void Tile(View V,categoryData Data,int INDEX)
		{
				View inflateView=null;
		switch(INDEX)
		{
			case 1:
			 inflateView=V.findViewById(R.id.l1);

				break;
			case 2:
				inflateView=V.findViewById(R.id.l2);
				break;
			case 3:
				inflateView=V.findViewById(R.id.l3);
				inflateView.findViewById(R.id.textView_desc).setVisibility(View.GONE);
				break;
			case 4:
				inflateView=V.findViewById(R.id.l4);
				inflateView.findViewById(R.id.textView_desc).setVisibility(View.GONE);

				break;
			case 5:
				inflateView=V.findViewById(R.id.l5);
				inflateView.findViewById(R.id.textView_desc).setVisibility(View.GONE);
				break;
		}

		//SetImage Start
		final ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(Data.getImageUrl().trim(),((ImageView)inflateView.findViewById(R.id.imageView)));
		//SetImage End

		//set  data to fonts
		setFace.TextView((TextView)inflateView.findViewById(R.id.textView_title), Data.getTitle(), TypefaceFont);
		setFace.TextView((TextView)inflateView.findViewById(R.id.textView_cat), Data.getCategory(), TypefaceFont);
		setFace.TextView((TextView)inflateView.findViewById(R.id.textView_takhfif), "% " + Data.getDiscount(), TypefaceFont);
		setFace.TextView((TextView)inflateView.findViewById(R.id.textView_price), Data.getPrice() + " تومان", TypefaceFont);

		// Both an empty string and the literal text "null" count as no value, here and in the
		// field checks below.
		if((Data.getDescription()).equals("")|| (Data.getDescription()).equals("null"))
			inflateView.findViewById(R.id.textView_desc).setVisibility(View.GONE);
		else
			setFace.TextView((TextView)inflateView.findViewById(R.id.textView_desc), Data.getDescription(), TypefaceFont);

		if((Data.getCategory()).equals("")|| (Data.getCategory()).equals("null"))
			inflateView.findViewById(R.id.textView_category).setVisibility(View.GONE);
		else
			setFace.TextView((TextView)inflateView.findViewById(R.id.textView_category), Data.getCategory(), TypefaceFont);
		inflateView.setTag(Data.getTag());




		inflateView.setVisibility(View.VISIBLE);



		// An empty discount or price keeps its space with INVISIBLE. The later literal "null"
		// checks set the same layouts to GONE, so they win when both apply. xxx collapses only
		// when both values are empty.
		if((Data.getDiscount()).equals(""))
			inflateView.findViewById(R.id.layout_Takhfif).setVisibility(View.INVISIBLE);
		if((Data.getPrice()).equals(""))
			inflateView.findViewById(R.id.layout_Price).setVisibility(View.INVISIBLE);


		if((Data.getDiscount()).equals("")&&(Data.getPrice()).equals(""))
			inflateView.findViewById(R.id.xxx).setVisibility(View.GONE);

		if((Data.getPrice()).equals("null"))
			inflateView.findViewById(R.id.layout_Price).setVisibility(View.GONE);
		if((Data.getDiscount()).equals("null"))
			inflateView.findViewById(R.id.layout_Takhfif).setVisibility(View.GONE);

			SpannableString priceText=  SpannableString.valueOf(((TextView)inflateView.findViewById(R.id.textView_price)).getText());
			// Draws the last five characters at three-quarter size. With price "12000" the text is
			// "12000" plus a six-character suffix, length 11, so the span runs from 6 to 11 and
			// covers the suffix after its space. Text of four characters or fewer is shrunk whole.
			priceText.setSpan(new RelativeSizeSpan(0.75f), (priceText.length()>4)?priceText.length()-5:0,(priceText.length()),0);
			((TextView)inflateView.findViewById(R.id.textView_price)).setText(priceText);


			//Set time start
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;


		// An empty time string skips parsing; a string not matching yyyy-MM-dd HH:mm:ss only
		// prints a stack trace and leaves the time text unchanged.
		if(!Data.getTime().equals(""))
		{
			try {
				date=formatter.parse(Data.getTime());
				setFace.TextView((TextView)inflateView.findViewById(R.id.textView_time), TimeCalculator.TimeDifference(date.getTime(),true), TypefaceFont);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
			if(Data.getTag().contains("Event"))
			{
				((ImageView)inflateView.findViewById(R.id.imageView3)).setImageResource(R.drawable.rooydad_new2);
			}
			else
			{
				// For tags without "Event" this overwrites any time text set above with the event
				// count, so the parsed time stays visible only on event tiles; a count of zero
				// shows a fixed message instead of a number.
				setFace.TextView((TextView)inflateView.findViewById(R.id.textView_time),(Data.getEventsCount()==0)?"بدون رویداد":""+Data.getEventsCount()+" رویداد", TypefaceFont);
				((ImageView)inflateView.findViewById(R.id.imageView3)).setImageResource(R.drawable.makan_new2);
			}

		// The placeholder shows while loading, for an empty URI and on failure; memory caching is
		// off here and disk caching on, and RGB_565 uses two bytes per pixel.
		DisplayImageOptions options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.people) // resource
				.showImageForEmptyUri(R.drawable.people) // resource
				.showImageOnFail(R.drawable.people) // resource
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)

				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// The category string itself serves as the URI of the second image.
		imageLoader.displayImage(Data.getCategory().trim(), ((ImageView)inflateView.findViewById(R.id.imageView2)),options2);
		}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the list under the same "data" key that onCreateView reads when DATA is null.
		outState.putParcelableArrayList("data",DATA);
		super.onSaveInstanceState(outState);
		this.setUserVisibleHint(true);
	}
}
