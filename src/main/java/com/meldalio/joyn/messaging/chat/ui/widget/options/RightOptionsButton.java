package com.meldalio.joyn.messaging.chat.ui.widget.options;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Custom button for the right swipe options
 *
 * @see ListOptionsButton
 */
public class RightOptionsButton extends ListOptionsButton {

	/**
	 * Class constructor
	 *
	 * @param context Context
	 */
	public RightOptionsButton(Context context) {
		// Adds no behaviour; any ListOptionsButton that is not a LeftOptionsButton slides left by
		// a fifth of its width when hidden.
		super(context);
	}

	/**
	 * Class constructor
	 *
	 * @param context Context
	 * @param attrs AttributeSet
	 */
	public RightOptionsButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Class constructor
	 *
	 * @param context Context
	 * @param attrs AttributeSet
	 * @param defStyle int
	 */
	public RightOptionsButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
