/*
 * Grid adapter over two parallel lists, titles and image URLs, that share an index. Each cell
 * reuses convertView when one is given, or inflates row_grid_image. The image loads asynchronously
 * through the ImageLoader singleton, and the title is set as text styled with the b_yekan font.
 */
package net.zenroria.todayinthecity.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvevik.utils.persian.TypefaceSpan;
import com.ixvevik.utils.persian.setFace;

import java.util.ArrayList;

import net.zenroria.todayinthecity.R;

public class GridView_Adapter extends BaseAdapter {

	private static final String TAG = "List_comment_Adapter";
	private LayoutInflater mInflater;
	private final Context ct;
	
	ArrayList <String> Titles;
	ArrayList<String> ImageUrls;

	public GridView_Adapter(Context context, ArrayList<String> Title,
			ArrayList<String> Url) {
		ct = context;
		mInflater = LayoutInflater.from(context);
		this.Titles = Title;
		this.ImageUrls = Url;
	}

	@Override
	public int getCount() {

		// The count comes from ImageUrls alone, so Titles must have at least as many entries, or
		// getView throws for the extra positions.
		return ImageUrls.size();
	}

	@Override
	public Object getItem(int position) {

		return ImageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new span is built for every cell request, loading the font asset each time.
		TypefaceSpan Font = new TypefaceSpan(ct, "fonts/b_yekan.TTF");

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_grid_image, null);
		}

		ImageLoader imageLoader ;
		imageLoader = ImageLoader.getInstance();
		// The URL is trimmed first, so surrounding whitespace in the data does not break the load.
		imageLoader.displayImage(ImageUrls.get(position).trim(), ((ImageView)convertView.findViewById(R.id.imageView)));
		
		((TextView) convertView.findViewById(R.id.textView))
				.setText(setFace.suSetFace(Titles.get(position), Font));

		return convertView;
	}

}
