/*
 * A TextView that, on show(), becomes visible and then fades out through an AlphaAnimation that
 * starts after visibleDuration ms and lasts fadeOutDuration ms, with a TooltipHideListener
 * attached. The durations default to 5000 and 1500 unless the attributes set them, and
 * setVisibleDuration changes the first one for later show() calls. A visible duration of zero or
 * less keeps it shown without a fade.
 */
package com.meldalio.rcslib.ui.widget;

import com.meldalio.rcslib.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class TooltipView extends AppCompatTextView {

    private int visibleDuration;
    private int fadeOutDuration;
    private Animation fadeAnimation;

    public TooltipView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public TooltipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public TooltipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TooltipView);

        // Defaults used when there are no attributes; getInteger below falls back to the same
        // values.
        this.visibleDuration = 5000;
        this.fadeOutDuration = 1500;

        if(typedArray != null){
            this.visibleDuration = typedArray.getInteger(R.styleable.TooltipView_visible_duration, 5000);
            this.fadeOutDuration = typedArray.getInteger(R.styleable.TooltipView_fade_out_duration, 1500);
            typedArray.recycle();
        }
    }

    public final void show(){
        if(getAnimation() != null){
            // Clearing a running fade lets a repeated show() restart the timing from the
            // beginning.
            clearAnimation();
        }
        setVisibility(VISIBLE);

        // Example: 0 leaves the tooltip visible with no animation or listener started.
        if(visibleDuration <= 0){
            return;
        }

        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setStartOffset(visibleDuration);
        fadeAnimation.setDuration(fadeOutDuration);
        fadeAnimation.setAnimationListener(new TooltipHideListener(this));

        startAnimation(fadeAnimation);
    }

    public final void setVisibleDuration(int visibleDuration){
        this.visibleDuration = visibleDuration;
    }
}
