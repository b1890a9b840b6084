/*
 * A ViewPager whose swiping can be switched off: while swipeEnabled is false, both touch hooks
 * return false without calling the superclass, so the pager neither takes touches from its
 * children nor pages on drag.
 */
package com.meldalio.joyn.common.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

	protected boolean swipeEnabled = true;

	/**
	 * Class constructor (for code).
	 * @param context the app context
	 */
	public CustomViewPager(Context context) {
		super(context);
	}

	/**
	 * Class constructor (for XML).
     */
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setSwipeEnabled(boolean swipeEnabled) {
		this.swipeEnabled = swipeEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The && short-circuits, so when swiping is off the superclass never sees the event.
		return swipeEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipeEnabled && super.onTouchEvent(event);
	}
}
