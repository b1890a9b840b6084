/*
 * Draws a tinted image as a progress bar. The whole image is drawn with the tint at reduced alpha,
 * and the part left of the progress fraction is drawn again with the full tint. That filled part
 * is cut from a bitmap copy of the drawable, made on the first draw after a size change and reused
 * until the next one. setMax and setProgress set the fraction, and a max of 0 means full.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.meldalio.rcslib.ui.widget.TintImageView;

public class TintingProgressBar extends TintImageView {

    private float progress;

    private int max;

    private Paint paint;

    private Bitmap bitmap;

    private Rect srcRect;

    private Rect dstRect;

    public TintingProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public TintingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TintingProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAlpha(255);
    }

    /**
     * With max 0, the next draw fills the whole width.
     */
    public final void reset() {
        max = 0;
        progress = 0f;
        invalidate();
    }

    public final void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Doesn't redraw; the new max takes effect at the next draw, for example after setProgress.
     */
    public final void setMax(int max) {
        this.max = max;
    }

    @Override
    protected final void applyTint() {
        if (getBackground() != null && getBackgroundTint() != null) {
            setBackgroundDrawable(getBackground().mutate());
        }
        if (getTint() != null) {
            int color = getTint().getColorForState(getDrawableState());
            // The dimmed image uses the tint color at alpha 0x7F (127 of 255), while paint keeps
            // the full color for the filled part.
            setColorFilter(Color.argb(0x7F, Color.red(color), Color.green(color), Color.blue(color)), getTintMode());
            if (paint != null ) {
                paint.setColorFilter(new PorterDuffColorFilter(color, getTintMode()));
            }
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (srcRect == null && srcRect == null) {
            // The drawable must be a BitmapDrawable. Its bitmap is copied through the image
            // matrix, so the copy has the size shown on screen.
            RectF rectDest = new RectF(getDrawable().getBounds());
            getImageMatrix().mapRect(rectDest);
            Bitmap drawableBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            this.bitmap = Bitmap.createBitmap(drawableBitmap, 0, 0, drawableBitmap.getWidth(), drawableBitmap.getHeight(), getImageMatrix(), false);

            // srcRect is the on-screen target, placed at the drawable's mapped left and top;
            // dstRect picks the bitmap area starting at its left edge. Both get their right edge
            // on every draw.
            srcRect = new Rect((int) rectDest.left, (int) rectDest.top, 0, (int) rectDest.bottom);
            dstRect = new Rect(0, 0, 0, bitmap.getHeight());
        }
        float drawProgress;
        // Example: progress 30 with max 120 gives 0.25, so on a 200 px wide bitmap the left 50 px
        // are drawn. Progress above max is capped at the full width.
        if (max == 0) {
            drawProgress = 1.0f;
        } else {
            drawProgress = (progress / (float) max);
            if (drawProgress > 1.0f) {
                drawProgress = 1.0f;
            }
        }
        srcRect.right = (int) (drawProgress * bitmap.getWidth());
        dstRect.right = srcRect.right;
        canvas.drawBitmap(bitmap, dstRect, srcRect, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Forces the bitmap and rectangles to be rebuilt for the new size on the next draw.
        srcRect = null;
    }

}
