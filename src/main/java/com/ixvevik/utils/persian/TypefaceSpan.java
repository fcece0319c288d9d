/*
 * Applies one asset font to spanned text and shares loaded fonts through a static cache keyed by
 * asset path. The constructor looks up or loads the font under the cache lock, and both measuring
 * and drawing then set it on the paint.
 */
package com.ixvevik.utils.persian;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * A span that draws its text with a font from the app's assets. Fonts are loaded once per path.
 */
public class TypefaceSpan extends MetricAffectingSpan {

	/**
	 * Shared by every span and never cleared; guarded by its own monitor, so spans can be built on
	 * any thread.
	 */
	private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

	private final Typeface mTypeface;

	/**
	 * @param assetPath path inside assets, e.g. "fonts/b_yekan.TTF"
	 */
	public TypefaceSpan(Context context, String assetPath) {
		synchronized (cache) {
			Typeface tf = cache.get(assetPath);
			if (tf == null) {
				// A path that is missing from the assets makes createFromAsset throw, and nothing
				// is cached for it.
				tf = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetPath);
				cache.put(assetPath, tf);
			}
			mTypeface = tf;
		}
	}

	@Override
	public void updateMeasureState(TextPaint p) {
		// Measuring and drawing must use the same font, or the laid-out widths would not match the
		// drawn glyphs.
		apply(p);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		apply(tp);
	}

	private void apply(TextPaint p) {
		p.setTypeface(mTypeface);
		// Keeps the text crisp with a font that has no hinting of its own.
		p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
}
