/*
 * Global-layout listener added by ViewUtils.runAfterLayout; on its first callback it unregisters
 * itself before running the action, so the action runs once even though layout passes repeat.
 */
package com.meldalio.rcslib.utils;

import android.view.View;
import android.view.ViewTreeObserver;

final class RunOnceOnLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    final View view;
    final Runnable action;

    RunOnceOnLayout(View view, Runnable action) {
        this.view = view;
        this.action = action;
    }

    @Override
    public final void onGlobalLayout() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        action.run();
    }
}
