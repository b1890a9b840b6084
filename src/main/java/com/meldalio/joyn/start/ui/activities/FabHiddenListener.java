/*
 * Floating action button listener that, once the button has finished hiding, has the home activity
 * set it up for the current tab.
 */
package com.meldalio.joyn.start.ui.activities;

import android.support.design.widget.FloatingActionButton;

/**
 * Listener for floating action button hiding event.
 */
final class FabHiddenListener extends FloatingActionButton.OnVisibilityChangedListener {

    final HomeActivity activity;

    FabHiddenListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHidden(FloatingActionButton fab) {
        activity.setupFabForCurrentTab();
    }

}
