/*
 * Wraps a single ShareMenuViewPager.PageHeightState; no setter exists, so the state stays what the
 * constructor received, null included.
 */
package com.meldalio.joyn.messaging.sharemenu;

import com.meldalio.joyn.messaging.sharemenu.ui.widget.ShareMenuViewPager;

public final class PagerStateHolder {

    private ShareMenuViewPager.PageHeightState state;

    public PagerStateHolder(final ShareMenuViewPager.PageHeightState state) {

        this.state = state;
    }

    public ShareMenuViewPager.PageHeightState getState() {
        return state;
    }
}
