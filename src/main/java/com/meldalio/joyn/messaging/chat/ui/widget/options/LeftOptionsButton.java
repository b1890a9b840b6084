package com.meldalio.joyn.messaging.chat.ui.widget.options;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Custom button for the left swipe options
 *
 * @see ListOptionsButton
 */
public class LeftOptionsButton extends ListOptionsButton {

	/**
	 * Class constructor
	 *
	 * @param context Context
	 */
	public LeftOptionsButton(Context context) {
		// createHideAnimator checks for this type: a hidden left button slides right by a fifth of
		// its width, while every other button slides left.
		super(context);
	}

	/**
	 * Class constructor
	 *
	 * @param context Context
	 * @param attrs AttributeSet
	 */
	public LeftOptionsButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	/**
	 * Class constructor
	 *
	 * @param context Context
	 * @param attrs AttributeSet
	 * @param defStyle int
	 */
	public LeftOptionsButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
