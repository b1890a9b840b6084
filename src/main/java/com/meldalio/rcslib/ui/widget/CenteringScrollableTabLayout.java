/*
 * Keeps tabs in scrollable mode and pads the tab strip on both sides so the first and last tabs
 * can be scrolled to the horizontal center. Each constructor calls setupCentering, which sets the
 * mode and registers a CenterTabsLayoutListener on the view tree observer. The padding is
 * recomputed after every layout pass from the current widths, so it follows changes in tab or
 * layout size.
 */
package com.meldalio.rcslib.ui.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CenteringScrollableTabLayout extends TabLayout {

    public CenteringScrollableTabLayout(Context context) {
        super(context);
        setupCentering();
    }

    public CenteringScrollableTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupCentering();
    }

    public CenteringScrollableTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupCentering();
    }

    /**
     * Shared by all three constructors so every instance gets scrollable mode and the layout
     * listener.
     */
    private void setupCentering() {
        setTabMode(MODE_SCROLLABLE);
        getViewTreeObserver().addOnGlobalLayoutListener(new CenterTabsLayoutListener(this));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Widths used below are only valid after the superclass has laid out the children.
        super.onLayout(changed, l, t, r, b);
        // Child 0 is the tab strip; it may hold no tabs yet.
        ViewGroup tabContainer = (ViewGroup)this.getChildAt(0);
        // An empty strip has no end tabs to measure, so the padding is left unchanged.
        if (tabContainer.getChildCount() == 0) {
            return;
        }
        View childFirst = tabContainer.getChildAt(0);
        // Example: a 1080 px layout with a 200 px first tab gets start padding 540 - 100 = 440,
        // putting that tab's center at 540 when scrolled to 0; relative padding swaps sides in
        // right-to-left layouts.
        View childLast = tabContainer.getChildAt(tabContainer.getChildCount() - 1);

        // Pad so that the first and last tabs can be scrolled to the center
        ViewCompat.setPaddingRelative(this.getChildAt(0),
                (this.getWidth() / 2) - (childFirst.getWidth() / 2), 0,
                (this.getWidth() / 2) - (childLast.getWidth() / 2), 0);
    }
}
