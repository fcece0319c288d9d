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

/**
 * Binds elanatData rows to the date, title and description fields. The constructor's list is kept
 * and is changed in place by setdata and Cleardata.
 */
public class List_elanat_Adapter extends BaseAdapter {

    private static final String TAG = List_elanat_Adapter.class.getSimpleName();
    private LayoutInflater mInflater;
    ArrayList<elanatData> arraylistComments ;
    private final Context ct;
    private Typeface TypefaceFont;

    public List_elanat_Adapter(Context context,ArrayList<elanatData>    arraylist) {
        ct = context;
        mInflater = LayoutInflater.from(context);
        arraylistComments =    arraylist;
    }

    public int getCount() {
        return arraylistComments.size();
    }

    public Object getItem(int i) {
        return arraylistComments.get(i);
    }

    public long getItemId(int i) {
        // Ids are positions only, so they do not follow an item when the list changes.
        return i;
    }

    /**
     * Arraylist must not be the held list itself, since that list is cleared before Arraylist is
     * copied in.
     */
    public void setdata( ArrayList<elanatData>    Arraylist){

        arraylistComments.clear();
        arraylistComments.addAll(   Arraylist);
        notifyDataSetChanged();
    }

    public void Cleardata(  ){

        arraylistComments.clear();

        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, final ViewGroup parent) {
        TypefaceFont = Typeface.createFromAsset(
                ct.getAssets(), "fonts/b_yekan.TTF");


        View v = convertView;

        if (v == null) {
            v = mInflater.inflate(R.layout.row_list_elanat, null);
        }



        setFace.TextView((TextView) v.findViewById(R.id.textView_date), arraylistComments.get(position).getDate(), TypefaceFont);
        setFace.TextView((TextView) v.findViewById(R.id.textView_title), arraylistComments.get(position).getTitle(), TypefaceFont);
        setFace.TextView((TextView) v.findViewById(R.id.textView_desc), arraylistComments.get(position).getComment(), TypefaceFont);



        return v;
    }
}
