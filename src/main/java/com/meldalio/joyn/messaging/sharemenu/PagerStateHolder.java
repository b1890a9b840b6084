package com.meldalio.joyn.messaging.sharemenu;

import com.meldalio.joyn.messaging.sharemenu.ui.widget.ShareMenuViewPager;

/**
 * Holds one pager view state; there is no setter, so it is fixed after construction.
 */
public final class PagerStateHolder {

    private ShareMenuViewPager.ViewState state;

    public PagerStateHolder(final ShareMenuViewPager.ViewState state) {

        this.state = state;
    }

    public ShareMenuViewPager.ViewState getState() {
        return state;
    }
}
