/*
 * Builds tile and row views for categoryData and dashboardData items. The constructor loads one
 * custom typeface from masterApplication and a tinted circle drawable, and every text set below
 * goes through setFace.TextView with that typeface. categoryTile fills one of five pre-laid slots
 * inside an existing parent view. categoryTileList inflates a fresh row, using an advertisement
 * layout when the banner flag is 1. dashboardTopEventTiles inflates either the main dashboard tile
 * or a smaller one. Images load through the ImageLoader singleton, and each built view gets the
 * item's tag.
 */
package net.zenroria.todayinthecity.functions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvevik.utils.persian.setFace;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.customClass.materialDesignCircle.circleHelper;
import net.zenroria.todayinthecity.dbConfig.categoryData;
import net.zenroria.todayinthecity.dbConfig.dashboardData;
import net.zenroria.todayinthecity.masterActivities.masterApplication;

public class tileMaker {

    /**
     * Loaded once in the constructor and shared by every tile this instance builds.
     */
    Typeface TypefaceFont;
    Context mContext;
    /**
     * Circle bitmap from circleHelper in the Tile_Blue color, wrapped as a drawable.
     */
    Drawable circleDrawable;

    public tileMaker(Context mContext) {
        this.mContext = mContext;
        // The cast requires the application class to be masterApplication, otherwise it throws
        // ClassCastException.
        masterApplication mBase = (masterApplication) mContext.getApplicationContext();
        TypefaceFont = mBase.getCustomFont(mBase.FONT_BYEKAN);

        circleHelper mCircle = new circleHelper(mContext);
        Bitmap circleBackground = mCircle.getCircleBitmap(60, mContext.getResources().getColor(R.color.Tile_Blue));
        circleDrawable = new BitmapDrawable(mContext.getResources(), circleBackground);

    }

    /**
     * Fills slot INDEX (1 to 5, mapped to l1 to l5) inside V and returns V itself, not the slot.
     * Any other INDEX leaves inflateView null, so the first lookup on it throws.
     */
    public View categoryTile(View V, categoryData Data, int INDEX, boolean descGone) {
        View inflateView = null;
        switch (INDEX) {
            case 1: {
                inflateView = V.findViewById(R.id.l1);
                break;
            }
            case 2: {
                inflateView = V.findViewById(R.id.l2);
                break;
            }
            case 3: {
                inflateView = V.findViewById(R.id.l3);
                break;
            }
            case 4: {
                inflateView = V.findViewById(R.id.l4);
                break;
            }
            case 5: {
                inflateView = V.findViewById(R.id.l5);
                break;
            }
        }

        // Nothing below makes the description visible again, so when descGone is true it stays
        // hidden even if text is set at the next check.
        if (descGone) {
            inflateView.findViewById(R.id.textView_desc).setVisibility(View.GONE);
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(Data.getImageUrl().trim(), (ImageView) inflateView.findViewById(R.id.imageView));

        setFace.TextView((TextView) inflateView.findViewById(R.id.textView_title), Data.getTitle(), TypefaceFont);
        setFace.TextView((TextView) inflateView.findViewById(R.id.textView_cat), Data.getCategory(), TypefaceFont);
        // An empty discount still yields "% " here; the empty check further down hides the
        // discount block instead.
        setFace.TextView((TextView) inflateView.findViewById(R.id.textView_takhfif), "% " + Data.getDiscount(), TypefaceFont);
        // The appended currency word is what the span further down shrinks.
        setFace.TextView((TextView) inflateView.findViewById(R.id.textView_price), Data.getPrice() + " تومان", TypefaceFont);

        // Both empty text and the literal string "null" count as missing.
        if (!Data.getDescription().equals("") && !Data.getDescription().equals("null")) {
            setFace.TextView((TextView) inflateView.findViewById(R.id.textView_desc), Data.getDescription(), TypefaceFont);
        } else {
            inflateView.findViewById(R.id.textView_desc).setVisibility(View.GONE);
        }

        // textView_cat already got the category unconditionally; this second view is the one
        // hidden when the category is missing.
        if (!Data.getCategory().equals("") && !Data.getCategory().equals("null")) {
            setFace.TextView((TextView) inflateView.findViewById(R.id.textView_category), Data.getCategory(), TypefaceFont);
        } else {
            inflateView.findViewById(R.id.textView_category).setVisibility(View.GONE);
        }
        inflateView.setTag(Data.getTag());
        // Forces the slot visible in case the layout or an earlier fill hid it.
        inflateView.setVisibility(View.VISIBLE);

        // Empty values use INVISIBLE so their blocks keep their space. When both values are empty,
        // the shared container xxx collapses instead.
        if (Data.getDiscount().equals("")) {
            inflateView.findViewById(R.id.layout_Takhfif).setVisibility(View.INVISIBLE);
        }
        if (Data.getPrice().equals("")) {
            inflateView.findViewById(R.id.layout_Price).setVisibility(View.INVISIBLE);
        }
        if (Data.getDiscount().equals("") && Data.getPrice().equals("")) {
            inflateView.findViewById(R.id.xxx).setVisibility(View.GONE);
        }

        // The "null" checks run after the empty checks and use GONE, so they collapse the block.
        // For example, with price "null" and discount "", price is gone, discount is invisible,
        // and xxx stays shown.
        if (Data.getPrice().equals("null")) {
            inflateView.findViewById(R.id.layout_Price).setVisibility(View.GONE);
        }
        if (Data.getDiscount().equals("null")) {
            inflateView.findViewById(R.id.layout_Takhfif).setVisibility(View.GONE);
        }

        // Shrink the currency suffix of the price text
        SpannableString priceText = SpannableString.valueOf((((TextView) inflateView.findViewById(R.id.textView_price)).getText()));
        // The span covers the last five characters, which is the currency word without the space
        // before it. For price "5000", the text "5000 تومان" has length 10, so the span runs from
        // 5 to 10. Because the suffix is always appended, the text is at least six long.
        priceText.setSpan(new RelativeSizeSpan(0.75f), priceText.length() > 4 ? (priceText.length() - 5) : 0, priceText.length(), 0);
        ((TextView) inflateView.findViewById(R.id.textView_price)).setText(priceText);

        DateFormat formatter;
        // Parses in the device's default time zone. A parse failure is printed and leaves the time
        // text unchanged.
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if (!Data.getTime().equals("")) {
            try {
                Date strt = formatter.parse(Data.getTime());
                // The parsed start instant is passed in milliseconds.
                setFace.TextView((TextView) inflateView.findViewById(R.id.textView_time), TimeCalculator.TimeDifference(strt.getTime(), true), TypefaceFont);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Tags containing "Event" get the event icon. Any other tag overwrites the time text with
        // the events count, which is blank when the count is zero.
        if (Data.getTag().contains("Event")) {
            ((ImageView) inflateView.findViewById(R.id.imageView3)).setImageResource(R.drawable.rooydad_new2);
        } else {
            setFace.TextView((TextView) inflateView.findViewById(R.id.textView_time), Data.getEventsCount() == 0 ? "" : Data.getEventsCount() + " رویداد", TypefaceFont);
            ((ImageView) inflateView.findViewById(R.id.imageView3)).setImageResource(R.drawable.makan_new2);
        }

        // The placeholder drawable shows while loading, for empty URLs and on failure. Icons are
        // cached on disk only and decoded as RGB_565.
        DisplayImageOptions iconOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.people).showImageForEmptyUri(R.drawable.people).showImageOnFail(R.drawable.people).cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader.displayImage(Data.getSmallIcon().trim(), (ImageView) inflateView.findViewById(R.id.imageView2),iconOptions);
        ((ImageView) inflateView.findViewById(R.id.imageView2)).setColorFilter(Color.WHITE);
        return V;
    }

    /**
     * Inflates a new row on every call, with no parent, and returns it.
     */
    public View categoryTileList(categoryData Data, boolean descGone) {

        ImageLoader imageLoader = ImageLoader.getInstance();
        masterApplication mMaster = (masterApplication) mContext.getApplicationContext();
        View inflateView;

        // Banner rows show only an image plus the tag; none of the text fields below are filled.
        if(Data.getBanner() == 1){
            if(Data.getTitle().trim().equals("")){
                // A blank title selects the square advertisement layout, loaded from the image
                // URL.
                inflateView = View.inflate(mContext, R.layout.row_list_category_advertisement_square, null);
                imageLoader.displayImage(Data.getImageUrl().trim(), (ImageView) inflateView.findViewById(R.id.imageViewPicList),mMaster.getSpecialDisplayImageOption());
            }else{
                inflateView = View.inflate(mContext, R.layout.row_list_category_advertisement, null);
                // In this branch the title field, not getImageUrl, supplies the image address.
                imageLoader.displayImage(Data.getTitle().trim(), (ImageView) inflateView.findViewById(R.id.imageViewPicList),mMaster.getSpecialDisplayImageOption());
            }
            inflateView.setTag(Data.getTag());
        }else{
            inflateView = View.inflate(mContext, R.layout.row_category_list, null);
            if (descGone) {
                inflateView.findViewById(R.id.textView_desc).setVisibility(View.GONE);
            }
            imageLoader.displayImage(Data.getImageUrl().trim(), (ImageView) inflateView.findViewById(R.id.imageView),mMaster.getSpecialDisplayImageOption());

            setFace.TextView((TextView) inflateView.findViewById(R.id.textView_title), Data.getTitle(), TypefaceFont);
            setFace.TextView((TextView) inflateView.findViewById(R.id.textView_cat), Data.getCategory(), TypefaceFont);
            setFace.TextView((TextView) inflateView.findViewById(R.id.textView_takhfif), "% " + Data.getDiscount(), TypefaceFont);
            setFace.TextView((TextView) inflateView.findViewById(R.id.textView_price), Data.getPrice() + " تومان", TypefaceFont);
            if (!Data.getDescription().equals("") && !Data.getDescription().equals("null")) {
                setFace.TextView((TextView) inflateView.findViewById(R.id.textView_desc), Data.getDescription(), TypefaceFont);
            } else {
                inflateView.findViewById(R.id.textView_desc).setVisibility(View.GONE);
            }
            if (!Data.getCategory().equals("") && !Data.getCategory().equals("null")) {
                setFace.TextView((TextView) inflateView.findViewById(R.id.textView_category), Data.getCategory(), TypefaceFont);
            } else {
                inflateView.findViewById(R.id.textView_category).setVisibility(View.GONE);
            }

            // The place text is set before the check below; a null or blank name then hides the
            // whole place block.
            setFace.TextView((TextView) inflateView.findViewById(R.id.textViewPlace), Data.getPlaceOfEventName(), TypefaceFont);

            if(Data.getPlaceOfEventName() == null || Data.getPlaceOfEventName().trim().equals("")){
                inflateView.findViewById(R.id.layoutPlaceInfo).setVisibility(View.GONE);
            }

            // Tags containing "adv" get the highlight background colors.
            if (Data.getTag().contains("adv")) {
                inflateView.findViewById(R.id.adv_layout).setBackgroundColor(Color.parseColor("#FFECB3"));
                inflateView.findViewById(R.id.topSmallIcon_layout).setBackgroundColor(Color.parseColor("#FFC400"));
            }

            inflateView.setTag(Data.getTag());
            inflateView.setVisibility(View.VISIBLE);

            if (Data.getDiscount().equals("")) {
                inflateView.findViewById(R.id.layout_Takhfif).setVisibility(View.INVISIBLE);
            }
            if (Data.getPrice().equals("")) {
                inflateView.findViewById(R.id.layout_Price).setVisibility(View.INVISIBLE);
            }
            if (Data.getDiscount().equals("") && Data.getPrice().equals("")) {
                inflateView.findViewById(R.id.xxx).setVisibility(View.GONE);
            }

            if (Data.getPrice().equals("null")) {
                inflateView.findViewById(R.id.layout_Price).setVisibility(View.GONE);
            }
            if (Data.getDiscount().equals("null")) {
                inflateView.findViewById(R.id.layout_Takhfif).setVisibility(View.GONE);
            }

            // Shrink the currency suffix of the price text
            SpannableString priceText = SpannableString.valueOf((((TextView) inflateView.findViewById(R.id.textView_price)).getText()));
            priceText.setSpan(new RelativeSizeSpan(0.75f), priceText.length() > 4 ? (priceText.length() - 5) : 0, priceText.length(), 0);
            ((TextView) inflateView.findViewById(R.id.textView_price)).setText(priceText);

            DateFormat formatter;
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            if (!Data.getTime().equals("")) {
                // When start equals end and the start contains midnight, the item is treated as
                // having no time of day, and the time view is hidden.
                if (Data.getTime().equals(Data.getEndTime()) && Data.getTime().contains("00:00:00")) {
                    inflateView.findViewById(R.id.textView_time).setVisibility(View.GONE);
                } else {
                    try {
                        Date strt = formatter.parse(Data.getTime());

                        TextView timeText = (TextView) inflateView.findViewById(R.id.textView_time);
                        String time = TimeCalculator.TimeDifference(strt.getTime(), true);

                        // The running label is appended only when the difference text contains
                        // "پیش" and eventsCount is not -1.
                        if (time.contains("پیش") && Data.getEventsCount() != -1) {
                            time = time + " (در حال اجرا)";
                        }

                        setFace.TextView(timeText, time, TypefaceFont);
                        // Hides the view when TimeDifference produced blank text.
                        if(timeText.getText().toString().trim().equals("")){
                            timeText.setVisibility(View.GONE);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                inflateView.findViewById(R.id.textView_time).setVisibility(View.GONE);
            }

            // For non-event tags the events count overwrites the time text. If the time view was
            // hidden above, it stays hidden with the new text.
            if (Data.getTag().contains("Event")) {
                ((ImageView) inflateView.findViewById(R.id.imageView3)).setImageResource(R.drawable.rooydad_new2);
            } else {
                setFace.TextView((TextView) inflateView.findViewById(R.id.textView_time), Data.getEventsCount() == 0 ? "" : Data.getEventsCount() + " رویداد", TypefaceFont);
                ((ImageView) inflateView.findViewById(R.id.imageView3)).setImageResource(R.drawable.makan_new2);
            }

            ImageView groupIcon = (ImageView) inflateView.findViewById(R.id.imageView2);
            // Loaded with the loader's default options and no white tint, unlike categoryTile.
            imageLoader.displayImage(Data.getSmallIcon().trim(), groupIcon);
        }

        return inflateView;
    }

    /**
     * mainTile picks the large layout, loaded with default image options. Otherwise the smaller
     * layout is used, with its top mark tinted by color and special image options. A null mainTile
     * throws on unboxing.
     */
    public RelativeLayout dashboardTopEventTiles(dashboardData data,Boolean mainTile,int color){
        ImageLoader imageLoader = ImageLoader.getInstance();

        RelativeLayout view;
        if(mainTile){
            view = (RelativeLayout) View.inflate(mContext, R.layout.dashboard_maintile, null);
            imageLoader.displayImage(data.getImageUrl().trim(), (ImageView) view.findViewById(R.id.imageView));

        }else{
            view  = (RelativeLayout) View.inflate(mContext, R.layout.dashboard_top_items, null);
            ((ImageView) view.findViewById(R.id.imageViewTopMark)).setColorFilter(color);
            imageLoader.displayImage(data.getImageUrl().trim(), (ImageView) view.findViewById(R.id.imageView),
                    ((masterApplication) mContext.getApplicationContext()).getSpecialDisplayImageOption());
        }
        // An empty title hides the title view, while the description is always set.
        if(data.getTitle().equals("")){
            view.findViewById(R.id.textView_title).setVisibility(View.GONE);
        }else{
            setFace.TextView((TextView) view.findViewById(R.id.textView_title), data.getTitle(), TypefaceFont);
        }
        setFace.TextView((TextView) view.findViewById(R.id.textView_desc), data.getDescription(), TypefaceFont);
        view.setTag(data.getTag());
        return view;
    }
}
