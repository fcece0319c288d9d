/*
 * Binds user comments to list rows. Each row gets an avatar loaded with guest placeholders, the
 * comment text in a JustifiedTextView, the vote count and the author name, all in the Yekan font.
 * The caller's list is held by reference and edited in place by setdata and Cleardata, each of
 * which notifies the list to redraw. Every bound row view is tagged with its comment id, so row
 * event handlers can find the comment without relying on its position.
 */
package net.zenroria.todayinthecity.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvevik.utils.persian.TypefaceSpan;
import com.ixvevik.utils.persian.setFace;
import com.ixvevik.utils.wiget.JustifiedTextView;

import java.util.ArrayList;

import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.CommentData;

public class List_comment_Adapter extends BaseAdapter {

    private static final String TAG = List_comment_Adapter.class.getSimpleName();
    private LayoutInflater mInflater;
    ArrayList<CommentData> arraylistComments ;
    private final Context ct;
    private Typeface TypefaceFont;

    public List_comment_Adapter(Context context,ArrayList<CommentData>    arraylist) {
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
        // The id comes from the comment itself rather than its position, so it stays with that
        // comment when the list contents are replaced.
        return  Long.valueOf(arraylistComments.get(i).getId());
    }

    /**
     * The argument must be a different list object from arraylistComments, since clearing first
     * would otherwise empty the source before addAll copies it.
     */
    public void setdata( ArrayList<CommentData>    Arraylist){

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
        // Font wraps the same asset file for the setFace.suSetFace call on the comment text, while
        // TypefaceFont goes to the plain TextView setters.
        TypefaceSpan Font = new TypefaceSpan(ct, "fonts/b_yekan.TTF");



        View v = convertView;

        if (v == null) {
            v = mInflater.inflate(R.layout.row_comment, null);
        }



        ImageLoader imageLoader = ImageLoader.getInstance();

        // The guest avatar is shown while loading, for an empty URL and on failure. Images are
        // cached on disk only and decoded as RGB_565, which uses two bytes per pixel instead of
        // four.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.profile_guest)
                .showImageForEmptyUri(R.drawable.profile_guest)
                .showImageOnFail(R.drawable.profile_guest)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        imageLoader.displayImage(arraylistComments.get(position).getImageUrl().trim(), (ImageView) v
                .findViewById(R.id.imageView),options);


        // Line breaks and tabs are deleted rather than turned into spaces, so "nice\nplace"
        // becomes "niceplace" before the text is trimmed.
        String CommentString = arraylistComments.get(position).getText().replace("\n", "").replace("\r", "").replace("\t", "").trim() ;

        ((JustifiedTextView) v.findViewById(R.id.textView_comment)).setText(String.valueOf(setFace.suSetFace(CommentString, Font)));
        ((JustifiedTextView) v.findViewById(R.id.textView_comment)).setTextSize(14);
        ((JustifiedTextView) v.findViewById(R.id.textView_comment)).setTypeFace(TypefaceFont);
        ((JustifiedTextView) v.findViewById(R.id.textView_comment)).setLineSpace(10);



        setFace.TextView((TextView) v.findViewById(R.id.textView_like_rate), arraylistComments.get(position).getVoteNumber(), TypefaceFont);
        setFace.TextView((TextView) v.findViewById(R.id.textView_name), arraylistComments.get(position).getName(), TypefaceFont);

        // The tag is set on every bind, including recycled views, so it always matches the comment
        // currently shown in the row.
        v.setTag(arraylistComments.get(position).getId());


        return v;
    }
}
