/*
 * Runs once the sticky header has been laid out. It computes how far the header can scroll and
 * builds the interpolator that maps that scroll to the display-name field's left offset, then
 * removes itself.
 */
package com.meldalio.joyn.start.ui.fragments;

import android.view.ViewTreeObserver;

import com.meldalio.joyn.R;

final class HeaderPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final NavigationDrawerFragment fragment;

    HeaderPreDrawListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreDraw() {
        // Negative when the header is taller than its minimum, e.g. a minimum of 56 px and a
        // measured height of 200 px gives -144.
        fragment.scrollOffset = fragment.headerMinHeight - fragment.stickyHeader.getHeight();

        float maxOffset = fragment.getResources().getDimensionPixelSize(R.dimen.navigation_drawer_header_max_left_margin);
        float minOffset = fragment.getResources().getDimensionPixelSize(R.dimen.navigation_drawer_header_min_left_margin);

        float multiplier = (maxOffset - minOffset) / fragment.scrollOffset;
        fragment.parallaxInterpolator = new NavigationDrawerFragment.OffsetInterpolator(multiplier, minOffset);

        // Remove this listener.
        fragment.stickyHeader.getViewTreeObserver().removeOnPreDrawListener(this);

        return true;
    }
}
