/*
 * Marks the view GONE at the end of the slide-away animation in ViewUtils.slideAwayThen, then runs
 * the optional follow-up action.
 */
package com.meldalio.rcslib.utils;

import android.view.View;

final class HideViewRunnable implements Runnable {

    final View view;
    final Runnable endAction;

    HideViewRunnable(View view, Runnable endAction) {
        this.view = view;
        this.endAction = endAction;
    }

    @Override
    public final void run() {
        view.setVisibility(View.GONE);
        if (endAction != null) {
            endAction.run();
        }
    }
}
