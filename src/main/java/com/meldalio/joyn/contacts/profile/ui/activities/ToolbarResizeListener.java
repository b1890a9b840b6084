/*
 * Whenever the text container's layout changes, sets the toolbar height to the container's height
 * plus the action bar size, so a 200 px container and a 56 px action bar give a 256 px toolbar.
 */
package com.meldalio.joyn.contacts.profile.ui.activities;

import android.view.View;

import com.meldalio.joyn.common.UiHelper;

final class ToolbarResizeListener implements View.OnLayoutChangeListener {

    final ContactProfileActivity activity;

    ToolbarResizeListener(ContactProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
        int actionBarSize = UiHelper.getActionBarSize(activity.getApplicationContext());
        int height = bottom - top + actionBarSize;
        activity.toolbar.getLayoutParams().height = height;
    }
}
