/*
 * Sets view.fraction to half the horizontal gap between the accept and reject frames once layout
 * has placed them. If both still sit at x 0, it queues itself again with ViewUtils.runAfterLayout.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import com.meldalio.rcslib.utils.ViewUtils;
import timber.log.Timber;

final class LayoutSizeListener implements Runnable {
    final AnswerIncomingCallView view;

    LayoutSizeListener(AnswerIncomingCallView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        //this may be true before global layout listener invocation
        if (view.acceptViewFrame.getX() == 0F && view.rejectViewFrame.getX() == 0F) {
            Timber.w("globalLayoutListener triggered before views had size");
            ViewUtils.runAfterLayout(view, this);
        }
        else {
            // For example, accept at x 700 and reject at x 100 give 300, the maximum fab travel in
            // either direction.
            view.fraction = (view.acceptViewFrame.getX() - view.rejectViewFrame.getX()) / 2F;
        }
    }
}
