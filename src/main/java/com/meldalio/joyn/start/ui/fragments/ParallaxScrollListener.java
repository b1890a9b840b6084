/*
 * Moves the drawer's sticky header, up button, display-name field and header background as the
 * drawer list scrolls, giving a collapsing parallax header. It uses the scroll offset and
 * interpolator that the header pre-draw listener stores on the same fragment.
 */
package com.meldalio.joyn.start.ui.fragments;

import android.view.View;
import android.widget.AbsListView;

import com.meldalio.joyn.R;

final class ParallaxScrollListener implements AbsListView.OnScrollListener {

    final NavigationDrawerFragment fragment;

    ParallaxScrollListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        final View topChild = fragment.drawerList.getChildAt(0);
        // An empty list has no child, so there is nothing to position.
        if (topChild == null) {
            return;
        }

        // The placeholder row at the top of the list stands in for the header, and its top edge
        // gives the scroll amount.
        if (topChild.getId() == R.id.navigation_drawer_dummy_header) {
            int scroll = topChild.getTop();

            if (topChild.getBottom() <= fragment.headerMinHeight) {
                // Tack the header to the top.
                scroll = (int) fragment.scrollOffset;
            }

            fragment.stickyHeader.setTranslationY(scroll);
            fragment.upButton.setTranslationY(-scroll);
            if (fragment.displayNameField != null) {
                fragment.displayNameField.setTranslationX(fragment.parallaxInterpolator.getInterpolation(scroll));
            }
            // Move the header background slower than the list for a parallax effect.
            fragment.headerBackground.setTranslationY(-scroll * 0.3f);
        } else {
            // Once the placeholder row has scrolled out of view, the header stays pinned at its
            // full collapse offset.
            fragment.stickyHeader.setTranslationY(fragment.scrollOffset);
            fragment.upButton.setTranslationY(-fragment.scrollOffset);
            if (fragment.displayNameField != null) {
                fragment.displayNameField.setTranslationX(fragment.parallaxInterpolator.getInterpolation(fragment.scrollOffset));
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
