/*
 * Draws a circular progress indicator from two bitmap resources: the empty image fills the drawing
 * rect, and the full image is painted over it as a pie wedge that starts at the top and sweeps
 * clockwise by the progress percent. Every constructor runs initialize, which decodes both bitmaps
 * and creates the paints. onMeasure sizes the view from the empty bitmap. onSizeChanged fits the
 * full bitmap's bounds into the view, storing that rect in progressRect and installing a bitmap
 * shader on each paint for onDraw to use.
 */
package com.meldalio.joyn.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.meldalio.joyn.R;

/**
 * View representing a progress wheel. The empty wheel bitmap is drawn in full and
 * the full wheel bitmap is drawn as an arc whose sweep follows the progress.
 */
public class ProgressWheelView extends View {

    /**
     * Bitmap for the full wheel.
     */
    private Bitmap fullBitmap;

    /**
     * Paint for the full wheel.
     */
    protected Paint progressPaint;

    /**
     * Rect the wheel is drawn into.
     */
    protected RectF progressRect;

    /**
     * Bitmap for the empty wheel.
     */
    private Bitmap emptyBitmap;

    /**
     * Paint for the empty wheel.
     */
    protected Paint emptyPaint;

    /**
     * Progress state of the wheel.
     */
    protected float progress;

    /**
     * Resolves one dimension against a measure spec: EXACTLY uses the spec size, AT_MOST caps the
     * desired size at the spec size, and UNSPECIFIED returns the desired size, since min with
     * Integer.MAX_VALUE never lowers it.
     */
    private static int measureDimension(int desired, int measureSpec) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int measuredSize = View.MeasureSpec.getSize(measureSpec);
        switch(mode) {
            case View.MeasureSpec.EXACTLY:
                return measuredSize;
            case View.MeasureSpec.AT_MOST:
                return Math.min(desired, measuredSize);
            case View.MeasureSpec.UNSPECIFIED:
            default:
                return Math.min(desired, Integer.MAX_VALUE);
        }
    }

    public final void setProgress(float progress) {
        // Clamps to 0..100, so 150 becomes 100 and -5 becomes 0; invalidate runs only when the
        // clamped value differs, so repeating a value causes no redraw.
        float overlap = progress >= 100 ? 100 : progress <= 0 ? 0 : progress;
        if(overlap != this.progress) {
            this.progress = overlap;
            this.invalidate();
        }
    }

    public ProgressWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize(attrs);
    }

    public ProgressWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initialize(attrs);
    }

    public ProgressWheelView(Context context) {
        super(context);
        this.initialize(null);
    }

    /**
     * Runs from every constructor before any measure or draw; onMeasure, onSizeChanged and onDraw
     * all read the bitmaps and paints created here.
     */
    protected void initialize(AttributeSet attrs) {
        this.fullBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_status_sending_100);
        this.progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.progressRect = new RectF();
        this.progress = 0;

        this.emptyBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_status_sending_0);
        this.emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if(attrs != null) {
            TypedArray styled = this.getContext().obtainStyledAttributes(attrs, R.styleable.ProgressWheelView);
            // Reads index 0 of the ProgressWheelView styleable with a default of 0; a result of 0
            // leaves both paints untinted.
            int color = styled.getColor(0, 0);
            styled.recycle();

            if(color != 0) {
                // One SRC_ATOP filter is shared by both paints, so the tint replaces each bitmap
                // pixel's color while keeping its alpha, and both wheel images get the same color.
                ColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                this.emptyPaint.setColorFilter(colorFilter);
                this.progressPaint.setColorFilter(colorFilter);
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The empty bitmap's shader fills the whole rect, so the complete empty image shows
        // beneath the wedge.
        canvas.drawRect(this.progressRect, this.emptyPaint);
        // Angle 0 is three o'clock, so -90 starts the wedge at the top, and useCenter closes it
        // through the center. For progress 25 the sweep is 25 / 100 * 360 = 90 degrees, a
        // clockwise quarter circle.
        canvas.drawArc(this.progressRect, -90, (this.progress / 100) * 360, true, this.progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Sizes fall back to 1 so the aspect ratio below never divides by zero.
        int bitmapWidth = this.emptyBitmap.getWidth() > 0 ? this.emptyBitmap.getWidth() : 1;
        int bitmapHeight = this.emptyBitmap.getHeight() > 0 ? this.emptyBitmap.getHeight() : 1;
        // Only a dimension whose spec is not EXACTLY may be changed to keep the bitmap's aspect
        // ratio.
        boolean resizeWidth = widthMode != MeasureSpec.EXACTLY;
        boolean resizeHeight = heightMode != MeasureSpec.EXACTLY;
        float aspectRatio = (float)bitmapWidth / (float)bitmapHeight;

        int heightSize;
        int widthSize;
        // Both specs are EXACTLY, so resolveSizeAndState returns each spec size and the padded
        // bitmap size and suggested minimums do not change the result.
        if(!resizeWidth && !resizeHeight) {
            widthSize = bitmapWidth + (this.getPaddingLeft() + this.getPaddingRight());
            heightSize = bitmapHeight + (this.getPaddingTop() + this.getPaddingBottom());
            widthSize = Math.max(widthSize, this.getSuggestedMinimumWidth());
            heightSize = Math.max(heightSize, this.getSuggestedMinimumHeight());
            widthSize = resolveSizeAndState(widthSize, widthMeasureSpec, 0);
            heightSize = resolveSizeAndState(heightSize, heightMeasureSpec, 0);
        } else {
            // At least one side is flexible: start from the padded bitmap size resolved against
            // each spec, then adjust a flexible side when the content area's ratio differs from
            // the bitmap's.
            widthSize = measureDimension(bitmapWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
            heightSize = measureDimension(bitmapHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
            if(aspectRatio != 0) {
                int ih = heightSize - this.getPaddingTop() - this.getPaddingBottom();
                float viewKeepRatio = (float)(widthSize - this.getPaddingLeft() - this.getPaddingRight()) / (float) ih;
                if(Math.abs(viewKeepRatio - aspectRatio) > 1.0E-7D) {
                    boolean done = false;
                    int iw;
                    if(resizeWidth) {
                        // Width is derived from the content height. Example: a 40x20 bitmap (ratio
                        // 2), no padding, width AT_MOST 100 and height EXACTLY 30; widthSize
                        // starts at 40, ih is 30, iw is 60, measureDimension gives 60, and the
                        // view measures 60x30.
                        iw = (int)((float)ih * aspectRatio) + this.getPaddingLeft() + this.getPaddingRight();
                        if(!resizeHeight) {
                            widthSize = measureDimension(iw, widthMeasureSpec);
                        }

                        if(iw <= widthSize) {
                            widthSize = iw;
                            done = true;
                        }
                    }

                    if(!done && resizeHeight) {
                        // Used only when the width pass did not fit; iw now holds a height derived
                        // from the content width, and it replaces heightSize only if it is no
                        // larger.
                        iw = (int) ((float) (widthSize - this.getPaddingLeft() - this.getPaddingRight()) / aspectRatio) + this.getPaddingTop() + this.getPaddingBottom();
                        if(!resizeWidth) {
                            heightSize = measureDimension(iw, heightMeasureSpec);
                        }

                        if(iw <= heightSize) {
                            heightSize = iw;
                        }
                    }
                }
            }
        }

        this.setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Fits the full bitmap's bounds into the view with CENTER scaling, which keeps the aspect
        // ratio and centers the result; a 40x40 bitmap in a 100x60 view scales by 1.5 to a 60x60
        // square at left 20, top 0.
        RectF drawRect = new RectF(0.0F, 0.0F, (float)this.fullBitmap.getWidth(), (float)this.fullBitmap.getHeight());
        RectF viewRect = new RectF(0.0F, 0.0F, (float)w, (float)h);
        Matrix shaderMatrix = new Matrix();
        shaderMatrix.setRectToRect(drawRect, viewRect, Matrix.ScaleToFit.CENTER);
        BitmapShader bitmapShader = new BitmapShader(this.fullBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The shader's local matrix uses the same mapping, so bitmap pixels line up with
        // progressRect.
        bitmapShader.setLocalMatrix(shaderMatrix);
        this.progressPaint.setShader(bitmapShader);
        // progressRect is empty until the first size change, so onDraw draws nothing before then.
        shaderMatrix.mapRect(this.progressRect, drawRect);

        Matrix emptyShaderMatrix = new Matrix();
        emptyShaderMatrix.setRectToRect(drawRect, viewRect, Matrix.ScaleToFit.CENTER);
        // The empty shader is placed with the full bitmap's bounds mapping, so both images share
        // one rect; this holds as long as the two bitmaps match in size.
        BitmapShader emptyBitmapShader = new BitmapShader(this.emptyBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        emptyBitmapShader.setLocalMatrix(shaderMatrix);
        this.emptyPaint.setShader(emptyBitmapShader);
        emptyShaderMatrix.mapRect(this.progressRect, drawRect);
    }
}
