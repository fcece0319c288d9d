/*
 * Shows elanatData items in a ListView, one row per item with its date, title and comment text in
 * the Yekan font. The caller's list is kept by reference. setdata replaces its contents and
 * Cleardata empties it, and both then trigger a redraw.
 */
package net.zenroria.todayinthecity.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvevik.utils.persian.setFace;

import java.util.ArrayList;

import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.elanatData;

public class List_elanat_Adapter extends BaseAdapter {

    private static final String TAG = List_elanat_Adapter.class.getSimpleName();
    private LayoutInflater mInflater;
    ArrayList<elanatData> arraylistData ;
    private final Context ct;
    private Typeface TypefaceFont;

    public List_elanat_Adapter(Context context,ArrayList<elanatData>    arraylist) {
        ct = context;
        mInflater = LayoutInflater.from(context);
        arraylistData =    arraylist;
    }

    public int getCount() {
        return arraylistData.size();
    }

    public Object getItem(int i) {
        return arraylistData.get(i);
    }

    public long getItemId(int i) {
        // Ids are positions, so an id refers to whatever item currently sits at that index.
        return i;
    }

    /**
     * The argument must not be the adapter's own list, because the clear runs before the copy and
     * would leave nothing to add.
     */
    public void setdata( ArrayList<elanatData>    Arraylist){

        arraylistData.clear();
        arraylistData.addAll(   Arraylist);
        notifyDataSetChanged();
    }

    public void Cleardata(  ){

        arraylistData.clear();

        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, final ViewGroup parent) {
        TypefaceFont = Typeface.createFromAsset(
                ct.getAssets(), "fonts/b_yekan.TTF");


        View v = convertView;

        // Inflation runs only when no recycled row is offered, because a reused row already has
        // the three text views.
        if (v == null) {
            v = mInflater.inflate(R.layout.row_list_elanat, null);
        }



        // All three fields are set on every bind, so a recycled row never keeps text from the item
        // it showed before.
        setFace.TextView((TextView) v.findViewById(R.id.textView_date), arraylistData.get(position).getDate(), TypefaceFont);
        setFace.TextView((TextView) v.findViewById(R.id.textView_title), arraylistData.get(position).getTitle(), TypefaceFont);
        setFace.TextView((TextView) v.findViewById(R.id.textView_desc), arraylistData.get(position).getComment(), TypefaceFont);



        return v;
    }
}
