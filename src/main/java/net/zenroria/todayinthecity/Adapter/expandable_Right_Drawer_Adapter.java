/*
 * Builds the right-hand navigation drawer as a two-level expandable list. The constructor reads
 * top-level groups with ParentID 0 from the local database through DataManager and appends five
 * fixed menu entries. It then loads each entry's children into a title-keyed map. Everything is
 * read once and the database is closed before any view is drawn. Database groups are drawn with an
 * icon, title, count and expansion underline, and the fixed entries use a smaller title-only
 * layout. Each database group's children start with a synthetic entry that carries the parent's
 * own id, image, tag and count.
 */
package net.zenroria.todayinthecity.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvevik.utils.persian.setFace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.groupsData;

public class expandable_Right_Drawer_Adapter extends BaseExpandableListAdapter {

	private Context context;
	ArrayList<groupsData> Titles;

	/**
	 * Keyed by group title in insertion order, so two groups with the same title share one key and
	 * the later child list replaces the earlier one.
	 */
	private Map<String, List<groupsData>> SubTitles;

	Typeface TypefaceFont;

	DisplayImageOptions imageOptions;

	// Number of fixed menu entries appended after the database groups
	private int customFieldCount = 5;

	public expandable_Right_Drawer_Adapter(Context context) {
		this.context = context;
		TypefaceFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/b_yekan.TTF");

		DataManager dm = DataManager.getInstance(context);
		dm.open();

		// The returned list is extended with the fixed entries below, so it must be a mutable
		// list.
		Titles = dm.find(groupsData.class, "ParentID", 0);

		Titles.add(new groupsData("معرفی به دوستان", "Activity"));
		Titles.add(new groupsData("معرفی مکان جدید", "Activity_Submit_Place"));
		Titles.add(new groupsData("معرفی رویداد جدید", "Activity_Submit_Event"));
		Titles.add(new groupsData("درباره ما", "Activity_AboutUs"));
		Titles.add(new groupsData("تنظیمات", "Activity_Setting"));

		SubTitles = new LinkedHashMap<>();

		ArrayList<groupsData> Subnames = new ArrayList<>();

		// Worked case: with 3 database groups Titles holds 8 entries. Only j = 0 to 2 pass the
		// check (8 - 5 = 3) and get the synthetic first child, while j = 3 to 7 store just what
		// the child query returns.
		for (int j = 0; j < Titles.size(); j++) {
			Subnames = dm.find(groupsData.class, "ParentID",
					Titles.get(j).getGroupId());
			if (j < Titles.size()-customFieldCount) {

				// The synthetic child uses the parent's group id both as its own id and as its
				// parent id, so a handler that reads its id gets the parent group's id.
				Subnames.add(0, new groupsData("نمایش همه",
						Titles.get(j).getGroupId(), Titles.get(j).getGroupId(),
						Titles.get(j).getImageUrl(), Titles.get(j).getTag(),
						Titles.get(j).getCount(), Titles.get(j)
								.getFirstLevelParentID()));

			}
			SubTitles.put(Titles.get(j).getTitle(), Subnames);
		}
		// From here on all rows live in memory, so database changes appear only when a new adapter
		// is built.
		dm.close();

		// The stub icon is shown while loading or for an empty URL, and the error icon on failure.
		// Images are cached on disk only, never in memory, and decoded as RGB_565.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(false)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	/**
	 * Returns the titles in the same order as the given groups; an empty list gives an empty list.
	 */
	private ArrayList<String> loadChild(ArrayList<groupsData> data) {
		ArrayList<String> childList = new ArrayList<String>();

		for (groupsData model : data) {
			childList.add(model.getTitle());
		}

		return childList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Both lookups go through the group's title, which relies on the constructor having put
		// every title into SubTitles.
		return SubTitles.get(Titles.get(groupPosition).getTitle()).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return SubTitles.get(Titles.get(groupPosition).getTitle()).get(childPosition).getGroupId();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		TypefaceFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/b_yekan.TTF");

		// The row is filled in only for a non-null child; otherwise convertView is returned
		// unchanged.
		groupsData sub = (groupsData) getChild(groupPosition, childPosition);
		if (sub != null) {

			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.row_expandable_child, null);
			}

			TextView itemTitle = (TextView) convertView
					.findViewById(R.id.textView_title);
			ImageView Icon = (ImageView) convertView
					.findViewById(R.id.imageView);
			TextView itemNumber = (TextView) convertView
					.findViewById(R.id.textView_number);

			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(sub.getImageUrl().trim(), Icon, imageOptions);

			setFace.TextView(itemTitle, sub.getTitle(), TypefaceFont);
			// A zero count shows an empty label instead of "0", so 0 gives "" and 12 gives "12".
			setFace.TextView(itemNumber,
					sub.getCount() == 0 ? "" : sub.getCount() + "", TypefaceFont);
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
		return Titles.get(groupPosition).getGroupId();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String TITLE = Titles.get(groupPosition).getTitle();

		// A fresh row is inflated on every call instead of reusing convertView, because the
		// branches use different layouts and a recycled small row lacks the icon, number and
		// underline views. With 8 titles, positions 3 to 7 take this branch.
		if (groupPosition >= Titles.size()-customFieldCount) {

			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.row_expandable_parent_smallend, null);

			TextView itemTitle = (TextView) convertView
					.findViewById(R.id.textView_title);
			setFace.TextView(itemTitle, TITLE, TypefaceFont);

		} else if (groupPosition < Titles.size()-customFieldCount) {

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
			imageLoader.displayImage(Titles.get(groupPosition).getImageUrl().trim(), Icon,
					imageOptions);

			setFace.TextView(itemTitle, TITLE, TypefaceFont);
			setFace.TextView(itemNumber,
					Titles.get(groupPosition).getCount() == 0 ? ""
							: Titles.get(groupPosition).getCount() + "",
					TypefaceFont);

			// The underline is set only for an expanded group that has children. A collapsed group
			// clears it, and an expanded group with no children keeps the freshly inflated
			// background.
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
		// Ids come from groupsData group ids rather than positions, but a synthetic child shares
		// its parent group's id.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
