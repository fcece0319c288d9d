/*
 * Builds a vertically scrolling grid of coloured tiles, where each tile covers a block of square
 * cells. Each add call wraps the tile view in a coloured FrameLayout and hands it to the inner
 * Grid, which finds its cell position once and records it beside the child. Measuring then sizes
 * every cell from the available width, and layout places each child from its recorded row and
 * column. The fade starts only once, the first time the view is attached.
 */
package com.ixvevik.metro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A metro-style tile grid: `columns` square cells across the width, rows added as needed, scrolling
 * vertically when taller than the space it gets. Tiles span rows x columns cells and are packed in
 * the order they are added, each into the first free place (row by row, then column by column)
 * where its span fits. Each tile view is kept as it is, with its own clicks and tag, inside a
 * container whose background is the tile colour. Column 0 is on the left, or on the right when the
 * layout direction is right-to-left.
 */
public class metroLayout extends ScrollView {

	/** How the tiles appear when the grid is first shown. */
	public enum hideAnim {
		/** All at once. */
		noAnim,
		/** Fading in one after the other, in add order. */
		fadeAnim
	}

	private static final long FADE_DURATION = 300;
	private static final long FADE_STEP = 40;

	private final Grid mGrid;
	private hideAnim mAnim = hideAnim.fadeAnim;
	/**
	 * Keeps the fade to the first attach; later attaches show the tiles as they are.
	 */
	private boolean mShown = false;

	public metroLayout(Context context, int columns) {
		super(context);
		setVerticalScrollBarEnabled(false);
		// At least one column, because onMeasure divides the width by the column count.
		mGrid = new Grid(context, Math.max(1, columns));
		addView(mGrid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * A 1 x 1 tile.
	 *
	 * @param onClick set on the tile when not null; null keeps the tile's own click handling
	 */
	public void addSmallTile(View tile, View.OnClickListener onClick, int color) {
		addCustomizeTile(1, 1, tile, onClick, color);
	}

	/**
	 * A tile of rows x cols cells (2,2 big; 1,2 wide; 1,1 small). A span wider than the grid is
	 * narrowed to it.
	 *
	 * @param onClick set on the tile when not null; null keeps the tile's own click handling
	 */
	public void addCustomizeTile(int rows, int cols, View tile, View.OnClickListener onClick, int color) {
		if (onClick != null)
			tile.setOnClickListener(onClick);
		FrameLayout container = new FrameLayout(getContext());
		container.setBackgroundColor(color);
		container.addView(tile, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Rows are clamped here; columns are clamped to the grid width inside place.
		mGrid.place(container, Math.max(1, rows), Math.max(1, cols));
	}

	public void setHideAnimation(hideAnim animation) {
		mAnim = (animation == null) ? hideAnim.noAnim : animation;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mShown)
			return;
		mShown = true;
		if (mAnim == hideAnim.fadeAnim) {
			// Only children present at the first attach are animated; tiles added later appear at
			// once.
			for (int i = 0; i < mGrid.getChildCount(); i++) {
				AlphaAnimation fade = new AlphaAnimation(0f, 1f);
				fade.setDuration(FADE_DURATION);
				// Staggered by add order: the fifth tile (i = 4) waits 160 ms and is fully visible
				// at 460 ms; fill-before keeps waiting tiles transparent until their turn.
				fade.setStartOffset(i * FADE_STEP);
				fade.setFillBefore(true);
				mGrid.getChildAt(i).startAnimation(fade);
			}
		}
	}

	//##############################################################################################

	/** The cells; children are the tile containers in add order. */
	private static class Grid extends ViewGroup {

		private final int columns;
		/**
		 * Three density-independent pixels, used between cells and around the grid's edges.
		 */
		private final int gap;
		/** Per child: row, column, rows, columns. */
		private final List<int[]> spans = new ArrayList<int[]>();
		/** Occupied cells, one boolean[columns] per row. */
		private final List<boolean[]> used = new ArrayList<boolean[]>();
		/**
		 * Side of one square cell in pixels, recomputed on every measure and read by onLayout.
		 */
		private int cell;

		Grid(Context context, int columns) {
			super(context);
			this.columns = columns;
			this.gap = Math.round(3 * context.getResources().getDisplayMetrics().density);
		}

		/**
		 * Children must only come in through here: onMeasure and onLayout read spans by child
		 * index, so spans and children have to stay in the same order.
		 */
		void place(View container, int rows, int cols) {
			cols = Math.min(cols, columns);
			// The row scan has no bound, yet always ends: a row at or past the end of used is
			// empty, and cols is at most columns, so column 0 there fits.
			for (int r = 0; ; r++) {
				// Rows first, then columns: in a 4-column grid holding one 2 x 2 tile at row 0,
				// column 0, a new 1 x 2 tile goes to row 0, column 2.
				for (int c = 0; c + cols <= columns; c++) {
					if (fits(r, c, rows, cols)) {
						for (int i = r; i < r + rows; i++) {
							boolean[] line = row(i);
							for (int j = c; j < c + cols; j++)
								line[j] = true;
						}
						spans.add(new int[] { r, c, rows, cols });
						addView(container);
						return;
					}
				}
			}
		}

		private boolean fits(int r, int c, int rows, int cols) {
			for (int i = r; i < r + rows; i++) {
				// Rows not yet allocated hold no tiles, and every later row is unallocated too, so
				// the rest of the span is free.
				if (i >= used.size())
					return true;
				boolean[] line = used.get(i);
				for (int j = c; j < c + cols; j++)
					if (line[j])
						return false;
			}
			return true;
		}

		private boolean[] row(int i) {
			// Grows used on demand, so place can mark any row it reaches.
			while (used.size() <= i)
				used.add(new boolean[columns]);
			return used.get(i);
		}

		private int rowCount() {
			int rows = 0;
			// Height in rows is the bottom edge of the lowest tile: a 2 x 2 tile at row 3 makes 5
			// rows.
			for (int[] s : spans)
				rows = Math.max(rows, s[0] + s[2]);
			return rows;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Falls back to the screen width when the parent imposes none.
			if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0)
				width = getResources().getDisplayMetrics().widthPixels;
			// Subtracts columns + 1 gaps: 1080 px, 3 columns and a 9 px gap give (1080 - 36) / 3 =
			// 348 px cells.
			cell = Math.max(0, (width - getPaddingLeft() - getPaddingRight() - (columns + 1) * gap) / columns);
			for (int i = 0; i < getChildCount(); i++) {
				int[] s = spans.get(i);
				getChildAt(i).measure(
						MeasureSpec.makeMeasureSpec(size(s[3]), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(size(s[2]), MeasureSpec.EXACTLY));
			}
			int rows = rowCount();
			// Adds gaps above, between and below the rows; an empty grid is only its padding.
			int height = getPaddingTop() + getPaddingBottom() + (rows == 0 ? 0 : rows * cell + (rows + 1) * gap);
			setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
		}

		private int size(int span) {
			// A multi-cell tile also covers the gaps between its cells: 2 cells of 348 px with a 9
			// px gap make 705 px.
			return span * cell + (span - 1) * gap;
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
			int width = r - l;
			for (int i = 0; i < getChildCount(); i++) {
				int[] s = spans.get(i);
				View child = getChildAt(i);
				int top = getPaddingTop() + gap + s[0] * (cell + gap);
				int left = getPaddingLeft() + gap + s[1] * (cell + gap);
				if (rtl)
					left = width - getPaddingRight() - gap - s[1] * (cell + gap) - child.getMeasuredWidth();
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
		}
	}
}
