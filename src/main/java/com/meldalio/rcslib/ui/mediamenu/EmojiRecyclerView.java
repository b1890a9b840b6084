/*
 * RecyclerView whose scrolling can be switched off. While it is off, the view reports no vertical
 * scroll range and passes intercepted touches to the setTouchListener listener instead of taking
 * them.
 */
package com.meldalio.rcslib.ui.mediamenu;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class EmojiRecyclerView extends RecyclerView
{
	private View.OnTouchListener touchListener;
	private boolean scrollEnabled = true;

	public EmojiRecyclerView(Context context)
	{
		super(context);
	}

	public EmojiRecyclerView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EmojiRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public final void setTouchListener(View.OnTouchListener listener)
	{
		this.touchListener = listener;
	}

	public final void setScrollEnabled(boolean scrollEnabled)
	{
		this.scrollEnabled = scrollEnabled;
	}

	@Override public int computeVerticalScrollRange()
	{
		// A range of zero makes canScrollVertically return false, so the list looks unscrollable.
		if (scrollEnabled)
			return super.computeVerticalScrollRange();
		else
			return 0;
	}

	@Override public boolean onInterceptTouchEvent(MotionEvent e)
	{
		// Returning false lets touches go on to the children; with scrolling off, every event is
		// only forwarded to the listener.
		boolean value = false;
		if (scrollEnabled)
		{
			value = super.onInterceptTouchEvent(e);
		}
		else
		{
			touchListener.onTouch(this, e);
		}
		return value;
	}
}
