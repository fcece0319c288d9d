/*
 * Draws a horizontal bar with two draggable thumbs and turns touch drags into a selected part of a
 * fixed numeric range. The selection is held as two fractions, kept in 0 … 1 with min never above
 * max. normalizedToScreen and screenToNormalized map the fractions to pixels, and
 * normalizedToValue converts them to the caller's number type only when the listener is called.
 * The thumb drawables are loaded lazily, and their width sets the track's inset, the thumb size
 * and the touch radius, so layout, drawing and hit testing all depend on that one size.
 */
package com.ixvevik.utils.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A slider with two thumbs that select a range between an absolute minimum and maximum.
 * The listener is called on the UI thread while a thumb is dragged and once more when it is
 * released. Set the thumbs and colour, then call makeUp.
 *
 * @param <T> Integer, Long, Short, Byte, Float or Double
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private enum Thumb {
		MIN, MAX
	}

	private final T absoluteMinValue, absoluteMaxValue;
	private final double absMin, absMax;

	/** Selected values, 0 … 1 of the absolute range. */
	private double normalizedMin = 0d, normalizedMax = 1d;

	/**
	 * Zero means no resource was set; loadDrawable then yields null and a drawn circle is used
	 * instead.
	 */
	private int thumbNormalRes = 0, thumbPressedRes = 0;
	private Drawable thumbNormal, thumbPressed;
	private int rangeColor = Color.argb(0xFF, 0x33, 0xB5, 0xE5);
	private boolean madeUp = false;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	/**
	 * Pixels per dp, used for the default 24 dp thumb, the 200 dp default width and the bar
	 * thickness.
	 */
	private final float density;

	private Thumb pressedThumb = null;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		this.absMin = absoluteMinValue.doubleValue();
		this.absMax = absoluteMaxValue.doubleValue();
		this.density = context.getResources().getDisplayMetrics().density;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setSeekThumbNormal(int drawableRes) {
		thumbNormalRes = drawableRes;
	}

	public void setSeekThumbPressed(int drawableRes) {
		thumbPressedRes = drawableRes;
	}

	/**
	 * @param color ARGB colour of the selected part of the bar
	 */
	public void setColor(int color) {
		rangeColor = color;
	}

	/**
	 * Loads the thumbs and applies the settings made before it.
	 */
	public void makeUp() {
		// Clearing the flag first makes loadThumbs reload even if an earlier size query already
		// loaded the old ids; requestLayout then remeasures with the new thumb height.
		madeUp = false;
		loadThumbs();
		requestLayout();
		invalidate();
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	//##############################################################################################

	private void loadThumbs() {
		// Every size query calls this, so the flag limits loading to once per makeUp.
		if (madeUp)
			return;
		thumbNormal = loadDrawable(thumbNormalRes);
		thumbPressed = loadDrawable(thumbPressedRes);
		if (thumbPressed == null)
			thumbPressed = thumbNormal;
		madeUp = true;
	}

	@SuppressWarnings("deprecation")
	private Drawable loadDrawable(int res) {
		if (res == 0)
			return null;
		try {
			return getResources().getDrawable(res);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private float thumbWidth() {
		loadThumbs();
		if (thumbNormal != null && thumbNormal.getIntrinsicWidth() > 0)
			return thumbNormal.getIntrinsicWidth();
		// Used when there is no drawable or it reports no intrinsic size, for example 48 px at
		// density 2.
		return 24 * density;
	}

	private float thumbHeight() {
		loadThumbs();
		if (thumbNormal != null && thumbNormal.getIntrinsicHeight() > 0)
			return thumbNormal.getIntrinsicHeight();
		return 24 * density;
	}

	private float padding() {
		// Half a thumb at each end, so a thumb centred on 0 or 1 stays fully inside the view.
		return thumbWidth() / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (200 * density);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
			width = MeasureSpec.getSize(widthMeasureSpec);
		// Tall enough for one thumb plus vertical padding, e.g. 48 + 8 + 8 = 64 px, but never more
		// than an EXACTLY or AT_MOST limit.
		int height = (int) Math.ceil(thumbHeight()) + getPaddingTop() + getPaddingBottom();
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// Half the bar thickness: 2 dp but at least 1 px, so density 0.75 gives 1.5 px and density
		// 0.3 stays at 1 px.
		float lineHalf = Math.max(1f, 2 * density);

		// whole bar
		rect.set(padding(), centerY - lineHalf, getWidth() - padding(), centerY + lineHalf);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		canvas.drawRect(rect, paint);

		// selected range
		rect.left = normalizedToScreen(normalizedMin);
		rect.right = normalizedToScreen(normalizedMax);
		paint.setColor(rangeColor);
		canvas.drawRect(rect, paint);

		drawThumb(normalizedToScreen(normalizedMin), centerY, Thumb.MIN == pressedThumb, canvas);
		drawThumb(normalizedToScreen(normalizedMax), centerY, Thumb.MAX == pressedThumb, canvas);
	}

	private void drawThumb(float screenX, float centerY, boolean pressed, Canvas canvas) {
		Drawable d = pressed ? thumbPressed : thumbNormal;
		float halfW = thumbWidth() / 2, halfH = thumbHeight() / 2;
		if (d != null) {
			d.setBounds((int) (screenX - halfW), (int) (centerY - halfH), (int) (screenX + halfW), (int) (centerY + halfH));
			d.draw(canvas);
		} else {
			paint.setColor(pressed ? Color.DKGRAY : Color.WHITE);
			canvas.drawCircle(screenX, centerY, Math.min(halfW, halfH), paint);
			paint.setColor(rangeColor);
			canvas.drawCircle(screenX, centerY, Math.min(halfW, halfH) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A press that misses both thumbs goes to the default View handling and starts no
			// drag.
			pressedThumb = evalPressedThumb(event.getX());
			if (pressedThumb == null)
				return super.onTouchEvent(event);
			setPressed(true);
			// Keeps a scrolling parent from taking over the gesture while a thumb is dragged.
			ViewParent parent = getParent();
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(true);
			trackTouchEvent(event);
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pressedThumb != null) {
				trackTouchEvent(event);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pressedThumb != null) {
				// The listener is called on release even when trackTouchEvent found no change, so
				// callers always get a final pair.
				trackTouchEvent(event);
				pressedThumb = null;
				setPressed(false);
				invalidate();
				notifyListener();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel ends the drag without the release notification; the values keep the last
			// position reached.
			if (pressedThumb != null) {
				pressedThumb = null;
				setPressed(false);
				invalidate();
				return true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void trackTouchEvent(MotionEvent event) {
		double value = screenToNormalized(event.getX());
		double oldMin = normalizedMin, oldMax = normalizedMax;
		// Each thumb is clamped by the other, so pushing the min thumb past max leaves both on the
		// same value.
		if (pressedThumb == Thumb.MIN)
			normalizedMin = Math.min(value, normalizedMax);
		else if (pressedThumb == Thumb.MAX)
			normalizedMax = Math.max(value, normalizedMin);
		// A finger held still or pressing against the clamp changes nothing, so it causes no
		// redraw and no callback.
		if (oldMin != normalizedMin || oldMax != normalizedMax) {
			invalidate();
			notifyListener();
		}
	}

	private void notifyListener() {
		if (listener != null)
			listener.onRangeSeekBarValuesChanged(this, normalizedToValue(normalizedMin), normalizedToValue(normalizedMax));
	}

	/**
	 * The thumb under x, or null. When both are under it, the one on the side x lies towards
	 * (so thumbs stacked at an end can still be separated).
	 */
	private Thumb evalPressedThumb(float x) {
		float minX = normalizedToScreen(normalizedMin);
		float maxX = normalizedToScreen(normalizedMax);
		float radius = thumbWidth() / 2;
		boolean onMin = Math.abs(x - minX) <= radius;
		boolean onMax = Math.abs(x - maxX) <= radius;
		// E.g. radius 20, minX 100, maxX 110: x = 115 is within both and right of maxX, so MAX is
		// taken; x = 95 gives MIN.
		if (onMin && onMax) {
			if (x > maxX)
				return Thumb.MAX;
			if (x < minX)
				return Thumb.MIN;
			// Exactly on both: pick the one that can still move.
			return normalizedMax >= 1d ? Thumb.MIN : Thumb.MAX;
		}
		if (onMin)
			return Thumb.MIN;
		if (onMax)
			return Thumb.MAX;
		return null;
	}

	private float normalizedToScreen(double normalized) {
		// E.g. width 440 and padding 20 leave a 400 px track, so 0.25 maps to 20 + 100 = 120 px.
		return (float) (padding() + normalized * (getWidth() - 2 * padding()));
	}

	private double screenToNormalized(float screenX) {
		float width = getWidth() - 2 * padding();
		if (width <= 0)
			return 0d;
		double result = (screenX - padding()) / width;
		// Touches past the track ends clamp to 0 or 1, so dragging off the view pins the thumb at
		// that end.
		return Math.min(1d, Math.max(0d, result));
	}

	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		// E.g. range 10 … 20 at 0.35 gives 13.5, which the integer branches round to 14.
		double v = absMin + normalized * (absMax - absMin);
		// Rounded, so the thumbs at the ends give exactly the absolute minimum and maximum.
		if (absoluteMinValue instanceof Integer)
			return (T) Integer.valueOf((int) Math.round(v));
		if (absoluteMinValue instanceof Long)
			return (T) Long.valueOf(Math.round(v));
		if (absoluteMinValue instanceof Short)
			return (T) Short.valueOf((short) Math.round(v));
		if (absoluteMinValue instanceof Byte)
			return (T) Byte.valueOf((byte) Math.round(v));
		if (absoluteMinValue instanceof Float)
			return (T) Float.valueOf((float) v);
		if (absoluteMinValue instanceof Double)
			return (T) Double.valueOf(v);
		// Reached for other Number types such as BigDecimal; conversion happens only when
		// notifying, so this throws on the first callback, not in the constructor.
		throw new IllegalArgumentException("unsupported number type " + absoluteMinValue.getClass().getName());
	}
}
