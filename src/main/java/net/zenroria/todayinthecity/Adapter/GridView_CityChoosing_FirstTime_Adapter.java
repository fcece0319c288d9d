/*
 * Grid adapter for the first city choice, built on cityData. One city, matched by its exact name,
 * shows a bundled drawable, and the others load their image URLs through the ImageLoader
 * singleton. Each cell shows the name in the b_yekan font and carries its position as a tag.
 */
package net.zenroria.todayinthecity.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvevik.utils.persian.setFace;

import java.util.ArrayList;

import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.cityData;

public class GridView_CityChoosing_FirstTime_Adapter extends BaseAdapter {

	private static final String TAG = "GridView_CityChoosing_FirstTime_Adapter";
	private LayoutInflater mInflater;
	private final Context ct;

	ArrayList<cityData> CityDatas;

	public GridView_CityChoosing_FirstTime_Adapter(Context context,
			ArrayList<cityData> Data) {
		ct = context;
		mInflater = LayoutInflater.from(context);
		this.CityDatas = Data;
	}

	@Override
	public int getCount() {

		return CityDatas.size();
	}

	@Override
	public Object getItem(int position) {

		return CityDatas.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Typeface Font = Typeface.createFromAsset(ct.getAssets(),
				"fonts/b_yekan.TTF");
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.gridview_citychoosing_fristtime, null);
		} 
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The match is an exact string comparison on the name, so a name with extra spaces or
		// other spelling takes the URL path instead.
		if( CityDatas.get(position).getName().equals("مشهد")){
			// A load still pending for the recycled cell would overwrite the bundled picture.
			imageLoader.cancelDisplayTask((ImageView) convertView.findViewById(R.id.imageView));
			((ImageView)convertView.findViewById(R.id.imageView)).setImageResource(R.drawable.mashhad);
		}else{
		// Cells whose name does not match load the trimmed image URL asynchronously into the same
		// ImageView.
		imageLoader.displayImage(CityDatas.get(position).getImageURL().trim(),
				((ImageView) convertView.findViewById(R.id.imageView)));
		}
		setFace.TextView(((TextView) convertView.findViewById(R.id.textView)),
				CityDatas.get(position).getName(), Font);
		// The tag holds the Integer position, so code holding only the cell view can look up its
		// cityData.
		convertView.setTag(position);
		return convertView;
	}
}
