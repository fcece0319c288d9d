/*
 * Grid adapter for picking a city from a list of cityData. Each cell shows the city's image,
 * loaded asynchronously by the ImageLoader singleton, and the city name in the b_yekan font.
 * Recycled cell views are reused, and item ids are the positions.
 */
package net.zenroria.todayinthecity.Adapter;

import android.content.Context;
import android.graphics.Color;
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

public class GridView_CityChoosing_Adapter extends BaseAdapter {

	private static final String TAG = "GridView_CityChoosing_Adapter";
	private LayoutInflater mInflater;
	private final Context ct;
	
	ArrayList <cityData> CityDatas;

	public GridView_CityChoosing_Adapter(Context context, ArrayList<cityData> Data) {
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

		 // The typeface is loaded from assets again on every getView call.
		 Typeface Font  = Typeface.createFromAsset(ct.getAssets(), "fonts/b_yekan.TTF");

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gridview_citychoosing, null);
		}

		ImageLoader imageLoader ;
		imageLoader = ImageLoader.getInstance();
		// The URL is trimmed before loading; the image load finishes later, and the white color
		// filter set right after stays on the ImageView, so the loaded picture is drawn tinted
		// white.
		imageLoader.displayImage(CityDatas.get(position).getImageURL().trim(), ((ImageView)convertView.findViewById(R.id.imageView)));
		((ImageView)convertView.findViewById(R.id.imageView)).setColorFilter(Color.WHITE);
		
		// setFace.TextView applies the name and typeface to the cell's label.
		setFace.TextView(((TextView) convertView.findViewById(R.id.textView))
				,CityDatas.get(position).getName(), Font);

		return convertView;
	}

}
