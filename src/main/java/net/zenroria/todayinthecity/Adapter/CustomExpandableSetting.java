/*
 * Expandable list that keeps at most one group open and otherwise stays passive. It registers
 * itself as all four listeners from each constructor. When a group expands, the one opened before
 * it is collapsed first. Child clicks are consumed with no action.
 */
package net.zenroria.todayinthecity.Adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

public class CustomExpandableSetting extends ExpandableListView implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener,
		ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupClickListener {
	private static final String TAG = "CustomExpandable";
	private int oldSelected = -1;

	public CustomExpandableSetting(Context context) {
		super(context);
		setlisteners();
	}

	public CustomExpandableSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
		setlisteners();
	}

	public CustomExpandableSetting(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setlisteners();
	}

	private void setlisteners() {
		setOnGroupCollapseListener(this);
		setOnGroupExpandListener(this);
		setOnChildClickListener(this);
		setOnGroupClickListener(this);

	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		Log.d(TAG, "collapsed=" + groupPosition);
		oldSelected = -1;

	}

	@Override
	public void onGroupExpand(int groupPosition) {
		Log.d(TAG, "expand=" + groupPosition);
		// keep only one group expanded at a time
		if (oldSelected != -1) {

			this.collapseGroup(oldSelected);
		}
		// This is set after collapseGroup, whose onGroupCollapse callback resets the field to -1.
		oldSelected = groupPosition;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Returning true marks the child click as handled, so nothing else happens.
		return true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// False for an already open group, which lets the default click handling collapse it; a
		// closed group is opened and the click is consumed.
		return super.expandGroup(groupPosition);

	}

}
