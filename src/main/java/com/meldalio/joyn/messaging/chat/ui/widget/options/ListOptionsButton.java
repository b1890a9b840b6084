package com.meldalio.joyn.messaging.chat.ui.widget.options;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.ui.widget.TintImageView;

/**
 * Base custom class for quick-access option buttons when swipe touch
 * gestures are used
 * @see RightOptionsButton
 * @see LeftOptionsButton
 */
public abstract class ListOptionsButton extends FrameLayout {
    /**
     * Both children are stacked in this FrameLayout; scale set on this view is forwarded to
     * backgroundView only, see setScaleX and setScaleY below.
     */
    private TintImageView backgroundView;
    private TintImageView iconView;

    /**
     * Slide distance to translate the button when it is shown / hidden
     */
    protected float slideDistance;

    /**
     * Class constructor
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle int
     */
    public ListOptionsButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context,attrs,defStyle);
    }

    /**
     * Class constructor
     * @param context Context
     */
    public ListOptionsButton(Context context) {
        super(context);

        initViews(context,null,0);
    }

    /**
     * Class constructor
     * @param context Context
     * @param attrs AttributeSet
     */
    public ListOptionsButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context,attrs,0);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle){
        // The caller's attrs and defStyle are also applied to each child image.
        backgroundView = new TintImageView(context, attrs, defStyle);
        backgroundView.setId(R.id.item_option_bg);
        backgroundView.setImageDrawable(null);
        // Both children start at scale 0, so the button shows nothing until a show animation or a
        // drag scales them up.
        backgroundView.setScaleX(0.0f);
        backgroundView.setScaleY(0.0f);
        backgroundView.setAdjustViewBounds(true);
        addView(backgroundView);

        iconView = new TintImageView(context, attrs, defStyle);
        iconView.setId(R.id.item_option_icon);
        iconView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        iconView.setScaleX(0.0f);
        iconView.setScaleY(0.0f);
        addView(iconView);

        // Transparent container so only the scaled children draw.
        setBackground(null);
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Create the animator to show the button on screen
     * @return Animator
     */
    public final Animator createShowAnimator(){
        Animator animator;

        final AnimatorSet set = new AnimatorSet();
        final Animator scaleBgX = ObjectAnimator.ofFloat(backgroundView, SCALE_X, 1f);
        final Animator scaleBgY = ObjectAnimator.ofFloat(backgroundView, SCALE_Y, 1f);
        // An overshoot tension of 2.0 makes the background grow past full size before settling at
        // 1.
        final Interpolator interpolator = new OvershootInterpolator(2.0f);
        scaleBgX.setInterpolator(interpolator);
        scaleBgY.setInterpolator(interpolator);

        Animator scaleIconX = ObjectAnimator.ofFloat(iconView, SCALE_X, 1f);
        // The icon starts 75 ms after the background so it appears inside an already growing
        // background.
        scaleIconX.setStartDelay(75);
        Animator scaleIconY = ObjectAnimator.ofFloat(iconView, SCALE_Y, 1f);
        scaleIconY.setStartDelay(75);

        // Slides the button back from any drag offset to its resting position.
        animator = ObjectAnimator.ofFloat(this, TRANSLATION_X, 0f);
        animator.setInterpolator(new LinearInterpolator());

        set.playTogether(scaleBgX, scaleBgY, scaleIconX, scaleIconY, animator);

        return set;
    }

    /**
     * Apply the translations to the button during swipes
     * @param deltaPixels The current swipe progress, 1 meaning fully shown
     */
    public final void applyDragProgress(float deltaPixels) {
        // deltaPixels is a 0..1 fraction, not pixels. Example: 0.45 gives scale 0.45 / 0.9 = 0.5
        // and, with slideDistance 100, translation 100 - 45 = 55. Scale stays clamped at 0.5 below
        // 0.45 and is 1 from 0.9 upward.
        float deltaProgress = 1;

        if (deltaPixels >= 1f) {
            setTranslationX(0);
        } else {
            if (deltaPixels >= 0.9f) {
                deltaProgress = 1f;
            } else {
                deltaProgress = deltaPixels / 0.9f;
                deltaProgress = deltaProgress < 0.5f ? 0.5f : deltaProgress;
            }

            setTranslationX((slideDistance - (slideDistance * deltaPixels)));

        }

        // These calls reach the overrides below, so only the background scales.
        setScaleX(deltaProgress);
        setScaleY(deltaProgress);
    }

    /**
     * Create the animator to hide the button on screen
     * @return Animator
     */
    public final Animator createHideAnimator(){
        final AnimatorSet set = new AnimatorSet();
        // The background shrinks to half size while the icon collapses fully.
        final Animator scaleBgX = ObjectAnimator.ofFloat(backgroundView, SCALE_X, 0.5f);
        final Animator scaleBgY = ObjectAnimator.ofFloat(backgroundView, SCALE_Y, 0.5f);

        Animator scaleIconX = ObjectAnimator.ofFloat(iconView, SCALE_X, 0f);
        Animator scaleIconY = ObjectAnimator.ofFloat(iconView, SCALE_Y, 0f);

        // Left buttons slide right and all others slide left. Example: 200 px wide gives +40 or
        // -40 px; before layout the width is 0 and there is no slide.
        final float translation = (this instanceof LeftOptionsButton) ? getWidth() / 5f : -getWidth() / 5f;

        Animator animator = ObjectAnimator.ofFloat(this, TRANSLATION_X, translation);

        set.playTogether(scaleBgX, scaleBgY, scaleIconX, scaleIconY, animator);

        return set;
    }

    /**
     * Set the scale of the button background during the swipe
     * @param scale The scale to apply
     */
    public final void setBackgroundScale(float scale){
        backgroundView.setScaleX(scale);
        backgroundView.setScaleY(scale);
    }

    /**
     * Reset the background & icon scale to default
     */
    public final void resetScales(){
        backgroundView.setScaleX(1.0f);
        backgroundView.setScaleY(1.0f);

        iconView.setScaleX(1.0f);
        iconView.setScaleY(1.0f);
    }

    /**
     * Set the icon scale, pivoting around its lower center
     * @param scale The scale to apply
     */
    public final void setIconScale(float scale){
        // Pivot at the horizontal centre, three quarters down; a 48x48 icon pivots at (24, 36).
        iconView.setPivotX(iconView.getWidth() / 2.0f);
        iconView.setPivotY((iconView.getHeight() * 3) / 4f);

        iconView.setScaleX(scale);
        iconView.setScaleY(scale);
    }

    /**
     * Override performClick to apply a short scale up / scale down click animation
     */
    @Override
    public boolean performClick() {
        // The "scaleX" and "scaleY" property names resolve to the overridden setters below, so the
        // 1.05 pulse scales the background, not this view.
        final ObjectAnimator yup = ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.05f);
        final ObjectAnimator xup = ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.05f);
        final ObjectAnimator ydown = ObjectAnimator.ofFloat(this, "scaleY", 1.05f, 1f);
        final ObjectAnimator xdown = ObjectAnimator.ofFloat(this, "scaleX", 1.05f, 1f);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(150);
        animatorSet.playTogether(xup, yup);
        animatorSet.playTogether(xdown, ydown);
        animatorSet.playSequentially(xup, xdown);

        animatorSet.start();

        // The click listener still fires through super; the pulse runs alongside it.
        return super.performClick();
    }

    /**
     * Redirect the pivot x setting to the background view
     */
    @Override
    public void setPivotX(float pivotX) {
        // Pivot goes to both this view and the background so scaling either one uses the same
        // point.
        backgroundView.setPivotX(pivotX);
        super.setPivotX(pivotX);
    }

    /**
     * Redirect the pivot y setting to the background view
     */
    @Override
    public void setPivotY(float pivotY) {
        backgroundView.setPivotY(pivotY);
        super.setPivotY(pivotY);
    }

    /**
     * Redirect the scale x setting to the background view
     */
    @Override
    public void setScaleX(float scaleX) {
        // Does not call super: this view itself never scales, only the background, and the icon
        // keeps its own scale.
        backgroundView.setScaleX(scaleX);
    }

    /**
     * Redirect the scale y setting to the background view
     */
    @Override
    public void setScaleY(float scaleY) {
        backgroundView.setScaleY(scaleY);
    }
}
