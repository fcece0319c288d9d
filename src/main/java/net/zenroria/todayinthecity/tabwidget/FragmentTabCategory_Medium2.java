/*
 * Builds a category screen from the cat_2 layout. Each categoryData entry, with its 1-based
 * position, goes to tileMaker.categoryTile, and the view that call returns is kept for the next
 * one. The entries come from the constructor or, once the fragment is recreated, from the "data"
 * bundle entry saved by onSaveInstanceState. The private Tile method fills one of the slots l1 to
 * l4: two images through the shared ImageLoader, texts through setFace with the loaded typeface,
 * and visibility rules for empty or literal "null" fields.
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
import com.ixvevik.metro.metroLayout;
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

public class FragmentTabCategory_Medium2 extends SherlockFragment  {
	/**
	 * Entries in tile order, saved whole into the state bundle.
	 */
	public ArrayList<categoryData> DATA;
	private metroLayout metro=null;
	private Typeface TypefaceFont;
	/**
	 * Android uses this no-argument constructor on recreation; DATA is then filled from the saved
	 * bundle in onCreateView.
	 */
	public FragmentTabCategory_Medium2()
	{

	}
	public FragmentTabCategory_Medium2(ArrayList<categoryData> Data)
	{
		DATA=Data;

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TypefaceFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/b_yekan.TTF");
			View view = inflater.inflate(R.layout.cat_2, container, false);
		// Only a fragment built without a list reads the bundle, so a list passed to the
		// constructor takes precedence.
		if(DATA==null)
			DATA=savedInstanceState.getParcelableArrayList("data");
			tileMaker mMaker=new tileMaker(getActivity());
			for(int i=0;i<DATA.size();i++)
				view=mMaker.categoryTile(view,DATA.get(i),i+1,false);
return view;
	}
/**
 * INDEX picks slot l1 to l4 and must stay in that range, because every later line uses the chosen
 * slot; no slot hides its description up front, so only an empty or "null" description hides it.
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
				break;
			case 4:
				inflateView=V.findViewById(R.id.l4);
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



		// An empty string and the literal "null" are both treated as no value.
		if((Data.getCategory()).equals("")||(Data.getCategory()).equals("null"))
						inflateView.findViewById(R.id.textView_category).setVisibility(View.GONE);
				else
				setFace.TextView((TextView)inflateView.findViewById(R.id.textView_category), Data.getCategory(), TypefaceFont);
		if((Data.getDescription()).equals("")||Data.getDescription().equals("null"))
			inflateView.findViewById(R.id.textView_desc).setVisibility(View.GONE);
		else
			setFace.TextView((TextView)inflateView.findViewById(R.id.textView_desc), Data.getDescription(), TypefaceFont);
		inflateView.setTag(Data.getTag());

		inflateView.setVisibility(View.VISIBLE);
		// An empty discount or price turns INVISIBLE so the layout keeps its space. The later
		// "null" checks set GONE and override it. xxx is removed only when both values are empty.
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
		// Shrinks the last five characters to 0.75 size; "500" plus the six-character suffix gives
		// length 9, so the span covers 4 to 9.
		priceText.setSpan(new RelativeSizeSpan(0.75f), (priceText.length()>4)?priceText.length()-5:0,(priceText.length()),0);
		((TextView)inflateView.findViewById(R.id.textView_price)).setText(priceText);


			//Set time start
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date;
		// There is no empty-string guard here, so an empty or malformed time ends in a caught
		// ParseException and the time text stays unchanged.
		try {
			date=formatter.parse(Data.getTime());
			setFace.TextView((TextView)inflateView.findViewById(R.id.textView_time), TimeCalculator.TimeDifference(date.getTime(),true), TypefaceFont);
		} catch (ParseException e) {
			e.printStackTrace();
		}
			if(Data.getTag().contains("Event"))
			{
				((ImageView)inflateView.findViewById(R.id.imageView3)).setImageResource(R.drawable.rooydad_new2);
			}
			else
			{
				// For tags without "Event" the event count replaces whatever time text was set, so
				// the parsed time remains only on event tiles; zero events gets a fixed message
				// instead of a number.
				setFace.TextView((TextView)inflateView.findViewById(R.id.textView_time),(Data.getEventsCount()==0)?"بدون رویداد":""+Data.getEventsCount()+" رویداد", TypefaceFont);
				((ImageView)inflateView.findViewById(R.id.imageView3)).setImageResource(R.drawable.makan_new2);
			}


				// The placeholder covers loading, an empty URI and failure; this variant caches in
				// memory and on disk and decodes to RGB_565, two bytes per pixel.
				DisplayImageOptions options2 = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.people) // resource
						.showImageForEmptyUri(R.drawable.people) // resource
						.showImageOnFail(R.drawable.people) // resource
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.considerExifParams(true)

						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
		// The category value doubles as the URI of the second image.
		imageLoader.displayImage(Data.getCategory().trim(), ((ImageView)inflateView.findViewById(R.id.imageView2)),options2);
		}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves under "data", the key onCreateView reads when DATA is null; the visibility hint is
		// set to true after the superclass has saved.
		outState.putParcelableArrayList("data",DATA);
		super.onSaveInstanceState(outState);
		this.setUserVisibleHint(true);
	}
}
