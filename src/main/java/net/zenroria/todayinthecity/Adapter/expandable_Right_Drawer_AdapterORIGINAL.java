/*
 * Builds an expandable drawer from drawerData rows read through DataManager. Top-level categories
 * with ParentID 0 come first, followed by six fixed entries, and each entry's children are loaded
 * once in the constructor into a title-keyed map. Database categories get a synthetic first child
 * that repeats the category's id, image, tag and count. Group rows take one of three shapes by
 * position: the first fixed entry shows a bell icon and a live count of stored elanatData rows,
 * the other fixed entries use a small title-only layout, and database categories show their image,
 * count and expansion underline.
 */
package net.zenroria.todayinthecity.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvevik.utils.persian.setFace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.drawerData;
import net.zenroria.todayinthecity.dbConfig.elanatData;

public class expandable_Right_Drawer_AdapterORIGINAL extends BaseExpandableListAdapter {

	private Activity context;
	ArrayList<drawerData> Titles;

	/**
	 * Keyed by title in insertion order; two categories with the same title share one key, and the
	 * later child list wins.
	 */
	private Map<String, List<drawerData>> SubTitles;

	Typeface TypefaceFont;

	public expandable_Right_Drawer_AdapterORIGINAL(Activity context) {
		this.context = context;
		TypefaceFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/b_yekan.TTF");

		DataManager dm = DataManager.getInstance(context);
		dm.open();

		Titles = dm.find(drawerData.class, "ParentID", 0);

		// The six fixed entries follow the database groups; the first one is the announcements entry
		Titles.add(new drawerData("اعلانات", "elanat"));
		Titles.add(new drawerData("معرفی به دوستان", "Activity"));
		Titles.add(new drawerData("وبلاگ", "Activity"));
		Titles.add(new drawerData("تنظیمات", "Activity"));
		Titles.add(new drawerData("معرفی مکان جدید", "Activity_Submit_Place"));
		Titles.add(new drawerData("معرفی رویداد جدید", "Activity_Submit_Event"));

		SubTitles = new LinkedHashMap<>();

		ArrayList<drawerData> Subnames = new ArrayList<>();

		// Worked case: with 4 database categories Titles holds 10 entries. Only j = 0 to 3 (below
		// 10 - 6 = 4) get the synthetic child, and the first fixed entry at j = 4 gets none.
		for (int j = 0; j < Titles.size(); j++) {
			Subnames = dm.find(drawerData.class, "ParentID",
					Titles.get(j).getCategoryId());
			if (j < Titles.size() - 6) {

				// The synthetic child repeats the parent's category id as both its id and its
				// parent id, so reading its id yields the parent category.
				Subnames.add(0, new drawerData("نمایش همه", Titles.get(j)
						.getCategoryId(), Titles.get(j).getCategoryId(), Titles
						.get(j).getImageUrl(), Titles.get(j).getTag(), Titles
						.get(j).getCount()));

			}
			SubTitles.put(Titles.get(j).getTitle(), Subnames);
		}
		// Rows stay cached after this point, except the count drawn for the first fixed entry,
		// which is queried again on each draw.
		dm.close();

	}

	/**
	 * Returns the titles in the same order as the given rows; an empty list gives an empty list.
	 */
	private ArrayList<String> loadChild(ArrayList<drawerData> data) {
		ArrayList<String> childList = new ArrayList<String>();

		for (drawerData model : data) {
			childList.add(model.getTitle());
		}

		return childList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return SubTitles.get(Titles.get(groupPosition).getTitle()).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child is found through its group's title, so it depends on the constructor having
		// stored every title in SubTitles.
		return SubTitles.get(Titles.get(groupPosition).getTitle()).get(childPosition)
				.getCategoryId();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		TypefaceFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/b_yekan.TTF");

		// Only a non-null child is bound; otherwise convertView is returned as it came in.
		drawerData sub = (drawerData) getChild(groupPosition, childPosition);
		if (sub != null) {
			LayoutInflater inflater = context.getLayoutInflater();

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_expandable_child,
						null);
			}

			TextView itemTitle = (TextView) convertView
					.findViewById(R.id.textView_title);
			ImageView Icon = (ImageView) convertView
					.findViewById(R.id.imageView);
			TextView itemNumber = (TextView) convertView
					.findViewById(R.id.textView_number);

			ImageLoader imageLoader = ImageLoader.getInstance();
			// No display options are passed, so the loader's configured defaults decide
			// placeholders and caching.
			imageLoader.displayImage(sub.getImageUrl().trim(), Icon);

			setFace.TextView(itemTitle, sub.getTitle(), TypefaceFont);
			// The count is shown as is, so zero appears as "0".
			setFace.TextView(itemNumber, sub.getCount() + "", TypefaceFont);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return SubTitles.get(Titles.get(groupPosition).getTitle()).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return Titles.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return (Titles.size());
	}

	@Override
	public long getGroupId(int groupPosition) {
		return Titles.get(groupPosition).getCategoryId();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String TITLE = Titles.get(groupPosition).getTitle();

		// Position Titles.size() - 6 is the first fixed entry. With 10 titles that is position 4,
		// positions 5 to 9 take the small layout and 0 to 3 the category layout.
		if (groupPosition == Titles.size() - 6) {

			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.row_expandable_parent, null);

			TextView itemTitle = (TextView) convertView
					.findViewById(R.id.textView_title);
			setFace.TextView(itemTitle, TITLE, TypefaceFont);

			((ImageView) convertView.findViewById(R.id.imageView))
					.setImageResource(R.drawable.ring_bell);

			TextView itemNumber = (TextView) convertView
					.findViewById(R.id.textView_number);
			// The database is opened and read each time this row is drawn, so the number follows
			// the current count of stored elanatData rows.
			DataManager dm = DataManager.getInstance(context);
			dm.open();
			ArrayList<elanatData> data = dm.getAll(elanatData.class);
			dm.close();
			// With no stored rows the number view is hidden instead of showing 0.
			if (data.size() == 0) {
				itemNumber.setVisibility(View.GONE);
			} else {
				setFace.TextView(itemNumber, data.size() + "", TypefaceFont);
			}

		} else if (groupPosition > Titles.size() - 6) {

			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.row_expandable_parent_smallend, null);

			TextView itemTitle = (TextView) convertView
					.findViewById(R.id.textView_title);
			setFace.TextView(itemTitle, TITLE, TypefaceFont);

		} else if (groupPosition < Titles.size() - 6) {

			// Each branch inflates a new row rather than reusing convertView, since the three row
			// shapes need different child views.
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.row_expandable_parent, null);

			TextView itemTitle = (TextView) convertView
					.findViewById(R.id.textView_title);
			ImageView Icon = (ImageView) convertView
					.findViewById(R.id.imageView);
			TextView itemNumber = (TextView) convertView
					.findViewById(R.id.textView_number);

			ImageLoader imageLoader = ImageLoader.getInstance();
			// The category image URL is trimmed before loading; a null URL would throw here.
			imageLoader.displayImage(Titles.get(groupPosition).getImageUrl().trim(), Icon);

			setFace.TextView(itemTitle, TITLE, TypefaceFont);
			setFace.TextView(itemNumber, Titles.get(groupPosition).getCount()
					+ "", TypefaceFont);

			// The underline appears only for an expanded category with children; collapsing clears
			// it to transparent.
			if (isExpanded) {
				if (getChildrenCount(groupPosition) > 0) {
					convertView
							.findViewById(R.id.imageView_select)
							.setBackgroundResource(R.drawable.expandable_drawer_underline_selected2);
				}
			} else {
				convertView.findViewById(R.id.imageView_select)
						.setBackgroundColor(Color.TRANSPARENT);
			}

		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids come from drawerData category ids, not positions, and a synthetic child shares its
		// parent's id.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
