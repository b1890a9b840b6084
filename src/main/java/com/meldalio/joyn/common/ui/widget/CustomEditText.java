package com.meldalio.joyn.common.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * EditText which notifies a {@linkplain MaxLengthCallback} when input is cut off by the max
 * length set with {@link #setMaxLength(int)} and when the back key is released before the
 * IME handles it.
 * Touch listeners set from outside are stored; the view itself listens with an
 * {@linkplain EditTextTouchListener}.
 */
public class CustomEditText extends AppCompatEditText {

	int drawableInset;
	int touchSlop;
    /**
     * -1 means no limit has been set through setMaxLength.
     */
    private int maxLength = -1;
	View.OnTouchListener touchListener;
	KeyConsumer backListener;

	public static final class Position {
		public static final int FIRST = 1;
		public static final int SECOND = 2;
	}

	protected MaxLengthCallback callback;

	private void initTouch() {
		// 10 dp in pixels, e.g. 30 px at density 3.
		touchSlop = (int) (10 * getResources().getDisplayMetrics().density);
		// super is called because this class's setOnTouchListener only stores the listener; the
		// internal touch listener stays installed.
		super.setOnTouchListener(new EditTextTouchListener(this));
	}

	/**
	 * Class constructor (for code).
	 * @param context the app context
	 * @see EditTextTouchListener
     */
	public CustomEditText(Context context) {
		super(context);
		initTouch();
	}

	/**
	 * Class constructor (for XML).
	 * @param context the app context
	 * @param attrs XML attributes
	 * @see EditTextTouchListener
     */
	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTouch();
	}

	/**
	 * Class constructor (for XML).
	 * @param context the app context
	 * @param attrs XML attributes
	 * @param defStyleAttr default style attributes
	 * @see EditTextTouchListener
	 */
	public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initTouch();
	}

	/** Whether the touch event hits the left compound drawable, shifted by the touch slop. */
	static boolean isLeftDrawableTouched(CustomEditText text, MotionEvent event) {
		final Drawable drawable = text.getCompoundDrawables()[0];
		if (drawable != null) {
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			// Bounds are shifted by the slop, not widened: with bounds 0 to 48 and slop 30, x from
			// 30 to 77 counts as a hit.
			return drawable.getBounds().contains(x - text.touchSlop, y - text.touchSlop);
		}
		return false;
	}

	/** Whether the touch event hits the right compound drawable, widened by the touch slop. */
	static boolean isRightDrawableTouched(CustomEditText text, View view, MotionEvent event) {
		// Index 2 of getCompoundDrawables is the right drawable.
		final Drawable drawable = text.getCompoundDrawables()[2];
		if (drawable != null) {
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			final Rect bounds = drawable.getBounds();
			if (x >= view.getWidth() - bounds.width() - text.getCompoundDrawablePadding() - text.touchSlop
					&& x <= view.getWidth() - view.getPaddingRight() - text.getCompoundDrawablePadding() + text.touchSlop
					&& y >= view.getPaddingTop() + text.touchSlop
					&& y <= view.getHeight() - view.getPaddingBottom() - text.touchSlop) {
				return true;
			}
		}
		return false;
	}

	public interface MaxLengthCallback {
		/**
		 * Executed whenever the user types something beyond {@code maxLength} characters.
		 * @param maxLength the max allowed characters for the EditText
		 */
		void onLengthExceeded(int maxLength);

		void onBackPressed2();
	}

	public void clearCallback() {
		callback = null;
	}

	/**
	 * Inner class so it can reach the outer callback and maxLength.
	 */
	public final class MaxLengthFilter extends InputFilter.LengthFilter {

		private final int maxLength;

		/**
		 * Constructor that creates a filter with a maxLength parameter.
		 *
		 * @param max Maximum length for restricting filter
		 */
		public MaxLengthFilter(int max) {
			super(max);
			maxLength = max;
		}

		@Override
		public final CharSequence filter(@NonNull CharSequence source, int start, int end,  @NonNull Spanned dest, int dstart, int dend) {
			// Characters that still fit: max minus the length left after the replaced range. E.g.
			// max 10, 8 chars, nothing replaced: 2 kept.
			int keep = maxLength - (dest.length() - (dend - dstart));
			if (keep <= 0) {
				if (callback != null) {
					// Reports the outer maxLength field, not this filter's value.
					callback.onLengthExceeded(CustomEditText.this.maxLength);
				}
				return ""; // do not keep any additional char.
			} else if (keep >= end - start) {
				return null; // keep the original text

			} else {
				keep += start;
				// Cutting after a high surrogate would split a pair, so one char less is kept; if
				// nothing remains, the input is rejected.
				if (Character.isHighSurrogate(source.charAt(keep - 1))) {
					--keep;
					if (keep == start) {
						if (callback != null) {
							callback.onLengthExceeded(CustomEditText.this.maxLength);
						}
						return "";
					}
				}
				// Fires whenever input is truncated, not only when fully rejected.
				if (callback != null) {
					callback.onLengthExceeded(CustomEditText.this.maxLength);
				}
				return source.subSequence(start, keep);
			}
		}
	}

	public final int getMaxLength() {
		return maxLength;
	}

	public void setCallback(MaxLengthCallback cb) {
		callback = cb;
	}

	public final void setMaxLength(int value) {
		// 0 is allowed and rejects all typed input.
		if (value < 0) {
			throw new IllegalArgumentException();
		}
		maxLength = value;
		final MaxLengthFilter lengthFilter = new MaxLengthFilter(maxLength);
        // An existing LengthFilter is swapped in the array returned by getFilters(); otherwise a
        // copy with the new filter appended is set.
        final InputFilter[] filters = getFilters();
        if (filters != null) {
            for (int i = 0; i < filters.length; i++) {
                InputFilter filter = filters[i];
                if (filter instanceof InputFilter.LengthFilter) {
                    filters[i] = lengthFilter;
                    return;
                }
            }
            InputFilter[] newFilters = new InputFilter[filters.length+1];
            System.arraycopy(filters, 0, newFilters, 0, filters.length);
            newFilters[filters.length] = lengthFilter;
            setFilters(newFilters);
        } else {
            setFilters(new InputFilter[] {lengthFilter});
        }
	}

	@Override
	public boolean onKeyPreIme(int keyCode, @NonNull KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// back key released
			if (event.getAction() == KeyEvent.ACTION_UP && callback != null) {
				callback.onBackPressed2();
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener listener) {
		// Does not replace the internal touch listener installed in initTouch.
		touchListener = listener;
	}

	public interface KeyConsumer {
		boolean shouldConsumeBack();
	}
}
