/*
 * Shows the controls for a failed message: a failed-status icon, a retry button and a delete
 * button, built in code and arranged by an integer layout type read from the styleable attributes.
 * show first resets the controls, then brings the buttons in, either at once or through an
 * AnimatorSetBuilder sequence. reset cancels that sequence and hides both buttons. Button clicks
 * go to small listener classes that hold this view. performRetry either plays an exit animation
 * with a RetryAnimationListener attached or, when no set is built, hides the view and calls
 * onRetry at once. performDelete calls onDelete directly.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.animation.AnimatorSetBuilder;
import com.meldalio.rcslib.utils.ViewUtils;
import timber.log.Timber;

public class RetryView extends LinearLayout {

    public interface RetryListener {
        void onRetry();
        void onDelete();
    }

    protected ImageView retryButton;

    protected ImageView deleteButton;

    protected ImageView failedIcon;

    protected RetryListener listener;

    private AnimatorSet animator;

    /**
     * Read from attribute index 3, default 0. Values 1, 2 and 3 pick the child order and the
     * animations; any other value adds no children and leaves slideDistance at 0.
     */
    int layoutType;

    /**
     * Offset of one button slot (button size plus margin) for layout types 2 and 3: positive for
     * type 2, negative for type 3, and 0 otherwise. If 30dp and 10dp convert to 60 px and 20 px,
     * it is 80 for type 2 and -80 for type 3.
     */
    int slideDistance;

    public RetryView(Context context) {
        super(context);
        initViews(null, -1);
    }

    public RetryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs, -1);
    }

    public RetryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(attrs, defStyle);
    }

    private void initViews(AttributeSet attrs, int defStyle) {
        // Stays null without attributes; every icon then falls back to its default drawable, and
        // layoutType is 0.
        TypedArray a = null;
        if (attrs != null) {
            // A defStyle of -1, passed by the one- and two-argument constructors, means no default
            // style is applied.
            if (defStyle != -1) {
                a = getContext().obtainStyledAttributes(attrs, R.styleable.RetryView, defStyle, 0);
            } else {
                a = getContext().obtainStyledAttributes(attrs, R.styleable.RetryView);
            }
        }
        retryButton = new ImageView(getContext());
        retryButton.setVisibility(View.VISIBLE);
        // Attribute indices into R.styleable.RetryView: 2 is the retry icon, 0 is delete, 1 is the
        // failed icon.
        retryButton.setImageResource(a != null ? a.getResourceId(2, R.drawable.ic_chat_retry) : R.drawable.ic_chat_retry);
        retryButton.setOnClickListener(new RetryActionClickListener(this));
        deleteButton = new ImageView(getContext());
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        deleteButton.setImageResource(a != null ? a.getResourceId(0, R.drawable.ic_chat_retry_trash) : R.drawable.ic_chat_retry_trash);
        deleteButton.setOnClickListener(new RetryCancelClickListener(this));
        failedIcon = new ImageView(getContext());
        failedIcon.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        failedIcon.setImageResource(a != null ? a.getResourceId(1, R.drawable.ic_status_failed) : R.drawable.ic_status_failed);
        layoutType = a != null ? a.getInteger(3, 0) : 0;
        // Type 1 adds retry, failed icon and delete in that order, at their natural sizes.
        if (layoutType == 1) {
            retryButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(retryButton);
            failedIcon.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(failedIcon);
            deleteButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(deleteButton);
        } else if (layoutType == 3) {
            final int margin = ViewUtils.dpToPx(getContext(), 10f);
            final int imageSize = ViewUtils.dpToPx(getContext(), 30f);
            LayoutParams lp = new LayoutParams(imageSize, imageSize);
            lp.setMargins(0, 0, margin, 0);
            failedIcon.setLayoutParams(lp);
            addView(failedIcon);
            LinearLayout.LayoutParams lp2 = new LayoutParams(imageSize, imageSize);
            lp2.setMargins(0, 0, margin, 0);
            retryButton.setLayoutParams(lp2);
            addView(retryButton);
            LinearLayout.LayoutParams lp3 = new LayoutParams(imageSize, imageSize);
            deleteButton.setLayoutParams(lp3);
            addView(deleteButton);
            slideDistance = -(imageSize + margin);
        } else if (layoutType == 2) {
            final int margin = ViewUtils.dpToPx(getContext(), 10f);
            final int imageSize = ViewUtils.dpToPx(getContext(), 30f);
            LayoutParams lp = new LayoutParams(imageSize, imageSize);
            lp.setMargins(0, 0, margin, 0);
            retryButton.setLayoutParams(lp);
            addView(retryButton);
            LayoutParams lp2 = new LayoutParams(imageSize, imageSize);
            lp2.setMargins(0, 0, margin, 0);
            deleteButton.setLayoutParams(lp2);
            addView(deleteButton);
            LayoutParams lp3 = new LayoutParams(imageSize, imageSize);
            failedIcon.setLayoutParams(lp3);
            addView(failedIcon);
            slideDistance = imageSize + margin;
        }
        // Lets translated or scaled buttons stay visible when they move past this layout's bounds.
        setClipChildren(false);
        setClipToPadding(false);
        // The TypedArray is recycled only after every attribute above has been read from it.
        if (a != null) {
            a.recycle();
        }
    }

    /**
     * Plays the retry animation; without animations the view is hidden and the listener is notified at once.
     */
    static void performRetry(RetryView view) {
        AnimatorSetBuilder builder = new AnimatorSetBuilder();
        // Type 1: the failed icon shrinks from half size to 0, the retry button slides right by
        // its own width and fades, and the delete button slides left by its own width and then
        // shrinks.
        if (view.layoutType == 1) {
            builder.setDuration(133)
                   .scale(view.failedIcon, 0.5f, 0.0f)
                   .setDuration(267)
                   .translateX(view.retryButton, 0.0f, view.retryButton.getWidth())
                   .addDelay(133)
                   .fadeAlpha(view.retryButton, 1.0f, 0.0f)
                   .translateX(view.deleteButton, 0.0f, -view.deleteButton.getWidth())
                   .addDelay(66)
                   .scale(view.deleteButton, 1.0f, 0.0f)
                   .advanceDelay();
        } else if (view.layoutType == 3) {
            // Type 3 fades the retry button and slides the delete button one retry-button width
            // further from its shown offset, then shrinks it.
            builder.setDuration(267)
                   .fadeAlpha(view.retryButton, 1.0f, 0.0f)
                   .translateX(view.deleteButton, view.slideDistance, view.slideDistance - view.retryButton.getWidth())
                   .addDelay(66)
                   .scale(view.deleteButton, 1.0f, 0.0f)
                   .advanceDelay();
        } else if (view.layoutType == 2) {
            // Type 2 shrinks the delete button, then moves the retry button by half of
            // slideDistance while fading it out, then by the second half while fading it back in,
            // and finally fades it out. The positions come from getX when performRetry runs, not
            // while the animation plays.
            builder.setDuration(133)
                   .scale(view.deleteButton, 1.0f, 0.0f)
                   .setDuration(133)
                   .fadeAlpha(view.retryButton, 1.0f, 0.0f)
                   .translateX(view.retryButton, view.retryButton.getX(), view.retryButton.getX() + view.slideDistance / 2)
                   .advanceDelay()
                   .setDuration(133)
                   .fadeAlpha(view.retryButton, 0.0f, 1.0f)
                   .translateX(view.retryButton, view.retryButton.getX() + view.slideDistance / 2,
                           view.retryButton.getX() + view.slideDistance)
                   .advanceDelay()
                   .setDuration(66)
                   .fadeAlpha(view.retryButton, 1.0f, 0.0f)
                   .advanceDelay();
        }
        AnimatorSet set = builder.build();
        if (set == null) {
            view.setVisibility(GONE);
            view.invalidate();
            if (view.listener != null) {
                view.listener.onRetry();
            }
            Timber.v("Action 'Retry' performed (no animations played).", new Object[0]);
            return;
        }
        set.addListener(new RetryAnimationListener(view));
        set.start();
    }

    /**
     * Notifies the listener about a delete.
     */
    static void performDelete(RetryView view) {
        // No animation is played for delete; the listener is called directly and the view itself
        // is left unchanged.
        if (view.listener != null) {
            view.listener.onDelete();
        }
        Timber.v("Action 'Delete' performed (no animations played).", new Object[0]);
    }

    public final void setListener(RetryListener listener) {
        this.listener = listener;
    }

    /**
     * Show the retry controls, optionally with an animation.
     *
     * @param animated whether the controls are shown with an animation
     */
    public final void show(boolean animated) {
        // A show call made while the entry animation is still running is ignored, so repeated
        // calls don't restart it.
        if (animator != null && animator.isStarted()) {
            return;
        }
        // reset cancels any previous animator and returns every child to scale 1 and no
        // translation, with both buttons GONE, before the new state is applied.
        reset();
        ViewUtils.setAlphaClamped(retryButton, 1.0f);
        if (!animated) {
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setEnabled(true);
            retryButton.setScaleX(1.0f);
            retryButton.setScaleY(1.0f);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(true);
            deleteButton.setScaleX(1.0f);
            deleteButton.setScaleY(1.0f);
            // These end states match the last values of the animated path below. Type 1 keeps the
            // failed icon at half size; types 2 and 3 hide the icon and leave both buttons offset
            // by slideDistance.
            if (layoutType == 1) {
                retryButton.setTranslationX(0);
                failedIcon.setScaleX(0.5f);
                failedIcon.setScaleY(0.5f);
                deleteButton.setTranslationX(0);
            } else if (layoutType == 2 || layoutType == 3) {
                retryButton.setTranslationX(slideDistance);
                failedIcon.setVisibility(View.INVISIBLE);
                failedIcon.setScaleX(0.0f);
                failedIcon.setScaleY(0.0f);
                deleteButton.setTranslationX(slideDistance);
            }
            invalidate();
            return;
        }
        AnimatorSetBuilder builder = new AnimatorSetBuilder();
        if (layoutType == 1) {
            // Start values are set on the views before building, matching the first value of each
            // animation: the icon at 1 and both buttons at 0.
            failedIcon.setScaleX(1.0f);
            failedIcon.setScaleY(1.0f);
            retryButton.setScaleX(0.0f);
            retryButton.setScaleY(0.0f);
            deleteButton.setScaleX(0.0f);
            deleteButton.setScaleY(0.0f);
            retryButton.setVisibility(VISIBLE);
            deleteButton.setVisibility(VISIBLE);
            // The icon pulses to 1.3 and holds, then settles at 0.5 while both buttons scale up
            // from 0.
            builder.setDuration(66)
                   .scale(failedIcon, 1.0f, 1.3f)
                   .addDelay(667)
                   .advanceDelay()
                   .setDuration(133)
                   .scale(failedIcon, 1.3f, 0.5f)
                   .scale(retryButton, 0.0f, 1.0f)
                   .scale(deleteButton, 0.0f, 1.0f)
                   .advanceDelay();
        } else if (layoutType == 2 || layoutType == 3) {
            failedIcon.setScaleX(1.0f);
            failedIcon.setScaleY(1.0f);
            deleteButton.setScaleX(0.0f);
            deleteButton.setScaleY(0.0f);
            deleteButton.setTranslationX(slideDistance);
            deleteButton.setVisibility(VISIBLE);
            ViewUtils.setAlphaClamped(retryButton, 1.0f);
            retryButton.setScaleX(0.0f);
            retryButton.setScaleY(0.0f);
            retryButton.setTranslationX(slideDistance);
            retryButton.setVisibility(VISIBLE);
            // The icon pulses to 1.3 and back. Then delete, and slightly later retry, scale up
            // while sliding from slideDistance to 0. Finally the icon shrinks to 0 and both
            // buttons slide back to slideDistance.
            builder.setDuration(66)
                    .scale(failedIcon, 1.0f, 1.3f)
                    .addDelay(66)
                    .scale(failedIcon, 1.3f, 1.0f)
                    .addDelay(333)
                    .advanceDelay()
                    .setDuration(233)
                    .scale(deleteButton, 0.0f, 1.0f)
                    .translateX(deleteButton, slideDistance, 0)
                    .addDelay(67)
                    .scale(retryButton, 0.0f, 1.0f)
                    .translateX(retryButton, slideDistance, 0)
                    .advanceDelay()
                    .setDuration(133)
                    .scale(failedIcon, 1.0f, 0.0f)
                    .translateX(deleteButton, 0, slideDistance)
                    .translateX(retryButton, 0, slideDistance)
                    .advanceDelay();
        }
        animator = builder.build();
        // When no animator is built, the views keep the start values set above.
        if (animator == null) {
            return;
        }
        animator.addListener(new RetryButtonsAnimationListener(this));
        animator.start();
    }

    /**
     * Check if listener attached.
     */
    public final boolean hasListener() {
        return listener != null;
    }

    /**
     * Reset the view state.
     */
    public final void reset() {
        // Cancelling first keeps a running show animation from overwriting the values set below.
        if (animator != null) {
            animator.cancel();
        }
        failedIcon.setScaleX(1.0f);
        failedIcon.setScaleY(1.0f);
        failedIcon.setVisibility(VISIBLE);
        deleteButton.setScaleX(1.0f);
        deleteButton.setScaleY(1.0f);
        deleteButton.setTranslationX(0f);
        // Both buttons end GONE and enabled, so after reset only the failed icon takes up space.
        deleteButton.setVisibility(GONE);
        deleteButton.setEnabled(true);
        retryButton.setScaleX(1.0f);
        retryButton.setScaleY(1.0f);
        retryButton.setTranslationX(0f);
        retryButton.setVisibility(GONE);
        retryButton.setEnabled(true);
        invalidate();
    }

}
