/*
 * Posted by HideOnEndListener. When run, it sets that listener's view to GONE, reading the view
 * through the parent.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.view.View;

import com.meldalio.rcslib.utils.ViewUtils;

final class HideViewRunnable implements Runnable {
    final HideOnEndListener parent;

    HideViewRunnable(HideOnEndListener hideOnEndListener) {
        this.parent = hideOnEndListener;
    }

    @Override
    public final void run() {
        ViewUtils.setVisibilityIfChanged(parent.view, View.GONE);
    }
}
