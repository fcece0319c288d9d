/*
 * Builds a two-level expandable list of groups read from the local database: top-level rows are
 * groups whose ParentID is 0, and each one's children are the groups whose ParentID equals its
 * group id. The constructor loads everything once into Titles and SubTitles and then closes the
 * DataManager, so later changes in the database do not show until a new adapter is built. Every
 * child lookup goes from the group position through Titles to the parent's title and then into
 * SubTitles. Children render as checkboxes and groups as title rows, both using the same font
 * loaded from assets.
 */
package net.zenroria.todayinthecity.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvevik.utils.persian.setFace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.groupsData;

public class expandable_Setting_Adapter extends BaseExpandableListAdapter {

    private Context context;
    ArrayList<groupsData> Titles;
    private Map<String, List<groupsData>> SubTitles;
    /**
     * With 8 top-level groups, only positions 0 to 2 satisfy j < 8 - 5 and get the extra leading
     * entry; with 5 or fewer groups, none get it.
     */
    private int customFieldCount = 5;

    Typeface TypefaceFont;
    public expandable_Setting_Adapter(Context context) {
        this.context = context;


        TypefaceFont = Typeface.createFromAsset(context.getAssets(),"fonts/b_yekan.TTF");

        // The DataManager must be opened before the find calls and is closed once the whole map is
        // built.
        DataManager dm = DataManager.getInstance(context);
        dm.open();
        Titles = dm.find(groupsData.class, "ParentID", 0);
        SubTitles = new LinkedHashMap<String, List<groupsData>>();
        for (int j = 0; j < Titles.size(); j++) {
            ArrayList<groupsData> Subnames = dm.find(groupsData.class, "ParentID", Titles.get(j).getGroupId());
            // All groups except the last customFieldCount get a leading "show all" entry
            if (j < Titles.size() - customFieldCount) {
                // The inserted entry carries the parent's own group id, so child 0 reports the
                // parent's id from getChildId and in its checkbox tag.
                Subnames.add(0, new groupsData("نمایش همه",
                        Titles.get(j).getGroupId(),
                        Titles.get(j).getGroupId(),
                        Titles.get(j).getImageUrl(),
                        Titles.get(j).getTag(), Titles.get(j).getCount(), Titles.get(j).getFirstLevelParentID()));
            }
            // SubTitles is keyed by title, so two top-level groups with the same title end up
            // sharing the list that was stored last.
            SubTitles.put(Titles.get(j).getTitle(), Subnames);
        }
        dm.close();
    }

    private ArrayList<String> loadChild(ArrayList<groupsData> data) {

        ArrayList<String> childList = new ArrayList<String>();
        for (groupsData model : data) {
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
        return SubTitles.
                get(Titles.get(groupPosition).getTitle()).
                get(childPosition).
                getGroupId();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        groupsData sub = (groupsData) getChild(groupPosition, childPosition);

        if (sub != null) {

            // A recycled row is reused as is, so every field below is set again on each call to
            // clear the previous child's values.
            if(convertView == null) {
                convertView = View.inflate(context, R.layout.row_checkbox,
                        null);
            }

                CheckBox mCheckbox = (CheckBox) convertView.findViewById(R.id.checkBox);
                mCheckbox.setText(sub.getTitle());
                mCheckbox.setTypeface(TypefaceFont);
                mCheckbox.setTag(sub.getGroupId());
                // The box is checked only when the notification value is exactly 1.
                mCheckbox.setChecked(sub.getNotificationShow() == 1 ? true : false);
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
        return Titles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return Titles.get(groupPosition).getGroupId();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, and the passed convertView is not reused.
        convertView = View.inflate(context, R.layout.row_checkbox_masters, null);
        String TITLE = Titles.get(groupPosition).getTitle();
        TextView textView = (TextView) convertView.findViewById(R.id.checkBoxTitle);
        setFace.TextView(textView,TITLE,TypefaceFont);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
