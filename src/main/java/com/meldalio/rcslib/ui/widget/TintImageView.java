/*
 * An AppCompatImageView that tints its image, and optionally its background, with ColorValue
 * colors chosen by the current drawable state. The customTint, customBackgroundTint and
 * customTintMode attributes are read in the constructor. Each setter stores its value and calls
 * applyTint, and so does every drawable-state change. applyTint puts a color filter on the image
 * using tintMode, and re-sets a mutated background so setBackgroundDrawable filters it with
 * SRC_ATOP. Turning tinting off clears only the image filter.
 */
package com.meldalio.rcslib.ui.widget;

import com.meldalio.rcslib.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import com.meldalio.rcslib.utils.ColorValue;

@SuppressLint("AppCompatCustomView")
@SuppressWarnings("unused")
public class TintImageView extends AppCompatImageView {

    private ColorValue tint;
    private ColorValue backgroundTint;
    /**
     * SRC_ATOP unless customTintMode maps to another mode.
     */
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_ATOP;
    private boolean tintEnabled = true;

    public TintImageView(Context context) {
        super(context);
    }

    public TintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs, 0);
    }

    public TintImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (isInEditMode())
            return;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TintImageView, defStyleAttr, 0);

        if (typedArray.hasValue(R.styleable.TintImageView_customBackgroundTint)) {
            this.backgroundTint = new ColorValue(typedArray, R.styleable.TintImageView_customBackgroundTint);
        }

        if (typedArray.hasValue(R.styleable.TintImageView_customTint)) {
            this.tint = new ColorValue(typedArray, R.styleable.TintImageView_customTint);
        }

        if(typedArray.hasValue(R.styleable.TintImageView_customTintMode)){
            // A missing value reads as -1, which parseTint sends to its default branch.
            this.tintMode = parseTint(typedArray.getInt(R.styleable.TintImageView_customTintMode, -1));
        }

        typedArray.recycle();

        applyTint();
    }

    public final void setTint(ColorValue colorValue){
        this.tint = colorValue;
        applyTint();
    }

    public final void setTintEnabled(boolean tintEnabled){
        this.tintEnabled = tintEnabled;
        applyTint();
    }

    /**
     * Maps the attribute's integer codes to blend modes; any code not listed, including -1, gives
     * SRC_ATOP.
     */
    private static PorterDuff.Mode parseTint(int mode) {
        switch (mode) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return PorterDuff.Mode.SRC_ATOP;
        }
    }

    protected void applyTint(){

        if(!tintEnabled){
            // Only the image filter is cleared; a filter already set on the background stays.
            clearColorFilter();
            return;
        }

        if (getBackground() != null && backgroundTint != null) {
            // mutate() keeps the filter from reaching other drawables that share this background's
            // state; re-setting it runs the filtering in setBackgroundDrawable.
            setBackgroundDrawable(getBackground().mutate());
        }

        if (tint != null) {
            // The color follows the current state, e.g. pressed or default, and is refreshed on
            // each state change.
            setColorFilter(tint.getColorForState(getDrawableState()), tintMode);
        }
    }

    public final void setBackgroundTint(ColorValue backgroundTint){
        this.backgroundTint = backgroundTint;
        applyTint();
    }

    public final void setTintValue(ColorValue tint){
        this.tint = tint;
        applyTint();
    }

    protected final ColorValue getTint(){
        return tint;
    }

    protected final PorterDuff.Mode getTintMode(){
        return tintMode;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyTint();
    }

    protected final ColorValue getBackgroundTint(){
        return backgroundTint;
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Any background set while backgroundTint is non-null gets this filter, including
        // backgrounds set from outside applyTint.
        if (backgroundTint != null && background != null) {
            background.setColorFilter(backgroundTint.getColorForState(getDrawableState()), PorterDuff.Mode.SRC_ATOP);
        }
        super.setBackgroundDrawable(background);
    }

}
