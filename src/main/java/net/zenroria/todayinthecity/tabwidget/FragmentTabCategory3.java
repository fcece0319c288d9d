/*
 * Shows the third category tab from the cat_3 layout: each entry goes, with its 1-based position,
 * to tileMaker.categoryTile, and the view it returns is passed to the next call and returned at
 * the end. DATA comes from the constructor or, when null, from the "data" list saved by
 * onSaveInstanceState. The font loaded in onCreateView is kept in a field for the private Tile
 * method, which fills one of five slots and hides the description in the first three.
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

public class FragmentTabCategory3 extends SherlockFragment {

	public ArrayList<categoryData> DATA;
	private Typeface TypefaceFont;

	/**
	 * Leaves DATA null, so onCreateView restores it from the saved bundle.
	 */
	public FragmentTabCategory3() {

	}

	public FragmentTabCategory3(ArrayList<categoryData> Data) {
		DATA = Data;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		TypefaceFont = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/b_yekan.TTF");

		View view = inflater.inflate(R.layout.cat_3, container, false);

		// Needs a non-null savedInstanceState when DATA was not passed in.
		if (DATA == null)
			DATA = savedInstanceState.getParcelableArrayList("data");

		tileMaker mMaker = new tileMaker(getActivity());

		for (int i = 0; i < DATA.size(); i++) {

			// The flag is true for positions 1 to 3 and false after, e.g. i = 3 gives 4 < 4 =
			// false; these match the slots where Tile hides the description.
			view = mMaker.categoryTile(view, DATA.get(i), i + 1,
					(i + 1 < 4));

		}

		return view;

	}

	private void Tile(View V, categoryData Data, int INDEX) {

		View inflateView = null;

		// INDEX 1 to 5 picks a slot; the first three lose their description before the common
		// steps, which never make it visible again.
		switch (INDEX) {
		case 1:
			inflateView = V.findViewById(R.id.l1);
			inflateView.findViewById(R.id.textView_desc)
					.setVisibility(View.GONE);
			break;
		case 2:
			inflateView = V.findViewById(R.id.l2);
			inflateView.findViewById(R.id.textView_desc)
					.setVisibility(View.GONE);
			break;
		case 3:
			inflateView = V.findViewById(R.id.l3);
			inflateView.findViewById(R.id.textView_desc)
					.setVisibility(View.GONE);

			break;
		case 4:
			inflateView = V.findViewById(R.id.l4);
			break;
		case 5:
			inflateView = V.findViewById(R.id.l5);
			break;
		}

		ImageLoader imageLoader = ImageLoader.getInstance();

		imageLoader.displayImage(Data.getImageUrl().trim(),
				(ImageView) inflateView.findViewById(R.id.imageView));

		TextView textView_title = (TextView) inflateView
				.findViewById(R.id.textView_title);
		setFace.TextView(textView_title, Data.getTitle(), TypefaceFont);

		TextView textView_cat = (TextView) inflateView
				.findViewById(R.id.textView_cat);
		setFace.TextView(textView_cat, Data.getCategory(), TypefaceFont);

		TextView textView_takhfif = (TextView) inflateView
				.findViewById(R.id.textView_takhfif);
		setFace.TextView(textView_takhfif, "% " + Data.getDiscount(),
				TypefaceFont);

		TextView textView_price = (TextView) inflateView
				.findViewById(R.id.textView_price);
		setFace.TextView(textView_price, Data.getPrice() + " تومان",
				TypefaceFont);

		if (!(Data.getDescription().equals(""))
				&& !(Data.getDescription().equals("null"))) {
			TextView textView_desc = (TextView) inflateView
					.findViewById(R.id.textView_desc);
			setFace.TextView(textView_desc, Data.getDescription(), TypefaceFont);
		} else {
			inflateView.findViewById(R.id.textView_desc)
					.setVisibility(View.GONE);
		}

		if (!(Data.getCategory().equals(""))
				&& !(Data.getCategory().equals("null"))) {
			TextView textView_category = (TextView) inflateView
					.findViewById(R.id.textView_category);
			setFace.TextView(textView_category, Data.getCategory(),
					TypefaceFont);
		} else {
			inflateView.findViewById(R.id.textView_category)
					.setVisibility(View.GONE);
		}

		inflateView.setTag(Data.getTag());
		inflateView.setVisibility(View.VISIBLE);

		// An empty value leaves a blank gap where its block was, the text "null" removes the
		// block, and an empty discount and price together also remove the xxx row.
		if (Data.getDiscount().equals(""))
			inflateView.findViewById(R.id.layout_Takhfif)
					.setVisibility(View.INVISIBLE);

		if (Data.getPrice().equals(""))
			inflateView.findViewById(R.id.layout_Price)
					.setVisibility(View.INVISIBLE);

		if (Data.getDiscount().equals("") && Data.getPrice().equals(""))
			inflateView.findViewById(R.id.xxx)
					.setVisibility(View.GONE);

		if (Data.getPrice().equals("null"))
			inflateView.findViewById(R.id.layout_Price)
					.setVisibility(View.GONE);

		if (Data.getDiscount().equals("null"))
			inflateView.findViewById(R.id.layout_Takhfif)
					.setVisibility(View.GONE);

		// Shrinks from five characters before the end, e.g. "75000 تومان" is 11 characters so 6 to
		// 11, the unit word; four characters or fewer shrink entirely.
		SpannableString priceText = SpannableString.valueOf(textView_price.getText());
		priceText.setSpan(new RelativeSizeSpan(0.75f),
				priceText.length() > 4 ? (priceText.length() - 5) : 0, priceText.length(), 0);
		textView_price.setText(priceText);

		// A parse failure prints the stack trace and leaves the time view unchanged; for non-event
		// tags that view is overwritten below anyway.
		final DateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = formatter.parse(Data.getTime());

			setFace.TextView((TextView) inflateView
					.findViewById(R.id.textView_time),
					TimeCalculator.TimeDifference(date.getTime(), true),
					TypefaceFont);

		} catch (ParseException e) {
			e.printStackTrace();

		}

		// Tags containing "Event" get one icon and keep the time; others get the second icon and
		// their event count, with a fixed label for zero.
		if (Data.getTag().contains("Event")) {
			((ImageView) inflateView.findViewById(R.id.imageView3))
					.setImageResource(R.drawable.rooydad_new2);

		} else {
			setFace.TextView(
					(TextView) inflateView.findViewById(R.id.textView_time),
					Data.getEventsCount() == 0 ? "بدون رویداد" : Data
							.getEventsCount() + " رویداد", TypefaceFont);
			((ImageView) inflateView.findViewById(R.id.imageView3))
					.setImageResource(R.drawable.makan_new2);
		}

		// The trimmed category string serves as the image URI for imageView2, with the people
		// drawable shown while loading, for an empty URI and on failure.
		DisplayImageOptions options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.people)
				.showImageForEmptyUri(R.drawable.people)
				.showImageOnFail(R.drawable.people).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(Data.getCategory().trim(),
				(ImageView) inflateView.findViewById(R.id.imageView2),
				options2);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the list under the key onCreateView reads, then marks the fragment as visible to
		// the user.
		outState.putParcelableArrayList("data", DATA);
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}

}
