/*
 * A ViewPager whose own height moves between collapsed (0), expanded and full-screen heights,
 * driven both by calls and by vertical drag gestures. setState is the hub: it either animates the
 * height with a state-specific listener that receives this pager, or applies the height at once,
 * sets visibility and calls dispatchStateChanged. dispatchStateChanged notifies the current page
 * fragment if it is a PageHeightListener, then stateListener, then posts a PagerStateHolder on the
 * default EventBus. recalculateHeights recomputes the target heights after every page change and
 * configuration change. dispatchTouchEvent feeds a GestureDetector that sets dragState and flung,
 * and chooses a target state when the finger lifts.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.widget;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.ui.widget.CustomViewPager;
import com.meldalio.joyn.messaging.sharemenu.PagerStateHolder;
import com.meldalio.joyn.messaging.sharemenu.ui.adapters.ShareMenuPagerAdapter;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.utils.ViewUtils;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;

public class ShareMenuViewPager extends CustomViewPager {
    //region --Interfaces...
    //========================================================================================
    public interface PageHeightListener {
        /**
         * Called when the page changed state.
         *
         * @param state
         *            the new state
         */
        void onStateChanged(PageHeightState state);

        /**
         * Called while the page height changes.
         *
         * @param state
         *            the current state
         * @param scrollHeight
         *            the scroll position
         */
        void onStateScrolled(PageHeightState state, int scrollHeight);
    }

    /**
     * Implemented by page fragments: isFullHeight decides in recalculateHeights whether the action
     * bar height is subtracted, and canScrollContent decides in dispatchTouchEvent whether
     * full-screen drags are left to the page.
     */
    public interface ExpandablePage {
        /**
         * Called on the current shown page.
         *
         * @return Whether the page wants to be full screen height
         */
        boolean isFullHeight();

        /**
         * This is currently only checked when in {@link PageHeightState#FULL_SCREEN}.
         *
         * @return Whether the currently shown {@link ExpandablePage} can scroll
         * its content vertically.
         */
        boolean canScrollContent();
    }
    //endregion

    //region --Members...
    //========================================================================================
    /** The current drag state. */
    int dragState = DragState.NONE;

    /** Whether a fling gesture occurred. */
    boolean flung;

    /** The current state. */
    PageHeightState state;

    /** A listener. */
    PageHeightListener stateListener;

    /** The full screen height. */
    int fullScreenHeight;

    /**
     * Built in init around a ShareMenuGestureListener bound to this pager, which sets the drag
     * fields read when a touch ends.
     */
    private GestureDetector gestureDetector;
    /**
     * Set only by recalculateHeights, so it stays 0 until the first page change or configuration
     * change.
     */
    private int expandedHeight;
    //endregion

    //region --Constructors and layout...
    //========================================================================================
    public enum PageHeightState {
        /** Page is full screen height. */
        FULL_SCREEN,
        /** Page is animating into fullscreen. */
        GOING_FULLSCREEN,
        /** Page is animating between full screen and expanded. */
        EXITING_FULLSCREEN,
        /** Page is expanded, visible above keyboard, if shown. */
        EXPANDED,
        /** Page is completely collapsed and invisible. */
        COLLAPSED,
        /** Page is animating between collapsed and expanded state. */
        COLLAPSING,
    }

    public ShareMenuViewPager(Context context) {
        super(context);
        init(context);
    }

    public ShareMenuViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The pager starts GONE and COLLAPSED, so its visibility and its state agree before any call.
     */
    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new ShareMenuGestureListener(this));
        gestureDetector.setIsLongpressEnabled(true);
        setVisibility(GONE);
        state = PageHeightState.COLLAPSED;
    }
    //endregion

    //region --Logic...
    //========================================================================================
    @Override
    public void setCurrentItem(int item) {
        // The target heights depend on the current page, so they are recomputed after each
        // selection; an adapter must already be set.
        super.setCurrentItem(item);
        recalculateHeights();
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
        recalculateHeights();
    }

    /**
     * Replaces the adapter. Allowed are only instances of {@link ShareMenuPagerAdapter}.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Any other adapter is ignored and the previous one stays, which keeps the cast in
        // getPagerAdapter valid.
        if (!(adapter instanceof ShareMenuPagerAdapter)) {
            return;
        }

        super.setAdapter(adapter);
    }

    public final ShareMenuPagerAdapter getPagerAdapter() {
        // Returns null before any adapter has been accepted.
        return (ShareMenuPagerAdapter) super.getAdapter();
    }

    public final void setStateListener(PageHeightListener listener) {
        this.stateListener = listener;
    }

    public final PageHeightState getState() {
        return state;
    }

    /**
     * Animates the menu to the full screen or the expanded state.
     */
    public final void expandTo(boolean fullscreen) {
        // Always animated: true gives FULL_SCREEN and false gives EXPANDED.
        setState(fullscreen ? PageHeightState.FULL_SCREEN : PageHeightState.EXPANDED, true);
    }

    /**
     * Collapses the menu with animation.
     */
    public final void collapse() {
        setState(PageHeightState.COLLAPSED, true);
    }

    final void dispatchStateChanged() {
        int count = getPagerAdapter().getCount();
        // The page is looked up only when the adapter has pages, and it is used only if its
        // fragment implements PageHeightListener.
        PageHeightListener page = count > 0 && getPagerAdapter().getItem(getCurrentItem()) instanceof PageHeightListener ? (PageHeightListener) getPagerAdapter().getItem(getCurrentItem()) : null;
        if (page != null) {
            page.onStateChanged(state);
        }
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }

        // A new PagerStateHolder is posted on the default bus on every dispatch, after both
        // listeners have run.
        EventBus.getDefault().post(new PagerStateHolder(state));
    }

    /**
     * Notifies the current page and the listener about a height change.
     *
     * @param scrollHeight the current height
     */
    void dispatchStateScrolled(int scrollHeight) {
        // Uses the same page lookup and the same order as dispatchStateChanged, but posts nothing
        // on the EventBus.
        int count = getPagerAdapter().getCount();
        PageHeightListener page = count > 0 && getPagerAdapter().getItem(getCurrentItem()) instanceof PageHeightListener ? (PageHeightListener) getPagerAdapter().getItem(getCurrentItem()) : null;
        if (page != null) {
            page.onStateScrolled(state, scrollHeight);
        }
        if (stateListener != null) {
            stateListener.onStateScrolled(state, scrollHeight);
        }
    }

    private void recalculateHeights() {
        Fragment page = getPagerAdapter().getItem(getCurrentItem());

        boolean fullScreen = page instanceof ExpandablePage && ((ExpandablePage) page).isFullHeight();
        // Only a visible page fragment hears the current state here; the pager's own listener is
        // reached through setState.
        if (page instanceof PageHeightListener && page.isVisible()) {
            ((PageHeightListener) page).onStateChanged(state);
        }

        // For example, a 1920 px screen with a 72 px status bar gives 1848, and a page that is not
        // full height with a 168 px action bar gets a fullScreenHeight of 1680.
        int availableHeight = getContext().getResources().getDisplayMetrics().heightPixels - IntentLauncher.getStatusBarHeight(getContext());
        fullScreenHeight = Math.max(0, fullScreen ? availableHeight : availableHeight - TypedValue.complexToDimensionPixelSize(ViewUtils.getActionBarSize(getContext()).data, getResources().getDisplayMetrics()));
        // Landscape has no expanded height (0); portrait uses the keyboard height stored in
        // JoynPreferences.
        expandedHeight = Math.max(0, ViewUtils.isLandscape(getContext()) ? 0 : JoynPreferences.getKeyboardHeightPortrait(getContext()));

        // In landscape every state except COLLAPSED becomes FULL_SCREEN, and the new heights are
        // applied without animation.
        PageHeightState targetState = ViewUtils.isLandscape(getContext()) && state != PageHeightState.COLLAPSED
                ? PageHeightState.FULL_SCREEN
                : state;
        setState(targetState, false);
    }

    /**
     * Writes the layout height directly, which requires layout params, so the pager must already
     * be in a parent.
     */
    final void applyHeight(int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    /**
     * Animates from startHeight to targetHeight over 500 ms with LinearOutSlowIn easing; a
     * ShareMenuPagerUpdateListener receives each frame, and listener receives the end of the
     * animation.
     */
    private void animateHeight(int startHeight, int targetHeight, @NonNull AnimatorListenerAdapter listener) {
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, targetHeight);
        animator.addUpdateListener(new ShareMenuPagerUpdateListener(this));
        animator.setInterpolator(new LinearOutSlowInInterpolator());
        animator.addListener(listener);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Animates from the current height back to the height of the current state.
     */
    private void animateToState() {
        // Starts from the measured height, which is where a drag left the pager.
        int measuredHeight = getMeasuredHeight();
        int targetHeight;
        switch (state) {
            case FULL_SCREEN:
                targetHeight = fullScreenHeight;
                break;
            case COLLAPSED:
                targetHeight = 0;
                break;
            case EXPANDED:
                targetHeight = expandedHeight;
                break;
            // The three in-between states have no resting height, so nothing is animated.
            default:
                return;
        }
        animateHeight(measuredHeight, targetHeight, new ShareMenuAnimationListener(this));
    }

    /**
     * On the animated paths this method does not assign state itself; the passed listener receives
     * the pager.
     */
    private void setState(PageHeightState targetState, boolean swipeAnimation) {
        // No state change, just trigger an animation
        if (targetState == state) {
            Timber.d("Moving to same state, ignoring... Current: %s TargetState: %s", state, targetState);
            if (swipeAnimation) {
                // Used after a drag that does not change the state: the height springs back to the
                // height of the current state.
                animateToState();
            } else if (targetState == PageHeightState.FULL_SCREEN) {
                /*
                 * Same state, but still notify the fragment to enter fullscreen.
                 */
                dispatchStateChanged();
            }
            return;
        }

        int startHeight;
        int targetHeight;
        switch (targetState) {
            case EXPANDED:
                if (state == PageHeightState.COLLAPSED) {
                    // Landscape has no expanded height, so expanding from collapsed goes to full
                    // screen.
                    if (ViewUtils.isLandscape(getContext())) {
                        setState(PageHeightState.FULL_SCREEN, swipeAnimation);
                        return;
                    }

                    startHeight = 0;
                    targetHeight = expandedHeight;
                    // The pager is hidden while the open animation starts; the path without
                    // animation makes it visible at once.
                    setVisibility(GONE);
                    if (swipeAnimation) {
                        animateHeight(startHeight, targetHeight, new ShareMenuExpandListener(this));
                    } else {
                        state = PageHeightState.EXPANDED;
                        applyHeight(targetHeight);
                        setVisibility(VISIBLE);
                        dispatchStateChanged();
                    }

                    return;
                } else if (state == PageHeightState.FULL_SCREEN && ViewUtils.isLandscape(getContext())) {
                    setState(PageHeightState.COLLAPSED, swipeAnimation);
                    return;
                }

                // Covers leaving full screen, or any in-between state, starting from the current
                // laid-out height.
                startHeight = getHeight();
                targetHeight = expandedHeight;
                if (swipeAnimation) {
                    animateHeight(startHeight, targetHeight, new ShareMenuExitFullScreenListener(this));
                } else {
                    state = PageHeightState.EXPANDED;
                    applyHeight(targetHeight);
                    setVisibility(VISIBLE);
                    dispatchStateChanged();
                }
                return;
            case COLLAPSED:
                startHeight = getMeasuredHeight();
                targetHeight = 0;
                if (swipeAnimation) {
                    animateHeight(startHeight, targetHeight, new ShareMenuCollapseListener(this));
                } else {
                    state = PageHeightState.COLLAPSED;
                    applyHeight(targetHeight);
                    setVisibility(GONE);
                    dispatchStateChanged();
                }
                return;
            case FULL_SCREEN:
                // Opening from collapsed starts at 0, because the height of a hidden pager is not
                // used.
                startHeight = state == PageHeightState.COLLAPSED ? 0 : getHeight();
                targetHeight = fullScreenHeight;
                if (swipeAnimation) {
                    animateHeight(startHeight, targetHeight, new ShareMenuFullScreenListener(this));
                } else {
                    state = PageHeightState.FULL_SCREEN;
                    applyHeight(targetHeight);
                    setVisibility(VISIBLE);
                    dispatchStateChanged();
                }
                return;
            // In-between states are never set directly here.
            default:
                return;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Horizontal paging is intercepted only while EXPANDED; in any other state the pager does
        // not take events away from its children.
        return state == PageHeightState.EXPANDED && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Super always sees the event first and its result is ignored; this method always returns
        // true.
        super.dispatchTouchEvent(event);
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        Fragment page = getPagerAdapter().getItem(getCurrentItem());

        // The masked action strips the pointer index, so up and cancel are recognised for any
        // pointer.
        boolean scrolls = page instanceof ExpandablePage && ((ExpandablePage) page).canScrollContent();
        boolean end = MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action;
        // A full-screen page that scrolls keeps vertical gestures: drag tracking is reset, and on
        // up or cancel the height only springs back.
        if (state == PageHeightState.FULL_SCREEN && scrolls) {
            dragState = DragState.NONE;
            flung = false;

            if (end) {
                animateToState();
            }

            return true;
        } else {
            // forward to gesture detector listener
            gestureDetector.onTouchEvent(event);

            // handle end action
            if (end) {
                // Neither a drag nor a fling happened, as with a tap, so the height springs back
                // and nothing else is done.
                if (dragState == DragState.NONE && !flung) {
                    animateToState();
                    return true;
                }

                PageHeightState targetState = state;
                // For example, with fullScreenHeight 1680 the threshold is 1260: releasing an
                // upward drag at 1300 goes full screen, while 1200 keeps the current state and
                // springs back unless the gesture was a fling.
                if (dragState == DragState.DRAG_UP && (flung || getLayoutParams().height >= fullScreenHeight * 0.75)) {
                    targetState = PageHeightState.FULL_SCREEN;
                } else if (dragState == DragState.DRAG_DOWN && (flung || getLayoutParams().height < expandedHeight)) {
                    // For example, with expandedHeight 800, a downward drag released at 600 goes
                    // from FULL_SCREEN to EXPANDED, or from EXPANDED to COLLAPSED.
                    targetState = state == PageHeightState.FULL_SCREEN ? PageHeightState.EXPANDED : PageHeightState.COLLAPSED;
                }

                // If the target equals the current state, setState only animates back to that
                // state's height.
                setState(targetState, true);
                // Cleared after each gesture, so the next touch starts with no drag and no fling.
                dragState = DragState.NONE;
                flung = false;
            }

            return true;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen size and orientation may have changed, so both heights are recomputed before the
        // state is checked.
        recalculateHeights();

        /*
         * Re-recalculate the state of the menu, if it would expand into full screen.
         */
        if (state == PageHeightState.FULL_SCREEN) {
            // trigger a change by first setting the old state, then trigger full screen again
            state = PageHeightState.EXPANDED;
            // state was just set to EXPANDED so that setState sees a change and animates from the
            // current height to the new fullScreenHeight.
            setState(PageHeightState.FULL_SCREEN, true);
        }
    }

    /**
     * Represents the current drag state of swipe gestures.
     */
    static final class DragState {
        /**
         * These are plain int constants with NONE as 1, and dragState starts at NONE.
         */
        public static final int NONE = 1;
        public static final int DRAG_UP = 2;
        public static final int DRAG_DOWN = 3;
        protected DragState() {
        }

        private static final int[] states = new int[] {NONE, DRAG_UP, DRAG_DOWN};
    }
    //endregion
}
