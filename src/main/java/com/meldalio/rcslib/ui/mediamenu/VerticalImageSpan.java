/*
 * Image span that draws its drawable only when it fits in the rest of the clip width. It shifts
 * the drawable vertically from the line bottom, with different offsets before and after Lollipop.
 */
package com.meldalio.rcslib.ui.mediamenu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

final class VerticalImageSpan extends ImageSpan
{
	private WeakReference<Drawable> drawableRef;

	VerticalImageSpan(Drawable drawable)
	{
		super(drawable);
	}

	VerticalImageSpan(Drawable drawable, String source)
	{
		super(drawable, source);
	}

	@Override
	public final void draw(Canvas canvas, CharSequence text, int start, int end, float x,
													int top, int y, int bottom, Paint paint)
	{
		if (getSize(paint, text, start, end, paint.getFontMetricsInt()) <= canvas.getClipBounds().width() - (int) x)
		{
			// The drawable is held weakly; if it has been collected, getDrawable supplies it
			// again.
			Drawable drawable = drawableRef != null ? drawableRef.get() : null;
			if (drawable == null)
			{
				drawable = getDrawable();
				drawableRef = new WeakReference<>(drawable);
			}
			canvas.save();
			// Starts with the drawable's bottom on the line bottom. Below Lollipop it is raised by
			// the font descent, with the offset kept at 0 or more. Otherwise it is raised by 1.5
			// descents when it fits in the clip height.
			int transY = bottom - drawable.getBounds().bottom;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			{
				transY -= paint.getFontMetricsInt().descent;
				if (transY < 0)
				{
					transY = 0;
				}
			}
			else if (y + drawable.getBounds().bottom < canvas.getClipBounds().height())
			{
				transY -= paint.getFontMetrics().descent * 1.5f;
			}
			canvas.translate(x, transY);
			drawable.draw(canvas);
			canvas.restore();
		}
	}
}
