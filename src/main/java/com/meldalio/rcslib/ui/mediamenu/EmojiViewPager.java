/*
 * ViewPager whose page swiping can be switched off. While it is off, the pager reports no
 * horizontal scroll range and passes intercepted touches to the setTouchListener listener without
 * ever taking the gesture.
 */
package com.meldalio.rcslib.ui.mediamenu;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class EmojiViewPager extends ViewPager
{
	private View.OnTouchListener touchListener;
	private boolean swipeEnabled = true;

	public EmojiViewPager(Context context)
	{
		super(context);
	}

	public EmojiViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public final void setTouchListener(View.OnTouchListener listener)
	{
		this.touchListener = listener;
	}

	public final void setSwipeEnabled(boolean scrollEnabled)
	{
		this.swipeEnabled = scrollEnabled;
	}

	@Override protected int computeHorizontalScrollRange()
	{
		// A range of zero makes canScrollHorizontally return false, so the pager looks
		// unscrollable.
		if (swipeEnabled)
			return super.computeHorizontalScrollRange();
		else
			return 0;
	}

	@Override public boolean onInterceptTouchEvent(MotionEvent event)
	{
		boolean value = false;
		if (swipeEnabled)
		{
			value = super.onInterceptTouchEvent(event);
		}
		else
		{
			touchListener.onTouch(this, event);
		}
		return value;
	}
}
