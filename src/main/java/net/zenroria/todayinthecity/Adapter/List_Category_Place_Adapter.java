/*
 * Category place list adapter that picks one of three row layouts per categoryData. Banner items
 * become ad rows: a square image from the image URL when the title is blank, or a wide image whose
 * URL is the title. Other items become place rows with image, title, optional description and
 * place name. The shared font and image options come from the masterApplication, and every row is
 * tagged with its data's tag.
 */
package net.zenroria.todayinthecity.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvevik.utils.persian.setFace;

import java.util.ArrayList;

import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.categoryData;
import net.zenroria.todayinthecity.masterActivities.masterApplication;

public class List_Category_Place_Adapter extends BaseAdapter {
	private static final String TAG = "List_Category_Adapter";

	ArrayList<categoryData> arraylistData;
	private final Context mContext;

	masterApplication mMaster;
	Typeface mTypeFace;
	Drawable circleDrawable;
	public List_Category_Place_Adapter(Context context,
			ArrayList<categoryData> arraylist) {
		mContext = context;
		this.arraylistData = arraylist;

		// The application context must be a masterApplication, or this cast throws; the font is
		// fetched once here for all rows.
		mMaster = (masterApplication) mContext.getApplicationContext();
		mTypeFace = mMaster.getCustomFont(mMaster.FONT_BYEKAN);
	}

	@Override
	public int getCount() {

		return arraylistData.size();
	}

	@Override
	public Object getItem(int position) {
		return arraylistData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(ArrayList<categoryData> item) {
		arraylistData.clear();
		arraylistData.addAll(item);
		notifyDataSetChanged();
	}

	public void clearData() {
		arraylistData.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so scrolling does not
		// recycle views.
		View v;
		categoryData mData = arraylistData.get(position);
		ImageLoader imageLoader;
		imageLoader = ImageLoader.getInstance();
		

		// Only a banner value of exactly 1 gives an ad row; a whitespace-only title still counts
		// as blank after trim, and the square layout is used.
		if (mData.getBanner() == 1) {/* Setting up the adv */
			if (mData.getTitle().trim().equals("")) {//it has a square picture
				v = View.inflate(mContext,R.layout.row_list_category_advertisement_square, null);
				
				imageLoader.displayImage(mData.getImageUrl().trim(),
						(ImageView) v.findViewById(R.id.imageViewPicList),
						mMaster.getSpecialDisplayImageOption());
			} else {//the title holds the banner image url
				v = View.inflate(mContext,R.layout.row_list_category_advertisement, null);

				imageLoader.displayImage(mData.getTitle().trim(),
						(ImageView) v.findViewById(R.id.imageViewPicList),
						mMaster.getSpecialDisplayImageOption());
			}
		} else {/* Setting up normal lists*/
			v = View.inflate(mContext,R.layout.row_list_category_place, null);
			imageLoader.displayImage(mData.getImageUrl().trim(),
					(ImageView) v.findViewById(R.id.imageViewPicList),
					mMaster.getSpecialDisplayImageOption());
			setFace.TextView(
					(TextView) v.findViewById(R.id.textViewTitleList),
					mData.getTitle(), mTypeFace);

			// An empty description hides its TextView, while a null description would throw here.
			if ((mData.getDescription()).equals(""))
				v.findViewById(R.id.textViewDescList).setVisibility(View.GONE);
			else
				setFace.TextView(
						(TextView) v.findViewById(R.id.textViewDescList),
						mData.getDescription(), mTypeFace);
			setFace.TextView(
					(TextView) v.findViewById(R.id.textViewAddressList),
					mData.getPlaceOfEventName(), mTypeFace);
			
			// Any tag containing "adv" as a substring, such as "adv_12", tints the normal row
			// amber.
			if(mData.getTag().contains("adv")) {
				v.findViewById(R.id.mainListlayout).setBackgroundColor(Color.parseColor("#FFECB3"));
			}
		}
		
		// The tag is set on every layout, so click handlers can read it from the row view whatever
		// its type.
		v.setTag(mData.getTag());

		return v;
	}

	private class ViewHolder {
		ImageView image;
		TextView title;
		TextView desc;
		TextView addr;
	}

}
