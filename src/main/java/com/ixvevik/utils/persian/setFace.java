/*
 * Static helpers that put an optional font and optional text on TextView-based views, or wrap text
 * in a SpannableString carrying a TypefaceSpan. TextView and Button both go through apply; string
 * passes its text straight through.
 */
package com.ixvevik.utils.persian;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.Button;
import android.widget.TextView;

/**
 * Puts Persian text and its font on views. A null text keeps the view's own (XML) text and only
 * changes the font; a null font keeps the view's font.
 */
public class setFace {

	private setFace() {
	}

	public static void TextView(TextView textView, String text, Typeface typeface) {
		apply(textView, text, typeface);
	}

	public static void Button(Button button, String text, Typeface typeface) {
		apply(button, text, typeface);
	}

	/**
	 * The text ready to show. Android shapes Persian itself, so the text comes back unchanged; the
	 * font is for the view the text ends up in and may be null.
	 */
	public static String string(String text, Typeface typeface) {
		// typeface is not used; the same reference comes back, null included.
		return text;
	}

	/**
	 * The text with span over all of it (a null text gives an empty one).
	 */
	public static SpannableString suSetFace(String text, TypefaceSpan span) {
		SpannableString s = new SpannableString(text == null ? "" : text);
		// Skips empty text, because a zero-length span with SPAN_EXCLUSIVE_EXCLUSIVE makes setSpan
		// throw.
		if (span != null && s.length() > 0)
			s.setSpan(span, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	private static void apply(TextView view, String text, Typeface typeface) {
		if (view == null)
			return;
		// Sets the font before the text; a null view is ignored.
		if (typeface != null)
			view.setTypeface(typeface);
		if (text != null)
			view.setText(text);
	}
}
