/*
 * Feeds a ListView with place rows. Each row shows the place's image, fetched through the shared
 * Universal Image Loader instance, plus its phone, title and address set in the Yekan asset font.
 * The adapter keeps the caller's list object and edits it in place, so setdata and Cleardata
 * change that same list and then tell the view to redraw.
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
import net.zenroria.todayinthecity.dbConfig.placesData;

public class List_MapPlaces_Adapter extends BaseAdapter {

    private static final String TAG = List_MapPlaces_Adapter.class.getSimpleName();
    private LayoutInflater mInflater;
    ArrayList<placesData> arraylistData;
    private final Context ct;
    private Typeface TypefaceFont;

    public List_MapPlaces_Adapter(Context context, ArrayList<placesData> arraylist) {
        ct = context;
        mInflater = LayoutInflater.from(context);
        arraylistData = arraylist;
    }

    public int getCount() {
        return arraylistData.size();
    }

    public Object getItem(int i) {
        return arraylistData.get(i);
    }

    /**
     * Ids are plain positions, so after setdata replaces the contents the same id names a
     * different place.
     */
    public long getItemId(int i) {
        return i;
    }

    /**
     * The argument must be a different list object from the one the adapter holds, because the
     * clear runs first and would empty it before the copy.
     */
    public void setdata(ArrayList<placesData> Arraylist) {
        arraylistData.clear();
        arraylistData.addAll(Arraylist);
        notifyDataSetChanged();
    }

    public void Cleardata() {
        arraylistData.clear();
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, final ViewGroup parent) {
        // The font is loaded from assets on each row bind and kept in the field for the setFace
        // calls below.
        TypefaceFont = Typeface.createFromAsset(
                ct.getAssets(), "fonts/b_yekan.TTF");

        View v = convertView;

        // A recycled row already holds the layout's child views, so inflation happens only when
        // the list has no view to reuse.
        if (v == null) {
            v = mInflater.inflate(R.layout.row_map_places_list, null);
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The URL is trimmed first, so surrounding spaces or line breaks are not part of the
        // request; a null image field would throw here.
        imageLoader.displayImage(arraylistData.get(position).getPlacesImage().trim(), (ImageView) v
                .findViewById(R.id.imageView));

        setFace.TextView((TextView) v.findViewById(R.id.textView_phone), arraylistData.get(position).getPlacesPhone(), TypefaceFont);

        setFace.TextView((TextView) v.findViewById(R.id.textView_title), arraylistData.get(position).getPlaceTitle(), TypefaceFont);

        setFace.TextView((TextView) v.findViewById(R.id.textView_address), arraylistData.get(position).getPlaceAddress(), TypefaceFont);



        return v;
    }
}
