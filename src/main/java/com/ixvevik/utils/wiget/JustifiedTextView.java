/*
 * Draws plain text as justified lines on a custom View. Measuring and drawing both call
 * layoutLines, which splits the text into paragraphs and words and caches the resulting lines for
 * one width. onDraw then spreads each line's spare width over its word gaps. Every setter clears
 * the cached width and asks for a new measure and draw, so any change rebuilds the lines.
 */
package com.ixvevik.utils.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Text wrapped to the view's width and justified on both edges; the last line of each paragraph
 * keeps its natural spacing at the start edge. A paragraph whose first strong letter is
 * right-to-left (Persian, Arabic) runs from the right edge, any other from the left.
 * The height follows the text (wrap_content).
 */
public class JustifiedTextView extends View {

	/** XML attributes read: android:textSize, android:textColor, android:text (ascending ids). */
	private static final int[] ATTRS = { android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text };

	private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private String mText = "";
	private int mLineSpace = 0;

	/** Lines laid out for mLayoutWidth. */
	private final List<Line> mLines = new ArrayList<Line>();
	/**
	 * -1 marks the lines as stale; no content width equals it, so the next layoutLines call
	 * rebuilds.
	 */
	private int mLayoutWidth = -1;

	private static class Line {
		final List<String> words = new ArrayList<String>();
		/**
		 * Copied from the paragraph, so every line of one paragraph runs the same way.
		 */
		boolean rtl;
		/** Last line of a paragraph: not stretched. */
		boolean last;
	}

	public JustifiedTextView(Context context) {
		this(context, null);
	}

	public JustifiedTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JustifiedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mPaint.setColor(Color.BLACK);
		// Defaults to 14 sp black text, used when the XML gives no value.
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				context.getResources().getDisplayMetrics()));
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
			try {
				// Indexes 0, 1 and 2 follow the order of ATTRS.
				mPaint.setTextSize(a.getDimension(0, mPaint.getTextSize()));
				mPaint.setColor(a.getColor(1, mPaint.getColor()));
				CharSequence text = a.getText(2);
				if (text != null)
					mText = text.toString();
			} finally {
				a.recycle();
			}
		}
	}

	public void setText(String text) {
		mText = (text == null) ? "" : text;
		textChanged();
	}

	public void setTypeFace(Typeface typeface) {
		mPaint.setTypeface(typeface);
		textChanged();
	}

	/**
	 * @param size in sp
	 */
	public void setTextSize(float size) {
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				getResources().getDisplayMetrics()));
		textChanged();
	}

	/**
	 * @param space extra pixels between lines
	 */
	public void setLineSpace(int space) {
		mLineSpace = space;
		textChanged();
	}

	//##############################################################################################

	private void textChanged() {
		mLayoutWidth = -1;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Also covers a width of 0, so text is never laid out into a zero-width column.
		if (widthMode == MeasureSpec.UNSPECIFIED || width == 0) {
			// No width imposed: one line per paragraph, as wide as the text needs.
			width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(longestParagraph());
		}
		// The height depends on how many lines the width yields, so the lines are built before the
		// size is set.
		layoutLines(width - getPaddingLeft() - getPaddingRight());
		int height = getPaddingTop() + getPaddingBottom() + textHeight();
		setMeasuredDimension(width, resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		// The final width can differ from the measured one; the width cache makes this call free
		// when they match.
		layoutLines(right - left);

		float lineHeight = lineHeight();
		float space = mPaint.measureText(" ");
		float ascent = mPaint.getFontMetrics().ascent;
		// The first baseline sits one ascent below the top padding; a font without a negative
		// ascent uses 80% of the line height.
		float baseline = getPaddingTop() + (ascent < 0 ? -ascent : 0.8f * lineHeight);

		for (Line line : mLines) {
			int n = line.words.size();
			float wordsWidth = 0;
			float[] widths = new float[n];
			for (int i = 0; i < n; i++) {
				widths[i] = mPaint.measureText(line.words.get(i));
				wordsWidth += widths[i];
			}
			float gap = space;
			if (!line.last && n > 1)
				gap = Math.max(space, (right - left - wordsWidth) / (n - 1));

			// Right-to-left lines place the first word at the right edge and move left word by
			// word.
			if (line.rtl) {
				float x = right;
				for (int i = 0; i < n; i++) {
					x -= widths[i];
					canvas.drawText(line.words.get(i), x, baseline, mPaint);
					x -= gap;
				}
			} else {
				float x = left;
				for (int i = 0; i < n; i++) {
					canvas.drawText(line.words.get(i), x, baseline, mPaint);
					x += widths[i] + gap;
				}
			}
			baseline += lineHeight + mLineSpace;
		}
	}

	private int textHeight() {
		if (mLines.isEmpty())
			return 0;
		// For example, 3 lines of 40 px with 6 px spacing give 3 * 40 + 2 * 6 = 132 px.
		return (int) Math.ceil(mLines.size() * lineHeight() + (mLines.size() - 1) * mLineSpace);
	}

	/** Height of one line; at least the text size, for fonts that report no metrics. */
	private float lineHeight() {
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		return Math.max(fm.descent - fm.ascent, mPaint.getTextSize());
	}

	private float longestParagraph() {
		float max = 0;
		// Runs of white space count as one space, matching how layoutLines splits words.
		for (String paragraph : mText.split("\n", -1))
			max = Math.max(max, mPaint.measureText(paragraph.trim().replaceAll("\\s+", " ")));
		return max;
	}

	/**
	 * Breaks the text into lines no wider than width; a word wider than a line is cut.
	 */
	private void layoutLines(int width) {
		if (width == mLayoutWidth)
			return;
		mLayoutWidth = width;
		mLines.clear();
		if (mText.length() == 0)
			return;
		float space = mPaint.measureText(" ");
		// The -1 limit keeps trailing empty paragraphs, so a trailing newline still adds a blank
		// line of height.
		for (String paragraph : mText.split("\n", -1)) {
			boolean rtl = isRtl(paragraph);
			Line line = new Line();
			line.rtl = rtl;
			float used = 0;
			for (String word : paragraph.trim().split("\\s+")) {
				if (word.length() == 0)
					continue;
				// The width > 0 guard stops an endless loop when there is no room at all.
				while (width > 0 && mPaint.measureText(word) > width) {
					// Too long for any line: cut it at what fits.
					int fit = Math.max(1, mPaint.breakText(word, true, width, null));
					// Closes a started line first, so each chunk of the long word stands on its
					// own line.
					if (!line.words.isEmpty()) {
						mLines.add(line);
						line = new Line();
						line.rtl = rtl;
					}
					line.words.add(word.substring(0, fit));
					mLines.add(line);
					line = new Line();
					line.rtl = rtl;
					used = 0;
					word = word.substring(fit);
				}
				if (word.length() == 0)
					continue;
				float w = mPaint.measureText(word);
				// Breaks before a word that would overflow, counting one space before it; a word
				// on an empty line is always taken.
				if (!line.words.isEmpty() && used + space + w > width) {
					mLines.add(line);
					line = new Line();
					line.rtl = rtl;
					used = 0;
				}
				used += (line.words.isEmpty() ? 0 : space) + w;
				line.words.add(word);
			}
			line.last = true;
			mLines.add(line);
		}
	}

	private static boolean isRtl(String text) {
		for (int i = 0; i < text.length(); i++) {
			byte d = Character.getDirectionality(text.charAt(i));
			if (d == Character.DIRECTIONALITY_RIGHT_TO_LEFT || d == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)
				return true;
			if (d == Character.DIRECTIONALITY_LEFT_TO_RIGHT)
				return false;
		}
		// A paragraph with no strong character, such as an empty or digits-only one, counts as
		// right-to-left.
		return true;
	}
}
