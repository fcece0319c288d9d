/*
 * Animates a TextView's text from the number it currently shows to a target set by withNumber,
 * decelerating over a set duration. The setters only store values; start reads them once, fixes
 * them for that run, and each frame formats the animated float as a whole or two-decimal number.
 * The end listener runs when a count finishes or when start has nothing to animate, but not for a
 * count that a newer start cancelled.
 */
package lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A TextView that counts from the number it shows up to (or down to) a new one. Whole numbers are
 * shown as plain digits without separators, so the text parses with Integer.valueOf at any moment;
 * fractional numbers are shown with two decimals.
 * Usage: withNumber(n).setDuration(ms).start().
 */
public class RiseNumberTextView extends TextView implements RiseNumberBase {

	public interface EndListener {
		void onEndFinish();
	}

	private static final long DEFAULT_DURATION = 1000;

	private float number;
	private boolean isInt = true;
	private long duration = DEFAULT_DURATION;
	private EndListener mEndListener;
	private ValueAnimator animator;

	public RiseNumberTextView(Context context) {
		super(context);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public RiseNumberTextView withNumber(int number) {
		this.number = number;
		isInt = true;
		return this;
	}

	@Override
	public RiseNumberTextView withNumber(float number) {
		this.number = number;
		isInt = false;
		return this;
	}

	@Override
	public RiseNumberTextView setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	@Override
	public void setOnEnd(EndListener callback) {
		mEndListener = callback;
	}

	/**
	 * Starts counting from the number now shown (0 if the text is not a number); a count still
	 * running is stopped where it is.
	 */
	@Override
	public void start() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		// Copied so withNumber calls made during a count change neither its target nor its format.
		final float target = number;
		final boolean asInt = isInt;
		// Text that does not parse, such as 1,200 or an empty string, makes the count start at 0.
		float from = shownNumber();

		// Nothing to animate: the final text is set and the end listener runs before start
		// returns.
		if (duration <= 0 || from == target) {
			setText(format(target, asInt));
			if (mEndListener != null)
				mEndListener.onEndFinish();
			return;
		}

		final ValueAnimator va = ValueAnimator.ofFloat(from, target);
		va.setDuration(duration);
		va.setInterpolator(new DecelerateInterpolator());
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setText(format((Float) animation.getAnimatedValue(), asInt));
			}
		});
		va.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				// Cancelling an animator also calls onAnimationEnd; this flag stops a replaced
				// count from writing its target over the new text or firing the end listener.
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (cancelled)
					return;
				setText(format(target, asInt));
				// A newer start may already have stored its own animator, so only this one's
				// reference is cleared.
				if (animator == va)
					animator = null;
				if (mEndListener != null)
					mEndListener.onEndFinish();
			}
		});
		animator = va;
		va.start();
	}

	//##############################################################################################

	private float shownNumber() {
		CharSequence text = getText();
		if (text == null)
			return 0;
		try {
			return Float.parseFloat(text.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String format(float value, boolean asInt) {
		if (asInt)
			return Integer.toString(Math.round(value));
		// Going through Float.toString rounds the shortest decimal form, so 2.675f shows as 2.68,
		// not the 2.67 its exact binary value would give; toPlainString avoids exponent notation.
		return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
