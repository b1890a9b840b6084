/*
 * Posted by ViewUtils.animateIn once the view is visible but transparent.
 */
package com.meldalio.rcslib.utils;

import android.view.View;

final class ShowViewRunnable implements Runnable {

    final View view;

    ShowViewRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        // Starts one measured height below its resting place, then slides up and fades in over 500
        // ms; an unmeasured view only fades.
        view.setTranslationY(view.getMeasuredHeight());
        view.animate()
                .setDuration(500)
                .translationY(0f)
                .alpha(1f);
    }
}
