/*
 * Drives the swipe-to-reveal animation of a list row's option buttons. While a row is dragged,
 * onSwipeLeft and onSwipeRight pick the options group on the side the content moves away from (a
 * negative offset shows the right group, a positive one the left) and hide the other.
 * applyDragTranslation then damps the content offset and places the group, and animateChildren
 * scales and shifts each button in draw order. slideOptions animates a row fully open and
 * animateClose returns it to rest. The animationPending flag is set when onSwipeRight closes other
 * open rows and cleared by onSwipeReset and onOptionsHidden, so that scan runs once per gesture.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.options;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Specialized SwipeOptionsTouchListener to animate buttons
 *
 * @see SwipeOptionsTouchListener
 * @see ListOptionsButton
 * @see LeftOptionsButton
 * @see RightOptionsButton
 */
public final class OptionsSwipeListener extends SwipeOptionsTouchListener {

    /**
     * Flag to check if an animation is pending
     */
    private boolean animationPending;

    /**
     * Class constructor
     * @param context Context
     * @param list VisiblePositions
     * @param leftOptionsId int
     * @param rightOptionsId int
     * @param itemDetailId int
     */
    public OptionsSwipeListener(Context context, VisiblePositions list, int leftOptionsId, int rightOptionsId,
                                int itemDetailId) {

        super(context, list, leftOptionsId, rightOptionsId, itemDetailId);

        final TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
    }

    /**
     * Apply the translation values to the animated view & options.<br />
     * The translation used will simulate a bouncing during swipes
     *
     * @param viewMain View
     * @param viewOptions ViewGroup
     * @param translationX float
     */
    private static void applyDragTranslation(View viewMain, ViewGroup viewOptions, float translationX) {
        float mainDelta = 0.0f;
        final float width = viewOptions.getWidth();
        final float horizontalLimit = width;

        // An options group with no width yet can't bound the damping, so buttons are driven by the
        // raw offset and the content moves a fifth of it: a 100 px drag puts the content at 20 px.
        // A zero offset changes nothing here.
        if (width == 0) {
            if (translationX != 0) {
                animateChildren(viewOptions, translationX);
                viewMain.setTranslationX(translationX * 0.2f);
            }

            return;
        }

        float deltaPixels = viewOptions.getWidth();

        //First apply the translation to the main view
        if (translationX == 0) {
            mainDelta = translationX;
        } else {
            // Past the group's width the excess is halved as a rubber-band effect: width 300 and a
            // 400 px drag give 300 + 50 = 350.
            if (translationX > deltaPixels) {
                mainDelta = deltaPixels + ((translationX - deltaPixels) * 0.5f);
            } else if (translationX > 0) {
                // Inside the width the default AccelerateInterpolator returns the fraction
                // squared, so the content lags the finger: 150 of 300 gives 300 * 0.25 = 75.
                mainDelta = deltaPixels * new AccelerateInterpolator().getInterpolation(translationX / deltaPixels);
            } else if (translationX < -deltaPixels) {
                mainDelta = -deltaPixels + ((translationX + deltaPixels) * 0.5f);
            } else {
                // The squared fraction is positive even for negative input, hence the negated
                // width: -150 of 300 gives -300 * 0.25 = -75.
                mainDelta = -deltaPixels * new AccelerateInterpolator().getInterpolation(
                    translationX / deltaPixels);
            }
        }

        //The buttons will now get translated based on the positions of the main item
        final float deltaOptions;
        if (translationX != 0) {
            // Beyond the width the buttons follow the raw finger offset rather than the damped
            // one, so the spreading in animateChildren sees the full overshoot.
            if (translationX > horizontalLimit) {
                //Past the options width the options themselves are not translated
                animateChildren(viewOptions, translationX);
                deltaOptions = 0;
            } else if (translationX > 0) {
                // The left group starts a fifth of its width to the left and eases into place:
                // width 300 and offset 150 give -(1 - 0.25) * 60 = -45, reaching 0 at the full
                // width.
                final Interpolator translationInterp = new AccelerateInterpolator();
                animateChildren(viewOptions, mainDelta);
                //In case swipe goes in positive values, then translate it up to the rest of the padding
                deltaOptions = -(1 - translationInterp.getInterpolation(translationX / horizontalLimit)) *
                    (width / 5f);
            } else if (translationX < -horizontalLimit) {
                //Past the options width the options themselves are not translated
                animateChildren(viewOptions, translationX);
                deltaOptions = 0;
            } else {
                final Interpolator translationInterp = new AccelerateInterpolator();
                animateChildren(viewOptions, mainDelta);

                // The right group's lead offset is split by the count of non-GONE buttons: width
                // 300, offset -150 and three buttons give (1 - 0.25) * 100 / 3 = 25.
                final int buttons = attachButtonListeners(viewOptions);

                //In case swipe goes in negative values, spread the offset over the visible buttons
                deltaOptions = (1 - translationInterp.getInterpolation(
                    translationX / horizontalLimit)) * (width / buttons) / 3;
            }
        } else {
            // A zero offset puts content and group back at rest and lets animateChildren lay the
            // buttons out for position 0.
            animateChildren(viewOptions, translationX);
            deltaOptions = 0;
            mainDelta = 0;
        }

        viewMain.setTranslationX(mainDelta);
        viewOptions.setTranslationX(deltaOptions);
    }

    /**
     * Process the animation to the swipe options of a list item
     *
     * @param options ViewGroup
     * @param deltaPixels float
     */
    private static void animateChildren(ViewGroup options, float deltaPixels) {
        // The group width bounds the beyond-open spreading below; while the group is unmeasured
        // the swipe distance itself takes its place.
        float visibleX = options.getWidth();

        //Fall back to the swipe distance when the options have no width yet
        visibleX = visibleX == 0 ? Math.abs(deltaPixels) : visibleX;

        final Interpolator scaleInterp = new OvershootInterpolator(2.0f);

        // Counts only non-GONE buttons, giving the draw order used to spread fully revealed
        // buttons.
        int expectedDrawPos = -1;

        // Running sum of the full widths, margins included, of the buttons already passed; each
        // later button's position is measured from it.
        float delta = 0;
        for (int i = 0; i < options.getChildCount(); i++) {
            // Every child of an options group must be a ListOptionsButton with margin layout
            // params, or the casts here throw.
            final ListOptionsButton child = (ListOptionsButton) options.getChildAt(i);

            if (child.getVisibility() == View.GONE) {
                continue;
            }

            expectedDrawPos++;

            final ViewGroup.MarginLayoutParams childParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            final float childTotalWidth = child.getWidth() + childParams.rightMargin + childParams.leftMargin;
            final float childLeftMargin = childParams.leftMargin;
            final float childRightMargin = childParams.rightMargin;
            final float childVisibleWidth = child.getWidth();
            float interpolationVal = 0;
            float iconScale = 0;

            float currPos;

            // The right group is revealed by negative offsets, so positions run negative and each
            // threshold is a negated extent.
            if (options.getId() == R.id.item_right_options) {
                //Generic translate to the given position
                currPos = deltaPixels + delta;
                // While the offset hasn't yet passed this button's right margin, it and every
                // later button are left as they are.
                if (!(currPos > -childRightMargin)) {
                    // Fully uncovered: scales return to 1 and, when the drag goes beyond the group
                    // width, the button drifts by the excess divided by 5 - 2 * draw position.
                    // With width 300 and offset -400 the excess is -100, so the first button moves
                    // -20 and the second about -33.
                    if (currPos <= -childTotalWidth) {
                        //Display the child in the next position
                        delta += childTotalWidth;

                        //Reset the scales
                        child.resetScales();

                        final float tempTranslate = deltaPixels + visibleX;
                        if (tempTranslate < 0) {
                            child.setTranslationX(tempTranslate / (float) (5 - (expectedDrawPos * 2)));
                        } else {
                            child.setTranslationX(0);
                        }

                        continue;
                    }

                    // A partly uncovered button has its background scaled by an overshoot curve of
                    // tension 2 and slides in from a fifth of its width.
                    if (!(currPos < (-childVisibleWidth) - childRightMargin)) {
                        if (!(currPos > 0)) {
                            // Example: width 100 and currPos -50 give progress 0.5, background
                            // scale 1.125 and translation -10.
                            final float progress = (-currPos) / childVisibleWidth;
                            interpolationVal = scaleInterp.getInterpolation(progress);
                            child.setBackgroundScale(interpolationVal);

                            child.setTranslationX(-(child.getWidth() / 5f) * (1 - progress));

                            ViewUtils.setVisibilityIfChanged(child, View.VISIBLE);

                            //Scale up the icon once the background overshoots
                            if (interpolationVal > 1) {
                                // The overshoot curve exceeds 1 only once progress passes one
                                // third, so the icon stays at scale 0 until then and afterwards
                                // grows with progress.
                                iconScale = progress;
                            }

                            child.setIconScale(iconScale);
                        }
                    } else {
                        //No longer apply translations to the view
                        break;
                    }
                } else {
                    //No longer apply translations to the view
                    break;
                }
            } else {
                //Generic translate to the given position
                currPos = deltaPixels - delta;
                // Left positions run positive; an offset that hasn't reached this button's left
                // margin stops the loop and leaves later buttons untouched.
                if (currPos < childLeftMargin) {
                    //No longer apply translations to the view
                    break;
                }

                if (!(currPos >= childTotalWidth)) {

                    if (!(currPos > childLeftMargin + childVisibleWidth)) {
                        if (currPos >= 0) {
                            final float progress = currPos / childVisibleWidth;
                            interpolationVal = scaleInterp.getInterpolation(progress);

                            // Below a curve value of 0.3 the button is kept INVISIBLE instead of
                            // being scaled.
                            if (interpolationVal > 0.3f) {
                                child.setBackgroundScale(interpolationVal);

                                // Mirrors the right side: the button starts a fifth of its width
                                // to the right and settles at 0 as progress reaches 1.
                                child.setTranslationX((child.getWidth() / 5f) * (1 - progress));

                                ViewUtils.setVisibilityIfChanged(child, View.VISIBLE);

                                //Scale up the icon once the background overshoots
                                if (interpolationVal > 1) {
                                    iconScale = progress;
                                }

                                child.setIconScale(iconScale);
                            } else {
                                ViewUtils.setVisibilityIfChanged(child, View.INVISIBLE);
                            }
                        }
                    } else {
                        //No longer apply translations to the view
                        break;
                    }
                } else {
                    //Display the child in the next position
                    ViewUtils.setVisibilityIfChanged(child, View.VISIBLE);

                    delta += childTotalWidth;

                    //Reset the scales
                    child.resetScales();

                    // Same spreading as the right side with positive excess: offset 400 over width
                    // 300 moves the first button 20 px.
                    final float tempTranslate = deltaPixels - visibleX;

                    //If we have surpassed this one showing the
                    //options, then we need to process the left
                    //side swipe translation again
                    if (tempTranslate > 0) {
                        child.setTranslationX(tempTranslate / (float) (5 - (expectedDrawPos * 2)));
                    } else {
                        child.setTranslationX(0);
                    }

                    continue;
                }
            }

            // Partly revealed buttons fall through here so the next one is measured past this
            // one's full width.
            delta += childTotalWidth;
        }
    }

    /**
     * Compute the actual visible views in the custom list options container
     *
     * @param options ViewGroup
     * @return int
     */
    private static int attachButtonListeners(ViewGroup options) {
        // Counts children that are not GONE, INVISIBLE ones included; the count is the divisor in
        // applyDragTranslation and the stagger base in animateClose.
        int visibleViews = 0;

        for (int k = 0; k < options.getChildCount(); k++) {
            if (options.getChildAt(k).getVisibility() != View.GONE) visibleViews++;
        }

        return visibleViews;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onSwipeReset() {
        // Clears the flag so the next onSwipeRight may scan other rows for open options again.
        animationPending = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onSwipeLeft(float translationX) {
        final ViewGroup toShow, toHide;
        // A negative offset means the content moves left, exposing the right group.
        if (translationX < 0) {
            toShow = rightOptionsView;
            toHide = leftOptionsView;
        } else {
            toShow = leftOptionsView;
            toHide = rightOptionsView;
        }

        //Make the positive items visible
        toShow.setVisibility(View.VISIBLE);
        toHide.setVisibility(View.INVISIBLE);

        applyDragTranslation(contentView, toShow, translationX);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void animateClose(ViewGroup translatedOptions, View viewMain,
                                ViewGroup leftOptions, ViewGroup rightOptions) {
        Timber.d("Execute hide animation", new Object[0]);

        final List<Animator> mAnimationList = new ArrayList<Animator>();

        // The content slides home decelerating; only when this animation ends is the options group
        // made INVISIBLE, so it stays drawn while being covered.
        final Animator slideMain = ObjectAnimator.ofFloat(viewMain, View.TRANSLATION_X, 0);
        slideMain.setInterpolator(new DecelerateInterpolator());
        slideMain.addListener(new HideGroupListener(translatedOptions));
        mAnimationList.add(slideMain);

        // Also takes back any lead offset that applyDragTranslation left on the group.
        mAnimationList.add(ObjectAnimator.ofFloat(translatedOptions, View.TRANSLATION_X, 0));

        final int totalViews = attachButtonListeners(translatedOptions);
        int actualDrawIndex = 0;
        for (int k = 0; k < translatedOptions.getChildCount(); k++) {
            final ListOptionsButton currView = (ListOptionsButton) translatedOptions.getChildAt(k);

            if (currView.getVisibility() == View.GONE) {
                continue;
            }

            final Animator hideAnim = currView.createHideAnimator();
            // Delays run in reverse draw order, so the last visible button hides first: with three
            // buttons the delays are 200, 100 and 0 ms.
            hideAnim.setStartDelay((totalViews - 1 - actualDrawIndex) * 100);
            hideAnim.setDuration(100);
            // Each button turns INVISIBLE when its own hide animation ends.
            hideAnim.addListener(new HideButtonListener(currView));

            mAnimationList.add(hideAnim);

            actualDrawIndex++;
        }

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(mAnimationList);
        animatorSet.setDuration(300);

        animatorSet.start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void slideOptions(boolean showLeft) {
        Timber.d("Execute reveal animation", new Object[0]);

        final View viewMain = contentView;
        final ViewGroup translatedOptions = showLeft ? leftOptionsView : rightOptionsView;

        // The current content offset, not showLeft, picks the target sign: a negative offset opens
        // to minus the group width, zero or positive to plus it.
        final float ln = viewMain.getTranslationX();

        // Nothing is animated when the chosen group is null.
        if (translatedOptions != null) {
            float delta = ln < 0 ? -translatedOptions.getWidth() : translatedOptions.getWidth();

            // True when the drag already went past the full width, e.g. offset -350 against width
            // 300; the content then settles back linearly and the buttons reveal together,
            // otherwise it accelerates outward and the buttons are staggered.
            final boolean useExistingVelocity = (ln < 0 && ln < delta) || (ln > 0 && ln > delta);

            final Animator slideMain = ObjectAnimator.ofFloat(viewMain, View.TRANSLATION_X, delta);

            slideMain.setInterpolator(useExistingVelocity ? new LinearInterpolator() : new AccelerateInterpolator());

            final Animator slideOptions = ObjectAnimator.ofFloat(translatedOptions, View.TRANSLATION_X, 0);

            final List<Animator> actions = new ArrayList<Animator>(3);

            actions.add(slideMain);
            actions.add(slideOptions);

            int currentDrawIndex = 0;

            for (int k = 0; k < translatedOptions.getChildCount(); k++) {
                final ListOptionsButton currView = (ListOptionsButton) translatedOptions.getChildAt(k);

                if (currView.getVisibility() == View.GONE) {
                    continue;
                }

                final Animator revealButton = currView.createShowAnimator();

                if (!useExistingVelocity) {
                    // Staggered reveal: visible buttons start at 0, 150, 300 ms and so on, and are
                    // made VISIBLE before the set starts.
                    revealButton.setStartDelay(currentDrawIndex * 150);
                    revealButton.setDuration(150);

                    currView.setVisibility(View.VISIBLE);

                    currentDrawIndex++;
                }

                actions.add(revealButton);
            }

            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(actions);
            animatorSet.setDuration(300);

            animatorSet.start();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onOptionsHidden() {
        // Clears the flag set when other rows were closed, allowing the next scan.
        animationPending = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onSwipeRight(float translationX) {
        // The scan for other open rows runs only while this row's right group is hidden and no
        // close from an earlier scan is pending.
        if (rightOptionsView.getVisibility() != View.VISIBLE && !animationPending) {
            //Find any open views and hide them
            final int firstPosition = ((VisiblePositions) host).getFirstVisiblePosition();
            final int lastPosition = ((VisiblePositions) host).getLastVisiblePosition();

            View child;
            ViewGroup transOptions;
            View transView;

            boolean isExpanded;

            // Children are indexed from 0 for the first visible row, so k covers each row
            // currently attached.
            for (int k = 0; k <= lastPosition - firstPosition; k++) {
                child = host.getChildAt(k);

                // The row being touched is never closed by its own gesture.
                if (child == null || child.equals(touchedView)) {
                    continue;
                }

                transOptions = (ViewGroup) child.findViewById(leftOptionsId);
                transView = child.findViewById(contentViewId);

                // A row counts as open only through its left group: visible, with content shifted
                // by at least that group's width.
                isExpanded = transOptions != null && transOptions.getVisibility() == View.VISIBLE &&
                    transView != null && Math.abs(transView.getTranslationX()) >= transOptions.getWidth();

                if (isExpanded) {
                    //The child is expanded, hide it
                    animateClose(transOptions, transView, transOptions,
                        (ViewGroup) child.findViewById(rightOptionsId));
                    // Stays set until onSwipeReset or onOptionsHidden, so later drag steps skip
                    // this scan.
                    animationPending = true;
                }
            }
        }

        final ViewGroup toShow, toHide;
        // From here on the step matches onSwipeLeft: the offset sign picks the group to show.
        if (translationX < 0) {
            toShow = rightOptionsView;
            toHide = leftOptionsView;
        } else {
            toShow = leftOptionsView;
            toHide = rightOptionsView;
        }

        //Make the positive items visible
        toShow.setVisibility(View.VISIBLE);
        toHide.setVisibility(View.INVISIBLE);

        applyDragTranslation(contentView, toShow, translationX);
    }

    /**
     *  A custom interface to return the current visible positions.
     *
     *  @see SwipeOptionsHost
     */
    public interface VisiblePositions extends SwipeOptionsHost {
        /**
         * Together with getLastVisiblePosition, bounds the rows onSwipeRight inspects for open
         * options.
         */
        int getFirstVisiblePosition();

        int getLastVisiblePosition();
    }
}
